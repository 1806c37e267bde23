/*
 * Serializable record of one captured notification; lists of these are read from storage under
 * "notification_list".
 */
package sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner;

import java.io.Serializable;

public class NotificationRecord implements Serializable {

    public String packageName;
    public String title;
    public String appLabel;
    public String text;
    public String subText;
    public long timestamp;
    /** The notification's key. */
    public String ignored;
}
