// AdMob stand-in: only what the app calls.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
