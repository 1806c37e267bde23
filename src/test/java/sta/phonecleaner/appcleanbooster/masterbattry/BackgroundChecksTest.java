/*
 * Runs the background notification checks the way the alarm does. It schedules and fires the
 * alarm, starts NotificationIntentService from the resulting intent, and waits until the service
 * stops itself with start id 1. A stored PRIORITY picks which check goes first, and each test
 * asserts both the notification id posted and where its content intent leads. Setup leaves the app
 * in the background with healthy battery and memory and a 1 MB cache, so only the condition a test
 * adds should produce a notification.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppStateManager;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.DuplicatesScreen;
import sta.phonecleaner.appcleanbooster.masterbattry.shortcuts.OneTapBoost;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.SpaceManagerActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.NotificationAlarmScheduler;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.NotificationIntentService;

/** NotificationIntentService as its alarm starts it: one check a run, in PRIORITY order. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundChecksTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Seeds and reads the preferences the service uses, such as PRIORITY and the per-check
     * switches.
     */
    private final PreferenceStore prefs = new PreferenceStore(context);

    @Before
    public void appInTheBackgroundWithItsSwitchesOnAndLittleToReport() {
        // Screens that earlier tests of this sandbox left started are stopped.
        while (AppStateManager.getInstance().isAppInForeground()) {
            // Called until the foreground flag clears, because a foreground app silences every
            // notification, as the last test shows.
            AppStateManager.getInstance().onActivityStopped(null);
        }
        PreferenceStore.markAppOpened(context);
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 80% battery and 50% memory use keep both of those checks quiet unless a test changes
        // them.
        battery(80);
        ram(50);
        installAppWithCache(1L << 20);
    }

    @Test
    public void junkOverFiftyMegabytesPostsTheJunkNotificationThatOpensTheJunkScan() throws Exception {
        // 60 MB of cache is over the 50 MB junk threshold, while setup's 1 MB is not.
        installAppWithCache(60L << 20);
        runChecksFromTheAlarm();
        Intent opened = open(500);
        assertEquals(JunkScanActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("FROMNOTI", false));
        // After the junk notice, PRIORITY moves on to 1, so the next run starts at memory.
        assertEquals(1, prefs.getInt("PRIORITY"));
    }

    @Test
    public void memorySeventyPercentUsedPostsTheBoostNotification() throws Exception {
        ram(70);
        runChecksFromTheAlarm();
        // Junk is under the threshold, so no id 500; memory posts id 600 instead and PRIORITY
        // advances to 2.
        assertNull(notification(500));
        Intent opened = open(600);
        assertEquals(OneTapBoost.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("FROMNOTIFICATION", false));
        assertEquals(2, prefs.getInt("PRIORITY"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void moreThanTenDuplicatePhotosPostTheDuplicatesNotification() throws Exception {
        prefs.putInt("PRIORITY", 2);
        // Registers the media provider class from DuplicatePhotosTest under the media authority,
        // so the duplicate scan reads the rows inserted below.
        Robolectric.setupContentProvider(DuplicatePhotosTest.MediaStoreStandIn.class, "media");
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // Twelve identical blue JPEGs make one original and eleven duplicates, the count asserted
        // below.
        for (int copy = 0; copy < 12; copy++) {
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/copy" + copy + ".jpg");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("_display_name", file.getName());
            row.put("_size", file.length());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        runChecksFromTheAlarm();
        Intent opened = open(300);
        assertEquals(DuplicatesScreen.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("FROMNOTIFICATION", false));
        assertEquals(11, FreeAndroidCleaner.getInstance().appCategory.duplicateCount);
    }

    @Test
    public void storageOverEightyFourPercentUsedPostsTheSpaceNotification() throws Exception {
        prefs.putInt("PRIORITY", 3);
        // A full memory card at the first place the check looks for one.
        File card = new File("/mnt/4703-12FD");
        assertTrue(card.mkdirs() || card.isDirectory());
        // Integer.MAX_VALUE blocks with none free means 100% used, over 84%; the directory is
        // deleted afterwards so later tests see no card.
        ShadowStatFs.registerStats(card, Integer.MAX_VALUE, 0, 0);
        try {
            runChecksFromTheAlarm();
        } finally {
            card.delete();
        }
        Intent opened = open(800);
        assertEquals(SpaceManagerActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("REDIRECTNOTI", false));
        // After the last check, PRIORITY wraps to 0, back to junk.
        assertEquals(0, prefs.getInt("PRIORITY"));
    }

    @Test
    public void aRunWithNothingToReportTriesEachCheckOnceAndRemindsOfAnOldJunkClean() throws Exception {
        // Starting at memory with the storage check off, no check finds anything, and a junk clean
        // 49 hours old yields the single reminder, id 999.
        prefs.putInt("PRIORITY", 1);
        prefs.putBoolean("NOTI_SPACE", false);
        prefs.putString("LASTTIMEJUNKCLEANED", "" + (System.currentTimeMillis() - 49 * 3600 * 1000L));
        runChecksFromTheAlarm();
        assertEquals(1, shadowOf(notificationManager()).size());
        assertEquals(JunkScanActivity.class.getName(), open(999).getComponent().getClassName());
    }

    @Test
    public void aSwitchedOffCheckIsSkippedForTheNext() throws Exception {
        installAppWithCache(60L << 20);
        ram(80);
        // With junk switched off, its 60 MB goes unreported and the run moves on to memory at 80%.
        prefs.putBoolean("NOTI_JUNK", false);
        runChecksFromTheAlarm();
        assertNull(notification(500));
        assertEquals(OneTapBoost.class.getName(), open(600).getComponent().getClassName());
    }

    @Test
    public void withNoAppToSizeTheJunkCheckEndsAndHandsOver() throws Exception {
        // With the test app and the app's own package removed, the junk check has nothing to size
        // and must still hand over to memory.
        shadowOf(context.getPackageManager()).removePackage("com.example.notes");
        shadowOf(context.getPackageManager()).removePackage(context.getPackageName());
        ram(80);
        runChecksFromTheAlarm();
        assertEquals(OneTapBoost.class.getName(), open(600).getComponent().getClassName());
    }

    @Test
    public void batteryAtFifteenPercentOrTheAppInFrontPostsNothing() throws Exception {
        installAppWithCache(60L << 20);
        ram(80);
        // 15% battery silences every check, even though junk and memory both qualify.
        battery(15);
        runChecksFromTheAlarm();
        assertEquals(0, shadowOf(notificationManager()).size());

        battery(80);
        // A started screen puts the app in the foreground, which also silences the run; the screen
        // is stopped afterwards so later tests start in the background.
        ActivityController<NotificationSettings> screen = Robolectric.buildActivity(NotificationSettings.class).setup();
        runChecksFromTheAlarm();
        screen.pause().stop();
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    private void runChecksFromTheAlarm() throws Exception {
        // Schedules the real alarm and fires the earliest one, which must start
        // NotificationIntentService.
        new NotificationAlarmScheduler().scheduleNotificationAlarm(context);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(NotificationIntentService.class.getName(), started.getComponent().getClassName());
        // Start id 1; the wait below ends when the service calls stopSelf with that id, within 20
        // s.
        ServiceController<NotificationIntentService> service = Robolectric.buildService(NotificationIntentService.class, started).create().startCommand(0, 1);
        // The checks run on the service's worker thread; package sizes come back on the main looper.
        for (int waited = 0; waited < 20000 && shadowOf(service.get()).getStopSelfId() != 1; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, shadowOf(service.get()).getStopSelfId());
        service.destroy();
    }

    private Intent open(int id) throws Exception {
        // Sends the content intent and returns the activity it started; if the notification is
        // missing, this throws a NullPointerException.
        notification(id).contentIntent.send();
        return shadowOf(context).getNextStartedActivity();
    }

    private Notification notification(int id) {
        return shadowOf(notificationManager()).getNotification(id);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void battery(int level) {
        // A sticky battery broadcast with scale 100, so the level is the percentage.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void ram(int usedPercent) {
        // 100 MB of memory with (100 - used) MB free; for example, ram(70) leaves 30 MB free.
        TestDevice.ram(context, 100L << 20, (100L - usedPercent) << 20);
    }

    private void installAppWithCache(long cacheBytes) {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        app.versionName = "1.0";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(app.packageName);
        stats.cacheSize = cacheBytes;
        shadowOf(context.getPackageManager()).addPackage(app, stats);
    }
}
