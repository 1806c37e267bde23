package sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird;

import java.util.ArrayList;

import sta.phonecleaner.appcleanbooster.masterbattry.apps.FileItem;

/**
 * One kind of media of a social app (FilesListScreen shows it): its files, the selection and the
 * sizes. Declared here with the members its callers use; its issue writes the rest.
 */
public class CacheItem {
    /** FilesListScreen reads the ordinal: 0 images, 1 audio, 2 and 4 videos, 3 documents. */
    public enum Category {
    }

    public ArrayList<FileItem> files = new ArrayList<>();
    public Category category;
    public String title;
    public int selectedCount;
    public int totalCount;
    public long selectedSize;
    public long cacheSize;
    public long totalSize;
    public int fileCount;

    public String getCountText() {
        return null;
    }

    public void select(int position) {
    }

    public void deselect(int position) {
    }

    public void selectAll() {
    }

    public void deselectAll() {
    }
}
