/*
 * Runs a timed text chat with one remote user. Before onCreateView, callers must supply the
 * manager through setChatManager and the target through SetRemoteTargetId, because onCreateView
 * registers this fragment as chatManager.OnMessage. Incoming messages pass from OnMessage to
 * handlerMessage and are appended on the UI thread, and outgoing text goes to
 * chatManager.SendMessage with the target id. onStart and onStop come in pairs: the screen-on
 * flag, the tick receivers, timer.Start(30), and MESSAGE_ACTIVE_CHAT versus MESSAGE_CLOSE_CHAT
 * sent to the target.
 */
package Fragments;

import Adapters.MessageAdapter;

import Enums.EnumCallerType;

import Interfaces.IBackFragment;
import Interfaces.IOnMassage;

import DormeVel.VideoChatManager;

import Utils.MyMessage;
import Utils.TimerDown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelio.intercommonitorb.App;
import com.seldelio.intercommonitorb.MainActivity;
import com.seldelio.intercommonitorb.R;
import com.seldelio.intercommonitorb.ViewManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ChatFragment extends Fragment implements IBackFragment, IOnMassage {
    VideoChatManager chatManager;
    private View view;
    private ViewManager viewManager;
    ArrayList<MyMessage> messageArray = new ArrayList<>();


    ListView lvMessage;
    MessageAdapter adapter;
    int target = 0;
    TimerDown timer = new TimerDown();
    TextView tvTick;
    private String senderName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.chat_fragment, container, false);
        // Needs chatManager to be set beforehand; from here on, incoming messages are routed to
        // OnMessage.
        chatManager.OnMessage = this;
        viewManager = App.getViewManager();
        final EditText etMessage = (EditText) view.findViewById(R.id.etMessage);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(senderName);
        Button btnSend = (Button) view.findViewById(R.id.btnSend);
        Button btnStop = (Button) view.findViewById(R.id.btnStop);
        lvMessage = (ListView) view.findViewById(R.id.lvMessage);
        adapter = new MessageAdapter(getActivity(), messageArray);

        // Focus is requested before keyboardUp so the keyboard types into the message field.
        etMessage.requestFocus();
        keyboardUp();


        lvMessage.setAdapter(adapter);


        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewManager.GoToMainPage();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = etMessage.getText().toString();
                // Empty input sends nothing and leaves the field as it is; otherwise the text goes
                // to target and the field is cleared.
                if (message == null || message.equals(""))
                    return;
                chatManager.SendMessage(message, target);
                etMessage.setText("");
            }
        });
        ImageButton btnOpen2 = (ImageButton) view.findViewById(R.id.btnOpen2);

        ImageButton btnOpen = (ImageButton) view.findViewById(R.id.btnOpen);
        // Open buttons exist only for ENTRANCE callers. Here btnOpen2 asks for confirmation and
        // then broadcasts ACTION_OPEN_DOOR_2, while btnOpen broadcasts ACTION_OPEN_DOOR at once;
        // both broadcasts are limited to this app's package.
        if (VideoChatManager.GetCallerType() == EnumCallerType.ENTRANCE) {
            btnOpen2.setVisibility(View.VISIBLE);
            btnOpen2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("SendMessageCallId", "ChatFragment OPEN_DOOR setOnClickListener  ");
                    App.alertUserWithTitleAndMessage(getActivity(), getString(R.string.confirm_click), getString(R.string.confirm_click_open_gate), getString(R.string.open_gate), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("SendMessageCallId", "ChatFragment OPEN_DOOR SentdUpdateIn  ");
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
                public void onClick(View view) {

                    Intent intent = new Intent("ACTION_OPEN_DOOR");
                    intent.setPackage(getActivity().getPackageName());
                    getActivity().sendBroadcast(intent);
                }
            });
        } else {
            btnOpen.setVisibility(View.GONE);
            btnOpen2.setVisibility(View.GONE);
        }

        tvTick = (TextView) view.findViewById(R.id.tvTick);
        return view;
    }

    @Override
    public void OnMessage(MyMessage message) {
        Log.d("zionErrorTest", "ChatFragment callTest processMessage OnMessage to--> handlerMessage message: " + message);
        // Hands the message to handlerMessage as msg.obj, so OnMessage can be called from any
        // thread.
        handlerMessage.obtainMessage(0, message).sendToTarget();
    }

    /**
     * Appends on the UI thread and scrolls to the newest item. For example, after a fourth message
     * is added the count is 4 and the list scrolls to position 3.
     */
    Handler handlerMessage = new Handler() {
        @Override
        public void handleMessage(final Message msg) {

            Log.d("zionErrorTest", "ChatFragment callTest processMessage OnMessage msg.obj:" + msg.obj);
            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.add((MyMessage) msg.obj);
                    adapter.notifyDataSetChanged();
                    lvMessage.smoothScrollToPosition(adapter.getCount() - 1);
                }
            });



        }
    };


    public void keyboardUp() {
        Log.d("keyboard", "keyboardUp");
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips keyboard visibility rather than forcing the keyboard to show.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }


    @Override
    public int GetIndexack() {
        return 4;
    }

    @Override
    public Fragment GetFragment() {
        return this;
    }

    @Override
    public int GetTag() {
        return 4;
    }

    public void setChatManager(VideoChatManager videoChatManager) {
        chatManager = videoChatManager;
    }

    /**
     * remoteQbUserId becomes the target of every SendMessage call, and senderName fills tvName in
     * onCreateView, so set both first.
     */
    public void SetRemoteTargetId(int remoteQbUserId, String senderName) {
        target = remoteQbUserId;
        this.senderName = senderName;
    }

    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        // With nothing focused there is no window token to use, so the keyboard is left alone.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onStop() {
        hideKeyboard();
        timer.Stop();

        // These calls assume onStart registered both receivers; unregistering a receiver that is
        // not registered throws.
        getContext().unregisterReceiver(receiverTick);
        getContext().unregisterReceiver(receiverTickFinish);
        // Tells the target the chat has closed, then clears the adapter so a restarted chat shows
        // no old messages.
        chatManager.SendMessage(target, "start", VideoChatManager.MESSAGE_CLOSE_CHAT);
        adapter.clear();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    public void onStart() {

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getContext().registerReceiver(receiverTickFinish, new IntentFilter("ACTION_TICK_FINISH"));
        getContext().registerReceiver(receiverTick, new IntentFilter("ACTION_TICK"));
        // Thirty is passed to TimerDown. receiverTick shows each tick string in tvTick, and
        // receiverTickFinish returns to the main page.
        timer.Start(30);
        chatManager.SendMessage(target, "start", VideoChatManager.MESSAGE_ACTIVE_CHAT);
        super.onStart();


    }

    BroadcastReceiver receiverTick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tick = intent.getStringExtra("tick");
            tvTick.setText(tick);
        }
    };

    BroadcastReceiver receiverTickFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewManager.GoToMainPage();
        }
    };


    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // After detaching, sets the support Fragment's private mChildFragmentManager to null
            // by reflection. If the field is missing or inaccessible, the exception is rethrown as
            // a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
