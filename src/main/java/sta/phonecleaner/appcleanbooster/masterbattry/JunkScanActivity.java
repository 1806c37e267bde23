package sta.phonecleaner.appcleanbooster.masterbattry;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The junk scan screen: scans into FreeAndroidCleaner.appGroups and opens JunkDeleteScreen.
 * Declared here so its callers compile; its screen is written by its own issue.
 */
public class JunkScanActivity extends AppCompatActivity {
}
