/*
 * An activity that shows scanned junk as an expandable list of categories, lets the user check
 * single items or whole groups, and deletes what is checked on a background task. onCreate picks a
 * five- or six-group list from API level and recent boost times, sorts each group by size, and
 * sums the checked items and each group's size. The adapter reads and changes the ScanResult lists
 * in FreeAndroidCleaner's appGroups, keyed by the category names. Every click on an item or group
 * goes through adjustSelectedTotals so the clean button label follows the selection. startCleaning
 * deletes files, kills background processes and may call freeStorage by reflection, then opens a
 * result screen; onDestroy sets appGroups to null.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.FontScaler;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.ScanResult;

/**
 * Group positions index both categoryNames and the lists in appGroups, so group N of the list is
 * always the appGroups entry keyed by categoryNames.get(N).
 */
public class JunkDeleteScreen extends AppCompatActivity {
    /**
     * Group titles read from a string array resource; each title is also the key of that group's
     * list in appGroups, so the array order sets the group order.
     */
    public ArrayList<String> categoryNames;
    /**
     * Static copy of category1Selected, written just before each result screen is launched, so the
     * next screen can read it after this activity finishes.
     */
    public static boolean cleanedWithCategory1;
    /**
     * Group-level selection flags start true for groups 0, 1, 2, 4 and 5 and false for 3, matching
     * the positions initViews puts in selectedCategories; group clicks flip them.
     */
    public boolean category1Selected = true;
    /**
     * Group positions whose header checkbox shows checked; getGroupView sets each header box from
     * this list, and item and group clicks add or remove positions.
     */
    ArrayList<Integer> selectedCategories = new ArrayList<>();
    private Context context;
    /**
     * When true, the background task calls invokeFreeStorage after deleting files; it starts true.
     */
    private boolean freeStorageEnabled = true;
    private ProgressDialog progressDialog;
    /**
     * Count of checked items. onCreate counts them, then takes one off to undo the extra increment
     * from adjustSelectedTotals(0, true); the clean button only starts cleaning while it is above
     * zero.
     */
    private int selectedItemCount;
    /**
     * Sum of the sizes of checked items. adjustSelectedTotals clamps it at zero, and the result
     * screen shows it, or an adjusted value of it.
     */
    private long selectedBytes;
    private Button cleanButton;
    private TextView sizeText;
    private TextView unitText;
    private TextView statusText;
    private ExpandableListView junkList;
    /**
     * Set by the background task when no checked item is found, and reset in onPreExecute before
     * each run.
     */
    private boolean nothingToClean;
    /**
     * Number of distinct name plus version strings among the checked items, rebuilt on each
     * cleaning run.
     */
    private int distinctItemCount;
    /**
     * Checked items whose packageName is "empty", counted during cleaning; a non-zero count makes
     * the result text a folder count instead of a size.
     */
    private int emptyFolderCount;
    /**
     * Running total of the sizes of the "boost" items whose processes were killed.
     */
    private long boostedBytes;
    private boolean category4Selected = true;
    private boolean category0Selected = true;
    private boolean category2Selected = true;
    private boolean category3Selected;
    /**
     * Total size of every item in a group, checked or not, filled by storeCategorySize and shown
     * in the group headers; group 1's total is also subtracted in getAdjustedSize.
     */
    private long category0Size;
    private long category1Size;
    private long category2Size;
    private long category3Size;
    private boolean category5Selected = true;
    private long category5Size;
    /**
     * Read from the REDIRECTNOTI extra; when true, confirming the back dialog opens HomeActivity
     * instead of finishing.
     */
    private boolean fromNotification;
    /**
     * Set by a touch on an item's check area and cleared by a touch on a group's check area; group
     * clicks only cascade to the items while it is false.
     */
    private boolean touchingList;
    /**
     * Last measured screen height, used to size the file list dialogs with 20% margins.
     */
    private int screenHeight;

    /**
     * Chooses the five-group resource array and category count instead of the six-group ones;
     * onCreate sets it before loadJunkModules reads it.
     */
    private boolean useAboveSevenModules = false;


    private EventLogger tracker;

    /**
     * Runs an AsyncTask in three steps: onPreExecute on the UI thread shows the progress dialog
     * and fills AppConstants.selectedJunk, doInBackground deletes files and kills processes off
     * the UI thread, and onPostExecute dismisses the dialog, finishes this activity and starts the
     * result screen.
     */
    private void startCleaning() {
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                // Reset here because the count is rebuilt from the checked flags on every run.
                emptyFolderCount = 0;
                final ArrayList<ScanResult> selectedItems = new ArrayList<>();
                ArrayList<String> packageNames = new ArrayList<>();

                // categoryCount must not exceed categoryNames.size(), and each name must have a
                // list in appGroups; a missing list throws here.
                for (int i = 0; i < categoryCount; i++) {
                    ArrayList<ScanResult> scanResults = FreeAndroidCleaner.getInstance().appGroups.get(categoryNames.get(i));
                    for (int j = 0; j < scanResults.size(); j++) {
                        if (scanResults.get(j).checked) {
                            selectedItems.add(scanResults.get(j));
                            if (scanResults.get(j).packageName.equalsIgnoreCase("empty")) {
                                emptyFolderCount += 1;
                            }

                            // The key is the name followed by the version, so name "a" with
                            // version "/x" gives "a/x"; two checked items with the same pair count
                            // once. The contains check scans the list, so the cost grows with the
                            // square of the selection size.
                            if (!packageNames.contains(scanResults.get(j).name + scanResults.get(j).version)) {

                                packageNames.add(scanResults.get(j).name + scanResults.get(j).version);
                            }
                        }
                    }
                }

                distinctItemCount = packageNames.size();

                // Only needed for "boost" items, whose name is passed to killBackgroundProcesses.
                ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

                if (selectedItems.size() == 0) {
                    nothingToClean = true;
                } else {
                    // selectedItems holds only items found checked above; the flag is read again
                    // because the UI thread can still toggle it while this loop runs.
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (selectedItems.get(i).checked) {
                            // For "temp" items version holds a file path, and its parent directory
                            // is scanned: a version of "/sdcard/app/cache/a.tmp" makes
                            // deleteJunkInDir scan "/sdcard/app/cache" and delete only that
                            // folder's direct children with junk extensions.
                            if (selectedItems.get(i).packageName.equalsIgnoreCase("temp")) {
                                File file = new File(new File(selectedItems.get(i).version + "").getParent());
                                if (file.isDirectory()) {
                                    deleteJunkInDir(file.getPath());
                                }
                            } else if (selectedItems.get(i).packageName.equalsIgnoreCase("boost")) {
                                // killBackgroundProcesses takes a package name, so for "boost"
                                // items name must be a package name; the call needs the
                                // KILL_BACKGROUND_PROCESSES permission.
                                am.killBackgroundProcesses(selectedItems.get(i).name);
                                boostedBytes += selectedItems.get(i).size;
                                // hide ram notification
                                try {
                                    // Cancels the notification with id 600; any failure is printed
                                    // and cleaning goes on.
                                    NotificationManager manager = ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
                                    manager.cancel(600);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (selectedItems.get(i).packageName.equalsIgnoreCase("usercache")) {
                                // For "usercache" items entries holds file paths; each one that
                                // still exists is deleted and a media scan broadcast is sent for
                                // it so the media store drops the entry.
                                for (int j = 0; j < selectedItems.get(i).entries.size(); j++) {
                                    File tobeDeleted = new File(selectedItems.get(i).entries.get(j) + "");
                                    if (tobeDeleted.exists()) {
                                        tobeDeleted.delete();
                                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tobeDeleted)));
                                    }
                                }
                            } else {
                                // Other items hold their path in version. A directory's junk
                                // children are removed first, because File.delete only removes an
                                // empty directory, so a folder holding other files survives.
                                File file = new File(selectedItems.get(i).version + "");
                                if (file.isDirectory()) {
                                    deleteJunkInDir(selectedItems.get(i).version);
                                }
                                if (file.exists()) {
                                    file.delete();
                                    // Sent after the delete attempt whether or not delete returned
                                    // true.
                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                }
                            }
                        }
                    }
                }

               /*******CODE FOR FREE STORAGE.**********/
                if (freeStorageEnabled) {
                    // Runs on the background thread; only its failure toast is posted back to the
                    // UI thread.
                    invokeFreeStorage();
                }


                /*******UPDATE PREFERENCES FOR OTHER MODULES. TILL ANDROID NUGAT*********/
                if (category5Selected && Build.VERSION.SDK_INT < 24) {
                    PreferenceStore store = new PreferenceStore(context);
                    store.putString(PreferenceStore.LAST_BOOST_KEY, "" + System.currentTimeMillis());
                    store.putString(PreferenceStore.LAST_COOL_TIME_KEY, "" + System.currentTimeMillis());
                    store.putString("RAMPAUSE", "" + System.currentTimeMillis());
                    // Stores the current used-memory percent alongside the pause time.
                    store.putString("RAMATPAUSE", "" + getMemoryUsedPercent());
                }


                return null;
            }


            // Runs on the UI thread after doInBackground returns.
            protected void onPostExecute(String result) {
                progressDialog.dismiss();

                // finish only marks the activity to close; startActivity below still works from
                // it.
                finish();

                // The clean time is recorded only when groups 0, 1, 2, 4 and 5 were all selected;
                // group 3's flag is not tested.
                if (category4Selected && category0Selected && category1Selected && category2Selected && category5Selected) {
                    PreferenceStore store = new PreferenceStore(context);
                    store.putString("junccleantime", "" + System.currentTimeMillis());
                }


                // Picks the result text. With selectedBytes 5 MB and group 1 selected on API 23+
                // with category1Size 5 MB, the adjusted size is 0, so the text is the empty folder
                // count if any were deleted, otherwise the aborted message on
                // CpuCoolerResultActivity.
                long sizeTobeSent = selectedBytes;


                if (sizeTobeSent > 0) {
                    sizeTobeSent = getAdjustedSize(selectedBytes);
                    if (sizeTobeSent == 0) {
                        if (emptyFolderCount > 0) {
                            cleanedWithCategory1 = category1Selected;
                            startActivity(new Intent(JunkDeleteScreen.this, JunkDeleteAnimationScreen.class).putExtra("TYPE", "JUNK").putExtra("DATA", emptyFolderCount + (emptyFolderCount == 1 ? " Folder deleted." : " Folders deleted.")).putExtra("REDIRECTNOTI", true));
                            return;
                        } else {
                            cleanedWithCategory1 = category1Selected;
                            Intent intent = new Intent(JunkDeleteScreen.this, CpuCoolerResultActivity.class);
                            intent.putExtra("DATA", "" + getResources().getString(R.string.cleaning_aborted));
                            intent.putExtra("TYPE", "JUNK");
                            intent.putExtra("REDIRECTNOTI", true);
                            finish();
                            startActivity(intent);
                            return;
                        }
                    }
                    // Adjusted size is non-zero: the animation screen shows that formatted size.
                    cleanedWithCategory1 = category1Selected;
                    startActivity(new Intent(JunkDeleteScreen.this, JunkDeleteAnimationScreen.class).putExtra("TYPE", "JUNK").putExtra("DATA", "" + AppUtils.formatSize(sizeTobeSent)).putExtra("REDIRECTNOTI", true));
                } else {
                    // Nothing by size was selected: the text is the folder count, or the formatted
                    // zero size when no empty folders were deleted either.
                    if (emptyFolderCount > 0) {
                        cleanedWithCategory1 = category1Selected;
                        startActivity(new Intent(JunkDeleteScreen.this, JunkDeleteAnimationScreen.class).putExtra("TYPE", "JUNK").putExtra("DATA", emptyFolderCount + (emptyFolderCount == 1 ? " Folder deleted." : " Folders deleted.")).putExtra("REDIRECTNOTI", true));
                    } else {
                        cleanedWithCategory1 = category1Selected;
                        startActivity(new Intent(JunkDeleteScreen.this, JunkDeleteAnimationScreen.class).putExtra("TYPE", "JUNK").putExtra("DATA", "" + AppUtils.formatSize(selectedBytes)).putExtra("REDIRECTNOTI", true));
                    }
                }
            }


            // prepare for cleaning activity
            @Override
            protected void onPreExecute() {
                // Indeterminate and not cancelable, so the user cannot leave while files are being
                // deleted.
                progressDialog = ProgressDialog.show(context, "", "Cleaning junk...", true, false);

                // Both shared lists are cleared first so selectedJunk holds only this run's
                // checked items.
                AppConstants.selectedJunk.clear();
                AppConstants.junkBackup.clear();

                // Runs on the UI thread, before the background step reads the same lists.
                collectSelectedItems();

                nothingToClean = false;
                distinctItemCount = 0;
                super.onPreExecute();
            }

        }.execute("", "", "");
    }


    /**
     * Integer arithmetic: total 4000 and available 1000 give 3000 * 100 / 4000 = 75, then minus
     * one gives 74. The division finishes before Math.round, so rounding changes nothing.
     */
    private int getMemoryUsedPercent() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        long totalMemory = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? mi.totalMem : mi.totalMem;
        long availableBytes = mi.availMem;
        return Math.round((totalMemory - availableBytes) * 100 / totalMemory) - 1;
    }

    /**
     * True for API 24 and above.
     */
    private boolean isAboveNougat() {
        if (Build.VERSION.SDK_INT > 23) {
            return true;
        }
        return false;
    }

    /**
     * Must run before any use of context or cleanButton, since both are assigned here.
     */
    private void initViews() {
        context = this;
        cleanButton = (Button) findViewById(R.id.junkclean_btn);
        junkList = (ExpandableListView) findViewById(R.id.junk_exp_lv);
        sizeText = (TextView) findViewById(R.id.junkdisplay_sizetv);
        unitText = (TextView) findViewById(R.id.junkdisplay_sizetv_unit);
        statusText = (TextView) findViewById(R.id.junkdisplay_status);

        // Target text heights are 10%, 5% and 3% of the screen height, passed to
        // FontScaler.fitTextSize; a height of 2000 px asks for 200, 100 and 60 px.
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                FontScaler.fitTextSize(sizeText.getTypeface(), BaseActivity.displayMetrics.heightPixels * 10 / 100));

        unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                FontScaler.fitTextSize(unitText.getTypeface(), BaseActivity.displayMetrics.heightPixels * 5 / 100));

        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                FontScaler.fitTextSize(statusText.getTypeface(), BaseActivity.displayMetrics.heightPixels * 3 / 100));


        // Default group selection: groups 0, 1, 2 and 4, plus group 5 on API 23 and below. Group 3
        // starts unchecked, matching category3Selected.
        selectedCategories.add(0);
        selectedCategories.add(1);
        selectedCategories.add(2);
        selectedCategories.add(4);
        if (Build.VERSION.SDK_INT <= 23) {
            selectedCategories.add(5);
        }

    }

    /**
     * Reads the last cool and boost times from preferences and reports whether either falls within
     * its cooldown.
     */
    private boolean isAlreadyBoosted() {
        AppUtils.log("JunkDeleteScreen", "method:isAlreadyBoosted", "");
        PreferenceStore store = new PreferenceStore(this);
        String coolLastTime = store.getString(PreferenceStore.LAST_COOL_TIME_KEY);
        String lastBoostTime = store.getString(PreferenceStore.LAST_BOOST_KEY);

        if (isWithinCooldown(coolLastTime, lastBoostTime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the REDIRECTNOTI extra, false when absent, for the back dialog.
     */
    private void readRedirectFlag() {
        Intent intent = getIntent();
        fromNotification = intent.getBooleanExtra("REDIRECTNOTI", false);
    }

    /**
     * Reads the resource array picked by useAboveSevenModules, so it must run after that flag is
     * set.
     */
    private void loadJunkModules() {
        // junk category names
        String[] stringArray;
        if (!useAboveSevenModules) {
            stringArray = getResources().getStringArray(R.array.junkmodules);
        } else {
            stringArray = getResources().getStringArray(R.array.junkmodulesaboveseven);
        }

        categoryNames = new ArrayList<String>();
        categoryNames.clear();
        for (int i = 0; i < stringArray.length; i++) {
            categoryNames.add(stringArray[i]);
        }
    }

    /**
     * On API 23+ with group 1 selected, subtracts group 1's whole size: 8 MB selected and a 3 MB
     * group 1 give 5 MB. On other levels or with group 1 unselected the size passes through.
     */
    private long getAdjustedSize(long sizeTobeSent) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (category1Selected) {
                sizeTobeSent = sizeTobeSent - category1Size;
            }
        }
        return sizeTobeSent;
    }

    /**
     * Adds up the size of every item, checked or not; an empty list gives 0.
     */
    private long sumItemSizes(ArrayList<ScanResult> items) {
        long total = 0;
        for (int i = 0; i < items.size(); i++) {
            total += items.get(i).size;
        }
        return total;
    }

    /**
     * Applies one toggle to the totals, clamps both at zero, then rewrites the button label. With
     * no bytes selected but 3 empty folders selected, the label reads "Clean 3 Empty Folders";
     * with one, "Clean 1 Empty Folder".
     */
    private void adjustSelectedTotals(long amount, boolean add) {
        if (add) {
            selectedBytes += amount;
            selectedItemCount++;
        } else {
            selectedBytes -= amount;
            selectedItemCount--;
        }

        if (selectedBytes < 0) {
            selectedBytes = 0;
        }

        if (selectedItemCount < 0) {
            selectedItemCount = 0;
        }

        Log.d("SIZEEEE", amount + "    " + selectedBytes);
        if (selectedBytes > 0) {
            cleanButton.setText("Clean " + AppUtils.formatSize(selectedBytes) + " Junk");
        } else {
            if (emptyFolderSelected > 0) {
                if (emptyFolderSelected == 1) {
                    cleanButton.setText("Clean 1 Empty Folder");
                } else {
                    cleanButton.setText("Clean " + emptyFolderSelected + " Empty Folders");
                }
            } else {
                cleanButton.setText("Clean " + AppUtils.formatSize(selectedBytes) + " Junk");
            }
        }
    }

    /**
     * Caches each group's total size for its header. Group 4 computes the sum but does not keep
     * it, because its header shows an item count instead.
     */
    private void storeCategorySize(ArrayList<ScanResult> items, int category) {
        switch (category) {
            case 0:
                category0Size = sumItemSizes(items);
                break;

            case 1:
                category1Size = sumItemSizes(items);
                break;

            case 2:
                category2Size = sumItemSizes(items);
                break;

            case 3:
                category3Size = sumItemSizes(items);
                break;

            case 4:
                sumItemSizes(items);
                break;

            case 5:
                category5Size = sumItemSizes(items);
                break;
        }
    }


    /**
     * Chooses what a tap on an item row shows from its packageName: app details settings for
     * "appcache", a list of file paths for "usercache", a name, path and size alert for anything
     * other than "temp", and a list of junk files inside the directory named by name for "temp".
     */
    private void onItemClicked(ScanResult scanResult) {
        if (scanResult.packageName.equalsIgnoreCase("appcache")) {
            Intent intent = new Intent();
            final int apiLevel = Build.VERSION.SDK_INT;
            if (apiLevel >= 9) {
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // For "appcache" items category holds the package name, giving a "package:" URI
                // for the app details screen.
                Uri uri = Uri.fromParts("package", scanResult.category, null);
                intent.setData(uri);
            } else {
                // API 8 uses the "pkg" extra key; earlier levels use the longer key.
                final String value = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra(value, scanResult.category);
            }
            try {
                context.startActivity(intent);

                // The hint differs because from API 23 the cache button sits under the Storage
                // section of app details.
                if (Build.VERSION.SDK_INT >= 23) {
                    Toast.makeText(context, "Tap 'Storage > CLEAR CACHE' in the next screen", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Tap 'CLEAR CACHE' in the next screen", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (scanResult.packageName.equalsIgnoreCase("usercache")) {

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent background lets the dialog layout draw its own frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.setContentView(R.layout.dialog_junk_list);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);

                RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.main_head);
                ListView fileList = (ListView) dialog.findViewById(R.id.listjunkfiles);

                try {
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                    screenHeight = metrics.heightPixels;
                    int screenWidth = metrics.widthPixels;
                    FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(rl.getLayoutParams());
                    // Leaves 20% of the screen height free above and below: on a 2000 px screen,
                    // 400 px each.
                    parms.setMargins(0, (screenHeight * 20 / 100), 0, (screenHeight * 20 / 100));
                    rl.setLayoutParams(parms);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Button btn_done = (Button) dialog.findViewById(R.id.okbtn);
                btn_done.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Shows the raw paths in entries, one per row.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(JunkDeleteScreen.this, android.R.layout.simple_list_item_1, scanResult.entries);
                fileList.setAdapter(arrayAdapter);

                dialog.show();
                return;
            }

            if (!scanResult.packageName.equalsIgnoreCase("temp")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                // The path line appears only when version is not null, giving "Name : x\n\nPath :
                // y\n\nSize : z", otherwise only name and size.
                builder.setMessage((scanResult.version != null ? "Name : " + scanResult.name + "\n\nPath : " + scanResult.version : "Name : " + scanResult.name) + "\n\nSize : " + AppUtils.formatSize(scanResult.size));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return;
            }

            // Builds the rows before the dialog opens, so a large folder is listed on the UI
            // thread.
            ArrayList<String> items = listJunkFiles("" + scanResult.name);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_junk_list);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.main_head);
            ListView fileList = (ListView) dialog.findViewById(R.id.listjunkfiles);

            try {
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                screenHeight = metrics.heightPixels;
                int screenWidth = metrics.widthPixels;
                FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(rl.getLayoutParams());
                parms.setMargins(0, (screenHeight * 20 / 100), 0, (screenHeight * 20 / 100));
                rl.setLayoutParams(parms);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Button btn_done = (Button) dialog.findViewById(R.id.okbtn);
            btn_done.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
            fileList.setAdapter(arrayAdapter);

            dialog.show();
        }
    }

    /**
     * Both times null means nothing was ever stamped, so the result is false. Otherwise the result
     * is true when now minus the cool time is within AppConstants.coolCooldown or now minus the
     * boost time is within AppConstants.boostInterval, both measured by AppUtils.timeDifference.
     */
    private boolean isWithinCooldown(final String lastCoolTime,
                                     final String lastBoostTime) {

        if (lastCoolTime == null && lastBoostTime == null) {
            return false;
        }

        if ((AppUtils.timeDifference(""
                + System.currentTimeMillis(), lastCoolTime) <= AppConstants.coolCooldown)
                || (AppUtils.timeDifference(""
                + System.currentTimeMillis(), lastBoostTime) <= AppConstants.boostInterval)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Deletes the direct children of a directory whose names match the junk list; a path that is
     * not a directory, or whose listing fails, is left alone. Returns an empty string in every
     * case.
     */
    private String deleteJunkInDir(String sdCardPath) {
        File file = new File(sdCardPath);
        if (file.isDirectory()) {
            Log.d("TTTTTTTT", "is directory");
        }
        // list returns null for a non-directory or on an I/O error, which the next check covers.
        String[] children = file.list();
        if (file.isDirectory() && children != null) {
            for (int i = 0; i < children.length; i++) {
                // Only direct children are checked, and there is no recursion into subfolders.
                // Extensions are tested with their dot on the lower-cased name, so "run.log" is
                // junk but a user's "changelog" is not.
                if (children[i].toLowerCase().endsWith(".log")
                        || children[i].toLowerCase().endsWith(".xlog")
                        || children[i].equalsIgnoreCase("log")
                        || children[i].toLowerCase().endsWith(".tmp")
                        || children[i].toLowerCase().endsWith(".dat")
                        || children[i].toLowerCase().endsWith(".journal")
                        || children[i].toLowerCase().endsWith(".cuid")
                        || children[i].toLowerCase().endsWith(".bat")
                        || children[i].toLowerCase().endsWith(".dk")
                        || children[i].toLowerCase().endsWith(".xml")
                        || children[i].toLowerCase().endsWith(".nomedia")
                        || children[i].toLowerCase().endsWith(".bin")
                        || children[i].toLowerCase().endsWith(".thumbnail")
                        || children[i].toLowerCase().endsWith(".thumbnails")
                        || children[i].toLowerCase().endsWith(".js")
                        || children[i].toLowerCase().endsWith(".css")
                        || children[i].toLowerCase().endsWith(".file")
                        || children[i].toLowerCase().endsWith(".idx")) {

                    // Joins the path with a "/" separator, so sdCardPath must not already end with
                    // one.
                    File tobeDeleted = new File(sdCardPath + "/" + children[i]);
                    tobeDeleted.delete();
                    // Sent whether or not the delete succeeded.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tobeDeleted)));
                }
            }
        }
        return "";
    }

    /**
     * Looks up the installed package's icon; a package that is not installed gets the ic_android
     * drawable.
     */
    private Drawable getAppIcon(String appPackageName) {
        PackageManager pm = getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(appPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (applicationInfo != null) ? applicationInfo
                .loadIcon(pm) : getResources().getDrawable(
                R.drawable.ic_android);
    }

    /**
     * Lists matching files of one directory for display, each as the full path followed by its
     * formatted size in parentheses. A missing or unreadable directory gives an empty list.
     */
    private ArrayList<String> listJunkFiles(String directoryName) {
        ArrayList<String> files = new ArrayList<String>();
        File directory = new File(directoryName);
        // get all the files from a directory
        String[] fList = directory.list();

        if (directory.isDirectory() && fList != null) {
            for (int i = 0; i < fList.length; i++) {
                if (fList[i].endsWith(".log")
                        || fList[i].toLowerCase().endsWith(".xlog")
                        || fList[i].toLowerCase().equalsIgnoreCase("log")
                        || fList[i].toLowerCase().endsWith(".tmp")
                        || fList[i].toLowerCase().endsWith(".dat")
                        || fList[i].toLowerCase().endsWith(".journal")
                        || fList[i].toLowerCase().endsWith(".cuid")
                        || fList[i].toLowerCase().endsWith(".bat")
                        || fList[i].toLowerCase().endsWith(".dk")
                        || fList[i].toLowerCase().endsWith(".xml")
                        || fList[i].toLowerCase().endsWith(".nomedia")
                        || fList[i].toLowerCase().endsWith(".bin")
                        || fList[i].toLowerCase().endsWith(".js")
                        || fList[i].toLowerCase().endsWith(".css")
                        || fList[i].toLowerCase().endsWith(".file")
                        || fList[i].toLowerCase().endsWith(".idx")) {
                    files.add(directoryName + "/" + fList[i] + "(" + (AppUtils.formatSize(new File(directoryName + "/" + fList[i]).length())) + ")");
                }
            }
        }

        return files;
    }

    /**
     * Collects the checked items of each module into the selectedJunk list.
     */
    private void collectSelectedItems() {
        // Walks the same groups as the cleaning loop, so categoryCount must already be set by
        // onCreate.
        for (int i = 0; i < categoryCount; i++) {
            ArrayList<ScanResult> scanResults = FreeAndroidCleaner.getInstance().appGroups.get(categoryNames.get(i));
            for (int j = 0; j < scanResults.size(); j++) {
                if (scanResults.get(j).checked) {
                    AppConstants.selectedJunk.add(scanResults.get(j));
                }
            }
        }

        // The count is only logged.
        int totSize = AppConstants.selectedJunk.size();
        Log.d("TOTSIZE", totSize + "");
    }

    /**
     * Number of groups read from appGroups: 6, or 5 with the five-group list.
     */
    private int categoryCount;
    /**
     * Number of groups checked at group level: starts at 5, or 4 with the five-group list, and
     * moves with group and item clicks. A value of 1 with group 1 selected makes the clean button
     * show the aborted result without cleaning.
     */
    private int selectedCategoryCount;
    /**
     * Empty folders counted as selected. onCreate sets it to the size of group 4 and clicks move
     * it by one per item; the button label falls back to it when no bytes are selected.
     */
    private int emptyFolderSelected;

    /**
     * Finds a method named freeStorage on the PackageManager's runtime class by reflection. On API
     * 23+ it must take two parameters and is called with 0 and null; below that it is called with
     * Long.MAX_VALUE and null. Only the first method with that name is tried.
     */
    private void invokeFreeStorage() {
        PackageManager pm = getPackageManager();
        Method[] methods = pm.getClass().getDeclaredMethods();
        for (final Method m : methods) {
            if (m.getName().equals("freeStorage")) {
                if (Build.VERSION.SDK_INT >= 23) {
                    Class[] typeParams = m.getParameterTypes();

                    // A freeStorage with a different parameter count ends the search without any
                    // call.
                    if (typeParams.length != 2) {
                        return;
                    }
                    try {
                        m.invoke(pm, 0L, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                } else {
                    try {
                        m.invoke(pm, Long.MAX_VALUE, null);
                    } catch (final Exception e) {
                        // A failure below API 23 is shown as a toast, which must be posted to the
                        // UI thread because this runs in the background task.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(context, "" + e.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Replaces the default back action with a confirm dialog that can only be closed by its
     * buttons. Cancel just closes it; continue opens HomeActivity when the screen came from a
     * notification and finishes otherwise.
     */
    @Override
    public void onBackPressed() {

        AppUtils.log("JunkDeleteScreen", " backpressed ", "");

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
        dialog.setContentView(R.layout.dialog_junk_cancel);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lpp = dialog.getWindow().getAttributes();
        // Dims the activity behind the dialog to 80%.
        lpp.dimAmount = (float) 0.8;
        dialog.getWindow().setAttributes(lpp);

        ImageView dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
        dialog_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dg_junk_cleaner));

        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(getResources().getString(R.string.junk_result_title));

        TextView dialog_msg = (TextView) dialog.findViewById(R.id.dialog_msg);
        dialog_msg.setText(getResources().getString(R.string.junk_result_txt));

        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        Button btn_countinue = (Button) dialog.findViewById(R.id.btn_countinue);
        btn_countinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                AppUtils.log("JunkDeleteScreen", " backpressed dialog finish", "");
                if (fromNotification) {
                    Intent intent = new Intent(context, HomeActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Order matters: the module flag must be set before loadJunkModules, initViews must run before
     * adjustSelectedTotals uses cleanButton, and categoryCount must be set before any loop over
     * the groups.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
        setContentView(R.layout.activity_junk_delete_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        AppUtils.log("JunkDeleteScreen", " onCreate ", "");
        tracker = new EventLogger();

        // API 24+ or a boost within its cooldown both switch to the five-group list.
        if (isAboveNougat()) {
            useAboveSevenModules = true;
        } else if (isAlreadyBoosted()) {
            useAboveSevenModules = true;
        }

        initViews();
        readRedirectFlag();
        loadJunkModules();

        selectedItemCount = 0;
        selectedBytes = 0;

        selectedCategoryCount = 5;
        categoryCount = 6;
        if (useAboveSevenModules) {
            categoryCount = 5;
            selectedCategoryCount = 4;
        }

        // Sorts each shared list in place by size, largest first; the adapter and the cleaning
        // task see this order.
        for (int i = 0; i < categoryCount; i++) {
            ArrayList<ScanResult> scanResults = FreeAndroidCleaner.getInstance().appGroups.get(categoryNames.get(i));
            Collections.sort(scanResults, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult lhs, ScanResult rhs) {
                    return Long.compare(rhs.size, lhs.size);
                }
            });
        }

        AppUtils.log("JunkDeleteScreen", " before ExpandableListAdapter set", "");

        // The adapter ignores the map passed here and reads FreeAndroidCleaner's appGroups on each
        // call.
        junkList.setAdapter(new JunkListAdapter(this, categoryNames, FreeAndroidCleaner.getInstance().appGroups));

        AppUtils.log("JunkDeleteScreen", " After ExpandableListAdapter set", "");


        // Opens the first group after 1.5 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                junkList.expandGroup(0);
            }
        }, 1500);


        // Counts the checked items and their bytes, and caches every group's total size. Group 4's
        // whole size, checked or not, becomes the empty folder count.
        for (int i = 0; i < categoryCount; i++) {
            ArrayList<ScanResult> scanResults = FreeAndroidCleaner.getInstance().appGroups.get(categoryNames.get(i));
            for (int j = 0; j < scanResults.size(); j++) {
                if (scanResults.get(j).checked) {
                    selectedItemCount++;
                    selectedBytes += scanResults.get(j).size;
                }
            }
            if (i == 4) {
                emptyFolderSelected = scanResults.size();
            }

            storeCategorySize(scanResults, i);
        }

        // Refreshes the button label with the new totals; it also adds one to selectedItemCount,
        // which is taken off again further down.
        adjustSelectedTotals(0, true);
        // The headline adds every item in group 3 to the checked bytes, so the big number includes
        // group 3 even though it starts unchecked. formatSize must return a number and a unit
        // separated by a space, since the unit is read from the second part.
        String total = AppUtils.formatSize(selectedBytes + sumItemSizes(FreeAndroidCleaner.getInstance().appGroups.get(categoryNames.get(3))));
        String[] parts = total.split(" ");
        sizeText.setText(parts[0]);
        unitText.setText("" + parts[1]);
        // KB totals use the first background, MB totals from 50 to 100 the second and above 100
        // the third; other units and MB totals under 50 keep the layout's own background.
        if (parts[1].equalsIgnoreCase("KB")) {
            LinearLayout linear_jd_layer = (LinearLayout) findViewById(R.id.linear_jd_layer);
            linear_jd_layer.setBackgroundResource(R.drawable.color_one);
        } else if (parts[1].equalsIgnoreCase("MB")) {
            float tot = Float.parseFloat(parts[0]);
            if (tot >= 50 && tot <= 100) {
                LinearLayout linear_jd_layer = (LinearLayout) findViewById(R.id.linear_jd_layer);
                linear_jd_layer.setBackgroundResource(R.drawable.color_two);
            } else if (tot > 100) {
                LinearLayout linear_jd_layer = (LinearLayout) findViewById(R.id.linear_jd_layer);
                linear_jd_layer.setBackgroundResource(R.drawable.color_three);
            }
        }

        // Takes back the one added by adjustSelectedTotals(0, true) above.
        selectedItemCount -= 1;

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // A logging failure must not block cleaning, so it is only printed.
                    tracker.logEvent(context, "JUNK_REMOVE_BUTTON_CM", "JUNK_REMOVE_VISIT");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stops with a toast when the label equals this zero-size text.
                if (cleanButton.getText().toString().equalsIgnoreCase("Clean Junk " + AppUtils.formatSize(0))) {
                    Toast.makeText(context, "Selected Category has nothing to delete ", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only group 1 selected on API 23+ skips cleaning and opens the aborted result at
                // once; otherwise freeStorageFlag records whether group 1 is part of the run on
                // API 23+.
                if (selectedItemCount > 0) {
                    if (selectedCategoryCount == 1 && category1Selected && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        cleanedWithCategory1 = category1Selected;
                        Intent intent = new Intent(JunkDeleteScreen.this, CpuCoolerResultActivity.class);
                        intent.putExtra("DATA", "" + getResources().getString(R.string.cleaning_aborted));
                        intent.putExtra("TYPE", "JUNK");
                        intent.putExtra("REDIRECTNOTI", true);
                        finish();
                        startActivity(intent);
                        return;
                    }

                    if (category1Selected && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        AppConstants.freeStorageFlag = true;
                    } else {
                        AppConstants.freeStorageFlag = false;
                    }
                    startCleaning();
                } else {
                    // No items checked: the message depends on whether any group is still
                    // selected.
                    if (selectedCategoryCount > 0) {
                        Toast.makeText(context, "Selected Category has nothing to delete ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(context, "Please select an item you want to clean", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Keeps one group open at a time by closing the one expanded before; the listener
        // remembers the last position in its own field.
        junkList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            int lastExpandedPosition = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != lastExpandedPosition) {
                    junkList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;

            }
        });


        AppUtils.log("JunkDeleteScreen", " onCreate ends", "");

    }

    /**
     * Clears the shared scan results, so a new scan must fill appGroups before this screen is
     * opened again.
     */
    @Override
    protected void onDestroy() {
        FreeAndroidCleaner.getInstance().appGroups = null;
        categoryNames = null;
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the Up arrow included, goes to the back confirm dialog.
        onBackPressed();
        return true;
    }

    /**
     * Serves categoryNames as groups and the matching appGroups lists as children; clicks change
     * the checked flags in those lists and the activity's selection fields directly.
     */
    public class JunkListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private List<String> listDataHeader;
        private PackageManager pm;


        public JunkListAdapter(Context context, List<String> listDataHeader,

        HashMap<String, ArrayList<ScanResult>> listChildData) {
            this.context = context;
            this.listDataHeader = listDataHeader;
            // The activity's PackageManager, used for app labels, archive labels and icons.
            pm = getPackageManager();


        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Reads the live shared list, so a toggle or sort shows up on the next redraw.
            return FreeAndroidCleaner.getInstance().appGroups.get(listDataHeader.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            final ScanResult scanResult = (ScanResult) getChild(groupPosition, childPosition);

            // Rows are recycled, so every view state below is set again on each call.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.junklistitemlayout,
                        null);
            }


            TextView intentPackage = (TextView) convertView.findViewById(R.id.junklistitemapp);
            TextView intentSize = (TextView) convertView.findViewById(R.id.junklistitemsize);
            ImageView intentImg = (ImageView) convertView.findViewById(R.id.junklistitemimage);
            final CheckBox check = (CheckBox) convertView.findViewById(R.id.junklistitemcheck);
            LinearLayout checkcontainer = (LinearLayout) convertView.findViewById(R.id.checkcontainer);

            // The checkbox neither takes clicks nor focus, so taps reach checkcontainer, which
            // owns the toggle, and the row.
            check.setFocusable(false);
            check.setClickable(false);


            // An empty label shows category, otherwise name; groups 0, 2 and 3 replace this text
            // below.
            if (scanResult.label.equalsIgnoreCase("")) {
                intentPackage.setText("" + scanResult.category);
            } else {
                intentPackage.setText("" + scanResult.name);
            }

            if (groupPosition == 0) {
                try {
                    // Group 0 shows the installed app's label for the package in category; an
                    // unknown package keeps the text set above.
                    intentPackage.setText("" + pm.getApplicationLabel(JunkDeleteScreen.this.getPackageManager().getApplicationInfo(scanResult.category, 0)));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (groupPosition == 2) {
                String packageName = scanResult.name;
                // Keeps the part after the last "/": "/sdcard/Download/big.zip" shows as
                // "big.zip", and a name without "/" stays whole.
                packageName = packageName.substring(packageName.lastIndexOf("/") + 1);
                intentPackage.setText("" + packageName);
            } else if (groupPosition == 3) {
                // Group 3 items are APK files. The label is read from the archive at the version
                // path, not from an installed package. An archive that can no longer be read keeps
                // the file name set above.
                PackageInfo archive = pm.getPackageArchiveInfo("" + scanResult.version, 0);
                if (archive != null) {
                    intentPackage.setText("" + archive.applicationInfo.loadLabel(pm));
                }
            }

            intentSize.setText("" + AppUtils.formatSize(scanResult.size));

            // Returning false lets the click below still fire after the flag is set.
            checkcontainer.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchingList = true;
                    return false;
                }
            });

            // Flips the item, moves the empty folder count for group 4, and updates the totals.
            // The group joins selectedCategories when all its items are now checked, and leaves it
            // when any item is unchecked.
            checkcontainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (scanResult.checked) {
                        scanResult.checked = false;
                        check.setChecked(false);
                        if (groupPosition == 4) {
                            emptyFolderSelected -= 1;
                        }
                        adjustSelectedTotals(scanResult.size, false);
                    } else {
                        check.setChecked(true);
                        scanResult.checked = true;
                        if (groupPosition == 4) {
                            emptyFolderSelected += 1;
                        }
                        adjustSelectedTotals(scanResult.size, true);
                    }


                    if (check.isChecked()) {
                        if (allItemsChecked(FreeAndroidCleaner.getInstance().appGroups.get(categoryNames.get(groupPosition)))) {
                            Log.d("ALLCHECKED", "all checked " + groupPosition);
                            // Adds one each time a check leaves the group fully checked.
                            selectedCategoryCount += 1;
                            if (!selectedCategories.contains(new Integer(groupPosition))) {
                                selectedCategories.add(groupPosition);
                            }

                            if (groupPosition == 5) {
                                category5Selected = true;
                            }
                        } else {
                            // The count drops only for a group that leaves the selection.
                            if (selectedCategories.remove(new Integer(groupPosition))) {
                                selectedCategoryCount -= 1;
                            }
                            Log.d("CHECKKK", selectedCategories.toString());

                            if (groupPosition == 5) {
                                category5Selected = false;
                            }
                        }
                    } else {
                        if (selectedCategories.remove(new Integer(groupPosition))) {
                            selectedCategoryCount -= 1;
                        }
                        Log.d("CHECKKK2", selectedCategories.toString());
                    }


                    // Redraws the headers so each group checkbox follows selectedCategories.
                    notifyDataSetChanged();


                }
            });


            Drawable drawable;
            // Groups 2 and 4 show a folder icon; the others show the icon of the package in
            // category.
            if (groupPosition == 2 || groupPosition == 4) {
                drawable = loadDrawableRes(R.drawable.my_files);
            } else {
                drawable = getAppIcon(scanResult.category);
            }
            intentImg.setImageDrawable(drawable);

            // Group 1 items have no visible checkbox, and group 4 items show no size.
            if (groupPosition == 1) {
                check.setVisibility(View.GONE);
            } else {
                check.setVisibility(View.VISIBLE);
            }

            if (groupPosition == 4) {
                intentSize.setVisibility(View.GONE);
            } else {
                intentSize.setVisibility(View.VISIBLE);
            }


            // A tap on the row outside checkcontainer opens the detail view for the item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(scanResult);
                }
            });


            // Set last so a recycled row shows this item's flag.
            check.setChecked(scanResult.checked);


            return convertView;
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            // Reads the live list size, so a missing entry in appGroups throws here.
            return FreeAndroidCleaner.getInstance().appGroups

                    .get(listDataHeader.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return listDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return listDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Draws a header with its size and checkbox, and wires the group toggle.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            final String headerTitle = (String) getGroup(groupPosition);

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.context

                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.list_header, null);
            }


            ImageView arrow = (ImageView) convertView.findViewById(R.id.rightarrow_junk);
            TextView lbListHeader = (TextView) convertView
                    .findViewById(R.id.tvjunkname);
            TextView tvjunksize = (TextView) convertView
                    .findViewById(R.id.tvjunksize);
            final CheckBox checkjunk = (CheckBox) convertView.findViewById(R.id.junk_check);
            LinearLayout container = (LinearLayout) convertView.findViewById(R.id.grp_checkcontainer);

            checkjunk.setClickable(false);
            checkjunk.setFocusable(false);

            // Rotates the arrow 90 degrees while the group is open.
            if (isExpanded) {
                arrow.animate().rotation(90).start();
            } else {
                arrow.animate().rotation(0).start();
            }

            lbListHeader.setText(headerTitle + "");

            // Groups 0 to 3 and 5 show their cached total size; group 4 shows its number of items.
            long size = 0;
            if (groupPosition == 0) {
                size = category0Size;
                tvjunksize.setText(AppUtils.formatSize(size));
            } else if (groupPosition == 1) {
                tvjunksize.setText(AppUtils.formatSize(category1Size));
            } else if (groupPosition == 2) {
                tvjunksize.setText(AppUtils.formatSize(category2Size));
            } else if (groupPosition == 3) {
                tvjunksize.setText(AppUtils.formatSize(category3Size));
            } else if (groupPosition == 4) {
                tvjunksize.setText("" + FreeAndroidCleaner.getInstance().appGroups
                        .get(categoryNames.get(groupPosition)).size());
            } else if (groupPosition == 5) {
                tvjunksize.setText(AppUtils.formatSize(category5Size));
            }

            // Flips the group flag, selectedCategories and the group count, then sets every item
            // to the new state. With three items and one checked, checking the group flips two
            // items and calls adjustSelectedTotals twice.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkjunk.isChecked()) {
                        checkjunk.setChecked(false);
                        selectedCategoryCount -= 1;
                        if (groupPosition == 0) {
                            category0Selected = false;
                        } else if (groupPosition == 1) {
                            category1Selected = false;
                        } else if (groupPosition == 2) {
                            category2Selected = false;
                        } else if (groupPosition == 3) {
                            category3Selected = false;
                        } else if (groupPosition == 4) {
                            category4Selected = false;
                        } else if (groupPosition == 5) {
                            category5Selected = false;
                        }
                        selectedCategories.remove(new Integer(groupPosition));
                    } else {
                        checkjunk.setChecked(true);
                        selectedCategoryCount += 1;


                        if (groupPosition == 0) {
                            category0Selected = true;
                        } else if (groupPosition == 1) {
                            category1Selected = true;
                        } else if (groupPosition == 2) {
                            category2Selected = true;
                        } else if (groupPosition == 3) {
                            category3Selected = true;
                        } else if (groupPosition == 4) {
                            category4Selected = true;
                        } else if (groupPosition == 5) {
                            category5Selected = true;
                        }

                        if (!selectedCategories.contains(new Integer(groupPosition))) {
                            selectedCategories.add(groupPosition);
                        }
                    }

                    try {
                        // touchingList is set by a touch on a child row and cleared by a touch on
                        // the group's check area. The group click changes the children only while
                        // it is false.
                        if (!touchingList && FreeAndroidCleaner.getInstance().appGroups != null) {
                            for (int i = 0; i < FreeAndroidCleaner.getInstance().appGroups

                                    .get(categoryNames.get(groupPosition)).size(); i++) {
                                // Only items whose flag differs are changed, so totals and the
                                // empty folder count move once per real change.
                                if (FreeAndroidCleaner.getInstance().appGroups.get(categoryNames.get(groupPosition)).get(i).checked != checkjunk.isChecked()) {
                                    if (groupPosition == 4) {
                                        if (checkjunk.isChecked()) {
                                            emptyFolderSelected += 1;
                                        } else {
                                            emptyFolderSelected -= 1;
                                        }
                                    }
                                    Log.d("IS2", "here");
                                    FreeAndroidCleaner.getInstance().appGroups.get(categoryNames.get(groupPosition)).get(i).checked = checkjunk.isChecked();
                                    adjustSelectedTotals(FreeAndroidCleaner.getInstance().appGroups.get(categoryNames.get(groupPosition)).get(i).size, FreeAndroidCleaner.getInstance().appGroups.get(categoryNames.get(groupPosition)).get(i).checked);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JunkDeleteScreen.JunkListAdapter.this.notifyDataSetChanged();

                }
            });


            container.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Marks that the touch came from a group header, which lets the group click
                    // change its items.
                    touchingList = false;
                    return false;
                }
            });

            Log.d("CHECKKKG", selectedCategories.toString());

            // The header checkbox follows selectedCategories, not the item flags.
            if (selectedCategories.contains(new Integer(groupPosition))) {
                checkjunk.setChecked(true);
            } else {
                checkjunk.setChecked(false);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, not tied to the data, so the list does not treat them as stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Items must be selectable for row clicks to reach the click listener.
            return true;
        }


        /**
         * From API 21 the drawable is resolved against the activity theme.
         */
        private Drawable loadDrawableRes(int id){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return getResources().getDrawable(id, getTheme());
            } else {
                return getResources().getDrawable(id);
            }
        }

        /**
         * True when no item is unchecked; an empty list gives true.
         */
        private boolean allItemsChecked(ArrayList<ScanResult> scanResults) {
            for (int i = 0; i < scanResults.size(); i++) {

                if (!scanResults.get(i).checked) {
                    return false;
                }
            }
            return true;
        }


    }


}
