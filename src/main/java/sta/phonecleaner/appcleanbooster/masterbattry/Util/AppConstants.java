/*
 * Process-wide values kept in static fields that screens and services read and assign directly.
 * They last only as long as the process, and only what goes through writeObject outlives it. The
 * object helpers keep one Serializable per file name in the app's private files dir: hasObject
 * checks that the file exists, writeObject and readObject use Java object streams, and
 * deleteObject removes the file. getStoragePaths and getPathLevel are path helpers that don't
 * depend on the fields.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import sta.phonecleaner.appcleanbooster.masterbattry.apps.CleanOptions;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.ScanResult;

/**
 * Values shared by the screens and services while the app runs: folders, intervals (in ms),
 * screen flags, the duplicate scan settings and the junk selection. It also stores serialized
 * objects (the notification lists) in the app's files dir, and finds the storage paths.
 */
public class AppConstants {
    /** Third argument of AppUtils.log. */
    public static final String DEBUG = "DEBUG";

    /**
     * The slashes at both ends of BACKUP_FOLDER let callers put it between a storage root and a
     * file name with no extra separators.
     */
    public static final String appFolderName = "PhoneCleaner";
    /** The app backups, under the external storage root. */
    public static final String BACKUP_FOLDER = "/" + appFolderName + "/Backup/";

    /** A junk clean this recent is not run again. */
    public static long junkCleanInterval = 10 * 60 * 1000L;
    /** A boost (or cool) this recent is not run again. */
    public static long boostInterval = 5 * 60 * 1000L;
    /**
     * Has the same five minutes as boostInterval but is a separate field, so changing one leaves
     * the other as it is.
     */
    public static long coolCooldown = 5 * 60 * 1000L;
    /** Within this time of a boost the RAM figure saved then is shown. */
    public static long RAM_PAUSE_INTERVAL = 2 * 60 * 1000L;

    /** Written by AppServiceBattery; until then the battery counts as full. */
    public static int currentBatteryLevel = 100;
    /**
     * Null until something assigns it.
     */
    public static String lastTemperature;

    /**
     * Starts true, while every boolean below starts false, the Java default for a static field.
     */
    public static boolean adsEnabled = true;
    public static boolean awaitingUsageAccess;
    public static boolean cacheDeletePending;
    public static boolean dataUsageOpened;
    public static boolean duplicatesFlag;
    public static boolean finishRequested;
    public static boolean freeStorageFlag;
    public static boolean junkFlag;
    public static boolean needsRefresh;
    public static boolean notificationCleanerFlag;
    public static boolean notificationShown;
    public static boolean resultFlag;
    public static boolean resultOpened;
    public static boolean resultPending;
    public static boolean resumedFromPause;
    public static boolean returnedFromResult;
    public static boolean showPermissionOverlay;
    public static boolean spaceFlag;
    public static boolean spaceManagerFlag;

    /** Duplicate photo settings: similarity level and percent, location, time and distance filters. */
    public static int dupLevel;
    public static int dupLevelPercent;
    /**
     * Boxed, so it stays null until a value is set, and unboxing it while it is null throws a
     * NullPointerException.
     */
    public static Float dupLocationValue;
    public static int similarity;
    public static int timeSeconds;
    public static int distanceMeters;
    /** Images smaller than this (px) count as low resolution. */
    public static int minImageSize = 200;

    /**
     * These lists are not final, so other code can clear them or put new instances in their place.
     * Code that keeps an old reference keeps the old list.
     */
    public static ArrayList<ScanResult> selectedJunk = new ArrayList<>();
    public static ArrayList<ScanResult> junkBackup = new ArrayList<>();
    public static ArrayList<ScanResult> largeFiles = new ArrayList<>();
    public static ArrayList<String> cachePaths = new ArrayList<>();

    /** The battery profile being edited, and how: editMode "edit" or "", editSource "default", "sleep" or null. */
    public static CleanOptions editingProfile;
    public static String editMode;
    public static String editSource;

    /**
     * Checks only that the file exists: a file that is there but unreadable still gives true, and
     * readObject then throws.
     */
    public static boolean hasObject(Context context, String key) {
        return context.getFileStreamPath(key).exists();
    }

    /**
     * The caller casts the result to whatever type was written under key. A missing file makes
     * openFileInput throw FileNotFoundException. The finally block closes the stream even when
     * deserializing fails.
     */
    public static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(context.openFileInput(key));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    /**
     * MODE_PRIVATE replaces any earlier file under the same key. An object that isn't Serializable
     * throws NotSerializableException after the stream header has already been written to the
     * file.
     */
    public static void writeObject(Context context, String key, Object object) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
    }

    /**
     * A missing file is ignored, because deleteFile just returns false and that result is dropped.
     */
    public static void deleteObject(Context context, String key) {
        context.deleteFile(key);
    }

    /**
     * Manufacturer and model joined by one space.
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The roots of the storages the app can write to: for each of its external files dirs, the
     * part before "/Android/data".
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        // getExternalFilesDirs returns one entry per storage, and an entry is null when that
        // storage isn't available, which is why there is a null check.
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir != null) {
                String path = dir.getPath();
                // Example: "/storage/emulated/0/Android/data/pkg/files" has the marker at index
                // 19, which leaves "/storage/emulated/0". When the marker is missing, end is -1
                // and the whole path is kept.
                int end = path.indexOf("/Android/data");
                paths.add(end > 0 ? path.substring(0, end) : path);
            }
        }
        return paths;
    }

    /**
     * The number of names in a path: "/storage/emulated/0" gives 3.
     */
    public static int getPathLevel(String path) {
        int level = 0;
        // split gives an empty first name for the leading slash, and more empty names for doubled
        // slashes. Skipping them makes "/a//b" count 2, the same as "a/b", while "/" and "" both
        // give 0.
        for (String name : path.split("/")) {
            if (name.length() > 0) {
                level++;
            }
        }
        return level;
    }
}
