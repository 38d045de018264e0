/*
 * Turns an alarm broadcast into a heartbeat request: once WakeLockUtils reports a wake lock, it
 * starts TelemetryService in the foreground with the SENDHB action and a SENDER extra naming this
 * receiver.
 */
package solutions.hubner.isa7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        WakeLockUtils.requestWakeLock(context, new WakeLockUtils.WakeLockCallback() {
            @Override
            public void onWakeLockAcquired(PowerManager.WakeLock wakeLock) {
                Log.d("AlarmReceiver", "AlarmReceiver: onWakeLockAcquired: Wakeou.");
                actionOnService(Actions.SENDHB, context);
            }
        });
    }

    /**
     * The action string is the constant's name, for example "SENDHB"; startForegroundService needs
     * API 26 or later.
     */
    private static void actionOnService(Actions action, Context context) {
        Intent intent = new Intent(context, TelemetryService.class);
        intent.setAction(action.name());
        intent.putExtra("SENDER", "AlarmReceiver");
        context.startForegroundService(intent);

    }

}
