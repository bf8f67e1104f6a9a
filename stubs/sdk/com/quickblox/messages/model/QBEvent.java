// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.messages.model;

import java.util.ArrayList;
import java.util.List;

/** A push to send: its message and the users it goes to. */
public class QBEvent {

    /** Read by the stand-in's QBPushNotifications. */
    private List<Integer> userIds = new ArrayList<Integer>();
    private String message;

    public void setUserIds(List<Integer> userIds) {
        this.userIds = userIds == null ? new ArrayList<Integer>() : new ArrayList<Integer>(userIds);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
