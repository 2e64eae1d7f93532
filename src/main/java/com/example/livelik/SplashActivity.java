/*
 * Shows an animated splash screen while three tasks run side by side: a version check, ad SDK
 * setup followed by an interstitial load, and a fixed timer. Leaving for MainActivity needs both
 * the timer flag and the version-check flag. Whichever of the timer, the version callback or the
 * ad-load callback arrives last starts the exit. If an ad is ready, it is shown first, and
 * navigation happens when it is dismissed or fails to show. The flags are the only coordination
 * between these callbacks, and onDestroy cancels a pending timer.
 */
package com.example.livelik;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";
    /**
     * Minimum splash time in milliseconds; every path to navigation requires shouldNavigate, which
     * only the timer sets, so the screen never leaves earlier.
     */
    private static final int SPLASH_TIME_OUT = 3000; // 3 seconds

    private InterstitialAd mInterstitialAd;
    private boolean isAdLoaded = false;
    private boolean shouldNavigate = false;
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread during construction, so the timer runnable runs on the UI thread.
     */
    private final Handler handler = new Handler();

    private VersionChecker versionChecker;
    private boolean versionCheckComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Set status bar color to white
        getWindow().setStatusBarColor(Color.WHITE);

        // Check for app updates
        versionChecker = new VersionChecker(this);
        // Started before ad setup and animations so it runs during the splash; the screen only
        // leaves after onVersionCheckComplete or onUpdateDialogDismissed has been called.
        versionChecker.checkForUpdates();

        // Initialize AdMob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "AdMob initialized");
                // Loading waits for SDK initialization to finish.
                loadInterstitialAd();
            }
        });

        // Add some animation to the splash screen
        ImageView logo = findViewById(R.id.splash_logo);
        TextView title = findViewById(R.id.splash_title);

        // Create a scale animation for the logo
        android.view.animation.ScaleAnimation scaleAnimation = new android.view.animation.ScaleAnimation(
                0.0f, 1.0f, 0.0f, 1.0f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);

        // Create a fade animation for the title
        android.view.animation.AlphaAnimation fadeIn = new android.view.animation.AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        // The title fade runs from 500 ms to 1500 ms, after the logo has started scaling.
        fadeIn.setStartOffset(500);

        // Start animations
        logo.startAnimation(scaleAnimation);
        title.startAnimation(fadeIn);

        // After the splash timeout, navigate once the version check is done
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set before the check so a version check that finishes later sees the timer as
                // done and navigates itself.
                shouldNavigate = true;
                if (versionCheckComplete) {
                    showAdAndNavigate();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        isAdLoaded = true;
                        Log.d(TAG, "Ad loaded successfully");

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(TAG, "Ad dismissed");
                                mInterstitialAd = null;
                                // Navigation waits for dismissal so the ad is not covered by the
                                // next screen.
                                navigateToMain();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e(TAG, "Ad failed to show: " + adError.getMessage());
                                mInterstitialAd = null;
                                navigateToMain();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d(TAG, "Ad showed fullscreen");
                            }
                        });

                        // If timer finished and version check complete, show ad immediately
                        if (shouldNavigate && versionCheckComplete && !isFinishing()) {
                            showAdAndNavigate();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(TAG, "Ad failed to load: " + loadAdError.getMessage());
                        mInterstitialAd = null;
                        isAdLoaded = false;

                        // If timer finished and version check complete but ad failed, navigate anyway
                        if (shouldNavigate && versionCheckComplete && !isFinishing()) {
                            navigateToMain();
                        }
                    }
                });
    }

    private void showAdAndNavigate() {
        // Both checks are needed, since the dismiss and failure callbacks clear mInterstitialAd
        // while isAdLoaded stays true.
        if (isAdLoaded && mInterstitialAd != null) {
            // Show ad - will navigate when ad is dismissed
            mInterstitialAd.show(this);
        } else {
            // No ad available, navigate directly
            navigateToMain();
        }
    }

    private void navigateToMain() {
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing removes the splash from the back stack, so Back in MainActivity does not
        // return here.
        finish();
    }

    /**
     * Marks the version check as done; if the timer has already fired, the exit starts here,
     * otherwise the timer runnable starts it.
     */
    public void onVersionCheckComplete() {
        versionCheckComplete = true;

        // If timer already finished, proceed to show ad and navigate
        if (shouldNavigate) {
            showAdAndNavigate();
        }
    }

    // Called when the update dialog is dismissed
    public void onUpdateDialogDismissed() {
        onVersionCheckComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable, so the timer cannot navigate after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        mInterstitialAd = null;
    }
}
