/*
 * Static helpers that keep no state apart from the public fields that tabs assign. formatSize
 * joins formatSizeValue and formatSizeUnit, and both of these call unitIndex, so the number and
 * the unit always agree. The other helpers read system services, resources or the display each
 * time they are called.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewConfiguration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import sta.phonecleaner.appcleanbooster.masterbattry.BaseActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;

/**
 * Helpers shared by the screens: sizes as text ("12.5 MB", always with a '.' decimal), time
 * differences of stored millisecond strings, debug and file logging, the network state, bar
 * heights and the battery capacity. Also a few flags the tabs set.
 */
public class AppUtils {
    /** The card animation styles of CardAnimator. */
    public static int animationPrimary = CardAnimator.SLIDE_UP;
    /**
     * The values are CardAnimator's SLIDE_UP and ZOOM_IN, meant to be passed to its animate method
     * as the style.
     */
    public static int animationSecondary = CardAnimator.ZOOM_IN;

    public static boolean isHomeTab = true;
    public static boolean homeActive;
    public static boolean forceRescan;

    /**
     * Goes up in steps of 1024, and unitIndex stops at GB, so larger sizes stay in GB: 2 TB shows
     * as "2048 GB".
     */
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /** "<number> <unit>", e.g. 1536 gives "1.5 KB". */
    public static String formatSize(long size) {
        return formatSizeValue(size) + " " + formatSizeUnit(size);
    }

    /** The number of formatSize, at most two decimals with a '.'. */
    public static String formatSizeValue(long size) {
        double value = size;
        // Divides a double as many times as unitIndex counts, so the fraction is kept: 1536 is
        // divided once, giving 1.5.
        for (int i = 0; i < unitIndex(size); i++) {
            value /= 1024;
        }
        // Locale.US symbols give a '.' whatever the device locale. "0.##" drops trailing zeros and
        // rounds half-even: 1024 gives "1", and 1100 gives "1.07".
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** The unit of formatSize: B, KB, MB or GB. */
    public static String formatSizeUnit(long size) {
        return UNITS[unitIndex(size)];
    }

    private static int unitIndex(long size) {
        int index = 0;
        // Uses integer division at each step. Sizes below 1024, negative ones included, stay at
        // index 0 (B).
        while (size >= 1024 && index < UNITS.length - 1) {
            size /= 1024;
            index++;
        }
        return index;
    }

    /**
     * Milliseconds from thenMs to nowMs, both decimal strings. A missing thenMs counts as long
     * ago.
     */
    public static long timeDifference(String nowMs, String thenMs) {
        // Long.MAX_VALUE means any "older than the interval" check passes. A null or badly formed
        // nowMs throws NumberFormatException.
        if (thenMs == null) {
            return Long.MAX_VALUE;
        }
        // Example: now "2000" and then "500" give 1500.
        return Long.parseLong(nowMs) - Long.parseLong(thenMs);
    }

    /** Debug log; mode names the caller's log group. */
    public static void log(String tag, String message, String mode) {
        // mode must not be null. An empty mode logs the message alone, and AppConstants.DEBUG
        // gives "DEBUG: message".
        Log.d(tag, mode.length() > 0 ? mode + ": " + message : message);
    }

    /** Appends a line to fileName in the app's files dir. */
    public static void logToFile(String text, String fileName) {
        // A line logged before the application instance exists is dropped without notice.
        if (FreeAndroidCleaner.getInstance() == null) {
            return;
        }
        try {
            // The true argument opens the file in append mode and creates it if it is missing. An
            // IOException is printed and swallowed.
            FileWriter writer = new FileWriter(new File(FreeAndroidCleaner.getInstance().getFilesDir(), fileName), true);
            writer.write(text + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is null, which counts as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Status bar height in px. */
    public static int getBarHeight(Context context) {
        return androidDimension(context, "status_bar_height");
    }

    /** Navigation bar height in px. */
    public static int getNavBarHeight(Context context) {
        return androidDimension(context, "navigation_bar_height");
    }

    /** The space the navigation bar takes at the bottom, 0 on devices with hardware keys. */
    public static int getBottomOffset(Context context) {
        // A permanent menu key is taken to mean hardware keys and therefore no on-screen
        // navigation bar.
        return ViewConfiguration.get(context).hasPermanentMenuKey() ? 0 : getNavBarHeight(context);
    }

    private static int androidDimension(Context context, String name) {
        Resources resources = context.getResources();
        // Looks up the dimen by name in the framework's "android" package, and gives 0 when no
        // such id exists.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The battery capacity in mAh from the device's power profile, 0 if it cannot be read. */
    public static double getBatteryCapacity(Context context) {
        try {
            // PowerProfile is a hidden framework class reached through reflection. Any failure,
            // such as a missing class or method or a result that isn't a Double, ends in the catch
            // and returns 0.
            Class<?> powerProfile = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = powerProfile.getConstructor(Context.class).newInstance(context);
            return (Double) powerProfile.getMethod("getBatteryCapacity").invoke(profile);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** Percent of the screen height one notification row (64 dp) takes, rounded up. */
    public static int getListItemPercent(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: density 2 and height 1920 px give 64 × 2 × 100 / 1920 = 6.67, which rounds up
        // to 7.
        return (int) Math.ceil(64 * metrics.density * 100 / metrics.heightPixels);
    }

    /** Apps the system hides have no label of their own: their label is a package name. */
    public static boolean isHiddenSystemApp(String label) {
        // The whole label must be two or more runs of word characters joined by dots:
        // "com.android.x" matches, while "Settings" and "My App" don't.
        return label.matches("[\\w]+(\\.[\\w]+)+");
    }

    /** Takes the display metrics of the activity's window into BaseActivity.displayMetrics. */
    public static void initActivity(Activity activity) {
        // Reads the default display and overwrites the shared field on every call, so the last
        // activity initialised wins.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        BaseActivity.displayMetrics = metrics;
    }
}
