package sta.phonecleaner.appcleanbooster.masterbattry;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The feedback screen, opened from the drawer of HomeActivity.
 * Declared here so its callers compile; its screen is written by its own issue.
 */
public class FeedbackActivity extends AppCompatActivity {
}
