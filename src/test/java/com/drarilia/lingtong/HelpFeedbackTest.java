/*
 * Opens help from the home page. It checks the help WebView's address and that the backend serves
 * help content at that path. It then dials the second service number from the dialog and checks
 * that the feedback row starts the feedback screen.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.drarilia.lingtong.persion.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home page's help: the help page, a service number dialled, the feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackTest {

    @Test
    public void helpPageServiceNumberAndFeedback() throws Exception {
        // CALL_PHONE is granted before the app starts because tapping a service number places a
        // call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = MainScreenTest.started();
        main.findViewById(R.id.helpLayout).performClick();
        HelpFeedbackActivity help = Robolectric.buildActivity(HelpFeedbackActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        String page = shadowOf((WebView) help.findViewById(R.id.myWebView)).getLastLoadedUrl();
        assertEquals("http://door.example:81/menjin.php/helpapi/index/bb/3", page);
        // Keeps the path from /menjin.php on and fetches it through AppRun.get, expecting one of
        // the help questions in the reply.
        assertTrue(AppRun.get(page.substring(page.indexOf("/menjin.php"))).contains("怎么绑定房屋？"));

        help.findViewById(R.id.serviceLayout).performClick();
        ListView numbers = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.listview);
        // Index 1 is the second entry of the dialog's number list, and the returned intent's data
        // is its tel: URI.
        assertEquals("tel:10000000000", ServicePhoneTest.dial(numbers, 1, help).getDataString());

        help.findViewById(R.id.feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }
}
