// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.auth;

import com.quickblox.QBService;
import com.quickblox.auth.session.QBSession;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

import java.util.concurrent.Callable;

/** Sessions with the service. */
public class QBAuth {

    private QBAuth() {
    }

    /**
     * A session of a user: signs the login in (its first sign-in gives it an id and remembers the
     * password; later the password must match, else "Unauthorized").
     */
    public static Performer<QBSession> createSession(final QBUser user) {
        return new Performer<QBSession>(new Callable<QBSession>() {
            @Override
            public QBSession call() throws Exception {
                QBService service = QBService.get();
                service.requireInitialized();
                int id = service.signIn(user == null ? null : user.getLogin(),
                        user == null ? null : user.getPassword());
                return new Session(id);
            }
        }) {
        };
    }

    /** An application session, with no user. */
    public static Performer<QBSession> createSession() {
        return new Performer<QBSession>(new Callable<QBSession>() {
            @Override
            public QBSession call() throws Exception {
                QBService.get().requireInitialized();
                return new Session(null);
            }
        }) {
        };
    }

    private static final class Session extends QBSession {
        Session(Integer userId) {
            super(userId);
        }
    }
}
