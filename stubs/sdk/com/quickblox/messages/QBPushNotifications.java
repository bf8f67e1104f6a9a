// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.messages;

import com.quickblox.QBService;
import com.quickblox.core.server.Performer;
import com.quickblox.messages.model.QBEvent;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/** Push notifications to users. */
public class QBPushNotifications {

    private QBPushNotifications() {
    }

    /** Delivers the event's message as a push to each of its users. */
    public static Performer<QBEvent> createEvent(final QBEvent event) {
        return new Performer<QBEvent>(new Callable<QBEvent>() {
            @Override
            public QBEvent call() throws Exception {
                QBService.get().push(userIdsOf(event), event.getMessage());
                return event;
            }
        }) {
        };
    }

    /** QBEvent offers no getter for its users, so the stand-in reads its field. */
    @SuppressWarnings("unchecked")
    private static List<Integer> userIdsOf(QBEvent event) throws ReflectiveOperationException {
        Field field = QBEvent.class.getDeclaredField("userIds");
        field.setAccessible(true);
        return (List<Integer>) field.get(event);
    }
}
