// Stand-in for Google Mobile Ads (not served by any registry here): it never serves an ad.
package com.google.android.gms.ads;

/** The media of a native ad. */
public interface MediaContent {
}
