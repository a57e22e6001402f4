// Stand-in for the RongCloud chat SDK (io.rong.imkit, io.rong.imlib, io.rong.message): not the real SDK.
// It keeps this process's chat messages in memory and talks to the backend stand-in (stubs/server,
// ChatApi.java) over HTTP on http://api.cn.ronghub.com/, form-encoded POSTs, JSON replies:
//   POST /user/connect.json  token=T
//        -> {"code":200,"userId":"U"}  T is a token the backend issued (menjin.php/Gettokenapi/gettoken) to U:
//                                       ConnectCallback.onSuccess(U)
//        -> {"code":<other>}           a token the backend did not issue: ConnectCallback.onTokenIncorrect()
//        An empty token fails at once through ConnectCallback.onError(TOKEN_EMPTY); no answer: onError.
//   POST /message/private/publish.json (a GROUP conversation: /message/group/publish.json)
//        fromUserId=<connected user>  toUserId=<target id: a user, a door's mac or a group id>
//        content=<the TextMessage's text>  extra=<its extra: "opendoor", "ladderControlCmd", ...>
//        -> {"code":200}               recorded: ISendMessageCallback.onSuccess
//        -> {"code":200,"reply":{"fromUserId":"<mac>","content":"...","extra":"..."}}
//                                       recorded, and the target (a door) answered: after onSuccess the reply
//                                       arrives as a received TextMessage in the conversation with fromUserId,
//                                       through the listener given to setOnReceiveMessageListener
//        -> anything else, or no answer: ISendMessageCallback.onError
//   POST /message/pull.json  userId=<connected user>  after=<the "last" of the previous answer; empty at connect>
//        -> {"code":200,"last":N,"messages":[{"type":"PRIVATE"|"GROUP","targetId":"...","fromUserId":"...",
//            "content":"...","extra":"..."}]}
//                                       asked twice a second while connected: each message that reached the user
//                                       arrives as a received TextMessage in its conversation (the sender's, or the
//                                       group's), through the listener given to setOnReceiveMessageListener
// Sending before a successful connect fails with NOT_CONNECTED. Callbacks run on the main thread.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    public enum ErrorCode {
        NOT_CONNECTED(1, "not connected to the chat server"),
        TOKEN_EMPTY(2, "no token"),
        NETWORK_ERROR(3, "the chat server does not answer"),
        SERVER_REFUSED(4, "the chat server refused the request");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    /** Told of each message that arrives; returns whether it handled it. */
    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    private static final String SERVER = "http://api.cn.ronghub.com";
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static OnReceiveMessageListener receiveListener;

    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Integer> unread = new HashMap<>();
    private final List<Runnable> changeListeners = new ArrayList<>();
    private volatile String currentUserId;
    private volatile int connection;
    private int lastMessageId;

    /** The app process starts: no connection, no messages yet. */
    public static void init() {
        synchronized (INSTANCE.messages) {
            INSTANCE.messages.clear();
            INSTANCE.unread.clear();
        }
        synchronized (INSTANCE.changeListeners) {
            INSTANCE.changeListeners.clear();
        }
        INSTANCE.currentUserId = null;
        INSTANCE.connection++;
        receiveListener = null;
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void connect(final String token, final ConnectCallback callback) {
        if (token == null || token.isEmpty()) {
            post(() -> callback.onError(ErrorCode.TOKEN_EMPTY));
            return;
        }
        new Thread(() -> {
            JSONObject reply = post("/user/connect.json", "token", token);
            // the messages from now on reach this connection
            JSONObject latest = reply == null || reply.optInt("code") != 200 ? null
                    : post("/message/pull.json", "userId", reply.optString("userId"), "after", "");
            post(() -> {
                if (reply == null || (reply.optInt("code") == 200 && latest == null)) {
                    callback.onError(ErrorCode.NETWORK_ERROR);
                } else if (reply.optInt("code") == 200) {
                    INSTANCE.currentUserId = reply.optString("userId");
                    INSTANCE.receiveWhileConnected(++INSTANCE.connection, INSTANCE.currentUserId, latest.optLong("last"));
                    callback.onSuccess(INSTANCE.currentUserId);
                } else {
                    callback.onTokenIncorrect();
                }
            });
        }).start();
    }

    public void disconnect() {
        currentUserId = null;
        connection++;
    }

    /**
     * While the connection lasts, the messages that reach the user (to the user, or to a group the user joined)
     * arrive in their conversations, as the chat server pushes them.
     */
    private void receiveWhileConnected(final int current, final String userId, final long after) {
        Thread pull = new Thread(() -> {
            long last = after;
            while (connection == current) {
                JSONObject reply = post("/message/pull.json", "userId", userId, "after", "" + last);
                JSONArray list = reply == null ? null : reply.optJSONArray("messages");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject m = list.optJSONObject(i);
                    post(() -> {
                        if (connection == current) {
                            receive("GROUP".equals(m.optString("type")) ? Conversation.ConversationType.GROUP
                                    : Conversation.ConversationType.PRIVATE, m.optString("targetId"),
                                    m.optString("fromUserId"), m.optString("content"), m.optString("extra"));
                        }
                    });
                }
                last = reply == null ? last : reply.optLong("last", last);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        pull.setDaemon(true);
        pull.start();
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void sendMessage(final Message message, final IRongCallback.ISendMessageCallback callback) {
        final String from = currentUserId;
        message.setSenderUserId(from);
        message.setSentTime(System.currentTimeMillis());
        synchronized (messages) {
            message.setMessageId(++lastMessageId);
            messages.add(message);
        }
        callback.onAttached(message);
        changed();
        if (from == null) {
            post(() -> callback.onError(message, ErrorCode.NOT_CONNECTED));
            return;
        }
        TextMessage text = message.getContent() instanceof TextMessage ? (TextMessage) message.getContent() : TextMessage.obtain("");
        final String path = message.getConversationType() == Conversation.ConversationType.GROUP
                ? "/message/group/publish.json" : "/message/private/publish.json";
        new Thread(() -> {
            JSONObject reply = post(path, "fromUserId", from, "toUserId", message.getTargetId(),
                    "content", text.getContent(), "extra", text.getExtra());
            post(() -> {
                if (reply == null || reply.optInt("code") != 200) {
                    callback.onError(message, reply == null ? ErrorCode.NETWORK_ERROR : ErrorCode.SERVER_REFUSED);
                    return;
                }
                callback.onSuccess(message);
                JSONObject answer = reply.optJSONObject("reply");
                if (answer != null) {
                    String door = answer.optString("fromUserId", message.getTargetId());
                    receive(Conversation.ConversationType.PRIVATE, door, door, answer.optString("content"),
                            answer.has("extra") ? answer.optString("extra") : null);
                }
            });
        }).start();
    }

    /** A message from a user or device arrives in a conversation: the private one with the sender, or a group's. */
    private void receive(Conversation.ConversationType type, String targetId, String fromUserId, String content, String extra) {
        TextMessage text = TextMessage.obtain(content);
        text.setExtra(extra);
        Message m = Message.obtain(targetId, type, text);
        m.setSenderUserId(fromUserId);
        m.setSentTime(System.currentTimeMillis());
        synchronized (messages) {
            m.setMessageId(++lastMessageId);
            messages.add(m);
            String key = key(type, targetId);
            unread.put(key, unread.containsKey(key) ? unread.get(key) + 1 : 1);
        }
        if (receiveListener != null) {
            receiveListener.onReceived(m, 0);
        }
        changed();
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        boolean removed = false;
        synchronized (messages) {
            for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                int id = it.next().getMessageId();
                for (int i : messageIds) {
                    if (i == id) {
                        it.remove();
                        removed = true;
                    }
                }
            }
        }
        final boolean result = removed;
        post(() -> callback.onSuccess(result));
        changed();
    }

    /** The messages of one conversation, oldest first. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = new ArrayList<>();
        synchronized (messages) {
            for (Message m : messages) {
                if (m.getConversationType() == type && targetId.equals(m.getTargetId())) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    /** The conversations of the given kinds, the latest first; titles come from the chat kit's cache. */
    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message m = messages.get(i);
                boolean wanted = false;
                for (Conversation.ConversationType t : types) {
                    wanted |= t == m.getConversationType();
                }
                for (Conversation c : list) {
                    wanted &= !(c.getConversationType() == m.getConversationType() && c.getTargetId().equals(m.getTargetId()));
                }
                if (wanted) {
                    String title = m.getConversationType() == Conversation.ConversationType.GROUP
                            ? RongIM.getInstance().getGroupName(m.getTargetId())
                            : RongIM.getInstance().getUserInfo(m.getTargetId()).getName();
                    list.add(new Conversation(m.getConversationType(), m.getTargetId(), title,
                            getUnreadCount(m.getConversationType(), m.getTargetId()), m.getContent()));
                }
            }
        }
        post(() -> callback.onSuccess(list));
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        synchronized (messages) {
            for (Map.Entry<String, Integer> e : unread.entrySet()) {
                for (Conversation.ConversationType t : types) {
                    if (e.getKey().startsWith(t.name() + ":")) {
                        count += e.getValue();
                    }
                }
            }
        }
        return count;
    }

    public int getUnreadCount(Conversation.ConversationType type, String targetId) {
        synchronized (messages) {
            Integer n = unread.get(key(type, targetId));
            return n == null ? 0 : n;
        }
    }

    /** The conversation is on screen: its messages are read. */
    public void clearUnread(Conversation.ConversationType type, String targetId) {
        boolean had;
        synchronized (messages) {
            had = unread.remove(key(type, targetId)) != null;
        }
        if (had) {
            changed();
        }
    }

    /** The listener runs on the main thread after each change of the messages or unread counts. */
    public void addChangeListener(Runnable listener) {
        synchronized (changeListeners) {
            changeListeners.add(listener);
        }
    }

    public void removeChangeListener(Runnable listener) {
        synchronized (changeListeners) {
            changeListeners.remove(listener);
        }
    }

    private void changed() {
        post(() -> {
            Runnable[] all;
            synchronized (changeListeners) {
                all = changeListeners.toArray(new Runnable[0]);
            }
            for (Runnable r : all) {
                r.run();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + ":" + targetId;
    }

    /** A form-encoded POST to the chat server; its JSON answer, or null when there is none. */
    private static JSONObject post(String path, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                String v = keysAndValues[i + 1];
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(v == null ? "" : v, "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
