/*
 * Builds the call screen with two pagers: one over the entrance devices and one over the guard
 * devices, both read from DBEntrance. Each page is an EntranceLayout that reports back through
 * OnSelect. Scrolling a pager records the current device for its caller type. The two call buttons
 * dial that device only while the app state is UNKNOWN. The gate button asks for confirmation,
 * then sends the gate-2 open message over QuickBlox on one background thread per device and
 * re-enables itself five seconds later.
 */
package Fragments;

import DataBases.DBEntrance;

import DormeVel.VideoChatManager;

import Enums.EnumAppState;
import Enums.EnumCallerType;

import Interfaces.IBackFragment;
import Interfaces.IDevice;
import Interfaces.IDeviceSelected;
import Interfaces.IOnOutgoingCall;

import Models.Entrance;

import Views.EntranceLayout;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.seldelio.intercommonitorb.App;
import com.seldelio.intercommonitorb.R;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class MainFragment extends Fragment implements IBackFragment, IOnOutgoingCall, IDeviceSelected {
	/**
	 * Last entrance device passed to OnSelect. It stays null until a page is scrolled or selected,
	 * and while null the entrance call button only shows a toast.
	 */
	private IDevice deviceEntranceSelected;
	/**
	 * Last doorman device passed to OnSelect, with the same null rule for the doorman call button.
	 */
	private IDevice deviceDoormanSelected;
	/**
	 * Inflated root view. InitButton and InitCallViews look up their buttons through it, so they
	 * must run after inflation.
	 */
	View view;
	private ViewPager viewPagerEntrance;
	private ViewPager viewPagerDoorman;

	ImageButton btnOpen2;
	/**
	 * Both adapters are kept as fields because the right-arrow handlers read getCount() to find
	 * the last page.
	 */
	EntranceViewAdapter entranceAdapter;
	EntranceViewAdapter doormanAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.call_fragment, container, false);
			// Resets the state on every view creation, which lets the call buttons below dial.
			App.SetState(EnumAppState.UNKNOWN,"MainFragment onCreateView()");

		App.equlazerSet(getActivity());
		// Posts App.equlazer to the main looper 2000 ms after equlazerSet has run for the same
		// activity.
		new Handler(Looper.getMainLooper()) .postDelayed(new Runnable() {
			@Override
			public void run() {
				App.equlazer(getActivity());
			}
		},2000);

		// Page index i maps to list index i in both pagers. The page listeners rely on this when
		// they call get(pos).
		final ArrayList<Entrance> entrances = DBEntrance.GetAllEntrances();
		final ArrayList<Entrance> doormans = DBEntrance.GetAllGuards();
		ArrayList<EntranceLayout> entranceLayout = new ArrayList<>();

		for (int i = 0; i <entrances.size() ; i++) {
			entranceLayout.add(new EntranceLayout(getActivity(),entrances.get(i),EnumCallerType.ENTRANCE));
			// Registers this fragment as the page's selection listener.
			entranceLayout.get(i).DeviceSelected = this;
		}
		viewPagerEntrance =  (ViewPager)view.findViewById(R.id.viewPagerEntrance);
		entranceAdapter = new EntranceViewAdapter(entranceLayout);
		viewPagerEntrance.setAdapter(entranceAdapter);



		ArrayList<EntranceLayout> doormanLayout = new ArrayList<>();

		for (int i = 0; i <doormans.size() ; i++) {
			doormanLayout.add(new EntranceLayout(getActivity(),doormans.get(i),EnumCallerType.DOORMAN));
			doormanLayout.get(i).DeviceSelected = this;
		}
		viewPagerDoorman = view.findViewById(R.id.viewPagerDoorman);
		doormanAdapter = new EntranceViewAdapter(doormanLayout);
		viewPagerDoorman.setAdapter(doormanAdapter);
		// onPageScrolled fires while dragging and when the pager settles, with pos as the leftmost
		// visible page, so the selected doorman follows the pager. The size check stops get(0)
		// from being called on an empty list.
		viewPagerDoorman.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
				if(doormans.size()!=0){
					OnSelect(doormans.get(pos),null,EnumCallerType.DOORMAN);
				}
			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Same selection tracking for the entrance pager. An empty entrance list leaves
		// deviceEntranceSelected null.
		viewPagerEntrance.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
				if(entrances.size()!=0)
					OnSelect(entrances.get(pos),null, EnumCallerType.ENTRANCE);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		btnOpen2 = view.findViewById(R.id.btnOpen2);
		btnOpen2=view.findViewById(R.id.btnOpen2);
		// A tap only opens a confirm dialog. Only the positive button disables btnOpen2 and sends
		// the open command.
		view.findViewById(R.id.btnOpen2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("sendMessage","MainFragment OPEN_DOOR btnOpen2 onClick");
				App.alertUserWithTitleAndMessage(getActivity(),getString(R.string.confirm_click), getString(R.string.confirm_click_open_gate)
						,getString(R.string.open_gate),getString(R.string.cancel),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Disabled before sending so repeated confirms cannot start more
								// sends. sendOpenDoor2 re-enables the button after 5000 ms.
								btnOpen2.setEnabled(false);

								Log.d("sendMessage","MainFragment OPEN_DOOR btnOpen2 OnResponse to--> sendBroadcast ACTION_OPEN_DOOR_2 " );
								sendOpenDoor2();
							}
						});
			}
		});
		InitButton();
		InitCallViews();
		return view;
	} 
	/**
	 * Sends MESSAGE_OPEN_DOOR_2 to every record returned by DBEntrance.GetAll(). Each record gets
	 * its own thread, which resolves the QuickBlox user from the record's QBId login with a
	 * synchronous perform() call and then sends the message. A failure for one record is logged
	 * and does not affect the others.
	 */
	public void sendOpenDoor2(){

		Log.d("SendMessageCallId","MainFragment OPEN_DOOR SentdUpdateIn  ");
		ArrayList<Entrance> entrances = DBEntrance.GetAll();
		for (int i = 0; i < entrances.size(); i++) {
			// Copied into a final local so the anonymous thread can read the index.
			final int finalI = i;
			new Thread() {

				public void run() {
					String qbLogin = entrances.get(finalI).QBId;
					try {
						// look up the device's QuickBlox user and send it the open command for gate 2
						QBUser user = QBUsers.getUserByLogin(qbLogin).perform();
						Log.e("SendMessageCallId", " mainFragmenttt OPEN_DOOR quickblox SendMessageTest qbId: "+user.getId());
						App.getVideoChatManger().SendMessage(user.getId(),"start",VideoChatManager.MESSAGE_OPEN_DOOR_2);

						} catch (Exception e1) {
						e1.printStackTrace();
					}

				}
			}.start();
		}
		// Handler uses the calling UI thread's looper, so setEnabled runs there. The 5000 ms timer
		// starts at once and does not wait for the send threads to finish.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				btnOpen2.setEnabled(true);
			}
		},5000);
	}
	/**
	 * With no device selected, each call button shows a toast asking for one. With a device
	 * selected, it calls MakeCall only if the app state is UNKNOWN; in any other state the tap
	 * does nothing.
	 */
	private void InitCallViews() {
		ImageButton btnCallEntrance = view.findViewById(R.id.btnCallEntrance);
		ImageButton btnCallDoorman = view.findViewById(R.id.btnCallDoorman);

		btnCallEntrance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(deviceEntranceSelected!=null ) {
					if (App.GetState() == EnumAppState.UNKNOWN) {
						deviceEntranceSelected.MakeCall();
					} 
				}else{
					Toast.makeText(getActivity(),getActivity().getString(R.string.please_selectet_entrance),Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnCallDoorman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(deviceDoormanSelected!=null) {
					if (App.GetState() == EnumAppState.UNKNOWN) {
						deviceDoormanSelected.MakeCall();
					} 
				}else{
					Toast.makeText(getActivity(),getActivity().getString(R.string.please_selectet_doorman),Toast.LENGTH_SHORT).show();

				}
			}
		});
	}

	/**
	 * Each call overwrites the stored choice, and a null device clears it. ENTRANCE fills the
	 * entrance slot, and every other caller type, including DOORMAN, fills the doorman slot.
	 */
	public void OnSelect(IDevice device, View view, EnumCallerType callerType) {
		if(callerType==EnumCallerType.ENTRANCE)
			deviceEntranceSelected=device;
		else
			deviceDoormanSelected=device;
	}


	/**
	 * Each arrow moves its pager by one page, bounded at both ends: left stops at index 0 and
	 * right at getCount()-1. For example, with 3 entrances on page 2, right does nothing.
	 */
	private void InitButton() {

		ImageButton btnLeftDoorman = (ImageButton) view.findViewById(R.id.btnLeftDoorman);
		ImageButton btnLeftEntrance = (ImageButton) view.findViewById(R.id.btnLeftEntrance);
		ImageButton btnRightDoorman = (ImageButton) view.findViewById(R.id.btnRightDoorman);
		ImageButton btnRightEntrance = (ImageButton) view.findViewById(R.id.btnRightEntrance);

		btnLeftEntrance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewPagerEntrance.getCurrentItem()>0)
					viewPagerEntrance.setCurrentItem(viewPagerEntrance.getCurrentItem()-1);

			}
		});
		btnRightEntrance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("mainFragment","entrancesTest onPageScrolled "+" viewPagerEntrance.getCurrentItem(): "+viewPagerEntrance.getCurrentItem()+"  entranceAdapter.getCount(): "+entranceAdapter.getCount());

				if (viewPagerEntrance.getCurrentItem() < entranceAdapter.getCount()-1) {
					viewPagerEntrance.setCurrentItem(viewPagerEntrance.getCurrentItem() + 1);

				}
			}
		});
		btnLeftDoorman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(viewPagerDoorman.getCurrentItem()>0)
					viewPagerDoorman.setCurrentItem(viewPagerDoorman.getCurrentItem()-1);

			}
		});
		btnRightDoorman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewPagerDoorman.getCurrentItem() < doormanAdapter.getCount() - 1) {
					viewPagerDoorman.setCurrentItem(viewPagerDoorman.getCurrentItem() + 1);
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Fixed 0 for this screen, the same value as GetTag.
	 */
	@Override
	public int GetIndexack() {
		return 0;
	}

	@Override
	public Fragment GetFragment() {
		return this;
	}

	@Override
	public int GetTag() {
		return 0;
	}

	@Override
	public void OnInvoke(Entrance entrance) {

	}

	/**
	 * Pages over prebuilt views: the page object is the EntranceLayout itself. That is why
	 * isViewFromObject is an identity check and destroyItem only detaches the view. The layouts
	 * stay in the list and are re-added when a page is instantiated again.
	 */
	class EntranceViewAdapter extends PagerAdapter {

		private EnumCallerType callerType;
		private ArrayList<EntranceLayout> listView;
		private ArrayList<Entrance> deviceArray;

		public EntranceViewAdapter(ArrayList<EntranceLayout> listView) {
			this.listView = listView;
		}

		@Override
		public int getCount() {
			return listView.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the same EntranceLayout instance every time. destroyItem must have removed it
			// first, because an Android view can have only one parent.
			container.addView(listView.get(position));
			return listView.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
