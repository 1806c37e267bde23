/*
 * Gathers storage and RAM figures in doInBackground and returns them as five strings. Index 0 is
 * RAM used percent, 1 is storage used percent, 2 is total storage text, 3 is used storage text and
 * 4 is total RAM text. computeStorage fills the storage fields. computeRam fills the RAM fields
 * and writes results[0] itself, after which doInBackground copies the other fields into the array.
 * The RAM figure can be held at a value saved in PreferenceStore for a time after a pause, instead
 * of the live reading.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.BackgroundTask;

public class ResourceUsageTask extends BackgroundTask<String, String, String[]> {
    /**
     * doInBackground fills and returns this same field array rather than a new one.
     */
    private String[] results = new String[5];
    Context appContext;
    private long ramUsedPercent, pauseElapsed;
    private String totalRamText, ramPauseValue, ramAtPauseValue;


    private String usedStorageText;
    private String totalStorageText;
    private int storageUsedPercent;

    public ResourceUsageTask(Context applicationContext) {
        appContext = applicationContext;

    }

    @Override
    protected String[] doInBackground(String... params) {

        Log.e("-------RAM_CAL_11111", "START");
        // Storage Data Calculation
        computeStorage(appContext);
        // RAM Data Calculation
        computeRam();

        // Following the main function of our class, return all the relevant data in a String array
        results[1] = storageUsedPercent + "";
        results[2] = totalStorageText + "";
        results[3] = usedStorageText + "";
        results[4] = totalRamText + "";

        Log.d("VALSS", results[0] + " " + storageUsedPercent + " " + totalStorageText + "  " + usedStorageText + "  " + totalRamText);

        return (results);
    }


    /**
     * Picks candidate mount paths according to the API level, then adds up the total and free
     * space of the paths that qualify.
     */
    private void computeStorage(Context context) {
        /*
         * This function calculates the storage data, following the extraction of values from OS
         */
        List<Long> countedSizes = new ArrayList<>();
        List<String> sdCardFiles = new ArrayList<>();
        // levelVal is the highest AppConstants.getPathLevel value a path may have and still be
        // counted. It is 3 for paths from storage directories or the environment, and 2 for paths
        // from getStoragePaths.
        int levelVal = 3;

        String deviceName = AppConstants.getDeviceName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (File f : StorageVolumes.getStorageDirectories(true)) {
                sdCardFiles.add(f.toString());
            }
        } else {
            // Below M, on Lollipop or on a device whose name contains Xiaomi, paths come from
            // environment variables with fallbacks. Either entry may still be null; null entries
            // are skipped in the summing loop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || deviceName.contains("Xiaomi")) {


                String state = Environment.getExternalStorageState();
                boolean mExternalStorageAvailable = (state.equals(Environment.MEDIA_MOUNTED));
                String phoneStorage = System.getenv("PRIMARY_STORAGE");
                String sdCardStorage = System.getenv("SECONDARY_STORAGE");
                if (sdCardStorage == null || sdCardStorage.length() == 0) {
                    sdCardStorage = System.getenv("EXTERNAL_SDCARD_STORAGE");
                }
                if (phoneStorage == null || phoneStorage.length() == 0) {
                    phoneStorage = System.getenv("EXTERNAL_STORAGE");
                }
                if (phoneStorage == null && sdCardStorage == null) {
                    sdCardStorage = Environment.getExternalStorageDirectory().toString();
                }
                if (sdCardStorage == null) {
                    sdCardStorage = System.getenv("PHONE_STORAGE");
                }
                sdCardFiles.add(phoneStorage);
                sdCardFiles.add(sdCardStorage);
                // When external storage is mounted but no secondary path was found, the
                // environment paths are dropped. The storage directories are used instead, keeping
                // only the first path for each distinct total size.
                if (mExternalStorageAvailable && sdCardStorage == null) {
                    sdCardFiles.clear();
                    List<File> pathListt = StorageVolumes.getStorageDirectories(true);
                    List<Long> seenSizes = new ArrayList<>();
                    for (File f : pathListt) {
                        String cpath = f.toString();
                        File fnewfile = new File(cpath);
                        if (seenSizes.size() > 0 && seenSizes.contains(StorageStats.getTotalSpace(fnewfile))) {

                        } else {
                            seenSizes.add(StorageStats.getTotalSpace(fnewfile));
                            sdCardFiles.add(cpath);
                        }
                    }
                }
            } else {
                levelVal = 2;
                sdCardFiles = AppConstants.getStoragePaths(context);
            }
        }


        if (sdCardFiles == null) {
            levelVal = 2;
            sdCardFiles = AppConstants.getStoragePaths(context);
        }
        long totFilesSize = 0;
        long free = 0;
        for (int i = 0; i < sdCardFiles.size(); i++) {
            if (sdCardFiles.get(i) != null) {
                if (AppConstants.getPathLevel(sdCardFiles.get(i)) <= levelVal) {
                    File volume = new File(sdCardFiles.get(i));
                    // Any path containing the app_storage string is measured through the data
                    // directory instead.
                    if (sdCardFiles.get(i).contains(context.getString(R.string.app_storage))) {
                        volume = Environment.getDataDirectory();
                    }
                    // A volume whose total size has already been counted is skipped, so one volume
                    // reached through two paths is added only once.
                    if (countedSizes.size() > 0 && countedSizes.contains(StorageStats.getTotalSpace(volume))) {
                    } else {
                        countedSizes.add(StorageStats.getTotalSpace(volume));
                        totFilesSize = totFilesSize + StorageStats.getTotalSpace(volume);
                        free = free + StorageStats.getFreeSpace(volume);
                    }
                }
            }
        }
        // used is the used space, total minus free, and it is what usedStorageText holds. 64 GB total
        // with 16 GB free gives 48 GB and 75 percent.
        long used = totFilesSize - free;
        usedStorageText = AppUtils.formatSize(used);
        totalStorageText = AppUtils.formatSize(totFilesSize);
        // If no volume is counted, 0 * 100f / 0 is NaN, and Math.round returns 0 for it.
        storageUsedPercent = Math.round(used * 100.0f / totFilesSize);
    }


    private void computeRam() {
        ActivityManager activityManager = (ActivityManager) appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        totalRamText = AppUtils.formatSize(memoryInfo.totalMem);

        // The long arithmetic truncates: a total of 4 GB with 1 GB available gives 75.
        ramUsedPercent = (memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem;
        Log.e("-------RAM_CAL_44444", "" + totalRamText);
        Log.e("-------RAM_CAL_55555", "" + ramUsedPercent);


        PreferenceStore mypref = new PreferenceStore(appContext);
        ramPauseValue = mypref.getString("RAMPAUSE");
        ramAtPauseValue = mypref.getString("RAMATPAUSE");
        pauseElapsed = 0;
        if (ramPauseValue != null) {
            // timeDifference receives the current time in milliseconds as a string, followed by
            // the stored pause value.
            pauseElapsed = AppUtils.timeDifference(System.currentTimeMillis() + "", ramPauseValue);
        }

        // Unless both saved values exist, the live percentage is reported.
        if (ramPauseValue == null || ramAtPauseValue == null) {
            results[0] = ramUsedPercent + "";
            return;
        }

        // While the elapsed value is within RAM_PAUSE_INTERVAL, the value saved at pause is
        // reported; after that, the live reading is used.
        if (pauseElapsed > (AppConstants.RAM_PAUSE_INTERVAL)) {
            results[0] = ramUsedPercent + "";
        } else {
            results[0] = ramAtPauseValue;
        }

    }

}
