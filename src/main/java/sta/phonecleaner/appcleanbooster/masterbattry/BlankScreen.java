package sta.phonecleaner.appcleanbooster.masterbattry;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that the third button (t_three) of NotificationSettings' ongoing notification opens.
 * Declared here so its callers compile; its screen is written by its own issue.
 */
public class BlankScreen extends AppCompatActivity {
}
