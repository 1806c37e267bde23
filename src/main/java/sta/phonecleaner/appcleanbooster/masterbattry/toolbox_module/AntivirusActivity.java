/*
 * Runs a scanning animation and a percentage counter that rises by one every 100 ms, then hands
 * off to another screen. Two Animation objects restart each other when they end, keeping both scan
 * images moving up and down. A main-thread Handler drives the counter; when progress reaches 101
 * it finishes this screen and launches a specific installed app if one is found, else
 * AfterScaningActivity with REDIRECTHOME set. Back and the up arrow open a confirmation dialog,
 * and onResume repeats the hand-off if the final tick found the app in the background.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.List;

import sta.phonecleaner.appcleanbooster.masterbattry.HomeActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppStateManager;

public class AntivirusActivity extends AppCompatActivity
  {
    /**
     * Read from the REDIRECTHOME extra; when true, confirming the cancel dialog also opens
     * HomeActivity.
     */
    private boolean redirectHome;
    Context context;
    Animation scanDownAnimation;
    ImageView scanImageShadow;
    ImageView scanImageWithout;
    RelativeLayout scanLayout;
    Animation scanUpAnimation;
    TextView scanningText;
    int screenHeight;
    private Handler handler;
    /**
     * Starts at 1 and each tick adds one before using it. The first value shown is therefore 2,
     * and the hand-off runs on the hundredth tick, about ten seconds after onCreate.
     */
    private int progress = 1;

    private void adjustLayoutMargin()
        {
            // Needs this.context, which onCreate sets before calling this method; if called
            // earlier, this line would throw a NullPointerException.
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(localDisplayMetrics);
            this.screenHeight = localDisplayMetrics.heightPixels;
            int width = localDisplayMetrics.widthPixels;
            RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)this.scanLayout.getLayoutParams();
            // Divides before multiplying, so the margin is 6 per whole hundred pixels: a
            // 1920-pixel height gives 19 * 6 = 114, not 115.
            localLayoutParams.topMargin = (this.screenHeight / 100 * 6);
            this.scanImageShadow.setLayoutParams(localLayoutParams);
        }

    private void findViews()
        {
            this.scanLayout = ((RelativeLayout)findViewById(R.id.scanlayout_anim));
            this.scanningText = ((TextView)findViewById(R.id.text_scanning));
            this.scanImageShadow = ((ImageView)findViewById(R.id.imgview_scan_shdow));
            ImageView localImageView = (ImageView)findViewById(R.id.imgview_scan_with);
            this.scanImageWithout = ((ImageView)findViewById(R.id.imgview_scan_without));
        }

    private void readRedirectFlag()
        {
            // Defaults to false when the caller passes no extra.
            this.redirectHome = getIntent().getBooleanExtra("REDIRECTHOME", false);
        }

    public void onBackPressed()
        {
            // Ask before cancelling the running scan
            final Dialog localDialog = new Dialog(AntivirusActivity.this);
            localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            localDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            localDialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
            localDialog.setContentView(R.layout.dialog_junk_cancel);
            // With both set to false, neither the back key nor a touch outside closes the dialog,
            // so the user must pick a button.
            localDialog.setCancelable(false);
            localDialog.setCanceledOnTouchOutside(false);
            ((ImageView)localDialog.findViewById(R.id.dialog_img)).setImageDrawable(ContextCompat.getDrawable(AntivirusActivity.this, R.drawable.dg_antivirus));
            ((TextView)localDialog.findViewById(R.id.dialog_title)).setText(getResources().getString(R.string.virus_scan_title));
            ((TextView)localDialog.findViewById(R.id.dialog_msg)).setText(getResources().getString(R.string.virus_scan_txt));
            ((Button)localDialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View paramView)
                {
                    // Only closes the dialog; the progress ticks were never paused and carry on.
                    localDialog.dismiss();
                }
            });
            ((Button)localDialog.findViewById(R.id.btn_countinue)).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View paramView)
                {
                    // Drops the pending tick, which postDelayed queues with message code 0, so no
                    // later tick can launch a result screen after this one closes.
                    handler.removeMessages(0);
                    localDialog.dismiss();
                    AntivirusActivity.this.finish();
                    // Finishing first does not stop this method. HomeActivity is started only when
                    // the flag is set; otherwise the user returns to the screen beneath.
                    if (AntivirusActivity.this.redirectHome)
                    {
                        startActivity(new Intent(AntivirusActivity.this.context, HomeActivity.class));
                    }
                }
            });
            // show() returns at once, and the counter keeps ticking behind the dialog until the
            // user answers.
            localDialog.show();
        }

    protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_antivirus);
            Toolbar localToolbar = (Toolbar)findViewById(R.id.toolbar);
            setSupportActionBar(localToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
            this.context = this;
            findViews();
            adjustLayoutMargin();
            readRedirectFlag();
            this.scanUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scan_up);
            this.scanDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scan_down);
            // Both images share each Animation object, so they move in step. Each listener starts
            // the opposite animation when its own one ends, forming an up-down loop that nothing
            // here stops.
            this.scanImageShadow.setAnimation(this.scanUpAnimation);
            this.scanImageWithout.setAnimation(this.scanUpAnimation);
            this.scanUpAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationEnd(Animation paramAnonymousAnimation)
                {
                    AntivirusActivity.this.scanImageShadow.startAnimation(AntivirusActivity.this.scanDownAnimation);
                    AntivirusActivity.this.scanImageWithout.startAnimation(AntivirusActivity.this.scanDownAnimation);
                }

                public void onAnimationRepeat(Animation paramAnonymousAnimation)
                {
                }

                public void onAnimationStart(Animation paramAnonymousAnimation)
                {
                }
            });
            this.scanDownAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationEnd(Animation paramAnonymousAnimation)
                {
                    AntivirusActivity.this.scanImageShadow.startAnimation(AntivirusActivity.this.scanUpAnimation);
                    AntivirusActivity.this.scanImageWithout.startAnimation(AntivirusActivity.this.scanUpAnimation);
                }

                public void onAnimationRepeat(Animation paramAnonymousAnimation)
                {
                }

                public void onAnimationStart(Animation paramAnonymousAnimation)
                {
                }
            });
            // Created on the main thread in onCreate, so each tick runs there and may update the
            // text view directly.
            this.handler = new Handler();
            this.handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    // Incremented before the check, so the values shown run from 2 to 100 and 101
                    // is reached once and never displayed.
                    AntivirusActivity.this.progress = (1 + AntivirusActivity.this.progress);
                    if (AntivirusActivity.this.progress == 101)
                    {
                        try
                        {
                            // The hand-off happens while AppStateManager reports the app in
                            // front. If the user has left, this last tick does nothing more and no
                            // tick follows. onResume then finishes the job on return, since
                            // progress is already above 100.
                            if (AppStateManager.getInstance().isAppInForeground())
                            {
                                // This screen is finished whichever app or screen opens next, so
                                // going back from there never returns to the scan.
                                AntivirusActivity.this.finish();
                                PackageManager localPackageManager = AntivirusActivity.this.getPackageManager();
                                boolean launched = false;
                                // Linear scan of installed apps, stopping at the first
                                // case-insensitive match. An exception while launching is caught
                                // per entry, leaving launched false so the fallback screen still
                                // opens.
                                List localList = localPackageManager.getInstalledApplications(0);
                                for (int i = 0; i < localList.size(); i++) {
                                    try
                                    {
                                        if (((ApplicationInfo) localList.get(i)).packageName.equalsIgnoreCase("com.wsandroid.suite"))
                                        {
                                            Intent launchIntent = AntivirusActivity.this.getPackageManager().getLaunchIntentForPackage("com.wsandroid.suite");
                                            AntivirusActivity.this.startActivity(launchIntent);
                                            launched = true;
                                            break;
                                        }
                                    }
                                    catch (Exception localException)
                                    {
                                        localException.printStackTrace();
                                    }

                                }
                                // Reached with launched still false when no installed package
                                // matched, or when the matching launch threw.
                                if (!launched)
                                {
                                    Intent resultIntent = new Intent(AntivirusActivity.this.getApplicationContext(), AfterScaningActivity.class);
                                    // REDIRECTHOME set to true makes back or up on the result
                                    // screen go to HomeActivity instead of to the screen beneath.
                                    resultIntent.putExtra("REDIRECTHOME", true);
                                    AntivirusActivity.this.startActivity(resultIntent);
                                }
                                return;
                            }
                        }
                        catch (Exception localException)
                        {
                            // Printed only. The 101 path never posts another tick, so an exception
                            // here gets no retry apart from the check in onResume.
                            localException.printStackTrace();
                        }
                    }
                    else
                    {
                        String text = AntivirusActivity.this.progress + "% Completed";
                        SpannableStringBuilder localSpannableStringBuilder = new SpannableStringBuilder(text);
                        // The three styled characters cover the start of the text: "42%" for 42,
                        // "100" for 100 with the % left plain, and "2% " for a single digit.
                        localSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        localSpannableStringBuilder.setSpan(new RelativeSizeSpan(1.2F), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        localSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        AntivirusActivity.this.scanningText.setText(localSpannableStringBuilder);
                        // Posting this same Runnable again schedules the next tick 100 ms later.
                        // The chain ends only on the 101 path, which posts nothing, or when
                        // removeMessages clears it.
                        AntivirusActivity.this.handler.postDelayed(this, 100L);
                    }
                }
            }, 100L);
        }

    public boolean onOptionsItemSelected(MenuItem item)
        {
            if (item.getItemId() == android.R.id.home) {
                // The up arrow goes through the same confirmation dialog as the back key instead
                // of leaving at once.
                onBackPressed();

                return true;
            }
            return super.onOptionsItemSelected(item);
        }

    protected void onResume()
        {
            // Only true after the final tick has run. This covers the case where the tick was
            // skipped because the user had left, and makes the same hand-off on return.
            if (this.progress > 100)
            {
                finish();
                PackageManager localPackageManager = getPackageManager();
                boolean launched = false;
                // The search and fallback repeat the tick's hand-off step for step, so a change to
                // one must be copied to the other to keep both paths alike.
                List localList = localPackageManager.getInstalledApplications(0);
                for (int i = 0; i < localList.size(); i++) {
                    try
                    {
                        if (((ApplicationInfo) localList.get(i)).packageName.equalsIgnoreCase("com.wsandroid.suite"))
                        {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.wsandroid.suite");
                            startActivity(launchIntent);
                            launched = true;
                            break;
                        }
                    }
                    catch (Exception localException)
                    {
                        localException.printStackTrace();
                    }
                }
                if (!launched)
                {
                    Intent resultIntent = new Intent(getApplicationContext(), AfterScaningActivity.class);
                    resultIntent.putExtra("REDIRECTHOME", true);
                    startActivity(resultIntent);
                }
            }
            // super.onResume() is still called after finish() and the launch, because the activity
            // lifecycle requires every onResume override to reach it.
            super.onResume();
        }
  }
