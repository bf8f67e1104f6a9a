// Stand-in for WebRTC, written for this project.
package org.webrtc;

/** Renderer settings. */
public class RendererCommon {

    private RendererCommon() {
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }
}
