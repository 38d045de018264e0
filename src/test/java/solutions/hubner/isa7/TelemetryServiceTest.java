package solutions.hubner.isa7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class TelemetryServiceTest {
    private CompanyServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.start();
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Configurations.phone = Harness.KNOWN_PHONE;
        Configurations.tokenPhone = "registered-token";
        Configurations.mCounter = 60;
        server.tokenPhones.put(Harness.KNOWN_PHONE, "registered-token");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent action(Actions action) {
        return new Intent(Harness.app(), TelemetryService.class).setAction(action.name());
    }

    private static ServiceController<TelemetryService> start(Actions action) {
        return Robolectric.buildService(TelemetryService.class, action(action)).create().startCommand(0, 1);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) Harness.app().getSystemService(Context.ALARM_SERVICE));
    }

    private static LocationManager locationManager() {
        return (LocationManager) Harness.app().getSystemService(Context.LOCATION_SERVICE);
    }

    private static int queued() {
        return TelemetryFIFOHelper.telemetryFIFODBHelper.getInfo(TelemetryFIFOHelper.fifoDB).getCount();
    }

    @Test
    public void startTracksLocationAndArmsTheHeartbeat() {
        start(Actions.START);

        assertEquals(ServiceTracker.ServiceState.STARTED, ServiceTracker.getServiceState(Harness.app()));
        assertEquals(10000L, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 60000L, alarm.triggerAtTime);
    }

    @Test
    public void heartbeatSendsTheFixToTheServerAndReleasesTheWakeLock() {
        ServiceController<TelemetryService> service = start(Actions.START);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.5);
        fix.setLongitude(-46.6);
        fix.setSpeed(3f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(fix);
        Harness.waitFor(() -> server.telemetries.size() == 1);
        WakeLockUtils.requestWakeLock(Harness.app(), null);

        service.withIntent(action(Actions.SENDHB)).startCommand(0, 2);

        assertFalse(TelemetryService.wakeLock.isHeld());
        Harness.waitFor(() -> server.telemetries.size() == 2 && queued() == 0);
        JsonObject telemetry = server.telemetries.get(1);
        assertEquals("heartbeat", telemetry.get("event").getAsString());
        assertEquals(-23.5, telemetry.get("latitude").getAsDouble(), 1e-9);
        assertEquals(-46.6, telemetry.get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void killAsksServiceTrackerToRestartAndStops() {
        ServiceController<TelemetryService> service = start(Actions.START);
        shadowOf(Harness.app()).clearStartedServices();

        service.withIntent(action(Actions.KILL)).startCommand(0, 2);

        Intent restart = shadowOf(Harness.app()).getNextStartedService();
        assertEquals(ServiceTracker.class.getName(), restart.getComponent().getClassName());
        assertEquals("RESTART", restart.getAction());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(ServiceTracker.ServiceState.STOPPED, ServiceTracker.getServiceState(Harness.app()));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void cacheReceivedAppliesTheNewIntervalAndCancelAlarmClearsIt() {
        ServiceController<TelemetryService> service = start(Actions.START);
        Configurations.telemetrymov = 45;
        Configurations.mCounter = 120;

        service.withIntent(action(Actions.CACHERECEIVED)).startCommand(0, 2);

        assertEquals(45000L, TelemetryService.UPDATE_INTERVAL_IN_MILLISECONDS);
        assertEquals(45000L, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        assertEquals(SystemClock.elapsedRealtime() + 120000L, alarms().peekNextScheduledAlarm().triggerAtTime);

        service.withIntent(action(Actions.CANCELALARM)).startCommand(0, 3);

        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void changeActivityShowsTheMostProbableActivity() {
        ServiceController<TelemetryService> service = start(Actions.START);
        Intent result = action(Actions.CHANGEACTIVITY);
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.WALKING, 90),
                System.currentTimeMillis(), SystemClock.elapsedRealtime()), result, "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT");

        service.withIntent(result).startCommand(0, 2);

        assertEquals("WALKING", TelemetryService.activityType);
        ShadowNotificationManager notifications = shadowOf(TelemetryService.mNotificationManager);
        Notification shown = notifications.getNotification(TelemetryService.NOTIFICATION_ID);
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).contains("WALKING"));
    }

    @Test
    public void bootStartsTheServiceWithTheSavedSettingsAndEachFixReachesTheServer() throws Exception {
        String phone = "+5521998765432";
        JsonObject cache = new JsonObject();
        cache.addProperty("phone", phone);
        cache.addProperty("token", "saved-token");
        cache.addProperty("server", Configurations.server);
        cache.addProperty("telemetry", "2");
        cache.addProperty("telemetrymov", "20");
        Harness.writeCache(cache);
        Harness.defaults();

        new BootDetectionReceiver().onReceive(Harness.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent boot = shadowOf(Harness.app()).getNextStartedService();
        assertEquals("START", boot.getAction());
        Robolectric.buildService(TelemetryService.class, boot).create().startCommand(0, 1);

        assertEquals(SystemClock.elapsedRealtime() + 120000L, alarms().peekNextScheduledAlarm().triggerAtTime);
        Harness.waitFor(() -> "saved-token".equals(server.tokenPhones.get(phone)));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-22.9);
        fix.setLongitude(-43.2);
        shadowOf(locationManager()).simulateLocation(fix);
        Harness.waitFor(() -> server.telemetries.size() == 1);
        JsonObject telemetry = server.telemetries.get(0);
        assertEquals(phone, telemetry.get("phone").getAsString());
        assertEquals(-22.9, telemetry.get("latitude").getAsDouble(), 1e-9);
        assertEquals(-43.2, telemetry.get("longitude").getAsDouble(), 1e-9);

        shadowOf(Harness.app()).clearStartedServices();
        new AlarmReceiver().onReceive(Harness.app(), new Intent());
        Intent heartbeat = shadowOf(Harness.app()).getNextStartedService();
        assertEquals("SENDHB", heartbeat.getAction());
        assertEquals(TelemetryService.class.getName(), heartbeat.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(TelemetryService.wakeLock.isHeld());
    }

    @Test
    public void serviceTrackerRestartsTheServiceThirtySecondsLater() {
        Robolectric.buildService(ServiceTracker.class, new Intent().setAction("RESTART")).create().startCommand(0, 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(shadowOf(Harness.app()).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(Harness.app()).getNextStartedService();
        assertEquals(TelemetryService.class.getName(), started.getComponent().getClassName());
        assertEquals("START", started.getAction());
    }

    @Test
    public void failingServerIsRetriedEveryFiveSecondsAndGivenUpAfterFiveTries() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        HttpServer failing = Harness.failing("/telemetry", tries);
        try {
            start(Actions.SENDTELEMETRY);
            Harness.waitFor(() -> tries.get() == 1);
            for (int i = 2; i <= 5; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
                Thread.sleep(200);
                assertEquals(i - 1, tries.get());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                int expected = i;
                Harness.waitFor(() -> tries.get() == expected);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Thread.sleep(300);
            assertEquals(5, tries.get());
            assertEquals(1, queued());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void telemetriesQueuedTogetherAreEachSentOnce() {
        ServiceController<TelemetryService> service = start(Actions.SENDTELEMETRY);
        service.withIntent(action(Actions.SENDTELEMETRY)).startCommand(0, 2);

        Harness.waitFor(() -> queued() == 0);
        Harness.runFor(1000);
        assertEquals(2, server.telemetries.size());
    }

    @Test
    public void unregisteredPhoneRegistersANewTokenAndTheQueueThenDrains() throws Exception {
        server.tokenPhones.clear();

        ServiceController<TelemetryService> service = start(Actions.SENDTELEMETRY);

        Harness.waitFor(() -> Harness.cacheFile().exists());
        String token = Harness.readCache().get("token").getAsString();
        assertEquals(20, token.length());
        assertEquals(token, Configurations.tokenPhone);
        assertEquals(token, server.tokenPhones.get(Harness.KNOWN_PHONE));
        assertEquals(1, queued());

        service.withIntent(action(Actions.SENDTELEMETRY)).startCommand(0, 2);

        Harness.waitFor(() -> server.telemetries.size() == 2 && queued() == 0);
    }
}
