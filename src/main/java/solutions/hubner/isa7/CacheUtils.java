/*
 * Writes and clears the JSON cache file that BootScripts.readSettings reads back, using the same
 * file name in the app's files directory. saveCache replaces the file with the given settings,
 * each stored as a JSON string, and delCache overwrites it with an empty object and resets several
 * Configurations fields.
 */
package solutions.hubner.isa7;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CacheUtils {
    String TAG;
    private final Context context;

    public CacheUtils(Context context, String TAG) {
        this.context = context;
        this.TAG = TAG;
    }

    public void saveCache(String phone, String token, String server, String telemetry, String telemetrymov, String mode, String client, String user) {

        Gson gson = new Gson();
        JsonObject parent = new JsonObject();
        parent.addProperty("phone", phone);
        parent.addProperty("token", token);
        parent.addProperty("server", server);
        parent.addProperty("telemetry", telemetry);
        parent.addProperty("telemetrymov", telemetrymov);
        parent.addProperty("mode", mode);
        parent.addProperty("client", client);
        parent.addProperty("user", user);

        Log.e(TAG, "FBMessagingService: saveCache: " + phone);
        // Called before the write is attempted, so it runs even when writing then fails.
        ActivityVisible.bootWasRead(true);

        try {
            // getFileStreamPath resolves the name inside the files directory, the same path
            // readSettings builds, and FileWriter truncates any previous content.
            File file = context.getFileStreamPath("cacheisa7-2.0.json");
            FileWriter fileWriter = new FileWriter(file);
            gson.toJson(parent, fileWriter);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "saveCache: " + e);
        }


    }

    public void delCache() {
        Gson gson = new Gson();
        JsonObject parent = new JsonObject();
        try {

            File file = context.getFileStreamPath("cacheisa7-2.0.json");
            FileWriter fileWriter = new FileWriter(file);
            gson.toJson(parent, fileWriter);
            fileWriter.flush();
            fileWriter.close();

            // These resets run only after the empty object is written, so on an IOException
            // Configurations keeps its values; Configurations.phone is not cleared here.
            Configurations.server = null;
            Configurations.tokenPhone = null;
            Configurations.telemetry = 100000000;
            Configurations.tokenFCM = null;

            Log.e(TAG, "delCache: Done!");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "delCache: " + e);
        }
    }
}
