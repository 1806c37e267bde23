/*
 * Runs an app-manager screen with three tabs over the apps that InstalledAppScanner lists: an
 * installed list for backing up APKs or starting uninstalls, an archived list of backed-up APKs to
 * reinstall or delete, and a move view that sends the user to system settings to move apps between
 * internal storage and an SD card. Every onResume calls loadAllApps. Its background task reads
 * per-package sizes through a PackageManager method found by reflection, reads the backup folder
 * and collects movable apps, then fills the installed tab on the UI thread. Rows are checked by
 * flipping a flag on the shared list entries (system on AppInfo, running on TaskInfo), and the two
 * bottom buttons act on whatever is flagged, so switching tabs clears these flags. Backup, restore
 * and the archived tab depend on the storage permission, requested with code 404.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.io.FilenameUtils;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.FontScaler;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PermissionActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PopUpScreen;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.AppInfo;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.InstalledAppScanner;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.TaskInfo;

/**
 * Activity that owns all three tabs. PermissionActivity supplies requestRuntimePermissions and the
 * onPermissionGranted hook overridden below. This class is itself the click listener for the three
 * tabs and the two bottom buttons.
 */
public class AppManagerScreen extends PermissionActivity
        implements View.OnClickListener {
    private Button backupTab;
    private Button restoreTab;
    private Button moveTab;
    private Button primaryButton;
    private Button secondaryButton;
    private LinearLayout moveLayout;
    private LinearLayout externalMoveLayout;
    private LinearLayout internalMoveLayout;
    private TextView sizeText;
    private TextView sizeUnitText;
    private LinearLayout topLayout;
    private RelativeLayout parentLayout;
    private TextView titleText;
    /**
     * Window size in pixels, copied by readScreenSize from the shared DisplayMetrics. bindViews,
     * resizeLayouts, showMoveTab and onCreate size their views as percentages of these two values,
     * so readScreenSize must run before any of them.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Set by collectMovableApps when any installed app reports external storage. loadAllApps reads
     * it in onPreExecute, before that load's own scan runs, so at that point it still holds the
     * previous load's result, which is false on the first load.
     */
    private boolean hasExternalApps;
    private ToggleButton externalMoveToggle;
    private ToggleButton internalMoveToggle;
    private CardView externalMoveCard;
    private CardView internalMoveCard;
    private LinearLayout buttonLayout;
    private boolean showMoveSection;
    TextView noAppsText;
    /**
     * Index into archivedList of the last checked, already-installed backup met by
     * onPrimaryClicked. showConfirmDialog copies it when the RR dialog is built.
     */
    private int selectedIndex;
    private ProgressDialog backupDialog;
    private RelativeLayout permissionLayout;
    private ImageView permissionCloseButton;
    EventLogger analyticsHelper;
    /**
     * True when the launching intent carried NOTI_RESULT_BACK. onBackPressed then opens
     * HomeActivity instead of finishing.
     */
    private boolean openedFromNotification;
    ProgressDialog loadingDialog;
    private Context context;
    /**
     * Replaced by loadPackageSizes on every load. Each entry's system flag serves as its checked
     * state in the installed list, and its size fields are filled later by PackageStatsObserver
     * callbacks, not by the scanner.
     */
    private ArrayList<AppInfo> installedApps;
    /**
     * Package of the final entry in installedApps. The stats callback for that package is what
     * ends the wait in loadPackageSizes.
     */
    private String lastPackageName;
    private ListView appListView;
    /**
     * volatile because the stats callback and the loading code write it while loadPackageSizes
     * spins on it, and the spin must see the write.
     */
    private volatile boolean statsLoaded = false;
    /**
     * Backups found by loadArchivedApps. In each entry, label holds the package name, packageName
     * holds the APK file path, name holds the app label, memory holds the file length and running
     * holds the row's checked state.
     */
    private ArrayList<TaskInfo> archivedList = new ArrayList<>();
    /**
     * Free bytes on a removable card found by computeExternalFreeSpace. backupSelected sets it to
     * 0 before each probe, so a card that is no longer found adds nothing.
     */
    private long freeSpaceBytes = 0L;
    /**
     * Prevents overlapping loads. It is set in loadAllApps' onPreExecute and cleared only in its
     * onPostExecute.
     */
    private boolean loadingInProgress = false;
    private String logTag = "AppManagerScreen";
    /**
     * Apps gathered by collectMovableApps. showMoveTab splits them into the two candidate lists
     * below, and the move tab's label shows their count.
     */
    ArrayList<AppInfo> movableApps = new ArrayList<>();
    ArrayList<AppInfo> sdCardCandidates = new ArrayList<>();
    ArrayList<AppInfo> internalCandidates = new ArrayList<>();
    /**
     * Both lists are cleared by populateMoveLayouts on each rebuild.
     */
    ArrayList<AppInfo> pendingExternalMoves = new ArrayList<>();
    ArrayList<AppInfo> pendingInternalMoves = new ArrayList<>();
    /**
     * Number of checked apps handled by the current backup task. It is reset in onPreExecute and
     * counted once per checked app before its copy starts.
     */
    int backupCount = 0;
    int restoreCount = 0;
    /**
     * Sum of apkSize over the stats callbacks of the current load. It is reset in loadAllApps'
     * onPreExecute and shown as a value and a unit in onPostExecute.
     */
    long totalSize = 0L;

    /**
     * Handles the secondary button, whose text shows which tab is active. With DELETE on the
     * archived tab, it asks for confirmation when any backup is checked. Otherwise the button
     * reads UNINSTALL and it starts the system uninstall screen for each checked app. With nothing
     * checked, either branch ends with a short snackbar.
     */
    private void deleteSelected() {
        boolean isDelete = secondaryButton.getText().toString().equalsIgnoreCase("DELETE");
        int index = 0;
        RelativeLayout layout;
        String message;
        if (isDelete) {
            try {
                EventLogger.logEvent(context, "APP_MANAGER_DELETE_BTN", "APP_MANAGER_DELETE_BTN");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays 1 unless some backup row is checked. The files themselves are removed only in
            // the DP dialog's OK handler, after the user confirms.
            int nothingChecked = 1;
            for (int i = 0; i < archivedList.size(); i++) {
                if (archivedList.get(i).running) {
                    nothingChecked = 0;
                }
            }
            if (nothingChecked == 0) {
                showConfirmDialog("Delete backup", "Are you sure you want to delete selected backup file(s)?", "DP",
                        context.getResources().getDrawable(android.R.drawable.ic_menu_delete));
                return;
            }
            layout = parentLayout;
            message = "Select an app to delete";
        } else {
            try {
                EventLogger.logEvent(context, "APP_MANAGER_UNINSTALL_BTN", "APP_MANAGER_UNINSTALL_BTN");
            } catch (Exception e) {
                e.printStackTrace();
            }
            int hasSelection = 0;
            // Launches one ACTION_DELETE intent per checked app, back to back. Each package: URI
            // makes the system show its own uninstall prompt, and hasSelection counts how many
            // were started.
            for (; index < installedApps.size(); index++) {
                if (installedApps.get(index).system) {
                    hasSelection++;
                    Uri uri = Uri.parse("package:" + installedApps.get(index).packageName);
                    Intent intent = new Intent("android.intent.action.DELETE", uri);
                    context.startActivity(intent);
                }
            }
            if (hasSelection != 0) {
                return;
            }
            layout = parentLayout;
            message = "Select an app to uninstall.";
        }
        // A duration of -1 is Snackbar.LENGTH_SHORT. Both empty-selection paths fall through to
        // this single call with their own message.
        Snackbar.make(layout, message, -1).show();
    }

    /**
     * Copies the APK of every checked installed app into the backup folder, and its icon as a PNG,
     * on an AsyncTask. It first measures free space on primary external storage plus any removable
     * card, and refuses to start when there is too little.
     */
    private void backupSelected() {
        long freeSpace = 0L;
        try {
            freeSpaceBytes = 0L;
            computeExternalFreeSpace();
            // On API 18 and later, free space is available blocks times block size, plus the
            // removable card's bytes. For example, 25,000 blocks of 4,096 bytes is 102,400,000
            // bytes, which is under the limit when no card is found. Older versions use
            // File.getFreeSpace and leave out the card. If StatFs throws, freeSpace stays 0 and
            // the backup is refused.
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            freeSpace = Build.VERSION.SDK_INT >= 18 ? fs.getAvailableBlocksLong() * fs.getBlockSizeLong() + freeSpaceBytes
                    : Environment.getExternalStorageDirectory().getFreeSpace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // at least 100 MB must be free before backing up
        if (freeSpace > 104857600L) {
            // The comparison is strict, so exactly 100 × 1024 × 1024 = 104,857,600 free bytes is
            // still refused. The copies run in doInBackground, off the UI thread.
            new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... params) {
                    for (int i = 0; i < AppManagerScreen.this.installedApps.size(); i++) {
                        if ((installedApps.get(i)).system) {
                            // Counted before copying, and copyApk swallows its own errors. The
                            // count therefore reflects checked apps, not files actually written.
                            backupCount++;
                            // The file name comes from resolveBackupName, so a backup of a
                            // different package under the same label gets a suffixed name instead
                            // of replacing it.
                            copyApk(installedApps.get(i).sourcePath, Environment.getExternalStorageDirectory()
                                    + AppConstants.BACKUP_FOLDER, "" + resolveBackupName(installedApps.get(i).label, installedApps.get(i).packageName));
                            try {
                                // The icon is saved under the package name, which loadArchivedApps
                                // later stores in label and BackupListAdapter uses to find the
                                // PNG. If saveIcon throws, for example for an icon that is not a
                                // bitmap, the error is caught here and the APK copy stands.
                                saveIcon(AppManagerScreen.this.context.getPackageManager().getApplicationIcon(installedApps.get(i).packageName),
                                        "" + installedApps.get(i).packageName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    // Runs on the UI thread after all copies. showInstalledTab at the end clears
                    // every checked flag, so a finished backup leaves nothing selected.
                    backupDialog.dismiss();
                    int count = AppManagerScreen.this.backupCount;
                    RelativeLayout layout = parentLayout;
                    if (count == 0) {
                        Snackbar.make(layout, "Select an app to backup", -1).show();
                    } else {
                        Snackbar.make(layout, "Application file saved to: "
                                + Environment.getExternalStorageDirectory() + AppConstants.BACKUP_FOLDER, 0).show();
                        // Rereads the backup folder so the archived tab's count includes the new
                        // files right away.
                        loadArchivedApps(Environment.getExternalStorageDirectory() + AppConstants.BACKUP_FOLDER);
                        restoreTab.setText("Archived (" + archivedList.size() + ")");
                    }
                    showInstalledTab();
                }

                @Override
                protected void onPreExecute() {
                    // Indeterminate progress dialog that cannot be cancelled, held until
                    // onPostExecute dismisses it.
                    backupDialog = ProgressDialog.show(context, "", "Processing...", true, false);
                    backupCount = 0;
                    super.onPreExecute();
                }
            }.execute(new String[0]);
        } else {
            Snackbar.make(parentLayout, "You are running out of space. Minimum 100MB is required to continue.", 0).show();
        }
    }

    /**
     * Switches to the installed tab. It unchecks every app, sets a fresh InstalledListAdapter over
     * installedApps and relabels the buttons BACKUP and UNINSTALL. onPrimaryClicked and
     * deleteSelected read those labels to choose their branch. An empty list swaps the ListView
     * for the no-apps message.
     */
    private void showInstalledTab() {
        noAppsText.setVisibility(View.INVISIBLE);
        moveLayout.setVisibility(View.GONE);
        appListView.setVisibility(View.VISIBLE);
        // Clearing here means selections made on another visit to this tab never carry over into a
        // later backup or uninstall.
        for (int i = 0; i < installedApps.size(); i++) {
            installedApps.get(i).system = false;
        }
        backupTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.scroll);
        restoreTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        moveTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        ArrayAdapter adapter = new InstalledListAdapter(context, R.layout.junklistitemlayout, installedApps);
        backupTab.setText("Installed (" + installedApps.size() + ")");
        appListView.setAdapter(adapter);
        adapter.setNotifyOnChange(true);
        primaryButton.setText("BACKUP");
        secondaryButton.setText("UNINSTALL");
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        // The buttons stay visible even when the list is empty, and a tap then reports that
        // nothing is selected.
        if (installedApps.size() <= 0) {
            appListView.setVisibility(View.GONE);
            noAppsText.setVisibility(View.VISIBLE);
            noAppsText.setText("No downloaded apps are available on this device.");
        }
    }

    /**
     * Rebuilds both move lists as inflated rows, one per candidate, each showing the label, the
     * code size (the installTime field filled by updateStats) and the icon. A tap opens the system
     * app-details page for that package and then a PopUpScreen hint. If no activity handles app
     * details, the general manage-applications screen opens instead, with the same hint.
     */
    private void populateMoveLayouts() throws PackageManager.NameNotFoundException {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pendingExternalMoves.clear();
        pendingInternalMoves.clear();
        externalMoveLayout.removeAllViews();
        internalMoveLayout.removeAllViews();
        int i1 = 0;
        for (int i = 0; i < sdCardCandidates.size(); i++) {
            View view = inflater.inflate(R.layout.dynamic_movelayout, null);
            TextView nameView = (TextView) view.findViewById(R.id.appitem_name);
            TextView sizeView = (TextView) view.findViewById(R.id.appitem_size);
            ImageView iconView = (ImageView) view.findViewById(R.id.appitem_image);
            // Copied into a final local so each listener opens the package of its own row.
            final int position = i;
            // In this list only the name text takes the tap; the internal list below attaches its
            // listener to the whole row.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.parse("package:" + AppManagerScreen.this.sdCardCandidates.get(position).packageName));
                        AppManagerScreen.this.startActivity(intent);
                        Intent popupIntent = new Intent(context, PopUpScreen.class);
                        popupIntent.putExtra("MSG", "Tap on move to SD Card to move app");
                        AppManagerScreen.this.startActivity(popupIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                        AppManagerScreen.this.startActivity(intent);
                        Intent popupIntent = new Intent(context, PopUpScreen.class);
                        popupIntent.putExtra("MSG", "Tap on move to SD Card to move app");
                        AppManagerScreen.this.startActivity(popupIntent);
                    }
                }
            });
            nameView.setText(sdCardCandidates.get(i).label);
            sizeView.setText("" + AppUtils.formatSize(sdCardCandidates.get(i).installTime));
            // getApplicationIcon throws NameNotFoundException for a package that is gone. That
            // ends the method with the remaining rows unbuilt, and showMoveTab catches it.
            iconView.setImageDrawable(context.getPackageManager().getApplicationIcon(sdCardCandidates.get(i).packageName));
            externalMoveLayout.addView(view);
        }
        for (; i1 < internalCandidates.size(); i1++) {
            View view = inflater.inflate(R.layout.dynamic_movelayout, null);
            TextView nameView = (TextView) view.findViewById(R.id.appitem_name);
            TextView sizeView = (TextView) view.findViewById(R.id.appitem_size);
            ImageView iconView = (ImageView) view.findViewById(R.id.appitem_image);
            final int position = i1;
            // Same two-step launch as the SD card list, with a hint about moving to internal
            // storage.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.parse("package:" + internalCandidates.get(position).packageName));
                        AppManagerScreen.this.startActivity(intent);
                        Intent popupIntent = new Intent(context, PopUpScreen.class);
                        popupIntent.putExtra("MSG", "Tap on move to internal to move app");
                        AppManagerScreen.this.startActivity(popupIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                        AppManagerScreen.this.startActivity(intent);
                        Intent popupIntent = new Intent(context, PopUpScreen.class);
                        popupIntent.putExtra("MSG", "Tap on move to internal to move app");
                        AppManagerScreen.this.startActivity(popupIntent);
                    }
                }
            });
            nameView.setText(internalCandidates.get(i1).label);
            sizeView.setText("" + AppUtils.formatSize(internalCandidates.get(i1).installTime));
            iconView.setImageDrawable(context.getPackageManager().getApplicationIcon(internalCandidates.get(i1).packageName));
            internalMoveLayout.addView(view);
        }
    }

    /**
     * Fills movableApps with installed apps whose installLocation is 0, and sets hasExternalApps
     * if any app reports the external-storage flag via isOnExternalStorage. Both candidate lists are
     * emptied; showMoveTab refills them. Returns the shared list, not a copy.
     */
    private ArrayList<AppInfo> collectMovableApps() {
        AppUtils.log(logTag, "getMoveableApps()>>>>>>>method call start", AppConstants.DEBUG);
        movableApps.clear();
        internalCandidates.clear();
        sdCardCandidates.clear();
        int i1 = 0;
        // Reset before the scan so the flag reflects only the apps in the current list.
        hasExternalApps = false;
        for (; i1 < installedApps.size(); i1++) {
            // isOnExternalStorage already maps an unknown package to false. This catch only covers
            // other failures, which leave the flag as it was for that app.
            try {
                if (isOnExternalStorage(installedApps.get(i1).packageName)) {
                    hasExternalApps = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only entries whose installLocation equals 0 become movable; any other value leaves
            // the app off the move tab.
            if (installedApps.get(i1).installLocation == 0) {
                movableApps.add(installedApps.get(i1));
            }
        }
        AppUtils.log(logTag, "getMoveableApps()>>>>>>>method call end", AppConstants.DEBUG);
        return movableApps;
    }

    /**
     * Looks for a writable removable-card folder. It tries each of nine names under /mnt/, then
     * /storage/, then /storage/emulated, and stops at the first path that is a writable directory.
     * For example, a device with only /storage/extSdCard reaches it after the seven earlier names
     * fail under all three roots.
     */
    private void computeExternalFreeSpace() {
        Iterator iterator = Arrays.asList(new String[]{"MicroSD", "external_SD", "sdcard1", "ext_card", "external_sd",
                "ext_sd", "external", "extSdCard", "externalSdCard"}).iterator();
        String path;
        while (true) {
            if (!iterator.hasNext()) {
                path = null;
                break;
            }
            String name = (String) iterator.next();
            File file = new File("/mnt/", name);
            // Each name is tried under all three roots before the next name is tried, so the order
            // of the name list decides which card wins.
            if (!file.isDirectory() || !file.canWrite()) {
                file = new File("/storage/", name);
                if (!file.isDirectory() || !file.canWrite()) {
                    file = new File("/storage/emulated", name);
                    if (!file.isDirectory() || !file.canWrite()) {
                        continue;
                    }
                }
            }
            path = file.getAbsolutePath();
            break;
        }
        // With no folder found, or below API 18, freeSpaceBytes keeps its earlier value, which
        // backupSelected has just set to 0.
        if (path != null) {
            StatFs fs = new StatFs(path);
            if (Build.VERSION.SDK_INT >= 18) {
                long blockSize = fs.getBlockSizeLong();
                fs.getBlockCountLong();
                freeSpaceBytes = fs.getAvailableBlocksLong() * blockSize;
            }
        }
    }

    /**
     * Runs on the loading task's background thread. It reloads installedApps, asks PackageManager
     * for each package's sizes through getPackageSizeInfo looked up by reflection, and then blocks
     * until statsLoaded is set. That happens when the callback for the last package arrives or
     * when the request for it fails. Each reflection failure is reported in a toast that names the
     * exception type.
     */
    private void loadPackageSizes() {
        installedApps = new InstalledAppScanner(context).listNonSystemApps();
        PackageManager packageManager = getPackageManager();
        for (int i = 0; i < installedApps.size(); i++) {
            Context toastContext;
            String errorMessage;
            try {
                // Set on every pass to the same value, the package of the final entry, whose
                // callback ends the wait.
                lastPackageName = installedApps.get(installedApps.size() - 1).packageName;
                packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class)
                        .invoke(packageManager, installedApps.get(i).packageName, new PackageStatsObserver());
                continue;
            } catch (SecurityException e) {
                e.printStackTrace();
                toastContext = context;
                errorMessage = "Security Exception";
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                toastContext = context;
                errorMessage = "No Such Method Exception";
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                toastContext = context;
                errorMessage = "Illegal Argument Exception";
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                toastContext = context;
                errorMessage = "Illegal Access Exception";
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                toastContext = context;
                errorMessage = "Invocation Target Exception";
            }
            final Context toastTarget = toastContext;
            final String toastMessage = errorMessage;
            // A Toast needs the UI thread; shown from this loading thread it throws and ends the load.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(toastTarget, toastMessage, Toast.LENGTH_SHORT).show();
                }
            });
            // A failed lookup gets no callback, so the wait below must not wait for the last one.
            if (i == installedApps.size() - 1) {
                statsLoaded = true;
            }
        }
        // An empty list has no callback to wait for, so the flag is set here and the header shows
        // No Apps Found.
        if (installedApps.size() == 0) {
            statsLoaded = true;
            loadingDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        sizeText.setText("No Apps Found");
                        titleText.setText("on this device");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // wait until the stats callback for the last package has arrived
        while (!statsLoaded) {
            // Dismisses the dialog and logs on every spin until statsLoaded becomes true. The loop
            // ends only through the stats callback or the failure and empty-list paths above.
            loadingDialog.dismiss();
            AppUtils.log(logTag, "getpackageSize()>>>>>>>" + installedApps.size(), AppConstants.DEBUG);
        }
    }

    /**
     * Looks up every view this screen uses and wires the card and toggle listeners of the move
     * section and the permission overlay's close button. It must run after setContentView and
     * readScreenSize, because it sizes the toggles from screenWidth.
     */
    private void bindViews() {
        permissionLayout = (RelativeLayout) findViewById(R.id.hiddenpermissionlayout);
        permissionCloseButton = (ImageView) findViewById(R.id.permission_close_btn);
        noAppsText = (TextView) findViewById(R.id.textview_NOAPPS);
        appListView = (ListView) findViewById(R.id.listviewapps);
        backupTab = (Button) findViewById(R.id.bachuptab);
        restoreTab = (Button) findViewById(R.id.restoretab);
        moveTab = (Button) findViewById(R.id.movetab);
        primaryButton = (Button) findViewById(R.id.app_btn1);
        secondaryButton = (Button) findViewById(R.id.app_btn2);
        topLayout = (LinearLayout) findViewById(R.id.appmanager_toplayout);
        moveLayout = (LinearLayout) findViewById(R.id.layout_move);
        externalMoveLayout = (LinearLayout) findViewById(R.id.dynamic_layout_external);
        internalMoveLayout = (LinearLayout) findViewById(R.id.dynamic_layout_internal);
        sizeText = (TextView) findViewById(R.id.app_tvsize);
        sizeUnitText = (TextView) findViewById(R.id.app_tvsize_unit);
        TextView externalMoveText = (TextView) findViewById(R.id.tvmoveext);
        TextView internalMoveText = (TextView) findViewById(R.id.tvmoveint);
        externalMoveToggle = (ToggleButton) findViewById(R.id.togglemoveext);
        internalMoveToggle = (ToggleButton) findViewById(R.id.toggle_moveint);
        externalMoveCard = (CardView) findViewById(R.id.togglecvext);
        internalMoveCard = (CardView) findViewById(R.id.togglecv);
        titleText = (TextView) findViewById(R.id.app_manager_tvtext);
        parentLayout = (RelativeLayout) findViewById(R.id.appmanager_parent);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) externalMoveToggle.getLayoutParams();
        int width = screenWidth;
        // The toggles are square at 3% of the screen width. For example, 1080 px gives 3240 / 100
        // = 32 px. Both toggles are given the same LayoutParams object.
        layoutParams.width = width * 3 / 100;
        layoutParams.height = width * 3 / 100;
        externalMoveToggle.setLayoutParams(layoutParams);
        internalMoveToggle.setLayoutParams(layoutParams);
        buttonLayout = (LinearLayout) findViewById(R.id.btnlayout);
        // With no SD card candidates, the card only shows a toast. Otherwise it flips the list
        // between shown and gone, and leaves the toggle checked while the list is hidden and
        // unchecked while it is shown.
        externalMoveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int size = AppManagerScreen.this.sdCardCandidates.size();
                boolean visible = false;
                if (size == 0) {
                    Toast.makeText(AppManagerScreen.this, "No apps to move to SD card.", Toast.LENGTH_SHORT).show();
                } else {
                    ToggleButton button;
                    if (AppManagerScreen.this.externalMoveLayout.getVisibility() == View.GONE) {
                        AppManagerScreen.this.externalMoveLayout.setVisibility(View.VISIBLE);
                        button = AppManagerScreen.this.externalMoveToggle;
                    } else {
                        AppManagerScreen.this.externalMoveLayout.setVisibility(View.GONE);
                        button = AppManagerScreen.this.externalMoveToggle;
                        visible = true;
                    }
                    button.setChecked(visible);
                }
            }
        });
        // Repeats the card's handler so a tap on the toggle itself has the same result as a tap on
        // the card.
        externalMoveToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int size = AppManagerScreen.this.sdCardCandidates.size();
                boolean visible = false;
                if (size == 0) {
                    Toast.makeText(AppManagerScreen.this, "No apps to move to SD card.", Toast.LENGTH_SHORT).show();
                } else {
                    ToggleButton button;
                    if (AppManagerScreen.this.externalMoveLayout.getVisibility() == View.GONE) {
                        AppManagerScreen.this.externalMoveLayout.setVisibility(View.VISIBLE);
                        button = AppManagerScreen.this.externalMoveToggle;
                    } else {
                        AppManagerScreen.this.externalMoveLayout.setVisibility(View.GONE);
                        button = AppManagerScreen.this.externalMoveToggle;
                        visible = true;
                    }
                    button.setChecked(visible);
                }
            }
        });
        // Same show/hide handling for the internal-storage list, driven by internalCandidates.
        internalMoveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int size = AppManagerScreen.this.internalCandidates.size();
                boolean visible = false;
                if (size == 0) {
                    Toast.makeText(AppManagerScreen.this, "No apps to move to internal storage.", Toast.LENGTH_SHORT).show();
                } else {
                    ToggleButton button;
                    if (AppManagerScreen.this.internalMoveLayout.getVisibility() == View.GONE) {
                        AppManagerScreen.this.internalMoveLayout.setVisibility(View.VISIBLE);
                        button = AppManagerScreen.this.internalMoveToggle;
                    } else {
                        AppManagerScreen.this.internalMoveLayout.setVisibility(View.GONE);
                        button = AppManagerScreen.this.internalMoveToggle;
                        visible = true;
                    }
                    button.setChecked(visible);
                }
            }
        });
        // Toggle counterpart of the internal card, kept in step with it.
        internalMoveToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int size = AppManagerScreen.this.internalCandidates.size();
                boolean visible = false;
                if (size == 0) {
                    Toast.makeText(AppManagerScreen.this, "No apps to move to internal storage.", Toast.LENGTH_SHORT).show();
                } else {
                    ToggleButton button;
                    if (AppManagerScreen.this.internalMoveLayout.getVisibility() == View.GONE) {
                        AppManagerScreen.this.internalMoveLayout.setVisibility(View.VISIBLE);
                        button = AppManagerScreen.this.internalMoveToggle;
                    } else {
                        AppManagerScreen.this.internalMoveLayout.setVisibility(View.GONE);
                        button = AppManagerScreen.this.internalMoveToggle;
                        visible = true;
                    }
                    button.setChecked(visible);
                }
            }
        });
        // Hides the permission overlay without requesting anything; the views beneath become
        // usable again.
        permissionCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the move section. It sizes the section, unchecks every installed app, splits
     * movableApps by storage location, rebuilds the rows and hides the bottom buttons, which have
     * no action on this tab.
     */
    private void showMoveTab() {
        noAppsText.setVisibility(View.GONE);
        appListView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moveLayout.getLayoutParams();
        // The height is 80% of the screen minus three bar heights. For example, a 1920 px screen
        // with a 63 px bar gives 1536 − 189 = 1347 px.
        layoutParams.height = screenHeight * 80 / 100 - AppUtils.getBarHeight(context) * 3;
        moveLayout.setLayoutParams(layoutParams);
        for (int i = 0; i < installedApps.size(); i++) {
            installedApps.get(i).system = false;
        }
        internalCandidates.clear();
        sdCardCandidates.clear();
        // Each app goes into exactly one list: apps not on external storage become SD card
        // candidates and apps on it become internal candidates. A package whose lookup fails
        // counts as not external.
        for (int i = 0; i < movableApps.size(); i++) {
            (!isOnExternalStorage(movableApps.get(i).packageName) ? sdCardCandidates : internalCandidates).add(movableApps.get(i));
        }
        backupTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        restoreTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        moveTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.scroll);
        moveLayout.setVisibility(View.VISIBLE);
        // Errors while building rows are printed, and the tab still finishes switching.
        try {
            populateMoveLayouts();
        } catch (Exception e) {
            e.printStackTrace();
        }
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
    }

    /**
     * Below API 23, storage permission is granted at install time, so only newer versions check it
     * at run time.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            return ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Read once in onCreate; onBackPressed uses the result.
     */
    private void readNotificationExtra() {
        openedFromNotification = getIntent().getBooleanExtra("NOTI_RESULT_BACK", false);
    }

    /**
     * Switches to the archived tab. It unchecks every backup, rereads the backup folder from disk
     * and shows it through a new BackupListAdapter, with the buttons relabelled RESTORE and
     * DELETE. Because of the reread, files added or removed outside this screen appear on each
     * switch.
     */
    private void showRestoreTab() {
        noAppsText.setVisibility(View.INVISIBLE);
        moveLayout.setVisibility(View.GONE);
        appListView.setVisibility(View.VISIBLE);
        for (int i = 0; i < archivedList.size(); i++) {
            archivedList.get(i).running = false;
        }
        restoreTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.scroll);
        backupTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        moveTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        primaryButton.setText("RESTORE");
        secondaryButton.setText("DELETE");
        loadArchivedApps(Environment.getExternalStorageDirectory() + AppConstants.BACKUP_FOLDER);
        ArrayAdapter adapter = new BackupListAdapter(context, R.layout.junklistitemlayout, archivedList);
        restoreTab.setText("Archived(" + archivedList.size() + ")");
        appListView.setAdapter(adapter);
        adapter.setNotifyOnChange(true);
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        // An empty archive swaps the list for the no-apps-to-restore message, while the buttons
        // stay visible.
        if (archivedList.size() <= 0) {
            appListView.setVisibility(View.GONE);
            noAppsText.setVisibility(View.VISIBLE);
            noAppsText.setText("No apps to restore.");
        }
    }

    /**
     * Display metrics are measured once into BaseActivity.displayMetrics and reused afterwards.
     * Later calls copy the first measured size even if the window has changed since.
     */
    private void readScreenSize() {
        if (BaseActivity.displayMetrics == null) {
            BaseActivity.displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(BaseActivity.displayMetrics);
        }
        DisplayMetrics metrics = BaseActivity.displayMetrics;
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    /**
     * The top header takes 14% of the screen height, and the list takes 90% minus four bar
     * heights. On a 1920 px screen the header is 26880 / 100 = 268 px.
     */
    private void resizeLayouts() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        layoutParams.height = screenHeight * 14 / 100;
        topLayout.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) appListView.getLayoutParams();
        listParams.height = screenHeight * 90 / 100 - AppUtils.getBarHeight(context) * 4;
        appListView.setLayoutParams(listParams);
    }

    private void setClickListeners() {
        backupTab.setOnClickListener(this);
        restoreTab.setOnClickListener(this);
        moveTab.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
    }

    /**
     * Chooses the file name for a new backup. It uses the app label, unless the backup folder
     * already holds label.apk (compared ignoring case) built from a different package, in which
     * case the package name is appended. For example, with Notes.apk already there from package
     * a.b, backing up c.d as Notes yields Notesc.d. A match from the same package keeps the plain
     * name, so the new copy replaces the old backup.
     */
    private String resolveBackupName(String name, String packageName) {
        File file = new File(Environment.getExternalStorageDirectory() + AppConstants.BACKUP_FOLDER);
        if (file.exists() && file.isDirectory() && file.list() != null && file.listFiles().length > 0) {
            File[] files = file.listFiles();
            for (int i = 0; i < file.listFiles().length; i++) {
                if ((name + ".apk").equalsIgnoreCase("" + file.list()[i])) {
                    PackageManager packageManager = getPackageManager();
                    try {
                        // a backup with this name belongs to another package: append the package name
                        if (!packageName.equalsIgnoreCase("" + packageManager.getPackageArchiveInfo("" + files[i].getPath(), 0).packageName)) {
                            return name + packageName;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return name;
    }

    /**
     * Writes the drawable as a PNG into the icons subfolder of the backup folder, creating the
     * folder when needed. Only a BitmapDrawable works; any other drawable throws
     * ClassCastException to the caller. PNG is lossless, so the quality value of 85 has no effect.
     */
    private void saveIcon(Drawable drawable, String name) throws IOException {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        String iconsPath = Environment.getExternalStorageDirectory() + AppConstants.BACKUP_FOLDER + "icons";
        File file = new File(iconsPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        FileOutputStream stream = new FileOutputStream(file + "/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 85, stream);
        stream.flush();
        stream.close();
    }

    /**
     * Shared confirm dialog keyed by the action code, compared case-insensitively. "DP" deletes
     * the checked backups, "RR" installs archivedList[selectedIndex] as it was when the dialog
     * was shown, and any other code requests storage permissions. Feature 1 is FEATURE_NO_TITLE.
     */
    private void showConfirmDialog(String title, String description, final String action, Drawable drawable) {
        // Copied now so a later change to selectedIndex, for example by another RR dialog opened
        // in the same restore loop, cannot redirect this dialog.
        final int archiveIndex = selectedIndex;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_success);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView view;
        String cancelLabel;
        // The delete action asks YES/NO; every other action uses OK/CANCEL.
        if (action.equalsIgnoreCase("DP")) {
            ((TextView) dialog.findViewById(R.id.dialog_ok)).setText("YES");
            view = (TextView) dialog.findViewById(R.id.dialog_cancel);
            cancelLabel = "NO";
        } else {
            ((TextView) dialog.findViewById(R.id.dialog_ok)).setText("OK");
            view = (TextView) dialog.findViewById(R.id.dialog_cancel);
            cancelLabel = "CANCEL";
        }
        view.setText(cancelLabel);
        ((TextView) dialog.findViewById(R.id.dialog_description)).setText("" + description);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setCompoundDrawablePadding(16);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText("" + title);
        ((TextView) dialog.findViewById(R.id.dialog_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For each checked backup, deletes its APK (the path in packageName) and its icon
                // (named by label, the package name). It asks the media scanner to rescan each
                // path it removed.
                if (action.equalsIgnoreCase("DP")) {
                    for (int i = 0; i < AppManagerScreen.this.archivedList.size(); i++) {
                        if (AppManagerScreen.this.archivedList.get(i).running) {
                            File file = new File("" + AppManagerScreen.this.archivedList.get(i).packageName);
                            if (file.exists()) {
                                file.delete();
                                // Posted to the Handler of the current thread, the UI thread in a
                                // click handler, so each broadcast goes out after this handler
                                // returns.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent3 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                        intent3.setData(Uri.fromFile(file));
                                        AppManagerScreen.this.context.sendBroadcast(intent3);
                                    }
                                });
                            }
                            File file1 = new File(Environment.getExternalStorageDirectory() + AppConstants.BACKUP_FOLDER + "icons/"
                                    + AppManagerScreen.this.archivedList.get(i).label + ".png");
                            if (file1.exists()) {
                                file1.delete();
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent3 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                        intent3.setData(Uri.fromFile(file1));
                                        AppManagerScreen.this.context.sendBroadcast(intent3);
                                    }
                                });
                            }
                        }
                    }
                    // Once the icons folder is empty, it is removed, along with an
                    // AndroidCleanerExample folder in external storage if one exists, and both
                    // paths are rescanned.
                    File file = new File(Environment.getExternalStorageDirectory() + AppConstants.BACKUP_FOLDER + "icons/");
                    if (file.exists() && file.isDirectory() && file.list() != null && file.list().length == 0) {
                        file.delete();
                        File file1 = new File(Environment.getExternalStorageDirectory() + "/AndroidCleanerExample");
                        if (file1.exists()) {
                            AppManagerScreen.this.deleteRecursive(Environment.getExternalStorageDirectory() + "/AndroidCleanerExample");
                        }
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent3 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                intent3.setData(Uri.fromFile(file));
                                AppManagerScreen.this.context.sendBroadcast(intent3);
                            }
                        });
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent3 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                intent3.setData(Uri.fromFile(file1));
                                AppManagerScreen.this.context.sendBroadcast(intent3);
                            }
                        });
                    }
                    Snackbar.make(AppManagerScreen.this.parentLayout, "App backup successfully deleted.", -1).show();
                    // Rebuilds the archived tab from disk so the deleted files drop out and all
                    // checks are cleared.
                    AppManagerScreen.this.showRestoreTab();
                } else if (action.equalsIgnoreCase("rr")) {
                    // Restores the archive entry captured when the dialog was built.
                    AppManagerScreen.this.restoreCount++;
                    try {
                        File file = new File(Environment.getExternalStorageDirectory()
                                + AppManagerScreen.this.archivedList.get(archiveIndex).packageName);
                        FileProvider.getUriForFile(AppManagerScreen.this.context,
                                AppManagerScreen.this.context.getApplicationContext().getPackageName() + ".provider", file);
                        Intent intent = new Intent("android.intent.action.VIEW")
                                .setDataAndType(Uri.parse("file:///" + AppManagerScreen.this.archivedList.get(archiveIndex).packageName),
                                        "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        AppManagerScreen.this.startActivity(intent);
                    } catch (Exception e) {
                        Uri uri = FileProvider.getUriForFile(AppManagerScreen.this.context,
                                AppManagerScreen.this.context.getApplicationContext().getPackageName() + ".provider",
                                new File(AppManagerScreen.this.archivedList.get(archiveIndex).packageName));
                        Intent intent = new Intent("android.intent.action.VIEW")
                                .setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        AppManagerScreen.this.startActivity(intent);
                        e.printStackTrace();
                    }
                } else {
                    // Any other action code requests the storage permissions again with code 404,
                    // and onRequestPermissionsResult turns that grant into a backup.
                    AppManagerScreen.super.requestRuntimePermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"}, R.string.runtime_permissions_txt, 404);
                }
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Deletes a folder tree depth-first: files are deleted, subfolders are handled by recursion,
     * and then the folder itself is deleted. A plain file has no listing and is deleted directly.
     * A failed delete returns false and is skipped.
     */
    private void deleteRecursive(String path) {
        try {
            File file = new File(path);
            String[] names = file.list();
            if (file.exists() && names != null) {
                for (int i = 0; i < names.length; i++) {
                    File child = new File(file, names[i]);
                    if (child.isDirectory()) {
                        deleteRecursive(child.getPath());
                    } else {
                        child.delete();
                    }
                }
            }
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds archivedList from the APK files directly inside the given folder. It skips
     * subfolders such as icons, and skips any file PackageManager cannot parse, because a null
     * archive info throws and is caught. Entries follow the order of listFiles, which has no
     * guaranteed order.
     */
    private void loadArchivedApps(String path) {
        AppUtils.log(logTag, "getRestoreData()>>>>>>>", AppConstants.DEBUG);
        archivedList.clear();
        PackageManager packageManager = getPackageManager();
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                for (File file1 : files) {
                    String extension = FilenameUtils.getExtension(file1.getPath());
                    if (file1.isFile() && extension.equalsIgnoreCase("apk")) {
                        TaskInfo info = new TaskInfo();
                        try {
                            PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo("" + file1.getPath(), 0);
                            info.label = packageArchiveInfo.packageName;
                            info.memory = file1.length();
                            info.name = packageArchiveInfo.applicationInfo.loadLabel(packageManager).toString();
                            info.packageName = file1.getPath();
                            archivedList.add(info);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Case-insensitive search of installedApps. onPrimaryClicked passes a backup's label, which
     * holds its package name.
     */
    private boolean isInstalled(String packageName) {
        for (int i = 0; i < installedApps.size(); i++) {
            if (installedApps.get(i).packageName.equalsIgnoreCase("" + packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a full reload; a call made while a load is running returns at once. In the background
     * step, loadPackageSizes must come first, because collectMovableApps reads the installedApps
     * list it replaces.
     */
    private void loadAllApps() {
        if (loadingInProgress) {
            return;
        }
        // A new dialog is made for each load. loadPackageSizes and onPostExecute both dismiss it.
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                AppUtils.log(AppManagerScreen.this.logTag, "GetAllAppsDetail()>>>>>>>calling doInBackground()", AppConstants.DEBUG);
                AppManagerScreen.this.loadPackageSizes();
                AppManagerScreen.this.loadArchivedApps(Environment.getExternalStorageDirectory() + AppConstants.BACKUP_FOLDER);
                AppManagerScreen.this.collectMovableApps();
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                AppManagerScreen.this.loadingDialog.dismiss();
                // With apps present, the header shows totalSize as a number and a unit. Without
                // apps, it shows No Apps Found.
                if (AppManagerScreen.this.installedApps.size() > 0) {
                    AppManagerScreen.this.sizeText.setText(AppUtils.formatSizeValue(AppManagerScreen.this.totalSize));
                    AppManagerScreen.this.sizeUnitText.setText(AppUtils.formatSizeUnit(AppManagerScreen.this.totalSize));
                    AppUtils.log(AppManagerScreen.this.logTag, " GetAllAppsDetail()>>>>>>>onPostExecute()", AppConstants.DEBUG);
                } else {
                    AppManagerScreen.this.sizeText.setText("No Apps Found");
                    AppManagerScreen.this.sizeUnitText.setText(" ");
                }
                AppManagerScreen screen;
                ArrayAdapter adapter = (screen = AppManagerScreen.this).new InstalledListAdapter(screen.context, R.layout.junklistitemlayout, installedApps);
                // The three tab labels carry the current list counts from this load.
                backupTab.setText("Installed (" + AppManagerScreen.this.installedApps.size() + ")");
                restoreTab.setText("Archived (" + AppManagerScreen.this.archivedList.size() + ")");
                moveTab.setText("Movable (" + AppManagerScreen.this.movableApps.size() + ")");
                AppManagerScreen.this.appListView.setAdapter(adapter);
                adapter.setNotifyOnChange(true);
                // showInstalledTab is the last view step, so the installed tab is what the user
                // sees after every reload.
                AppManagerScreen.this.showInstalledTab();
                // Only this step clears the guard; until it runs, further loadAllApps calls return
                // without loading.
                loadingInProgress = false;
            }

            @Override
            protected void onPreExecute() {
                AppUtils.log(AppManagerScreen.this.logTag, "GetAllAppsDetail()>>>>>>>calling onPreExecute()", AppConstants.DEBUG);
                loadingInProgress = true;
                Log.e(AppManagerScreen.this.logTag, "onPreExecute");
                loadingDialog.setMessage("Loading...");
                loadingDialog.show();
                // Reset before the background work starts, so this load's callbacks add up from
                // zero and the wait in loadPackageSizes starts unsatisfied.
                totalSize = 0L;
                statsLoaded = false;
                // The move tab appears only when external storage is not emulated, and then only
                // if the previous scan found an external app, on API 19, or on two device-model
                // suffixes. Otherwise, in that branch, it keeps its current visibility.
                if (!Environment.isExternalStorageEmulated()) {
                    if (hasExternalApps || Build.VERSION.SDK_INT == 19
                            || Build.MODEL.toLowerCase().endsWith("a315") || Build.MODEL.toLowerCase().endsWith("a350")) {
                        showMoveSection = true;
                        externalMoveLayout.setVisibility(View.VISIBLE);
                        moveTab.setVisibility(View.VISIBLE);
                    }
                } else {
                    showMoveSection = false;
                    externalMoveLayout.setVisibility(View.GONE);
                    moveTab.setVisibility(View.GONE);
                }
                super.onPreExecute();
            }
        }.execute(new String[0]);
    }

    /**
     * Handles the primary button according to its label. RESTORE walks the checked backups: one
     * whose package is not installed opens the package installer on its APK, and an installed one
     * records its index and opens an RR confirm dialog. Any other label means BACKUP, which needs
     * storage permission and requests it when it is missing.
     */
    private void onPrimaryClicked() {
        int i = 0;
        restoreCount = 0;
        if (primaryButton.getText().toString().equalsIgnoreCase("RESTORE")) {
            try {
                EventLogger.logEvent(context, "APP_MANAGER_RESTORE_BTN", "APP_MANAGER_RESTORE_BTN");
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (; i < archivedList.size(); i++) {
                if (archivedList.get(i).running) {
                    restoreCount++;
                    // label holds the backup's package name, compared against installedApps.
                    if (!isInstalled(archivedList.get(i).label)) {
                        restoreCount++;
                        try {
                            startActivity(new Intent("android.intent.action.VIEW")
                                    .setDataAndType(Uri.parse("file:///" + archivedList.get(i).packageName),
                                            "application/vnd.android.package-archive"));
                        } catch (Exception e) {
                            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",
                                    new File(archivedList.get(i).packageName));
                            Intent intent = new Intent("android.intent.action.VIEW").setDataAndType(uri, "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivity(intent);
                        }
                    } else {
                        selectedIndex = i;
                        showConfirmDialog("Restore App", "App already installed. Do you want to reinstall the app?", "RR",
                                context.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
                    }
                }
            }
            // Any checked backup makes this count nonzero, so the snackbar shows only when nothing
            // is checked.
            if (restoreCount == 0) {
                Snackbar.make(parentLayout, "Select an app to restore.", -1).show();
            }
        } else if (hasStoragePermission()) {
            try {
                EventLogger.logEvent(context, "APP_MANAGER_BACKUP_BTN", "APP_MANAGER_BACKUP_BTN");
            } catch (Exception e) {
                e.printStackTrace();
            }
            backupSelected();
        } else {
            super.requestRuntimePermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, R.string.runtime_permissions_txt, 404);
        }
    }

    /**
     * Copies source to destination/name.apk in 1 KB chunks, creating the folder first and
     * replacing any file with that name. Any exception ends the copy quietly; the method returns
     * nothing either way.
     */
    public void copyApk(String source, String destination, String name) {
        try {
            File file = new File(destination);
            if (!file.exists()) {
                file.mkdirs();
            }
            InputStream input = new FileInputStream(source);
            OutputStream output = new FileOutputStream(destination + "/" + name + ".apk");
            byte[] buffer = new byte[1024];
            while (true) {
                int read = input.read(buffer);
                // read returns -1 only at the end of the stream. A short read writes just the
                // bytes it read.
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            input.close();
            output.flush();
            output.close();
            return;
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        RelativeLayout layout = permissionLayout;
        if (layout != null) {
            layout.setVisibility(View.GONE);
            context = this;
            readScreenSize();
            loadAllApps();
        }
    }

    /**
     * Reads the package's ApplicationInfo flags. A package PackageManager does not know, and any
     * device at API 7 or below, counts as not external.
     */
    public boolean isOnExternalStorage(String packageName) {
        int sdkVersion = Build.VERSION.SDK_INT;
        boolean result = false;
        if (sdkVersion > 7) {
            PackageManager packageManager = context.getPackageManager();
            try {
                // 0x40000: the app is installed on external storage
                return (packageManager.getPackageInfo(packageName, 0).applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE ? true : result;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (openedFromNotification) {
            startActivity(new Intent(context, HomeActivity.class));
        } else {
            Log.e("GAME", "SIMPLE TEST");
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_btn1:
                AppUtils.log(logTag, "BackUP Button OR REstore Button Click", AppConstants.DEBUG);
                if (hasStoragePermission()) {
                    onPrimaryClicked();
                    break;
                }
                super.requestRuntimePermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, R.string.runtime_permissions_txt, 404);
                break;
            case R.id.app_btn2:
                AppUtils.log(logTag, "Unistall Button OR DELETE Button Click", AppConstants.DEBUG);
                deleteSelected();
                break;
            case R.id.bachuptab:
                AppUtils.log(logTag, "bachuptab Button Click", AppConstants.DEBUG);
                showInstalledTab();
                break;
            case R.id.movetab:
                AppUtils.log(logTag, "movetab Button Click", AppConstants.DEBUG);
                showMoveTab();
                break;
            case R.id.restoretab:
                AppUtils.log(logTag, "restoretab Button Click", AppConstants.DEBUG);
                if (hasStoragePermission()) {
                    showRestoreTab();
                    break;
                }
                super.requestRuntimePermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, R.string.runtime_permissions_txt, 404);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager_screen);
        context = this;
        analyticsHelper = new EventLogger();
        readScreenSize();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();
        readNotificationExtra();
        setClickListeners();
        resizeLayouts();
        try {
            FreeAndroidCleaner.getInstance().sendEvent("AppManager Screen", "AppManager Screen", "AppManager Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Header text is fitted to 10%, 5% and 3% of the screen height. For example, on a 1920 px
        // screen these are 192, 96 and 57 px, the heights passed to FontScaler.fitTextSize.
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScaler.fitTextSize(sizeText.getTypeface(), screenHeight * 10 / 100));
        sizeUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScaler.fitTextSize(sizeUnitText.getTypeface(), screenHeight * 5 / 100));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScaler.fitTextSize(titleText.getTypeface(), screenHeight * 3 / 100));
        // swallow touches so the views below the permission overlay stay inactive
        permissionLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back key, including the notification
        // case.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only request code 404 with the first permission granted starts a backup here. Every result
     * is also passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 404 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            backupSelected();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        context = this;
        readScreenSize();
        loadAllApps();
        if (hasStoragePermission()) {
            RelativeLayout layout = permissionLayout;
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
        super.onResume();
    }

    /**
     * List adapter over archivedList. Each row shows an icon, the app label, the file size and a
     * checkbox that mirrors the entry's running flag, which the restore and delete actions read.
     */
    public class BackupListAdapter extends ArrayAdapter<TaskInfo> {
        private final Context context;
        private LayoutInflater inflater;
        private final ArrayList<TaskInfo> items;

        public BackupListAdapter(Context context1, int resource, ArrayList<TaskInfo> items1) {
            super(context1, resource, items1);
            context = context1;
            inflater = (LayoutInflater) context1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = items1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BackupViewHolder holder;
            View itemView;
            // Rows are recycled through a holder stored as the view's tag. The checkbox is neither
            // focusable nor clickable, so taps reach the row's listener.
            if (convertView == null) {
                holder = new BackupViewHolder();
                itemView = inflater.inflate(R.layout.applistitemview, null);
                holder.icon = (ImageView) itemView.findViewById(R.id.appitem_image);
                holder.nameText = (TextView) itemView.findViewById(R.id.appitem_name);
                holder.sizeText = (TextView) itemView.findViewById(R.id.appitem_size);
                holder.checkBox = (CheckBox) itemView.findViewById(R.id.appitem_check);
                holder.checkBox.setFocusable(false);
                holder.checkBox.setClickable(false);
                itemView.setTag(holder);
            } else {
                holder = (BackupViewHolder) convertView.getTag();
                itemView = convertView;
            }
            final TaskInfo info = items.get(position);
            if (info.label != null) {
                try {
                    // label holds the package name, so an installed app supplies its current icon.
                    holder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(info.label));
                } catch (PackageManager.NameNotFoundException e) {
                    // app not installed: fall back to the icon saved with the backup
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + AppConstants.BACKUP_FOLDER
                            + "icons/" + info.label + ".png", options);
                    // decodeFile returns null when the saved icon is missing, which leaves the
                    // image empty.
                    holder.icon.setImageBitmap(bitmap);
                    e.printStackTrace();
                }
            }
            holder.nameText.setText("" + info.name);
            holder.sizeText.setText("" + AppUtils.formatSize(info.memory));
            final BackupViewHolder clickHolder = holder;
            // The listener captures this position's entry, so a recycled view always toggles the
            // item it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TaskInfo item = info;
                    if (item.running) {
                        item.running = false;
                        clickHolder.checkBox.setChecked(false);
                    } else {
                        item.running = true;
                        clickHolder.checkBox.setChecked(true);
                    }
                }
            });
            // Set on every bind because a recycled view still shows the previous row's check.
            if (info.running) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            return itemView;
        }

        class BackupViewHolder {
            ImageView icon;
            TextView sizeText;
            TextView nameText;
            public CheckBox checkBox;
        }
    }

    /**
     * List adapter over installedApps. Each row shows an icon, the label, the combined size
     * (apkSize) and a checkbox mirroring the entry's system flag, which backupSelected and
     * deleteSelected read.
     */
    public class InstalledListAdapter extends ArrayAdapter<AppInfo> {
        private final Context context;
        private LayoutInflater inflater;
        private final ArrayList<AppInfo> items;

        public InstalledListAdapter(Context context1, int resource, ArrayList<AppInfo> items1) {
            super(context1, resource, items1);
            context = context1;
            inflater = (LayoutInflater) context1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = items1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InstalledViewHolder holder;
            View itemView;
            if (convertView == null) {
                holder = new InstalledViewHolder();
                itemView = inflater.inflate(R.layout.applistitemview, null);
                holder.icon = (ImageView) itemView.findViewById(R.id.appitem_image);
                holder.nameText = (TextView) itemView.findViewById(R.id.appitem_name);
                holder.sizeText = (TextView) itemView.findViewById(R.id.appitem_size);
                holder.checkBox = (CheckBox) itemView.findViewById(R.id.appitem_check);
                holder.checkBox.setFocusable(false);
                holder.checkBox.setClickable(false);
                itemView.setTag(holder);
            } else {
                holder = (InstalledViewHolder) convertView.getTag();
                itemView = convertView;
            }
            final AppInfo info = items.get(position);
            if (info.packageName != null) {
                try {
                    holder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(info.packageName));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            String label = info.label;
            // a label containing a dot is likely a package name: look up the real label
            if (label != null && label.contains(".")) {
                try {
                    // The fetched label is written back into the entry, so later binds and backup
                    // file names use it. On failure the dotted text stays.
                    info.label = "" + AppManagerScreen.this.getPackageManager().getApplicationLabel(AppManagerScreen.this.getPackageManager().getApplicationInfo(info.packageName, 0));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            holder.nameText.setText("" + info.label);
            holder.sizeText.setText("" + AppUtils.formatSize(info.apkSize));
            final InstalledViewHolder clickHolder = holder;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the entry's flag and the row's checkbox together, so the two never
                    // disagree.
                    boolean selected = info.system;
                    boolean checked = true;
                    CheckBox checkBox;
                    if (selected) {
                        checkBox = clickHolder.checkBox;
                        checked = false;
                    } else {
                        checkBox = clickHolder.checkBox;
                    }
                    checkBox.setChecked(checked);
                    info.system = checked;
                }
            });
            // Reapplied on each bind because convertView carries the checkbox state of the last
            // row it showed.
            if (info.system) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            return itemView;
        }

        class InstalledViewHolder {
            ImageView icon;
            TextView sizeText;
            TextView nameText;
            public CheckBox checkBox;
        }
    }

    /**
     * Callback handed to getPackageSizeInfo. Each report updates the matching installedApps entry
     * and, for the final package, releases the wait in loadPackageSizes.
     */
    private class PackageStatsObserver extends IPackageStatsObserver.Stub {
        private void updateStats(PackageStats stats) {
            int i = 0;
            while (i < AppManagerScreen.this.installedApps.size()) {
                if (installedApps.get(i).packageName.equalsIgnoreCase("" + stats.packageName)) {
                    // From API 23, installTime (the size shown on the move tab) adds external code
                    // to code size, and cacheSize takes both caches. Earlier versions use code
                    // size alone.
                    if (Build.VERSION.SDK_INT >= 23) {
                        installedApps.get(i).installTime = stats.codeSize + stats.externalCodeSize;
                        installedApps.get(i).cacheSize = stats.cacheSize + stats.externalCacheSize;
                    } else {
                        installedApps.get(i).installTime = stats.codeSize;
                        installedApps.get(i).apkSize = stats.cacheSize + stats.externalCacheSize;
                    }
                    installedApps.get(i).dataSize = stats.dataSize;
                    // apkSize sums caches, data and code on every version. For example, code 10
                    // MB, cache 2 MB and data 5 MB with no external parts gives 17 MB, which is
                    // then added to totalSize.
                    installedApps.get(i).apkSize = stats.cacheSize + stats.externalCacheSize + stats.dataSize + stats.externalDataSize + stats.codeSize;
                    totalSize += installedApps.get(i).apkSize;
                    installedApps.get(i).totalSize = stats.codeSize;
                    break;
                }
                i++;
            }
            // A match on the final package ends the spin in loadPackageSizes, even when no entry
            // above matched.
            if (stats.packageName.equalsIgnoreCase("" + AppManagerScreen.this.lastPackageName)) {
                statsLoaded = true;
            }
        }

        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            updateStats(stats);
        }
    }
}
