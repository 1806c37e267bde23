/*
 * Gathers device statistics while a splash layout is shown, then opens HomeActivity with them as
 * extras. Each onResume starts a background task that reads thermal-zone temperatures, data and
 * external storage sizes and RAM use into fields. On the first run it also saves the installed-app
 * list to preferences, and it packs the results into homeIntent. A timer scheduled in the same
 * onResume waits three seconds and blocks until that task finishes. It then starts HomeActivity in
 * a cleared task unless onPause has set paused.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.AppInfo;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.InstalledAppScanner;

public class SplashActivity extends AppCompatActivity {
    /**
     * Built by the background task and read by the timer thread; the timer creates a bare intent
     * if this is still null.
     */
    private Intent homeIntent;
    private String ramPauseSetting;
    /**
     * Per-zone temperatures as decimal strings in whole degrees, refilled by each
     * readCpuTemperatures call.
     */
    private ArrayList<String> temperatureReadings;
    private StringBuilder tempBuffer;
    private String usedStorageText;
    private String totalStorageText;
    private String totalRamText;
    /**
     * Size and available space in bytes of the SD-card directory found by findExternalStorage;
     * they keep their previous values, starting at zero, when none is found.
     */
    private long totalStorageBytes;
    private long freeStorageBytes;
    private int storageUsedPercent;
    /**
     * Used RAM percent from updateMemoryInfo, sent as ramsaveSize unless a recent saved value
     * applies.
     */
    private long ramUsedPercent;
    private int minTemperature;
    private int lowestTemperature;
    private String ramAtPauseSetting;
    private long pauseElapsed;
    private PreferenceStore prefs;
    private EventLogger eventLogger;
    private Context context;
    /**
     * Written on the UI thread by onPause and onResume and read by the timer thread before it
     * navigates.
     */
    private boolean paused = false;
    private Timer timer;
    int temperature = 0;
    /**
     * Data-partition size and free space in bytes, filled by updateDataStorage and read by the
     * model-specific branches of updateStorageInfo.
     */
    double totalDataBytes = 0;
    double freeDataBytes = 0;




    /**
     * Reads each zone's temp file into temperatureReadings, logs the raw values, then derives the
     * summary fields through computeTemperatureStats.
     */
    private void readCpuTemperatures() {
        // Cleared first so readings from an earlier resume don't mix into this one.
        temperatureReadings.clear();
        String out = "\nstart -> ";
        // At most 30 zones are probed, and a missing zone ends the scan, so zones after a gap are
        // never read.
        for (int f = 0; f < 30; f++) {
            tempBuffer = new StringBuilder();
            File file = new File("sys/devices/virtual/thermal/thermal_zone" + f + "/", "temp");
            if (file.exists()) {
                try {
                    BufferedReader fReader = new BufferedReader(new FileReader(file));
                    String readLine;
                    while ((readLine = fReader.readLine()) != null) {
                        tempBuffer.append(readLine);
                    }

                    // Values above 1000 are treated as millidegrees
                    if (Integer.parseInt(tempBuffer.toString()) > 1000) {
                        // Integer division drops the fraction, e.g. 42750 becomes 42.
                        temperatureReadings.add("" + Integer.parseInt(tempBuffer.toString()) / 1000);
                    } else {
                        temperatureReadings.add("" + tempBuffer.toString());
                    }

                    // Raw values, before scaling, are collected for the log written below.
                    out = out + ", " + tempBuffer.toString();

                } catch (Exception e) {
                    // A file that can't be read or parsed as an integer adds no reading, and the
                    // loop goes on with the next zone.
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }

        AppUtils.logToFile(out, "cputemp.txt");

        computeTemperatureStats();
    }


    /**
     * Sets totalStorageText, usedStorageText and storageUsedPercent from primary external storage
     * plus any SD card, with data-partition terms added on some models.
     */
    private void updateStorageInfo() {
        try {
            // Refreshes totalStorageBytes and freeStorageBytes, which the sums below add in.
            findExternalStorage();
            StatFs externalStat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Below API 18 the File space methods of external storage and the data partition are
            // used, and no SD card terms are included.
            if (Build.VERSION.SDK_INT < 18) {
                Environment.getExternalStorageDirectory().getUsableSpace();
                totalStorageText = AppUtils.formatSize(Environment.getExternalStorageDirectory().getTotalSpace() + Environment.getDataDirectory().getTotalSpace());
                usedStorageText = AppUtils.formatSize((Environment.getExternalStorageDirectory().getTotalSpace() - Environment.getExternalStorageDirectory().getUsableSpace()) + (Environment.getDataDirectory().getTotalSpace() - Environment.getDataDirectory().getUsableSpace()));
                storageUsedPercent = (int) (((Environment.getExternalStorageDirectory().getTotalSpace() - Environment.getExternalStorageDirectory().getUsableSpace()) * 100) / Environment.getExternalStorageDirectory().getTotalSpace());
                // This assignment replaces the one above, so the percent is external plus data
                // used space over their combined total, both scaled to KiB first; e.g. 30 GiB used
                // of 40 GiB gives 75.
                storageUsedPercent = (int) (((((Environment.getExternalStorageDirectory().getTotalSpace() - Environment.getExternalStorageDirectory().getUsableSpace()) + (Environment.getDataDirectory().getTotalSpace() - Environment.getDataDirectory().getUsableSpace())) / 1024) * 100) / ((Environment.getExternalStorageDirectory().getTotalSpace() + Environment.getDataDirectory().getTotalSpace()) / 1024));
                return;
            }
            double blockSize = (double) externalStat.getBlockSizeLong();
            double totalBlocks = (double) externalStat.getBlockCountLong();
            long freeExternalSpace = externalStat.getAvailableBlocksLong() * externalStat.getBlockSizeLong();
            externalStat.getAvailableBlocksLong();
            externalStat.getBlockSizeLong();
            long totalExternalSpace = (long) (totalBlocks * blockSize);
            long totalBytes = totalStorageBytes + totalExternalSpace;
            // Example: no SD card and external storage of 64 GB with 16 GB free give totalBytes 64
            // GB, usedBytes 48 GB and, below, 75 percent.
            long usedBytes = totalBytes - (freeStorageBytes + freeExternalSpace);

            // Device-specific corrections that also count the data partition
            if (android.os.Build.VERSION.SDK_INT == 19 && (Build.MODEL.toLowerCase().endsWith("a315") || Build.MODEL.toLowerCase().endsWith("a350"))) {
                StatFs secondaryStat = new StatFs(Environment.getDataDirectory().getPath());
                secondaryStat.getBlockSize();
                secondaryStat.getAvailableBlocks();
                secondaryStat.getBlockCount();
                totalBytes = totalStorageBytes + totalExternalSpace + (long) totalDataBytes;
                usedBytes = (long) (((double) totalBytes) - (((double) (freeStorageBytes + freeExternalSpace)) + freeDataBytes));
            }
            // Same data-partition terms for models ending in 4501, on any level from API 18 up.
            if (Build.MODEL.toLowerCase().endsWith("4501")) {
                totalBytes = totalStorageBytes + totalExternalSpace + (long) totalDataBytes;
                usedBytes = (long) (((double) totalBytes) - (((double) (freeStorageBytes + freeExternalSpace)) + freeDataBytes));
            }

            totalStorageText = AppUtils.formatSize(totalBytes);
            usedStorageText = AppUtils.formatSize(usedBytes);
            // Float percent, rounded to the nearest integer below, so 74.6 becomes 75.
            float storage = usedBytes * 100f / totalBytes;
            Log.d("AVVVV", totalBytes + "  " + usedBytes + "   " + storage);
            storageUsedPercent = Math.round(storage);
        } catch (Exception e2) {
            totalStorageText = AppUtils.formatSize(Environment.getDataDirectory().getTotalSpace());
            usedStorageText = AppUtils.formatSize(Environment.getDataDirectory().getTotalSpace() - Environment.getDataDirectory().getFreeSpace());
            // The long division truncates before the round, so e.g. 2 of 3 units used gives 66,
            // not 67.
            storageUsedPercent = Math.round(((Environment.getDataDirectory().getTotalSpace() - Environment.getDataDirectory().getFreeSpace()) * 100) / Environment.getDataDirectory().getTotalSpace());
            e2.printStackTrace();
        }
    }








    /**
     * Both values are reset to zero first, then filled from StatFs block counts on API 18 and up
     * or from File space methods below that.
     */
    private void updateDataStorage() {
        StatFs statInternal = new StatFs(Environment.getDataDirectory().getPath());
        totalDataBytes = 0.0d;
        freeDataBytes = 0.0d;
        // Free space on this path counts only blocks available to the app.
        if (android.os.Build.VERSION.SDK_INT >= 18) {
            double blockSize = (double) statInternal.getBlockSizeLong();
            statInternal.getAvailableBlocksLong();
            totalDataBytes = ((double) statInternal.getBlockCountLong()) * blockSize;
            freeDataBytes = ((double) statInternal.getAvailableBlocksLong()) * blockSize;
            return;
        }
        Environment.getDataDirectory().getTotalSpace();
        totalDataBytes = Environment.getDataDirectory().getTotalSpace();
        freeDataBytes = Environment.getDataDirectory().getFreeSpace();
    }


    private void updateMemoryInfo() {
        ActivityManager aManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        aManager.getMemoryInfo(info);
        totalRamText = AppUtils.formatSize(info.totalMem);
        // Example: 4 GiB total with 1 GiB available gives (3 GiB × 100) / 4 GiB = 75; the long
        // division truncates any fraction.
        ramUsedPercent = ((info.totalMem - info.availMem) * 100L) / info.totalMem;
    }



    /**
     * Tries each candidate name under /mnt/, then /storage/, then /storage/emulated; the first
     * writable directory found supplies the SD card sizes.
     */
    private void findExternalStorage() {
        File testDir;
        Iterator it = Arrays.asList(new String[]{"SD card", "4703-12FD", "MicroSD", "external_SD", "sdcard1", "ext_card", "external_sd", "ext_sd", "external", "extSdCard", "externalSdCard", "sdext", "sdext1", "sdext2", "sdext3", "sdext4"}).iterator();
        String cardPath = null;
        // A name ends the loop as soon as one of its three locations is a writable directory;
        // running out of names leaves cardPath null and the fields untouched.
        while (true) {
            if (it.hasNext()) {
                String path = (String) it.next();
                testDir = new File("/mnt/", path);
                if (!testDir.isDirectory() || !testDir.canWrite()) {
                    testDir = new File("/storage/", path);
                    if (!testDir.isDirectory() || !testDir.canWrite()) {
                        testDir = new File("/storage/emulated", path);
                        if (testDir.isDirectory() && testDir.canWrite()) {
                            cardPath = testDir.getAbsolutePath();
                            break;
                        }
                    } else {
                        cardPath = testDir.getAbsolutePath();
                        break;
                    }
                } else {
                    cardPath = testDir.getAbsolutePath();
                    break;
                }
            } else {
                break;
            }
        }
        if (cardPath != null) {
            StatFs externalStat = new StatFs(cardPath);
            // Sizes are read only on API 18 and up; below that the fields keep whatever they held.
            if (Build.VERSION.SDK_INT >= 18) {
                long blockSize = externalStat.getBlockSizeLong();
                totalStorageBytes = externalStat.getBlockCountLong() * blockSize;
                freeStorageBytes = externalStat.getAvailableBlocksLong() * blockSize;
            }
        }
    }





    /**
     * Stores each app from InstalledAppScanner.listAllApps as an object with NAME and PKG keys in
     * one JSON array under SAVED_APPS.
     */
    private void saveInstalledApps() {

        InstalledAppScanner appScanner = new InstalledAppScanner(this);
        ArrayList<AppInfo> applist = appScanner.listAllApps();

        JSONObject jSONObject;
        JSONArray jSONArr=new JSONArray();

        try {
            for (int i = 0; i < applist.size(); i++) {
                jSONObject = new JSONObject();
                // Concatenating with an empty string turns a null label or package into the text
                // null, so the key is always present.
                jSONObject.put("NAME",""+applist.get(i).label);
                jSONObject.put("PKG",""+applist.get(i).packageName);
                jSONArr.put(jSONObject);
            }


            // Written once after the loop; a JSON exception inside the loop skips this write, so
            // SAVED_APPS stays unset.
            prefs.putString("SAVED_APPS",""+jSONArr.toString());

            Log.d("LEN",""+jSONArr.length());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Neither back nor an outside touch closes this notice, so only its buttons do. Cancel just
     * dismisses, and continue dismisses and then calls listener.onContinue.
     */
    public static void showSdCardDialog(final Context context, final OnContinueListener listener) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The animation style is set on the window attributes before the content is attached and
        // the dialog shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
        dialog.setContentView(R.layout.dialog_sdcard);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        ImageView dialog_img = dialog.findViewById(R.id.dialog_img);
        dialog_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sdcard_notification));


        TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(context.getResources().getString(R.string.info));

        TextView dialog_msg = dialog.findViewById(R.id.dialog_msg);
        dialog_msg.setText(context.getResources().getString(R.string.sdcard_permission));

        Button btn_cancel =  dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_countinue =  dialog.findViewById(R.id.btn_countinue);
        btn_countinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onContinue();
            }
        });


        dialog.show();
    }


    /**
     * Runs on every onResume and builds homeIntent off the UI thread. The timer in onResume may
     * fire before this finishes, and then waits for the returned task.
     */
    private AsyncTask<String, String, String> loadStatsInBackground() {

        // execute() starts the task at once, and the returned task lets onResume's timer wait on
        // it with get().
        return new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {



                // readCpuTemperatures sets temperature, and updateDataStorage must precede
                // updateStorageInfo, whose model-specific branches read the data-partition fields.
                readCpuTemperatures();
                updateDataStorage();
                updateStorageInfo();
                updateMemoryInfo();

                String saved_apps =  prefs.getString("SAVED_APPS");

                // The app list is saved only while SAVED_APPS is absent, so normally once.
                if(saved_apps == null){
                    saveInstalledApps();
                }

               homeIntent = new Intent(context, HomeActivity.class);
              ramPauseSetting = prefs.getString("RAMPAUSE");
               ramAtPauseSetting = prefs.getString("RAMATPAUSE");
               pauseElapsed = 0;
               if (ramPauseSetting != null) {
                   // Elapsed time since the stored RAMPAUSE value, as AppUtils.timeDifference
                   // computes it from the current millisecond time.
                   pauseElapsed = AppUtils.timeDifference("" + System.currentTimeMillis(), ramPauseSetting);
               }
               // The RAM value saved at pause is shown only when both keys exist and pauseElapsed
               // is within RAM_PAUSE_INTERVAL; otherwise the live percent is used.
               if (ramPauseSetting == null || ramAtPauseSetting == null) {
                   homeIntent.putExtra("ramsaveSize", "" + ramUsedPercent);
               } else if (pauseElapsed <= AppConstants.RAM_PAUSE_INTERVAL) {
                   homeIntent.putExtra("ramsaveSize", ramAtPauseSetting);
               } else {
                   homeIntent.putExtra("ramsaveSize", "" + ramUsedPercent);
               }

               // storageUsedPercent goes as an int extra; the others are strings, and memAvail
               // carries the used-storage text.
               homeIntent.putExtra("memPerExternal", storageUsedPercent);
               // Appending an empty string turns a null text into the word null rather than a null
               // extra.
               homeIntent.putExtra("memtot", totalStorageText + "");
               homeIntent.putExtra("memAvail", usedStorageText + "");
               homeIntent.putExtra("TOTRAM", totalRamText + "");
               // A zero temperature is sent as 45; either way the extra is the number followed by
               // the degree Celsius sign, e.g. 38℃.
               if (temperature == 0) {
                   temperature = 45;
                   homeIntent.putExtra("TEMPERATURE", temperature + "\u2103");
               } else {
                   homeIntent.putExtra("TEMPERATURE", temperature + "\u2103");
               }
               // Also kept in the static AppConstants.lastTemperature, in the same format.
               AppConstants.lastTemperature = "" + temperature + "\u2103";


                // The result is unused; the timer only waits for completion.
                return null;
            }

        }.execute();
    }






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the Context for the intents built on the background and timer threads.
        context =this;
        if (!PreferenceStore.isAppOpened(this)) {
            PreferenceStore.markAppOpened(this);
        }

        // When the splash is brought to the front of an existing task it closes at once; finishing
        // inside onCreate skips onResume, so no load or timer starts.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }


        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            // FLAG_LAYOUT_NO_LIMITS lets the layout extend past the screen decorations on API 19
            // and up.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.activity_splash);


        // prefs and temperatureReadings must exist before onResume starts the background load that
        // uses them.
        prefs = new PreferenceStore(context);
        temperatureReadings = new ArrayList<>();
        eventLogger = new EventLogger();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a pending timer from navigating once the splash is left; onResume starts another.
        paused = true;
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starting the load before the timer lets it run during the three-second wait.
        final AsyncTask<String, String, String> statsTask = loadStatsInBackground();

        paused = false;
        if (!paused) {
            // A new Timer is made on each resume because onPause cancels the old one, and a
            // cancelled Timer can't schedule again.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The home screen needs every extra that this resume's load puts in homeIntent.
                    try {
                        // get() blocks the timer thread, not the UI thread; if it throws, the
                        // error is logged and navigation still goes ahead.
                        statsTask.get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Checked again after the wait, since the screen may have been paused
                    // meanwhile.
                    if (!paused) {
                        try {
                            eventLogger.logEvent(SplashActivity.this, "SPLASH_CLEANUP_MASTER", "SPLASH_CLEANUP_MASTER");
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        finish();
                        // Covers a load that stopped before building homeIntent; that intent
                        // carries no extras.
                        if (homeIntent == null)
                            homeIntent = new Intent(context, HomeActivity.class);
                        // NEW_TASK with CLEAR_TASK starts HomeActivity in a cleared task, so back
                        // doesn't return to this splash.
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(homeIntent);
                    }
                }
            }, 3000);
        }
    }


    /**
     * Picks temperature as the highest reading not above 45 and lowestTemperature as the lowest
     * positive reading. minTemperature is the highest reading in 35..40, or 40 if there is none,
     * and a missing temperature becomes 45. For example, readings 38, 52, 30 give temperature 45
     * (52 exceeds 45 and 38 ≤ 40), lowestTemperature 30 and minTemperature 38.
     */
    public void computeTemperatureStats() {
        int i;
        temperature = 0;
        // Starts at 100, so it stays 100 when no positive reading below 100 exists.
        lowestTemperature = 100;
        minTemperature = 0;
        // Set when any reading exceeds 45; this later forces temperature to 45 if the accepted
        // maximum is 40 or less.
        boolean hasReadingAbove45 = false;
        for (i = 0; i < temperatureReadings.size(); i++) {
            try {
                if (Integer.parseInt(temperatureReadings.get(i).trim()) > 45) {
                    hasReadingAbove45 = true;
                }
                if (Integer.parseInt(temperatureReadings.get(i).trim()) > temperature && Integer.parseInt(temperatureReadings.get(i).trim()) <= 45) {
                    temperature = Integer.parseInt(temperatureReadings.get(i));
                }
                if (Integer.parseInt(temperatureReadings.get(i).trim()) < lowestTemperature && Integer.parseInt(temperatureReadings.get(i).trim()) > 0) {
                    lowestTemperature = Integer.parseInt(temperatureReadings.get(i));
                }
                if (Integer.parseInt(temperatureReadings.get(i).trim()) <= 40 && Integer.parseInt(temperatureReadings.get(i).trim()) >= 35 && Integer.parseInt(temperatureReadings.get(i).trim()) > minTemperature) {
                    minTemperature = Integer.parseInt(temperatureReadings.get(i).trim());
                }
            } catch (Exception e) {
                // A reading that isn't an integer is skipped, and the others still count.
                e.printStackTrace();
            }
        }
        if (minTemperature == 0) {
            minTemperature = 40;
        }
        if (temperature == 0) {
            temperature = 45;
        }
        if (hasReadingAbove45 && temperature <= 40) {
            temperature = 45;
        }
    }
}
