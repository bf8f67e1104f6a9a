// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.videochat.webrtc.view;

import org.webrtc.VideoRenderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A video track; keeps its renderers (nothing is drawn). */
public class QBRTCVideoTrack {

    private final List<VideoRenderer> renderers = new CopyOnWriteArrayList<VideoRenderer>();

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }
}
