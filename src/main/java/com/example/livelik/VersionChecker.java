/*
 * Fetches the newest version from the backend on a background thread and compares its code with
 * the installed one on the UI thread. When the backend's code is higher it shows an update dialog,
 * and SplashActivity hears back through onUpdateDialogDismissed once the dialog closes. Otherwise,
 * including when the check failed, it calls onVersionCheckComplete at once. Each check therefore
 * ends in one of those two SplashActivity callbacks.
 */
package com.example.livelik;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class VersionChecker {
    private static final String TAG = "VersionChecker";

    private final SplashActivity activity;

    public VersionChecker(SplashActivity activity) {
        this.activity = activity;
    }

    public void checkForUpdates() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NetworkUtils.VersionInfo info = NetworkUtils.checkAppVersion();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example with an installed code of 1: a backend code of 2 opens the
                        // dialog, while 1 counts as up to date and goes straight on.
                        if (info.success && info.versionCode > installedVersionCode()) {
                            Log.d(TAG, "Update available: " + info.versionName);
                            showUpdateDialog(info);
                        } else {
                            Log.d(TAG, info.success ? "App is up to date" : "Version check failed: " + info.error);
                            activity.onVersionCheckComplete();
                        }
                    }
                });
            }
        }).start();
    }

    private int installedVersionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Installed version not found", e);
            // MAX_VALUE makes the comparison in checkForUpdates false, so an unknown installed
            // version never opens the dialog.
            return Integer.MAX_VALUE;
        }
    }

    private void showUpdateDialog(final NetworkUtils.VersionInfo info) {
        View view = activity.getLayoutInflater().inflate(R.layout.update_dialog, null);
        ((TextView) view.findViewById(R.id.version_text)).setText("Version " + info.versionName);
        ((TextView) view.findViewById(R.id.release_notes_text)).setText(info.releaseNotes);

        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        // Set on the dialog rather than on the buttons, so Update, Later and any other dismissal
        // such as Back all continue the same way.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activity.onUpdateDialogDismissed();
            }
        });
        view.findViewById(R.id.update_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the download URL to whichever app handles ACTION_VIEW, then dismisses the
                // dialog, which fires the dismiss listener and lets the splash go on.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)));
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.later_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
