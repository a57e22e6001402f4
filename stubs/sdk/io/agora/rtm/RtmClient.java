// Stand-in for the Agora call signalling SDK (io.agora.rtm): not the real SDK. The call service lives in
// this process: each user logged in here is online, and a door device (which calls users and answers
// their invitations) is played by a test or the backend through the static methods at the end.
// Callbacks run on the main thread.
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RtmClient {

    static final Map<String, RtmClient> ONLINE = new ConcurrentHashMap<>();

    final RtmClientListener listener;
    private final RtmCallManager callManager = new RtmCallManager(this);
    private String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("no app id");
        }
        return new RtmClient(listener);
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (userId == null || userId.isEmpty() || userId.equals("null")) {
            post(() -> callback.onFailure(new ErrorInfo(3, "invalid user id")));
            return;
        }
        logout(null);
        this.userId = userId;
        ONLINE.put(userId, this);
        post(() -> callback.onSuccess(null));
    }

    public void logout(ResultCallback<Void> callback) {
        if (userId != null) {
            ONLINE.remove(userId, this);
            userId = null;
        }
        if (callback != null) {
            post(() -> callback.onSuccess(null));
        }
    }

    public void queryPeersOnlineStatus(Set<String> peerIds, ResultCallback<Map<String, Boolean>> callback) {
        Map<String, Boolean> status = new HashMap<>();
        for (String peer : peerIds) {
            status.put(peer, ONLINE.containsKey(peer));
        }
        post(() -> callback.onSuccess(status));
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Stands in for a door device calling the user: the user's call listener receives the invitation.
     * Returns it (its response is set once the user accepts or refuses), or null when the user is not online.
     */
    public static RemoteInvitation invite(String callerId, String calleeId, String content) {
        RtmClient callee = ONLINE.get(calleeId);
        if (callee == null) {
            return null;
        }
        RemoteInvitation invitation = new RemoteInvitation(callerId, content);
        callee.callManager.received(invitation);
        return invitation;
    }

    /** Stands in for the device that received the user's invitation: it accepts or refuses it. */
    public static void answer(LocalInvitation invitation, boolean accepted, String response) {
        invitation.getSender().callManager.answered(invitation, accepted, response);
    }
}
