/*
 * Runs tracking as a foreground service, with onStartCommand dispatching on the intent's Actions
 * name. It requests GPS updates on a private looper thread, activity recognition updates delivered
 * back to itself as CHANGEACTIVITY, and a one-shot alarm to AlarmReceiver that SENDHB re-arms.
 * Each location, heartbeat, button press or send request builds a JSON telemetry from
 * Configurations, the latest location and the activity, and queues it in TelemetryFIFOHelper. The
 * public statics set in onCreate are read by getNotification. Stopping removes the updates,
 * cancels the alarm, marks ServiceTracker STOPPED and ends the service.
 */
package solutions.hubner.isa7;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Foreground service that tracks the phone's location and activity, queues telemetry for the
 * server and arms the heartbeat alarm; every component drives it through an Actions intent.
 */
public class TelemetryService extends Service {
    private static final String TAG = TelemetryService.class.getSimpleName();
    private static final String CHANNEL_ID = "ISA7CHANNEL";
    /**
     * Used by both startForeground and notify, so CHANGEACTIVITY replaces the ongoing notification
     * rather than adding one.
     */
    static final int NOTIFICATION_ID = 7822;

    /**
     * Set in onCreate, and getNotification dereferences it.
     */
    public static Context context;
    /**
     * Converts seconds to milliseconds, so telemetrymov 20 gives 20000 ms. Taken at class
     * initialisation and recomputed only on CACHERECEIVED.
     */
    public static long UPDATE_INTERVAL_IN_MILLISECONDS = 1000L * Configurations.telemetrymov;
    /**
     * Written on the looper thread and read on the main thread. It stays null until the first
     * location arrives, and until then telemetry carries no coordinates.
     */
    public static Location mLocation;
    public static NotificationManager mNotificationManager;
    /**
     * Stays "UNKNOWN" until a CHANGEACTIVITY intent carries a result.
     */
    public static String activityType = "UNKNOWN";
    public static PowerManager powerManager;
    public static PowerManager.WakeLock wakeLock;

    private TelemetryFIFOHelper telemetryFIFOHelper;
    private LooperThread looperThread;
    private LocationManager locationManager;
    /**
     * Runs on the looper thread; the telemetry is queued on the main thread, like every other.
     */
    private final LocationListener locationListener = location -> {
        mLocation = location;
        new Handler(Looper.getMainLooper()).post(() -> sendTelemetry("telemetry"));
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Started at boot or restarted in a new process, the settings are still the defaults.
        if (!ActivityVisible.isBootRead()) {
            new BootScripts(context);
            BootScripts.readSettings((e, registered) -> Log.d(TAG, "onCreate: settings read, registered " + registered + " " + e));
        }
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists leaves its importance as it is, so repeating this
        // on each onCreate is harmless.
        mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Telemetry", NotificationManager.IMPORTANCE_LOW));
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        telemetryFIFOHelper = new TelemetryFIFOHelper(context);
        looperThread = new LooperThread();
        looperThread.start();
        // looper is set once run() has prepared the thread's looper.
        while (looperThread.looper == null) {
            // Blocks the main thread in 1 ms steps. requestLocationUpdates and onDestroy both
            // dereference the looper.
            SystemClock.sleep(1);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called first on every command, including KILLM and DELETE. A service started with
        // startForegroundService must call startForeground promptly.
        startForeground(NOTIFICATION_ID, getNotification(0, "", activityType));
        // After a sticky restart the intent is null, and then only the notification is shown. An
        // action that is not an Actions name throws IllegalArgumentException.
        if (intent != null && intent.getAction() != null) {
            Log.d(TAG, "onStartCommand: " + intent.getAction() + " from " + intent.getStringExtra("SENDER"));
            switch (Actions.valueOf(intent.getAction())) {
                case START:
                case WAKEUP:
                    ServiceTracker.setServiceState(this, ServiceTracker.ServiceState.STARTED);
                    // Removes the previous registration first, so a repeated START or WAKEUP does
                    // not register the listener twice.
                    requestLocationUpdates();
                    // A failure is only logged, and tracking goes on with GPS alone.
                    ActivityRecognition.getClient(this).requestActivityUpdates(UPDATE_INTERVAL_IN_MILLISECONDS, activityIntent())
                            .addOnFailureListener(e -> Log.w(TAG, "Activity recognition unavailable: " + e));
                    setAlarm();
                    break;
                case SENDHB:
                    sendTelemetry("heartbeat");
                    // The alarm fires once, so each heartbeat arms the next. For example, mCounter
                    // 180 gives a heartbeat about every 180 s.
                    setAlarm();
                    // Released only after the heartbeat is queued and the next alarm is armed.
                    WakeLockUtils.releaseWakeLock();
                    break;
                case SENDTELEMETRY:
                    sendTelemetry("telemetry");
                    break;
                case BTNPRESS:
                    // A press without BTN is queued as "button 0".
                    sendTelemetry("button " + intent.getIntExtra("BTN", 0));
                    break;
                case CACHERECEIVED:
                    // Derives the interval again from the new settings before requesting with it.
                    // The activity recognition interval is left as it was.
                    UPDATE_INTERVAL_IN_MILLISECONDS = 1000L * Configurations.telemetrymov;
                    requestLocationUpdates();
                    setAlarm();
                    break;
                case CLEARQUEUE:
                    telemetryFIFOHelper.clearFIFO();
                    break;
                case CANCELALARM:
                    alarmManager().cancel(alarmIntent());
                    break;
                case CHANGEACTIVITY:
                    // Intents without a recognition result change nothing.
                    if (ActivityRecognitionResult.hasResult(intent)) {
                        activityType = activityName(ActivityRecognitionResult.extractResult(intent).getMostProbableActivity().getType());
                        mNotificationManager.notify(NOTIFICATION_ID, getNotification(0, "", activityType));
                    }
                    break;
                case KILL:
                    // Sends RESTART to ServiceTracker, then stops exactly as KILLM does.
                    Intent restart = new Intent(this, ServiceTracker.class);
                    restart.setAction(Actions.RESTART.name());
                    startService(restart);
                    stopTracking();
                    break;
                case KILLM:
                case DELETE:
                    stopTracking();
                    break;
                default:
                    break;
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Lets messages already queued, such as pending location callbacks, run before the thread
        // ends.
        looperThread.looper.quitSafely();
        super.onDestroy();
    }

    /**
     * The ongoing notification; status 1 tells a telemetry was sent and 5 a server error.
     */
    public static Notification getNotification(int status, String text, String activity) {
        // Every other status, including 0, reads "Tracking". For example, getNotification(1, "x",
        // "WALKING") shows "Sent: x - WALKING".
        String state = status == 1 ? "Sent" : status == 5 ? "Server error" : "Tracking";
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.isa_notif)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(state + ": " + text + " - " + activity)
                .setOngoing(true)
                .build();
    }

    private void requestLocationUpdates() {
        try {
            locationManager.removeUpdates(locationListener);
            // A minimum distance of 0 leaves only the interval to throttle updates, which are
            // delivered on looperThread. A missing permission throws SecurityException, which is
            // logged, and then no locations arrive.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_IN_MILLISECONDS, 0f,
                    locationListener, looperThread.looper);
        } catch (SecurityException e) {
            Log.e(TAG, "requestLocationUpdates: " + e);
        }
    }

    private void sendTelemetry(String event) {
        JsonObject telemetry = new JsonObject();
        telemetry.addProperty("phone", Configurations.phone);
        telemetry.addProperty("tokenPhone", Configurations.tokenPhone);
        telemetry.addProperty("client", Configurations.client);
        telemetry.addProperty("user", Configurations.user);
        telemetry.addProperty("event", event);
        // The local copy makes latitude, longitude and speed come from one location even if the
        // looper thread replaces mLocation meanwhile.
        Location location = mLocation;
        if (location != null) {
            telemetry.addProperty("latitude", location.getLatitude());
            telemetry.addProperty("longitude", location.getLongitude());
            telemetry.addProperty("speed", location.getSpeed());
        }
        telemetry.addProperty("activity", activityType);
        telemetry.addProperty("version", BuildConfig.VERSION_NAME);
        // Uses the device's default time zone, with no offset in the text.
        telemetry.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        telemetryFIFOHelper.addFIFO(telemetry);
    }

    private void setAlarm() {
        // Wakes the device even in Doze, mCounter seconds from now. For example, mCounter 60 fires
        // 60000 ms later.
        alarmManager().setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 1000L * Configurations.mCounter, alarmIntent());
    }

    private void stopTracking() {
        locationManager.removeUpdates(locationListener);
        ActivityRecognition.getClient(this).removeActivityUpdates(activityIntent());
        alarmManager().cancel(alarmIntent());
        ServiceTracker.setServiceState(this, ServiceTracker.ServiceState.STOPPED);
        stopForeground(true);
        stopSelf();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent alarmIntent() {
        // The same request code and component give an equal PendingIntent on every call, so cancel
        // matches the alarm that was set.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Mutable, so that Google Play services can add the recognition result.
     */
    private PendingIntent activityIntent() {
        Intent intent = new Intent(this, TelemetryService.class);
        intent.setAction(Actions.CHANGEACTIVITY.name());
        // Request code 1 keeps it apart from the alarm's PendingIntent. Equal intents let
        // removeActivityUpdates match the request.
        return PendingIntent.getForegroundService(this, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Types not listed, such as other DetectedActivity values, map to "UNKNOWN".
     */
    private static String activityName(int type) {
        switch (type) {
            case DetectedActivity.IN_VEHICLE: return "IN_VEHICLE";
            case DetectedActivity.ON_BICYCLE: return "ON_BICYCLE";
            case DetectedActivity.ON_FOOT: return "ON_FOOT";
            case DetectedActivity.RUNNING: return "RUNNING";
            case DetectedActivity.STILL: return "STILL";
            case DetectedActivity.TILTING: return "TILTING";
            case DetectedActivity.WALKING: return "WALKING";
            default: return "UNKNOWN";
        }
    }
}
