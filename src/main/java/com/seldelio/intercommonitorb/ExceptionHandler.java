package com.seldelio.intercommonitorb;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Restarts the app when it can no longer recover, and formats errors for reports.
 */
public class ExceptionHandler {

    /**
     * Counts the restart, schedules the app to start again in one second and ends this process.
     */
    public static void restart() {
        Log.e("ExceptionHandler", "restart count: " + LocalData.getRestartCount());
        LocalData.addRestartCount();
        Context context = App.GetContext();
        Intent intent = new Intent(context, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pendingIntent);
        Process.killProcess(Process.myPid());
    }

    public static String getExceptionString(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
