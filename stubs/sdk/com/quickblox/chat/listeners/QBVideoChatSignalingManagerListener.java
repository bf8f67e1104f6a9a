// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBSignaling;

/** Hears of video chat signaling channels. */
public interface QBVideoChatSignalingManagerListener {

    void signalingCreated(QBSignaling signaling, boolean createdLocally);
}
