/*
 * Handles Firebase push messages: it reads the "Alert" data as JSON and, when it is a call request
 * from another user while the app is idle, not silenced and inside the allowed time window, marks
 * the app BUSY and opens MainActivity with the caller's details. Every message, including one with
 * no payload or with bad JSON, is recorded as a Call row in DBCall. onMessageReceivedDo is static
 * and works only through static state in LocalData, App and VideoChatManager.
 */
package com.seldelio.intercommonitorb;

import Enums.EnumAppState;
import Enums.EnumCallerType;

import Models.Call;

import DataBases.DBCall;

import DormeVel.VideoChatManager;

import Utils.TimeCalauator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends FirebaseMessagingService {

    private static final String TAG = "Notifications";
    public static int NOTIFICATION_ID = 1;

    SharedPreferences mPreferences;

    public GcmIntentService()
    {
        super();
        Log.e("yoob","GcmIntentService new");


    }
    /**
     * Called when message is received.
     * @param remoteMessage  object representing the message received
     * from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {


        Log.d("NatiStart", "GcmIntentService onMessageReceived");

        // A message without "Alert" gives null here, which the handler records as "Registration".
        String message = remoteMessage.getData().get("Alert");

        // Marks that the app was reached through a push before the payload is processed.
        LocalData.setFromPush(true);

        onMessageReceivedDo(message);
    }
    public static void onMessageReceivedDo(String message)
    {
        Log.d("zionError", "************  GcmMessageHandler onHandleIntent onMessageReceived start  ***********  LocalData.GetIsSilenceMode():" +LocalData.GetIsSilenceMode() );

        Log.d("NatiStart", "GcmIntentService onMessageReceivedDo");


        Call call = new Call();
        // The call record notes arrival time and app state even when the message is then ignored.
        call.Date = TimeCalauator.GetTimeNow();
        call.Data = "App state: " + App.GetState();
        int user_id_sender = 0;
        String sender = "";
        String sender_name = "";
        int entrance_id = 0;
        int action;


        if(message != null)
        {
            try
            {
                // Backslashes are stripped before parsing, so an escaped payload such as
                // {\"action\":1} parses as {"action":1}.
                JSONObject jsonData = new JSONObject(message.replace("\\", ""));
                // Ignore pushes sent by this user
                if (!jsonData.getString("sender").equals(LocalData.GetQBId())) {

                    Log.d("zionErrorTest", "GcmMessageHandler onHandleIntent 1");
                    action = jsonData.getInt("action");
                    if (action == App.I_GCM_ACTION_CALL_ASK) { // call
                        Log.d("zionError", "GcmMessageHandler onHandleIntent 2");
                        Log.d("zionError", "GcmMessageHandler callTest App.GetState() == EnumAppState.UNKNOWN 2: " + (App.GetState() == EnumAppState.UNKNOWN));
                        Log.d("zionErrorTest", "GcmMessageHandler callTest App.GetState() == null 2: " + (App.GetState() == null));
                        // A null or UNKNOWN state counts as idle; a call request arriving in any
                        // other state is only logged.
                        if(App.GetState() == null || App.GetState() == EnumAppState.UNKNOWN) {
                            Log.d("zionErrorTest", "GcmMessageHandler callTest onHandleIntent 3");
                            // Both conditions are needed: silence mode off and the current time
                            // between the stored from and to times.
                            if ((!LocalData.GetIsSilenceMode()) && (TimeCalauator.IsBetween(LocalData.GetTimeFrom(), LocalData.GetTimeTo()))) {
                                Log.d("zionErrorTest", "GcmMessageHandler callTest onHandleIntent 4");

                                Log.e("yoob", "Enter proccess call data");

                                // Set BUSY before launching, so a second call push arriving
                                // meanwhile fails the idle check above.
                                App.SetState(EnumAppState.BUSY, "GcmMessageHandler onHandleIntent()");
                                user_id_sender = jsonData.getInt("user_id_sender");
                                sender = jsonData.getString("sender");
                                sender_name = jsonData.getString("sender_name");
                                call.From = sender_name;
                                entrance_id = jsonData.getInt("entrance_id");
                                int caller_type = jsonData.getInt("caller_type");
                                // caller_type 0 means ENTRANCE; every other value is treated as
                                // DOORMAN.
                                if(caller_type == 0){
                                    VideoChatManager.SetTypeCaller(EnumCallerType.ENTRANCE);
                                }else{
                                    VideoChatManager.SetTypeCaller(EnumCallerType.DOORMAN);

                                }
                                Log.e("yoob","imageTest GcmIntentService onMessageReceived to-->LocalData.SetIsNeedToLoadImage()  ");
                                LocalData.SetIsNeedToLoadImage();
/*
Open main activity
 */
                                if (MainActivity.mainActivity != null) {
                                }


                                Log.e("zionError", "GcmMessageHandler callTest isMainActivityOn = false to-->MainActivity");
                                Intent intent = new Intent(App.GetContext(), MainActivity.class);
                                intent.putExtra("action", action);
                                intent.putExtra("sender", sender);
                                intent.putExtra("sender_name", sender_name);
                                intent.putExtra("user_id_sender", user_id_sender);
                                intent.putExtra("entrance_id", entrance_id);
                                LocalData.setIsIncomingCall(true);
                                // Starting an activity from the application context, not from an
                                // activity, needs FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.GetContext().startActivity(intent);
                            }
                        }
                    }
                }
            }
            catch(JSONException e)
            {
                // Parse errors are only printed; control still falls through to store the call
                // record.
                e.printStackTrace();
            }
        }
        else{
            call.Data = "Registration";
        }
        // Exactly one record per handled message, whatever branch was taken.
        DBCall.Add(call);
    }

}
