/*
 * Unlike the battery alarm, the first run waits one full interval after scheduling.
 * FLAG_UPDATE_CURRENT reuses an existing PendingIntent, so scheduling again replaces the alarm and
 * does not add another.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the repeating alarm that starts NotificationIntentService (request code 74856; the
 * receivers look for it with FLAG_NO_CREATE).
 */
public class NotificationAlarmScheduler {
    /**
     * 3 * 3600000 = 10800000 ms between runs, and also the delay before the first run.
     */
    private static final long INTERVAL = 3 * AlarmManager.INTERVAL_HOUR;

    public void scheduleNotificationAlarm(Context context) {
        PendingIntent pendingIntent = PendingIntent.getService(context, 74856,
                new Intent(context, NotificationIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL,
                INTERVAL, pendingIntent);
    }
}
