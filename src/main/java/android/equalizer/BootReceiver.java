package android.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    public static Intent EqService_Intent;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service is started with its class name as the intent action, not as an explicit
        // component.
        EqService_Intent = new Intent(EqService.class.getName());
        context.startService(EqService_Intent);
    }
}
