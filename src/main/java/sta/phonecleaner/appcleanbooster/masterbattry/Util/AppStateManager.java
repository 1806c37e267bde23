/*
 * Counts started activities minus stopped activities through the lifecycle callbacks, so
 * isAppInForeground is true while at least one screen is visible. The count is right only if this
 * instance is registered before any activity starts: a screen that stops without a recorded start
 * pushes the count below zero. isEnabled reads the notification setting through the application
 * instance.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;

/**
 * Tells the background services whether one of the app's screens is in front (it counts the
 * started activities; FreeAndroidCleaner registers it) and whether the app may post
 * notifications.
 */
public class AppStateManager implements Application.ActivityLifecycleCallbacks {
    private static AppStateManager instance;
    /**
     * When the app switches from one screen to another, the new screen starts before the old one
     * stops, so the count stays above 0 during the switch.
     */
    private int startedActivities;

    public static synchronized AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }

    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    /** The app's notifications are on. */
    public boolean isEnabled() {
        // Returns false, and does not fail, when the application instance hasn't been set yet.
        return FreeAndroidCleaner.getInstance() != null
                && NotificationManagerCompat.from(FreeAndroidCleaner.getInstance()).areNotificationsEnabled();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    /**
     * The interface requires this callback and the ones below it, and they do nothing, because
     * only start and stop change the count.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
