/*
 * Bound service that holds one Equalizer and one BassBoost on the global output mix. onCreate
 * builds both effects and onDestroy releases them. Every binder call reads or writes them
 * directly. The binder widens short results to int for the interface, and its (short) casts keep
 * only the low 16 bits, so band numbers, levels and strengths must fit in a short.
 */
package android.equalizer;

import android.app.Service;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.IBinder;

/**
 * Keeps an Equalizer and a BassBoost on the output mix (audio session 0) and serves them through
 * EqInterface.
 */
public class EqService extends Service {

    private Equalizer equalizer;
    private BassBoost bassBoost;

    @Override
    public void onCreate() {
        super.onCreate();
        // Priority 0 on audio session 0, the output mix. The equalizer is enabled at once, while
        // the bass boost stays off until setBassBoostEnabled turns it on.
        equalizer = new Equalizer(0, 0);
        equalizer.setEnabled(true);
        bassBoost = new BassBoost(0, 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        equalizer.release();
        bassBoost.release();
        super.onDestroy();
    }

    private final EqInterface.Stub binder = new EqInterface.Stub() {
        @Override
        public int getNumberOfBands() {
            return equalizer.getNumberOfBands();
        }

        @Override
        public int getBandLevelLow() {
            // getBandLevelRange gives {min, max} in millibels, so index 0 is the floor and index 1
            // the ceiling.
            return equalizer.getBandLevelRange()[0];
        }

        @Override
        public int getBandLevelHigh() {
            return equalizer.getBandLevelRange()[1];
        }

        @Override
        public int getBandLevel(int band) {
            return equalizer.getBandLevel((short) band);
        }

        @Override
        public void setBandLevel(int band, int level) {
            equalizer.setBandLevel((short) band, (short) level);
        }

        @Override
        public int getCenterFreq(int band) {
            return equalizer.getCenterFreq((short) band);
        }

        @Override
        public boolean isBassBoostEnabled() {
            return bassBoost.getEnabled();
        }

        @Override
        public void setBassBoostEnabled(boolean enabled) {
            bassBoost.setEnabled(enabled);
        }

        @Override
        public void setBassBoostStrength(int strength) {
            bassBoost.setStrength((short) strength);
        }
    };
}
