/*
 * Lets the user choose which installed apps the notification cleaner counts as junk, and rebuilds
 * the cleaner's ongoing status notification to match. The on/off switch stores NOTICLEANER_ON.
 * Turning it on scans user apps on a background task, merges the switch states saved under
 * "ignore" by label, then sorts, saves and lists them with one switch per app. Each switch flip
 * writes the whole list back and recounts the records saved under "notification_list", then posts
 * or cancels notification 808. Turning it off deletes those records, cancels 808 and posts 7771 on
 * the default EventBus.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.AppInfo;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.InstalledAppScanner;

public class NotificationIgnoreList extends AppCompatActivity {

    /**
     * Apps in display order. The adapter is backed by this same list, so row switches edit its
     * entries, and each save writes it under "ignore".
     */
    ArrayList<AppInfo> allApps;
    private PreferenceStore settings;
    private EventBus eventBus;
    /**
     * Fetched lazily on first use by postJunkNotification and loadAppIcon.
     */
    private PackageManager packageManager;
    private ListView ignoreListView;
    /**
     * Receives the list the background load produced; it is an empty list when the cleaner was off
     * at load time.
     */
    ArrayList<AppInfo> appItems;

    /**
     * Runs before onCreate, so allApps is an empty list rather than null until loadApps replaces
     * it. If nothing was loaded, onBackPressed writes that empty list.
     */
    public NotificationIgnoreList() {
        eventBus = EventBus.getDefault();
        allApps = new ArrayList();
        String permissions[] = new String[]{"Calendar Storage", "Google Play Store", "Clock", "Phone",
                "Camera", "Settings", "Contacts Storage", "Phone/Messaging Storage", "Photos",
                "Google Calender Sync", "System UI"};
    }


    /**
     * Deletes the saved notification records, but only when the key exists.
     */
    private void removeSavedList() {
        if (AppConstants.hasObject(this, "notification_list")) {
            AppConstants.deleteObject(this, "notification_list");
        }
    }

    /**
     * Counts saved notification records against the ignore list. With nothing counted, it cancels
     * notification 808. Otherwise it reposts 808 with one icon per distinct package and the count
     * in the title. For example, counted records from packages A, A and B give junkCount 3 and
     * junkList [A, B], so the notification shows two icons and "3 Junk Notifications".
     */
    private void postJunkNotification(boolean isIgnore) {
        ArrayList<NotificationRecord> records = new ArrayList<>();


        // With no saved records or a failed read, records stays empty and junkCount stays 0, so
        // the notification is cancelled.
        if (AppConstants.hasObject(this, "notification_list")) {
            try {
                records = (ArrayList<NotificationRecord>) AppConstants.readObject(this, "notification_list");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        int junkCount = 0;

        ArrayList<String> junkList = new ArrayList<String>();

        try {
            AppConstants.notificationShown = false;

            // Request code 555 with FLAG_UPDATE_CURRENT yields one PendingIntent that opens
            // NotificationCleanerActivity. It serves both the whole notification and its button.
            PendingIntent ignoreIntent = PendingIntent.getActivity(this, 555, new Intent(getBaseContext(), NotificationCleanerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews mContentViewSmall = new RemoteViews(getPackageName(), R.layout.custom_notification);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            // Ongoing, so the user cannot swipe it away; it goes only through cancel or
            // replacement on id 808.
            mBuilder.setOngoing(true);
            mBuilder.setContentIntent(ignoreIntent);

            mBuilder.setSmallIcon(R.drawable.splash_logo);
            mBuilder.setContent(mContentViewSmall);
            Notification notif = mBuilder.build();

            for (int i = 0; i < records.size(); i++) {
                if (packageManager == null)
                    packageManager = getPackageManager();
                String appLabel = "";
                try {
                    appLabel = records.get(i).appLabel;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A record counts unless its label matches a saved app whose switch is off.
                // junkCount counts records, while junkList keeps each package only once.
                if (!isIgnored(appLabel)) {
                    ++junkCount;
                    if (!junkList.contains(records.get(i).packageName))
                        junkList.add(records.get(i).packageName);
                }
            }

            // Nothing to report, so the ongoing notification and the saved records are removed
            // together.
            if (junkCount == 0) {
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
                notificationManager.cancel(808);
                AppConstants.deleteObject(this, "notification_list");
                return;
            }

            try {
                // Empties the container inflated from custom_notification before one icon per
                // package is added.
                mContentViewSmall.removeAllViews(R.id.layout);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < junkList.size(); i++) {

                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.img_notification);
                remoteViews.setImageViewBitmap(R.id.img, loadAppIcon(junkList.get(i)));
                mContentViewSmall.addView(R.id.layout, remoteViews);

            }
            // Singular title only when exactly one record was counted.
            mContentViewSmall.setTextViewText(R.id.tvtitle, junkCount == 1 ? junkCount + " Junk Notification" : junkCount + " Junk Notifications");
            try {
                mContentViewSmall.setOnClickPendingIntent(R.id.btn_noti, ignoreIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
            // Uses the same id 808 as the cancel calls, so it replaces any earlier cleaner
            // notification.
            notificationManager.notify(808, notif);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * API 21 and later use the theme-aware getDrawable overload; older versions use the
     * single-argument form.
     */
    private Drawable getDrawableCompat(int ResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(ResId, getTheme());
        } else {
            return getResources().getDrawable(ResId);
        }
    }

    private void onAppEnabled(String label) {
    }

    /**
     * Returns the package's icon as a bitmap. An unknown package, or an icon that is not a
     * BitmapDrawable (the cast throws ClassCastException), falls back to the app's own ic_launcher
     * mipmap.
     */
    private Bitmap loadAppIcon(String packageName) {
        Drawable appIcon;
        Bitmap bitmap;
        try {
            if (this.packageManager == null)
                this.packageManager = getPackageManager();
            appIcon = this.packageManager.getApplicationIcon(packageName);
            bitmap = ((BitmapDrawable) appIcon).getBitmap();
        } catch (Exception ex) {
            ex.printStackTrace();
            appIcon = getDrawableCompat(R.mipmap.ic_launcher);
            bitmap = ((BitmapDrawable) appIcon).getBitmap();
        }
        return bitmap;
    }

    /**
     * True only when a saved entry matches the label, ignoring case, and has its switch off
     * (system false). No saved list, a failed read or no match gives false. The list is re-read
     * from storage on every call, so postJunkNotification reads it once per record.
     */
    private boolean isIgnored(String label) {

        ArrayList<AppInfo> olds=null;
        if (AppConstants.hasObject(this, "ignore")) {
            try {
                olds = (ArrayList<AppInfo>) AppConstants.readObject(this, "ignore");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (olds == null)
                return false;
            for (int i = 0; i < olds.size(); i++) {
                String appLabel = olds.get(i).label;

                if (appLabel.equalsIgnoreCase(label)
                        &&
                        !olds.get(i).system) {

                    return true;
                }
            }
        }

        return false;
    }

    private void onAppDisabled(String label) {
    }

    private void onPackageEnabled(String packageName) {
    }


    /**
     * Runs on the background thread. It scans user apps and copies each app's saved switch state
     * from "ignore" by exact label match, where the first match wins. Then it sorts switched-on
     * apps first and saves the result. Apps no longer installed drop out of the saved list, and
     * newly found apps keep the system value the scanner gave them.
     */
    private ArrayList<AppInfo> loadApps() {
        InstalledAppScanner installedAppScanner = new InstalledAppScanner(this);
        allApps = installedAppScanner.listUserApps();
        ArrayList<AppInfo> olds = new ArrayList<>();

        if (AppConstants.hasObject(this, "ignore")) {
            try {
                olds = (ArrayList<AppInfo>) AppConstants.readObject(this, "ignore");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (olds.size() > 0) {
                for (int i = 0; i < allApps.size(); i++) {
                    for (int j = 0; j < olds.size(); j++) {


                        if (allApps.get(i).label.equals(olds.get(j).label)) {
                            allApps.get(i).system = olds.get(j).system;
                            break;
                        }

                    }
                }
            }
        }

        try {
            // Boolean.compare(h2.system, h1.system) orders descending. For h1 true and h2 false,
            // compare(false, true) is -1, so h1 sorts first. Collections.sort is stable, so scan
            // order is kept within each group.
            Collections.sort(allApps, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo h1, AppInfo h2) {
                    return Boolean.compare(h2.system, h1.system);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Persists the merged list so later isIgnored calls see the current states.
            AppConstants.writeObject(this, "ignore", allApps);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return allApps;
    }

    /**
     * Saves allApps before leaving. The up-arrow path in onOptionsItemSelected skips this save,
     * but each switch click has already saved.
     */
    @Override
    public void onBackPressed() {
        try {
            AppConstants.writeObject(this, "ignore", allApps);
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_ignore_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ignoreListView = (ListView) findViewById(R.id.listview_ignore);
        SwitchCompat switchOnOff = (SwitchCompat) findViewById(R.id.on_off_notification);
        settings = new PreferenceStore(this);
        // Registered before setChecked below, so restoring the stored state fires this listener
        // whenever it differs from the switch's initial state.
        switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.putBoolean("NOTICLEANER_ON", b);
                // Off hides the list, deletes saved records, cancels notification 808 and posts
                // the Integer 7771 to default EventBus subscribers. On shows the list and reloads
                // it.
                if (!b) {
                    ignoreListView.setVisibility(View.GONE);
                    removeSavedList();
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(808);
                    eventBus.post(Integer.valueOf(7771));

                } else {
                    ignoreListView.setVisibility(View.VISIBLE);
                    loadIgnoreListAsync();
                }
            }
        });
        switchOnOff.setChecked(settings.getBoolean("NOTICLEANER_ON"));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home/up arrow enabled in onCreate, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads apps off the UI thread behind a progress dialog, then attaches a new adapter on the UI
     * thread.
     */
    void loadIgnoreListAsync() {
        new AsyncTask<String, String, String>() {

            private ProgressDialog progressDialog;

            @Override
            protected String doInBackground(String... arg0) {
                ArrayList<AppInfo> loaded = null;
                // Skips the scan when the cleaner is off.
                if (settings.getBoolean("NOTICLEANER_ON"))
                    loaded = loadApps();
                else loaded = new ArrayList<>();
                appItems = loaded;
                return null;

            }


            @Override
            protected void onPostExecute(String result) {
                // The adapter wraps allApps, which loadApps has just replaced, so it shows the
                // newly loaded list.
                NotificationAdapter notificationAdapter = new NotificationAdapter(NotificationIgnoreList.this, R.layout.ignore_item);
                ignoreListView.setAdapter(notificationAdapter);
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Empty title, not indeterminate, not cancelable, so it stays up until
                // onPostExecute dismisses it.
                progressDialog = ProgressDialog.show(NotificationIgnoreList.this, "",
                        "Getting...", false, false);
            }
        }.execute();
    }

    public class NotificationAdapter extends ArrayAdapter<AppInfo> {

        private LayoutInflater inflater;
        private final Context context;

        /**
         * Backed directly by the activity's allApps list, not a copy made here.
         */
        public NotificationAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId, allApps);
            this.context = context;
            inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            ViewHolder viewHolder;
            // Inflates and caches the child views only for new rows; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ignore_item, null);
                viewHolder.icon = (ImageView) convertView
                        .findViewById(R.id.ignorelistitemimage);
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.ignorelistitemapp);
                viewHolder.toggle = (SwitchCompat) convertView.findViewById(R.id.ignorelistitemcheck);
                LinearLayout checkContainer = (LinearLayout) convertView.findViewById(R.id.checkcontainer);

                // The switch neither takes focus nor starts out clickable. setOnClickListener
                // below makes it clickable again, so taps on the switch itself still toggle it.
                viewHolder.toggle.setFocusable(false);
                viewHolder.toggle.setClickable(false);


                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            final ViewHolder finalViewHolder = viewHolder;
            final AppInfo info = getItem(position);
            // A row without a package name keeps whatever icon its recycled view last showed; an
            // unknown package is only logged.
            if (info.packageName != null) {
                try {
                    finalViewHolder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(info.packageName));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            finalViewHolder.title.setText("" + info.label);

            // A new listener replaces the old one on each bind, so a recycled row always acts on
            // its current AppInfo. The switch has already toggled when onClick runs, so isChecked
            // is the new state, and that becomes info.system.
            finalViewHolder.toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.system = finalViewHolder.toggle.isChecked();
                    if (finalViewHolder.toggle.isChecked()) {
                        finalViewHolder.toggle.setChecked(true);


                        onAppEnabled("" + info.label);
                        onPackageEnabled("" + info.packageName);
                        Toast.makeText(context, info.label + " notifications enabled.", Toast.LENGTH_SHORT).show();

                    } else {
                        finalViewHolder.toggle.setChecked(false);
                        onAppDisabled("" + info.label);
                        Toast.makeText(context, "You will no longer see notifications from " + info.label, Toast.LENGTH_SHORT).show();
                    }
                    // Every click saves the whole list, then recounts junk with the new states.
                    try {
                        AppConstants.writeObject(context, "ignore", allApps);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    postJunkNotification(info.system);

                }
            });


            // If the cached information isn't correct then this will
            // override it.
            if (info.system) {
                // setChecked does not fire the click listener, so restoring state here neither
                // saves nor reposts.
                finalViewHolder.toggle.setChecked(true);
            } else {
                finalViewHolder.toggle.setChecked(false);
            }

            return (convertView);
        }

        /**
         * Holds child views for one row.
         */
        class ViewHolder {

            ImageView icon;
            TextView title;
            public SwitchCompat toggle;
        }

    }


}
