/*
 * Plain record for one task: its names, package, running flag and memory figure.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.apps;

public class TaskInfo {
    public String name;
    public String label;
    public String packageName;
    public boolean running;
    public long memory;
}
