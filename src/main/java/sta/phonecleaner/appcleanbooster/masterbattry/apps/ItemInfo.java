/*
 * One selectable row of size, title, path and summary; selected starts true.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.apps;

public class ItemInfo {


    public long size;
    public String title;
    public String path;
    public String summary;
    public boolean selected = true;
}
