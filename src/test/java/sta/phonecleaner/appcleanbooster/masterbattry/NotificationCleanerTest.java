/*
 * Exercises the notification cleaner under Robolectric. The switches screen turns the cleaner, and
 * each app, on or off. NLService takes posted notifications, stores them as NotificationRecord
 * lists under "notification_list" through AppConstants, cancels them and posts a summary with id
 * 808. The cleaner screen and the charging lock screen list, open and clean those records. Setup
 * installs two launcher apps with 2048-byte APK files, clears the static NLService.pendingIntents
 * and the listener access, and creates the service. post() calls onNotificationPosted as the
 * system would, and helpers read back the stored list and the summary's title.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.AppInfo;
import sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner.NLService;
import sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner.NotificationCleanerActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner.NotificationIgnoreList;
import sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner.NotificationRecord;
import sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner.SettingOverlayScreen;

/** The notification cleaner: its switches, the listener's capture, the cleaner screen and the charging lock screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCleanerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The summary is read back from this manager's shadow by its id, 808.
     */
    private final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private NLService service;

    @Before
    public void twoUserAppsAndTheListener() throws Exception {
        // pendingIntents is static, so without this line intents kept by an earlier test would
        // still be there.
        NLService.pendingIntents.clear();
        // An empty listener setting means the app has no notification access. grantAccess writes
        // the service's component name instead.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", "");
        installApp("com.chat", "Chat");
        installApp("com.mail", "Mail");
        // Only create() is called, so the service is ready for onNotificationPosted calls made
        // straight from the tests.
        service = Robolectric.buildService(NLService.class).create().get();
    }

    @Test
    public void theCleanerOffAndWithoutAccessLeadsToItsSwitchesAndTheSystemList() throws Exception {
        NotificationCleanerActivity cleaner = Robolectric.buildActivity(NotificationCleanerActivity.class).setup().get();
        // Two seconds let the cleaner find it has no access and start its three screens.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The most recent first: the hint over the system list, the system list over the switches.
        Intent overlay = shadowOf(cleaner).getNextStartedActivity();
        assertEquals(SettingOverlayScreen.class.getName(), overlay.getComponent().getClassName());
        assertTrue(overlay.getStringExtra("PERM_TEXT").contains("Junk Notifications"));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(cleaner).getNextStartedActivity().getAction());
        Intent toSwitches = shadowOf(cleaner).getNextStartedActivity();
        assertEquals(NotificationIgnoreList.class.getName(), toSwitches.getComponent().getClassName());

        // The cleaner goes on with Mail switched off, which leaves Chat as the only app captured.
        switchCleanerOn(Robolectric.buildActivity(NotificationIgnoreList.class, toSwitches).setup().get(), "Mail");
        assertTrue(new PreferenceStore(context).getBoolean("NOTICLEANER_ON"));
        ArrayList<AppInfo> apps = (ArrayList<AppInfo>) AppConstants.readObject(context, "ignore");
        assertEquals(2, apps.size());
        for (AppInfo app : apps) {
            // The system field is true for Chat, the app left on, and false for Mail, the app
            // switched off.
            assertEquals(app.label.equals("Chat"), app.system);
            // 2048 is the byte count that installApp wrote to each app's publicSourceDir file.
            assertEquals(2048, app.apkSize);
        }
    }

    @Test
    public void aNotificationOfAnAppSwitchedOnIsStoredCancelledAndSummedUp() throws Exception {
        switchCleanerOn(Robolectric.buildActivity(NotificationIgnoreList.class).setup().get());
        // The returned key is the one the listener's active notification carries. The stored
        // record keeps it in its ignored field.
        String key = post("com.chat", 1, "Anna", "Lunch?");
        post("com.mail", 2, "Bob", "Invoice");

        ArrayList<NotificationRecord> stored = storedRecords();
        assertEquals(2, stored.size());
        assertEquals("Chat", stored.get(0).appLabel);
        assertEquals("Anna", stored.get(0).text);
        assertEquals("Lunch?", stored.get(0).subText);
        assertEquals(key, stored.get(0).ignored);
        // Both notifications were cancelled after being stored, so no active notification remains.
        assertEquals(0, service.getActiveNotifications().length);
        // With two records the title uses the plural; the adaptive-icon test checks the singular
        // for one.
        assertEquals("2 Junk Notifications", summaryTitle());
    }

    @Test
    public void aNotificationWithoutATargetIsStoredWithTheOthers() throws Exception {
        switchCleanerOn(Robolectric.buildActivity(NotificationIgnoreList.class).setup().get());
        post("com.chat", 1, "Anna", "Lunch?");
        // A notification built without setContentIntent, so there is no target to open, yet it is
        // still captured and counted.
        post("com.mail", 2, new Notification.Builder(context, "messages").setSmallIcon(R.drawable.ic_android)
                .setContentTitle("Bob").setContentText("Invoice").build());
        assertEquals(2, storedRecords().size());
        assertEquals(0, service.getActiveNotifications().length);
        assertEquals("2 Junk Notifications", summaryTitle());
    }

    @Test
    public void theCleanerListsRefreshesOpensOneAndCleansTheRest() throws Exception {
        switchCleanerOn(Robolectric.buildActivity(NotificationIgnoreList.class).setup().get());
        // With access granted, the cleaner starts no other screen, which the null check below
        // confirms.
        grantAccess();
        post("com.mail", 1, "Bob", "Invoice");
        NotificationCleanerActivity cleaner = Robolectric.buildActivity(NotificationCleanerActivity.class).setup().get();
        assertNull(shadowOf(cleaner).getNextStartedActivity());
        ListView list = cleaner.findViewById(R.id.listview_notification);
        assertEquals(1, list.getAdapter().getCount());

        // Posting while the cleaner is open updates its adapter at once, from 1 row to 2.
        post("com.chat", 2, "Anna", "Lunch?");
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.tvapp)).getText().toString());
        // The row joins the title and the text with a newline. Chat is row 0 in both screens,
        // whichever of the two apps posted first; every post carries the same when of 1000.
        assertEquals("Anna\nLunch?", ((TextView) row.findViewById(R.id.tvappmsg)).getText().toString());

        list.performItemClick(row, 0, 0);
        assertEquals(Uri.parse("com.chat://2"), shadowOf(cleaner).getNextStartedActivity().getData());
        assertEquals(1, storedRecords().size());
        assertEquals(1, list.getAdapter().getCount());

        cleaner.findViewById(R.id.btn_clean).performClick();
        Intent result = shadowOf(cleaner).getNextStartedActivity();
        assertEquals(JunkDeleteAnimationScreen.class.getName(), result.getComponent().getClassName());
        // The clean goes to the delete animation with the count of the records it cleared as DATA,
        // the string "1". It also deletes the stored list and the summary.
        assertEquals("NOTIFICATION", result.getStringExtra("TYPE"));
        assertEquals("1", result.getStringExtra("DATA"));
        assertFalse(AppConstants.hasObject(context, "notification_list"));
        assertNull(shadowOf(notificationManager).getNotification(808));
    }

    @Test
    public void powerConnectedShowsTheChargingLockScreenWithTheJunkNotifications() throws Exception {
        switchCleanerOn(Robolectric.buildActivity(NotificationIgnoreList.class).setup().get());
        grantAccess();
        post("com.chat", 1, "Anna", "Lunch?");
        post("com.mail", 2, "Bob", "Invoice");

        // Plugs in at 60 %, as the charging-level text shows.
        LockOverlayActivity lock = powerConnected();
        assertEquals("Charging 60%", text(lock, R.id.tv_charging_level));
        assertTrue(text(lock, R.id.tv_estimate_time).startsWith("Usage Time : "));
        assertTrue(text(lock, R.id.tv_time).matches("\\d\\d:\\d\\d"));
        // The layout shown when there are no notifications stays hidden while two records exist.
        assertEquals(View.GONE, lock.findViewById(R.id.notification_hiddenlayout).getVisibility());
        ListView list = lock.findViewById(R.id.listnotification);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Chat", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvapp)).getText().toString());

        // The lock screen opens the app's launcher activity, com.chat.Main, which installApp
        // registered, not the notification's own target. The tap also removes that record.
        list.performItemClick(null, 0, 0);
        assertEquals(new ComponentName("com.chat", "com.chat.Main"), shadowOf(lock).getNextStartedActivity().getComponent());
        assertEquals(1, storedRecords().size());
        // The slide sends the user to the home screen with an ACTION_MAIN intent in CATEGORY_HOME.
        swipeRight(lock.findViewById(R.id.tv_slide));
        Intent home = shadowOf(lock).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // The summary left opens the cleaner, where the other app's notification opens its own target.
        Intent toCleaner = shadowOf(shadowOf(notificationManager).getNotification(808).contentIntent).getSavedIntent();
        NotificationCleanerActivity cleaner = Robolectric.buildActivity(NotificationCleanerActivity.class, toCleaner).setup().get();
        ListView rows = cleaner.findViewById(R.id.listview_notification);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        assertEquals(Uri.parse("com.mail://2"), shadowOf(cleaner).getNextStartedActivity().getData());
    }

    @Test
    public void anAppSwitchedOffThisAppAndTheCleanerSwitchedOffAreLeftAlone() throws Exception {
        NotificationIgnoreList switches = Robolectric.buildActivity(NotificationIgnoreList.class).setup().get();
        switchCleanerOn(switches, "Mail");
        post("com.mail", 1, "Bob", "Invoice");
        // The app's own package is never captured, even while the cleaner is on.
        post(context.getPackageName(), 2, "Boost", "Done");
        ((SwitchCompat) switches.findViewById(R.id.on_off_notification)).performClick();
        post("com.chat", 3, "Anna", "Lunch?");

        assertFalse(AppConstants.hasObject(context, "notification_list"));
        // Nothing was cancelled: all 3 posts stay active and no summary exists.
        assertEquals(3, service.getActiveNotifications().length);
        assertNull(shadowOf(notificationManager).getNotification(808));
    }

    @Test
    public void switchingTheCleanerOffEmptiesTheOpenCleanerAndForgetsTheIntents() throws Exception {
        NotificationIgnoreList switches = Robolectric.buildActivity(NotificationIgnoreList.class).setup().get();
        switchCleanerOn(switches);
        grantAccess();
        post("com.chat", 1, "Anna", "Lunch?");
        NotificationCleanerActivity cleaner = Robolectric.buildActivity(NotificationCleanerActivity.class).setup().get();
        ListView rows = cleaner.findViewById(R.id.listview_notification);
        assertEquals(1, rows.getAdapter().getCount());

        ((SwitchCompat) switches.findViewById(R.id.on_off_notification)).performClick();
        // The open cleaner's adapter empties at once when the master switch goes off.
        assertEquals(0, rows.getAdapter().getCount());
        assertFalse(AppConstants.hasObject(context, "notification_list"));
        assertTrue(NLService.pendingIntents.isEmpty());
        assertNull(shadowOf(notificationManager).getNotification(808));
    }

    @Test
    public void aTapOnTheLockScreenRemovesEveryStoredCopyOfTheNotification() throws Exception {
        switchCleanerOn(Robolectric.buildActivity(NotificationIgnoreList.class).setup().get());
        post("com.chat", 1, "Anna", "Lunch?");
        // Two posts from the same app with the same title and text but different ids, stored as 2
        // records.
        post("com.chat", 3, "Anna", "Lunch?");
        assertEquals(2, storedRecords().size());

        ((ListView) powerConnected().findViewById(R.id.listnotification)).performItemClick(null, 0, 0);
        assertFalse(AppConstants.hasObject(context, "notification_list"));
    }

    @Test
    public void aTapOnTheLockScreenSumsUpTheRestWhoseAppHasAnAdaptiveIcon() throws Exception {
        // A 108 × 108 bitmap used for both layers gives Mail an adaptive icon. The summary must
        // still be built from it after Chat's record is tapped away.
        Bitmap layer = Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888);
        shadowOf(context.getPackageManager()).setApplicationIcon("com.mail",
                new AdaptiveIconDrawable(new BitmapDrawable(context.getResources(), layer), new BitmapDrawable(context.getResources(), layer)));
        switchCleanerOn(Robolectric.buildActivity(NotificationIgnoreList.class).setup().get());
        post("com.chat", 1, "Anna", "Lunch?");
        post("com.mail", 2, "Bob", "Invoice");

        ((ListView) powerConnected().findViewById(R.id.listnotification)).performItemClick(null, 0, 0);
        // One record left, so the title is singular.
        assertEquals("1 Junk Notification", summaryTitle());
    }

    @Test
    public void theChargingAnimationStopsWhenThePowerIsUnplugged() {
        ProgressBar bar = powerConnected().findViewById(R.id.battery_progress);
        // The system repeats the battery broadcast while charging, then the charger is pulled.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC).putExtra(BatteryManager.EXTRA_LEVEL, 61));
        // A second sticky broadcast at 61 % while still on AC, followed by one with EXTRA_PLUGGED
        // 0, which means unplugged.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_LEVEL, 61));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The progress is sampled after the unplug. One more second of looper time must leave it
        // unchanged.
        int shown = bar.getProgress();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(shown, bar.getProgress());
    }

    /** The power plugged in at 60%: the receiver opens the lock screen, whose charging animation runs on. */
    private LockOverlayActivity powerConnected() {
        // Sent sticky first, so the AC plug state and the 60 % level are already current when the
        // power-connected broadcast is handled.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC).putExtra(BatteryManager.EXTRA_LEVEL, 60));
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The receiver starts the lock screen from the application context, so the start is read
        // from the application's shadow.
        Intent toLock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockOverlayActivity.class.getName(), toLock.getComponent().getClassName());
        // With the choreographer paused, animation frames advance only as the looper's clock
        // moves, so the endless charging animation steps with idleMainLooper instead of running on
        // its own.
        ShadowChoreographer.setPaused(true);
        LockOverlayActivity lock = Robolectric.buildActivity(LockOverlayActivity.class, toLock).setup().get();
        // One second of frames before the lock screen is returned, so text and progress are set.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return lock;
    }

    private void installApp(String packageName, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // sourceDir is only a path, but publicSourceDir is a real 2048-byte file in the cache dir.
        // The apkSize of 2048 is read from it.
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.applicationInfo.publicSourceDir = new File(context.getCacheDir(), packageName + ".apk").getPath();
        Files.write(Paths.get(info.applicationInfo.publicSourceDir), new byte[2048]);
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // A launcher activity with a MAIN/LAUNCHER filter, which is what the lock screen tap
        // resolves and starts.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private void grantAccess() {
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context, NLService.class).flattenToString());
    }

    /** The master switch on, then the named apps' switches off; the app list loads on a background thread. */
    private void switchCleanerOn(NotificationIgnoreList switches, String... appsOff) throws Exception {
        ((SwitchCompat) switches.findViewById(R.id.on_off_notification)).performClick();
        ListView apps = switches.findViewById(R.id.listview_ignore);
        // Polls for up to 10 s in 50 ms steps until the background load has set an adapter, idling
        // the main looper so the posted result lands.
        for (int waited = 0; waited < 10000 && apps.getAdapter() == null; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Rows are built straight from the adapter, one per index, and the check of every row
        // whose label is listed is clicked.
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            View row = apps.getAdapter().getView(i, null, apps);
            for (String label : appsOff) {
                if (label.equals(((TextView) row.findViewById(R.id.ignorelistitemapp)).getText().toString())) {
                    row.findViewById(R.id.ignorelistitemcheck).performClick();
                }
            }
        }
    }

    /** Posts to the listener as the system would, each at the same time; the tap opens "package://id". */
    private String post(String packageName, int id, String title, String text) {
        PendingIntent open = PendingIntent.getActivity(context, id, new Intent(Intent.ACTION_VIEW, Uri.parse(packageName + "://" + id)), PendingIntent.FLAG_IMMUTABLE);
        // Marks the intent as created by the posting app.
        shadowOf(open).setCreatorPackage(packageName);
        // Every post uses the same when, 1000, so none is newer than another.
        return post(packageName, id, new Notification.Builder(context, "messages").setSmallIcon(R.drawable.ic_android).setWhen(1000)
                .setContentTitle(title).setContentText(text).setContentIntent(open).build());
    }

    private String post(String packageName, int id, Notification notification) {
        // The shadow registers the notification as active and returns its key. The loop then
        // passes the matching StatusBarNotification to onNotificationPosted.
        String key = shadowOf(service).addActiveNotification(packageName, id, notification);
        for (StatusBarNotification posted : service.getActiveNotifications()) {
            if (posted.getKey().equals(key)) {
                service.onNotificationPosted(posted);
            }
        }
        return key;
    }

    private ArrayList<NotificationRecord> storedRecords() throws Exception {
        return (ArrayList<NotificationRecord>) AppConstants.readObject(context, "notification_list");
    }

    private String summaryTitle() {
        Notification summary = shadowOf(notificationManager).getNotification(808);
        // The summary uses a custom RemoteViews, so it is inflated into a real view to read the
        // title text.
        View shown = summary.contentView.apply(context, new FrameLayout(context));
        return ((TextView) shown.findViewById(R.id.tvtitle)).getText().toString();
    }

    private static String text(LockOverlayActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    /** A fling to the right; the lock screen then ends the process, which the test stops. */
    private static void swipeRight(View slider) {
        SecurityManager before = System.getSecurityManager();
        // checkPermission is left empty so other checks, and setting the manager back, still pass.
        // checkExit throws, so a System.exit call becomes an exception instead of stopping the
        // test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            long start = SystemClock.uptimeMillis();
            // x goes 10 → 300 → 600 over 100 ms at a fixed y of 20: 590 px to the right, a
            // rightward fling.
            slider.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, 20, 0));
            slider.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, 300, 20, 0));
            slider.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, 600, 20, 0));
        } finally {
            // Restored in finally, so later tests run without the exit guard even if the touch
            // events throw.
            System.setSecurityManager(before);
        }
    }
}
