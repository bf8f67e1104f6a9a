// Stand-in for Firebase, written for this project.
package com.google.firebase.iid;

import java.util.UUID;

/** This app instance's push token, made here instead of by Google's servers. */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token: made once and kept until {@link #deleteInstanceId()}. */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    /** Forgets the token; the next getToken makes a new one. */
    public synchronized void deleteInstanceId() {
        token = null;
    }
}
