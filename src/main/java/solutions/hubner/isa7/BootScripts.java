/*
 * Loads and registers the device's configuration. readSettings restores fields of Configurations
 * from the JSON cache file in the app's files directory, and both it and sendCredentials fetch the
 * Firebase messaging token and then POST phone, tokenPhone, tokenFCM and the version name to
 * server + "/secure" with Ion, reporting the outcome through a FutureCallback. Every method is
 * static but reads the static context, so the constructor must run first with a valid Context, and
 * each new instance replaces that shared context. tokenFCM and the server's verdict arrive later
 * on the token task and Ion callbacks, so callers must wait for answer before relying on them.
 */
package solutions.hubner.isa7;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.FileReader;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Objects;

public class BootScripts {
    /**
     * Shared by every static method and set only by the constructor, so it stays null until a
     * BootScripts has been created.
     */
    private static Context context;
    private static final String TAG = BootScripts.class.getSimpleName();
    /**
     * One generator reused by randomString on every call.
     */
    private static final SecureRandom secureRandom = new SecureRandom();

    public BootScripts(Context mContext) {
        context = mContext;
    }

    /**
     * Points Configurations.server at host + ":" + port, first creating a 20-character tokenPhone
     * if none is set, then registers with the server; host h and port p give the endpoint
     * h:p/secure. answer gets (token error, null), (request error, null), (null, body) on HTTP
     * 200, or (null, null) on any other status.
     */
    protected static void sendCredentials(String phone, String host, String port, FutureCallback<JsonObject> answer) {
        Configurations.server = host + ":" + port;
        String endPoint = Configurations.server + "/secure";

        if (Objects.equals(Configurations.tokenPhone, "") || Configurations.tokenPhone == null) {
            Configurations.tokenPhone = randomString(20);
        }

        readFCMToken((ErrorGetToken, TokenFCM) -> {
            if (ErrorGetToken != null) {
                Log.e(TAG, "sendCredentials: readFCMToken error: " + ErrorGetToken);
                answer.onCompleted(ErrorGetToken, null);
            } else if (TokenFCM != null) {
                Configurations.tokenFCM = TokenFCM;
                Log.d(TAG, "sendCredentials: URL - " + endPoint);
                Log.d(TAG, "sendCredentials: PARAMS - " + phone + " - " + BuildConfig.VERSION_NAME);

                try {
                    JsonObject params = new JsonObject();
                    params.addProperty("phone", phone);
                    params.addProperty("tokenPhone", Configurations.tokenPhone);
                    params.addProperty("tokenFCM", Configurations.tokenFCM);
                    params.addProperty("version", BuildConfig.VERSION_NAME);

                    Ion.with(context)
                            .load("POST", endPoint)
                            .setJsonObjectBody(params)
                            .asJsonObject()
                            .withResponse()
                            .setCallback(new FutureCallback<Response<JsonObject>>() {
                                @Override
                                public void onCompleted(Exception e, Response<JsonObject> result) {
                                    if (e != null) {
                                        Log.e("IonRequest", "Error: " + e.getMessage());
                                        answer.onCompleted(e, null);
                                    } else {
                                        // Only status 200 passes the parsed body on; any other
                                        // status still counts as no error, so the caller sees
                                        // (null, null) and has to test for a null body.
                                        int code = result.getHeaders().code();
                                        if (code == 200) {
                                            JsonObject obj = result.getResult();
                                            Log.d("IonRequest", "Response: " + result);
                                            answer.onCompleted(null, obj);
                                        } else {
                                            Log.e(TAG, "sendCredentials - onCompleted: " + code);
                                            answer.onCompleted(null, null);
                                        }
                                    }
                                }
                            });
                } catch (JsonIOException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Restores settings from the cache and then re-registers with the cached server. answer
     * receives false without any request when the file cannot be opened or read (with the
     * IOException), is empty or "{}" (config set to 1), or holds an empty phone; otherwise it
     * waits for the token and the POST and reports true only on HTTP 200.
     */
    protected static void readSettings(FutureCallback<Boolean> answer) {

        try {

            // Reset to 0 here; the no-cache paths below set it to 1, so after answer fires the two
            // outcomes can be told apart.
            Configurations.config = 0;
            JsonObject parent = null;
            Gson gson = new Gson();

            // A missing file throws FileNotFoundException, which the outer IOException catch
            // handles; a null context throws NullPointerException here, which is caught so that
            // parent stays null and the else branch runs.
            try (FileReader reader = new FileReader(context.getFilesDir().getPath() + "/" + "cacheisa7-2.0.json")) {
                // Gson returns null for an empty file, which also leads to the else branch.
                parent = gson.fromJson(reader, JsonObject.class);
                Log.e(TAG, "readSettings: Getting cache on: " + context.getFilesDir().getPath() + "/" + "cacheisa7-2.0.json");
                Log.e(TAG, "readSettings: Cache - " + (parent == null ? null : parent.get("phone")));

            } catch (NullPointerException e) {
                Log.w(TAG, "readSettings: Error finding directory", e);
            }

            // delCache writes "{}", so a cleared cache is treated like a missing one.
            if (parent != null && !parent.toString().equals("{}")) {

                // Each key is applied only when present, so an absent key keeps whatever value
                // Configurations already holds.
                if (parent.get("server") != null) {
                    Configurations.server = parent.get("server").getAsString();
                }

                if (parent.get("token") != null) {
                    Configurations.tokenPhone = parent.get("token").getAsString();
                }

                if (parent.get("phone") != null) {
                    Configurations.phone = parent.get("phone").getAsString();
                }

                // saveCache stores every value as a JSON string; getAsInt also parses a numeric
                // string, so a stored "5" reads back as 5.
                if (parent.get("telemetry") != null) {
                    Configurations.telemetry = parent.get("telemetry").getAsInt();
                }

                // Set counter by parent;
                Configurations.mCounter = (60 * Configurations.telemetry);
                // Floor of 60: telemetry 5 gives 300, while telemetry 0 or below gives 0 or less
                // and is raised to 60.
                if (Configurations.mCounter < 60) Configurations.mCounter = 60;

                if (parent.get("telemetrymov") != null) {
                    Configurations.telemetrymov = parent.get("telemetrymov").getAsInt();
                }

                // Set location update interval;
                if (Configurations.telemetrymov < 20) Configurations.telemetrymov = 20;
                // The floor applies even when the key is absent, so the default telemetrymov of 10
                // becomes 20 and the interval 20000 ms, while a cached 45 gives 45000 ms; the
                // 1000L factor keeps the product in long arithmetic.
                TelemetryService.UPDATE_INTERVAL_IN_MILLISECONDS = (1000L * Configurations.telemetrymov);


                if (parent.get("mode") != null) {
                    Configurations.mode = parent.get("mode").getAsInt();
                }

                if (parent.get("client") != null) {
                    Configurations.client = parent.get("client").getAsInt();
                }

                if (parent.get("user") != null) {
                    Configurations.user = parent.get("user").getAsInt();
                }

                // Checked after all fields are applied, so an empty phone still leaves the other
                // cached values in Configurations.
                if (Configurations.phone.isEmpty()) {
                    answer.onCompleted(null, false);
                    return;
                }

                String endPoint = Configurations.server + "/secure";

                // The POST is built only once the token arrives; if no token comes back, answer
                // gets (null, false).
                readFCMToken((error, TokenFCM) -> {
                    // Default value reported by the catch and no-token paths below.
                    Boolean result = false;
                    if (TokenFCM != null) {
                        Configurations.tokenFCM = TokenFCM;
                        try {
                            JsonObject params = new JsonObject();
                            params.addProperty("phone", Configurations.phone);
                            params.addProperty("tokenPhone", Configurations.tokenPhone);
                            params.addProperty("tokenFCM", Configurations.tokenFCM);
                            params.addProperty("version", BuildConfig.VERSION_NAME);

                            Log.d(TAG, "readSettings: phone - " + Configurations.phone);
                            Log.d(TAG, "BootScrips - endPoint: " + endPoint);

                            Ion.with(context)
                                    .load("POST", endPoint)
                                    .setJsonObjectBody(params)
                                    .asJsonObject()
                                    .withResponse()
                                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                                        @Override
                                        public void onCompleted(Exception e, Response<JsonObject> result) {
                                            if (e != null) {
                                                answer.onCompleted(e, false);
                                                Log.e("IonRequest", "Error: " + e.getMessage());
                                            } else {
                                                Log.d(TAG, "BootScrips - onCompleted: " + result.getResult());

                                                // Stays 0 if reading the headers throws, so that
                                                // case falls to the false branch.
                                                int code = 0;
                                                try {
                                                    code = result.getHeaders().code();
                                                } catch (NullPointerException NPE) {
                                                    Log.w(TAG, "BootScrips - readSettings: onCompleted: ", NPE);
                                                }
                                                // Only a 200 reply reports true; other codes
                                                // report false.
                                                if (code == 200) {
                                                    answer.onCompleted(null, true);
                                                    Log.e(TAG, "BootScrips - readSettings: " + result.getResult());
                                                } else {
                                                    Log.e(TAG, "BootScrips - readSettings - onCompleted: error: " + code);
                                                    answer.onCompleted(null, false);
                                                }

                                            }
                                        }
                                    });
                        } catch (JsonIOException ex) {
                            answer.onCompleted(ex, result);
                            ex.printStackTrace();
                        }
                    } else {
                        answer.onCompleted(null, result);
                        Log.e(TAG, "readSettings: Unable to fetch Token FCM");
                    }
                });

                // Runs right after the token request is started and before answer fires, so it is
                // reached whenever the cache held a non-empty object, whatever the server replies.
                ActivityVisible.bootWasRead(true);

            } else {
                Configurations.config = 1;
                answer.onCompleted(null, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "BootScripts: readSettings: " + e);
            Configurations.config = 1;
            answer.onCompleted(e, false);
        }
    }


    /**
     * Parses the cache only to log its phone entry; no field of Configurations changes, and a
     * missing file is only logged.
     */
    protected static void readCache() {
        try (FileReader reader = new FileReader(context.getFilesDir().getPath() + "/" + "cacheisa7-2.0.json")) {
            JsonObject parent;
            Gson gson = new Gson();

            parent = gson.fromJson(reader, JsonObject.class);
            Log.e(TAG, "readSettings: Getting cache on: " + context.getFilesDir().getPath() + "/" + "cacheisa7-2.0.json");
            Log.e(TAG, "readSettings: Cache - " + (parent == null ? null : parent.get("phone")));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "readCache: " + e);
        }
    }

    /**
     * answer gets (null, token) when the token task succeeds and (its exception, null) when it
     * fails.
     */
    protected static void readFCMToken(FutureCallback<String> answer) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "Fetching FCM registration token failed", task.getException());
                            answer.onCompleted(task.getException(), null);
                            return;
                        }

                        Log.e(TAG, "Fetching FCM registration token success");
                        answer.onCompleted(null, task.getResult());
                    }

                });
    }

    /**
     * Builds len characters, each drawn uniformly by SecureRandom from the 62 digits and letters;
     * sendCredentials asks for 20, len 0 gives an empty string, and a negative len makes the
     * StringBuilder constructor throw.
     */
    protected static String randomString(int len) {
        String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(ALPHABET.charAt(secureRandom.nextInt(ALPHABET.length())));
        return sb.toString();
    }
}
