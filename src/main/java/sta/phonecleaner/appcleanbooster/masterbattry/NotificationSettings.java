/*
 * Settings screen for notification options, with each switch mirrored to a boolean in
 * PreferenceStore. Four switches only write their keys (NOTI_JUNK, NOTI_BOOST, NOTI_DUP,
 * NOTI_SPACE). The header switch also posts or removes an ongoing shortcut notification built by
 * showNotification, using id 156 for both, and then writes NOTI_HEADER. Every switch gets its
 * stored value before its listener is set, so opening the screen neither rewrites the preferences
 * nor posts the notification.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.shortcuts.OneTapBoost;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.PrivateBrowser;

public class NotificationSettings extends AppCompatActivity {

    private SwitchCompat junkSwitch;
    private SwitchCompat boostSwitch;
    private SwitchCompat spaceSwitch;
    private SwitchCompat dupSwitch;
    private SwitchCompat hideSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        junkSwitch=(SwitchCompat)findViewById(R.id.noti_child_switch1);
        boostSwitch=(SwitchCompat)findViewById(R.id.noti_child_switch2);
        // Switch ids 3 and 4 map to duplicates and space, which is not the order of the field
        // declarations.
        dupSwitch=(SwitchCompat)findViewById(R.id.noti_child_switch3);
        spaceSwitch=(SwitchCompat)findViewById(R.id.noti_child_switch4);
        hideSwitch=(SwitchCompat)findViewById(R.id.switch_noti_hide);

        final PreferenceStore preferenceStore = new PreferenceStore(NotificationSettings.this);

        boolean hide=preferenceStore.getBoolean("NOTI_HEADER");
        hideSwitch.setChecked(hide);

        hideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch on builds and posts the notification, and turning it off
                // cancels id 156. The preference is written either way, even if posting or
                // cancelling failed.
                if (b){
                    showNotification();
                }else{
                    try {
                        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                                .getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancel(156);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                preferenceStore.putBoolean("NOTI_HEADER",b);
            }
        });

        boolean junk=preferenceStore.getBoolean("NOTI_JUNK");
        boolean space=preferenceStore.getBoolean("NOTI_SPACE");
        boolean boost=preferenceStore.getBoolean("NOTI_BOOST");
        boolean duplicates=preferenceStore.getBoolean("NOTI_DUP");

        junkSwitch.setChecked(junk);
        spaceSwitch.setChecked(space);
        boostSwitch.setChecked(boost);
        dupSwitch.setChecked(duplicates);

        junkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                preferenceStore.putBoolean("NOTI_JUNK",b);
            }
        });

        boostSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                preferenceStore.putBoolean("NOTI_BOOST",b);
            }
        });

        dupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                preferenceStore.putBoolean("NOTI_DUP",b);
            }
        });

        spaceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                preferenceStore.putBoolean("NOTI_SPACE",b);
            }
        });

    }

    /**
     * Builds an ongoing notification whose content is the short_event layout with six tap targets,
     * and posts it as id 156, replacing any earlier one with that id. Every PendingIntent uses
     * request code 0 with FLAG_UPDATE_CURRENT. They stay separate only because their intents
     * differ in target class or action, since extras are not compared. Two targets aimed at the
     * same class would therefore share one PendingIntent, carrying the latest extras.
     */
    private void showNotification() {
        try {
            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.short_event);

            Intent clean=new Intent(NotificationSettings.this, JunkScanActivity.class);
            clean.putExtra("REDIRECTHOME",true);
            // The clean and boost targets open in a fresh task, clearing whatever task they had,
            // and carry REDIRECTHOME.
            clean.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingCleanIntent=PendingIntent.getActivity(this,0,clean,PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this);
            // The notification is ongoing and not auto-cancelled, so a tap does not remove it and
            // it cannot be swiped away. The cancel in the header switch listener is what takes it
            // down.
            mBuilder.setOngoing(true);
            mBuilder.setAutoCancel(false);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);

            mBuilder.setContent(expandedView);
            Intent boostIntent=new Intent(NotificationSettings.this, OneTapBoost.class);
            boostIntent.putExtra("REDIRECTHOME",true);
            boostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingBoostIntent=PendingIntent.getActivity(this,0,boostIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            Intent blankIntent=new Intent(NotificationSettings.this,BlankScreen.class);
            PendingIntent pendingBlankIntent=PendingIntent.getActivity(this,0,blankIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            Intent browseIntent=new Intent(NotificationSettings.this,PrivateBrowser.class);
            PendingIntent _privateBrowser=PendingIntent.getActivity(this,0,browseIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            // The fifth target opens the system Settings screen rather than an activity of this
            // app.
            Intent settingInt=new Intent(android.provider.Settings.ACTION_SETTINGS);
            PendingIntent _pendingSettings=PendingIntent.getActivity(this,0,settingInt,PendingIntent.FLAG_UPDATE_CURRENT);
            Intent settingsInt=new Intent(this,NotificationSettings.class);
            settingsInt.putExtra("REDIRECTHOME",true);
            // The close button reopens this screen with REDIRECTHOME; it does not cancel the
            // notification itself.
            PendingIntent _pendingCancel=PendingIntent.getActivity(this,0,settingsInt,PendingIntent.FLAG_UPDATE_CURRENT);

            // If wiring the buttons fails, the error is logged and the notification is still
            // posted, with the buttons wired up to that point.
            try{
                expandedView.setOnClickPendingIntent(R.id.t_one,pendingCleanIntent);
                expandedView.setOnClickPendingIntent(R.id.t_two,pendingBoostIntent);
                expandedView.setOnClickPendingIntent(R.id.t_three,pendingBlankIntent);
                expandedView.setOnClickPendingIntent(R.id.t_four,_privateBrowser);
                expandedView.setOnClickPendingIntent(R.id.t_five,_pendingSettings);
                expandedView.setOnClickPendingIntent(R.id.close_btn,_pendingCancel);
            }catch(Exception e){
                e.printStackTrace();
            }

            Notification builtNotification = mBuilder.build();

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(156, builtNotification);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the Up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
