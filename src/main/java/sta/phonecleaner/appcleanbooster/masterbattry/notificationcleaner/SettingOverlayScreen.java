/*
 * Shows a permission hint over the current screen, made of the text passed in the PERM_TEXT extra
 * and a switch the user cannot operate. Two seconds after creation the switch turns on and a
 * finger image slides in from the left. Any tap on the background or the close button finishes the
 * activity. Creating it also sets AppConstants.showPermissionOverlay to true.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.BaseActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;

public class SettingOverlayScreen extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_overlay_screen);

        String perm_text = getIntent().getStringExtra("PERM_TEXT");
        TextView permissionLabel = (TextView) findViewById(R.id.tv_perm);
        // A missing extra is shown as the text "null", through string concatenation.
        permissionLabel.setText("" + perm_text);


        final ImageView fingerimg = (ImageView) findViewById(R.id.fingerimg);
        fingerimg.setVisibility(View.GONE);
        findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.permission_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final SwitchCompat permissionToggle = (SwitchCompat) findViewById(R.id.toggle_permission);
        permissionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        // Locked so that only the delayed runnable changes it; the listener above does nothing.
        permissionToggle.setClickable(false);
        permissionToggle.setFocusable(false);

        // Runs on the UI thread, where the Handler was created, 2000 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                permissionToggle.setChecked(true);
                // Needs BaseActivity's static displayMetrics to be set already, since it is
                // dereferenced here.
                DisplayMetrics displayMetrics = BaseActivity.displayMetrics;
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                fingerimg.setVisibility(View.VISIBLE);

                // Slides the image from 8% of the screen width left of its place back to its
                // place, at a fixed 3% of the height downward. On a 1080x1920 screen, x runs from
                // -86 to 0 and y stays at 57, with integer division truncating.
                TranslateAnimation animation = new TranslateAnimation(-width * 8 / 100, 0, height * 3 / 100, height * 3 / 100);
                animation.setDuration(500);
                // Keeps the image at its end position once the 500 ms animation finishes.
                animation.setFillAfter(true);
                fingerimg.startAnimation(animation);

            }
        }, 2000);
        AppConstants.showPermissionOverlay = true;
    }


}
