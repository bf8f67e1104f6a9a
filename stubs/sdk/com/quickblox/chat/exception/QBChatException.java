// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.chat.exception;

/** A chat error. */
public class QBChatException extends Exception {
}
