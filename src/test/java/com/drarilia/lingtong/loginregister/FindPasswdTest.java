/*
 * Tests the forgotten-password screen against the stub backend. After asking for a code, the test
 * reads the texted code from the stub's /stub/sms endpoint. It tries a wrong code, which must fail
 * and keep the screen open, then the right one. Afterwards it logs in with both passwords, where
 * only the new one works. `toast` reads the text of the app's custom toast and is shared with the
 * login and register tests; the second test checks that an empty code is refused on the screen
 * itself.
 */
package com.drarilia.lingtong.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilia.lingtong.AppRun;
import com.drarilia.lingtong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password is reset with the code the server texts to the phone. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswdTest {

    static String toast() {
        // The app's toasts use a custom view, so the text is read from its R.id.content view.
        // Returns "" when no toast has been shown, so it can be polled.
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void resetsThePasswordWithTheTextedCode() throws Exception {
        AppRun.backend();
        Activity find = Robolectric.buildActivity(FindPasswdActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.phoneNumber)).setText("13800000003");
        find.findViewById(R.id.getCodeButton).performClick();
        AppRun.until(() -> toast().equals("验证码已发送"));
        // The stub returns the code it generated for this phone, six characters long.
        String code = AppRun.get("/stub/sms?phone=13800000003");
        assertEquals(6, code.length());

        ((EditText) find.findViewById(R.id.codeEditText)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) find.findViewById(R.id.newPasswd)).setText("newpass789");
        // The wrong code is any six digits other than the real one: "000000", or "111111" when the
        // real code happens to be "000000".
        find.findViewById(R.id.modityButton).performClick();
        AppRun.until(() -> toast().equals("设置密码失败!"));
        // A refused reset keeps the screen open so the code can be typed again.
        assertFalse(find.isFinishing());

        ((EditText) find.findViewById(R.id.codeEditText)).setText(code);
        find.findViewById(R.id.modityButton).performClick();
        AppRun.until(() -> toast().equals("你设置的新密码已经生效啦!"));
        assertTrue(find.isFinishing());
        assertTrue(AppRun.get("/api/menjin/login.php?userlogin=13800000003&password=newpass789").contains("\"flag\":1"));
        // The old password now gets login_error, so the reset replaced it rather than adding one.
        assertTrue(AppRun.get("/api/menjin/login.php?userlogin=13800000003&password=lingtong789").contains("login_error"));
    }

    @Test
    public void anEmptyCodeIsRefusedBeforeAnyRequest() {
        // No backend setup: the refusal happens on the screen and sets the field's error right
        // after the tap.
        Activity find = Robolectric.buildActivity(FindPasswdActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.phoneNumber)).setText("13800000003");
        ((EditText) find.findViewById(R.id.newPasswd)).setText("newpass789");
        find.findViewById(R.id.modityButton).performClick();
        assertEquals("请输入验证码!", ((EditText) find.findViewById(R.id.codeEditText)).getError().toString());
    }
}
