/*
 * Plain options holder with public fields; both are zero until the caller sets them.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.folderpicker;

/**
 * The options of a FolderPickerDialog: how many folders may be picked and how. The dialog hands
 * on one folder, the one open when Select is pressed.
 */
public class FolderPickerConfig {
    public int maxSelection;
    public int selectionMode;
}
