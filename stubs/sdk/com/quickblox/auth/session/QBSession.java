// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.auth.session;

/** A session with the service: of a user, or of the application (no user). */
public class QBSession {

    private final Integer userId;

    /** Made by the stand-in's QBAuth only. */
    protected QBSession(Integer userId) {
        this.userId = userId;
    }

    /** The signed-in user's id, null for an application session. */
    public Integer getUserId() {
        return userId;
    }
}
