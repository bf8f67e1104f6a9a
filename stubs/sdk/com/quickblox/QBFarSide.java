// Stand-in for the QuickBlox SDK, written for this project: a far side (entrance panel, guard post,
// another monitor) living in the same in-process service as this device.
package com.quickblox;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.videochat.webrtc.QBRTCSession;

import java.util.List;
import java.util.Map;

/**
 * A handle on a far side of the stand-in service, used by the start program and by tests. Its
 * messages, rings and pushes arrive at once (no looper); what it does to this device's sessions
 * and chats reaches the app on the main looper.
 */
public class QBFarSide {

    private final int id;

    private QBFarSide(int id) {
        this.id = id;
    }

    /**
     * Signs the login in to the service and its chat (first sign-in gives it an id and remembers
     * the password) and returns its handle.
     *
     * @throws IllegalArgumentException if the login signed in before with another password
     */
    public static QBFarSide signIn(String login, String password) {
        try {
            return new QBFarSide(QBService.get().farSignIn(login, password));
        } catch (QBResponseException e) {
            throw new IllegalArgumentException("Cannot sign in " + login + ": " + e.getMessage(), e);
        }
    }

    public int getId() {
        return id;
    }

    /** Sends a chat message from this far side. */
    public void send(int toUserId, String body, Map<String, String> properties) {
        QBChatMessage message = new QBChatMessage();
        message.setBody(body);
        if (properties != null) {
            for (Map.Entry<String, String> property : properties.entrySet()) {
                message.setProperty(property.getKey(), property.getValue());
            }
        }
        QBService.get().sendFromFarSide(id, toUserId, message);
    }

    /** The messages received so far, oldest first. */
    public List<QBChatMessage> received() {
        return QBService.get().farReceived(id);
    }

    /** The session ringing here now, or null. */
    public QBRTCSession ringing() {
        return QBService.get().farRinging(id);
    }

    /** Answers the session ringing here; does nothing if none rings. */
    public void accept() {
        QBService.get().farAccept(id);
    }

    /** Rejects the session ringing here; does nothing if none rings. */
    public void reject() {
        QBService.get().farReject(id);
    }

    /** Hangs up the call in progress here, or else the one ringing; does nothing if there is none. */
    public void hangUp() {
        QBService.get().farHangUp(id);
    }

    /** Whether the last session with this side was hung up by the caller. */
    public boolean hungUp() {
        return QBService.get().farHungUp(id);
    }

    /** The pushes received so far, oldest first. */
    public List<String> pushes() {
        return QBService.get().farPushes(id);
    }

    /** Forgets every user, message, session and this device's chat login; for a fresh start. */
    public static void reset() {
        QBService.get().reset();
    }
}
