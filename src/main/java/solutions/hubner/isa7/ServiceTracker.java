package solutions.hubner.isa7;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class ServiceTracker extends Service {

    /**
     * Tracks the status of the background Service
     *
     */

    // ---------------------------------------------------------
    // -------------------- Enumeration ------------------------
    // ---------------------------------------------------------
    /**
     * An enumeration containing the 2 possible status of the Service.
     *
     */

    public enum ServiceState {
        STARTED,
        STOPPED
    }

    private static final String TAG = "ServiceTracker";


    @Override
    /**
     * Method override for onBind callback, returns null (Method part of Service)
     * @param intent, intent
     * @returns null;
     */
    public IBinder onBind(Intent intent) {
        // A null binder means this service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            Log.e(TAG, "onStartCommand: intent.getAction() = " + intent.getAction());

            switch (action) {
                case "RESTART":
                    // The Handler uses the looper of the thread calling onStartCommand, the main
                    // thread. The first check runs 30 s after the RESTART request.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restartService();
                        }
                    }, 30000);
                    break;
                default:
                    Log.e(TAG, "onStartCommand: ERROR - This never should have happen");
                    break;
            }
        }

        // START_STICKY makes the system recreate the service after it is killed, possibly with a
        // null intent, which is why the intent is null-checked above.
        return Service.START_STICKY;
    }

    /**
     * Check if the TelemetryService is running
     * and if is NOT running start it again,
     * else check again after a delay
     */

    private void restartService() {
        Context context = getApplicationContext();

        // Polling stops once TelemetryService is started. While it is still running, the check
        // repeats every 10 s.
        if (!isMyServiceRunning(TelemetryService.class)) {
            Intent serviceIntent = new Intent(context, TelemetryService.class);
            serviceIntent.setAction(Actions.START.name());
            // A service started this way must call startForeground soon after starting, or the
            // system stops it.
            context.startForegroundService(serviceIntent);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    restartService();
                }
            }, 10000);
        }
    }

    /**
     * Check if the given Service is running
     * @param:serviceClass, Class Service
     * @return: boolean value, true means the Service is running
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the returned list. Matching is on the fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set the state of the main Service of the application.
     * @param:context     Context of activity (get SharedPreferences)
     * @param:serviceState   Service state
     */
    public static void setServiceState(Context context, ServiceState serviceState) {
        SharedPreferences sharedPrefs = getPreferences(context);

        // Without preferences, the state change is silently dropped.
        if (sharedPrefs == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPrefs.edit();
        // The key must match the one read in getServiceState.
        editor.putString("solutions.hubner.isa7", serviceState.name());
        // apply() persists asynchronously, but later reads in this process see the new value at
        // once.
        editor.apply();
    }

    /**
     * Get the state of the main Service of the application.
     * @param:context Context of activity (get SharedPreferences)
     * @return ServiceState serviceState
     */
    public static ServiceState getServiceState(Context context) {
        SharedPreferences sharedPrefs = getPreferences(context);

        if (sharedPrefs == null) {
            return ServiceState.STOPPED;
        }
        // Defaults to STOPPED if nothing was written. valueOf throws for any stored string that is
        // not an enum name, so only setServiceState should write this key.
        return ServiceState.valueOf(sharedPrefs.getString("solutions.hubner.isa7", ServiceState.STOPPED.name()));
    }

    /**
     * Get the SharedPreferences where we can persist application settings.
     * @param:context Context of activity
     * @return SharedPreferences sharedPrefs
     */

    private static SharedPreferences getPreferences(Context context) {
        SharedPreferences sharedPrefs = null;
        try {
            sharedPrefs = context.getSharedPreferences("solutions.hubner.isa7", Context.MODE_PRIVATE);
        } catch (Exception e) {
            Log.w(TAG, "ServiceTracker: getPreferences: Failed to get SharedPreferences");
        }
        return sharedPrefs;
    }

}
