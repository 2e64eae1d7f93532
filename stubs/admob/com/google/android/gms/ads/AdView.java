// AdMob stand-in: only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs; the real AdView loads and shows a banner.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d("AdView", "Banner requested (stand-in: no ad is shown)");
    }
}
