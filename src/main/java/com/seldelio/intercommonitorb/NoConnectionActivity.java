/*
 * Shown while the device is offline and leaves as soon as a connection is available. While
 * resumed, it listens for connectivity-change broadcasts and checks whether Wi-Fi or mobile data
 * is connected. The retry button checks Internet.isInternetAvailable instead and calls
 * Internet.ShowDialog if there is still no connection. Either way, startActivity opens
 * MainActivity if LocalData says the device is registered, otherwise StartActivity, and then
 * finishes this activity.
 */
package com.seldelio.intercommonitorb;

import Utils.Internet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class NoConnectionActivity extends Activity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
        findViewById(R.id.btnTryConnect).setOnClickListener(this);
    }
    @Override
    protected void onPause() {
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws, so the two must stay balanced.
        unregisterReceiver(networkChangeReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The connectivity broadcast is sticky, so registering delivers the current state at once
        // and an already-restored connection moves on right after resume.
        registerReceiver(networkChangeReceiver,new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        super.onResume();
    }
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,   Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // getNetworkInfo can return null for a network type the device lacks, hence the null
            // checks.
            boolean isConnected = ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected()));
            Log.e("yoob","onReceive network cahnge isConnected"+isConnected);
            if(isConnected){
                startActivity();
            }
        }
    };
    @Override
    public void onClick(View v) {
        if(Internet.isInternetAvailable(this))
         startActivity();
        else
         Internet.ShowDialog(this);
    }
    /**
     * Overloads Activity.startActivity; the no-argument calls elsewhere reach this method, while
     * the one-argument calls inside it go to the platform.
     */
    void startActivity(){
        if(LocalData.GetIsRegister()){
            Intent i = new Intent(this,MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }else{
            Intent i = new Intent(this,StartActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }
}
