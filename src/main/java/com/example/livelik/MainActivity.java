/*
 * Builds a browser screen around a WebView whose start page comes from the backend, with back,
 * forward and refresh buttons, a redirect-blocking checkbox, a bottom navigation bar and a banner
 * ad. Each backend call (the start URL, the user URL list, a user URL submission) runs on a new
 * plain thread and hands its result back through runOnUiThread, so the blocking work stays off the
 * main thread while views are only touched on it. The WebViewClient reads the checkbox on every
 * navigation, and the WebChromeClient moves a page's full-screen content into a separate container
 * and back. The user URL flow runs showUserUrls, then showUserUrlsDialog, whose Submit button
 * calls submitUserUrl.
 */
package com.example.livelik;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    private WebView webView;
    private ProgressBar progressBar;
    private CheckBox cbBlockRedirects;
    /**
     * Holds the view a page asks to show full screen, from onShowCustomView until
     * onHideCustomView.
     */
    private FrameLayout fullscreenContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        cbBlockRedirects = findViewById(R.id.cbBlockRedirects);
        fullscreenContainer = findViewById(R.id.fullscreenContainer);

        // WebView has JavaScript and DOM storage (localStorage) switched off by default, and many
        // sites need both.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Null before any page has loaded, and then nothing is blocked, so the first URL
                // always goes through whatever the checkbox says.
                String currentHost = view.getUrl() != null ? Uri.parse(view.getUrl()).getHost() : null;
                String newHost = Uri.parse(url).getHost();
                if (cbBlockRedirects.isChecked() && currentHost != null && !currentHost.equals(newHost)) {
                    Log.d(TAG, "Blocked redirect to " + url);
                    Toast.makeText(MainActivity.this, "Redirect blocked: " + newHost, Toast.LENGTH_SHORT).show();
                    // Returning true tells the WebView the app has handled the URL, so it does not
                    // load it; false below lets the WebView load it itself.
                    return true;
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows while loading and hides at 100, which the WebView reports when the
                // page is done.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The passed callback is not kept; the container is emptied only when the WebView
                // itself calls onHideCustomView.
                fullscreenContainer.addView(view);
                fullscreenContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                // Leaves the container empty and hidden, ready for the next onShowCustomView.
                fullscreenContainer.removeAllViews();
                fullscreenContainer.setVisibility(View.GONE);
            }
        });

        // One listener serves all three buttons and tells them apart by id; Back or Forward with
        // no history in that direction does nothing.
        View.OnClickListener barListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnBack && webView.canGoBack()) {
                    webView.goBack();
                } else if (v.getId() == R.id.btnForward && webView.canGoForward()) {
                    webView.goForward();
                } else if (v.getId() == R.id.btnRefresh) {
                    webView.reload();
                }
            }
        };
        findViewById(R.id.btnBack).setOnClickListener(barListener);
        findViewById(R.id.btnForward).setOnClickListener(barListener);
        findViewById(R.id.btnRefresh).setOnClickListener(barListener);

        BottomNavigationView bottomNavigation = findViewById(R.id.bottomNavigation);
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true marks the tapped item as selected; false for any other item
                // leaves the selection as it was.
                if (item.getItemId() == R.id.menu_google) {
                    webView.loadUrl("https://www.google.com");
                    return true;
                } else if (item.getItemId() == R.id.menu_user_urls) {
                    showUserUrls();
                    return true;
                }
                return false;
            }
        });

        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());

        // Runs after both clients are set, so the fetched page loads with redirect blocking and
        // progress already wired up.
        loadWebsiteUrl();
    }

    /**
     * Fetches the start URL off the main thread, then on the UI thread either loads it or shows
     * result.error in a long toast; with the backend unreachable that text starts with "HTTPS
     * request failed", as the tests check.
     */
    private void loadWebsiteUrl() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NetworkUtils.UrlResult result = NetworkUtils.fetchWebsiteUrl();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.success) {
                            Log.d(TAG, "Loading " + result.url);
                            webView.loadUrl(result.url);
                        } else {
                            Log.e(TAG, "Could not get the website URL: " + result.error);
                            Toast.makeText(MainActivity.this, result.error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches the list off the main thread and opens the dialog on the UI thread; with an empty
     * list the dialog still opens, so the Submit field stays reachable.
     */
    private void showUserUrls() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<NetworkUtils.UserUrl> userUrls = NetworkUtils.fetchUserUrls();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUserUrlsDialog(userUrls);
                    }
                });
            }
        }).start();
    }

    /**
     * items[i] holds userUrls.get(i).url, so a tapped row's index picks the same entry from the
     * list; after one submission there is one row, and tapping row 0 loads that URL.
     */
    private void showUserUrlsDialog(final List<NetworkUtils.UserUrl> userUrls) {
        String[] items = new String[userUrls.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = userUrls.get(i).url;
        }
        final EditText input = new EditText(this);

        new AlertDialog.Builder(this)
                .setTitle("User URLs")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        webView.loadUrl(userUrls.get(which).url);
                    }
                })
                .setView(input)
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed but not checked here, so an empty entry is still
                        // sent and whatever NetworkUtils returns is toasted.
                        submitUserUrl(input.getText().toString().trim());
                    }
                })
                .show();
    }

    /**
     * Sends the URL off the main thread and toasts result.error whether the submission succeeded
     * or not.
     */
    private void submitUserUrl(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NetworkUtils.UrlResult result = NetworkUtils.submitUserUrl(url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // on success NetworkUtils hands the server's message on in result.error
                        Log.d(TAG, "Submitting " + url + (result.success ? " succeeded: " : " failed: ") + result.error);
                        Toast.makeText(MainActivity.this, result.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
