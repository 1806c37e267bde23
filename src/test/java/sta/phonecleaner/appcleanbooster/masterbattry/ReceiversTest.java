/*
 * Drives the app's manifest broadcast receivers under Robolectric and checks what each one leaves
 * behind: alarms in the shadow AlarmManager, started activities, install dialogs and entries saved
 * in PreferenceStore. Each test first sets up the device: a sticky battery level, packages in the
 * shadow PackageManager and files under external storage. It then delivers a broadcast through
 * broadcast, packageBroadcast or referrer, idles the main looper so posted work runs, and presses
 * buttons on the newest AlertDialog through click. The @Before hook sets the battery to 80
 * percent, so a test that needs a low battery must send a new level before broadcasting.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.AntivirusActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.AppServiceBattery;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.NotificationIntentService;

/** The manifest's receivers, each with its broadcast: alarms set again, install dialogs, install referrer. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Robolectric's application. Every helper sends broadcasts through it and reads its shadow
     * services.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The test reads and writes through the same store the receivers use. That is how
     * BATTERYSAVER_ON is preset and how SAVED_APPS is checked after a broadcast.
     */
    private final PreferenceStore prefs = new PreferenceStore(context);
    /**
     * file() writes its test files under this root, and the receivers are expected to find
     * leftovers here.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * The battery broadcast is sticky and stays until it is replaced, so every test starts at 80%
     * unless it sends another level itself.
     */
    @Before
    public void batteryAtEightyPercent() {
        battery(80);
    }

    @Test
    public void bootSetsBothAlarmsAgainWhileTheBatterySaverIsOn() {
        // With the saver flag on, boot must schedule both the battery service and the notification
        // service. alarmTargets sorts the class names, so the expected list is in alphabetical
        // order, not scheduling order.
        prefs.putBoolean("BATTERYSAVER_ON", true);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(List.of(AppServiceBattery.class.getName(), NotificationIntentService.class.getName()), alarmTargets());
    }

    @Test
    public void powerConnectedOpensTheLockScreenAndSetsOnlyTheNotificationAlarmWithTheSaverOff() {
        // With no saver flag set, connecting power must start the lock overlay and schedule only
        // the notification alarm.
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(LockOverlayActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of(NotificationIntentService.class.getName()), alarmTargets());
    }

    @Test
    public void aNewAppIsOfferedAVirusScanAndSaved() {
        // The package is installed before the broadcast, so the PackageManager already knows it
        // when ACTION_PACKAGE_ADDED arrives.
        install("com.example.snapnotes", "Snap Notes");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.snapnotes");
        // Five fake seconds are run so any delayed main-looper posts, the dialog included, have
        // executed before click() checks isShowing.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        click(R.id.btn_scan_install);
        Intent scan = shadowOf(context).getNextStartedActivity();
        assertEquals(AntivirusActivity.class.getName(), scan.getComponent().getClassName());
        // The scan starts with REDIRECTHOME true. The package is stored in SAVED_APPS as JSON with
        // a PKG key, which is the shape the removal test presets.
        assertTrue(scan.getBooleanExtra("REDIRECTHOME", false));
        assertTrue(prefs.getString("SAVED_APPS").contains("\"PKG\":\"com.example.snapnotes\""));
        // Adding a package schedules only the notification alarm, not the battery service.
        assertEquals(List.of(NotificationIntentService.class.getName()), alarmTargets());
    }

    @Test
    public void withTheSecuritySuiteTheNewAppsLeftoverApkIsCleaned() throws Exception {
        // With this suite package installed, the receiver is expected to find the new app's
        // archive on storage and delete it when the scan button is pressed.
        install("com.wsandroid.suite", "Security");
        install("com.example.snapnotes", "Snap Notes");
        File apk = file("Download/snapnotes.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.snapnotes";
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = archive.packageName;
        // This makes the 1 KB file parse as an archive of the newly added package, which links the
        // file to the app.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.snapnotes");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The storage is searched on a background thread.
        for (int waited = 0; waited < 10000 && ShadowAlertDialog.getLatestAlertDialog() == null; waited += 20) {
            // Each 20 ms pause gives the search thread time, and idle() runs whatever it posted.
            // After at most 500 rounds, 10 s, the loop gives up and click() fails on the missing
            // dialog.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(R.id.btn_scan_install);
        assertFalse(apk.exists());
    }

    @Test
    public void aRemovedAppsResidualFilesAreDeletedAndMediaOnlyWithTheMediaBox() throws Exception {
        // SAVED_APPS is preset as a JSON array with NAME and PKG, so the removal can map the
        // package to the label used as a folder name.
        prefs.putString("SAVED_APPS", "[{\"NAME\":\"Snap Notes\",\"PKG\":\"com.example.snapnotes\"}]");
        // Leftovers sit both in a folder named after the saved label and in one named after the
        // package, so both kinds of folder are expected to be searched.
        File log = file("Snap Notes/notes.log");
        File photo = file("Snap Notes/photo.jpg");
        File temp = file("com.example.snapnotes/cache.tmp");
        packageBroadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.example.snapnotes");
        // The media box is left unticked, so this clean removes the log and the temp file but
        // keeps the .jpg.
        click(R.id.btn_scan_install);
        assertFalse(log.exists());
        assertFalse(temp.exists());
        assertTrue(photo.exists());

        // A second removal broadcast brings up a new dialog. Ticking check_media makes the clean
        // include the photo.
        packageBroadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.example.snapnotes");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.check_media).performClick();
        click(R.id.btn_scan_install);
        assertFalse(photo.exists());
    }

    @Test
    public void aLowBatteryOrAnUpdateShowsNoDialogButTheNextNewAppGetsOne() {
        install("com.example.snapnotes", "Snap Notes");
        // At 14 of 100 the added app gets no dialog, yet it is still saved.
        battery(14);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.snapnotes");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(prefs.getString("SAVED_APPS").contains("com.example.snapnotes"));

        battery(80);
        install("com.example.editor", "Editor");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.editor");
        // ADDED followed at once by REPLACED counts as an update: no dialog is shown and nothing
        // is saved.
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.editor");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(prefs.getString("SAVED_APPS").contains("com.example.editor"));

        // After the update, a fresh install is not taken for one.
        install("com.example.camera", "Camera Plus");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.camera");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The newest dialog must be showing for the camera package, so the update handling of the
        // previous package does not suppress this one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(prefs.getString("SAVED_APPS").contains("com.example.camera"));
    }

    @Test
    public void theInstallReferrerOpensTheSplashAMinuteLaterOnlyIfTheAppWasNeverOpened() throws Exception {
        referrer();
        // After 59 s nothing has started. The sixtieth second starts SplashActivity and marks the
        // app as opened.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertNull(shadowOf(context).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(SplashActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceStore.isAppOpened(context));

        // isAppOpened is now true, so a second referrer starts nothing even after the full minute.
        referrer();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    /** Sends the referrer broadcast and waits until its ping has failed and the 60 s timer is set. */
    private void referrer() throws Exception {
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        // getNextScheduledTaskTime is zero while no task is pending, so the loop ends once the
        // timer is posted. It polls for up to 20 s in 20 ms steps, idling the looper so the
        // background ping can post its result.
        for (int waited = 0; waited < 20000 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void broadcast(Intent intent) {
        // sendBroadcast only queues delivery. The idle that follows runs the receivers' onReceive
        // before the test asserts.
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric drops the package scheme from manifest filters: the receivers that list the action get it. */
    private void packageBroadcast(String action, String packageName) {
        Intent intent = new Intent(action, Uri.fromParts("package", packageName, null));
        // onReceive is called directly on every registered receiver whose filter lists the action,
        // with that receiver's own context. The scheme match is skipped, but the intent still
        // carries the package: URI for getData.
        for (ShadowApplication.Wrapper receiver : shadowOf(context).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(action)) {
                receiver.broadcastReceiver.onReceive(receiver.context, intent);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // If no dialog exists this throws instead of asserting, and a hidden dialog fails the
        // isShowing check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        View button = dialog.findViewById(id);
        button.performClick();
    }

    private List<String> alarmTargets() {
        List<String> targets = new ArrayList<>();
        // Collects the component class of the PendingIntent saved for each scheduled alarm.
        // Sorting makes the result independent of scheduling order, for example AppServiceBattery
        // before NotificationIntentService.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        Collections.sort(targets);
        return targets;
    }

    private void battery(int level) {
        // Scale 100 makes the level a percentage, so level 14 is 14%.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void install(String packageName, String label) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.versionName = "1.0";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        // The shadow PackageManager returns this info for the package. nonLocalizedLabel supplies
        // the app name without needing a resource.
        shadowOf(context.getPackageManager()).installPackage(app);
    }

    /**
     * Creates the parent folders and writes 1024 zero bytes, so the file exists with a nonzero
     * size for the delete checks.
     */
    private File file(String path) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file;
    }
}

