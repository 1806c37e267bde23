package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that RecyclingImageView flags as shown or dropped, so its bitmap can be freed
 * when no view shows it. Declared here with the members its callers use; its issue writes them.
 */
public class RecyclableDrawable extends BitmapDrawable {

    public void setRecycled(boolean recycled) {
    }
}
