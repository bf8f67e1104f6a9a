// Stand-in for WebRTC, written for this project.
package org.webrtc;

/** Draws a video track on its callbacks (a view); the stand-in only keeps them. */
public class VideoRenderer {

    private final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** What a renderer draws on. */
    public interface Callbacks {
    }
}
