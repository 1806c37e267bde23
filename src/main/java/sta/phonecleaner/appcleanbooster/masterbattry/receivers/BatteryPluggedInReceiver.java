/*
 * When the power cable is connected, brings up LockOverlayActivity as a new task and then makes
 * sure the periodic alarms exist. It probes for the NotificationIntentService PendingIntent and,
 * if it is absent, schedules it through NotificationAlarmScheduler. When the BATTERYSAVER_ON
 * preference is true it does the same for AppServiceBattery through BoostAlarmScheduler. Any
 * exception is caught and printed, so a failure in the activity start also skips both alarm checks
 * without crashing the receiver.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sta.phonecleaner.appcleanbooster.masterbattry.LockOverlayActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.AppServiceBattery;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.BoostAlarmScheduler;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.NotificationAlarmScheduler;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.NotificationIntentService;

public class BatteryPluggedInReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Power connected: the charging lock screen comes up.
            context.startActivity(new Intent(context, LockOverlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Check whether the NotificationIntentService alarm is already scheduled.
            PendingIntent pi = PendingIntent.getService(context,
                    74856,
                    new Intent(context, NotificationIntentService.class),
                    PendingIntent.FLAG_NO_CREATE);
            // FLAG_NO_CREATE returns null instead of creating anything, so a non-null result means
            // a matching PendingIntent still exists. It matches only one built with the same
            // request code and an equal Intent, so a scheduler using different values would be
            // scheduled again on every connect.
            boolean alarmUp = (pi != null);
            if (!alarmUp) {
                NotificationAlarmScheduler notificationAlarmScheduler = new NotificationAlarmScheduler();
                notificationAlarmScheduler.scheduleNotificationAlarm(context);
            }

            // Check if battery saver service is scheduled, if not then schedule one
            if (new PreferenceStore(context).getBoolean("BATTERYSAVER_ON")) {
                // Check whether the AppServiceBattery alarm is already scheduled.
                PendingIntent pi_battery = PendingIntent.getService(context,
                        55372,
                        new Intent(context, AppServiceBattery.class),
                        PendingIntent.FLAG_NO_CREATE);
                boolean alarmUp_battery = (pi_battery != null);
                if (!alarmUp_battery) {
                    // Schedule the battery saver alarm
                    BoostAlarmScheduler boostAlarmScheduler = new BoostAlarmScheduler();
                    boostAlarmScheduler.scheduleAlarm(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
