/*
 * Builds and drives the home tab: sizes its layers and the RAM and storage arcs from the shared
 * screen metrics, animates the arcs, cycles background transitions and blinks a scroll hint arrow.
 * onCreateView inflates the layout, binds views, sizes everything and starts a first arc animation
 * from the current field values. Each onResume runs ResourceUsageTask, whose result fills
 * ramValue, spaceValue and the label texts before the animation restarts. Taps on the module
 * tiles, the arcs and the arrow all go to onClick, which logs events, opens the matching screen
 * and, for some targets, shows a preloaded interstitial ad. Views must be bound before layoutArcs
 * or startProgressAnimation run, because both dereference the arcs and the pulsator.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.bottomtab;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import sta.phonecleaner.appcleanbooster.masterbattry.BaseActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.CpuCoolerResultActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.EventLogger;
import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.JunkScanActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PulsatorLayout;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.ResourceUsageTask;
import sta.phonecleaner.appcleanbooster.masterbattry.battery_module.BatterySaverActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.shortcuts.OneTapBoost;
import sta.phonecleaner.appcleanbooster.masterbattry.circleProgress.ArcProgress;
import sta.phonecleaner.appcleanbooster.masterbattry.cpucooler.CpuFanAnimation;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.DuplicateSetttings;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.SpaceManagerActivity;

/**
 * Home fragment Tab to show Resource usage and the arcs Ram / Storage
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

  /**
   * Same view as nestedScroll, since both come from R.id.nested_scroll; its background is swapped
   * at each transition stage.
   */
  NestedScrollView scrollView;
  /**
   * Drawable behind scrollView, reassigned at every stage because each setBackgroundResource call
   * creates a new drawable.
   */
  TransitionDrawable topTransition;
  /**
   * Toolbar counterpart of topTransition, kept in step with it.
   */
  TransitionDrawable bottomTransition;
  /**
   * Looked up in the host activity rather than rootView, so the activity's layout must contain
   * toolbar_home.
   */
  Toolbar toolbar;
  /**
   * Placed and started in layoutArcs, then shown or hidden on each storage animation tick.
   */
  PulsatorLayout pulsator;
  Context context;
  /**
   * Gates the arrow blink runnable: at 0 it blinks and reschedules itself, and once incremented
   * the next run hides the arrow. It is never reset, so a recreated view on the same instance
   * hides the arrow on its first run.
   */
  int arrowBlinkCount = 0;
  EventLogger eventLogger;
  ImageView arrowImage;
  private String logTag = "HomeFragment";
  private View rootView;
  private ArcProgress ramArc, spaceArc;
  /**
   * Targets the arc counters climb to, taken from spaceValue and ramValue when an animation
   * starts.
   */
  private int ramMax, spaceMax;
  /**
   * Filled by the usage task, so the first animation in onCreateView shows empty labels, e.g. " /
   * " on the storage arc.
   */
  private String ramText = "", spaceTotalText = "", spaceUsedText = "";
  /**
   * Held as a long but cast to int to become ramMax.
   */
  private long ramValue;
  private int spaceValue;
  /**
   * Drives only the arrow blink runnable; the arc animations and transitions post through their
   * own Handlers.
   */
  private Handler handler = new Handler();
  private NestedScrollView nestedScroll;
  /**
   * Battery and CPU tiles increment it and return early, while tiles that break out of the switch
   * increment it just before maybeShowAd.
   */
  int clickCount = 0;
  /**
   * Created in onCreateView and reloaded whenever it is closed, so a later tap can find a loaded
   * ad.
   */
  private InterstitialAd interstitialAd;


  /**
   * Counts each arc up from 0 by one step every 35 ms until it reaches its target, e.g. spaceValue
   * 40 gives 40 steps, about 1.4 s. Each call creates fresh runnables with their own Handlers, so
   * it can be called again to replay the animation with new values.
   */
  private void startProgressAnimation() {
    spaceMax = spaceValue;
    spaceProgress = spaceMax - 10;

    spaceProgress = 0;
    // Labels are set once, before counting starts, from whatever texts the fields hold at this
    // moment.
    spaceArc.setBottomText(spaceUsedText + " / " + spaceTotalText);
    ramArc.setBottomText(ramText + "");
    final Handler handler = new Handler();
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Incrementing before the bound check makes the arc stop exactly at spaceMax; the run that
        // reaches spaceMax + 1 posts nothing, ending the loop. With spaceMax 0 the first run stops
        // without setting progress.
        spaceProgress++;
        if (spaceProgress <= spaceMax) {
          spaceArc.setProgress(spaceProgress);
          handler.postDelayed(this, 35);
        }
        // Evaluated on every tick, e.g. with spaceMax 95 the pulsator appears from the tick that
        // reaches 91 on.
        pulsator.setVisibility(spaceProgress > 90 ? View.VISIBLE : View.GONE);
      }
    });

    // The RAM loop follows the same increment, check and repost pattern as the storage loop.
    ramMax = (int) ramValue;
    ramProgress = 0;
    final Handler ramHandler = new Handler();
    ramHandler.post(new Runnable() {
      @Override
      public void run() {
        ramProgress++;
        if (ramProgress <= ramMax) {
          ramArc.setProgress(ramProgress);
          ramHandler.postDelayed(this, 35);
        }
      }
    });
  }

  /**
   * Sizes the top and bottom layers from the screen height minus the status and navigation
   * bars, and shows the device model.
   */
  private void adjustLayout() {
    LinearLayout.LayoutParams topParams;
    int top_layer_height;

    int height;

    int statusBarHeight;
    // Below Lollipop the status bar height is counted twice in the subtraction.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      height = BaseActivity.displayMetrics.heightPixels;
      statusBarHeight = (getStatusBarHeight() * 2);
    } else {
      height = BaseActivity.displayMetrics.heightPixels;
      statusBarHeight = getStatusBarHeight();
    }
    // The navigation bar height is doubled before being subtracted.
    int navigationBarHeight = (AppUtils.getNavBarHeight(getActivity()) * 2);

    // Example: height 1920, status bar 72, nav bar 96 doubled to 192 gives (1920 - 72 - 192) / 2 =
    // 828.
    top_layer_height = (height - statusBarHeight - navigationBarHeight) / 2;


    // The casts require linear_top_layer to sit in a LinearLayout and linear_bottom_layer in a
    // FrameLayout; other parents throw ClassCastException.
    topParams = (LinearLayout.LayoutParams) rootView.findViewById(R.id.linear_top_layer).getLayoutParams();
    topParams.height = top_layer_height;
    rootView.findViewById(R.id.linear_top_layer).setLayoutParams(topParams);

    FrameLayout.LayoutParams bottomParams;
    bottomParams = (FrameLayout.LayoutParams) rootView.findViewById(R.id.linear_bottom_layer).getLayoutParams();
    // The bottom layer is 1% of screen height shorter, e.g. 828 - 1920 / 100 = 828 - 19 = 809.
    bottomParams.height = top_layer_height - ((BaseActivity.displayMetrics.heightPixels * 1) / 100);
    rootView.findViewById(R.id.linear_bottom_layer).setLayoutParams(bottomParams);

    rootView.findViewById(R.id.tv_device_model).setVisibility(View.VISIBLE);
    ((TextView) rootView.findViewById(R.id.tv_device_model)).setText(getActivity().getResources().getString(R.string.lets) + " " + Build.MODEL);
  }

  /**
   * Must run before layoutArcs and startProgressAnimation, which read ramArc and spaceArc without
   * null checks.
   */
  private void bindViews(View rootView) {
    /*initialising arcs*/
    ramArc = (ArcProgress) rootView.findViewById(R.id.arc_ram);
    spaceArc = (ArcProgress) rootView.findViewById(R.id.arc_space);
    ImageView image_ad = (ImageView) rootView.findViewById(R.id.image_ad);
  }

  private void readLastCoolTime() {
    // reads the stored cool time values; the results are not used
    PreferenceStore preferenceStore = new PreferenceStore(getActivity());
    preferenceStore.getString(PreferenceStore.LAST_COOL_TIME_KEY);
    preferenceStore.getString(PreferenceStore.LAST_COOL_TIME_KEY);
  }

  /**
   * This is the entry point for translation of back colors to home screens
   * this is called from the on Create view and has inter transitions
   * which is essentially changing the image
   */
  private void startBackgroundTransition() {
    // Both views get the first transition drawable; the casts assume these resources inflate to
    // TransitionDrawable.
    scrollView.setBackgroundResource(R.drawable.translate_one);
    toolbar.setBackgroundResource(R.drawable.translate_one);
    topTransition = (TransitionDrawable) scrollView.getBackground();
    bottomTransition = (TransitionDrawable) toolbar.getBackground();
    topTransition.startTransition(2000);
    bottomTransition.startTransition(2000);
    // The 2000 ms delay matches the transition length, so the next stage starts as the previous
    // one finishes.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        scrollView.setBackgroundResource(R.drawable.translate_two);
        toolbar.setBackgroundResource(R.drawable.translate_two);
        topTransition = (TransitionDrawable) scrollView.getBackground();
        bottomTransition = (TransitionDrawable) toolbar.getBackground();
        topTransition.startTransition(2000);
        bottomTransition.startTransition(2000);
        // Scheduled from inside the second stage, so the three stages run in order for about 6 s
        // in all.
        startLastBackgroundTransition();
      }
    }, 2000);
  }

  /**
   * Final stage of the chain, 2 s after the second; backgrounds then stay on translate_three.
   */
  private void startLastBackgroundTransition() {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        scrollView.setBackgroundResource(R.drawable.translate_three);
        toolbar.setBackgroundResource(R.drawable.translate_three);
        topTransition = (TransitionDrawable) scrollView.getBackground();
        bottomTransition = (TransitionDrawable) toolbar.getBackground();
        topTransition.startTransition(2000);
        bottomTransition.startTransition(2000);
      }
    }, 2000);
  }

  private void openBoostScreen() {
    Intent boostScreen = new Intent(getActivity(), OneTapBoost.class);
    startActivity(boostScreen);
  }

  private void initExtras() {
  }

  /**
   * Sizes and starts the pulsator, then picks arc sizes from the first matching screen rule; the
   * exact 720x1280 rule must stay ahead of the general 1280 height rule or it never matches.
   * Example: 1080x1920 hits the 1920 rule, giving storage 583x576 and RAM 356x364, while 1440x2560
   * falls to the default, giving 777x819 and 432x460.
   */
  private void layoutArcs() {
    RelativeLayout.LayoutParams pulsatorParams = (RelativeLayout.LayoutParams) pulsator.getLayoutParams();
    // The pulsator is 8% of each screen dimension, offset 41% of width from the left and 7% of
    // height from the top, e.g. 86 px and a 442 px left margin on a 1080 wide screen.
    pulsatorParams.height = (BaseActivity.displayMetrics.heightPixels * 8) / 100;
    pulsatorParams.width = (BaseActivity.displayMetrics.widthPixels * 8) / 100;
    pulsatorParams.setMargins((BaseActivity.displayMetrics.widthPixels * 41) / 100,
            (BaseActivity.displayMetrics.heightPixels * 7) / 100, 0, 0);
    pulsator.setLayoutParams(pulsatorParams);
    pulsator.startPulsing();

    /*getting the reference for arc storage layout param*/
    RelativeLayout.LayoutParams arcStorageParams = (RelativeLayout.LayoutParams) spaceArc.getLayoutParams();

    /*getting the reference for arc ram linear layout param*/
    LinearLayout.LayoutParams arcRamParams = (LinearLayout.LayoutParams) ramArc.getLayoutParams();

    /*setting height and width of the layout params based upon the screen width and height*/
    if (BaseActivity.displayMetrics.heightPixels == 1280 && BaseActivity.displayMetrics.widthPixels == 720) {
      arcStorageParams.width = (BaseActivity.displayMetrics.widthPixels * 54) / 100;
      arcStorageParams.height = (BaseActivity.displayMetrics.heightPixels * 31) / 100;
      arcRamParams.width = (BaseActivity.displayMetrics.widthPixels * 31) / 100;
      arcRamParams.height = (BaseActivity.displayMetrics.heightPixels * 18) / 100;
    } else if (BaseActivity.displayMetrics.heightPixels == 1280) {
      arcStorageParams.width = (BaseActivity.displayMetrics.widthPixels * 50) / 100;
      arcStorageParams.height = (BaseActivity.displayMetrics.heightPixels * 31) / 100;
      arcRamParams.width = (BaseActivity.displayMetrics.widthPixels * 29) / 100;
      arcRamParams.height = (BaseActivity.displayMetrics.heightPixels * 18) / 100;
    } else if (BaseActivity.displayMetrics.widthPixels == 1200 && BaseActivity.displayMetrics.heightPixels >= 1800) {
      arcStorageParams.width = (BaseActivity.displayMetrics.widthPixels * 48) / 100;
      arcStorageParams.height = (BaseActivity.displayMetrics.heightPixels * 32) / 100;
      arcRamParams.width = (BaseActivity.displayMetrics.widthPixels * 29) / 100;
      arcRamParams.height = (BaseActivity.displayMetrics.heightPixels * 18) / 100;
    } else if (BaseActivity.displayMetrics.widthPixels >= 1536 && BaseActivity.displayMetrics.widthPixels <= 1600) {
      arcStorageParams.height = (BaseActivity.displayMetrics.heightPixels * 35) / 100;
      arcStorageParams.width = (BaseActivity.displayMetrics.widthPixels * 47) / 100;
      arcRamParams.width = (BaseActivity.displayMetrics.widthPixels * 28) / 100;
      arcRamParams.height = (BaseActivity.displayMetrics.heightPixels * 21) / 100;
    } else if (BaseActivity.displayMetrics.widthPixels == 1800 && BaseActivity.displayMetrics.heightPixels >= 2400) {
      arcStorageParams.height = (BaseActivity.displayMetrics.heightPixels * 37) / 100;
      arcStorageParams.width = (BaseActivity.displayMetrics.widthPixels * 52) / 100;
      arcRamParams.width = (BaseActivity.displayMetrics.widthPixels * 29) / 100;
      arcRamParams.height = (BaseActivity.displayMetrics.heightPixels * 20) / 100;
    } else if (BaseActivity.displayMetrics.heightPixels == 1920) {
      arcStorageParams.width = (BaseActivity.displayMetrics.widthPixels * 54) / 100;
      arcStorageParams.height = (BaseActivity.displayMetrics.heightPixels * 30) / 100;
      arcRamParams.width = (BaseActivity.displayMetrics.widthPixels * 33) / 100;
      arcRamParams.height = (BaseActivity.displayMetrics.heightPixels * 19) / 100;
    } else {
      arcStorageParams.width = (BaseActivity.displayMetrics.widthPixels * 54) / 100;
      arcStorageParams.height = (BaseActivity.displayMetrics.heightPixels * 32) / 100;
      arcRamParams.width = (BaseActivity.displayMetrics.widthPixels * 30) / 100;
      arcRamParams.height = (BaseActivity.displayMetrics.heightPixels * 18) / 100;
    }
    spaceArc.setLayoutParams(arcStorageParams);
    ramArc.setLayoutParams(arcRamParams);
    // Horizontal padding is 1% of width, e.g. 10 px at 1080 wide, and is applied to the scroll
    // view only.
    int padding_size = (BaseActivity.displayMetrics.widthPixels * 1) / 100;
    int scrollViewHeight = BaseActivity.displayMetrics.heightPixels;
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
      scrollViewHeight = BaseActivity.displayMetrics.heightPixels;
    }
    rootView.findViewById(R.id.nested_scroll).setPadding(padding_size, 0, padding_size, 0);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without attaching, because the fragment manager adds the returned view itself.
    rootView = inflater.inflate(R.layout.fragment_home, container, false);

    scrollView = (NestedScrollView) rootView.findViewById(
            R.id.nested_scroll);
    toolbar = getActivity().findViewById(R.id.toolbar_home);
    context = getActivity();
    eventLogger = new EventLogger();
    // Marks the home tab active; the junk cleaner tap clears this and onResume sets it again.
    AppUtils.homeActive = true;
    pulsator = (PulsatorLayout) rootView.findViewById(R.id.pulsator);
    TextView tvTitle = getActivity().findViewById(R.id.tv_title);
    tvTitle.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
    // Needs rootView already inflated, since it looks up both layers and the model label there.
    adjustLayout();

    // Requested as soon as the view is created, so an ad may be loaded by the time a tile is
    // tapped.
    interstitialAd = new InterstitialAd(getContext());
    interstitialAd.setAdUnitId(getString(R.string.interstitial_ad));
    interstitialAd.loadAd(new AdRequest.Builder().build());
    interstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
      }
    });


    /*initialising nestedScroller*/
    nestedScroll = (NestedScrollView) rootView.findViewById(R.id.nested_scroll);
    arrowImage = rootView.findViewById(R.id.arrow_blink);
    // Order matters: bindViews assigns the arcs that layoutArcs sizes and startProgressAnimation
    // animates.
    bindViews(rootView);
    layoutArcs();

    // On first creation the values are still zero, so this run ends at once; the usage task in
    // onResume replays it with real data.
    startProgressAnimation();
    startBackgroundTransition();
    try {
      initExtras();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // 500 ms after creation the arrow fades in and out nine times (one run plus eight reverse
    // repeats of 500 ms), about 4.6 s; the run posted 5 s later finds arrowBlinkCount at 1 and
    // hides it.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (arrowBlinkCount == 0) {
          arrowImage.setVisibility(View.VISIBLE);
          Animation anim = new AlphaAnimation(0.0f, 1.0f);
          anim.setDuration(500); //You can manage the blinking time with this parameter
          anim.setStartOffset(100);
          anim.setRepeatMode(Animation.REVERSE);
          anim.setRepeatCount(8);
          arrowImage.startAnimation(anim);
          arrowBlinkCount++;
          handler.postDelayed(this, 5000);
        } else {
          arrowImage.clearAnimation();
          arrowImage.setVisibility(View.GONE);
        }
      }
    }, 500);

    // Any scroll, up or down, and reaching either end all hide the arrow, so the hint disappears
    // once the user interacts.
    nestedScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY > oldScrollY) {
          Log.i(logTag, "Scroll DOWN");
          arrowImage.clearAnimation();
          arrowImage.setVisibility(View.GONE);
        }
        if (scrollY < oldScrollY) {
          Log.i(logTag, "Scroll UP");
          arrowImage.clearAnimation();
          arrowImage.setVisibility(View.GONE);
        }

        if (scrollY == 0) {
          Log.i(logTag, "TOP SCROLL");
          arrowImage.clearAnimation();
          arrowImage.setVisibility(View.GONE);
        }

        // The bottom is reached when scrollY equals content height minus viewport height, e.g.
        // 3000 - 1800 = 1200.
        if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
          Log.i(logTag, "BOTTOM SCROLL");
          arrowImage.clearAnimation();
          arrowImage.setVisibility(View.GONE);
        }
      }
    });

    /*setting listeners for various modules*/
    ((RelativeLayout) rootView.findViewById(R.id.rl_junk_cleaner)).setOnClickListener(this);
    ((RelativeLayout) rootView.findViewById(R.id.rl_battery_saver)).setOnClickListener(this);
    ((RelativeLayout) rootView.findViewById(R.id.rl_social_cleaner)).setOnClickListener(this);
    ((RelativeLayout) rootView.findViewById(R.id.rl_similar_photos)).setOnClickListener(this);
    ((RelativeLayout) rootView.findViewById(R.id.rl_phone_boost)).setOnClickListener(this);
    ((RelativeLayout) rootView.findViewById(R.id.rl_secure_browsing)).setOnClickListener(this);
    // The arcs and the arrow share onClick; the arrow has no case there, so it reaches the default
    // branch and nothing opens.
    ramArc.setOnClickListener(this);
    spaceArc.setOnClickListener(this);
    arrowImage.setOnClickListener(this);

    // Below Lollipop, one tile is relabelled with data usage texts.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      ((TextView) rootView.findViewById(R.id.tv_bottom_app_addiction)).setText("Data Watch");
      ((TextView) rootView.findViewById(R.id.tv_bottom_app_addiction_text)).setText(R.string.datawatch);
      ((TextView) rootView.findViewById(R.id.text_btn_check)).setText("Check Data Usage");
    }
    new Handler().post(new Runnable() {
      @Override
      public void run() {
      }
    });


    return rootView;
  }

  @Override
  public void onAttach(Activity act) {
    super.onAttach(act);
  }

  @Override
  public void onResume() {
    // Reloads usage on every resume, so the arcs replay from zero each time the tab comes back.
    super.onResume();

    AppUtils.homeActive = true;

    new ResourceUsageTask(getActivity()) {
      @Override
      protected void onPostExecute(String[] result) {
        // The task's result is read by position: 0 RAM and 1 storage as integers, 2 total and 3
        // used storage texts, 4 RAM text. Integer.parseInt throws NumberFormatException if either
        // number is not an integer string.
        ramValue = Integer.parseInt(result[0]);
        spaceValue = Integer.parseInt(result[1]);
        spaceUsedText = result[3];
        spaceTotalText = result[2];
        ramText = result[4];
        startProgressAnimation();
        readLastCoolTime();
      }
    }.execute(new String[0]);
  }

  /**
   * Shows the interstitial only if a load has finished; otherwise the tap passes with no ad, and
   * the next load happens only when an ad is closed.
   */
  public void maybeShowAd(int clickCount) {
    if (interstitialAd.isLoaded()) {
      interstitialAd.show();
    }
  }

  /**
   * Cases that return skip the ad, while similar photos, phone boost and both arcs break out of
   * the switch and reach the click count and ad check at the end.
   */
  @Override
  public void onClick(View v) {
    Intent intent;
    switch (v.getId()) {
      case R.id.rl_junk_cleaner:
        AppUtils.homeActive = false;
        try {
          AppUtils.log(logTag, "junk_cleaner click home screen", AppConstants.DEBUG);
          EventLogger.logEvent(context, "JUNK_MODULE_HOME_CM", "JUNK_MODULE_HOME_CM");
          FreeAndroidCleaner.getInstance().sendEvent("JUNK_MODULE_HOME",
                  "JUNK_MODULE_HOME",
                  "JUNK_MODULE_HOME");
        } catch (Exception e) {
          e.printStackTrace();
        }
        PreferenceStore preferenceStore = new PreferenceStore(getActivity());
        // Elapsed time since the stored "junccleantime" decides the target: above
        // junkCleanInterval a new scan opens, otherwise the result screen opens marked as already
        // cleaned.
        long time = AppUtils.timeDifference(System.currentTimeMillis() + "",
                preferenceStore.getString("junccleantime"));
        if (time > AppConstants.junkCleanInterval) {
          intent = new Intent(getActivity(), JunkScanActivity.class);
        } else {
          intent = new Intent(getActivity(), CpuCoolerResultActivity.class);
          intent.putExtra("DATA", "Junk Cleaned");
          intent.putExtra("TYPE", "JUNK_ALLREADY");
          AppConstants.junkFlag = false;
        }
        startActivity(intent);
        return;
      case R.id.rl_battery_saver:
        try {
          AppUtils.log(logTag, "battery_saver click home screen", AppConstants.DEBUG);
          EventLogger.logEvent(context, "BATTERY_MODULE_HOME_CM", "BATTERY_MODULE_HOME_CM");
          FreeAndroidCleaner.getInstance().sendEvent("BATTERY_MODULE_HOME",
                  "BATTERY_MODULE_HOME",
                  "BATTERY_MODULE_HOME");
        } catch (Exception e) {
          e.printStackTrace();
        }
        intent = new Intent(getActivity(), BatterySaverActivity.class);
        startActivity(intent);
        // Counted, but the return below skips the ad check.
        clickCount++;
        return;
      case R.id.rl_social_cleaner:
        try {
          AppUtils.log(logTag, "cpucooler>>>>>> click home screen", AppConstants.DEBUG);
          FreeAndroidCleaner.getInstance().sendEvent("CPU_COOLER_HOME",
                  "CPU_COOLER_HOME",
                  "CPU_COOLER_HOME");
          EventLogger.logEvent(context, "CPU_COOLER_HOME_CM", "CPU_COOLER_HOME_CM");
        } catch (Exception e) {
          e.printStackTrace();
        }
        intent = new Intent(getActivity(), CpuFanAnimation.class);
        startActivity(intent);

        clickCount++;
        return;
      case R.id.rl_similar_photos:
        try {
          AppUtils.log(logTag, "similar_photos>>>>>> click home screen", AppConstants.DEBUG);
          FreeAndroidCleaner.getInstance().sendEvent("SIMILAR_PHOTO_HOME",
                  "SIMILAR_PHOTO_HOME",
                  "SIMILAR_PHOTO_HOME");
          EventLogger.logEvent(context, "SIMILAR_PHOTO_HOME_CM", "SIMILAR_PHOTO_HOME_CM");
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Cleared before DuplicateSetttings opens.
        AppConstants.duplicatesFlag = false;
        intent = new Intent(getActivity(), DuplicateSetttings.class);
        startActivity(intent);
        break;
      case R.id.rl_phone_boost:
        try {
          AppUtils.log(logTag, "phone_boost>>>>>> click home screen", AppConstants.DEBUG);
          FreeAndroidCleaner.getInstance().sendEvent("BOOST_MODULE_HOME",
                  "BOOST_MODULE_HOME",
                  "BOOST_MODULE_HOME");
          EventLogger.logEvent(context, "BOOST_MODULE_HOME_CM", "BOOST_MODULE_HOME_CM");

          // Inside the try, so a failure to start the boost screen is only printed, and the click
          // still counts toward an ad.
          openBoostScreen();

        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case R.id.rl_secure_browsing:
        // Declared before the try so the catch block can build the web store address with the same
        // package name.
        String appPackageName = "";
        try {
          FreeAndroidCleaner.getInstance().sendEvent("RATE_US_HOME",
                  "RATE_US_HOME",
                  "RATE_US_HOME");

          appPackageName = context.getPackageName();
          AppUtils.log(logTag, "rate us dialog ok botton ", "");

          // Tries the store app's market URI first; if no activity handles it,
          // ActivityNotFoundException leads to the web page for the same package.
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        return;
      case R.id.arc_space:
        AppUtils.log(logTag, "arc_space>>>>>> click home screen", AppConstants.DEBUG);
        try {
          EventLogger.logEvent(context, "SPACE_ARC_HOME_CM", "SPACE_ARC_HOME_CM");
          FreeAndroidCleaner.getInstance().sendEvent("SPACE_ARC_HOME_CM",
                  "SPACE_ARC_HOME_CM",
                  "SPACE_ARC_HOME_CM");
        } catch (Exception e) {
          e.printStackTrace();
        }
        // spaceFlag and appCategory are reset before the space manager screen opens.
        AppConstants.spaceFlag = false;
        FreeAndroidCleaner.getInstance().appCategory = null;
        intent = new Intent(getActivity(), SpaceManagerActivity.class);
        startActivity(intent);
        break;
      case R.id.arc_ram:
        try {
          AppUtils.log(logTag, "arc_ram>>>>>> click home screen", AppConstants.DEBUG);
          EventLogger.logEvent(context, "RAM_ARC_HOME_CM", "RAM_ARC_HOME_CM");
          FreeAndroidCleaner.getInstance().sendEvent("RAM_ARC_HOME_CM",
                  "RAM_ARC_HOME_CM",
                  "RAM_ARC_HOME_CM");

        } catch (Exception e) {
          e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
          intent = new Intent(getActivity(), OneTapBoost.class);
        } else {
          intent = new Intent(getActivity(), OneTapBoost.class);
        }
        startActivity(intent);
        break;
      default:
        return;
    }
    // Only the cases that break reach here: each one increments the counter and then may show a
    // loaded ad.
    clickCount++;
    maybeShowAd(clickCount);
  }

  /**
   * Shared by all posted animation runnables, so runnables from an earlier call that are still
   * running advance the same counters.
   */
  int ramProgress, spaceProgress;

  /**
   * Reads the platform's status_bar_height dimension; if it is missing or zero, 5% of screen
   * height is used instead, e.g. 96 px on a 1920 high screen.
   */
  public int getStatusBarHeight() {
    int result = 0;
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = getResources().getDimensionPixelSize(resourceId);
    }
    Log.d("height : status ", "" + result);
    if (result == 0) {
      result = BaseActivity.displayMetrics.heightPixels * 5 / 100;
    }
    return result;
  }
}
