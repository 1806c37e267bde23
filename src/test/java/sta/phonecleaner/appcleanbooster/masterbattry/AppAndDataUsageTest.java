/*
 * Drives CpuCoolerResultActivity, AppUsageActivity and DataUsageActivity under Robolectric on a
 * prepared device. The device has three installed apps whose icons are ColorDrawables coloured by
 * uid and usage stats added to the shadow UsageStatsManager. Network stats come from dynamic
 * proxies registered as the "netstats" binder service. traffic is the shared history those proxies
 * filter, and holdQueries with queryWaits let a test freeze a background load in the middle of a
 * query. Each test reads the drawn list rows back as one string through dataRows or rows and
 * compares it whole.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.datausage.DataUsageActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner.SettingOverlayScreen;

/** The result screen's addiction card: app usage from UsageStatsManager, data usage from NetworkStatsManager. */
@RunWith(RobolectricTestRunner.class)
public class AppAndDataUsageTest {
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    private final Application context = RuntimeEnvironment.getApplication();
    /** The device's traffic history: {network match rule, uid, age in ms, received, sent}. */
    private final List<long[]> traffic = new ArrayList<>();
    /** Once set, each stats query counts queryWaits down and then waits until holdQueries is counted down. */
    private volatile CountDownLatch holdQueries;
    /**
     * Counted from 1: the first held query releases the test's await, and later count-downs on the
     * spent latch do nothing.
     */
    private final CountDownLatch queryWaits = new CountDownLatch(1);

    @Before
    public void deviceWithThreeAppsAndNoNetwork() {
        installApp("com.example.maps", "Maps", 10001);
        installApp("com.example.chat", "Chat", 10002);
        installApp("com.example.game", "Game", 10003);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppConstants.awaitingUsageAccess = false;
        serveNetworkStats();
    }

    @Test
    public void addictionCardOpensAppUsageListingAppsByTimeInFrontAndBackGoesHome() {
        allowUsageAccess(true);
        // Chat's two records, 2 h and 1 h, are summed to 3:00:00; Maps' half hour shows as 30:00;
        // com.example.gone is not installed, so it gets no row.
        addUsage(UsageStatsManager.INTERVAL_DAILY, "com.example.chat", 2 * HOUR);
        addUsage(UsageStatsManager.INTERVAL_DAILY, "com.example.maps", HOUR / 2);
        addUsage(UsageStatsManager.INTERVAL_DAILY, "com.example.chat", HOUR);
        addUsage(UsageStatsManager.INTERVAL_DAILY, "com.example.gone", 5 * HOUR);

        CpuCoolerResultActivity result = Robolectric.buildActivity(CpuCoolerResultActivity.class,
                new Intent(context, CpuCoolerResultActivity.class).putExtra("TYPE", "BOOST").putExtra("DATA", "120 MB")).setup().get();
        result.findViewById(R.id.ad_layoutaddiction).performClick();
        Intent toUsage = shadowOf(result).getNextStartedActivity();
        assertEquals(AppUsageActivity.class.getName(), toUsage.getComponent().getClassName());

        AppUsageActivity usage = Robolectric.buildActivity(AppUsageActivity.class, toUsage).setup().get();
        ShadowLooper.idleMainLooper();
        // Rows come out longest time first: Chat at 3:00:00 before Maps at 30:00.
        assertEquals("[Chat 3:00:00, Maps 30:00]", rows(usage, R.id.listview_app_usage, R.id.tv_app_usage_name, R.id.tv_app_usage_time));
        ListView list = (ListView) usage.findViewById(R.id.listview_app_usage);
        ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.img_app_usage);
        // The colour equals Chat's uid 10002, which proves the first row shows Chat's own icon.
        assertEquals(10002, ((ColorDrawable) icon.getDrawable()).getColor());

        usage.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(usage).getNextStartedActivity().getComponent().getClassName());
        assertTrue(usage.isFinishing());
    }

    @Test
    public void dataUsageListsEachAppsWifiAndMobileBytesWithTotalsSharesAndBackGoesHome() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        allowUsageAccess(true);
        // Maps receives 3 + 1 + 2 = 6 MB and sends 1 + 0 + 1 = 2 MB, 8 MB in all; Chat receives 1
        // MB and sends 1 MB, 2 MB in all. The total is 10 MB, so the shares are 80 and 20, with 7
        // MB down and 3 MB up.
        addTraffic(NetworkTemplate.MATCH_WIFI, 10001, HOUR, 3 << 20, 1 << 20);
        addTraffic(NetworkTemplate.MATCH_WIFI, 10001, 2 * HOUR, 1 << 20, 0);
        addTraffic(NetworkTemplate.MATCH_MOBILE, 10001, HOUR, 2 << 20, 1 << 20);
        addTraffic(NetworkTemplate.MATCH_MOBILE, 10002, HOUR, 1 << 20, 1 << 20);
        // From Android 10 the subscriber id is refused to apps like this one.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);

        // Below Android 5 the addiction card sends this intent.
        DataUsageActivity data = startDataUsage(new Intent(context, DataUsageActivity.class).putExtra("NOTI_RESULT_BACK", true));
        assertEquals("[Chat Downloaded: 1 MB Uploaded: 1 MB 20, Maps Downloaded: 6 MB Uploaded: 2 MB 80]", dataRows(data));
        assertEquals("7", ((TextView) data.findViewById(R.id.datausage_download)).getText().toString());
        assertEquals("MB", ((TextView) data.findViewById(R.id.datausage_download_unit)).getText().toString());
        assertEquals("3", ((TextView) data.findViewById(R.id.datausage_upload)).getText().toString());
        assertEquals("10 MB", ((TextView) data.findViewById(R.id.tvspinner_text_tot)).getText().toString());

        data.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachPeriodCountsOnlyWhatFallsInIt() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        allowUsageAccess(true);
        addTraffic(NetworkTemplate.MATCH_WIFI, 10001, HOUR, 1 << 20, 0);
        // Entries aged 1 h, 3 days, 20 days and 200 days; each wider period takes in one more of
        // them.
        addTraffic(NetworkTemplate.MATCH_WIFI, 10002, 3 * DAY, 1 << 20, 0);
        addTraffic(NetworkTemplate.MATCH_WIFI, 10003, 20 * DAY, 1 << 20, 0);
        addTraffic(NetworkTemplate.MATCH_WIFI, 10003, 200 * DAY, 2 << 20, 0);
        DataUsageActivity data = startDataUsage(new Intent(context, DataUsageActivity.class));
        String[] expected = {"[Maps Downloaded: 1 MB Uploaded: 0 B 100]",
                "[Chat Downloaded: 1 MB Uploaded: 0 B 50, Maps Downloaded: 1 MB Uploaded: 0 B 50]",
                "[Chat Downloaded: 1 MB Uploaded: 0 B 33, Game Downloaded: 1 MB Uploaded: 0 B 33, Maps Downloaded: 1 MB Uploaded: 0 B 33]",
                "[Chat Downloaded: 1 MB Uploaded: 0 B 20, Game Downloaded: 3 MB Uploaded: 0 B 60, Maps Downloaded: 1 MB Uploaded: 0 B 20]"};
        for (int range = 0; range < 4; range++) {
            if (range > 0) {
                ((Spinner) data.findViewById(R.id.spinner_range)).setSelection(range);
                waitForLoad();
            }
            // The period's name from rangeOptions is the failure message, so a failing assertion
            // names the period.
            assertEquals(DataUsageActivity.rangeOptions[range], expected[range], dataRows(data));
        }

        int[] intervals = {UsageStatsManager.INTERVAL_DAILY, UsageStatsManager.INTERVAL_WEEKLY,
                UsageStatsManager.INTERVAL_MONTHLY, UsageStatsManager.INTERVAL_YEARLY};
        for (int range = 0; range < 4; range++) {
            // Each interval gets a different number of hours, which shows that each spinner choice
            // reads its own interval.
            addUsage(intervals[range], "com.example.game", (range + 1) * HOUR);
        }
        AppUsageActivity usage = Robolectric.buildActivity(AppUsageActivity.class).setup().get();
        for (int range = 0; range < 4; range++) {
            ((Spinner) usage.findViewById(R.id.spinner_range)).setSelection(range);
            ShadowLooper.idleMainLooper();
            assertEquals("[Game " + (range + 1) + ":00:00]", rows(usage, R.id.listview_app_usage, R.id.tv_app_usage_name, R.id.tv_app_usage_time));
        }
    }

    @Test
    public void aPeriodPickedWhileTheListLoadsIsLoadedWhole() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        allowUsageAccess(true);
        // This app's own uid is included and shows under its label. Every entry is 20 days old, so
        // the Daily period would list nothing.
        for (int uid : new int[]{context.getApplicationInfo().uid, 10001, 10002, 10003}) {
            addTraffic(NetworkTemplate.MATCH_MOBILE, uid, 20 * DAY, 1 << 20, 0);
        }
        // The first load (Daily) waits in its first query while the user picks Yearly.
        holdQueries = new CountDownLatch(1);
        DataUsageActivity data = Robolectric.buildActivity(DataUsageActivity.class).setup().get();
        // Waits until the Daily load is blocked inside its first query.
        assertTrue(queryWaits.await(10, TimeUnit.SECONDS));
        ((Spinner) data.findViewById(R.id.spinner_range)).setSelection(3);
        // Runs the spinner's selection callback on the main looper while the Daily load is still
        // blocked.
        ShadowLooper.idleMainLooper();
        // Lets the blocked queries go on.
        holdQueries.countDown();
        waitForLoad();
        // Four rows at 25 each is the Yearly result; the held Daily load, which would have found
        // no rows, must not be the one left on screen.
        assertEquals("[Chat Downloaded: 1 MB Uploaded: 0 B 25, Game Downloaded: 1 MB Uploaded: 0 B 25, Maps Downloaded: 1 MB Uploaded: 0 B 25, "
                + "Phone Cleaner Downloaded: 1 MB Uploaded: 0 B 25]", dataRows(data));
    }

    @Test
    public void withoutUsageAccessBothScreensOpenTheSettingsWithTheHintAndCloseIfItIsNotGiven() {
        allowUsageAccess(false);
        addUsage(UsageStatsManager.INTERVAL_DAILY, "com.example.maps", HOUR);
        ActivityController<AppUsageActivity> controller = Robolectric.buildActivity(AppUsageActivity.class).setup();
        AppUsageActivity usage = controller.get();
        // The usage access settings open at once; the hint screen follows only after the main
        // looper has run for two seconds.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(usage).getNextStartedActivity().getAction());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent hint = shadowOf(usage).getNextStartedActivity();
        assertEquals(SettingOverlayScreen.class.getName(), hint.getComponent().getClassName());
        assertEquals(context.getString(R.string.usage_access_app_usage), hint.getStringExtra("PERM_TEXT"));

        // The user gives access in the settings and comes back: the list loads.
        allowUsageAccess(true);
        // Pausing and resuming is how the screen checks access again after a trip to the settings.
        controller.pause().resume();
        assertEquals("[Maps 1:00:00]", rows(usage, R.id.listview_app_usage, R.id.tv_app_usage_name, R.id.tv_app_usage_time));
        assertFalse(usage.isFinishing());

        // Data usage: coming back without access closes the screen instead of asking again.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        allowUsageAccess(false);
        ActivityController<DataUsageActivity> dataController = Robolectric.buildActivity(DataUsageActivity.class).setup();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(dataController.get()).getNextStartedActivity().getAction());
        dataController.pause().resume();
        // Without access on return, DataUsageActivity finishes and starts nothing else, so no
        // second settings screen appears.
        assertTrue(dataController.get().isFinishing());
        assertEquals(null, shadowOf(dataController.get()).getNextStartedActivity());
    }

    private void installApp(String packageName, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        // nonLocalizedLabel is the name the rows show; the ColorDrawable's colour identifies the
        // app in icon checks.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(uid));
    }

    private void allowUsageAccess(boolean allowed) {
        // Sets the mode for this app's own uid and package; MODE_IGNORED counts as access not
        // given.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    private void addUsage(int interval, String packageName, long timeInFront) {
        long now = System.currentTimeMillis();
        // With 2 h in front, the record starts 3 h ago and ends 1 h ago, so it falls inside every
        // period.
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(interval,
                UsageStatsBuilder.newBuilder().setPackageName(packageName).setTotalTimeInForeground(timeInFront)
                        .setFirstTimeStamp(now - timeInFront - HOUR).setLastTimeStamp(now - HOUR).build());
    }

    private void addTraffic(int matchRule, int uid, long age, long received, long sent) {
        // Stores now minus age, so an age of HOUR becomes a moment one hour back.
        traffic.add(new long[]{matchRule, uid, System.currentTimeMillis() - age, received, sent});
    }

    /** The system's network stats service: each summary adds up the history since its start. */
    private void serveNetworkStats() {
        // Every session method returns the same kind of summary: args[0] is the query's template
        // and args[1] its start. Only entries with a matching rule and a moment at or after that
        // start are added; the end time is not checked.
        final INetworkStatsSession session = (INetworkStatsSession) proxy(INetworkStatsSession.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws InterruptedException {
                if (holdQueries != null) {
                    queryWaits.countDown();
                    // Blocks the background thread that runs the query until the test counts
                    // holdQueries down.
                    holdQueries.await();
                }
                NetworkStats summary = new NetworkStats(0, 0);
                for (long[] t : traffic) {
                    if (t[0] == ((NetworkTemplate) args[0]).getMatchRule() && t[2] >= (Long) args[1]) {
                        // Each entry carries its uid, its received bytes with one packet and its
                        // sent bytes with one packet.
                        summary = summary.addEntry(new NetworkStats.Entry("if", (int) t[1], 0, 0, 0, 0, 0, t[3], 1, t[4], 1, 0));
                    }
                }
                return summary;
            }
        });
        // Any call on the service, whatever its name, returns the same session.
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, (INetworkStatsService) proxy(INetworkStatsService.class,
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return session;
                    }
                }));
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private DataUsageActivity startDataUsage(Intent intent) {
        // setup runs create, start and resume, which starts the load.
        DataUsageActivity data = Robolectric.buildActivity(DataUsageActivity.class, intent).setup().get();
        waitForLoad();
        return data;
    }

    /** The load runs in an AsyncTask and shows a progress dialog until it ends. */
    private static void waitForLoad() {
        // Polls for up to 10 s in 20 ms steps and idles the main looper each time so onPostExecute
        // can run. It stops once the progress dialog is hidden; if that never happens, it ends
        // quietly and the assertions that follow fail.
        for (int waited = 0; waited < 10000; waited += 20) {
            ShadowLooper.idleMainLooper();
            if (!ShadowDialog.getLatestDialog().isShowing()) return;
            try {
                // The sleep gives the background thread time to finish its queries.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static String dataRows(DataUsageActivity data) {
        ListView list = (ListView) data.findViewById(R.id.listview_datausage_apps_du);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Joins the three texts and the bar's progress with spaces, so Chat's row reads "Chat
            // Downloaded: 1 MB Uploaded: 1 MB 20".
            rows.add(text(row, R.id.tvapp_du) + " " + text(row, R.id.tvlastused_du) + " " + text(row, R.id.tvappmsg_du)
                    + " " + ((ProgressBar) row.findViewById(R.id.pbar_appusage_du)).getProgress());
        }
        return rows.toString();
    }

    private static String rows(android.app.Activity activity, int listId, int nameId, int valueId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so every row can be read
            // whether or not it is on screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, nameId) + " " + text(row, valueId));
        }
        return rows.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
