// Stand-in for Google Mobile Ads (not served by any registry here): it never serves an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty banner area: every load fails through the listener. */
public class BaseAdView extends FrameLayout {
    private AdListener adListener;

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Unlike the real view, this never requests an ad.
     */
    public void loadAd(AdRequest request) {
        AdListener.failLater(adListener);
    }

    /**
     * Does nothing here; the real destroy releases the ad.
     */
    public void destroy() {
    }
}
