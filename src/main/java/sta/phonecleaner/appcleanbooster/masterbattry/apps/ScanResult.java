/*
 * Holds one scan result's package, names, category, version and size; checked starts true, and
 * entries starts as an empty list, never null.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.apps;

import java.util.ArrayList;

public class ScanResult {
    public String packageName;
    public String label;
    public String name;
    public String category;
    public long size;
    public boolean checked = true;
    public String version;
    public ArrayList<String> entries = new ArrayList<>();

}
