/*
 * Runs the app's home screen. onCreate sets up the toolbar, the left navigation drawer with its
 * notification switches and share icons, and the bottom tab fragment, then may offer an update
 * dialog and schedules a notification alarm when a first-run flag is set. The activity registers
 * itself as the click listener for the drawer rows and share icons, so onClick dispatches by view
 * id to the shortcut installers, other activities, the static share helpers or the store listing.
 * The drawer switches write straight to PreferenceStore keys, and the update check records when it
 * last showed the dialog under UPDATE_AT so it is offered at most once a day. Back presses are
 * counted inside a two-second window before the whole task is finished.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.GlobalData;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.bottomtab.BottomTabFragment;
import sta.phonecleaner.appcleanbooster.masterbattry.gamebooster_moduel.GamebossterActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.shortcuts.OneTapBoost;
import sta.phonecleaner.appcleanbooster.masterbattry.shortcuts.ShortcutChecker;
import sta.phonecleaner.appcleanbooster.masterbattry.shortcuts.ShortcutInstaller;
import sta.phonecleaner.appcleanbooster.masterbattry.shortcuts.BrowserActivityShortcut;
import sta.phonecleaner.appcleanbooster.masterbattry.wakefulservices.NotificationAlarmScheduler;

/**
 * Extends BaseActivity, whose onClick also receives every click after this class's own switch has
 * handled it.
 */
public class HomeActivity extends BaseActivity {

    /**
     * Assigned in onCreate before initDrawer runs, because the drawer toggle and the game boost
     * icon are both looked up through it.
     */
    private Toolbar toolbar;
    /**
     * Assigned in initDrawer. Most onClick branches close it afterwards, so initDrawer must run
     * before any click can arrive.
     */
    private DrawerLayout drawerLayout;

    /**
     * Set to true only when the bottom tab fragment is added on a fresh start. onCreateOptionsMenu
     * resets it to false.
     */
    private boolean tabFragmentShown;
    /**
     * Filled by initMenuData with a single group, "Notification", which menuItems maps to four
     * child labels.
     */
    List<String> menuGroups;
    HashMap<String, List<String>> menuItems;
    LinearLayout navFeedback, navPrivateBrowser, navOneTapBoost, navRateUs,  navAboutUs, navRate;
    private LinearLayout navSettings;
    /**
     * Static, so it is reachable without an instance. Each onCreate overwrites it with the title
     * view of the newest HomeActivity.
     */
    public static TextView toolbarTitle;
    /**
     * Same object as this, set in onCreate. Anonymous listeners and the delayed update runnable
     * use it as their Context.
     */
    Context context;
    EventLogger eventTracker;
    RelativeLayout navNotification,expendableLayout;
    /**
     * Created in onCreate, again in initDrawer and once more near the end of onCreate. Each
     * instance reads and writes the same keys.
     */
    PreferenceStore prefs;
    /**
     * True only during the two seconds after a first back press. The Handler in onBackPressed
     * clears it again.
     */
    private boolean backPressedOnce = false;

    /**
     * Filled with the package name in the nav_rate branch before the first store launch, so the
     * web fallback in its catch block can reuse it.
     */
    String appPackage = "";
    /**
     * Registered as click targets in onCreate and told apart by view id in onClick.
     */
    private ImageView facebookLink, whatsappLink, twitterLink, shareLink;




    /**
     * Builds the launch intent for the 1-Tap Boost shortcut. addOneTapBoostShortcut builds it
     * twice, once for the existence check and once for installation, so any change here applies to
     * both.
     */
    private Intent getShortcutIntent() {
        AppUtils.log("HomeActivity", "in getShortCutIntent", "");
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // setFlags replaces all flags with CLEAR_TASK, and addFlags then ORs CLEAR_TOP in.
        // Swapping the order of these two calls would drop CLEAR_TOP.
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.setClass(this, OneTapBoost.class);
        return shortcutIntent;
    }

    /**
     * Same construction as getShortcutIntent, but it also adds REORDER_TO_FRONT and targets
     * BrowserActivityShortcut. addBrowserShortcut uses it for both the check and the install.
     */
    private Intent getShortcutIntentBrowser() {
        AppUtils.log("HomeActivity", "in getShortCutIntentBrowser", "");
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        shortcutIntent.setClass(this, BrowserActivityShortcut.class);
        return shortcutIntent;
    }

    /**
     * Initializing left drawer and its action bar button
     */
    private void initDrawer() {
        // The views are looked up in the activity layout, and getSupportActionBar is used below.
        // onCreate therefore calls this only after setContentView and setSupportActionBar.
        NavigationView navigationView = (NavigationView)
                findViewById(R.id.navigation_view);
        drawerLayout = (DrawerLayout)
                findViewById(R.id.drawer_layout);

        // Each switch mirrors one preference key: switch1 maps to NOTI_JUNK, switch2 to
        // NOTI_BOOST, switch3 to NOTI_DUP and switch4 to NOTI_SPACE.
        SwitchCompat junkSwitch = (SwitchCompat) findViewById(R.id.noti_child_switch1);
        SwitchCompat boostSwitch = (SwitchCompat) findViewById(R.id.noti_child_switch2);
        SwitchCompat dupSwitch = (SwitchCompat) findViewById(R.id.noti_child_switch3);
        SwitchCompat spaceSwitch = (SwitchCompat) findViewById(R.id.noti_child_switch4);

        prefs = new PreferenceStore(this);

        // The initial states are applied before any listener is attached, so loading them does not
        // write the same values back to preferences.
        junkSwitch.setChecked(prefs.getBoolean("NOTI_JUNK"));
        spaceSwitch.setChecked(prefs.getBoolean("NOTI_SPACE"));
        boostSwitch.setChecked(prefs.getBoolean("NOTI_BOOST"));
        dupSwitch.setChecked(prefs.getBoolean("NOTI_DUP"));

        // Each toggle persists its new state immediately. There is no separate save step, and
        // nothing else has to run for the change to stick.
        junkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.log("HomeActivity", " Junk toggle clicked ", "");
                prefs.putBoolean("NOTI_JUNK", isChecked);
            }
        });

        boostSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.log("HomeActivity", " Boost toggle clicked ", "");
                prefs.putBoolean("NOTI_BOOST", isChecked);
            }
        });

        dupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.log("HomeActivity", " Duplicate toggle clicked ", "");
                prefs.putBoolean("NOTI_DUP", isChecked);
            }
        });

        spaceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.log("HomeActivity", " Space toggle clicked ", "");
                prefs.putBoolean("NOTI_SPACE", isChecked);
            }
        });



        // Ties the drawer to the toolbar. The two string resources are the accessibility
        // descriptions the toggle uses for the open and closed states.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                AppUtils.log("HomeActivity", " onDrawerClosed ", "");
                // On close, the drawer's ScrollView is scrolled to the offset of its own top edge,
                // resetting the position for the next opening. Any exception, such as from a
                // missing view, is only printed, so closing still completes.
                ScrollView sv_slider = (ScrollView) findViewById(R.id.sv_slider);
                try {
                    sv_slider.scrollTo(0, sv_slider.getTop());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onDrawerClosed(drawerView);
            }
        };


        // With the default indicator disabled, the toggle shows the nav_icon drawable instead.
        // Taps on it go to the toolbar navigation listener set below rather than to the toggle's
        // own handling.
        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        // setting navigation drawer hamburger button
        drawerToggle.setHomeAsUpIndicator(ResourcesCompat.getDrawable(getResources(), R.drawable.nav_icon, getTheme()));


        drawerLayout.addDrawerListener(drawerToggle);

        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar icon acts as a plain toggle for the START-side drawer.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        // Brings the indicator in line with the drawer's current state, after the listener and
        // icon are configured.
        drawerToggle.syncState();


        // toolbar icon that opens the game booster
        ImageView gameBoostIcon = (ImageView) toolbar.findViewById(R.id.tv_tempreture);
        gameBoostIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both analytics calls sit in one try block, so a failure in either one still lets
                // the game booster open.
                try {
                    EventLogger.logEvent(context, "GAME_BOOST_HM_ICON_SMALL", "GAME_BOOST_HM_ICON_SMALL");
                    FreeAndroidCleaner.getInstance().sendEvent("GAME_BOOST Home page", "GAME_BOOST Home page", "GAME_BOOST Home page");
                }catch (Exception e){
                    e.printStackTrace();
                }
                startActivity(new Intent(HomeActivity.this, GamebossterActivity.class));
            }
        });

    }


    /**
     * Initializing data of drawer menu
     */
    private void initMenuData() {
        // Each call creates a fresh list and map, so calling it again replaces the menu data
        // rather than appending to it.
        menuGroups = new ArrayList<>();
        menuItems = new HashMap<>();

        menuGroups.add("Notification");

        List<String> list = new ArrayList<>();
        list.add("Junk File");
        list.add("RAM");
        list.add("Duplicates");
        list.add("Space");

        // Keyed by the group name, so menuGroups.get(0), "Notification", maps to the four labels
        // in the order they were added.
        menuItems.put(menuGroups.get(0), list);

    }

    /**
     * Shares this package's store details URL. It lists the activities that accept a plain-text
     * ACTION_SEND and pins the intent to the first one whose lowercased package name starts with
     * com.facebook.katana. When there is no match, it swaps in an ACTION_VIEW of the web sharer
     * URL that carries the store link.
     */
    static void shareOnFacebook(android.app.Activity activity) {
        AppUtils.log("HomeActivity", "in send_facebook", "");
        boolean facebookAppFound = false;
        String blogShareUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

        //facebook logic
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, blogShareUrl);
        shareIntent.putExtra(Intent.EXTRA_TITLE, "NICEE");
        PackageManager pm = activity.getApplicationContext().getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        for (final ResolveInfo app : activityList) {
            // The break keeps only the first matching package. Later matches are never considered.
            if ((app.activityInfo.packageName).toLowerCase().startsWith("com.facebook.katana")) {
                facebookAppFound = true;
                shareIntent.setPackage(app.activityInfo.packageName);
                break;
            }
        }
        // Only reached when no installed activity matched the prefix, including the case where the
        // query returned an empty list.
        if (!facebookAppFound) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + blogShareUrl;
            shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }
        activity.startActivity(shareIntent);
    }

    /**
     * Builds a tweet intent URL whose text and url parameters each pass through urlEncode. For
     * example, "device & save" becomes "device+%26+save", so the ampersand cannot split the query.
     * The VIEW intent is then pinned to a package starting with com.twitter when one can handle
     * it.
     */
    static void shareOnTwitter(android.app.Activity activity) {
        String appPackageName = activity.getPackageName();
        AppUtils.log("HomeActivity", "in send_twitter", "");
        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                urlEncode("CleanUp Master is a superb app to boost your device & save battery. A must try for android users!"),
                urlEncode("https://play.google.com/store/apps/details?id=" + appPackageName));
        Uri uri = Uri.parse(tweetUrl);

        // Create and start the intent
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(intent, 0);
        // This loop has no break, so with several matches the last one in the query result is the
        // package that gets set. With no match the intent stays unpinned.
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                intent.setPackage(info.activityInfo.packageName);
            }
        }

        activity.startActivity(intent);

    }


    /**
     * Sends the promo text with the store URL appended directly, restricted to the com.whatsapp
     * package and wrapped in a chooser. Any exception while building or starting it becomes a
     * short toast instead of propagating to onClick.
     */
    static void shareOnWhatsapp(android.app.Activity activity) {
        AppUtils.log("HomeActivity", "in send_whatspp", "");
        String appPackageName = activity.getPackageName();
        PackageManager pm = activity.getPackageManager();
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            String text = "CleanUp Master is a superb app to boost your device & save battery. You can get rid of junk files & unwanted apps. A must try for android users!" + "https://play.google.com/store/apps/details?id=" + appPackageName;
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(waIntent, "Share with"));
        } catch(Exception e) {
            Toast.makeText(activity, "WhatsApp not installed", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Every row registers this activity as its listener, so taps reach onClick, which switches on
     * the view id. expendableLayout has no case of its own there, so its taps reach only the
     * default branch and super.onClick.
     */
    private void initNavClicks() {
        navPrivateBrowser = (LinearLayout) findViewById(R.id.nav_privatebrowser);
        navOneTapBoost = (LinearLayout) findViewById(R.id.nav_onetabboost);
        navSettings = (LinearLayout) findViewById(R.id.nav_settings);
        navFeedback = (LinearLayout) findViewById(R.id.nav_feedback);
        navRateUs = (LinearLayout) findViewById(R.id.nav_rateus);
        navRate = (LinearLayout) findViewById(R.id.nav_rate);
        navAboutUs = (LinearLayout) findViewById(R.id.nav_aboutus);

        navNotification = (RelativeLayout) findViewById(R.id.nav_notification);
        expendableLayout = (RelativeLayout) findViewById(R.id.expendable_layout_rl);

        navPrivateBrowser.setOnClickListener(this);
        navOneTapBoost.setOnClickListener(this);
        navFeedback.setOnClickListener(this);
        navRateUs.setOnClickListener(this);
        navAboutUs.setOnClickListener(this);
        navSettings.setOnClickListener(this);
        navRate.setOnClickListener(this);
        navNotification.setOnClickListener(this);
        expendableLayout.setOnClickListener(this);
    }


    /**
     * EXTRA_TEXT carries just the store URL, while EXTRA_SUBJECT carries the promo sentence
     * followed by the same URL. The chooser lets the user pick any plain-text target.
     */
    static void shareApp(android.app.Activity activity) {
        AppUtils.log("HomeActivity", "in share", "");
        String downloadUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, downloadUrl);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "CleanUp Master is a superb app to boost your device & save battery. You can get rid of junk files & unwanted apps. A must try for android users!" + downloadUrl);
        activity.startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Returns true as soon as any entry from getAllNetworkInfo reports CONNECTED. A null manager,
     * a null array or an empty array all fall through to false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Shows a dialog that ignores back presses and outside taps, so it closes only through its two
     * buttons. The Continue handler casts context to AppCompatActivity, so callers must pass an
     * activity of that type; HomeActivity passes itself.
     */
    public static void showUpdateDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated dialog_update layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
        dialog.setContentView(R.layout.dialog_update);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ImageView dialogImg = (ImageView) dialog.findViewById(R.id.dialog_img);
        dialogImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.update_notification));
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        dialogTitle.setText(context.getResources().getString(R.string.update));
        TextView dialogMsg = (TextView) dialog.findViewById(R.id.dialog_msg);
        dialogMsg.setText(context.getResources().getString(R.string.update_avl));
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnContinue = (Button) dialog.findViewById(R.id.btn_countinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                String packageName = ((AppCompatActivity) context).getPackageName();

                Log.e("------", packageName + "");

                try {
                    // Tries the store app's market scheme first. If no activity handles it, the
                    // ActivityNotFoundException leads to the equivalent https details URL.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        dialog.show();
    }

    /**
     * Form-encodes s in UTF-8, so "a b&c" becomes "a+b%26c". The checked
     * UnsupportedEncodingException is rethrown as a RuntimeException, so callers such as
     * shareOnTwitter need no try block.
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            Log.wtf("", "UTF-8 should always be supported", e);
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }

    /**
     * Installs the "Private Browsing" shortcut with the ic_launcherbr icon only when
     * ShortcutChecker reports that no shortcut with that label and intent exists. Either way, a
     * toast tells the user which case happened.
     */
    private void addBrowserShortcut() {
        AppUtils.log("HomeActivity", "in addShortcutBrowser", "");
        String message_text;

        boolean isshortcutExists = ShortcutChecker.isShortcutInstalled(HomeActivity.this, "Private Browsing" , getShortcutIntentBrowser());
        if (!isshortcutExists) {

            ShortcutInstaller.installShortcut(this, getShortcutIntentBrowser(),"Private Browsing" , false, BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcherbr));
            message_text = "Shortcut created successfully." ;
        } else {
            message_text = "Shortcut already created." ;
        }

        Toast.makeText(this, message_text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // exit only on a second back press within two seconds
        AppUtils.log("HomeActivity", "in onBackPressed", "");
        // Second press inside the window: the normal back handling runs, then finishAffinity
        // finishes this activity and the activities below it in the task that share its affinity.
        if (backPressedOnce) {
            super.onBackPressed();
            androidx.core.app.ActivityCompat.finishAffinity(HomeActivity.this);
            return;
        }

        // First press: set the flag, show the hint and post a reset after 2000 ms. For example,
        // presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms just show the toast
        // twice.
        backPressedOnce = true;
        Toast.makeText(this, "Tap back again to exit", Toast.LENGTH_SHORT).show();
        // The no-argument Handler binds to the looper of the calling main thread, so the reset
        // runs on the same thread that reads the flag.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
                System.gc();
            }
        }, 2000);
    }



    /**
     * Every view registered with this activity as its listener arrives here and is dispatched by
     * id. Analytics calls are wrapped so that a failure only prints a stack trace. Most branches
     * close the drawer after acting, but nav_notification and nav_rate leave it open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logs the tap, then installs the private browsing shortcut before closing the drawer.
            case R.id.nav_privatebrowser: try {
                EventLogger.logEvent(context, "PRIVATE_BROWSER_SHORTCUT", "PRIVATE_BROWSER_SHORTCUT");
                FreeAndroidCleaner.getInstance().sendEvent("PRIVATE_BROWSER_SHORTCUT_HOME_PAGE", "PRIVATE_BROWSER_SHORTCUT_HOME_PAGE", "PRIVATE_BROWSER_SHORTCUT_HOME_PAGE");
            } catch (Exception e) {
                e.printStackTrace();
            }
                addBrowserShortcut();
                drawerLayout.closeDrawer(Gravity.START);
                break;
            // Same pattern as the browser row, using the 1-Tap Boost shortcut and its own event
            // names.
            case R.id.nav_onetabboost: try {
                EventLogger.logEvent(context, "ONE_TAP_BOOST_SHORTCUT", "ONE_TAP_BOOST_SHORTCUT");
                FreeAndroidCleaner.getInstance().sendEvent("ONETABBOOST_SHORTCUT_HOME_PAGE", "ONETABBOOST_SHORTCUT_HOME_PAGE", "ONETABBOOST_SHORTCUT_HOME_PAGE");
            } catch (Exception e) {
                e.printStackTrace();
            }
                addOneTapBoostShortcut();
                drawerLayout.closeDrawer(Gravity.START);
                break;
            // Opens NotificationSettings, with only the sendEvent call for analytics.
            case R.id.nav_settings:
                try {
                    FreeAndroidCleaner.getInstance().sendEvent("NOTIFICATION_SETTINGS_HOME_PAGE", "NOTIFICATION_SETTINGS_HOME_PAGE", "NOTIFICATION_SETTINGS_HOME_PAGE");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(context, NotificationSettings.class);
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            // Toggles the panel of notification switches and rotates the arrow to match: 90
            // degrees when open, 0 when closed.
            case R.id.nav_notification:
                if (expendableLayout.isShown()) {
                    Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
                    expendableLayout.startAnimation(slide);
                    // This listener is attached in the same call as startAnimation, before any
                    // frame is drawn, so it still receives onAnimationEnd. Setting GONE only at
                    // the end keeps the panel visible while it slides out.
                    slide.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            expendableLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                    });
                    ((ImageView)    findViewById(R.id.rightarrow)).animate().rotation(0).start();

                } else {
                    Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);

                    expendableLayout.startAnimation(slideUp);
                    // Made visible at once so the slide-in animation has a visible view to draw.
                    expendableLayout.setVisibility(View.VISIBLE);
                    ((ImageView)    findViewById(R.id.rightarrow)).animate().rotation(90).start();

                }

                break;
            case R.id.nav_feedback:
                try {
                    FreeAndroidCleaner.getInstance().sendEvent("FEEDBACK ", "FEEDBACK", "FEEDBACK");
                    EventLogger.logEvent(context, "FEEDBACK_CM", "FEEDBACK_CM");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
                startActivity(feedbackIntent);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            // Opens ReferActivity after logging under the REFER_A_FRIEND event names.
            case R.id.nav_rateus:
                try {
                    EventLogger.logEvent(context, "REFER_A_FRIEND_CM", "REFER_A_FRIEND_CM");
                    FreeAndroidCleaner.getInstance().sendEvent("REFER_A_FRIEND_HOME", "REFER_A_FRIEND_HOME", "REFER_A_FRIEND_HOME");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent referIntent = new Intent(this, ReferActivity.class);
                startActivity(referIntent);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            // Each of the four share-icon cases logs its own event, then calls the matching static
            // helper with this activity.
            case R.id.facebook_link:
                try {
                    FreeAndroidCleaner.getInstance().sendEvent("REFER_A_FRIEND_HOME_FACEBOOK", "REFER_A_FRIEND_HOME_FACEBOOK", "REFER_A_FRIEND_HOME_FACEBOOK");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shareOnFacebook(this);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.whatsapp_link:
                try {
                    FreeAndroidCleaner.getInstance().sendEvent("REFER_A_FRIEND_HOME_WHATSAPP", "REFER_A_FRIEND_HOME_WHATSAPP", "REFER_A_FRIEND_HOME_WHATSAPP");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shareOnWhatsapp(this);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.twitter_link:
                try {
                    FreeAndroidCleaner.getInstance().sendEvent("REFER_A_FRIEND_HOME_TWITTER", "REFER_A_FRIEND_HOME_TWITTER", "REFER_A_FRIEND_HOME_TWITTER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shareOnTwitter(this);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.share_link:
                try {
                    FreeAndroidCleaner.getInstance().sendEvent("REFER_A_FRIEND_HOME_SHARE", "REFER_A_FRIEND_HOME_SHARE", "REFER_A_FRIEND_HOME_SHARE");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shareApp(this);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            // Only ActivityNotFoundException is caught, which is raised when no app handles the
            // market scheme. The catch reuses appPackage, which was set before the first
            // startActivity.
            case R.id.nav_rate:
                try {
                    FreeAndroidCleaner.getInstance().sendEvent("RATE_US_HOME", "RATE_US_HOME", "RATE_US_HOME");
                    appPackage = this.getPackageName();
                    AppUtils.log("HomeActivity", "rate us dialog ok botton ", "");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
                }
                break;
            case R.id.nav_aboutus:
                try {
                    EventLogger.logEvent(context, "ABOUT_US_CM", "ABOUT_US_CM");
                    FreeAndroidCleaner.getInstance().sendEvent("ABOUT_US_HOME ", "ABOUT_US_HOME", "ABOUT_US_HOME");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent aboutIntent = new Intent(this, AboutusActivity.class);
                startActivity(aboutIntent);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            // Unmatched ids, such as expendable_layout_rl, do nothing here but still reach
            // super.onClick below.
            default:
                break;
        }
        // Runs after every branch, including the default, so BaseActivity sees each click as well.
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every findViewById below, and in the init methods,
        // depends on it.
        setContentView(R.layout.activity_home);
        AppUtils.log("HomeActivity", " homeactivity oncreate starts", "");

        toolbar = (Toolbar) findViewById(R.id.toolbar_home);
        context  = this;
        eventTracker = new EventLogger();
        prefs = new PreferenceStore(context);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_title);

        facebookLink = (ImageView) findViewById(R.id.facebook_link);
        shareLink = (ImageView) findViewById(R.id.share_link);
        twitterLink = (ImageView) findViewById(R.id.twitter_link);
        whatsappLink = (ImageView) findViewById(R.id.whatsapp_link);


        // These icons are handled by id in onClick, through the same listener as the drawer rows.
        facebookLink.setOnClickListener(this);
        shareLink.setOnClickListener(this);
        twitterLink.setOnClickListener(this);
        whatsappLink.setOnClickListener(this);

        toolbarTitle.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));

        // Must happen before initDrawer, which calls getSupportActionBar and builds the drawer
        // toggle around this toolbar.
        setSupportActionBar(toolbar);

        // Clears the action bar's own title; the visible title text lives in toolbarTitle.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0.0f);

        AppUtils.initActivity(this);

        getIntent().getStringExtra("TEMPERATURE");

        // Order matters: initDrawer assigns drawerLayout, which the listeners registered by
        // initNavClicks rely on when they close the drawer.
        initDrawer();
        initNavClicks();
        initMenuData();

        // UPDATE_AT holds System.currentTimeMillis() as a decimal string. Only the delayed
        // runnable below writes it.
        String lastUpdateTime = prefs.getString("UPDATE_AT");

        Log.e("11111111",lastUpdateTime + "  " + AppUtils.timeDifference(System.currentTimeMillis()+"", lastUpdateTime) );

        Log.e("11111111","Update dialog show");
        // offer the update dialog at most once a day
        if (lastUpdateTime == null || AppUtils.timeDifference(System.currentTimeMillis()+"", lastUpdateTime) > 86400000L) {

            // After 2200 ms the dialog is shown only when GlobalData.CHECKUPDATE is true and a
            // network is connected. UPDATE_AT is rewritten only then, so a skipped check is tried
            // again on the next onCreate.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            Log.e("11111111","Update dialog show");

                            if (GlobalData.CHECKUPDATE) {
                                Log.e("11111111","GlobalData.CHECKUPDATE == true");
                                if (isNetworkConnected(context)) {

                                    showUpdateDialog(context);
                                    prefs.putString("UPDATE_AT", System.currentTimeMillis() + "");
                                    return;
                                }
                            }
                            Log.e("11111111","isConnectingToInternet(context) == false");
                        }
                    }, 2200);

        }

        // savedInstanceState is null only on a fresh start. On recreation the FragmentManager
        // restores the existing fragment, and adding it again would put a second copy in
        // content_frame.
        if(savedInstanceState== null) {
            tabFragmentShown =true;
            Bundle args = new Bundle();
            args.putString("tab_frag", "1");
            Fragment bTabfrag = new BottomTabFragment();
            bTabfrag.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, bTabfrag);
            transaction.commit();

        }


        prefs = new PreferenceStore(this);
        // The flag is cleared before scheduling, so the alarm is scheduled only on a launch that
        // finds APPFIRSTTIME true. Later launches skip it unless the key is set to true again.
        if(prefs.getBoolean("APPFIRSTTIME")){
            prefs.putBoolean("APPFIRSTTIME", false);
            AppUtils.log("HomeActivity", " Wakefulintentservice scheduled ", "");
            new NotificationAlarmScheduler().scheduleNotificationAlarm(this);
        }



        AppUtils.log("HomeActivity", " oncreate ends", "");
    }

    /**
     * Adds no items beyond the superclass and returns true so the menu is shown. Its only other
     * effect is clearing tabFragmentShown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        if (tabFragmentShown) {
            tabFragmentShown = false;
        }
        return true;
    }

    /**
     * Clears GlobalData.RESET_ON_HOME_RESUME each time this screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GlobalData.RESET_ON_HOME_RESUME = false;
    }
    /**
     * Public counterpart of addBrowserShortcut, using the "1-Tap Boost" label, getShortcutIntent
     * and the ic_launchershort icon. It installs only when ShortcutChecker reports no existing
     * shortcut, then shows a toast saying which case happened.
     */
    public void addOneTapBoostShortcut()
    {
        AppUtils.log("HomeActivity", "in addShortcut_onetabboost", "");
        String message_text;

        boolean isshortcutExists = ShortcutChecker.isShortcutInstalled(HomeActivity.this, "1-Tap Boost" , getShortcutIntent());
        if (!isshortcutExists) {

            ShortcutInstaller.installShortcut(this, getShortcutIntent(),"1-Tap Boost" , false, BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launchershort));
            message_text = "Shortcut created successfully." ;
        } else {
            message_text = "Shortcut already created." ;
        }

        Toast.makeText(this, message_text, Toast.LENGTH_SHORT).show();
    }

}
