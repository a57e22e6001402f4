// Stand-in for the Agora video call SDK (io.agora.rtc): not the real SDK; only the types the app names.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {

    /** The width and height of the video sent. */
    public static class VideoDimensions {
    }
}
