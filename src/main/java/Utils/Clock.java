/*
 * Runs a background loop that, every 30 seconds, builds the current date and 24-hour time strings
 * and broadcasts them under action ACTION_CLOCK with extras "date" and "time". The loop runs on
 * one static thread shared by all instances: Start creates it only when none exists. Destroy
 * clears the running flag, interrupts the sleep and drops the reference so that a later Start can
 * launch a new thread. GetTime and GetDate build the same strings on demand.
 */
package Utils;

import android.content.Context;
import android.content.Intent;

import com.seldelio.intercommonitorb.App;
import com.seldelio.intercommonitorb.R;

import java.util.Calendar;

public class Clock implements Runnable {

    static Thread thread;
    /**
     * Read by the loop before each pass; Destroy clears it to end the loop.
     */
    private static boolean isRuning;
    public static String ACTION_CLOCK = "ACTION_CLOCK";

    public void Start()
    {
        if (thread == null) {
            isRuning = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public static String GetTime()
    {
        Calendar c = Calendar.getInstance();
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public static String GetDate()
    {
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes the day array from
        // 0; MONTH is already 0-based, so January is 0.
        return context().getString(R.string.day)+" " + context().getResources().getStringArray(R.array.day)[c.get(Calendar.DAY_OF_WEEK)-1] + " "+
                c.get(Calendar.DAY_OF_MONTH)  + " " +context().getResources().getStringArray(R.array.mounth)[c.get(Calendar.MONTH)] + " "+c.get(Calendar.YEAR);
    }

    static Context context() {
        return App.GetContext();
    }

    @Override
    public void run() {


        while (isRuning) {
            Calendar c = Calendar.getInstance();
            String date = context().getString(R.string.day)+" " + context().getResources().getStringArray(R.array.day)[c.get(Calendar.DAY_OF_WEEK)-1] + " "+
                    c.get(Calendar.DAY_OF_MONTH)  + " " +context().getResources().getStringArray(R.array.mounth)[c.get(Calendar.MONTH)] + " "+c.get(Calendar.YEAR);
            String time = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            Intent br = new Intent(ACTION_CLOCK);
            br.putExtra("date", date);
            br.putExtra("time", time);
            context().sendBroadcast(br);

            // Destroy interrupts this sleep and the loop ends without waiting out the 30 seconds,
            // even if a later Start has already set the flag again for its own thread.
            try {
                Thread.sleep(30 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

    }

    public static void Destroy()
    {
        isRuning = false;
        if (thread != null && !thread.isInterrupted())
            thread.interrupt();
        thread = null;
    }


}
