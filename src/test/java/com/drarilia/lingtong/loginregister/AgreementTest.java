/*
 * Opens AgreeMentActivity with the `flag` extra the other screens pass. It checks that "0" gives
 * the agreement's title and text, "1" gives the policy's, and that the back button finishes the
 * screen.
 */
package com.drarilia.lingtong.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.drarilia.lingtong.R;

/** The user agreement (flag "0") and the privacy policy (flag "1"), as the login, welcome and about screens open them. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    private Activity open(String flag) {
        // The flag travels as a String extra ("0" or "1"), not as an int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreeMentActivity.class).putExtra("flag", flag);
        return Robolectric.buildActivity(AgreeMentActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheAgreementOrThePolicyByTheFlag() {
        Activity agreement = open("0");
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.topTitle)).getText().toString());
        assertTrue(((TextView) agreement.findViewById(R.id.content)).getText().toString().startsWith("邻通用户协议"));

        Activity policy = open("1");
        assertEquals("隐私政策", ((TextView) policy.findViewById(R.id.topTitle)).getText().toString());
        assertTrue(((TextView) policy.findViewById(R.id.content)).getText().toString().startsWith("邻通隐私政策"));
        // The back button finishes the screen; there is no activity to return to, only isFinishing
        // to check.
        policy.findViewById(R.id.backButton).performClick();
        assertTrue(policy.isFinishing());
    }
}
