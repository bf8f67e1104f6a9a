/*
 * Runs as a foreground service that keeps the app alive. Each start launches a thread that sends a
 * keep-alive broadcast through GcmKeepAlive every 15 minutes, shows an ongoing notification that
 * opens MainActivity, and brings MainActivity up. When the task is removed, it stops the loop and
 * schedules its own restart through AlarmManager.
 */
package com.seldelio.intercommonitorb;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BackgroundService extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Static, so a new start can interrupt the thread left by an earlier start.
	 */
	private static Thread runThread ;
	@Override
	public void onCreate() {
		Log.e("BackgroundService", "onCreate " + GetTimeNow());
		super.onCreate();
	}


	public static String GetTimeNow(){
		Calendar c = Calendar.getInstance();
		// 24-hour time of day only, used in the log lines.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		String formattedDate = df.format(c.getTime());
		return formattedDate;
	}
	
	/*
	 * onStartCommand returns START_STICKY, so the system recreates
	 * the service after it gets killed.
	 */
	boolean isRun = false;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("BackgroundService", "onStartCommand " + GetTimeNow());

		isRun = true;
		// The old thread reads this same instance's isRun, which was just set to true, so only
		// this interrupt makes it leave its loop.
		if (runThread != null) {
			runThread.interrupt();
		}

		runThread = new Thread() {
			@Override
			public void run() {

				GcmKeepAlive gcmKeepAlive = new GcmKeepAlive(
						getApplicationContext());
				while (isRun) {
					Log.e("yb", "send keep alive " + GetTimeNow());
					// Send Keep-Alive message
					gcmKeepAlive.broadcastIntents();
					try {
						// 900000 ms is 15 minutes between broadcasts; an interrupt during the
						// sleep, or one set earlier, throws here and ends the thread.
						Thread.sleep(900000);
					} catch (InterruptedException e) {
						break;
					}
				}
				super.run();
			}
		};
		runThread.start();
		
		
		Intent notificationIntent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent =PendingIntent.getActivity(this,0, notificationIntent, 0);

		Notification notification = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher_not)
		.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher))
		.setContentTitle("Intercom")
		.setContentText("Tap to open").setContentIntent(pendingIntent).build();
		// Notification id 1 keeps the service in the foreground, and tapping the notification
		// opens MainActivity.
		startForeground(1, notification);
	

		Log.d("BackgroundService", "onStartCommand restartActivity" + GetTimeNow());

		Intent restartActivity = new Intent(this, MainActivity.class);
		// NEW_TASK is required when starting an activity from a service context.
		restartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(restartActivity);
		
		Log.e("BackgroundService", "onStartCommand MainActivity.isOnTop: " + MainActivity.isOnTop);
		// If MainActivity is already on top, App.goToHomeScreen is asked to show the home screen
		// instead.
		if (MainActivity.isOnTop)
			App.goToHomeScreen(this);

		
		
		
		return Service.START_STICKY;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.e("BackgroundService", "onStartCommand " + GetTimeNow());
		Log.e("yb", "onTaskRemoved" + GetTimeNow());
		// Clearing isRun and interrupting ends the keep-alive loop before the restart is
		// scheduled.
		isRun = false;
		if (runThread != null) {
			runThread.interrupt();
		}
		runThread = null;
		Intent restartService = new Intent(getApplicationContext(), this.getClass());
		restartService.setPackage(getPackageName());
		PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService,  PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// A one-shot alarm 100 ms from now on the elapsed-realtime clock restarts this same
		// service class; ELAPSED_REALTIME does not wake the device.
		alarmService.set(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime()+100, restartServicePI);
	}

}
