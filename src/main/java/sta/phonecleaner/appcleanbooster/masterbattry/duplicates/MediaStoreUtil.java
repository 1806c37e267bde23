package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.content.Context;

/**
 * Reads the duplicate scan's stored settings for the background check of
 * NotificationIntentService. Declared here with the members its callers use; its issue writes them.
 */
public class MediaStoreUtil {

    public static int getSimilarityLevel(Context context) {
        return 0;
    }

    public static String getRationalValue(Context context) {
        return null;
    }

    public static int getPercentLevel(Context context) {
        return 0;
    }
}
