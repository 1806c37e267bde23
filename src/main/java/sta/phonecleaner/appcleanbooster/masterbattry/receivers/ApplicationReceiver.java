/*
 * Reacts to package broadcasts by showing overlay dialogs. onReceive first resets the
 * per-broadcast fields, makes sure two repeating alarms are scheduled and reads the battery
 * percentage, then branches on the action. On a full removal it looks up the stored label for the
 * package, walks external storage for paths that name the package and offers to delete them. On an
 * addition it waits five seconds and uses two flags on the application singleton to tell an update
 * from a fresh install, since a REPLACED broadcast in that window sets one of them; it then offers
 * either to delete leftover APK copies or to open a virus scan. Each fresh install also appends
 * the package's label to a JSON list in preferences, which the removal branch later reads, because
 * the label can no longer be queried once the package is gone. Results pass from the scan methods
 * to the dialog methods through fields, so each broadcast depends on those fields being filled in
 * that order.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.receivers;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.apache.commons.io.FilenameUtils;

import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.EventLogger;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.AppInfo;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.InstalledAppScanner;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.AntivirusActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.AppServiceBattery;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.NotificationIntentService;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.BoostAlarmScheduler;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.NotificationAlarmScheduler;

public class ApplicationReceiver extends BroadcastReceiver {
    /**
     * Filled together with apkFiles by scanApkFiles, so index i in both lists refers to the same
     * archive. showAlreadyInstalledDialog counts over this list but reads sizes from apkFiles, so
     * the two lists must stay the same length.
     */
    private ArrayList<ApplicationInfo> apkInfos;
    /**
     * Extensions without the dot, compared exactly against FilenameUtils.getExtension output, so a
     * file ending in ".LOG" does not match "log".
     */
    private ArrayList<String> junkExtensions;
    private ArrayList<File> apkFiles;
    /**
     * During a removal this holds the lower-cased stored label, which is both matched against
     * paths and shown as the dialog title. It is set only when a stored entry matches the package.
     */
    private CharSequence appName;
    private Drawable appIcon;
    /**
     * Set when any matched path has an extension outside junkExtensions; it makes the uninstall
     * dialog show the personal-data alert.
     */
    private boolean hasUnlistedResidual;
    /**
     * Sum of File.length over every matched path, directories included; it is reset to 0 in each
     * onReceive.
     */
    private long totalResidualSize;
    /**
     * Kept in discovery order, with each folder added before its contents because the recursion
     * runs after the add.
     */
    private ArrayList<String> residualPaths;
    private String appLabel;
    private PackageManager packageManager;
    /**
     * Taken from the broadcast's data URI; the removal and addition branches both overwrite it
     * before use.
     */
    private String packageName = "";
    Context context;
    EventLogger eventLogger;
    /**
     * Labels for which no install dialog is shown, compared case-insensitively with appLabel.
     */
    private String[] ownAppNames = new String[]{"FreeUpSpace", "Resize Photos", "Duplicate Photos Cleaner", "BullGuard Mobile Security"};
    String logTag = "AppInstallRecv";
    /**
     * Minimum battery percentage needed for either install dialog to appear.
     */
    private int minBatteryPercent = 15;
    /**
     * Stays at -1 until a battery reading succeeds, and -1 is below minBatteryPercent, so an
     * unread battery suppresses the install dialogs.
     */
    private double batteryPercent = -1;
    /**
     * Bound to the looper of the thread that constructs the receiver; the delayed install check
     * runs on that thread, and its dialogs and AsyncTask.execute call rely on this.
     */
    private Handler handler = new Handler();

    /**
     * With FLAG_NO_CREATE, PendingIntent.getService returns null when no matching PendingIntent
     * exists, so a null result is read as "alarm not registered" and the alarm is scheduled again.
     * The check only finds the schedulers' alarms if they use the same request code and an equal
     * Intent.
     */
    private void checkAlarms() {

        try {
            Boolean isWorking = true;
            Intent my_intent = new Intent(context, NotificationIntentService.class);
            isWorking = (PendingIntent.getService(context, 74856, my_intent, PendingIntent.FLAG_NO_CREATE) != null);
            AppUtils.log(logTag, "Alarm working " + isWorking, "");
            if (!isWorking) {
                NotificationAlarmScheduler s = new NotificationAlarmScheduler();
                s.scheduleNotificationAlarm(context);
            }
            // The battery alarm is checked only while the BATTERYSAVER_ON preference is true.
            if (new PreferenceStore(context).getBoolean("BATTERYSAVER_ON")) {
                isWorking = true;
                Intent my_intentnew = new Intent(context, AppServiceBattery.class);
                isWorking = (PendingIntent.getService(context, 55372, my_intentnew, PendingIntent.FLAG_NO_CREATE) != null);
                AppUtils.log("RebootReceiver", "battery Alarm working " + isWorking, "");
                if (!isWorking) {
                    BoostAlarmScheduler s = new BoostAlarmScheduler();
                    s.scheduleAlarm(context);
                }
            }
        } catch (Exception e) {
            // Any failure is only printed, so onReceive goes on to the battery reading and the
            // broadcast handling.
            e.printStackTrace();
        }

    }

    /**
     * Depth-first walk from path. Every archive whose package name equals packageName, ignoring
     * case, and whose path is outside the backup folder is added to both apkFiles and apkInfos. It
     * runs on the AsyncTask's background thread, and onPostExecute reads the lists only after the
     * walk finishes.
     */
    private void scanApkFiles(String path) {
        File f = new File(path);
        File file[] = f.listFiles();
        // listFiles returns null for unreadable folders and for plain files, and such entries are
        // skipped.
        if (file != null)
            for (File aFile : file) {
                if (aFile.isDirectory()) {
                    scanApkFiles(aFile.getPath());
                } else {
                    if (aFile.isFile()) {
                        // The suffix test is case-sensitive, so a file named "APP.APK" is not
                        // parsed.
                        if (aFile.getName().endsWith(".apk")) {
                            // getPackageArchiveInfo returns null for archives it cannot parse, and
                            // the null check below skips them.
                            PackageInfo packageInfo = packageManager.getPackageArchiveInfo("" + aFile.getPath(), 0);
                            if (packageInfo != null) {
                                String packStr = packageInfo.applicationInfo.packageName;
                                if (packStr != null && packStr.equalsIgnoreCase(packageName + "")) {
                                    // Copies inside the backup folder are left out, so the clean
                                    // dialog never offers to delete them.
                                    if (!aFile.getPath().contains(AppConstants.BACKUP_FOLDER + ""))
                                        {apkFiles.add(aFile);
                                            apkInfos.add(packageInfo.applicationInfo);
                                        }                                 }
                            }
                        }
                    }
                }
            }
    }

    /**
     * Rebuilt on every removal broadcast before scanResidualFiles reads it.
     */
    private void initJunkExtensions() {
        junkExtensions = new ArrayList<String>();
        junkExtensions.add("xlog");
        junkExtensions.add("log");
        junkExtensions.add("tmp");
        junkExtensions.add("dat");
        junkExtensions.add("journal");
        junkExtensions.add("cuid");
        junkExtensions.add("bat");
        junkExtensions.add("dk");
        junkExtensions.add("xml");
        junkExtensions.add("nomedia");
        junkExtensions.add("bin");
        junkExtensions.add("js");
        junkExtensions.add("css");
        junkExtensions.add("file");
        junkExtensions.add("idx");
    }


    /**
     * Tests each direct child of path and records every child whose lower-cased full path contains
     * appName or packageName, then recurses into it. Folders that do not match are never entered,
     * so starting from the storage root only top-level entries are tested. Example: with
     * packageName "com.example.maps", "/storage/emulated/0/com.example.maps" matches, and every
     * entry beneath it matches as well because its path contains the folder name.
     */
    private void scanResidualFiles(String path) {
        Log.d("PATHC", "" + path);
        File targetDir = new File(path);

        // A path that no longer exists adds nothing, so the recursion into plain files below ends
        // here or at the null listFiles check.
        if (targetDir.exists()) {
            File file[] = targetDir.listFiles();
            Log.d("PATHC1", "" + path);
            if (file != null) {
                Log.d("PATHC2", "" + path);
                if (file.length > 0) {
                    Log.d("PATHC3", "" + path);
                    for (File aFile : file) {
                        Log.d("CHECK", aFile.getPath().toLowerCase() + " == " + appName);
                        // The path is lower-cased, but packageName is used exactly as it arrived
                        // in the broadcast.
                        if (aFile.getPath().toLowerCase().contains(appName + "") || aFile.getPath().toLowerCase().contains("." + appName) || aFile.getPath().toLowerCase().contains(packageName + "") || aFile.getPath().toLowerCase().contains("." + packageName)) {
                            // Both branches record the path and its size. Only an extension
                            // outside the list also raises hasUnlistedResidual, which later
                            // reveals the data-loss warning.
                            if (junkExtensions.contains(FilenameUtils.getExtension(aFile.getPath()))) {
                                totalResidualSize += aFile.length();
                                residualPaths.add(aFile.getPath());
                                Log.d("FILEEECON", "" + aFile.getPath());

                            } else {
                                totalResidualSize += aFile.length();
                                residualPaths.add(aFile.getPath());
                                hasUnlistedResidual = true;

                            }
                            // Recursing after the add keeps each folder ahead of its contents in
                            // residualPaths, and the backward delete loop relies on that order.
                            scanResidualFiles(aFile.getPath());


                        }

                    }
                }
            }
        }


    }

    /**
     * Reads the SAVED_APPS JSON array of {NAME, PKG} objects that saveSavedApp writes, and takes
     * NAME from the first entry whose PKG equals packageName, ignoring case. A missing preference
     * gives an empty array. A parse error is printed and leaves appName unchanged. Returning
     * appName + "" gives a non-null string even when no entry matched.
     */
    private String lookupAppName() {
        PreferenceStore prefs = new PreferenceStore(context);
        JSONArray array = null;
        try {
            if (prefs.getString("SAVED_APPS") == null)
                array = new JSONArray();


            else
                array = new JSONArray(prefs.getString("SAVED_APPS") + "");

            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).getString("PKG").equalsIgnoreCase(packageName)) {
                    appName = array.getJSONObject(i).getString("NAME");
                    break;

                }


            }
            Log.d("LEN", appName + "");


        } catch (Exception e) {
            e.printStackTrace();

        }

        return appName + "";

    }

    /**
     * Looks only at the top level of the backup folder on external storage. It returns true as
     * soon as one archive there belongs to packageName, and that makes the install branch return
     * without a dialog, without saving the label and without clearing the flags.
     */
    private boolean hasBackupApk() {
        AppUtils.log("APPINSTALLRECV", "ifExistsInBackup>>>>>>>", "");
        Log.d("APPINSTALL", "in if exists");
        // A local lookup that shadows the field of the same name.
        PackageManager packageManager = context.getPackageManager();

        File f = new File(Environment.getExternalStorageDirectory() + AppConstants.BACKUP_FOLDER);
        if (f.exists()) {
            File fileList[] = f.listFiles();

            if (fileList != null && fileList.length != 0)
                for (File file : fileList) {
                    String ext = FilenameUtils.getExtension(file.getPath());
                    if (file.isFile() && ext.equalsIgnoreCase("apk")) {
                        try {
                            String archivePackageName;

                            // A null result for an unparsable archive throws here; the catch below
                            // skips that file and moves to the next one.
                            archivePackageName = (packageManager.getPackageArchiveInfo(file.getPath() + "", 0).packageName) + "";
                            Log.d("APPINSTALL", "in if exists compare " + archivePackageName + " = " + packageName);
                            if (archivePackageName.equalsIgnoreCase(packageName + ""))
                                {  Log.d("APPINSTALL", "matcheddd ");
                                    return true;

                                }


                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                }
        }
        Log.d("APPINSTALL", "in if exists compare " + false);

        return false;


    }

    /**
     * Appends {NAME: appLabel, PKG: packageName} only when no entry for the package exists, so an
     * existing entry keeps its first label. appLabel + "" stores the text "null" when no label was
     * found.
     */
    private void saveSavedApp() {
        PreferenceStore prefs = new PreferenceStore(context);
        JSONArray array = null;
        try {
            if (prefs.getString("SAVED_APPS") == null)
                array = new JSONArray();


            else
                array = new JSONArray(prefs.getString("SAVED_APPS") + "");

            boolean alreadySaved = false;
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).getString("PKG").equalsIgnoreCase(packageName)) {
                    alreadySaved = true;
                    break;
                }

            }

            if (!alreadySaved) {
                JSONObject json = new JSONObject();
                json.put("NAME", appLabel + "");
                json.put("PKG", packageName + "");

                array.put(json);

                // The whole array is written back as one string, replacing the previous value.
                prefs.putString("SAVED_APPS", array.toString() + "");
            }

            Log.d("LEN", array.length() + "  " + appLabel);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Builds the scan prompt as a window of its own, typed as a toast overlay on API 23 and later
     * or a system alert below, so it can appear without an activity. requestFeature is called
     * before show because the platform rejects feature requests once the window has content. The
     * layout parameters are copied after show and written back at the end.
     */
    private void showVirusScanDialog() {

        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
            // The same layout serves all three dialogs, and each method rewrites its text and
            // buttons.
            final View dialogView = inflater.inflate(R.layout.noti_dialog_install, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
           dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            if (Build.VERSION.SDK_INT >= 23)
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
            else
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);


            dialog.show();
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            window.setFormat(PixelFormat.TRANSLUCENT);
            wmlp.copyFrom(window.getAttributes());
            TextView textView = (TextView) dialogView.findViewById(R.id.notidialog_tv_install);
            ImageView appIconIv = (ImageView) dialogView.findViewById(R.id.app_log);
            textView.setText("Scan " + appLabel + " for viruses.");
            appIconIv.setImageDrawable(appIcon);
            final TextView tvScan = (TextView) dialogView.findViewById(R.id.btn_scan_install);
            final Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancle_install);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        eventLogger.logEvent(context, "EVENT_APP_INSTALL_MCFEE_CANCEL", "EVENT_APP_INSTALL_MCFEE_CANCEL");

                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                }
            });
            tvScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        eventLogger.logEvent(context, "EVENT_APP_INSTALL_MCFEE_SCAN", "EVENT_APP_INSTALL_MCFEE_SCAN");

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    dialog.dismiss();
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that
                    // is not an activity, such as the one handed to a receiver.
                    Intent it1 = new Intent(context, AntivirusActivity.class);
                    it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it1.putExtra("REDIRECTHOME", true);
                    context.startActivity(it1);


                }
            });
            window.setAttributes(wmlp);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Offers to delete the APK copies found by scanApkFiles. The window setup mirrors
     * showVirusScanDialog, and the message reports the total size of the copies. Both buttons log
     * the same event, and only CLEAN deletes.
     */
    private void showAlreadyInstalledDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
            final View dialogView = inflater.inflate(R.layout.noti_dialog_install, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            if (Build.VERSION.SDK_INT >= 23)
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
            else
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);


            dialog.show();
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            window.setFormat(PixelFormat.TRANSLUCENT);
            wmlp.copyFrom(window.getAttributes());
            TextView textView = (TextView) dialogView.findViewById(R.id.notidialog_tv_install);
            ImageView appIconIv = (ImageView) dialogView.findViewById(R.id.app_log);
            long size = 0;
            // Example: two copies of 3 MB and 5 MB give size = 8 MB, formatted by
            // AppUtils.formatSize, and the plural wording below is chosen because apkFiles.size()
            // is 2.
            for (int i = 0; i < apkInfos.size(); i++) {
                size += apkFiles.get(i).length();

            }
            if (apkFiles.size() == 1)
                textView.setText(appLabel + " is already installed. Delete its installation file and save up to " + AppUtils.formatSize(size) + ".");
            else
                textView.setText(appLabel + " is already installed. Delete its installation files and save up to " + AppUtils.formatSize(size) + ".");
            appIconIv.setImageDrawable(appIcon);
            final TextView tvScan = (TextView) dialogView.findViewById(R.id.btn_scan_install);
            final Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancle_install);
            tvScan.setText("CLEAN");
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        eventLogger.logEvent(context, "EVENT_APP_INSTALL_APK", "EVENT_APP_INSTALL_APK");

                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                    dialog.dismiss();
                }
            });
            tvScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    for (int i = 0; i < apkFiles.size(); i++) {
                         // The boolean result of delete is ignored, so a copy that cannot be
                         // removed just stays in place.
                         apkFiles.get(i).delete();

                    }

                    try {
                        eventLogger.logEvent(context, "EVENT_APP_INSTALL_APK", "EVENT_APP_INSTALL_APK");

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            });
            window.setAttributes(wmlp);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Reports the residual size found by scanResidualFiles and offers to delete it. The alert row
     * appears only when some matched path has an unlisted extension. The checkbox decides whether
     * everything goes or only files with listed extensions.
     */
    private void showUninstalledDialog() {

        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
            final View dialogView = inflater.inflate(R.layout.noti_dialog_install, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
           dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            if (Build.VERSION.SDK_INT >= 23)
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
            else
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

            dialog.show();
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            window.setFormat(PixelFormat.TRANSLUCENT);
            wmlp.copyFrom(window.getAttributes());
            TextView textView = (TextView) dialogView.findViewById(R.id.notidialog_tv_install);
            final TextView tvTitleDialog = (TextView) dialogView.findViewById(R.id.dialog_title);
            final CheckBox checkMedia = (CheckBox) dialogView.findViewById(R.id.check_media);
            final TextView txtAlert = (TextView) dialogView.findViewById(R.id.text_alert);
            LinearLayout alertLayout = (LinearLayout) dialogView.findViewById(R.id.alertlayout);

            SpannableStringBuilder wordtoSpan = new SpannableStringBuilder("Alert! Personal data might get deleted");
            // Each span covers indexes 0 to 7, the text "Alert! ", so only that prefix is
            // restyled, enlarged 1.1 times and coloured.
            wordtoSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            wordtoSpan.setSpan(new RelativeSizeSpan(1.1f), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            wordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_notification_pink)), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            txtAlert.setText(wordtoSpan);
            // The title is the lower-cased stored label, not the label as saved.
            tvTitleDialog.setText(appName + "");

            if (hasUnlistedResidual)
                alertLayout.setVisibility(View.VISIBLE);
            textView.setText("Application uninstalled, " + AppUtils.formatSize(totalResidualSize) + " residual files left.");
            final TextView tvScan = (TextView) dialogView.findViewById(R.id.btn_scan_install);
            final Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancle_install);
            tvScan.setText("Clean");
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        eventLogger.logEvent(context, "EVENT_APP_UNINSTALL_CANCEL", "EVENT_APP_UNINSTALL_CANCEL");

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    dialog.dismiss();

                }
            });
            tvScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    try {
                        eventLogger.logEvent(context, "EVENT_APP_UNINSTALL_SCAN", "EVENT_APP_UNINSTALL_SCAN");

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    // When the media box is checked every residual file goes, otherwise only known junk extensions
                    if (checkMedia.isChecked()) {
                        // Backwards, so each folder's contents, collected after it, go before it.
                        for (int i = residualPaths.size() - 1; i >= 0; i--) {
                            File file = new File(residualPaths.get(i));
                            if (file.exists()) {
                                file.delete();
                                // Each deleted path is announced to the media scanner so the media
                                // index drops it.
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));


                            }


                        }

                    } else {
                        // Forward order is enough here because only paths with listed extensions
                        // are deleted. File.delete fails on a folder that still has contents.
                        for (int i = 0; i < residualPaths.size(); i++) {
                            if (junkExtensions.contains(FilenameUtils.getExtension(residualPaths.get(i)) + ""))
                            { File file = new File(residualPaths.get(i));
                                if (file.exists()) {
                                    file.delete();
                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                                }
                               }}}}
            });
            window.setAttributes(wmlp);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Resets the per-broadcast fields before anything else, because the scan and dialog methods
     * read and add to them. checkAlarms runs even when the intent or its action turns out to be
     * empty.
     */
    @Override
    public void onReceive(Context context, final Intent intent) {


        this.context = context;
        eventLogger = new EventLogger();
        packageManager = context.getPackageManager();
        residualPaths = new ArrayList<>();
        totalResidualSize = 0;
        hasUnlistedResidual = false;
        checkAlarms();
        try {
            // Passing a null receiver returns the last sticky battery broadcast without
            // registering anything.
            Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Example: level 45 and scale 100 give 45.0, and level 3 and scale 20 give 15.0, which
            // still meets the limit of 15. A missing extra leaves batteryPercent at its previous
            // value.
            if (level >= 0 && scale > 0) {
                batteryPercent = level / (double) scale;
                batteryPercent *= 100;
            }


        } catch (Exception e) {
            Log.e("Exception", e.getMessage() + "");
        }

        if (intent == null) {
            return;
        }

        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {

            Log.i("================", intent.getAction());
            Log.i("===========", "Display Package removed popup");
            try {
                // For a data URI such as "package:com.example.app", the encoded scheme-specific
                // part is "com.example.app".
                packageName = intent.getData().getEncodedSchemeSpecificPart();
                if (packageName == null) {
                    return;
                }
                // Lower-cased so it can be matched against the lower-cased paths in
                // scanResidualFiles.
                appName = lookupAppName().toLowerCase();
                initJunkExtensions();
                scanResidualFiles(Environment.getExternalStorageDirectory() + "");
               // The dialog appears only when the matched paths add up to a nonzero size.
               if (totalResidualSize > 0)
                   showUninstalledDialog();

            } catch (Exception e) {

                e.printStackTrace();

            }

        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            Log.i("================", intent.getAction());
            // This flag marks that an addition is pending. During an update the platform also
            // sends ACTION_PACKAGE_REPLACED, whose branch sets hasLoadedApps, so within the
            // five-second delay both flags become true.
            FreeAndroidCleaner.getInstance().hasStartedTracking = true;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When both flags are set the addition is treated as an update, so both are
                    // cleared and no dialog is shown.
                    if (FreeAndroidCleaner.getInstance().hasStartedTracking && FreeAndroidCleaner.getInstance().hasLoadedApps) {
                        Log.i("===========", "Display Package update");
                        FreeAndroidCleaner.getInstance().hasStartedTracking = false;
                        FreeAndroidCleaner.getInstance().hasLoadedApps = false;
                    } else {
                        Log.i("===========", "Display Package  added  popup.");
                        packageManager = context.getPackageManager();
                        // Reads the final intent parameter captured by the Runnable; the
                        // receiver's fields are reused as they stand five seconds later.
                        packageName = intent.getData().getEncodedSchemeSpecificPart();
                        // Returning here skips saveSavedApp and leaves both flags as they were.
                        if (hasBackupApk())
                            return;

                        InstalledAppScanner installedAppScanner = new InstalledAppScanner(context);
                        ArrayList<AppInfo> listInstalledApps = installedAppScanner.listAllApps();
                        // The label and icon come from the matching entry in the installed-app
                        // list. Without a match, appLabel keeps any earlier value and the checks
                        // below see it.
                        for (int i = 0; i < listInstalledApps.size(); i++) {
                            if (listInstalledApps.get(i).packageName != null && listInstalledApps.get(i).packageName.equalsIgnoreCase(packageName)) {

                                appLabel = listInstalledApps.get(i).label;
                                try {
                                    appIcon = context.getPackageManager().getApplicationIcon(packageName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        boolean shouldDisplay = true;
                        // Suppression depends on the label alone, not the package name.
                        for (int i = 0; i < ownAppNames.length; i++) {
                            if (ownAppNames[i].equalsIgnoreCase(appLabel + "")) {
                                shouldDisplay = false;
                                break;
                            }
                        }
                        if (shouldDisplay) {
                            // With the security suite installed, offer to clean leftover APKs; otherwise suggest a virus scan
                            boolean apkProviderIfExists = false;
                            for (int i = 0; i < listInstalledApps.size(); i++) {
                                try {
                                    // The try around each entry keeps a null packageName from
                                    // ending the search early.
                                    if (listInstalledApps.get(i).packageName.equalsIgnoreCase("com.wsandroid.suite")) {
                                        apkProviderIfExists = true;
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (apkProviderIfExists) {
                                apkInfos = new ArrayList<>();
                                apkFiles = new ArrayList<>();
                                final File extStorage = Environment.getExternalStorageDirectory();
                                // The storage tree is walked off the main thread; the dialog
                                // comes back on it.
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        scanApkFiles(extStorage.getPath());
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        // Runs on the main thread after the walk, and shows the
                                        // dialog only if copies were found and the battery reading
                                        // meets the limit.
                                        if (apkInfos.size() > 0 && (batteryPercent >= minBatteryPercent)) {
                                            showAlreadyInstalledDialog();
                                        }
                                    }
                                }.execute();
                            } else {
                                // A label that is null, empty or the literal text "null" means no
                                // usable name was found, and no dialog is shown.
                                if (appLabel != null && !appLabel.equalsIgnoreCase("") && !appLabel.equalsIgnoreCase("null")) {
                                    if (batteryPercent >= minBatteryPercent) {
                                        Log.e("AAAAAAAAAA", "Fullfill condition" + batteryPercent + "/" + minBatteryPercent);
                                        showVirusScanDialog();
                                    } else {
                                        Log.e("AAAAAAAAAA", "NOT Fullfill condition" + batteryPercent + "/" + minBatteryPercent);
                                    }
                                }
                            }


                        }
                        // Saving the label here is what later lets lookupAppName name this package
                        // after it is fully removed.
                        saveSavedApp();
                        // Removes any still-queued posting of this same Runnable; the run already
                        // in progress goes on.
                        handler.removeCallbacks(this);
                        // Both flags are cleared after a fresh install, as after an update, so
                        // the next ADDED broadcast starts from a clean state.
                        FreeAndroidCleaner.getInstance().hasStartedTracking = false;
                        FreeAndroidCleaner.getInstance().hasLoadedApps = false;
                    }


                }
            }, 5000);

        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Log.i("================", intent.getAction());
            // Marks the addition in progress as an update for the delayed check.
            FreeAndroidCleaner.getInstance().hasLoadedApps = true;

        }
    }
}
