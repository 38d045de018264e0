/*
 * Keeps telemetry JSON in a SQLite-backed queue and posts it to the server one row at a time,
 * taking the first row of the current cursor. addFIFO stores a row, refreshes the shared cursor
 * and row count through checkFIFO, and, if no send is pending, schedules emptyFIFO a second later.
 * Each successful send deletes its row through removeFIFO, which schedules the next send while
 * rows remain. Every queue change must go through checkFIFO so that queueMsgs and the cursor match
 * the table before emptyFIFO reads them. A queue notification shows the count while rows wait and
 * is dismissed three seconds after the queue is found empty.
 */
package solutions.hubner.isa7;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.text.SimpleDateFormat;
import java.util.Date;

// QUEUE (FIFO) SYSTEM FOR TELEMETRY DATA
public class TelemetryFIFOHelper {

    private static final String TAG = "TelemetryFIFO";

    /**
     * Static, so every instance shares one helper, database and cursor; constructing another
     * instance replaces them for all.
     */
    public static TelemetryFIFODBHelper telemetryFIFODBHelper;
    public static SQLiteDatabase fifoDB;
    public static Cursor cursor;
    private static final String CHANNEL_ID = "ISA7CHANNEL";
    private static final int CHANNEL_NBR = 1745;
    /**
     * Consecutive failed send attempts in the current round; a success resets it to zero and
     * emptyFIFO gives up once it reaches five.
     */
    int counter = 0;
    /**
     * Row count from the latest checkFIFO; emptyFIFO and the notifications read this value instead
     * of querying the table.
     */
    int queueMsgs = 0;
    /**
     * Cursor column positions: the row id is read from column 0 and the stored JSON text from
     * column 1.
     */
    final int index = 0;
    final int telemetry = 1;
    Context context;
    private CacheUtils cache;
    /**
     * True while a send or a scheduled retry is pending, so addFIFO does not start a second chain;
     * cleared when the queue is found empty, on a 400, after five failures, or on an exception.
     */
    boolean emptyingQueue = false;

    public TelemetryFIFOHelper(Context context) {
        this.context = context;
        telemetryFIFODBHelper = new TelemetryFIFODBHelper(this.context);
        // The same handle is passed to the helper for inserts and deletes as well as reads.
        fifoDB = telemetryFIFODBHelper.getReadableDatabase();
        cache = new CacheUtils(this.context, "TelemetryFIFOHelper");

        // Counts rows left in the table, but nothing is sent until addFIFO or another path
        // schedules emptyFIFO; an empty table here also schedules the dismissal.
        checkFIFO();
    }

    // CHECK THE DATA FROM FIFO QUEUE
    public void checkFIFO() {
        // Replaces the shared cursor, closing the one before, so emptyFIFO sends whichever row was
        // first at the latest check.
        if (cursor != null) cursor.close();
        cursor = telemetryFIFODBHelper.getInfo(fifoDB);
        queueMsgs = cursor.getCount();
        Log.e(TAG, "checkFIFO: Queue - " + queueMsgs);
        if(queueMsgs <= 0) {
            Log.e(TAG, "checkFIFO: No Queue");
            // With nothing left to send the chain is over, so the next addFIFO may schedule a new
            // send.
            emptyingQueue = false;

            // Delay for notification dismissal
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissNotification();
                }
            }, 3000);     //Delay for 3 seconds
        }
    }

    // ADD TELEMETRY TO QUEUE
    public void addFIFO(JsonObject dataToSend) {
        // Stores the compact JSON text of the object, which emptyFIFO later parses back into a
        // JsonObject.
        String value = new Gson().fromJson(dataToSend, JsonObject.class).toString();
        telemetryFIFODBHelper.addInfo(value, fifoDB);
        checkFIFO();

        // Notifies only when more than one row is waiting; for example, a second unsent row shows
        // "Queue: 2".
        if(queueMsgs > 1) {
            sendNotification(" - Queue: ", queueMsgs);
        }

        // An add schedules a send only when no send or retry is pending; that one reaches the
        // new row too.
        if (emptyingQueue) return;
        emptyingQueue = true;

        // Delay for emptying the queue
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Empty the queue
                emptyFIFO();
            }
        }, 1000);     //Delay for 1 second
    }

    // EMPTY THE QUEUE
    public void emptyFIFO() {

        // Limits a round to five attempts: calls with counter 0 to 4 send, and the call after the
        // fifth failure (counter 5) ends the round instead.
        if(counter < 5) {
            Log.e(TAG, "emptyFIFO: Counter = " + counter);
            try {
                // Uses the count from the last checkFIFO; an empty queue returns without touching
                // emptyingQueue, which checkFIFO has already cleared.
                if (queueMsgs <= 0) {
                    return;
                }

                Log.e(TAG, "emptyFIFO: Getting FIFO on: ISA7FIFO.DB");

                final String urlServer = Configurations.server + "/telemetry";
                Log.d(TAG, "emptyFIFO: " + urlServer);
                emptyingQueue = true;
                // The row id is captured in a local, so the callback deletes exactly the row it
                // sent even if addFIFO replaces the cursor meanwhile.
                cursor.moveToFirst();
                // This local shadows the index field; it holds the row id, while this.index is the
                // column number.
                int index = cursor.getInt(this.index);
                String telemetryFifo = cursor.getString(telemetry);
                JsonObject jsonTelemetry = new Gson().fromJson(telemetryFifo, JsonObject.class);

                Log.i(TAG, "emptyFIFO: JSON: " + jsonTelemetry);

                // Turns off Ion's Conscrypt middleware on the default Ion instance before the
                // request.
                Ion.getDefault(context).getConscryptMiddleware().enable(false);

                Ion.with(context)
                        .load("POST", urlServer)
                        .setJsonObjectBody(jsonTelemetry)

                        .asJsonObject()
                        .withResponse()

                        .setCallback(new FutureCallback<Response<JsonObject>>() {
                            @Override
                            public void onCompleted(Exception e, Response<JsonObject> result) {
                                try {
                                    if (result != null) {
                                        Log.e(TAG, "emptyFIFO: onCompleted[before]: " + result.getHeaders().code());
                                        Log.w(TAG, "emptyFIFO: onCompleted[before]: " + result.getResult());

                                        if (result.getHeaders().code() == 200) {
                                            String location;
                                            if (TelemetryService.mLocation != null) {
                                                // Builds the service notification text as "latitude,
                                                // longitude" from the service's last location, or an
                                                // error text when there is none.
                                                location = "" + TelemetryService.mLocation.getLatitude() + ", " + TelemetryService.mLocation.getLongitude();
                                            } else {
                                                location = "Error getting coordinates";
                                            }

                                            TelemetryService.mNotificationManager.notify(
                                                    TelemetryService.NOTIFICATION_ID,
                                                    TelemetryService.getNotification(1, location, TelemetryService.activityType));

                                            // Deleting the row also re-queries and, if rows
                                            // remain, schedules the next send, so the queue drains
                                            // one row per success.
                                            removeFIFO(index);
                                            counter = 0;
                                            // A response body without "message" throws here and
                                            // lands in the catch below, after the row has already
                                            // been deleted.
                                            Log.e(TAG, "emptyFIFO: onCompleted[after]: " + result.getResult().get("message").toString());
                                        } else if (result.getHeaders().code() == 400) {

                                            // On a 400, a new 20-character phone token is
                                            // registered. No retry is scheduled here, so the next
                                            // add sends again, and counter is unchanged.
                                            emptyingQueue = false;
                                            Configurations.tokenPhone = BootScripts.randomString(20);

                                            // Only a 200 from /secure arrives with a null error
                                            // and a non-null body, so only then is the new token
                                            // saved; other outcomes are logged.
                                            updateCredentials((er, res) -> {
                                                if (er == null && res != null) {
                                                    // SAVE CACHE
                                                    cache.saveCache(Configurations.phone,
                                                            Configurations.tokenPhone,
                                                            Configurations.server,
                                                            String.valueOf(Configurations.telemetry),
                                                            String.valueOf(Configurations.telemetrymov),
                                                            String.valueOf(Configurations.mode),
                                                            String.valueOf(Configurations.client),
                                                            String.valueOf(Configurations.user));
                                                } else {
                                                    Log.e(TAG, "TelemetryFIFOHelper: emptyFIFO - onCompleted: ", er);
                                                }
                                            });

                                        } else {
                                            // For any other status code, shows the code in the
                                            // service notification, e.g. "Error Server [500]".
                                            TelemetryService.mNotificationManager.notify(
                                                    TelemetryService.NOTIFICATION_ID,
                                                    TelemetryService.getNotification(5, "Error Server [" + result.getHeaders().code() + "]", TelemetryService.activityType));
                                            // Counts the failure and retries the same first row
                                            // after Configurations.fifo * 5000 ms, computed as a
                                            // long; for example, fifo 3 waits 15 seconds.
                                            counter++;

                                            // Delay for emptying the queue
                                            final Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Empty the queue
                                                    emptyFIFO();
                                                }
                                            }, Configurations.fifo * 5000L);     //Delay for fifo * 5 seconds
                                        }
                                    } else {
                                        // No response object at all also counts as a failure and
                                        // retries after the same delay.
                                        counter++;

                                        // Delay for emptying the queue
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Empty the queue
                                                emptyFIFO();
                                            }
                                        }, Configurations.fifo * 5000L);     //Delay for fifo * 5 seconds
                                    }

                                    // The exception is only logged; the branches above have
                                    // already chosen whether to retry.
                                    if (e != null) {
                                        Log.e(TAG, "emptyFIFO: onCompleted: " + "Exception - " + " " +
                                                "" + e);
                                    }
                                } catch (Exception ex) {
                                    // Any exception while handling the response ends the chain, so
                                    // a later addFIFO can start a new one.
                                    emptyingQueue = false;
                                    Log.e(TAG, "emptyFIFO: onCompleted: " + ex.getMessage() + " - Result: " + result);
                                }
                            }
                        });
            } catch (IndexOutOfBoundsException ob) {
                // Reached when the cursor row cannot be read; the chain ends and the row stays
                // queued.
                emptyingQueue = false;
                Log.w(TAG, "emptyFIFO: Index Out of Bounds = " + ob);
            }
        } else {
            // After five failures the round ends with the row still in the table; the counter is
            // reset so the next round gets five fresh attempts.
            counter = 0;
            emptyingQueue = false;
        }
    }

    // REMOVE A TELEMETRY FROM THE QUEUE
    private void removeFIFO(int index) {
        // Deletes by row id, then re-queries so queueMsgs and the cursor reflect the removal.
        telemetryFIFODBHelper.deleteInfo(index, fifoDB);
        checkFIFO();

        // While rows remain, updates the count and schedules the next send; when none remain,
        // checkFIFO has already cleared emptyingQueue and scheduled the dismissal.
        if(queueMsgs > 0) {
            sendNotification(" - Queue: ", queueMsgs);

            // Delay for emptying the queue
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Empty the queue
                    emptyFIFO();
                }
            }, (Configurations.fifo * 5000L));     //Delay for fifo * 5 seconds
        }
    }

    // CLEAR QUEUE
    public void clearFIFO() {
        // Drops every queued row, then refreshes the count and the cursor.
        telemetryFIFODBHelper.clearTable(fifoDB);
        checkFIFO();

        // Notifies and schedules a send only if rows are still counted after clearing.
        if(queueMsgs > 0) {
            sendNotification(" - Queue: ", queueMsgs);

            // Delay for emptying the queue
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Empty the queue
                    emptyFIFO();
                }
            }, Configurations.fifo * 5000L);     //Delay for fifo * 5 seconds
        }
    }

    private void sendNotification(String messageBody, int messages) {
        Intent intent = new Intent(context, MainScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping opens MainScreen, and CLEAR_TOP removes activities above an existing instance;
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

        String actualDateTime = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss").format(new Date());
        // Builds the text as a timestamp in dd/MM/yyyy - HH:mm:ss, then the body, then the count
        // when it is positive; for example, 3 gives "<time> - Queue: 3", and 0 appends nothing.
        actualDateTime += messageBody + ((messages > 0 ? messages : ""));

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.isa_notif_color))
                        .setSmallIcon(R.drawable.isa_notif)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(actualDateTime)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not duplicate it, so each call makes sure
        // the channel is present before notifying.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Queue Notifications", NotificationManager.IMPORTANCE_DEFAULT ));

        // The fixed ID makes each call replace the previous queue notification, and
        // dismissNotification cancels that same ID.
        notificationManager.notify(CHANNEL_NBR /* ID of notification */, notificationBuilder.build());
    }

    private void dismissNotification() {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Queue Notifications", NotificationManager.IMPORTANCE_DEFAULT ));

        notificationManager.cancel(CHANNEL_NBR);
    }

    /**
     * Posts phone, tokenPhone, tokenFCM and the app version to /secure and reports through answer:
     * an exception gives (e, null), a 200 gives (null, body), and any other code gives (null,
     * null).
     */
    protected void updateCredentials(final FutureCallback<JsonObject> answer) {
        final String URL = Configurations.server + "/secure";
        Log.e(TAG, "updateCredentials: URL - " + Configurations.server);
        // The two tokens are masked as "***" in the log.
        Log.e(TAG, "updateCredentials: PARAMS - " + Configurations.phone + " - " + "***" + " - " + "***" + " - " + BuildConfig.VERSION_NAME);
        try {
            JsonObject jsonBody = new JsonObject();

            jsonBody.addProperty("phone", Configurations.phone);
            jsonBody.addProperty("tokenPhone", Configurations.tokenPhone);
            jsonBody.addProperty("tokenFCM", Configurations.tokenFCM);
            jsonBody.addProperty("version", BuildConfig.VERSION_NAME);

            Ion.with(context)
                    .load("POST", URL)
                    .setJsonObjectBody(jsonBody)
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            if (e != null) {
                                Log.e("IonRequest", "Error: " + e.getMessage());

                                answer.onCompleted(e, null);

                            } else {
                                int code = result.getHeaders().code();
                                if (code == 200) {
                                    Log.d("IonRequest", "Response: " + result.getResult());

                                    answer.onCompleted(null, result.getResult());
                                } else {
                                    Log.e(TAG, "sendCredentials - onCompleted: " + code);

                                    answer.onCompleted(null, null);
                                }
                            }
                        }
                    });
        } catch (JsonIOException e) {
            // If building the body throws, the error is printed and answer is never called.
            e.printStackTrace();
        }
    }
}
