/*
 * Keeps two lists in step, folders with the File behind each row and folderAdapter with the text
 * shown, so a row position picks the same entry in both. openFolder clears and refills both every
 * time a folder opens. Both buttons go through handOn, which dismisses the dialog before calling
 * the listener.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.folderpicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import sta.phonecleaner.appcleanbooster.masterbattry.R;

/**
 * A dialog that browses the storage folders: a tap on a folder opens it ("..", the one above),
 * Select hands the open folder's path to the FolderSelectListener, Cancel hands it null.
 */
public class FolderPickerDialog extends Dialog {
    /**
     * The browse root; it gets no ".." row, so browsing cannot go above it.
     */
    private final File rootFolder = Environment.getExternalStorageDirectory();
    private File currentFolder = rootFolder;
    private final ArrayList<File> folders = new ArrayList<>();
    private FolderSelectListener listener;
    private TextView pathText;
    private ArrayAdapter<String> folderAdapter;

    public FolderPickerDialog(Context context, FolderPickerConfig config) {
        super(context);
    }

    public void setFolderSelectListener(FolderSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_folder_picker);
        pathText = (TextView) findViewById(R.id.tv_folder_path);
        ListView folderList = (ListView) findViewById(R.id.list_folders);
        folderAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes folders directly because every row was added to both lists in
                // the same order.
                openFolder(folders.get(position));
            }
        });
        findViewById(R.id.btn_folder_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands on the folder currently open, as a one-element array, never a row that was
                // only listed.
                handOn(new String[]{currentFolder.getAbsolutePath()});
            }
        });
        findViewById(R.id.btn_folder_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null tells the listener that nothing was picked.
                handOn(null);
            }
        });
        // Opens the root last, because openFolder writes to the path text and the adapter set up
        // above.
        openFolder(currentFolder);
    }

    private void openFolder(File folder) {
        currentFolder = folder;
        pathText.setText(folder.getAbsolutePath());
        folders.clear();
        folderAdapter.clear();
        // Below the root, the first row is "..", which leads to the parent folder.
        if (!folder.equals(rootFolder)) {
            folders.add(folder.getParentFile());
            folderAdapter.add("..");
        }
        // listFiles returns null for a folder that cannot be read, which leaves only the ".." row.
        File[] children = folder.listFiles();
        if (children != null) {
            // Sorted by File's natural order, which compares the pathnames.
            Arrays.sort(children);
            for (File child : children) {
                // Plain files and hidden folders are left out.
                if (child.isDirectory() && !child.isHidden()) {
                    folders.add(child);
                    folderAdapter.add(child.getName());
                }
            }
        }
    }

    private void handOn(String[] paths) {
        // The dialog closes even when no listener is set.
        dismiss();
        if (listener != null) {
            listener.onFoldersSelected(paths);
        }
    }
}
