/*
 * Downloads the building's entrances and then its monitors, stores them in DBEntrance and
 * DBMonitor, and reports the outcome as a broadcast named by the start intent's "maction" extra,
 * carrying a boolean "err". Each request goes through NetworkService.StartNetworkService, with a
 * BroadcastReceiver registered for the same action string catching the reply's "code" and "json"
 * extras. Every step keeps its receiver in a field, drops any earlier one before registering a new
 * one, and onDestroy unregisters whatever is still set. Each reply path ends with stopSelf, so one
 * start runs the chain once and then tears down.
 */
package com.seldelio.intercommonitorb;

import DataBases.DBEntrance;
import DataBases.DBMonitor;

import Models.Entrance;
import Models.Monitor;

import Utils.JsonConverter;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadService extends Service
{
	/**
	 * One receiver field per request kind; a non-null value means it is currently registered,
	 * which is what lets re-requests and onDestroy unregister it exactly once.
	 */
	BroadcastReceiver appartmentReceiver;
	BroadcastReceiver tenantReceiver;
	BroadcastReceiver monitorReceiver;
	BroadcastReceiver committeReceiver;
	BroadcastReceiver entranceReceiver;
	BroadcastReceiver tenantDetailsReceiver;
	BroadcastReceiver registerDeviceReceiver;
	/**
	 * Action name for every result broadcast; it must be set before any request starts, because
	 * each reply path builds its Intent from it.
	 */
	private String maction;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			maction = intent.getStringExtra("maction");
			// Without a "maction" extra nothing is downloaded, since there would be no broadcast
			// name to report the result under.
			if (maction != null)
			{
				// The chain always starts with entrances; monitors follow only after entrances are
				// stored.
				DownloadEntrance("");

			}

		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Fetches tenant details for a phone number and auth code; on a non-error reply it hands the
	 * json to JsonConverter.GetTenantDetails and continues into the entrance download.
	 */
	private void GetTenantDetails(final String phoneNumber, String authPassword)
	{

		// The full request string doubles as the receiver's filter, so only the reply to this
		// exact phone and code pair is caught.
		String action = "gettenantdetail&cellular=" + phoneNumber + "&authcode=" + authPassword;

		// Unregister the previous receiver first so a repeated request neither leaks it nor
		// handles one reply twice.
		if (tenantDetailsReceiver != null)
		{
			unregisterReceiver(tenantDetailsReceiver);
			tenantDetailsReceiver = null;
		}
		tenantDetailsReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				// -1 is the default when the reply has no "code", and it is treated as a failed
				// request.
				int code = intent.getIntExtra("code", -1);
				String json = intent.getStringExtra("json");
				if (code != -1)

				{
					// These three reply bodies count as errors; any other body is parsed as tenant
					// data.
					if (json.equals("8404") || json.equals("8405") || json.equals("8406"))
					{
						// Report the failure
						Intent i = new Intent(maction);
						i.putExtra("err", true);
						sendBroadcast(i);
						// stopSelf leads to onDestroy, which unregisters the receivers still held.
						stopSelf();
					}

					else
					{
						JsonConverter.GetTenantDetails(json);
						DownloadEntrance(phoneNumber);

					}

				}
				else
				{
					// Report the failure
					Intent i = new Intent(maction);
					i.putExtra("err", true);
					sendBroadcast(i);
					stopSelf();

				}
			}

		};
		// Registered before the request starts, so the reply cannot arrive while no receiver is
		// listening.
		registerReceiver(tenantDetailsReceiver, new IntentFilter(action));
		// The second argument is the name the reply is matched on, here the same as the request
		// string.
		NetworkService.StartNetworkService(this, action, action, "GET");

	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Only started, never bound.
		return null;
	}

	/**
	 * Each step leaves its receiver registered after replying, so they are all released here.
	 */
	@Override
	public void onDestroy()
	{
		// Unregister all BroadcastReceivers

		if (appartmentReceiver != null)
		{
			unregisterReceiver(appartmentReceiver);
			appartmentReceiver = null;
		}
		if (tenantReceiver != null)
		{
			unregisterReceiver(tenantReceiver);
			tenantReceiver = null;
		}
		if (monitorReceiver != null)
		{
			unregisterReceiver(monitorReceiver);
			monitorReceiver = null;
		}
		if (committeReceiver != null)
		{
			unregisterReceiver(committeReceiver);
			committeReceiver = null;
		}
		if (entranceReceiver != null)
		{
			unregisterReceiver(entranceReceiver);
			entranceReceiver = null;
		}
		if (tenantDetailsReceiver != null)
		{
			unregisterReceiver(tenantDetailsReceiver);
			tenantDetailsReceiver = null;
		}
		if (registerDeviceReceiver != null)
		{
			unregisterReceiver(registerDeviceReceiver);
			registerDeviceReceiver = null;
		}
		super.onDestroy();
	}

	

	/**
	 * Replaces the stored entrances with the server's list and then starts the monitor download;
	 * "8404" or a failed request ends the service with err = true.
	 */
	void DownloadEntrance(String phoneNumber)
	{

		// Download all entrances of the building
		String action = "getlistentrance&buildingid=" + LocalData.GetBuildingNumber() + "&issecurity=0";

		if (entranceReceiver != null)
		{
			unregisterReceiver(entranceReceiver);
			entranceReceiver = null;
		}
		entranceReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Here caught the reply from the server
				// call JsonConverter to convert json into multiple arrays
				int code = intent.getIntExtra("code", -1);
				String json = intent.getStringExtra("json");
				if (code != -1)
				{
					// Only "8404" is rejected at this step; any other body goes to the parser.
					if (!json.equals("8404"))
					{
						ArrayList<Entrance> entrances = JsonConverter.getEntrance(json);
						// Clearing first makes the table match this reply exactly: if three
						// entrances were stored and two come back, the third is gone.
						DBEntrance.DeleteAll();
						for (int i = 0; i < entrances.size(); i++)
						{
							Entrance entrance = entrances.get(i);
							DBEntrance.AddOrUpdateIfExist(entrance);
						}
						// Download all monitors of the current building
						DownloadMonitor();

					}
					else
					{
						// Entrance not found
						Intent i = new Intent(maction);
						i.putExtra("err", true);
						sendBroadcast(i);
						stopSelf();
					}
				}
				else
				{
					// Request failed
					Intent i = new Intent(maction);
					i.putExtra("err", true);
					sendBroadcast(i);
					stopSelf();
				}
			}
		};
		registerReceiver(entranceReceiver, new IntentFilter(action));
		NetworkService.StartNetworkService(this, action, action, "GET");
	}

	/**
	 * Final step: it stores the apartment's monitors and sends the only err = false broadcast of
	 * the download chain.
	 */
	void DownloadMonitor()
	{
		// Download all monitors of the building
		String action = "getlistmonitor&buildingid=" + LocalData.GetBuildingNumber();

		if (monitorReceiver != null)
		{
			unregisterReceiver(monitorReceiver);
			monitorReceiver = null;
		}
		monitorReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Here caught the reply from the server
				// call JsonConverter to convert json into multiple arrays
				int code = intent.getIntExtra("code", -1);
				String json = intent.getStringExtra("json");
				if (code != -1)
				{
					// "8404" and "8405" both end the chain as failures; every other body is
					// treated as a monitor list.
					if (json.equals("8404"))
					{
						// building not found - send broadcast with err = true
						Intent i = new Intent(maction);
						i.putExtra("err", true);
						sendBroadcast(i);
						stopSelf();
					}
					else if (json.equals("8405"))
					{
						// Apparment not found - send broadcast with err = true
						Intent i = new Intent(maction);
						i.putExtra("err", true);
						sendBroadcast(i);
						stopSelf();
					}
					else
					{

						// Replace the stored monitors with those of this apartment
						// (or all of them when no apartment is set)
						ArrayList<Monitor> monitors = JsonConverter.getMonitors(json);
						// Sort by ApparmentNumber
						Collections.sort(monitors, new Comparator<Monitor>()
						{
							@Override
							public int compare(Monitor lhs, Monitor rhs)
							{
								// Ascending by ApparmentNumber with explicit comparisons rather
								// than subtraction: comparing 12 with 5 gives 1, so 5 comes first.
								return lhs.ApparmentNumber > rhs.ApparmentNumber ? 1 : (lhs.ApparmentNumber < rhs.ApparmentNumber ? -1 : 0);
							}
						});
						// Wiped before the filtered insert, so monitors of other apartments from
						// earlier runs do not remain.
						DBMonitor.DeleteAll();
						for (int i = 0; i < monitors.size(); i++)
						{
							// Check if the current monitor
							if ((monitors.get(i).ApparmentNumber == LocalData.GetAppartmentNumber()) || (LocalData.GetAppartmentNumber() == -1))
							{
								DBMonitor.AddOrUpdateIfExist(monitors.get(i));
							}
						}
						// Send the data downloaded
						Intent i = new Intent(maction);
						i.putExtra("err", false);
						sendBroadcast(i);
						stopSelf();

					}
				}
				else
				{
					// Request failed
					Intent i = new Intent(maction);
					i.putExtra("err", true);
					sendBroadcast(i);
					stopSelf();
				}
			}
		};
		registerReceiver(monitorReceiver, new IntentFilter(action));

		NetworkService.StartNetworkService(this, action, action, "GET");
	}

	/**
	 * Registers this device with the server under the stored building and apartment; both the
	 * error and success replies end the service.
	 */
	private void RegisterDevice(final String phoneNumber)
	{

		String url = "registerdevice&id=" + LocalData.GetPK() + "&type=2&serial=" + LocalData.GetSerial() + "&token=" + LocalData.GetDeviceId()
				+ "&os=2&cellular=" + phoneNumber + "&buildingno=" + LocalData.GetBuildingNumber() + "&appartmentno=" + LocalData.GetAppartmentNumber();

		if (registerDeviceReceiver != null)
		{
			unregisterReceiver(registerDeviceReceiver);
			registerDeviceReceiver = null;
		}
		
		// Listens on the fixed name "registerdevice" rather than the full url, so it catches any
		// reply broadcast under that name.
		registerDeviceReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				int code = intent.getIntExtra("code", -1);
				String json = intent.getStringExtra("json");
				if (code != -1)
				{
					// Same three error bodies as the tenant request; any other reply is taken as
					// success.
					if (json.equals("8404") || json.equals("8405") || json.equals("8406"))
					{
						Intent i = new Intent(maction);
						i.putExtra("err", true);
						sendBroadcast(i);
						stopSelf();
					}
					else
					{
						Intent i = new Intent(maction);
						i.putExtra("err", false);
						sendBroadcast(i);
						stopSelf();
					}

				}
				else
				{
					// Request failed
					Intent i = new Intent(maction);
					i.putExtra("err", true);
					sendBroadcast(i);
					stopSelf();
				}
			}

		};
		registerReceiver(registerDeviceReceiver, new IntentFilter("registerdevice"));
		NetworkService.StartNetworkService(this, "registerdevice", url, "GET");

	}

}
