/*
 * Drives the app manager screen in Robolectric against three fake installed apps. It checks sizes,
 * uninstall, backup, restore from archived APKs, delete, the movable tab, and the messages shown
 * when nothing is checked or when space or permission is missing. Each test opens the screen
 * through open, which polls until the loading task has titled the installed tab. Clicks then go to
 * rows built by the list's adapter and to the two action buttons, whose meaning follows the
 * current tab. Asynchronous results are awaited with waitFor, which idles the main looper between
 * short sleeps, and started activities and dialogs are read back from Robolectric's shadows.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PopUpScreen;

/** The app manager from More Space: installed apps, backups, archived APKs and movable apps. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    /**
     * The two storage permissions, granted in setup, denied and then granted again in the
     * permission test, and compared with what the screen requests.
     */
    private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager packageManager = app.getPackageManager();
    /**
     * Where backups are written and archives are read: the external storage root plus the backup
     * folder constant, the same path the backup snackbar reports.
     */
    private final File backupFolder = new File(Environment.getExternalStorageDirectory() + AppConstants.BACKUP_FOLDER);

    /** Notes (24 MB, may move, on internal), Maps (56 MB, may move, on the SD card), Clock (1 MB, stays). */
    @Before
    public void threeUserAppsAGigabyteFreeAndStorageAccess() throws Exception {
        TestDevice.ram(app, 4L << 30, 1L << 30);
        PackageStats notes = new PackageStats("com.example.notes");
        // Sizes add up per app: Notes is 20 + 3 + 1 = 24 MB, the figure its installed row shows,
        // while only its 20 MB code size appears on the movable tab.
        notes.codeSize = 20 << 20;
        notes.dataSize = 3 << 20;
        notes.cacheSize = 1 << 20;
        addApp("com.example.notes", "Notes", PackageInfo.INSTALL_LOCATION_AUTO, 0, notes);
        PackageStats maps = new PackageStats("com.example.maps");
        maps.codeSize = 50 << 20;
        // Maps counts its external cache and data too: 50 + 2 + 4 = 56 MB, so the three apps total
        // 24 + 56 + 1 = 81 MB in the header.
        maps.externalCacheSize = 2 << 20;
        maps.externalDataSize = 4 << 20;
        // FLAG_EXTERNAL_STORAGE marks Maps as already on the SD card, which puts it in the
        // move-to-internal list; Notes, without the flag, goes in the move-to-SD list.
        addApp("com.example.maps", "Maps", PackageInfo.INSTALL_LOCATION_AUTO, ApplicationInfo.FLAG_EXTERNAL_STORAGE, maps);
        PackageStats clock = new PackageStats("com.example.clock");
        clock.codeSize = 1 << 20;
        // INTERNAL_ONLY keeps Clock off the movable tab, hence Movable (2).
        addApp("com.example.clock", "Clock", PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, 0, clock);
        // ShadowStatFs uses 4096-byte blocks, so 1 << 18 free and available blocks make 1 GB, well
        // above the 100 MB a backup needs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        shadowOf(app).grantPermissions(STORAGE);
    }

    @Test
    public void moreSpaceOpensTheInstalledAppsWithSizesAndUninstallAsksOncePerCheckedApp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.linear_freeup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The card only starts an activity; the started intent is read back and then launched by
        // hand through open.
        home.findViewById(R.id.cardview_appmanager).performClick();
        Intent toManager = shadowOf(home).getNextStartedActivity();
        assertEquals(AppManagerScreen.class.getName(), toManager.getComponent().getClassName());
        AppManagerScreen screen = open(toManager);

        assertEquals("Installed (3)", text(screen, R.id.bachuptab));
        assertEquals("81", text(screen, R.id.app_tvsize));
        assertEquals("MB", text(screen, R.id.app_tvsize_unit));
        assertEquals("Notes 24 MB", rowText(screen, "Notes"));
        assertEquals("Maps 56 MB", rowText(screen, "Maps"));
        assertEquals("Clock 1 MB", rowText(screen, "Clock"));

        // A row click toggles that app's check; Clock stays unchecked and so gets no uninstall
        // request.
        row(screen, "Notes").performClick();
        row(screen, "Maps").performClick();
        screen.findViewById(R.id.app_btn2).performClick();
        ArrayList<String> uninstalls = new ArrayList<>();
        // Every started intent is drained, and each must be ACTION_DELETE, so there is exactly one
        // request per checked app.
        for (Intent sent; (sent = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, sent.getAction());
            uninstalls.add(sent.getDataString());
        }
        // Sorted because the order of the requests is not part of what is checked.
        uninstalls.sort(null);
        assertEquals("[package:com.example.maps, package:com.example.notes]", uninstalls.toString());
    }

    @Test
    public void backupCopiesTheCheckedAppsApkAndIconAndSaysWhere() throws Exception {
        AppManagerScreen screen = open(new Intent(app, AppManagerScreen.class));
        row(screen, "Notes").performClick();
        screen.findViewById(R.id.app_btn1).performClick();
        // The copy is named after the app's label, not its package.
        final File copy = new File(backupFolder, "Notes.apk");
        waitFor(() -> snackbar(screen) != null);

        assertEquals("Application file saved to: " + Environment.getExternalStorageDirectory() + AppConstants.BACKUP_FOLDER, snackbar(screen));
        // The backup must match, byte for byte, the small file that addApp set as the app's source
        // directory.
        assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "com.example.notes.apk").toPath()),
                Files.readAllBytes(copy.toPath()));
        // The icon is saved under icons by package name; the 8x8 bitmap from addApp makes it a
        // non-empty file.
        assertTrue(new File(backupFolder, "icons/com.example.notes.png").length() > 0);
        assertFalse(new File(backupFolder, "Maps.apk").exists());
    }

    @Test
    public void theArchivedTabListsTheBackedUpApksAndRestoreOpensTheInstallerAskingFirstForAnInstalledApp() throws Exception {
        // Chess is not installed but Notes is, and that difference decides whether the screen asks
        // before restoring.
        File chess = archive("Chess.apk", "com.example.chess", "Chess", 3000);
        File notes = archive("Notes.apk", "com.example.notes", "Notes", 5000);
        AppManagerScreen screen = open(new Intent(app, AppManagerScreen.class));
        screen.findViewById(R.id.restoretab).performClick();
        assertEquals("Archived(2)", text(screen, R.id.restoretab));
        // Sizes use 1024-byte KB with two decimals: 3000 / 1024 = 2.93 and 5000 / 1024 = 4.88.
        assertEquals("Chess 2.93 KB", rowText(screen, "Chess"));
        assertEquals("Notes 4.88 KB", rowText(screen, "Notes"));

        row(screen, "Chess").performClick();
        screen.findViewById(R.id.app_btn1).performClick();
        // An app that is not installed goes straight to the installer, with no dialog.
        assertOpensInstallerOn(screen, chess);

        // Clicking Chess again unchecks it, which leaves only Notes; the null check below then
        // shows that an installed app waits for its dialog.
        row(screen, "Chess").performClick();
        row(screen, "Notes").performClick();
        screen.findViewById(R.id.app_btn1).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertOpensInstallerOn(screen, notes);

        // Two installed apps: each asks, and each OK installs its own archive.
        File maps = archive("Maps.apk", "com.example.maps", "Maps", 6000);
        // Tapping the tab again reloads the archive list so that Maps appears.
        screen.findViewById(R.id.restoretab).performClick();
        row(screen, "Notes").performClick();
        row(screen, "Maps").performClick();
        screen.findViewById(R.id.app_btn1).performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        ArrayList<String> installed = new ArrayList<>();
        // The last two shown dialogs are the two confirmations, and each OK must start the
        // installer on its own archive; the paths are compared after sorting.
        for (Dialog ask : shown.subList(shown.size() - 2, shown.size())) {
            ask.findViewById(R.id.dialog_ok).performClick();
            installed.add(new File(shadowOf(screen).getNextStartedActivity().getData().getPath()).getPath());
        }
        installed.sort(null);
        assertEquals("[" + maps.getPath() + ", " + notes.getPath() + "]", installed.toString());
    }

    @Test
    public void deleteAfterItsConfirmRemovesTheCheckedApkAndItsIcon() throws Exception {
        File chess = archive("Chess.apk", "com.example.chess", "Chess", 3000);
        File notes = archive("Notes.apk", "com.example.notes", "Notes", 5000);
        File chessIcon = new File(backupFolder, "icons/com.example.chess.png");
        chessIcon.getParentFile().mkdirs();
        // An empty icon file beside the archive, which delete must remove along with the APK.
        new FileOutputStream(chessIcon).close();
        AppManagerScreen screen = open(new Intent(app, AppManagerScreen.class));
        screen.findViewById(R.id.restoretab).performClick();
        row(screen, "Chess").performClick();
        screen.findViewById(R.id.app_btn2).performClick();
        // Delete asks first, so nothing is removed until the dialog's OK.
        assertTrue(chess.exists());

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(chess.exists());
        assertFalse(chessIcon.exists());
        assertTrue(notes.exists());
        // The tab title is recounted after the deletion, from 2 to 1.
        assertEquals("Archived(1)", text(screen, R.id.restoretab));
    }

    @Test
    public void theMovableTabSplitsByWhereAppsAreAndATapOpensTheirSettingsWithTheHint() throws Exception {
        AppManagerScreen screen = open(new Intent(app, AppManagerScreen.class));
        assertEquals("Movable (2)", text(screen, R.id.movetab));
        screen.findViewById(R.id.movetab).performClick();
        ViewGroup toSdCard = (ViewGroup) screen.findViewById(R.id.dynamic_layout_external);
        ViewGroup toInternal = (ViewGroup) screen.findViewById(R.id.dynamic_layout_internal);
        assertEquals(1, toSdCard.getChildCount());
        // Rows here show code size only: 20 MB, not Notes' 24 MB total.
        assertEquals("Notes 20 MB", rowText(toSdCard.getChildAt(0)));
        assertEquals(1, toInternal.getChildCount());
        assertEquals("Maps 50 MB", rowText(toInternal.getChildAt(0)));

        // Tapping the name opens both the app's system settings page and the hint screen.
        toSdCard.getChildAt(0).findViewById(R.id.appitem_name).performClick();
        // The newest first: the hint over the settings page.
        Intent hint = shadowOf(screen).getNextStartedActivity();
        assertEquals(PopUpScreen.class.getName(), hint.getComponent().getClassName());
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.example.notes", settings.getDataString());
        // The hint intent is launched by hand to check its message and that a tap on it finishes
        // the pop-up.
        PopUpScreen popUp = Robolectric.buildActivity(PopUpScreen.class, hint).setup().get();
        TextView message = (TextView) popUp.findViewById(R.id.popup_message);
        assertEquals("Tap on move to SD Card to move app", message.getText().toString());
        message.performClick();
        assertTrue(popUp.isFinishing());
    }

    @Test
    public void withNothingCheckedEachButtonAsksToSelectAnAppAlsoAfterABackup() throws Exception {
        AppManagerScreen screen = open(new Intent(app, AppManagerScreen.class));
        screen.findViewById(R.id.app_btn2).performClick();
        assertEquals("Select an app to uninstall.", snackbar(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());

        row(screen, "Clock").performClick();
        screen.findViewById(R.id.app_btn1).performClick();
        // Waits for both the file and its snackbar; String.valueOf turns a missing snackbar into
        // the text null, so startsWith cannot throw.
        waitFor(() -> new File(backupFolder, "Clock.apk").exists() && String.valueOf(snackbar(screen)).startsWith("Application"));
        // A second press with no new click shows the select message, so the backup has cleared the
        // checks.
        screen.findViewById(R.id.app_btn1).performClick();
        waitFor(() -> "Select an app to backup".equals(snackbar(screen)));

        // On the archived tab the same buttons mean restore and delete, each with its own message.
        screen.findViewById(R.id.restoretab).performClick();
        screen.findViewById(R.id.app_btn1).performClick();
        assertEquals("Select an app to restore.", snackbar(screen));
        screen.findViewById(R.id.app_btn2).performClick();
        assertEquals("Select an app to delete", snackbar(screen));
    }

    @Test
    public void withLessThanOneHundredMegabytesFreeBackupRefuses() throws Exception {
        // 25000 blocks of 4096 bytes are 102,400,000 bytes, about 97.7 MB, just under the
        // 104,857,600 bytes of 100 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 25000, 25000);
        AppManagerScreen screen = open(new Intent(app, AppManagerScreen.class));
        row(screen, "Notes").performClick();
        screen.findViewById(R.id.app_btn1).performClick();
        assertEquals("You are running out of space. Minimum 100MB is required to continue.", snackbar(screen));
        // The refusal comes before the backup folder is created.
        assertFalse(backupFolder.exists());
    }

    @Test
    public void storageAccessGrantedAfterBackupWasPressedResumesTheBackup() throws Exception {
        // With access denied, the backup press requests the permissions instead of copying.
        shadowOf(app).denyPermissions(STORAGE);
        AppManagerScreen screen = open(new Intent(app, AppManagerScreen.class));
        row(screen, "Notes").performClick();
        screen.findViewById(R.id.app_btn1).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertFalse(backupFolder.exists());

        shadowOf(app).grantPermissions(STORAGE);
        ((TextView) screen.findViewById(R.id.app_tvsize)).setText("");
        // 0 is PackageManager.PERMISSION_GRANTED for both; blanking the header just above lets the
        // wait see the reload when it shows 81 again.
        screen.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{0, 0});
        // The screen also reloads its lists.
        waitFor(() -> new File(backupFolder, "Notes.apk").exists() && text(screen, R.id.app_tvsize).equals("81"));
    }

    /**
     * Registers an installed app whose source directories point at a small file under the files
     * dir, so backup has real bytes to copy; the stats become its sizes and an 8x8 bitmap becomes
     * its icon.
     */
    private void addApp(String packageName, String label, int installLocation, int flags, PackageStats stats) throws Exception {
        File apk = new File(app.getFilesDir(), packageName + ".apk");
        Files.write(apk.toPath(), ("apk of " + packageName).getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.installLocation = installLocation;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is always added on top of the per-app flags.
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(packageManager).addPackage(info, stats);
        shadowOf(packageManager).setApplicationIcon(packageName,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** An APK of the given length in the backup folder, read by the package manager as the given app. */
    private File archive(String name, String packageName, String label, int length) throws Exception {
        backupFolder.mkdirs();
        File apk = new File(backupFolder, name);
        // Zero bytes of the given length, since only the length matters to the list.
        Files.write(apk.toPath(), new byte[length]);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Registered by path as archive info, which supplies the label and package each archive
        // row uses.
        shadowOf(packageManager).setPackageArchiveInfo(apk.getPath(), info);
        return apk;
    }

    /** Starts the screen and waits for its loading task to list the installed apps. */
    private static AppManagerScreen open(Intent intent) throws Exception {
        AppManagerScreen screen = Robolectric.buildActivity(AppManagerScreen.class, intent).setup().get();
        // A tab title starting with Installed ( is the sign that loading has finished.
        waitFor(() -> text(screen, R.id.bachuptab).startsWith("Installed ("));
        return screen;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 10000 ms in 10 ms steps and idles the main looper each time so posted
        // results arrive; the final assert turns a timeout into a failure.
        for (int waited = 0; waited < 10000 && !done.getAsBoolean(); waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(AppManagerScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The list row named label, as the list's adapter makes it. */
    private static View row(AppManagerScreen screen, String label) {
        ListView list = (ListView) screen.findViewById(R.id.listviewapps);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter with no recycled view, so any row is found
            // whether or not the ListView has laid it out; a missing label fails with
            // AssertionError.
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(R.id.appitem_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static String rowText(AppManagerScreen screen, String label) {
        return rowText(row(screen, label));
    }

    private static String rowText(View row) {
        return ((TextView) row.findViewById(R.id.appitem_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.appitem_size)).getText();
    }

    private static void assertOpensInstallerOn(AppManagerScreen screen, File apk) {
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // endsWith allows any URI prefix before the file path.
        assertTrue(install.getDataString().endsWith(apk.getPath()));
    }

    /** The text of the snackbar on the screen, or null, once one that it replaces has gone. */
    private static String snackbar(AppManagerScreen screen) {
        // Running the looper 300 ms ahead gives a replaced snackbar time to leave before the
        // search starts.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return snackbarText(screen.getWindow().getDecorView());
    }

    private static String snackbarText(View view) {
        // Only a shown snackbar text view counts; the search goes depth first through the decor
        // view and returns the first match.
        if (view.getId() == com.google.android.material.R.id.snackbar_text && view.isShown()) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = snackbarText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
