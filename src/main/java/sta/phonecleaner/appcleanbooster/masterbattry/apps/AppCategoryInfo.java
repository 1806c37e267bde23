package sta.phonecleaner.appcleanbooster.masterbattry.apps;

import java.util.ArrayList;

import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.DuplicateGroup;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.MediaFile;

/**
 * The last duplicate photo scan (FreeAndroidCleaner.appCategory): the photos read, their groups,
 * the group being viewed and the files marked for deleting. Declared here with the members its
 * callers use; its issue writes the rest.
 */
public class AppCategoryInfo {
    public ArrayList<MediaFile> images = new ArrayList<>();
    public ArrayList<DuplicateGroup> groups = new ArrayList<>();
    public ArrayList<MediaFile> mediaFiles = new ArrayList<>();
    public int duplicateCount;
    public String groupName;
    public int selectedPosition;
    public boolean cameraOnly;
    public boolean folderScan;

    public void prepare() {
    }

    public void countDuplicates() {
    }

    public void markFile(MediaFile mediaFile) {
    }

    public void unmarkFile(MediaFile mediaFile) {
    }
}
