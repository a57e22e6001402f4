/*
 * Robolectric tests of chat through RongIM. One opens a private chat, its profile screen, and
 * applies the group admin's ban and removal; one sends messages through the backend's publish
 * endpoints and checks the 消息 tab's rows and unread badge; one checks group info, the member list
 * and the sub-conversation list screen. chat opens and checks a conversation; find searches a view
 * tree.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.drarilia.lingtong.persion.FriendInfoActivity;
import com.drarilia.lingtong.persion.GroupInfoActivity;
import com.drarilia.lingtong.persion.MoreGroupMemberActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Neighbours' messages in the 消息 tab, the chat screen opened by RongIM, a neighbour's profile with the group admin's ban and removal, the group's members. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The started intent is resolved through the package manager to check that the manifest routes
     * it to ConversationActivity, then built and its title checked.
     */
    private static ConversationActivity chat(MainActivity main, Conversation.ConversationType type, String id, String title) {
        RongIM.getInstance().startConversation(main, type, id, title);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(),
                main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        assertEquals(title, MePageTest.text(chat, R.id.topTitle));
        return chat;
    }

    /**
     * Depth-first search returning the first match; a non-null text is compared through a Button
     * cast, so it is passed only when T is a Button.
     */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((Button) v).getText().toString()))) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void profileFromAPrivateChatWithBanAndRemoval() throws Exception {
        MainActivity main = OpenDoorTest.loggedIn();
        ConversationActivity chat = chat(main, Conversation.ConversationType.PRIVATE, "10002", "李四");
        chat.findViewById(R.id.inforLayout).performClick();
        FriendInfoActivity friend = MePageTest.next(chat, FriendInfoActivity.class);
        try {
            // Waits for the profile to load before checking it.
            AppRun.until(() -> MePageTest.text(friend, R.id.address).equals("邻通花园1幢1单元"));
            assertEquals("年龄：1992", MePageTest.text(friend, R.id.age));
            // The ban control must be visible to this user.
            assertEquals(View.VISIBLE, friend.findViewById(R.id.jinyan).getVisibility());
            AppRun.until(() -> MePageTest.text(friend, R.id.tv_time).equals("未禁言"));

            friend.findViewById(R.id.jinyan).performClick();
            View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // Picker value 1 must be stored as 1440 minutes in the backend's ban row.
            find(picker, NumberPicker.class, null).setValue(1);
            find(picker, Button.class, "确定").performClick();
            AppRun.until(() -> ShadowToast.showedToast("禁言成功"));
            assertEquals("1440", stub.Db.s(stub.Db.first("bans", "uid", "10002"), "minute"));

            friend.findViewById(R.id.delLayout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            AppRun.until(() -> ShadowToast.showedToast("已移出群组"));
            // Removal is recorded as a group_out row for that uid in group 2.
            assertNotNull(stub.Db.first("group_out", "uid", "10002", "xqid", "2"));
        } finally {
            // The ban and removal tables are cleared even if an assertion fails.
            stub.Db.table("bans").clear();
            stub.Db.table("group_out").clear();
        }
        friend.findViewById(R.id.chatLayout).performClick();
        // The chat button opens a conversation whose targetId is the profile's uid.
        assertEquals("10002", shadowOf(friend).getNextStartedActivity().getData().getQueryParameter("targetId"));
    }

    @Test
    public void neighboursMessagesArriveInTheMessageTab() throws Exception {
        MainActivity main = OpenDoorTest.loggedIn();
        // Waits until the backend records the user in group 2, so the group message below reaches
        // them.
        AppRun.until(() -> stub.Db.first("chat_groups", "userid", "10001", "groupid", "2") != null);
        // sent by other residents' apps
        AppRun.get("/message/private/publish.json?fromUserId=10002&toUserId=10001&content=" + URLEncoder.encode("在家吗", "UTF-8"));
        // Each publish endpoint receives one message, one private and one group.
        AppRun.get("/message/group/publish.json?fromUserId=10003&toUserId=2&content=" + URLEncoder.encode("今晚停水", "UTF-8"));

        ListView list = find(OpenDoorTest.tab(main, 1, MessageFragment.class).getView(), ListView.class, null);
        // Two conversation rows are expected, and the badge counts two unread in total.
        AppRun.until(() -> list.getCount() == 2);
        assertEquals("2", MePageTest.text(main, R.id.unreadMsg));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i).toString());
        }
        // Each row renders as "<title> (<unread>)\n<last message>"; the private row is titled with
        // the sender id.
        assertTrue(rows.toString(), rows.contains("10002 (1)\n在家吗") && rows.contains("邻通花园 (1)\n今晚停水"));

        int group = rows.indexOf("邻通花园 (1)\n今晚停水");
        // Opening the group conversation marks it read, so the badge drops to "1".
        list.performItemClick(list.getChildAt(group), group, group);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("2", intent.getData().getQueryParameter("targetId"));
        Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        AppRun.until(() -> "1".equals(MePageTest.text(main, R.id.unreadMsg)));
    }

    @Test
    public void groupChatInfoAndMembers() throws Exception {
        MainActivity main = OpenDoorTest.loggedIn();
        ConversationActivity chat = chat(main, Conversation.ConversationType.GROUP, "2", "邻通花园");
        chat.findViewById(R.id.inforLayout).performClick();
        GroupInfoActivity group = MePageTest.next(chat, GroupInfoActivity.class);
        // The info and member screens both count three members.
        AppRun.until(() -> MePageTest.text(group, R.id.titleText).equals("聊天信息(3)"));

        group.findViewById(R.id.moreLayout).performClick();
        MoreGroupMemberActivity members = MePageTest.next(group, MoreGroupMemberActivity.class);
        AppRun.until(() -> MePageTest.text(members, R.id.titleText).equals("群成员(3)"));

        // The sub-conversation list screen must host a ConversationListFragment.
        SubConversationListActivtiy list = Robolectric.buildActivity(SubConversationListActivtiy.class).setup().get();
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.subconversationlist) instanceof ConversationListFragment);
    }
}
