/*
 * Sets up the shared ViewManager and the call and chat manager, signs in, and then acts on
 * app-wide broadcasts. An incoming call comes as intent extras, either at creation or through
 * onNewIntent, and opens the ringing page; otherwise the main page is shown. One receiver,
 * registered in onCreate and unregistered in onDestroy, handles every listed App action: placing a
 * call, opening a chat, sending door commands to the far side, toggling the microphone and
 * speaker, showing the progress overlay, and showing toasts. The static mainActivity and isOnTop
 * expose the live instance and whether it is in the foreground.
 */
package com.seldelio.intercommonitorb;

import DormeVel.ClientSessionCallBack;
import DormeVel.VideoChatManager;

import Fragments.CallFragment;
import Fragments.ChatFragment;
import Fragments.DialingFragment;
import Fragments.MainFragment;
import Fragments.MonitorFragment;
import Fragments.ReportEntryFragment;
import Fragments.SettingFragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCSession;

/**
 * The app's main screen. It hosts the fragments that ViewManager swaps (main page, ringing, dialing,
 * video, chat and the menu screens), signs in to the call service and carries out the actions the
 * fragments broadcast.
 */
public class MainActivity extends FragmentActivity {

	private static final String TAG = "MainActivity";
	/**
	 * Cleared in onDestroy only while it still points to this instance, so a newer activity's
	 * reference survives when an older one is destroyed.
	 */
	public static MainActivity mainActivity;
	/**
	 * True only between onResume and onPause.
	 */
	public static boolean isOnTop = false;
	private ViewManager viewManager;
	private VideoChatManager videoChatManager;
	Dialog mOverlayDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;

		App.setViewManager();
		viewManager = App.getViewManager();
		// Fragments go into the activity's content view. ViewManager must get its FragmentManager
		// before any Replace or GoTo call below.
		viewManager.SetArgument(getSupportFragmentManager(), android.R.id.content);
		videoChatManager = new VideoChatManager();
		ChatFragment chatFragment = new ChatFragment();
		chatFragment.setChatManager(videoChatManager);
		viewManager.chatFragment = chatFragment;

		IntentFilter filter = new IntentFilter();
		// An action handled in receiver must also be listed here, or its broadcast never arrives.
		String[] actions = {App.ACTION_START_CALL, App.ACTION_START_CHAT, App.ACTION_OPEN_DOOR, App.ACTION_OPEN_DOOR_2,
				App.ACTION_AUDIO_INPUT, App.ACTION_AUDIO_OUTPUT, App.ACTION_SHOW_SPPINER, App.ACTION_HIDE_SPPINER,
				App.ACTION_LOGIN_SUCCESS, App.ACTION_ERROR_LOGIN_QUICK_BLOX, App.ACTION_NOTIFY_LINE_BUSY,
				App.ACTION_DOOR_OPEN_RESPONSE, App.ACTION_DOOR_OPEN_RESPONSE_2};
		for (String action : actions)
			filter.addAction(action);
		registerReceiver(receiver, filter);

		videoChatManager.Login();
		// A launch that carries call extras opens the ringing page; otherwise the main page is
		// shown.
		if (!ShowIncomingCall(getIntent()))
			viewManager.Replace(new MainFragment());

		Intent startService = new Intent(BroadcastReceiverBackgrounService.START_ACTION);
		// setPackage limits the broadcast to receivers in this app.
		startService.setPackage(getPackageName());
		sendBroadcast(startService);

		if (LocalData.getNeedToUpdate())
			new checkUpdatesInStore(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest launch.
		setIntent(intent);
		ShowIncomingCall(intent);
	}

	/**
	 * An intent from GcmIntentService carries a call: ring it on CallFragment.
	 */
	private boolean ShowIncomingCall(Intent intent) {
		// The "sender" extra marks a call. Any other missing extra reads as null or 0.
		if (intent == null || !intent.hasExtra("sender"))
			return false;
		CallFragment callFragment = viewManager.callFragment;
		callFragment.sender = intent.getStringExtra("sender");
		callFragment.sender_name = intent.getStringExtra("sender_name");
		callFragment.user_id_sender = intent.getIntExtra("user_id_sender", 0);
		callFragment.action = intent.getIntExtra("action", 0);
		callFragment.SetEntranceId(intent.getIntExtra("entrance_id", 0));
		// Records the caller as the current user, so the line counts as taken.
		ClientSessionCallBack.CurrentQBId = callFragment.sender;
		viewManager.GoToCallFragment();
		return true;
	}

	/**
	 * The far side of the call in progress: the caller while ringing, the video call's opponent, or
	 * the last user the chat wrote to.
	 */
	private int RemoteId() {
		QBRTCSession session = App.getClientSessionCallBack().CurrentSession;
		// Tags are compared with ==, so this matches only when currentTag holds the same object
		// that GetTag returns. The ringing caller wins, then the session's opponent, then the
		// chat's last user.
		if (viewManager.currentTag == viewManager.callFragment.GetTag())
			return viewManager.callFragment.user_id_sender;
		// Expects the session to have at least one opponent and takes the first.
		if (session != null)
			return session.getOpponents().get(0);
		return videoChatManager.RemoteId;
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive " + action);
			if (App.ACTION_START_CALL.equals(action)) {
				int sec = intent.getIntExtra("sec", 0);
				viewManager.videoChatFragment.setNameCaller(intent.getStringExtra("name"));
				viewManager.Replace(new DialingFragment());
				// With SENDERID the call goes to a known user id. Otherwise a QBUser is built from
				// the QBID and QBPASSWORD extras, and CurrentQBId takes that login.
				if (intent.hasExtra("SENDERID")) {
					videoChatManager.StartCall(intent.getIntExtra("SENDERID", 0), sec);
				} else {
					ClientSessionCallBack.CurrentQBId = intent.getStringExtra("QBID");
					videoChatManager.StartCall(new QBUser(intent.getStringExtra("QBID"), intent.getStringExtra("QBPASSWORD")), sec);
				}
			} else if (App.ACTION_START_CHAT.equals(action)) {
				viewManager.GoToChatFragment(intent.getIntExtra("SENDERID", 0), viewManager.callFragment.sender_name);
			} else if (App.ACTION_OPEN_DOOR.equals(action)) {
				// Door commands are sent as chat messages to whichever side RemoteId picks.
				videoChatManager.SendMessage(RemoteId(), "start", VideoChatManager.MESSAGE_OPEN_DOOR);
			} else if (App.ACTION_OPEN_DOOR_2.equals(action)) {
				videoChatManager.SendMessage(RemoteId(), "start", VideoChatManager.MESSAGE_OPEN_DOOR_2);
			} else if (App.ACTION_AUDIO_INPUT.equals(action)) {
				QBRTCSession session = App.getClientSessionCallBack().CurrentSession;
				// Toggles the microphone of the call in progress; with no session nothing happens.
				if (session != null)
					session.getMediaStreamManager().setAudioEnabled(!session.getMediaStreamManager().isAudioEnabled());
			} else if (App.ACTION_AUDIO_OUTPUT.equals(action)) {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// Each broadcast flips between the speaker and the earpiece.
				audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
			} else if (App.ACTION_SHOW_SPPINER.equals(action)) {
				ShowProgress();
			} else if (App.ACTION_HIDE_SPPINER.equals(action) || App.ACTION_LOGIN_SUCCESS.equals(action)) {
				HideProgress();
			} else if (App.ACTION_ERROR_LOGIN_QUICK_BLOX.equals(action)) {
				Log.e(TAG, "login error: " + intent.getStringExtra("error"));
				Toast.makeText(MainActivity.this, R.string.error_login, Toast.LENGTH_LONG).show();
			} else if (App.ACTION_NOTIFY_LINE_BUSY.equals(action)) {
				Toast.makeText(MainActivity.this, R.string.line_busy, Toast.LENGTH_LONG).show();
				// A busy line ends our own call, if there is one, before returning to the main
				// page.
				if (App.getClientSessionCallBack().CurrentSession != null)
					App.getClientSessionCallBack().EndCall();
				viewManager.GoToMainPage();
			} else if (App.ACTION_DOOR_OPEN_RESPONSE.equals(action)) {
				Toast.makeText(MainActivity.this, R.string.door_opened, Toast.LENGTH_LONG).show();
			} else if (App.ACTION_DOOR_OPEN_RESPONSE_2.equals(action)) {
				Toast.makeText(MainActivity.this, R.string.gate_opened, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids 0 to 3 are the cases in onOptionsItemSelected, and each one opens a new
		// fragment.
		menu.add(Menu.NONE, 0, 0, R.string.menu_main);
		menu.add(Menu.NONE, 1, 1, R.string.menu_monitors);
		menu.add(Menu.NONE, 2, 2, R.string.menu_settings);
		menu.add(Menu.NONE, 3, 3, R.string.menu_call_log);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				viewManager.Replace(new MainFragment());
				return true;
			case 1:
				viewManager.Replace(new MonitorFragment());
				return true;
			case 2:
				viewManager.Replace(new SettingFragment());
				return true;
			case 3:
				viewManager.Replace(new ReportEntryFragment());
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// ViewManager handles back first. Only when it returns false does the activity fall back
		// to the default behaviour.
		if (!viewManager.OnBack())
			super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOnTop = true;
	}

	@Override
	protected void onPause() {
		isOnTop = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		// Dismisses the overlay so it does not outlive the activity's window.
		HideProgress();
		videoChatManager.OnDestroy();
		if (mainActivity == this)
			mainActivity = null;
		super.onDestroy();
	}

	void ShowProgress() {
		// An overlay already showing is kept, so repeated show broadcasts open only one.
		if (mOverlayDialog != null && mOverlayDialog.isShowing())
			return;
		mOverlayDialog = new Dialog(this, android.R.style.Theme_Panel);
		mOverlayDialog.setContentView(R.layout.progressbar_layout);
		// The overlay cannot be cancelled, so back does not close it; only HideProgress does.
		mOverlayDialog.setCancelable(false);
		mOverlayDialog.show();
	}

	public void HideProgress() {
		// Dismissing keeps the reference. A later ShowProgress then sees isShowing false and
		// builds a new overlay.
		if (mOverlayDialog != null)
			mOverlayDialog.dismiss();
	}
}
