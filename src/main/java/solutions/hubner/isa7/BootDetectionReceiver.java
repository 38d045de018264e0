/*
 * Starts TelemetryService in the foreground with the START action and a SENDER extra naming this
 * receiver; the received intent's action is not checked, so every broadcast routed here starts the
 * service.
 */
package solutions.hubner.isa7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootDetectionReceiver extends BroadcastReceiver {
    private static final String TAG = BootDetectionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent new_intent) {
        Log.e(TAG, "onReceive: Boot Detected");
        Intent serviceIntent = new Intent(context, TelemetryService.class);
        serviceIntent.setAction(Actions.START.name());
        serviceIntent.putExtra("SENDER", "BootDetectionReceiver");
        context.startForegroundService(serviceIntent);
    }

}
