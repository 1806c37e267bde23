/*
 * Is the Application object, created before any screen, and serves as the hub that screens reach
 * through getInstance. Its onCreate records the instance, copies the display metrics into
 * BaseActivity and registers the AppStateManager singleton for every activity's lifecycle events.
 * The public fields pass scan results from one screen to the next: a screen writes one, and the
 * next screen reads it.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppStateManager;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.AppCategoryInfo;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.ScanResult;
import sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird.SocialMediaModule;

/**
 * The application. It keeps the results that the screens hand on to each other (the last junk
 * scan, the last duplicate scan, the social scan shown in detail), fills the shared display
 * metrics before any screen starts, and logs the analytics events.
 */
public class FreeAndroidCleaner extends Application {
    /**
     * Set in onCreate, which runs before any activity, so screens can use getInstance.
     */
    private static FreeAndroidCleaner instance;

    /** The last junk scan, keyed by the group names of R.array.junkmodules. */
    public HashMap<String, ArrayList<ScanResult>> appGroups;
    /** The last duplicate photo scan; null when there is none. */
    public AppCategoryInfo appCategory;
    /** The social or space scan whose selected cache FilesListScreen shows. */
    public SocialMediaModule primarySocialApp;
    public boolean hasStartedTracking;
    public boolean hasLoadedApps;

    public static FreeAndroidCleaner getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A separate object filled with setTo, so it holds the values at startup and does not
        // follow later changes of the resources' own metrics.
        BaseActivity.displayMetrics = new DisplayMetrics();
        BaseActivity.displayMetrics.setTo(getResources().getDisplayMetrics());
        registerActivityLifecycleCallbacks(AppStateManager.getInstance());
    }

    /**
     * Analytics: the event is written to the log.
     */
    public void sendEvent(String category, String action, String label) {
        // For example, ("Junk", "Clean", "Done") is logged as "Junk / Clean / Done" under the
        // Analytics tag.
        Log.i("Analytics", category + " / " + action + " / " + label);
    }
}
