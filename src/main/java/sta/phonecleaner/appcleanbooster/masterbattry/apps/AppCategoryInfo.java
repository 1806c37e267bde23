/*
 * Shared by the duplicate screens in a fixed order: prepare() empties the last results, the
 * grouping fills groups from images, countDuplicates() prunes them and markFile() marks all but
 * each group's first. The viewer then reads mediaFiles, groupName and selectedPosition.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.apps;

import java.util.ArrayList;

import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.DuplicateGroup;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.MediaFile;

/**
 * The last duplicate photo scan (FreeAndroidCleaner.appCategory): the photos read, their groups,
 * the group being viewed and the files marked for deleting.
 */
public class AppCategoryInfo {
    public ArrayList<MediaFile> images = new ArrayList<>();
    public ArrayList<DuplicateGroup> groups = new ArrayList<>();
    public ArrayList<MediaFile> mediaFiles = new ArrayList<>();
    /**
     * Kept free of repeats; its entries follow the marked flags set through markFile and
     * unmarkFile.
     */
    public ArrayList<MediaFile> markedFiles = new ArrayList<>();
    public int duplicateCount;
    public String groupName;
    public int selectedPosition;
    public boolean cameraOnly;
    public boolean folderScan;

    /**
     * Readies the photos read for a new grouping: no groups, counts or marks are left from an
     * earlier one.
     */
    public void prepare() {
        groups.clear();
        markedFiles.clear();
        duplicateCount = 0;
        for (MediaFile mediaFile : images) {
            mediaFile.marked = false;
        }
    }

    /**
     * Drops the groups of a single photo and counts the duplicates: every photo of a group but
     * its first.
     */
    public void countDuplicates() {
        duplicateCount = 0;
        // Walks backwards so removing a group leaves the unvisited indices unchanged: group sizes
        // 3, 1 and 2 lose the middle group and count 2 + 1 = 3.
        for (int index = groups.size() - 1; index >= 0; index--) {
            if (groups.get(index).files.size() < 2) {
                groups.remove(index);
            } else {
                duplicateCount += groups.get(index).files.size() - 1;
            }
        }
    }

    public void markFile(MediaFile mediaFile) {
        mediaFile.marked = true;
        if (!markedFiles.contains(mediaFile)) {
            markedFiles.add(mediaFile);
        }
    }

    public void unmarkFile(MediaFile mediaFile) {
        mediaFile.marked = false;
        markedFiles.remove(mediaFile);
    }
}
