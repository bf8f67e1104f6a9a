// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.chat;

import com.quickblox.QBService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.SmackException;

/** This device's one chat connection. */
public class QBChatService {

    private static int defaultAutoSendPresenceInterval;
    private static ConfigurationBuilder configurationBuilder;

    private final QBPrivateChatManager privateChatManager = new QBPrivateChatManager();
    private final QBVideoChatWebRTCSignalingManager signalingManager = new QBVideoChatWebRTCSignalingManager();
    private volatile boolean reconnectionAllowed;

    private QBChatService() {
    }

    public static QBChatService getInstance() {
        return QBService.get().deviceObject(QBChatService.class, QBChatService::new);
    }

    public boolean isLoggedIn() {
        return QBService.get().chatUserId() != null;
    }

    /**
     * Logs in with a user whose id came from a session of the same login ("Unauthorized"
     * otherwise). The callback is posted to the main looper, then the messages that waited for
     * the user.
     */
    public void login(QBUser user, QBEntityCallback<QBUser> callback) {
        QBService.get().chatLogin(user, new QBService.Inbox() {
            @Override
            public void deliver(QBChatMessage message) {
                privateChatManager.receive(message);
            }
        }, callback);
    }

    public void logout() throws SmackException.NotConnectedException {
        if (!QBService.get().chatLogout()) {
            throw new SmackException.NotConnectedException();
        }
    }

    public QBVideoChatWebRTCSignalingManager getVideoChatWebRTCSignalingManager() {
        return signalingManager;
    }

    public QBPrivateChatManager getPrivateChatManager() {
        return privateChatManager;
    }

    public void setReconnectionAllowed(boolean allowed) {
        reconnectionAllowed = allowed;
    }

    public static void setDefaultAutoSendPresenceInterval(int seconds) {
        defaultAutoSendPresenceInterval = seconds;
    }

    public static void setConfigurationBuilder(ConfigurationBuilder builder) {
        configurationBuilder = builder;
    }

    /** Connection settings; kept, with no effect in the stand-in. */
    public static class ConfigurationBuilder {

        private boolean keepAlive;

        public ConfigurationBuilder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }
    }
}
