/*
 * Two pieces: a helper that starts the app as a returning user, and a test of the main screen. The
 * helper writes first_run, the installed version code and a stored phone and password into the
 * system preferences, launches the welcome screen and builds the main screen from the intent it
 * starts. It returns once the chat client reports a current user. The test then checks the tab
 * count, the chat identity and the village group row. It also checks the news and message badges,
 * and that switching tabs hides the home fragment and recolours the chosen label.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.wellcome.WelcomeActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen after the login: five tabs, the chat connection, the village group, the badges, a tab switch. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The app from its launcher for the seeded user, whose earlier login left the phone and password. */
    static MainActivity started() throws Exception {
        AppRun.backend();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper system = new SharedPreferencesHelper(app, "system");
        system.putStringValue("first_run", "false");
        // Storing the installed versionCode as revision makes the stored and running versions
        // equal.
        system.putStringValue("revision", "" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        system.putStringValue("phone", "13800000001");
        system.putStringValue("password", "lingtong123");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // peek leaves the intent queued, so the next line can take it to build the main screen.
        AppRun.until(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // Callers get the screen only after the chat client reports a user id.
        AppRun.until(() -> RongIMClient.getInstance().getCurrentUserId() != null);
        return main;
    }

    /** The text of the view with this id in the latest dialog, or "". */
    static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A missing dialog and a missing view both give "" rather than an exception; a view that
        // is not a TextView still throws.
        TextView t = d == null ? null : (TextView) d.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    @Test
    public void sixTabsChatGroupBadgesAndTabSwitch() throws Exception {
        // the news feed was last read before the city's newer news
        new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "system").putStringValue("news_time", "1714000000");
        MainActivity main = started();
        AppRun.until(() -> main.findViewById(R.id.unreadNews).getVisibility() == View.VISIBLE);
        TabHost host = main.findViewById(android.R.id.tabhost);
        // Six tabs are counted on the tab widget itself, not from fragments.
        assertEquals(6, host.getTabWidget().getTabCount());
        assertEquals("10001", RongIMClient.getInstance().getCurrentUserId());
        // Joining the village chat leaves a row in the stub database for user 10001 in group 2.
        AppRun.until(() -> stub.Db.first("chat_groups", "userid", "10001", "groupid", "2") != null);
        HomePageFragment home = (HomePageFragment) main.getSupportFragmentManager().findFragmentByTag("首页");
        assertTrue(home.isVisible());

        // a message arrives (a door answers a command): the 消息 tab counts it
        TextMessage command = TextMessage.obtain("");
        // The opendoor extra goes on an empty text message sent through RongIM with no-op
        // callbacks. The badge is then expected to read 1.
        command.setExtra("opendoor");
        RongIM.getInstance().sendMessage(Message.obtain("AA:BB:CC:00:00:01", Conversation.ConversationType.PRIVATE, command),
                null, null, new IRongCallback.ISendMessageCallback() {
                    public void onAttached(Message message) {
                    }

                    public void onSuccess(Message message) {
                    }

                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    }
                });
        TextView unreadMsg = main.findViewById(R.id.unreadMsg);
        AppRun.until(() -> unreadMsg.getVisibility() == View.VISIBLE);
        assertEquals("1", unreadMsg.getText().toString());

        // Child 1 is the 消息 tab; after the switch the home fragment is hidden, not removed.
        host.getTabWidget().getChildAt(1).performClick();
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("消息") != null
                && main.getSupportFragmentManager().findFragmentByTag("消息").isVisible());
        assertTrue(home.isHidden());
        // The selected label's colour is compared as the opaque ARGB value 0xFF429DFD.
        assertEquals(0xFF429DFD, ((TextView) host.getTabWidget().getChildAt(1).findViewById(R.id.textview)).getCurrentTextColor());
    }
}
