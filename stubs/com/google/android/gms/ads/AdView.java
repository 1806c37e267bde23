// Stand-in for Google Mobile Ads (not served by any registry here): it never serves an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/** A banner that stays empty. */
public class AdView extends BaseAdView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
