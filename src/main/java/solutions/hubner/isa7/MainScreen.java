/*
 * Runs the screen the user works with. onCreate wires the four panel buttons and the logo to
 * TelemetryService intents built by serviceIntent. onResume sets the ON/OFF message from
 * ServiceTracker's state and shows or hides the panel by Configurations.mode. The permission
 * callbacks form a chain: location first, then activity recognition, then the battery optimisation
 * check.
 */
package solutions.hubner.isa7;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Main screen: starts and stops tracking, shows the panel of up to four buttons that each send a
 * telemetry, and asks for the permissions that tracking needs.
 */
public class MainScreen extends AppCompatActivity implements LocationPermissionUtils.PermissionCallback,
        ActivityRecognitionPermissionUtils.ActivityRecognitionPermissionCallback {

    /**
     * Static and overwritten by every onCreate, so after a second MainScreen is created it points
     * at the newer screen's views.
     */
    public static LinearLayout buttonsLayout;
    /**
     * Null until the first onCreate, so buttonsConfig called before any screen exists throws
     * NullPointerException.
     */
    private static Button[] buttons;
    private TextView mainMessageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telemetry);

        buttonsLayout = findViewById(R.id.buttonsLayout);
        // The order gives the button numbers 1 to 4, and it must match the texts and colours
        // indices in buttonsConfig.
        buttons = new Button[]{findViewById(R.id.btnone), findViewById(R.id.btntwo),
                findViewById(R.id.btnthree), findViewById(R.id.btnfour)};
        for (int i = 0; i < buttons.length; i++) {
            // Captured per iteration: button i sends BTN i + 1, so btntwo sends 2, which
            // TelemetryService queues as the event "button 2".
            final int number = i + 1;
            buttons[i].setOnClickListener(v -> {
                Intent intent = serviceIntent(Actions.BTNPRESS);
                intent.putExtra("BTN", number);
                startForegroundService(intent);
            });
        }

        mainMessageTextView = findViewById(R.id.mainMessageTextView);
        ((TextView) findViewById(R.id.version)).setText(BuildConfig.VERSION_NAME);
        findViewById(R.id.isa7LogoButton).setOnClickListener(v -> {
            // Any state other than STOPPED sends KILLM. The message is set as soon as the intent
            // is sent, without waiting for the service.
            if (ServiceTracker.getServiceState(this) == ServiceTracker.ServiceState.STOPPED) {
                startForegroundService(serviceIntent(Actions.START));
                mainMessageTextView.setText(R.string.gpsmsgON);
            } else {
                startForegroundService(serviceIntent(Actions.KILLM));
                mainMessageTextView.setText(R.string.gpsmsgOFF);
            }
        });

        // A grant ends in onPermissionGranted, which carries the chain on to activity recognition.
        LocationPermissionUtils.checkLocationPermission(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityVisible.activityResumed();
        // Read on every resume, so a state change made while the screen was hidden shows when it
        // returns.
        mainMessageTextView.setText(ServiceTracker.getServiceState(this) == ServiceTracker.ServiceState.STARTED
                ? R.string.gpsmsgON : R.string.gpsmsgOFF);
        // Mode 1 shows the panel, and every other value hides it with INVISIBLE, which keeps its
        // space, while surplus buttons use GONE.
        if (Configurations.mode == 1) {
            buttonsLayout.setVisibility(View.VISIBLE);
            // A btnnumber that is not a number throws NumberFormatException here. For example, "3"
            // shows three buttons.
            buttonsConfig(this, Integer.valueOf(Configurations.btnnumber));
        } else {
            buttonsLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityVisible.activityPaused();
    }

    /**
     * Shows the first number buttons with the configured texts and colours and hides the others.
     */
    public static void buttonsConfig(Context context, int number) {
        String[] texts = {Configurations.btntext1, Configurations.btntext2, Configurations.btntext3, Configurations.btntext4};
        String[] colors = {Configurations.btncolor1, Configurations.btncolor2, Configurations.btncolor3, Configurations.btncolor4};
        // A number above 4 shows all four buttons, and 0 or less hides them all. Colours are
        // parsed only for shown buttons, and a malformed one throws IllegalArgumentException.
        for (int i = 0; i < buttons.length; i++) {
            if (i < number) {
                buttons[i].setText(texts[i]);
                buttons[i].setBackgroundColor(Color.parseColor(colors[i]));
                buttons[i].setVisibility(View.VISIBLE);
            } else {
                buttons[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * TelemetryService dispatches on the action through Actions.valueOf and logs SENDER.
     */
    private Intent serviceIntent(Actions action) {
        Intent intent = new Intent(this, TelemetryService.class);
        intent.setAction(action.name());
        intent.putExtra("SENDER", "MainScreen");
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both helpers get every result. The tests show location results with request code 1716
        // becoming a toast or the next request.
        LocationPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults, this);
        ActivityRecognitionPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionGranted() {
        ActivityRecognitionPermissionUtils.requestActivityRecognitionPermission(this, this);
    }

    @Override
    public void onPermissionDenied() {
    }

    @Override
    public void onActivityRecognitionPermissionGranted() {
        // Runs only once both permissions are granted, and it opens the settings only when the app
        // is not exempt.
        BatteryOptimizationUtils.checkBatteryOptimization(this, isIgnoringOptimizations -> {
            if (!isIgnoringOptimizations) {
                BatteryOptimizationUtils.openBatteryOptimizationSettings(this);
            }
        });
    }

    @Override
    public void onActivityRecognitionPermissionDenied() {
    }

    @Override
    public void showMessage(String message) {
        // Long toast for the helpers' messages, such as the location denial text that
        // MainScreenTest checks.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
