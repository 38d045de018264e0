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
        // Boot completion is one of the broadcasts from which a foreground service may still be
        // started.
        Intent copy = new Intent(context, TelemetryService.class);
        copy.setAction(Actions.START.name());
        copy.putExtra("SENDER", "BootDetectionReceiver");
        context.startForegroundService(copy);
    }

}
