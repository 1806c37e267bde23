package sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The battery saver service that BoostAlarmScheduler's alarm (request code 55372) starts: while
 * BATTERYSAVER_ON, it applies the low battery profile below the threshold and the recover profile
 * above it. Declared here so its callers compile; its work is written by its own issue.
 */
public class AppServiceBattery extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
