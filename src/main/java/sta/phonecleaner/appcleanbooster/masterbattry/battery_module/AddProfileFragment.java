/*
 * Builds a form of a name and six checkbox settings for a battery profile. It saves the form in
 * one of three ways: as a new entry appended to a JSON array stored under the "PROFILEJSON"
 * preference, as a rewrite of one entry in that array, or as one of two built-in profiles kept in
 * their own slots. onCreateView inflates the layout and binds the views through initViews. It then
 * reads the mode from the static AppConstants.editMode and AppConstants.editSource, and when
 * editing fills the form from AppConstants.editingProfile. The save button checks the name, picks
 * the store path, then shows ChooseProfileFragment over this form.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.battery_module;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONArray;
import org.json.JSONObject;

import sta.phonecleaner.appcleanbooster.masterbattry.BaseActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;

public class AddProfileFragment extends Fragment {

    Button saveButton;
    /**
     * Trimmed name text, read again on each save click; only the empty check uses it.
     */
    String enteredName;
    EditText nameField;
    private LinearLayout propertiesLayout;
    /**
     * servicesCheckBox is stored under the "timeout" key, and populateFields fills it from
     * editingProfile.logs.
     */
    CheckBox wifiCheckBox, bluetoothCheckBox, autosyncCheckBox, vibrationCheckBox, servicesCheckBox, brightnessCheckBox;
    View rootView;
    PreferenceStore prefs;
    /**
     * Copied from AppConstants.editSource. A non-null value means a built-in profile: "default"
     * (case ignored) selects the default slot and any other value selects the sleep slot.
     */
    private String profileType;
    /**
     * The name the profile had when editing began, set by populateFields and null for a new
     * profile. updateProfile finds the entry by it, and nameExists uses it to let a profile keep
     * its own name.
     */
    private String originalName;

    /**
     * Reads the stored array, or starts an empty one when the preference is null, then appends one
     * object built from the trimmed name and the checkboxes. The whole array is written back last,
     * so any parse or JSON error is printed and leaves the stored value unchanged.
     */
    private boolean saveNewProfile() {

        try {
            String sprofileJson = prefs.getString("PROFILEJSON");
            JSONArray jArray = null;
            if (sprofileJson != null) {
                jArray = new JSONArray(sprofileJson);
            }
            JSONObject jasonObject = new JSONObject();
            jasonObject.put("name", nameField.getText().toString().trim());
            // Values are stored as JSON booleans, which updateProfile reads back with getBoolean.
            jasonObject.put("wifi", wifiCheckBox.isChecked() == true);
            jasonObject.put("autosync", autosyncCheckBox.isChecked() == true);
            // The bluetooth key is spelled "blootooth" in every write in this class, so anything
            // reading these objects must use the same spelling.
            jasonObject.put("blootooth", bluetoothCheckBox.isChecked() == true);
            jasonObject.put("brightness", brightnessCheckBox.isChecked() == true);
            jasonObject.put("timeout", servicesCheckBox.isChecked() == true);
            jasonObject.put("vibration", vibrationCheckBox.isChecked() == true);
            String p = "W" + wifiCheckBox.isChecked() + ", AS" + autosyncCheckBox.isChecked() + ", BT" + bluetoothCheckBox.isChecked() + ", BR" + brightnessCheckBox.isChecked() + ",T" + servicesCheckBox.isChecked() + ",VB " + vibrationCheckBox.isChecked();
            if (jArray == null) {
                jArray = new JSONArray();
            }
            jArray.put(jasonObject);
            prefs.putString("PROFILEJSON", jArray.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Treats "default" and "Battery Saver" as taken in any case, so "DEFAULT" is refused.
     * Otherwise it compares the trimmed field with each stored name, ignoring case. A parse error
     * is printed and the name is reported as free.
     */
    private boolean nameExists() {
        String name = nameField.getText().toString().trim();
        if ((name.equalsIgnoreCase("default") || name.equalsIgnoreCase("Battery Saver"))) {
            return true;
        }
        try {
            String sprofileJson = prefs.getString("PROFILEJSON");
            if (sprofileJson != null) {
                JSONArray jArray = new JSONArray(sprofileJson);
                for (int e = 0; e < jArray.length(); e++) {
                    // While editing, a name equal to originalName apart from case skips the stored
                    // entries, so saving a profile under its own name passes. For example,
                    // originalName "Work" and field "work" returns false.
                    if (originalName == null || originalName.equalsIgnoreCase(name) == false) {
                        JSONObject jasonObject = jArray.getJSONObject(e);
                        String profileName = jasonObject.getString("name");
                        if (profileName.equalsIgnoreCase("" + name)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes a built-in profile as a single JSON object through putDefaultProfile or
     * putSleepProfile, not into the profile array. The only caller runs it when profileType is
     * non-null, since profileType is dereferenced directly.
     */
    private void saveProfileSettings() {
        boolean issavingdefault = (profileType).equalsIgnoreCase("default");
        try {

            if (issavingdefault) {

                JSONObject jasonObject = new JSONObject();
                // The name is stored untrimmed here, unlike in saveNewProfile and updateProfile.
                jasonObject.put("name", "" + nameField.getText().toString());
                jasonObject.put("wifi", wifiCheckBox.isChecked() == true);
                jasonObject.put("autosync", autosyncCheckBox.isChecked() == true);
                jasonObject.put("blootooth", bluetoothCheckBox.isChecked() == true);
                jasonObject.put("brightness", brightnessCheckBox.isChecked() == true);
                jasonObject.put("timeout", servicesCheckBox.isChecked() == true);
                jasonObject.put("vibration", vibrationCheckBox.isChecked() == true);
                prefs.putDefaultProfile("defaultbattery", jasonObject.toString());

            } else {

                JSONObject jasonObject = new JSONObject();
                jasonObject.put("name", "" + nameField.getText().toString());
                jasonObject.put("wifi", wifiCheckBox.isChecked() == true);
                jasonObject.put("autosync", autosyncCheckBox.isChecked() == true);
                jasonObject.put("blootooth", bluetoothCheckBox.isChecked() == true);
                jasonObject.put("brightness", brightnessCheckBox.isChecked() == true);
                jasonObject.put("timeout", servicesCheckBox.isChecked() == true);
                jasonObject.put("vibration", vibrationCheckBox.isChecked() == true);
                prefs.putSleepProfile("sleepbattery", jasonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies every stored entry, in order, into a new array and then replaces the stored string
     * with it. Each entry whose name matches originalName (case ignored) takes the form values,
     * and every other entry keeps its own. Any failure before the write, such as an entry missing
     * one of the keys, is printed and leaves the stored array unchanged.
     */
    private void updateProfile() {
        try {
            String sprofileJson = prefs.getString("PROFILEJSON");
            JSONArray jArray = null;
            JSONArray upJson = new JSONArray();
            if (sprofileJson != null) {
                jArray = new JSONArray(sprofileJson);
            }
            for (int e = 0; e < jArray.length(); e++) {
                JSONObject jasonObject = jArray.getJSONObject(e);
                String profileName = jasonObject.getString("name");
                if (profileName.equalsIgnoreCase("" + originalName)) {
                    jasonObject.put("name", "" + nameField.getText().toString().trim());
                    jasonObject.put("wifi", wifiCheckBox.isChecked() == true);
                    jasonObject.put("autosync", autosyncCheckBox.isChecked() == true);
                    jasonObject.put("blootooth", bluetoothCheckBox.isChecked() == true);
                    jasonObject.put("brightness", brightnessCheckBox.isChecked() == true);
                    jasonObject.put("timeout", servicesCheckBox.isChecked() == true);
                    jasonObject.put("vibration", vibrationCheckBox.isChecked() == true);
                } else {

                    // Writing back the values read from the same object keeps them as they were,
                    // but getBoolean fails the whole update if a key is absent or not a boolean.
                    jasonObject.put("name", "" + jasonObject.getString("name"));
                    jasonObject.put("wifi", jasonObject.getBoolean("wifi") == true);
                    jasonObject.put("autosync", jasonObject.getBoolean("autosync") == true);
                    jasonObject.put("blootooth", jasonObject.getBoolean("blootooth") == true);
                    jasonObject.put("brightness", jasonObject.getBoolean("brightness") == true);
                    jasonObject.put("timeout", jasonObject.getBoolean("timeout") == true);
                    jasonObject.put("vibration", jasonObject.getBoolean("vibration") == true);
                }

                if (jArray == null) {
                    jArray = new JSONArray();
                }
                upJson.put(jasonObject);

            }
            prefs.putString("PROFILEJSON", upJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before every other helper, since they all use these view fields and prefs;
     * onCreateView calls it right after inflating.
     */
    private void initViews() {
        nameField = (EditText) rootView.findViewById(R.id.username_editText1);
        saveButton = (Button) rootView.findViewById(R.id.btn_addprofile);
        wifiCheckBox = (CheckBox) rootView.findViewById(R.id.chbx_wifi);
        bluetoothCheckBox = (CheckBox) rootView.findViewById(R.id.chbx_bluetooth);
        autosyncCheckBox = (CheckBox) rootView.findViewById(R.id.chbx_autosync);
        vibrationCheckBox = (CheckBox) rootView.findViewById(R.id.chbx_vibration);
        servicesCheckBox = (CheckBox) rootView.findViewById(R.id.chbx_services);
        brightnessCheckBox = (CheckBox) rootView.findViewById(R.id.chbx_brightness);
        prefs = new PreferenceStore(getActivity());
        propertiesLayout = (LinearLayout) rootView.findViewById(R.id.layoutproperties);
    }


    /**
     * Reads the active profile, stored as a JSON object under "BATTERY_PROFILE_SELECTED". If its
     * name matches the name field, case ignored, it disables the name, relabels the button "OK"
     * and stops all six checkboxes taking clicks or focus. It runs last in onCreateView, so the
     * field already holds the name populateFields set.
     */
    private void lockFieldsIfSelected() {
        try {
            String sSelectedProfile = prefs.getString("BATTERY_PROFILE_SELECTED");
            if (sSelectedProfile != null) {
                JSONObject jasonObject = new JSONObject(sSelectedProfile);
                String profileName = jasonObject.getString("name");
                // Example: with "Night" selected, editing "night" locks the form, and Save still
                // runs the edit path with the values as loaded.
                if (nameField.getText().toString().equalsIgnoreCase("" + profileName)) {
                    nameField.setEnabled(false);
                    saveButton.setText("OK");
                    wifiCheckBox.setClickable(false);
                    wifiCheckBox.setFocusable(false);
                    autosyncCheckBox.setClickable(false);
                    autosyncCheckBox.setFocusable(false);
                    bluetoothCheckBox.setClickable(false);
                    bluetoothCheckBox.setFocusable(false);
                    brightnessCheckBox.setClickable(false);
                    brightnessCheckBox.setFocusable(false);
                    servicesCheckBox.setClickable(false);
                    servicesCheckBox.setFocusable(false);
                    vibrationCheckBox.setClickable(false);
                    vibrationCheckBox.setFocusable(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds rather than replaces, so this form stays in the container under the list; the commit is
     * scheduled, not run at once.
     */
    private void showListFragment() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.main_layout_addprofile, new ChooseProfileFragment());
        transaction.commit();
    }

    /**
     * Fills the form from AppConstants.editingProfile, which must be non-null. It maps label to
     * the name, cache to wifi, enabled to autosync, apk to bluetooth, residual to brightness and
     * temp to vibration, and records originalName.
     */
    private void populateFields() {
        // Concatenating with "" turns a null label into the text "null" instead of throwing.
        originalName = "" + AppConstants.editingProfile.label;
        nameField.setText("" + AppConstants.editingProfile.label);
        wifiCheckBox.setChecked(AppConstants.editingProfile.cache);
        autosyncCheckBox.setChecked(AppConstants.editingProfile.enabled);
        bluetoothCheckBox.setChecked(AppConstants.editingProfile.apk);
        brightnessCheckBox.setChecked(AppConstants.editingProfile.residual);
        servicesCheckBox.setChecked(AppConstants.editingProfile.logs);
        vibrationCheckBox.setChecked(AppConstants.editingProfile.temp);
        // A non-null profileType marks a built-in profile: its name stays, its settings can be
        // changed and are saved by saveProfileSettings.
        if (profileType != null) {
            nameField.setEnabled(false);
            saveButton.setText("OK");
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.add_profile_fragment, container, false);
        initViews();
        try {
            // An analytics failure is printed and does not stop the screen from being set up.
            FreeAndroidCleaner.getInstance().sendEvent("AddProfile Battery Screen", "AddProfile Battery Screen", "AddProfile Battery Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must be read before populateFields, which checks it to lock the name.
        profileType = AppConstants.editSource;
        LinearLayout.LayoutParams params;
        // On API 23 and up, the properties block gets 62 percent of the screen height in integer
        // pixels. For example, 1920 gives 1920 * 62 / 100 = 1190. The cast requires the block's
        // parent to be a LinearLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            params = (LinearLayout.LayoutParams) propertiesLayout.getLayoutParams();
            params.height = BaseActivity.displayMetrics.heightPixels * 62 / 100;
            propertiesLayout.setLayoutParams(params);
        }

        // Only "edit" (any case) fills the form; a null or other mode leaves it blank for a new
        // profile.
        String type = AppConstants.editMode;
        if (type != null) {
            if (type.equalsIgnoreCase("edit")) {
                saveButton.setText("EDIT PROFILE");
                populateFields();
            }
        }

        nameField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the window's soft input mode makes the keyboard appear when the name is
                // tapped.
                getActivity().getWindow()
                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredName = nameField.getText().toString().trim();

                // An empty name only shows a toast. In edit mode, a built-in profile skips the
                // name check because its name cannot change, and a custom profile is updated only
                // if the name is free. Any other mode appends a new profile if the name is free.
                // Each save then shows the list, and a taken name only shows a toast with the raw
                // field text.
                if (!enteredName.trim().equals("")) {

                    String editProfile = AppConstants.editMode;
                    if (editProfile != null) {
                        if (editProfile.equalsIgnoreCase("edit")) {
                            if (profileType != null) {
                                saveProfileSettings();
                                showListFragment();
                            } else if (!nameExists()) {
                                updateProfile();
                                showListFragment();
                            } else
                                Toast.makeText(getActivity(), nameField.getText() + " already exists.", Toast.LENGTH_SHORT).show();
                        } else if (!nameExists()) {
                            saveNewProfile();
                            showListFragment();
                        } else {
                            Toast.makeText(getActivity(), nameField.getText() + " already exists.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (!nameExists()) {
                        saveNewProfile();
                        showListFragment();
                    } else {
                        Toast.makeText(getActivity(), nameField.getText() + " already exists.", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(getActivity(), "Profile name cannot be empty.", Toast.LENGTH_SHORT).show();

            }
        });

        // lock the fields if this profile is the selected one
        lockFieldsIfSelected();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().getApplicationContext();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the clears action while this form is shown; findItem returns null if the menu
        // lacks that item, so the host menu must contain it.
        menu.findItem(R.id.action_clears).setVisible(false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves like the back button.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
