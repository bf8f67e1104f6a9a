// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.chat.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A chat message: a body and string properties. Sender, recipient and delay are known only on a
 * message the service delivered (it delivers a stamped copy of what was sent).
 */
public class QBChatMessage {

    private String body;
    private final Map<String, String> properties = new HashMap<String, String>();

    public QBChatMessage() {
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    /** The sender's user id; null until delivered. */
    public Integer getSenderId() {
        return null;
    }

    /** The recipient's user id; null until delivered. */
    public Integer getRecipientId() {
        return null;
    }

    /** Whether it waited for its recipient to log in. */
    public boolean isDelayed() {
        return false;
    }
}
