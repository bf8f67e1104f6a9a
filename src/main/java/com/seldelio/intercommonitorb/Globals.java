/*
 * Holds one process-wide wake lock in a static field.
 */
package com.seldelio.intercommonitorb;

import android.os.PowerManager;

public class Globals
{

    public static PowerManager.WakeLock wakelock;

}
