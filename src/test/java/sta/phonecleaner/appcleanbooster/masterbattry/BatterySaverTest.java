/*
 * Drives the battery hub and the three screens its cards open through Robolectric, and checks
 * their effects on the simulated device and on the stored preferences. The simulated device covers
 * Wi-Fi, Bluetooth, master sync, ringer mode, brightness and screen timeout. Every test starts
 * from the state the @Before method sets, and later restore checks compare against those values.
 * Screens are reached through openCard, which clicks a hub card and follows the started intent.
 * Background loads are awaited by polling until no progress dialog shows. Profiles are JSON
 * objects kept in PreferenceStore under keys such as PROFILEJSON and BATTERY_PROFILE_SELECTED. The
 * static AppConstants.currentBatteryLevel is shared between the screens, the service and the
 * assertions.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.battery_module.AddProfileFragment;
import sta.phonecleaner.appcleanbooster.masterbattry.battery_module.BatteryHomeScreen;
import sta.phonecleaner.appcleanbooster.masterbattry.battery_module.BatterySaverActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.AppServiceBattery;

/** The battery hub and its three screens (profiles, maximizer, custom switches) and the maximizer's service. */
@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {
    /**
     * The Robolectric application; the screens and services built in these tests run against the
     * same application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Used both to seed profiles before a screen opens and to read back what the screens stored,
     * so keys here must match the ones the screens use.
     */
    private final PreferenceStore prefs = new PreferenceStore(context);
    private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    /**
     * Baseline for every test: 40 % battery, every radio and sync on, normal ringer, brightness
     * 200 and a 60 s timeout. The restore assertions later expect exactly 200 and 60000 back.
     */
    @Before
    public void deviceWithEverythingOnAtFortyPercent() {
        battery(40);
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        ContentResolver.setMasterSyncAutomatically(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
    }

    @Test
    public void theHomeCardOpensTheHubWhichShowsTheBatteryTheProfileAndTheSaver() throws Exception {
        // 4L << 30 is 4 GiB total and 1L << 30 is 1 GiB free, which gives the home screen a memory
        // reading to show before its card is clicked.
        TestDevice.ram(context, 4L << 30, 1L << 30);
        // The built-in sleep profile's JSON is stored as the selection, so the hub should name it
        // "Battery Saver".
        prefs.putString("BATTERY_PROFILE_SELECTED", prefs.getSleepProfile("sleepbattery"));
        prefs.putBoolean("BATTERYSAVER_ON", true);
        // Only Wi-Fi drains: 5 % off the time left.
        BluetoothAdapter.getDefaultAdapter().disable();
        ContentResolver.setMasterSyncAutomatically(false);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the home screen's delayed startup work so the card click lands on a fully set-up
        // screen.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        home.findViewById(R.id.rl_battery_saver).performClick();
        // getNextStartedActivity removes the intent it returns, so a later call sees only newer
        // starts.
        Intent toHub = shadowOf(home).getNextStartedActivity();
        assertEquals(BatterySaverActivity.class.getName(), toHub.getComponent().getClassName());
        BatterySaverActivity hub = Robolectric.buildActivity(BatterySaverActivity.class, toHub).setup().get();
        // The layout shows "Select" until the stored profile is read.
        waitUntil(() -> !text(hub, R.id.tvbatteryprofile).equals("Select"));

        assertEquals("40", text(hub, R.id.battery_level));
        // The broadcast reports 312 tenths of a degree, which is 31.2 °C, shown whole as 31.
        assertEquals("31\u00B0C", text(hub, R.id.tvbattery_temprature));
        assertEquals("1000 mAh", text(hub, R.id.tvbattery_batteryvoltage));
        // 1000 mAh / 350 * 40 % = 114.3 min, less 5 %: 108 min.
        assertEquals("1h 48m", text(hub, R.id.tvbattery_usagetime));
        assertEquals("Battery Saver", text(hub, R.id.tvbatteryprofile));
        assertEquals("On", text(hub, R.id.tvbatterysaver));
        // With write permission not refused, the hub starts nothing further, unlike the next test
        // where it opens the permission screen.
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void withoutWriteSettingsTheHubAsksForItAndTheCardsRefuse() {
        // Refuses the write-settings app op for this app's uid and package, so the hub sees the
        // permission as missing.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        BatterySaverActivity hub = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        Intent ask = shadowOf(hub).getNextStartedActivity();
        // The hub asks for the permission as soon as it is set up, before any click.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        // The package URI points the system screen at this app's own entry.
        assertEquals("package:" + context.getPackageName(), ask.getDataString());

        // In the hub the view with this id acts as the permission toggle: it is visible and each
        // click sends the request again.
        CompoundButton permissionSwitch = hub.findViewById(R.id.switch_wifi);
        assertEquals(View.VISIBLE, permissionSwitch.getVisibility());
        permissionSwitch.performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(hub).getNextStartedActivity().getAction());

        for (int card : new int[] {R.id.card_battery_profile, R.id.card_battery_saver, R.id.card_custom_battery_saver}) {
            // Clears earlier toasts so the assertion below sees the toast from this card's click
            // only.
            ShadowToast.reset();
            hub.findViewById(card).performClick();
            assertEquals("Please toggle ON 'write' permissions.", ShadowToast.getTextOfLatestToast());
            // A refused card starts no screen.
            assertNull(shadowOf(hub).getNextStartedActivity());
        }
    }

    @Test
    public void choosingBatterySaverAppliesItAndSelectsIt() throws Exception {
        BatteryHomeScreen screen = openCard(R.id.card_battery_profile, "CHOOSE_BATTERY_PROFILE");
        // A real touch sequence instead of performClick, so the selection only happens if the
        // radio button takes touches.
        tap(screen.findViewById(R.id.bettery_radiobutton_sleep));

        // Battery Saver turns every radio and sync off, silences the ringer, sets brightness 100
        // and a 15 s timeout, then the screen closes.
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(100, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("Battery Saver", selectedName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addProfileSavesANamedProfileThatATapThenApplies() throws Exception {
        BatteryHomeScreen screen = openCard(R.id.card_battery_profile, "CHOOSE_BATTERY_PROFILE");
        screen.findViewById(R.id.addprofile_btn).performClick();
        View form = addForm(screen);
        ((EditText) form.findViewById(R.id.username_editText1)).setText(" Night ");
        // The form's checkboxes start unchecked; these two clicks set the stored "wifi" and
        // "timeout" flags, while the services box maps to the "timeout" key.
        form.findViewById(R.id.chbx_wifi).performClick();
        form.findViewById(R.id.chbx_services).performClick();
        form.findViewById(R.id.btn_addprofile).performClick();
        // Saving runs as a background task behind a progress dialog, so the stored JSON is read
        // only after it ends.
        waitForTasks();

        // The new profile is the only custom one, so it is element 0 of the stored array.
        JSONObject night = new JSONArray(prefs.getString("PROFILEJSON")).getJSONObject(0);
        assertEquals("Night", night.getString("name"));
        assertTrue(night.getBoolean("wifi") && night.getBoolean("timeout"));
        assertFalse(night.getBoolean("blootooth") || night.getBoolean("autosync") || night.getBoolean("brightness"));

        // The list comes back with the new profile in the first custom row.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup rows = screen.getSupportFragmentManager().findFragmentById(R.id.main_layout_addprofile)
                .getView().findViewById(R.id.radiobtncontainer);
        // Rows 0 and 1 are the built-in profiles and custom rows start at index 2. Within a row,
        // child 0 selects, child 1 edits and child 2 deletes.
        tap(((ViewGroup) rows.getChildAt(2)).getChildAt(0));
        // Traced from Night's flags: true wifi turns Wi-Fi off and true timeout gives 15 s. False
        // blootooth leaves Bluetooth on, false vibration gives vibrate mode and false brightness
        // gives 240.
        assertFalse(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(240, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("Night", selectedName());
    }

    @Test
    public void anEmptyOrATakenNameIsRefused() throws Exception {
        // One custom profile named "Work" with every flag false, so the duplicate check has a
        // taken custom name.
        prefs.putString("PROFILEJSON", profiles("Work"));
        BatteryHomeScreen screen = openCard(R.id.card_battery_profile, "CHOOSE_BATTERY_PROFILE");
        screen.findViewById(R.id.addprofile_btn).performClick();
        View form = addForm(screen);
        EditText name = form.findViewById(R.id.username_editText1);
        // Each pair is typed text and the expected toast. Blank input is refused after trimming,
        // and a built-in or custom name is refused whatever its letter case. The toast repeats the
        // text as typed.
        String[][] refusals = {{"  ", "Profile name cannot be empty."}, {"battery saver", "battery saver already exists."},
                {"WORK", "WORK already exists."}};
        for (String[] refusal : refusals) {
            name.setText(refusal[0]);
            form.findViewById(R.id.btn_addprofile).performClick();
            assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
        }
        // Refused saves leave the stored list exactly as seeded.
        assertEquals(profiles("Work"), prefs.getString("PROFILEJSON"));
    }

    @Test
    public void editChangesACustomProfileInPlaceAndABuiltInOneToo() throws Exception {
        prefs.putString("PROFILEJSON", profiles("Work", "Home"));
        BatteryHomeScreen screen = openCard(R.id.card_battery_profile, "CHOOSE_BATTERY_PROFILE");
        ViewGroup rows = screen.findViewById(R.id.radiobtncontainer);
        ((ViewGroup) rows.getChildAt(2)).getChildAt(1).performClick();
        View form = addForm(screen);
        EditText name = form.findViewById(R.id.username_editText1);
        assertEquals("Work", name.getText().toString());
        name.setText("Office");
        form.findViewById(R.id.chbx_bluetooth).performClick();
        form.findViewById(R.id.btn_addprofile).performClick();
        waitForTasks();

        JSONArray stored = new JSONArray(prefs.getString("PROFILEJSON"));
        // Editing replaces Work in place, so the count stays 2 and Home keeps position 1.
        assertEquals(2, stored.length());
        assertEquals("Office", stored.getJSONObject(0).getString("name"));
        assertTrue(stored.getJSONObject(0).getBoolean("blootooth"));
        assertEquals("Home", stored.getJSONObject(1).getString("name"));

        // The edit control for the built-in Battery Saver profile lives in the list fragment's
        // view, not in a numbered row.
        screen.getSupportFragmentManager().findFragmentById(R.id.main_layout_addprofile).getView()
                .findViewById(R.id.imageeditsleep).performClick();
        form = addForm(screen);
        // A built-in profile keeps its name, so the name field is disabled.
        assertFalse(form.findViewById(R.id.username_editText1).isEnabled());
        tap(form.findViewById(R.id.chbx_vibration));
        // No wait follows this save: the read on the next line sees the change at once.
        form.findViewById(R.id.btn_addprofile).performClick();
        // Built-in profiles are stored apart from PROFILEJSON and are read back by their own key.
        JSONObject sleep = new JSONObject(prefs.getSleepProfile("sleepbattery"));
        assertEquals("Battery Saver", sleep.getString("name"));
        assertFalse(sleep.getBoolean("vibration"));
        assertTrue(sleep.getBoolean("wifi"));
    }

    @Test
    public void deleteRefusesTheSelectedProfileAndLeavesRowsForTheRemainingOnes() throws Exception {
        prefs.putString("PROFILEJSON", profiles("Work", "Home", "Car"));
        // Element 1, Home, is stored as the selected profile, matching what the list shows
        // checked.
        prefs.putString("BATTERY_PROFILE_SELECTED", new JSONArray(profiles("Work", "Home", "Car")).getJSONObject(1).toString());
        BatteryHomeScreen screen = openCard(R.id.card_battery_profile, "CHOOSE_BATTERY_PROFILE");
        ViewGroup rows = screen.findViewById(R.id.radiobtncontainer);

        ((ViewGroup) rows.getChildAt(3)).getChildAt(2).performClick();
        assertEquals("Can't delete this profile as this profile is selected as your battery profile.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(profiles("Work", "Home", "Car"), prefs.getString("PROFILEJSON"));

        ((ViewGroup) rows.getChildAt(2)).getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitForTasks();
        assertEquals(profiles("Home", "Car"), prefs.getString("PROFILEJSON"));
        // The rows are kept and re-bound: rows 2 and 3 now hold Home and Car, and row 4 is hidden
        // instead of removed.
        assertEquals(View.VISIBLE, rows.getChildAt(3).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(4).getVisibility());
        // The second row is now Car, and a tap on it selects Car.
        tap(((ViewGroup) rows.getChildAt(3)).getChildAt(0));
        assertEquals("Car", selectedName());
    }

    @Test
    public void theStoredProfileIsNotAppliedAgainWhenTheScreenResumes() throws Exception {
        // Default applied would set vibrate and 30 s, as the maximizer test shows, so the
        // untouched 200, 60000 and normal ringer prove it is only shown checked.
        prefs.putString("BATTERY_PROFILE_SELECTED", prefs.getDefaultProfile("defaultbattery"));
        ActivityController<BatteryHomeScreen> controller = Robolectric.buildActivity(BatteryHomeScreen.class,
                new Intent(context, BatteryHomeScreen.class).putExtra("TYPE", "CHOOSE_BATTERY_PROFILE")).setup();
        waitForTasks();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Two pause and resume cycles, each awaited, to catch a re-apply on any resume.
        for (int i = 0; i < 2; i++) {
            controller.pause().resume();
            waitForTasks();
        }
        assertTrue(((CompoundButton) controller.get().findViewById(R.id.bettery_radiobutton_default)).isChecked());
        assertEquals(200, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void theMaximizerAppliesSchedulesItsServiceAndRestoresWhenTurnedOff() throws Exception {
        BatteryHomeScreen screen = openCard(R.id.card_battery_saver, "BATTERY_SAVER");
        // Read from the sticky battery broadcast the @Before method sent.
        assertEquals(40, AppConstants.currentBatteryLevel);
        ((SeekBar) screen.findViewById(R.id.seekbarbattery)).setProgress(50);
        TextView toggle = screen.findViewById(R.id.junkclean_btn);
        toggle.performClick();
        waitForTasks();

        assertTrue(prefs.getBoolean("BATTERYSAVER_ON"));
        assertEquals(50, prefs.getInt("low_battery_value"));
        assertEquals("Battery Saver", new JSONObject(prefs.getString("low_battery_profile")).getString("name"));
        assertEquals("Default", new JSONObject(prefs.getString("recover_battery_profile")).getString("name"));
        // The timeout in force before the saver started, which turning it off later restores.
        assertEquals(60000, prefs.getInt("TIMEOUT_BEFORE"));
        // With no profile selected the default one is applied: everything on, a 30 s timeout.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(30000, system(Settings.System.SCREEN_OFF_TIMEOUT));

        // At 20 % (below 30 %) the alarm's service applies and selects the low battery profile.
        battery(20);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Turning the saver on scheduled an alarm whose PendingIntent targets the battery service.
        PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;
        Intent started = shadowOf(operation).getSavedIntent();
        assertEquals(AppServiceBattery.class.getName(), started.getComponent().getClassName());
        // Runs the service with the alarm's own intent, as the alarm would, with flags 0 and start
        // id 1.
        AppServiceBattery service = Robolectric.buildService(AppServiceBattery.class, started).create().startCommand(0, 1).get();
        // The service does one pass and stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(20, AppConstants.currentBatteryLevel);
        assertEquals("Battery Saver", selectedName());
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(15000, system(Settings.System.SCREEN_OFF_TIMEOUT));

        // Turning the saver off clears the selection and restores the state from before it was on,
        // including brightness 200 and timeout 60000.
        toggle.performClick();
        assertFalse(prefs.getBoolean("BATTERYSAVER_ON"));
        assertNull(prefs.getString("BATTERY_PROFILE_SELECTED"));
        assertTrue(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(200, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        // With FLAG_NO_CREATE, getService returns null when no matching PendingIntent exists, so
        // the alarm's intent is gone.
        assertNull(PendingIntent.getService(context, 55372, new Intent(context, AppServiceBattery.class),
                PendingIntent.FLAG_NO_CREATE));
    }

    @Test
    public void theServiceSwitchesProfilesAtTheThresholdOnlyWhenTheSelectionChanges() throws Exception {
        // Threshold, low and recovery profiles as the maximizer stores them, with the saver still
        // off because BATTERYSAVER_ON is unset.
        prefs.putInt("low_battery_value", 50);
        prefs.putString("low_battery_profile", prefs.getSleepProfile("sleepbattery"));
        prefs.putString("recover_battery_profile", prefs.getDefaultProfile("defaultbattery"));
        prefs.putString("BATTERY_PROFILE_SELECTED", prefs.getSleepProfile("sleepbattery"));

        // Saver off: only the level is kept.
        battery(35);
        runService();
        assertEquals(35, AppConstants.currentBatteryLevel);
        // The selection and Wi-Fi stay as they were while the saver is off.
        assertEquals("Battery Saver", selectedName());
        assertTrue(wifi.isWifiEnabled());

        prefs.putBoolean("BATTERYSAVER_ON", true);
        runService();
        // At 35 % with the saver on, the recovery profile Default is selected and applied, which
        // sets vibrate mode.
        assertEquals("Default", selectedName());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        // Below the threshold: the low profile; run again, the selection is kept and nothing applied again.
        battery(29);
        runService();
        assertEquals("Battery Saver", selectedName());
        assertFalse(wifi.isWifiEnabled());
        // Turning Wi-Fi on by hand, then running again at the same level, leaves it on. The
        // selection already matches, so the service applies nothing.
        wifi.setWifiEnabled(true);
        runService();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void theCustomSwitchesShowAndChangeTheDeviceAndAskFirstWhileAProfileIsSet() throws Exception {
        // Wi-Fi starts off so its switch is the only unchecked one. The others reflect the
        // baseline: Bluetooth on, 60 s timeout and brightness 200.
        wifi.setWifiEnabled(false);
        BatteryHomeScreen screen = openCard(R.id.card_custom_battery_saver, "BATTERY_CUSTOM_SAVER");
        CompoundButton wifiSwitch = screen.findViewById(R.id.switch_wifi);
        CompoundButton bluetoothSwitch = screen.findViewById(R.id.switch_bluetooth);
        CompoundButton timeoutSwitch = screen.findViewById(R.id.switch_timeout);
        CompoundButton brightnessSwitch = screen.findViewById(R.id.switch_brightness);
        assertFalse(wifiSwitch.isChecked());
        assertTrue(bluetoothSwitch.isChecked() && timeoutSwitch.isChecked() && brightnessSwitch.isChecked());

        wifiSwitch.performClick();
        assertTrue(wifi.isWifiEnabled());
        // From 60 s the timeout switch sets 15 s, and the brightness switch sets 160.
        timeoutSwitch.performClick();
        assertEquals(15000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        brightnessSwitch.performClick();
        assertEquals(160, system(Settings.System.SCREEN_BRIGHTNESS));

        // With a profile selected, a switch change asks first. Cancel leaves the switch and
        // Bluetooth as they were; OK applies the change and clears the selection.
        prefs.putString("BATTERY_PROFILE_SELECTED", prefs.getDefaultProfile("defaultbattery"));
        bluetoothSwitch.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(bluetoothSwitch.isChecked());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        bluetoothSwitch.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertNull(prefs.getString("BATTERY_PROFILE_SELECTED"));
    }

    @Test
    public void onReturnTheCustomSwitchesOnlyShowTheSystemAndTheTimeoutStepsUpFromAnyValue() throws Exception {
        // Opened straight with its intent rather than through the hub, so pause and resume can be
        // driven.
        ActivityController<BatteryHomeScreen> controller = Robolectric.buildActivity(BatteryHomeScreen.class,
                new Intent(context, BatteryHomeScreen.class).putExtra("TYPE", "BATTERY_CUSTOM_SAVER")).setup();
        waitForTasks();
        // In the system's settings the user lowers brightness and timeout, then comes back.
        controller.pause();
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 80);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 10000);
        controller.resume();
        waitForTasks();
        CompoundButton timeoutSwitch = controller.get().findViewById(R.id.switch_timeout);
        // Both switches read the lowered system values as off, and the values stay at 80 and
        // 10000, so resuming writes nothing.
        assertFalse(((CompoundButton) controller.get().findViewById(R.id.switch_brightness)).isChecked());
        assertFalse(timeoutSwitch.isChecked());
        assertEquals(80, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(10000, system(Settings.System.SCREEN_OFF_TIMEOUT));

        timeoutSwitch.performClick();
        // From 10 s the switch sets 30 s, where from 60 s in the previous test it set 15 s.
        assertEquals(30000, system(Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void aProfileStepsAnUnlistedTimeoutUpAndTheMaximizerNeverRaisesALowBrightness() throws Exception {
        // 45 s is set before the profile is applied; after the tap the timeout reads 60 s.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 45000);
        BatteryHomeScreen screen = openCard(R.id.card_battery_profile, "CHOOSE_BATTERY_PROFILE");
        tap(screen.findViewById(R.id.bettery_radiobutton_default));
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));

        // The maximizer then applies Battery Saver, chosen for low and recovered battery alike.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 80);
        // Both the low and the recovery slot hold Battery Saver, so the level decides nothing and
        // that profile is applied.
        prefs.putString("low_battery_profile", prefs.getSleepProfile("sleepbattery"));
        prefs.putString("recover_battery_profile", prefs.getSleepProfile("sleepbattery"));
        openCard(R.id.card_battery_saver, "BATTERY_SAVER").findViewById(R.id.junkclean_btn).performClick();
        waitForTasks();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // Battery Saver's brightness is 100, yet the 80 set above stays.
        assertEquals(80, system(Settings.System.SCREEN_BRIGHTNESS));
    }

    /** Opens the hub, taps a card and opens the screen it starts, with its first load done. */
    private BatteryHomeScreen openCard(int card, String type) throws Exception {
        BatterySaverActivity hub = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        hub.findViewById(card).performClick();
        // The hub starts the screen instead of showing it, so the intent is taken from the shadow
        // and built into an activity here.
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(BatteryHomeScreen.class.getName(), next.getComponent().getClassName());
        // TYPE picks which of the three screens BatteryHomeScreen shows.
        assertEquals(type, next.getStringExtra("TYPE"));
        BatteryHomeScreen screen = Robolectric.buildActivity(BatteryHomeScreen.class, next).setup().get();
        waitForTasks();
        // The profile list reacts to taps on custom rows one second after it is built.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return screen;
    }

    private View addForm(BatteryHomeScreen screen) {
        // Runs pending main-thread work so the fragment transaction that shows the form has
        // committed before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment form = screen.getSupportFragmentManager().findFragmentById(R.id.main_layout_addprofile);
        assertTrue(form instanceof AddProfileFragment);
        return form.getView();
    }

    private void runService() {
        // A plain intent for the service, the same component the alarm starts, run with flags 0
        // and start id 1.
        Robolectric.buildService(AppServiceBattery.class, new Intent(context, AppServiceBattery.class))
                .create().startCommand(0, 1);
    }

    /** A finger down and up on the view: it clicks only when the view takes touches. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events are at coordinates 0,0 with no meta state, and the up comes 50 ms after the
        // down.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        // The click is posted to the main looper, so idling runs it before the caller's
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void battery(int level) {
        // Sticky, so code that reads the last battery broadcast without a receiver sees this
        // level.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // A scale of 100 makes the level a percentage.
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Temperature is in tenths of a degree Celsius: 312 is 31.2 °C.
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312);
        // 0 means not plugged in, running on battery.
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        context.sendStickyBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds profiles with every flag false. Tests compare stored strings against this output, so
     * the same names always give the same text.
     */
    private static String profiles(String... names) throws Exception {
        JSONArray array = new JSONArray();
        for (String name : names) {
            array.put(new JSONObject().put("name", name).put("wifi", false).put("autosync", false).put("blootooth", false)
                    .put("brightness", false).put("timeout", false).put("vibration", false));
        }
        return array.toString();
    }

    private String selectedName() throws Exception {
        // Parses the selected profile's stored JSON and returns only its name.
        return new JSONObject(prefs.getString("BATTERY_PROFILE_SELECTED")).getString("name");
    }

    private int system(String name) throws Exception {
        // Settings.System.getInt without a default throws SettingNotFoundException for an unset
        // name, hence the throws clause.
        return Settings.System.getInt(context.getContentResolver(), name);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screens' AsyncTasks run on a background thread and show a progress dialog until they are done. */
    private static void waitForTasks() throws Exception {
        // Done once no ProgressDialog is showing; if none was ever shown, the wait ends at once.
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Polls for up to 5000 ms in 10 ms steps, idling the main looper each time so results
        // posted by background threads are delivered.
        for (int waited = 0; waited < 5000 && !done.getAsBoolean(); waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the wait.
        assertTrue(done.getAsBoolean());
    }
}
