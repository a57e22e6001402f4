// Stand-in for the Agora call signalling SDK (io.agora.rtm): not the real SDK; see io/agora/rtm/RtmClient.java.
package io.agora.rtm;

/** A call invitation a peer (a door device) sent to this user. */
public class RemoteInvitation {
    private final String callerId;
    private final String content;
    private String response;

    RemoteInvitation(String callerId, String content) {
        this.callerId = callerId;
        this.content = content;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getContent() {
        return content;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
