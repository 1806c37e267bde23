/*
 * Plain mutable holder: both fields are null until set, and only the name can be read back.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.folderpicker;

/**
 * A picked folder: its name and path (the scan matches the name).
 */
public class FolderItem {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
