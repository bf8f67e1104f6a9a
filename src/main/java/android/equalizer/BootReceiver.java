package android.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    public static Intent EqService_Intent;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service's class name is its intent action; Android starts services only by an
        // explicit intent, so the action is resolved to the component first.
        EqService_Intent = AudioEqualizerActivity.createExplicitFromImplicitIntent(context, new Intent(EqService.class.getName()));
        context.startService(EqService_Intent);
    }
}
