package sta.phonecleaner.appcleanbooster.masterbattry;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The social app cleaner screen: scans the social apps' media and shows it by kind.
 * Declared here so its callers compile; its screen is written by its own issue.
 */
public class SocialAnimationActivity extends AppCompatActivity {
}
