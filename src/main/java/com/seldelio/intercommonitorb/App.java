/*
 * Holds process-wide state for the intercom monitor app in static fields: the application context,
 * the current EnumAppState, the video chat manager, the client session callback and the view
 * manager, most of them filled through the static setters. onCreate stores the context, gives
 * LocalData its shared preferences and initializes QBManager. Static helpers such as setSoundMax,
 * isGooglePlayServicesAvailable and deviceHasGoogleAccount read that stored context, so they only
 * work after onCreate has run. The rest are UI and audio helpers: delayed keyboard display, a
 * notification sound, AlertDialog builders, UI-thread toasts and speakerphone volume settings. The
 * ACTION_ constants name intents and broadcasts used across the app.
 */
package com.seldelio.intercommonitorb;

import Enums.EnumAppState;

import DormeVel.ClientSessionCallBack;
import DormeVel.QBManager;
import DormeVel.VideoChatManager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.equalizer.AudioEqualizerActivity;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class App extends Application{

public static final String ACTION_MONITOR_CALL 	   	 = "com.seldelio.intercommonitorb.ACTION_MONITOR_CALL";
public static final String ACTION_GCM_RECIEVE 	   	 = "ACTION_GCM_RECIEVE";
public static final String ACTION_REGISTER_TO_OB_AND_GCM 	   	 = "ACTION_REGISTER_TO_OB_AND_GCM";
public static final String ACTION_SET_IDS_CALLING 	   	 = "ACTION_SET_IDS_CALLING";

public static final String ACTION_PUSHNOTIFICATION_GCM 	   	 = "ACTION_PUSHNOTIFICATION_GCM";
public static final String ACTION_CALL_REQUEST 	   	 = "ACTION_CALL_REQUEST";
public static final String ACTION_LOAD_IMAGE 	 = "ACTION_LOAD_IMAGE";
public static final String ACTION_LOGIN_SUCCESS 	 = "ACTION_LOGIN_SUCCESS";
public static final String ACTION_START_CHAT 	 = "ACTION_START_CHAT";
public static final String ACTION_CALL_TO_DOORMAN 	 = "ACTION_CALL_TO_DOORMAN";
public static final String ACTION_ERROR_LOGIN_QUICK_BLOX 	 = "ACTION_ERROR_LOGIN_QUICK_BLOX";
public static final String ACTION_END_CALL 	 = "ACTION_END_CALL";
public static final String ACTION_AUDIO_INPUT 	 = "ACTION_AUDIO_INPUT";
public static final String ACTION_AUDIO_OUTPUT 	 = "ACTION_AUDIO_OUTPUT";
public static final String ACTION_STOP_RING 	 = "ACTION_STOP_RING";
public static final String ACTION_NOTIFY_LINE_BUSY 	 = "ACTION_NOTIFY_LINE_BUSY";
public static final String ACTION_DOOR_OPEN_RESPONSE 	 = "ACTION_DOOR_OPEN_RESPONSE";
public static final String ACTION_DOOR_OPEN_RESPONSE_2 	 = "ACTION_DOOR_OPEN_RESPONSE_2";
public static final String ACTION_OPEN_DOOR 	 = "ACTION_OPEN_DOOR";
public static final String ACTION_START_CALL 	 = "ACTION_START_CALL";
public static final String ACTION_OPEN_DOOR_2 	 = "ACTION_OPEN_DOOR_2";
public static final String ACTION_SHOW_SPPINER 	 = "ACTION_SHOW_SPPINER";
public static final String ACTION_HIDE_SPPINER 	 = "ACTION_HIDE_SPPINER";

/**
 * Read and written only inside blocks synchronized on LOCKER_APP_STATE, and reset to UNKNOWN in
 * onCreate each time the process starts.
 */
private static EnumAppState AppState;
/**
 * Null until onCreate stores it, so any static helper that reads it must not run earlier.
 */
public static Context context;
/**
 * Null until setViewManager is called; each call replaces it with a new instance.
 */
private static ViewManager viewManager;
public static final String LOCKER_APP_STATE = "LOCKER_APP_STATE";
public static boolean isDebug = false;
public static final int I_GCM_ACTION_UPDATE_APPARTMENT_AND_TENANT 	= 0;
/**
 * Numbered from the previous constant, giving 0 for the update action and 1 for the call ask.
 */
public static final int I_GCM_ACTION_CALL_ASK 	= I_GCM_ACTION_UPDATE_APPARTMENT_AND_TENANT + 1;
static VideoChatManager videoChatManger ;
static ClientSessionCallBack clientSessionCallBack;
/**
 * Stored and returned unchanged by SetSecound and getSecound; nothing else here writes it.
 */
static int second ;

public static int getSecound(){
		return second;
}
public static void SetSecound(int sec){
	second = sec;
}
@Override
public void onCreate() {
	// Stored first, so GetContext returns a value for any code that runs after this line.
	context = this.getApplicationContext();
	// Hands LocalData the private preferences file named intercomMonitor.
	LocalData.SetSP(getSharedPreferences("intercomMonitor", Context.MODE_PRIVATE));
	QBManager.Init(this);
	AppState = EnumAppState.UNKNOWN;
	super.onCreate();
}


public static Context GetContext(){
	return context;
}

public static ViewManager getViewManager() { return viewManager; }

public static EnumAppState GetState(){
	synchronized (LOCKER_APP_STATE) {
		return AppState;
	}
}

public static void setClientSessionCallBack(ClientSessionCallBack clientSessionCallBack_){
	clientSessionCallBack = clientSessionCallBack_;
}

public static ClientSessionCallBack getClientSessionCallBack(){
	return clientSessionCallBack;
}

/**
 * The caller string is only used in the two log lines, to show which component changed the state.
 */
public static void SetState(EnumAppState appState,String caller){
	Log.e("devErrorTest","GcmMessageHandler callTest App SetState: " + appState.toString() + " " + caller);
	Log.e("StateApp",appState.toString() + " " + caller);
	synchronized (LOCKER_APP_STATE) {
		AppState = appState;
	}
	
}

/**
 * Only logs the resource density and the metrics of the activity's default display under the App
 * tag; it changes no state.
 */
public static void printDeviceDensity(Activity activity){
	float density = activity.getResources().getDisplayMetrics().density;
	String print = "";
	DisplayMetrics metrics = new DisplayMetrics();
	activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

	print += "\n density: " + density;
	print += "\n metrics.density: " + metrics.density;
	print += "\nmetrics.densityDpi: " + metrics.densityDpi;
	print += "\nmetrics.heightPixels: " + metrics.heightPixels;
	print += "\nmetrics.widthPixels: " + metrics.widthPixels;
	print += "\nmetrics.scaledDensity: " + metrics.scaledDensity;
	print += "\nmetrics.xdpi: " + metrics.xdpi;
	print += "\nmetrics.ydpi: " + metrics.ydpi;
	Log.d("App", "printDeviceDensity " + print);
}

/**
 * Shows the soft keyboard after a short delay.
 * 
 * @param viewIn if null, will use the Activity's current focus view.
 */
public static void keyboardUp(final View viewIn, final Context context){
	// The 300 ms delayed post on the main looper runs the body on the UI thread, whichever thread
	// calls this.
	Handler handler = new Handler(Looper.getMainLooper());
	handler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			View view=viewIn;
			if (viewIn != null) {
				view=viewIn;
			}
			else {
				// When viewIn is null, context must be an Activity or this cast throws
				// ClassCastException.
				view =((Activity) context).getCurrentFocus();
			}
			// If no view is found the keyboard is simply not shown.
			if (view != null) {
			
				view.requestFocus();
				final InputMethodManager imm = (InputMethodManager)
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
			// Moves the cursor to the end of the text; this applies only to a passed-in EditText,
			// not to a focus view found above.
			if (viewIn instanceof EditText) {
				((EditText)viewIn).setSelection(((EditText)viewIn).length());
			}
			
		}
	}, 300);
}

public static VideoChatManager getVideoChatManger() {
	return videoChatManger;
}

public static void setVideoChatManger(VideoChatManager videoChatManger_){
	videoChatManger = videoChatManger_;
}

public static void setViewManager(){
	viewManager = new ViewManager();
}

/**
 * Returns true only for ConnectionResult.SUCCESS; any other status, such as missing or outdated
 * services, gives false.
 */
public static boolean isGooglePlayServicesAvailable() {
	GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	int connectionStatusCode = apiAvailability
			.isGooglePlayServicesAvailable(context);
	if (ConnectionResult.SUCCESS == connectionStatusCode) {
		return true;
	}
	return false;
}


/**
 * Plays the default notification sound once; any failure is printed and logged, not thrown.
 */
public static void alert(Context context) {
	Log.d("", "chatTest ChatService alert ");
	boolean useBuiltinRingtone = false;
	if (!useBuiltinRingtone) {
		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context,
					notification);
			r.play();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", "chatTest ChatService alert error " + e);
		}
	}

}



public static void alertUserWithTitleAndMessage(Context context,String title,String message,DialogInterface.OnClickListener DialogInterface_OnClickListener_yes){
	
	// One-button dialog whose OK button runs the given listener; AlertDialog dismisses itself
	// after the click.
	new AlertDialog.Builder(context)
    .setTitle(title)
    .setMessage(message)
    .setPositiveButton(context.getString(R.string.ok), DialogInterface_OnClickListener_yes)
 
   
    .show();
	
}

/**
 * The negative button has no listener, so pressing it only dismisses the dialog.
 */
public static void alertUserWithTitleAndMessage(Context context,String title,String message,String yes,String no,DialogInterface.OnClickListener DialogInterface_OnClickListener_yes){
	
	new AlertDialog.Builder(context)
    .setTitle(title)
    .setMessage(message)
    .setPositiveButton(yes, DialogInterface_OnClickListener_yes)
    .setNegativeButton(no, null)
   
    .show();
	
}

public static boolean isSmartHomeDevice(){
	boolean isSmartHomeDevice = Build.DEVICE.equals("HV7") ;
	Log.e("App", "isSmartHomeDevice: " + isSmartHomeDevice);
	return false;
}

/**
 * Launches the home screen only when isSmartHomeDevice returns true; FLAG_ACTIVITY_NEW_TASK is
 * needed because the context may be a non-Activity one, such as the Service that calls this.
 */
public static void goToHomeScreen(Context activity){
	if (isSmartHomeDevice()){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}

public static void alertUserWithTitleAndMessage(Context context,String title,String message,String yes,String no,DialogInterface.OnClickListener DialogInterface_OnClickListener_yes,DialogInterface.OnClickListener DialogInterface_OnClickListener_no){
	
	new AlertDialog.Builder(context)
    .setTitle(title)
    .setMessage(message)
    .setPositiveButton(yes, DialogInterface_OnClickListener_yes)
    .setNegativeButton(no, DialogInterface_OnClickListener_no)
   
    .show();
	
}

/**
 * Posts to the activity's UI thread, so this can be called from background threads such as
 * broadcast or network callbacks.
 */
public static void toast(final Activity context, final String text){
		context.runOnUiThread(new Runnable(){
		@Override
		public void run() {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	});
}
public static 	void setSoundMax() {
	Log.d("AUDIO_QB", "soundTest setSoundMax ");
	// Uses the stored application context, so App.onCreate must have run.
	AudioManager amanager=(AudioManager)App.GetContext().getSystemService(Context.AUDIO_SERVICE);

	// Raises the voice-call stream to its device maximum with FLAG_REMOVE_SOUND_AND_VIBRATE, then
	// routes audio to the speaker and unmutes the microphone.
	amanager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, amanager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	amanager.setSpeakerphoneOn(true);
	amanager.setMicrophoneMute(false);
}

/**
 * Sets the call volume to maximum.
 */
public static void equlazer(Context context){
	setSoundMax(); 

	
}

/**
 * show intent to equalizer activity
 */
public static void equlazerSet(Context context){
	// Opens the equalizer screen first, then applies the volume, speaker and microphone settings
	// of setSoundMax.
	AudioEqualizerActivity.startActivitySet(context);
	
	setSoundMax(); 

	
}

/**
 * Returns true only when at least one account of type com.google exists; an empty array or any
 * exception from the lookup gives false.
 */
public static boolean deviceHasGoogleAccount() {
	try{
		AccountManager accMan = AccountManager.get(context);
		Account[] accArray = accMan.getAccountsByType("com.google");
		int size = accArray.length;
		if (size < 1) { 
			return false; 
		}
	}catch(Exception e){
		e.printStackTrace();
		return false;
	}
	return true;
}

}
