/*
 * Shows the shared AppConstants.largeFiles list as it is when the screen opens, filled in by
 * JunkScanActivity after its scan. Each row reads the label, size and package (kept in category)
 * of a ScanResult, and the click handler reads the same list by position to build the Settings
 * intent for that package.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.ScanResult;

/**
 * Lists the app caches that the junk clean could not delete itself (the system caches of the
 * last scan, AppConstants.largeFiles): icon, app label and size. A tap on a row opens that app's
 * details page in Settings, where the user clears its cache.
 */
public class CacheDeleteScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_delete_screen);
        final PackageManager packageManager = getPackageManager();
        ListView cacheList = (ListView) findViewById(R.id.cache_list);
        // The adapter is backed directly by AppConstants.largeFiles, so its rows follow that
        // list's order and the click handler can index it by row position.
        cacheList.setAdapter(new ArrayAdapter<ScanResult>(this, R.layout.junklistitemlayout, AppConstants.largeFiles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows keep their inflated view; only texts, icon and checkbox visibility
                // are set again.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.junklistitemlayout, parent, false);
                }
                ScanResult cache = getItem(position);
                ((TextView) convertView.findViewById(R.id.junklistitemapp)).setText(cache.label);
                ((TextView) convertView.findViewById(R.id.junklistitemsize)).setText(AppUtils.formatSize(cache.size));
                ImageView icon = (ImageView) convertView.findViewById(R.id.junklistitemimage);
                try {
                    // For system cache items, category holds the package name that
                    // JunkScanActivity stored from the package stats.
                    icon.setImageDrawable(packageManager.getApplicationIcon(cache.category));
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that can no longer be found shows the generic Android icon instead
                    // of leaving the last recycled icon.
                    icon.setImageResource(R.drawable.ic_android);
                }
                // The shared junk row layout has a checkbox area, which is hidden here because
                // rows are opened, not selected.
                convertView.findViewById(R.id.checkcontainer).setVisibility(View.GONE);
                return convertView;
            }
        });
        cacheList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package:<name> URI is the form that ACTION_APPLICATION_DETAILS_SETTINGS
                // takes to open one app's details page.
                intent.setData(Uri.fromParts("package", AppConstants.largeFiles.get(position).category, null));
                startActivity(intent);
            }
        });
    }
}
