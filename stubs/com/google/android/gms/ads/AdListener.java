// Stand-in for Google Mobile Ads (not served by any registry here): it never serves an ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Ad events; only a failed load is ever reported, on the main thread. */
public abstract class AdListener {
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    /** Reports the load as unfilled, as a real request with no ad would. */
    static void failLater(final AdListener listener) {
        if (listener == null) {
            return;
        }
        // Every load ends here in a no-fill failure posted to the main thread; the real SDK makes
        // a network request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
