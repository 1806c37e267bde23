/*
 * Wraps one private SharedPreferences file with typed getters that have fixed defaults, and with
 * setters that commit each change before they return. Every instance opens the same file, so the
 * static helpers just build a new store on each call. The profile getters fall back to built-in
 * JSON until a value is stored under the caller's key. markAppOpened sets the first-run flags only
 * once, before it writes APP_OPENED.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in the SharedPreferences file "default_sp" under raw keys. Absent values
 * read as null, false or 0. It also holds the two built-in battery profiles (JSON) that stand
 * until the user saves his own, and the first-run marking.
 */
public class PreferenceStore {
    public static final String LAST_BOOST_KEY = "LASTBOOSTTIME";
    public static final String LAST_COOL_TIME_KEY = "LASTCOOLTIME";

    private static final String FILE_NAME = "default_sp";
    private static final String APP_OPENED_KEY = "APP_OPENED";
    /** Flags that read as true on a first run until the code clears them. */
    private static final String[] FIRST_RUN_FLAGS = {"APPFIRSTTIME", "RATED2", "BATTERYFIRSTTIME",
            "DUP_LEVELFTIME", "NOTI_JUNK", "NOTI_BOOST", "NOTI_DUP", "NOTI_SPACE"};
    /**
     * Returned as plain text, and parsing it is up to the caller. It has the same keys as
     * SLEEP_PROFILE, with every flag false.
     */
    private static final String DEFAULT_PROFILE = "{\"name\":\"Default\",\"wifi\":false,\"autosync\":false,"
            + "\"blootooth\":false,\"brightness\":false,\"timeout\":false,\"vibration\":false}";
    private static final String SLEEP_PROFILE = "{\"name\":\"Battery Saver\",\"wifi\":true,\"autosync\":true,"
            + "\"blootooth\":true,\"brightness\":true,\"timeout\":true,\"vibration\":true}";

    /**
     * Android returns the same cached object for a given file name, so all instances read and
     * write the same data.
     */
    private SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // The null default means an absent key and a removed key look the same.
        return preferences.getString(key, null);
    }

    /** A null value removes the key. */
    public void putString(String key, String value) {
        if (value == null) {
            // commit writes to disk before it returns, unlike apply, and its boolean result is
            // ignored.
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().putString(key, value).commit();
        }
    }

    public boolean getBoolean(String key) {
        // An absent key reads as false, and a key stored with another type throws
        // ClassCastException.
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /** The stored default battery profile, or the built-in one with every flag off. */
    public String getDefaultProfile(String key) {
        // Any non-null stored value wins. Putting null restores the built-in profile on the next
        // read, because putString then removes the key.
        String profile = getString(key);
        return profile != null ? profile : DEFAULT_PROFILE;
    }

    /** The stored sleep battery profile, or the built-in "Battery Saver" with every flag on. */
    public String getSleepProfile(String key) {
        String profile = getString(key);
        return profile != null ? profile : SLEEP_PROFILE;
    }

    public void putDefaultProfile(String key, String json) {
        putString(key, json);
    }

    public void putSleepProfile(String key, String json) {
        putString(key, json);
    }

    public static boolean isAppOpened(Context context) {
        // False until markAppOpened has run once.
        return new PreferenceStore(context).getBoolean(APP_OPENED_KEY);
    }

    /** Marks the app as opened; the first time, the first-run flags are set. */
    public static void markAppOpened(Context context) {
        PreferenceStore store = new PreferenceStore(context);
        // The guard keeps later opens from setting again any flags the code has cleared since the
        // first run.
        if (!store.getBoolean(APP_OPENED_KEY)) {
            for (String flag : FIRST_RUN_FLAGS) {
                store.putBoolean(flag, true);
            }
            // Written after the flags, so a run that stops before this line sets all the flags
            // again on the next call.
            store.putBoolean(APP_OPENED_KEY, true);
        }
    }
}
