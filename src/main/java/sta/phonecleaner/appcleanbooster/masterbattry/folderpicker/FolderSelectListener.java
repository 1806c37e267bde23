/*
 * Called by FolderPickerDialog after it dismisses itself, with a one-path array or null.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.folderpicker;

/**
 * Told the paths that the user picked in a FolderPickerDialog (null when nothing was picked).
 */
public interface FolderSelectListener {
    void onFoldersSelected(String[] paths);
}
