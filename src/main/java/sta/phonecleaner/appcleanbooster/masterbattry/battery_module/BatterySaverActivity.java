/*
 * Shows live battery status (level, temperature, capacity and an estimated remaining usage time)
 * and links to the profile and saver screens. A BroadcastReceiver is registered in onResume and
 * removed in onDestroy. It fills the text views, calls updateRemainingTime, and then starts either
 * a charging background transition or a level-based one through updateBatteryColor. colorState is
 * shared between these so that a level transition runs once until charging resets it. onResume
 * also loads the saved profile name and saver flag on a background task and shows the
 * write-settings switch while that permission is missing. Card taps open BatteryHomeScreen with a
 * TYPE extra.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.battery_module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import org.json.JSONException;
import org.json.JSONObject;

import sta.phonecleaner.appcleanbooster.masterbattry.EventLogger;
import sta.phonecleaner.appcleanbooster.masterbattry.HomeActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.FontScaler;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.batterysaver.BatterySaverController;

public class BatterySaverActivity extends AppCompatActivity implements View.OnClickListener {

    TextView saverStatusView;
    TextView profileNameView;
    TextView usageTimeView;
    TextView temperatureView;
    TextView capacityView;
    TextView levelView;
    Context context;
    Toolbar toolbar;
    /**
     * Bound to R.id.switch_wifi but used only to reopen the system write-settings screen; it is
     * visible only while that permission is missing.
     */
    SwitchCompat permissionSwitch;
    /**
     * Pixel height of the default display, set by initScreenMetrics; applyFonts derives text sizes
     * from it, so it must be filled first.
     */
    private int screenHeight;
    EventLogger eventTracker;
    /**
     * True when the launching intent carries REDIRECTNOTI; it changes what onBackPressed does.
     */
    private boolean fromNotification;
    /**
     * A value of 0 lets updateBatteryColor start a level transition; it sets 1 afterwards so later
     * broadcasts skip it at any level. Charging and onDestroy put it back to 0.
     */
    private int colorState = 0;
    private String tag = "BatterySaverActivity";
    CardView cardBatteryProfile, cardBatterySaver, cardCustomBatterySaver;

    /**
     * Runs for each ACTION_BATTERY_CHANGED broadcast while registered; because that broadcast is
     * sticky, registering in onResume delivers the current state at once.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int iconSmall = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            boolean present = intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            String technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            // The extra is in tenths of a degree Celsius and integer division truncates, so 315
            // becomes 31 and shows "31°C".
            temperature /= 10;
            temperatureView.setText(temperature + "\u00B0C");
            // Capacity is re-read on every broadcast and truncated to whole mAh for display.
            int mAh = (int) AppUtils.getBatteryCapacity(context);
            capacityView.setText(mAh + " mAh");
            levelView.setText(level + "");
            try {
                levelView.setText(level + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The raw EXTRA_LEVEL value is used as a percentage here and in updateBatteryColor,
            // without dividing by scale.
            updateRemainingTime(level);
            // Any nonzero plugged value counts as charging. The green transition restarts on every
            // broadcast, and colorState returns to 0 so that a level colour is chosen again after
            // unplugging.
            if (plugged != 0)
            {
                colorState = 0;
                RelativeLayout i = (RelativeLayout) findViewById(R.id.content_battery_saver);
                i.setBackgroundResource(R.drawable.translate_b2g);
                toolbar.setBackgroundResource(R.drawable.translate_b2g);
                // The background resource must be set before these casts; the casts expect the
                // translate_ drawables to inflate as TransitionDrawable, and startTransition(2000)
                // fades between their layers over two seconds.
                TransitionDrawable background = (TransitionDrawable) i.getBackground();
                TransitionDrawable background1 = (TransitionDrawable) toolbar.getBackground();
                background.startTransition(2000);
                background1.startTransition(2000);
            } else {
                updateBatteryColor(level);
            }
        }
    };

    /**
     * Reads the default display metrics so that screenHeight is ready for applyFonts.
     */
    private void initScreenMetrics()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        this.screenHeight = metrics.heightPixels;
        int width = metrics.widthPixels;
    }

    /**
     * Sizes the level text and its two symbol views in pixels from 20 %, 8 % and 5 % of
     * screenHeight, each passed through FontScaler with the level view's typeface. With a 1920 px
     * screen the targets are 384, 153 (integer division) and 96.
     */
    private void applyFonts()
    {
        AppUtils.log(tag, "method setfont ", AppConstants.DEBUG);
        Typeface tf = levelView.getTypeface();
        levelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScaler.fitTextSize(tf, 20 * this.screenHeight / 100));
        TextView mAhText = (TextView) findViewById(R.id.symboltext);
        mAhText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScaler.fitTextSize(tf, 8 * this.screenHeight / 100));
        TextView percentText = (TextView) findViewById(R.id.symbol);
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScaler.fitTextSize(tf, 5*screenHeight/100));
    }

    /**
     * Estimates usage time as capacity / 350 minutes per percent times the level, then subtracts a
     * percentage for each draining setting. With 3500 mAh, level 50, Wi-Fi and Bluetooth on: 10 ×
     * 50 = 500 minutes, minus 9 % (45) gives 455, shown as "7h 35m".
     */
    private void updateRemainingTime(int level)
    {
        AppUtils.log(tag, "method Calculate_Remaininig_Hours ", AppConstants.DEBUG);
        double minutesPerPercent = AppUtils.getBatteryCapacity(this) / 350.0;
        // Percentage of the remaining time lost to settings that drain the battery
        int removalPerc = 0;
        if (BatterySaverController.isWifiOn(this))
            removalPerc = 5;
        if (BatterySaverController.isBluetoothOn(this))
            removalPerc += 4;
        // Mobile data and GPS share a single 10 % penalty, so having both on still adds only 10.
        if (BatterySaverController.isMobileDataOn(this) || BatterySaverController.isGpsOn(this))
            removalPerc += 10;
        if (!BatterySaverController.isAutoBrightnessOn(this))
            removalPerc += 6;
        if (BatterySaverController.isAutoSyncOn(this))
            removalPerc += 5;
        if (BatterySaverController.isHotspotOn(this))
            removalPerc += 15;
        double totalRemainingMins;
        double baseMinutes;
        // Any penalty takes the double path, which splits hours and minutes from the reduced
        // total; otherwise the plain estimate is used.
        if (removalPerc > 0)
        {
        baseMinutes = minutesPerPercent*level;
        totalRemainingMins = baseMinutes - ((baseMinutes / 100.0) * removalPerc);
        usageTimeView.setText((int) (totalRemainingMins / 60.0) + "h " + (int) (totalRemainingMins % 60.0) + "m");
        }
        else
        {
            // Without penalties the minutes are truncated to int before splitting, so 500 minutes
            // shows "8h 20m".
            baseMinutes = ((float) minutesPerPercent * level);
            usageTimeView.setText(((int) baseMinutes) / 60 + "h " + ((int) baseMinutes) % 60 + "m");
        }
    }

    /**
     * Picks a transition from the level: red for 1–20, orange for 21–50, the b2b drawable for
     * 51–80 and green for 80–100. Checks run in order, so 80 takes the third branch. Level 0
     * matches no branch and leaves colorState at 0.
     */
    private void updateBatteryColor(int level)
    {
        if (colorState == 0) {
            AppUtils.log(tag, "method changeColorBattery ", AppConstants.DEBUG);
            if (level > 0 && level <= 20) {
                // Set before starting the transition so that the next broadcast does not restart
                // it.
                colorState = 1;
                RelativeLayout i = (RelativeLayout) findViewById(R.id.content_battery_saver);
                i.setBackgroundResource(R.drawable.translate_b2r);
                toolbar.setBackgroundResource(R.drawable.translate_b2r);
                TransitionDrawable background = (TransitionDrawable) i.getBackground();

                TransitionDrawable background1 = (TransitionDrawable) toolbar.getBackground();
                background.startTransition(2000);
                background1.startTransition(2000);
                return;
            }
            if (level > 20 && level <= 50) {
                colorState = 1;
                RelativeLayout i = (RelativeLayout) findViewById(R.id.content_battery_saver);
                i.setBackgroundResource(R.drawable.translate_b2o);
                toolbar.setBackgroundResource(R.drawable.translate_b2o);
                TransitionDrawable background = (TransitionDrawable) i.getBackground();
                TransitionDrawable background1 = (TransitionDrawable) toolbar.getBackground();
                background.startTransition(2000);
                background1.startTransition(2000);
                return;
            }
            if (level > 50 && level <= 80) {
                colorState = 1;
                RelativeLayout i = (RelativeLayout) findViewById(R.id.content_battery_saver);
                i.setBackgroundResource(R.drawable.translate_b2b);
                toolbar.setBackgroundResource(R.drawable.translate_b2b);
                TransitionDrawable background = (TransitionDrawable) i.getBackground();

                TransitionDrawable background1 = (TransitionDrawable) toolbar.getBackground();
                background.startTransition(2000);
                background1.startTransition(2000);
                return;
            }
            if (level >= 80 && level <= 100) {
                colorState = 1;
                RelativeLayout i = (RelativeLayout) findViewById(R.id.content_battery_saver);
                i.setBackgroundResource(R.drawable.translate_b2g);
                toolbar.setBackgroundResource(R.drawable.translate_b2g);
                TransitionDrawable background = (TransitionDrawable) i.getBackground();
                TransitionDrawable background1 = (TransitionDrawable) toolbar.getBackground();
                background.startTransition(2000);
                background1.startTransition(2000);
                return;
            }
        }
    }

    /**
     * Must run before applyFonts and before any broadcast arrives, since both use these fields;
     * the three cards and the usage-time row all route taps to onClick.
     */
    private void bindViews()
    {
        profileNameView = (TextView)findViewById(R.id.tvbatteryprofile);
        saverStatusView = (TextView)findViewById(R.id.tvbatterysaver);
        TextView batteryCustomSaverTextView = (TextView) findViewById(R.id.tvbatterycustomsaver);
        usageTimeView = (TextView)findViewById(R.id.tvbattery_usagetime);
        temperatureView = (TextView)findViewById(R.id.tvbattery_temprature);
        capacityView = (TextView)findViewById(R.id.tvbattery_batteryvoltage);
        levelView = (TextView)findViewById(R.id.battery_level);
        permissionSwitch = findViewById(R.id.switch_wifi);

        cardBatteryProfile = (CardView) findViewById(R.id.card_battery_profile);
        cardBatterySaver = (CardView) findViewById(R.id.card_battery_saver);
        cardCustomBatterySaver = findViewById(R.id.card_custom_battery_saver);
        cardBatteryProfile.setOnClickListener(this);
        cardBatterySaver.setOnClickListener(this);
        cardCustomBatterySaver.setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_usage_time)).setOnClickListener(this);
    }

    /**
     * A missing REDIRECTNOTI extra defaults to false, which gives normal back behaviour.
     */
    private void readIntentExtras()
    {
        Intent intent = this.getIntent();
        this.fromNotification = intent.getBooleanExtra("REDIRECTNOTI", false);
    }

    @Override
    public void onBackPressed()
    {
        // Opened from a notification, the screen finishes and starts HomeActivity instead of
        // returning to whatever was beneath it.
        if (this.fromNotification) {
            AppUtils.log(tag, "onBackPressed------fromNotification", AppConstants.DEBUG);
            this.finish();
            Intent localIntent = new Intent(this.context, HomeActivity.class);
            this.startActivity(localIntent);
        } else {
            AppUtils.log(tag, "onBackPressed Simple ", AppConstants.DEBUG);
            super.onBackPressed();
        }
    }

    /**
     * Each card case logs an event (failures are only printed), checks the write-settings
     * permission, then sets the TYPE value sent to BatteryHomeScreen. The intent is built up front
     * but started only when a card case breaks out of the switch.
     */
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        Intent intent = new Intent(getApplicationContext(), BatteryHomeScreen.class);
        String type = "";
        switch (id) {
            case R.id.card_battery_profile:
                try {
                    AppUtils.log(tag, "card_battery_profile click listener ", AppConstants.DEBUG);
                    EventLogger.logEvent(context, "BATTERY_PROFILE_CM", "BATTERY_PROFILE_VISIT");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Settings.System.canWrite exists from API 23. Without the permission, a toast is
                // shown and no screen opens.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
                    Toast.makeText(this, "Please toggle ON 'write' permissions.", Toast.LENGTH_SHORT).show();
                    return;
                }
                type = "CHOOSE_BATTERY_PROFILE";
                break;
            case R.id.card_battery_saver:
                try {
                    AppUtils.log(tag, "card_battery_saver click listener ", AppConstants.DEBUG);
                    EventLogger.logEvent(context, "BATTERY_SAVER_CM", "BATTERY_SAVER_VISIT");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
                    Toast.makeText(this, "Please toggle ON 'write' permissions.", Toast.LENGTH_SHORT).show();
                    return;
                }

                type = "BATTERY_SAVER";
                break;
            case R.id.card_custom_battery_saver:
                try {
                    AppUtils.log(tag, "card_custom_battery_saver click listener ", AppConstants.DEBUG);
                    EventLogger.logEvent(context, "CUSTOM_BATTERY_SAVER_CM", "CUSTOM_sBATTERY_SAVER_VISIT");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
                    Toast.makeText(this, "Please toggle ON 'write' permissions.", Toast.LENGTH_SHORT).show();
                    return;
                }

                type = "BATTERY_CUSTOM_SAVER";
                break;
            // The usage-time row takes the click but opens nothing.
            case R.id.linear_usage_time:
                return;
            default:
                return;
        }
        // Reached only from the three card cases, each of which has set type.
        intent.putExtra("TYPE", type);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // context must be set before the permission checks below and before the receiver and
        // background task use it.
        context = this;
        eventTracker = new EventLogger();
        bindViews();
        readIntentExtras();
        // initScreenMetrics must precede applyFonts, which divides screenHeight; bindViews must
        // precede both, since applyFonts reads levelView.
        initScreenMetrics();
        applyFonts();

        // On first creation without write-settings permission, the system screen for this package
        // opens immediately and the switch is shown as a way back to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
                permissionSwitch.setVisibility(View.VISIBLE);
            }
        }

       // Only turning the switch on does anything; onResume unchecks it while the permission is
       // still missing, so it can be toggled again.
       permissionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if(isChecked)
                {
                    AppUtils.log(tag, "switchBtn click for permission ", AppConstants.DEBUG);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(context)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + context.getPackageName()));
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Unregistering inside try/catch covers the case where the receiver is not registered, which
     * makes unregisterReceiver throw.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Resetting this lets a new level transition start if the instance is reused.
        colorState = 0;
        try {
            unregisterReceiver(this.batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, is treated as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try {
            // The receiver is registered on each resume, so the screen refreshes right after
            // returning from another activity or the settings screen.
            registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the stored profile JSON off the main thread; onPostExecute then updates the
        // profile and saver labels on the main thread.
        new AsyncTask<String, String, String>()
        {
            @Override
            protected String doInBackground(String... params)
            {
                if (context == null)
                    context = BatterySaverActivity.this;
                String json = new PreferenceStore(context).getString("BATTERY_PROFILE_SELECTED");
                Log.e("AAAAAAAAA doinbackgrond", "" + json);
                String name = null;
                // When no profile has been saved, the label shows "Select".
                if (json == null)
                    return "Select";
                try {
                    JSONObject obj = new JSONObject(json);
                    name = obj.getString("name");
                    Log.e("AAAAAAAAA", "" + name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If parsing fails, name stays null, and the label shows "null" because
                // onPostExecute prefixes it with an empty string.
                return name;
            }

            @Override
            protected void onPostExecute(String result)
            {
                Log.e("AAAAAAA!!!!!!POSTEXCT", "" + new PreferenceStore(context).getString("BATTERY_PROFILE_SELECTED"));
                Log.e("AAAAAAA******POSTEXCT", "" + result);
                profileNameView.setText("" + result);
                // The BATTERYSAVER_ON preference alone decides the On/Off text.
                if (new PreferenceStore(context).getBoolean("BATTERYSAVER_ON")) {
                    saverStatusView.setText("On");
                } else {
                    saverStatusView.setText("Off");
                }
                super.onPostExecute(result);
            }
        }.execute();

        // Re-checked on every resume so that the switch hides once the user grants the permission
        // in system settings, and resets to unchecked if they did not.
        if (permissionSwitch != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!Settings.System.canWrite(context)) {
                permissionSwitch.setVisibility(View.VISIBLE);
                permissionSwitch.setChecked(false);
            } else
                permissionSwitch.setVisibility(View.GONE);
        }
    }
}
