package DormeVel;

import android.content.Context;

import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.BaseSession;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.seldelio.intercommonitorb.LocalData;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points to the QuickBlox service: set-up, push-to-talk and pushes to other devices.
 */
public class QBManager {

    public static void Init(Context context) {
        QBSettings.getInstance().init(context);
    }

    /**
     * The microphone is on while the PTT button is held: a press unmutes, a release mutes.
     */
    public static void PTTPress(BaseSession baseSession, int userId, boolean mute) {
        ((QBRTCSession) baseSession).getMediaStreamManager().setAudioEnabled(!mute);
    }

    /**
     * Sends a push to the devices of a login, in the form GcmIntentService reads: who calls
     * (sender, user_id_sender, sender_name), the action, and the caller type of a monitor.
     */
    public static void SendPushNotification(String qbLogin, int action) throws QBResponseException, JSONException {
        QBUser recipient = QBUsers.getUserByLogin(qbLogin).perform();
        QBUser me = QBUsers.getUserByLogin(LocalData.GetQBId()).perform();
        JSONObject data = new JSONObject();
        data.put("sender", LocalData.GetQBId());
        data.put("action", action);
        data.put("user_id_sender", me.getId());
        data.put("sender_name", LocalData.GetName() + " " + LocalData.GetLastName());
        data.put("entrance_id", 0);
        data.put("caller_type", 2);
        QBEvent event = new QBEvent();
        event.setUserIds(Collections.singletonList(recipient.getId()));
        event.setMessage(data.toString());
        QBPushNotifications.createEvent(event).perform();
    }
}
