/*
 * Static helpers that set the RAM Robolectric's ActivityManager reports and check that
 * java.util.Timer threads started by app code stop. A test takes timerThreads() before running a
 * screen and passes that set to assertTimersEnded afterwards, so only threads born in between are
 * checked.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/** The device state that the tests give the app, and the timer threads that the app runs on it. */
final class TestDevice {
    /**
     * Only static helpers, so there are no instances.
     */
    private TestDevice() {
    }

    /** The memory that ActivityManager reports, in bytes; the home screen needs a total above 0. */
    static void ram(Context context, long total, long free) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = free;
        // Replaces the memory info on the shadow, so the last call before a screen is built wins.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** The java.util.Timer threads alive now. */
    static Set<Thread> timerThreads() {
        // Copies the live threads; those named "Timer-" followed by a number are java.util.Timer's
        // unnamed timers.
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        return timers;
    }

    /** Fails if a timer thread that was not among those given is still running after two seconds. */
    static void assertTimersEnded(Set<Thread> before) throws InterruptedException {
        for (Thread timer : timerThreads()) {
            if (!before.contains(timer)) {
                // Each new timer gets up to 2 s, so three of them can hold a test for up to 6 s.
                timer.join(2000);
                assertFalse(timer.getName(), timer.isAlive());
            }
        }
    }
}
