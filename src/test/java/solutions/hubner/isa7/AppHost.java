/*
 * Walks the app screen by screen inside Robolectric: it builds each activity that the previous one
 * started, prints its visible texts and any toast, and saves the settings form whenever that form
 * appears. The walk ends when a screen starts nothing within 500 rounds of 20 ms, about 10 s.
 */
package solutions.hubner.isa7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, against the server given as -Dserver=http://host:port:
 * it launches SplashLoadingScreen, registers -Dphone on the settings screen when that opens, and
 * prints each screen it reaches with its texts. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        URI server = URI.create(System.getProperty("server", "http://127.0.0.1:8080"));
        Activity screen = Robolectric.buildActivity(SplashLoadingScreen.class).setup().get();
        while (screen != null) {
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            if (screen instanceof SettingsActivity) {
                SettingsActivity.phoneEdit.setText(System.getProperty("phone", "11 98765-4321"));
                // URI.getPort returns -1 for a URI with no port, and then "-1" is entered as the
                // port.
                SettingsActivity.serverEdit.setText(server.getScheme() + "://" + server.getHost());
                SettingsActivity.portEdit.setText(String.valueOf(server.getPort()));
                SettingsActivity.saveBtn.performClick();
            }
            Intent next = null;
            for (int i = 0; i < 500 && next == null; i++) {
                // Each round advances the looper clock 20 ms and sleeps 20 ms in real time, so
                // answers posted from background threads get to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
                // Reset so the same toast is not printed again under the next screen.
                ShadowToast.reset();
            }
            screen = next == null || next.getComponent() == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(View view) {
        // Buttons and EditTexts count as TextViews too. Traversal is depth-first, in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
