// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.videochat.webrtc;

/** Types of the video chat. */
public class QBRTCTypes {

    private QBRTCTypes() {
    }

    public enum QBConferenceType {
        QB_CONFERENCE_TYPE_VIDEO,
        QB_CONFERENCE_TYPE_AUDIO
    }
}
