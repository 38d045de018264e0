package solutions.hubner.isa7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import companyserver.CompanyServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashLoadingScreenTest {
    private CompanyServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutCacheItShowsTheVersionAndOpensSettingsTwoSecondsLater() {
        SplashLoadingScreen splash = Robolectric.buildActivity(SplashLoadingScreen.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);

        assertEquals("2.0.0", ((TextView) splash.findViewById(R.id.splashVersion)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadow.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withCacheOfAKnownPhoneItRegistersAndOpensMainScreen() throws Exception {
        JsonObject cache = new JsonObject();
        cache.addProperty("phone", Harness.KNOWN_PHONE);
        cache.addProperty("token", "cached-token");
        cache.addProperty("server", Configurations.server);
        cache.addProperty("telemetry", "5");
        cache.addProperty("telemetrymov", "30");
        cache.addProperty("mode", "1");
        Harness.writeCache(cache);
        Configurations.server = "";

        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(SplashLoadingScreen.class).setup().get());

        Intent[] started = new Intent[1];
        Harness.waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(MainScreen.class.getName(), started[0].getComponent().getClassName());
        assertEquals("cached-token", server.tokenPhones.get(Harness.KNOWN_PHONE));
        assertEquals(300, Configurations.mCounter);
        assertEquals(30000L, TelemetryService.UPDATE_INTERVAL_IN_MILLISECONDS);
    }

    @Test
    public void cacheOfAnEmptyOrUnknownPhoneOpensSettingsOnce() throws Exception {
        for (String phone : new String[]{"", "+5521912345678"}) {
            JsonObject cache = new JsonObject();
            cache.addProperty("phone", phone);
            cache.addProperty("server", Configurations.server);
            cache.addProperty("telemetrymov", "0");
            Harness.writeCache(cache);

            ShadowActivity shadow = shadowOf(Robolectric.buildActivity(SplashLoadingScreen.class).setup().get());

            Intent[] started = new Intent[1];
            Harness.waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
            assertEquals(SettingsActivity.class.getName(), started[0].getComponent().getClassName());
            Harness.runFor(3000);
            assertNull(shadow.getNextStartedActivity());
            assertEquals(20000L, TelemetryService.UPDATE_INTERVAL_IN_MILLISECONDS);
        }
    }
}
