/*
 * Reads the battery level and picks the stored profile that fits it. It applies that profile
 * through BatterySaverSchedulerFragment.applyPowerSettings, records it as selected, then stops.
 * Because the chosen JSON string is compared with BATTERY_PROFILE_SELECTED, later alarm runs at
 * the same side of the threshold do not apply it again.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.battery_module.BatterySaverSchedulerFragment;

/**
 * The battery saver service that BoostAlarmScheduler's alarm (request code 55372) starts. It keeps
 * AppConstants.currentBatteryLevel from the sticky battery broadcast and, while BATTERYSAVER_ON,
 * applies and selects the low battery profile below the threshold the maximizer stores
 * (low_battery_value) and the recover profile above it, when that changes the selection. Then it
 * stops.
 */
public class AppServiceBattery extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null receiver nothing is registered and the last sticky ACTION_BATTERY_CHANGED
        // intent comes back. If it or its level is missing, the previous currentBatteryLevel
        // stays.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            AppConstants.currentBatteryLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, AppConstants.currentBatteryLevel);
        }
        PreferenceStore prefs = new PreferenceStore(this);
        if (prefs.getBoolean("BATTERYSAVER_ON")) {
            // The maximizer's progress-to-percent mapping: progress 0..100 gives 10..50 %.
            int threshold = (int) ((prefs.getInt("low_battery_value") * 40f) / 100 + 10);
            String profile = prefs.getString(threshold > AppConstants.currentBatteryLevel
                    ? "low_battery_profile" : "recover_battery_profile");
            // With no profile stored for that side, nothing changes. The selection is saved only
            // after applying succeeds, so a profile that fails to parse is tried again on the next
            // run.
            if (profile != null && !profile.equals(prefs.getString("BATTERY_PROFILE_SELECTED"))) {
                try {
                    BatterySaverSchedulerFragment.applyPowerSettings(this, new JSONObject(profile));
                    prefs.putString("BATTERY_PROFILE_SELECTED", profile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // stopSelf(startId) stops the service only if no newer start came in. START_NOT_STICKY
        // means a killed service is not restarted; the next alarm starts it again.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
