// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.chat;

/** A signaling channel of the video chat. */
public interface QBSignaling {
}
