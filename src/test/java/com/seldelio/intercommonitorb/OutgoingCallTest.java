/*
 * Before each test, signs in two entrance panels and a guard as QBFarSide sessions. Through
 * Device, the tests then call an entrance or another monitor from the main screen and check the
 * outcomes of accept, reject, no answer and the call countdown. They also open the gate at every
 * stored entrance and check chat sign-in keep-alive and the restart after sign-in keeps failing.
 */
package com.seldelio.intercommonitorb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DormeVel.ChatPingAlarmManager;

import Fragments.DialingFragment;
import Fragments.MainFragment;
import Fragments.MonitorFragment;
import Fragments.VideoChatFragment;

import Views.EntranceLayout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quickblox.QBFarSide;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The main screen, outgoing video calls, the gate, the chat sign-in. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

    Device device;
    QBFarSide mainEntrance, backEntrance, guard;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        mainEntrance = QBFarSide.signIn("30001", "panel30001");
        backEntrance = QBFarSide.signIn("30002", "panel30002");
        guard = QBFarSide.signIn("40001", "guard40001");
    }

    @After
    public void tearDown() {
        device.close();
    }

    private View view(int id) {
        return device.fragment().getView().findViewById(id);
    }

    /** Pages the entrances with the right arrow, taps the page shown and calls it. */
    private void callBackEntrance() {
        device.registeredMonitor();
        // The right arrow moves the pager to item 1. The page is then found by its shown name, not
        // by child index, and tapped to select it before the call button.
        view(R.id.btnRightEntrance).performClick();
        ViewPager pager = (ViewPager) view(R.id.viewPagerEntrance);
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            EntranceLayout page = (EntranceLayout) pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.tvName)).getText().toString().equals("Back entrance"))
                page.performClick();
        }
        view(R.id.btnCallEntrance).performClick();
        device.until(() -> backEntrance.ringing() != null);
        assertTrue(device.fragment() instanceof DialingFragment);
    }

    @Test
    public void callAnEntranceAcceptedThenEnded() {
        callBackEntrance();
        backEntrance.accept();
        // After 3 seconds of looper time the tick reads "00:1…", for example 00:17, which fits a
        // 20-second countdown that callEndsWithItsCountdown sees end by 21 seconds.
        device.later(Duration.ofSeconds(3));
        assertTrue(device.fragment() instanceof VideoChatFragment);
        assertEquals("Back entrance", ((TextView) view(R.id.tvName)).getText().toString());
        assertTrue(((TextView) view(R.id.tvTick)).getText().toString().startsWith("00:1"));
        view(R.id.btnEnd).performClick();
        device.pump();
        assertTrue(device.fragment() instanceof MainFragment);
        assertTrue(backEntrance.hungUp());
    }

    @Test
    public void callRejected() {
        callBackEntrance();
        backEntrance.reject();
        // No pump is needed here, since fragment() pumps first.
        assertTrue(device.fragment() instanceof MainFragment);
    }

    @Test
    public void callNotAnswered() {
        callBackEntrance();
        // After 61 unanswered seconds, dialing has stopped: main shows and the panel no longer
        // rings.
        device.later(Duration.ofSeconds(61));
        assertTrue(device.fragment() instanceof MainFragment);
        assertNull(backEntrance.ringing());
    }

    @Test
    public void callEndsWithItsCountdown() {
        callBackEntrance();
        backEntrance.accept();
        device.later(Duration.ofSeconds(21));
        assertTrue(device.fragment() instanceof MainFragment);
        assertTrue(backEntrance.hungUp());
    }

    @Test
    public void callButtonWithoutEntrancesAsksToSelectOne() {
        // Only the sign-in values are stored, so no entrance is selected; the call button shows
        // the prompt toast and nothing rings.
        LocalData.SetQBId("20001");
        LocalData.SetQBPassword("mon20001");
        device.open(MainActivity.class);
        device.pump();
        view(R.id.btnCallEntrance).performClick();
        assertEquals(device.app.getString(R.string.please_selectet_entrance), ShadowToast.getTextOfLatestToast());
        assertNull(mainEntrance.ringing());
    }

    @Test
    public void gateOpensAtEveryStoredEntrance() {
        device.registeredMonitor();
        view(R.id.btnOpen2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the gate dialog sends "4_2" as the first message to each of the three
        // sessions.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (QBFarSide side : new QBFarSide[]{mainEntrance, backEntrance, guard})
            device.until(() -> !side.received().isEmpty() && "4_2".equals(side.received().get(0).getProperties().get("start")));
    }

    @Test
    public void monitorsOfTheApartmentAreListedAndCalled() {
        QBFarSide otherMonitor = QBFarSide.signIn("20002", "mon20002");
        MainActivity main = device.registeredMonitor();
        device.app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // Menu item 1 lists two monitors of the apartment; calling the second one rings login
        // 20002 and shows the dialing screen.
        shadowOf(main).clickMenuItem(1);
        assertTrue(device.fragment() instanceof MonitorFragment);
        ListView list = (ListView) view(R.id.lvEntrances);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnCall).performClick();
        device.until(() -> otherMonitor.ringing() != null);
        assertTrue(device.fragment() instanceof DialingFragment);
    }

    @Test
    public void chatSignInKeepsAliveAndRestartsAfterFailing() {
        device.registeredMonitor();
        assertTrue(QBChatService.getInstance().isLoggedIn());
        // A one-element array lets the listener lambda set the flag.
        boolean[] failed = {false};
        ChatPingAlarmManager.getInstanceFor().addPingListener(() -> failed[0] = true);
        device.later(Duration.ofSeconds(61));
        // While signed in, 61 seconds pass with no failed ping.
        assertFalse(failed[0]);
        for (int hour = 0; hour < 16; hour++)         // the hourly check while signed in
            App.getVideoChatManger().Login();
        device.pump();
        // Login calls made while signed in count no restart.
        assertEquals(0, LocalData.getRestartCount());
        try {
            QBChatService.getInstance().logout();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // After logout, the next ping interval reports a failure.
        device.later(Duration.ofSeconds(61));
        assertTrue(failed[0]);
    }

    @Test
    public void chatSignInThatKeepsFailingRestartsTheApp() {
        // The account exists with another password, so sign-in fails. The app counts one restart,
        // kills its process and leaves an alarm scheduled.
        QBFarSide.signIn("20001", "mon20001");
        LocalData.SetQBId("20001");
        LocalData.SetQBPassword("wrong");
        device.open(MainActivity.class);
        device.until(() -> LocalData.getRestartCount() == 1);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNotNull(shadowOf(device.app.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm());
    }
}
