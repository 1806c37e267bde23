/*
 * Thin reads over DuplicatePreferences with no caching, so each call sees the positions stored at
 * that moment.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.content.Context;

/**
 * Reads the duplicate scan's stored settings for the background check of
 * NotificationIntentService: the match level and distance slider positions, and the distance as
 * the "degrees/1,minutes/1,seconds/1" rational that the service parses (the meters stand as the
 * degrees; null when the distance filter is off).
 */
public class MediaStoreUtil {

    public static int getSimilarityLevel(Context context) {
        return DuplicatePreferences.getSimilarityProgress(context);
    }

    public static String getRationalValue(Context context) {
        int meters = DuplicateSetttings.distanceMeters(DuplicatePreferences.getDistanceProgress(context));
        // Example: 50 meters gives "50/1,0/1,0/1", while 0 meters gives null.
        return meters == 0 ? null : meters + "/1,0/1,0/1";
    }

    /**
     * Returns the distance slider position itself, not meters.
     */
    public static int getPercentLevel(Context context) {
        return DuplicatePreferences.getDistanceProgress(context);
    }
}
