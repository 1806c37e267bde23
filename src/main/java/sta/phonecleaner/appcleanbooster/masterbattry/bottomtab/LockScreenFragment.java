/*
 * Builds a custom lock screen showing the time and date, a charging panel with an estimated usage
 * time and a looping progress bar, and a list of stored junk notifications. onCreateView binds the
 * views and registers the fragment on the default EventBus and for ACTION_BATTERY_CHANGED
 * broadcasts. It then calls initNotificationList, which loads the serialized list under
 * "notification_list" into the shared notifications field, and setupNotificationList, which binds
 * that field to the ListView. Tapping or swiping an entry deletes it from storage and from the
 * field, then refreshes the status-bar summary through updateNotification. onDestroy undoes both
 * registrations and stops the animator.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.bottomtab;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import sta.phonecleaner.appcleanbooster.masterbattry.BaseActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.SwipeGestureListener;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.SwipeDismissTouchListener;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.batterysaver.BatterySaverController;
import sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner.NLService;
import sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner.NotificationCleanerActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner.NotificationRecord;
import sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner.SettingOverlayScreen;

public class LockScreenFragment extends Fragment {

    /**
     * Registered in onCreateView and unregistered in onDestroy; onEvent receives the Integer
     * posts.
     */
    EventBus eventBus = EventBus.getDefault();
    /**
     * Shared by the adapter, the click and dismiss handlers and updateNotification; a ListView
     * position indexes straight into this list. initNotificationList replaces the whole object
     * whenever a stored list exists.
     */
    public ArrayList<NotificationRecord> notifications;
    /**
     * Created in initNotificationList with the "HH:mm" pattern; getView formats each row's time
     * with it, so initNotificationList must run before the list is drawn.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Set from getActivity() in onCreateView; initNotificationList skips the stored read while it
     * is still null.
     */
    private Context context;
    private ListView listView;
    private LinearLayout hiddenLayout;
    private NotificationAdapter adapter;
    private ProgressBar progress_bar;
    private TextView estimate_time, tv_charging_level;
    private RelativeLayout relative_battery_charging;
    private ScrollView scrollView;
    private View rootView;
    /**
     * The single animator that stopBatteryProgress can cancel; animateBatteryProgress overwrites
     * it on every call.
     */
    private ObjectAnimator progressAnimator;


    /**
     * Reads key.requestIntent from a PendingIntentRecord by reflection and returns a copy made
     * with the Intent copy constructor. Any other object class, or a null requestIntent, gives
     * null. A ClassCastException also yields null, while a missing class or field or an access
     * failure is rethrown as IllegalStateException.
     */
    private Intent extractIntentFromRecord(Object obj) {
        if (!obj.getClass().getName().equals("com.android.server.am.PendingIntentRecord")) {
            return null;
        }
        try {
            Class<?> recordCls = Class.forName("com.android.server.am.PendingIntentRecord");
            Field keyField = recordCls.getDeclaredField("key");
            Object mKey = keyField.get(obj);

            Class<?> keyCls = Class.forName("com.android.server.am.PendingIntentRecord$Key");
            Field intentField = keyCls.getDeclaredField("requestIntent");
            intentField.setAccessible(true);
            Intent intent = (Intent) intentField.get(mKey);
            return intent != null ? new Intent(intent) : null;
        } catch (ClassCastException ccex) {
            return null;
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException cex) {
            throw new IllegalStateException(cex);
        }
    }

    /**
     * Takes the IBinder held in mRemote of an ActivityManagerProxy and writes the IActivityManager
     * interface token, followed by the target's binder, into a request Parcel. It then reads the
     * reply Parcel: readException rethrows any recorded remote exception, a non-zero int means an
     * Intent follows and is rebuilt with Intent.CREATOR, and zero gives null.
     */
    private Intent getIntentViaBinder(Object localInstance, Object pendingIntentRecordInstance) throws RemoteException {
        IBinder mRemote;
        try {
            Class<?> cls = Class.forName("android.app.ActivityManagerProxy");
            Field remoteField = cls.getDeclaredField("mRemote");
            remoteField.setAccessible(true);
            mRemote = (IBinder) remoteField.get(localInstance);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException cex) {
            throw new IllegalStateException(cex);
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        data.writeInterfaceToken("android.app.IActivityManager");
        data.writeStrongBinder(((IInterface) pendingIntentRecordInstance).asBinder());
        performTransact(mRemote, data, reply, 0);

        reply.readException();
        Intent intent;
        if (0 != reply.readInt()) {
            intent = Intent.CREATOR.createFromParcel(reply);
        } else {
            intent = null;
        }
        // Both parcels were obtained from the shared pool and are handed back here on the normal
        // path.
        data.recycle();
        reply.recycle();
        return intent;
    }

    // Does not perform a transaction; always reports success.
    private boolean performTransact(IBinder binder, Parcel data, Parcel reply, int flags) {
        return true;
    }

    /**
     * Fallback used when PendingIntent has no getIntent method. It fetches
     * ActivityManagerNative.getDefault() and the PendingIntent's private mTarget, then picks a
     * path by the runtime class name of the activity manager. A proxy goes over the binder path,
     * and the in-process service reads the record directly. Any other class, like a null manager
     * or target, throws. The outer catch rewraps every exception, these included, as
     * IllegalStateException.
     */
    private Intent getIntentFromActivityManager(PendingIntent instance) {
        try {
            Class<?> activityManagerNativeCls = Class.forName("android.app.ActivityManagerNative");
            Method getDefault = activityManagerNativeCls.getDeclaredMethod("getDefault");
            Object localInstance = getDefault.invoke(null);
            if (null == localInstance) {
                throw new IllegalStateException("ActivityManagerNative.getDefault() returned null");
            }

            Field mTargetField = PendingIntent.class.getDeclaredField("mTarget");
            mTargetField.setAccessible(true);
            Object mTarget = mTargetField.get(instance);
            if (null == mTarget) {
                throw new IllegalStateException("PendingIntent.mTarget field is null");
            }

            String localClassName = localInstance.getClass().getName();
            switch (localClassName) {
                default:
                    throw new IllegalStateException("Unsupported IActivityManager inheritor: " + localClassName);
                case "android.app.ActivityManagerProxy" :
                    try {
                        return getIntentViaBinder(localInstance, mTarget);
                    } catch (RemoteException rex) {
                    }
                    return null;
                case "com.android.server.am.ActivityManagerService":
                    return extractIntentFromRecord(mTarget);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }




    /**
     * Calls the hidden PendingIntent.getIntent by reflection. NoSuchMethodException, or any
     * exception other than the two in the multi-catch, falls back to the activity-manager route.
     * InvocationTargetException and IllegalAccessException are rethrown as IllegalStateException.
     * The only caller, onItemClick, catches everything and opens the app's launch intent instead.
     */
    public Intent getIntentFromPendingIntent(PendingIntent instance) {
        try {
            Method getIntentMethod = PendingIntent.class.getDeclaredMethod("getIntent");
            return (Intent) getIntentMethod.invoke(instance);
        } catch (NoSuchMethodException exi) {
            return getIntentFromActivityManager(instance);
        } catch (InvocationTargetException | IllegalAccessException exi) {
            throw new IllegalStateException(exi);
        }catch (Exception e) {
            return getIntentFromActivityManager(instance);
        }
    }


    /**
     * Returns the app icon scaled to a square 8% of the screen width; on a 1080 px wide screen
     * that is 1080 * 8 / 100 = 86 px after integer division. An unknown package leaves ai null, so
     * the NullPointerException lands in the catch along with a ClassCastException from a
     * non-bitmap icon. Either way ic_android is used.
     */
    private Drawable loadAppIcon(String app) {
        PackageManager iPm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = iPm.getApplicationInfo(app, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        BitmapDrawable bitmapDrawable = null;
        try {
            // Needs BaseActivity.displayMetrics to be filled in. setupNotificationList fills it
            // before any row is drawn, and a null value here would also fall into the catch.
            bitmapDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(((BitmapDrawable) ai.loadIcon(iPm)).getBitmap(), BaseActivity.displayMetrics.widthPixels * 8 / 100, BaseActivity.displayMetrics.widthPixels * 8 / 100, false));
        } catch (Exception e) {
            e.printStackTrace();
            bitmapDrawable = (BitmapDrawable) getDrawableCompat(R.drawable.ic_android);
        }
        return bitmapDrawable;
    }

    /**
     * Only an unknown package is caught here; it falls back to this app's launcher icon. Any other
     * icon, an adaptive one too, is drawn into a bitmap of its own size.
     */
    private Bitmap loadAppBitmap(String app) {
        Bitmap bitmap = null;
        Log.d("INNN", "111111");

        try {
            Log.d("INNN", "22222");
            Drawable icon = getActivity().getPackageManager().getApplicationIcon(app);
            // Both intrinsic dimensions must be positive, or Bitmap.createBitmap throws
            // IllegalArgumentException; that exception is not caught here and reaches the caller.
            bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            icon.draw(new Canvas(bitmap));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d("INNN", "33333");
            bitmap = ((BitmapDrawable) getDrawableCompat(R.mipmap.ic_launcher)).getBitmap();
        }

        return bitmap;
    }

    /**
     * Recreates the row time format, then replaces notifications with the stored list when one
     * exists and context is set. With no stored list, a null context or a failed read, the current
     * list is kept, and an empty list is created if none existed yet. The adapter reads the field
     * on every call, so it sees the replacement without being rebuilt.
     */
    private void initNotificationList() {
        simpleDateFormat = new SimpleDateFormat("HH:mm");
        try {
            if (notifications == null) {
                notifications = new ArrayList<NotificationRecord>();
            }
            if (context != null && AppConstants.hasObject(getActivity(), "notification_list")) {
                try {
                    notifications = (ArrayList<NotificationRecord>) AppConstants.readObject(getActivity(), "notification_list");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the charge text and the usage estimate for the given level; every battery broadcast
     * calls it, plugged or not. Minutes per level are the capacity divided by 350, so 3500 gives
     * 10.0. Each enabled drain setting adds a penalty, up to 45 in total. At level 50 with Wi-Fi
     * and GPS on, the penalty is 25%, so 500 - 125 = 375 min, which shows "6h 15m". With no
     * penalty the integer path gives 500 min, which shows "8h 20m".
     */
    private void updateBatteryInfo(int level) {
        int batterySavePercent = 0;
        // At exactly 100 the label changes to "Fully Charged" and the charging icon is hidden; any
        // other level shows it again.
        if (level == 100) {
            tv_charging_level.setText("Fully Charged " + level + "%");
            progress_bar.clearAnimation();
            ImageView iv_charging = (ImageView) rootView.findViewById(R.id.iv_charging_icon);
            iv_charging.setVisibility(View.GONE);
        } else {
            tv_charging_level.setText("Charging " + level + "%");
            ImageView iv_charging = (ImageView) rootView.findViewById(R.id.iv_charging_icon);
            iv_charging.setVisibility(View.VISIBLE);
        }
        double time_in_min_per_level = AppUtils.getBatteryCapacity(getActivity()) / 350d;
        if (BatterySaverController.isBluetoothOn(getActivity())) {
            batterySavePercent += 5;
        }
        if (BatterySaverController.isAutoSyncOn(getActivity())) {
            batterySavePercent += 4;
        }
        // Wi-Fi and mobile data share one penalty of 10, added once even when both are on.
        if (BatterySaverController.isWifiOn(getActivity())||BatterySaverController.isMobileDataOn(getActivity())) {
            batterySavePercent += 10;
        }
        if (!BatterySaverController.isAutoBrightnessOn(getActivity())) {
            batterySavePercent += 6;
        }
        if (BatterySaverController.isVibrationOn(getActivity())) {
            batterySavePercent += 5;
        }
        if (BatterySaverController.isGpsOn(getActivity())) {
            batterySavePercent += 15;
        }
        if (batterySavePercent > 0) {
            double total_time = (double) level * time_in_min_per_level;
            double save_time = total_time / 100 * (double) batterySavePercent;
            total_time -= save_time;
            estimate_time.setText("Usage Time : " + (int) (total_time / 60) + "h " + (int) (total_time % 60) + "m");
        } else {
            int total_time = (int) ((float) time_in_min_per_level * (float) level);
            estimate_time.setText("Usage Time : " + total_time / 60 + "h " + total_time % 60 + "m");
        }
    }

    /**
     * Uses the theme-aware overload from API 21 on. It reads context, so it only works after
     * onCreateView has set that field.
     */
    private Drawable getDrawableCompat(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(id, context.getTheme());
        } else {
            return getResources().getDrawable(id);
        }
    }

    /**
     * Opens the notification-listener settings, then 2000 ms later starts the overlay screen with
     * the hint text, after setting AppConstants.showPermissionOverlay. NotificationCleanerActivity
     * uses it too.
     */
    public static void openNotificationSettings(final Activity activity) {
        activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppConstants.showPermissionOverlay = true;
                Intent in = new Intent(activity, SettingOverlayScreen.class);
                in.putExtra("PERM_TEXT", "To clean Junk Notifications, please enable CleanUp Master.");
                activity.startActivity(in);
            }
        }, 2000);
    }

    public static LockScreenFragment newInstance() {
        LockScreenFragment fragment = new LockScreenFragment();
        return fragment;
    }

    /**
     * A size of 0 cancels notification 808 and returns. Otherwise it posts, under the same id 808
     * so the previous one is replaced, a custom notification whose tap and button open
     * NotificationCleanerActivity through request code 555 with FLAG_UPDATE_CURRENT. The
     * notification shows one icon per distinct package, in order of first appearance, and a count
     * title: one entry reads "1 Junk Notification" and three read "3 Junk Notifications".
     */
    private void updateNotification(int size) {
        NotificationManager aManager;
        if (size == 0) {
            aManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            aManager.cancel(808);
            return;
        }

        // Clears the flag that openNotificationSettings sets before it shows the overlay screen.
        AppConstants.showPermissionOverlay = false;
        Intent notificationIntent = new Intent(context, NotificationCleanerActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 555, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews simpleContentView = new RemoteViews(getActivity().getPackageName(), R.layout.custom_notification);
        Log.d("NNNNN", "2222");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(R.drawable.splash_logo);
        mBuilder.setContent(simpleContentView);
        Notification notification = mBuilder.build();
        // Sound, lights and vibration defaults are added on every post, each refresh included.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        ArrayList<String> packages = new ArrayList<>();
        for (int i = 0; i < notifications.size(); i++) {
            if (!packages.contains(notifications.get(i).packageName)) {
                packages.add("" + notifications.get(i).packageName);
            }
        }
        try {
            // Clears the icon container before the icons are added; a failure is only logged.
            simpleContentView.removeAllViews(R.id.layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < packages.size(); i++) {
            RemoteViews small_remote = new RemoteViews(getActivity().getPackageName(), R.layout.img_notification);
            small_remote.setImageViewBitmap(R.id.img, loadAppBitmap(packages.get(i)));
            simpleContentView.addView(R.id.layout, small_remote);
        }
        Log.d("NNNNN", "4444");
        simpleContentView.setTextViewText(R.id.tvtitle, "" + notifications.size() + ((notifications.size() == 1) ? " Junk Notification" : " Junk Notifications"));
        simpleContentView.setOnClickPendingIntent(R.id.btn_noti, contentIntent);
        aManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        aManager.notify(808, notification);
        Log.d("NNNNN", "5555");
    }

    /**
     * True only when this app's own package is among the enabled notification-listener packages.
     */
    private boolean hasNotificationListenerPermission() {
        for (String packageName : NotificationManagerCompat.getEnabledListenerPackages(getActivity())) {
            if (packageName.equals(getActivity().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new adapter on every call and sizes the list for at most 4 rows: heightPixels *
     * rows * item percent / 100 + 5. With 1920 px, a percent of 10 and 6 entries, the rows are
     * capped at 4, giving 1920 * 40 / 100 + 5 = 773 px. An empty list gets 5 px. The
     * multiplication happens before the integer division.
     */
    private void setupNotificationList() {
        adapter = new NotificationAdapter(getActivity(), R.layout.notificationdata_layout);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Fills the shared display metrics if no one has yet; loadAppIcon depends on them to size
        // row icons.
        if (BaseActivity.displayMetrics == null) {
            BaseActivity.displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(BaseActivity.displayMetrics);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        int total = adapter.getCount();
        if (total > 4) {
            total = 4;
        }
        params.height = (BaseActivity.displayMetrics.heightPixels * (total * AppUtils.getListItemPercent(getActivity()))) / 100 + 5;
        listView.setLayoutParams(params);
        SwipeDismissTouchListener touchListener =
                new SwipeDismissTouchListener(
                        listView,
                        new SwipeDismissTouchListener.SwipeCallback() {

                            @Override
                            public boolean canSwipe(int position) {
                                return true;
                            }

                            @Override
                            public boolean canDismiss(int position) {
                                return false;
                            }

                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                for (int position : reverseSortedPositions) {
                                    adapter.remove(adapter.getItem(position));
                                    removeNotificationFromStorage("" + notifications.get(position).packageName, "" + notifications.get(position).text, notifications.get(position).timestamp);
                                    notifications.remove(position);
                                    updateNotification(notifications.size());
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                try {
                    removeNotificationFromStorage("" + notifications.get(position).packageName, "" + notifications.get(position).text, notifications.get(position).timestamp);
                    PendingIntent pendingIntent = NLService.pendingIntents.remove(position);
                    startActivity(getIntentFromPendingIntent(pendingIntent));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(notifications.get(position).packageName);
                    try {
                        startActivity(launchIntent);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                notifications.remove(position);
                setupNotificationList();
                updateNotification(notifications.size());
            }
        });
        listView.setOnTouchListener(touchListener);
        // Runs 500 ms later, after the height set above has been laid out; ScrollView clamps a
        // negative target to 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    scrollView.scrollTo(0, scrollView.getTop() - 800);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Formats now with the pattern of abbreviated weekday, abbreviated month, unpadded day and
     * four-digit year, in the default locale.
     */
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Loops the progress bar from the current level to 100 every 4 s, repeating forever. The first
     * pass accelerates; from the first repeat on, the interpolator is linear. Each plugged-in
     * battery broadcast starts a new animator in place of the one before.
     */
    public void animateBatteryProgress(int level) {
        // Cancels the previous animator first, so only one animator drives the bar; at level 40
        // the new one runs the progress from 40 to 100 over 4000 ms.
        stopBatteryProgress();
        ObjectAnimator animation = progressAnimator = ObjectAnimator.ofInt(progress_bar, "progress", level, 100);
        animation.setDuration(4000);
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        animation.setRepeatMode(ObjectAnimator.RESTART);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End fires after a cancel even when the repeat count is infinite; this restart is
                // why stopBatteryProgress has to strip the listeners before cancelling.
                animation.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                animation.setInterpolator(new LinearInterpolator());
            }
        });
        animation.start();
    }

    /** Stops the running progress animator; without its listener, the end does not restart it. */
    private void stopBatteryProgress() {
        if (progressAnimator != null) {
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
        }
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent by registering a null receiver, which
     * registers nothing. Only AC and USB count as charging; any other plug value, or -1 when the
     * extra is missing, gives false.
     */
    public boolean isCharging(Context context) {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, iFilter);
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        if (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(
                R.layout.activity_screen_lock, container, false);
        // context must be set before the helpers below, which read it through getDrawableCompat
        // and initNotificationList.
        context = getActivity();
        eventBus.register(this);
        TextView tv_time = (TextView) rootView.findViewById(R.id.tv_time);
        TextView tv_date = (TextView) rootView.findViewById(R.id.tv_date);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        tv_time.setText(timeFormat.format(c.getTime()) + "");
        tv_date.setText(getCurrentDate() + "");
        listView = (ListView) rootView.findViewById(R.id.listnotification);
        hiddenLayout = (LinearLayout) rootView.findViewById(R.id.notification_hiddenlayout);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        // The prompt stays visible and clickable only while the listener permission is missing;
        // onResume hides it once the permission is granted.
        if (hasNotificationListenerPermission()) {
            hiddenLayout.setVisibility(View.GONE);
        } else {
            hiddenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openNotificationSettings(getActivity());
                }
            });
        }
        estimate_time = (TextView) rootView.findViewById(R.id.tv_estimate_time);
        tv_charging_level = (TextView) rootView.findViewById(R.id.tv_charging_level);
        progress_bar = (ProgressBar) rootView.findViewById(R.id.battery_progress);
        relative_battery_charging = (RelativeLayout) rootView.findViewById(R.id.relative_battery_charging);
        if(isCharging(getActivity())){
            relative_battery_charging.setVisibility(View.VISIBLE);
        }else{
            relative_battery_charging.setVisibility(View.GONE);
        }
        try {
            // The battery broadcast is sticky, so registering delivers the current state right
            // away and fills in the charge text and the animation.
            getActivity().registerReceiver(this.batteryReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tv_slide = (TextView) rootView.findViewById(R.id.tv_slide);
        tv_slide.setOnTouchListener(new SwipeGestureListener(getActivity()) {
            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeRight() {
                // Disables the keyguard, acquires a full wake lock that also turns the screen on,
                // sends the home intent and then ends the whole process with System.exit.
                KeyguardManager.KeyguardLock lock = ((KeyguardManager)getActivity().getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("MyKeyguardLock");
                lock.disableKeyguard();
                PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
                wl.acquire();
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                System.exit(0);
            }
        });
        // Must run before setupNotificationList, because getView needs both the list and the time
        // format set here.
        initNotificationList();
        setupNotificationList();
        return rootView;
    }

    /**
     * NLService posts 77 after storing a junk notification; NotificationIgnoreList posts 7771 after
     * switching the cleaner off and deleting the stored list. Either way the list is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer event) {
        if (event == 7771) {
            // The stored list has already been deleted, so initNotificationList would find nothing
            // and keep the old entries; clearing empties the shown list.
            notifications.clear();
        }
        initNotificationList();
        setupNotificationList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
        stopBatteryProgress();
        try {
            // Wrapped because unregisterReceiver throws IllegalArgumentException when the
            // registration in onCreateView failed.
            getActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the permission prompt once access has been granted, for example after returning
        // from settings. It never shows the prompt again.
        if (hiddenLayout != null) {
            if (hasNotificationListenerPermission()) {
                hiddenLayout.setVisibility(View.GONE);
            }
        }
        try {
            if (scrollView != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.scrollTo(0, scrollView.getTop() - 800);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A plugged value of 0 means no power source: the animation stops and the panel hides. Any
     * non-zero value, wireless too, shows the panel and restarts the animation from the current
     * level. A failure, such as views not yet bound, is only logged.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            try {

                updateBatteryInfo(level);
                if (plugged == 0) {
                    stopBatteryProgress();
                    relative_battery_charging.setVisibility(View.GONE);
                } else {
                    relative_battery_charging.setVisibility(View.VISIBLE);
                    animateBatteryProgress(level);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Loads the stored list and removes every record that matches the package, text and timestamp,
     * duplicates included. It walks backwards so removals keep the remaining indexes valid. An
     * empty result deletes the stored key; otherwise the rest is written back, and a write failure
     * is only logged.
     */
    private void removeNotificationFromStorage(String pack, String text, long time) {
        ArrayList<NotificationRecord> allRecords = new ArrayList<>();
        if (AppConstants.hasObject(getActivity(), "notification_list")) {
            try {
                allRecords = (ArrayList<NotificationRecord>) AppConstants.readObject(getActivity(), "notification_list");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        for (int i = allRecords.size() - 1; i >= 0; i--) {
            if (allRecords.get(i).text.equals(text)) {
                if (allRecords.get(i).packageName.equals(pack)) {
                    if (allRecords.get(i).timestamp == time) {
                        allRecords.remove(i);
                    }
                }
            }
        }
        if (allRecords.size() == 0) {
            AppConstants.deleteObject(getActivity(), "notification_list");
        } else {
            try {
                AppConstants.writeObject(getActivity(), "notification_list", allRecords);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads rows from the fragment's notifications field rather than from ArrayAdapter's own
     * storage, so the row count always follows that list.
     */
    class NotificationAdapter extends ArrayAdapter<NotificationRecord> {

        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public NotificationRecord getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public NotificationAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call, leaving convertView unused. It sets the label,
            // the text, the time in "HH:mm" and a start icon from loadAppIcon, all for the record
            // at this position.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.notificationdata_layout, null, true);
            TextView app_name = (TextView) rowView.findViewById(R.id.tvapp);
            TextView app_msg = (TextView) rowView.findViewById(R.id.tvappmsg);
            TextView app_time = (TextView) rowView.findViewById(R.id.tvtime);

            NotificationRecord n = notifications.get(position);
            app_name.setText("" + n.appLabel);
            app_msg.setText("" + n.text);
            app_time.setText("" + simpleDateFormat.format(new Date(n.timestamp)));
            app_name.setCompoundDrawablesRelativeWithIntrinsicBounds(loadAppIcon(n.packageName), null, null, null);
            return rowView;
        }
    }
}
