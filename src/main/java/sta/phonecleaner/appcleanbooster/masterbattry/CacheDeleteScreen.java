package sta.phonecleaner.appcleanbooster.masterbattry;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the app caches that could not be cleaned, each row opening its app's settings page.
 * Declared here so its callers compile; its screen is written by its own issue.
 */
public class CacheDeleteScreen extends AppCompatActivity {
}
