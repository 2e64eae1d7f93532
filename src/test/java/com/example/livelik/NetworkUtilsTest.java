/*
 * Calls NetworkUtils directly against a new Backend for each test. One test checks that an updated
 * website URL is read back and that an empty one is rejected. The other checks that every call
 * fails once HTTPS can no longer get through.
 */
package com.example.livelik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(0).useAsProxy();
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    @Test
    public void websiteUrlIsUpdated() {
        // The query string goes through the form encoding and back unchanged.
        assertTrue(NetworkUtils.updateWebsiteUrl("https://b.example/x?y=1").success);
        assertEquals("https://b.example/x?y=1", NetworkUtils.fetchWebsiteUrl().url);
        assertEquals("URL is required", NetworkUtils.updateWebsiteUrl("").error);
    }

    @Test
    public void everyCallFailsWithoutTryingHttpWhenHttpsFails() {
        // The https proxy now points at the plain HTTP server, so the proxy tunnel cannot be set
        // up and every HTTPS request fails.
        System.setProperty("https.proxyPort", System.getProperty("http.proxyPort"));
        String failed = "HTTPS request failed";
        assertTrue(NetworkUtils.fetchWebsiteUrl().error.startsWith(failed));
        assertTrue(NetworkUtils.updateWebsiteUrl("https://b.example/").error.startsWith(failed));
        assertTrue(NetworkUtils.submitUserUrl("https://c.example/").error.startsWith(failed));
        assertTrue(NetworkUtils.checkAppVersion().error.startsWith(failed));
        // fetchUserUrls reports failure as an empty list rather than an error.
        assertTrue(NetworkUtils.fetchUserUrls().isEmpty());
    }
}
