// AdMob stand-in: only what the app calls.
package com.google.android.gms.ads;

public class AdError {
    private String message;

    /**
     * Always null in this stub, unlike AdMob, where it gives the error's message.
     */
    public String getMessage() {
        return message;
    }
}
