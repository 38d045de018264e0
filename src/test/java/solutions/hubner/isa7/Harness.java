package solutions.hubner.isa7;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import companyserver.CompanyServer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the tests share: the server stand-in, waiting on the main looper, and a clean start. */
final class Harness {
    static final String KNOWN_PHONE = "+5511987654321";
    /** Configurations as the process starts, taken before any test changes it. */
    private static final Map<Field, Object> SETTINGS = new HashMap<>();

    static {
        try {
            for (Field field : Configurations.class.getFields()) {
                SETTINGS.put(field, field.get(null));
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private Harness() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server stand-in on a free port and resets the app's process-wide state. */
    static CompanyServer start() throws Exception {
        CompanyServer server = new CompanyServer(0, "stubs/accounts.json");
        defaults();
        Configurations.server = "http://127.0.0.1:" + server.port();
        TelemetryService.UPDATE_INTERVAL_IN_MILLISECONDS = 10000L;
        TelemetryService.context = null;
        TelemetryService.mLocation = null;
        TelemetryService.activityType = "UNKNOWN";
        TelemetryService.wakeLock = null;
        TelemetryService.powerManager = null;
        ActivityVisible.activityPaused();
        ActivityVisible.bootWasRead(false);
        new BootScripts(app());
        return server;
    }

    /** Points the app at a server that answers 503 at path and counts the tries there. */
    static HttpServer failing(String path, AtomicInteger tries) throws IOException {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext(path, exchange -> {
            tries.incrementAndGet();
            byte[] body = "{\"message\":\"down\"}".getBytes();
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        Configurations.server = "http://127.0.0.1:" + failing.getAddress().getPort();
        return failing;
    }

    /** Puts Configurations back as the process starts. */
    static void defaults() throws IllegalAccessException {
        for (Map.Entry<Field, Object> setting : SETTINGS.entrySet()) {
            setting.getKey().set(null, setting.getValue());
        }
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds; Ion answers there. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper as waitFor does for that many milliseconds, to see what does not come. */
    static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static File cacheFile() {
        return app().getFileStreamPath("cacheisa7-2.0.json");
    }

    static JsonObject readCache() throws IOException {
        try (FileReader reader = new FileReader(cacheFile())) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    static void writeCache(JsonObject cache) throws IOException {
        try (FileWriter writer = new FileWriter(cacheFile())) {
            writer.write(cache.toString());
        }
    }
}
