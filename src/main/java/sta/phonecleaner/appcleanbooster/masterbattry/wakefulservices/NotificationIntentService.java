/*
 * Runs one background pass per start intent. The pass looks for four conditions (app caches and
 * junk files, high RAM use, duplicate photos, low storage) and posts a custom notification for the
 * first one it reports. The stored PRIORITY preference, written by the notification methods,
 * decides which check opens the next pass. When a check finds nothing, or a gate stops it, most
 * paths hand over to the next check in a ring, and each hop is skipped when it would return to the
 * check the pass started at. The checks look at the battery level, whether the app is in the
 * foreground, a per-check preference and AppStateManager's enabled state. The junk check waits on
 * package size callbacks that arrive on another thread. The duplicate check fills a shared
 * category object on the FreeAndroidCleaner singleton.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.JunkScanActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppStateManager;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.AppCategoryInfo;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.AppInfo;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.InstalledAppScanner;
import sta.phonecleaner.appcleanbooster.masterbattry.shortcuts.OneTapBoost;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.DuplicateGroup;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.DuplicateMatcher;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.DuplicatesScreen;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.MediaFile;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.MediaStoreUtil;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.SpaceManagerActivity;

/**
 * IntentService calls onHandleIntent on a single worker thread, one queued intent at a time, so
 * the checks run in sequence off the main thread. The battery receiver and the package size
 * observers write fields from other threads.
 */
public class NotificationIntentService extends IntentService {
    /**
     * Package name of the last entry in appInfos. The observer compares each reported package with
     * it to decide when the size requests are finished.
     */
    private String lastPackageName;
    /**
     * Installed apps from InstalledAppScanner. The observer fills in their cache, data and
     * external code sizes, matched by package name.
     */
    private ArrayList<AppInfo> appInfos;
    /**
     * Loaded at the start of onHandleIntent and holds PRIORITY and the last boost time.
     * runJunkCheck and the notification methods read or write it, so they rely on onHandleIntent
     * having set it first.
     */
    private PreferenceStore prefs;
    /**
     * Separate store that is created again in runDuplicateCheck and in onHandleIntent. It holds
     * DUP_LEVELFTIME and LASTTIMEJUNKCLEANED.
     */
    private PreferenceStore settings;
    /**
     * Similarity a photo must strictly exceed against a group's first file to join that group. It
     * is 0.95 on the first duplicate scan and is derived from AppConstants.dupLevel after that.
     */
    private float duplicateThreshold;
    /**
     * Starts each pass as the stored PRIORITY plus one, which is the check that opened the pass.
     * The checks compare against it before handing over to the next check. A notification method
     * overwrites it with its own number (1 junk, 2 RAM, 3 duplicates, 4 space), and onHandleIntent
     * reads that value afterwards.
     */
    private int notifyPriority;
    /**
     * Set to the base context when the duplicate notification is built, and used to read the
     * FCAMERA flag passed to the duplicates screen.
     */
    public transient Context notifyContext;

    /**
     * Volatile because a package size observer sets it on a binder thread while calcAppCacheSizes
     * spins reading it. Without volatile the loop might never see the write.
     */
    private volatile boolean sizeCalcDone = false;
    /**
     * Bytes counted as junk: package caches, cache folders and files with junk extensions.
     * Background process memory is added once the total passes the 50 MiB test.
     */
    private long totalJunkSize = 0;
    /**
     * Raw "level" extra of the sticky battery broadcast, or -1 when the extra is missing. Volatile
     * because the receiver writes it on the main thread while the worker thread reads it.
     */
    private volatile int
            batteryLevel = 0;
    /**
     * Bytes of proportional set size held by other apps' background, visible and service
     * processes.
     */
    private long runningAppsMemory = 0;
    /**
     * A check that reads the battery does no work when the level is at or below 15. A missing
     * level (-1) therefore counts as low.
     */
    private int batteryLevelThreshold = 15;
    /**
     * Used RAM in MiB, set by updateMemoryStats.
     */
    private long usedRamMb = 0;
    /**
     * Used RAM as a whole percent, set by isRamHigh and passed to the RAM notification to pick its
     * colour.
     */
    int ramPercent = 0;
    /**
     * Byte totals of the first writable card folder found by updateExternalStorageStats. They stay
     * 0 when no folder is found.
     */
    private long externalTotalSpace = 0;
    private long externalAvailSpace = 0;
    /**
     * Keeps batteryLevel current after registration. The checks register it again on each call
     * that reads the battery, and onDestroy removes it.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            NotificationIntentService.this.batteryLevel = intent.getIntExtra("level", -1);
        }
    };

    /**
     * Maps a level to one of eight steps, with inclusive upper bounds 7, 21, 36, 50, 65, 79 and
     * 93. For example, 40 falls in 37 to 50 and gives 5, 94 gives 100, and anything at or below 7,
     * negatives included, gives 0. The result becomes AppConstants.dupLevelPercent, which is
     * passed to DuplicateMatcher.similarity.
     */
    private int levelToPercent(int level) {
        if (level <= 7) {
            return 0;
        }
        if (level > 7 && level <= 21) {
            return 1;
        }
        if (level > 21 && level <= 36) {
            return 2;
        }
        if (level > 36 && level <= 50) {
            return 5;
        }
        if (level > 50 && level <= 65) {
            return 10;
        }
        if (level > 65 && level <= 79) {
            return 20;
        }
        if (level > 79 && level <= 93) {
            return 50;
        }
        if (level > 93) {
            return 100;
        }
        return 0;
    }

    /**
     * calcAppCacheSizes gives each size request a fresh instance. Results come back on a binder
     * thread and are written straight into the shared appInfos list.
     */
    private class PackageSizeObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
            updateAppStats(packageStats);
        }

        private void updateAppStats(PackageStats packageStats) {
            // Linear search for the first entry whose package name matches case-insensitively. The
            // "" + prefix turns a null reported name into the text "null" instead of throwing.
            for (int index = 0; index < NotificationIntentService.this.appInfos.size(); index++) {
                // Cache size here is internal plus external cache, so 2 MB of internal cache and 3
                // MB of external cache record 5 MB. That figure is the one calcAppCacheSizes sums.
                if (((AppInfo) NotificationIntentService.this.appInfos.get(index)).packageName.equalsIgnoreCase("" + packageStats.packageName)) {
                    (NotificationIntentService.this.appInfos.get(index)).cacheSize = packageStats.cacheSize + packageStats.externalCacheSize;
                    (NotificationIntentService.this.appInfos.get(index)).dataSize = packageStats.dataSize;
                    (NotificationIntentService.this.appInfos.get(index)).externalCodeSize = packageStats.externalCodeSize;
                    break;
                }
            }
            // The last requested package marks the end of the size calculation
            if (packageStats.packageName.equalsIgnoreCase("" + NotificationIntentService.this.lastPackageName)) {
                NotificationIntentService.this.sizeCalcDone = true;
            }
        }
    }

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    /**
     * Sums memory over the running processes reported by ActivityManager. The result is written to
     * runningAppsMemory and added to the junk total by runJunkCheck.
     */
    private void calcRunningAppMemory() {
        this.runningAppsMemory = 0;
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService("activity");
        try {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            // With fewer than two visible processes, no other app's memory can be counted, so the
            // sum stays 0.
            if (runningAppProcesses.size() < 2) {
                this.runningAppsMemory = 0;
                return;
            }
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                for (Debug.MemoryInfo memoryInfo : activityManager.getProcessMemoryInfo(new int[]{processInfo.pid})) {
                    // Skips this app's own process by name. Only background, visible and service
                    // importance count, so foreground processes add nothing.
                    if (!processInfo.processName.equalsIgnoreCase("sta.phonecleaner.appcleanbooster.masterbattry") && (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND || processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE || processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)) {
                        // getTotalPss reports kilobytes, so multiplying by 1024 gives bytes. For
                        // example, 20480 KB adds 20971520 bytes.
                        this.runningAppsMemory += memoryInfo.getTotalPss() * 1024L;
                    }
                }
            }
        } catch (Exception exception) {
            // An exception partway through keeps whatever has been summed so far.
            exception.printStackTrace();
        }
    }

    private void handleGroup(MediaFile mediaFile) {
    }

    /**
     * Tests the folder part of the path against three output folders, so files the app wrote there
     * are left out of the duplicate scan. For example, ".../DCIM/FreeUpSpace/compress/compressed
     * images/a.jpg" returns true. A path without '/' makes substring(0, -1) throw, and a null path
     * throws too; both land in the catch and return true, which also excludes the file.
     */
    private boolean isCompressedMediaPath(String path) {
        try {
            String substring = path.substring(0, path.lastIndexOf('/'));
            if (substring.endsWith("DCIM/FreeUpSpace/compress/compressed images") || substring.endsWith("DCIM/FreeUpSpace/compress/compressed videos") || substring.endsWith("DCIM/FreeUpSpace/resize/resized-images")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Returns false when any file in the list has the same path ignoring case. The "" + prefix
     * makes a null path compare as "null".
     */
    private boolean isNewDuplicate(ArrayList<MediaFile> files, MediaFile mediaFile) {
        for (int index = 0; index < files.size(); index++) {
            if (((MediaFile) files.get(index)).path.equalsIgnoreCase("" + mediaFile.path)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same level bounds as levelToPercent but returns seconds: 0, 1, 5, 60, 300, 600,
     * 3600 or 86400. For example, level 70 falls in 66 to 79 and gives 600, which is ten minutes.
     */
    private int levelToIntervalSeconds(int level) {
        if (level <= 7) {
            return 0;
        }
        if (level > 7 && level <= 21) {
            return 1;
        }
        if (level > 21 && level <= 36) {
            return 5;
        }
        if (level > 36 && level <= 50) {
            return 60;
        }
        if (level > 50 && level <= 65) {
            return 300;
        }
        if (level > 65 && level <= 79) {
            return 600;
        }
        if (level > 79 && level <= 93) {
            return 3600;
        }
        if (level > 93) {
            return 86400;
        }
        return 0;
    }

    /**
     * Parses an EXIF GPS value of three rationals, degrees, minutes and seconds, into decimal
     * degrees. A null value returns null.
     */
    private Float parseGpsCoordinate(String exifValue) {
        if (exifValue == null) {
            return null;
        }
        // The limit of 3 keeps any further commas inside the third part. Fewer than three parts,
        // or a part without '/', throws ArrayIndexOutOfBoundsException, and non-numeric text
        // throws NumberFormatException.
        String[] split = exifValue.split(",", 3);
        String[] split2 = split[0].split("/", 2);
        Double numerator = new Double(split2[0]);
        Double denominator = new Double(split2[1]);
        Double degrees = Double.valueOf(numerator / denominator.doubleValue());
        split2 = split[1].split("/", 2);
        numerator = new Double(split2[0]);
        denominator = new Double(split2[1]);
        Double minutes = new Double(numerator / denominator.doubleValue());
        split2 = split[2].split("/", 2);
        numerator = new Double(split2[0]);
        denominator = new Double(split2[1]);
        // Worked example: "40/1,30/1,3600/100" gives 40 + 30/60 + 36/3600 = 40.51. Each rational
        // is divided as a double, so a zero denominator gives Infinity or NaN instead of throwing.
        Float coordinate = new Float(degrees.doubleValue() + (minutes.doubleValue() / 60.0d) + ((numerator / denominator.doubleValue()) / 3600.0d));
        return coordinate;
    }

    /**
     * Duplicate photo check. It loads MediaStore images into a new category on the
     * FreeAndroidCleaner singleton, groups them by similarity, and notifies when more than ten
     * duplicates are counted. When it finds nothing, or a category already exists, it hands over
     * to the space check.
     */
    private void runDuplicateCheck() {
        Log.i("AppServiceDUP", "I'm awake! I'm awake! (yawn)" + new SimpleDateFormat("hh:mm:ss").format(Long.valueOf(System.currentTimeMillis())));
        AppUtils.log("NotificationIntentService", "dup service run at :", "");
        AppUtils.logToFile("Duplicate service run at :" + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())), "servicelogs.txt");
        // settings is otherwise only assigned in onHandleIntent after the checks have run, so it
        // must be created here before DUP_LEVELFTIME is read.
        this.settings = new PreferenceStore(getBaseContext());
        // When this gate fails, the method returns without handing over to the space check.
        if (new PreferenceStore(getBaseContext()).getBoolean("NOTI_DUP") && AppStateManager.getInstance().isEnabled() && hasStoragePermission()) {
            // registerReceiver returns the sticky battery intent at once, so the level is current
            // without waiting for a broadcast. The call also registers the receiver that onDestroy
            // removes.
            this.batteryLevel = registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED")).getIntExtra("level", -1);
            try {
                // A category already on the singleton means no new scan. Control goes to the space
                // check unless this pass started there (priority 4), which keeps the ring from
                // coming back to its start. If reading the singleton throws, the method falls
                // through to a full scan.
                if (FreeAndroidCleaner.getInstance().appCategory != null) {
                    if (this.notifyPriority != 4) {
                        runSpaceCheck();
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.batteryLevel <= this.batteryLevelThreshold) {
                return;
            }
            if (AppStateManager.getInstance().isAppInForeground()) {
                return;
            }
            // Tuning values go into static AppConstants fields, which createDuplicateGroups passes
            // to DuplicateMatcher.similarity. dupLocationValue is null when the rational value is
            // missing.
            AppConstants.dupLevel = MediaStoreUtil.getSimilarityLevel(this);
            AppConstants.dupLocationValue = parseGpsCoordinate(MediaStoreUtil.getRationalValue(this));
            AppConstants.dupLevelPercent = levelToPercent(MediaStoreUtil.getPercentLevel(this));
            // The first scan uses 0.95 and clears the flag, so later scans use the derived
            // threshold.
            if (this.settings.getBoolean("DUP_LEVELFTIME")) {
                this.duplicateThreshold = 0.95F;
                this.settings.putBoolean("DUP_LEVELFTIME", false);
            } else {
                // For example, dupLevel 30 gives 300 / 10000 = 0.03, so the threshold becomes
                // 0.93.
                double level = AppConstants.dupLevel * 10.0F / 10000.0F;
                this.duplicateThreshold = (float) (level + 0.9);
            }
            // A fresh category gives an empty images list, which loadMediaImages then appends to.
            FreeAndroidCleaner.getInstance().appCategory = null;
            FreeAndroidCleaner.getInstance().appCategory = new AppCategoryInfo();
            loadMediaImages();
            FreeAndroidCleaner.getInstance().appCategory.prepare();
            onPrepareDuplicates();
            if (FreeAndroidCleaner.getInstance().appCategory != null) {
                createDuplicateGroups();
                FreeAndroidCleaner.getInstance().appCategory.countDuplicates();
                // The limit is strictly more than 10, so exactly 10 duplicates goes on to the
                // space check instead of notifying.
                if (FreeAndroidCleaner.getInstance().appCategory.duplicateCount > 10) {
                    showDuplicateNotification(FreeAndroidCleaner.getInstance().appCategory.duplicateCount + " " + getResources().getString(R.string.duplicatesfound), getResources().getString(R.string.viewandclean), getResources().getString(R.string.clean2), FreeAndroidCleaner.getInstance().appCategory.duplicateCount);
                } else if (this.notifyPriority != 4) {
                    runSpaceCheck();
                }
            }
        }
    }

    /**
     * Junk check. It adds package caches, cache folders and junk-extension files, and notifies
     * when the total passes 50 MiB. Otherwise it hands over to the RAM check.
     */
    private void runJunkCheck() {
        AppUtils.log("NotificationIntentService", "Junk service run at :", "");
        Log.i("NotificationService", "I'm awake! I'm awake! (yawn)" + new SimpleDateFormat("h:mm:ss").format(new Date(System.currentTimeMillis())));
        AppUtils.logToFile("Junk service run at :" + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())), "servicelogs.txt");
        // Returns while the app is in the foreground, and in that case the RAM check is not
        // reached either.
        if (AppStateManager.getInstance().isAppInForeground()) {
            return;
        }
        if (this.prefs.getBoolean("NOTI_JUNK") && AppStateManager.getInstance().isEnabled() && hasStoragePermission()) {
            this.batteryLevel = registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED")).getIntExtra("level", -1);
            if (this.batteryLevel > this.batteryLevelThreshold) {
                // Running app memory is added only after the cache total has passed the limit. For
                // example, 60 MiB of cache and 200 MiB of background memory are reported as 260
                // MiB.
                if (calcAppCacheSizes()) {
                    calcRunningAppMemory();
                    this.totalJunkSize += this.runningAppsMemory;
                    AppUtils.logToFile("Junk service check :" + this.totalJunkSize + " " + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())), "servicelogs.txt");
                    showJunkNotification(AppUtils.formatSize(this.totalJunkSize) + " " + getResources().getString(R.string.junk_found), getResources().getString(R.string.tap_tocleanjunk), getResources().getString(R.string.clean2));
                    return;
                }
                // Falls through to the hand-over below, as it also does when the preference,
                // enabled state, permission or battery gate fails.
                AppUtils.logToFile("Junk service false : " + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())), "servicelogs.txt");
            }
        }
        // Hands over to the RAM check unless this pass started there.
        if (this.notifyPriority != 2) {
            runRamCheck();
        }
    }

    /**
     * Adds the length of every file below the path, recursing into subfolders. A missing path, an
     * empty folder or an unreadable folder (listFiles returns null) adds nothing.
     */
    private void measureDirSize(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length != 0) {
                for (File child : listFiles) {
                    if (child.isDirectory()) {
                        measureDirSize(child.getPath());
                    } else {
                        this.totalJunkSize += child.length();
                    }
                }
            }
        }
    }

    /**
     * RAM check. It notifies when at least 70% of RAM is in use and no boost happened within
     * AppConstants.boostInterval. Otherwise it hands over to the duplicate check.
     */
    private void runRamCheck() {
        this.batteryLevel = registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED")).getIntExtra("level", -1);
        AppUtils.log("NotificationIntentService", "ram service run at :", "");
        if (this.batteryLevel <= this.batteryLevelThreshold) {
            return;
        }
        if (AppStateManager.getInstance().isAppInForeground()) {
            return;
        }
        AppUtils.logToFile("RAM service " + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())), "servicelogs.txt");
        if (new PreferenceStore(getBaseContext()).getBoolean("NOTI_BOOST") && AppStateManager.getInstance().isEnabled() && this.batteryLevel > this.batteryLevelThreshold) {
            String lastBoost = this.prefs.getString(PreferenceStore.LAST_BOOST_KEY);
            // A missing last boost time counts as not recent. The current time is passed as text
            // because timeDifference takes string times.
            boolean recentlyBoosted = lastBoost != null && AppUtils.timeDifference(new StringBuilder().append("").append(System.currentTimeMillis()).toString(), lastBoost) <= AppConstants.boostInterval;
            // The notification needs high RAM and no recent boost. Either failing logs false and
            // reaches the hand-over below.
            if (isRamHigh() && !recentlyBoosted) {
                updateMemoryStats();
                AppUtils.logToFile("RAM service check true" + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())), "servicelogs.txt");
                showRamBoostNotification(getResources().getString(R.string.device_runningslow), getResources().getString(R.string.enahance_ram), getResources().getString(R.string.boostnow), this.ramPercent);
                return;
            }
            AppUtils.logToFile("RAM service check false" + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())), "servicelogs.txt");
        }
        // Hands over to the duplicate check unless this pass started there. The same hand-over is
        // reached when NOTI_BOOST is off or the app is disabled.
        if (this.notifyPriority != 3) {
            runDuplicateCheck();
        }
    }

    /**
     * Walks the folder tree and adds the size of files whose extension is on the junk list below.
     * It recurses into each subfolder.
     */
    private void measureMediaSize(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length != 0) {
                for (File child : listFiles) {
                    // FilenameUtils.getExtension returns the text after the last dot, or "" when
                    // there is no dot, so files without an extension never match.
                    String extension = FilenameUtils.getExtension(child.getPath());
                    // APK files outside the app's own folder are skipped
                    boolean matches = child.isFile() && extension.equalsIgnoreCase("apk") && !child.getPath().contains("" + AppConstants.appFolderName);
                    if (!matches) {
                        // Fifteen extensions, compared ignoring case. For example, "Trace.LOG"
                        // matches, while "photo.jpg" is neither added nor recursed into.
                        matches = (child.isFile() && (extension.equalsIgnoreCase("xlog") || extension.equalsIgnoreCase("log") || extension.equalsIgnoreCase("tmp") || extension.equalsIgnoreCase("dat") || extension.equalsIgnoreCase("journal") || extension.equalsIgnoreCase("cuid") || extension.equalsIgnoreCase("bat") || extension.equalsIgnoreCase("dk") || extension.equalsIgnoreCase("xml") || extension.equalsIgnoreCase("nomedia") || extension.equalsIgnoreCase("bin") || extension.equalsIgnoreCase("js") || extension.equalsIgnoreCase("css") || extension.equalsIgnoreCase("file") || extension.equalsIgnoreCase("idx"))) ? true : false;
                        if (matches) {
                            this.totalJunkSize += child.length();
                        } else if (child.isDirectory()) {
                            measureMediaSize(child.getPath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks every folder below the path. Any folder whose path ends in "/.cache" or "/cache" has
     * its whole size added, and its path is appended to the static AppConstants.cachePaths, which
     * this class never clears.
     */
    private void collectCacheDirs(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length != 0) {
                for (File child : listFiles) {
                    if (child.isDirectory()) {
                        if (child.getPath().endsWith("/.cache") || child.getPath().endsWith("/cache")) {
                            measureDirSize(child.getPath());
                            AppConstants.cachePaths.add(child.getPath());
                        }
                        // Recursion continues into cache folders too, so nested cache folders are
                        // found as well.
                        collectCacheDirs(child.getPath());
                    }
                }
            }
        }
    }

    /**
     * Computes used RAM as a whole percent, stores it in ramPercent, and returns true at 70 or
     * more.
     */
    private boolean isRamHigh() {
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long totalMem = 0;
        long usedMem = 0;
        // totalMem exists only from API 16 on, which is why it is read behind this check.
        if (Build.VERSION.SDK_INT >= 16) {
            totalMem = memoryInfo.totalMem;
            usedMem = totalMem - memoryInfo.availMem;
        }
        // Long division truncates before rounding. For example, 4000 MB total with 1000 MB
        // available gives 300000 / 4000 = 75, and 74.9% would give 74.
        this.ramPercent = Math.round((100 * usedMem) / totalMem);
        AppUtils.logToFile("RAM service battery > 9 app not in foreground " + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())) + " RAM = " + this.ramPercent, "servicelogs.txt");
        if (this.ramPercent >= 70) {
            return true;
        }
        return false;
    }

    /**
     * Space check. It combines primary external storage with any card folder and notifies when
     * more than 84% is used.
     */
    private void runSpaceCheck() {
        AppUtils.log("NotificationIntentService", "space service run at :", "");
        AppUtils.logToFile("Disk check service run at :" + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())), "servicelogs.txt");
        this.batteryLevel = registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED")).getIntExtra("level", -1);
        if (this.batteryLevel <= this.batteryLevelThreshold) {
            return;
        }
        if (AppStateManager.getInstance().isAppInForeground()) {
            return;
        }
        if (new PreferenceStore(getBaseContext()).getBoolean("NOTI_SPACE") && AppStateManager.getInstance().isEnabled() && this.batteryLevel > this.batteryLevelThreshold) {
            // Both values come from the primary external storage directory. Used space is total
            // minus free.
            long totalSpace = Environment.getExternalStorageDirectory().getTotalSpace();
            long usedSpace = Environment.getExternalStorageDirectory().getTotalSpace() - Environment.getExternalStorageDirectory().getFreeSpace();
            updateExternalStorageStats();
            long totalBytes = totalSpace + this.externalTotalSpace;
            // Card used space is card total minus card available, so this adds the card's total
            // and subtracts its free blocks.
            long usedBytes = (usedSpace + this.externalTotalSpace) - this.externalAvailSpace;
            // When no size is known at all, the data partition is used instead. For example, a 32
            // GiB data partition with 4 GiB free gives 28 GiB used.
            if (totalBytes == 0) {
                totalBytes = Environment.getDataDirectory().getTotalSpace();
                usedBytes = Environment.getDataDirectory().getTotalSpace() - Environment.getDataDirectory().getFreeSpace();
            }
            // Worked example: 64 GiB total and 56 GiB used gives 5600 / 64 = 87, which is above 84
            // and shows the notification. Exactly 84 does not.
            int usedPercent = (int) ((100 * usedBytes) / totalBytes);
            if (usedPercent > 84) {
                showSpaceNotification(getResources().getString(R.string.storagelow), getResources().getString(R.string.recoverspace), getResources().getString(R.string.recover), usedPercent);
                return;
            }
            // With the preference on and the app enabled, the method returns here whether or not
            // it notified. The hand-over to the junk check runs only when that gate fails.
            return;
        }
        // Hands over to the junk check unless this pass started there.
        if (this.notifyPriority != 1) {
            runJunkCheck();
        }
    }

    /**
     * Groups the loaded images greedily into the category's groups list.
     */
    private void createDuplicateGroups() {
        AppUtils.log("NotificationIntentService", " createGroupsTask doInBackground ", "");
        // Clearing first makes every call regroup from scratch.
        FreeAndroidCleaner.getInstance().appCategory.groups.clear();
        try {
            for (int index = 0; index < FreeAndroidCleaner.getInstance().appCategory.images.size(); index++) {
                handleGroup(FreeAndroidCleaner.getInstance().appCategory.images.get(index));
                MediaFile mediaFile = FreeAndroidCleaner.getInstance().appCategory.images.get(index);
                boolean found = false;
                int groupIndex = 0;
                while (groupIndex < FreeAndroidCleaner.getInstance().appCategory.groups.size()) {
                    // Each image is compared only with the first file of each group. Images arrive
                    // newest first, so a group's first file is its newest image.
                    double similarity = (double) DuplicateMatcher.similarity(FreeAndroidCleaner.getInstance().appCategory.groups.get(groupIndex).files.get(0), mediaFile, AppConstants.dupLevelPercent, AppConstants.dupLocationValue);
                    // The comparison is strictly greater, so a similarity exactly equal to the
                    // threshold does not join.
                    if (similarity > ((double) this.duplicateThreshold)) {
                        FreeAndroidCleaner.getInstance().appCategory.groups.get(groupIndex).files.size();
                        // The same path is never added twice to one group.
                        if (isNewDuplicate(FreeAndroidCleaner.getInstance().appCategory.groups.get(groupIndex).files, mediaFile)) {
                            FreeAndroidCleaner.getInstance().appCategory.groups.get(groupIndex).files.add(mediaFile);
                        }
                        found = true;
                        // The first matching group takes the image, even if a later group would
                        // score higher.
                        break;
                    }
                    groupIndex++;
                }
                // An image with no match starts a new group of its own, so each image ends up in
                // exactly one group.
                if (!found) {
                    DuplicateGroup duplicateGroup = new DuplicateGroup();
                    duplicateGroup.files = new ArrayList<>();
                    duplicateGroup.files.add(mediaFile);
                    FreeAndroidCleaner.getInstance().appCategory.groups.add(duplicateGroup);
                }
            }
        } catch (Exception exception) {
            AppUtils.log("NotificationIntentService", "Exceptionnnn in createGroups", "");
            exception.printStackTrace();
        }
    }

    private void onPrepareDuplicates() {
    }

    /**
     * Reads every image row from MediaStore and appends a MediaFile for each usable one to the
     * category's images list.
     */
    private void loadMediaImages() {
        Cursor cursor = null;
        String[] projection = new String[]{"_id", "_data", "_display_name", "_size", "latitude", "longitude", "datetaken", "width", "height", "_data"};
        try {
            // Sorting by datetaken DESC gives newest first, and createDuplicateGroups relies on
            // that order.
            cursor = getBaseContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
            if (cursor != null) {
                int idColumn = cursor.getColumnIndex("_id");
                int dataColumn = cursor.getColumnIndex("_data");
                int sizeColumn = cursor.getColumnIndex("_size");
                int nameColumn = cursor.getColumnIndex("_display_name");
                int dateTakenColumn = cursor.getColumnIndex("datetaken");
                int widthColumn = cursor.getColumnIndex("width");
                int heightColumn = cursor.getColumnIndex("height");
                int secondDataColumn = cursor.getColumnIndex("_data");
                for (int position = 0; position < cursor.getCount(); position++) {
                    cursor.moveToPosition(position);
                    String filePath = cursor.getString(dataColumn);
                    // Files that no longer exist and files in the compressed or resized output
                    // folders are skipped.
                    if (new File(filePath).exists() && !isCompressedMediaPath(filePath)) {
                        MediaFile mediaFile = new MediaFile();
                        mediaFile.name = cursor.getString(nameColumn);
                        int id = cursor.getInt(idColumn);
                        mediaFile.path = cursor.getString(dataColumn);
                        mediaFile.size = cursor.getLong(sizeColumn);
                        mediaFile.dateTaken = cursor.getString(dateTakenColumn);
                        int cursorWidth = cursor.getInt(widthColumn);
                        int cursorHeight = cursor.getInt(heightColumn);
                        // An unreadable file makes ExifInterface throw IOException. That
                        // exception, like a malformed GPS value, is caught by the outer catch,
                        // which ends the loop and leaves the rest of the images unloaded.
                        ExifInterface exifInterface = new ExifInterface(filePath);
                        // "" + null gives the text "null" when the photo has no GPS tag.
                        String latitude = "" + parseGpsCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
                        String longitude = "" + parseGpsCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                        try {
                            // A missing width or length tag makes parseInt throw, and the catch
                            // skips just this image with continue.
                            mediaFile.width = Integer.parseInt(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                            mediaFile.height = Integer.parseInt(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            continue;
                        }
                        // A zero EXIF size falls back to the MediaStore width and height. If those
                        // are zero too, the image is skipped.
                        if (mediaFile.width == 0 || mediaFile.height == 0) {
                            if (cursorHeight == 0 || cursorWidth == 0) {
                                continue;
                            }
                            mediaFile.width = cursorWidth;
                            mediaFile.height = cursorHeight;
                        }
                        mediaFile.latitude = latitude;
                        mediaFile.longitude = longitude;
                        FilenameUtils.getExtension(cursor.getString(dataColumn));
                        // An image with either side below AppConstants.minImageSize is still kept,
                        // but flagged as low resolution.
                        if (mediaFile.width < AppConstants.minImageSize || mediaFile.height < AppConstants.minImageSize) {
                            mediaFile.lowResolution = true;
                        }
                        FreeAndroidCleaner.getInstance().appCategory.images.add(mediaFile);
                    }
                }
            }
        } catch (Exception exception2) {
            exception2.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Stores used RAM in MiB. For example, 3221225472 bytes used gives 3072.
     */
    private void updateMemoryStats() {
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        if (Build.VERSION.SDK_INT >= 16) {
            this.usedRamMb = (memoryInfo.totalMem - memoryInfo.availMem) / 1048576L;
            this.usedRamMb = (memoryInfo.totalMem - memoryInfo.availMem) / 1048576L;
            long usedPercent = ((memoryInfo.totalMem - memoryInfo.availMem) * 100) / memoryInfo.totalMem;
        }
    }

    /**
     * Probes a fixed list of folder names under /mnt/, /storage/ and /storage/emulated, in that
     * order. The first writable folder supplies the card totals.
     */
    private void updateExternalStorageStats() {
        String absolutePath = null;
        String[] candidateNames = new String[]{"4703-12FD", "MicroSD", "external_SD", "sdcard1", "ext_card", "external_sd", "ext_sd", "external", "extSdCard", "externalSdCard", "sdext", "sdext1", "sdext2", "sdext3", "sdext4"};
        for (String name : Arrays.asList(candidateNames)) {
            File file = new File("/mnt/", name);
            if (!file.isDirectory() || !file.canWrite()) {
                file = new File("/storage/", name);
                if (!file.isDirectory() || !file.canWrite()) {
                    file = new File("/storage/emulated", name);
                    if (!file.isDirectory() || !file.canWrite()) {
                        continue;
                    }
                }
            }
            absolutePath = file.getAbsolutePath();
            break;
        }
        // When no folder is found, or below API 18, both fields keep their earlier values, which
        // start at 0.
        if (absolutePath != null) {
            StatFs statFs = new StatFs(absolutePath);
            if (Build.VERSION.SDK_INT >= 18) {
                long blockSizeLong = statFs.getBlockSizeLong();
                // Bytes equal block count times block size. For example, 1000000 blocks of 4096
                // bytes give 4096000000.
                this.externalTotalSpace = statFs.getBlockCountLong() * blockSizeLong;
                this.externalAvailSpace = blockSizeLong * statFs.getAvailableBlocksLong();
            }
        }
    }

    /**
     * Asks for the size of every installed package, waits for the results, then adds up cache
     * sizes and scans external storage. Returns true when the total passes 50 MiB.
     */
    private boolean calcAppCacheSizes() {
        this.appInfos = new InstalledAppScanner(getBaseContext()).listAllApps();
        PackageManager packageManager = getPackageManager();
        // Only a request for the last package that went out can report the end.
        boolean lastRequested = false;
        for (int index = 0; index < this.appInfos.size(); index++) {
            try {
                // Set before the first request so the observer can recognise the last package as
                // soon as it reports.
                this.lastPackageName = ((AppInfo) this.appInfos.get(this.appInfos.size() - 1)).packageName;
                // getPackageSizeInfo is not public API, so it is looked up by reflection on each
                // call. Any lookup or invoke failure is caught per package and the loop moves on
                // to the next app.
                packageManager.getClass().getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class}).invoke(packageManager, new Object[]{this.appInfos.get(index).packageName, new PackageSizeObserver()});
                lastRequested = index == this.appInfos.size() - 1;
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Wait until the observer has reported the last package, if it was asked for
        while (lastRequested && !this.sizeCalcDone) {
        }
        // The total is reset only after the wait. The observers write to appInfos, never to this
        // field.
        this.totalJunkSize = 0;
        for (int index = 0; index < this.appInfos.size(); index++) {
            AppInfo appInfo = (AppInfo) this.appInfos.get(index);
            // Only cache sizes are summed, each already internal plus external cache.
            this.totalJunkSize += ((AppInfo) this.appInfos.get(index)).cacheSize;
        }
        // Cache folders are measured first and junk-extension files second. Both add to the same
        // total.
        collectCacheDirs("" + Environment.getExternalStorageDirectory().getPath());
        measureMediaSize("" + Environment.getExternalStorageDirectory().getPath());
        // 52428800 bytes is 50 MiB, and the test is strictly greater.
        if (this.totalJunkSize > 52428800L) {
            return true;
        }
        return false;
    }

    /**
     * From API 23 on, the storage permission is granted at runtime and must be checked. Earlier
     * versions grant it at install, so the method returns true.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            return ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * Posts the junk notification, which opens JunkScanActivity, and records priority 1 so the
     * next pass starts with the RAM check.
     */
    public void showJunkNotification(String title, String body, String buttonText) {
        try {
            Context baseContext = getBaseContext();
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_all);
            Intent intent = new Intent(baseContext, JunkScanActivity.class);
            intent.putExtra("FROMNOTI", true);
            intent.putExtra("REDIRECTNOTI", true);
            // 268468224 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK. A new task is
            // required to start an activity from a service.
            intent.addFlags(268468224);
            // Same target class and request code as showSimpleNotification, so with
            // FLAG_UPDATE_CURRENT both share one PendingIntent carrying the latest extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(baseContext);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(pendingIntent);
            builder.setContent(remoteViews);
            remoteViews.setImageViewResource(R.id.notify_image, R.drawable.junk_cleaner_notification);
            remoteViews.setTextViewText(R.id.upper_text, "" + title);
            remoteViews.setTextViewText(R.id.bottom_text, "" + body);
            remoteViews.setTextViewText(R.id.notify_cleane_btn, "" + buttonText);
            // 104857600 bytes is 100 MiB. For example, 80 MiB of junk is shown in orange and 150
            // MiB in red.
            if (this.totalJunkSize < 104857600) {
                remoteViews.setInt(R.id.noti_logo_bg, "setBackgroundResource", R.color.noti_orange_bg);
                remoteViews.setTextColor(R.id.upper_text, getResources().getColor(R.color.noti_orange_bg));
                remoteViews.setTextColor(R.id.bottom_text, getResources().getColor(R.color.noti_bottom_text));
            } else {
                remoteViews.setInt(R.id.noti_logo_bg, "setBackgroundResource", R.color.noti_red_bg);
                remoteViews.setTextColor(R.id.upper_text, getResources().getColor(R.color.noti_red_bg));
                remoteViews.setTextColor(R.id.bottom_text, getResources().getColor(R.color.noti_bottom_text));
            }
            try {
                remoteViews.setOnClickPendingIntent(R.id.notify_cleane_btn, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
            // 16 is FLAG_AUTO_CANCEL. Defaults 2, 1 and 4 add vibration, sound and lights.
            notification.flags |= 16;
            notification.defaults |= 2;
            notification.defaults |= 1;
            notification.defaults |= 4;
            // Posting again with id 500 replaces an earlier junk notification.
            notificationManager.notify(500, notification);
            this.notifyPriority = 1;
            this.prefs.putInt("PRIORITY", this.notifyPriority);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the duplicate notification, which opens DuplicatesScreen, records priority 3 and stops
     * the service.
     */
    public void showDuplicateNotification(String title, String body, String buttonText, int count) {
        this.notifyContext = getBaseContext();
        try {
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_all);
            Intent intent = new Intent(getBaseContext(), DuplicatesScreen.class);
            intent.addFlags(268468224);
            intent.putExtra("FROMNOTIFICATION", true);
            intent.putExtra("FROMCAMERA", new PreferenceStore(this.notifyContext).getBoolean("FCAMERA"));
            intent.putExtra("FROMNOTI", true);
            intent.putExtra("REDIRECTNOTI", true);
            // With flags 0, an existing matching PendingIntent for request code 300 is returned as
            // it is, extras included.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 300, intent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(pendingIntent);
            builder.setContent(remoteViews);
            remoteViews.setImageViewResource(R.id.notify_image, R.drawable.duplicate_photos_notification);
            remoteViews.setTextViewText(R.id.upper_text, "" + title);
            remoteViews.setTextViewText(R.id.bottom_text, "" + body);
            remoteViews.setTextViewText(R.id.notify_cleane_btn, "" + buttonText);
            // The caller passes only counts above 10, so 11 to 49 duplicates are shown in orange
            // and 50 or more in red.
            if (count < 50) {
                remoteViews.setInt(R.id.noti_logo_bg, "setBackgroundResource", R.color.noti_orange_bg);
                remoteViews.setTextColor(R.id.upper_text, getResources().getColor(R.color.noti_orange_text));
                remoteViews.setTextColor(R.id.bottom_text, getResources().getColor(R.color.noti_bottom_text));
            } else {
                remoteViews.setInt(R.id.noti_logo_bg, "setBackgroundResource", R.color.noti_red_bg);
                remoteViews.setTextColor(R.id.upper_text, getResources().getColor(R.color.noti_red_text));
                remoteViews.setTextColor(R.id.bottom_text, getResources().getColor(R.color.noti_bottom_text));
            }
            try {
                remoteViews.setOnClickPendingIntent(R.id.notify_cleane_btn, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
            notification.flags |= 16;
            notification.defaults |= 2;
            notification.defaults |= 1;
            notification.defaults |= 4;
            notificationManager.notify(300, notification);
            // Stored priority 3 makes the next pass start at the space check.
            this.notifyPriority = 3;
            this.prefs.putInt("PRIORITY", this.notifyPriority);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a reminder with id 999 using the junk layout and target. It is always orange and does
     * not change the stored priority.
     */
    public void showSimpleNotification(String title, String body, String buttonText) {
        try {
            Context baseContext = getBaseContext();
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_all);
            Intent intent = new Intent(baseContext, JunkScanActivity.class);
            intent.putExtra("FROMNOTI", true);
            intent.putExtra("REDIRECTNOTI", true);
            intent.addFlags(268468224);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(baseContext);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(pendingIntent);
            builder.setContent(remoteViews);
            remoteViews.setImageViewResource(R.id.notify_image, R.drawable.junk_cleaner_notification);
            remoteViews.setTextViewText(R.id.upper_text, "" + title);
            remoteViews.setTextViewText(R.id.bottom_text, "" + body);
            remoteViews.setTextViewText(R.id.notify_cleane_btn, "" + buttonText);
            remoteViews.setInt(R.id.noti_logo_bg, "setBackgroundResource", R.color.noti_orange_bg);
            remoteViews.setTextColor(R.id.upper_text, getResources().getColor(R.color.noti_orange_text));
            remoteViews.setTextColor(R.id.bottom_text, getResources().getColor(R.color.noti_bottom_text));
            try {
                remoteViews.setOnClickPendingIntent(R.id.notify_cleane_btn, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
            notification.flags |= 16;
            notification.defaults |= 2;
            notification.defaults |= 1;
            notification.defaults |= 4;
            notificationManager.notify(999, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the RAM notification with id 600 and records priority 2 so the next pass starts with
     * the duplicate check.
     */
    public void showRamBoostNotification(String title, String body, String buttonText, int percent) {
        Context baseContext;
        try {
            baseContext = getBaseContext();
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_all);
            ActivityManager activityManager = (ActivityManager) baseContext.getSystemService("activity");
            Intent intent;
            PendingIntent pendingIntent;
            NotificationCompat.Builder builder;
            NotificationManager notificationManager;
            try {
                // With more than one visible process, the notification opens OneTapBoost normally.
                // Otherwise it opens OneTapBoost with KILLPROCESSES, SAVED_MEMORY "0 MB", TYPE and
                // MSG extras.
                if (activityManager.getRunningAppProcesses().size() > 1) {
                    intent = new Intent(getBaseContext(), OneTapBoost.class);
                    intent.addFlags(268468224);
                    intent.putExtra("FROMNOTIFICATION", true);
                    intent.putExtra("FROMNOTI", true);
                    intent.putExtra("REDIRECTNOTI", true);
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder = new NotificationCompat.Builder(this);
                    builder.setAutoCancel(true);
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    builder.setContentIntent(pendingIntent);
                    builder.setContent(remoteViews);
                    remoteViews.setImageViewResource(R.id.notify_image, R.drawable.ram_booster_notification);
                    remoteViews.setTextViewText(R.id.upper_text, "" + title);
                    remoteViews.setTextViewText(R.id.bottom_text, "" + body);
                    remoteViews.setTextViewText(R.id.notify_cleane_btn, "" + buttonText);
                    // Orange only for 71 to 80 percent. The caller passes 70 or more, so for
                    // example 70 and 85 are red and 75 is orange.
                    if (percent <= 70 || percent > 80) {
                        remoteViews.setInt(R.id.noti_logo_bg, "setBackgroundResource", R.color.noti_red_bg);
                        remoteViews.setTextColor(R.id.upper_text, getResources().getColor(R.color.noti_red_text));
                        remoteViews.setTextColor(R.id.bottom_text, getResources().getColor(R.color.noti_bottom_text));
                    } else {
                        remoteViews.setInt(R.id.noti_logo_bg, "setBackgroundResource", R.color.noti_orange_bg);
                        remoteViews.setTextColor(R.id.upper_text, getResources().getColor(R.color.noti_orange_text));
                        remoteViews.setTextColor(R.id.bottom_text, getResources().getColor(R.color.noti_bottom_text));
                    }
                    try {
                        remoteViews.setOnClickPendingIntent(R.id.notify_cleane_btn, pendingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Notification notification = builder.build();
                    notificationManager = (NotificationManager) getSystemService("notification");
                    notification.flags |= 16;
                    notification.defaults |= 2;
                    notification.defaults |= 1;
                    notification.defaults |= 4;
                    notificationManager.notify(600, notification);
                } else {
                    intent = new Intent(this, OneTapBoost.class);
                    intent.addFlags(268468224);
                    intent.putExtra("FROMNOTIFICATION", true);
                    intent.putExtra("FROMNOTI", true);
                    intent.putExtra("REDIRECTNOTI", true);
                    intent.putExtra("KILLPROCESSES", true);
                    intent.putExtra("SAVED_MEMORY", "0 MB");
                    intent.putExtra("TYPE", "BOOST");
                    intent.putExtra("MSG", "Successfully Boosted");
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder = new NotificationCompat.Builder(this);
                    builder.setAutoCancel(true);
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    builder.setContentIntent(pendingIntent);
                    builder.setContent(remoteViews);
                    remoteViews.setImageViewResource(R.id.notify_image, R.drawable.ram_booster_notification);
                    remoteViews.setTextViewText(R.id.upper_text, "" + title);
                    remoteViews.setTextViewText(R.id.bottom_text, "" + body);
                    remoteViews.setTextViewText(R.id.notify_cleane_btn, "" + buttonText);
                    remoteViews.setInt(R.id.noti_logo_bg, "setBackgroundResource", R.color.noti_orange_bg);
                    remoteViews.setTextColor(R.id.upper_text, getResources().getColor(R.color.noti_orange_text));
                    remoteViews.setTextColor(R.id.bottom_text, getResources().getColor(R.color.noti_bottom_text));
                    try {
                        remoteViews.setOnClickPendingIntent(R.id.notify_cleane_btn, pendingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Notification boostNotification = builder.build();
                    notificationManager = (NotificationManager) getSystemService("notification");
                    boostNotification.flags |= 16;
                    boostNotification.defaults |= 2;
                    boostNotification.defaults |= 1;
                    boostNotification.defaults |= 4;
                    notificationManager.notify(600, boostNotification);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored after both try blocks, so priority 2 is recorded even when building the
        // notification threw.
        this.notifyPriority = 2;
        this.prefs.putInt("PRIORITY", this.notifyPriority);
    }

    /**
     * Posts the storage notification, which opens SpaceManagerActivity, and records priority 4. It
     * has no outer try, so exceptions reach the caller.
     */
    public void showSpaceNotification(String title, String body, String buttonText, int usedPercent) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_all);
        Intent intent = new Intent(getBaseContext(), SpaceManagerActivity.class);
        intent.addFlags(268468224);
        intent.putExtra("FROMNOTI", true);
        intent.putExtra("REDIRECTNOTI", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pendingIntent);
        builder.setContent(remoteViews);
        remoteViews.setImageViewResource(R.id.notify_image, R.drawable.space_manager_notification);
        remoteViews.setTextViewText(R.id.upper_text, "" + title);
        remoteViews.setTextViewText(R.id.bottom_text, "" + body);
        remoteViews.setTextViewText(R.id.notify_cleane_btn, "" + buttonText);
        // The caller passes only values above 84, so 85 to 90 percent are shown in orange and 91
        // or more in red.
        if (usedPercent < 85 || usedPercent > 90) {
            remoteViews.setInt(R.id.noti_logo_bg, "setBackgroundResource", R.color.noti_red_bg);
            remoteViews.setTextColor(R.id.upper_text, getResources().getColor(R.color.noti_red_text));
        } else {
            remoteViews.setInt(R.id.noti_logo_bg, "setBackgroundResource", R.color.noti_orange_bg);
            remoteViews.setTextColor(R.id.upper_text, getResources().getColor(R.color.noti_orange_text));
        }
        remoteViews.setTextColor(R.id.bottom_text, getResources().getColor(R.color.noti_bottom_text));
        try {
            remoteViews.setOnClickPendingIntent(R.id.notify_cleane_btn, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        notification.flags |= 16;
        notification.defaults |= 2;
        notification.defaults |= 1;
        notification.defaults |= 4;
        notificationManager.notify(800, notification);
        // onHandleIntent resets a priority of 4 to 0 at the end of this same pass, so the next
        // pass starts with the junk check.
        this.notifyPriority = 4;
        this.prefs.putInt("PRIORITY", this.notifyPriority);
    }

    public void onDestroy() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException.
            // That happens on passes where no check reached registerReceiver, and the catch
            // handles it.
            unregisterReceiver(this.batteryReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Each run starts at one check, and a check that finds nothing to report usually hands over to
     * the next one: junk, then RAM, then duplicates, then space, then back to junk. A check that
     * shows a notification ends the chain, and so does coming back to the check the run started
     * at (notifyPriority holds it until a notification is shown).
     */
    protected void onHandleIntent(Intent intent) {
        Log.d("CALLED", "service called " + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())));
        // prefs must be loaded before any check runs, because runJunkCheck and the notification
        // methods use it.
        this.prefs = new PreferenceStore(getBaseContext());
        this.notifyPriority = this.prefs.getInt("PRIORITY") + 1;
        // Only values 1 to 4 start a check. Any other value runs no check.
        switch (this.notifyPriority) {
            case 1:
                runJunkCheck();
                break;
            case 2:
                runRamCheck();
                break;
            case 3:
                runDuplicateCheck();
                break;
            case 4:
                runSpaceCheck();
                break;
            default:
                break;
        }
        try {
            // Uses notifyPriority as it stands after the checks, which a notification may have
            // overwritten. The reminder is skipped when the value is 1.
            if (this.notifyPriority != 1) {
                this.settings = new PreferenceStore(getBaseContext());
                String lastCleaned = this.settings.getString("LASTTIMEJUNKCLEANED");
                // 172800000 is 48 hours in milliseconds. A missing LASTTIMEJUNKCLEANED value never
                // shows the reminder.
                if (lastCleaned != null && AppUtils.timeDifference("" + System.currentTimeMillis(), lastCleaned) > 172800000L) {
                    showSimpleNotification(getResources().getString(R.string.delete_junk), getResources().getString(R.string.junkdelete_since), getResources().getString(R.string.clean));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // At 4 or more the stored priority goes back to 0, so the next pass starts again with the
        // junk check.
        if (this.notifyPriority >= 4) {
            this.prefs.putInt("PRIORITY", 0);
        }
    }

    /**
     * Writes a line to two log files, then lets IntentService handle the task removal.
     */
    public void onTaskRemoved(Intent intent) {
        AppUtils.logToFile("RESTARTED JUNK:" + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())), "servicelogs.txt");
        AppUtils.logToFile("RESTARTED JUNK" + new SimpleDateFormat("hh:mm:ss").format(Long.valueOf(System.currentTimeMillis())), "task.txt");
        super.onTaskRemoved(intent);
    }


}
