package sta.phonecleaner.appcleanbooster.masterbattry.gamebooster_moduel;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The game booster screen: lists the games and frees memory before starting one.
 * Declared here so its callers compile; its screen is written by its own issue.
 */
public class GamebossterActivity extends AppCompatActivity {
}
