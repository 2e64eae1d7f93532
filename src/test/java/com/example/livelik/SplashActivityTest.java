/*
 * Launches SplashActivity from the launcher intent against a Backend with chosen version data and
 * checks where it goes: straight to MainActivity for an up-to-date app, or to the update dialog
 * first for a newer version. Each launch records the uptime first, so the tests can require that
 * MainActivity starts no sooner than three seconds later.
 */
package com.example.livelik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Backend backend;
    private SplashActivity splash;
    private long start;

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    private void launch(String... backendData) throws Exception {
        backend = new Backend(0, backendData).useAsProxy();
        // Taken before the activity is built, so the whole splash time is counted.
        start = SystemClock.uptimeMillis();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.livelik");
        splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private void assertMainActivityFollowsTheSplash() throws Exception {
        Intent next = Helpers.await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric's uptime advances as the looper is idled, so this measures looper time: at
        // least 3000 ms even when the version check answers at once.
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
    }

    @Test
    public void upToDateAppGoesOnToMainActivity() throws Exception {
        // A backend code of 1 counts as current: no dialog, straight on.
        launch("version_code", "1");
        assertMainActivityFollowsTheSplash();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionShowsTheUpdateDialogBeforeGoingOn() throws Exception {
        launch("version_code", "2", "version_name", "1.1", "release_notes", "Faster pages");
        Dialog dialog = Helpers.await(() -> ShadowDialog.getLatestDialog());
        assertTrue(((TextView) dialog.findViewById(R.id.version_text)).getText().toString().contains("1.1"));
        assertEquals("Faster pages", ((TextView) dialog.findViewById(R.id.release_notes_text)).getText().toString());
        // Runs the clock past three seconds; with the dialog still open, nothing may have started
        // yet.
        Helpers.await(() -> SystemClock.uptimeMillis() - start > 3000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Update first starts the VIEW intent, then dismisses the dialog, which lets the splash go
        // on to MainActivity.
        dialog.findViewById(R.id.update_button).performClick();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // This is the download_url from backend.properties, which this test leaves unchanged.
        assertEquals("https://backend-host.example/livelik/download/livelik.apk", view.getDataString());
        assertMainActivityFollowsTheSplash();
    }
}
