/*
 * Checks the me tab's house name, account text and avatar. It then taps seven rows in turn and
 * checks that each starts its own screen, with the card row also passing the tag addCard. The
 * shared next and text helpers let other tests open a screen an activity started, skipping queued
 * intents that have no component.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.lingtong.persion.MyInfoActivity;
import com.drarilia.lingtong.persion.MyOrderActivity;
import com.drarilia.lingtong.persion.OpenRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The me tab shows the house, the account number and the avatar, and each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MePageTest {

    /** The screen the activity started last, built and shown. */
    /** Opens the next screen of this type the activity started, past a permission request the home page made. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Intents with no component are skipped. If none was started, next is null and the
        // following line throws NullPointerException.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheHouseAndAccountAndOpensEachRow() throws Exception {
        MainActivity main = OpenDoorTest.loggedIn();
        View me = OpenDoorTest.tab(main, 4, PersionFragment.class).getView();
        assertEquals("邻通花园1幢1单元101", ((TextView) me.findViewById(R.id.name)).getText().toString());
        assertEquals("邻通号：10001", ((TextView) me.findViewById(R.id.appId)).getText().toString());
        // Only the avatar is awaited; the two texts are read straight away.
        AppRun.until(() -> ((ImageView) me.findViewById(R.id.headImg)).getDrawable() != null);

        // rows and screens are parallel arrays, so the tap at index i must start screens[i]. Both
        // arrays need the same order and length.
        int[] rows = {R.id.callLayout, R.id.orderlayout, R.id.setuplayout, R.id.cardlayout, R.id.facelayout,
                R.id.feedbacklayout, R.id.recordlayout};
        Class<?>[] screens = {CallSetUpActivity.class, MyOrderActivity.class, MyInfoActivity.class,
                RegisterFaceKeyActivity.class, MyFaceActivity.class, HelpFeedbackActivity.class, OpenRecordActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            // Each tap's intent is taken off the queue, so the next iteration sees only its own
            // start.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(screens[i].getSimpleName(), next);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (rows[i] == R.id.cardlayout) {
                assertEquals("addCard", next.getStringExtra("tag"));
            }
        }
    }
}
