/*
 * Plain on/off switches for which kinds of file to clean, with an enabled flag and a label.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.apps;

public class CleanOptions {
    public boolean enabled;
    public boolean apk;
    public boolean cache;
    public boolean logs;
    public boolean temp;
    public boolean residual;
    public String label;
}
