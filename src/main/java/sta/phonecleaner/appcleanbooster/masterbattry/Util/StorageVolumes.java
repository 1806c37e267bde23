/*
 * Lists the primary external storage first when asked, then each readable directory right under
 * /storage, skipping "emulated" and "self".
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes mounted on the device: the primary external storage and the readable
 * volumes under /storage (SD cards, USB drives).
 */
public class StorageVolumes {

    public static List<File> getStorageDirectories(boolean includePrimary) {
        List<File> directories = new ArrayList<>();
        if (includePrimary) {
            directories.add(Environment.getExternalStorageDirectory());
        }
        // listFiles returns null when /storage can't be listed, and then only the primary entry,
        // if requested, comes back.
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                // Entries keep the order listFiles gives, which isn't sorted.
                if (volume.isDirectory() && volume.canRead()
                        && !volume.getName().equals("emulated") && !volume.getName().equals("self")) {
                    directories.add(volume);
                }
            }
        }
        return directories;
    }
}
