/*
 * Shows how long each app was in front over the period picked in a spinner, and works only with
 * usage access. onCreate only sets up the views and the spinner; onResume runs each time the
 * screen shows and decides whether to load, close or ask for access. loadUsage queries
 * UsageStatsManager with the interval and start time of the selected range, merges the returned
 * buckets per package and fills the list. The spinner index in selectedRange is shared by both
 * paths and picks the entry of rangeIntervals and of DataUsageActivity's ranges alike.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.StorageStats;
import sta.phonecleaner.appcleanbooster.masterbattry.datausage.DataUsageActivity;

/**
 * The app usage screen: lists the installed apps with the time each was in front over the chosen
 * period, most used first. It needs usage access and asks for it the way DataUsageActivity does.
 * Each row is a StorageStats: the label in path, the package in name, the time in ms in totalSize.
 */
public class AppUsageActivity extends AppCompatActivity {
    /** The UsageStatsManager interval of each of DataUsageActivity.rangeOptions, in that order. */
    private static final int[] rangeIntervals = {UsageStatsManager.INTERVAL_DAILY,
            UsageStatsManager.INTERVAL_WEEKLY, UsageStatsManager.INTERVAL_MONTHLY,
            UsageStatsManager.INTERVAL_YEARLY};
    private ListView appListView;
    /**
     * Index into rangeIntervals and DataUsageActivity.rangeOptions; it stays 0, the daily range,
     * until the spinner reports a choice.
     */
    private int selectedRange = 0;
    /**
     * True when the NOTI_RESULT_BACK extra was set; back then opens HomeActivity before this
     * screen closes.
     */
    private boolean returnToHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_usage_title);
        returnToHome = getIntent().getBooleanExtra("NOTI_RESULT_BACK", false);

        appListView = (ListView) findViewById(R.id.listview_app_usage);
        Spinner rangeSpinner = (Spinner) findViewById(R.id.spinner_range);
        // The spinner lists DataUsageActivity.rangeOptions, so its positions line up with
        // rangeIntervals only while both keep the same order and length.
        rangeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                DataUsageActivity.rangeOptions));
        rangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // The choice is kept even without access, so the first load after access is
                // granted uses it.
                selectedRange = i;
                if (DataUsageActivity.hasUsageAccess(AppUsageActivity.this)) {
                    loadUsage();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the usage-access settings without access closes the screen.
        if (DataUsageActivity.hasUsageAccess(this)) {
            // Access is there, so any wait on the settings screen is over; the list is queried
            // again on every resume so it follows the current time.
            AppConstants.awaitingUsageAccess = false;
            loadUsage();
        } else if (AppConstants.awaitingUsageAccess) {
            // The flag is cleared before finishing so that the next visit asks again instead of
            // closing at once.
            AppConstants.awaitingUsageAccess = false;
            finish();
        } else {
            // No access and no request pending: ask for it with this screen's message.
            DataUsageActivity.requestUsageAccess(this, getString(R.string.usage_access_app_usage));
        }
    }

    /** Adds up each installed app's time in front since the period's start, most used first. */
    private void loadUsage() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        // The query returns one UsageStats per package per bucket of the interval, so a package
        // can come up several times and its times are added up below.
        List<UsageStats> usageStats = usageStatsManager.queryUsageStats(rangeIntervals[selectedRange],
                DataUsageActivity.getRangeStartTime(selectedRange), System.currentTimeMillis());
        PackageManager pm = getPackageManager();
        HashMap<String, StorageStats> apps = new HashMap<>();
        for (UsageStats usage : usageStats) {
            // Entries with no time in front are dropped before any package lookup, so apps never
            // in front get no row.
            if (usage.getTotalTimeInForeground() <= 0) continue;
            StorageStats app = apps.get(usage.getPackageName());
            // The first bucket of a package creates its row; later buckets only add time to it.
            if (app == null) {
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(usage.getPackageName(), 0);
                    app = new StorageStats();
                    app.name = usage.getPackageName();
                    app.path = "" + appInfo.loadLabel(pm);
                    apps.put(app.name, app);
                } catch (PackageManager.NameNotFoundException e) {
                    // Apps uninstalled since are left out.
                    continue;
                }
            }
            // totalSize holds milliseconds summed over all the package's buckets, e.g. 1,800,000 +
            // 900,000 = 2,700,000.
            app.totalSize += usage.getTotalTimeInForeground();
        }
        ArrayList<StorageStats> appList = new ArrayList<>(apps.values());
        // Most time first: comparing a 3000 ms row with a 5000 ms row returns Long.compare(5000,
        // 3000), which is positive, so the 3000 ms row goes after.
        Collections.sort(appList, new Comparator<StorageStats>() {
            public int compare(StorageStats o1, StorageStats o2) {
                return Long.compare(o2.totalSize, o1.totalSize);
            }
        });
        // Each load sets a new adapter, so the list always shows the latest query.
        appListView.setAdapter(new ArrayAdapter<StorageStats>(this, R.layout.app_usage_item, appList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a view is inflated only once, and its texts and icon are set
                // again for each position.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.app_usage_item, parent, false);
                }
                StorageStats app = getItem(position);
                ((TextView) convertView.findViewById(R.id.tv_app_usage_name)).setText(app.path);
                ((TextView) convertView.findViewById(R.id.tv_app_usage_time))
                        .setText(DateUtils.formatElapsedTime(app.totalSize / 1000));
                try {
                    ((ImageView) convertView.findViewById(R.id.img_app_usage))
                            .setImageDrawable(getPackageManager().getApplicationIcon(app.name));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return convertView;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (returnToHome) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the toolbar's up arrow included, goes back the same way, and returning
        // true marks it handled.
        onBackPressed();
        return true;
    }
}
