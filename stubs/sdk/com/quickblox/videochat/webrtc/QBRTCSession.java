// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.videochat.webrtc;

import com.quickblox.QBService;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientVideoTracksCallbacks;
import com.quickblox.videochat.webrtc.view.QBRTCVideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A video call from this device to its opponents. Its events reach the listeners added to it and
 * those added to its client, each listener once, on the main looper.
 */
public class QBRTCSession extends BaseSession {

    private final QBRTCClient client;
    private final Integer callerId;
    private final List<Integer> opponents;
    private final QBRTCTypes.QBConferenceType type;
    private final QBMediaStreamManager mediaStreamManager = new QBMediaStreamManager();
    private final CopyOnWriteArrayList<QBRTCClientSessionCallbacks> sessionCallbacks =
            new CopyOnWriteArrayList<QBRTCClientSessionCallbacks>();
    private final CopyOnWriteArrayList<QBRTCClientVideoTracksCallbacks> videoTrackCallbacks =
            new CopyOnWriteArrayList<QBRTCClientVideoTracksCallbacks>();
    private volatile Map<String, String> userInfo = Collections.emptyMap();

    QBRTCSession(QBRTCClient client, Integer callerId, List<Integer> opponents, QBRTCTypes.QBConferenceType type) {
        this.client = client;
        this.callerId = callerId;
        this.opponents = Collections.unmodifiableList(
                opponents == null ? new ArrayList<Integer>() : new ArrayList<Integer>(opponents));
        this.type = type;
        QBService.get().newCall(this, new Events());
    }

    public void addSessionCallbacksListener(QBRTCClientSessionCallbacks l) {
        if (l != null) {
            sessionCallbacks.addIfAbsent(l);
        }
    }

    public void removeSessionCallbacksListener(QBRTCClientSessionCallbacks l) {
        sessionCallbacks.remove(l);
    }

    public void addVideoTrackCallbacksListener(QBRTCClientVideoTracksCallbacks l) {
        if (l != null) {
            videoTrackCallbacks.addIfAbsent(l);
        }
    }

    /** Rings at each opponent until it answers, or for 60 s. */
    public void startCall(Map<String, String> userInfo) {
        if (userInfo != null) {
            this.userInfo = Collections.unmodifiableMap(new HashMap<String, String>(userInfo));
        }
        QBService.get().startCall(this);
    }

    /** Ends the call at every opponent and closes the session. */
    public void hangUp(Map<String, String> userInfo) {
        // The userInfo argument is ignored in this stub and the service is only told to hang up,
        // whereas the QuickBlox SDK sends that user info with the hang-up to the opponents.
        QBService.get().hangUpCall(this);
    }

    public List<Integer> getOpponents() {
        return opponents;
    }

    public Integer getCallerID() {
        return callerId;
    }

    /** The user info given to startCall (empty before). */
    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    public QBMediaStreamManager getMediaStreamManager() {
        return mediaStreamManager;
    }

    /** The session's listeners then the client's, each once. */
    private List<QBRTCClientSessionCallbacks> listeners() {
        Set<QBRTCClientSessionCallbacks> seen =
                Collections.newSetFromMap(new IdentityHashMap<QBRTCClientSessionCallbacks, Boolean>());
        List<QBRTCClientSessionCallbacks> all = new ArrayList<QBRTCClientSessionCallbacks>();
        for (QBRTCClientSessionCallbacks l : sessionCallbacks) {
            if (seen.add(l)) {
                all.add(l);
            }
        }
        for (QBRTCClientSessionCallbacks l : client.sessionCallbacks()) {
            if (seen.add(l)) {
                all.add(l);
            }
        }
        return all;
    }

    /** The far sides' doings, called by the service on the main looper. */
    private final class Events implements QBService.CallEvents {

        @Override
        public void accepted(final int userId, final Map<String, String> info) {
            final QBRTCSession session = QBRTCSession.this;
            for (final QBRTCClientSessionCallbacks l : listeners()) {
                QBService.runListener(new Runnable() {
                    @Override
                    public void run() {
                        l.onCallAcceptByUser(session, userId, info);
                    }
                });
            }
            // This stub delivers only remote tracks, an empty one per acceptance, and nothing here
            // ever calls onLocalVideoTrackReceive, whereas the QuickBlox SDK reports the local
            // camera track of a video session to these listeners.
            final QBRTCVideoTrack track = new QBRTCVideoTrack();
            for (final QBRTCClientVideoTracksCallbacks l : videoTrackCallbacks) {
                QBService.runListener(new Runnable() {
                    @Override
                    public void run() {
                        l.onRemoteVideoTrackReceive(session, track, userId);
                    }
                });
            }
        }

        @Override
        public void rejected(final int userId, final Map<String, String> info) {
            final QBRTCSession session = QBRTCSession.this;
            for (final QBRTCClientSessionCallbacks l : listeners()) {
                QBService.runListener(new Runnable() {
                    @Override
                    public void run() {
                        l.onCallRejectByUser(session, userId, info);
                    }
                });
            }
        }

        @Override
        public void hungUp(final int userId, final Map<String, String> info) {
            final QBRTCSession session = QBRTCSession.this;
            for (final QBRTCClientSessionCallbacks l : listeners()) {
                QBService.runListener(new Runnable() {
                    @Override
                    public void run() {
                        l.onReceiveHangUpFromUser(session, userId, info);
                    }
                });
            }
        }

        @Override
        public void notAnswered(final int userId) {
            final QBRTCSession session = QBRTCSession.this;
            for (final QBRTCClientSessionCallbacks l : listeners()) {
                QBService.runListener(new Runnable() {
                    @Override
                    public void run() {
                        l.onUserNotAnswer(session, userId);
                    }
                });
            }
        }

        @Override
        public void closed() {
            final QBRTCSession session = QBRTCSession.this;
            for (final QBRTCClientSessionCallbacks l : listeners()) {
                QBService.runListener(new Runnable() {
                    @Override
                    public void run() {
                        l.onSessionClosed(session);
                    }
                });
            }
        }
    }
}
