// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBPrivateChat;

/** Hears of chats the manager creates for incoming messages (createdLocally false). */
public interface QBPrivateChatManagerListener {

    void chatCreated(QBPrivateChat chat, boolean createdLocally);
}
