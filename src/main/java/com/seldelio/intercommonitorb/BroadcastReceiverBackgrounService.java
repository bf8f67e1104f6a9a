/*
 * Starts BackgroundService for every broadcast it receives, without checking the intent's action,
 * and ignores any failure to start it.
 */
package com.seldelio.intercommonitorb;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BroadcastReceiverBackgrounService extends BroadcastReceiver {
	
	public static final String START_ACTION = "com.seldelio.intercomclient.ACTION_START_BG_SERVICE";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("yb", "BroadcastReceiver onReceive");
		try {
			Intent service = new Intent(context,BackgroundService.class);			
			context.startService(service);
		} catch (Exception e) {			
		}	
	}
	
	/**
	 * Compares the class name against every running service that ActivityManager reports,
	 * returning true on the first match.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass,Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}			
		}		
		return false;
	}
		
}
