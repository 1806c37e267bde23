package sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module;

import android.content.Context;

/**
 * Loads thumbnails for the file lists and keeps them in a cache. Declared here with the members
 * its callers use; its issue writes the rest.
 */
public class ImageLoader {

    public ImageLoader(Context context, boolean memoryCache, boolean diskCache) {
    }

    public void clearCache() {
    }
}
