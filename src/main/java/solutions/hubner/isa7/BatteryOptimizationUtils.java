/*
 * Checks whether the app is exempt from battery optimization and opens the system screen that
 * lists those exemptions.
 */
package solutions.hubner.isa7;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class BatteryOptimizationUtils {
    public static void checkBatteryOptimization(Context context, BatteryOptimizationCallback callback) {
        PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the callback is never invoked.
        if (powerMgr != null) {
            // Passes true when this package is on the exemption list.
            callback.onBatteryOptimizationCheck(powerMgr.isIgnoringBatteryOptimizations(context.getPackageName()));
        }
    }

    public static void openBatteryOptimizationSettings(Context context) {
        // No new-task flag is set, so the context passed in should be an Activity.
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        context.startActivity(intent);
    }

    public interface BatteryOptimizationCallback {
        void onBatteryOptimizationCheck(boolean isIgnoringOptimizations);
    }
}
