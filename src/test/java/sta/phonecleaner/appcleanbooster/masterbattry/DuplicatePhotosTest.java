/*
 * Drives the duplicate-photo feature end to end: each test writes PNGs to external storage, enters
 * them in an in-memory media store, presses OK on DuplicateSetttings, waits for the scan and reads
 * the results both from the screens and from the AppCategoryInfo held by the FreeAndroidCleaner
 * singleton. Settings change between scans through DuplicatePreferences. The camera receiver tests
 * post a sticky battery broadcast first because the reminder depends on the charge level. Native
 * graphics mode makes the bitmaps actually drawn and encoded, so the scan has real pixels to
 * compare.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import sta.phonecleaner.appcleanbooster.masterbattry.apps.AppCategoryInfo;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.DuplicatePreferences;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.DuplicateSetttings;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.DuplicatesScreen;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.ImageViewerScreen;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.MediaFile;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.MediaStoreUtil;
import sta.phonecleaner.appcleanbooster.masterbattry.receivers.CameraEventReciver;

/** Duplicate photos: the scan from its settings, the groups, preview and marking, delete, the camera reminder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuplicatePhotosTest {
    /**
     * A fixed capture time; photos are placed at set offsets before it so the time filter sees
     * exact gaps.
     */
    private static final long NOW = 1700000000000L;
    private final Context context = RuntimeEnvironment.getApplication();

    /** The device's media store: one table of images. */
    public static class MediaStoreStandIn extends ContentProvider {
        private SQLiteDatabase database;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database; the columns use the MediaStore image
            // column names for path, name, size, date taken, dimensions and location.
            database = SQLiteDatabase.create(null);
            database.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                    + " datetaken INTEGER, width INTEGER, height INTEGER, latitude REAL, longitude REAL)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored, so every content uri under this authority reads the one images
            // table with the caller's projection, selection and sort order.
            return database.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given uri with the new row id appended, the shape a content provider
            // insert is expected to return.
            return Uri.withAppendedPath(uri, "" + database.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes by selection alone, which is how the delete test sees the removed photo's
            // row disappear.
            return database.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void mediaStoreIsEmpty() {
        // Registering under the media authority sends the app's queries on
        // MediaStore.Images.Media.EXTERNAL_CONTENT_URI to a new, empty provider for each test.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** A 300 px photo: a white circle on the colour, with a small black dot if asked; entered in the media store. */
    private File photo(String folder, String name, int color, boolean dot, long taken, Double latitude) throws Exception {
        // Photos differ only in background colour and the optional 30 px black square at the
        // centre of the white circle, so two photos with the same colour and no dot decode to
        // identical pixels, and the dot makes a near match.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawCircle(150, 150, 100, paint);
        if (dot) {
            paint.setColor(Color.BLACK);
            canvas.drawRect(140, 140, 170, 170, paint);
        }
        // Parent folders are created first; the folder decides whether the camera-roll scan, which
        // keeps DCIM/Camera, sees the photo.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        // The row's _size is the PNG's byte length on disk, which the delete test later compares
        // with the reported space freed.
        row.put("_size", file.length());
        row.put("datetaken", taken);
        row.put("width", 300);
        row.put("height", 300);
        row.put("latitude", latitude);
        // Longitude is filled only when a latitude is given, so photos without a location keep
        // both columns null.
        row.put("longitude", latitude == null ? null : 13.4);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    private static void waitFor(Activity activity, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for at most 20 seconds; each pass sleeps so work outside the main
        // thread can advance, then idles the main looper so anything posted to it runs. The final
        // assert fails the test if the condition never held.
        for (int waited = 0; waited < 20000 && !done.call(); waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Waits for the scan that the settings screen started and returns the screen it opens. */
    private static Intent nextScreen(final Activity activity) throws Exception {
        // peek only looks; getNextStartedActivity then consumes the intent, so a later scan in the
        // same test waits for its own screen.
        waitFor(activity, () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** OK on the settings screen with the stored settings, then DuplicatesScreen once it has grouped. */
    private DuplicatesScreen scanAll() throws Exception {
        DuplicateSetttings settings = Robolectric.buildActivity(DuplicateSetttings.class).setup().get();
        settings.findViewById(R.id.okbtn).performClick();
        Intent toGroups = nextScreen(settings);
        // The intent the settings screen started is replayed into a real DuplicatesScreen, because
        // Robolectric records started activities without launching them.
        final DuplicatesScreen screen = Robolectric.buildActivity(DuplicatesScreen.class, toGroups).setup().get();
        // The scan is over when either the empty label shows or the adapter has rows; waiting for
        // only one of them would time out on the other outcome.
        waitFor(screen, () -> screen.findViewById(R.id.tv_no_duplicates).getVisibility() == View.VISIBLE
                || ((RecyclerView) screen.findViewById(R.id.recycler_duplicates)).getAdapter().getItemCount() > 0);
        return screen;
    }

    private static AppCategoryInfo scan() {
        // Scan results are read from the singleton's appCategory, which the screens share, rather
        // than from any view.
        return FreeAndroidCleaner.getInstance().appCategory;
    }

    private static ArrayList<String> names(ArrayList<MediaFile> files) {
        ArrayList<String> names = new ArrayList<>();
        for (MediaFile file : files) {
            names.add(file.name);
        }
        return names;
    }

    /**
     * Renders the groups as nested lists of names, such as [[a.png, b.png], [d.png, e.png]], so a
     * whole grouping is checked in one string.
     */
    private static String groupNames() {
        ArrayList<String> groups = new ArrayList<>();
        for (int i = 0; i < scan().groups.size(); i++) {
            groups.add(names(scan().groups.get(i).files).toString());
        }
        return groups.toString();
    }

    @Test
    public void cameraRollScanReadsTheCameraFoldersAndOpensTheGroups() throws Exception {
        photo("DCIM/Camera", "a.png", Color.RED, false, NOW, null);
        photo("DCIM/Camera", "b.png", Color.RED, false, NOW - 1000, null);
        // c.png sits outside DCIM/Camera, so the camera-roll scan must leave it out of images.
        photo("Pictures", "c.png", Color.RED, false, NOW - 2000, null);
        DuplicateSetttings settings = Robolectric.buildActivity(DuplicateSetttings.class).setup().get();
        settings.findViewById(R.id.rbtn_camera).performClick();
        settings.findViewById(R.id.okbtn).performClick();

        Intent toGroups = nextScreen(settings);
        assertEquals(DuplicatesScreen.class.getName(), toGroups.getComponent().getClassName());
        assertTrue(toGroups.getBooleanExtra("FROMCAMERA", false));
        assertEquals("[a.png, b.png]", names(scan().images).toString());
        // The camera choice is saved as DCAMERA, so it outlives the screen.
        assertTrue(DuplicatePreferences.loadBoolean("DCAMERA", context));
    }

    @Test
    public void pickingAFolderScansOnlyItAndCancelFallsBackToTheCameraRoll() throws Exception {
        photo("DCIM/Camera", "a.png", Color.RED, false, NOW, null);
        photo("Pictures", "c.png", Color.RED, false, NOW - 2000, null);
        DuplicateSetttings settings = Robolectric.buildActivity(DuplicateSetttings.class).setup().get();

        settings.findViewById(R.id.rbtn_folder).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Cancelling the folder picker puts the radio back on camera and starts no scan.
        picker.findViewById(R.id.btn_folder_cancel).performClick();
        assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.rbtn_camera)).isChecked());
        assertNull(shadowOf(settings).peekNextStartedActivity());

        settings.findViewById(R.id.rbtn_folder).performClick();
        picker = ShadowDialog.getLatestDialog();
        ListView folders = (ListView) picker.findViewById(R.id.list_folders);
        // Idling lets the dialog's list fill before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        int pictures = -1;
        // The folder list's order is not assumed; the loop finds the position holding Pictures.
        for (int i = 0; i < folders.getCount(); i++) {
            pictures = "Pictures".equals(folders.getItemAtPosition(i)) ? i : pictures;
        }
        folders.performItemClick(null, pictures, pictures);
        picker.findViewById(R.id.btn_folder_select).performClick();
        // The folder count sizes the progress bar: one photo.
        assertEquals(1, ((ProgressDialog) ShadowDialog.getLatestDialog()).getMax());

        Intent toGroups = nextScreen(settings);
        assertEquals(DuplicatesScreen.class.getName(), toGroups.getComponent().getClassName());
        assertEquals("[c.png]", names(scan().images).toString());
        // folderScan records that this run came from a chosen folder.
        assertTrue(scan().folderScan);
    }

    @Test
    public void groupsHoldThePhotosThatLookAlikeWithAllButTheFirstMarked() throws Exception {
        photo("DCIM/Camera", "a.png", Color.RED, false, NOW, null);
        photo("DCIM/Camera", "b.png", Color.RED, false, NOW - 1000, null);
        // Red a and b match, blue c has no partner, green d and e match; a photo with no partner
        // forms no group.
        photo("Pictures", "c.png", Color.BLUE, false, NOW - 2000, null);
        photo("Pictures", "d.png", Color.GREEN, false, NOW - 3000, null);
        photo("Pictures", "e.png", Color.GREEN, false, NOW - 4000, null);
        DuplicatesScreen screen = scanAll();

        assertEquals("[[a.png, b.png], [d.png, e.png]]", groupNames());
        // The first photo of each group stays unmarked and the rest are marked, so duplicateCount
        // equals the two marked files.
        assertEquals("[b.png, e.png]", names(scan().markedFiles).toString());
        assertEquals(2, scan().duplicateCount);
        // Two headers and four photos.
        assertEquals(6, ((RecyclerView) screen.findViewById(R.id.recycler_duplicates)).getAdapter().getItemCount());
    }

    @Test
    public void previewUnmarksAndMarksButKeepsOnePhotoOfTheGroupUnmarked() throws Exception {
        photo("DCIM/Camera", "a.png", Color.RED, false, NOW, null);
        photo("DCIM/Camera", "b.png", Color.RED, false, NOW - 1000, null);
        DuplicatesScreen screen = scanAll();
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler_duplicates);
        // Adapter position 0 is the group header, 1 is a.png and 2 is b.png, so this opens the
        // preview on b, which is index 1 of the group's mediaFiles.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent toPreview = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageViewerScreen.class.getName(), toPreview.getComponent().getClassName());
        assertEquals("[a.png, b.png]", names(scan().mediaFiles).toString());
        assertEquals(1, scan().selectedPosition);
        ImageViewerScreen preview = Robolectric.buildActivity(ImageViewerScreen.class, toPreview).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View check = preview.findViewById(R.id.check_layout);
        // Tapping the check on b, which was marked, unmarks it and leaves nothing marked.
        check.performClick();
        assertEquals("[]", names(scan().markedFiles).toString());

        Gallery gallery = (Gallery) preview.findViewById(R.id.preview_group_img);
        // setSelection followed by an idle moves the check to the photo the gallery now shows.
        gallery.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        check.performClick();
        assertEquals("[a.png]", names(scan().markedFiles).toString());

        gallery.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Marking b as well would leave no unmarked photo in the group, so the mark is refused
        // with a toast and only a stays marked.
        check.performClick();
        assertEquals("[a.png]", names(scan().markedFiles).toString());
        assertEquals("All photos of the same group cannot be marked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheMarkedFilesAndShowsTheSpaceFreed() throws Exception {
        File first = photo("DCIM/Camera", "a.png", Color.RED, false, NOW, null);
        File second = photo("DCIM/Camera", "b.png", Color.RED, false, NOW - 1000, null);
        long size = second.length();
        DuplicatesScreen screen = scanAll();
        // Delete removes the marked b from disk and from the media store, while the unmarked a
        // remains.
        screen.findViewById(R.id.btn_delete_duplicates).performClick();

        assertTrue(first.exists());
        assertFalse(second.exists());
        Cursor rows = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_display_name"}, null, null, null);
        assertEquals(1, rows.getCount());
        rows.close();
        Intent toResult = shadowOf(screen).getNextStartedActivity();
        assertEquals(CpuCoolerResultActivity.class.getName(), toResult.getComponent().getClassName());
        assertEquals("DUPLICATE", toResult.getStringExtra("TYPE"));
        // DATA carries formatSize of the freed bytes, here b's file size, and not_deleted is 0
        // because every marked file was removed.
        assertEquals(sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils.formatSize(size), toResult.getStringExtra("DATA"));
        assertEquals(0, toResult.getIntExtra("not_deleted", -1));
        CpuCoolerResultActivity result = Robolectric.buildActivity(CpuCoolerResultActivity.class, toResult).setup().get();
        assertEquals("Space Recovered", ((android.widget.TextView) result.findViewById(R.id.tv_resultmessage)).getText().toString());
    }

    @Test
    public void theMatchLevelDecidesWhetherAlmostTheSamePhotosGroup() throws Exception {
        photo("DCIM/Camera", "a.png", Color.RED, false, NOW, null);
        photo("DCIM/Camera", "b.png", Color.RED, true, NOW - 1000, null);
        photo("DCIM/Camera", "c.png", Color.RED, false, NOW - 2000, null);
        // At 100 only identical pixels group, so the dotted b drops out; at 0 it joins a and c.
        DuplicatePreferences.saveSimilarityProgress(context, 100);
        scanAll();
        assertEquals("[[a.png, c.png]]", groupNames());

        DuplicatePreferences.saveSimilarityProgress(context, 0);
        scanAll();
        assertEquals("[[a.png, b.png, c.png]]", groupNames());
    }

    @Test
    public void timeAndDistanceFiltersSplitPhotosThatLookAlike() throws Exception {
        photo("DCIM/Camera", "a.png", Color.RED, false, NOW, 52.5);
        // b shares a's place but was taken two hours earlier; c is one second from a but 0.01
        // degrees of latitude away, over a kilometre.
        photo("DCIM/Camera", "b.png", Color.RED, false, NOW - 2 * 3600000L, 52.5);
        photo("DCIM/Camera", "c.png", Color.RED, false, NOW - 1000, 52.51);
        // By default within 10 minutes and 20 meters: no duplicates.
        DuplicatesScreen screen = scanAll();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_duplicates).getVisibility());
        // The stored distance setting is read back as three rationals; it becomes null once the
        // distance progress is saved as 0.
        assertEquals("20/1,0/1,0/1", MediaStoreUtil.getRationalValue(context));

        // Time progress 0 lifts the time limit, so a and b group while c stays apart by distance.
        DuplicatePreferences.saveTimeProgress(context, 0);
        scanAll();
        assertEquals("[[a.png, b.png]]", groupNames());

        // Time progress 72 restores a window too short for b's two hours, and distance 0 lifts the
        // distance limit, so a pairs with c instead.
        DuplicatePreferences.saveTimeProgress(context, 72);
        DuplicatePreferences.saveDistanceProgress(context, 0);
        scanAll();
        assertEquals("[[a.png, c.png]]", groupNames());
        assertNull(MediaStoreUtil.getRationalValue(context));
    }

    @Test
    public void theTenthNewPictureRemindsToCheckForDuplicates() throws Exception {
        // The sticky battery broadcast at 50 of 100 gives the receiver a charge level at which it
        // reminds.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Since API 24 the system hands NEW_PICTURE to a manifest receiver only when it is named.
        Intent picture = new Intent("android.hardware.action.NEW_PICTURE").setClass(context, CameraEventReciver.class);
        // Nine pictures post nothing under id 623; the tenth posts a notification whose content
        // intent opens DuplicateSetttings.
        for (int i = 0; i < 9; i++) {
            context.sendBroadcast(picture);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(623));

        context.sendBroadcast(picture);
        shadowOf(Looper.getMainLooper()).idle();
        Intent target = shadowOf(shadowOf(notifications).getNotification(623).contentIntent).getSavedIntent();
        assertEquals(DuplicateSetttings.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void noReminderOnLowBatteryOrWithAScanInMemory() throws Exception {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent picture = new Intent("android.hardware.action.NEW_PICTURE");
        // At level 14 of 100 no reminder is posted; at 90 none is posted either, because
        // appCategory already holds a scan.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 14).putExtra("scale", 100));
        for (int i = 0; i < 10; i++) {
            // onReceive is called directly, so no receiver registration or explicit class is
            // needed here.
            new CameraEventReciver().onReceive(context, picture);
        }
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 90).putExtra("scale", 100));
        FreeAndroidCleaner.getInstance().appCategory = new AppCategoryInfo();
        for (int i = 0; i < 10; i++) {
            new CameraEventReciver().onReceive(context, picture);
        }
        assertEquals(0, shadowOf(notifications).size());
    }
}
