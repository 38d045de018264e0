/*
 * Receives Firebase Cloud Messaging data messages and turns the "function" key of each one into an
 * action. Most functions become an Intent whose action is an Actions name, started on
 * TelemetryService as a foreground service. "cache" and "btnconfig" first write the shared static
 * Configurations fields, then refresh MainScreen's buttons on the main thread through the Handler
 * built in onCreate. A new Firebase token is posted to the server's /secure endpoint and resent
 * after 5 s on a non-200 answer. "forcecache" posts the phone number to /getID and stores the
 * returned settings through CacheUtils.
 */
package solutions.hubner.isa7;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import io.sentry.Sentry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class FBMessagingService extends FirebaseMessagingService {
    private static final String TAG = FBMessagingService.class.getSimpleName();
    private static final String PACKAGE_NAME = "solutions.hubner.isa7";
    private static final String CHANNEL_ID = "ISA7CHANNEL";
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME + ".started_from_notification";
    /**
     * Fixed notification ID, so each sendNotification replaces the previous one and
     * dismissNotification cancels it by the same number.
     */
    private static final int CHANNEL_NBR = 35621;
    private CacheUtils cacheUtils;
    /**
     * Created in onCreate with no explicit Looper, so it binds to the thread that runs onCreate,
     * which is the main thread for a service.
     */
    Handler handler;
    // Consecutive non-200 answers to the current token's upload.
    int retries;

    @Override
    public void onCreate() {
        cacheUtils = new CacheUtils(getApplicationContext(), TAG);
        handler = new Handler();
        super.onCreate();
    }

    /**
     * Every post goes through the main-thread handler, both for view updates and for the token
     * resend; delay true waits 5000 ms before running.
     */
    private void runOnUiThread(Runnable runnable, boolean delay) {
        if (delay) {
            handler.postDelayed(runnable, 5000);
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Firebase calls this on a background thread, which is why every view change below is posted
     * through the handler instead of done inline.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived - From: " + remoteMessage.getFrom());
        if (!remoteMessage.getData().isEmpty()) {
            Log.w(TAG, "onMessageReceived - Message data payload: " + remoteMessage.getData());
            // A data map without a "function" key makes requireNonNull throw NullPointerException
            // here, before any case runs.
            switch (Objects.requireNonNull(remoteMessage.getData().get("function"))) {
                // "restart" is accepted and does nothing, so it does not reach the default branch.
                case "restart":
                    break;
                case "kill":
                    // Kill commands are sent only while ServiceTracker reports the service as
                    // STARTED, because startForegroundService would otherwise start a stopped
                    // service just to deliver the kill.
                    if (ServiceTracker.getServiceState(TelemetryService.context) == ServiceTracker.ServiceState.STARTED) {
                        actionOnService(Actions.KILL);
                    }
                    break;
                case "killm":
                    if (ServiceTracker.getServiceState(TelemetryService.context) == ServiceTracker.ServiceState.STARTED) {
                        actionOnService(Actions.KILLM);
                    }
                    break;
                case "cancelalarm":
                    Log.e(TAG, "onMessageReceived: function CANCELALARM received");
                    // Unlike the kill cases, this case, clearQ and wakeup send their command
                    // unconditionally and start the service if it is not running.
                    actionOnService(Actions.CANCELALARM);
                    break;
                case "clearQ":
                    actionOnService(Actions.CLEARQUEUE);
                    break;
                case "wakeup":
                    Log.e(TAG, "onMessageReceived: function WAKEUP received");
                    actionOnService(Actions.WAKEUP);
                    break;
                case "cache":
                    String strTelemetry = remoteMessage.getData().get("telemetry");
                    if (strTelemetry != null) {
                        // "0" or empty becomes 1; mCounter is telemetry times 60, floored at 60,
                        // so "5" gives 300 and "-2" keeps telemetry -2 but gives mCounter 60. A
                        // non-numeric value throws NumberFormatException out of this method.
                        if (Objects.equals(strTelemetry, "0") || Objects.equals(strTelemetry, "")) {
                            strTelemetry = "1";
                        }
                        Configurations.telemetry = Integer.parseInt(strTelemetry);
                        Configurations.mCounter = Configurations.telemetry * 60;
                        if (Configurations.mCounter < 60) {
                            Configurations.mCounter = 60;
                        }
                    }
                    String strTelemetryMov = remoteMessage.getData().get("telemetrymov");
                    if (strTelemetryMov != null) {
                        // "0" or empty becomes "10", which the floor below lifts to 20; "45" stays
                        // 45 and "15" becomes 20.
                        if (Objects.equals(strTelemetryMov, "0") || Objects.equals(strTelemetryMov, "")) {
                            strTelemetryMov = "10";
                        }
                        Configurations.telemetrymov = Integer.parseInt(strTelemetryMov);
                        if (Configurations.telemetrymov < 20) {
                            Configurations.telemetrymov = 20;
                        }
                    }
                    String strMode = remoteMessage.getData().get("mode");
                    if (strMode != null) {
                        // Any integer is stored, but only mode 1 shows the button bar in the
                        // runnable below.
                        Configurations.mode = Integer.parseInt(strMode);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Views are touched only while ActivityVisible reports the activity
                            // shown. A btnnumber that is missing or not numeric makes
                            // Integer.valueOf throw; the exception is caught and logged, and the
                            // bar stays visible without being rebuilt.
                            if (ActivityVisible.isActivityVisible()) {
                                if (Configurations.mode == 1) {
                                    MainScreen.buttonsLayout.setVisibility(View.VISIBLE);
                                    try {
                                        MainScreen.buttonsConfig(getApplicationContext(), Integer.valueOf(Configurations.btnnumber));
                                    } catch (NullPointerException | NumberFormatException c) {
                                        Log.e(TAG, "FBMessagingService - run: ", c);
                                    }
                                } else {
                                    MainScreen.buttonsLayout.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }, false);
                    // This saves the fields as clamped above, so a key the message lacks keeps
                    // its current value.
                    cacheUtils.saveCache(Configurations.phone, Configurations.tokenPhone, Configurations.server,
                            String.valueOf(Configurations.telemetry), String.valueOf(Configurations.telemetrymov),
                            String.valueOf(Configurations.mode), String.valueOf(Configurations.client), String.valueOf(Configurations.user));
                    // The service is told only after the cache save, so the settings it is
                    // notified about are already persisted.
                    actionOnService(Actions.CACHERECEIVED);
                    break;
                case "forcecache":
                    // The phone may be null if the message lacks the key; requestDataFromServer
                    // posts it unchanged.
                    String phoneForceCache = remoteMessage.getData().get("phone");
                    requestDataFromServer(phoneForceCache);
                    break;
                case "telemetry":
                    actionOnService(Actions.SENDTELEMETRY);
                    break;
                case "btnconfig":
                    Log.w(TAG, "onMessageReceived: function BTNCONFIG received: " + remoteMessage.getData());
                    Log.d(TAG, "onMessageReceived: function BTNCONFIG data: " + remoteMessage.getData());
                    // Every button field is overwritten, so a key missing from the message sets
                    // its field to null. number stays a string and is parsed only when the buttons
                    // are rebuilt.
                    Configurations.btnnumber = remoteMessage.getData().get("number");
                    Configurations.btntext1 = remoteMessage.getData().get("text1");
                    Configurations.btntext2 = remoteMessage.getData().get("text2");
                    Configurations.btntext3 = remoteMessage.getData().get("text3");
                    Configurations.btntext4 = remoteMessage.getData().get("text4");
                    Configurations.btncolor1 = remoteMessage.getData().get("color1");
                    Configurations.btncolor2 = remoteMessage.getData().get("color2");
                    Configurations.btncolor3 = remoteMessage.getData().get("color3");
                    Configurations.btncolor4 = remoteMessage.getData().get("color4");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The rebuild happens only while the activity is visible; otherwise
                            // the new values wait in Configurations.
                            if (ActivityVisible.isActivityVisible()) {
                                try {
                                    MainScreen.buttonsConfig(getApplicationContext(), Integer.valueOf(Configurations.btnnumber));
                                } catch (NullPointerException | NumberFormatException c) {
                                    Log.e(TAG, "FBMessagingService - run: ", c);
                                }
                            }
                        }
                    }, false);
                    break;
                case "delete":
                    // The service gets DELETE at once. Five seconds later, if the activity is
                    // visible, SettingsActivity opens and the cache is deleted; if it is not
                    // visible then, the cache is kept.
                    actionOnService(Actions.DELETE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ActivityVisible.isActivityVisible()) {
                                Intent task = new Intent(getApplicationContext(), SettingsActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from a service context rather than from an activity.
                                task.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(task);
                                cacheUtils.delCache();
                            }
                        }
                    }, true);
                    break;
                default:
                    // Any other value of function ends here.
                    scheduleJob();
                    break;
            }
        }
        // A notification payload is only logged; no notification is built from it.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "onMessageReceived - Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(@NonNull String tokenFCM) {
        Sentry.captureMessage("Refreshed token (" + Configurations.phone + "): " + tokenFCM);
        Log.e(TAG, "onNewToken - Refreshed token: " + tokenFCM);
        retries = 0;
        Configurations.tokenFCM = tokenFCM;
        sendFCMToServer(tokenFCM);
    }

    private void sendFCMToServer(final String tokenFCM) {
        // Without a stored phone nothing is sent, and ActivityVisible.bootWasRead(false) is called
        // instead.
        if (Configurations.phone != null && !Configurations.phone.isEmpty()) {
            final String endPoint = Configurations.server + "/secure";
            Log.e(TAG, "sendCredentials: URL - " + Configurations.server);
            // The phone token authenticates the device, so it is not written to the log
            Log.e(TAG, "sendCredentials: PARAMS - " + Configurations.phone + " - " + Configurations.tokenFCM + " - " + BuildConfig.VERSION_NAME);
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("phone", Configurations.phone);
                jsonObject.addProperty("tokenPhone", Configurations.tokenPhone);
                // The body reads Configurations.tokenFCM rather than the parameter, so a resend
                // that runs after a newer token arrives posts the newer token.
                jsonObject.addProperty("tokenFCM", Configurations.tokenFCM);
                jsonObject.addProperty("version", BuildConfig.VERSION_NAME);
                // The request is asynchronous; this method returns at once and the outcome is
                // handled only in onCompleted.
                Ion.with(getApplicationContext())
                        .load("POST", endPoint)
                        .setJsonObjectBody(jsonObject)
                        .asJsonObject()
                        .withResponse()
                        .setCallback(new FutureCallback<Response<JsonObject>>() {
                            @Override
                            public void onCompleted(Exception e, Response<JsonObject> result) {
                                if (e != null) {
                                    Log.e("sendFCMToServer", "Error: " + e.getMessage());
                                } else {
                                    // Starting at 0 means a response without headers, whose
                                    // NullPointerException is caught, counts as non-200 and leads
                                    // to a resend.
                                    int code_resp = 0;
                                    Log.e(TAG, "sendFCMToServer (New TokenFCM): Result - " + result);
                                    try {
                                        code_resp = result.getHeaders().code();
                                    } catch (NullPointerException n) {
                                        Log.w("sendFCMToServer", "NullPointerException: " + n.getMessage());
                                    }

                                    if (code_resp == 200) {
                                        Log.d("sendFCMToServer", "Response: " + result);
                                    } else {
                                        // Any code other than 200 resends 5 s later, up to five
                                        // tries in all. A transport error (e != null) is logged
                                        // and not retried.
                                        if (++retries < 5) {
                                            // The resend is posted with delay true, so it runs 5 s
                                            // later on the main thread and calls this same method
                                            // again.
                                            runOnUiThread(() -> sendFCMToServer(tokenFCM), true);
                                        }
                                        Log.e(TAG, "sendFCMToServer: onCompleted: " + code_resp);
                                    }
                                }
                            }
                        });
            } catch (JsonIOException j) {
                // A body-building failure is only printed; no retry is scheduled.
                j.printStackTrace();
            }
        } else {
            ActivityVisible.bootWasRead(false);
        }
    }

    /**
     * Posts {"phone": phone} to server + "/getID". On a 200 answer it copies six fields into
     * Configurations and saves them under the given phone. These values skip the defaults and
     * floors of the "cache" case, and mCounter is not recomputed.
     */
    private void requestDataFromServer(final String phone) {
        final String endPoint = Configurations.server + "/getID";
        Log.e(TAG, "requestDataFromServer: URL - " + endPoint);
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("phone", phone);
            Ion.with(getApplicationContext())
                    .load("POST", endPoint)
                    .setJsonObjectBody(jsonObject)
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            if (e != null) {
                                Log.e("FBMessagingService - requestDataFromServer", "Error: " + e.getMessage());
                            } else {
                                try {
                                    // A missing header or a missing key makes a call return null,
                                    // and the resulting NullPointerException is caught below.
                                    // Fields set before the missing key stay changed, and the
                                    // cache is not saved.
                                    int code_resp = result.getHeaders().code();
                                    if (code_resp == 200) {
                                        Log.d("FBMessagingService - requestDataFromServer", "Response: " + result.getResult());
                                        Configurations.user = result.getResult().get("idaccess").getAsInt();
                                        Configurations.client = result.getResult().get("idclient").getAsInt();
                                        Configurations.mode = result.getResult().get("mode").getAsInt();
                                        Configurations.telemetry = result.getResult().get("telemetry").getAsInt();
                                        Configurations.telemetrymov = result.getResult().get("telemetrymov").getAsInt();
                                        Configurations.tokenPhone = result.getResult().get("token").getAsString();
                                        cacheUtils.saveCache(phone, Configurations.tokenPhone, Configurations.server, String.valueOf(Configurations.telemetry), String.valueOf(Configurations.telemetrymov),
                                                String.valueOf(Configurations.mode), String.valueOf(Configurations.client), String.valueOf(Configurations.user));
                                    } else {
                                        // Non-200 answers are only logged; unlike the token
                                        // upload, nothing is retried here.
                                        Log.d("FBMessagingService - requestDataFromServer", "Code: " + result.getHeaders().code() + " - Response: " + result.getResult());
                                    }
                                } catch (NullPointerException n) {
                                    Log.w("FBMessagingService - requestDataFromServer", "NullPointerException: " + n.getMessage());
                                }
                            }
                        }
                    });
        } catch (JsonIOException j) {
            j.printStackTrace();
        }
    }

    private void scheduleJob() {
    }

    /**
     * The notification reopens MainScreen with CLEAR_TOP, which drops activities above an existing
     * instance. Its text is the time in dd/MM/yyyy - HH:mm:ss form followed directly by body, with
     * no separator.
     */
    private void sendNotification(String body) {
        Intent intent = new Intent(this, MainScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on apps targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
        String msg = dateFormat.format(new Date()) + body;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.isa_notif_color))
                        .setSmallIcon(R.drawable.isa_notif)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is registered before each notify because Android 8.0 and later need it to
        // exist. Registering an existing ID again only updates its name, so the name set by the
        // last method to run here or in dismissNotification is the one shown.
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);

        notificationManager.notify(CHANNEL_NBR /* ID of notification */, notificationBuilder.build());
    }

    private void dismissNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Queue Notifications",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
        // Cancels by the same fixed ID that sendNotification posts under.
        notificationManager.cancel(CHANNEL_NBR);
    }

    /**
     * Each command reaches TelemetryService as an Intent whose action is the enum constant's name,
     * with a SENDER extra. startForegroundService obliges the service to call startForeground
     * within a few seconds.
     */
    private void actionOnService(Actions action) {
        Intent i = new Intent(this, TelemetryService.class);
        i.setAction(action.name());
        i.putExtra("SENDER", "FMMessagingService");
        startForegroundService(i);
    }
}
