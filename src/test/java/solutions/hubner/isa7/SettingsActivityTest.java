package solutions.hubner.isa7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private CompanyServer server;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        server = Harness.start();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void fill(String phone, String host, String port) {
        SettingsActivity.phoneEdit.setText(phone);
        SettingsActivity.serverEdit.setText(host);
        SettingsActivity.portEdit.setText(port);
    }

    private static TextView findText(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aKnownPhoneIsRegisteredCachedAndOpensMainScreen() throws Exception {
        fill("11 98765-4321", "http://127.0.0.1", String.valueOf(server.port()));
        assertTrue(SettingsActivity.saveBtn.isEnabled());

        SettingsActivity.saveBtn.performClick();

        Intent[] started = new Intent[1];
        Harness.waitFor(() -> (started[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(MainScreen.class.getName(), started[0].getComponent().getClassName());
        JsonObject cache = Harness.readCache();
        assertEquals(Harness.KNOWN_PHONE, cache.get("phone").getAsString());
        assertEquals(server.tokenPhones.get(Harness.KNOWN_PHONE), cache.get("token").getAsString());
        assertEquals("http://127.0.0.1:" + server.port(), cache.get("server").getAsString());
        assertEquals("5", cache.get("telemetry").getAsString());
        assertEquals(101, Configurations.user);
        String token = cache.get("token").getAsString();
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
    }

    @Test
    public void anUnknownPhoneShowsTheErrorSnackbar() throws Exception {
        fill("21 91234-5678", "http://127.0.0.1", String.valueOf(server.port()));

        SettingsActivity.saveBtn.performClick();

        Harness.waitFor(() -> findText(settings.getWindow().getDecorView(), settings.getString(R.string.errormsg)) != null);
        assertEquals(View.GONE, SettingsActivity.loadingLayout.getVisibility());
        assertFalse(Harness.readCache().has("phone"));
    }

    @Test
    public void invalidFieldsShowTheirErrorsAndKeepSaveDisabled() {
        fill("11 98765-4321", "not a url", "99999");

        assertEquals("This must be a valid URL", SettingsActivity.serverEdit.getError().toString());
        assertEquals("This must be a valid PORT", SettingsActivity.portEdit.getError().toString());
        assertFalse(SettingsActivity.saveBtn.isEnabled());
        SettingsActivity.portEdit.setText("80");
        assertNull(SettingsActivity.portEdit.getError());

        fill("11 98765-4321", "http://127.0.0.1", "");
        SettingsActivity.saveBtn.performClick();
        assertEquals("This item cannot be empty", SettingsActivity.portEdit.getError().toString());
        assertEquals(View.INVISIBLE, SettingsActivity.loadingLayout.getVisibility());
    }

    @Test
    public void offlineItSaysSoAndSendsNothing() {
        shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fill("11 98765-4321", "http://127.0.0.1", String.valueOf(server.port()));

        SettingsActivity.saveBtn.performClick();

        assertEquals("Seu aparelho está sem uma conexão válida.", ShadowToast.getTextOfLatestToast());
        Harness.runFor(1000);
        assertTrue(server.tokenPhones.isEmpty());
    }
}
