/*
 * Tests MainActivity's wiring against a Backend whose url value is SITE, and each test starts from
 * an activity that has already loaded it. The toolbar, redirect and full-screen tests drive the
 * WebView's shadow and clients directly. The navigation test goes through the backend to submit a
 * user URL and list it back. Helpers.await drives the main looper while the activity's background
 * threads finish.
 */
package com.example.livelik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SITE = "https://site.example/home";

    private Backend backend;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void launch() throws Exception {
        backend = new Backend(0, "url", SITE).useAsProxy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        // Waits until loadWebsiteUrl's background fetch has ended in a load.
        Helpers.await(() -> webView.getUrl());
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    @Test
    public void siteFromTheBackendIsLoadedOrItsErrorToasted() throws Exception {
        assertEquals(SITE, webView.getUrl());
        backend.stop();
        // A second activity repeats the fetch with the backend stopped, so the latest toast is its
        // failure text.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Helpers.await(() -> ShadowToast.getTextOfLatestToast()).startsWith("HTTPS request failed"));
    }

    @Test
    public void barActsOnTheWebView() {
        // Robolectric's WebView does not navigate, so the shadow's history is filled by hand;
        // getUrl then follows Back and Forward through it.
        shadowOf(webView).pushEntryToHistory(SITE);
        shadowOf(webView).pushEntryToHistory("https://site.example/two");
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(SITE, webView.getUrl());
        activity.findViewById(R.id.btnForward).performClick();
        assertEquals("https://site.example/two", webView.getUrl());
        activity.findViewById(R.id.btnRefresh).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void redirectsToAnotherHostAreBlockedOnlyWhileChecked() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Before the box is ticked, even a different host is let through.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://other.example/"));

        // performClick toggles the CheckBox to checked.
        activity.findViewById(R.id.cbBlockRedirects).performClick();
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://site.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/"));
        assertEquals("Redirect blocked: other.example", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomNavigationOpensGoogleAndUserUrls() throws Exception {
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigation);
        // setSelectedItemId runs the item-selected listener as a tap would.
        navigation.setSelectedItemId(R.id.menu_google);
        assertEquals("https://www.google.com", webView.getUrl());

        AlertDialog dialog = openUserUrls(navigation);
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("https://u.example/");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Helpers.await(() -> "URL submitted successfully".equals(ShadowToast.getTextOfLatestToast()));

        // Reopening fetches the list again; the Backend is new for each test, so the one entry is
        // the URL just submitted.
        ListView list = openUserUrls(navigation).getListView();
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("https://u.example/", webView.getUrl());
    }

    private AlertDialog openUserUrls(BottomNavigationView navigation) throws Exception {
        // Clears the last dialog so await waits for the new one instead of returning the old
        // dialog at once.
        ShadowDialog.reset();
        navigation.setSelectedItemId(R.id.menu_user_urls);
        return (AlertDialog) Helpers.await(() -> ShadowDialog.getLatestDialog());
    }

    @Test
    public void customViewFillsTheFullscreenContainerUntilHidden() {
        ViewGroup container = activity.findViewById(R.id.fullscreenContainer);
        View video = new View(activity);
        WebChromeClient chromeClient = shadowOf(webView).getWebChromeClient();
        // A null callback is fine here because onShowCustomView never uses it.
        chromeClient.onShowCustomView(video, null);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(video, container.getChildAt(0));
        chromeClient.onHideCustomView();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }
}
