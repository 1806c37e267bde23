/*
 * Keeps running counters beside the file list so totals and the selection can be shown without
 * walking the files. add raises the totals, and select and deselect move one file's length into or
 * out of the selection counters only when its flag really changes. That guard makes repeated calls
 * on the same position harmless, and selectAll and deselectAll are just loops over them. Code that
 * adds to files or flips a selected flag directly leaves these counters out of step.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird;

import java.util.ArrayList;

import sta.phonecleaner.appcleanbooster.masterbattry.apps.FileItem;

/**
 * One kind of media of a social app, or one kind of file on the storage (FilesListScreen shows
 * it): its files, the selection and the sizes. The selection lives in each file's selected flag,
 * and selectedCount and selectedSize follow it.
 */
public class CacheItem {
    /** FilesListScreen reads the ordinal: 0 images, 1 audio, 2 and 4 videos, 3 documents. */
    public enum Category {
        IMAGES, AUDIO, VIDEOS, DOCUMENTS, GIFS
    }

    public ArrayList<FileItem> files = new ArrayList<>();
    public Category category;
    public String title;
    /**
     * selectedCount and selectedSize are changed only by select and deselect, so they always match
     * the flags those two have set.
     */
    public int selectedCount;
    public int totalCount;
    public long selectedSize;
    public long cacheSize;
    public long totalSize;
    public int fileCount;

    public CacheItem(Category category, String title) {
        this.category = category;
        this.title = title;
    }

    /** Adds one file to the kind; all of its size counts as space that cleaning can free. */
    public void add(FileItem file) {
        files.add(file);
        totalCount++;
        fileCount++;
        // Two files of 100 and 300 bytes give totalCount and fileCount 2 and both totalSize and
        // cacheSize 400.
        totalSize += file.length;
        cacheSize += file.length;
    }

    public String getCountText() {
        // Two of five files selected reads "2/5".
        return selectedCount + "/" + totalCount;
    }

    public void select(int position) {
        // position indexes files, so a value outside 0 to size minus 1 throws from ArrayList.get
        // before any counter changes.
        FileItem file = files.get(position);
        if (!file.selected) {
            file.selected = true;
            selectedCount++;
            selectedSize += file.length;
        }
    }

    public void deselect(int position) {
        FileItem file = files.get(position);
        if (file.selected) {
            file.selected = false;
            selectedCount--;
            selectedSize -= file.length;
        }
    }

    public void selectAll() {
        for (int i = 0; i < files.size(); i++) {
            select(i);
        }
    }

    public void deselectAll() {
        for (int i = 0; i < files.size(); i++) {
            deselect(i);
        }
    }
}
