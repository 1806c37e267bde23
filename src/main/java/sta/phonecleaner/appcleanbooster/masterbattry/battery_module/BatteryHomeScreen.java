/*
 * Shows live battery details above a fragment container that hosts one of three battery screens.
 * onCreate registers a receiver for the sticky battery-changed broadcast. Each broadcast writes
 * level, temperature and capacity into the header, recomputes an estimated usage time through
 * updateRemainingTime, and may start a colour transition on the header and toolbar backgrounds.
 * The launching intent's "TYPE" extra picks which fragment is added and what the toolbar title
 * says. A back stack listener finishes the activity once the back stack empties, and onDestroy
 * unregisters the receiver and resets the transition flag.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.battery_module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import sta.phonecleaner.appcleanbooster.masterbattry.BaseActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.FontScaler;
import sta.phonecleaner.appcleanbooster.masterbattry.batterysaver.BatterySaverController;

public class BatteryHomeScreen extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    private TextView levelText, temperatureText, capacityText, usageTimeText, levelUnitText, battText;
    String type = "" ;
    /**
     * Stays 0 until an on-battery colour transition has started, then becomes 1 so later unplugged
     * broadcasts do not restart it; onDestroy sets it back to 0.
     */
    private int transitionStarted = 0;
    private String tag =  BatteryHomeScreen.class.getSimpleName();

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            intent.getIntExtra("icon-small", 0);
            intent.getIntExtra("health", 0);
            int plugType = intent.getIntExtra("plugged", 0);
            int level = intent.getIntExtra("level", 0);
            int temperature = intent.getIntExtra("temperature", 0);
            intent.getIntExtra("voltage", 0);
            // The temperature extra is in tenths of a degree Celsius, and integer division
            // truncates, so 287 becomes 28.
            int temperatureVal = temperature / 10;
            try {
                levelText.setText("" + level);
                temperatureText.setText(temperatureVal + "°C");
                int capacity = (int) AppUtils.getBatteryCapacity(context);
                capacityText.setText(capacity + " mAh");


                // Runs on every broadcast, before the plug check, so the usage estimate refreshes
                // even when the early return below skips the background work.
                updateRemainingTime(level);

                // A "plugged" value of 0 means the device runs on battery; any nonzero value means
                // a power source is attached.
                if (plugType == 0) {
                    // After one transition has started while unplugged, later broadcasts leave the
                    // background alone; the texts above are already updated.
                    if (transitionStarted != 0) {
                        return;

                    } else {


                        // Levels 1–20, 21–50, 51–80 and 81–100 each pick a different transition
                        // drawable. A level of 0 or above 100 matches no band and leaves the flag
                        // at 0, so the next broadcast tries again.
                        if (level > 0 && level <= 20) {
                            transitionStarted = 1;

                            ((RelativeLayout) findViewById(R.id.battey_top_layer))
                                    .setBackgroundResource(R.drawable.translate_b2r);
                            // Casting the backgrounds to TransitionDrawable requires these
                            // drawable resources to be transition drawables. Any failure lands in
                            // the catch below.
                            toolbar.setBackgroundResource(R.drawable.translate_b2r);
                            ((TransitionDrawable) ((RelativeLayout) findViewById(R.id.battey_top_layer))
                                    .getBackground()).startTransition(2000);
                            ((TransitionDrawable) toolbar.getBackground()).startTransition(2000);

                        } else if (level > 20 && level <= 50) {
                            transitionStarted = 1;
                            ((RelativeLayout) findViewById(R.id.battey_top_layer))
                                    .setBackgroundResource(R.drawable.translate_b2o);
                            toolbar.setBackgroundResource(R.drawable.translate_b2o);
                            ((TransitionDrawable) ((RelativeLayout) findViewById(R.id.battey_top_layer))
                                    .getBackground()).startTransition(2000);
                            ((TransitionDrawable) toolbar.getBackground()).startTransition(2000);


                        } else if (level > 50 && level <= 80) {
                            transitionStarted = 1;

                            ((RelativeLayout) findViewById(R.id.battey_top_layer))
                                    .setBackgroundResource(R.drawable.translate_b2b);
                            toolbar.setBackgroundResource(R.drawable.translate_b2b);
                            ((TransitionDrawable) ((RelativeLayout) findViewById(R.id.battey_top_layer))
                                    .getBackground()).startTransition(2000);
                            ((TransitionDrawable) toolbar.getBackground()).startTransition(2000);
                        } else if (level > 80 && level <= 100) {
                            transitionStarted = 1;

                            ((RelativeLayout) findViewById(R.id.battey_top_layer))
                                    .setBackgroundResource(R.drawable.translate_b2g);
                            toolbar.setBackgroundResource(R.drawable.translate_b2g);
                            ((TransitionDrawable) ((RelativeLayout) findViewById(R.id.battey_top_layer))
                                    .getBackground()).startTransition(2000);
                            ((TransitionDrawable) toolbar.getBackground()).startTransition(2000);
                        }
                    }

                } else {
                    ((RelativeLayout) findViewById(R.id.battey_top_layer))
                            .setBackgroundResource(R.drawable.translate_b2g);
                    // While plugged in, the green transition is set and restarted on every
                    // broadcast, and transitionStarted is not changed.
                    toolbar.setBackgroundResource(R.drawable.translate_b2g);
                    ((TransitionDrawable) ((RelativeLayout) findViewById(R.id.battey_top_layer))
                            .getBackground()).startTransition(2000);
                    ((TransitionDrawable) toolbar.getBackground()).startTransition(2000);
                }
            } catch (Exception e) {
                // Any exception is printed and the rest of that update is skipped; the next
                // broadcast starts again from the top.
                e.printStackTrace();
            }
        }
    };

    /**
     * Estimates remaining usage as level times minutes-per-percent. When features are draining
     * power, it then removes a summed percentage penalty.
     */
    private void updateRemainingTime(int level) {
        AppUtils.log(tag, "calculateRemaininigHours", AppConstants.DEBUG);

        double capacity = AppUtils.getBatteryCapacity(this);
        Log.e("capp", "" + capacity);
        // With a capacity of 3500 mAh this gives 10 minutes per percent; a capacity of 0 makes
        // every estimate "0h 0m".
        double minutesPerPercent = capacity / 350;
        String text;

        // Percentage of usage time lost to features that are currently draining the battery
        int removalPerc = 0;
        if (BatterySaverController.isWifiOn(this))
            removalPerc += 5;

        if (BatterySaverController.isBluetoothOn(this))
            removalPerc += 4;
        // Mobile data and GPS share one 10% penalty, counted once even when both are on. The
        // largest possible total is 5+4+10+6+5+15 = 45%.
        if ((BatterySaverController.isMobileDataOn(this) || (BatterySaverController.isGpsOn(this))))
            removalPerc += 10;

        // This penalty applies when automatic brightness is off, not when it is on.
        if (!BatterySaverController.isAutoBrightnessOn(this))
            removalPerc += 6;

        if (BatterySaverController.isAutoSyncOn(this))
            removalPerc += 5;

        if (BatterySaverController.isHotspotOn(this))
            removalPerc += 15;

        if (removalPerc > 0) {

            // At level 50 with 10 minutes per percent this is 500; a 15% penalty removes 75,
            // leaving 425, which is shown as "7h 5m".
            double tempResult = (((double) level * minutesPerPercent));

            double loss = tempResult / 100 * removalPerc;

            tempResult = tempResult - loss;
            int hrsLeft = (int) (tempResult / 60);
            // The modulo works on a double, so fractional minutes survive until the int cast
            // truncates them.
            int minsLeft = (int) (tempResult % 60);

            usageTimeText.setText(hrsLeft + "h " + minsLeft + "m");
        } else {
            // With no penalty, level 50 at 10 minutes per percent gives 500 minutes, shown as "8h
            // 20m".
            int minuteLeft = (int) ((float) minutesPerPercent * level);
            text = (minuteLeft / 60 + "h " + minuteLeft % 60 + "m");
            usageTimeText.setText(text);
        }
    }

    private FragmentManager.OnBackStackChangedListener createBackStackListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager != null) {
                    int stackEntryCount = fragmentManager.getBackStackEntryCount();

                    // An empty back stack means the last stacked screen was popped, so the
                    // activity closes instead of showing the base fragment.
                    if (stackEntryCount == 0) {
                        finish();
                        return;
                    }

                    // The top fragment is the last one in the fragment list; the first screen is
                    // added without a back stack entry, so the entry count does not index it.
                    Fragment fragment = fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1);
                    // Calls onResume directly so the fragment now on top can refresh itself. This
                    // is a plain method call, not a lifecycle change.
                    fragment.onResume();
                }
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_home_screen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Registered before any fragment is added, so every later back stack change reaches the
        // listener.
        getSupportFragmentManager().addOnBackStackChangedListener(createBackStackListener());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        try {
            // Because the battery broadcast is sticky, the current state is delivered soon after
            // registration. onReceive runs on the main thread after onCreate returns, by which
            // time the TextViews below have been found.
            registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*Analytics*/
        try {
            FreeAndroidCleaner.getInstance().sendEvent("BatteryHomeScreen", "BatteryHomeScreen", "BatteryHomeScreen");
        } catch (Exception e) {
            e.printStackTrace();
        }


        levelText = (TextView) findViewById(R.id.toolbar_battery_level);
        levelUnitText = (TextView) findViewById(R.id.toolbar_battery_level_unit);
        battText = (TextView) findViewById(R.id.text_batt);
        temperatureText = (TextView) findViewById(R.id._temprature);
        capacityText = (TextView) findViewById(R.id._batteryvoltage);
        usageTimeText = (TextView) findViewById(R.id.tvbattery_usagetime);

        ((LinearLayout) findViewById(R.id.linear_usage_time)).setOnClickListener(this);

        // Must run after the TextViews above are assigned, because it reads their typefaces.
        adjustTextSizes();

        // The launching intent must carry "TYPE". Without it, type is null and the first
        // equalsIgnoreCase call throws.
        type = getIntent().getStringExtra("TYPE");

        Log.e("---------TYPE", ""+type);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();


        // The three checks are independent and case-insensitive. A value matching none adds no
        // fragment and leaves the transaction uncommitted.
        if (type.equalsIgnoreCase("CHOOSE_BATTERY_PROFILE")){
            AppUtils.log(tag, "CHOOSE_BATTERY_PROFILE Fragment click", AppConstants.DEBUG);
            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("Battery Profile");
            // Added without a back stack entry, so this first screen never counts toward the back
            // stack entry count.
            transaction.add(R.id.content_main_layout_battery, new ChooseProfileFragment());
            transaction.commit();

        }

        if (type.equalsIgnoreCase("BATTERY_SAVER")){
            AppUtils.log(tag, "BATTERY_SAVER Fragment click", AppConstants.DEBUG);
            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("Battery Maximizer");
            transaction.add(R.id.content_main_layout_battery, new BatterySaverSchedulerFragment());
            transaction.commit();

        }

        if (type.equalsIgnoreCase("BATTERY_CUSTOM_SAVER")){
            AppUtils.log(tag, "BATTERY_CUSTOM_SAVER Fragment click", AppConstants.DEBUG);
            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("Custom Battery Saver");
            transaction.add(R.id.content_main_layout_battery, new BatterySaverFragment());
            transaction.commit();
        }


    }

    /**
     * Fits the three header texts to 13%, 5% and 4% of the screen height in pixels, using integer
     * arithmetic. For example, 1920 px gives 249, 96 and 76. BaseActivity.displayMetrics must be
     * set before this activity starts.
     */
    private void adjustTextSizes() {
        levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScaler.fitTextSize(levelText.getTypeface(), BaseActivity.displayMetrics.heightPixels * 13 / 100));
        levelUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScaler.fitTextSize(levelUnitText.getTypeface(), BaseActivity.displayMetrics.heightPixels * 5 / 100));
        battText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScaler.fitTextSize(battText.getTypeface(), BaseActivity.displayMetrics.heightPixels * 4 / 100));
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.transitionStarted = 0;
        try {
            // Wrapped in try because unregistering a receiver that was never registered, for
            // example after a failed registerReceiver call, throws IllegalArgumentException.
            unregisterReceiver(this.batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        }
    }
}
