/*
 * Edits settings stored in LocalData: a silence window given as from/to times in HH:mm, a
 * silence-mode flag and a ring time in seconds. Each change is written back as soon as it is made.
 * It can also fetch a tenant auth code and text it to the stored cellular number, or reset all
 * settings and restart at StartActivity. The auth fetch is a broadcast round trip: a receiver is
 * registered for an action string, NetworkService is started with that same action, and either the
 * reply or onStop unregisters the receiver and hides the progress overlay.
 */
package Fragments;

import Interfaces.IBackFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.seldelio.intercommonitorb.LocalData;
import com.seldelio.intercommonitorb.NetworkService;
import com.seldelio.intercommonitorb.R;
import com.seldelio.intercommonitorb.StartActivity;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements IBackFragment {
	Dialog mOverlayDialog;
	protected BroadcastReceiver receiverAuth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_fragment, container, false);
		final TextView tvFrom = (TextView) view.findViewById(R.id.tvFrom);
		final TextView tvTo = view.findViewById(R.id.tvTo);
		CheckBox cbTime = view.findViewById(R.id.cbTime);
		String from  = LocalData.GetTimeFrom();
		String to  = LocalData.GetTimeTo();

		tvFrom.setText(from);
		tvTo.setText(to);
		cbTime.setChecked(LocalData.GetIsSilenceMode());
		tvFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar mcurrentTime = Calendar.getInstance();
				String t = LocalData.GetTimeFrom();
				// The stored time must be "H:M" with integer parts. For example, "22:30" opens the
				// picker at 22 and 30; a value without a colon or with non-numeric parts throws
				// here.
				int hour = Integer.parseInt(t.split(":")[0]);
				int minute = Integer.parseInt(t.split(":")[1]);
				TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
								// Saved zero-padded, e.g. hour 7 and minute 5 become "07:05",
								// which the split above parses back.
								tvFrom.setText( String.format("%02d:%02d",selectedHour,selectedMinute));
								LocalData.SetTimeFrom(tvFrom.getText().toString());
							}
						}, hour, minute, true);
				mTimePicker.setTitle(getActivity().getString(R.string.from));
				mTimePicker.show();

			}
		});
		tvTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar mcurrentTime = Calendar.getInstance();
				// Same parsing as the From picker, for the end of the window.
				String t = LocalData.GetTimeTo();
				int hour = Integer.parseInt(t.split(":")[0]);
				int minute = Integer.parseInt(t.split(":")[1]);
				TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
						tvTo.setText( String.format("%02d:%02d",selectedHour,selectedMinute));
						LocalData.SetTimeTo(tvTo.getText().toString());
					}
				}, hour, minute, true);
				mTimePicker.setTitle(getActivity().getString(R.string.to));
				mTimePicker.show();

			}
		});
		// Attached after setChecked, so restoring the saved value does not write it back. Every
		// later toggle is saved at once.
		cbTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LocalData.SetIsSilenceMode(isChecked);
			}
		});

		Button btnSmsMonitor = view.findViewById(R.id.btnSmsMonitor);
		btnSmsMonitor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetSmsMonitor();
			}
		});
		final TextView etRingTime = (TextView) view.findViewById(R.id.etRingTime);
		// Shows the stored ring time. The field is only parsed and saved when Set is tapped.
		etRingTime.setText(LocalData.GetRingTime()+"");
		Button btnSetRing = view.findViewById(R.id.btnSetRing);
		btnSetRing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values below 1 are clamped to 1, so "0" or "-5" saves 1. Text that is not an
				// integer shows a toast and restores the stored value without saving.
				String ssec = etRingTime.getText().toString();
				try {
					int sec = Integer.parseInt(ssec);
					if(sec<1) {
						sec=1;
						etRingTime.setText("1");
					}
					LocalData.SetRingTime(sec);
				}catch (Exception e){
					Toast.makeText(getContext(),getContext().getResources().getString(R.string.err_ring_param_not_valid),Toast.LENGTH_SHORT).show();
					etRingTime.setText(LocalData.GetRingTime()+"");
				}
			}
		});
		Button btnReset = view.findViewById(R.id.btnReset);
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset needs confirmation. "Yes" clears LocalData, starts StartActivity with
				// CLEAR_TOP, then finishes this activity.
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.reset_factory_default)
						.setMessage(R.string.are_you_sure_that_you_want_to_reset)
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LocalData.Reset();
								Intent intent = new Intent(getActivity(), StartActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								getContext().startActivity(intent);
								getActivity().finish();
								dialog.dismiss();
							}
						}).show();
			}
		});
		return view;
	}
	/**
	 * Builds the action "gettenantauth&cellular=<number>", which is both the request string given
	 * to NetworkService and the broadcast filter. The reply must therefore come back on exactly
	 * the same action.
	 */
	void GetSmsMonitor(){
		ShowProgress();
		String action = "gettenantauth";
		action += "&cellular=" + LocalData.GetCellolar();
		// The field is assigned inside the registerReceiver argument so that both onReceive and
		// onStop can find and unregister the receiver.
		getActivity().registerReceiver(receiverAuth = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				HideProgress();

				// Unregisters on the first reply, so each request is handled once. The null check
				// skips this if onStop already unregistered it.
				if (receiverAuth != null) {
					getActivity().unregisterReceiver(receiverAuth);
					receiverAuth = null;
				}
					// Only code 0 treats the payload as usable. Any other code, or a missing extra
					// (read as -1), shows the generic error.
					int code = intent.getIntExtra("code", -1);
					if (code == 0) {

					String json = intent.getStringExtra("json");
					// On success the payload is either one of these two error strings or JSON
					// carrying "authcode". A JSON parse failure shows the generic error.
					if (json.equals("8404"))
						Toast.makeText(getActivity(), getResources().getString(R.string.er_inavalid_param), Toast.LENGTH_LONG).show();
					else if (json.equals("8405"))
						Toast.makeText(getActivity(), getResources().getString(R.string.er_tenant_not_found), Toast.LENGTH_LONG).show();
					else {
						JSONObject jo;
						try {
							jo = new JSONObject(json);
							sendSMS(LocalData.GetCellolar(), jo.getString("authcode"));
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
						}
					}
				} else
					Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();

			}
		}, new IntentFilter(action));
		NetworkService.StartNetworkService(getContext(), action, action, "GET");
	}
	/**
	 * No sent or delivery PendingIntents are passed, so the result of the send is not reported
	 * back.
	 */
	private  void sendSMS(String phoneNumber, String message) {
		SmsManager.getDefault().sendTextMessage(phoneNumber, "Intercom", message, null, null);
	}


	@Override
	public void onStop() {
		// Drops a pending receiver and its overlay when the fragment stops before the reply
		// arrives.
		if (receiverAuth != null) {
			getActivity().unregisterReceiver(receiverAuth);
			receiverAuth = null;
			HideProgress();
		}
		super.onStop();
	}

	/**
	 * Each call creates a new overlay and replaces the field, so HideProgress dismisses only the
	 * newest one.
	 */
	void ShowProgress() {
		mOverlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
		mOverlayDialog.setContentView(R.layout.progressbar_layout);
		mOverlayDialog.setCancelable(false);
		mOverlayDialog.show();
	}

	public void HideProgress() {
		if (mOverlayDialog != null)
			mOverlayDialog.dismiss();
	}
	/**
	 * Fixed 8, the same value as GetTag.
	 */
	@Override
	public int GetIndexack() {
		return 8;
	}

	@Override
	public Fragment GetFragment() {
		return this;
	}

	@Override
	public int GetTag() {
		return 8;
	}
}
