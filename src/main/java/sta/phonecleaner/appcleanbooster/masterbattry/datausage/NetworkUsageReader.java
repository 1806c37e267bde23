/*
 * Sums one uid's received or sent bytes from NetworkStatsManager summaries, over Wi-Fi or mobile,
 * between a given start time and now. Each instance is bound to one uid and one manager. The four
 * query methods have the same shape and differ only in network type and in reading Rx or Tx. The
 * mobile queries get their subscriber id from getSubscriberId, which reads the phone's id before
 * Android 10 and passes null from then on.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.datausage;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

@TargetApi(Build.VERSION_CODES.M)
public class NetworkUsageReader {

    /**
     * Uid matched against each bucket; buckets of any other uid are skipped.
     */
    int uid;
    NetworkStatsManager manager;
    public NetworkUsageReader(NetworkStatsManager networkStatsManager, int uid) {
        super();
        this.manager = networkStatsManager;
        this.uid = uid;
    }
    /**
     * Returns the id that scopes a query. For mobile it is the TelephonyManager subscriber id
     * below Android 10, and reading that needs READ_PHONE_STATE. For any other type it is an empty
     * string.
     */
    private String getSubscriberId(Context context, int networkType) {
        if(networkType == ConnectivityManager.TYPE_MOBILE) {
            // From Android 10 only privileged apps may read it; null counts every subscriber.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return null;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getSubscriberId();
        }
        return "";
    }
   /**
    * Walks every summary bucket in the window and adds up the received bytes of the buckets
    * whose uid matches. The result stays 0 if no bucket matches. The mobile and Tx variants follow
    * the same rule.
    */
   public long getRxBytesSince(long since) {
        long rx = 0;
        try {

            // A summary can hold more than one bucket for the same uid, such as separate
            // foreground and background states, so matches are added up rather than taken once.
            NetworkStats networkStats = this.manager.querySummary(ConnectivityManager.TYPE_WIFI, "", since, System.currentTimeMillis());
            // The loop reads a bucket before checking hasNextBucket, so the first getNextBucket
            // runs even on an empty result.
            do {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                networkStats.getNextBucket(bucket);
                if (bucket.getUid() == this.uid) {
                    rx += bucket.getRxBytes();
                }
            } while (networkStats.hasNextBucket());
        } catch(RemoteException re) {
            // Only RemoteException is caught here. Others, such as a SecurityException when usage
            // access is missing, reach the caller, and loadInstalledApps then drops that package.
            re.printStackTrace();
        }

        return rx;
    }
   public long getMobileRxSince(Context context, long since) {
        long rx = 0;
        try {

            // Same walk as getRxBytesSince, but over mobile networks and scoped by the subscriber
            // id.
            NetworkStats networkStats = this.manager.querySummary(ConnectivityManager.TYPE_MOBILE
                    , this.getSubscriberId(context, ConnectivityManager.TYPE_MOBILE)
                    , since, System.currentTimeMillis());
            do {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                networkStats.getNextBucket(bucket);
                if (bucket.getUid() == this.uid) {
                    rx += bucket.getRxBytes();
                }
            } while (networkStats.hasNextBucket());
        } catch(RemoteException re) {
            re.printStackTrace();
        }

        return rx;
    }
   public long getTxBytesSince(long since) {
        long tx = 0;
        try {

            NetworkStats networkStats = this.manager.querySummary(ConnectivityManager.TYPE_WIFI, "", since, System.currentTimeMillis());
            do {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                networkStats.getNextBucket(bucket);
                if (bucket.getUid() == this.uid) {
                    tx += bucket.getTxBytes();
                }
            } while (networkStats.hasNextBucket());
        } catch(RemoteException re) {
            re.printStackTrace();
        }

        return tx;
    }
   public long getMobileTxSince(Context context, long since) {
        long tx = 0;
        try {

            // Mobile sent bytes use the same subscriber rule as getMobileRxSince, so the received
            // and sent figures for a uid cover the same networks.
            NetworkStats networkStats = this.manager.querySummary(ConnectivityManager.TYPE_MOBILE
                    , this.getSubscriberId(context, ConnectivityManager.TYPE_MOBILE)
                    , since, System.currentTimeMillis());
            do {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                networkStats.getNextBucket(bucket);
                if (bucket.getUid() == this.uid) {
                    tx += bucket.getTxBytes();
                }
            } while (networkStats.hasNextBucket());
        } catch(RemoteException re) {
            re.printStackTrace();
        }

        return tx;
    }
}
