/*
 * Runs one countdown and reports it by broadcast: ACTION_TICK every second with a "tick" extra,
 * then ACTION_TICK_FINISH when time runs out. Start first cancels any earlier countdown held by
 * this instance.
 */
package Utils;

import android.content.Intent;
import android.os.CountDownTimer;

import com.seldelio.intercommonitorb.App;

public class TimerDown {

    CountDownTimer timer;
    public final static String ACTION_TICK = "ACTION_TICK";
    public final static String ACTION_TICK_FINISH = "ACTION_TICK_FINISH";

    public void Start(int secound) {
        // Zero seconds sends a single tick with an empty string and no finish broadcast.
        if (secound == 0) {
            Intent intent = new Intent(ACTION_TICK);
            intent.putExtra("tick", "");
            App.GetContext().sendBroadcast(intent);
        } else {
            Stop();
            timer = new CountDownTimer(secound * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Intent intent = new Intent(ACTION_TICK);
                    // Shows whole seconds left after a fixed "00:" prefix; for example, 45000 ms
                    // left gives "00:45".
                    String tick = String.format("00:%02d", millisUntilFinished / 1000);
                    intent.putExtra("tick", tick);
                    App.GetContext().sendBroadcast(intent);
                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(ACTION_TICK_FINISH);
                    App.GetContext().sendBroadcast(intent);
                }
            };
            timer.start();
        }
    }
    public void Stop() {
        if (timer != null)
            timer.cancel();
    }
}
