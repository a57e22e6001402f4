// Stand-in for the Agora call signalling SDK (io.agora.rtm): not the real SDK; see io/agora/rtm/RtmClient.java.
package io.agora.rtm;

/** Sends, accepts and refuses call invitations, and reports them to the call listener. */
public class RtmCallManager {

    private final RtmClient client;
    private RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId, client);
    }

    /** The peer must be online; the device stand-in then answers through RtmClient.answer. */
    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        boolean online = RtmClient.ONLINE.containsKey(invitation.getCalleeId());
        RtmClient.post(() -> {
            if (online) {
                callback.onSuccess(null);
                if (listener != null) {
                    listener.onLocalInvitationReceivedByPeer(invitation);
                }
            } else {
                callback.onFailure(new ErrorInfo(4, "peer offline"));
                if (listener != null) {
                    listener.onLocalInvitationFailure(invitation, 4);
                }
            }
        });
    }

    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        RtmClient.post(() -> {
            callback.onSuccess(null);
            if (listener != null) {
                listener.onLocalInvitationCanceled(invitation);
            }
        });
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        invitation.setResponse(invitation.getResponse() == null ? "accepted" : invitation.getResponse());
        RtmClient.post(() -> {
            callback.onSuccess(null);
            if (listener != null) {
                listener.onRemoteInvitationAccepted(invitation);
            }
        });
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        invitation.setResponse(invitation.getResponse() == null ? "refused" : invitation.getResponse());
        RtmClient.post(() -> {
            callback.onSuccess(null);
            if (listener != null) {
                listener.onRemoteInvitationRefused(invitation);
            }
        });
    }

    void received(RemoteInvitation invitation) {
        RtmClient.post(() -> {
            if (listener != null) {
                listener.onRemoteInvitationReceived(invitation);
            }
        });
    }

    void answered(LocalInvitation invitation, boolean accepted, String response) {
        RtmClient.post(() -> {
            if (listener == null) {
                return;
            }
            if (accepted) {
                listener.onLocalInvitationAccepted(invitation, response);
            } else {
                listener.onLocalInvitationRefused(invitation, response);
            }
        });
    }
}
