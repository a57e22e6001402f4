// Stand-in for the RongCloud chat SDK (io.rong.*): not the real SDK; see io/rong/imlib/RongIMClient.java.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    /** The outcome of RongIM.sendMessage, on the main thread. */
    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
