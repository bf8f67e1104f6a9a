/*
 * Forwards a received broadcast's extras to GcmIntentService, then also passes its "Alert" extra
 * straight to GcmIntentService.onMessageReceivedDo.
 */
package com.seldelio.intercommonitorb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class QBMessageCallBroadcastReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, GcmIntentService.class);
		i.putExtras(intent);
		context.startService(i);
		GcmIntentService.onMessageReceivedDo(intent.getExtras().getString("Alert"));
	}

}
