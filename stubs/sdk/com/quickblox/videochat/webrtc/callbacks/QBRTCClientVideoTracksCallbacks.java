// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.BaseSession;
import com.quickblox.videochat.webrtc.view.QBRTCVideoTrack;

/** Hears of a session's video tracks, on the main looper. */
public interface QBRTCClientVideoTracksCallbacks {

    void onLocalVideoTrackReceive(BaseSession s, QBRTCVideoTrack track);

    void onRemoteVideoTrackReceive(BaseSession s, QBRTCVideoTrack track, Integer userId);
}
