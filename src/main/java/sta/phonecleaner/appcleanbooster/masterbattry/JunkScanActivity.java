/*
 * Runs the junk scan on an AsyncTask and hands the results on through FreeAndroidCleaner and
 * AppConstants before moving to the next screen. scanJunk creates one empty list per
 * R.array.junkmodules name, then fills the lists by index: scanAppCaches also records each cache
 * folder it used so that scanFolder skips those folders, scanSystemCaches blocks on a latch until
 * the package stats replies arrive, and scanProcesses reads memory use. Every ScanResult is built
 * by newResult, which puts the kind, package and path into packageName, category and version.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.AppInfo;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.InstalledAppScanner;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.ScanResult;

/**
 * The junk scan screen. It shows that it is scanning while a background task collects the junk
 * of each group of R.array.junkmodules into FreeAndroidCleaner.appGroups (junkmodulesaboveseven,
 * the list JunkDeleteScreen shows from Android 7, is its first five names), keeps the system
 * caches in AppConstants.largeFiles, then opens JunkDeleteScreen and finishes.
 */
public class JunkScanActivity extends AppCompatActivity {
    /** Temp and log files, by extension, as JunkDeleteScreen lists them in a folder. */
    private static final List<String> TEMP_EXTENSIONS = Arrays.asList("xlog", "log", "tmp", "dat", "journal", "cuid",
            "bat", "dk", "xml", "nomedia", "bin", "js", "css", "file", "idx");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_scan);
        // Either extra marks a launch from the notification or the home screen, and
        // JunkDeleteScreen receives it as REDIRECTNOTI.
        final boolean fromNotification = getIntent().getBooleanExtra("REDIRECTNOTI", false)
                || getIntent().getBooleanExtra("REDIRECTHOME", false);
        // The background scan gets the application context, which lives longer than this screen.
        final Context context = getApplicationContext();

        new AsyncTask<String, String, HashMap<String, ArrayList<ScanResult>>>() {
            @Override
            protected HashMap<String, ArrayList<ScanResult>> doInBackground(String... params) {
                return scanJunk(context);
            }

            @Override
            protected void onPostExecute(HashMap<String, ArrayList<ScanResult>> groups) {
                FreeAndroidCleaner.getInstance().appGroups = groups;
                // Index 1 of the names is the system caches group, so CacheDeleteScreen lists that
                // group's items.
                AppConstants.largeFiles = groups.get(getResources().getStringArray(R.array.junkmodules)[1]);
                Intent intent = new Intent(JunkScanActivity.this, JunkDeleteScreen.class);
                intent.putExtra("REDIRECTNOTI", fromNotification);
                startActivity(intent);
                // Finishing means back from JunkDeleteScreen does not return to the scan screen.
                finish();
            }
        }.execute("");
    }

    /**
     * Scans for junk: one list per group name of R.array.junkmodules, in its order (app caches,
     * system caches, temp files, APK files, empty folders, running apps), each list present even
     * when empty. Runs off the main thread; the system cache sizes arrive on the main looper.
     */
    public static HashMap<String, ArrayList<ScanResult>> scanJunk(Context context) {
        // The lists below are reached by index 0 to 5, so the array needs at least six names; two
        // equal names would share one list.
        String[] names = context.getResources().getStringArray(R.array.junkmodules);
        HashMap<String, ArrayList<ScanResult>> groups = new HashMap<>();
        for (String name : names) {
            groups.put(name, new ArrayList<ScanResult>());
        }
        File root = Environment.getExternalStorageDirectory();
        ArrayList<String> appCacheDirs = new ArrayList<>();
        // appCacheDirs is filled here before scanFolder runs, which uses it to avoid counting
        // those files twice.
        scanAppCaches(context, root, groups.get(names[0]), appCacheDirs);
        groups.get(names[1]).addAll(scanSystemCaches(context));
        scanFolder(context, root, appCacheDirs, groups.get(names[2]), groups.get(names[3]), groups.get(names[4]));
        scanProcesses(context, groups.get(names[5]));
        return groups;
    }

    /**
     * The apps' cache folders on external storage (Android/data/package/cache): one item per app
     * that has files there, its entries the files that the clean deletes.
     */
    private static void scanAppCaches(Context context, File root, ArrayList<ScanResult> appCaches, ArrayList<String> appCacheDirs) {
        File[] appDirs = new File(root, "Android/data").listFiles();
        // listFiles returns null when the folder is missing or unreadable; then no app cache is
        // found.
        if (appDirs == null) {
            return;
        }
        for (File appDir : appDirs) {
            File cacheDir = new File(appDir, "cache");
            // Every app folder gets an item, but it is kept only if its cache holds at least one
            // file.
            ScanResult cache = newResult("usercache", appDir.getName(), appLabel(context, appDir.getName()), cacheDir.getPath());
            addFiles(cacheDir, cache);
            if (cache.entries.size() > 0) {
                appCaches.add(cache);
                appCacheDirs.add(cacheDir.getPath());
            }
        }
    }

    /**
     * Walks the folder tree depth first and records only files: a cache with a.tmp of 100 bytes
     * and sub/b of 50 bytes gives two entries and size 150.
     */
    private static void addFiles(File dir, ScanResult cache) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(file, cache);
            } else {
                cache.entries.add(file.getPath());
                cache.size += file.length();
            }
        }
    }

    /**
     * The apps' own caches as the package manager's package stats give them (the way
     * AppManagerScreen reads sizes). From Android 6 the app cannot delete them itself: the user
     * clears them in Settings.
     */
    private static ArrayList<ScanResult> scanSystemCaches(final Context context) {
        // Observer replies can come from other threads, so every access to this list is made under
        // its lock.
        final ArrayList<ScanResult> caches = new ArrayList<>();
        ArrayList<AppInfo> apps = new InstalledAppScanner(context).listAllApps();
        // One count per app; each app counts down exactly once, either in its reply or in the
        // catch, so with 40 apps the wait ends after 40 replies or at the timeout.
        final CountDownLatch replies = new CountDownLatch(apps.size());
        PackageManager packageManager = context.getPackageManager();
        for (AppInfo app : apps) {
            try {
                // The method is looked up by name through reflection; if it is absent or the call
                // fails, the catch still counts down for that app.
                packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class)
                        .invoke(packageManager, app.packageName, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                                // The item size is internal plus external cache, e.g. 2 MB + 1 MB
                                // = 3 MB; apps with no cache get no item but still count down.
                                if (succeeded && stats.cacheSize + stats.externalCacheSize > 0) {
                                    ScanResult cache = newResult("appcache", stats.packageName, appLabel(context, stats.packageName), null);
                                    cache.size = stats.cacheSize + stats.externalCacheSize;
                                    synchronized (caches) {
                                        caches.add(cache);
                                    }
                                }
                                replies.countDown();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                replies.countDown();
            }
        }
        try {
            // The wait gives up after 10 seconds, and whatever replies arrived by then are used.
            replies.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (caches) {
            // The returned list is a copy taken under the lock, so replies that come after the
            // wait do not change it.
            return new ArrayList<>(caches);
        }
    }

    /**
     * Walks a folder of external storage, skipping the app caches already found: one temp item
     * per folder holding temp or log files, one item per APK file the package manager can read
     * (unchecked, as JunkDeleteScreen starts that group), one item per empty folder.
     */
    private static void scanFolder(Context context, File dir, ArrayList<String> appCacheDirs, ArrayList<ScanResult> temps,
                                   ArrayList<ScanResult> apks, ArrayList<ScanResult> emptyFolders) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        ScanResult temp = null;
        for (File file : files) {
            if (file.isDirectory()) {
                String[] children = file.list();
                // A folder that list() cannot read gives null, is not taken as empty and goes on
                // to the recursion, where listFiles also returns null.
                if (children != null && children.length == 0) {
                    emptyFolders.add(newResult("empty", file.getName(), file.getName(), file.getPath()));
                } else if (!appCacheDirs.contains(file.getPath())) {
                    scanFolder(context, file, appCacheDirs, temps, apks, emptyFolders);
                }
                continue;
            }
            String extension = FilenameUtils.getExtension(file.getName()).toLowerCase();
            if (TEMP_EXTENSIONS.contains(extension)) {
                // JunkDeleteScreen cleans the folder of the item's path and lists the folder named by name.
                if (temp == null) {
                    // One item per folder, made on its first temp file: a folder with x.log of 10
                    // bytes and y.tmp of 20 bytes gives one item of 30 bytes whose path is
                    // x.log's.
                    temp = newResult("temp", dir.getName(), dir.getPath(), file.getPath());
                    temps.add(temp);
                }
                temp.size += file.length();
            } else if (extension.equals("apk") && !file.getPath().contains(AppConstants.appFolderName)) {
                PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                // Files that the package manager cannot read as a package return null and are left
                // out.
                if (archive != null && archive.applicationInfo != null) {
                    ScanResult apk = newResult("apk", archive.packageName, file.getName(), file.getPath());
                    apk.size = file.length();
                    apk.checked = false;
                    apks.add(apk);
                }
            }
        }
    }

    /** The running apps other than this one, with the memory each uses. */
    private static void scanProcesses(Context context, ArrayList<ScanResult> running) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
                // Only a process named exactly like this app's package is skipped.
                if (process.processName.equals(context.getPackageName())) {
                    continue;
                }
                // One pid is asked for, so this loop makes at most one item per process.
                for (Debug.MemoryInfo memoryInfo : activityManager.getProcessMemoryInfo(new int[]{process.pid})) {
                    // JunkDeleteScreen kills the process under name; getTotalPss is in kB.
                    ScanResult app = newResult("boost", process.processName, process.processName, null);
                    // The label is replaced by the app's label when the process name is a package;
                    // otherwise appLabel returns the process name itself.
                    app.label = appLabel(context, process.processName);
                    // getTotalPss is in kB: 2048 gives 2,097,152 bytes, and the 1024L makes the
                    // product a long.
                    app.size = memoryInfo.getTotalPss() * 1024L;
                    running.add(app);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An item of kind packageName, for the package in category; name and label both hold the
     * shown name, version the path (null when it has none).
     */
    private static ScanResult newResult(String kind, String category, String name, String version) {
        ScanResult result = new ScanResult();
        result.packageName = kind;
        result.category = category;
        result.name = name;
        result.label = name;
        result.version = version;
        return result;
    }

    /**
     * Falls back to the package name itself when no app with that name is installed.
     */
    private static String appLabel(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
