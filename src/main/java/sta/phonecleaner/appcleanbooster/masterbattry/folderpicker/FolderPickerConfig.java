package sta.phonecleaner.appcleanbooster.masterbattry.folderpicker;

/**
 * The options of a FolderPickerDialog: how many folders may be picked and how. Declared here with
 * the fields its callers use; its issue writes the rest.
 */
public class FolderPickerConfig {
    public int maxSelection;
    public int selectionMode;
}
