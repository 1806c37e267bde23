// Stand-in for Google Mobile Ads (not served by any registry here): it never serves an ad.
package com.google.android.gms.ads.initialization;

/** The result of MobileAds.initialize. */
public interface InitializationStatus {
}
