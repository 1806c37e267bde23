package sta.phonecleaner.appcleanbooster.masterbattry;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app usage screen: shows how long each app has been used.
 * Declared here so its callers compile; its screen is written by its own issue.
 */
public class AppUsageActivity extends AppCompatActivity {
}
