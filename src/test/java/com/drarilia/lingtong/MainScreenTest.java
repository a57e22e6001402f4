package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6: the main screen after the login: five tabs, the chat connection, the village group, the badges, a tab switch. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void fiveTabsChatGroupBadgesAndTabSwitch() throws Exception {
        MainActivity main = OpenDoorTest.loggedIn();
        TabHost host = main.findViewById(android.R.id.tabhost);
        assertEquals(5, host.getTabWidget().getTabCount());
        assertEquals("10001", RongIMClient.getInstance().getCurrentUserId());
        AppRun.until(() -> stub.Db.first("chat_groups", "userid", "10001", "groupid", "2") != null);
        HomePageFragment home = OpenDoorTest.tab(main, 0, HomePageFragment.class);
        assertTrue(home.isVisible());

        // a message arrives (a door answers a command): the 消息 tab counts it
        TextMessage command = TextMessage.obtain("");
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

        host.getTabWidget().getChildAt(1).performClick();
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("消息") != null
                && main.getSupportFragmentManager().findFragmentByTag("消息").isVisible());
        assertTrue(home.isHidden());
        assertEquals(0xFF429DFD, ((TextView) host.getTabWidget().getChildAt(1).findViewById(R.id.textview)).getCurrentTextColor());
    }
}
