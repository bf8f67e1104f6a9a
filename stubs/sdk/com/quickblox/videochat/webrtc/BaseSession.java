// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.videochat.webrtc;

/** A video chat session. */
public abstract class BaseSession {

    BaseSession() {
    }
}
