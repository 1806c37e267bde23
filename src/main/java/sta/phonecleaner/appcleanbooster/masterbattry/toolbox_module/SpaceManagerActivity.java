package sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The space manager screen: shows what fills the storage (extra "FROM" is "TB" from the tools tab).
 * Declared here so its callers compile; its screen is written by its own issue.
 */
public class SpaceManagerActivity extends AppCompatActivity {
}
