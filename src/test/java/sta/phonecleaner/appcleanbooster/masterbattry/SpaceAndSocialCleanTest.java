/*
 * Exercises the storage screens end to end, with files written under external storage.
 * SpaceManagerActivity and SocialAnimationActivity scan off the main thread, and the result is
 * read from FreeAndroidCleaner.getInstance().primarySocialApp, whose first group holds one
 * CacheItem per file kind. Tapping a kind starts FilesListScreen, which works on
 * primarySocialApp.currentCache. Its check boxes, select-all and delete button are then driven,
 * and a delete ends in a CpuCoolerResultActivity intent carrying TYPE, DATA and not_deleted. start
 * checks the target class before building a screen, and the wait helpers poll the main looper so
 * background results can post.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.FilesListScreen;
import sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird.CacheItem;
import sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird.SocialMediaModule;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.SpaceManagerActivity;

/** The space manager, the large files and the social cleaner, down to deleting files in FilesListScreen. */
@RunWith(RobolectricTestRunner.class)
public class SpaceAndSocialCleanTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void deviceHasRam() {
        // 4L << 30 is 4,294,967,296 bytes and 1L << 30 is 1,073,741,824 bytes.
        TestDevice.ram(context, 4L << 30, 1L << 30);
    }

    @Test
    public void homeStorageArcShowsTheFilesByKindAndATapOpensThemInTheList() throws Exception {
        makeFile("DCIM/a.jpg", 1000);
        makeFile("DCIM/Camera/b.png", 2000);
        makeFile("Music/s.mp3", 3000);
        makeFile("Movies/v.mp4", 4000);
        makeFile("Download/d.pdf", 500);
        // The hidden folder's 700 bytes count toward no kind. Images total 3000, from a.jpg at
        // 1000 plus b.png at 2000, and the png in the Camera subfolder still counts.
        makeFile(".thumbnails/t.jpg", 700);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.arc_space).performClick();
        SpaceManagerActivity space = start(SpaceManagerActivity.class, shadowOf(home).getNextStartedActivity());
        SocialMediaModule module = waitForScan();

        // Kinds come in a fixed order: images, audio, videos, documents. The item indexes used
        // below follow it: 0 is images, 2 is videos and 3 is documents.
        ArrayList<CacheItem> kinds = module.groups.get(0).items;
        assertKind(kinds.get(0), CacheItem.Category.IMAGES, 2, 3000);
        assertKind(kinds.get(1), CacheItem.Category.AUDIO, 1, 3000);
        assertKind(kinds.get(2), CacheItem.Category.VIDEOS, 1, 4000);
        assertKind(kinds.get(3), CacheItem.Category.DOCUMENTS, 1, 500);
        // Only the format is checked, since used and free space come from the host disk.
        assertTrue(((TextView) space.findViewById(R.id.tv_space_used)).getText().toString().matches("Used: [0-9.]+ [KMG]?B"));
        assertTrue(((TextView) space.findViewById(R.id.tv_space_free)).getText().toString().matches("Free: [0-9.]+ [KMG]?B"));

        shadowOf((ListView) space.findViewById(R.id.list_kinds)).performItemClick(0);
        FilesListScreen list = start(FilesListScreen.class, shadowOf(space).getNextStartedActivity());
        assertEquals("Images", ((TextView) list.findViewById(R.id.tv_social_type)).getText().toString());
        // No file starts selected, so the count reads selected over total, 0/2.
        assertEquals("0/2", ((TextView) list.findViewById(R.id.tv_social_count)).getText().toString());
    }

    @Test
    public void largeFilesCardOpensTheLargestFilesFirst() throws Exception {
        makeFile("Download/small.zip", 100);
        makeFile("Movies/big.mkv", 9000);
        makeFile("notes.txt", 4000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.linear_freeup).performClick();
        // The free-up tab is opened and its posted work run first, as a user would reach the
        // large-file card.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.cardview_largefile).performClick();
        Intent toSpace = shadowOf(home).getNextStartedActivity();
        // On this path FROM is TB, and the space manager goes straight to FilesListScreen after
        // the scan, without a tap.
        assertEquals("TB", toSpace.getStringExtra("FROM"));
        SpaceManagerActivity space = start(SpaceManagerActivity.class, toSpace);
        waitForScan();

        assertEquals(FilesListScreen.class.getName(), shadowOf(space).getNextStartedActivity().getComponent().getClassName());
        CacheItem large = FreeAndroidCleaner.getInstance().primarySocialApp.currentCache;
        // Files are ordered by size, largest first: 9000, then 4000, then 100 bytes.
        assertEquals("big.mkv", large.files.get(0).name);
        assertEquals("notes.txt", large.files.get(1).name);
        assertEquals("small.zip", large.files.get(2).name);
    }

    @Test
    public void toolsSocialCleanerShowsTheWhatsappMediaByKind() throws Exception {
        installWhatsapp();
        makeFile("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", 100);
        makeFile("WhatsApp/Media/WhatsApp Images/Sent/IMG-2.jpg", 200);
        makeFile("WhatsApp/Media/WhatsApp Images/.nomedia", 0);
        makeFile("WhatsApp/Media/WhatsApp Video/VID-1.mp4", 300);
        // The .nomedia file is not counted, while the Sent subfolder is. Images are 100 + 200 =
        // 300 bytes in 2 files. The gif lies under Android/media, so that tree is scanned too.
        makeFile("Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Animated Gifs/GIF-1.mp4", 400);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.linear_toolbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.cardview_socialcleaner).performClick();
        SocialAnimationActivity social = start(SocialAnimationActivity.class, shadowOf(home).getNextStartedActivity());
        SocialMediaModule module = waitForScan();

        assertEquals("WhatsApp", module.groups.get(0).name);
        ArrayList<CacheItem> kinds = module.groups.get(0).items;
        assertEquals(3, kinds.size());
        assertKind(kinds.get(0), CacheItem.Category.IMAGES, 2, 300);
        assertKind(kinds.get(1), CacheItem.Category.VIDEOS, 1, 300);
        assertKind(kinds.get(2), CacheItem.Category.GIFS, 1, 400);
        // 2 images + 1 video + 1 gif gives the 4 files in the label.
        assertEquals("4 files found", ((TextView) social.findViewById(R.id.tv_space_used)).getText().toString());

        shadowOf((ListView) social.findViewById(R.id.list_kinds)).performItemClick(2);
        start(FilesListScreen.class, shadowOf(social).getNextStartedActivity());
        // Tapping the third kind makes currentCache the gif folder, titled after its directory.
        assertEquals("WhatsApp Animated Gifs", FreeAndroidCleaner.getInstance().primarySocialApp.currentCache.title);
    }

    @Test
    public void deleteRemovesTheSelectedFilesAndTheResultShowsTheSizeFreed() throws Exception {
        File first = makeFile("Documents/a.pdf", 1536);
        File second = makeFile("Documents/b.txt", 100);
        FilesListScreen list = openDocuments();
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // The order of the two documents is not fixed, so the row for a.pdf is found from
        // currentCache before its box is ticked.
        int firstRow = FreeAndroidCleaner.getInstance().primarySocialApp.currentCache.files.get(0).file.equals(first) ? 0 : 1;
        rows.getChildAt(firstRow).findViewById(R.id.junklistitemcheck).performClick();
        assertEquals("1/2", ((TextView) list.findViewById(R.id.tv_social_count)).getText().toString());

        list.findViewById(R.id.btnfiledelete).performClick();
        Intent result = waitForStart(list);
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(CpuCoolerResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Recovered", result.getStringExtra("TYPE"));
        // DATA is AppUtils.formatSize of the 1536 bytes of the one deleted file, and not_deleted
        // is 0 because that file was removed.
        assertEquals(AppUtils.formatSize(1536), result.getStringExtra("DATA"));
        assertEquals(0, result.getIntExtra("not_deleted", -1));
    }

    @Test
    public void selectAllDeletesEveryFileAndNothingSelectedOnlyAsks() throws Exception {
        File first = makeFile("Documents/a.pdf", 1000);
        File second = makeFile("Documents/b.txt", 2000);
        FilesListScreen list = openDocuments();
        TextView count = (TextView) list.findViewById(R.id.tv_social_count);
        // checkAll toggles: the first press selects both files and the second clears them.
        list.findViewById(R.id.checkAll).performClick();
        assertEquals("2/2", count.getText().toString());
        list.findViewById(R.id.checkAll).performClick();
        assertEquals("0/2", count.getText().toString());

        // With nothing selected, delete only shows a toast: no activity starts and both files
        // stay.
        list.findViewById(R.id.btnfiledelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select at least one item to delete.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(first.exists() && second.exists());

        list.findViewById(R.id.checkAll).performClick();
        list.findViewById(R.id.btnfiledelete).performClick();
        Intent result = waitForStart(list);
        assertFalse(first.exists() || second.exists());
        // DATA covers both files, 1000 + 2000 = 3000 bytes.
        assertEquals(AppUtils.formatSize(3000), result.getStringExtra("DATA"));
    }

    @Test
    public void selectAllShowsTheSizeWhereTheLocaleWritesADecimalComma() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is restored in finally, so later tests keep the host default.
        Locale.setDefault(Locale.GERMANY);
        try {
            makeFile("Documents/a.pdf", 1000);
            makeFile("Documents/b.txt", 2000);
            FilesListScreen list = openDocuments();
            list.findViewById(R.id.checkAll).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // 3000 / 1024 ≈ 2.9297, shown with two decimals and a dot even though the German
            // locale writes a comma.
            assertEquals("2.93", ((TextView) list.findViewById(R.id.mediadisplay_sizetv)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aVideoOrPhotoThatNoAppOpensOnlyShowsAToast() throws Exception {
        makeFile("Movies/v.mp4", 4000);
        makeFile("DCIM/a.jpg", 1000);
        // With checkActivities on, startActivity throws when no activity resolves the intent, and
        // that failure is what brings up the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SpaceManagerActivity space = Robolectric.buildActivity(SpaceManagerActivity.class).setup().get();
        waitForScan();
        // Videos open in a ListView. Images, tapped below at index 0, are shown in a GridView.
        shadowOf((ListView) space.findViewById(R.id.list_kinds)).performItemClick(2);
        FilesListScreen videos = start(FilesListScreen.class, shadowOf(space).getNextStartedActivity());
        ((ListView) videos.findViewById(R.id.listview)).getChildAt(0).performClick();
        assertEquals("Sorry no activity found to open this type of file.", ShadowToast.getTextOfLatestToast());

        // The toast is reset so the second check cannot pass on the first toast.
        ShadowToast.reset();
        shadowOf((ListView) space.findViewById(R.id.list_kinds)).performItemClick(0);
        FilesListScreen photos = start(FilesListScreen.class, shadowOf(space).getNextStartedActivity());
        ((GridView) photos.findViewById(R.id.grid)).getChildAt(0).performClick();
        assertEquals("Sorry no activity found to open this type of file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void socialCleanerWithNoAppOrNothingFoundOpensTheResultWithItsMessage() throws Exception {
        // With no social package installed, the screen goes straight to the result with
        // no_social_app and finishes itself.
        SocialAnimationActivity social = Robolectric.buildActivity(SocialAnimationActivity.class).setup().get();
        Intent result = waitForStart(social);
        assertEquals("SOCIAL", result.getStringExtra("TYPE"));
        assertEquals(context.getString(R.string.no_social_app), result.getStringExtra("DATA"));
        assertTrue(social.isFinishing());

        installWhatsapp();
        // With the package installed but only a .nomedia file present, nothing is found and DATA
        // is msg_social.
        makeFile("WhatsApp/Media/WhatsApp Images/.nomedia", 0);
        social = Robolectric.buildActivity(SocialAnimationActivity.class).setup().get();
        result = waitForStart(social);
        assertEquals("SOCIAL", result.getStringExtra("TYPE"));
        assertEquals(context.getString(R.string.msg_social), result.getStringExtra("DATA"));
    }

    /** The space manager's documents, opened in FilesListScreen as a user would. */
    private FilesListScreen openDocuments() throws Exception {
        SpaceManagerActivity space = Robolectric.buildActivity(SpaceManagerActivity.class).setup().get();
        waitForScan();
        // Index 3 is documents. The extra idle lets the list build its rows before tests read its
        // child views.
        shadowOf((ListView) space.findViewById(R.id.list_kinds)).performItemClick(3);
        FilesListScreen list = start(FilesListScreen.class, shadowOf(space).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Fails first if the intent targets another class. It then builds the screen with setup,
        // so onCreate through onResume have run.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private SocialMediaModule waitForScan() throws InterruptedException {
        // Polls every 50 ms for up to 10 s until primarySocialApp is set, idling the looper so
        // posted results land. If the scan never finishes, null is returned.
        for (int waited = 0; waited < 10000 && FreeAndroidCleaner.getInstance().primarySocialApp == null; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return FreeAndroidCleaner.getInstance().primarySocialApp;
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        // peek leaves the intent in place, so the loop can test for it. The final
        // getNextStartedActivity then returns and consumes it, or returns null after 10 s.
        for (int waited = 0; waited < 10000 && shadowOf(activity).peekNextStartedActivity() == null; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertKind(CacheItem kind, CacheItem.Category category, int count, long size) {
        assertEquals(category, kind.category);
        assertEquals(count, kind.fileCount);
        assertEquals(size, kind.totalSize);
    }

    private void installWhatsapp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.whatsapp";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static File makeFile(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // setLength gives a file of exactly size bytes without writing any data, so totals such as
        // 3000 can be checked exactly. A size of 0 makes an empty file such as .nomedia.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }
}
