/*
 * onResume starts a ScanTask on every return to the screen. Its background half walks external
 * storage, sorts the files into kinds by extension and collects the largest ones. Its UI half
 * stores the results in the activity and in the shared FreeAndroidCleaner instance, fills in the
 * storage figures and the kind list, and may open the large files. The list gets its adapter only
 * when a scan ends, so taps can reach openFiles only after module is set. openFiles hands over its
 * CacheItem only through module.currentCache and primarySocialApp; the intent carries no extras.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.FilesListScreen;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.StorageStats;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.FileItem;
import sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird.AppGroup;
import sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird.CacheItem;
import sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird.SocialMediaModule;

/**
 * The space manager screen: shows the storage used and free and the files on external storage by
 * kind (images, audio, videos, documents) with their count and size, kept in a SocialMediaModule
 * as FreeAndroidCleaner.primarySocialApp. A tap on a kind opens FilesListScreen on it. From the
 * Large Files card (extra "FROM" is "TB") it opens on the largest files, largest first. The scan
 * runs again whenever the screen comes back, so deleted files drop out.
 */
public class SpaceManagerActivity extends AppCompatActivity {
    /** How many of the largest files the large files list holds. */
    public static final int LARGE_FILE_COUNT = 20;
    /** The file extensions of each kind, in the order of CacheItem.Category. */
    private static final String[][] EXTENSIONS = {
            {"jpg", "jpeg", "png", "gif", "bmp", "webp"},
            {"mp3", "wav", "ogg", "m4a", "aac", "amr", "flac", "opus"},
            {"mp4", "3gp", "mkv", "avi", "mov", "webm", "mpg", "mpeg"},
            {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "zip", "rar"}};
    /**
     * Index k of KIND_TITLES, of EXTENSIONS and of CacheItem.Category must match, because the scan
     * pairs them by position. GIFS gets no kind here, so gif files count as images.
     */
    private static final String[] KIND_TITLES = {"Images", "Audio", "Videos", "Documents"};

    private TextView usedText, freeText;
    private ListView kindList;
    /**
     * Null until the first scan ends, then replaced whole by each later scan.
     */
    private SocialMediaModule module;
    private CacheItem largeFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_manager);
        usedText = (TextView) findViewById(R.id.tv_space_used);
        freeText = (TextView) findViewById(R.id.tv_space_free);
        kindList = (ListView) findViewById(R.id.list_kinds);
        kindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are the CacheItems themselves, so the row position gives the
                // kind directly.
                openFiles(SpaceManagerActivity.this, module, (CacheItem) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume queues a fresh scan. AsyncTask's default executor runs scans one after
        // another, and each onPostExecute replaces what the last one showed.
        new ScanTask().execute();
    }

    /** Sorts the files on the storage into the kinds and picks the largest files. */
    private class ScanTask extends AsyncTask<Void, Void, SocialMediaModule> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that
         * order, so the UI half sees the value.
         */
        private CacheItem largest;

        @Override
        protected SocialMediaModule doInBackground(Void... voids) {
            ArrayList<File> all = new ArrayList<>();
            listFiles(Environment.getExternalStorageDirectory(), all);
            AppGroup storage = new AppGroup("Storage");
            CacheItem.Category[] categories = CacheItem.Category.values();
            // Creates kinds 0 to 3 in Category order, using the matching title.
            for (int k = 0; k < KIND_TITLES.length; k++) {
                storage.items.add(new CacheItem(categories[k], KIND_TITLES[k]));
            }
            for (File file : all) {
                // Lowercased, so "PHOTO.JPG" counts as an image; a file whose extension is in no
                // list joins no kind.
                String extension = FilenameUtils.getExtension(file.getName()).toLowerCase();
                // The loop does not stop at a match, but no extension appears in two lists, so
                // each file lands in at most one kind.
                for (int k = 0; k < EXTENSIONS.length; k++) {
                    if (Arrays.asList(EXTENSIONS[k]).contains(extension)) {
                        storage.items.get(k).add(new FileItem(file));
                    }
                }
            }
            // The sort runs after the files are sorted into kinds and reorders all in place,
            // largest first: sizes 5, 900 and 40 become 900, 40, 5.
            Collections.sort(all, new Comparator<File>() {
                @Override
                public int compare(File first, File second) {
                    return Long.compare(second.length(), first.length());
                }
            });
            // Mixed kinds: shown as a list that opens each file by its own type.
            largest = new CacheItem(CacheItem.Category.DOCUMENTS, "Large Files");
            // Takes the first LARGE_FILE_COUNT files after the sort, or fewer when storage has
            // fewer. Each gets a new FileItem, separate from its copy in a kind, so selecting it
            // in one list does not mark it in the other.
            for (int i = 0; i < all.size() && i < LARGE_FILE_COUNT; i++) {
                largest.add(new FileItem(all.get(i)));
            }
            SocialMediaModule scanned = new SocialMediaModule();
            scanned.groups.add(storage);
            scanned.updateTotals();
            return scanned;
        }

        @Override
        protected void onPostExecute(SocialMediaModule scanned) {
            // Runs on the main thread, so the fields and views can be changed here.
            module = scanned;
            largeFiles = largest;
            // Set here and again in openFiles, so FilesListScreen gets the newest scan however it
            // is opened.
            FreeAndroidCleaner.getInstance().primarySocialApp = module;
            File root = Environment.getExternalStorageDirectory();
            long free = StorageStats.getFreeSpace(root);
            // Used is total minus free on the same root: 64 GB total and 20 GB free shows 44 GB
            // used, formatted by AppUtils.formatSize.
            usedText.setText("Used: " + AppUtils.formatSize(StorageStats.getTotalSpace(root) - free));
            freeText.setText("Free: " + AppUtils.formatSize(free));
            // Only one group, Storage, is ever added, so index 0 holds the four kinds.
            kindList.setAdapter(new KindAdapter(SpaceManagerActivity.this, module.groups.get(0).items));
            if ("TB".equals(getIntent().getStringExtra("FROM"))) {
                // Only the first scan opens the large files; a return shows the kinds.
                getIntent().removeExtra("FROM");
                openFiles(SpaceManagerActivity.this, module, largeFiles);
            }
        }
    }

    /** Makes item the module's current cache and opens FilesListScreen on it. */
    public static void openFiles(Activity activity, SocialMediaModule module, CacheItem item) {
        // currentCache is set before the start, because the new screen is given nothing but the
        // shared module.
        module.currentCache = item;
        FreeAndroidCleaner.getInstance().primarySocialApp = module;
        activity.startActivity(new Intent(activity, FilesListScreen.class));
    }

    /** Adds the files under dir and its subfolders to files; hidden files and folders are left out. */
    public static void listFiles(File dir, ArrayList<File> files) {
        // listFiles returns null for a folder it can't read or for a path that is not a folder;
        // returning then skips it without stopping the walk.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A hidden folder is skipped whole, so nothing inside it is listed, whatever its own
            // name.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                // Recursion goes one level deeper for each level of folder nesting.
                listFiles(child, files);
            } else {
                files.add(child);
            }
        }
    }

    /** One row a kind: its title, its number of files and their size. */
    public static class KindAdapter extends ArrayAdapter<CacheItem> {
        public KindAdapter(Context context, List<CacheItem> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a row the ListView hands back and inflates a new one only when there is none.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_space_kind, parent, false);
            }
            CacheItem item = getItem(position);
            ((TextView) view.findViewById(R.id.tv_kind_title)).setText(item.title);
            ((TextView) view.findViewById(R.id.tv_kind_count)).setText(item.fileCount + " files");
            ((TextView) view.findViewById(R.id.tv_kind_size)).setText(AppUtils.formatSize(item.totalSize));
            return view;
        }
    }
}
