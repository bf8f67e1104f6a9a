/*
 * Manages the QuickBlox chat and WebRTC video-call connection for the app: it logs the stored user
 * in, routes incoming private-chat messages to broadcasts or view changes, and starts outgoing
 * video calls. The constructor registers a connectivity receiver and swaps in a fresh
 * ClientSessionCallBack, which it shares through App. Login creates a REST session and then calls
 * loginChat, which logs into the chat service; onLoginSuccess then re-attaches the signaling and
 * session listeners, schedules an hourly re-login and prepares the RTC client for calls. Both
 * login stages add to one tryLogin counter, and once it passes 15 the app is either restarted or
 * an error broadcast is sent. OnDestroy logs out, detaches the listeners and unregisters the
 * receiver.
 */
package DormeVel;

import Enums.EnumAppState;
import Enums.EnumCallerType;

import Fragments.VideoChatFragment;

import Interfaces.IOnMassage;

import Utils.MyMessage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.seldelio.intercommonitorb.App;
import com.seldelio.intercommonitorb.ExceptionHandler;
import com.seldelio.intercommonitorb.GcmIntentService;
import com.seldelio.intercommonitorb.LocalData;
import com.seldelio.intercommonitorb.MainActivity;
import com.seldelio.intercommonitorb.NoConnectionActivity;
import com.seldelio.intercommonitorb.ViewManager;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.session.QBSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBPrivateChat;
import com.quickblox.chat.QBPrivateChatManager;
import com.quickblox.chat.QBSignaling;
import com.quickblox.chat.QBWebRTCSignaling;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.listeners.QBPrivateChatManagerListener;
import com.quickblox.chat.listeners.QBVideoChatSignalingManagerListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smackx.ping.PingFailedListener;

/**
 * Implements the signaling listener so that signaling channels opened by remote peers are handed
 * to the RTC client once onLoginSuccess has registered this manager.
 */
public class VideoChatManager implements QBVideoChatSignalingManagerListener {
    //region Message const
    public static final String MESSAGE_ACTIVE_CHAT = "1";
    public static final String MESSAGE_CLOSE_CHAT = "2";
    public static final String MESSAGE_GET_CALL = "3";
    public static final String MESSAGE_OPEN_DOOR = "4";
    public static final String MESSAGE_LINE_BUSY = "5";
    public static final String MESSAGE_UPDATE_BUILDING = "6";
    public static final String MESSAGE_END_CALL = "7";
    public static final String MESSAGE_OPEN_DOOR_2 = "4_2";
    public static final String MESSAGE_OPEN_DOOR_RESPONSE = "12";
    public static final String MESSAGE_OPEN_DOOR_RESPONSE_2 = "12_2";
    public static final String MESSAGE_LOAD_IMAGE = "13";
    public final static String MESSAGE_MONITOR_CALL = "14";
    public final static String MESSAGE_STOP_RING = "15";
    public final static String MESSGAE_CALL_TO_DOORMAN = "MESSGAE_CALL_TO_DOORMAN";
    public final static String MESSAGE_FOLLOW_ME_HUNGUP = "18";
    /**
     * Each of these values travels under a message property, mostly "start". MESSAGE_FOLLOW_ME is
     * matched with contains rather than equals, so a login follows it in the key: "17_doorA"
     * yields the login doorA.
     */
    public final static String MESSAGE_FOLLOW_ME = "17_";

    //endregion

    protected static final String LOCKER_NETWORK_CHANGE_LOGIN = "LOCKER_NETWORK_CHANGE_LOGIN";
    /**
     * Static so that the static isInternetConnected() can read it. It stays null until loginChat
     * first stores the QBChatService singleton, and each new manager resets it to null in the
     * constructor.
     */
    private static QBChatService chatService;
    public IOnMassage OnMessage;
    /**
     * Holds the remote user id this manager last messaged through the key/value SendMessage, or
     * resolved by login in the QBUser form of StartCall.
     */
    public int RemoteId;
    /**
     * Keeps the network receiver from starting a second login while one is in flight. Login and
     * loginChat set it. It is cleared after a successful chat login, on a REST session error, or
     * when the retry limit is reached without a restart.
     */
    protected boolean isLoginCalled = false;
    /**
     * Written only by the connectivity receiver, so it stays false until the first connectivity
     * broadcast arrives, even if the device is online.
     */
    public static boolean isInternetConnected = false;

    /**
     * Registered in the constructor for connectivity changes. On connect it may start a login, and
     * on loss it opens NoConnectionActivity.
     */
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            ConnectivityManager connMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Counts as connected if either wifi or mobile reports connected. A null NetworkInfo
            // for a type counts as not connected for that type.
            isInternetConnected = (wifi != null && wifi.isConnected()) ||
                    (mobile != null && mobile.isConnected());
            Log.e("yoob", "onReceive network cahnge isConnected" + isInternetConnected);
            if (isInternetConnected) {
                // Re-login happens only when a chat service exists but is no longer logged in.
                // Before the first loginChat, chatService is null and a reconnect does nothing
                // here.
                if (chatService != null && !chatService.isLoggedIn()) {

                    // Locks on a string constant, which is interned, so concurrent broadcasts
                    // check and set isLoginCalled one at a time.
                    synchronized (LOCKER_NETWORK_CHANGE_LOGIN) {
                        Log.e("yoob", "try enter Login");
                        // Starts a login only when none is pending and App reports the UNKNOWN
                        // state.
                        if (!isLoginCalled && App.GetState() == EnumAppState.UNKNOWN) {
                            isLoginCalled = true;
                            Log.e("yoob", "Login called after network cahnge");
                            Login();
                        }
                    }
                }
            } else {
                // NEW_TASK is added because the receiver's context is not guaranteed to be an
                // Activity, and starting an activity from a non-Activity context needs that flag.
                Intent intent2 = new Intent(context, NoConnectionActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
            }
        }
    };

    /**
     * Built in OnLoginForChat. It is attached to each remotely created private chat and is also
     * passed when SendMessage has to create a chat.
     */
    private QBMessageListener<QBPrivateChat> privateChatMessageListener;
    private QBPrivateChatManagerListener privateChatManagerListener;
    private QBPrivateChatManager privateChatManager;
    /**
     * Static caller type that only GetCallerType and SetTypeCaller touch in this class.
     */
    private static EnumCallerType TypeCaller;
    private ViewManager viewManager;
    /**
     * Built in Login from the stored id and password. Its numeric id is filled from the REST
     * session before loginChat uses it.
     */
    QBUser muser;
    /**
     * Loop flag for the check-login thread. startThreadForCheckLogin sets it and OnDestroy clears
     * it.
     */
    private boolean mIsRun;

    private Thread mThreadForCheckLogin;

    ClientSessionCallBack clientSessionCallBack;


    VideoChatFragment videoChatFragment;

    /**
     * Constructing a manager resets the static chatService, so isInternetConnected() reports false
     * until this instance logs in.
     */
    public VideoChatManager() {
        chatService = null;
        IntentFilter filters = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // This registration is undone by unregisterReceiver in OnDestroy, which does so on both of
        // its branches.
        App.GetContext().registerReceiver(networkChangeReceiver, filters);

        viewManager = App.getViewManager();
        // The fragment is shared with the view manager and later receives the video tracks of
        // sessions started by StartCall.
        videoChatFragment = new VideoChatFragment();
        viewManager.videoChatFragment = videoChatFragment;
        App.setVideoChatManger(this);
        clientSessionCallBack = App.getClientSessionCallBack();
        // A callback left by an earlier manager is first removed from the RTC client and
        // destroyed, so that only the new one gets session events. Any exception during that
        // cleanup is ignored.
        if (clientSessionCallBack != null) {
            try {
                Log.d("MIRO_QB", "VideoChatManager() clientSessionCallBack!=null ");
                QBRTCClient.getInstance(App.GetContext()).removeSessionsCallbacksListener(clientSessionCallBack);
                clientSessionCallBack.OnDestroy();
                clientSessionCallBack = null;
            } catch (Exception e) {
            }
        }
        Log.d("MIRO_QB", "VideoChatManager() new ClientSessionCallBack() ");
        clientSessionCallBack = new ClientSessionCallBack();
        App.setClientSessionCallBack(clientSessionCallBack);

    }

    /**
     * Registers only remote signaling with the RTC client and skips signaling this side created.
     */
    @Override
    public void signalingCreated(QBSignaling qbSignaling, boolean createdLocally) {
        Log.e("yb", "signalingCreated");
        if (!createdLocally) {
            QBRTCClient.getInstance(App.GetContext()).addSignaling((QBWebRTCSignaling) qbSignaling);
        }
    }

    /**
     * True only when a login has produced a logged-in chat service and the receiver last saw a
     * connection. The static field alone reflects only the network.
     */
    public static boolean isInternetConnected() {
        boolean is_connected = chatService != null && chatService.isLoggedIn() && isInternetConnected;
        Log.e("yoob", "is_connected = " + is_connected);
        return is_connected;
    }

    boolean isTryLogin = false;
    /**
     * Shared retry counter for Login and loginChat, and each call adds one. A login whose REST
     * stage succeeds therefore uses two attempts. It returns to 0 only when Login finds the
     * service already logged in or when onLoginSuccess runs.
     */
    int tryLogin = 0;
    /**
     * While true, running out of retries restarts the app, as long as the stored restart count is
     * below 5.
     */
    boolean restartOnError=true;

    /**
     * First login stage: it creates a REST session with the stored id and password and on success
     * moves to loginChat. Every REST error calls Login again at once, so repeated failures climb
     * tryLogin until the limit branch fires.
     */
    public void Login() {
        isLoginCalled = true;
        isTryLogin = true;
        tryLogin++;
        // Example: after 15 earlier attempts this call makes tryLogin 16. With 4 restarts recorded
        // the app restarts; with 5, the error broadcast is sent and the restart count is reset.
        if (tryLogin > 15) {
            if ((LocalData.getRestartCount() < 5) && (restartOnError)) {
                Log.d("MIRO_QB", "nb VideoChatManager (LocalData.getRestartCount()<2 && restartOnError) tryLogin: " + tryLogin + "  App.getConnectionState()!=App.CONNECTION_STATE_DISSCONNECTED: ");
                Log.d("MIRO_QB", "nb VideoChatManager  App.getConnectionState()!=App.CONNECTION_STATE_DISSCONNECTED:to--> ExceptionHandler.restart ");
                ExceptionHandler.restart();
            } else {

                isTryLogin = false;
                isLoginCalled = false;
                SendErrorLogin("Login createSession");
               LocalData.resetRestartCount();
            }
            App.GetContext().sendBroadcast(new Intent("ACTION_SHOW_SPPINER"));

        } else {
            // When already logged in there is nothing to do but clear the counter and hide the
            // spinner, which is how the hourly keep-alive call usually ends.
            if (chatService != null && chatService.isLoggedIn()) {
                Log.d("qbTest", "LoginTest chatService.isLoggedIn() = true   return");
                tryLogin = 0;
                App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
            } else {
                isTryLogin = true;
                App.GetContext().sendBroadcast(new Intent("ACTION_SHOW_SPPINER"));
                Log.e("yoob", "LoginTest VideoChatManger LOGIN()\n LocalData.GetQBId(): " + LocalData.GetQBId());
                muser = new QBUser(LocalData.GetQBId(), LocalData.GetQBPassword());

                QBAuth.createSession(muser).performAsync(new QBEntityCallback<QBSession>() {
                    @Override
                    public void onSuccess(QBSession session, Bundle args) {

                        Log.e("yoob", "LoginTest VideoChatManger LOGIN() onSuccess");
                        // The chat login needs the numeric user id, and here only the session
                        // supplies it.
                        muser.setId(session.getUserId());
                        loginChat();
                    }

                    @Override
                    public void onError(QBResponseException errors) {
                        Log.d("qbTest", "onSuccess Login LoginTest onError = " + errors, errors);
                        isTryLogin = false;
                        isLoginCalled = false;
                        Login();
                    }
                });
            }

        }
    }

    /**
     * Second login stage, using the same counter and limit as Login, so the 15-attempt budget
     * covers both stages together. Any error whose text lacks "logged" retries loginChat directly
     * and reuses the existing user without a new REST session.
     */
    private void loginChat() {
        isLoginCalled = true;
        isTryLogin = true;
        tryLogin++;
        if (tryLogin > 15) {
            if ((LocalData.getRestartCount() < 5) && (restartOnError)) {
                Log.d("MIRO_QB", "nb VideoChatManager (LocalData.getRestartCount()<2 && restartOnError) tryLogin: " + tryLogin + "  App.getConnectionState()!=App.CONNECTION_STATE_DISSCONNECTED: ");
                Log.d("MIRO_QB", "nb VideoChatManager  App.getConnectionState()!=App.CONNECTION_STATE_DISSCONNECTED:to--> ExceptionHandler.restart ");
                ExceptionHandler.restart();
            } else {
                isTryLogin = false;
                isLoginCalled = false;
                SendErrorLogin("Login createSession");
                LocalData.resetRestartCount();
            }
            App.GetContext().sendBroadcast(new Intent("ACTION_SHOW_SPPINER"));

        } else {
            // Stores the singleton in the static field so the receiver and isInternetConnected()
            // can check its login state.
            chatService = QBChatService.getInstance();
            chatService.login(muser, new QBEntityCallback<QBUser>() {
                @Override
                public void onSuccess(QBUser user, Bundle bundle) {
                    Log.d("qbTest", "onSuccess Login LoginTest isLoggedIn = " + chatService.isLoggedIn());
                    try {
                        // If installing the listeners throws NotLoggedInException, the exception
                        // is only logged and setup still continues to onLoginSuccess.
                        OnLoginForChat();
                        isLoginCalled = false;

                    } catch (SmackException.NotLoggedInException e) {
                        Log.e("yoob", "ex chatService LoginTest login error " + e.getMessage());
                        e.printStackTrace();
                    }
                    onLoginSuccess();
                    Intent braodcast = new Intent("ACTION_LOGIN_SUCCESS");
                    braodcast.putExtra("err", false);
                    App.GetContext().sendBroadcast(braodcast);
                }

                @Override
                public void onError(QBResponseException errors) {
                    Log.e("qbTest", " Login LoginTest onError = " + errors, errors);
                    // Error text containing "logged" is taken to mean the chat connection is
                    // already logged in, so listener setup and onLoginSuccess run as on success.
                    if (errors.toString().contains("logged")) {
                        try {
                            OnLoginForChat();
                        } catch (SmackException.NotLoggedInException e) {
                            isTryLogin = false;
                            SendErrorLogin("Login chatService.login OnLoginForChat. 1 " + e, errors);
                            Log.e("yoob", "ex chatService LoginTest login error " + e.getMessage());
                            e.printStackTrace();
                        }
                        onLoginSuccess();
                    } else {
                        isTryLogin = false;
                        loginChat();
                    }
                }
            });
        }
    }

    /**
     * Each listener is removed before it is added, so repeated logins, such as the hourly one, do
     * not register this manager or the session callback twice.
     */
    @SuppressLint("NewApi")
    void onLoginSuccess() {
        Log.d("qbTest", "onLoginSuccess start");
        isTryLogin = false;
        tryLogin = 0;
        QBChatService.getInstance().getVideoChatWebRTCSignalingManager().removeSignalingManagerListener(this);
        QBRTCClient.getInstance(App.GetContext()).removeSessionsCallbacksListener(clientSessionCallBack);
        QBChatService.getInstance().getVideoChatWebRTCSignalingManager()
                .addSignalingManagerListener(VideoChatManager.this);
        QBRTCClient.getInstance(App.GetContext()).addSessionCallbacksListener(clientSessionCallBack);

        Log.d("qbTest", "onLoginSuccess to--> keepQuickbloxAliveSet");
        // Restarts the hourly re-login schedule before the ping listener and the chat
        // configuration are set up.
        keepQuickbloxAliveSet();
        initPingListener();

        QBChatService.getInstance();
        // Sets a 60 presence interval, then enables keep-alive and reconnection through the chat
        // configuration builder.
        QBChatService.setDefaultAutoSendPresenceInterval(60);

        QBChatService.ConfigurationBuilder chatServiceConfigurationBuilder = new QBChatService.ConfigurationBuilder();

        chatServiceConfigurationBuilder.setKeepAlive(true);
        QBChatService.setConfigurationBuilder(chatServiceConfigurationBuilder);
        QBChatService.getInstance().setReconnectionAllowed(true);

        // Tells the RTC client to start handling calls, using the listeners attached just above.
        QBRTCClient.getInstance(App.GetContext()).prepareToProcessCalls();
        App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
        Intent braodcast = new Intent("ACTION_LOGIN_SUCCESS");
        braodcast.putExtra("err", false);

        App.GetContext().sendBroadcast(braodcast);
        // Hands this manager to the callback last, after the login and call setup is done.
        clientSessionCallBack.SetMananger(this);

    }

    /**
     * Creates the ping alarm manager for the app context and adds a listener that only logs failed
     * pings and does not trigger a re-login.
     */
    private void initPingListener() {
        Log.d("MIRO_QB", "VideoChatManager initPingListener qbConfig start ");
        ChatPingAlarmManager.onCreate(App.GetContext());

        ChatPingAlarmManager.getInstanceFor().addPingListener(new PingFailedListener() {
            @Override
            public void pingFailed() {
                Log.d("MIRO_QB", "VideoChatManager initPingListener qbConfig pingFailed Ping chat server failed");
            }

        });
    }

    /**
     * Single-thread scheduler created once and reused. Each keepQuickbloxAliveSet call first
     * cancels the previous future, so only one hourly task is scheduled.
     */
    ScheduledExecutorService exec;
    ScheduledFuture<?> scheduledFuture;

    /**
     * Schedules the keep-alive with both its initial delay and its period set to one hour, so the
     * first re-check runs an hour after login rather than immediately.
     */
    private void keepQuickbloxAliveSet() {
        Log.d("qbTest", "keepQuickbloxAliveSet");
        if (scheduledFuture != null) {
            try {
                scheduledFuture.cancel(true);
            } catch (Exception e) {
            }
        }
        if (exec == null)
            exec = Executors.newScheduledThreadPool(1);
        Runnable runnable = new Runnable() {
            public void run() {
                Log.d("qb", "keepQuickbloxAliveSet to--> keepQuickbloxAlive");
                keepQuickbloxAlive();
            }
        };

        // re-check the login every hour
        scheduledFuture = exec.scheduleAtFixedRate(runnable, 1,
                1, TimeUnit.HOURS);
    }

    /**
     * Runs on the scheduler thread. Login returns quickly when the chat service is still logged
     * in, and otherwise starts a full two-stage login.
     */
    private void keepQuickbloxAlive() {
        Log.d("qbTest", "keepQuickbloxAlive to--> Login");
        Login();
    }

    /**
     * Handles a MESSAGE_FOLLOW_ME message. It sends a push to the given login, resolves that login
     * to a numeric id with a blocking lookup, records the id as the current partner and starts a
     * video call with the given seconds value. Any failure is only logged.
     */
    private void StartCallFollowMe(String user_qblogin_sender, int sec) {
        App.toast(MainActivity.mainActivity, "StartCallFollowMe ");
        try {
            QBManager.SendPushNotification(user_qblogin_sender, App.I_GCM_ACTION_CALL_ASK);
            QBUser user = QBUsers.getUserByLogin(user_qblogin_sender).perform();
            int QBid = user.getId();
            Log.e("MIRO_QB","folloeMe StartCallFollowMe to-->StartCall & SendPushNotification I_GCM_ACTION_CALL_ASK: QBid" + QBid);
            // Setting CurrentQBId makes this user the active partner, whose qbid the
            // MESSAGE_ACTIVE_CHAT branch compares against the sender's.
            ClientSessionCallBack.CurrentQBId = String.valueOf(QBid);
            StartCall(QBid, sec);
        } catch (QBResponseException e) {
            Log.e("MIRO_QB", "folloeMe StartCallFollowMe error 1", e);
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("MIRO_QB", "folloeMe StartCallFollowMe error 2", e);
            e.printStackTrace();
        }
    }


    /**
     * Starts a one-to-one video call. The opponent list holds only the given id, and the user info
     * carries the caller's stored id and a "type" string.
     */
    public void StartCall(int user_id_sender, int sec) {
        Log.d("MIRO_QB", "StartCall 1");

        try {
            QBRTCTypes.QBConferenceType qbConferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;

            List<Integer> opponents = new ArrayList<Integer>();
            opponents.add(user_id_sender);

            Map<String, String> userInfo = new HashMap<>();
            userInfo.put("user", LocalData.GetQBId());

            // The type value joins "2", the seconds, the caller id and the full name with
            // underscores. For example, sec 60, id 123 and name First Last give "2_60_123_First
            // Last".
            userInfo.put("type", "2_" + sec + "_" + LocalData.GetQBId() + "_" + LocalData.GetName() + " " + LocalData.GetLastName());

            QBRTCClient client = QBRTCClient.getInstance(App.GetContext());
            QBRTCSession session = client.createNewSessionWithOpponents(opponents, qbConferenceType);


            // Records the session on the shared callback and republishes that callback through
            // App, whose getter then supplies the session listener for this call.
            clientSessionCallBack.CurrentSession = session;
            App.setClientSessionCallBack(clientSessionCallBack);

            session.addSessionCallbacksListener(App.getClientSessionCallBack());
            // Video tracks go to the fragment created in the constructor.
            session.addVideoTrackCallbacksListener(videoChatFragment);
            session.startCall(userInfo);
            App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
            clientSessionCallBack.ShowMessage("Call Send");
        } catch (Exception e) {
            Log.e("MIRO_QB", "StartCall 1", e);

            App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
            clientSessionCallBack.ShowMessage(e.getMessage());
        }

    }


    /**
     * Resolves the user by login under a fresh REST session, stores the id in RemoteId and
     * delegates to the id-based StartCall. A lookup error sends a login-error broadcast and hides
     * the spinner, while a session error is only logged.
     */
    public void StartCall(final QBUser qbUser, final int sec) {
        Log.e("MIRO_QB", "StartCall 2");
        QBAuth.createSession().performAsync(new QBEntityCallback<QBSession>() {
            @Override
            public void onSuccess(QBSession session, Bundle args) {
                QBUsers.getUserByLogin(qbUser.getLogin()).performAsync(new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser user, Bundle args) {
                        RemoteId = user.getId();
                        StartCall(user.getId(), sec);
                    }

                    @Override
                    public void onError(QBResponseException errors) {
                        SendErrorLogin("StartCall createSession", errors);
                        App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));

                        Log.e("MIRO_QB", "StartCall 2 1", errors);
                    }
                });
            }

            @Override
            public void onError(QBResponseException errors) {
                Log.e("MIRO_QB", "StartCall 2 2", errors);
            }
        });
    }

    /**
     * Reports a failure through the ACTION_ERROR_LOGIN_QUICK_BLOX broadcast, with the text under
     * the "error" extra.
     */
    void SendErrorLogin(String error) {
        Intent intent = new Intent("ACTION_ERROR_LOGIN_QUICK_BLOX");
        intent.putExtra("error", error);
        App.GetContext().sendBroadcast(intent);
    }

    /**
     * Appends the exception text as ExceptionHandler formats it, giving for example "StartCall
     * createSession: " followed by that text.
     */
    void SendErrorLogin(String error, Throwable e) {
        String s = error + ": " + ExceptionHandler.getExceptionString(e);
        Intent intent = new Intent("ACTION_ERROR_LOGIN_QUICK_BLOX");
        intent.putExtra("error", s);
        App.GetContext().sendBroadcast(intent);
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the manager.
     * ShowToastMessage posts through it, so callbacks running on other threads can request a
     * toast.
     */
    Handler handleToast = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(App.GetContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    void ShowToastMessage(String mesage) {
        handleToast.obtainMessage(0, mesage).sendToTarget();
    }

    /**
     * Replaces any earlier private-chat manager listener, so repeated logins leave only one. The
     * new manager listener attaches the message listener to each chat a remote user opens. Chats
     * this side opens get it through createChat in SendMessage.
     */
    private void OnLoginForChat() throws SmackException.NotLoggedInException {
        if (privateChatManager != null && privateChatManagerListener != null)
            privateChatManager.removePrivateChatManagerListener(privateChatManagerListener);
        privateChatMessageListener = new QBMessageListener<QBPrivateChat>() {


            @Override
            public void processMessage(QBPrivateChat privateChat, QBChatMessage chatMessage) {
                // A message without a "start" property keeps the empty key, which matches no code
                // and falls through to the plain-text branch.
                String key = "";
                if (chatMessage.getProperties().containsKey("start"))
                    key = chatMessage.getProperties().get("start");

                Log.d("tamErrorTest", "VideoChatManager callTest processMessage start: " + key);

                if (key.equals(MESSAGE_LINE_BUSY)) {
                    App.GetContext().sendBroadcast(new Intent("ACTION_NOTIFY_LINE_BUSY"));

                } else if (key.equals(MESSAGE_OPEN_DOOR_RESPONSE)) {
                    App.GetContext().sendBroadcast(new Intent("ACTION_DOOR_OPEN_RESPONSE"));
                } else if (key.equals(MESSAGE_OPEN_DOOR_RESPONSE_2)) {
                    App.GetContext().sendBroadcast(new Intent("ACTION_DOOR_OPEN_RESPONSE_2"));
                } else if (key.equals(MESSAGE_LOAD_IMAGE)) {
                    LocalData.SetIsNeedToLoadImage();
                    App.GetContext().sendBroadcast(new Intent("ACTION_LOAD_IMAGE"));
                } else if (key.equals(MESSAGE_MONITOR_CALL)) {
                    LocalData.setFromPush(false);
                    Log.e("yoob", chatMessage.isDelayed() + " App.ACTION_MONITOR_CALL com.seldelio.intercommonitorb.ACTION_MONITOR_CALL");
                    // The push flag is always cleared, but only messages that are not delayed pass
                    // their "data" property on to the push handling.
                    if (!chatMessage.isDelayed()) {

                        GcmIntentService.onMessageReceivedDo(chatMessage.getProperties().get("data"));
                    }
                } else if (key.equals(MESSAGE_STOP_RING)) {

                    App.GetContext().sendBroadcast(new Intent("ACTION_STOP_RING"));

                } else if (key.equals(MESSAGE_CLOSE_CHAT)) {

                    Log.d("tamErrorTest", "VideoChatManager callTest processMessage MESSAGE_CLOSE_CHAT to-->GoToMainPage");
                    // A MESSAGE_CLOSE_CHAT from the partner returns the UI to the main page.
                    viewManager.GoToMainPage();
                } else if (key.contains(MESSAGE_FOLLOW_ME)) {
                    // the part after "17_" is the login of the user to call
                    Log.e("MIRO_QB", "folloeMe recived MESSAGE_FOLLOW_ME  to--> StartCallFollowMe " + key.split(MESSAGE_FOLLOW_ME)[1]);

                    // This branch comes after the exact-match codes, and because it uses contains,
                    // any key holding "17_" reaches it. split gives the text after the first
                    // "17_", and the 60 becomes the seconds field of the call's type string.
                    StartCallFollowMe(key.split(MESSAGE_FOLLOW_ME)[1], 60);

                } else if (key.equals(MESSAGE_ACTIVE_CHAT)) {
                    // An empty CurrentQBId means no partner is set, so the sender's qbid is
                    // adopted. A different qbid while a partner is set gets a MESSAGE_LINE_BUSY
                    // reply and no chat view. The same qbid falls through and opens the chat view.
                    if (ClientSessionCallBack.CurrentQBId.equals("")) {
                        ClientSessionCallBack.CurrentQBId = chatMessage.getProperties().get("qbid");
                        Log.e("yooob", "key : if 1 " + key);

                    } else if (!ClientSessionCallBack.CurrentQBId.equals(chatMessage.getProperties().get("qbid"))) {
                        Log.d("yooob", "callTestt 1 to--> MESSAGE_LINE_BUSY  chatMessage.getProperties().get(\"qbid\"): " + chatMessage.getProperties().get("qbid") + " ClientSessionCallBack.CurrentQBId: " + ClientSessionCallBack.CurrentQBId);
                        SendMessage(chatMessage.getSenderId(), "start", VideoChatManager.MESSAGE_LINE_BUSY);
                        return;

                    }
                    Log.d("chatTest", "key : if 3 " + key);
                    viewManager.GoToChatFragment(chatMessage.getSenderId(), chatMessage.getProperties().get("name"));
                } else {

                    // Any other key, including the "0" that the text form of SendMessage uses, is
                    // passed on as an incoming text message if a handler is set.
                    Log.e("MIRO_QB", "privateChatMessageListener processMessage else to--> OnMessage.OnMessage(mymessage):   (OnMessage != null); " + (OnMessage != null) + "    chatMessage.getBody: " + chatMessage.getBody());
                    MyMessage mymessage = new MyMessage();

                    mymessage.isIncoming = true;
                    mymessage.Message = chatMessage.getBody();
                    if (OnMessage != null)
                        OnMessage.OnMessage(mymessage);
                }
            }

            @Override
            public void processError(QBPrivateChat privateChat, QBChatException error, QBChatMessage originMessage) {
                Log.e("MIRO_QB", "privateChatMessageListener processMessage error; " + error);
            }
        };

        privateChatManagerListener = new QBPrivateChatManagerListener() {
            @Override
            public void chatCreated(final QBPrivateChat privateChat, final boolean createdLocally) {
                // Wires only chats that a remote user opened.
                if (!createdLocally)
                    privateChat.addMessageListener(privateChatMessageListener);
            }
        };
        privateChatManager = QBChatService.getInstance().getPrivateChatManager();
        privateChatManager.addPrivateChatManagerListener(privateChatManagerListener);
    }

    /**
     * Sends text with start "0" so the receiver treats it as plain text, reusing or creating the
     * private chat, then echoes it to OnMessage as an outgoing message. Any exception ends the
     * send without a report.
     */
    public void SendMessage(String message, int opponentId) {
        QBChatMessage chatMessage = null;
        try {
            chatMessage = new QBChatMessage();
            chatMessage.setBody(message);
            chatMessage.setProperty("start", "0");
            QBPrivateChat privateChat = privateChatManager.getChat(opponentId);
            if (privateChat == null)
                privateChat = privateChatManager.createChat(opponentId, privateChatMessageListener);
            privateChat.sendMessage(chatMessage);
            MyMessage mymessage = new MyMessage();
            mymessage.isIncoming = false;
            mymessage.Message = message;
            OnMessage.OnMessage(mymessage);
        } catch (SmackException.NotConnectedException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Sends a control message with an empty body, where the key/value pair carries the code. It
     * also sends the sender's name and qbid, which the receiving side reads in its
     * MESSAGE_ACTIVE_CHAT branch. The recipient is recorded as RemoteId.
     */
    public void SendMessage(int remoteQbUserId, String key, String value) {
        QBChatMessage chatMessage = null;
        Log.d("SendMessageCallId", " VideoChatManager OPEN_DOOR SendMessage SendMessageTest remoteQbUserId: " + remoteQbUserId);
        try {
            this.RemoteId = remoteQbUserId;
            chatMessage = new QBChatMessage();
            chatMessage.setBody("");
            chatMessage.setProperty(key, value);
            chatMessage.setProperty("name", LocalData.GetName() + " " + LocalData.GetLastName());
            chatMessage.setProperty("qbid", LocalData.GetQBId());

            // Reuses an open chat with this user, or else creates one that carries the shared
            // message listener, so replies on it are routed too.
            QBPrivateChat privateChat = privateChatManager.getChat(remoteQbUserId);
            if (privateChat == null)
                privateChat = privateChatManager.createChat(remoteQbUserId, privateChatMessageListener);
            privateChat.sendMessage(chatMessage);
            MyMessage mymessage = new MyMessage();
            mymessage.isIncoming = false;
            mymessage.Message = "";
        } catch (SmackException.NotConnectedException e) {
            Log.e("SendMessageCallId", " VideoChatManager OPEN_DOOR SendMessage SendMessageTest error 1: " + e);
        } catch (Exception e) {
            Log.e("SendMessageCallId", " VideoChatManager OPEN_DOOR SendMessage SendMessageTest error 2: " + e);
        }
    }


    public static EnumCallerType GetCallerType() {
        return TypeCaller;
    }

    public static void SetTypeCaller(EnumCallerType typeCaller) {
        TypeCaller = typeCaller;
    }

    /**
     * Stops the check-login thread. When logged in, it logs out, detaches the chat, signaling and
     * session listeners and destroys the callback. The receiver is unregistered on both branches,
     * and any exception is only logged.
     */
    public void OnDestroy() {
        try {
            mIsRun = false;
            if (mThreadForCheckLogin != null && mThreadForCheckLogin.isAlive()) {
                mThreadForCheckLogin.interrupt();
            }

            if (QBChatService.getInstance().isLoggedIn()) {
                try {
                    QBChatService.getInstance().logout();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
                if (privateChatManager != null && privateChatManagerListener != null)
                    privateChatManager.removePrivateChatManagerListener(privateChatManagerListener);
                QBChatService.getInstance().getVideoChatWebRTCSignalingManager().removeSignalingManagerListener(this);
                QBRTCClient.getInstance(App.GetContext()).removeSessionsCallbacksListener(clientSessionCallBack);

                App.GetContext().unregisterReceiver(networkChangeReceiver);
                if (clientSessionCallBack != null)
                    clientSessionCallBack.OnDestroy();
            } else {
                App.GetContext().unregisterReceiver(networkChangeReceiver);
            }
        } catch (Exception e) {
            Log.e("yoob", "Error ondestroyQB " + e.getMessage());
        }
    }

    /**
     * Calls Login every 30 minutes until mIsRun is cleared. The flag is checked again after each
     * sleep, so an interrupt from OnDestroy ends the sleep early and stops the loop without
     * another login.
     */
    void startThreadForCheckLogin() {
        mIsRun = true;
        mThreadForCheckLogin = new Thread() {
            public void run() {
                while (mIsRun) {
                    try {
                        Thread.sleep(30 * 60 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mIsRun) {
                        Login();
                    }
                }
            }
        };
        mThreadForCheckLogin.start();
    }

}
