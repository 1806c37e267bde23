/*
 * Both methods build the same PendingIntent, with the same request code and an intent for the same
 * service, and that match is what lets cancelAlarm find the one scheduleAlarm made.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules and cancels the repeating alarm that starts AppServiceBattery while the battery saver
 * is on (request code 55372; the receivers look for it with FLAG_NO_CREATE).
 */
public class BoostAlarmScheduler {
    private static final long INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    public void scheduleAlarm(Context context) {
        PendingIntent pendingIntent = PendingIntent.getService(context, 55372,
                new Intent(context, AppServiceBattery.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first run is due at once, then about every fifteen minutes; the timing is inexact,
        // so the system may batch runs, and RTC_WAKEUP wakes the device for them.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                INTERVAL, pendingIntent);
    }

    public void cancelAlarm(Context context) {
        PendingIntent pendingIntent = PendingIntent.getService(context, 55372,
                new Intent(context, AppServiceBattery.class),
                PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent as well means later FLAG_NO_CREATE lookups return null.
            pendingIntent.cancel();
        }
    }
}
