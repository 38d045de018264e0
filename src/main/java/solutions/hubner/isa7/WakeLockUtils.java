/*
 * Acquires and releases a partial wake lock held in the static TelemetryService.wakeLock, keeping
 * the CPU running. requestWakeLock creates and acquires a new lock only when
 * TelemetryService.powerManager is set, then hands it to the optional callback; releaseWakeLock
 * releases whichever lock the field currently holds.
 */
package solutions.hubner.isa7;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLockUtils {

    private static final String TAG = "WakeLockUtils";

    public static void requestWakeLock(Context mContext, WakeLockCallback callback) {
        try {
            if (TelemetryService.powerManager != null) {
                TelemetryService.wakeLock = TelemetryService.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

                // Acquired with no timeout, so the lock stays held until releaseWakeLock is
                // called.
                TelemetryService.wakeLock.acquire();

                if (callback != null) {
                    callback.onWakeLockAcquired(TelemetryService.wakeLock);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "releaseWakeLock error: " + e);
        }
    }

    public static void releaseWakeLock() {
        try {
            if (TelemetryService.wakeLock != null) {
                TelemetryService.wakeLock.release();
                Log.d(TAG, "TelemetryService: releaseWakeLock: Relisou.");
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "releaseWakeLock error: " + e);
        }
    }

    public interface WakeLockCallback {
        void onWakeLockAcquired(PowerManager.WakeLock wakeLock);
    }
}
