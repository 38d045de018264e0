/*
 * Checks how FBMessagingService reacts to company messages and to token changes, in Robolectric
 * against the CompanyServer that Harness starts on a free port for each test. receive builds
 * messages from key/value pairs, and nextAction reads back the services they start. Tests idle the
 * main looper, or use Harness.waitFor and runFor, where the work finishes later. Results are
 * checked in Configurations, the cache file, MainScreen's views and the tokens the server
 * recorded.
 */
package solutions.hubner.isa7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import companyserver.CompanyServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class FBMessagingServiceTest {
    private CompanyServer server;
    private FBMessagingService messaging;
    /**
     * Records started services and activities until they are read, so every check consumes its own
     * intent.
     */
    private final ShadowApplication app = shadowOf(Harness.app());

    @Before
    public void setUp() throws Exception {
        server = Harness.start();
        // Created after Harness.start, so its onCreate sees the reset state.
        messaging = Robolectric.buildService(FBMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Alternates key and value. An odd count throws ArrayIndexOutOfBoundsException at pairs[i +
     * 1].
     */
    private void receive(String... pairs) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "company");
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        messaging.onMessageReceived(new RemoteMessage(bundle));
    }

    private String nextAction() {
        // Null when nothing was started since the last read.
        Intent intent = app.getNextStartedService();
        if (intent == null) {
            return null;
        }
        assertEquals(TelemetryService.class.getName(), intent.getComponent().getClassName());
        return intent.getAction();
    }

    private static MainScreen showMainScreen() {
        return Robolectric.buildActivity(MainScreen.class).setup().get();
    }

    @Test
    public void killAndKillmActOnlyWhileTrackingAndTheOtherCommandsReachTheService() {
        // Before any TelemetryService exists, kill and restart are expected to start no service.
        receive("function", "kill");
        receive("function", "restart");
        assertNull(nextAction());

        Robolectric.buildService(TelemetryService.class).create();
        ServiceTracker.setServiceState(Harness.app(), ServiceTracker.ServiceState.STARTED);
        String[][] commands = {{"kill", "KILL"}, {"killm", "KILLM"}, {"wakeup", "WAKEUP"}, {"telemetry", "SENDTELEMETRY"},
                {"clearQ", "CLEARQUEUE"}, {"cancelalarm", "CANCELALARM"}};
        for (String[] command : commands) {
            receive("function", command[0]);
            // nextAction consumes one intent, so each command must start exactly the matching
            // action.
            assertEquals(command[1], nextAction());
        }
    }

    @Test
    public void cacheAppliesTheSettingsSavesThemAndShowsThePanel() throws Exception {
        // The screen must exist so buttonsLayout is set.
        showMainScreen();

        receive("function", "cache", "telemetry", "3", "telemetrymov", "5", "mode", "1");
        // The panel change is posted to the main looper, and idle runs it.
        shadowOf(Looper.getMainLooper()).idle();

        // Telemetry 3 gives mCounter 180, that is 3 × 60 seconds between alarms, and telemetrymov
        // 5 comes back as 20, which the cache also holds.
        assertEquals(180, Configurations.mCounter);
        assertEquals(20, Configurations.telemetrymov);
        assertEquals("CACHERECEIVED", nextAction());
        assertEquals(View.VISIBLE, MainScreen.buttonsLayout.getVisibility());
        JsonObject cache = Harness.readCache();
        assertEquals("3", cache.get("telemetry").getAsString());
        assertEquals("20", cache.get("telemetrymov").getAsString());

        // Expected: telemetry 0 becomes 1 (mCounter 60), an empty telemetrymov keeps 20, and mode
        // 0 hides the panel with INVISIBLE.
        receive("function", "cache", "telemetry", "0", "telemetrymov", "", "mode", "0");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Configurations.telemetry);
        assertEquals(60, Configurations.mCounter);
        assertEquals(20, Configurations.telemetrymov);
        assertEquals(View.INVISIBLE, MainScreen.buttonsLayout.getVisibility());
    }

    @Test
    public void cacheWithOnlyAModeKeepsTheOtherSettingsInTheCacheFile() throws Exception {
        Configurations.telemetry = 5;
        Configurations.telemetrymov = 30;

        // No looper idle here, so the cache must be written before onMessageReceived returns.
        // Settings the message lacks are taken from Configurations.
        receive("function", "cache", "mode", "1");

        JsonObject cache = Harness.readCache();
        assertEquals("5", cache.get("telemetry").getAsString());
        assertEquals("30", cache.get("telemetrymov").getAsString());
        assertEquals("1", cache.get("mode").getAsString());
    }

    @Test
    public void forcecacheFetchesTheAccountFromTheServer() throws Exception {
        server.tokenPhones.put(Harness.KNOWN_PHONE, "server-token");

        receive("function", "forcecache", "phone", Harness.KNOWN_PHONE);

        // The fetch completes later. The expected values are the stub account's, and the token is
        // the one put into tokenPhones above.
        Harness.waitFor(() -> Harness.cacheFile().exists());
        assertEquals(101, Configurations.user);
        assertEquals(7, Configurations.client);
        assertEquals(1, Configurations.mode);
        assertEquals(5, Configurations.telemetry);
        assertEquals(30, Configurations.telemetrymov);
        assertEquals("server-token", Configurations.tokenPhone);
        JsonObject cache = Harness.readCache();
        assertEquals(Harness.KNOWN_PHONE, cache.get("phone").getAsString());
        assertEquals("server-token", cache.get("token").getAsString());
    }

    @Test
    public void btnconfigReconfiguresTheShownButtons() {
        MainScreen screen = showMainScreen();

        // Colours 3 and 4 are given although only two buttons are shown.
        receive("function", "btnconfig", "number", "2", "text1", "Help", "text2", "Done",
                "color1", "#FF0000", "color2", "#00FF00", "color3", "#0000FF", "color4", "#000000");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2", Configurations.btnnumber);
        assertEquals("Help", ((Button) screen.findViewById(R.id.btnone)).getText().toString());
        assertEquals("Done", ((Button) screen.findViewById(R.id.btntwo)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btnthree).getVisibility());
    }

    @Test
    public void deleteStopsTheServiceThenOpensSettingsAndClearsTheCache() throws Exception {
        Configurations.phone = Harness.KNOWN_PHONE;
        new CacheUtils(Harness.app(), "test").saveCache(Harness.KNOWN_PHONE, "t", Configurations.server, "1", "20", "0", "7", "101");
        showMainScreen();
        // Drops the starts from setup, so only those caused by delete are seen.
        app.clearNextStartedActivities();

        receive("function", "delete");

        assertEquals("DELETE", nextAction());
        // SettingsActivity must not open by 4900 ms but must open by 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(app.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(SettingsActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // The file still exists, but it holds an empty object.
        assertEquals("{}", Harness.readCache().toString());
    }

    @Test
    public void aNewTokenIsSentToTheServer() {
        Configurations.phone = Harness.KNOWN_PHONE;
        Configurations.tokenPhone = "phone-token";

        messaging.onNewToken("new-fcm-token");

        // Stored before the send, which completes later.
        assertEquals("new-fcm-token", Configurations.tokenFCM);
        Harness.waitFor(() -> "new-fcm-token".equals(server.tokenFCMs.get(Harness.KNOWN_PHONE)));
        assertEquals("phone-token", server.tokenPhones.get(Harness.KNOWN_PHONE));
    }

    @Test
    public void aRefusedTokenIsResentFiveSecondsLaterFiveTimesAtMost() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Points Configurations.server at a server that answers 503 on /secure.
        HttpServer failing = Harness.failing("/secure", tries);
        Configurations.phone = Harness.KNOWN_PHONE;
        try {
            messaging.onNewToken("new-fcm-token");
            // Runs six rounds with expected tries 1 to 5, then 5 again. Each round waits for the
            // count, spends 500 ms checking no extra try comes, then advances the looper 5 s so
            // the next retry is due.
            for (int i = 1; i <= 6; i++) {
                int expected = Math.min(i, 5);
                Harness.waitFor(() -> tries.get() == expected);
                Harness.runFor(500);
                assertEquals(expected, tries.get());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void aPhoneTokenThatSecureRefusedIsNotCached() {
        // Not KNOWN_PHONE.
        Configurations.phone = "+5521912345678";
        Configurations.tokenPhone = "old-token";
        // startCommand delivers the SENDTELEMETRY intent to onStartCommand.
        Robolectric.buildService(TelemetryService.class, new Intent(Harness.app(), TelemetryService.class)
                .setAction(Actions.SENDTELEMETRY.name())).create().startCommand(0, 1);

        // Waits for the token phone to change, then spends 1500 ms more to see that no cache file
        // appears and the server recorded nothing.
        Harness.waitFor(() -> !"old-token".equals(Configurations.tokenPhone));
        Harness.runFor(1500);
        assertFalse(Harness.cacheFile().exists());
        assertTrue(server.tokenPhones.isEmpty());
    }
}
