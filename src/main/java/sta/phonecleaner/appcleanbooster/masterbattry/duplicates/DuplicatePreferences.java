/*
 * All values live in one private preferences file under the keys SIMILARITY, TIME and DISTANCE,
 * plus any key the caller passes for booleans. Every save uses commit(), which writes before
 * returning.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the slider positions and the camera choice of DuplicateSetttings. Until the user saves
 * his own, the sliders stand at the screen's first labels: "Slightly similar" (25), "10 minutes"
 * and "20 meters" (72 each).
 */
public class DuplicatePreferences {
    private static final String FILE_NAME = "duplicate_settings";

    /**
     * Opened by name on each call; Android returns the same instance for the same name within a
     * process.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getSimilarityProgress(Context context) {
        return preferences(context).getInt("SIMILARITY", 25);
    }

    public static int getTimeProgress(Context context) {
        return preferences(context).getInt("TIME", 72);
    }

    public static int getDistanceProgress(Context context) {
        return preferences(context).getInt("DISTANCE", 72);
    }

    public static void saveSimilarityProgress(Context context, int progress) {
        // commit() writes synchronously on the calling thread.
        preferences(context).edit().putInt("SIMILARITY", progress).commit();
    }

    public static void saveTimeProgress(Context context, int progress) {
        preferences(context).edit().putInt("TIME", progress).commit();
    }

    public static void saveDistanceProgress(Context context, int progress) {
        preferences(context).edit().putInt("DISTANCE", progress).commit();
    }

    public static boolean loadBoolean(String key, Context context) {
        // A key never saved reads as false.
        return preferences(context).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, boolean value, String key) {
        preferences(context).edit().putBoolean(key, value).commit();
    }
}
