// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBVideoChatSignalingManagerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the listeners of video chat signaling; the stand-in creates no signaling of its own. */
public class QBVideoChatWebRTCSignalingManager {

    private final List<QBVideoChatSignalingManagerListener> listeners =
            new CopyOnWriteArrayList<QBVideoChatSignalingManagerListener>();

    QBVideoChatWebRTCSignalingManager() {
    }

    public void addSignalingManagerListener(QBVideoChatSignalingManagerListener l) {
        if (l != null) {
            listeners.add(l);
        }
    }

    public void removeSignalingManagerListener(QBVideoChatSignalingManagerListener l) {
        listeners.remove(l);
    }
}
