// Stand-in for the Agora call signalling SDK (io.agora.rtm): not the real SDK; see io/agora/rtm/RtmClient.java.
package io.agora.rtm;

/** A text message between peers; the app's listener takes it, and none is ever sent. */
public class RtmMessage {
}
