/*
 * Simulates a door calling user 10001 through the RTM client. The main screen starts the call
 * screen for a result; the test builds that screen itself, answers, opens the door, hangs up and
 * hands the result back to the main screen. A second call is then refused from a freshly built
 * call screen. Before the main screen starts, the worker singleton is cleared and the camera and
 * microphone permissions are granted.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.drarilia.lingtong.agora.SWCallActivity;
import com.drarilia.lingtong.agora.model.WorkerThread;

import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** A door calls the user; the call screen answers, opens the door and hangs up, or refuses the next call. */
@RunWith(RobolectricTestRunner.class)
public class IntercomCallTest {

    /**
     * The door's id in the form the call screen receives as ecUID; the invitation also carries the
     * colon-separated MAC.
     */
    private static final String DOOR = "AABBCC000305";

    private RemoteInvitation call(MainActivity main) {
        RemoteInvitation[] ri = new RemoteInvitation[1];
        // The assignment inside the condition keeps the latest invite result, so the first
        // non-null invitation is what call returns.
        AppRun.until(() -> (ri[0] = RtmClient.invite(DOOR, "10001", "AA:BB:CC:00:03:05")) != null);
        // peek leaves the started intent on the queue for the caller to take.
        AppRun.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return ri[0];
    }

    @Test
    public void theDoorsCallIsAnsweredThenTheNextIsRefused() throws Exception {
        // a new process: the app-wide call service must not hand the call to main screens of earlier tests
        Field worker = WorkerThread.class.getDeclaredField("sInstance");
        worker.setAccessible(true);
        // setAccessible allows writing the field whatever its access, and a null target works
        // because the field is static.
        worker.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = OpenDoorTest.loggedIn();

        RemoteInvitation first = call(main);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The call screen is started for a result with request code 2 and gets the caller's id as
        // ecUID.
        assertEquals(2, started.requestCode);
        assertEquals(DOOR, started.intent.getStringExtra("ecUID"));
        Activity screen = Robolectric.buildActivity(SWCallActivity.class, started.intent).setup().get();
        screen.findViewById(R.id.answerBtn).performClick();
        AppRun.until(() -> "accepted".equals(first.getResponse()));
        screen.findViewById(R.id.openBtn).performClick();
        AppRun.until(() -> ShadowToast.showedCustomToast("^_^ 门已开", R.id.content));
        screen.findViewById(R.id.hangupBtn).performClick();
        assertTrue(screen.isFinishing());
        // Robolectric does not pass results back on its own, so the test delivers the hang-up's
        // result code to the main screen before the next call.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);

        RemoteInvitation second = call(main);
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        // A new screen is built for the second call; the first one has already finished.
        Activity next = Robolectric.buildActivity(SWCallActivity.class, again).setup().get();
        next.findViewById(R.id.refuseBtn).performClick();
        AppRun.until(() -> "refused".equals(second.getResponse()) && next.isFinishing());
    }
}
