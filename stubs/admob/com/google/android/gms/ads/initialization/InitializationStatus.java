// AdMob stand-in: only what the app calls.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
