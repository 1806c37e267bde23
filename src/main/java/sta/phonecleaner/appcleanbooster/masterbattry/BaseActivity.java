/*
 * Holds one static DisplayMetrics shared by all screens and gives them a click listener that does
 * nothing until a subclass overrides onClick.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that share the display metrics (filled by FreeAndroidCleaner when the app
 * starts) and take clicks. Subclasses handle their own views in onClick.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public static DisplayMetrics displayMetrics;

    @Override
    public void onClick(View v) {
    }
}
