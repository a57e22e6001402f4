// Stand-in for the Agora video call SDK (io.agora.rtc): not the real SDK; only the types the app names.
package io.agora.rtc;

/** What the video call engine reports. */
public abstract class IRtcEngineEventHandler {

    /** The result of a network quality probe before a call. */
    public static class LastmileProbeResult {
    }
}
