/*
 * Opens feedback through the me tab and the help screen, then submits twice. Empty content keeps
 * the screen open, sets an error on the field and adds nothing. Filled content finishes the
 * screen, adds one feedback row to the stub database and shows a thank-you toast.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.drarilia.lingtong.persion.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback, from help and feedback on the me tab; an empty one is not sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackIsSentAndAnEmptyOneIsRefused() throws Exception {
        MainActivity main = OpenDoorTest.loggedIn();
        OpenDoorTest.tab(main, 4, PersionFragment.class).getView().findViewById(R.id.feedbacklayout).performClick();
        HelpFeedbackActivity help = MePageTest.next(main, HelpFeedbackActivity.class);
        help.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = MePageTest.next(help, FeedbackActivity.class);
        EditText content = (EditText) feedback.findViewById(R.id.postContent);
        // Counting before either submit lets the final check prove exactly one insert, with none
        // from the empty attempt.
        int before = stub.Db.table("feedback").size();

        feedback.findViewById(R.id.submitBtn).performClick();
        assertEquals("内容不能为空！", content.getError().toString());
        // The screen still running shows the empty submit was stopped before anything was sent.
        assertFalse(feedback.isFinishing());

        content.setText("希望小区多办些亲子活动");
        feedback.findViewById(R.id.submitBtn).performClick();
        AppRun.until(feedback::isFinishing);
        assertEquals(before + 1, stub.Db.table("feedback").size());
        assertNotNull(stub.Db.first("feedback", "content", "希望小区多办些亲子活动"));
        org.junit.Assert.assertTrue(ShadowToast.showedCustomToast("感谢您宝贵的建议!", R.id.content));
    }
}
