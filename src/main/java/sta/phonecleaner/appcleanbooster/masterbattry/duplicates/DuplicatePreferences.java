package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.content.Context;

/**
 * Stores the slider positions and the camera choice of DuplicateSetttings. Declared here with the
 * members its callers use; its issue writes them.
 */
public class DuplicatePreferences {

    public static int getSimilarityProgress(Context context) {
        return 0;
    }

    public static int getTimeProgress(Context context) {
        return 0;
    }

    public static int getDistanceProgress(Context context) {
        return 0;
    }

    public static void saveSimilarityProgress(Context context, int progress) {
    }

    public static void saveTimeProgress(Context context, int progress) {
    }

    public static void saveDistanceProgress(Context context, int progress) {
    }

    public static boolean loadBoolean(String key, Context context) {
        return false;
    }

    public static void saveBoolean(Context context, boolean value, String key) {
    }
}
