package sta.phonecleaner.appcleanbooster.masterbattry.folderpicker;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that browses the storage folders and hands the picked ones to its FolderSelectListener.
 * Declared here with the members its callers use; its dialog is written by its own issue.
 */
public class FolderPickerDialog extends Dialog {

    public FolderPickerDialog(Context context, FolderPickerConfig config) {
        super(context);
    }

    public void setFolderSelectListener(FolderSelectListener listener) {
    }
}
