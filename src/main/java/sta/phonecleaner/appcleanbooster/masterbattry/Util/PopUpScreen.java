package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A small hint shown over a system settings page, with the text of its "MSG" extra.
 * Declared here so its callers compile; its screen is written by its own issue.
 */
public class PopUpScreen extends AppCompatActivity {
}
