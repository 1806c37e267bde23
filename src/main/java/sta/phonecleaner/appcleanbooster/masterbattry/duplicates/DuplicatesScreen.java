package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The duplicate photos screen: shows the groups of FreeAndroidCleaner.appCategory for deleting
 * (extra "FROMCAMERA"). Declared here so its callers compile; its screen is written by its own issue.
 */
public class DuplicatesScreen extends AppCompatActivity {
}
