/*
 * Thin wrappers over the per-uid counters of TrafficStats.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.datausage;

import android.net.TrafficStats;

/**
 * Bytes an app (by uid) received and sent since the device started; 0 where the device does not
 * count them.
 */
public class UidTrafficStats {

    public static long getRxBytes(int uid) {
        // TrafficStats returns a negative value when it has no count; max turns that into 0.
        return Math.max(TrafficStats.getUidRxBytes(uid), 0);
    }

    public static long getTxBytes(int uid) {
        return Math.max(TrafficStats.getUidTxBytes(uid), 0);
    }
}
