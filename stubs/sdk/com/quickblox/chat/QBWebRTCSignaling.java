// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.chat;

/** The WebRTC signaling channel of the video chat. */
public class QBWebRTCSignaling implements QBSignaling {
}
