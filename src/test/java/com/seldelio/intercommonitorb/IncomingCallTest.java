/*
 * Each test builds a Device with a registered monitor and signs in two entrance panels as
 * QBFarSide sessions. It opens a ring window around now and looks up the monitor's user id. A call
 * arrives either as a push handed to GcmIntentService or as a chat message whose "start" property
 * carries a code. The tests then check the fragment MainActivity shows, the messages panels
 * received, toasts, logs and the call database, and every helper pumps the device so the checks
 * see the result.
 */
package com.seldelio.intercommonitorb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DataBases.DBCall;

import DormeVel.ClientSessionCallBack;

import Enums.EnumAppState;

import Fragments.CallFragment;
import Fragments.ChatFragment;
import Fragments.MainFragment;
import Fragments.ReportEntryFragment;
import Fragments.VideoChatFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quickblox.QBFarSide;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.users.QBUsers;
import com.quickblox.videochat.webrtc.QBRTCSession;

import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Incoming calls, answering them, the panel's messages, the call log. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /**
     * Built fresh for each test and closed afterwards, so its server stops.
     */
    Device device;
    QBFarSide mainEntrance, backEntrance;
    /**
     * The chat user id of login 20001, to which panel messages are sent.
     */
    int monitorId;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        mainEntrance = QBFarSide.signIn("30001", "panel30001");
        backEntrance = QBFarSide.signIn("30002", "panel30002");
        device.registeredMonitor();
        // Two minutes either side of now, so pushed calls ring unless a test narrows the window.
        window(-2, 2);
        monitorId = QBUsers.getUserByLogin("20001").perform().getId();
    }

    @After
    public void tearDown() {
        device.close();
    }

    /** The ring window, in minutes from now. */
    private void window(int from, int to) {
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        // Times are stored as HH:mm. A from later than to gives a window that runs through
        // midnight, as ringRule uses.
        LocalData.SetTimeFrom(LocalTime.now().plusMinutes(from).format(hhmm));
        LocalData.SetTimeTo(LocalTime.now().plusMinutes(to).format(hhmm));
    }

    private String call(QBFarSide panel, String sender) {
        // The panel's id sets user_id_sender, while the sender field is passed separately, so a
        // test can send a call that names the monitor's own login, 20001.
        return "{\"sender\":\"" + sender + "\",\"action\":1,\"user_id_sender\":" + panel.getId()
                + ",\"sender_name\":\"Main entrance\",\"entrance_id\":1,\"caller_type\":0}";
    }

    private void push(String alert) {
        // A new GcmIntentService is created for each message and gets the payload under the
        // "Alert" key.
        Robolectric.buildService(GcmIntentService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("monitor").addData("Alert", alert).build());
        device.pump();
    }

    private void panelSays(QBFarSide panel, String start, String body) {
        Map<String, String> properties = new HashMap<>();
        properties.put("start", start);
        properties.put("qbid", panel == backEntrance ? "30002" : "30001");
        // start holds the code, qbid the panel's login, data a call payload, and body the message
        // text.
        properties.put("data", call(panel, "30001"));
        panel.send(monitorId, body, properties);
        device.pump();
    }

    private View view(int id) {
        // Looks in the fragment MainActivity shows, after a pump.
        return device.fragment().getView().findViewById(id);
    }

    private boolean received(QBFarSide side, String start) {
        // True once the side has received any message whose start property equals the code.
        for (QBChatMessage message : side.received())
            if (start.equals(message.getProperties().get("start")))
                return true;
        return false;
    }

    private boolean screenKeptOn() {
        // Reads the flags of the top activity's window.
        return (device.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private long logged(String tag, String text) {
        // Counts the log lines for the tag that contain the text, so a handler that ran twice
        // gives 2.
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    private void ringFromMainEntrance() {
        push(call(mainEntrance, "30001"));
        assertTrue(device.fragment() instanceof CallFragment);
    }

    @Test
    public void pushRingsWithTheCallerAndItsPictureAndLogsTheCall() {
        ringFromMainEntrance();
        assertEquals("Main entrance", ((TextView) view(R.id.tvSender)).getText().toString());
        ImageView picture = (ImageView) view(R.id.imgSender);
        // The picture loads in the background, so the test waits for it; the call is then saved
        // once, with the entrance name as its source.
        device.until(() -> picture.getDrawable() != null);
        assertEquals(1, DBCall.GetAll().size());
        assertEquals("Main entrance", DBCall.GetAll().get(0).From);
    }

    @Test
    public void panelMessage14Rings() {
        panelSays(mainEntrance, "14", "");
        assertTrue(device.fragment() instanceof CallFragment);
    }

    @Test
    public void ringRule() {
        // With silence mode on, a call inside the window leaves the main screen shown.
        LocalData.SetIsSilenceMode(true);
        push(call(mainEntrance, "30001"));
        assertTrue(device.fragment() instanceof MainFragment);
        LocalData.SetIsSilenceMode(false);

        // At 10:00 this window runs from 10:02 through midnight to 09:58, so it does not hold now,
        // and the call does not ring.
        window(2, -2);
        push(call(mainEntrance, "30001"));
        assertTrue(device.fragment() instanceof MainFragment);

        // A call whose sender is the monitor's own login also leaves the main screen.
        push(call(mainEntrance, "20001"));
        assertTrue(device.fragment() instanceof MainFragment);

        // At 10:00 this window runs from 09:58 through midnight to 09:57, so it holds every minute
        // but one, now included, and the call rings.
        window(-2, -3);
        push(call(mainEntrance, "30001"));
        assertTrue(device.fragment() instanceof CallFragment);
    }

    @Test
    public void answerByVideo() throws Exception {
        ringFromMainEntrance();
        // Answering by video rings the panel; once the panel accepts, the video screen shows and
        // the screen is kept on.
        view(R.id.btnVideoChat).performClick();
        device.until(() -> mainEntrance.ringing() != null);
        mainEntrance.accept();
        device.pump();
        assertTrue(device.fragment() instanceof VideoChatFragment);
        assertTrue(screenKeptOn());
        QBRTCSession session = App.getClientSessionCallBack().CurrentSession;

        View ptt = view(R.id.pttButton);
        // Holding push-to-talk enables audio only while it is pressed; the mic button then turns
        // audio on.
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(session.getMediaStreamManager().isAudioEnabled());
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(session.getMediaStreamManager().isAudioEnabled());
        view(R.id.btnMic).performClick();
        device.pump();
        assertTrue(session.getMediaStreamManager().isAudioEnabled());
        AudioManager audio = device.app.getSystemService(AudioManager.class);
        // The speaker button flips whatever state it found.
        boolean speaker = audio.isSpeakerphoneOn();
        view(R.id.btnSpkr).performClick();
        device.pump();
        assertEquals(!speaker, audio.isSpeakerphoneOn());

        device.server.stop();                         // a door request that fails can be tried again
        view(R.id.btnOpen).performClick();
        // Waits until the button is enabled again, then retries against the restarted server.
        device.until(() -> view(R.id.btnOpen).isEnabled());
        NetworkService.URL_SERVER = device.server.start();
        view(R.id.btnOpen).performClick();
        // The door request reaches the panel as "4"; the gate, after its dialog is confirmed, as
        // "4_2".
        device.until(() -> received(mainEntrance, "4"));
        view(R.id.btnOpen2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.until(() -> received(mainEntrance, "4_2"));

        // Ending the call hangs up the panel, returns to the main screen and clears
        // keep-screen-on.
        view(R.id.btnEnd).performClick();
        device.pump();
        assertTrue(device.fragment() instanceof MainFragment);
        assertTrue(mainEntrance.hungUp());
        assertFalse(screenKeptOn());
    }

    @Test
    public void answerByChat() {
        // Answering by chat sends the panel "1" and shows ChatFragment.
        ringFromMainEntrance();
        view(R.id.btnChat).performClick();
        device.pump();
        assertTrue(device.fragment() instanceof ChatFragment);
        assertTrue(received(mainEntrance, "1"));

        TextView text = (TextView) view(R.id.etMessage);
        // Send is clicked once with empty text first; the list still counts only two rows, "hello"
        // and the panel's reply.
        view(R.id.btnSend).performClick();
        text.setText("hello");
        view(R.id.btnSend).performClick();
        panelSays(mainEntrance, "0", "who is it?");
        ListView list = (ListView) view(R.id.lvMessage);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("hello", mainEntrance.received().get(mainEntrance.received().size() - 1).getBody());

        view(R.id.btnOpen).performClick();
        device.until(() -> received(mainEntrance, "4"));
        // 31 seconds after the door request, the chat has closed, main shows, and the panel has
        // received "2".
        device.later(Duration.ofSeconds(31));
        assertTrue(device.fragment() instanceof MainFragment);
        assertTrue(received(mainEntrance, "2"));
    }

    @Test
    public void doorOpensWhileRingingOnlyForARegisteredDevice() {
        // While ringing, the door request reaches the panel. With the stored device id set to
        // "unknown", the same button ends in the toast the test waits for.
        ringFromMainEntrance();
        view(R.id.btnOpen).performClick();
        device.until(() -> received(mainEntrance, "4"));

        LocalData.SetDeviceId("unknown");
        view(R.id.btnOpen).performClick();
        device.until(() -> "משתמש לא מורשה".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ringTimesOutAsAMissedCallAndStopsOnPanelMessage15() {
        ringFromMainEntrance();
        // The ring time from LocalData plus one second. The missed call names the entrance, and
        // GoToMainPage is logged exactly once, so the timeout moves to the main screen a single
        // time.
        device.later(Duration.ofSeconds(LocalData.GetRingTime() + 1));
        assertTrue(device.fragment() instanceof MainFragment);
        assertTrue(LocalData.GetMissedCall().endsWith("Main entrance"));
        assertEquals(1, logged("zionError", "handleMessage to-->  GoToMainPage"));
        assertFalse(screenKeptOn());

        // Leaving the ringing screen and coming back keeps its time limit.
        LocalData.SetMissedCall("");
        App.SetState(EnumAppState.UNKNOWN, "test");
        ringFromMainEntrance();
        device.leaveAndReturn();
        device.later(Duration.ofSeconds(LocalData.GetRingTime() + 1));
        assertTrue(device.fragment() instanceof MainFragment);
        assertTrue(LocalData.GetMissedCall().endsWith("Main entrance"));

        App.SetState(EnumAppState.UNKNOWN, "test");
        ringFromMainEntrance();
        // Code "15" stops the ring and returns to the main screen.
        panelSays(mainEntrance, "15", "");
        assertTrue(device.fragment() instanceof MainFragment);
    }

    @Test
    public void panelMessages() {
        // Codes "12" and "12_2" show the door-opened and gate-opened toasts.
        panelSays(mainEntrance, "12", "");
        assertEquals(device.app.getString(R.string.door_opened), ShadowToast.getTextOfLatestToast());
        panelSays(mainEntrance, "12_2", "");
        assertEquals(device.app.getString(R.string.gate_opened), ShadowToast.getTextOfLatestToast());

        // "1" from the main entrance opens the chat. "1" from the back entrance during that chat
        // is answered with "5", and only the main entrance's text adds a row. "2" then ends the
        // chat.
        panelSays(mainEntrance, "1", "");
        assertTrue(device.fragment() instanceof ChatFragment);
        panelSays(backEntrance, "1", "");
        assertTrue(received(backEntrance, "5"));
        panelSays(mainEntrance, "0", "open please");
        assertEquals(1, ((ListView) view(R.id.lvMessage)).getAdapter().getCount());
        panelSays(mainEntrance, "2", "");
        assertTrue(device.fragment() instanceof MainFragment);

        ClientSessionCallBack.CurrentQBId = "";
        App.SetState(EnumAppState.UNKNOWN, "test");
        ringFromMainEntrance();
        // After SetIsNeedToLoadImage, code "13" has the ringing screen load the picture. "5"
        // during the ring shows line_busy and returns to the main screen.
        LocalData.SetIsNeedToLoadImage();
        panelSays(mainEntrance, "13", "");
        ImageView picture = (ImageView) view(R.id.imgSender);
        device.until(() -> picture.getDrawable() != null);
        panelSays(mainEntrance, "5", "");
        assertEquals(device.app.getString(R.string.line_busy), ShadowToast.getTextOfLatestToast());
        assertTrue(device.fragment() instanceof MainFragment);

        QBFarSide otherMonitor = QBFarSide.signIn("lobby", "lobby1");
        // "17_lobby" makes the monitor ring the login after the underscore and send it one push
        // whose payload names 20001 as its sender.
        panelSays(mainEntrance, "17_lobby", "");
        device.until(() -> otherMonitor.ringing() != null);
        assertEquals(1, otherMonitor.pushes().size());
        assertTrue(otherMonitor.pushes().get(0).contains("\"sender\":\"20001\""));
    }

    @Test
    public void callLogListsAndDeletesCalls() {
        push(call(mainEntrance, "30001"));
        // Both pushes are saved as calls, whatever their sender. Menu item 3 opens the call log,
        // and delete-all empties both the list and DBCall.
        push(call(mainEntrance, "20001"));
        App.getViewManager().GoToMainPage();
        shadowOf(MainActivity.mainActivity).clickMenuItem(3);
        assertTrue(device.fragment() instanceof ReportEntryFragment);
        ListView list = (ListView) view(R.id.lvCall);
        assertEquals(2, list.getAdapter().getCount());
        view(R.id.btnDeleteAll).performClick();
        assertEquals(0, ((ListView) view(R.id.lvCall)).getAdapter().getCount());
        assertEquals(0, DBCall.GetAll().size());
    }
}
