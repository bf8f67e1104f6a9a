/*
 * Plays the ring resource in a loop through one shared static MediaPlayer. StartRing releases any
 * earlier player before creating a new one, and StopRing stops and releases it.
 */
package Utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.seldelio.intercommonitorb.R;

public class RingPlayer {

    static MediaPlayer mp;
    static boolean isPalying = false;


    public static void StartRing(Context context) {
        isPalying = true;
        if (mp != null)
            mp.release();

        mp = MediaPlayer.create(context, R.raw.ring);
        mp.setLooping(true);
        mp.start();
    }

    public static void StopRing() {
        if (mp != null) {
            if (isPalying)
                mp.stop();

            mp.release();
        }
        isPalying = false;
    }


}
