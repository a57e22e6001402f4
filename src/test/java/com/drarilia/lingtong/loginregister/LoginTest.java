/*
 * Tests the login screen against the stub backend. Before each test, the static double-tap guard
 * is cleared, the backend is set up and a fresh LoginActivity is built. `logIn` types the account
 * and password, ticks the agreement and taps, advancing the clock first so repeated calls are not
 * dropped as double taps. The tests cover login by phone or account number, the profile and house
 * kept in the "system" preferences, refusals from the server, and the screen's own checks before
 * any request. `started` pops the next activity intent the screen launched.
 */
package com.drarilia.lingtong.loginregister;

import static com.drarilia.lingtong.loginregister.FindPasswdTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drarilia.lingtong.AppRun;
import com.drarilia.lingtong.MainActivity;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.util.ButtonUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Log in with the phone or the account number and the password; the server's refusals and the screen's own checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Rebuilt by `start` before each test, so no state of one test's screen reaches another.
     */
    private Activity login;

    /** No tap before this point, as at a fresh start of the app (ButtonUtils refuses a second tap within a second). */
    public static void noEarlierTap() throws ReflectiveOperationException {
        // Reflection on the private static lastClickTime; the field name must match ButtonUtils.
        // Setting it to 0 makes the next tap count as the first.
        java.lang.reflect.Field last = ButtonUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** Each test is a fresh start of the app. */
    @Before
    public void start() throws Exception {
        noEarlierTap();
        AppRun.backend();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the account and password on the login screen, accepts the agreement and taps to log in. */
    public static void logIn(Activity login, String account, String password) {
        // Two seconds of clock per call keeps consecutive logIn calls in one test more than a
        // second apart, past the double-tap guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ((EditText) login.findViewById(R.id.phoneNumber)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.ck_box)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
    }

    private Intent started() {
        // Each call removes the intent it returns, and returns null when none is left, so one
        // launch can be read only once.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void logsInAndKeepsTheProfileAndTheHouse() {
        logIn(login, "13800000001", "lingtong123");
        Intent[] main = new Intent[1];
        // The one-slot array keeps the intent the lambda popped; calling started() again would get
        // the next one.
        AppRun.until(() -> (main[0] = started()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());

        SharedPreferences system = login.getSharedPreferences("system", Context.MODE_PRIVATE);
        assertEquals("10001", system.getString("uid", null));
        assertEquals("10001", system.getString("username", null));
        assertEquals("张三", system.getString("name", null));
        assertEquals("2", system.getString("village_id", null));
        assertEquals("邻通花园", system.getString("village_name", null));
        assertEquals("12", system.getString("room_id", null));
        assertEquals("1幢", system.getString("build_name", null));
        assertEquals("1单元", system.getString("unit_name", null));
        assertEquals("21", system.getString("bbs_village_id", null));
        // The h5 token is kept as a 32-character string.
        assertEquals(32, system.getString("h5_token", "").length());
    }

    @Test
    public void logsInWithTheAccountNumber() {
        // Account number 10002 belongs to phone 13800000002, which the login stores under "phone".
        logIn(login, "10002", "lingtong456");
        AppRun.until(() -> started() != null);
        assertEquals("13800000002", login.getSharedPreferences("system", Context.MODE_PRIVATE).getString("phone", null));
    }

    @Test
    public void aWrongPasswordOrAnUnknownAccountIsRefused() {
        logIn(login, "13800000001", "wrongpass1");
        AppRun.until(() -> toast().equals("账号或密码错误！"));
        // Clearing the toasts stops the second wait from being met by the first refusal's toast.
        ShadowToast.reset();
        logIn(login, "13900009999", "lingtong123");
        AppRun.until(() -> toast().equals("账号或密码错误！"));
        // Neither refusal launched the main screen, and the login screen stays open.
        assertNull(started());
        assertFalse(login.isFinishing());
    }

    @Test
    public void checksTheAgreementAndTheFieldsBeforeAnyRequest() {
        ((EditText) login.findViewById(R.id.phoneNumber)).setText("13800000001");
        // A direct tap without logIn leaves the agreement unticked, and that is reported before
        // the fields.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("请勾选同意协议", ShadowToast.getTextOfLatestToast());

        // An empty password sets an error on the password field. A four-digit "1380" with a valid
        // password sets the account field's error instead.
        logIn(login, "13800000001", "");
        assertEquals("请输入密码!", ((EditText) login.findViewById(R.id.password)).getError().toString());
        logIn(login, "1380", "lingtong123");
        assertEquals("请输入正确的账号!", ((EditText) login.findViewById(R.id.phoneNumber)).getError().toString());
        assertNull(started());

        login.findViewById(R.id.agreementText).performClick();
        // started() pops this intent, so the next call gets the policy's intent and not this one.
        assertEquals("0", started().getStringExtra("flag"));
        login.findViewById(R.id.secretText).performClick();
        Intent policy = started();
        assertEquals(AgreeMentActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("1", policy.getStringExtra("flag"));
    }
}
