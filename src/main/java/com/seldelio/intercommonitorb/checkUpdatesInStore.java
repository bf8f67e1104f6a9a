/*
 * Checks the store for a newer version of this app and offers to open its store listing. The
 * constructor starts the check only when Google Play services and a Google account are present. An
 * AsyncTask fetches the store page with Jsoup off the main thread, reads the softwareVersion
 * element and compares it with the installed versionName. When the store version is higher,
 * onPostExecute shows a yes/no dialog on the main thread, and choosing yes opens the store listing
 * through a market intent.
 */
package com.seldelio.intercommonitorb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.jsoup.Jsoup;

public class checkUpdatesInStore {

    Context context;
    private static final String TAG = "checkUpdatesInStore";

    String app_version_available_lable = "עדכון גרסת אפליקציה";
    String app_version_available_msg = "ישנו עדכון גרסה לאפליקציה בחנות האפליקציות\n\n\nהאם ברצונך לעדכן גרסה כעת?\n";
    String app_version_available_yes = "עדכן עכשיו";
    String app_version_available_no = "אעדכן מאוחר יותר";

    public static final int APP_VERSION_UPDATE = 0;

    public checkUpdatesInStore(Context context) {
        this.context = context;
        Log.d(TAG, "checkUpdatesInStore start ");

        if (App.isGooglePlayServicesAvailable() && App.deviceHasGoogleAccount())
            new checkAppVersionDialogTask().execute();
        else
            Log.d(TAG, "checkUpdatesInStore start isGooglePlayServicesAvailable==false. return");
    }

    public void alertUserWithTitleAndMessageYesNo(String lable, String msg, String yestxt, String notxt, int tag) {
        // The "later" button does nothing beyond closing the dialog.
        DialogInterface.OnClickListener dialogClickListener_no = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        DialogInterface.OnClickListener dialogClickListener = null;
        // Only APP_VERSION_UPDATE gets a positive action; for any other tag the listener stays
        // null and "yes" just closes the dialog.
        switch (tag) {
            case APP_VERSION_UPDATE:
                dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadNewAppVersion();
                    }
                };
                break;
            default:
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(lable).setMessage(msg).setPositiveButton(yestxt, dialogClickListener)
                .setNegativeButton(notxt, dialogClickListener_no).show();

    }

    public boolean checkAppVersion() {
        Log.d(TAG, "checkAppVersion ");
        boolean result = false;
        String package_name = context.getPackageName();
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(package_name, 0);
            String curVersion = info.versionName;

            // Blocking network call with a 30-second timeout, which is why it runs only from
            // doInBackground.
            String newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + package_name + "&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()
                    .select("div[itemprop=softwareVersion]")
                    .first()
                    .ownText();
            Log.d(TAG, "AppVersion curVersion: " + curVersion + "  newVersion=" + newVersion);
            // Any failure, such as a missing element (null from first()) or a non-numeric segment,
            // lands in the catch and reports no update.
            if (value(curVersion) < value(newVersion)) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Folds a dotted version into one number, two decimal digits per segment: "1.2.3" gives
     * value("1.2")*100+3 = (1*100+2)*100+3 = 10203. The order holds only while each segment after
     * the first stays below 100; "1.100" and "2.0" both give 200.
     */
    private long value(String string) {
        string = string.trim();
        if (string.contains(".")) {
            final int index = string.lastIndexOf(".");
            return value(string.substring(0, index)) * 100 + value(string.substring(index + 1));
        } else {
            return Long.valueOf(string);
        }
    }

    public void downloadNewAppVersion() {
        Log.d(TAG, "AppVersion curVersion: downloadNewAppVersion");
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        context.startActivity(intent);
    }


    private class checkAppVersionDialogTask extends AsyncTask<Boolean, Boolean, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... params) {
            Log.d(TAG, "checkUpdatesInStore doInBackground to-->checkAppVersion");
            return checkAppVersion();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute result: " + result);
            // The dialog is built here rather than in doInBackground because it must be created on
            // the main thread.
            if (result) {
                alertUserWithTitleAndMessageYesNo(app_version_available_lable, app_version_available_msg, app_version_available_yes, app_version_available_no, APP_VERSION_UPDATE);
            }
            super.onPostExecute(result);
        }
    }
}
