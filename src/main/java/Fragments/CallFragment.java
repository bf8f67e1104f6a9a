/*
 * Shows an incoming-call screen with the caller's name and image, pagers of entrance and guard
 * panels, and buttons to answer by video or chat, open doors or end the call. Ringing and a
 * countdown run between onStart and onStop. If the countdown of LocalData.GetRingTime() seconds
 * ends while the fragment is still started, handlerRingTime records a missed call and returns to
 * the main page. Answering broadcasts ACTION_START_CALL or ACTION_START_CHAT inside the app
 * package with user_id_sender and sender_name, so whoever shows this fragment must set both before
 * onCreateView. Door buttons appear only when VideoChatManager reports an ENTRANCE caller; the
 * receivers for ACTION_LOAD_IMAGE and ACTION_STOP_RING live from onCreateView to onDestroyView.
 */
package Fragments;

import DataBases.DBEntrance;

import Enums.EnumCallerType;

import Interfaces.IBackFragment;

import Models.Entrance;


import DormeVel.VideoChatManager;

import Utils.ImageLoader;
import Utils.RingPlayer;
import Utils.TimeCalauator;

import Views.EntranceLayout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelio.intercommonitorb.App;
import com.seldelio.intercommonitorb.LocalData;
import com.seldelio.intercommonitorb.NetworkRequest;
import com.seldelio.intercommonitorb.NetworkService;
import com.seldelio.intercommonitorb.R;
import com.seldelio.intercommonitorb.RequestJsonListiner;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class CallFragment extends Fragment implements IBackFragment {
    View view;
    public String sender;
    public String sender_name;
    public int action;
    public int user_id_sender;
    private ViewPager viewPagerEntrance;
    private ViewPager viewPagerDoorman;
    CountDownTimer countDownTimer;
    private Bitmap imageSender;
    /**
     * Ring limit in seconds. The 20 here is only a starting value, because each onCreateView
     * overwrites it with LocalData.GetRingTime(); being static, the latest value is shared by all
     * instances.
     */
    static int TIME_RING = 20;
    /**
     * Set true in onStop and false in onStart. onFinish checks it, so an expired countdown counts
     * as a missed call only while the fragment is started.
     */
    private boolean isStop;
    public static final String TAG = "CallFragment";
    /**
     * Runs when the countdown expires. It writes a missed-call entry built from the current time,
     * the missed_call_from string and sender_name, then goes to the main page. getString needs an
     * attached fragment, so a failure there is logged and the navigation still happens.
     */
    Handler handlerRingTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("zionError", "CallFragment callTest handleMessage to-->  GoToMainPage");
            try {
                LocalData.SetMissedCall(TimeCalauator.GetTimeNow() + " " + getString(R.string.missed_call_from) + " " + sender_name);
            } catch (Exception e) {
                Log.e("zionError", "CallFragment callTest handleMessage to-->  GoToMainPage  error: " + e);
            }

            App.getViewManager().GoToMainPage();
        }
    };
    ImageButton btnOpen2;


    /**
     * Reloads the caller image whenever ACTION_LOAD_IMAGE arrives while the view exists.
     */
    BroadcastReceiver receiverLoadImage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("yoob", "imageTest CallFragment receiverLoadImage ACTION_LOAD_IMAGE to-->LoadImage");


            LoadImage();
        }
    };
    Bitmap bmp = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.call_fragment, container, false);

        // Both receivers must stay registered exactly as long as the view, because onDestroyView
        // unregisters them and unregistering a receiver that is not registered throws.
        getActivity().registerReceiver(receiverLoadImage, new IntentFilter("ACTION_LOAD_IMAGE"));
        getActivity().registerReceiver(receiverActionStopRing, new IntentFilter("ACTION_STOP_RING"));


        TextView tvFromPushYes = (TextView) this.view.findViewById(R.id.from_push_yes_tv);

        TextView tvFromPushNo = (TextView) this.view.findViewById(R.id.from_push_no_tv);


        TextView txtNameSender = (TextView) this.view.findViewById(R.id.tvSender);
        txtNameSender.setText(sender_name);

        App.equlazerSet(getActivity());

        final ImageButton btnVideoChat = (ImageButton) this.view.findViewById(R.id.btnVideoChat);
        final ImageButton btnChat = (ImageButton) this.view.findViewById(R.id.btnChat);
        btnVideoChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before broadcasting so a second tap cannot start a second call. The
                // ring stops first so it does not sound under the call.
                btnVideoChat.setEnabled(false);

                RingPlayer.StopRing();

                int sec;
                // Call length in seconds: 45 for an ENTRANCE caller and 60 for any other type. The
                // value is both stored through App.SetSecound and sent as the sec extra.
                sec = VideoChatManager.GetCallerType() == EnumCallerType.ENTRANCE ? 45 : 60;

                App.SetSecound(sec);


                // setPackage limits delivery to receivers in this app. SENDERNAME and name both
                // carry sender_name.
                Intent intent = new Intent("ACTION_START_CALL");
                intent.putExtra("SENDERID", user_id_sender);
                intent.putExtra("SENDERNAME", sender_name);
                intent.putExtra("sec", sec);
                intent.putExtra("name", sender_name);
                intent.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(intent);
            }
        });
        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                btnChat.setEnabled(false);
                RingPlayer.StopRing();

                // Starts a text chat with the same sender id; unlike the video path, no duration
                // is sent.
                Intent intent = new Intent("ACTION_START_CHAT");
                intent.putExtra("SENDERID", user_id_sender);
                intent.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(intent);
            }
        });

        ImageButton btnOpen = (ImageButton) this.view.findViewById(R.id.btnOpen);
        btnOpen2 = (ImageButton) this.view.findViewById(R.id.btnOpen2);

        // Door controls exist only for ENTRANCE callers; every other caller type gets both open
        // buttons hidden in the else branch.
        if (VideoChatManager.GetCallerType() == EnumCallerType.ENTRANCE) {

            btnOpen2 = (ImageButton) this.view.findViewById(R.id.btnOpen2);

            this.view.findViewById(R.id.btnOpen2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("sendMessage", "CallFragment OPEN_DOOR btnOpen2 onClick");


                    // Opening the gate needs confirmation. Only the positive button disables
                    // btnOpen2 and sends, and sendOpenDoor2 re-enables the button after five
                    // seconds.
                    App.alertUserWithTitleAndMessage(getActivity(), getString(R.string.confirm_click), getString(R.string.confirm_click_open_gate), getString(R.string.open_gate), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            btnOpen2.setEnabled(false);
                            sendOpenDoor2();
                        }
                    });

                }

            });
            btnOpen.setVisibility(View.VISIBLE);

            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "btnOpen click ");
                    // The server authorizes this device by its QB id and device id before the door
                    // opens; this click sends nothing to the door itself.
                    String url = NetworkService.URL_SERVER + "authorizeDevice&cellular=" + LocalData.GetQBId() + "&token=" + LocalData.GetDeviceId();
                    Log.d(TAG, "btnOpen click url: " + url);
                    NetworkRequest net = new NetworkRequest();
                    net.Get(url, new RequestJsonListiner() {
                        @Override
                        public void OnResponse(String json, boolean isError, String errorDetails) {
                            Log.d(TAG, "btnOpen click isError: " + isError + "\n url: " + url +
                                    "\n json: " + json + "\n errorDetails: " + errorDetails);

                            try {
                                // Only a success response whose body is exactly "8200" stops the
                                // ring and broadcasts ACTION_OPEN_DOOR. A body of "8500" shows a
                                // toast, any other body does nothing, and a transport error shows
                                // a different toast. Any exception here, for example from
                                // getActivity() once the fragment is detached, is caught and
                                // dropped.
                                if (!isError) {
                                    if (json.equals("8200")) {
                                        RingPlayer.StopRing();
                                        Intent intent = new Intent("ACTION_OPEN_DOOR");
                                        intent.setPackage(getActivity().getPackageName());
                                        getActivity().sendBroadcast(intent);
                                    } else if (json.equals("8500"))
                                        Toast.makeText(getActivity(), "משתמש לא מורשה", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "תקלה בהתחברות לשרת", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {

                            }


                        }

                    });
                }
            });
        } else {
            btnOpen2.setVisibility(View.GONE);
            btnOpen.setVisibility(View.GONE);

        }
        ImageButton btnEnd = (ImageButton) this.view.findViewById(R.id.btnEnd);
        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the ring before leaving so it does not outlive the screen; the disable
                // blocks repeated taps during navigation.
                btnEnd.setEnabled(false);
                RingPlayer.StopRing();
                App.getViewManager().GoToMainPage();
            }
        });


        // Cancels a timer left from an earlier view of this same instance before it is replaced,
        // so an older countdown cannot fire alongside the new one.
        if (countDownTimer != null)
            countDownTimer.cancel();

        TIME_RING = LocalData.GetRingTime();
        // Example: a ring time of 30 gives 30000 ms with ticks every 1000 ms. Ticks are ignored
        // and only onFinish matters. The timer is created here but started in onStart, which
        // relies on onCreateView having run first.
        countDownTimer = new CountDownTimer(TIME_RING * 1000, 1000) {

            public void onTick(long millisUntilFinished) {


            }

            public void onFinish() {
                if (!isStop)
                    handlerRingTime.sendEmptyMessage(0);

            }
        };


        // Entrances become ENTRANCE pages and guards become DOORMAN pages, each list in its own
        // pager; an empty list leaves its pager with no pages.
        final ArrayList<Entrance> entrances = DBEntrance.GetAllEntrances();
        final ArrayList<Entrance> doormans = DBEntrance.GetAllGuards();


        ArrayList<EntranceLayout> entranceLayout = new ArrayList<>();
        for (int i = 0; i < entrances.size(); i++) {
            entranceLayout.add(new EntranceLayout(getActivity(), entrances.get(i), EnumCallerType.ENTRANCE));
        }
        viewPagerEntrance = (ViewPager) this.view.findViewById(R.id.viewPagerEntrance);
        EntranceViewAdapter entranceAdapter = new EntranceViewAdapter(entranceLayout);
        viewPagerEntrance.setAdapter(entranceAdapter);


        ArrayList<EntranceLayout> doormanLayout = new ArrayList<>();
        for (int i = 0; i < doormans.size(); i++) {
            doormanLayout.add(new EntranceLayout(getActivity(), doormans.get(i), EnumCallerType.DOORMAN));
        }
        viewPagerDoorman = (ViewPager) this.view.findViewById(R.id.viewPagerDoorman);
        EntranceViewAdapter doormanAdapter = new EntranceViewAdapter(doormanLayout);
        viewPagerDoorman.setAdapter(doormanAdapter);


        viewPagerDoorman.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {}
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        viewPagerEntrance.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {

            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });



        return this.view;
    }



    /**
     * Messages every stored entry from DBEntrance.GetAll(), using one background thread per entry
     * because perform() resolves the login over the network. Each thread sends MESSAGE_OPEN_DOOR_2
     * to the resolved user id; a failure is printed and does not affect the other threads.
     */
    public void sendOpenDoor2() {

        Log.d("SendMessageCallId", "OPEN_DOOR SentdUpdateIn  ");

        ArrayList<Entrance> entrances = DBEntrance.GetAll();

        for (int i = 0; i < entrances.size(); i++) {
            // Copied to a final local so the anonymous thread can capture the loop position.
            final int index = i;
            new Thread() {


                @Override
                public void run() {
                    String qbLogin = entrances.get(index).QBId;
                    try {


                        QBUser user = QBUsers.getUserByLogin(qbLogin).perform();
                        Log.e("SendMessageCallId"," videoChatManager OPEN_DOOR quickblox SendMessageTest qbId: "+user.getId());

                        App.getVideoChatManger().SendMessage(user.getId(), "start", VideoChatManager.MESSAGE_OPEN_DOOR_2);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.start();
        }

        // Re-enables the button 5000 ms later on this thread's looper, whatever the threads
        // achieved. The dialog click that calls this method runs on the main thread.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnOpen2.setEnabled(true);

            }
        }, 5000);
    }

    @Override
    public int GetIndexack() {
        return 2;
    }

    @Override
    public Fragment GetFragment() {
        return this;
    }

    @Override
    public int GetTag() {
        return 2;
    }

    @Override
    public void onResume() {

        // Raises the volume through App.setSoundMax each time the fragment resumes.
        App.setSoundMax();
        super.onResume();
    }




    /**
     * Clears the pending-image flag first, then fetches the sender bitmap for entranceId off the
     * main thread. isAdded is checked on the worker thread and again inside the posted runnable,
     * because the fragment can be removed between the two checks.
     */
    void LoadImage() {
        Log.e("yoob", "imageTest CallFragment LoadImage to-->LocalData.ResetIsNeedToLoadImage(): " + LocalData.GetIsNeedToLoadImage() + "  isAdded(): " + isAdded());

        LocalData.ResetIsNeedToLoadImage();
        final ImageView imgSender = (ImageView) view.findViewById(R.id.imgSender);
        new Thread() {
            @Override
            public void run() {


                final Bitmap bmp = ImageLoader.GetImageSender(entranceId);
                Log.e("yoob", "imageTest CallFragment run  bmp.getHeight():  " + bmp.getHeight() + "   +bmp.getWidth() = " + bmp.getWidth() + "  to-->imgSender.setImageBitmap(bmp)");
                if (isAdded())
                    imgSender.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                Log.e("yoob", "imageTest CallFragment isAdded = true  to-->imgSender.setImageBitmap(bmp)");
                                imgSender.setImageBitmap(bmp);

                            }
                        }
                    });
                else
                    Log.e("yoob", "imageTest CallFragment isAdded = false");


            }
        }.start();
    }

    /**
     * Chooses which sender image LoadImage fetches; it stays 0 unless SetEntranceId is called
     * before the image loads.
     */
    private int entranceId = 0;

    @Override
    public void onStart() {
        Log.e("yoob", "imageTest CallFragment onStart LocalData.GetIsNeedToLoadImage(): " + LocalData.GetIsNeedToLoadImage());
        // Keeps the screen on while ringing; onStop clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Ringing and its time limit start on every onStart and stop in onStop, so returning to
        // this screen rings again.
        RingPlayer.StartRing(getActivity());
        countDownTimer.start();
        isStop = false;

        super.onStart();

        // Loads the image now only if the flag says one is pending; later requests arrive through
        // receiverLoadImage.
        if (LocalData.GetIsNeedToLoadImage())
            LoadImage();

    }

    @Override
    public void onStop() {

        // Set before the ring stops and the countdown is cancelled, so an expiry cannot count as a
        // missed call after this point.
        isStop = true;
        Log.e("yoob", "call fragment onstop");
        RingPlayer.StopRing();

        if (countDownTimer != null)
            countDownTimer.cancel();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    public void onDestroyView() {

        getActivity().unregisterReceiver(receiverActionStopRing);
        getActivity().unregisterReceiver(receiverLoadImage);

        super.onDestroyView();
    }

    /**
     * ACTION_STOP_RING only navigates to the main page; this receiver does not call
     * RingPlayer.StopRing itself.
     */
    private BroadcastReceiver receiverActionStopRing = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            App.getViewManager().GoToMainPage();
        }
    };

    /**
     * Must be called before the image loads, because LoadImage reads the id when it runs.
     */
    public void SetEntranceId(int entranceId) {
        this.entranceId = entranceId;
    }

    /**
     * Pages over prebuilt EntranceLayout views. instantiateItem adds the view for a position and
     * returns that same view as the page key, so isViewFromObject is an identity check and
     * destroyItem simply removes the view.
     */
    class EntranceViewAdapter extends PagerAdapter {

        private ArrayList<EntranceLayout> listView;
        private ArrayList<Entrance> deviceArray;
        private EnumCallerType callerType;

        public EntranceViewAdapter(ArrayList<EntranceLayout> listView) {
            this.listView = listView;
        }

        @Override
        public int getCount() {
            return listView.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles.
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(listView.get(position));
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
