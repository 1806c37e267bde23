/*
 * Shows the battery profile chooser: two built-in radios for the default and battery saver
 * profiles, plus rows for the custom profiles stored as a JSON array under PROFILEJSON. Each
 * resume reloads that array on a background thread, fills and wires the rows, restores the stored
 * selection from BATTERY_PROFILE_SELECTED, then attaches the built-in radio listeners. When the
 * user taps a radio, applyProfile sets Wi-Fi, Bluetooth, sync, ringer, brightness and screen
 * timeout from that profile, the profile JSON is stored, and the activity finishes. If
 * BATTERYSAVER_ON is set, a confirm dialog first turns that flag off. Adding and editing pass a
 * CleanOptions and mode strings to AddProfileFragment through static fields of AppConstants.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.battery_module;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.CleanOptions;
import sta.phonecleaner.appcleanbooster.masterbattry.batterysaver.BatterySaverController;

/**
 * Also acts as the click listener for the two built-in edit icons, which setupRadioListeners
 * points at this fragment.
 */
public class ChooseProfileFragment extends Fragment implements OnClickListener {

	Button addProfileButton;

	private Context context;
	private PreferenceStore prefs;
	/**
	 * Replaced with a new list in onPreExecute, filled on the background thread, then read by row
	 * index on the UI thread; its order matches the PROFILEJSON array, so one index addresses
	 * both.
	 */
	private ArrayList<CleanOptions> profiles;

	private ProgressDialog progressDialog;
	private RadioButton defaultRadio, sleepRadio;
	private LinearLayout radioContainer;
	private ImageView editDefaultImage, editSleepImage;
	/**
	 * Set from PROFILEJSON when a custom radio is checked; applyCurrentSelection uses it when
	 * neither built-in radio is checked, and the BS2 dialog stores it.
	 */
	private JSONObject selectedProfile;
	private View rootView;
	/**
	 * Set by a touch on any radio and reset in onResume, so a check that comes from restoring the
	 * saved selection is told apart from a user tap.
	 */
	private boolean userTouched = false;
	/**
	 * Becomes true one second after onCreateView; custom radio check events before then are
	 * ignored. It is volatile because it is read from listeners.
	 */
	private volatile boolean ready = false;
	private String batteryTechnology;

	/**
	 * Written by batteryReceiver on each battery-changed broadcast.
	 */
	private float batteryVoltage;
	private int batteryLevel;
	private IntentFilter batteryFilter;
	/**
	 * onCreateView styles these texts from fixed offsets, 9 and 16, so changing the title words
	 * means changing those offsets too.
	 */
	String defaultDescription = " Default \n"
			+ " All Battery Consuming Parameters On" + "\n";
	String batterySaverDescription = " Battery Saver "+"\n"
			+ " All Battery Consuming Parameters Off" + "\n";

	private String logTag = "ChooseProfileFragment";
	/**
	 * Screen-off timeouts in milliseconds, in ascending order; nextTimeoutOption depends on that
	 * order and on the last entry being 30 minutes.
	 */
	private int[] timeoutOptions = {
			15 * 1000,
			30 * 1000,
			1 * 60 * 1000,
			2 * 60 * 1000,
			4 * 60 * 1000,
			5 * 60 * 1000,
			10 * 60 * 1000,
			30 * 60 * 1000
	};

	/**
	 * Returns the first RadioButton among the direct children, or null if there is none. A nested
	 * ViewGroup met before it has its radios unchecked rather than searched.
	 */
	private RadioButton findRadioButton(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof RadioButton) {
				return (RadioButton) child;
			}
			if (child instanceof ViewGroup) {
				uncheckRadios((ViewGroup) child);
			}
		}
		return null;
	}

	/**
	 * Walks the tree recursively, checking each radio whose text begins with the name between
	 * newlines and unchecking every other radio, so at most the matching rows stay checked.
	 */
	private void selectRadio(ViewGroup parent, String value) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton temp = (RadioButton) child;
				// Custom rows are labelled "\n" + label + "\n...", so value "Work" matches
				// "\nWork\nSettings..." but not "\nWorkday\n..."; the comparison is
				// case-sensitive.
				if (temp.getText().toString().startsWith("\n" + value + "\n")) {
					temp.setChecked(true);
				} else {
					temp.setChecked(false);
				}

			} else if (child instanceof ViewGroup) {
				selectRadio((ViewGroup) child, value);
			}
		}
	}

	/**
	 * Runs on each resume and after a delete; the rows it fills are existing children of
	 * radioContainer, shown or hidden, not views created here.
	 */
	private void loadProfiles() {
		new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
				try {
					AppUtils.log(logTag, "checkProfiles---AsyncTask---onPreExecute ", AppConstants.DEBUG);
					prepareLoading();
					// A fresh list each time, so a reload after a delete does not keep the removed
					// entries.
					profiles = new ArrayList<>();
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage("Please Wait..");
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				AppUtils.log(logTag, "checkProfiles---AsyncTask---doInBackground ", AppConstants.DEBUG);

				try {
					// Each entry's boolean keys map onto CleanOptions fields: autosync to enabled,
					// blootooth to apk, brightness to residual, timeout to logs, vibration to temp
					// and wifi to cache; the onClick handler for the built-in edit icons uses the
					// same mapping.
					String profilesJson = prefs.getString("PROFILEJSON");
					if (profilesJson != null) {
						JSONArray allProfiles = new JSONArray(profilesJson);
						// A malformed entry or a missing key throws and ends the loop, leaving
						// only the profiles parsed before it.
						for (int i = 0; i < allProfiles.length(); i++) {
							JSONObject jo = allProfiles.getJSONObject(i);
							CleanOptions co = new CleanOptions();
							co.label = jo.getString("name");
							co.enabled = jo.getBoolean("autosync");
							co.apk = jo.getBoolean("blootooth");
							co.residual = jo.getBoolean("brightness");
							co.logs = jo.getBoolean("timeout");
							co.temp = jo.getBoolean("vibration");
							co.cache = jo.getBoolean("wifi");
							profiles.add(co);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				AppUtils.log(logTag, "checkProfiles---AsyncTask---onPostExecute ", AppConstants.DEBUG);

				try {
					int index;
					// The dialog was shown in onPreExecute, so it is closed before any row work
					// can throw.
					progressDialog.dismiss();
					if (profiles != null) {
						for (index = 0; index < profiles.size(); index++) {
							// the first two rows hold the built-in Default and Battery Saver profiles
							ViewGroup vgRadio= (ViewGroup) radioContainer
									.getChildAt(index + 2);
							// The row itself is kept so a confirmed delete can hide it at once,
							// before the reload rebuilds the rows.
							View dialogView = vgRadio;
							vgRadio.setVisibility(View.VISIBLE);
							final RadioButton rb = findRadioButton(vgRadio);
							// Each custom row holds the radio, the edit button at child 1 and the
							// delete icon at child 2.
							final ImageView delete_profile = (ImageView) vgRadio
									.getChildAt(2);
							final ImageButton edit_profile = (ImageButton) vgRadio
									.getChildAt(1);
							// A final copy of the loop index for the listeners; it indexes both
							// profiles and the PROFILEJSON array.
							final int index_;
							index_ = index;

							edit_profile.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									AppConstants.editingProfile = profiles
											.get(index_);
									AppConstants.editMode = "edit";
									// A null editSource together with mode "edit" marks a custom
									// profile; the built-in edit icons set "default" or "sleep"
									// instead.
									AppConstants.editSource = null;
									FragmentTransaction fr = getActivity().getSupportFragmentManager()
											.beginTransaction();
									fr.add(
											R.id.main_layout_addprofile,
											new AddProfileFragment());
									fr.commit();
								}
							});

							rb.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View view, MotionEvent motionEvent) {
									userTouched = true;
									// Returning false lets the touch go on to toggle the radio;
									// the handler only records that a user acted.
									return false;
								}
							});
							delete_profile.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									AppUtils.log(logTag, "imgdelete---button---click_listener ", AppConstants.DEBUG);
									JSONObject prof;
									// With no stored selection this stays null, and the + "" turns
									// it into the text null for the comparison below.
									String battery_profile_selected_name = null;

									try {
										String battery_profile_selected = prefs
												.getString("BATTERY_PROFILE_SELECTED");
										if (battery_profile_selected != null) {
											prof = new JSONObject(
													battery_profile_selected);
											battery_profile_selected_name = prof
													.getString("name");
										}

										// The profile currently in use cannot be deleted; names
										// are compared ignoring case.
										if (profiles.get(index_).label
												.equalsIgnoreCase(
														battery_profile_selected_name + "")) {
											Toast.makeText(
													context,
													"Can't delete this profile as this profile is selected as your battery profile.",
													Toast.LENGTH_SHORT).show();

										} else {
											Drawable delete_ic = context
													.getResources()
													.getDrawable(android.R.drawable.ic_menu_delete);
											showConfirmDialog(
													"Delete " + profiles.get(index_).label + "?",
													"Are you sure you want to delete this profile?",
													"DP", delete_ic, dialogView, index_);
										}
									} catch (Exception e) {
									}

								}

							});

							// The label is the first line, so selectRadio can find this row by
							// name.
							String profdescription = "\n" + profiles.get(index).label
									+ "\nSettings to optimize battery your way\n";
							SpannableString styledText = new SpannableString(
									profdescription);

							// The smaller grey style starts just after the label's line: for label
							// "Work" the text starts "\nWork\n" at indices 0 to 5, so the span
							// runs from 6 to the end.
							styledText.setSpan(
									new RelativeSizeSpan((float) .8),
									profiles.get(index).label.length() + 2,
									profdescription.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							styledText.setSpan(new ForegroundColorSpan(Color
											.parseColor("#919194")),
									profiles.get(index).label.length() + 2,
									profdescription.length(), 0);
							rb.setTextColor(Color.BLACK);
							rb.setText(styledText);
							// Left unchecked here; highlightSelectedProfile checks the stored one
							// after the loop.
							rb.setChecked(false);

							rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton compoundButton,
										boolean isChecked) {
									// Only checks, not unchecks, are handled, and none before
									// ready turns true.
									if (isChecked && ready) {
										// Clears every radio in the container, this one included,
										// then checks this one again, so only one radio stays
										// checked across all rows.
										uncheckRadios(radioContainer);
										compoundButton.setChecked(true);

										String prof = prefs
												.getString("PROFILEJSON");
										if (prof != null) {
											JSONArray profs;
											try {
												profs = new JSONArray(prof);
												// Reads the stored JSON rather than the
												// CleanOptions, so the object kept and applied has
												// the original key names.
												selectedProfile = profs
														.getJSONObject(index_);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										try {
											// With Battery Saver on, a user tap opens the BS2
											// dialog; its OK stores this profile and turns the
											// saver off, while its cancel leaves the radio checked
											// but nothing stored.
											if (prefs
													.getBoolean("BATTERYSAVER_ON") && userTouched) {
												Drawable cover_ic = context
														.getResources()
														.getDrawable(
																android.R.drawable.ic_menu_delete);
												showConfirmDialog(
														"Alert!",
														"To set Battery Profile, you have to switch OFF Battery Saver. Do you want to switch OFF Battery Saver?",
														"BS2", cover_ic, dialogView, index_);
											} else {
												// Only a user tap applies, stores the selection and
												// finishes; restoring the saved check on load does
												// none of that.
												if (userTouched) {
													applyCurrentSelection();
													prefs.putString("BATTERY_PROFILE_SELECTED",
															selectedProfile
																	.toString());
													getActivity().finish();
												}

											}
										} catch (Exception e1) {

											e1.printStackTrace();
										}

									}
								}
							});
						}
						// rows past the stored profiles (left over from a delete) are hidden
						for (; index + 2 < radioContainer.getChildCount(); index++) {
							radioContainer.getChildAt(index + 2).setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On the first load the built-in radios get their listeners only after the stored
				// selection is restored, so restoring does not run them. On later loads
				// userTouched, reset in onResume, keeps them from applying, saving or finishing.
				highlightSelectedProfile();
				setupRadioListeners();

				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * A true flag means that feature is turned off or reduced: wifi and blootooth disable their
	 * radios, autosync turns off master sync, vibration sets silent instead of vibrate. Any
	 * exception ends the method, and the settings already changed stay changed.
	 */
	private void applyProfile(JSONObject profile) {

		try {
			WifiManager wim = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (profile.getBoolean("wifi")) {
				wim.setWifiEnabled(false);
			} else {
				wim.setWifiEnabled(true);
			}
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (profile.getBoolean("blootooth")) {
				mBluetoothAdapter.disable();
			} else {
				mBluetoothAdapter.enable();
			}
			if (profile.getBoolean("autosync")) {
				ContentResolver.setMasterSyncAutomatically(false);
			} else {
				ContentResolver.setMasterSyncAutomatically(true);
			}
			AudioManager audiom = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// The ringer is set to normal first and then to the target mode.
			if (profile.getBoolean("vibration")) {
				audiom.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				audiom.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			} else {
				audiom.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				audiom.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			}

			// When true, brightness above 101 is capped at 100; when false, the current value is
			// raised by a fifth and capped at 255.
			if (profile.getBoolean("brightness")) {
				if (Settings.System.getInt(getActivity().getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS) > 101) {

					android.provider.Settings.System.putInt(getActivity()
									.getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS,
							100

							);
				}
			} else {
				int currBrt = Settings.System.getInt(getActivity().getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
				// Integer math: 150 gives 180, 230 gives 276 and is capped to 255, and 7 gives 8.
				currBrt = currBrt + (currBrt * 20 / 100);
				if (currBrt > 255) {
					currBrt = 255;
				}
				android.provider.Settings.System.putInt(
						getActivity().getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS,
						currBrt);

			}
			// When true and the timeout is above 15 seconds,
			// BatterySaverController.applySaverTimeout is used; when false, the timeout steps up
			// to the next longer option.
			if (profile.getBoolean("timeout")) {
				if ((Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT)) > (15 * 1000)) {
					BatterySaverController.applySaverTimeout(context);
				}
			} else {
				int curr = Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT);
				curr = nextTimeoutOption(curr);
				android.provider.Settings.System.putInt(
						context.getContentResolver(),
						android.provider.Settings.System.SCREEN_OFF_TIMEOUT,
						curr);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before anything that reads context, prefs or the views, so onCreateView calls it
	 * right after inflating.
	 */
	private void bindViews() {
		context = getActivity();
		addProfileButton = (Button) rootView
				.findViewById(R.id.addprofile_btn);
		radioContainer = (LinearLayout) rootView
				.findViewById(R.id.radiobtncontainer);

		LinearLayout midViewLayout = (LinearLayout) rootView
				.findViewById(R.id.midviewlayout);

		defaultRadio = (RadioButton) rootView.findViewById(R.id.bettery_radiobutton_default);
		sleepRadio = (RadioButton) rootView.findViewById(R.id.bettery_radiobutton_sleep);
		// One PreferenceStore is shared by every handler in the fragment.
		prefs = new PreferenceStore(context);
		editDefaultImage = (ImageView) rootView.findViewById(R.id.imageeditdefault);
		editSleepImage = (ImageView) rootView.findViewById(R.id.imageeditsleep);

	}

	private void prepareLoading() {

	}

	/**
	 * Runs at the end of each load; on the first load this comes after the stored selection is
	 * restored.
	 */
	private void setupRadioListeners() {
		defaultRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton,
										 boolean isChecked) {
				if (isChecked) {
					uncheckRadios(radioContainer);
					compoundButton.setChecked(true);

					// Same flow as the custom radios: with the saver on, a tap asks first (BP
					// dialog); otherwise a tap applies, stores the default profile JSON and
					// finishes.
					if (prefs
							.getBoolean("BATTERYSAVER_ON") && userTouched) {
						Drawable cover_ic = context.getResources()
								.getDrawable(
										android.R.drawable.ic_menu_add);
						showConfirmDialog(
								"Alert!",
								"To set Battery Profile, you have to switch OFF Battery Saver. Do you want to switch OFF Battery Saver?",
								"BP", cover_ic, null, 0);
					} else {
						if (userTouched) {
							applyCurrentSelection();
							String def = prefs.getDefaultProfile("defaultbattery");
							prefs.putString(
									"BATTERY_PROFILE_SELECTED", def);
							getActivity().finish();
						}


					}

				}
			}
		});

		sleepRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton,
										 boolean isChecked) {
				if (isChecked) {
					// Clears all rows, this radio too, then checks it again, the same one-checked
					// rule as the other radios.
					uncheckRadios(radioContainer);
					compoundButton.setChecked(true);
					// The BS dialog's OK stores the sleep profile and turns the saver off.
					if (prefs
							.getBoolean("BATTERYSAVER_ON") && userTouched) {
						Drawable cover_ic = context.getResources().getDrawable(
								android.R.drawable.ic_menu_add);
						showConfirmDialog(
								"Alert!",
								"To set Battery Profile, you have to switch OFF Battery Saver. Do you want to switch OFF Battery Saver?",
								"BS",
								cover_ic, null, 0);
					} else {
						if (userTouched) {
							applyCurrentSelection();
							String sleep_profile = prefs.getSleepProfile("sleepbattery");
							prefs.putString(
									"BATTERY_PROFILE_SELECTED",
									sleep_profile);
							getActivity().finish();
						}

					}

				}
			}
		});

		editDefaultImage.setOnClickListener(this);
		editSleepImage.setOnClickListener(this);
	}

	/**
	 * Picks the profile from whichever radio is checked: the default radio first, then the sleep
	 * radio, then the last custom selection held in selectedProfile.
	 */
	private void applyCurrentSelection() {
		String energyProfile = null;

		JSONObject selected = null;

		if (defaultRadio.isChecked()) {
			energyProfile = prefs.getDefaultProfile("defaultbattery");
			try {
				selected = new JSONObject(energyProfile);
				applyProfile(selected);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (sleepRadio.isChecked()) {

			energyProfile = prefs.getSleepProfile("sleepbattery");
			try {
				selected = new JSONObject(energyProfile);
				applyProfile(selected);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			applyProfile(selectedProfile);
		}

	}

	/**
	 * Restores the stored selection by name: "default" and "Battery Saver", ignoring case, map to
	 * the built-in radios, and any other name goes to selectRadio.
	 */
	private void highlightSelectedProfile() {

		try {
			String energyProfile = prefs
					.getString("BATTERY_PROFILE_SELECTED");

			if (energyProfile != null) {
				JSONObject selected = null;
				selected = new JSONObject(energyProfile);
				String value = selected.getString("name");
				// The built-in names are matched ignoring case, while selectRadio matches custom
				// names with case.
				if (value.equalsIgnoreCase("default")) {
					uncheckRadios(radioContainer);
					defaultRadio.setChecked(true);
				} else if (value.equalsIgnoreCase("Battery Saver")) {
					uncheckRadios(radioContainer);
					sleepRadio.setChecked(true);
				} else {
					selectRadio(radioContainer, value);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Recursive, so radios nested inside row layouts are reached too.
	 */
	private void uncheckRadios(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof RadioButton) {
				((RadioButton) child).setChecked(false);
			} else if (child instanceof ViewGroup) {
				uncheckRadios((ViewGroup) child);
			}
		}
	}

	/**
	 * Registered in onCreateView. ACTION_BATTERY_CHANGED is a sticky broadcast, so the current
	 * state arrives right after registering.
	 */
	BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			// The extra is in millivolts and is stored in volts, so 4200 gives 4.2 and a missing
			// extra gives 1.0.
			batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE,
					1000)/ 1000f;
			// A missing level extra gives 0.
			batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			batteryTechnology = intent
					.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

		}
	};

	// returns the next longer screen timeout option: the first one, from the second on, longer than
	// the current value, so an unlisted 45000 gives 60000; the last option or more stays as it is
	private int nextTimeoutOption(int current) {
		for (int i = 0; i < timeoutOptions.length; i++) {
			// From 30 minutes up the value is returned unchanged. Below that, the last option
			// always exceeds current, so the loop returns by i = 6 and i + 1 stays inside the
			// array. Example: 30000 is not below 30000, so it steps to 60000.
			if (current >= 30 * 60 * 1000) {
				return current;
			}
			if (current < timeoutOptions[i + 1]) {
				return timeoutOptions[i + 1];
			}

		}
		return 0;
	}

	/**
	 * Shared confirm dialog; from selects the action on OK: BP, BS and BS2 turn Battery Saver off,
	 * store a profile, apply it and finish; DP deletes the custom profile at index_; BS3 clears
	 * the selection.
	 */
	private void showConfirmDialog(String title, String message, final String from,
								   Drawable icon, final View dialogView, final int index_) {
		AppUtils.log(logTag, "showCustomDialog", AppConstants.DEBUG);
		Dialog dialog = new Dialog(context);
		dialog.getWindow().getAttributes();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_success);
		dialog.setCancelable(true);
		// The back key can close it, but a touch outside cannot.
		dialog.setCanceledOnTouchOutside(false);

		// Only the delete dialog uses YES/NO labels.
		if (from.equalsIgnoreCase("DP")) {
			((TextView) dialog.findViewById(R.id.dialog_ok)).setText("YES");
			((TextView) dialog.findViewById(R.id.dialog_cancel)).setText("NO");
		}else {

			((TextView) dialog.findViewById(R.id.dialog_ok)).setText("OK");
			((TextView) dialog.findViewById(R.id.dialog_cancel))
					.setText("CANCEL");
		}

		((TextView) dialog.findViewById(R.id.dialog_description))
				.setText(message + "");

		((TextView) dialog.findViewById((R.id.dialog_title)))
				.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		((TextView) dialog.findViewById((R.id.dialog_title)))
				.setCompoundDrawablePadding(16);
		((TextView) dialog.findViewById(R.id.dialog_title))
				.setText(title + "");

		((TextView) dialog.findViewById(R.id.dialog_ok)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Any code not listed below makes OK return without dismissing.
				if (from.equalsIgnoreCase("BP")) {
					prefs.putBoolean("BATTERYSAVER_ON", false);
					String def = prefs.getDefaultProfile("defaultbattery");
					prefs.putString(
							"BATTERY_PROFILE_SELECTED", def);
				} else if (from.equalsIgnoreCase("BS")) {
					prefs.putBoolean("BATTERYSAVER_ON", false);
					String sleep_profile = prefs.getSleepProfile("sleepbattery");
					prefs.putString(
							"BATTERY_PROFILE_SELECTED",
							sleep_profile);
				} else if (from.equalsIgnoreCase("DP")) {
					// The row is hidden at once; the reload below then shows rows again for the
					// entries kept.
					dialogView.setVisibility(View.GONE);
					try {
						String prof = prefs.getString("PROFILEJSON");
						// Every stored entry whose name matches the label, ignoring case, is
						// dropped, so duplicate names go together. The rows are rebuilt right
						// after the list is stored.
						JSONArray postJson = new JSONArray(prof);
						JSONArray keptProfiles = new JSONArray();

						for (int i = 0; i < postJson.length(); i++) {
							JSONObject jo = postJson.getJSONObject(i);

							if (jo.getString("name").equalsIgnoreCase(
									profiles.get(index_).label + "")) {
								Log.d("DELETED", profiles.get(index_).label + "");
							} else {
								keptProfiles.put(postJson.getJSONObject(i));
							}
						}

						Log.d("PROFFF " + keptProfiles.length(), keptProfiles.toString()
								+ " ");
						prefs.putString("PROFILEJSON",
								keptProfiles.toString());
						Toast.makeText(context,
								"Profile deleted.",
								Toast.LENGTH_SHORT).show();
						// The reload rebuilds the rows and listeners from the shortened list and
						// restores the selection without applying it, since userTouched is not set
						// by the delete.
						loadProfiles();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					dialog.dismiss();
					return;
				} else if (from.equalsIgnoreCase("BS2")) {
					prefs.putBoolean("BATTERYSAVER_ON", false);
					prefs.putString("BATTERY_PROFILE_SELECTED",
							selectedProfile.toString());
				} else if (from.equalsIgnoreCase("BS3")) {
					// Clears the stored selection and every radio without applying anything or
					// finishing.
					prefs.putBoolean("BATTERYSAVER_ON", false);
					prefs.putString("BATTERY_PROFILE_SELECTED", null);
					uncheckRadios(radioContainer);
					dialog.dismiss();
					return;
				} else {
					return;
				}

				// Reached only by BP, BS and BS2, after the matching profile is stored, so the
				// checked radio decides which profile is applied.
				applyCurrentSelection();

				dialog.dismiss();

				getActivity().finish();

			}
		});
		((TextView) dialog.findViewById(R.id.dialog_cancel))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Only closes the dialog; the radio checked before it opened stays checked
						// while the stored selection is unchanged.
						dialog.dismiss();

						from.equalsIgnoreCase("DP");
					}
				});

		dialog.show();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();


		try {
			// Undoes the registration made in onCreateView. Unregistering a receiver that is not
			// registered throws, and that is caught here.
			getActivity().unregisterReceiver(batteryReceiver);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * Builds the view, binds fields, wires the add button, styles the built-in texts, registers
	 * the battery receiver and schedules ready; loadProfiles then runs from onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		rootView = inflater.inflate(R.layout.choose_profile_fragment, container,
				false);
		bindViews();
		try {
			// Sends an analytics event; a failure there is caught so the screen still builds.
			FreeAndroidCleaner.getInstance().sendEvent("Battery ChooseProfile Screen", "Battery ChooseProfile Screen", "Battery ChooseProfile Screen");
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		addProfileButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.log(logTag, "addprofile Button  click", AppConstants.DEBUG);

				// two built-in rows plus up to five custom profile rows
				int profile_cnt = 0;
				// Reads the first seven children, so the layout must hold at least seven rows.
				for (int i = 0; i < 7; i++) {
					View row = radioContainer.getChildAt(i);
					if (row.getVisibility() == View.VISIBLE) {
						profile_cnt++;
					}
				}

				// Example: both built-in rows and five custom rows visible gives 7, which shows
				// the limit toast; six or fewer opens an empty AddProfileFragment.
				if (profile_cnt < 7) {
					// An empty mode and a null source tell AddProfileFragment to create a new
					// profile rather than edit one.
					AppConstants.editMode = "";
					AppConstants.editSource = null;
					FragmentTransaction fr = getActivity().getSupportFragmentManager()
							.beginTransaction();
					fr.add(
							R.id.main_layout_addprofile,
							new AddProfileFragment());
					fr.commit();
				} else {
					Toast.makeText(getActivity(),
							"You can add only 5 profiles.",
							Toast.LENGTH_SHORT).show();
					return;
				}

			}
		});


		// The leading newline puts the text one index later than in defaultDescription, so "
		// Default " spans 1 to 9 and the smaller grey style runs from 9, the end of that line, to
		// defaultDescription.length(), one short of the text's end.
		Spannable styledText = new SpannableString("\n" + defaultDescription);

		styledText.setSpan(new RelativeSizeSpan((float) .8), 9,
				defaultDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#919194")), 9,
				defaultDescription.length(), 0);

		defaultRadio.setText(styledText);

		styledText = new SpannableString("\n" + batterySaverDescription);

		// " Battery Saver " spans 1 to 15, so the style starts at 16, the newline before the
		// description.
		styledText.setSpan(
				new RelativeSizeSpan((float) .8),
				16,
				batterySaverDescription.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#919194")), 16,
				batterySaverDescription.length(), 0);

		sleepRadio.setText(styledText);


		batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		getActivity().registerReceiver(batteryReceiver,
				batteryFilter);

		// Posted on the main thread; custom radio checks made in the first second, such as during
		// the first load, are ignored.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ready = true;

			}
		}, 1000);

		// The built-in radios record user touches the same way the custom rows do, returning false
		// so the radio still toggles.
		sleepRadio.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				userTouched = true;
				return false;
			}
		});

		defaultRadio.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				userTouched = true;
				return false;
			}
		});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Clears items added by other fragments or the activity before adding this screen's menu.
		menu.clear();

		inflater.inflate(R.menu.menu_profile, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * The clear item resets the stored selection; with Battery Saver on, it first asks and also
	 * turns the saver off.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_clears) {

			if (prefs.getBoolean("BATTERYSAVER_ON")) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setTitle(
						"Battery Profile !");
				builder.setMessage(
						"This will turn OFF Battery Maximizer and reset battery profile.");
				builder.setIcon(R.drawable.setting);
				builder.setPositiveButton("Ok", new

						DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								prefs.putBoolean("BATTERYSAVER_ON", false);
								prefs.putString(
										"BATTERY_PROFILE_SELECTED", null);
								uncheckRadios(radioContainer);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("Cancel", new

						DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								dialog.dismiss();
							}
						});
				builder.show();
			} else {
				// With the saver off, the selection is cleared at once without a dialog.
				prefs.putString(
						"BATTERY_PROFILE_SELECTED", null);
				uncheckRadios(radioContainer);
			}
			return true;
		} else if (id == android.R.id.home) {

			// Up navigation closes the whole activity rather than popping a fragment.
			getActivity().finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Clears userTouched before reloading so the restore during the reload cannot apply, store or
	 * finish, then refreshes context and rebuilds the rows from storage.
	 */
	@Override
	public void onResume() {
		super.onResume();
		userTouched = false;
		context = getActivity();
		loadProfiles();

		Log.d("RESUMEDD", "choose resumed");

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.imageeditdefault:
				String def = prefs.getDefaultProfile("defaultbattery");
				try {
					JSONObject defPro = new JSONObject(def);
					AppConstants.editingProfile = new CleanOptions();
					AppConstants.editingProfile.label = defPro
							.getString("name");
					AppConstants.editingProfile.cache = defPro
							.getBoolean("wifi");
					AppConstants.editingProfile.temp = defPro
							.getBoolean("vibration");
					AppConstants.editingProfile.logs = defPro
							.getBoolean("timeout");
					AppConstants.editingProfile.enabled = defPro
							.getBoolean("autosync");
					AppConstants.editingProfile.residual = defPro
							.getBoolean("brightness");
					AppConstants.editingProfile.apk = defPro
							.getBoolean("blootooth");
					AppConstants.editMode = "edit";
					// The source tells AddProfileFragment which built-in profile it is editing;
					// custom rows pass null.
					AppConstants.editSource = "default";
					FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
					fr.add(
							R.id.main_layout_addprofile,
							new AddProfileFragment());
					fr.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case R.id.imageeditsleep:
				// The sleep profile is read under the key sleepbattery and marked with source
				// "sleep".
				String sleep_profile = prefs.getSleepProfile("sleepbattery");
				try {
					JSONObject defPro = new JSONObject(
							sleep_profile);
					AppConstants.editingProfile = new CleanOptions();
					AppConstants.editingProfile.label = defPro
							.getString("name");
					AppConstants.editingProfile.cache = defPro
							.getBoolean("wifi");
					AppConstants.editingProfile.temp = defPro
							.getBoolean("vibration");
					AppConstants.editingProfile.logs = defPro
							.getBoolean("timeout");
					AppConstants.editingProfile.enabled = defPro
							.getBoolean("autosync");
					AppConstants.editingProfile.residual = defPro
							.getBoolean("brightness");
					AppConstants.editingProfile.apk = defPro
							.getBoolean("blootooth");
					AppConstants.editMode = "edit";
					AppConstants.editSource = "sleep";
					FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
					fr.add(
							R.id.main_layout_addprofile,
							new AddProfileFragment());
					fr.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}
}
