/*
 * Startup screen that, on every resume, stores the current Firebase token as the device id and
 * starts DownloadService with ACTION_DOUWNLOAD_ALL_DATA as its result action. When the download
 * succeeds it opens MainActivity directly if the device is already registered, or first registers
 * it with the server and sets the registered flag. Any failure shows an error toast and goes back
 * to StartActivity through onBackPressed. Receivers are registered in onResume and unregistered in
 * onPause, so results arriving while paused are not handled.
 */
package com.seldelio.intercommonitorb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

public class LoadingActivity extends Activity
{

    public static final String TAG = "LoadingActivity";
    String regId = "";
    String url = "";
    // Intent name
    private static final String ACTION_REGISTER_DEVICE = "ACTION_REGISTER_DEVICE";
    /**
     * Passed to DownloadService as "maction", so the service's result broadcast comes back to
     * downloadReceiver.
     */
    protected static final String ACTION_DOUWNLOAD_ALL_DATA = "ACTION_DOUWNLOAD_ALL_DATA";
    BroadcastReceiver registerDeviceReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
    }

    /**
     * The token is saved before the download starts, so a later RegisterDevice can send it as
     * "token".
     */
    void RegisterToGCM()
    {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e("pushTest"," refreshedToken: " + refreshedToken);
        LocalData.SetDeviceId(refreshedToken);

        Intent i = new Intent(this, DownloadService.class);
        i.putExtra("maction", ACTION_DOUWNLOAD_ALL_DATA);
        startService(i);
    }

    /**
     * Listens on "ACTION_REGISTER_TO_OB_AND_GCM": success goes on to device registration, failure
     * returns to StartActivity.
     */
    BroadcastReceiver receiverQuickBlox = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A broadcast without "err" defaults to true, so it counts as a failure.
            boolean err = intent.getBooleanExtra("err", true);
            if (!err)
            {
                RegisterDevice();
            }
            else
            {
                // Registration failed
                Toast.makeText(LoadingActivity.this, LoadingActivity.this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                onBackPressed();

                finish();
            }

        }

    };
    BroadcastReceiver downloadReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean err = intent.getBooleanExtra("err", true);
            if (!err)
            {
                // Registered devices skip registration; the flag is set only after a successful
                // registerdevice reply.
                if(!LocalData.GetIsRegister())
                {
                    RegisterDevice();
                }
                else
                {
                    Intent i = new Intent(LoadingActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            }
            else
            {
                // Failed to download data from the server
                Toast.makeText(LoadingActivity.this, LoadingActivity.this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                onBackPressed();
            }

        }
    };



    @Override
    protected void onResume()
    {

        super.onResume();
        // Each resume re-registers these receivers and restarts the download, so coming back to
        // this screen runs the whole chain again.
        registerReceiver(receiverQuickBlox, new IntentFilter("ACTION_REGISTER_TO_OB_AND_GCM"));
        registerReceiver(downloadReceiver, new IntentFilter(ACTION_DOUWNLOAD_ALL_DATA));
        registerReceiver(registerDeviceReceiver, new IntentFilter(ACTION_REGISTER_DEVICE));
        // Register to GCM
        RegisterToGCM();
    }

    private void RegisterDevice()
    {
        Log.d("LoadingActivity", "RegisterDevice");

        // The QuickBlox id is sent both as the device id and as the cellular value.
        String url = "registerdevice&id=" + LocalData.GetQBId() + "&type=2&serial=" + LocalData.GetSerial() + "&token="
                + LocalData.GetDeviceId() + "&os=2&cellular=" + LocalData.GetQBId() + "&buildingno=" + LocalData.GetBuildingNumber() + "&appartmentno=" + LocalData.GetAppartmentNumber()+"&gcmver=3";

        if (registerDeviceReceiver != null)
        {
            unregisterReceiver(registerDeviceReceiver);
            registerDeviceReceiver = null;
        }
        registerDeviceReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                int code = intent.getIntExtra("code", -1);
                String json = intent.getStringExtra("json");
                if (code != -1)
                {

                    Log.d("LoadingActivity", "btnOpen RegisterDevice  \n " + "url: " + url + "\n json: " + json);
                    // These three reply bodies mean registration failed; any other reply is taken
                    // as success.
                    if (json.equals("8404") || json.equals("8405") || json.equals("8406"))
                    {
                        // Not registered
                        Toast.makeText(LoadingActivity.this, LoadingActivity.this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                    else
                    {
                        // Registered
                        LocalData.SetIsRegister(true);
                        // Start the main activity and finish this one
                        Intent i = new Intent(LoadingActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }

                }

                else
                {
                    Log.e("yb","registerdevice code = -1");
                    Toast.makeText(LoadingActivity.this, LoadingActivity.this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            }
        };
        // Matched on the fixed name "registerdevice", the same name given as the reply action
        // below.
        registerReceiver(registerDeviceReceiver, new IntentFilter("registerdevice"));
        NetworkService.StartNetworkService(this, "registerdevice", url, "GET");

    }

    @Override
    protected void onPause()
    {
        // Pairs with the registrations in onResume; registerDeviceReceiver is also cleared so
        // RegisterDevice starts fresh next time.
        if (receiverQuickBlox != null)
        {
            unregisterReceiver(receiverQuickBlox);
        }

        if (downloadReceiver != null)
        {
            unregisterReceiver(downloadReceiver);
        }
        if (registerDeviceReceiver != null)
        {
            unregisterReceiver(registerDeviceReceiver);
            registerDeviceReceiver = null;
        }
        super.onPause();
    }

    /**
     * Serves as the common failure exit: it replaces the default back behaviour by opening
     * StartActivity and finishing this screen.
     */
    @Override
    public void onBackPressed()
    {

        Intent intent = new Intent(LoadingActivity.this, StartActivity.class);
        startActivity(intent);
        finish();
    }

}
