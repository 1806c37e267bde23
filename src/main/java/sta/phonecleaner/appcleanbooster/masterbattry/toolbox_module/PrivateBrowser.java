package sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The private browser screen; a search term comes in the "SEARCHTEXT" extra, and the launcher
 * shortcut of HomeActivity starts it with ACTION_MAIN.
 * Declared here so its callers compile; its screen is written by its own issue.
 */
public class PrivateBrowser extends AppCompatActivity {
}
