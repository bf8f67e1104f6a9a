// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.videochat.webrtc;

import android.content.Context;

import com.quickblox.QBService;
import com.quickblox.chat.QBWebRTCSignaling;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** This device's video chat client: makes sessions and keeps listeners for all of them. */
public class QBRTCClient {

    private final CopyOnWriteArrayList<QBRTCClientSessionCallbacks> sessionCallbacks =
            new CopyOnWriteArrayList<QBRTCClientSessionCallbacks>();
    private final List<QBWebRTCSignaling> signalings = new CopyOnWriteArrayList<QBWebRTCSignaling>();
    private volatile boolean processingCalls;

    private QBRTCClient() {
    }

    public static QBRTCClient getInstance(Context c) {
        return QBService.get().deviceObject(QBRTCClient.class, QBRTCClient::new);
    }

    /** Hears every session of this client. */
    public void addSessionCallbacksListener(QBRTCClientSessionCallbacks l) {
        if (l != null) {
            sessionCallbacks.addIfAbsent(l);
        }
    }

    public void removeSessionsCallbacksListener(QBRTCClientSessionCallbacks l) {
        sessionCallbacks.remove(l);
    }

    public void addSignaling(QBWebRTCSignaling s) {
        if (s != null) {
            signalings.add(s);
        }
    }

    public void prepareToProcessCalls() {
        processingCalls = true;
    }

    /** A new session called by this device's chat user. */
    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents, QBRTCTypes.QBConferenceType type) {
        return new QBRTCSession(this, QBService.get().chatUserId(), opponents, type);
    }

    List<QBRTCClientSessionCallbacks> sessionCallbacks() {
        return sessionCallbacks;
    }
}
