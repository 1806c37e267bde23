/*
 * Plain record of a path's total size, last-modified time and file and directory counts.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.apps;

public class StorageStats {
    public String path;
    public String name;
    public long totalSize;
    public long lastModified;
    public int fileCount;
    public int dirCount;
}
