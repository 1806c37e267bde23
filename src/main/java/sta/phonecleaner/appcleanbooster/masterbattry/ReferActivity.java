/*
 * Refer screen with Facebook, Twitter, WhatsApp and generic share buttons plus a copy button, all
 * routed through onClick. Each social button logs an event through EventLogger and then hands off
 * to a static helper on HomeActivity. The generic share goes straight to HomeActivity.shareApp
 * without logging. The header texts are sized from the shared BaseActivity.displayMetrics, so it
 * must already be filled in when this screen opens.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.FontScaler;

public class ReferActivity extends AppCompatActivity implements View.OnClickListener {
    TextView headerText;
    TextView subHeaderText;
    private ImageView facebookButton;
    private ImageView shareButton;
    private ImageView twitterButton;
    private ImageView whatsappButton;
    private Button copyButton;
    Context context;
    EventLogger logger;

    private void shareOnWhatsapp(){
        // Logging failures are swallowed, so the share still happens.
        try {
            EventLogger.logEvent(context,"REFER_WHATSAPP_CM","REFER_WHATSAPP_CM");
        } catch (Exception e) {

        }
        HomeActivity.shareOnWhatsapp(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        // context is kept for the event logging and the toast.
        context=this;
        logger=new EventLogger();
        headerText=(TextView)findViewById(R.id.textone);
        subHeaderText=(TextView)findViewById(R.id.texttwo);
        copyButton=(Button)findViewById(R.id.btn_copy);
        EditText copyText=(EditText)findViewById(R.id.editText_copy);

        facebookButton=(ImageView)findViewById(R.id.results_facebook);
        shareButton=(ImageView)findViewById(R.id.results_share);
        twitterButton=(ImageView)findViewById(R.id.results_twitter);
        whatsappButton=(ImageView)findViewById(R.id.results_whatsapp);

        facebookButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // The header gets FontScaler's size for 8% of the screen height and the sub header for 4%:
        // 153 and 76 px on a 1920 px display.
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,FontScaler.fitTextSize(headerText.getTypeface(), BaseActivity.displayMetrics.heightPixels * 8 / 100));
        subHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX,FontScaler.fitTextSize(subHeaderText.getTypeface(), BaseActivity.displayMetrics.heightPixels * 4 / 100));

    }

    private void shareOnFacebook() {
        HomeActivity.shareOnFacebook(this);
    }

    @Override
    public void onClick(View view) {
        // Facebook and Twitter log here before sharing, WhatsApp logs inside shareOnWhatsapp, and
        // the generic share logs nothing.
        switch (view.getId()){
            case R.id.results_facebook:
                try {
                    EventLogger.logEvent(context,"REFER_FACEBOOK_CM","REFER_FACEBOOK_CM");
                } catch (Exception e) {

                }
                shareOnFacebook();
                break;
            case R.id.results_share:
                HomeActivity.shareApp(this);
                break;
            case R.id.results_twitter:
                try {
                    EventLogger.logEvent(context,"REFER_TWITTER_CM","REFER_TWITTER_CM");
                } catch (Exception e) {

                }
                shareOnTwitter();
                break;
            case R.id.results_whatsapp:
                shareOnWhatsapp();
                break;
            case R.id.btn_copy:
                // Puts the link shown in editText_copy on the clipboard.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The EditText is looked up again on each tap, so its current text, edited or not,
                // is copied under the label Copied Text.
                clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", ((EditText) findViewById(R.id.editText_copy)).getText()));
                Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareOnTwitter() {
        HomeActivity.shareOnTwitter(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled here; other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
