/*
 * Shows an active video call: it renders the remote QuickBlox WebRTC video track and the caller
 * name and tick text. It also offers end-call, microphone, speaker, push-to-talk and, for entrance
 * callers, two door-open buttons. Most buttons act by sending broadcasts. The fragment itself
 * listens for hang-up and tick broadcasts only between onStart and onStop. The remote-track
 * callback stores the session and user id that push-to-talk later passes to QBManager, so
 * push-to-talk sends nothing until a remote track has arrived. The host should set the caller name
 * and ActionEndCall before the view is built.
 */
package Fragments;

import Enums.EnumAppState;
import Enums.EnumCallerType;

import Interfaces.IAction;
import Interfaces.IBackFragment;


import DormeVel.QBManager;
import DormeVel.VideoChatManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.seldelio.intercommonitorb.App;
import com.seldelio.intercommonitorb.LocalData;
import com.seldelio.intercommonitorb.NetworkRequest;
import com.seldelio.intercommonitorb.NetworkService;
import com.seldelio.intercommonitorb.R;
import com.seldelio.intercommonitorb.RequestJsonListiner;
import com.quickblox.videochat.webrtc.BaseSession;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientVideoTracksCallbacks;
import com.quickblox.videochat.webrtc.view.QBRTCSurfaceView;
import com.quickblox.videochat.webrtc.view.QBRTCVideoTrack;

import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;

/**
 * Receives video-track callbacks from the WebRTC client and implements IBackFragment by returning
 * itself together with fixed values.
 */
public class VideoChatFragment extends Fragment implements QBRTCClientVideoTracksCallbacks, IBackFragment {
    public static final String TAG = "VideoChatFragment";
    private ToggleButton btnSpkr;
    private ToggleButton btnMic;
    private ImageButton btnEnd;
    private String NameCaller;
    private TextView tvName;
    private TextView tvTick;
    boolean pttButtonPressed = false;
    /**
     * Both are overwritten on each remote video track callback and stay null and 0 until the first
     * one, which is why the push-to-talk handler checks the session for null.
     */
    BaseSession baseSession;
    int callerID;
    /**
     * Supplied by the host and skipped when null; both the end button and the private hang-up
     * receiver invoke it.
     */
    public IAction ActionEndCall;
    public static String ACTION_PRIVATE_HUNG_UP = "ACTION_PRIVATE_HUNG_UP";

    /**
     * Root of the inflated layout, kept so the remote-track callback can look up the video surface
     * after onCreateView has run.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.video_chat_fragment_b, container, false);
        final Button pttButton = (Button) view.findViewById(R.id.pttButton);
        // The push-to-talk button is made visible only when LocalData.getPTT() is true; otherwise
        // it keeps the visibility from the layout.
        if (LocalData.getPTT()) pttButton.setVisibility(View.VISIBLE);
        Log.e("BackgroundInte", "BuildingActivity restartTest VideoChatFragment onCreateView callerID: " + callerID);
        pttButtonPressed = false;
        pttButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true on ACTION_DOWN makes Android deliver the matching ACTION_UP to
                // this listener. A press therefore sends PTTPress with false and a release sends
                // it with true.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pttButtonPressed = true;
                        // Without a session from onRemoteVideoTrackReceive, a press only changes
                        // the button's pressed look.
                        if (baseSession != null) {
                            QBManager.PTTPress(baseSession, callerID, false);

                        }


                        // The pressed state is set by hand because this listener consumes the
                        // touch, so the button's own touch handling never runs.
                        pttButton.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        pttButtonPressed = false;
                        if (baseSession != null) {
                            QBManager.PTTPress(baseSession, callerID, true);

                        }
                        pttButton.setPressed(false);
                        break;
                }
                return true;
            }
        });

        btnEnd = (ImageButton) view.findViewById(R.id.btnEnd);
        tvName = (TextView) view.findViewById(R.id.tvName);
        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled first so that repeated taps cannot trigger the end
                // sequence twice; it navigates to the main page before the end callback runs.
                btnEnd.setEnabled(false);
                App.getViewManager().GoToMainPage();
                if (ActionEndCall != null)
                    ActionEndCall.Invoke();
            }
        });
        final ImageButton btnOpen = (ImageButton) view.findViewById(R.id.btnOpen);
        ImageButton btnOpen2 = (ImageButton) view.findViewById(R.id.btnOpen2);
        // Door controls exist only when the caller type is ENTRANCE; every other caller type hides
        // both buttons.
        if (VideoChatManager.GetCallerType() == EnumCallerType.ENTRANCE) {
            btnOpen2.setVisibility(View.VISIBLE);
            btnOpen2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("SendMessageCallId", "VideoChatFragmenttt OPEN_DOOR setOnClickListener  ");
                    // The second door button asks for confirmation first; the listener handed to
                    // the dialog helper broadcasts ACTION_OPEN_DOOR_2, limited to this app's
                    // package.
                    App.alertUserWithTitleAndMessage(getActivity(), getString(R.string.confirm_click),
                            getString(R.string.confirm_click_open_gate), getString(R.string.open_gate), getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent("ACTION_OPEN_DOOR_2");
                                    intent.setPackage(getActivity().getPackageName());
                                    getActivity().sendBroadcast(intent);
                                }
                            });
                }
            });
            btnOpen.setVisibility(View.VISIBLE);
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled while the authorize request is outstanding. An "8500" reply or a
                    // failed request enables it again.
                    btnOpen.setEnabled(false);
                    // The request carries the local QuickBlox id and device id, and the reply body
                    // is compared as a plain string code.
                    final String url = NetworkService.URL_SERVER + "authorizeDevice&cellular=" +
                            LocalData.GetQBId() + "&token=" + LocalData.GetDeviceId();
                    Log.d("VideoChatFragment", "btnOpen click url: " + url);
                    NetworkRequest net = new NetworkRequest();
                    net.Get(url, new RequestJsonListiner() {
                        @Override
                        public void OnResponse(String json, boolean isError, String errorDetails) {
                            Log.d("VideoChatFragment", "btnOpen click isError: " + isError + "\n url: " + url + "\n json: " + json + "\n errorDetails: " + errorDetails);
                            // The reply arrives asynchronously, possibly after the fragment has
                            // detached, when getActivity() returns null and the broadcast or toast
                            // would fail.
                            if (getActivity() == null)
                                return;
                            if (!isError) {
                                // On "8200" the door broadcast goes out and the button stays
                                // disabled. Any reply other than "8200" or "8500" shows nothing
                                // and also leaves the button disabled.
                                if (json.equals("8200")) {
                                    Intent intent = new Intent("ACTION_OPEN_DOOR");
                                    intent.setPackage(getActivity().getPackageName());
                                    getActivity().sendBroadcast(intent);
                                } else if (json.equals("8500")) {
                                    btnOpen.setEnabled(true);
                                    Toast.makeText(getActivity(), "משתמש לא מורשה", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                btnOpen.setEnabled(true);
                                Toast.makeText(getActivity(), "תקלה בהתחברות לשרת", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        } else {
            btnOpen2.setVisibility(View.GONE);
            btnOpen.setVisibility(View.GONE);

        }
        btnMic = (ToggleButton) view.findViewById(R.id.btnMic);
        btnSpkr = (ToggleButton) view.findViewById(R.id.btnSpkr);


        // The mic and speaker toggles only broadcast an action; the checked state flips on each
        // tap, and onStart resets both toggles to checked.
        btnMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().sendBroadcast(new Intent("ACTION_AUDIO_INPUT"));
            }
        });
        btnSpkr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().sendBroadcast(new Intent("ACTION_AUDIO_OUTPUT"));
            }
        });


        tvTick = (TextView) view.findViewById(R.id.tvTick);

        // NameCaller must be set through setNameCaller before this point, because the name is
        // copied into the view only here.
        tvName.setText(NameCaller);
        return view;
    }

    @Override
    public void onLocalVideoTrackReceive(BaseSession baseSession, QBRTCVideoTrack videoTrack) {
    }

    @Override
    public void onRemoteVideoTrackReceive(BaseSession baseSession, QBRTCVideoTrack videoTrack, Integer userID) {
        // Stores the session and user id for push-to-talk, then attaches the track to the remote
        // surface view in the already inflated layout.
        this.baseSession = baseSession;
        this.callerID = userID;
        QBRTCSurfaceView videoView = (QBRTCSurfaceView) view.findViewById(R.id.remoteVideoView);

        fillVideoView(videoView, videoTrack, true);
    }

    private void fillVideoView(QBRTCSurfaceView videoView, QBRTCVideoTrack videoTrack,
                               boolean remoteRenderer) {

        // Wrapping the surface view in a VideoRenderer makes the track push its frames to that
        // view.
        videoTrack.addRenderer(new VideoRenderer(videoView));


        // Aspect-fit keeps the whole frame visible, letterboxing it when the view's shape differs
        // from the video's; mirroring is off so the remote image is shown as sent.
        videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        videoView.setMirror(false);


        // Re-measures the view after the scaling change.
        videoView.requestLayout();
    }







    @Override
    public void onStop() {
        // Undoes onStart: the app state goes back to UNKNOWN, both receivers are unregistered and
        // keep-screen-on is cleared. Each receiver must have been registered in onStart, since
        // unregistering an unknown receiver throws IllegalArgumentException.
        App.SetState(EnumAppState.UNKNOWN, "VideoChatFragment onStop()");
        getActivity().unregisterReceiver(receverPrivetHangup);
        getActivity().unregisterReceiver(receiverTick);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();


    }

    @Override
    public void onStart() {

        // Keeps the screen on for the duration of the call; onStop clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Marks the app BUSY for as long as the fragment is started, and onStop resets it. Both
        // toggles start checked on every start, whatever their earlier state was.
        App.SetState(EnumAppState.BUSY, "VideoChatFragment onStart()");
        btnMic.setChecked(true);
        btnSpkr.setChecked(true);

        // Registered here and unregistered in onStop, so hang-up and tick broadcasts are handled
        // only while the fragment is started.
        getActivity().registerReceiver(receverPrivetHangup, new IntentFilter(ACTION_PRIVATE_HUNG_UP));
        getActivity().registerReceiver(receiverTick, new IntentFilter("ACTION_TICK"));

        super.onStart();
    }

    /**
     * Ends the call through ActionEndCall only; unlike the end button, it neither navigates to the
     * main page nor disables a button.
     */
    BroadcastReceiver receverPrivetHangup = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ActionEndCall != null)
                ActionEndCall.Invoke();
        }
    };
    BroadcastReceiver receiverTick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the "tick" string extra as received, with no formatting.
            String tick = intent.getStringExtra("tick");
            tvTick.setText(tick);

        }
    };

    BroadcastReceiver receiverTickFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


        }
    };

    /**
     * Both IBackFragment integer values are fixed at 3 for this fragment.
     */
    @Override
    public int GetIndexack() {

        return 3;
    }

    @Override
    public Fragment GetFragment() {
        return this;
    }

    @Override
    public int GetTag() {
        return 3;
    }

    /**
     * Call this before the view is created: a later call changes the field but not the name
     * already on screen.
     */
    public void setNameCaller(String name) {
        NameCaller = name;

    }


}
