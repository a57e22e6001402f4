// Stand-in for the RongCloud chat SDK (io.rong.*): not the real SDK; the chat server calls it makes are
// written down at the top of io/rong/imlib/RongIMClient.java.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The chat kit: connection, the user and group cache, unread counts, and the conversation screen. */
public class RongIM {

    /** Taps in a conversation screen; returning false leaves the default handling. */
    public interface ConversationClickListener {
        boolean onMessageClick(Context context, android.view.View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, android.view.View view, Message message);

        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType,
                                    UserInfo userInfo, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType,
                                        UserInfo userInfo, String targetId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static ConversationClickListener conversationClickListener;

    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private Runnable unreadWatcher;

    public static void init(Context context) {
        RongIMClient.init();
        INSTANCE.users.clear();
        INSTANCE.groups.clear();
        INSTANCE.unreadWatcher = null;
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        conversationClickListener = listener;
    }

    public static ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public void logout() {
        // Same as disconnect in this stub; the real RongIM logout also stops push notifications
        // for the user, which disconnect keeps.
        RongIMClient.getInstance().disconnect();
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        refreshUserInfoCache(userInfo);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        users.put(userInfo.getUserId(), userInfo);
    }

    public void refreshGroupInfoCache(Group group) {
        groups.put(group.getId(), group);
    }

    /** The cached user, or one that shows the id when the app has not named it. */
    public UserInfo getUserInfo(String userId) {
        UserInfo u = users.get(userId);
        return u != null ? u : new UserInfo(userId, userId, null);
    }

    /** The cached group's name, or the id. */
    public String getGroupName(String groupId) {
        Group g = groups.get(groupId);
        return g != null && g.getName() != null ? g.getName() : groupId;
    }

    /** Reports the unread count of the given kinds now and after each change. */
    public void setOnReceiveUnreadCountChangedListener(final OnReceiveUnreadCountChangedListener listener,
                                                      final Conversation.ConversationType... types) {
        final RongIMClient client = RongIMClient.getInstance();
        if (unreadWatcher != null) {
            client.removeChangeListener(unreadWatcher);
        }
        unreadWatcher = () -> listener.onMessageIncreased(client.getUnreadCount(types));
        client.addChangeListener(unreadWatcher);
        new Handler(Looper.getMainLooper()).post(unreadWatcher);
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are dropped here, while the real RongIM uses them for the push
        // notification that an offline recipient gets.
        RongIMClient.getInstance().sendMessage(message, callback);
    }

    /** Opens the app's conversation screen: rong://<package>/conversation/<type>?targetId=..&title=.. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.name().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
