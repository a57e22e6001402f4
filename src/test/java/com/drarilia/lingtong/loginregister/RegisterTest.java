/*
 * Walks registration against the stub backend. The first screen takes the phone and password and
 * requests a code, which the test reads from the stub. A wrong code is refused first, and the
 * right code leads to RegisterThreeActivity with the phone as extra. That screen shows the located
 * province and city, takes a nickname and opens MainActivity. A login through the backend then
 * shows the stored nickname and city. The static location fields are set before each test and
 * cleared after it. The second test checks that a phone already registered is refused.
 */
package com.drarilia.lingtong.loginregister;

import static com.drarilia.lingtong.loginregister.FindPasswdTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilia.lingtong.AppRun;
import com.drarilia.lingtong.MainActivity;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.server.LocationService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Register with the phone, a password and the texted code, then the nickname and the city, then into the app. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /** A fresh start of the app: no earlier tap (ButtonUtils), and the city the location service found. */
    @Before
    public void start() throws Exception {
        // Clears the double-tap guard so the first tap of this test is not dropped.
        LoginTest.noEarlierTap();
        // Static fields read by the register screens; the test sets them instead of waiting for a
        // location fix.
        LocationService.province = "浙江省";
        LocationService.city = "杭州市";
        AppRun.backend();
    }

    @After
    public void noLocation() {
        // Reset to empty so later tests in the same process see no city.
        LocationService.province = "";
        LocationService.city = "";
    }

    @Test
    public void registersThenFillsTheProfileAndLogsIn() throws Exception {
        Activity one = Robolectric.buildActivity(RegisterOneActivity.class).setup().get();
        ((EditText) one.findViewById(R.id.phoneNumber)).setText("13900000011");
        ((EditText) one.findViewById(R.id.password)).setText("secret1234");
        one.findViewById(R.id.getCodeButton).performClick();
        AppRun.until(() -> toast().equals("验证码已发送"));
        String code = AppRun.get("/stub/sms?phone=13900000011");

        ((EditText) one.findViewById(R.id.codeEditText)).setText(code.equals("000000") ? "111111" : "000000");
        one.findViewById(R.id.registerButton).performClick();
        AppRun.until(() -> toast().equals("验证码输入有误！"));

        // The second register tap must come more than a second after the first, or the double-tap
        // guard drops it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ((EditText) one.findViewById(R.id.codeEditText)).setText(code);
        one.findViewById(R.id.registerButton).performClick();
        Intent[] next = new Intent[1];
        // The array keeps the intent the lambda popped, since getNextStartedActivity consumes it.
        AppRun.until(() -> (next[0] = shadowOf(one).getNextStartedActivity()) != null);
        assertEquals(RegisterThreeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("13900000011", next[0].getStringExtra("phone"));

        Activity three = Robolectric.buildActivity(RegisterThreeActivity.class, next[0]).setup().get();
        // The address text is the province followed directly by the city, with no separator.
        assertEquals("浙江省杭州市", ((TextView) three.findViewById(R.id.addressText)).getText().toString());
        ((EditText) three.findViewById(R.id.nickname)).setText("小明");
        three.findViewById(R.id.nextButton).performClick();
        AppRun.until(() -> (next[0] = shadowOf(three).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        // Logging in directly at the backend returns the stored profile, which must hold the
        // nickname typed on the last screen and the city.
        String profile = AppRun.get("/api/menjin/login.php?userlogin=13900000011&password=secret1234");
        assertTrue(profile, profile.contains("小明") && profile.contains("杭州市"));
    }

    @Test
    public void aPhoneAlreadyRegisteredIsRefused() {
        Activity one = Robolectric.buildActivity(RegisterOneActivity.class).setup().get();
        ((EditText) one.findViewById(R.id.phoneNumber)).setText("13800000001");
        ((EditText) one.findViewById(R.id.password)).setText("secret1234");
        ((EditText) one.findViewById(R.id.codeEditText)).setText("123456");
        // The code was never requested for this phone; the refusal is about the phone already in
        // use, 13800000001 from the seed users.
        one.findViewById(R.id.registerButton).performClick();
        AppRun.until(() -> toast().equals("您的手机已被注册！"));
    }
}
