package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

/** The device state that the tests give the app. */
final class TestDevice {
    private TestDevice() {
    }

    /** The memory that ActivityManager reports, in bytes; the home screen needs a total above 0. */
    static void ram(Context context, long total, long free) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = free;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }
}
