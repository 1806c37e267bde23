/*
 * Counts how many views currently show the drawable and recycles the bitmap once that count falls
 * to zero after at least one showing.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that RecyclingImageView flags as shown (true) or dropped (false); its bitmap
 * is freed once it was shown and no view shows it any more.
 */
public class RecyclableDrawable extends BitmapDrawable {
    private int shownCount;
    private boolean hasBeenShown;

    public RecyclableDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    public void setRecycled(boolean recycled) {
        if (recycled) {
            shownCount++;
            hasBeenShown = true;
        } else {
            shownCount--;
        }
        // Example: true, true, false leaves the count at 1 and keeps the bitmap; one more false
        // brings it to 0 and recycles it. The isRecycled check means the bitmap is recycled only
        // once.
        if (shownCount <= 0 && hasBeenShown && getBitmap() != null && !getBitmap().isRecycled()) {
            getBitmap().recycle();
        }
    }
}
