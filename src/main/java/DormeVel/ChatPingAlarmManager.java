/*
 * Polls the chat login state on the main thread's Handler. onCreate makes the single instance on
 * its first call and schedules the check Runnable for one PING_INTERVAL later. Each run of the
 * check calls pingFailed on every registered listener when QBChatService reports it is not logged
 * in, then posts itself again. getInstanceFor returns null until onCreate has run, so
 * addPingListener calls must come after it.
 */
package DormeVel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.QBChatService;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smackx.ping.PingFailedListener;

/**
 * Checks the chat connection every PING_INTERVAL and tells each PingFailedListener when it is
 * down.
 */
public class ChatPingAlarmManager {

    /**
     * Milliseconds, as postDelayed takes them: 60 * 1000 is one minute between checks.
     */
    public static final long PING_INTERVAL = 60 * 1000;
    private static ChatPingAlarmManager instance;
    private final Set<PingFailedListener> listeners = new CopyOnWriteArraySet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!QBChatService.getInstance().isLoggedIn()) {
                for (PingFailedListener listener : listeners)
                    listener.pingFailed();
            }
            handler.postDelayed(this, PING_INTERVAL);
        }
    };

    public static void onCreate(Context context) {
        if (instance == null)
            instance = new ChatPingAlarmManager();
        // Removing any pending check first keeps a repeated onCreate from starting a second chain
        // of checks.
        instance.handler.removeCallbacks(instance.check);
        instance.handler.postDelayed(instance.check, PING_INTERVAL);
    }

    public static ChatPingAlarmManager getInstanceFor() {
        return instance;
    }

    public void addPingListener(PingFailedListener listener) {
        listeners.add(listener);
    }
}
