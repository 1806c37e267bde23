/*
 * Shows the result screen after a cleanup, boost, cooling or duplicate task, driven by the intent
 * extras TYPE, DATA, not_deleted, REDIRECTNOTI and FROMLARGE. onCreate fixes the order: screen
 * metrics are filled, views are bound, the texts and icon are chosen, the icon animation is timed,
 * and then either a native ad loads or a batch of in-app module banners picked from the stored
 * ADS_BATCH value appears. For the COOLER type a Timer samples /proc/stat every ten seconds and
 * posts a usage figure to the UI thread. Static flags in AppConstants (adsEnabled,
 * returnedFromResult, lastTemperature, resultPending) carry state between this screen and others,
 * and onPause sets adsEnabled back to true. Share, rate and copy buttons build the store link for
 * this package and hand it to other apps or the clipboard.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.TimerView;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AnimationHelper;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AnimationListener;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.FontScaler;
import sta.phonecleaner.appcleanbooster.masterbattry.shortcuts.OneTapBoost;
import sta.phonecleaner.appcleanbooster.masterbattry.cpucooler.CpuFanAnimation;
import sta.phonecleaner.appcleanbooster.masterbattry.datausage.DataUsageActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.DuplicateSetttings;
import sta.phonecleaner.appcleanbooster.masterbattry.gamebooster_moduel.GamebossterActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.ScanResult;
import sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner.NotificationCleanerActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.PrivateBrowser;

/**
 * One onClick method serves the share, rate, copy and back buttons and tells them apart by view
 * id; each module banner gets its own anonymous listener in setAdClickListeners instead.
 */
public class CpuCoolerResultActivity extends AppCompatActivity implements View.OnClickListener {
    private ScrollView scrollView;
    private TimerView timerView;
    private AnimationHelper animationHelper;
    private NativeExpressAdView adView;
    private TextView temperatureText, usageText;
    /**
     * Last ratio from readCpuUsage. It is written on the Timer thread and formatted on the UI
     * thread, and it stays between 0 and 1 while both busy and idle counters grow.
     */
    private float cpuUsage;
    private LinearLayout topLayout, upperLayout, deleteLayout, adLayout, modulesLayout;
    private Context context;
    private PreferenceStore prefs;
    private ImageView deleteIcon, okIcon, facebookButton, shareButton, twitterButton, whatsappButton, junkAd, boostAd, addictionAd, coolerAd, dupAd, gameAd, notiAd, socialAd, browserAd, appManagerAd;
    private Button rateUsButton, copyButton;
    private TextView adText, dataText, messageText;
    /**
     * Count from the not_deleted extra, 0 when absent; only the Recovered and DUPLICATE messages
     * read it.
     */
    private int notDeletedCount = 0;
    private EventLogger adLogger;
    /**
     * Set from the REDIRECTNOTI extra; when true, both back paths open HomeActivity.
     */
    private boolean redirectFromNoti;
    /**
     * Created only in the COOLER case of showResultMessage and null for every other type, which is
     * why each cancel checks it first.
     */
    private Timer refreshTimer;

    /**
     * Binds every view field and wires the share, rate and copy buttons. It must run before
     * showResultMessage, animateResult, updateAdBatch and resizeAdLayouts, because those use the
     * fields without checking for null.
     */
    private void initViews() {

        RelativeLayout circleLayout = (RelativeLayout) findViewById(R.id.circle_layout);

        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);

        deleteIcon = (ImageView) findViewById(R.id.delete_icon_junkanim);
        okIcon = (ImageView) findViewById(R.id.ok_icon_junkanim);

        scrollView = (ScrollView) findViewById(R.id.scrollview);

        timerView = (TimerView) findViewById(R.id.tView);
        animationHelper = AnimationHelper.getInstance(this);

        adView = (NativeExpressAdView) findViewById(R.id.ad_viewresult_one);
        adLayout = (LinearLayout) findViewById(R.id.adlayout);
        modulesLayout = (LinearLayout) findViewById(R.id.moduleslayout);
        temperatureText = (TextView) findViewById(R.id.cpucollerfirst_temp);
        usageText = (TextView) findViewById(R.id.cpucoolerfirst_usage);
        TextView titleText = (TextView) findViewById(R.id.toolbar_title);
        adText = (TextView) findViewById(R.id.ad_textview);
        TextView referText = (TextView) findViewById(R.id.refer_tv);
        facebookButton = (ImageView) findViewById(R.id.result_facebook);
        shareButton = (ImageView) findViewById(R.id.result_share);
        twitterButton = (ImageView) findViewById(R.id.result_twitter);
        whatsappButton = (ImageView) findViewById(R.id.result_whatsapp);
        dataText = (TextView) findViewById(R.id.tv_resultdata);

        messageText = (TextView) findViewById(R.id.tv_resultmessage);

        rateUsButton = (Button) findViewById(R.id.rateus_btn);
        topLayout = (LinearLayout) findViewById(R.id.cpucollerfirst_toplayout);
        upperLayout = (LinearLayout) findViewById(R.id.upper_layout_top);

        junkAd = (ImageView) findViewById(R.id.ad_layoutjunk);
        boostAd = (ImageView) findViewById(R.id.ad_layoutboost);
        addictionAd = (ImageView) findViewById(R.id.ad_layoutaddiction);
        coolerAd = (ImageView) findViewById(R.id.ad_layoutcooler);
        dupAd = (ImageView) findViewById(R.id.ad_layoutdup);
        appManagerAd = (ImageView) findViewById(R.id.ad_apporgnizer);
        browserAd = (ImageView) findViewById(R.id.ad_securebrowser);
        gameAd = (ImageView) findViewById(R.id.ad_layoutgame);
        notiAd = (ImageView) findViewById(R.id.ad_layoutnoti);
        socialAd = (ImageView) findViewById(R.id.ad_layoutsocial);

        copyButton = (Button) findViewById(R.id.btn_copy);
        EditText copyText = (EditText) findViewById(R.id.editText_copy);

        facebookButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        rateUsButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // The target size is 10% of the screen height, so a 1920 px tall display asks
        // FontScaler.fitTextSize for 192 px. Multiplying before dividing keeps the integer result
        // from being cut to zero, and BaseActivity.displayMetrics must already be filled, which
        // onCreate ensures.
        temperatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScaler.fitTextSize(temperatureText.getTypeface(), BaseActivity.displayMetrics.heightPixels * 10 / 100));

        // The usage readout is fitted with temperatureText's typeface and the same height, so both
        // readouts get the same computed size.
        usageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScaler.fitTextSize(temperatureText.getTypeface(), BaseActivity.displayMetrics.heightPixels * 10 / 100));


    }

    /**
     * Hides the module banners and shows the ad container at once, before any ad arrives; the ad
     * view itself becomes visible only in onAdLoaded.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                try {
                    // Runs 200 ms after the ad loads. ScrollView clamps the negative y target, so
                    // the scroll lands at the top of the content.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                scrollView.scrollTo(0, scrollView.getTop() - 2500);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                super.onAdLoaded();
            }
        });
        adView.loadAd(adRequest);
        modulesLayout.setVisibility(View.GONE);
        adLayout.setVisibility(View.VISIBLE);
    }

    // Samples /proc/stat twice and returns the busy share of CPU time in between
    private float readCpuUsage() {
        try {
            // Only the first line is read, the aggregate cpu line. Splitting on " +" collapses the
            // double space after "cpu", so "cpu  100 20 30 400 ..." gives toks[1] = "100" and
            // toks[4] = "400".
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();

            String[] toks = load.split(" +");  // Split on one or more spaces

            // Index 4 of the first "cpu" line is taken as idle time, and indexes 1 to 3 and 6 to 8
            // (user, nice, system, irq, softirq, steal) are summed as busy time; iowait (5) counts
            // as neither. The same indexes must be used for both samples or the deltas are
            // meaningless.
            long idle1 = (Long.parseLong(toks[4]));
            long cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            try {
                // This method is only called from the Timer thread in showResultMessage, so the
                // 360 ms wait blocks that thread and not the UI. An interrupt just shortens the
                // interval.
                Thread.sleep(360);
            } catch (Exception e) {
            }

            // seek(0) rereads the same file for the second sample; /proc/stat gives fresh counters
            // on each read.
            reader.seek(0);
            load = reader.readLine();
            reader.close();

            toks = load.split(" +");

            long idle2 = Long.parseLong(toks[4]);
            long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            // Example: cpu1 = 1000, idle1 = 5000, cpu2 = 1090 and idle2 = 5270 give 90 / (6360 -
            // 6000) = 0.25. The float cast on the numerator makes this a float division rather
            // than a long one.
            cpuUsage = (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));

            return cpuUsage;

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // On IOException the field is left unchanged, so the screen keeps showing the previous
        // figure.
        return 0;
    }

    /**
     * Reads the REDIRECTNOTI flag with a default of false; onBackPressed and the back icon in
     * onClick both depend on it.
     */
    private void readRedirectExtra() {
        Log.e("CpuCoolerResultActivity", "" + redirectFromNoti);
        redirectFromNoti = getIntent().getBooleanExtra("REDIRECTNOTI", false);
    }

    /**
     * Shares the store link for this package. If any activity that accepts text/plain ACTION_SEND
     * belongs to a package starting with com.facebook.katana, the intent is pinned to it;
     * otherwise a browser intent opens the web sharer page with the link appended.
     */
    private void shareFacebook() {
        final String appPackageName = getPackageName(); // package name of the app
        String sharedData = "https://play.google.com/store/apps/details?id="
                + appPackageName;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_TEXT, sharedData);
        share.putExtra(Intent.EXTRA_TITLE, "NICEE");

        PackageManager pm = getApplicationContext().getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
        boolean isHandled = false;
        // The first matching package wins, and the loop stops there.
        for (final ResolveInfo app : activityList) {
            if ((app.activityInfo.packageName).toLowerCase().startsWith(
                    "com.facebook.katana")) {

                share.setPackage(app.activityInfo.packageName);
                isHandled = true;
                break;
            }
        }

        if (!isHandled) {
            String url = "https://www.facebook.com/sharer/sharer.php?u="
                    + sharedData;
            share = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        startActivity(share);
    }

    /**
     * Both the tweet text and the store link go through urlEncode before they are put into the
     * query string, so characters such as "&" in the text cannot break it.
     */
    private void shareTwitter() {
        String appUrl = "https://play.google.com/store/apps/details?id="
                + getPackageName();
        String tweetText = "CleanUp Master is a superb app to boost your device & save battery. A must try for android users!";
        String tweetUrl = String.format(
                "https://twitter.com/intent/tweet?text=%s&url=%s",
                urlEncode(tweetText), urlEncode(appUrl));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(
                intent, 0);
        // The loop has no break, so when several installed packages start with com.twitter, the
        // last one returned is the one pinned; with none, any browser can handle the link.
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith(
                    "com.twitter")) {
                intent.setPackage(info.activityInfo.packageName);
            }
        }
        startActivity(intent);
    }

    /**
     * getPackageInfo throws when WhatsApp is not installed, and the catch turns that into a toast.
     * The same catch also covers a failure to start the chooser, which then shows the same toast.
     */
    private void shareWhatsapp() {
        String sharedData = "https://play.google.com/store/apps/details?id="
                + getPackageName();
        PackageManager pm = getPackageManager();
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            String text = "CleanUp Master is a superb app to boost your device & save battery. You can get rid of junk files & unwanted apps. A must try for android users! "
                    + sharedData;
            PackageInfo info = pm.getPackageInfo("com.whatsapp",
                    PackageManager.GET_META_DATA);
            // Check if package exists or not. If not then code
            // in catch block will be called
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(waIntent, "Share with"));
        } catch (Exception e) {
            Toast.makeText(this, "WhatsApp not installed",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Schedules three independent posts, all timed from this call and not chained. At 200 ms the
     * timer view starts, at 1000 ms the delete layout appears and its icon turns once around the Y
     * axis over 1.5 s, and at 1200 ms the OK icon is shown and animated.
     */
    private void animateResult() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                deleteLayout.setVisibility(View.VISIBLE);
                final ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(deleteIcon, "rotationY", 0.0f, 360.0f);
                rotationAnimator.setDuration(1500);
                rotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                rotationAnimator.start();
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                timerView.start(1);
            }
        }, 200);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                okIcon.setVisibility(View.VISIBLE);
                animationHelper.animateView(okIcon, 1.0f, new AnimationListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                    }
                });
            }
        }, 1200);
    }

    /**
     * Sizes all ten banners from one LayoutParams object: width 96% of screen width, height 32% of
     * screen height, top margin 3% and bottom margin 2% of width. On a 1080x1920 screen that is
     * 1036 x 614 px with margins of 32 and 21 px.
     */
    private void resizeAdLayouts() {
        // The cast requires junkAd's parent to be a LinearLayout. Because one instance is assigned
        // to every banner, a later change to any banner's params changes all of them.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) junkAd.getLayoutParams();
        int width = BaseActivity.displayMetrics.widthPixels * 96 / 100;
        int height = BaseActivity.displayMetrics.heightPixels * 32 / 100;

        int topMargin = BaseActivity.displayMetrics.widthPixels * 3 / 100;
        int bottomMargin = BaseActivity.displayMetrics.widthPixels * 2 / 100;

        params.width = width;
        params.height = height;

        params.setMargins(0, topMargin, 0, bottomMargin);

        junkAd.setLayoutParams(params);
        boostAd.setLayoutParams(params);
        addictionAd.setLayoutParams(params);
        coolerAd.setLayoutParams(params);
        dupAd.setLayoutParams(params);
        gameAd.setLayoutParams(params);
        notiAd.setLayoutParams(params);
        socialAd.setLayoutParams(params);
        browserAd.setLayoutParams(params);
        appManagerAd.setLayoutParams(params);
    }

    /**
     * Called only in the no-ad branch of onCreate. Each listener logs an event, calls
     * cleanupMemory, finishes this screen and opens its module; the junk and notification targets
     * get no NOTI_RESULT_BACK extra, and every other target gets it as true.
     */
    private void setAdClickListeners() {
        boostAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Here the logging, cleanup and navigation share one try, so an exception from
                // logging also skips the navigation. The other listeners keep logging in a
                // separate try.
                try {
                    adLogger.logEvent(context, "ADVERTISE_BOOST_MODULE", "ADVERTISE_BOOST_MODULE");
                    Log.e("--------", "ADVERTISE_BOOST BEFORE ");
                    FreeAndroidCleaner.getInstance().sendEvent("ADVERTISE_BOOST", "ADVERTISE_BOOST", "ADVERTISE_BOOST");
                    Log.e("--------", "ADVERTISE_BOOST AFTER");
                    cleanupMemory();
                    // finish() only marks this activity to close, so the startActivity call after
                    // it still runs from this context.
                    finish();
                    Intent intent = new Intent(context, OneTapBoost.class);
                    intent.putExtra("NOTI_RESULT_BACK", true);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        junkAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.forceRescan = false;
                try {
                    adLogger.logEvent(context, "ADVERTISE_JUNK_MODULE",
                            "JUNK_MODULE_HOME_CM");

                    FreeAndroidCleaner.getInstance().sendEvent("ADVERTISE_JUNK", "ADVERTISE_JUNK", "ADVERTISE_JUNK");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cleanupMemory();
                PreferenceStore prefs = new PreferenceStore(context);
                // The junk scan reopens only after the time since "junccleantime" exceeds
                // junkCleanInterval. Otherwise this screen is reopened as JUNK_ALLREADY with ads
                // switched off for that one showing.
                if (AppUtils.timeDifference("" + System.currentTimeMillis(), prefs.getString("junccleantime")) > AppConstants.junkCleanInterval) {
                    finish();
                    Intent junkIntent = new Intent(getApplicationContext(), JunkScanActivity.class);
                    startActivity(junkIntent);

                } else {

                    finish();

                    Intent resultActivity = new Intent(context, CpuCoolerResultActivity.class);

                    resultActivity.putExtra("DATA", "Junk Cleaned");
                    resultActivity.putExtra("TYPE", "JUNK_ALLREADY");
                    // Clears the shared flag that a result screen's onCreate checks when choosing
                    // between the ad and the module banners.
                    AppConstants.adsEnabled = false;
                    startActivity(resultActivity);

                }
            }
        });

        dupAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    adLogger.logEvent(context,
                            "ADVERTISE_DUPLICATE_PHOTO",
                            "ADVERTISE_DUPLICATE_PHOTO");
                    FreeAndroidCleaner.getInstance().sendEvent("ADVERTISE_DUPLICATE_PHOTO", "ADVERTISE_DUPLICATE_PHOTO", "ADVERTISE_DUPLICATE_PHOTO");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cleanupMemory();
                finish();
                AppConstants.duplicatesFlag = false;
                Intent startDuplicate = new Intent(getApplicationContext(),
                        DuplicateSetttings.class);
                startDuplicate.putExtra("NOTI_RESULT_BACK", true);
                startActivity(startDuplicate);
                // Cleared after cleanupMemory, which may have just set it to true.
                AppConstants.returnedFromResult = false;

            }
        });

        socialAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    adLogger.logEvent(context, "ADVERTISE_SOCIAL_CLEANER",
                            "ADVERTISE_SOCIAL_CLEANER");
                    FreeAndroidCleaner.getInstance().sendEvent("ADVERTISE_SOCIAL_CLEANER", "ADVERTISE_SOCIAL_CLEANER", "ADVERTISE_SOCIAL_CLEANER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cleanupMemory();
                finish();
                Intent socialCleaner = new Intent(context, SocialAnimationActivity.class);
                socialCleaner.putExtra("NOTI_RESULT_BACK", true);
                startActivity(socialCleaner);

            }
        });

        coolerAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    adLogger.logEvent(context,
                            "ADVERTISE_CPU_COOLER_HOME_CM",
                            "ADVERTISE_CPU_COOLER_HOME_CM");
                    FreeAndroidCleaner.getInstance().sendEvent("ADVERTISE_CPU_COOLER", "ADVERTISE_CPU_COOLER", "ADVERTISE_CPU_COOLER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cleanupMemory();
                finish();

                Intent coolerIntent = new Intent(getApplicationContext(),
                        CpuFanAnimation.class);
                coolerIntent.putExtra("NOTI_RESULT_BACK", true);
                startActivity(coolerIntent);

            }
        });

        addictionAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    adLogger.logEvent(context,
                            "ADVERTISE_APP_ADDICTION",
                            "ADVERTISE_APP_ADDICTION");
                    FreeAndroidCleaner.getInstance().sendEvent("ADVERTISE_APP_ADDICTION", "ADVERTISE_APP_ADDICTION", "ADVERTISE_APP_ADDICTION");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cleanupMemory();
                finish();
                // On Lollipop and above the addiction banner opens AppUsageActivity; on older
                // releases it opens DataUsageActivity.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Intent startAddiction = new Intent(
                            getApplicationContext(), AppUsageActivity.class);
                    startAddiction.putExtra("NOTI_RESULT_BACK", true);
                    startActivity(startAddiction);
                } else {
                    Intent startAddiction = new Intent(
                            getApplicationContext(), DataUsageActivity.class);
                    startAddiction.putExtra("NOTI_RESULT_BACK", true);
                    startActivity(startAddiction);
                }
            }
        });

        gameAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    adLogger.logEvent(getApplicationContext(),
                            "ADVERTISE_GAME_BOOSTER",
                            "ADVERTISE_GAME_BOOSTER");
                    FreeAndroidCleaner.getInstance().sendEvent("ADVERTISE_GAME_BOOSTER", "ADVERTISE_GAME_BOOSTER", "ADVERTISE_GAME_BOOSTER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cleanupMemory();
                finish();
                Intent gameIntent = new Intent(getApplicationContext(),
                        GamebossterActivity.class);
                gameIntent.putExtra("NOTI_RESULT_BACK", true);
                startActivity(gameIntent);
            }
        });

        notiAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    adLogger.logEvent(getApplicationContext(),
                            "ADVERTISE_NOTIFICATION_CLEAN",
                            "ADVERTISE_NOTIFICATION_CLEAN");
                    FreeAndroidCleaner.getInstance().sendEvent("ADVERTISE_NOTIFICATION_CLEAN", "ADVERTISE_NOTIFICATION_CLEAN", "ADVERTISE_NOTIFICATION_CLEAN");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cleanupMemory();
                finish();

                // Unlike most targets, the notification cleaner is started without the
                // NOTI_RESULT_BACK extra.
                Intent notificationCleanerIntent = new Intent(getApplicationContext(),
                        NotificationCleanerActivity.class);
                startActivity(notificationCleanerIntent);
            }
        });

        appManagerAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    adLogger.logEvent(getApplicationContext(),
                            "ADVERTISE_NOTIFICATION_APPMANAGER",
                            "ADVERTISE_NOTIFICATION_APPMANAGER");
                    FreeAndroidCleaner.getInstance().sendEvent("ADVERTISE_NOTIFICATION_APPMANAGER", "ADVERTISE_NOTIFICATION_APPMANAGER", "ADVERTISE_NOTIFICATION_APPMANAGER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cleanupMemory();
                finish();

                Intent appManagerIntent = new Intent(getApplicationContext(),
                        AppManagerScreen.class);
                appManagerIntent.putExtra("NOTI_RESULT_BACK", true);
                startActivity(appManagerIntent);
            }
        });

        browserAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    adLogger.logEvent(getApplicationContext(),
                            "ADVERTISE_NOTIFICATION_BROWSER",
                            "ADVERTISE_NOTIFICATION_BROWSER");
                    FreeAndroidCleaner.getInstance().sendEvent("ADVERTISE_NOTIFICATION_BROWSER", "ADVERTISE_NOTIFICATION_BROWSER", "ADVERTISE_NOTIFICATION_BROWSER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cleanupMemory();
                finish();

                Intent browserIntent = new Intent(getApplicationContext(),
                        PrivateBrowser.class);
                browserIntent.putExtra("NOTI_RESULT_BACK", true);
                startActivity(browserIntent);
            }
        });
    }

    /**
     * The TYPE and DATA extras must both be present. A null TYPE throws in the switch, and a null
     * DATA throws at the later equalsIgnoreCase and split calls. Later steps overwrite texts set
     * by earlier ones, so the order of the blocks decides the final message.
     */
    private void showResultMessage() {

        final String data = getIntent().getStringExtra("DATA");

        // The generic header is shown and the temperature block is hidden by default; only the
        // COOLER case shows the temperature block again.
        upperLayout.setVisibility(View.VISIBLE);

        topLayout.setVisibility(View.GONE);

        final String type = getIntent().getStringExtra("TYPE");

        // Cases match exactly and case-sensitively here, while the later checks use
        // equalsIgnoreCase. A type that matches no case leaves messageText as it was.
        switch (type) {
            case "JUNK":
                // Joining with "" turns a null DATA into the text "null", so this check cannot
                // throw on its own.
                if (("" + getIntent().getStringExtra("DATA")).toLowerCase()
                        .contains("folder")) {
                    messageText.setText("");
                } else {
                    messageText.setText("Junk Cleaned Successfully");
                }
                break;

            case "NOTIFICATION":
                messageText.setText("Notification(s) Cleaned Successfully");
                break;
            case "JUNK_ALLREADY":
                messageText.setText("Junk already Cleaned");
                break;
            case "SOCIAL":

                // Both the no-social-app and the social message resources show DATA as the
                // message, hide dataText and clear adsEnabled for this screen.
                if (getIntent().getStringExtra("DATA").equalsIgnoreCase(getResources().getString(R.string.no_social_app))) {
                    messageText.setText("" + getIntent().getStringExtra("DATA"));
                    AppConstants.adsEnabled = false;
                    dataText.setVisibility(View.GONE);
                } else if (getIntent().getStringExtra("DATA").equalsIgnoreCase(getResources().getString(R.string.msg_social))) {
                    AppConstants.adsEnabled = false;
                    messageText.setText("" + getIntent().getStringExtra("DATA"));
                    dataText.setVisibility(View.GONE);
                } else {
                    messageText.setText("Space Recovered");
                    dataText.setText("" + getIntent().getStringExtra("DATA"));
                }
                break;

            case "BOOST":
                if (getIntent().getStringExtra("DATA").equalsIgnoreCase("Phone Boosted")) {
                    messageText.setText("");
                } else {
                    messageText.setText("Phone Boosted Successfully");
                }
                break;

            case "COOLER":
                messageText.setText("Your device is now at a normal temperature.");
                dataText.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);

                if (getIntent().getStringExtra("DATA").equalsIgnoreCase("CPU Temperature is normal.")) {
                    String temp = prefs.getString("AFTERCOOLTEMP");
                    Log.d("positiontemp", "" + temp);
                    try {
                        // The stored value is cut at the degree sign, so "38°C" shows "38". A
                        // stored "0" is replaced by 40.
                        if (temp.split(String.valueOf('\u00B0'))[0].equalsIgnoreCase("0")) {
                            temperatureText.setText("40");
                        } else {
                            temperatureText.setText(temp.split(String.valueOf('\u00B0'))[0]);
                        }
                    } catch (Exception e) {
                        // This fallback is reached when AFTERCOOLTEMP is missing or cannot be
                        // split. It shows AppConstants.lastTemperature up to its Celsius sign.
                        try {
                            temperatureText.setText(AppConstants.lastTemperature.split("\u2103")[0]);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                } else {
                    // For any other COOLER data the DATA text itself is used as the temperature.
                    temperatureText.setText("" + getIntent().getStringExtra("DATA"));
                }
                // This timer exists only for the COOLER type. onBackPressed and onDestroy cancel it
                // when it is non-null.
                refreshTimer = new Timer();
                // The first run is 3000 ms after scheduling, and later runs follow every 10000 ms
                // on the Timer's own thread. The result is posted with runOnUiThread because views
                // may only be changed on the main thread.
                refreshTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        readCpuUsage();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The pattern has no minimum integer digits and always two
                                    // fraction digits, and the dot is then removed to give a
                                    // two-digit figure. Example: 0.437 formats as ".44" and shows
                                    // as "44"; 0.30 shows as "30", 0.05 as "05", 1.0 as "100".
                                    DecimalFormat df = new DecimalFormat(".00");
                                    final String res = df.format(cpuUsage).replace(".", "");

                                    // A negative ratio formats with a leading minus, for example
                                    // -0.12 becomes "-.12" and then "-12"; those cases show 0.
                                    if (res.startsWith("-")) {
                                        usageText.setText("0");
                                    } else {
                                        usageText.setText("" + res);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, 3000, 10000);
                // Stores the shown temperature with a Celsius sign, for example "38" becomes
                // "38℃". The catch fallback above splits on that same sign to read it back.
                AppConstants.lastTemperature = temperatureText.getText().toString() + "\u2103";
                break;

            case "Recovered":

                // The Recovered and DUPLICATE cases use the same wording and switch on the count
                // of files that could not be deleted.
                if (notDeletedCount > 0) {
                    messageText.setText("Due to Unsufficent permission,unable to delete " + notDeletedCount + " file(s)");
                } else {
                    messageText.setText("Space Recovered");
                }

                break;

            case "DUPLICATE":
                if (notDeletedCount > 0) {
                    messageText.setText("Due to Unsufficent permission,unable to delete " + notDeletedCount + " file(s)");
                } else {
                    messageText.setText("Space Recovered");
                }
                break;
        }

        SpannableStringBuilder cs;
        cs = new SpannableStringBuilder("you recovered " + data);
        // 14 is the length of "you recovered ", so all three spans cover only that prefix and
        // leave the recovered amount in the default style. The offset must change whenever the
        // prefix text does.
        cs.setSpan(new StyleSpan(Typeface.NORMAL), 0, 14,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cs.setSpan(new RelativeSizeSpan(1f), 0, 14,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cs.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 14,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Every branch below sets adText to GONE; the text assigned in some branches is visible
        // only if something later makes the view visible again.
        if (getIntent().getStringExtra("DATA").equalsIgnoreCase(getResources().getString(R.string.no_social_app))) {
            adText.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("DATA").equalsIgnoreCase(getResources().getString(R.string.msg_social))) {
            adText.setVisibility(View.GONE);
        } else {

            if (getIntent().getStringExtra("DATA").toLowerCase().contains("folder")) {
                adText.setVisibility(View.GONE);
                String[] splits = getIntent().getStringExtra("DATA").split(" ");
                // If DATA is "3 folders", the first word is used and the text becomes "you have
                // deleted 3 folders.".
                adText.setText("you have deleted " + splits[0] + " folders.");

            } else if (!getIntent().getStringExtra("TYPE").toLowerCase().contains("cooler")) {
                adText.setVisibility(View.GONE);
                adText.setText(cs);
            } else {
                adText.setVisibility(View.GONE);

                String temp = getIntent().getStringExtra("DATA");
                String[] splits = temp.split(" ");

                adText.setText("You cooled down your device to " + temp
                        + '\u2103');
            }

        }

        String shownText[] = data.split(" ");
        if (data.equalsIgnoreCase("Phone Boosted")) {
            dataText.setText("" + data);
        } else {
            if (data.equalsIgnoreCase("COOLER")) {
                dataText.setText(Html.fromHtml(shownText[0] + "<sup><small><small>"
                        + shownText[1] + "</small></small></sup>"));
            } else {
                dataText.setText("" + data);
            }
        }


        // After a junk clean where JunkDeleteScreen.cleanedWithCategory1 is set, the message
        // becomes a tap target that opens CacheDeleteScreen. From Marshmallow on it shows the
        // unable_toclean text, and below that it is blank.
        if (type.equalsIgnoreCase("JUNK")) {
            if (JunkDeleteScreen.cleanedWithCategory1) {
                messageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(context, CacheDeleteScreen.class));
                    }
                });

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    messageText.setText(Html.fromHtml(getResources().getString(R.string.unable_toclean)));
                } else {
                    messageText.setText("");
                }
            }
        }
        // The aborted check uses a case-sensitive equals. If any scanned large file above the size
        // limit remains, it offers the same CacheDeleteScreen tap-through; otherwise the message
        // is hidden on Marshmallow and later and blanked below.
        if (getIntent().getStringExtra("DATA").equals(getResources().getString(R.string.cleaning_aborted))) {
            if (filterLargeFiles(AppConstants.largeFiles).size() > 0) {
                messageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(context, CacheDeleteScreen.class));
                    }
                });

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    messageText.setText(Html.fromHtml(getResources().getString(R.string.unable_toclean)));
                } else {
                    messageText.setText("");
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    messageText.setVisibility(View.GONE);
                } else {
                    messageText.setText("");
                }
            }
        } else if (getIntent().getStringExtra("DATA").equals(getResources().getString(R.string.normaltemp))) {
            messageText.setText(R.string.normaltemp);
            messageText.setVisibility(View.VISIBLE);
        }

        // Only COOLER, Boost and SOCIAL, in any letter case, replace the icon; other types keep
        // the image from the layout.
        if (type.equalsIgnoreCase("COOLER")) {
            deleteIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_anim_cooler));
        } else if (type.equalsIgnoreCase("Boost")) {
            deleteIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_anim_boost));
        } else if (type.equalsIgnoreCase("SOCIAL")) {
            deleteIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_anim_turbo_cleaner));
        }

    }

    /**
     * The store link goes in EXTRA_TEXT and the longer promotional sentence with the link goes in
     * EXTRA_SUBJECT. The chooser lets the user pick any app that accepts text/plain.
     */
    private void shareApp() {
        final String appPackageName = getPackageName(); // package name of app
        String sharedData = "https://play.google.com/store/apps/details?id="
                + appPackageName
                + "";
        String shareBody = "CleanUp Master is a superb app to boost your device & save battery. You can get rid of junk files & unwanted apps. A must try for android users! "
                + sharedData;

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedData);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share"));

    }

    /**
     * Writes an ADS_BATCH value for the current type, reads it back and shows the following batch,
     * wrapping from 5 to 1. Each batch turns on two banners and leaves the rest with their layout
     * visibility.
     */
    private void updateAdBatch() {
        // TYPE must not be null; toLowerCase runs before the "" concatenation, so that prefix
        // gives no protection.
        String shownFrom = "" + getIntent().getStringExtra("TYPE").toLowerCase();

        resizeAdLayouts();

        // Every listed type overwrites the stored value, so only a type missing from this list
        // falls back to whatever an earlier screen stored.
        switch (shownFrom) {
            case "junk":
            case "junk_allready":
                prefs.putInt("ADS_BATCH", 1);
                break;
            case "boost":
            case "notification":
            case "recovered":
                prefs.putInt("ADS_BATCH", 2);
                break;
            case "cooler":
                prefs.putInt("ADS_BATCH", 3);
                break;
            case "duplicate":
                prefs.putInt("ADS_BATCH", 4);
                break;
            case "social":
                prefs.putInt("ADS_BATCH", 5);
        }

        // Example: cooler stores 3, so batch 4 shows the duplicate and game banners; duplicate
        // stores 4, so batch 5 applies; social stores 5, which wraps to batch 1.
        int batch = prefs.getInt("ADS_BATCH");
        if (batch == 5) {
            batch = 1;
        } else {
            ++batch;
        }

        switch (batch) {
            case 1:
                appManagerAd.setVisibility(View.VISIBLE);
                coolerAd.setVisibility(View.VISIBLE);
                break;
            case 2:
                dupAd.setVisibility(View.VISIBLE);
                gameAd.setVisibility(View.VISIBLE);
                break;
            case 3:
                // From Marshmallow on, batch 3 pairs the addiction banner with the social banner;
                // older releases show the game banner in its place.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    addictionAd.setVisibility(View.VISIBLE);
                } else {
                    gameAd.setVisibility(View.VISIBLE);
                }
                socialAd.setVisibility(View.VISIBLE);
                break;
            case 4:
                dupAd.setVisibility(View.VISIBLE);
                gameAd.setVisibility(View.VISIBLE);
                break;
            case 5:
                // Batch 5 shows junk and cooler when the FROMLARGE extra is true, and boost and
                // browser otherwise.
                if (getIntent().getBooleanExtra("FROMLARGE", false)) {
                    junkAd.setVisibility(View.VISIBLE);
                    coolerAd.setVisibility(View.VISIBLE);
                } else {
                    boostAd.setVisibility(View.VISIBLE);
                    browserAd.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Returns a new list holding the entries whose size is strictly above 12 * 1024 = 12288, so
     * 12288 is left out and 12289 is kept. The input list is not changed, and an empty input gives
     * an empty result.
     */
    private ArrayList<ScanResult> filterLargeFiles(ArrayList<ScanResult> list) {
        ArrayList<ScanResult> largeFiles = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).size > 12 * 1024) {
                largeFiles.add(list.get(i));
            }
        }
        return largeFiles;
    }

    /**
     * Applies form encoding with UTF-8, so spaces become "+" and "&" becomes "%26": "save & boost"
     * turns into "save+%26+boost". Every Java platform must support UTF-8, so the catch only wraps
     * the checked exception in a RuntimeException.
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
     * Runs before each banner navigation. It marks returnedFromResult when an app category is
     * held, drops the primarySocialApp reference, and only then asks the runtime for finalization
     * and a collection, which the VM may treat as a hint.
     */
    private void cleanupMemory(){
        if( FreeAndroidCleaner.getInstance().appCategory != null ){
            AppConstants.returnedFromResult = true;
        }
        if( FreeAndroidCleaner.getInstance().primarySocialApp != null ){
            FreeAndroidCleaner.getInstance().primarySocialApp = null;
            // do GC
            System.runFinalization();
            Runtime.getRuntime().runFinalization();
            System.gc();
        }
    }

    @Override
    public void onBackPressed() {
        // In this branch super is not called, so this screen is not finished here and the COOLER
        // timer is left for onDestroy to cancel.
        if (redirectFromNoti) {
            Log.e("CpuCoolerResultActivity", "" + redirectFromNoti);
            startActivity(new Intent(context, HomeActivity.class));
        } else {
            try {
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.result_facebook) {
            try {
                FreeAndroidCleaner.getInstance().sendEvent("REFER_A_FRIEND_RESULT_FACEBOOK", "REFER_A_FRIEND_RESULT_FACEBOOK", "REFER_A_FRIEND_RESULT_FACEBOOK");
            } catch (Exception e) {
                e.printStackTrace();
            }
            shareFacebook();

        } else if (id == R.id.iv_backs) {
            // The flag is copied into a local before finish(), and HomeActivity is started only
            // for a screen opened from a notification.
            boolean isFromNoti = redirectFromNoti;
            finish();
            if (isFromNoti) {
                startActivity(new Intent(context, HomeActivity.class));
            }

        } else if (id == R.id.result_share) {
            try {
                FreeAndroidCleaner.getInstance().sendEvent("REFER_A_FRIEND_RESULT_SHARE", "REFER_A_FRIEND_RESULT_SHARE", "REFER_A_FRIEND_RESULT_SHARE");
                // shareApp is inside the try, so a failure to start the chooser is only logged;
                // the Facebook and Twitter calls sit outside their try blocks.
                shareApp();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.result_twitter) {
            try {
                FreeAndroidCleaner.getInstance().sendEvent("REFER_A_FRIEND_RESULT_TWITTER", "REFER_A_FRIEND_RESULT_TWITTER", "REFER_A_FRIEND_RESULT_TWITTER");
            } catch (Exception e) {
                e.printStackTrace();
            }
            shareTwitter();

        } else if (id == R.id.result_whatsapp) {
            try {
                FreeAndroidCleaner.getInstance().sendEvent("REFER_A_FRIEND_RESULT_WHATSAPP", "REFER_A_FRIEND_RESULT_WHATSAPP", "REFER_A_FRIEND_RESULT_WHATSAPP");
            } catch (Exception e) {
                e.printStackTrace();
            }
            shareWhatsapp();

        } else if (id == R.id.rateus_btn) {
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try {
                // Tries the store app through the market scheme first; when no activity handles
                // it, ActivityNotFoundException falls back to the https store page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + appPackageName)));
            }

        } else if (id == R.id.btn_copy) {
            String sharedData = "https://play.google.com/store/apps/details?id="
                    + getPackageName();

            // The toast is shown before the copy is made.
            Toast.makeText(context, "Copied to clipboard",
                    Toast.LENGTH_SHORT).show();
            // Below Honeycomb (API 11) only the older android.text ClipboardManager exists; later
            // releases use ClipData with the label "Copied Text".
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(context.CLIPBOARD_SERVICE);

                clipboard.setText(sharedData);

            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(context.CLIPBOARD_SERVICE);

                android.content.ClipData clip = android.content.ClipData.newPlainText(
                        "Copied Text", sharedData);

                clipboard.setPrimaryClip(clip);
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        // Read before showResultMessage, whose Recovered and DUPLICATE messages depend on it.
        notDeletedCount = getIntent().getIntExtra("not_deleted", 0);

        // context and prefs must be set before showResultMessage, which reads prefs in the COOLER
        // case, and before any banner listener runs.
        context = this;
        adLogger = new EventLogger();
        prefs = new PreferenceStore(context);

        // BaseActivity.displayMetrics is a shared static. It is filled here only when no screen
        // has filled it yet, and it must be ready before initViews sizes the text.
        if (BaseActivity.displayMetrics == null) {
            BaseActivity.displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(
                    BaseActivity.displayMetrics);
        }

        initViews();

        readRedirectExtra();
        try {
            FreeAndroidCleaner.getInstance().sendEvent("CpuCoolerResult Screen", "CpuCoolerResult Screen", "CpuCoolerResult Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after initViews and readRedirectExtra, since it writes to the bound views and to
        // the timer field.
        showResultMessage();
        ((ImageView) findViewById(R.id.iv_backs)).setOnClickListener(this);
        String ratedAt = prefs.getString("RATED_AT");
        Log.e("11111111", "" + ratedAt + "  " + AppUtils.timeDifference("" + System.currentTimeMillis(), ratedAt));
        // The rate prompt appears 2.2 s later only after a JUNK result, while RATED2 is true, and
        // when no RATED_AT time is stored or more than 86400000 ms (24 * 60 * 60 * 1000, one day)
        // have passed since it.
        if (prefs.getBoolean("RATED2") && getIntent().getStringExtra("TYPE").equalsIgnoreCase("JUNK") && (ratedAt == null || AppUtils.timeDifference("" + System.currentTimeMillis(), ratedAt) > 86400000L)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRateDialog();
                }
            }, 2200);
        }
        animateResult();
        // When ads are off for this showing, the ad caption is hidden as well.
        if (!AppConstants.adsEnabled) {
            adText.setVisibility(View.GONE);
        }
        // The ad is requested only when ads are enabled and the network is up. In every other case
        // the module banners are sized, given a batch and wired, and they get click listeners only
        // in this branch.
        if (AppConstants.adsEnabled && AppUtils.isNetworkConnected(this)) {
            loadAd();
        } else {
            modulesLayout.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);

            updateAdBatch();
            setAdClickListeners();
        }
        AppConstants.resultPending = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets adsEnabled to true, so a false value set while this screen was shown does not
        // carry past it.
        AppConstants.adsEnabled = true;
        AppConstants.resumedFromPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared each time the screen returns to the foreground; cleanupMemory may set it again
        // before a banner navigation.
        AppConstants.returnedFromResult = false;
    }

    @Override
    protected void onDestroy() {
        // However the screen is closed, the CPU sampling ends with it.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Builds a dialog without a title on a transparent background with an 80% dim. It cannot be
     * cancelled by back or by touching outside, so only its two buttons close it.
     */
    public void showRateDialog() {
        final Dialog rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        rateDialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;

        rateDialog.setContentView(R.layout.dialog_rate_us);
        rateDialog.setCancelable(false);
        rateDialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = rateDialog.getWindow().getAttributes();
        params.dimAmount = 0.8f;
        rateDialog.getWindow().setAttributes(params);

        Button noThanks = (Button) rateDialog.findViewById(R.id.btn_no_thanks);
        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
                // Saves the current time in milliseconds as text, so onCreate waits another full
                // day before asking again.
                prefs.putString("RATED_AT", "" + System.currentTimeMillis());
            }
        });

        Button rateUs = (Button) rateDialog.findViewById(R.id.btn_rate_us);
        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting RATED2 to false stops every later prompt, since onCreate requires it to
                // be true.
                prefs.putBoolean("RATED2", false);
                rateDialog.dismiss();
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        try {
            // A failure from show() is only logged; the delayed post from onCreate can still run
            // after the screen has been closed.
            rateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
