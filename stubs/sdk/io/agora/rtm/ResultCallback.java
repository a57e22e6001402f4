// Stand-in for the Agora call signalling SDK (io.agora.rtm): not the real SDK; see io/agora/rtm/RtmClient.java.
package io.agora.rtm;

/** The outcome of a call-service request, on the main thread. */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(ErrorInfo errorInfo);
}
