/*
 * Checks MainScreen under Robolectric: the panel built from Configurations, the intents sent by
 * the buttons and the logo, and the permission chain from location through activity recognition to
 * the battery optimisation settings. setUp starts Harness's server only to reset process-wide
 * state and stops it at once, so no test here reaches a server.
 */
package solutions.hubner.isa7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Both location permissions, in the order their results are fed back.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void setUp() throws Exception {
        Harness.start().stop();
    }

    @Test
    public void modeOneShowsTheConfiguredButtonsAndModeZeroHidesThePanel() {
        Configurations.mode = 1;
        // A string that onResume parses into the number of buttons shown.
        Configurations.btnnumber = "3";
        Configurations.btntext1 = "Help";
        Configurations.btntext2 = "Pause";
        Configurations.btntext3 = "Done";
        Configurations.btncolor1 = "#FF0000";
        Configurations.btncolor2 = "#00FF00";
        Configurations.btncolor3 = "#0000FF";

        // setup runs onCreate, onStart and onResume, so buttonsConfig has already run.
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();

        assertEquals(View.VISIBLE, MainScreen.buttonsLayout.getVisibility());
        int[] ids = {R.id.btnone, R.id.btntwo, R.id.btnthree};
        String[] texts = {"Help", "Pause", "Done"};
        // parseColor of "#FF0000", "#00FF00" and "#0000FF" equals these constants.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Button button = screen.findViewById(ids[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(texts[i], button.getText().toString());
            assertEquals(colors[i], ((ColorDrawable) button.getBackground()).getColor());
        }
        // The fourth button is beyond btnnumber 3, so it is GONE rather than INVISIBLE.
        assertEquals(View.GONE, screen.findViewById(R.id.btnfour).getVisibility());
        assertEquals("2.0.0", ((TextView) screen.findViewById(R.id.version)).getText().toString());

        Configurations.mode = 0;
        // The new screen overwrites the static buttonsLayout, so the check below reads the second
        // screen's panel.
        Robolectric.buildActivity(MainScreen.class).setup();
        assertEquals(View.INVISIBLE, MainScreen.buttonsLayout.getVisibility());
    }

    @Test
    public void buttonsSendTheirNumberAndTheLogoStartsOrStopsTracking() {
        Configurations.mode = 1;
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();

        screen.findViewById(R.id.btntwo).performClick();
        Intent pressed = shadowOf(Harness.app()).getNextStartedService();
        assertEquals(TelemetryService.class.getName(), pressed.getComponent().getClassName());
        assertEquals("BTNPRESS", pressed.getAction());
        assertEquals("MainScreen", pressed.getStringExtra("SENDER"));
        // btntwo is the second button, so BTN is 2.
        assertEquals(2, pressed.getIntExtra("BTN", 0));

        TextView message = screen.findViewById(R.id.mainMessageTextView);
        screen.findViewById(R.id.isa7LogoButton).performClick();
        // Expected while ServiceTracker reports STOPPED: the logo sends START and the message
        // turns ON.
        assertEquals("START", shadowOf(Harness.app()).getNextStartedService().getAction());
        assertEquals(screen.getString(R.string.gpsmsgON), message.getText().toString());

        // With STARTED the same logo sends KILLM instead.
        ServiceTracker.setServiceState(screen, ServiceTracker.ServiceState.STARTED);
        screen.findViewById(R.id.isa7LogoButton).performClick();
        assertEquals("KILLM", shadowOf(Harness.app()).getNextStartedService().getAction());
        assertEquals(screen.getString(R.string.gpsmsgOFF), message.getText().toString());
    }

    @Test
    public void locationDeniedOrInterruptedShowsTheToastAndGrantedAsksForActivityRecognition() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        // Right after setup, the only request made is the location one, with code 1716.
        assertEquals(1716, shadow.getLastRequestedPermission().requestCode);

        screen.onRequestPermissionsResult(1716, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Location permission is required for proper functioning of the app.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Empty results, as on an interrupted request, also give the toast. The last request is
        // still 1716, so nothing new was asked.
        screen.onRequestPermissionsResult(1716, LOCATION, new int[0]);
        assertEquals("Location permission is required for proper functioning of the app.", ShadowToast.getTextOfLatestToast());
        assertEquals(1716, shadow.getLastRequestedPermission().requestCode);

        screen.onRequestPermissionsResult(1716, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A grant moves the chain on to activity recognition, requested with code 1918.
        assertEquals(1918, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, shadow.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void grantedPermissionsLeadToTheBatteryOptimisationSettings() {
        shadowOf(Harness.app()).grantPermissions(LOCATION);
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);

        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();

        // With both permissions already granted, nothing is requested and the chain goes straight
        // to the battery check, which opens the settings screen here.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
