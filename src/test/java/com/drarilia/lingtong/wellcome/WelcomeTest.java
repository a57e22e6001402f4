/*
 * Launches the welcome screen through the package's launcher intent and walks the first-run
 * privacy dialog. Accepting and declining both leave the Login and Register controls visible, and
 * those buttons start LoginActivity and RegisterOneActivity. After a decline, the next launch
 * shows the dialog again.
 */
package com.drarilia.lingtong.wellcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.loginregister.LoginActivity;
import com.drarilia.lingtong.loginregister.RegisterOneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start from the launcher, the privacy dialog on a first run, then the Login and Register buttons. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    private Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Each launch also asserts that the manifest's launcher entry is WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so any dialog it opens is
        // already showing on return.
        return Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
    }

    @Test
    public void firstRunShowsTheAgreementAndAcceptingLeadsToLogin() {
        Activity welcome = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's buttons are found by id in its own window, not in the activity's views.
        dialog.getWindow().findViewById(R.id.btn_ok).performClick();

        assertEquals(View.VISIBLE, welcome.findViewById(R.id.controlLayout).getVisibility());
        welcome.findViewById(R.id.loginBtn).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // Register intent.
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.registerBtn).performClick();
        assertEquals(RegisterOneActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningLeavesTheButtonsAndAsksAgainNextTime() {
        Activity welcome = launch();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.controlLayout).getVisibility());

        // Clears the latest dialog, so the assertion below cannot pass on the first launch's
        // dialog.
        ShadowDialog.reset();
        // This launch runs in the same application as the first, so it reads whatever state the
        // decline left behind.
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
