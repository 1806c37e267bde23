/*
 * Shows the stored notification records and keeps the list in step with the stored
 * "notification_list". The list is read again on every resume and on every Integer event from the
 * EventBus. Records and NLService.pendingIntents are matched by position, so opening a record
 * removes the same index from both, and Clean empties both together. The bus registration made in
 * onCreate is undone in onDestroy.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import sta.phonecleaner.appcleanbooster.masterbattry.JunkDeleteAnimationScreen;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.bottomtab.LockScreenFragment;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;

/**
 * The notification cleaner screen: lists the junk notifications that NLService stored under
 * "notification_list". A tap opens what the notification would have opened and removes it; Clean
 * removes them all and shows the result. With the cleaner off it opens NotificationIgnoreList, and
 * without notification access the system's listener settings with the hint over them.
 */
public class NotificationCleanerActivity extends AppCompatActivity {

    /**
     * Replaced whole on every load; a row position indexes both this list and
     * NLService.pendingIntents.
     */
    private ArrayList<NotificationRecord> notifications = new ArrayList<>();
    private ListView listView;
    /**
     * The process-wide default bus; onEvent hears posts only between register and unregister.
     */
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Hour and minute only, on a 24-hour clock, so a record from an earlier day shows only its
     * time.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_cleaner);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Notification Cleaner");
        listView = (ListView) findViewById(R.id.listview_notification);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNotification(position);
            }
        });
        findViewById(R.id.btn_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanAll();
            }
        });
        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NotificationCleanerActivity.this, NotificationIgnoreList.class));
            }
        });
        // Registered before the other screens are opened below, so events posted while they are on
        // top still reload the list.
        eventBus.register(this);
        // The cleaner off opens its switches; without access the system list opens over them.
        if (!new PreferenceStore(this).getBoolean("NOTICLEANER_ON")) {
            startActivity(new Intent(this, NotificationIgnoreList.class));
        }
        // Checked on every creation, so the settings screen opens again each time until this app
        // is an enabled notification listener.
        if (!NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            LockScreenFragment.openNotificationSettings(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made in NotificationIgnoreList or in the
        // system settings.
        loadNotifications();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, Up included, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * NLService posts 77 after storing a notification; NotificationIgnoreList posts 7771 after
     * deleting the stored list. Either way the list is read again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer event) {
        loadNotifications();
    }

    /** A missing or unreadable list shows as empty. */
    private void loadNotifications() {
        notifications = new ArrayList<>();
        if (AppConstants.hasObject(this, "notification_list")) {
            try {
                // The stored object is cast to the list type with no check of its elements.
                notifications = (ArrayList<NotificationRecord>) AppConstants.readObject(this, "notification_list");
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // A new adapter is set on every load rather than the old one being updated.
        listView.setAdapter(new NotificationAdapter(this, notifications));
    }

    /**
     * Removes the record and its intent (NLService.pendingIntents lines up with the stored list),
     * then sends the intent. The last one gone also takes the summary 808 away.
     */
    private void openNotification(int position) {
        // Removed before the write, so the saved file already lacks this record; removing row 1 of
        // 3 saves the other two.
        notifications.remove(position);
        try {
            if (notifications.isEmpty()) {
                // Deleting the file rather than writing an empty list makes hasObject false, so
                // the next load starts from an empty list.
                AppConstants.deleteObject(this, "notification_list");
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(808);
            } else {
                AppConstants.writeObject(this, "notification_list", notifications);
            }
            // The intent at the same index is taken out and sent. A failure here, including a
            // failed send, is only logged, and the list is still reloaded.
            NLService.pendingIntents.remove(position).send();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rereads the file just written, so the rows show exactly what was stored.
        loadNotifications();
    }

    /** Removes every stored notification and shows the count on the result screen. */
    private void cleanAll() {
        // Counted before the delete, from the list last loaded.
        int count = notifications.size();
        AppConstants.deleteObject(this, "notification_list");
        // Cleared together with the file, so records stored later start again at matching
        // positions.
        NLService.pendingIntents.clear();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(808);
        Intent intent = new Intent(this, JunkDeleteAnimationScreen.class);
        // Passes the kind and the count as text under TYPE and DATA.
        intent.putExtra("TYPE", "NOTIFICATION");
        intent.putExtra("DATA", "" + count);
        startActivity(intent);
        // Finished so that Back from the result screen does not return to the emptied list.
        finish();
    }

    /** One row a record: the app's icon and label, the title and text, and the time. */
    class NotificationAdapter extends ArrayAdapter<NotificationRecord> {

        NotificationAdapter(Context context, ArrayList<NotificationRecord> records) {
            super(context, R.layout.notificationdata_layout, records);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = LayoutInflater.from(getContext()).inflate(R.layout.notificationdata_layout, parent, false);
            TextView appName = (TextView) rowView.findViewById(R.id.tvapp);
            TextView appMessage = (TextView) rowView.findViewById(R.id.tvappmsg);
            TextView appTime = (TextView) rowView.findViewById(R.id.tvtime);
            NotificationRecord record = getItem(position);
            // Concatenation shows a null label as the text "null".
            appName.setText("" + record.appLabel);
            appMessage.setText(record.text + "\n" + record.subText);
            // timestamp is read as milliseconds since the epoch, which is what Date expects.
            appTime.setText(simpleDateFormat.format(new Date(record.timestamp)));
            Drawable icon;
            try {
                icon = getPackageManager().getApplicationIcon(record.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // An app uninstalled since the notification was stored falls back to the generic
                // icon.
                icon = getResources().getDrawable(R.drawable.ic_android);
            }
            // 32 dp in pixels, so 64 px at density 2.0.
            int size = (int) (32 * getResources().getDisplayMetrics().density);
            icon.setBounds(0, 0, size, size);
            // A relative start drawable, so the icon moves to the right in right-to-left layouts.
            appName.setCompoundDrawablesRelative(icon, null, null, null);
            return rowView;
        }
    }
}
