/*
 * onCreate checks the stored last-boost time, cancels notification 600 and, unless that check
 * ended the screen, sizes the logo and rings from the display, schedules the animation steps and
 * runs an AsyncTask. The task samples used memory on the main thread, kills processes and stores
 * the new boost time on a worker thread, then computes savedMemory back on the main thread. The
 * step posted at 5000 ms reads runningProcesses, releasedMemory and savedMemory, so
 * killRunningProcesses must have assigned runningProcesses before then. killBackgroundApps is
 * static and needs only a Context, so other screens can call it directly.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.shortcuts;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sta.phonecleaner.appcleanbooster.masterbattry.CpuCoolerResultActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.ImageUtil;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;

/**
 * Boost screen: kills background processes on a worker thread while a fixed five-second animation
 * plays, then opens the result screen and finishes. A boost too soon after the stored one ends early.
 */
public class OneTapBoost extends AppCompatActivity {
    /**
     * Sum in bytes of the PSS of processes with background, visible or service importance. Because
     * it is an int, the sum wraps once it passes Integer.MAX_VALUE bytes, about 2 GiB.
     */
    private int releasedMemory;
    /**
     * Both are display pixel sizes set by loadScreenSize and used as the base for every percentage
     * offset and size below.
     */
    private int screenWidth;
    private int screenHeight;
    private Animation rotateAnimation;
    private Animation reverseAnimation;
    private ImageView circleInView;
    private ImageView circleOutView;
    private ImageView circle1View;
    private ImageView circle2View;
    private ImageView circle3View;
    private ImageView circle4View;
    private ImageView logoView;
    /**
     * Its size chooses between the two kill paths and between the two memory figures shown on the
     * result screen.
     */
    private List<RunningAppProcessInfo> runningProcesses;
    /**
     * Holds memoryBefore minus memoryAfter from onPostExecute; the 5000 ms step replaces it with
     * releasedMemory when that is nonzero.
     */
    private long savedMemory;
    /**
     * Used memory in bytes, sampled in onPreExecute before any kill.
     */
    private long memoryBefore;
    /**
     * Set when the recent-boost check finishes early; onCreate then returns, once the
     * notification is cancelled, before any delayed step is posted.
     */
    private boolean boosted = false;

    /**
     * Used when fewer than two running processes are listed. It asks to kill every installed
     * non-system package except this one. The game booster frees memory with it before a game.
     */
    public static void killBackgroundApps(Context context) {
        // Flag 0 lists every installed application with no extra data.
        List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(0);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ApplicationInfo app : appList) {
            // skip system apps
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                continue;
            }
            // The own package is matched by a literal string, so it must equal this app's package
            // name for the skip to work.
            if (app.packageName.equals("sta.phonecleaner.appcleanbooster.masterbattry")) {
                continue;
            }
            // Requires the KILL_BACKGROUND_PROCESSES permission.
            activityManager.killBackgroundProcesses(app.packageName);
        }
    }

    /**
     * The rings start rotating at once, and the logo slides in over 750 ms. Each small circle then
     * flies toward a corner (1 up-right, 2 up-left, 3 down-right, 4 down-left), first between 2000
     * and 3000 ms and again between 3000 and 4000 ms. The logo rises at 4500 ms, and the result
     * opens at 5000 ms. Every Handler is created on the main thread, so all callbacks run there.
     */
    private void startAnimations() {

        rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        reverseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_reverse);

        circleInView.startAnimation(rotateAnimation);
        circleOutView.startAnimation(reverseAnimation);

        // The logo starts offset by 10% of the width left and 70% of the height up; on a 1080×1920
        // screen that is (-108, -1344) px, and it moves to its laid-out place.
        TranslateAnimation translateAnimation = new TranslateAnimation(-10 * screenWidth / 100, 0, -70 * screenHeight / 100, 0);
        translateAnimation.setDuration(750);
        translateAnimation.setFillBefore(true);

        logoView.startAnimation(translateAnimation);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                circle1View.setVisibility(View.VISIBLE);
                // Moves 70% of the width right and 10% of the height up, e.g. 756 px and 192 px on
                // a 1080×1920 screen.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 70 * screenWidth / 100, 0, -10 * screenHeight / 100);
                translateAnimation.setDuration(500);
                translateAnimation.setFillBefore(true);

                circle1View.startAnimation(translateAnimation);
            }
        }, 2000L);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                circle2View.setVisibility(View.VISIBLE);
                TranslateAnimation translateAnimation = new TranslateAnimation(0, -70 * screenWidth / 100, 0, -10 * screenHeight / 100);
                translateAnimation.setDuration(500);
                translateAnimation.setFillBefore(true);

                circle2View.startAnimation(translateAnimation);
            }
        }, 2100L);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                circle3View.setVisibility(View.VISIBLE);
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 70 * screenWidth / 100, 0, 10 * screenHeight / 100);
                translateAnimation.setDuration(500);
                translateAnimation.setFillBefore(true);

                circle3View.startAnimation(translateAnimation);
            }
        }, 2700L);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                circle4View.setVisibility(View.VISIBLE);
                TranslateAnimation translateAnimation = new TranslateAnimation(0, -70 * screenWidth / 100, 0, 10 * screenHeight / 100);
                translateAnimation.setDuration(500);
                translateAnimation.setFillBefore(true);

                circle4View.startAnimation(translateAnimation);
            }
        }, 3000L);

        // The second round repeats the four moves; circle1 uses the same 3000 ms delay as
        // circle4's first move, so the two start together.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                circle1View.setVisibility(View.VISIBLE);
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 70 * screenWidth / 100, 0, -10 * screenHeight / 100);
                translateAnimation.setDuration(500);
                translateAnimation.setFillBefore(true);

                circle1View.startAnimation(translateAnimation);
            }
        }, 3000L);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                circle2View.setVisibility(View.VISIBLE);
                TranslateAnimation translateAnimation = new TranslateAnimation(0, -70 * screenWidth / 100, 0, -10 * screenHeight / 100);
                translateAnimation.setDuration(500);
                translateAnimation.setFillBefore(true);

                circle2View.startAnimation(translateAnimation);
            }
        }, 3100L);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                circle3View.setVisibility(View.VISIBLE);
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 70 * screenWidth / 100, 0, 10 * screenHeight / 100);
                translateAnimation.setDuration(500);
                translateAnimation.setFillBefore(true);

                circle3View.startAnimation(translateAnimation);
            }
        }, 3600L);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                circle4View.setVisibility(View.VISIBLE);
                TranslateAnimation translateAnimation = new TranslateAnimation(0, -70 * screenWidth / 100, 0, 10 * screenHeight / 100);
                translateAnimation.setDuration(500);
                translateAnimation.setFillBefore(true);

                circle4View.startAnimation(translateAnimation);
            }
        }, 4000L);


        new Handler().postDelayed(new Runnable() {
            public void run() {

                circle4View.setVisibility(View.VISIBLE);
                // The logo moves up 90% of the height over 500 ms, so it finishes at 5000 ms, just
                // as the result screen opens.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -90 * screenHeight / 100);
                translateAnimation.setDuration(500);
                translateAnimation.setFillBefore(true);

                logoView.startAnimation(translateAnimation);
            }
        }, 4500L);

        new Handler().postDelayed(new Runnable() {
            public void run() {

                if (!boosted) {
                    Intent intent = new Intent(OneTapBoost.this, CpuCoolerResultActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    // For example, when 300,000,000 bytes were summed, that figure replaces the
                    // before-minus-after difference; when nothing was summed, the difference from
                    // onPostExecute stays.
                    if (releasedMemory != 0)
                        savedMemory = releasedMemory;
                    intent.putExtra("TYPE", "BOOST");
                    // With fewer than two processes listed, releasedMemory stays 0, so the
                    // measured difference in savedMemory is shown. Otherwise releasedMemory is
                    // shown, which may be 0 if no process had a counted importance.
                    intent.putExtra("DATA", (runningProcesses.size() < 2) ? "" + AppUtils.formatSize(savedMemory) : "" + AppUtils.formatSize(releasedMemory));
                    intent.putExtra("WIDGET", "1");
                    intent.putExtra("MSG", "Successfully Boosted");
                    startActivity(intent);
                    finish();
                }
            }
        }, 5000L);
    }

    /**
     * Must run before the logo margin, the ring sizes and startAnimations, since each reads
     * screenWidth or screenHeight.
     */
    private void loadScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        disp.getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    // Returns zero when the current time is not later than the stored one
    public static long elapsedSeconds(String currentDate, String storedDate) {
        // A stored value that is not a decimal long makes parseLong throw NumberFormatException.
        long current_time = Long.parseLong(currentDate);
        long noti_time = Long.parseLong(storedDate);
        // A negative timestamp on either side returns a large fixed number of seconds instead of a
        // difference.
        if (current_time >= 0 && noti_time >= 0) {
            Date d1 = new Date(current_time);
            Date d2 = new Date(noti_time);

            // For example, a current time of 1,000,060,000 ms and a stored time of 1,000,000,000
            // ms give a diff of 60,000 ms; the Date objects only round-trip the same millisecond
            // values.
            long diff = (current_time > noti_time ? d1.getTime() : d2.getTime()) - d2.getTime();

            // Conversion truncates, so 59,999 ms gives 59 seconds.
            long difference_in_Seconds = TimeUnit.MILLISECONDS.toSeconds(diff);

            return difference_in_Seconds;
        } else
            return 900000000;
    }

    /**
     * Runs on the AsyncTask worker thread; it replaces runningProcesses and adds to
     * releasedMemory, both of which the main-thread callbacks read afterwards.
     */
    private void killRunningProcesses() {
        final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        PackageManager pm = this.getPackageManager();
        try {
            if (runningProcesses != null)
                runningProcesses.clear();
            runningProcesses = am.getRunningAppProcesses();
            // When the system lists fewer than two processes, every installed non-system package
            // is asked to stop instead, and releasedMemory is left unchanged.
            if (runningProcesses.size() < 2) {
                killBackgroundApps(this);

            } else {
                for (int i = 0; i < runningProcesses.size(); i++) {
                    try {
                        // The process name is used as the package name; a name that matches no
                        // installed package throws, and that process is still measured and killed.
                        ApplicationInfo ai = pm.getApplicationInfo(runningProcesses.get(i).processName, PackageManager.GET_META_DATA);
                        String n = "" + pm.getApplicationLabel(ai);
                        // Labels are compared ignoring case, and a match skips both measuring and
                        // killing that process.
                        if (n.equalsIgnoreCase("Google play services"))
                            continue;
                        else if (n.equalsIgnoreCase("Google play store"))
                            continue;
                        else if (n.equalsIgnoreCase("CleanUp Master"))
                            continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // One pid is passed in, so the returned array has one entry, and each inner
                    // loop body runs once per process.
                    Debug.MemoryInfo[] temp = am.getProcessMemoryInfo(new int[]{runningProcesses.get(i).pid});
                    for (Debug.MemoryInfo memoryInfo : temp) {
                        if (runningProcesses.get(i).importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND || runningProcesses.get(i).importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE || runningProcesses.get(i).importance == RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                            // getTotalPss is in kilobytes, so ×1024 gives bytes; a PSS of 51,200
                            // KB adds 52,428,800.
                            releasedMemory += (memoryInfo.getTotalPss() * 1024);
                        }
                    }
                    for (Debug.MemoryInfo memoryInfo : temp) {

                        // Each kill request is appended to onetapprocesses.txt before it is sent.
                        AppUtils.logToFile("killing " + runningProcesses.get(i).processName + "\n", "onetapprocesses.txt");
                        am.killBackgroundProcesses(runningProcesses.get(i).processName);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here ends the remaining loop; releasedMemory keeps whatever was summed
            // so far.
            e.printStackTrace();
        }
    }

    /**
     * Returns used memory in bytes as total minus available.
     */
    private long getUsedMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        // totalMem needs API 16; below that, both samples are 0, so savedMemory is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return memInfo.totalMem - memInfo.availMem;
        } else return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_tap_boost);
        try {
            // getSupportActionBar returns null under a theme without an action bar; the catch
            // absorbs the resulting exception.
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        loadScreenSize();

        final PreferenceStore prefs = new PreferenceStore(this);
        // A null value means no boost was ever stored, so the interval check is skipped.
        String prev_boost = prefs.getString(PreferenceStore.LAST_BOOST_KEY);
        if (prev_boost != null) {
            // The current time is passed as a decimal string to match the format stored after each
            // boost.
            long timeDiff = elapsedSeconds("" + System.currentTimeMillis(), prev_boost);
            // A boost too soon after the stored one kills nothing and keeps the stored time.
            if (timeDiff < TimeUnit.MILLISECONDS.toSeconds(AppConstants.boostInterval)) {
                Toast.makeText(this, "Just boosted! Your device is in good health", Toast.LENGTH_SHORT).show();
                boosted = true;
                finish();
            }
        }
        try {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelled on both paths, including when the recent-boost check has already called
            // finish().
            notificationManager.cancel(600);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (boosted)
            return;
        this.circleInView = (ImageView) findViewById(R.id.onetapcirclein);
        this.circleOutView = (ImageView) findViewById(R.id.onetapcircleout);
        ImageView outerCircle = (ImageView) findViewById(R.id.onetapcirclebg);

        circle1View = (ImageView) findViewById(R.id.circle1);
        circle2View = (ImageView) findViewById(R.id.circle2);
        circle3View = (ImageView) findViewById(R.id.circle3);
        circle4View = (ImageView) findViewById(R.id.circle4);

        logoView = (ImageView) findViewById(R.id.logo);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
        // Bottom margin = bottom offset + 25% of the width - half the launcher icon's height; with
        // a 1080 px width, a 192 px icon and a 0 offset, that is 270 - 96 = 174 px.
        layoutParams.setMargins(0, 0, 0, AppUtils.getBottomOffset(this) + (25 * screenWidth / 100 - BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher).getHeight() / 2));
        logoView.setLayoutParams(layoutParams);

        // The outer ring is sized to 50% of the width and the inner ring to 40%, i.e. 540 and 432
        // px on a 1080 px screen.
        ImageUtil.loadResourceIntoView(this.circleOutView, this, R.drawable.round, screenWidth * 50 / 100, screenWidth * 50 / 100, 3);
        ImageUtil.loadResourceIntoView(this.circleInView, this, R.drawable.round_inner, screenWidth * 40 / 100, screenWidth * 40 / 100, 3);


        // The animation timings start here and do not wait for the task; the result screen opens
        // at 5000 ms whether or not the kills have finished.
        startAnimations();
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                killRunningProcesses();
                // The boost time is stored after the kills even when killRunningProcesses caught
                // an exception, so the next visit within the interval ends early.
                prefs.putString(PreferenceStore.LAST_BOOST_KEY, System.currentTimeMillis() + "");
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                long memoryAfter = getUsedMemory();
                // Dividing by 1,048,576 logs MiB; when something was summed, the logged "after"
                // value is the estimate memoryBefore - releasedMemory rather than the measured
                // one.
                if (releasedMemory == 0)
                    AppUtils.logToFile(">>> after " + (memoryAfter / 1048576L), "onetap.txt");
                else
                    AppUtils.logToFile(">>> after " + ((memoryBefore - releasedMemory) / 1048576L), "onetap.txt");
                // The result is negative if used memory grew; for example, 2,100,000,000 before
                // and 1,950,000,000 after give 150,000,000.
                savedMemory = memoryBefore - memoryAfter;
                super.onPostExecute(s);
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before doInBackground, so this sample is taken before
                // any kill.
                memoryBefore = getUsedMemory();
                AppUtils.logToFile("\n+>>> Before " + (memoryBefore / 1048576L), "onetap.txt");
                super.onPreExecute();
            }
        }.execute();
    }
}
