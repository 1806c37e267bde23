/*
 * Runs one MediaStore image query off the main thread. Each row whose file still exists becomes a
 * MediaFile, and the whole list is stored on the shared AppCategoryInfo once the query ends.
 * Progress values carry the running count and the result is the final count as text. The callbacks
 * here do nothing, so any screen work belongs to subclasses.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.AppCategoryInfo;

/**
 * Loads the photos of the duplicate scan into FreeAndroidCleaner.appCategory, publishing the count
 * done as progress. The source is the one appCategory names: the picked folders (folderScan), the
 * camera folders (cameraOnly) or all photos, with the selections DuplicateSetttings counts.
 * DuplicateSetttings subclasses it for its dialogs.
 */
public class RefreshTask extends AsyncTask<String, String, String> {
    public static boolean api24Plus;
    /**
     * LIKE patterns matched against each image's DATA path, one per camera folder layout.
     */
    private static final String[] CAMERA_FILTERS = {"%/dcim/camera/%", "%/dcim/100MEDIA/%", "%/dcim/100andro/%"};
    /**
     * The application context, so the running task holds no reference to the calling activity.
     */
    private final Context context;

    public RefreshTask(Context context) {
        this.context = context.getApplicationContext();
        // The subclasses' onPreExecute writes to appCategory before calling super.
        if (FreeAndroidCleaner.getInstance().appCategory == null) {
            FreeAndroidCleaner.getInstance().appCategory = new AppCategoryInfo();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Read in the background after onPreExecute has run, so the source flags are the ones set
        // just before execution.
        AppCategoryInfo category = FreeAndroidCleaner.getInstance().appCategory;
        String[] filters = null;
        // folderScan wins over cameraOnly when both are set; with neither set, filters stays null
        // and every image is queried.
        if (category.folderScan) {
            filters = new String[DuplicateSetttings.selectedFolders.size()];
            for (int i = 0; i < filters.length; i++) {
                // Each picked folder matches by name anywhere in the path, so a folder named
                // "Pics" also matches a path through "MyPics".
                filters[i] = "%" + DuplicateSetttings.selectedFolders.get(i).getName() + "%";
            }
        } else if (category.cameraOnly) {
            filters = CAMERA_FILTERS;
        }
        // One "like ?" clause per filter, joined with OR, so the placeholders line up with the
        // filters array. The three camera filters give "_data like ? OR _data like ? OR _data like
        // ?".
        String selection = filters == null ? null : TextUtils.join(" OR ", Collections.nCopies(filters.length, MediaStore.Images.Media.DATA + " like ?"));
        // This column order fixes the cursor indexes 0 to 7 read below.
        String[] projection = {"_data", "_display_name", "_size", "datetaken", "width", "height", "latitude", "longitude"};
        ArrayList<MediaFile> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Newest photos come first, by date taken.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, filters, "datetaken DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with a null path, or whose file is no longer on disk, are skipped and not
                // counted.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                MediaFile mediaFile = new MediaFile();
                mediaFile.path = path;
                mediaFile.name = cursor.getString(1);
                mediaFile.size = cursor.getLong(2);
                mediaFile.dateTaken = cursor.getString(3);
                mediaFile.width = cursor.getInt(4);
                mediaFile.height = cursor.getInt(5);
                // Concatenation turns a null column into the text "null" rather than null.
                mediaFile.latitude = "" + cursor.getString(6);
                mediaFile.longitude = "" + cursor.getString(7);
                // When the store has no dimensions, only the bounds are decoded
                // (inJustDecodeBounds), which gives the size without loading the pixels.
                if (mediaFile.width == 0 || mediaFile.height == 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    DuplicateMatcher.decode(path, options);
                    mediaFile.width = options.outWidth;
                    mediaFile.height = options.outHeight;
                }
                // Either side under the minimum is enough; with a minimum of 600, a 4000x500 photo
                // counts as low resolution.
                mediaFile.lowResolution = mediaFile.width < AppConstants.minImageSize || mediaFile.height < AppConstants.minImageSize;
                images.add(mediaFile);
                // Progress is published once per kept row, carrying the count so far.
                publishProgress("" + images.size());
            }
        } catch (Exception e) {
            // Any failure ends the loop early; the images read up to that point are still stored
            // below.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Replaces the category's list outright, with an empty list if the query failed before any
        // row.
        category.images = images;
        return "" + images.size();
    }

    /**
     * Empty, so a plain RefreshTask loads without touching any screen, and a subclass calling
     * super gains nothing from it.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(String... values) {
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
