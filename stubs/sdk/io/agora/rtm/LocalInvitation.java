// Stand-in for the Agora call signalling SDK (io.agora.rtm): not the real SDK; see io/agora/rtm/RtmClient.java.
package io.agora.rtm;

/** A call invitation this user sends to a peer. */
public class LocalInvitation {
    private final String calleeId;
    private final RtmClient sender;

    LocalInvitation(String calleeId, RtmClient sender) {
        this.calleeId = calleeId;
        this.sender = sender;
    }

    public String getCalleeId() {
        return calleeId;
    }

    RtmClient getSender() {
        return sender;
    }
}
