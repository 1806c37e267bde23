/*
 * Plays a short result animation after a clean, boost, cooler or notification run, then hands off
 * to CpuCoolerResultActivity. onCreate reads the TYPE and DATA extras, records the clean time,
 * then fills and sizes the texts. startAnimations then schedules three delayed steps on the main
 * thread. The last step ends, once the tick icon's animation is over, by calling openResultScreen,
 * which finishes this screen. Meanwhile a Timer samples /proc/stat off the main thread through
 * readCpuUsage and posts the percentage to the UI, and onDestroy cancels that Timer.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AnimationHelper;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AnimationListener;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.FontScaler;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.TimerView;

public class JunkDeleteAnimationScreen extends BaseActivity {
    TextView tempText;
    TextView usageText;
    private AnimationHelper animHelper;
    private ImageView deleteIcon;
    private ImageView okIcon;
    private TextView messageText;
    private LinearLayout deleteLayout;
    private TimerView timerView;
    /**
     * TYPE extra, matched case-insensitively against COOLER, junk, Social, boost and NOTIFICATION.
     * It must be set before initViews runs, because initViews reads it.
     */
    private String animType;
    TextView statusText;
    /**
     * DATA extra. Depending on the type it is shown as a size split on a space, as a text that
     * mentions a folder, as a temperature, or as a notification count.
     */
    private String data;
    private Timer timer;
    /**
     * Last load fraction from readCpuUsage. It is written on the Timer thread and read in the
     * Runnable posted to the UI thread.
     */
    private float cpuUsage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_delete_animation_screen);
        try {
            PreferenceStore preferenceStore =new PreferenceStore(JunkDeleteAnimationScreen.this);
            // Saves the current time in milliseconds, as a string, under LASTTIMEJUNKCLEANED. A
            // failure here is only logged, so the animation still runs.
            preferenceStore.putString("LASTTIMEJUNKCLEANED",""+System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        animType = getIntent().getStringExtra("TYPE");
        data = getIntent().getStringExtra("DATA");
        // initViews picks the icon from animType, so the extras have to be read first.
        initViews();
        // Top padding is a fifth of the screen height, for example 384 px on a 1920 px tall
        // display. The product is taken before dividing, so integer truncation happens only once.
        findViewById(R.id.activity_junk_delete_animation_screen).setPadding(0, displayMetrics.heightPixels*20/100, 0, 0);
        String dataArr[]=data.split(" ");
        if(!animType.equalsIgnoreCase("COOLER")){
            try {
                // Texts that mention a folder are shown as they are rather than split into number
                // and unit.
                if(data!=null && data.toLowerCase().contains("folder")){
                    messageText.setText(""+data);
                }else{
                    // Shows the first word with the second as superscript, so "120 MB" gives 120
                    // with a raised MB. With only one word, dataArr[1] throws, and the catch below
                    // falls back to the raw text.
                    messageText.setText(Html.fromHtml(dataArr[0] + "<sup><small><small>" + dataArr[1] + "<small></small></sup>"));
                }

            } catch (Exception e) {
                messageText.setText(""+data);
                e.printStackTrace();
            }
        }else{
            messageText.setText(""+data);
        }

        Log.e("------",""+data);

        // Each text gets the size FontScaler computes for its typeface and a share of the screen
        // height. The shares are 6% for the message, 11% for temperature and usage, and 5% for the
        // status line: on a 1920 px display that is 115, 211 and 96 px.
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,FontScaler.fitTextSize(messageText.getTypeface(), displayMetrics.heightPixels * 6 / 100));
        tempText.setTextSize(TypedValue.COMPLEX_UNIT_PX,FontScaler.fitTextSize(tempText.getTypeface(), displayMetrics.heightPixels * 11 / 100));
        usageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,FontScaler.fitTextSize(usageText.getTypeface(), displayMetrics.heightPixels * 11 / 100));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX,FontScaler.fitTextSize(statusText.getTypeface(), displayMetrics.heightPixels * 5 / 100));

        startAnimations();
        timer=new Timer();
        // The first sample runs after 3 s, then every 5 s. run() executes on the Timer's own
        // thread, so the 360 ms pause inside readCpuUsage does not block the UI, and the view
        // update is posted back with runOnUiThread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                readCpuUsage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // ".00" always keeps two decimals, and the dot is then dropped, so a
                            // fraction of 0.37 becomes ".37" and then "37", 0.3 shows "30" and 1.0
                            // shows "100".
                            DecimalFormat twoDForm = new DecimalFormat(".00");
                            String usagePercent=twoDForm.format(cpuUsage);
                            usagePercent=usagePercent.replace(".","");
                            // A negative fraction formats with a leading minus and is shown as 0.
                            if(usagePercent.startsWith("-")){
                                usageText.setText("0");
                            }else{
                                usageText.setText(""+usagePercent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        },3000,5000);
    }

    /**
     * Chains three main-thread steps, each delayed from the same moment. At 200 ms the timer view
     * starts; at 1000 ms the icon flips and the texts for the type appear; at 1200 ms the tick
     * icon animates and then calls openResultScreen. Each Handler is created here on the main
     * thread, so its Runnable runs there.
     */
    private void startAnimations() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                deleteLayout.setVisibility(View.VISIBLE);
                // A half turn around the vertical axis over 1.5 s, easing in and out.
                ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(deleteIcon, "rotationY", 0.0f, 180f);
                rotationAnimation.setDuration(1500);
                rotationAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                rotationAnimation.start();
                if(animType.equalsIgnoreCase("junk")){
                    messageText.setVisibility(View.VISIBLE);
                    Animation zoomIn= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);
                    messageText.setAnimation(zoomIn);
                    statusText.setText("Space Recovered");
                    // Folder texts get no status line below them.
                    if(data!=null && data.toLowerCase().contains("folder")){
                        statusText.setVisibility(View.GONE);
                    }
                }else if(animType.equalsIgnoreCase("Social")){
                    messageText.setVisibility(View.VISIBLE);
                    Animation zoomIn= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);
                    messageText.setAnimation(zoomIn);
                    statusText.setText("Space Recovered");
                }else if(animType.equalsIgnoreCase("boost")){
                    messageText.setVisibility(View.VISIBLE);
                    Animation zoomIn= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);
                    messageText.setAnimation(zoomIn);
                    statusText.setText("Phone Boosted");
                }else if(animType.equalsIgnoreCase("NOTIFICATION")){
                    messageText.setVisibility(View.VISIBLE);
                    // A count of "1" shows Cleaning... instead of a number, while other counts
                    // read, for example, "5 Notifications". The status text keeps whatever the
                    // layout set.
                    if(data.equalsIgnoreCase("1")){
                        messageText.setText("Cleaning...");
                    }else{
                        messageText.setText(""+data+" "+"Notifications");
                    }
                    Animation zoomIn= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);
                    messageText.setAnimation(zoomIn);

                }else {
                    // Any other type, COOLER included, swaps the size text for the cooler block
                    // and shows DATA as the temperature.
                    findViewById(R.id.tv_size_junkdelete).setVisibility(View.GONE);
                    findViewById(R.id.cpucollerfirst_delete).setVisibility(View.VISIBLE);
                    statusText.setText("Device Cooled Down");
                    String tempData = "" + data;
                    tempText.setText("" + tempData);
                    messageText.setVisibility(View.GONE);
                }
            }
        },1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                timerView.start(1);
            }
        },200);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                okIcon.setVisibility(View.VISIBLE);
                // openResultScreen runs only when this animation ends, so the hand-off time
                // depends on AnimationHelper.
                animHelper.animateView(okIcon, 1.0f, new AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        openResultScreen();
                    }

                    @Override
                    public void onAnimationStart() {

                    }
                });
            }
        },1200);
    }

    /**
     * Every type goes to CpuCoolerResultActivity with DATA and an upper-case TYPE. REDIRECTNOTI is
     * set true for every type except Social. Any type not listed, not only boost, is sent as
     * BOOST.
     */
    private void openResultScreen() {
        Intent i=null;
        if(animType.equalsIgnoreCase("COOLER")){
            i = new Intent(JunkDeleteAnimationScreen.this, CpuCoolerResultActivity.class);
            i.putExtra("DATA","" + data);
            i.putExtra("REDIRECTNOTI",true);
            String cpu = "COOLER";
            i.putExtra("TYPE", cpu);
        }else if(animType.equalsIgnoreCase("JUNK")){
            i = new Intent(JunkDeleteAnimationScreen.this, CpuCoolerResultActivity.class);
            i.putExtra("DATA", "" + data);
            String junk = "JUNK";
            i.putExtra("TYPE", junk);
            i.putExtra("REDIRECTNOTI", true);
        }else if(animType.equalsIgnoreCase("NOTIFICATION")){
            i = new Intent(JunkDeleteAnimationScreen.this, CpuCoolerResultActivity.class);
            i.putExtra("DATA", "" + data);
            String notificationStr = "NOTIFICATION";
            i.putExtra("TYPE", notificationStr);
            i.putExtra("REDIRECTNOTI", true);
        }else if(animType.equalsIgnoreCase("Social")){
            i = new Intent(JunkDeleteAnimationScreen.this, CpuCoolerResultActivity.class);
            i.putExtra("DATA","" + data);
            String social = "SOCIAL";
            i.putExtra("TYPE", social);
        }else {
            i = new Intent(JunkDeleteAnimationScreen.this, CpuCoolerResultActivity.class);
            i.putExtra("DATA","" + data);
            String boostStr = "BOOST";
            i.putExtra("TYPE", boostStr);
            i.putExtra("REDIRECTNOTI", true);
            startActivity(i);
            finish();
            return;
        }
        finish();
        startActivity(i);
    }

    /**
     * Binds the views and chooses the flipping icon by type. Junk and notification runs keep the
     * image from the layout.
     */
    private void initViews() {

        RelativeLayout animationLayout = (RelativeLayout) findViewById(R.id.circle_layout);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
        messageText = (TextView) findViewById(R.id.tv_size_junkdelete);
        deleteIcon = (ImageView) findViewById(R.id.delete_icon_junkanim);
        okIcon = (ImageView) findViewById(R.id.ok_icon_junkanim);
        statusText = (TextView) findViewById(R.id.cpu_temp_text);
        tempText = (TextView) findViewById(R.id._temp);
        usageText = (TextView) findViewById(R.id._usage);
        timerView = (TimerView) findViewById(R.id.tView);
        animHelper = AnimationHelper.getInstance(JunkDeleteAnimationScreen.this);
        if(animType.equalsIgnoreCase("COOLER")){
            deleteIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_anim_cooler));
        }else if(animType.equalsIgnoreCase("Boost")){
            deleteIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_anim_boost));
        }else if(animType.equalsIgnoreCase("Social")){
            deleteIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_anim_turbo_cleaner));
        }
    }

    @Override
    protected void onDestroy() {
        // The CPU sampling ends with the screen.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Back does nothing, so it cannot leave before the result screen opens.
     */
    @Override
    public void onBackPressed() {

    }


    // Samples /proc/stat twice to estimate the CPU load in between
    private float readCpuUsage() {
        // The busy share is the change in busy ticks over the change in busy plus idle ticks. For
        // example, cpu1 1000, idle1 9000, cpu2 1090 and idle2 9270 give 90 / 360 = 0.25, which is
        // shown as 25. The method both stores and returns the fraction; on an IOException it
        // returns 0 and leaves cpuUsage as it was.
        try {
            RandomAccessFile r = new RandomAccessFile("/proc/stat", "r");
            String load = r.readLine();
            // " +" also collapses the double space after "cpu", so toks[4] is the idle tick count.
            // Busy time is user, nice, system, irq, softirq and steal (1 to 3 and 6 to 8); iowait
            // (5) counts as neither.
            String[] toks = load.split(" +");  // Split on one or more spaces
            long idle1 = Long.parseLong(toks[4]);
            long cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            try {
                // The 360 ms gap is the sampling window; an interrupt only shortens it.
                Thread.sleep(360);
            } catch (Exception e) {

            }
            // Rewinding to the start rereads the counters as they are now.
            r.seek(0);
            load = r.readLine();
            r.close();
            toks = load.split(" +");
            long idle2 = Long.parseLong(toks[4]);
            long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            cpuUsage = (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
            return cpuUsage;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
