/*
 * Builds lists of installed apps from PackageManager, making one AppInfo per kept package with its
 * label, package name and public source path. The four list methods choose packages differently:
 * all packages with a version name, user apps by where the APK lives, and system or non-system
 * apps by the FLAG_SYSTEM bit. Each method appends to the one shared apps list and returns that
 * same list, which is never cleared, so a second call on an instance, of the same or another
 * method, adds to what is already there. Each method skips packages whose versionName is null, and
 * all but listSystemApps also drop certain app labels.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstalledAppScanner {
    Context context;

    /**
     * Every list method returns this list by reference, so callers hold, and can change, the same
     * object.
     */
    public ArrayList<AppInfo> apps = new ArrayList<>();
    public InstalledAppScanner(Context applicationContext) {

        this.context = applicationContext;
    }

    public ArrayList<AppInfo> listAllApps() {

        // Flag 0 asks only for basic package data, which is enough for versionName, packageName
        // and applicationInfo.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        // There is no outer try here, unlike the other three methods, so an exception thrown in
        // this loop leaves the method instead of ending the scan quietly.
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo p = packages.get(i);
            if ((p.versionName == null)) {
                continue;
            } else {
                AppInfo appArray = new AppInfo();
                appArray.label = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
                try {
                    // Labels are compared ignoring case, so "google play store" is skipped as
                    // well; a label that only contains one of these names is still kept.
                    if (appArray.label.equalsIgnoreCase("Google play services"))
                        continue;
                   else if (appArray.label.equalsIgnoreCase("Google play store"))
                        continue;
                   else if (appArray.label.equalsIgnoreCase("CleanUp Master"))
                        continue;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                appArray.packageName = p.packageName;
                String title = p.applicationInfo.dataDir;

                String head = p.applicationInfo.sourceDir;
                // Only the label, package name and public source path are filled in, so sizes,
                // times and flags stay 0 or false.
                appArray.sourcePath = p.applicationInfo.publicSourceDir;
                String summary = p.versionName;
                int temp = p.versionCode;

                Drawable icon = p.applicationInfo.loadIcon(context.getPackageManager());
                apps.add(appArray);

            }
        }
        return apps;
    }

    /**
     * Keeps packages whose sourceDir begins with /data/app/: an APK under /data/app/ is kept,
     * while one under /system/app is only logged.
     */
    public ArrayList<AppInfo> listUserApps() {

        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo p = packages.get(i);

                AppInfo appArray = new AppInfo();
                if (!(p.applicationInfo.sourceDir.startsWith("/data/app/"))) {
                    Log.d("Systemmm ", "Systemm");

                    //System app
                } else {

                    // user app
                    Log.d("Systemmm ", "no system");
                    if ((p.versionName == null)) {
                        continue;
                    } else {

                        appArray.label = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
                        try {
                            // The first three names match ignoring case, but CleanUp Master below
                            // must match exactly, so "cleanup master" would be kept.
                            if (appArray.label.equalsIgnoreCase("Google play services"))
                                continue;

                            else if (appArray.label.equalsIgnoreCase("Google play store"))
                                continue;
                            else if (appArray.label.equalsIgnoreCase("Free Cleaner for Android"))
                                continue;
                            else if (appArray.label.equals("CleanUp Master")) {
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        appArray.packageName = p.packageName;
                        try {
                            PackageManager pm = context.getPackageManager();
                            // Looks the package up again to read publicSourceDir; if the name is
                            // not found, the exception is logged and apkSize stays 0.
                            ApplicationInfo ai = pm.getApplicationInfo( appArray.packageName, 0);

                            // File.length() of the APK path, which is 0 if that file cannot be
                            // read.
                            appArray.apkSize = new File(ai.publicSourceDir).length();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        String title = p.applicationInfo.dataDir;
                        String head = p.applicationInfo.sourceDir;
                        appArray.sourcePath = p.applicationInfo.publicSourceDir;
                        String summary = p.versionName;

                        int temp = p.versionCode;
                        appArray.system= true;
                        Drawable icon = p.applicationInfo.loadIcon(context.getPackageManager());
                        apps.add(appArray);

                    }
                }

            }

            // The count includes any entries added to the shared list by earlier calls.
            Log.d("------ ", "SIZE OF RES " + apps.size());

        } catch (Exception e) {
            // Any other exception stops the loop; packages added before it stay in the list and
            // are returned.
            e.printStackTrace();
        }

        return apps;
    }
    /**
     * Keeps packages whose ApplicationInfo.flags has the FLAG_SYSTEM bit set, which makes the AND
     * nonzero; no labels are filtered here.
     */
    public ArrayList<AppInfo> listSystemApps() {

        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo p = packages.get(i);
                if ((p.versionName == null)) {
                    continue;
                } else {
                    AppInfo appArray = new AppInfo();
                    if (((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                        appArray.label = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
                        appArray.packageName =p.packageName;
                        String title = p.applicationInfo.dataDir;
                        String head = p.applicationInfo.sourceDir;
                        appArray.sourcePath = p.applicationInfo.publicSourceDir;

                        String summary = p.versionName;

                        int temp = p.versionCode;
                        appArray.installLocation = p.installLocation;

                        // Compared ignoring case with this code's base package name, so that one
                        // package is never listed.
                        if(!appArray.packageName.equalsIgnoreCase("sta.phonecleaner.appcleanbooster.masterbattry")) {

                            apps.add(appArray);
                            Log.d("PackageInfoStruct", appArray.label + "  " + appArray.packageName);
                        }
                    }
                }

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return apps;
    }

    /**
     * Uses the inverse of the FLAG_SYSTEM test in listSystemApps, so the two methods split the
     * packages that have a versionName between them, before their own name filters.
     */
    public ArrayList<AppInfo> listNonSystemApps() {
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo p = packages.get(i);
                if ((p.versionName == null)) {
                    continue;
                } else {
                    AppInfo appArray = new AppInfo();
                    if (!((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                        appArray.label = p.applicationInfo.loadLabel(context.getPackageManager()).toString();

                        try {
                            // Only the two Google labels are filtered here, ignoring case; CleanUp
                            // Master and Free Cleaner for Android are kept.
                            if (appArray.label.equalsIgnoreCase("Google play services"))
                                continue;

                            else if (appArray.label.equalsIgnoreCase("Google play store"))
                                continue;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        appArray.packageName = p.packageName;

                        String title = p.applicationInfo.dataDir;
                        String head = p.applicationInfo.sourceDir;
                        appArray.sourcePath = p.applicationInfo.publicSourceDir;

                        String summary = p.versionName;
                        int temp = p.versionCode;
                        appArray.installLocation = p.installLocation;

                        Drawable icon = p.applicationInfo.loadIcon(context.getPackageManager());
                        // The same case-insensitive exclusion of this code's base package as in
                        // listSystemApps.
                        if(!appArray.packageName.equalsIgnoreCase("sta.phonecleaner.appcleanbooster.masterbattry"))
                            apps.add(appArray);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return apps;
    }

}
