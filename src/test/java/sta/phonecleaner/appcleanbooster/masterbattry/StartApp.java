/*
 * Drives the app from its launcher entry to the home screen the way a user would and saves a PNG
 * of each stop, checking nothing. RAM comes from this machine before any screen is built, then the
 * start and splash screens are clicked through, the splash's background timer is awaited, and one
 * HomeActivity is walked through its tabs. Native graphics make draw() paint real pixels, and the
 * fixed 360x640 dp xhdpi qualifiers keep every image the same size from run to run.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the launcher would and writes a PNG of each screen it reaches under
 * target/screens: the start screen, the splash, and the home screen with each of its tabs. The
 * device's RAM is this machine's (from /proc/meminfo). A run, not a test:
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * A path relative to the working directory; run() creates it before the first save.
     */
    private final File screens = new File("target/screens");

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        useThisMachinesMemory(context);
        screens.mkdirs();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The first activity in this package that declares MAIN with LAUNCHER; get(0) throws when
        // the manifest has none.
        ResolveInfo entry = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // NEW_TASK is added because a launcher starts the app in a task of its own.
        launcher.setClassName(context, entry.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity start = Robolectric.buildActivity(
                Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // Runs work the start screen posted during setup, so the first image shows it settled.
        shadowOf(Looper.getMainLooper()).idle();
        save(start, "1_start");

        start.findViewById(R.id.btn_start).performClick();
        Intent toSplash = shadowOf(start).getNextStartedActivity();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        save(splash, "2_splash");
        // The splash timer runs on its own thread for 3 s.
        for (int waited = 0; waited < 10000 && shadowOf(splash).peekNextStartedActivity() == null; waited += 100) {
            Thread.sleep(100);
        }
        // Runs whatever the timer thread posted to the main looper before the home intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent toHome = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // Moves the clock 5 s forward so delayed loads and animations finish before the picture.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        save(home, "3_home");
        tab(home, R.id.linear_security, "4_security");
        tab(home, R.id.linear_freeup, "5_more_space");
        tab(home, R.id.linear_toolbox, "6_tools");
        tab(home, R.id.linear_home, "7_home_again");
    }

    /**
     * All tabs share one HomeActivity, so each image shows the state left by the tabs before it.
     */
    private void tab(Activity home, int tabId, String name) throws Exception {
        home.findViewById(tabId).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        save(home, name);
    }

    /**
     * /proc/meminfo gives kB: "MemTotal: 8000000 kB" splits into three fields, so total = 8000000
     * * 1024 = 8192000000 bytes; a missing line leaves 0, and FileReader throws where the file
     * does not exist.
     */
    private static void useThisMachinesMemory(Context context) throws Exception {
        long total = 0, free = 0;
        BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] fields = line.split("\\s+");
            if (fields[0].equals("MemTotal:")) {
                total = Long.parseLong(fields[1]) * 1024;
            } else if (fields[0].equals("MemAvailable:")) {
                free = Long.parseLong(fields[1]) * 1024;
            }
        }
        reader.close();
        TestDevice.ram(context, total, free);
    }

    private void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; PNG is lossless, so the quality of
        // 100 changes nothing.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("wrote " + new File(screens, name + ".png"));
    }
}
