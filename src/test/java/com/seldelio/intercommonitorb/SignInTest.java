/*
 * Walks the sign-in screens through Robolectric and the Device's test server. It covers tenant
 * sign-in by phone and SMS code, technician login by building and password, choosing a monitor,
 * the loading step that registers the device, and the Firebase token refresh. Each test gets a new
 * Device in setUp, closed in tearDown, and helpers type into the top activity, read the latest
 * toast and wait for the monitor list. Counts such as two monitors for tenant 0501234567 and three
 * for building 1 come from the test server. Robolectric's buildActivity is used where a screen
 * must be paused or stopped while a request is open.
 */
package com.seldelio.intercommonitorb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DataBases.DBEntrance;
import DataBases.DBMonitor;

import Models.Monitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, choosing the monitor, downloading the building, registering. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
    }

    @After
    public void tearDown() {
        device.close();
    }

    /**
     * Finds the field in the activity on top at call time, so it still works after a screen
     * change.
     */
    private void type(int id, String text) {
        ((TextView) device.top().findViewById(id)).setText(text);
    }

    /**
     * Gives the latest toast of the whole test, so an older toast is returned if no new one was
     * shown.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return device.app.getString(id);
    }

    private ListView monitorList() {
        device.until(() -> ((ListView) device.top().findViewById(R.id.lvMonitors)).getAdapter() != null);
        return device.top().findViewById(R.id.lvMonitors);
    }

    /** Tenant sign-in up to the monitor list, as a person does it. */
    private ListView signInTenant(String phone) {
        device.open(StartActivity.class);
        type(R.id.etPhoneNamber, phone);
        device.click(R.id.btnConfirm);
        // The code is taken from the test server's record for this phone, not from a received SMS.
        type(R.id.etSmsmPassword, device.server.authCode(phone));
        device.click(R.id.btnConfirmSms);
        return monitorList();
    }

    @Test
    public void tenantSignsInWithSmsCode() {
        ListView list = signInTenant("0501234567");
        assertTrue(device.top() instanceof ChooseMonitorActivity);
        assertEquals("0501234567", LocalData.GetCellolar());
        // The test server holds two monitors for this tenant.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void tenantErrors() {
        StartActivity start = device.open(StartActivity.class);
        type(R.id.etPhoneNamber, "0500000000");
        device.click(R.id.btnConfirm);
        // An unknown phone gives the not-found toast and keeps the SMS code row hidden.
        assertEquals(text(R.string.er_tenant_not_found), toast());
        assertEquals(View.GONE, start.findViewById(R.id.llSmsPassword).getVisibility());

        type(R.id.etPhoneNamber, "0507654321");
        device.click(R.id.btnConfirm);
        assertEquals(View.VISIBLE, start.findViewById(R.id.llSmsPassword).getVisibility());
        // The appended digit makes the code wrong, and the screen must stay open with the row
        // still shown.
        type(R.id.etSmsmPassword, device.server.authCode("0507654321") + "0");
        device.click(R.id.btnConfirmSms);
        assertTrue(device.top() instanceof StartActivity);
        assertEquals(View.VISIBLE, start.findViewById(R.id.llSmsPassword).getVisibility());

        // Leaving the screen while the server is asked drops the reply and its progress overlay.
        ActivityController<StartActivity> away = Robolectric.buildActivity(StartActivity.class).setup();
        ((TextView) away.get().findViewById(R.id.etPhoneNamber)).setText("0507654321");
        // The pause and resume come before the pump, so the request is still open when the screen
        // is left.
        away.get().findViewById(R.id.btnConfirm).performClick();
        away.pause().resume();
        device.pump();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void techLogin(String building, String phone, String password) {
        type(R.id.etBuidingNumber, building);
        type(R.id.etCellularNumber, phone);
        type(R.id.etTechPassword, password);
        device.click(R.id.btnTechLogin);
    }

    @Test
    public void technicianSeesEveryMonitorOfTheBuilding() {
        StartActivity start = device.open(StartActivity.class);
        // The container of the technician form must be visible after this click.
        device.click(R.id.btnTechLoginShow);
        assertEquals(View.VISIBLE, start.findViewById(R.id.container).getVisibility());
        techLogin("1", "0521111111", "tech123");
        ListView list = monitorList();
        // A technician gets three monitors, one more than the tenant, and building 1 is stored.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(1, LocalData.GetBuildingNumber());
    }

    @Test
    public void technicianErrors() {
        device.open(StartActivity.class);
        // Clicking with every field empty must give the invalid-parameter toast.
        device.click(R.id.btnTechLogin);
        assertEquals(text(R.string.er_inavalid_param), toast());
        techLogin("1", "0521111111", "wrong");
        assertEquals(text(R.string.er_user_not_authorized), toast());
        // Clears toasts so the next check can't pass on the not-authorized toast just shown.
        ShadowToast.reset();
        // Another phone with its own password is still not authorized for building 1.
        techLogin("1", "0522222222", "tech456");
        assertEquals(text(R.string.er_user_not_authorized), toast());
        // Correct credentials for a building that isn't there give building-not-found.
        techLogin("9", "0521111111", "tech123");
        assertEquals(text(R.string.er_builiding_not_found), toast());
        assertTrue(device.top() instanceof StartActivity);

        ActivityController<StartActivity> away = Robolectric.buildActivity(StartActivity.class).setup();
        ((TextView) away.get().findViewById(R.id.etBuidingNumber)).setText("1");
        ((TextView) away.get().findViewById(R.id.etCellularNumber)).setText("0521111111");
        ((TextView) away.get().findViewById(R.id.etTechPassword)).setText("tech123");
        away.get().findViewById(R.id.btnTechLogin).performClick();
        // This time the screen is paused and stopped, not resumed, and the overlay must still be
        // closed.
        away.pause().stop();
        device.pump();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The chosen monitor is stored, the building downloaded, the device registered. */
    @Test
    public void choosingTheMonitorDownloadsAndRegisters() {
        ListView list = signInTenant("0501234567");
        Monitor second = (Monitor) list.getAdapter().getItem(1);
        // Position 1 is the second monitor, and its click must open a confirmation, which is
        // accepted.
        list.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends once the static MainActivity.mainActivity is set.
        device.until(() -> MainActivity.mainActivity != null);

        // The chosen monitor's QB credentials and serial must be stored. Apartment 5 and the
        // counts of entrances, guards and monitors come from the test server's building.
        assertEquals(second.QBId, LocalData.GetQBId());
        assertEquals(second.QBPassword, LocalData.GetQBPassword());
        assertEquals(second.serial, LocalData.GetSerial());
        assertEquals(5, LocalData.GetAppartmentNumber());
        assertEquals(2, DBEntrance.GetAllEntrances().size());
        assertEquals(1, DBEntrance.GetAllGuards().size());
        ArrayList<Monitor> monitors = DBMonitor.GetAll();
        assertEquals(2, monitors.size());
        assertTrue(LocalData.GetIsRegister());
        // The server must hold the registration of this QB id with the current Firebase token.
        assertTrue(device.server.isRegistered(second.QBId, FirebaseInstanceId.getInstance().getToken()));

        // A registered monitor starts straight into the main screen.
        MainActivity.mainActivity.finish();
        // After finish, no receiver of a DormeVel.VideoChatManager class may stay registered.
        device.pump();
        assertTrue(shadowOf(device.app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver.getClass().getName().startsWith("DormeVel.VideoChatManager")));
        // Cleared so that the wait below sees only a MainActivity started anew from StartActivity.
        MainActivity.mainActivity = null;
        device.open(StartActivity.class);
        device.until(() -> MainActivity.mainActivity != null);
    }

    /** A registration the server refuses goes back to the start; a pause doesn't stop the loading. */
    @Test
    public void loadingRefusedOrPaused() {
        // The server refuses to register QB id 29999, while the serial, building and apartment are
        // those of the registered monitor.
        LocalData.SetQBId("29999");
        LocalData.SetSerial(7001);
        LocalData.SetBuldingNumber(1);
        LocalData.SetAppartmentNumber(5);
        device.open(LoadingActivity.class);
        device.until(() -> device.top() instanceof StartActivity);
        assertEquals(text(R.string.error), toast());
        assertFalse(LocalData.GetIsRegister());

        // With id 20001 accepted, a pause and resume during loading must not stop it reaching
        // MainActivity.
        LocalData.SetQBId("20001");
        Robolectric.buildActivity(LoadingActivity.class).setup().pause().resume();
        device.until(() -> MainActivity.mainActivity != null);
        assertTrue(LocalData.GetIsRegister());
    }

    @Test
    public void tokenRefreshRegistersTheNewToken() {
        LocalData.SetQBId("20003");
        LocalData.SetSerial(7003);
        LocalData.SetBuldingNumber(1);
        LocalData.SetAppartmentNumber(7);
        // After the delete, getToken makes a new token, and that one must be registered.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The service is created by Robolectric and onTokenRefresh is called directly.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        device.until(() -> device.server.isRegistered("20003", token));
        // The new token must also be stored as the device id.
        assertEquals(token, LocalData.GetDeviceId());
    }
}
