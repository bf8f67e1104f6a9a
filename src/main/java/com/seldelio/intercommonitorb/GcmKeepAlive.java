package com.seldelio.intercommonitorb;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the heartbeat broadcasts that keep the push connection of Google services open.
 */
public class GcmKeepAlive {

    private Context context;
    private Intent gTalkHeartBeatIntent = new Intent("com.google.android.intent.action.GTALK_HEARTBEAT");
    private Intent mcsHeartBeatIntent = new Intent("com.google.android.intent.action.MCS_HEARTBEAT");

    public GcmKeepAlive(Context context) {
        this.context = context;
    }

    public void broadcastIntents() {
        context.sendBroadcast(gTalkHeartBeatIntent);
        context.sendBroadcast(mcsHeartBeatIntent);
    }
}
