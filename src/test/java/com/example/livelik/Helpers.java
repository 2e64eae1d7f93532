package com.example.livelik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.Supplier;

final class Helpers {
    private Helpers() {}

    /** Runs the main looper, 100 ms at a time, until value gives neither null nor false. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // Gives up after 500 rounds, which is 50 s of looper time and at least 10 s of real sleep.
        for (int i = 0; i < 500; i++) {
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        fail("Timed out");
        return null;
    }
}
