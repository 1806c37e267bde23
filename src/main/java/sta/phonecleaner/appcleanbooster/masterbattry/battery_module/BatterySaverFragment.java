/*
 * Shows a screen of switches for brightness, Wi-Fi, Bluetooth, screen timeout, auto-sync,
 * vibration and GPS, and changes the matching system setting when the user flips one. When the
 * view is created and again on each resume, StatusCheckTask reads the current states through
 * BatterySaverController on a background thread. Back on the UI thread it sets every switch with
 * its listener detached, then attaches fresh listeners. Before acting, a flipped switch checks the
 * stored battery saver flag and the selected profile; if either is set, a confirm dialog lets the
 * user go on or put the switch back. Each setter clears the selected profile and turns the saver
 * flag off before it writes its setting, and a broadcast receiver keeps the latest battery
 * readings in fields.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.battery_module;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.batterysaver.BatterySaverController;

public class BatterySaverFragment extends Fragment {

    /**
     * Battery readings written by batteryReceiver on each ACTION_BATTERY_CHANGED broadcast;
     * nothing in this class reads them back.
     */
    String batteryTechnology;
    /**
     * Degrees Celsius, taken from the broadcast's tenths of a degree: 305 becomes 30.5.
     */
    float batteryTemperature;
    float batteryVoltage;
    int batteryLevel;
    IntentFilter batteryFilter;
    private AudioManager audioManager;
    private BatterySaverController powerHelper;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The state flags below are written by StatusCheckTask.doInBackground and read in
     * onPostExecute, which runs after it finishes.
     */
    private boolean bluetoothOn = false;
    private SwitchCompat brightnessSwitch, wifiSwitch, bluetoothSwitch, timeoutSwitch, autoSyncSwitch, vibrationSwitch, gpsSwitch;
    private android.content.Context context;
    private boolean gpsOn = false;
    /**
     * 0 means the next GPS switch change may open the location settings; 1 means it already has
     * during the current touch.
     */
    private int gpsPromptState = 0;
    private View customView;
    private CompoundButton.OnCheckedChangeListener wifiListener,brightnessListener, bluetoothListener, timeoutListener, autoSyncListener, vibrationListener;
    private Dialog dialog;
    private boolean locationModeOn;
    private PreferenceStore settingsHelper;
    private boolean timeoutOff = false;
    /**
     * Screen-off timeout steps in milliseconds, from 15 seconds up to 30 minutes, in rising order
     * as getNextTimeout needs.
     */
    private int[] timeoutValues = {15000, 30000, 60000, 120000, 240000, 300000, 600000, 1800000};
    private WifiManager wifiManager;
    private boolean wifiOn = false;
    private boolean autoSyncOn = false;
    private boolean brightnessOn = false;
    /**
     * Timeout read in onPostExecute, so it holds the value from the last status check rather than
     * one read at the moment of the toggle.
     */
    private int originalScreenTimeout;
    private boolean vibrationOn = false;
    /**
     * Registered in onCreateView and again by each status check, and unregistered in onDestroy.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //Get battery %
            batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0F;
            // Millivolts to volts: 4250 mV gives 4.25, and the default of 1000 gives 1.0.
            batteryVoltage = (intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 1000) / 1000f);
            // Raw level as sent in the broadcast, not divided by EXTRA_SCALE, so it is a
            // percentage only where the scale is 100.
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // getStringExtra gives null when the broadcast carries no technology extra.
            batteryTechnology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);


        }
    };


    /**
     * Builds a fresh Dialog from the dialog_success layout each time and stores it in the dialog
     * field, so the OK and CANCEL handlers can dismiss it through that field; a later call
     * replaces the reference.
     */
    private void showConfirmDialog(String title, String msg, String tag, Drawable icon, View view, int g, View.OnClickListener okClick, View.OnClickListener cancelClick) {
        this.dialog = new Dialog(this.context);
        this.dialog.getWindow().getAttributes();
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The views looked up below must exist in dialog_success, or findViewById returns null and
        // the cast call throws.
        this.dialog.setContentView(R.layout.dialog_success);
        this.dialog.setCancelable(false);
        // Neither the back key nor a touch outside closes the dialog, so the user has to pick OK
        // or CANCEL to go on.
        this.dialog.setCanceledOnTouchOutside(false);
        ((TextView) this.dialog.findViewById(R.id.dialog_ok)).setText("OK");
        ((TextView) this.dialog.findViewById(R.id.dialog_cancel)).setText("CANCEL");
        ((TextView) this.dialog.findViewById(R.id.dialog_description)).setText("Modifying this setting will turn off battery saver and will reset current battery profile.");
        ((TextView) this.dialog.findViewById(R.id.dialog_title)).setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        ((TextView) this.dialog.findViewById(R.id.dialog_title)).setCompoundDrawablePadding(16);
        ((TextView) this.dialog.findViewById(R.id.dialog_title)).setText("" + title);
        // The caller's handlers do the work; the dialog itself does not close on a click, so each
        // handler dismisses it first.
        this.dialog.findViewById(R.id.dialog_ok).setOnClickListener(okClick);
        this.dialog.findViewById(R.id.dialog_cancel).setOnClickListener(cancelClick);
        this.dialog.show();
    }

    // Returns the next longer timeout step; the longest step, or a longer timeout, stays as it is.
    private int getNextTimeout(int timeout) {
        // Maps a timeout to the first entry of timeoutValues, from the second on, that is longer
        // than it: 60000 gives 120000, an unlisted 45000 gives 60000 and an unread -1 gives 30000.
        for (int i = 0; i < this.timeoutValues.length; i++) {
            // Checked before indexing, so a timeout of 1800000 or more comes back unchanged, on
            // the first pass.
            if (timeout >= 1800000) {
                return timeout;
            }
            // Because timeoutValues[7] is 1800000, any timeout below it returns by i = 6 at the
            // latest, so i + 1 stays inside the array.
            if (timeout < this.timeoutValues[i + 1]) {
                return this.timeoutValues[i + 1];
            }
        }
        return 0;
    }


    /**
     * Like each setter here, it first drops the selected profile and clears the saver flag, so
     * later flips skip the confirm dialog until a profile or the saver is set again.
     */
    private void setAutoSync(boolean autoSync) {
        // commit writes synchronously, so the key is gone before the listener gate reads the
        // profile again.
        this.context.getSharedPreferences("default_sp", Context.MODE_PRIVATE).edit().remove("BATTERY_PROFILE_SELECTED").commit();
        this.settingsHelper.putBoolean("BATTERYSAVER_ON", false);
        if (autoSync) {
            // Turns the device-wide automatic sync switch on or off, for all accounts at once.
            ContentResolver.setMasterSyncAutomatically(true);
        } else {
            ContentResolver.setMasterSyncAutomatically(false);
        }
    }

    private void setBluetooth(boolean bluetooth) {
        this.context.getSharedPreferences("default_sp", Context.MODE_PRIVATE).edit().remove("BATTERY_PROFILE_SELECTED").commit();
        this.settingsHelper.putBoolean("BATTERYSAVER_ON", false);
        if (bluetooth) {
            // The adapter is fetched again on every call instead of being kept from an earlier
            // one.
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            this.bluetoothAdapter.enable();
            return;
        }
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.bluetoothAdapter.disable();
    }

    /**
     * Scales the brightness stored under "bright" at the last resume, not the current value, so
     * repeated flips without a resume start from the same base.
     */
    private void setBrightness(boolean value) {
        int brightness = 0;
        this.context.getSharedPreferences("default_sp", Context.MODE_PRIVATE).edit().remove("BATTERY_PROFILE_SELECTED").commit();
        this.settingsHelper.putBoolean("BATTERYSAVER_ON", false);
        if (value) {
            // Adds 20 percent with integer division: 100 gives 120, 220 gives 264 and is capped to
            // 255 below, and 30 gives 36.
            brightness = this.settingsHelper.getInt("bright") + ((this.settingsHelper.getInt("bright") * 20) / 100);
            if (brightness >= 255) {
                brightness = 255;
            }
            // Any result below 50 is raised to 60, so 36 becomes 60; an unread -1 also ends up
            // here and becomes 60.
            if (brightness < 50) {
                brightness=60;
            }
        } else {
            // Takes off 20 percent with no floor: 100 gives 80 and 4 gives 4, since 4 * 20 / 100
            // is 0.
            brightness = this.settingsHelper.getInt("bright") - ((this.settingsHelper.getInt("bright") * 20) / 100);
        }

        // Written through the activity's resolver with no check of the automatic brightness mode;
        // values span 0 to 255.
        Settings.System.putInt(this.getActivity().getContentResolver(), "screen_brightness",
                brightness);
    }

    private void setScreenTimeout(boolean value) {
        this.context.getSharedPreferences("default_sp", Context.MODE_PRIVATE).edit().remove("BATTERY_PROFILE_SELECTED").commit();
        this.settingsHelper.putBoolean("BATTERYSAVER_ON", false);
        if (value) {
            // Writes the step after the current timeout: 60000 gives 120000, and 1800000 stays
            // 1800000.
            Settings.System.putInt(this.context.getContentResolver(), "screen_off_timeout",
                    getNextTimeout(this.originalScreenTimeout));
        } else {
            // Turning the switch off hands the timeout choice to BatterySaverController instead of
            // picking a step here.
            BatterySaverController.applySaverTimeout(this.context);
        }
    }

    /**
     * Checked selects vibrate mode and unchecked selects normal ringing; silent mode is never
     * chosen here.
     */
    private void setVibration(boolean vibration) {
        this.context.getSharedPreferences("default_sp", Context.MODE_PRIVATE).edit().remove("BATTERY_PROFILE_SELECTED").commit();
        this.settingsHelper.putBoolean("BATTERYSAVER_ON", false);
        if (vibration) {
            this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            // The AudioManager is fetched on each call and kept in the field only until the next
            // one.
            this.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            return;
        }
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }


    /**
     * Turns Wi-Fi on or off through WifiManager, fetched fresh each time.
     */
    private void setWifi(boolean wifi) {
        this.context.getSharedPreferences("default_sp", Context.MODE_PRIVATE).edit().remove("BATTERY_PROFILE_SELECTED").commit();
        this.settingsHelper.putBoolean("BATTERYSAVER_ON", false);
        if (wifi) {
            this.wifiManager = (WifiManager) this.context.getSystemService(android.content.Context.WIFI_SERVICE);
            this.wifiManager.setWifiEnabled(true);
            return;
        }
        this.wifiManager = (WifiManager) this.context.getSystemService(android.content.Context.WIFI_SERVICE);
        this.wifiManager.setWifiEnabled(false);
    }

    private void initViews() {
        // context is set here and again on each resume in onResume.
        this.context = getActivity();

        // settingsHelper holds the saver flag, the selected profile read by the listeners and the
        // "bright" base used by setBrightness.
        this.settingsHelper =new PreferenceStore(getActivity());
        // Looks up every switch in the inflated layout, so customView must be set before this
        // runs.
        this.wifiSwitch = (SwitchCompat) this.customView.findViewById(R.id.switch_wifi);
        this.bluetoothSwitch = (SwitchCompat) this.customView.findViewById(R.id.switch_bluetooth);
        this.timeoutSwitch = (SwitchCompat) this.customView.findViewById(R.id.switch_timeout);
        this.autoSyncSwitch = (SwitchCompat) this.customView.findViewById(R.id.switch_autosync);
        this.vibrationSwitch = (SwitchCompat) this.customView.findViewById(R.id.switch_vibration);
        this.brightnessSwitch = (SwitchCompat) this.customView.findViewById(R.id.switch_brightness);
        this.gpsSwitch = (SwitchCompat) this.customView.findViewById(R.id.switch_gps);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The receiver may have been registered several times, yet it is unregistered once;
            // any exception, such as one for a receiver that is not registered, is printed and
            // ignored.
            this.getActivity().unregisterReceiver(this.batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for the home button to reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        // attachToRoot is false because the fragment system adds the returned view to the
        // container.
        this.customView = inflater.inflate(R.layout.custom_battery_fragment, container, false);
        // Must run before the task starts, since the task uses context and the switches found
        // here.
        initViews();


        this.batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registered on the activity, so readings arrive even while the fragment's view is hidden.
        this.getActivity().registerReceiver(this.batteryReceiver, this.batteryFilter);
        // On the first display this check runs, then onResume starts a second one.
        new BatterySaverFragment.StatusCheckTask().execute(new String[0]);
        return this.customView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-reads the states so that changes made outside the app, such as in the
        // location settings opened by the GPS switch, show up.
        new BatterySaverFragment.StatusCheckTask().execute(new String[0]);
        // -1 when the system has no brightness value, and that -1 is then stored as the base for
        // setBrightness.
        int originalBrightness = Settings.System.getInt(getActivity().getContentResolver(), "screen_brightness", -1);
        this.settingsHelper.putInt("bright", originalBrightness);
        // The task above has already used the old context in onPreExecute, since execute runs that
        // step at once.
        this.context = getActivity();
        Log.d("RESUMEDD", "resumed custom");
        try {
            // The event call sits in a try block, so a failure there does not stop the resume.
            FreeAndroidCleaner.getInstance().sendEvent("CustomBattery Screen", "CustomBattery Screen", "CustomBattery Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Runs the state check: onPreExecute shows a progress dialog, doInBackground reads states into
     * the outer fields, and onPostExecute updates the switches and wires their listeners.
     */
    class StatusCheckTask extends AsyncTask<String, String, String> {
        /**
         * Stays null if creating it in onPreExecute threw.
         */
        ProgressDialog progressDialog;


        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread and uses the outer context field, so that field must be set
            // before execute is called.
            bluetoothOn = BatterySaverController.isBluetoothOn(context);
            brightnessOn = BatterySaverController.isBrightnessOn(context);
            vibrationOn = BatterySaverController.isVibrationOn(context);
            autoSyncOn = BatterySaverController.isAutoSyncOn(context);
            wifiOn = BatterySaverController.isWifiOn(context);
            locationModeOn = BatterySaverController.isLocationModeOn(context);
            gpsOn = BatterySaverController.isGpsOn(context);
            timeoutOff = BatterySaverController.isTimeoutOff(context);
            // Registers the battery receiver again on every check, with a new filter stored in the
            // shared field.
            batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            getActivity().registerReceiver(batteryReceiver, batteryFilter);
            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            try {
                // If onPreExecute failed, progressDialog is null and the exception from dismiss is
                // caught here.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listeners of an earlier check are dropped first, so showing the system's state
            // applies nothing and asks nothing; they are attached again below.
            bluetoothSwitch.setOnCheckedChangeListener(null);
            brightnessSwitch.setOnCheckedChangeListener(null);
            autoSyncSwitch.setOnCheckedChangeListener(null);
            wifiSwitch.setOnCheckedChangeListener(null);
            vibrationSwitch.setOnCheckedChangeListener(null);
            gpsSwitch.setOnCheckedChangeListener(null);
            timeoutSwitch.setOnCheckedChangeListener(null);
            // With the listeners detached, setChecked only updates the display and changes no
            // setting.
            if (bluetoothOn) {
                bluetoothSwitch.setChecked(true);
            } else {
                bluetoothSwitch.setChecked(false);
            }

            if (brightnessOn) {
                brightnessSwitch.setChecked(true);
            } else {
                brightnessSwitch.setChecked(false);
            }
            if (autoSyncOn) {
                autoSyncSwitch.setChecked(true);
            } else {
                autoSyncSwitch.setChecked(false);
            }
            if (wifiOn) {
                wifiSwitch.setChecked(true);
            } else {
                wifiSwitch.setChecked(false);
            }
            if (vibrationOn) {
                vibrationSwitch.setChecked(true);
            } else {
                vibrationSwitch.setChecked(false);
            }
            if (gpsOn) {
                    gpsSwitch.setChecked(true);
            } else {
                gpsSwitch.setChecked(false);
            }
            // The timeout switch is inverted: it shows checked when the controller reports the
            // timeout as not off.
            if (timeoutOff) {
                timeoutSwitch.setChecked(false);
            } else {
                timeoutSwitch.setChecked(true);
            }
            // The GPS switch has no confirm dialog and changes nothing itself; it only opens the
            // system location settings.
            gpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Open the location settings only once per user touch
                    if (gpsPromptState == 0) {
                        // Set before startActivity so that a second change during the same touch
                        // does not open the settings twice.
                        gpsPromptState =1;
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        context.startActivity(intent);
                    }
                }
            });

            // Each new touch re-arms the prompt by resetting gpsPromptState to 0.
            gpsSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gpsPromptState = 0;
                    // Returning false lets the switch still handle the touch and toggle.
                    return false;
                }
            });






            // Kept in a field so the cancel handler can reattach the same listener after putting
            // the switch back.
            brightnessListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The dialog appears when the saver flag is on or a profile name is stored;
                    // with neither, the change is applied at once below.
                    if (settingsHelper.getBoolean("BATTERYSAVER_ON") || settingsHelper.getString("BATTERY_PROFILE_SELECTED") != null) {
                        Drawable addIcon = BatterySaverFragment.this.context.getResources().getDrawable(android.R.drawable.ic_menu_add);

                        showConfirmDialog("Alert", "To set profile you have to off battery saver. Do you want to off battery saver.", "BP", addIcon, null, 0, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                BatterySaverFragment.this.dialog.dismiss();
                                // isChecked is the state captured when the switch was flipped, so
                                // OK applies that state even though the dialog was shown later.
                                BatterySaverFragment.this.setBrightness(isChecked);
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                BatterySaverFragment.this.dialog.dismiss();
                                // The listener is detached while the switch is put back, or
                                // setChecked would fire it again and reopen the dialog.
                                BatterySaverFragment.this.brightnessSwitch.setOnCheckedChangeListener(null);
                                BatterySaverFragment.this.brightnessSwitch.setChecked(!isChecked);
                                // Reattached afterwards, so the next real flip is handled as
                                // usual.
                                BatterySaverFragment.this.brightnessSwitch.setOnCheckedChangeListener(BatterySaverFragment.this.brightnessListener);
                            }
                        });
                        return;
                    }
                    // Reached only when no saver flag or profile is set, so no confirmation is
                    // needed.
                    BatterySaverFragment.this.setBrightness(isChecked);
                }
            };
            brightnessSwitch.setOnCheckedChangeListener(brightnessListener);


            // Read once per status check and used as the starting step for getNextTimeout. It is
            // -1 when the setting is absent, and getNextTimeout turns that into 30000.
            originalScreenTimeout = Settings.System.getInt(context.getContentResolver(), "screen_off_timeout", -1);
            // Same gate, dialog and revert steps as the brightness listener, applied to Wi-Fi
            // through setWifi.
            wifiListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (settingsHelper.getBoolean("BATTERYSAVER_ON") || settingsHelper.getString("BATTERY_PROFILE_SELECTED") != null) {
                        Drawable addIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_add);

                        showConfirmDialog("Alert", "To set profile you have to off battery saver. Do you want to off battery saver.", "BP", addIcon, null, 0, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // setWifi also clears the profile and the saver flag, so the next
                                // flip skips this dialog.
                                setWifi(isChecked);
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                wifiSwitch.setOnCheckedChangeListener(null);
                                wifiSwitch.setChecked(!isChecked);
                                wifiSwitch.setOnCheckedChangeListener(wifiListener);
                            }
                        });
                        return;
                    }
                    setWifi(isChecked);
                }
            };
            wifiSwitch.setOnCheckedChangeListener(wifiListener);
            // Same pattern for Bluetooth; CANCEL restores the switch without calling setBluetooth.
            bluetoothListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (settingsHelper.getBoolean("BATTERYSAVER_ON") || settingsHelper.getString("BATTERY_PROFILE_SELECTED") != null) {
                        Drawable addIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_add);

                        showConfirmDialog("Alert", "To set profile you have to off battery saver. Do you want to off battery saver.", "BP", addIcon, null, 0, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                setBluetooth(isChecked);
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                bluetoothSwitch.setOnCheckedChangeListener(null);
                                bluetoothSwitch.setChecked(!isChecked);
                                bluetoothSwitch.setOnCheckedChangeListener(bluetoothListener);
                            }
                        });
                        return;
                    }
                    setBluetooth(isChecked);
                }
            };
            bluetoothSwitch.setOnCheckedChangeListener(bluetoothListener);

            // The timeout listener passes isChecked to setScreenTimeout: checked moves to the next
            // longer step, unchecked applies the saver timeout.
            timeoutListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (settingsHelper.getBoolean("BATTERYSAVER_ON") || settingsHelper.getString("BATTERY_PROFILE_SELECTED") != null) {
                        Drawable addIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_add);

                        showConfirmDialog("Alert", "To set profile you have to off battery saver. Do you want to off battery saver.", "BP", addIcon, null, 0, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                setScreenTimeout(isChecked);
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Reverting the timeout switch also reverses the inverted meaning
                                // set above, because the visual state returns to what the status
                                // check showed.
                                timeoutSwitch.setOnCheckedChangeListener(null);
                                timeoutSwitch.setChecked(!isChecked);
                                timeoutSwitch.setOnCheckedChangeListener(timeoutListener);
                            }
                        });
                        return;
                    }
                    setScreenTimeout(isChecked);
                }
            };
            timeoutSwitch.setOnCheckedChangeListener(timeoutListener);
            // Auto-sync follows the same gate and revert steps as the other switches.
            autoSyncListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (settingsHelper.getBoolean("BATTERYSAVER_ON") || settingsHelper.getString("BATTERY_PROFILE_SELECTED") != null) {
                        Drawable addIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_add);

                        showConfirmDialog("Alert", "Modifying this setting will turn off battery saver and will reset current battery profile. Do you want to continue.", "BP", addIcon, null, 0, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                setAutoSync(isChecked);
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                autoSyncSwitch.setOnCheckedChangeListener(null);
                                autoSyncSwitch.setChecked(!isChecked);
                                autoSyncSwitch.setOnCheckedChangeListener(autoSyncListener);
                            }
                        });
                        return;
                    }
                    setAutoSync(isChecked);
                }
            };
            autoSyncSwitch.setOnCheckedChangeListener(autoSyncListener);
            // Vibration follows the same pattern; OK calls setVibration, which picks vibrate or
            // normal ringer mode.
            vibrationListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (settingsHelper.getBoolean("BATTERYSAVER_ON") || settingsHelper.getString("BATTERY_PROFILE_SELECTED") != null) {
                        Drawable addIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_add);

                        showConfirmDialog("Alert", "To set profile you have to off battery saver. Do you want to off battery saver.", "BP", addIcon, null, 0, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                setVibration(isChecked);
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                vibrationSwitch.setOnCheckedChangeListener(null);
                                vibrationSwitch.setChecked(!isChecked);
                                vibrationSwitch.setOnCheckedChangeListener(vibrationListener);
                            }
                        });
                        return;
                    }
                    setVibration(isChecked);
                }
            };
            // The last listener is attached here, so from this point on every switch except GPS
            // responds to the user.
            vibrationSwitch.setOnCheckedChangeListener(vibrationListener);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            try {
                // Built with the outer context; if it is not an activity or is gone, the exception
                // is caught and the check still runs.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Checking Status..");
                // Shown before doInBackground starts and dismissed in onPostExecute.
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

}
