package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.drarilia.lingtong.persion.FriendInfoActivity;
import com.drarilia.lingtong.persion.GroupInfoActivity;
import com.drarilia.lingtong.persion.MoreGroupMemberActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J41: the chat screen opened by RongIM, a neighbour's profile with the group admin's ban and removal, the group's members. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static ConversationActivity chat(MainActivity main, Conversation.ConversationType type, String id, String title) {
        RongIM.getInstance().startConversation(main, type, id, title);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(),
                main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        assertEquals(title, MePageTest.text(chat, R.id.topTitle));
        return chat;
    }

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
            AppRun.until(() -> MePageTest.text(friend, R.id.address).equals("邻通花园1幢1单元"));
            assertEquals("年龄：1992", MePageTest.text(friend, R.id.age));
            assertEquals(View.VISIBLE, friend.findViewById(R.id.jinyan).getVisibility());
            AppRun.until(() -> MePageTest.text(friend, R.id.tv_time).equals("未禁言"));

            friend.findViewById(R.id.jinyan).performClick();
            View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            find(picker, NumberPicker.class, null).setValue(1);
            find(picker, Button.class, "确定").performClick();
            AppRun.until(() -> ShadowToast.showedToast("禁言成功"));
            assertEquals("1440", stub.Db.s(stub.Db.first("bans", "uid", "10002"), "minute"));

            friend.findViewById(R.id.delLayout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            AppRun.until(() -> ShadowToast.showedToast("已移出群组"));
            assertNotNull(stub.Db.first("group_out", "uid", "10002", "xqid", "2"));
        } finally {
            stub.Db.table("bans").clear();
            stub.Db.table("group_out").clear();
        }
        friend.findViewById(R.id.chatLayout).performClick();
        assertEquals("10002", shadowOf(friend).getNextStartedActivity().getData().getQueryParameter("targetId"));
    }

    @Test
    public void groupChatInfoAndMembers() throws Exception {
        MainActivity main = OpenDoorTest.loggedIn();
        ConversationActivity chat = chat(main, Conversation.ConversationType.GROUP, "2", "邻通花园");
        chat.findViewById(R.id.inforLayout).performClick();
        GroupInfoActivity group = MePageTest.next(chat, GroupInfoActivity.class);
        AppRun.until(() -> MePageTest.text(group, R.id.titleText).equals("聊天信息(3)"));

        group.findViewById(R.id.moreLayout).performClick();
        MoreGroupMemberActivity members = MePageTest.next(group, MoreGroupMemberActivity.class);
        AppRun.until(() -> MePageTest.text(members, R.id.titleText).equals("群成员(3)"));

        SubConversationListActivtiy list = Robolectric.buildActivity(SubConversationListActivtiy.class).setup().get();
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.subconversationlist) instanceof ConversationListFragment);
    }
}
