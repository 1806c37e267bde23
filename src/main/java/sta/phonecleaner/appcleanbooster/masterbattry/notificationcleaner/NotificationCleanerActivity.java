package sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The notification cleaner screen: lists the junk notifications that NLService stored.
 * Declared here so its callers compile; its screen is written by its own issue.
 */
public class NotificationCleanerActivity extends AppCompatActivity {
}
