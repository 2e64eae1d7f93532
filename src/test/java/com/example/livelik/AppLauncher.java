/*
 * Runs the app under Robolectric with native graphics, with a Backend on a free port set as the
 * JVM's proxy. It launches SplashActivity from the package's launcher intent and waits for the
 * intent it starts. It then builds MainActivity from that intent and waits until the WebView has a
 * URL, saving a PNG of each screen along the way.
 */
package com.example.livelik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import backend.Backend;

/** The start (mvn -q test -Dtest=AppLauncher): splash to MainActivity against the backend stand-in, log and screenshots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // Sends android.util.Log output to stdout so it shows in the test run.
        ShadowLog.stream = System.out;
        Backend backend = new Backend(0).useAsProxy();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.livelik");

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Lets one second of posted main-thread work run before the splash is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        screenshot(splash, "splash");

        // Robolectric only records started activities, so the test builds MainActivity itself from
        // the recorded intent.
        Intent next = Helpers.await(() -> shadowOf(splash).getNextStartedActivity());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final WebView webView = main.findViewById(R.id.webView);
        Helpers.await(() -> webView.getUrl());
        screenshot(main, "main");
        backend.stop();
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // In NATIVE graphics mode draw fills real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the Backend constructor creates target,
        // so it exists here.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/" + name + ".png");
    }
}
