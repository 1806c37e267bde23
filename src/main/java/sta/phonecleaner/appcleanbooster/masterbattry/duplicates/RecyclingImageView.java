/*
 * Tells RecyclableDrawable instances when this view takes or releases them. setImageDrawable calls
 * setRecycled(true) on the new drawable and setRecycled(false) on the one it replaces. Detaching
 * clears the image, so the last drawable also gets setRecycled(false).
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecyclingImageView extends ImageView {
    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Goes into every layer of a LayerDrawable, so nested drawables are reached. null and other
     * drawable types are skipped.
     */
    private static void setRecycledRecursive(Drawable d, boolean recycled) {
        if (d instanceof RecyclableDrawable)
            ((RecyclableDrawable) d).setRecycled(recycled);
        else if (d instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) d;
            for (int i = 0, num = ld.getNumberOfLayers(); i < num; ++i)
                setRecycledRecursive(ld.getDrawable(i), recycled);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable d) {
        final Drawable old = getDrawable();
        super.setImageDrawable(d);
        setRecycledRecursive(d, true);
        setRecycledRecursive(old, false);
    }
}
