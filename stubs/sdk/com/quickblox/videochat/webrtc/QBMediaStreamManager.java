// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.videochat.webrtc;

/** The local media of a session; audio starts enabled. */
public class QBMediaStreamManager {

    private volatile boolean audioEnabled = true;

    QBMediaStreamManager() {
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }
}
