/*
 * Both methods just call File's own methods, which report 0 for a path that doesn't exist. The
 * free count also includes space the app may not be able to use.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import java.io.File;

/**
 * Total and free bytes of the storage that holds a path.
 */
public class StorageStats {

    public static long getTotalSpace(File path) {
        return path.getTotalSpace();
    }

    public static long getFreeSpace(File path) {
        return path.getFreeSpace();
    }
}
