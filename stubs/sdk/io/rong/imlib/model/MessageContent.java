// Stand-in for the RongCloud chat SDK (io.rong.*): not the real SDK; see io/rong/imlib/RongIMClient.java.
package io.rong.imlib.model;

/** The body of a chat message. */
public abstract class MessageContent {
}
