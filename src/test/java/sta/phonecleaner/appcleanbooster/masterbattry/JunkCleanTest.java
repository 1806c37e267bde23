/*
 * Drives the junk cleaner end to end under Robolectric. Before each test, shared external storage
 * gets an app cache, a log, an APK and an empty folder, and the package manager gets an installed
 * app with a system cache. The helpers scan, clean and awaitNext pass intents from one activity to
 * the next: each test reads the intent a screen started and builds the next activity from it,
 * along the path home card, scan, junk list, delete animation, result. The scan leaves its groups
 * in FreeAndroidCleaner's singleton, and the clean leaves a time in PreferenceStore under
 * "junccleantime". The home card reads that time to choose between a new scan and the
 * already-clean result.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.ScanResult;

/** The junk cleaner: the scan from its starters, the clean, the result, the caches left to the user and the cancel. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {
    /**
     * The Robolectric application context, shared by PreferenceStore, the package manager shadow
     * and every activity the tests build.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Root of every fixture file. One test empties it with cleanDirectory, so nothing else should
     * be kept under it.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * Fixture files created fresh before each test. The tests decide which of them a clean deleted
     * by checking whether they still exist.
     */
    private File appCache;
    private File log;
    private File apk;
    private File emptyFolder;

    @Before
    public void deviceWithJunk() throws Exception {
        // 4L << 30 is 4 × 2^30 bytes and 1L << 30 is 2^30 bytes: 4 GiB of total and 1 GiB of free
        // memory, the same figures LaunchTest passes.
        TestDevice.ram(context, 4L << 30, 1L << 30);

        // An installed app with 40 KB of cache that only Settings can clear.
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        mail.versionName = "1.0";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        mail.applicationInfo.nonLocalizedLabel = "Mail";
        // FLAG_INSTALLED makes the shadow package manager report the package as installed, so the
        // scan sees it.
        mail.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(mail.packageName);
        // 40 × 1024 = 40960 bytes, which the cache screen shows as "40 KB" and which stays out of
        // the "150 KB" freed by the clean.
        stats.cacheSize = 40 * 1024;
        // Registering the stats together with the package is what lets the scan read a cache size
        // for it.
        shadowOf(context.getPackageManager()).addPackage(mail, stats);

        // 100 × 1024 bytes inside the app's cache folder. This is the 100 KB that the clean counts
        // in its result.
        appCache = file("Android/data/com.example.mail/cache/images/a.img", 100 * 1024);
        log = file("Logs/run.log", 50 * 1024);
        // archive also maps this path to a PackageInfo, so the package manager can parse the file
        // as an APK.
        apk = archive("Download/game.apk", "com.example.game", 30 * 1024);
        // A folder left with no content, which the first test expects the clean to remove.
        emptyFolder = new File(storage, "Old");
        emptyFolder.mkdirs();
    }

    @Test
    public void homeCardScansThenTheCleanDeletesTheCheckedJunkAndShowsTheSizeFreed() throws Exception {
        // A 1 KB user file in the same Logs folder as run.log. It must survive the clean even
        // though its name ends in "log".
        File changelog = file("Logs/changelog", 1024);
        // A snapshot of the timer threads taken before any screen runs, so assertTimersEnded can
        // judge only the threads started afterwards.
        Set<Thread> timers = TestDevice.timerThreads();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Five seconds of main-looper time let the home screen's delayed work finish before the
        // card is clicked.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        home.findViewById(R.id.rl_junk_cleaner).performClick();
        Intent toScan = shadowOf(home).getNextStartedActivity();
        assertEquals(JunkScanActivity.class.getName(), toScan.getComponent().getClassName());

        Intent toList = scan(toScan);
        // No REDIRECTNOTI extra was put on the intent to the scan, so the list intent carries
        // false.
        assertFalse(toList.getBooleanExtra("REDIRECTNOTI", false));
        Intent toResult = clean(toList);

        assertFalse(appCache.exists());
        assertFalse(log.exists());
        // A user's file beside the log is no junk: its name only ends in "log".
        assertTrue(changelog.exists());
        assertFalse(emptyFolder.exists());
        // The APK group starts unchecked, so a clean with the default selection leaves the
        // archive. The second test checks one APK by tapping it.
        assertTrue(apk.exists());
        // The animation sampled the CPU while it ran, and stopped when it closed.
        TestDevice.assertTimersEnded(timers);
        assertEquals(CpuCoolerResultActivity.class.getName(), toResult.getComponent().getClassName());
        assertEquals("JUNK", toResult.getStringExtra("TYPE"));
        // 100 KB app cache + 50 KB log; the 40 KB system cache is left to Settings.
        assertEquals("150 KB", toResult.getStringExtra("DATA"));
        assertEquals(1, AppConstants.largeFiles.size());
        // This stored time is what the two interval tests set by hand to steer the home card.
        assertNotNull(new PreferenceStore(context).getString("junccleantime"));
    }

    @Test
    public void theCleanTakesWhatTheTapsOnRowsAndGroupChecksLeaveSelected() throws Exception {
        // A second archive of 20 KB, so the APK group holds two rows and only one of them gets
        // checked.
        File chess = archive("Download/chess.apk", "com.example.chess", 20 * 1024);
        JunkDeleteScreen list = Robolectric.buildActivity(JunkDeleteScreen.class, scan(new Intent(context, JunkScanActivity.class))).setup().get();
        ExpandableListView junkList = (ExpandableListView) list.findViewById(R.id.junk_exp_lv);
        // Two seconds of looper time lay out the list's rows, so row() can find them among the
        // laid-out children.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // A tap on the mail cache's row unchecks it; a tap beside the check box of the temp files
        // then unchecks that group with its log folder.
        tap(row(junkList, R.id.junklistitemapp, "Mail").findViewById(R.id.checkcontainer));
        tap(row(junkList, R.id.tvjunkname, "Temp Files").findViewById(R.id.grp_checkcontainer));
        // Three taps check one of two APKs; the other groups stay as they were.
        junkList.expandGroup(3);
        junkList.setSelectedGroup(3);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The row starts unchecked, so taps go unchecked → checked → unchecked → checked. Any odd
        // number of taps leaves chess.apk selected, and any even number would leave it unselected.
        for (int i = 0; i < 3; i++) {
            tap(row(junkList, R.id.junklistitemapp, "com.example.chess").findViewById(R.id.checkcontainer));
        }
        list.findViewById(R.id.junkclean_btn).performClick();

        assertEquals(JunkDeleteAnimationScreen.class.getName(), awaitNext(list).getComponent().getClassName());
        // Unchecking the mail row spared the app cache, and unchecking the temp group spared
        // run.log, while the checked chess.apk is deleted.
        assertTrue(appCache.exists());
        assertTrue(log.exists());
        assertFalse(chess.exists());
        assertTrue(apk.exists());
    }

    @Test
    public void withinTheIntervalOfTheLastCleanTheCardShowsAlreadyClean() {
        // A last clean time of now falls inside AppConstants.junkCleanInterval, so the card skips
        // the scan.
        new PreferenceStore(context).putString("junccleantime", "" + System.currentTimeMillis());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        home.findViewById(R.id.rl_junk_cleaner).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CpuCoolerResultActivity.class.getName(), next.getComponent().getClassName());
        // "JUNK_ALLREADY" is the TYPE value the result screen receives when the last clean falls
        // within the interval.
        assertEquals("JUNK_ALLREADY", next.getStringExtra("TYPE"));
    }

    @Test
    public void theResultLinksToTheCachesThatNeedTheUserEachOpeningItsSettingsPage() throws Exception {
        // This run starts the scan with REDIRECTNOTI set, and the result message then links to the
        // caches the user must clear.
        Intent toResult = clean(scan(new Intent(context, JunkScanActivity.class).putExtra("REDIRECTNOTI", true)));
        CpuCoolerResultActivity result = Robolectric.buildActivity(CpuCoolerResultActivity.class, toResult).setup().get();
        TextView message = (TextView) result.findViewById(R.id.tv_resultmessage);
        message.performClick();
        Intent toCaches = shadowOf(result).getNextStartedActivity();
        assertEquals(CacheDeleteScreen.class.getName(), toCaches.getComponent().getClassName());

        CacheDeleteScreen caches = Robolectric.buildActivity(CacheDeleteScreen.class, toCaches).setup().get();
        ListView list = (ListView) caches.findViewById(R.id.cache_list);
        // One row only, because the mail app's system cache is the sole cache the clean could not
        // delete.
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Mail", ((TextView) row.findViewById(R.id.junklistitemapp)).getText().toString());
        assertEquals("40 KB", ((TextView) row.findViewById(R.id.junklistitemsize)).getText().toString());
        // A tap on a row opens the app details page of the system Settings, with a "package:" URI
        // naming the app.
        list.performItemClick(row, 0, 0);
        Intent settings = shadowOf(caches).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.example.mail"), settings.getData());
    }

    @Test
    public void continuingPastTheCancelQuestionGoesHomeFromTheNotificationElseBack() throws Exception {
        JunkDeleteScreen fromNotification = Robolectric.buildActivity(JunkDeleteScreen.class,
                scan(new Intent(context, JunkScanActivity.class).putExtra("REDIRECTHOME", true))).setup().get();
        // The notification path sets REDIRECTHOME, and continuing past the cancel dialog then
        // starts HomeActivity.
        continueAfterBack(fromNotification);
        assertEquals(HomeActivity.class.getName(), shadowOf(fromNotification).getNextStartedActivity().getComponent().getClassName());

        JunkDeleteScreen fromHome = Robolectric.buildActivity(JunkDeleteScreen.class,
                scan(new Intent(context, JunkScanActivity.class))).setup().get();
        continueAfterBack(fromHome);
        // Without REDIRECTHOME, continuing finishes the list and starts nothing, which returns the
        // user to the previous screen.
        assertTrue(fromHome.isFinishing());
        assertEquals(null, shadowOf(fromHome).getNextStartedActivity());
    }

    @Test
    public void theScanFillsEveryGroupNameEvenEmptyAndTheListShowsTheShortArrayFromAndroidSeven() throws Exception {
        // Removes the setup files, so the mail app's 40 KB system cache is the only junk left.
        FileUtils.cleanDirectory(storage);
        Intent toList = scan(new Intent(context, JunkScanActivity.class));
        HashMap<String, ArrayList<ScanResult>> groups = FreeAndroidCleaner.getInstance().appGroups;
        String[] names = context.getResources().getStringArray(R.array.junkmodules);
        // Every name in junkmodules is a key in appGroups, even when its list is empty:
        // names.length keys for names.length names.
        assertEquals(names.length, groups.size());
        for (int i = 0; i < names.length; i++) {
            // Only the system cache of the installed app is left.
            assertEquals(names[i], i == 1 ? 1 : 0, groups.get(names[i]).size());
        }

        JunkDeleteScreen list = Robolectric.buildActivity(JunkDeleteScreen.class, toList).setup().get();
        ExpandableListView junkList = (ExpandableListView) list.findViewById(R.id.junk_exp_lv);
        // The list builds its groups from junkmodulesaboveseven, not junkmodules. Its group count
        // and the title at index 4 must match that array.
        String[] shown = context.getResources().getStringArray(R.array.junkmodulesaboveseven);
        assertEquals(shown.length, junkList.getExpandableListAdapter().getGroupCount());
        assertEquals(shown[4], junkList.getExpandableListAdapter().getGroup(4));
    }

    @Test
    public void theCardScansAgainOnceTheIntervalHasPassed() {
        // One second past the interval: now − junkCleanInterval − 1000 ms, which is old enough for
        // the card to scan again.
        new PreferenceStore(context).putString("junccleantime", "" + (System.currentTimeMillis() - AppConstants.junkCleanInterval - 1000));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        home.findViewById(R.id.rl_junk_cleaner).performClick();
        assertEquals(JunkScanActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the scan screen until it opens the junk list, and returns that intent. */
    private Intent scan(Intent toScan) throws Exception {
        JunkScanActivity scan = Robolectric.buildActivity(JunkScanActivity.class, toScan).setup().get();
        Intent toList = awaitNext(scan);
        assertEquals(JunkDeleteScreen.class.getName(), toList.getComponent().getClassName());
        // The scan screen finishes itself once it has opened the list, so back never returns to
        // it.
        assertTrue(scan.isFinishing());
        return toList;
    }

    /** Presses Clean on the junk list and follows the animation to the result screen's intent. */
    private Intent clean(Intent toList) throws Exception {
        JunkDeleteScreen list = Robolectric.buildActivity(JunkDeleteScreen.class, toList).setup().get();
        list.findViewById(R.id.junkclean_btn).performClick();
        // Clean starts the animation screen, possibly after work off the main thread, so awaitNext
        // polls for the start.
        Intent toAnimation = awaitNext(list);
        assertEquals(JunkDeleteAnimationScreen.class.getName(), toAnimation.getComponent().getClassName());
        ActivityController<JunkDeleteAnimationScreen> animation = Robolectric.buildActivity(JunkDeleteAnimationScreen.class, toAnimation).setup();
        // Three seconds of looper time let the animation run through and start the result screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent toResult = shadowOf(animation.get()).getNextStartedActivity();
        // It has finished; the system destroys it.
        animation.pause().stop().destroy();
        return toResult;
    }

    private static Intent awaitNext(Activity activity) throws Exception {
        // Polls for up to 20000 ms in 50 ms steps (400 rounds), idling the main looper each round
        // so work posted from background threads runs. peek leaves the intent in place; the get
        // below removes it.
        for (int waited = 0; waited < 20000 && shadowOf(activity).peekNextStartedActivity() == null; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The shown row of the list whose text view textId reads text. */
    private static View row(ExpandableListView list, int textId, String text) {
        // Only laid-out children are searched, so a row scrolled out of view or inside a collapsed
        // group is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(textId);
            if (label != null && text.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test with the text it looked for, rather than returning null to a click.
        throw new AssertionError("no row " + text);
    }

    /** A finger's tap near the top left corner of the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Coordinates (1, 1) are in the view's own space, inside its top left corner. The up event
        // follows 50 ms after the down, which makes a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // 100 ms of looper time lets the click handlers and any list refresh run before the next
        // tap.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void continueAfterBack(JunkDeleteScreen screen) {
        screen.onBackPressed();
        // Back on the list shows the cancel question, which is the most recent dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_countinue).performClick();
    }

    /** An APK file of the given size that the package manager reads as the given package. */
    private File archive(String path, String packageName, int size) throws Exception {
        File apk = file(path, size);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Maps this path to the given PackageInfo, so parsing the archive returns the chosen
        // package name.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        return apk;
    }

    private File file(String path, int size) throws Exception {
        File file = new File(storage, path);
        // Creates missing parent folders, such as Android/data/…/cache/images, before the file is
        // opened.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The content is all zero bytes; only the length matters to the scan and to the sizes it
        // reports.
        out.write(new byte[size]);
        out.close();
        return file;
    }
}
