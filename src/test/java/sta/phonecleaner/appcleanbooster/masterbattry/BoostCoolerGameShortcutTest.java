/*
 * Starts phone boost, the CPU cooler, the game booster and the home-screen shortcuts from the home
 * screen. Each test then checks the results through Robolectric shadows: the last killed
 * background package, the stored last-boost time, the result intents started and the shortcut
 * broadcasts sent. Every AsyncTask's background runnable is captured into backgroundWork instead
 * of run, so a test can change the free RAM before finishBoost runs the kills. Apps are installed
 * with launcher entries by install. LauncherFavorites answers the launcher's favorites query from
 * static rows, so a shortcut can be made to count as already present.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.cpucooler.CpuFanAnimation;
import sta.phonecleaner.appcleanbooster.masterbattry.gamebooster_moduel.GamebossterActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.shortcuts.OneTapBoost;

/** Phone boost, the CPU cooler, the game booster and the two home-screen shortcuts, from where a user starts them. */
@RunWith(RobolectricTestRunner.class)
public class BoostCoolerGameShortcutTest {
    /**
     * Action of the launcher broadcast that asks it to add a home-screen shortcut.
     */
    private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    /**
     * Used to install the fake apps and launcher entries the screens list and kill.
     */
    private final ShadowPackageManager packages = shadowOf(context.getPackageManager());

    /** Background work waits for the test, so the RAM can change while the boost runs. */
    private final List<Runnable> backgroundWork = new ArrayList<>();

    @Before
    public void deviceHasFourGigabytesOfRamWithOneFree() {
        // 1L << 30 is 1 GiB free of 4 GiB total.
        useRam(1L << 30);
        // Each AsyncTask's background part goes into backgroundWork, and it runs only when
        // finishBoost runs it.
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
    }

    @Test
    public void phoneBoostCardKillsTheBackgroundAppsStoresTheTimeAndShowsTheFreedMemory() {
        install("com.example.chat", 0, 0);
        HomeActivity home = home();
        home.findViewById(R.id.rl_phone_boost).performClick();
        OneTapBoost boost = Robolectric.buildActivity(OneTapBoost.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // 3L << 29 is 1.5 GiB free, 512 MB more than the 1 GiB at start, and that difference is
        // the "512 MB" reported.
        useRam(3L << 29); // the kills free half a gigabyte
        Intent result = finishBoost(boost);

        // The shadow returns the last package passed to killBackgroundProcesses.
        assertEquals("com.example.chat", shadowOf(activityManager).getBackgroundPackage());
        long stored = Long.parseLong(new PreferenceStore(context).getString(PreferenceStore.LAST_BOOST_KEY));
        // The stored value is epoch milliseconds, here from less than a minute ago.
        assertTrue(System.currentTimeMillis() - stored < 60000);
        assertEquals(CpuCoolerResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("BOOST", result.getStringExtra("TYPE"));
        assertEquals("512 MB", result.getStringExtra("DATA"));
        // The outer ring is drawn at half the screen width, the inner one at 40 %.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width / 2, bitmapWidth(boost, R.id.onetapcircleout));
        assertEquals(width * 40 / 100, bitmapWidth(boost, R.id.onetapcirclein));
    }

    @Test
    public void cpuCoolerCardCountsThenShowsTheTemperatureAndCpuUse() throws Exception {
        AppConstants.lastTemperature = "45\u2103"; // the reading the splash leaves
        HomeActivity home = home();
        home.findViewById(R.id.rl_social_cleaner).performClick();
        CpuFanAnimation fan = Robolectric.buildActivity(CpuFanAnimation.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Advances the looper clock past the fan animation so the screen starts its result.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        Intent toResult = shadowOf(fan).getNextStartedActivity();
        assertEquals("COOLER", toResult.getStringExtra("TYPE"));
        // At 45 °C the result carries the normal-temperature text.
        assertEquals(context.getString(R.string.normaltemp), toResult.getStringExtra("DATA"));

        CpuCoolerResultActivity result = Robolectric.buildActivity(CpuCoolerResultActivity.class, toResult).setup().get();
        assertEquals("45", ((TextView) result.findViewById(R.id.cpucollerfirst_temp)).getText().toString());
        result.onBackPressed();
        // The screen keeps the reading it shows; a second cooling shows the same number.
        result = Robolectric.buildActivity(CpuCoolerResultActivity.class, toResult).setup().get();
        assertEquals("45", ((TextView) result.findViewById(R.id.cpucollerfirst_temp)).getText().toString());
        // CPU use is sampled from /proc/stat 3 s after the screen shows.
        Thread.sleep(3600);
        shadowOf(Looper.getMainLooper()).idle();
        String usage = ((TextView) result.findViewById(R.id.cpucoolerfirst_usage)).getText().toString();
        // A window in which /proc/stat counts no tick shows NaN, as the screen's comment says.
        assertTrue(usage, usage.matches("\\d{2,3}|NaN"));
        result.onBackPressed();

        // Closed from its toolbar, the screen stops sampling the CPU.
        Set<Thread> timers = TestDevice.timerThreads();
        ActivityController<CpuCoolerResultActivity> closed = Robolectric.buildActivity(CpuCoolerResultActivity.class, toResult).setup();
        closed.get().findViewById(R.id.iv_backs).performClick();
        assertTrue(closed.get().isFinishing());
        // Drives the rest of the lifecycle, since isFinishing alone does not run onDestroy.
        closed.pause().stop().destroy();
        TestDevice.assertTimersEnded(timers);
    }

    @Test
    public void gameBoosterListsTheGamesAndATapFreesMemoryAndStartsTheGame() {
        // Racer counts as a game by category, chess by the legacy FLAG_IS_GAME flag, and notes by
        // neither, so two games are listed.
        install("com.example.racer", 0, ApplicationInfo.CATEGORY_GAME);
        install("com.example.chess", ApplicationInfo.FLAG_IS_GAME, ApplicationInfo.CATEGORY_UNDEFINED);
        install("com.example.notes", 0, ApplicationInfo.CATEGORY_PRODUCTIVITY);
        HomeActivity home = home();
        home.findViewById(R.id.tv_tempreture).performClick();
        GamebossterActivity booster = Robolectric.buildActivity(GamebossterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView games = (ListView) booster.findViewById(R.id.game_list);
        assertEquals(2, games.getAdapter().getCount());
        // The list order is not fixed, so the chess position is found from the adapter's
        // package-name items.
        int chess = "com.example.chess".equals(games.getAdapter().getItem(0)) ? 0 : 1;
        // Clicks the item without a view; the listener only needs the position.
        games.performItemClick(null, chess, chess);

        Intent launched = shadowOf(booster).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.chess", "com.example.chess.Main"), launched.getComponent());
        // Every other app is killed; the notes app was installed last, so it is killed last.
        assertEquals("com.example.notes", shadowOf(activityManager).getBackgroundPackage());
        // The game booster also records a boost time.
        assertTrue(new PreferenceStore(context).getString(PreferenceStore.LAST_BOOST_KEY) != null);
    }

    @Test
    public void theDrawerItemsSendTheShortcutOnceAndItsIntentBoosts() {
        // The rows are static and outlive a test, so they are cleared first.
        LauncherFavorites.rows.clear();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        // Resolves the home intent to the fake launcher, whose package gives the ".settings"
        // authority registered on the next line.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        // Registers the favorites provider under the authority the shortcut code queries.
        Robolectric.buildContentProvider(LauncherFavorites.class).create("com.example.launcher.settings");
        HomeActivity home = home();

        home.findViewById(R.id.nav_privatebrowser).performClick();
        Intent browser = lastShortcutBroadcast("Private Browsing");
        // The shortcut target is exported, so the launcher is able to start it.
        assertTrue(context.getPackageManager().resolveActivity(browser, 0).activityInfo.exported);

        home.findViewById(R.id.nav_onetabboost).performClick();
        Intent boost = lastShortcutBroadcast("1-Tap Boost");
        assertEquals(OneTapBoost.class.getName(), boost.getComponent().getClassName());
        assertTrue(context.getPackageManager().resolveActivity(boost, 0).activityInfo.exported);
        assertEquals("Shortcut created successfully.", ShadowToast.getTextOfLatestToast());
        // The launcher keeps it; a second tap finds it and sends nothing.
        LauncherFavorites.rows.add(new String[]{"1-Tap Boost", boost.toUri(0)});
        // Counts broadcasts so far; the second tap must add none.
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        home.findViewById(R.id.nav_onetabboost).performClick();
        assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertEquals("Shortcut already created.", ShadowToast.getTextOfLatestToast());

        // Started from the shortcut intent, the boost runs the full flow and opens the result
        // screen.
        OneTapBoost fromShortcut = Robolectric.buildActivity(OneTapBoost.class, boost).setup().get();
        assertEquals("BOOST", finishBoost(fromShortcut).getStringExtra("TYPE"));
    }

    @Test
    public void aSecondBoostWithinTheIntervalOnlySaysJustBoosted() {
        install("com.example.chat", 0, 0);
        // A boost one minute ago counts as recent.
        String lastBoost = "" + (System.currentTimeMillis() - 60000);
        new PreferenceStore(context).putString(PreferenceStore.LAST_BOOST_KEY, lastBoost);
        HomeActivity home = home();
        home.findViewById(R.id.arc_ram).performClick();
        OneTapBoost boost = Robolectric.buildActivity(OneTapBoost.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Just boosted! Your device is in good health", ShadowToast.getTextOfLatestToast());
        // No result screen is started and the boost screen closes itself.
        assertNull(finishBoost(boost));
        assertTrue(boost.isFinishing());
        // Nothing is killed and the time of the last real boost stays.
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        assertEquals(lastBoost, new PreferenceStore(context).getString(PreferenceStore.LAST_BOOST_KEY));
    }

    @Test
    public void leavingTheCoolerWithBackOpensNoResultLater() {
        HomeActivity home = home();
        home.findViewById(R.id.rl_social_cleaner).performClick();
        CpuFanAnimation fan = Robolectric.buildActivity(CpuFanAnimation.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Leaves after 3 s of the animation, then advances well past its end to catch a late
        // start.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        fan.onBackPressed();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertNull(shadowOf(fan).getNextStartedActivity());
    }

    @Test
    public void withNoGameInstalledTheBoosterSaysSo() {
        install("com.example.notes", 0, ApplicationInfo.CATEGORY_PRODUCTIVITY);
        // Opened directly, with only a non-game app installed.
        GamebossterActivity booster = Robolectric.buildActivity(GamebossterActivity.class).setup().get();
        assertEquals(0, ((ListView) booster.findViewById(R.id.game_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, booster.findViewById(R.id.tv_no_games).getVisibility());
    }

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the home screen's delayed startup work before any click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return home;
    }

    private void useRam(long free) {
        TestDevice.ram(context, 4L << 30, free);
    }

    /** Runs the boost's background kills, then lets the five-second animation run out. */
    private Intent finishBoost(OneTapBoost boost) {
        // Runs the captured kills only now, after the test has set the RAM for after the boost.
        for (Runnable work : backgroundWork) {
            work.run();
        }
        backgroundWork.clear();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return shadowOf(boost).getNextStartedActivity();
    }

    private static int bitmapWidth(OneTapBoost boost, int id) {
        // The ring images are set as bitmaps, so their pixel widths can be read.
        return ((BitmapDrawable) ((ImageView) boost.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    /** An installed app with a launcher entry; category needs Oreo or later. */
    private void install(String packageName, int flags, int category) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.category = category;
        // Gives the app a label without string resources.
        info.applicationInfo.nonLocalizedLabel = packageName;
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // A Main activity with a MAIN/LAUNCHER filter makes the app launchable, and the game
        // booster starts that component.
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    private static Intent lastShortcutBroadcast(String label) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The shortcut request is taken to be the most recent broadcast.
        Intent install = sent.get(sent.size() - 1);
        assertEquals(INSTALL_SHORTCUT, install.getAction());
        assertEquals(label, install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The duplicate extra is false, asking the launcher not to add a second copy.
        assertEquals(false, install.getBooleanExtra("duplicate", true));
        assertTrue(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) != null);
        // Returns the intent the shortcut opens, so the caller can check or launch it.
        return install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    /** The home-screen launcher's favorites table, as the device's launcher answers it. */
    public static class LauncherFavorites extends ContentProvider {
        /**
         * Shared by the provider instance and the tests, which add or clear rows directly.
         */
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"title", "intent"});
            for (String[] row : rows) {
                // The selection arguments are read as the title, then the intent URI, and a row
                // matches only when both are equal.
                if (row[0].equals(args[0]) && row[1].equals(args[1])) {
                    cursor.addRow(row);
                }
            }
            // An empty cursor tells the caller the shortcut is not on the home screen yet.
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
