/*
 * Result screen shown after a scan. It sizes an image and two text views from the screen height,
 * and its button logs the click and opens purchaseUrl with an ACTION_VIEW intent. A boolean intent
 * extra read at creation decides whether leaving, by back or by the up arrow, first opens
 * HomeActivity. onCreate must run adjustImageHeight before scaleTextSizes, because the text sizes
 * are derived from the height that adjustImageHeight stores.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import sta.phonecleaner.appcleanbooster.masterbattry.EventLogger;
import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.HomeActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.FontScaler;

public class AfterScaningActivity extends AppCompatActivity {
    EventLogger analyticsTracker;
    Button purchaseButton;
    Context context;
    /**
     * Set once from the REDIRECTHOME extra in readRedirectFlag, and false when the extra is
     * absent.
     */
    private boolean redirectHome;
    String purchaseUrl = "http://offers.example/dod/mcf/a/?utm_source=mcfanrd&utm_campaign=mcfanrd&pxl=MCF2076_MCF2032_MCF1068";
    private TextView scanUpperText;
    private TextView scanLowerText;
    /**
     * Display height in pixels, set in adjustImageHeight and read by scaleTextSizes; it stays 0
     * until then.
     */
    private int screenHeight;
    ImageView bullGuardImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_scaning);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        context = AfterScaningActivity.this;
        analyticsTracker = new EventLogger();
        findViews();
        adjustImageHeight();
        scaleTextSizes();
        readRedirectFlag();

        purchaseButton.setOnClickListener(new View.OnClickListener()
        {
                        public void onClick(View paramView)
                        {
                            // Logging has its own try, so a failure in either tracker still lets
                            // the link open below.
                            try
                            {
                                EventLogger.logEvent(context,"MACFEE_CM","MACFEE_CM_VISIT");
                                FreeAndroidCleaner.getInstance().sendEvent("ANITIVIRUS_CLICK", "ANITIVIRUS_CLICK", "ANITIVIRUS_CLICK");
                            }
                            catch (Exception localException1)
                            {
                                localException1.printStackTrace();
                            }
                            try
                            {
                                // A failure here, such as no app able to handle the view intent,
                                // is printed and the screen stays as it is.
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                viewIntent.setData(Uri.parse(purchaseUrl));
                                startActivity(viewIntent);
                                return;
                            }
                            catch (Exception localException2)
                            {
                                localException2.printStackTrace();
                            }
                        }
                    });
        }

    @Override
    public void onBackPressed()
        {
        // With the flag set, HomeActivity is started before this screen finishes; without it,
        // finishing simply returns to the screen beneath.
        if (redirectHome) {
            Intent homeIntent = new Intent(context, HomeActivity.class);
            startActivity(homeIntent);
        }
        finish();
    }

    private void findViews()
        {
        purchaseButton = (Button)findViewById(R.id.antivirus_purches_btn);
        scanLowerText = (TextView)findViewById(R.id.scan_lower);
        scanUpperText = (TextView)findViewById(R.id.scan_upper);
        bullGuardImage = (ImageView)findViewById(R.id.imgview_bullgaurd);
        }

    private void readRedirectFlag()
        {
        Intent intent = getIntent();
        Boolean redirectHome = intent.getBooleanExtra("REDIRECTHOME",false);
        this.redirectHome = redirectHome;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int itemId = item.getItemId();
        if (itemId == android.R.id.home)
            {
            // The up arrow mirrors back: with the flag set it opens HomeActivity and finishes,
            // otherwise onBackPressed only finishes.
            if (redirectHome) {
                Intent homeIntent = new Intent(context, HomeActivity.class);
                startActivity(homeIntent);
                finish();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void scaleTextSizes() {
        // Text heights are fractions of screenHeight in pixels, computed with integer math. On a
        // 1920-pixel screen the upper text gets 192 and the lower text gets 76 (7680 / 100,
        // truncated), and each value is passed to FontScaler.fitTextSize with that view's
        // typeface.
        scanUpperText.setTextSize(TypedValue.COMPLEX_UNIT_PX
                ,  FontScaler.fitTextSize(scanUpperText.getTypeface()
                            ,(this.screenHeight) * 10 / 100));
        scanLowerText.setTextSize(TypedValue.COMPLEX_UNIT_PX
                ,  FontScaler.fitTextSize(scanLowerText.getTypeface()
                            ,(this.screenHeight) * 4 / 100));
    }

    private void adjustImageHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.screenHeight = metrics.heightPixels;
        int width = metrics.widthPixels;
        RelativeLayout.LayoutParams param  = (RelativeLayout.LayoutParams) bullGuardImage.getLayoutParams();
        // The image is set to a quarter of the screen height, e.g. 480 pixels on a 1920-pixel
        // screen; the cast requires the image to sit in a RelativeLayout.
        param.height = ((this.screenHeight)*25)/100;
        bullGuardImage.setLayoutParams(param);
    }

}
