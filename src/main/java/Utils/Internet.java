/*
 * Two helpers for the offline case: one reports whether the active network is connected, and one
 * shows an alert that only dismisses.
 */
package Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seldelio.intercommonitorb.R;

/**
 * Network checks for the no-connection screen.
 */
public class Internet {

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * The OK button has a null listener, so tapping it only closes the dialog.
     */
    public static void ShowDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.no_connection)
                .setMessage(R.string.no_internet_connection)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
