/*
 * Measures the typeface's height from ascent to descent at size px, then scales px by px divided
 * by that height, because this height grows in proportion to the text size.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Text sizes that make a typeface's glyphs, from ascent to descent, exactly fill a given height
 * in px.
 */
public class FontScaler {

    public static float fitTextSize(Typeface typeface, int px) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(px);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float height = metrics.descent - metrics.ascent;
        if (height <= 0) {
            return px;
        }
        // Example: px 100 with a measured height of 117 gives about 85.5, a size whose height is
        // 100. A height that isn't positive returns px unchanged.
        return px * px / height;
    }
}
