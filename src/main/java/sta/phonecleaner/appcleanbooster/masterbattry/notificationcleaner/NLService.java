/*
 * Runs as a notification listener that intercepts notifications from apps the user has put on a
 * stored "ignore" list, removes them from the status bar and keeps a copy of each.
 * onNotificationPosted filters each notification by app label, the ignore list, a few excluded
 * labels and the NOTICLEANER_ON preference. It then extracts a title and text and hands them to
 * saveNotification. saveNotification merges the record into the serialized "notification_list"
 * kept by AppConstants, keeps the static pendingIntents list in step, and posts one ongoing
 * summary notification showing app icons and a count. EventBus links the service to the rest of
 * the app: it posts 77 after each new record and clears the intents on 7771.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.AppInfo;

public class NLService extends NotificationListenerService {

    private PackageManager packageManager;
    /**
     * Default EventBus instance, registered in onCreate so onEvent receives Integer events,
     * including the 77 this service posts itself.
     */
    EventBus eventBus =  EventBus.getDefault();
    /**
     * Static, so it outlives a single service instance and other classes can read it. It only
     * grows when saveNotification stores a new record, and it is emptied on event 7771.
     */
    public static ArrayList<PendingIntent> pendingIntents = new ArrayList<>();

    private Drawable loadDrawable(int resId) {


            // Uses the theme-aware overload on API 21 and newer, and the older single-argument
            // lookup below that.
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? getResources().getDrawable(resId, getTheme()) : getResources().getDrawable(resId);
        }

    /**
     * Looks the label up fresh through the application context and returns "(unknown)" when the
     * package is not installed. It is used only in the broadcast payload.
     */
    private String getAppLabel(String packageName) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo packageInfo;
        try {
            packageInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return (String) (packageInfo != null ? packageManager.getApplicationLabel(packageInfo) : "(unknown)");
    }

    /**
     * Does nothing when text is empty. Any other failure is caught and printed by the outer catch,
     * so a bad record never escapes to onNotificationPosted.
     */
    private void saveNotification(String appLabel, int id, String key, String title, String text, String pname, long when, PendingIntent pendingIntent) {
           String listKey = "notification_list";
        long timestamp = when;
       if(!TextUtils.isEmpty(text)) {

        try {

                boolean updated = false;
                ArrayList records = new ArrayList();
                // When the stored list is missing or cannot be read, records stays the fresh empty
                // list and the notification is stored as the first entry.
                if (AppConstants.hasObject(this, listKey)) {
                    try {
                        records = (ArrayList) AppConstants.readObject(this, listKey);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // An already stored notification with the same key only gets its content refreshed
                if (records != null) {
                    for (int i = 0; i < records.size(); i++) {
                        // Matches on the notification key held in the ignored field. Note the
                        // swap: subText receives the notification text and text receives its
                        // title.
                        if (((NotificationRecord) records.get(i)).ignored.equals(key)) {
                            ((NotificationRecord) records.get(i)).subText = text;
                            ((NotificationRecord) records.get(i)).text = title;
                            ((NotificationRecord) records.get(i)).timestamp = timestamp;
                            updated = true;
                            break;
                        }
                    }
                }
                // An update rewrites the list and returns early, so neither a pending intent nor
                // the summary notification is added or refreshed for a repeated key.
                if (updated) {
                    Collections.sort(records, new Comparator<NotificationRecord>() {

                        public int compare(NotificationRecord notificationRecord, NotificationRecord notificationRecord2) {
                            return notificationRecord.packageName.compareTo(notificationRecord2.packageName);
                        }
                    });
                    AppConstants.writeObject(this, listKey, records);
                    return;
                }

                String label = appLabel;
                NotificationRecord notificationRecord = new NotificationRecord();
                notificationRecord.appLabel = label;
                notificationRecord.text = title;
                notificationRecord.ignored = key;
                notificationRecord.packageName = pname;
                notificationRecord.subText = text;
                notificationRecord.timestamp = timestamp;
                records.add(notificationRecord);
                Collections.sort(records, new Comparator<NotificationRecord>() {

                    public int compare(NotificationRecord notificationRecord, NotificationRecord notificationRecord2) {
                        return notificationRecord.packageName.compareTo(notificationRecord2.packageName);
                    }
                });
                // Added only for a new record, which may be null when the notification had no
                // contentIntent.
                pendingIntents.add(pendingIntent);
                // Sorted by creator package, the same ordering rule as the records. A notification
                // without a content intent leaves a null entry, which goes last.
                Collections.sort(pendingIntents, new Comparator<PendingIntent>() {

                    public int compare(PendingIntent pendingIntent, PendingIntent pendingIntent2) {
                        if (pendingIntent == null || pendingIntent2 == null)
                            return (pendingIntent == null ? 1 : 0) - (pendingIntent2 == null ? 1 : 0);
                        return pendingIntent.getCreatorPackage().compareTo(pendingIntent2.getCreatorPackage());
                    }
                });
                AppConstants.writeObject(this, listKey, records);
                AppConstants.needsRefresh = false;
                // Fixed request code 555 with FLAG_UPDATE_CURRENT, so each call reuses the same
                // PendingIntent that opens NotificationCleanerActivity.
                PendingIntent target = PendingIntent.getActivity(this, 555, new Intent(getBaseContext(), NotificationCleanerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setOngoing(true);
                builder.setContentIntent(target);
                builder.setSmallIcon(R.drawable.splash_logo);

                builder.setContent(contentView);


                Notification notification = builder.build();
                // Vibration, sound and lights are turned on, so every newly stored record alerts
                // the user again through the summary.
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                // One icon per distinct package in the summary notification
                ArrayList packageNames = new ArrayList();
                // Collects each package once in list order. For records from packages a, a and b
                // this gives two entries, a and b, and so two icons.
                for (int i = 0; i < records.size(); i++) {
                    if (!packageNames.contains(((NotificationRecord) records.get(i)).packageName)) {
                        packageNames.add(((NotificationRecord) records.get(i)).packageName);
                    }
                }
                try {
                    // Clears icons left from an earlier build before the current packages are
                    // added.
                    contentView.removeAllViews(R.id.layout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < packageNames.size(); i++) {
                    RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.img_notification);
                    remoteViews.setImageViewBitmap(R.id.img, getAppIcon((String) packageNames.get(i)));
                    contentView.addView(R.id.layout, remoteViews);
                }
                // Counts records, not packages. With records from a, a and b the title reads "3
                // Junk Notifications", and a single record gives "1 Junk Notification".
                contentView.setTextViewText(R.id.tvtitle, records.size() == 1 ? records.size() + " Junk Notification" : records.size() + " Junk Notifications");
                try {
                    contentView.setOnClickPendingIntent(R.id.btn_noti, target);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(808, notification);
                try {
                    eventBus.post((Integer) 77);
                } catch (Exception e) {
                    e.printStackTrace();
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
       }

    }

    /**
     * Creates the PackageManager lazily if onCreate has not set it. Any exception falls back to
     * the bundled ic_android bitmap, including a ClassCastException when the app icon is not a
     * BitmapDrawable.
     */
    private Bitmap getAppIcon(String packageName) {

        Bitmap bitmap;
        try {
            if (this.packageManager == null) {
                this.packageManager = getPackageManager();
            }
            BitmapDrawable bitmapDrawable = (BitmapDrawable) this.packageManager.getApplicationIcon(packageName);
            bitmap = bitmapDrawable.getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = ((BitmapDrawable) loadDrawable(R.drawable.ic_android)).getBitmap();
        }
        return bitmap;

    }


    /**
     * True only when a stored AppInfo matches the label, ignoring case, and also has its system
     * flag set. A missing or unreadable "ignore" object gives false.
     */
    private boolean isIgnoreEnabled(String label) {
        if (!AppConstants.hasObject(this, "ignore")) {
            return false;
        }
        ArrayList arrayList = null;
        try {
            arrayList = (ArrayList) AppConstants.readObject(this, "ignore");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (arrayList == null) {
            return false;
        }
        for (int i = 0; i < arrayList.size(); i++) {
            if (((AppInfo) arrayList.get(i)).label.equalsIgnoreCase(label) && ((AppInfo) arrayList.get(i)).system) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads "ignore" when it exists. Otherwise the list stays empty and the result is false.
     */
    private boolean isInIgnoreList(String label) {
        ArrayList arrayList = new ArrayList();

        if(AppConstants.hasObject(this,"ignore")){
            try {
                arrayList = (ArrayList)AppConstants.readObject(this,"ignore");

            } catch (IOException iOException) {
                iOException.printStackTrace();
            } catch (ClassNotFoundException classNotFoundException) {
                classNotFoundException.printStackTrace();
            }
        }

        // Case-insensitive label match. Unlike isIgnoreEnabled, the system flag is not checked
        // here.
        for (int i = 0; i < arrayList.size(); i++) {
            if (((AppInfo) arrayList.get(i)).label.equalsIgnoreCase(label)) {
                return true;
            }
        }
        return false;
    }

    public void onCreate() {
        super.onCreate();
        new IntentFilter().addAction("com.example.nlsexample.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
        // Registering is required for the @Subscribe onEvent below to receive posts.
        eventBus.register(this);
        // Sets the PackageManager that onNotificationPosted relies on for label lookups.
        this.packageManager = getBaseContext().getPackageManager();


    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 7771: the cleaner was switched off and the stored list deleted, so the intents that line up
     * with its records go too.
     */
    @Subscribe
    public void onEvent(Integer event) {
        // Other Integer events are ignored, including the 77 that saveNotification posts.
        if (event == 7771) {
            pendingIntents.clear();
        }
    }

    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        String text;
        String appLabel;
        if (statusBarNotification != null) {
            try {
                // An uninstalled package yields an empty label. That label fails the ignore-list
                // match further down, so the notification is left alone.
                appLabel = this.packageManager.getApplicationInfo("" + statusBarNotification.getPackageName(), 0).loadLabel(this.packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appLabel = "";
            }
            try {
                // The app's own notifications are never intercepted, including its 808 summary.
                if (statusBarNotification.getPackageName().equalsIgnoreCase("sta.phonecleaner.appcleanbooster.masterbattry")) {
                    return;
                }
            } catch (Exception e) {
            }
            // Skips apps whose resolved label is just their package name.
            if (appLabel.equalsIgnoreCase(statusBarNotification.getPackageName())) {
                return;
            }
            if (!isInIgnoreList(appLabel)) {
                return;
            }
            if (!isIgnoreEnabled(appLabel)) {
                return;
            }
            // The first three exclusions ignore case while "CleanUp Master" must match exactly.
            // Cleaning also requires the NOTICLEANER_ON preference to be true.
            if (!appLabel.equalsIgnoreCase("Google play services") && !appLabel.equalsIgnoreCase("Google play store") && !appLabel.equalsIgnoreCase("Free Cleaner for Android") && !appLabel.equals("CleanUp Master") && new PreferenceStore(getBaseContext()).getBoolean("NOTICLEANER_ON")) {
                // Ongoing or otherwise non-clearable notifications are left in place.
                if (!statusBarNotification.isClearable()) {
                    return;
                }
                Notification notification = statusBarNotification.getNotification();
                Bundle bundle = notification.extras;
                String title = bundle.getString("android.title");
                if (bundle.getCharSequence("android.text") != null) {
                    text = bundle.getCharSequence("android.text").toString();
                } else {
                    text = "";
                }
                // Text falls back from android.text to the android.textLines entries joined by
                // newlines.
                if (TextUtils.isEmpty(text) && bundle.getCharSequenceArray("android.textLines") != null) {
                    text = TextUtils.join("\n", bundle.getCharSequenceArray("android.textLines"));
                }
                if (TextUtils.isEmpty(title)) {
                    title = appLabel;
                }
                // Java string concatenation turns a null tickerText into the text "null". Text is
                // therefore non-empty here unless tickerText is an empty sequence, so
                // saveNotification usually stores something.
                if (TextUtils.isEmpty(text)) {
                    text = "" + statusBarNotification.getNotification().tickerText;
                }
                // The record is stored before the notification is cancelled, so its content and
                // intent are kept even though the status bar entry goes away.
                saveNotification(appLabel, statusBarNotification.getId(), statusBarNotification.getKey(), title, text, statusBarNotification.getPackageName(), statusBarNotification.getNotification().when, notification.contentIntent);
                Intent intent = new Intent("sta.phonecleaner.appcleanbooster.masterbattry.NOTIFICATION_LISTENER");
                intent.setPackage(getPackageName());
                intent.putExtra("notification_event", "received");
                // Package, id, label and text joined with commas in that order.
                intent.putExtra("notification_data", statusBarNotification.getPackageName() + "," + statusBarNotification.getId() + "," + getAppLabel("" + statusBarNotification.getPackageName()) + "," + text);
                // Cancels by key on API 21 and newer, and by package, tag and id on older
                // versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    cancelNotification(statusBarNotification.getKey());
                else
                    cancelNotification(statusBarNotification.getPackageName(), statusBarNotification.getTag(), statusBarNotification.getId());
                sendBroadcast(intent);
            }
        }
    }

    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
    }

}
