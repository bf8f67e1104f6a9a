/*
 * Holds one shared static MediaPlayer. StartRingPushFix releases any earlier player and starts a
 * newly constructed one, and StopRing stops it when flagged as playing, then releases it.
 */
package Utils;

import android.content.Context;
import android.media.MediaPlayer;

public class RingPlayerGCMtest {
static MediaPlayer mp;
static boolean isPalying = false;


public static void StartRingPushFix(Context context) {
        isPalying = true;
        if (mp != null)
        mp.release();
        mp = new MediaPlayer();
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
