/*
 * Drives the signed-in app through Robolectric and checks settings, the equalizer service, start
 * at boot, loss of the network and the update check. Results are read back from LocalData, the
 * equalizer's preferences and shadowed system services. Every test starts from the registered
 * monitor that setUp writes into LocalData and a new Device, which tearDown closes. Helpers open
 * MainActivity, reach settings through its menu, pick times and set the ring time. Equalizer
 * checks use the EqInterface binder of EqService, and the network helpers fake Wi-Fi and mobile
 * state on the ConnectivityManager shadow.
 */
package com.seldelio.intercommonitorb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.equalizer.AudioEqualizerActivity;
import android.equalizer.EqInterface;
import android.equalizer.EqService;
import android.equalizer.VerticalSeekBar;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quickblox.QBFarSide;
import com.quickblox.chat.QBChatService;
import com.quickblox.users.QBUsers;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Settings, the equalizer, staying running, no connection, the daily update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsEqualizerServiceTest {

    Device device;

    /**
     * The tests read these values back: the SMS test expects the code at this cellular number, QB
     * id 20001 is the user the chat case looks up, and the last network case clears IsRegister to
     * reach StartActivity.
     */
    @Before
    public void setUp() throws Exception {
        device = new Device();
        LocalData.SetQBId("20001");
        LocalData.SetQBPassword("mon20001");
        LocalData.SetSerial(7001);
        LocalData.SetBuldingNumber(1);
        LocalData.SetAppartmentNumber(5);
        LocalData.SetCellolar("0501234567");
        LocalData.SetIsRegister(true);
    }

    /**
     * JUnit runs this after each test, passed or failed, so the Device is always closed.
     */
    @After
    public void tearDown() {
        device.close();
    }

    /**
     * Pumps once after opening, so tests that assert on start-up effects, such as the equalizer
     * preset or the update log, see them.
     */
    private MainActivity main() {
        MainActivity main = device.open(MainActivity.class);
        device.pump();
        return main;
    }

    /**
     * Searches whatever activity is on top at call time, so it follows screen changes such as the
     * move to settings.
     */
    private TextView view(int id) {
        return device.top().findViewById(id);
    }

    /**
     * Reaches settings through menu item 2 of a newly opened MainActivity, so each call opens
     * another MainActivity.
     */
    private void settings() {
        shadowOf(main()).clickMenuItem(2);
        device.pump();
    }

    /**
     * Expects the click to show a TimePickerDialog, then sets the time and confirms. Hour 7 and
     * minute 5 must be stored as "07:05", zero-padded.
     */
    private void pickTime(int id, int hour, int minute) {
        device.click(id);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * The screen may rewrite the field after set, and the test checks the field as it is left.
     */
    private void ringTime(String text) {
        view(R.id.etRingTime).setText(text);
        device.click(R.id.btnSetRing);
    }

    @Test
    public void settingsStoreRingWindowSilenceAndRingTime() {
        settings();
        pickTime(R.id.tvFrom, 7, 5);
        pickTime(R.id.tvTo, 22, 30);
        assertEquals("07:05", LocalData.GetTimeFrom());
        assertEquals("22:30", LocalData.GetTimeTo());
        // A single click must turn silence mode on, so the checkbox is assumed to start unchecked.
        device.click(R.id.cbTime);
        assertTrue(LocalData.GetIsSilenceMode());

        ringTime("45");
        assertEquals(45, LocalData.GetRingTime());
        // Zero is below the allowed range and must be raised to 1, both in storage and in the
        // field.
        ringTime("0");
        assertEquals(1, LocalData.GetRingTime());
        assertEquals("1", view(R.id.etRingTime).getText().toString());
        // Non-numeric input must keep the previous value of 1 and only show the not-valid toast.
        ringTime("abc");
        assertEquals(device.app.getString(R.string.err_ring_param_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals("1", view(R.id.etRingTime).getText().toString());
    }

    @Test
    public void settingsSmsTheCodeAndFactoryReset() {
        settings();
        device.click(R.id.btnSmsMonitor);
        // The SMS is waited for with until, not checked right after the click, so it may be sent
        // after queued work.
        device.until(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        assertEquals("0501234567", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // The text must be exactly the code the test server issues for this number.
        assertEquals(device.server.authCode("0501234567"), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        // Leaving while the code is asked for drops the request and its overlay.
        view(R.id.btnSmsMonitor).performClick();
        device.leaveAndReturn();
        // The latest dialog is the overlay of the request left open above, and it must be closed
        // once the screen is back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        device.click(R.id.btnReset);
        // The reset needs its confirmation accepted. StartActivity must then be on top, with
        // registration false and the QB id null, not empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.pump();
        assertTrue(device.top() instanceof StartActivity);
        assertFalse(LocalData.GetIsRegister());
        assertEquals(null, LocalData.GetQBId());
    }

    /**
     * Takes the EqService from device.bindable with no intent and wraps the binder from its onBind
     * in an EqInterface proxy. A new proxy is made on every call.
     */
    private EqInterface eq() {
        return EqInterface.Stub.asInterface(device.bindable(EqService.class, null).get().onBind(null));
    }

    /**
     * Reads bands 0 to 4 in order, so index 0 of each level array in the tests is band 0.
     */
    private int[] levels() throws Exception {
        int[] levels = new int[5];
        for (int band = 0; band < 5; band++)
            levels[band] = eq().getBandLevel(band);
        return levels;
    }

    /**
     * Stored levels live in the "QuestionsS" preferences under keys level1 to level5.
     */
    private SharedPreferences eqPrefs() {
        return device.app.getSharedPreferences("QuestionsS", 0);
    }

    @Test
    public void mainScreenSetsTheEqualizerPresetAndCloses() throws Exception {
        main();
        assertTrue(device.top() instanceof MainActivity);
        // The main-screen preset puts the two outer bands at +1500 and the three middle ones at
        // -1500.
        assertArrayEquals(new int[] {1500, -1500, -1500, -1500, 1500}, levels());
        // Stored values are 1500 above the live level: band 0 at 1500 is kept as 3000 under
        // level5. Key numbers run opposite to band numbers, as the level4 and band 1 check in the
        // next test confirms.
        assertEquals(3000, eqPrefs().getInt("level5", 0));
        assertEquals(3000, eqPrefs().getInt("level1", 0));
    }

    /**
     * The qualifiers fix the screen at 360 by 640 dp, which the expected dialog width of 320
     * depends on.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void fullEqualizerScreenChangesAndKeepsLevels() throws Exception {
        device.bindable(EqService.class, new Intent(device.app, EqService.class));
        // Band 0 is set before the screen opens, and the screen must keep it at 300 with the other
        // bands at 0.
        eq().setBandLevel(0, 300);
        AudioEqualizerActivity.startActivity(device.app);
        device.pump();
        Activity screen = device.top();
        assertTrue(screen instanceof AudioEqualizerActivity);
        // The dialog is wide enough for five bands and three buttons.
        assertEquals(320, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).getWidth());
        assertEquals("60 Hz", view(R.id.tv_title5).getText().toString());
        assertEquals("14000 Hz", view(R.id.tv_title1).getText().toString());
        // Band 3's labels show the ends of the range as 15 and -15 dB.
        assertEquals("15 dB", view(R.id.tv_max3).getText().toString());
        assertEquals("-15 dB", view(R.id.tv_min3).getText().toString());
        assertArrayEquals(new int[] {300, 0, 0, 0, 0}, levels());

        // This bar drives band 1, which is read back through levels()[1].
        VerticalSeekBar slider = screen.findViewById(R.id.angel_seekBar4);
        // A touch a quarter of the way down the bar gives three quarters of the range from the
        // bottom. That is -1500 + 0.75 × 3000 = 750, stored as 750 + 1500 = 2250.
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, slider.getHeight() / 4f, 0));
        assertEquals(750, levels()[1]);
        assertEquals(2250, eqPrefs().getInt("level4", 0));

        // Flat must put every band at 0 live, which is 1500 stored.
        screen.findViewById(R.id.flat_btn).performClick();
        assertArrayEquals(new int[5], levels());
        assertEquals(1500, eqPrefs().getInt("level4", 0));

        // The starting state is read first because the button only has to flip it, whichever state
        // it had.
        boolean bass = eq().isBassBoostEnabled();
        screen.findViewById(R.id.bass_btn).performClick();
        assertEquals(!bass, eq().isBassBoostEnabled());

        AudioManager audio = (AudioManager) device.app.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Volume up on this screen must raise STREAM_MUSIC by exactly one step.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Counts the app's broadcasts with this action since the test began. The action is compared
     * first, so a broadcast with a null action never matches.
     */
    private long sent(String action) {
        return shadowOf(device.app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    @Test
    public void bootStartsTheBackgroundServiceThatKeepsAlive() {
        // Only the boot broadcast is sent, and idling the main looper runs its receivers.
        device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Services are compared by class name, and both the background service and EqService must
        // be among them.
        List<String> started = shadowOf(device.app).getAllStartedServices().stream()
                .map(i -> i.getComponent().getClassName()).collect(Collectors.toList());
        assertTrue(started.contains(BackgroundService.class.getName()));
        assertTrue(started.contains(EqService.class.getName()));

        // Both heartbeats must be sent at least once. Only after that are the top activity and the
        // single START_ACTION checked.
        device.until(() -> sent("com.google.android.intent.action.GTALK_HEARTBEAT") > 0
                && sent("com.google.android.intent.action.MCS_HEARTBEAT") > 0);
        assertTrue(device.top() instanceof MainActivity);
        assertEquals(1, sent(BroadcastReceiverBackgrounService.START_ACTION));
        BackgroundService service = device.bindable(BackgroundService.class, null).get();
        // The background service must have gone to the foreground with a notification.
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);
    }

    /**
     * Builds one NetworkInfo and sets it as the Wi-Fi, mobile and active network, so every query
     * agrees. Nothing is broadcast here.
     */
    private void network(boolean up) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = device.app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * Adds the CONNECTIVITY_ACTION broadcast and a pump, for code that reacts to the change
     * instead of querying on demand.
     */
    private void networkChanges(boolean up) {
        network(up);
        device.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device.pump();
    }

    @Test
    public void lostNetworkShowsNoConnectionUntilItComesBack() {
        main();
        networkChanges(false);
        assertTrue(device.top() instanceof NoConnectionActivity);
        // Retrying while still offline must keep the screen and show the no-connection alert.
        device.click(R.id.btnTryConnect);
        assertEquals(device.app.getString(R.string.no_internet_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The state changes with no broadcast here, so only the retry button can bring
        // MainActivity back.
        network(true);
        device.click(R.id.btnTryConnect);
        assertTrue(device.top() instanceof MainActivity);

        // The chat lost with the network signs in again when it returns, with its listeners once.
        device.until(() -> QBChatService.getInstance().isLoggedIn());
        // Checked exceptions from the QuickBlox calls become a test failure.
        try {
            // Logging out imitates the chat dropping, and the connectivity broadcast must log it
            // back in.
            QBChatService.getInstance().logout();
            networkChanges(true);
            device.until(() -> QBChatService.getInstance().isLoggedIn());
            // A panel user sends start=5 to user 20001's id. Exactly one ACTION_NOTIFY_LINE_BUSY
            // is expected, so two would mean a handler registered twice.
            QBFarSide.signIn("30002", "panel30002").send(QBUsers.getUserByLogin("20001").perform().getId(), "", Map.of("start", "5"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        device.pump();
        assertEquals(1, sent("ACTION_NOTIFY_LINE_BUSY"));

        networkChanges(false);
        assertTrue(device.top() instanceof NoConnectionActivity);
        // With registration cleared, the returning network must lead to StartActivity instead of
        // MainActivity.
        LocalData.SetIsRegister(false);
        networkChanges(true);
        assertTrue(device.top() instanceof StartActivity);
    }

    @Test
    public void dailyUpdateCheckStopsAtPlayServices() {
        main();
        // The only sign that the check stopped at Play Services is this log line, and
        // need-to-update must stay false.
        assertTrue(ShadowLog.getLogsForTag("checkUpdatesInStore").stream()
                .anyMatch(log -> log.msg.contains("isGooglePlayServicesAvailable==false")));
        assertFalse(LocalData.getNeedToUpdate());
    }
}
