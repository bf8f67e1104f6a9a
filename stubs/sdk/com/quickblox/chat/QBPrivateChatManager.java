// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.chat;

import com.quickblox.QBService;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.listeners.QBPrivateChatManagerListener;
import com.quickblox.chat.model.QBChatMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** This device's one-to-one chats, one per opponent. */
public class QBPrivateChatManager {

    private final Map<Integer, QBPrivateChat> chats = new HashMap<Integer, QBPrivateChat>();
    private final List<QBPrivateChatManagerListener> listeners =
            new CopyOnWriteArrayList<QBPrivateChatManagerListener>();

    QBPrivateChatManager() {
    }

    public void addPrivateChatManagerListener(QBPrivateChatManagerListener l) {
        if (l != null) {
            listeners.add(l);
        }
    }

    public void removePrivateChatManagerListener(QBPrivateChatManagerListener l) {
        listeners.remove(l);
    }

    /** The chat with the opponent, null if none. */
    public synchronized QBPrivateChat getChat(int opponentId) {
        return chats.get(opponentId);
    }

    /** Creates the chat with the opponent (or takes the one there is) and adds the listener. */
    public QBPrivateChat createChat(int opponentId, QBMessageListener<QBPrivateChat> listener) {
        QBPrivateChat chat;
        synchronized (this) {
            chat = chats.get(opponentId);
            if (chat == null) {
                chat = new QBPrivateChat(opponentId);
                chats.put(opponentId, chat);
            }
        }
        chat.addMessageListener(listener);
        return chat;
    }

    /** A message for this device, on the main looper: to its chat, made first if need be. */
    void receive(QBChatMessage message) {
        final int sender = message.getSenderId();
        final QBPrivateChat chat;
        boolean created = false;
        synchronized (this) {
            QBPrivateChat existing = chats.get(sender);
            if (existing == null) {
                existing = new QBPrivateChat(sender);
                chats.put(sender, existing);
                created = true;
            }
            chat = existing;
        }
        if (created) {
            for (final QBPrivateChatManagerListener l : listeners) {
                QBService.runListener(new Runnable() {
                    @Override
                    public void run() {
                        l.chatCreated(chat, false);
                    }
                });
            }
        }
        chat.dispatch(message);
    }
}
