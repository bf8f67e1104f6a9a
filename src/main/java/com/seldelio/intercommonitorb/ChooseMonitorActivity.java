/*
 * Lets the user pick a monitor and saves its details before moving on to LoadingActivity. With a
 * phone number extra, it first requests tenant details and then downloads the building's monitor
 * list; without one, it stores apartment -1 and downloads the list at once. Each request goes
 * through NetworkService, and its reply arrives as a broadcast with code and json extras, caught
 * by a receiver registered for that request. Downloaded monitors replace the DBMonitor table, and
 * Refresh rebuilds the visible list from that table.
 */
package com.seldelio.intercommonitorb;

import Adapters.MonitorsAdapter;

import DataBases.DBMonitor;

import Models.Monitor;

import Utils.JsonConverter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChooseMonitorActivity extends Activity {

	
	ListView lvMonitors;
	MonitorsAdapter adapter;
	BroadcastReceiver monitorReceiver;
	Dialog mOverlayDialog;
	BroadcastReceiver tenantDetailsReceiver;
	private Monitor monitorSelected;
	/**
	 * The same list instance is handed to the adapter in Refresh, so a clicked row position
	 * indexes it directly.
	 */
	private ArrayList<Monitor> monitors;
	/**
	 * Null selects the whole-building path in both GetTenantDetails and Refresh.
	 */
	String phoneNumber = null ;
	private static final String TAG = "ChooseMonitorActivity";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_monitor);
		
		phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
		String authPassword = getIntent().getStringExtra("AUTH_PASSWORD");		
		
		
		
	
		lvMonitors = (ListView)findViewById(R.id.lvMonitors);
		lvMonitors.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ChooseMonitorActivity.this);
				builder.setMessage(getResources().getString(R.string.config_monitor_ask))
				       .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   
				        	  // Set before the call, because InsertParamAndStartActivity reads
				        	  // every value from monitorSelected rather than from its argument.
				        	  monitorSelected = monitors.get(position);
				        	  InsertParamAndStartActivity(monitorSelected.serial);
							  dialog.dismiss();
				           }
				       })
				       .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.dismiss();   
				           }
				       });
				AlertDialog dialog = builder.create();
				dialog.show();
				
			}
		});
		
		GetTenantDetails(phoneNumber,authPassword);
	}
	
	void InsertParamAndStartActivity(int serial){
		
		LocalData.SetLastName(monitorSelected.LastName);
		LocalData.SetName(monitorSelected.Name);
		LocalData.SetPK(monitorSelected.PK);
		LocalData.SetQBId(monitorSelected.QBId);
		LocalData.SetQBPassword(monitorSelected.QBPassword);
		LocalData.SetSerial(monitorSelected.serial);
		LocalData.SetAppartmentNumber(monitorSelected.ApparmentNumber);
		Intent intent = new Intent(ChooseMonitorActivity.this,LoadingActivity.class);
		// finish removes this chooser, so Back from LoadingActivity does not return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		ChooseMonitorActivity.this.finish();
		return;
	}
	
	void Refresh(){
		int Appartment = LocalData.GetAppartmentNumber();
		HideProgress();

		// With no phone number, every stored monitor of the building is shown; otherwise only
		// those of the apartment saved in LocalData.
		if (phoneNumber==null){

			adapter = new MonitorsAdapter(ChooseMonitorActivity.this,monitors = DBMonitor.GetAllBuilding());

			Log.d(TAG," Refresh phoneNumber==null LocalData.GetAppartmentNumber(): "+Appartment+" monitors: " + monitors.size());

			lvMonitors.setAdapter(adapter);
			return;

		}

		Log.d(TAG," Refresh LocalData.GetAppartmentNumber(): "+Appartment);

		adapter = new MonitorsAdapter(ChooseMonitorActivity.this,monitors = DBMonitor.GetMonitorByAppartmentID(Appartment));
		lvMonitors.setAdapter(adapter);
		
	}

	@Override
	protected void onStop() {
		// Both receivers are dropped when the activity stops, so a reply that arrives later is not
		// handled.
		if (tenantDetailsReceiver!=null){
			unregisterReceiver(tenantDetailsReceiver);
			tenantDetailsReceiver = null;
		}
		
		if (monitorReceiver!=null){
			unregisterReceiver(monitorReceiver);
			monitorReceiver = null;
		}
		
		super.onStop();
	}
	
	private void GetTenantDetails(String phoneNumber,String authPassword){
		Log.d(TAG," GetTenantDetails start  phoneNumber:" + phoneNumber);
		
		ShowProgress();
		if (phoneNumber == null ){
			Log.d(TAG," GetTenantDetails to-->DownloadMonitor phoneNumber:" + phoneNumber);
			LocalData.SetAppartmentNumber(-1);
			DownloadMonitor();
		}
		else{
			Log.d(TAG," GetTenantDetails to-->gettenantdetail phoneNumber:" + phoneNumber);
			// The same string serves as the request action and the broadcast filter, which matches
			// the reply to this receiver.
			String action = "gettenantdetail&cellular="+phoneNumber+"&authcode="+authPassword;
			// Unregistering first keeps at most one tenant receiver registered when this runs
			// again.
			if (tenantDetailsReceiver!=null){
				unregisterReceiver(tenantDetailsReceiver);
				tenantDetailsReceiver=null;
			}
			registerReceiver(tenantDetailsReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					HideProgress();
					int code = intent.getIntExtra("code",-1);
					String json = intent.getStringExtra("json");
					if (code!=-1)
					{
						// Replies 8404, 8405 and 8406 are shown as an error toast; any other json
						// is parsed and leads on to the monitor download.
						if (json.equals("8404") || json.equals("8405") || json.equals("8406")){
							Toast.makeText(ChooseMonitorActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
						}
						else{
							JsonConverter.GetTenantDetails(json);
							DownloadMonitor();
						}
					}
					else{
						// code -1 means the reply carried no code extra; this is only logged.
						Log.e(TAG," GetTenantDetails gettenantdetail error phoneNumber:" + phoneNumber);
					}
				}
			}, new IntentFilter(action));
			NetworkService.StartNetworkService(ChooseMonitorActivity.this, action, action, "GET");
		}
	}
	
	
		
	
	void DownloadMonitor(){
		Log.d(TAG," DownloadMonitor ");
		String action = "getlistmonitor&buildingid="+LocalData.GetBuildingNumber();
		ShowProgress();
		if (monitorReceiver!=null){
			unregisterReceiver(monitorReceiver);
			monitorReceiver = null;
		}
		
		Log.d(TAG, "DownloadMonitor start action: " + action );
		registerReceiver(monitorReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				HideProgress();
				// Unregisters itself on the first reply, so each DownloadMonitor call handles one
				// response.
				unregisterReceiver(monitorReceiver);
				monitorReceiver = null;
				int code = intent.getIntExtra("code",-1);
				String json = intent.getStringExtra("json");
				Log.d(TAG, "DownloadMonitor json response: " + json );
				if (code!=-1){
					// 8404 and 8405 are only logged, so the list stays as it was.
					if (json.equals("8404")){
						Log.d(TAG, "DownloadMonitor json error 1 8404 " );
					}
					else if (json.equals("8405")){
						Log.d(TAG, "DownloadMonitor json error 2 8405" );
					}
					else{
						monitors = JsonConverter.getMonitors(json);
						// sort monitors by apartment number, ascending
						Collections.sort(monitors, new Comparator<Monitor>() {
							@Override
							public int compare(Monitor lhs, Monitor rhs) {
								// For example, apartments 12, 3, 7 come out as 3, 7, 12.
								return lhs.ApparmentNumber > rhs.ApparmentNumber ? 1 : (lhs.ApparmentNumber < rhs.ApparmentNumber ? -1 : 0);
							}
						});
						// The table is cleared before inserting, so it holds only monitors from
						// this download.
						DBMonitor.DeleteAll();
						Log.d(TAG, "DownloadMonitor in monitors.size() " + monitors.size());
						for (int i=0; i< monitors.size(); i++){

							Log.d(TAG, "DownloadMonitor in GetName: " + monitors.get(i).GetName());
							DBMonitor.AddOrUpdateIfExist(monitors.get(i));
						}
						// Refresh replaces monitors and the adapter with rows read back from
						// DBMonitor.
						Refresh();
					}
				}
				
			}
		}, new IntentFilter(action+"In"));
		// The reply filter is the request action plus In, which the receiver above listens on.
		NetworkService.StartNetworkService(ChooseMonitorActivity.this, action +"In", action, "GET");
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}
		
	void ShowProgress()
	{

	}
	
	public void HideProgress()
	{
		if (mOverlayDialog != null) {
			mOverlayDialog.dismiss();		
		}
	}
	
}
