// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.chat;

import com.quickblox.QBService;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.SmackException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A one-to-one chat of this device with one opponent. */
public class QBPrivateChat {

    private final int participant;
    private final List<QBMessageListener<QBPrivateChat>> listeners =
            new CopyOnWriteArrayList<QBMessageListener<QBPrivateChat>>();

    QBPrivateChat(int participant) {
        this.participant = participant;
    }

    /** The opponent's user id. */
    public int getParticipant() {
        return participant;
    }

    public void addMessageListener(QBMessageListener<QBPrivateChat> l) {
        if (l != null) {
            listeners.add(l);
        }
    }

    /** Sends to the opponent, as this device's chat user. */
    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        if (!QBService.get().sendFromDevice(participant, message)) {
            throw new SmackException.NotConnectedException();
        }
    }

    void dispatch(final QBChatMessage message) {
        for (final QBMessageListener<QBPrivateChat> l : listeners) {
            QBService.runListener(new Runnable() {
                @Override
                public void run() {
                    l.processMessage(QBPrivateChat.this, message);
                }
            });
        }
    }
}
