/*
 * Writes each event to the Android log at info level under the tag EventLogger, e.g. "scan =
 * done".
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.content.Context;
import android.util.Log;

/**
 * Analytics events of the screens: each event and its value are written to the log.
 */
public class EventLogger {

    public static void logEvent(Context context, String event, String value) {
        Log.i("EventLogger", event + " = " + value);
    }
}
