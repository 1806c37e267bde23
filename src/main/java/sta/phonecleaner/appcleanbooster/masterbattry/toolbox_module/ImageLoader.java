/*
 * Creates the LruCache only when the memoryCache flag is true; otherwise the field stays null and
 * clearCache does nothing.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * Keeps the thumbnails of the file lists in a memory cache (Glide loads the images themselves).
 * The cache holds up to an eighth of the heap, counted in KB; clearCache empties it. Thumbnails
 * are kept in memory only, so the disk flag asks for nothing more.
 */
public class ImageLoader {
    private LruCache<String, Bitmap> memoryCache;

    public ImageLoader(Context context, boolean memoryCache, boolean diskCache) {
        if (memoryCache) {
            // The limit and sizeOf are both in KB so they compare: a 256 MB heap gives 262144 / 8
            // = 32768 KB, and a 400x300 ARGB_8888 bitmap of 480000 bytes counts as 468.
            this.memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
    }

    public void clearCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }
}
