/*
 * Scans on every resume and shows the result, or hands off to the result screen when there is
 * nothing to show. ScanTask works off the main thread: it skips social apps that are not
 * installed, builds one CacheItem per kind from the files under each of the app's media folders,
 * and returns the module or null. onPostExecute either opens CpuCoolerResultActivity with a
 * message and finishes, or stores the module in the field and in FreeAndroidCleaner and fills the
 * list with all kinds. A tap passes the module and the tapped kind to
 * SpaceManagerActivity.openFiles.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.FileItem;
import sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird.AppGroup;
import sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird.CacheItem;
import sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird.SocialMediaModule;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.SpaceManagerActivity;

/**
 * The social app cleaner screen: scans the media folders of the installed social apps into a
 * SocialMediaModule (an AppGroup an app, a CacheItem a kind found) and shows the kinds with their
 * count and size; a tap opens FilesListScreen on one. With no social app installed, or nothing to
 * clean, it opens the result screen with that message instead. The scan runs again whenever the
 * screen comes back, so deleted files drop out.
 */
public class SocialAnimationActivity extends AppCompatActivity {
    /** Each social app: its package, its name, then its media folders under external storage. */
    private static final String[][] SOCIAL_APPS = {
            {"com.whatsapp", "WhatsApp", "WhatsApp/Media", "Android/media/com.whatsapp/WhatsApp/Media"}};
    /** A media folder holds one folder a kind, "<app name> <kind>", in the order of CacheItem.Category. */
    private static final String[] KIND_FOLDERS = {"Images", "Audio", "Video", "Documents", "Animated Gifs"};

    private TextView summaryText, sizeText;
    private ListView kindList;
    /**
     * Set only by onPostExecute; rows exist only after that, so a tap always finds it set.
     */
    private SocialMediaModule module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the space manager layout, with its title replaced.
        setContentView(R.layout.activity_space_manager);
        ((TextView) findViewById(R.id.tv_space_title)).setText("Social Cleaner");
        summaryText = (TextView) findViewById(R.id.tv_space_used);
        sizeText = (TextView) findViewById(R.id.tv_space_free);
        kindList = (ListView) findViewById(R.id.list_kinds);
        kindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SpaceManagerActivity.openFiles(SocialAnimationActivity.this, module, (CacheItem) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a new task, whose result replaces the module shown.
        new ScanTask().execute();
    }

    /** Returns the scan, or null when none of the social apps is installed. */
    private class ScanTask extends AsyncTask<Void, Void, SocialMediaModule> {
        @Override
        protected SocialMediaModule doInBackground(Void... voids) {
            SocialMediaModule scanned = new SocialMediaModule();
            // Kind k uses categories[k], so CacheItem.Category needs at least as many values as
            // KIND_FOLDERS, in the same order.
            CacheItem.Category[] categories = CacheItem.Category.values();
            for (String[] app : SOCIAL_APPS) {
                try {
                    // getPackageInfo throws for a package that is not installed, and that app is
                    // then skipped.
                    getPackageManager().getPackageInfo(app[0], 0);
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                AppGroup group = new AppGroup(app[1]);
                for (int k = 0; k < KIND_FOLDERS.length; k++) {
                    // The title is also the folder name: for WhatsApp the Images kind reads
                    // WhatsApp/Media/WhatsApp Images under external storage.
                    CacheItem item = new CacheItem(categories[k], app[1] + " " + KIND_FOLDERS[k]);
                    // Entries from index 2 are media folders, so files from all of an app's
                    // folders go into the same kind.
                    for (int m = 2; m < app.length; m++) {
                        ArrayList<File> files = new ArrayList<>();
                        SpaceManagerActivity.listFiles(new File(Environment.getExternalStorageDirectory(), app[m] + "/" + item.title), files);
                        for (File file : files) {
                            item.add(new FileItem(file));
                        }
                    }
                    // Kinds with no files are left out, but an installed app's group is added even
                    // with no kinds, so the result is null only when none of the apps is
                    // installed.
                    if (item.totalCount > 0) {
                        group.items.add(item);
                    }
                }
                scanned.groups.add(group);
            }
            scanned.updateTotals();
            return scanned.groups.isEmpty() ? null : scanned;
        }

        @Override
        protected void onPostExecute(SocialMediaModule scanned) {
            // Null means no social app is installed; a zero item count means an installed app has
            // nothing to clean, and each gets its own message.
            if (scanned == null || scanned.itemCount == 0) {
                Intent intent = new Intent(SocialAnimationActivity.this, CpuCoolerResultActivity.class);
                intent.putExtra("TYPE", "SOCIAL");
                intent.putExtra("DATA", getString(scanned == null ? R.string.no_social_app : R.string.msg_social));
                startActivity(intent);
                finish();
                return;
            }
            module = scanned;
            FreeAndroidCleaner.getInstance().primarySocialApp = module;
            // Flattens the kinds of all apps into one list, in app order and then kind order.
            ArrayList<CacheItem> kinds = new ArrayList<>();
            for (AppGroup group : module.groups) {
                kinds.addAll(group.items);
            }
            // For example, 12 files show as "12 files found".
            summaryText.setText(module.itemCount + " files found");
            sizeText.setText(AppUtils.formatSize(module.totalSize));
            kindList.setAdapter(new SpaceManagerActivity.KindAdapter(SocialAnimationActivity.this, kinds));
        }
    }
}
