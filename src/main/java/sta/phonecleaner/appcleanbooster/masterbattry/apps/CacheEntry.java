/*
 * Plain record for one file or folder: its path, name, size and whether it is a directory.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.apps;

public class CacheEntry {
    public String path;
    public String name;
    public long size;
    public boolean isDirectory;

}
