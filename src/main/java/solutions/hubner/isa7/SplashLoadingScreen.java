/*
 * Shows the app version, then on every resume asks BootScripts.readSettings whether settings are
 * complete. After a two-second delay it opens MainScreen if they are and SettingsActivity if not
 * or if reading failed, then finishes itself.
 */
package solutions.hubner.isa7;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashLoadingScreen extends AppCompatActivity {

    private TextView splashVersion;
    private static final String TAG = SplashLoadingScreen.class.getSimpleName();
    BootScripts bootScripts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_loading_screen);
        splashVersion = findViewById(R.id.splashVersion);
        splashVersion.setText(BuildConfig.VERSION_NAME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new BootScripts is built on each resume, so the check repeats whenever the splash
        // returns to the foreground.
        bootScripts = new BootScripts(SplashLoadingScreen.this);
        bootScripts.readSettings((e, settingsIsDone) -> {
            if (e!=null) {
                Log.e(TAG, "SplashLoadingScreen: onResume: "+e);
                onAllGood(false);
            } else if (settingsIsDone!=null){
                onAllGood(settingsIsDone);
            }
        });
    }

    /**
     * Both call sites pass a non-null value, so unboxing in the if has a value to work with.
     */
    protected void onAllGood(Boolean settingsIsDone) {
        Intent i;
        if (settingsIsDone) {
            i = new Intent(SplashLoadingScreen.this, MainScreen.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            i = new Intent(SplashLoadingScreen.this, SettingsActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivity(i);
                // Finishing after the start keeps the splash out of the back stack.
                finish();
            }
        }, 2000L); // 2000 milliseconds on loading screen
    }

}
