/*
 * Lists how many bytes each installed app received and sent over a chosen past day, week, month or
 * year, with download, upload and total figures above the list. onCreate asks for
 * READ_PHONE_STATE, wires the range spinner and starts a load once both that permission and usage
 * access are held; onResume and onPermissionGranted start loads as those arrive. Each load runs
 * initTraffic on an AsyncTask worker, which rebuilds appUsageList from the package manager and
 * per-app network stats. The main thread then writes the totals and rebuilds the list adapter. The
 * loading, selectedRange and loadingRange fields keep loads from overlapping and make the newest
 * range win.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.datausage;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sta.phonecleaner.appcleanbooster.masterbattry.BaseActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.HomeActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.BounceScrollView;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.FontScaler;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PermissionActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.ListViewScroller;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.StorageStats;
import sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner.SettingOverlayScreen;

public class DataUsageActivity extends PermissionActivity {
    /**
     * Rebuilt on each load. StorageStats fields carry usage here: path is the app label, name the
     * package, fileCount the uid, totalSize the received bytes, lastModified the sent bytes and
     * dirCount the row's 0–100 share.
     */
    private ArrayList<StorageStats> appUsageList;
    LinearLayout rangeLayout;
    private RelativeLayout permissionLayout;
    private TextView permissionText;
    /**
     * Order matters: a spinner position goes straight to getRangeStartTime, where 0 to 3 mean
     * these four ranges.
     */
    public static String[] rangeOptions = {"Daily", "Weekly", "Monthly", "Yearly"};
    private BounceScrollView scrollView;
    private TextView totalText, downloadText, uploadText, uploadUnitText, downloadUnitText;
    private ListView appListView;
    /**
     * Set from the NOTI_RESULT_BACK extra. When it is true, back opens HomeActivity before
     * closing.
     */
    private boolean returnToHome;
    private Spinner rangeSpinner;
    /**
     * Gates the spinner callback, which also fires for the selection made when the adapter is
     * attached. It becomes true on the first touch, or at once in onCreate if usage access is
     * already held.
     */
    private boolean spinnerTouched;
    /**
     * Spinner position last picked. A load copies it into loadingRange when it starts.
     */
    private int selectedRange = 0;
    /**
     * The range the running load reads, taken from selectedRange when it starts.
     */
    private int loadingRange = 0;
    /**
     * Device-wide byte counts from TrafficStats taken at load time. totalTraffic is shown as the
     * total only below Android M.
     */
    private long totalTraffic,
            initialRx,   //Bytes Received
            initialTx;   //Bytes Transmitted
    private ProgressDialog progressDialog;
    /**
     * True from onPreExecute until the end of onPostExecute, and both of those run on the main
     * thread.
     */
    private boolean loading = false;
    private String TAG = "DataUsageActivity";

    /**
     * Writes the download, upload and total figures from appUsageList, summing totalSize into
     * received and lastModified into sent. It is called from refreshList on M and up, after
     * onPostExecute has already written the same values through updateSummaryFromTraffic.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void updateSummaryFromUsage() {
        long totrx = 0;
        long tottx = 0;
        for (int i = 0; i < appUsageList.size(); i++) {
            totrx += appUsageList.get(i).totalSize;
            tottx += appUsageList.get(i).lastModified;
        }
        // formatSizeValue must return a plain decimal string, or parseDouble throws. The cast
        // truncates, so "12.7" shows as 12. The unit comes separately from formatSizeUnit.
        double uploadsp= Double.parseDouble(AppUtils.formatSizeValue(tottx));
        double downloadsp= Double.parseDouble(AppUtils.formatSizeValue(totrx));
        // download holds the received figure and goes to downloadText. upload holds the sent
        // figure and goes to uploadText.
        int upload = (int) uploadsp  ;
        int download = (int)  downloadsp ;

        Log.e(TAG,"download"+ download+" or "+AppUtils.formatSizeValue(totrx)
                +"\n and upload data"+upload+"////"+AppUtils.formatSizeValue(tottx));

        Log.e(TAG,upload+"////"+AppUtils.formatSizeValue(tottx));

        downloadText.setText("" + download);
        downloadUnitText.setText(""+AppUtils.formatSizeUnit(totrx));
        uploadText.setText("" + upload);
        uploadUnitText.setText(""+AppUtils.formatSizeUnit(tottx));
        totalText.setText(AppUtils.formatSize(totrx + tottx));
    }

    /**
     * Runs on the worker thread from initTraffic and appends to appUsageList. Each installed
     * package becomes one entry unless it is a system app that AppUtils.isHiddenSystemApp names,
     * or its traffic sums to zero. An exception outside the label lookup is printed and drops only
     * that package.
     */
    private void loadInstalledApps() {
        PackageManager pm = getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo pi : packageInfos) {
            StorageStats info = new StorageStats();
            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo(pi.packageName, PackageManager.GET_META_DATA);
                if (appInfo == null) continue;
                try {
                    info.path = "" + appInfo.loadLabel(pm);
                    // system apps flagged as hidden are skipped
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                            && AppUtils.isHiddenSystemApp("" + info.path)) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                info.name = pi.packageName;
                // The uid is what the network stats are filtered by, so apps sharing a uid get the
                // same figures.
                info.fileCount = appInfo.uid;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    NetworkStatsManager networkStatsManager = (NetworkStatsManager) getApplicationContext().getSystemService(Context.NETWORK_STATS_SERVICE);
                    NetworkUsageReader networkUsageReader = new NetworkUsageReader(networkStatsManager, info.fileCount);
                    // Received bytes are mobile plus Wi-Fi since the start of loadingRange, the
                    // range captured when this load began. Because of that, a spinner change
                    // during a load does not mix ranges within one list.
                    long receivedBytes = (networkUsageReader.getMobileRxSince(this, getRangeStartTime(loadingRange))
                            + networkUsageReader.getRxBytesSince(getRangeStartTime(loadingRange)));
                    long sentBytes = (networkUsageReader.getMobileTxSince(this, getRangeStartTime(loadingRange))
                            + networkUsageReader.getTxBytesSince(getRangeStartTime(loadingRange)));
                    info.totalSize = receivedBytes;
                    info.lastModified = sentBytes;
                } else {
                    // Below M no range applies, and the figures come from UidTrafficStats by uid
                    // alone.
                    info.totalSize = UidTrafficStats.getRxBytes(info.fileCount);
                    info.lastModified = UidTrafficStats.getTxBytes(info.fileCount) ;
                }

                // Apps with no traffic are left out. This also keeps listedTraffic above zero in
                // initTraffic whenever the list is not empty.
                if ((info.totalSize + info.lastModified) > 0)
                    appUsageList.add(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean hasUsageAccess() {
        return hasUsageAccess(this);
    }

    /** Whether the app holds usage access; AppUsageActivity asks the same. */
    public static boolean hasUsageAccess(Context context) {

        // Below Android M there is no usage-access setting, so access counts as granted. From M on
        // only MODE_ALLOWED counts, so MODE_DEFAULT reads as no access.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        Log.d("TTTTT", " " + (mode == AppOpsManager.MODE_ALLOWED));
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    //[ READ_PHONE_STATE ]
    private boolean hasPhoneStatePermission() {
        // Comparing against PERMISSION_DENIED means only PERMISSION_GRANTED passes.
        return ContextCompat.checkSelfPermission(this
                , Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED;
    }


    /**
     * Must run before the spinner setup and any load, because both use these fields. The range row
     * is shown only above Lollipop.
     */
    private void bindViews() {

        rangeLayout = (LinearLayout) findViewById(R.id.layout_range);
        totalText = (TextView) findViewById(R.id.tvspinner_text_tot);
        downloadText = (TextView) findViewById(R.id.datausage_download);
        uploadText = (TextView) findViewById(R.id.datausage_upload);

        permissionLayout = (RelativeLayout) findViewById(R.id.hiddenpermissionlayout);
        permissionText=(TextView) findViewById(R.id.tv_perm);
        permissionText.setText(""+getResources().getString(R.string.permission_phone));

        downloadUnitText = (TextView) findViewById(R.id.datausage_download_unit);
        uploadUnitText = (TextView) findViewById(R.id.datausage_upload_unit);


        scrollView = (BounceScrollView) findViewById(R.id.sv);
        appListView = (ListView) findViewById(R.id.listview_datausage_apps_du);
        rangeSpinner = (Spinner) findViewById(R.id.spinner_range);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            rangeLayout.setVisibility(View.VISIBLE);
        }
        else {
            rangeLayout.setVisibility(View.GONE);
        }
        // BaseActivity.displayMetrics is shared and is filled here only if no screen has set it
        // yet.
        if (BaseActivity.displayMetrics == null) {
            BaseActivity.displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(
                    BaseActivity.displayMetrics);
        }
        // Figure text targets 8% of the screen height and unit text 4%. On a 1920 px tall screen
        // that is 153 px and 76 px before they pass through FontScaler.fitTextSize.
        int textSize = BaseActivity.displayMetrics.heightPixels * 8 / 100;
        downloadText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                FontScaler.fitTextSize(downloadText.getTypeface(), textSize));
        uploadText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                FontScaler.fitTextSize(uploadText.getTypeface(), textSize));


        int textSizeunit = BaseActivity.displayMetrics.heightPixels * 4 / 100;
        downloadUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                FontScaler.fitTextSize(downloadUnitText.getTypeface(), textSizeunit));
        uploadUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                FontScaler.fitTextSize(uploadUnitText.getTypeface(), textSizeunit));

        // The close button on the permission panel leaves the screen.
        findViewById(R.id.permission_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Opens the system usage-access settings, then after 2000 ms starts SettingOverlayScreen on
     * top with the given text as PERM_TEXT. The Handler binds to the calling thread's Looper, so
     * this must be called from the main thread. awaitingUsageAccess is what onResume checks on
     * return.
     */
    public static void requestUsageAccess(final Activity activity, final String text) {
        // The asking screen closes if the user comes back without access.
        AppConstants.awaitingUsageAccess = true;
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, SettingOverlayScreen.class);
                intent.putExtra("PERM_TEXT", text);
                activity.startActivity(intent);
            }
        }, 2000);
    }

    private void requestUsageAccess() {
        requestUsageAccess(this, "To check data usage, please enable CleanUp Master.");
    }


    /**
     * Shows the totals, switches between the list and the empty view, sorts by label and sets a
     * fresh adapter over appUsageList. The empty view appears only when the list is empty and both
     * permissions are held. An empty list without them leaves the views as they were.
     */
    private void refreshList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            updateSummaryFromUsage();
        else
            totalText.setText(AppUtils.formatSize(totalTraffic));
        if (appUsageList.size() == 0) {
            if (hasUsageAccess() && hasPhoneStatePermission()) {
                appListView.setVisibility(View.GONE);
                findViewById(R.id.nolistview).setVisibility(View.VISIBLE);
            }

        } else {
            appListView.setVisibility(View.VISIBLE);
            findViewById(R.id.nolistview).setVisibility(View.GONE);
        }
        // String.compareTo sorts labels case-sensitively, so labels starting with a capital come
        // before lowercase ones.
        Collections.sort(appUsageList, new Comparator<StorageStats>() {
            public int compare(StorageStats o1, StorageStats o2) {
                return o1.path.compareTo(o2.path);
            }
        });
        // A new adapter is needed each time because initTraffic replaces appUsageList with a new
        // list on every load.
        AppUsageAdapter appUsageAdapter = new AppUsageAdapter(this, R.layout.content_app_usage, appUsageList);
        appListView.setAdapter(appUsageAdapter);
        ListViewScroller.adjustListView(appListView);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Same totals as updateSummaryFromUsage, without the API guard. onPostExecute calls it on
     * every version, so below M the download and upload figures come only from here, and
     * refreshList then replaces the total with the device-wide count.
     */
    private void updateSummaryFromTraffic() {
        long totrx = 0;
        long tottx = 0;
        for (int i = 0; i < appUsageList.size(); i++) {
            totrx += appUsageList.get(i).totalSize;
            tottx += appUsageList.get(i).lastModified;
        }

        double uploadsp= Double.parseDouble(AppUtils.formatSizeValue(tottx));
        double downloadsp= Double.parseDouble(AppUtils.formatSizeValue(totrx));
        int upload = (int) uploadsp  ;
        int download = (int)  downloadsp  ;

        Log.e(TAG,"download"+ download+" or "+AppUtils.formatSizeValue(totrx)
                +"\n and upload data"+upload+"////"+AppUtils.formatSizeValue(tottx));

        Log.e(TAG,upload+"////"+AppUtils.formatSizeValue(tottx));


        downloadText.setText("" + download);
        downloadUnitText.setText(""+AppUtils.formatSizeUnit(totrx));

        uploadText.setText("" + upload);
        uploadUnitText.setText(""+AppUtils.formatSizeUnit(tottx));
        totalText.setText(AppUtils.formatSize(totrx + tottx));
    }

    /**
     * Makes a new dialog on each call and keeps it in progressDialog for onPostExecute to dismiss.
     * Back can cancel it, which only hides the dialog; the load goes on.
     */
    private void showProgress(String title, String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);

        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Returns the epoch millisecond a range starts at, counting back from now with Calendar
     * arithmetic: 0 is one day, 1 seven days, 2 one calendar month and 3 one calendar year. Month
     * steps clamp to the shorter month, so 31 March goes back to the last day of February. Any
     * other value returns 0, the Unix epoch, which sets no lower bound.
     */
    public static long getRangeStartTime(int range) {
        Calendar calendar = Calendar.getInstance();
        switch (range) {
            case 0: //Daily
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                return calendar.getTime().getTime();

            case 1: //Weekly
                calendar.add(Calendar.DAY_OF_MONTH, -7);
                return calendar.getTime().getTime();

            case 2: //Monthly
                calendar.add(Calendar.MONTH, -1);
                return calendar.getTime().getTime();

            case 3: //Yearly
                calendar.add(Calendar.YEAR, -1);
                return calendar.getTime().getTime();

            default:
                return 0;
        }
    }

    /**
     * Runs on the worker thread. It replaces appUsageList, records the device-wide TrafficStats
     * counts, fills the list, and then gives each row its percent share of the listed traffic.
     */
    private void initTraffic() {
        appUsageList = new ArrayList<>();
        initialRx = TrafficStats.getTotalRxBytes();
        initialTx = TrafficStats.getTotalTxBytes();
        totalTraffic = initialRx + initialTx;
        loadInstalledApps();
        // Each row's bar shows its share of all the traffic listed.
        long listedTraffic = 0;
        // Shares are truncated integer percents: apps with 300 and 100 bytes get 75 and 25, and
        // three equal apps get 33 each. The division only runs for a non-empty list, and every
        // entry in it has traffic above zero.
        for (StorageStats app : appUsageList) listedTraffic += app.totalSize + app.lastModified;
        // The multiplication by 100 is done in long before the cast, so large byte counts do not
        // overflow int, and the result is at most 100.
        for (StorageStats app : appUsageList) app.dirCount = (int) ((app.totalSize + app.lastModified) * 100 / listedTraffic);
    }

    private void loadDataAsync() {
        // execute() runs onPreExecute on the calling thread before returning, so loading is
        // already true for any later call. A request made while loading is dropped; a range picked
        // meanwhile is loaded when the running load ends.
        if (!loading) {
            AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
                @Override
                protected void onPreExecute() {
                    // Runs on the main thread inside execute(). loadingRange fixes the range this
                    // load uses.
                    DataUsageActivity.this.loading = true;
                    loadingRange = selectedRange;
                    showProgress("Please wait...", "Loading..");
                }

                @Override
                protected String doInBackground(String... params) {
                    // The only work done off the main thread, and it touches no views.
                    initTraffic();
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        // Drops the keep-screen-on flag set in onCreate once the first load has
                        // finished.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The isShowing check means a dialog the user has cancelled is not
                        // dismissed again.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    updateSummaryFromTraffic();
                    refreshList();

                    try {
                        // Errors here are caught so that a failed scroll cannot skip resetting
                        // loading below.
                        scrollView.scrollTo(0, scrollView.getTop() - 600);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // loading is cleared before the range check so the follow-up call is not
                    // dropped. A range picked during this load starts one more load.
                    loading = false;
                    if (loadingRange != selectedRange) loadDataAsync();
                }
            };
            task.execute();
        }
    }

    /**
     * Override of PermissionActivity's hook, and type is ignored. It hides the permission panel,
     * clears awaitingUsageAccess and loads only if usage access is already held.
     */
    @Override
    public void onPermissionGranted(int type) {
        if (permissionLayout != null) {
            if (permissionLayout.getVisibility() == View.VISIBLE) {
                permissionLayout.setVisibility(View.GONE);
            }
        }
        AppConstants.awaitingUsageAccess = false;
        if (hasUsageAccess()) {
            loadDataAsync();
        }
        Log.d("TTTTT", " onresume 6");
    }

    @Override
    public void onBackPressed() {
        if (returnToHome) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        }
        finish();
    }

    /**
     * Order matters: the layout is set before bindViews, and bindViews runs before the spinner
     * setup and the first load, which read the bound views. The screen is kept on while loading.
     * The first load starts here only below M or when both READ_PHONE_STATE and usage access are
     * held; otherwise onResume or onPermissionGranted starts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_usage);
        try {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                           | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        AppConstants.dataUsageOpened = true;
        returnToHome = getIntent().getBooleanExtra("NOTI_RESULT_BACK", false);

        String[] perms = new String[1];
        perms[0] = Manifest.permission.READ_PHONE_STATE;
        super.requestRuntimePermissions(perms, R.string.runtime_permissions_phonestate, 909);

        bindViews();

        try {
            FreeAndroidCleaner.getInstance().sendEvent("Data Usage Screen",
                    "Data Usage Screen", "Data Usage Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The spinner is wired only while it has no adapter. If usage access is already held,
        // spinnerTouched is set so the first selection callback loads too, and loadDataAsync drops
        // that request if the first load is still running.
        if (rangeSpinner.getAdapter() == null) {
            if (hasUsageAccess())
                spinnerTouched = true;
            rangeSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    spinnerTouched = true;
                    return false;
                }
            });

            rangeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rangeOptions));
            rangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (spinnerTouched) {
                        // selectedRange must be set before loadDataAsync, which hands it to the
                        // worker thread.
                        selectedRange = position;
                        loadDataAsync();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || (hasPhoneStatePermission() && hasUsageAccess())) {
            loadDataAsync();

        }

        if (permissionLayout != null) {
            // The panel consumes every touch, so views beneath it cannot be used while it is
            // shown.
            permissionLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true; // Consume touch event
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Above Lollipop it hides the panel once READ_PHONE_STATE is granted. After a trip to
     * usage-access settings it closes without access or loads with it; otherwise it asks for usage
     * access once the phone permission is there. In the shown code awaitingUsageAccess is cleared
     * only in onPermissionGranted, so while it stays set each resume with access starts a load.
     */
    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (hasPhoneStatePermission()) {
                if (permissionLayout != null) {
                    permissionLayout.setVisibility(View.GONE);
                }
            }
            if (AppConstants.awaitingUsageAccess) {
                if (!hasUsageAccess()) {
                    finish();
                } else {
                    loadDataAsync();
                }
            } else {
                if (hasPhoneStatePermission() && !hasUsageAccess()) {
                    requestUsageAccess();
                }
            }
        }
        super.onResume();
    }
}
