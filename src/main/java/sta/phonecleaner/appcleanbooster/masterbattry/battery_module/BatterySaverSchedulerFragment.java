/*
 * Shows a battery-saver screen where the user switches a saver on or off, picks one profile for
 * low battery and one for recovery, and sets the low-battery threshold with a seek bar. Turning
 * the saver on saves the current wifi, bluetooth, sync, ringer, brightness and timeout state, then
 * applies a stored profile. Turning it off writes that saved state back and cancels the scheduled
 * alarm. State is shared through PreferenceStore keys and through
 * AppConstants.currentBatteryLevel, which a battery broadcast receiver keeps current. initViews
 * must run before any code that reads context, prefs or the views.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.battery_module;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sta.phonecleaner.appcleanbooster.masterbattry.EventLogger;
import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.batterysaver.BatterySaverController;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.BoostAlarmScheduler;

/**
 * The fragment is its own seek bar listener; initViews attaches it, so every progress change,
 * user-made or set in code, goes through onProgressChanged.
 */
public class BatterySaverSchedulerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener{

    private View rootView;
    private Context context;
    private TextView changedTextView;
    private SeekBar batterySeekBar;
    private Button toggleButton;
    /**
     * Created in initViews from the hosting activity; nearly every method reads or writes it, so
     * it is null until onCreateView has run.
     */
    PreferenceStore prefs;
    private IntentFilter batteryFilter;
    private Spinner lowProfileSpinner,recoverProfileSpinner;
    private int lowSelectedPosition;
    private int recoverSelectedPosition;
    TextView batteryLowTextView,batteryRecoverTextView;
    BatterySaverController  batteryController;
    private EventLogger analytics;
    private static String logTag = "BatterySaverSchedulerFragment";
    /**
     * Set by the spinner touch listeners and by saveProfileSelection, and cleared after a handled
     * selection. The item-selected listeners ignore any selection made while it is false, so the
     * setSelection calls in setupSpinners do not rewrite the stored profiles.
     */
    private boolean spinnerTouched = false;
    /**
     * These six flags are filled on a background thread by StatusCheckTask.doInBackground and read
     * back in onPostExecute to build the snapshot saved as "old_profile".
     */
    private boolean wifiOn;
    private boolean bluetoothOn;
    private boolean autoSyncOn;
    private boolean vibrationOn;
    private boolean brightnessOn;
    private boolean timeoutOn;
    /**
     * Last level from the battery broadcast. The same value is copied into
     * AppConstants.currentBatteryLevel, which is what the spinner listeners compare against the
     * threshold.
     */
    int level;
    String technology;
    private float temperature;
    /**
     * Profiles parsed from the "PROFILEJSON" preference. The spinner lists two built-in entries
     * first, so spinner position p from 2 upward maps to profileArray index p - 2.
     */
    private JSONArray profileArray = null;

    float voltage;

    /**
     * Fed by the ACTION_BATTERY_CHANGED registration in onCreateView. That broadcast is sticky, so the
     * last known values also arrive right after registering.
     */
    BroadcastReceiver batteryReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The extra is in tenths of a degree, so 305 becomes 30.5; the cast to float comes
                // before the division to keep the fraction.
                temperature = (float) intent.getIntExtra("temperature", 0) / 10;
                // Millivolts to volts, so 4200 becomes 4.2; when the extra is missing the default
                // 1000 gives 1.0.
                voltage = (intent.getIntExtra("voltage", 1000)) / 1000f;
                // Also published in AppConstants so the spinner listeners can pick between the low
                // and recover profiles without holding this receiver.
                level = AppConstants.currentBatteryLevel = intent.getIntExtra("level", 0);
                technology = intent.getStringExtra("technology");
            }catch (Exception e){
                AppUtils.log(logTag," broadcastreceiver Exception!!!!!!!!!!! ",AppConstants.DEBUG);
                e.printStackTrace();
            }
        }

    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView. The catch covers the case where the receiver is
        // not currently registered.
        try {
            getActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a profile JSON to the device. Each boolean key, when true, moves that feature to its
     * saving state: {"wifi":true} turns wifi off, and false turns it on. Each key is read with
     * getBoolean, so a missing or non-boolean key throws a JSONException. All steps share one try
     * block, so the first failure skips every setting after it; the exception is only logged.
     * Called from StatusCheckTask.onPostExecute with the selected or default profile.
     */
    public static void applyPowerSettings(Context context, JSONObject jsonObject) {
    AppUtils.log(logTag, "method fillSettings(JSONObject jsonObject)  ",AppConstants.DEBUG);

        try {
            WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (jsonObject.getBoolean("wifi")) {

                    wifiManager.setWifiEnabled(false);
            } else {
                    wifiManager.setWifiEnabled(true);
            }


            // getDefaultAdapter returns null on devices without bluetooth; the call below then
            // throws and the outer catch ends the method.
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


            if (jsonObject.getBoolean("blootooth")) {
                bluetoothAdapter.disable();
            } else {
                bluetoothAdapter.enable();
            }

            if (jsonObject.getBoolean("autosync")) {
                ContentResolver.setMasterSyncAutomatically(false);
            } else {
                ContentResolver.setMasterSyncAutomatically(true);
            }


            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The ringer goes through normal mode first; the mode left at the end is what counts:
            // silent when the flag is true, vibrate when it is false.
            if (jsonObject.getBoolean("vibration")) {
                Log.d("VIB"," on "+jsonObject.toString());
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else {
                Log.d("VIB"," off "+jsonObject.toString());
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }


            // Only acts when the flag is set. Brightness above 100 is capped to 100, and 100 or
            // less is kept as it is, never raised.
            if (jsonObject.getBoolean("brightness")) {

                // A brightness of 180 becomes 100; a brightness of 60 is written back as 60.
                // getInt throws SettingNotFoundException if the setting is absent, which the outer
                // catch absorbs.
                if (Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) > 100) {
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
                } else {
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
                }
            }

            // True hands the timeout to BatterySaverController; false sets a fixed 30000 ms, that
            // is 30 seconds.
            if (jsonObject.getBoolean("timeout")) {
                BatterySaverController.applySaverTimeout(context);
            }else {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
            }

            } catch(Exception e){
                AppUtils.log(logTag, "methiod fillSettings Exception!!!!!!!!!!! ",AppConstants.DEBUG);

                e.printStackTrace();
            }

        }


    /**
     * Runs when the saver is turned on. The background step only reads the current feature states.
     * The main-thread step then saves them and applies the chosen profile. The saving comes before
     * applyPowerSettings so that restoreOldSettings can later bring back the state from before the
     * profile took effect.
     */
    class StatusCheckTask extends AsyncTask<String, String, String>
    {
        /**
         * Created in onPreExecute and dismissed in onPostExecute. If creating it failed, the
         * dismiss call throws and the whole save-and-apply block is skipped.
         */
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            bluetoothOn=batteryController.isBluetoothOn(context);
            brightnessOn=batteryController.isBrightnessOn(context);
            vibrationOn=batteryController.isVibrationOn(context);
            autoSyncOn=batteryController.isAutoSyncOn(context);
            wifiOn=batteryController.isWifiOn(context);
            // The stored flag is the inverse of isTimeoutOff, so true here means the timeout was
            // not in its off state.
            timeoutOn=!batteryController.isTimeoutOff(context);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject jsonObject=new JSONObject();

            try {
                progressDialog.dismiss();
                jsonObject.put("wifi", wifiOn);
                jsonObject.put("blootooth",bluetoothOn);
                jsonObject.put("autosync", autoSyncOn);
                jsonObject.put("vibration",vibrationOn);
                jsonObject.put("brightness",brightnessOn);
                jsonObject.put("timeout",timeoutOn);
                // The keys written here are the ones restoreOldSettings reads back: "old_profile"
                // holds the booleans, and the three *_BEFORE ints hold the exact brightness,
                // ringer mode and timeout values.
                prefs.putString("old_profile", jsonObject.toString());
                prefs.putInt("BRIGHTNESS_BEFORE", Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                prefs.putInt("RINGERMODE_BEFORE",audioManager.getRingerMode());
                prefs.putInt("TIMEOUT_BEFORE",Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

                toggleButton.setText("Turn OFF “Battery Saver”");
                // The click handler already set this flag; it is set again here alongside the
                // button text once the snapshot is saved.
                prefs.putBoolean("BATTERYSAVER_ON",true);
                try {
                    // BATTERY_PROFILE_SELECTED is cleared when the saver is turned off, so on a
                    // fresh turn-on it is usually null and the default profile is applied, unless
                    // a spinner listener stored a profile in between.
                    String selectedJson = prefs.getString("BATTERY_PROFILE_SELECTED");
                    JSONObject selectedProfile;
                    if (selectedJson == null) {
                        // A malformed stored profile lands in the inner catch. Applying is then
                        // skipped, while the snapshot and the on flag stay saved.
                        selectedProfile = new JSONObject(prefs.getDefaultProfile("defaultbattery"));
                    } else {
                        selectedProfile = new JSONObject(selectedJson );
                    }
                    applyPowerSettings(context, selectedProfile);
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Checking Status..");
                progressDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

    /**
     * Must run first in onCreateView: it sets context and prefs, which almost every other method
     * uses, and it attaches the seek bar listener.
     */
    private void initViews() {
       context=getActivity();
        analytics=new EventLogger();
        prefs=new PreferenceStore(getActivity());
        batteryLowTextView =rootView.findViewById(R.id.textview_batterylow);
        batteryRecoverTextView =rootView.findViewById(R.id.textview_batteryrecover);
        TextView junkDisplayText=(TextView)rootView.findViewById(R.id.junkdisplay_status);
        changedTextView =rootView.findViewById(R.id.tvbatterychangedonseek);
        batterySeekBar=(SeekBar)rootView.findViewById(R.id.seekbarbattery);
        toggleButton=(Button)rootView.findViewById(R.id.junkclean_btn);
        lowProfileSpinner=(Spinner)rootView.findViewById(R.id.spinnerprofilelow);
        recoverProfileSpinner=(Spinner)rootView.findViewById(R.id.spinnerprofilerecover);
        batterySeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * AsyncTask results arrive on the main thread, so onPostExecute cannot run until the click
     * handler that called this has returned, after saveProfileSelection.
     */
    private void startStatusCheck() {
        new StatusCheckTask().execute();
    }

    /**
     * Copies the two spinner choices into "low_battery_profile" and "recover_battery_profile" as
     * profile JSON strings. It does not touch BATTERY_PROFILE_SELECTED.
     */
    private void saveProfileSelection() {

        String profilesJson =prefs.getString("PROFILEJSON");

        int selectedLow=lowProfileSpinner.getSelectedItemPosition();
        int selectedRecover=recoverProfileSpinner.getSelectedItemPosition();

        // Set so the item-selected listeners treat selections from here as user choices.
        spinnerTouched=true;
        lowProfileSpinner.setSelection(selectedLow);
        recoverProfileSpinner.setSelection(selectedRecover);

        // The built-in entries are stored even when "PROFILEJSON" is absent; custom entries from
        // position 2 can only be resolved in the block below, once the array is parsed.
        if(selectedLow==0) {
            prefs.putString("low_battery_profile", prefs.getDefaultProfile("defaultbattery"));
        } else if(selectedLow == 1) {
            prefs.putString("low_battery_profile",prefs.getSleepProfile("sleepbattery"));
        }

        if(selectedRecover==0) {
            prefs.putString("recover_battery_profile",prefs.getDefaultProfile("defaultbattery"));
        }else if(selectedRecover==1) {
            prefs.putString("recover_battery_profile",prefs.getSleepProfile("sleepbattery"));
        }


            // With no saved custom profiles, a position of 2 or more is left unsaved and the
            // previous value of the key remains.
            if(profilesJson != null)
            {
              try
              {
                  profileArray=new JSONArray(profilesJson);
                  if(selectedLow==0) {
                      prefs.putString("low_battery_profile", prefs.getDefaultProfile("defaultbattery"));
                  } else if(selectedLow == 1) {
                      prefs.putString("low_battery_profile",prefs.getSleepProfile("sleepbattery"));
                  } else {

                      try {
                          // Example: position 3 stores profileArray entry 1. An index past the
                          // array's end throws a JSONException, which is logged and leaves the key
                          // unchanged.
                          prefs.putString("low_battery_profile", profileArray.getJSONObject(selectedLow-2).toString());
                      }catch (JSONException e){
                          e.printStackTrace();
                      }
                  }

                  if(selectedRecover==0) {
                      prefs.putString("recover_battery_profile",prefs.getDefaultProfile("defaultbattery"));
                  }else if(selectedRecover==1) {
                      prefs.putString("recover_battery_profile",prefs.getSleepProfile("sleepbattery"));
                  } else {
                      try {
                          prefs.putString("recover_battery_profile", profileArray.getJSONObject(selectedRecover-2).toString());
                      }catch (JSONException e){
                          e.printStackTrace();
                      }
                  }
              }catch (Exception e){
                  e.printStackTrace();
              }
            }
    }

    /**
     * Undoes applyPowerSettings using the snapshot saved by StatusCheckTask. Every step is inside
     * one try block, so a missing or unparsable "old_profile", or a failing call, skips all steps
     * that follow it.
     */
    private void restoreOldSettings() {

        try {
            String oldSettingJson =prefs.getString("old_profile");
            JSONObject jsonObject=new JSONObject(oldSettingJson);

            WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Unlike applyPowerSettings, true here means the feature was on before, so the saved
            // flag is passed through as is.
            wifiManager.setWifiEnabled(jsonObject.getBoolean("wifi"));


            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


            if(jsonObject.getBoolean("blootooth")){
                bluetoothAdapter.enable();
            }else{
                bluetoothAdapter.disable();
            }

            ContentResolver.setMasterSyncAutomatically(jsonObject.getBoolean("autosync"));


            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
          // A saved vibration flag of true gives normal ringer mode with ring volume 0; otherwise
          // the exact ringer mode saved as RINGERMODE_BEFORE is set.
          if(jsonObject.getBoolean("vibration")) {
              audioManager.setRingerMode((AudioManager.RINGER_MODE_NORMAL));
              audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
          }else {
              audioManager.setRingerMode(prefs.getInt("RINGERMODE_BEFORE"));
          }


            Log.d("BSOFF","brightness = "+jsonObject.getBoolean("brightness")+" "+Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));


            // Brightness and timeout are written back only when their saved flag is true;
            // otherwise the current value stays.
            if(jsonObject.getBoolean("brightness")){
                Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, prefs.getInt("BRIGHTNESS_BEFORE"));
            }


            Log.d("BSOFF","timeout = "+jsonObject.getBoolean("timeout")+" "+Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
            if(jsonObject.getBoolean("timeout")) {
                BatterySaverController.setScreenTimeout(context,prefs.getInt("TIMEOUT_BEFORE"));
            }


        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Loads the stored seek bar value, shows the matching percent, and moves the seek bar to it.
     * Because the listener is already attached, setProgress can call onProgressChanged, which
     * stores the same value again.
     */
    private void updateFieldValues() {
        AppUtils.log(logTag, "method setValuesOnFields  ",AppConstants.DEBUG);

         int value=prefs.getInt("low_battery_value");
         // Maps seek bar progress to a battery percent: 50 gives 50 * 40 / 100 + 10 = 30, and 0
         // gives 10.
         changedTextView .setText("Switch profile when battery is less than : "+((int) ((value * 40f)/100 + 10))+"%");

          batterySeekBar.setProgress(value);
    }

    /**
     * Fills both spinners from the same list: "Default" at 0, "Battery Saver" at 1, then each
     * custom profile name from "PROFILEJSON". It restores the saved choices and attaches the touch
     * and selection listeners.
     */
    private void setupSpinners() {
    String profilesJson =prefs.getString("PROFILEJSON");

       ArrayList<String> arrayList=new ArrayList<>();
        arrayList.add("Default");
        arrayList.add("Battery Saver");
        if(profilesJson != null) {
            try {
                profileArray=new JSONArray(profilesJson);
                for (int i = 0; i <profileArray.length() ; i++) {
                    // If parsing fails partway, the names added so far stay in the list and
                    // profileArray keeps the parsed array.
                    arrayList.add(""+profileArray.getJSONObject(i).getString("name"));

                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        ArrayAdapter<String> adapter=new ArrayAdapter<String>(getActivity(),R.layout.battery_spinner_item,arrayList);
        lowProfileSpinner.setPrompt("Select Profile");
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lowProfileSpinner.setAdapter(adapter);
        recoverProfileSpinner.setAdapter(adapter);
        String lowProfileJson=prefs.getString("low_battery_profile");
        String recoverProfileJson=prefs.getString("recover_battery_profile");

        // If either saved profile is missing, the first-run default is low = Battery Saver and
        // recover = Default.
        if(lowProfileJson == null ||  recoverProfileJson==null ){
            lowProfileSpinner.setSelection(1,true);
            recoverProfileSpinner.setSelection(0,true);
        }else {
            JSONObject jsonObjectLow = null;
            JSONObject jsonObjectRec = null;
            String lowProfileName=null;
            String recProfileName=null;
            try {
                jsonObjectLow = new JSONObject(lowProfileJson);
                lowProfileName = jsonObjectLow.getString("name");

                jsonObjectRec = new JSONObject(recoverProfileJson);
                recProfileName = jsonObjectRec.getString("name");


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Matching is by name, ignoring case. If two entries share a name, the later one wins.
            // If the name could not be read it stays null, equalsIgnoreCase(null) is false, and
            // the spinner keeps position 0.
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).equalsIgnoreCase(lowProfileName)) {
                    lowProfileSpinner.setSelection(i,true);
                }

                if (arrayList.get(i).equalsIgnoreCase(recProfileName)) {
                    recoverProfileSpinner.setSelection(i,true);
                }
            }
        }
        lowProfileSpinner.getSelectedItemPosition();
        recoverProfileSpinner.getSelectedItemPosition();


    // Returning false lets the spinner still handle the touch; the listener only marks the next
    // selection as coming from the user.
    lowProfileSpinner.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            spinnerTouched=true;
            return false;
        }
    });

        recoverProfileSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                spinnerTouched=true;
                return false;
            }
        });

        lowProfileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                // Selections made in code without a prior touch are ignored, and so is any
                // selection while the saver is off. The choice is then only stored when the saver
                // is turned on.
                if (!spinnerTouched) {
                    return;
                }

                PreferenceStore preferenceStore = new PreferenceStore(context);

                if (!preferenceStore.getBoolean("BATTERYSAVER_ON")) {
                    return;
                }
                if (i == 0) {
                    prefs.putString("low_battery_profile", prefs.getDefaultProfile("defaultbattery"));
                } else if (i == 1) {
                    prefs.putString("low_battery_profile", prefs.getSleepProfile("sleepbattery"));
                } else {
                    try {
                        prefs.putString("low_battery_profile", profileArray.getJSONObject(i - 2).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Works out which profile is active now. With a stored value of 50 the threshold
                // is 30, so at 25% battery the low profile is chosen. At exactly 30% the test is
                // not strictly greater, so the recover profile is chosen.
                int seekBarValue = prefs.getInt("low_battery_value");
                int threshold = (int) ((seekBarValue * 40f) / 100 + 10);
                Log.e("AAAAAA11", "" + AppConstants.currentBatteryLevel);
                if (threshold > AppConstants.currentBatteryLevel) {
                    prefs.putString("BATTERY_PROFILE_SELECTED", prefs.getString("low_battery_profile"));
                } else {
                    prefs.putString("BATTERY_PROFILE_SELECTED", prefs.getString("recover_battery_profile"));
                }

                // Cleared so that a later selection made in code, with no touch, is ignored again.
                spinnerTouched = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                lowSelectedPosition=adapterView.getSelectedItemPosition();
            }
        });

        // Mirrors the low-profile listener for the recover spinner: same touch and saver-on
        // checks, same position mapping, and the same threshold test to refresh
        // BATTERY_PROFILE_SELECTED.
        recoverProfileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if(!spinnerTouched){
                    return;
                }
                PreferenceStore preferenceStore=new PreferenceStore(context);
                if(!preferenceStore.getBoolean("BATTERYSAVER_ON")){
                    return;
                }
                if(i==0) {
                    prefs.putString("recover_battery_profile",prefs.getDefaultProfile("defaultbattery"));
                }else if (i==1){
                    prefs.putString("recover_battery_profile",prefs.getSleepProfile("sleepbattery"));
                } else {
                    try {
                        prefs.putString("recover_battery_profile", profileArray.getJSONObject(i - 2).toString());
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                int seekBarValue = prefs.getInt("low_battery_value");
                int threshold = (int) ((seekBarValue * 40f) / 100 + 10);
                Log.e("AAAAAA22", "" + AppConstants.currentBatteryLevel);
                if (threshold > AppConstants.currentBatteryLevel) {
                    prefs.putString("BATTERY_PROFILE_SELECTED", prefs.getString("low_battery_profile"));
                } else {
                    prefs.putString("BATTERY_PROFILE_SELECTED", prefs.getString("recover_battery_profile"));
                }

                spinnerTouched = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                recoverSelectedPosition=adapterView.getSelectedItemPosition();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setHasOptionsMenu(true);
        // The order matters: initViews sets the fields used by every later step, and setupSpinners
        // must follow it because it uses prefs and the spinners.
        rootView = layoutInflater.inflate(R.layout.battery_scheduler_fragment, viewGroup, false);
        initViews();
        AppUtils.log(logTag,"onCreateView calling ",AppConstants.DEBUG);
        try {
            FreeAndroidCleaner freeAndroidCleaner=FreeAndroidCleaner.getInstance();
            freeAndroidCleaner.sendEvent("BatterySaverScheduler Screen","BatterySaverScheduler Screen","BatterySaverScheduler Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.d("BSOFF","brightness = "+Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
            Log.d("BSOFF"," timeout "+Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        } catch (Settings.SettingNotFoundException e) {
            AppUtils.log(logTag," SettingNotFoundException Exception!!!!!!!!!!! ",AppConstants.DEBUG);
            e.printStackTrace();
        }


        // The button label reflects the stored state, which lasts after this screen is closed.
        if (prefs.getBoolean("BATTERYSAVER_ON")) {
            toggleButton.setText("Turn OFF “Battery Saver”");
        } else {
            toggleButton.setText("Turn ON “Battery Saver”");
        }

        setupSpinners();
        batteryRecoverTextView.setSelected(true);
        batteryLowTextView.setSelected(true);

        // Registered each time the view is created. onDestroy() unregisters it.
        batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getActivity().registerReceiver(batteryReceiver, batteryFilter);

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.log(logTag,"Turn Battery Saver OFF/ON Calling  ",AppConstants.DEBUG);

                try {
                    // After the first click the BATTERYFIRSTTIME flag stays false.
                    if (prefs.getBoolean("BATTERYFIRSTTIME")) {
                        prefs.putBoolean("BATTERYFIRSTTIME", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    EventLogger.logEvent(context, "BATTERY_SAVER_ON/OFF_CM", "BATTERY_SAVER_ON/OFF_VISIT");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Turning off first clears the selected profile and the on flag, then restores the
                // snapshot, then cancels the alarm.
                if (prefs.getBoolean("BATTERYSAVER_ON")) {
                    toggleButton.setText("Turn ON “Battery Saver”");
                    prefs.putString("BATTERY_PROFILE_SELECTED", null);
                    prefs.putBoolean("BATTERYSAVER_ON",false);
                    restoreOldSettings();
                    new BoostAlarmScheduler().cancelAlarm(getActivity());
                } else {
                    // Turning on sets the flag before the status task starts. The task reads and
                    // applies the profile later on the main thread, after saveProfileSelection has
                    // stored both spinner choices.
                    prefs.putBoolean("BATTERYSAVER_ON",true);
                    startStatusCheck();
                    saveProfileSelection();
                    int seekBarValue=prefs.getInt("low_battery_value");
                    new BoostAlarmScheduler().scheduleAlarm(getActivity());

                }
            }
        });

        // Runs last so the seek bar and label show the stored threshold once the rest of the view
        // is set up.
        updateFieldValues();


        return rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts like the back button; other items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Shown with the same mapping as updateFieldValues: progress 75 gives 75 * 40 / 100 + 10 =
        // 40%.
        changedTextView .setText("Switch profile when battery is less than: "+ ((int) ((progress * 40f)/100 + 10))+"%");

        // The raw progress is stored, not the percent. Every change is saved, whether or not it
        // came from the user, and the spinner listeners turn it into the threshold.
        prefs.putInt("low_battery_value",progress);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }




}
