/*
 * Covers how the app starts under Robolectric. The Start button opens the splash, which after
 * three seconds opens home with RAM figures in its intent and saves the app list. Home then shows
 * the RAM and storage arcs and swaps fragments in its tab frame. Setup fakes 4 GiB of RAM with 1
 * GiB free, which gives 75 used out of 100 and a total of "4 GB". The splash timer runs off the
 * main looper, so the tests wait with real sleeps. HomeActivity.toolbarTitle and
 * AppUtils.isHomeTab are static state that the tests read right after tab clicks.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.bottomtab.AppUsageFragment;
import sta.phonecleaner.appcleanbooster.masterbattry.bottomtab.FreeUpSpaceFragment;
import sta.phonecleaner.appcleanbooster.masterbattry.bottomtab.HomeFragment;
import sta.phonecleaner.appcleanbooster.masterbattry.circleProgress.ArcProgress;

/** The way a user starts the app: Start, the splash, and the home screen with its tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void deviceHasFourGigabytesOfRamWithOneFree() {
        // (4 − 1) / 4 = 75 % used, the figure behind the "75" extra and the arc's progress below.
        TestDevice.ram(context, 4L << 30, 1L << 30);
    }

    @Test
    public void startOpensTheSplashWhichSavesTheAppsAndOpensHomeAfterThreeSeconds() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_start).performClick();
        Intent toSplash = shadowOf(start).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        // The time is taken before the splash is built, so the check below measures the full delay
        // of at least 3000 ms.
        long shown = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        // The splash timer runs on its own thread for 3 s.
        for (int waited = 0; waited < 10000 && shadowOf(splash).peekNextStartedActivity() == null; waited += 100) {
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - shown >= 3000);
        Intent toHome = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        // "75" is the used share of RAM as a string: 3 of 4 GiB.
        assertEquals("75", toHome.getStringExtra("ramsaveSize"));
        assertEquals("4 GB", toHome.getStringExtra("TOTRAM"));
        assertTrue(splash.isFinishing());
        // The splash stores SAVED_APPS before it leaves.
        assertNotNull(new PreferenceStore(context).getString("SAVED_APPS"));
    }

    @Test
    public void aSplashLeftAndReopenedWhileItsStatsLoadSlowlyOpensHomeOnceWithThem() throws Exception {
        List<Runnable> loads = new ArrayList<>();
        // Every AsyncTask body goes into loads instead of running, so the stats stay loading until
        // the test runs them by hand.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_start).performClick();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(start).getNextStartedActivity()).setup();
        // The user leaves and comes back within the three seconds; the stats are still loading.
        splash.pause().resume();
        Thread.sleep(3500);
        // 3.5 s is past the timer, yet nothing has started: home waits for the stats.
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());

        for (Runnable load : loads) {
            load.run();
        }
        for (int waited = 0; waited < 5000 && shadowOf(splash.get()).peekNextStartedActivity() == null; waited += 100) {
            Thread.sleep(100);
        }
        // An extra half second after the first start gives a second start time to appear. The null
        // check below proves home opened only once.
        Thread.sleep(500);
        Intent toHome = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals("4 GB", toHome.getStringExtra("TOTRAM"));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void homeShowsTheRamAndStorageArcsAndTheDeviceModel() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(currentPage(home) instanceof HomeFragment);
        // Reads the arc's private progress field: 75 is the RAM percentage used.
        assertEquals(75, arcField(home.findViewById(R.id.arc_ram), "progress"));
        // The storage arc's bottom text holds a " / " pair, such as used over total storage.
        assertTrue(((String) arcField(home.findViewById(R.id.arc_space), "bottomText")).contains(" / "));
        // The model line may carry a prefix, so only its ending is compared with Build.MODEL.
        assertTrue(((TextView) home.findViewById(R.id.tv_device_model)).getText().toString().endsWith(Build.MODEL));
        // toolbarTitle is static, so it is read from the class, not from the activity.
        assertEquals(context.getString(R.string.app_name), HomeActivity.toolbarTitle.getText().toString());
    }

    @Test
    public void theTabBarReplacesThePageAndTheTitleFollows() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.linear_security).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentPage(home) instanceof AppUsageFragment);
        assertEquals("Security", HomeActivity.toolbarTitle.getText().toString());

        home.findViewById(R.id.linear_freeup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentPage(home) instanceof FreeUpSpaceFragment);
        assertEquals("More Space", HomeActivity.toolbarTitle.getText().toString());
        assertEquals(home.getResources().getColor(R.color.colorPrimary),
                ((TextView) home.findViewById(R.id.tv_freeup)).getCurrentTextColor());
        assertEquals(home.getResources().getColor(R.color.tab_btn_txt),
                ((TextView) home.findViewById(R.id.tv_security)).getCurrentTextColor());

        home.findViewById(R.id.linear_toolbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Tools tab shows an AppUsageFragment, the same class as the Security tab, with only
        // the title telling them apart.
        assertTrue(currentPage(home) instanceof AppUsageFragment);
        assertEquals("Tools", HomeActivity.toolbarTitle.getText().toString());
        // The tab bar and one page: a switch replaces the page.
        assertEquals(2, home.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theToolsTabStraightFromHomeIsNoLongerTheHomeTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The flag is static and is true right after home is set up.
        assertTrue(AppUtils.isHomeTab);
        home.findViewById(R.id.linear_toolbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppUtils.isHomeTab);
    }

    private static Fragment currentPage(HomeActivity home) {
        // frame_tab is the container the tabs replace, so the fragment found there is the page now
        // shown.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_tab);
    }

    /** What the arc draws: ArcProgress keeps it in its own fields. */
    private static Object arcField(Object arc, String name) throws Exception {
        // Reflection on a private field: renaming a field in ArcProgress makes this throw
        // NoSuchFieldException. setAccessible lifts the private access check.
        java.lang.reflect.Field field = ArcProgress.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(arc);
    }
}
