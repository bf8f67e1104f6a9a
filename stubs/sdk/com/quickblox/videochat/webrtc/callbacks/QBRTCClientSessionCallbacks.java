// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBRTCSession;

import java.util.Map;

/** Hears what becomes of a video session, on the main looper. */
public interface QBRTCClientSessionCallbacks {

    void onCallAcceptByUser(QBRTCSession s, Integer userId, Map<String, String> userInfo);

    void onCallRejectByUser(QBRTCSession s, Integer userId, Map<String, String> userInfo);

    void onUserNotAnswer(QBRTCSession s, Integer userId);

    void onReceiveHangUpFromUser(QBRTCSession s, Integer userId, Map<String, String> userInfo);

    void onSessionClosed(QBRTCSession s);
}
