/*
 * Counts camera broadcasts in the CAPTURE_COUNT preference and, on every tenth one, posts a
 * reminder notification that opens DuplicateSetttings. The reminder is posted only when the
 * battery reads at least 15 percent and FreeAndroidCleaner's appCategory is null. onReceive first
 * reads the battery level from the sticky battery broadcast, then updates the counter, then
 * decides. The Context is kept in a field because showCleanupNotification builds everything from
 * it, so that method must run after onReceive has set it.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.DuplicateSetttings;

public class CameraEventReciver extends BroadcastReceiver {
    private Context context;
    private int batteryThreshold = 15;
    /**
     * Stays -1 when the battery level cannot be read, which is below the threshold and so
     * suppresses the notification.
     */
    private double batteryPercent = -1;
    private String tag = "CameraEventReciver";

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        try {
            // A null receiver registers nothing and just returns the last sticky
            // ACTION_BATTERY_CHANGED Intent. If that is null, getIntExtra throws and the catch
            // leaves batteryPercent unchanged.
            Intent batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            double scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                // scale is a double, so the division is not truncated: level 50 with scale 100
                // gives 50.0. A missing extra (-1) skips the update.
                batteryPercent = level / scale * 100.0;
            }
        } catch (Exception ex) {
            Log.e("Exception", "" + ex.getMessage());
        }
        PreferenceStore preferenceStore = new PreferenceStore(context);
        int capture_count = preferenceStore.getInt("CAPTURE_COUNT");
        // The count is capped at 10: a stored 9 becomes 10 and is saved, then the block below
        // resets it to 0. Because the reset comes before the battery check, every tenth capture
        // restarts the cycle whether or not anything is shown.
        if (capture_count < 10) {
            capture_count++;
            preferenceStore.putInt("CAPTURE_COUNT", capture_count);
        }

        // The reminder is shown once every 10 camera captures.
        if (capture_count == 10) {
            preferenceStore.putInt("CAPTURE_COUNT", 0);
            // Inclusive: 15.0 percent still shows the notification, while 14.9 only logs.
            if (batteryPercent >= batteryThreshold) {
                if (FreeAndroidCleaner.getInstance().appCategory == null) {
                    showCleanupNotification(context.getResources().getString(R.string.check_dups), context.getResources().getString(R.string.capture_photos), context.getResources().getString(R.string.check));
                } else {
                    Log.e("Camera capture event", "Camera capture event");
                }
            } else {
                AppUtils.log(tag, "battery level below 15% ,so not show camera capture event popup", AppConstants.DEBUG);
            }
        }
    }

    // Shows the duplicate photos reminder notification.
    public void showCleanupNotification(String title, String body, String params_btn) {
        try {
            RemoteViews remoteView_temp = new RemoteViews(context.getPackageName(),
                    R.layout.custom_notification_all);
            Intent notificationIntent = new Intent(context, DuplicateSetttings.class);
            // NEW_TASK is required to start an activity from a receiver's non-activity context,
            // and CLEAR_TASK makes the launch start on a fresh task.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.putExtra("FROMNOTI", true);
            notificationIntent.putExtra("REDIRECTNOTI", true);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and
            // overwrites its extras. The same PendingIntent serves both a tap on the notification
            // and the button below.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(
                            context);
            mBuilder.setAutoCancel(true);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setContent(remoteView_temp);
            remoteView_temp.setImageViewResource(R.id.notify_image,
                    R.drawable.junk_cleaner_notification);
            remoteView_temp.setTextViewText(R.id.upper_text,
                    title + "");
            remoteView_temp.setTextViewText(R.id.bottom_text,
                    body + "");
            remoteView_temp.setTextViewText(R.id.notify_cleane_btn,
                    params_btn + "");
            remoteView_temp.setInt(R.id.noti_logo_bg,
                    "setBackgroundResource", R.color.noti_orange_bg);
            remoteView_temp.setTextColor(R.id.upper_text,
                    context.getResources().getColor(R.color.noti_orange_text));
            remoteView_temp.setTextColor(R.id.bottom_text,
                    context.getResources().getColor(R.color.noti_bottom_text));

            try {
                remoteView_temp.setOnClickPendingIntent(R.id.notify_cleane_btn, pendingIntent);
            } catch (Exception i) {
                i.printStackTrace();
            }
            Notification mNotification = mBuilder.build();


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL; // removes after user clicks on it
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_LIGHTS;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            final int NOTIFY_ID = 623;
            // The fixed id means a newer reminder replaces an earlier one still showing rather
            // than stacking beside it.
            notificationManager.notify(NOTIFY_ID, mNotification);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }
}
