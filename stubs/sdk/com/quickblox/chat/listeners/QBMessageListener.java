// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.chat.listeners;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;

/** Hears the messages of a chat, on the main looper. */
public interface QBMessageListener<T> {

    void processMessage(T chat, QBChatMessage message);

    void processError(T chat, QBChatException error, QBChatMessage originMessage);
}
