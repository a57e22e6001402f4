// Stand-in for the Agora call signalling SDK (io.agora.rtm): not the real SDK; see io/agora/rtm/RtmClient.java.
package io.agora.rtm;

/** A call invitation this user sends to a peer. */
public class LocalInvitation {
    private final String calleeId;
    private final RtmClient sender;
    private String content;
    private String response;

    LocalInvitation(String calleeId, RtmClient sender) {
        this.calleeId = calleeId;
        this.sender = sender;
    }

    RtmClient getSender() {
        return sender;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getResponse() {
        return response;
    }

    void setResponse(String response) {
        this.response = response;
    }
}
