// Stand-in for the Agora call signalling SDK (io.agora.rtm): not the real SDK; see io/agora/rtm/RtmClient.java.
package io.agora.rtm;

/** A text message between peers (the app receives none). */
public class RtmMessage {
    private String text;

    public String getText() {
        return text;
    }
}
