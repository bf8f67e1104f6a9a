/*
 * Re-registers the device with the backend whenever the Firebase token changes. onTokenRefresh
 * hands off to RegisterDeviceRefresh, which works on a background thread: it reads the current
 * token, stores it in LocalData and, if the token is not empty, builds a registerdevice query from
 * LocalData values and asks NetworkService to send it. NetworkService answers with a broadcast
 * whose action is "registerdevice". A one-shot receiver catches that answer and only logs the
 * outcome. The receiver is kept in the static registerDeviceReceiver field and is replaced on
 * every call, with the old one unregistered first.
 */
package com.seldelio.intercommonitorb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called if InstanceID token is updated; re-registers the device with the new token.
     */

    @Override
    public void onTokenRefresh() {
        // Passes the application context, which RegisterDeviceRefresh keeps for registering and
        // unregistering its receiver after this callback has returned.
        MyInstanceIDListenerService.RegisterDeviceRefresh(getApplicationContext());
    }

    /**
     * Holds the receiver from the latest call so the next call can unregister it. It stays null
     * until the first call with a non-empty token, and being static it is shared by all callers.
     */
    public static BroadcastReceiver registerDeviceReceiver = null;
    public static void RegisterDeviceRefresh(final Context context_){
        // Runs on a new thread so the caller returns at once; any exception inside is only
        // printed.
        new Thread() {
            public void run() {
                try {
                    final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    Log.d("pushTest", "refreshedTokenTest token: " + refreshedToken);
                    // Stored even when null or empty; the query below reads the token back through
                    // LocalData.GetDeviceId rather than from refreshedToken.
                    LocalData.SetDeviceId(refreshedToken);
                    // A null or empty token skips registration entirely, so no receiver is
                    // registered and no request is sent.
                    if (refreshedToken != null && !refreshedToken.equals("")) {
                        // Relative query that NetworkService appends to its server base URL; the
                        // QB id is sent both as id and as cellular.
                        String url = "registerdevice" + "&id=" + LocalData.GetQBId() + "&type=2&serial=" + LocalData.GetSerial() + "&token=" + LocalData.GetDeviceId() + "&os=2&cellular=" + LocalData.GetQBId() + "&buildingno=" + LocalData.GetBuildingNumber() + "&appartmentno=" + LocalData.GetAppartmentNumber() + "&gcmver=3";
                            Log.d("pushTest", " refreshedTokenTest MyInstanceIDListenerService RegisterDeviceRefresh \n url: " + url);
                            // Drops a receiver left from an earlier call; the exception is
                            // swallowed because that receiver may already have unregistered
                            // itself, and unregistering it twice throws IllegalArgumentException.
                            if (registerDeviceReceiver != null) {try {context_.unregisterReceiver(registerDeviceReceiver);} catch (Exception e) {}}
                                registerDeviceReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context1, final Intent intent) {
                                        try {
                                            // Unregisters first so each receiver handles only one
                                            // response; the static field still points at it, hence
                                            // the guarded unregister on the next call.
                                            context_.unregisterReceiver(registerDeviceReceiver);
                                            // NetworkService sends 0 for HTTP 200 and -1 for a
                                            // failure; a missing extra also reads as -1.
                                            int code = intent.getIntExtra("code", -1);
                                            String json = intent.getStringExtra("json");
                                            Log.d("pushTest", " refreshedTokenTest MyInstanceIDListenerService RegisterDeviceRefresh\n code: " + code + "\njson: " + json);
                                            if (code == -1) {
                                                Log.e("pushTest", " refreshedTokenTest MyInstanceIDListenerService RegisterDeviceRefresh resopnse = no good 2");
                                            } else {
                                                // A body equal to one of these three strings is
                                                // logged as a rejection; any other body with code 0
                                                // counts as success.
                                                if(json.equals("8404") || json.equals("8405") || json.equals("8406"))
                                                Log.e("pushTest", " refreshedTokenTest MyInstanceIDListenerService RegisterDeviceRefresh resopnse = no good");
                                                else {
                                                    Log.d("pushTest", " refreshedTokenTest MyInstanceIDListenerService RegisterDeviceRefresh resopnse = good 1");
                                                }
                                            }
                                        } catch (Exception e) {
                                            Log.e("pushTest", " refreshedTokenTest MyInstanceIDListenerService RegisterDeviceRefresh error ", e);
                                        }
                                    }
                                };
                                // Registered before the service is started so the reply broadcast
                                // cannot arrive before a receiver exists.
                                context_.registerReceiver(registerDeviceReceiver, new IntentFilter("registerdevice"));
                                NetworkService.StartNetworkService(context_, "registerdevice", url, "GET");

                        }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
