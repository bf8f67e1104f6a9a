/*
 * Entry screen: a device already registered in LocalData is sent straight to LoadingActivity, and
 * any other device signs in by one of two network paths. On the tenant path, a phone number
 * requests an auth code; the code returned is kept and must be typed back before the credentials
 * are saved and ChooseMonitorActivity opens. On the technician path, the building id and cellular
 * number are sent, and the password the server returns is compared with the typed one. Each
 * request registers a BroadcastReceiver whose IntentFilter action is the same string handed to
 * NetworkService, so the reply is routed back by that action. A full-screen progress dialog covers
 * the screen until the reply arrives or the receiver is removed in onPause or onStop.
 */
package com.seldelio.intercommonitorb;

import Utils.CameraPreview;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zbar.ImageScanner;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {

    private static final String TAG = "StartActivity";
    private TextView etBuildingNumber;
    private TextView etCellularNumber;
    private EditText etTechPassword;
    protected String smsPassword;
    private LinearLayout llSmsPassword;
    private LinearLayout llPhoneNumber;

    /**
     * Scanner and camera state for the autofocus loop below; mPreviewing gates whether another
     * focus pass is requested.
     */
    private ImageScanner mScanner;
    private Handler mAutoFocusHandler;
    private Camera mCamera;
    private CameraPreview mPreview;
    private boolean mPreviewing = true;

    /**
     * Asks for a focus pass only while a camera exists and preview is on; autoFocusCB then reposts
     * this runnable, so the two keep looping until mPreviewing is false or mCamera is null.
     */
    private Runnable doAutoFocus = new Runnable() {
        @Override
        public void run() {
            try {
                if (mCamera != null && mPreviewing)
                    mCamera.autoFocus(autoFocusCB);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Re-triggers autofocus every second to mimic continuous focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            mAutoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Log.e("appError", "upTest LocalData.GetIsRegister(): " + LocalData.GetIsRegister());

        // finish() does not stop onCreate, so the views below are still looked up and their
        // listeners wired even when the screen is leaving.
        if (LocalData.GetIsRegister()) {
            Intent intent = new Intent(StartActivity.this, LoadingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        final EditText etPhoneNaumber = (EditText) findViewById(R.id.etPhoneNamber);
        final EditText etSmsmPassword = (EditText) findViewById(R.id.etSmsmPassword);

        // Looked up here because startRunPrepear, called at the end of onCreate, attaches its
        // click listener to this button.
        btnTechLogin = (Button) findViewById(R.id.btnTechLogin);


        final View container = findViewById(R.id.container);

        View btnTechLoginShow = findViewById(R.id.btnTechLoginShow);
        // Toggles the technician login container between visible and gone.
        btnTechLoginShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (container.getVisibility() != android.view.View.VISIBLE)
                    container.setVisibility(View.VISIBLE);
                else
                    container.setVisibility(View.GONE);
            }
        });


        etBuildingNumber = (TextView) findViewById(R.id.etBuidingNumber);
        etCellularNumber = (TextView) findViewById(R.id.etCellularNumber);
        etTechPassword = (EditText) findViewById(R.id.etTechPassword);

        Button btnconfirm = (Button) findViewById(R.id.btnConfirm);
        Button btnConfirmSms = (Button) findViewById(R.id.btnConfirmSms);

        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the receiver and dialog of an earlier pending tenant request, so a second
                // tap leaves only one receiver listening.
                if (receiverAuth != null) {
                    unregisterReceiver(receiverAuth);
                    HideProgress();
                }
                ShowProgress();
                // The action is both the request passed to NetworkService and the IntentFilter
                // action, so the reply must be broadcast with exactly this string, e.g.
                // "gettenantauth&cellular=" followed by the typed number.
                String action = "gettenantauth&cellular=" + etPhoneNaumber.getText().toString();
                registerReceiver(receiverAuth = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        HideProgress();
                        // The receiver removes itself on its first reply, so a later broadcast
                        // cannot reach it and onPause has nothing left to unregister.
                        if (receiverAuth != null) {
                            unregisterReceiver(receiverAuth);
                            receiverAuth = null;
                        }

                        // Code 0 is success; a missing extra reads as -1 and takes the error toast
                        // branch. On success the "json" extra is either a bare error code or a
                        // JSON object.
                        int resCode = intent.getIntExtra("code", -1);
                        if (resCode == 0) {
                            String json = intent.getStringExtra("json");
                            // The error codes are matched against the whole reply text before any
                            // JSON parsing is attempted.
                            if (json.equals("8404"))
                                Toast.makeText(StartActivity.this, getResources().getString(R.string.er_inavalid_param), Toast.LENGTH_LONG).show();
                            else {
                                if (json.equals("8405"))
                                    Toast.makeText(StartActivity.this, getResources().getString(R.string.er_tenant_not_found), Toast.LENGTH_LONG).show();
                                else {
                                    String phone = etPhoneNaumber.getText().toString();
                                    // Swaps the phone-number entry for the SMS code entry and
                                    // closes the technician container.
                                    llSmsPassword.setVisibility(View.VISIBLE);
                                    llPhoneNumber.setVisibility(View.GONE);
                                    container.setVisibility(View.GONE);
                                    try {
                                        JSONObject jo = new JSONObject(json);
                                        // Held in memory only; btnConfirmSms compares the typed
                                        // code against it.
                                        smsPassword = jo.getString("authcode");
                                        Log.d("smsPassword", "smsPassword received");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(StartActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                        } else {
                            Toast.makeText(StartActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new IntentFilter(action));
                // Started after registerReceiver so that the receiver is already listening when
                // the reply comes back.
                NetworkService.StartNetworkService(getApplicationContext(), action, action, "GET");
            }
        });

        btnConfirmSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = etPhoneNaumber.getText().toString();
                // Continues only when the phone has at least 10 characters and the typed code
                // equals smsPassword. Before any code arrives, smsPassword is null, equals returns
                // false, and the tap does nothing.
                if (phone.length() >= 10 && etSmsmPassword.getText().toString().equals(smsPassword)) {
                    // The phone and code are persisted and also passed as extras to
                    // ChooseMonitorActivity.
                    LocalData.SetAuthPassword(smsPassword);
                    LocalData.SetCellolar(phone);
                    Intent chooseMonitorIntent = new Intent(StartActivity.this, ChooseMonitorActivity.class);
                    chooseMonitorIntent.putExtra("PHONE_NUMBER", phone);
                    chooseMonitorIntent.putExtra("AUTH_PASSWORD", smsPassword);
                    startActivity(chooseMonitorIntent);
                    StartActivity.this.finish();
                }
            }
        });

        // These views are used only later, in click callbacks, onBackPressed and the state save
        // and restore methods, so looking them up after the listeners are wired is enough.
        llPhoneNumber = (LinearLayout) findViewById(R.id.llPhonenumber);
        llSmsPassword = (LinearLayout) findViewById(R.id.llSmsPassword);

        startRunPrepear();
    }

    /**
     * Set to true once every requested permission has been granted.
     */
    boolean askPermissionDont = false;


    @Override
    protected void onStop() {
        // Only the technician receiver is removed here; onPause removes the tenant receiver.
        if (receiverAuthTech != null) {
            unregisterReceiver(receiverAuthTech);
            receiverAuthTech = null;
            HideProgress();
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Checks only that all three fields are non-empty; the format is not checked.
     */
    private boolean IsValidParam() {
        if (etBuildingNumber.getText().toString().isEmpty() ||
                etCellularNumber.getText().toString().isEmpty() ||
                etTechPassword.getText().toString().isEmpty())
            return false;
        return true;
    }

    Button btnTechLogin;

    private void startRunPrepear() {

        btnTechLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!IsValidParam())
                    Toast.makeText(StartActivity.this, getResources().getString(R.string.er_inavalid_param), Toast.LENGTH_LONG).show();
                else {

                    // Removes the receiver of any earlier technician request before a new one is
                    // created.
                    if (receiverAuthTech != null) {
                        unregisterReceiver(receiverAuthTech);
                        receiverAuthTech = null;
                    }

                    receiverAuthTech = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            HideProgress();
                            int resCode = intent.getIntExtra("code", -1);
                            String json = intent.getStringExtra("json");
                            Log.d("SPINNER", "TechActivity receiverAuthTech  json received");
                            // Unlike the tenant path, any code other than -1 is treated as a reply
                            // worth inspecting.
                            if (resCode != -1) {
                                try {
                                    if (json.equals("8404"))
                                        Toast.makeText(StartActivity.this, getResources().getString(R.string.er_inavalid_param), Toast.LENGTH_LONG).show();
                                    else {
                                        if (json.equals("8405"))
                                            Toast.makeText(StartActivity.this, getResources().getString(R.string.er_builiding_not_found), Toast.LENGTH_LONG).show();
                                        else {
                                            if (json.equals("8406"))
                                                Toast.makeText(StartActivity.this, getResources().getString(R.string.er_user_not_found), Toast.LENGTH_LONG).show();
                                            else {
                                                if (json.equals("8407"))
                                                    Toast.makeText(StartActivity.this, getResources().getString(R.string.er_user_not_authorized), Toast.LENGTH_LONG).show();
                                                else {
                                                    // A reply that matches no error code and lacks
                                                    // "password" falls through silently, with no toast
                                                    // and no navigation.
                                                    if (json.contains("password")) {
                                                        JSONObject jo = new JSONObject(json);
                                                        String techPassword = jo.getString("password");
                                                        // The server returns the stored password and the
                                                        // comparison happens on the device; a mismatch shows
                                                        // the not-authorized message.
                                                        if (techPassword.equals(etTechPassword.getText().toString())) {

                                                            // Copies the inputs into the fields that
                                                            // goToMonitorChooseScreen reads.
                                                            cellular = etCellularNumber.getText().toString();
                                                            buildingNumber = etBuildingNumber.getText().toString();
                                                            goToMonitorChooseScreen();
                                                        } else {
                                                            Toast.makeText(StartActivity.this, getResources().getString(R.string.er_user_not_authorized), Toast.LENGTH_LONG).show();
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(StartActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(StartActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                            }

                        }
                    };
                    String buildingId = etBuildingNumber.getText().toString();
                    // This local variable hides the cellular field of the same name inside this
                    // block.
                    String cellular = etCellularNumber.getText().toString();
                    String action = "getauthbybuilding&buildingid=" + buildingId + "&cellular=" + cellular;
                    Log.d("SPINNER", "TechActivity receiverAuthTech  action: " + action);
                    // Registered before ShowProgress and the network call so that the reply is
                    // never missed.
                    registerReceiver(receiverAuthTech, new IntentFilter(action));
                    ShowProgress();
                    NetworkService.StartNetworkService(StartActivity.this, action, action, "GET");
                }
            }
        });
    }

    BroadcastReceiver receiverAuth;
    BroadcastReceiver receiverAuthTech;

    private String cellular = "";
    private String buildingNumber = "";

    List<String> permissions = new ArrayList<String>();

    /**
     * On API 23 and above, it collects camera, audio-recording and audio-settings permissions that
     * are not yet granted, requests them with code 1 and returns true. It returns false when
     * nothing needs asking or the API level is below 23. The permissions list is a field that
     * keeps its entries between calls.
     */
    private boolean askPermission() {
        boolean returnVal = false;
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionModifyAudioSettingsApproved = this.checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS);

            int permissionRecordAudioApproved =
                    this.checkSelfPermission(Manifest.permission.RECORD_AUDIO);

            int permissionWakeLockApproved =
                    this.checkSelfPermission(Manifest.permission.WAKE_LOCK);
            int permissionCameraApproved =
                    this.checkSelfPermission(Manifest.permission.CAMERA);

            int permissionGetAccountsApproved =
                    this.checkSelfPermission(Manifest.permission.GET_ACCOUNTS);

            if (permissionCameraApproved != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.CAMERA);
            if (permissionRecordAudioApproved != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.RECORD_AUDIO);
            if (permissionModifyAudioSettingsApproved != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);

            if (!permissions.isEmpty()) {
                this.requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
                returnVal = true;
            }
        }
        return returnVal;
    }

    boolean cameraOpend = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1) {
            // The result starts true only for a non-empty array and is ANDed with each grant, e.g.
            // [granted, denied] yields false. An empty array, as from a cancelled request, counts
            // as a refusal.
            boolean res = permissions.length > 0 ? true : false;
            for (int i = 0; i < permissions.length; i++) {
                res = (res && grantResults[i] == PackageManager.PERMISSION_GRANTED) ? true : false;
            }
            if (!res)
            {
                // Shows a fixed message and asks again, so the prompt repeats until everything is
                // granted.
                Toast.makeText(this, "הינך חייב לאשר את ההרשאות על מנת להשתמש באפליקציה", Toast.LENGTH_LONG).show();
                askPermission();
            }
            else
            {
                askPermissionDont = true;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back from the SMS code step returns to phone entry instead of leaving the screen.
        if (llSmsPassword.getVisibility() == View.VISIBLE) {
            llSmsPassword.setVisibility(View.GONE);
            llPhoneNumber.setVisibility(View.VISIBLE);
        } else
            super.onBackPressed();
    }

    private void sendSMS(String phonenumber, String message) {

        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phonenumber, "Intercom", message, null, null);
    }

    /**
     * parseInt throws NumberFormatException if the building field holds non-numeric text.
     */
    private void goToMonitorChooseScreen() {
        Intent intent = new Intent(StartActivity.this, ChooseMonitorActivity.class);
        LocalData.SetBuldingNumber(Integer.parseInt(buildingNumber));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the visibility of both panels as saved in onSaveInstanceState.
        llSmsPassword.setVisibility(savedInstanceState.getInt("llSmsPassword", View.VISIBLE));
        llPhoneNumber.setVisibility(savedInstanceState.getInt("llPhoneNumber", 1));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("llSmsPassword", llSmsPassword.getVisibility());
        outState.putInt("llPhoneNumber", llPhoneNumber.getVisibility());
        super.onSaveInstanceState(outState);
    }

    Dialog mOverlayDialog;

    void ShowProgress() {
        // Each call builds a new non-cancelable full-screen dialog; HideProgress dismisses only
        // the one most recently stored here.
        mOverlayDialog = new Dialog(this, android.R.style.Theme_Panel);
        mOverlayDialog.setContentView(R.layout.progressbar_layout);
        mOverlayDialog.setCancelable(false);
        mOverlayDialog.show();
    }

    @Override
    protected void onPause() {
        // Removing the tenant receiver when the screen pauses means a reply that arrives later is
        // ignored, and the progress dialog is hidden.
        if (receiverAuth != null) {
            unregisterReceiver(receiverAuth);
            receiverAuth = null;
            HideProgress();
        }
        super.onPause();
    }

    public void HideProgress() {
        if (mOverlayDialog != null)
            mOverlayDialog.dismiss();
    }

}
