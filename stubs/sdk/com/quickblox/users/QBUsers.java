// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.users;

import com.quickblox.QBService;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

import java.util.concurrent.Callable;

/** Looks users up. */
public class QBUsers {

    private QBUsers() {
    }

    /** The user of a login that has signed in before, else "Not found". */
    public static Performer<QBUser> getUserByLogin(final String login) {
        return new Performer<QBUser>(new Callable<QBUser>() {
            @Override
            public QBUser call() throws Exception {
                return QBService.get().findUser(login);
            }
        }) {
        };
    }
}
