package DormeVel;

import Interfaces.IAction;

import Utils.TimerDown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;
import com.seldelio.intercommonitorb.App;
import com.seldelio.intercommonitorb.ViewManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows the outgoing video call: the far side's answer shows the video page with its countdown;
 * a rejection, no answer, a hang-up, the session's close or the countdown's end returns to the main
 * page.
 */
public class ClientSessionCallBack implements QBRTCClientSessionCallbacks {

    /**
     * The QuickBlox user of the call in progress, "" when the line is free.
     */
    public static String CurrentQBId = "";
    public QBRTCSession CurrentSession;
    private VideoChatManager manager;
    private final TimerDown timer = new TimerDown();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver receiverTickFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CurrentSession != null)
                EndCall();
        }
    };

    public ClientSessionCallBack() {
        App.GetContext().registerReceiver(receiverTickFinish, new IntentFilter(TimerDown.ACTION_TICK_FINISH));
    }

    public void SetMananger(VideoChatManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCallAcceptByUser(QBRTCSession session, Integer userId, Map<String, String> userInfo) {
        if (session != CurrentSession)
            return;
        ViewManager viewManager = App.getViewManager();
        viewManager.videoChatFragment.ActionEndCall = new IAction() {
            @Override
            public void Invoke() {
                EndCall();
            }
        };
        viewManager.GoToVideoChatPage();
        // The video track follows the answer and needs the video page's views.
        viewManager.GetFramentMAnager().executePendingTransactions();
        timer.Start(App.getSecound());
    }

    @Override
    public void onCallRejectByUser(QBRTCSession session, Integer userId, Map<String, String> userInfo) {
        if (session == CurrentSession)
            EndCall();
    }

    @Override
    public void onUserNotAnswer(QBRTCSession session, Integer userId) {
        if (session == CurrentSession)
            EndCall();
    }

    @Override
    public void onReceiveHangUpFromUser(QBRTCSession session, Integer userId, Map<String, String> userInfo) {
        if (session == CurrentSession)
            EndCall();
    }

    @Override
    public void onSessionClosed(QBRTCSession session) {
        if (session == CurrentSession)
            EndCall();
    }

    /**
     * Hangs up the call in progress, frees the line and shows the main page.
     */
    public void EndCall() {
        Log.d("ClientSessionCallBack", "EndCall");
        timer.Stop();
        QBRTCSession session = CurrentSession;
        CurrentSession = null;
        CurrentQBId = "";
        if (session != null)
            session.hangUp(new HashMap<String, String>());
        App.getViewManager().GoToMainPage();
    }

    public void ShowMessage(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.GetContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void OnDestroy() {
        timer.Stop();
        try {
            App.GetContext().unregisterReceiver(receiverTickFinish);
        } catch (IllegalArgumentException e) {
            Log.e("ClientSessionCallBack", "OnDestroy", e);
        }
    }
}
