/*
 * Shows a spinning fan and a counter that rises by one percent roughly every 100 ms, then opens
 * the cooler result screen and closes itself. onCreate binds the views, sizes the top panel from
 * the screen metrics and starts the rotation. It then schedules a Runnable on a Handler that
 * reposts itself; that Runnable is the only code that advances scanProgress.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.cpucooler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sta.phonecleaner.appcleanbooster.masterbattry.BaseActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.CpuCoolerResultActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.R;

public class CpuFanAnimation extends BaseActivity {

    private RelativeLayout layoutTop;

    Context context;
    private int screenHeight;
    private int screenWidth;
    private ImageView fanImage;
    private TextView scanningText;

    private Animation fanAnimation;

    /**
     * Percent shown on screen. It starts at 0, each tick raises it by one, and reaching 101 ends
     * the scan.
     */
    private int scanProgress;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cpu_fan_animation);
        super.onCreate(savedInstanceState);
        context = this;
        fanAnimation= AnimationUtils.loadAnimation(context, R.anim.cycle_plus);
       bindViews();

        adjustLayout();

        fanImage.startAnimation(fanAnimation);


        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            public void run() {
                // Leaving the screen with back ends the count, so no result opens later.
                if (isFinishing())
                    return;

                scanProgress++;
                // 101 ticks at 100 ms each put the result screen about 10 seconds after onCreate.
                // The tick that shows 100% is the last one drawn.
                if (scanProgress == 101) {
                    Intent intent = new Intent(CpuFanAnimation.this, CpuCoolerResultActivity.class);
                    intent.putExtra("TYPE", "COOLER").putExtra("DATA", getString(R.string.normaltemp));
                    startActivity(intent);
                    finish();

                }
                else
                {
                    Log.e("-----",""+scanProgress);

                    final String fullText = scanProgress + "% Completed \nScanning the CPU ";

                    SpannableStringBuilder styledText = new SpannableStringBuilder(fullText);
                    // The three spans cover characters 0 to 14, which hold the whole "N%
                    // Completed" text for a one-, two- or three-digit N. For example, "5%
                    // Completed \n" is exactly 14 characters, so the bold, the 1.8× size and the
                    // white colour apply to the first line only.
                    styledText.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new RelativeSizeSpan(1.8f), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    scanningText.setText(styledText);

                    // Reposting happens only in this branch, which is what stops the loop once the
                    // result screen has opened.
                    handler.postDelayed(this, 100);
                }

            }
        };

        // The first tick is also delayed, so the first value written is 1%, not 0.
        handler.postDelayed(runnable, 100);

    }

    private void bindViews() {
        scanningText = (TextView) findViewById(R.id.text_scannings);

        layoutTop = (RelativeLayout) findViewById(R.id.top_layo_two);
        fanImage = (ImageView) findViewById(R.id.fan_cooloer);
    }

    /**
     * Makes the top panel 35% of the screen height, places it 20% down and gives it 2% side
     * margins. On a 1080×1920 screen that is a 672 px panel, a 384 px top margin and 21 px sides,
     * because 2×1080/100 truncates. It must run after bindViews, which sets layoutTop.
     */
    private void adjustLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        int top_height = 35 * screenHeight / 100;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutTop.getLayoutParams();
        layoutParams.height = top_height;
        layoutParams.setMargins(2*screenWidth/100, 20 * screenHeight / 100, 2*screenWidth/100, 0);
        layoutTop.setLayoutParams(layoutParams);
    }
}
