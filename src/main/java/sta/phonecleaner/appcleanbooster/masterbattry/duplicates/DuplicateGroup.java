/*
 * Its list is created and filled by the grouping code; single-file groups get dropped.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import java.util.ArrayList;

/**
 * A group of photos that look alike; the first file is the one the others were matched against.
 */
public class DuplicateGroup {
    public ArrayList<MediaFile> files;
}
