/*
 * Wraps a File and copies its name, absolute path and length at construction; selected starts
 * false, and kind and tag stay unset.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.apps;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class FileItem implements Parcelable {
    public File file;
    public String name;
    public String absolutePath;
    public long length;
    public boolean selected;
    public int kind;
    public String tag;

    public FileItem(File file) {
        this.file = file;
        this.name = file.getName();
        this.absolutePath = file.getAbsolutePath();
        // Read only once; File.length() gives 0 for a file that does not exist.
        this.length = file.length();
        this.selected = false;

    }

    public FileItem() {

    }


    @Override
    public int describeContents() {
        // Returning 0 says the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
