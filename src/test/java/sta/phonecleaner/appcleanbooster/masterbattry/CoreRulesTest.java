/*
 * Checks the helpers that the screens share, each against the Robolectric application: size and
 * time arithmetic in AppUtils, PreferenceStore values and built-in profiles, the object store in
 * AppConstants, the timeout and brightness rules of BatterySaverController, and the two alarm
 * schedulers. Robolectric gives each test a fresh application, so preferences, stored objects,
 * system settings and pending intents all start empty and no test depends on another's order.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.batterysaver.BatterySaverController;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.AppServiceBattery;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.BoostAlarmScheduler;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.NotificationAlarmScheduler;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.NotificationIntentService;

/** The shared rules that the screens rest on: sizes, times, settings, the device switches and the alarms. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sizesReadAsNumberAndUnitWithAPointWhateverTheLocale() {
        // The default locale is saved and restored in finally so the German setting, which writes
        // decimals with a comma, cannot leak into later tests even when an assertion fails.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("512 B", AppUtils.formatSize(512));
            // 1536 is 1.5 × 1024, so sizes step by powers of 1024 and keep a decimal only when it
            // is not zero, as 512 B and 2 GB show.
            assertEquals("1.5 KB", AppUtils.formatSize(1536));
            assertEquals("2 GB", AppUtils.formatSize(2L << 30));
            // JunkDeleteScreen splits the text and parses its number.
            String[] parts = AppUtils.formatSize(13107200).split(" ");
            // 13107200 is 12.5 × 1048576; Double.parseDouble accepts the number only because a
            // point, not the German comma, separates the decimals.
            assertEquals(12.5, Double.parseDouble(parts[0]), 0);
            assertEquals("MB", parts[1]);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aMissingTimeCountsAsLongAgo() {
        // The result is the first time minus the second: 3000 − 1500 gives 1500. A null second
        // time yields a gap larger than junkCleanInterval, so a clean that never ran counts as
        // due.
        assertEquals(1500, AppUtils.timeDifference("3000", "1500"));
        assertTrue(AppUtils.timeDifference("3000", null) > AppConstants.junkCleanInterval);
    }

    @Test
    public void preferencesStartEmptyAndTheBuiltInProfilesStandUntilOneIsSaved() throws Exception {
        PreferenceStore prefs = new PreferenceStore(context);
        assertNull(prefs.getString("SAVED_APPS"));
        assertFalse(prefs.getBoolean("BATTERYSAVER_ON"));
        JSONObject sleep = new JSONObject(prefs.getSleepProfile("sleepbattery"));
        assertEquals("Battery Saver", sleep.getString("name"));
        assertTrue(sleep.getBoolean("wifi") && sleep.getBoolean("timeout"));
        assertFalse(new JSONObject(prefs.getDefaultProfile("defaultbattery")).getBoolean("wifi"));

        prefs.putDefaultProfile("defaultbattery", "{\"name\":\"Mine\",\"wifi\":true}");
        assertEquals("Mine", new JSONObject(prefs.getDefaultProfile("defaultbattery")).getString("name"));
        // Writing null under the profile key drops the saved profile, and getDefaultProfile falls
        // back to its built-in Default profile.
        prefs.putString("defaultbattery", null);
        assertEquals("Default", new JSONObject(prefs.getDefaultProfile("defaultbattery")).getString("name"));
    }

    @Test
    public void theFirstRunFlagsAreSetOnceOnly() {
        PreferenceStore prefs = new PreferenceStore(context);
        assertFalse(PreferenceStore.isAppOpened(context));
        PreferenceStore.markAppOpened(context);
        assertTrue(PreferenceStore.isAppOpened(context));
        assertTrue(prefs.getBoolean("APPFIRSTTIME"));
        assertTrue(prefs.getBoolean("BATTERYFIRSTTIME"));
        // After APPFIRSTTIME is cleared, a second markAppOpened leaves it false, so the flags are
        // written only while isAppOpened is still false.
        prefs.putBoolean("APPFIRSTTIME", false);
        PreferenceStore.markAppOpened(context);
        assertFalse(prefs.getBoolean("APPFIRSTTIME"));
    }

    @Test
    public void storedObjectsComeBackUntilDeleted() throws Exception {
        // Objects are kept under a name; writeObject and readObject round-trip a list equal to the
        // one written, and deleteObject makes hasObject false again.
        assertFalse(AppConstants.hasObject(context, "JUNK"));
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        paths.add("/sdcard/a.tmp");
        AppConstants.writeObject(context, "JUNK", paths);
        assertEquals(paths, AppConstants.readObject(context, "JUNK"));
        AppConstants.deleteObject(context, "JUNK");
        assertFalse(AppConstants.hasObject(context, "JUNK"));
    }

    @Test
    public void aScreenTimeoutOfFifteenSecondsOrLessCountsAsOff() {
        BatterySaverController.setScreenTimeout(context, 60000);
        assertFalse(BatterySaverController.isTimeoutOff(context));
        // applySaverTimeout writes 15000 ms into the system setting, and isTimeoutOff reads that
        // value as off while 60000 reads as on.
        BatterySaverController.applySaverTimeout(context);
        assertEquals(15000, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertTrue(BatterySaverController.isTimeoutOff(context));

        // Brightness 100 reads as off and 101 as on, so isBrightnessOn needs a value above 100.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        assertFalse(BatterySaverController.isBrightnessOn(context));
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 101);
        assertTrue(BatterySaverController.isBrightnessOn(context));
    }

    @Test
    public void theAlarmsAreFoundByTheReceiversProbeAndTheBoostOneCanBeCancelled() {
        new NotificationAlarmScheduler().scheduleNotificationAlarm(context);
        // FLAG_NO_CREATE returns only an existing PendingIntent, or null, so this probe sees
        // whether the scheduler registered one with the same request code and service intent
        // without creating one itself.
        assertNotNull(PendingIntent.getService(context, 74856,
                new Intent(context, NotificationIntentService.class), PendingIntent.FLAG_NO_CREATE));
        BoostAlarmScheduler boost = new BoostAlarmScheduler();
        boost.scheduleAlarm(context);
        assertNotNull(PendingIntent.getService(context, 55372,
                new Intent(context, AppServiceBattery.class), PendingIntent.FLAG_NO_CREATE));
        // After cancelAlarm the same probe returns null, so the cancel removes the PendingIntent
        // itself and not only the alarm.
        boost.cancelAlarm(context);
        assertNull(PendingIntent.getService(context, 55372,
                new Intent(context, AppServiceBattery.class), PendingIntent.FLAG_NO_CREATE));
    }
}
