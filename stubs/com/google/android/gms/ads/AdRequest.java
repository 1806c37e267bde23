// Stand-in for Google Mobile Ads (not served by any registry here): it never serves an ad.
package com.google.android.gms.ads;

/** An ad request; it carries nothing. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
