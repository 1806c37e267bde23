/*
 * Plain Serializable holder for one installed app's names, source path, sizes, times and flags.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.apps;

import java.io.Serializable;
import java.util.ArrayList;

public class AppInfo implements Serializable {
    /**
     * The constructor does not assign this, so it is null on a new instance.
     */
    public ArrayList<String> paths;
    public String packageName = "";
    public String label = "";
    public String  sourcePath=  "";

    public long installTime;
    public long lastUsed;
    public long cacheSize;
    public long dataSize;
    public long apkSize;
    public long externalCodeSize;
    public long totalSize;
    public int installLocation;
    public boolean system;

    public AppInfo() {
        new ArrayList<>();
    }
    }
