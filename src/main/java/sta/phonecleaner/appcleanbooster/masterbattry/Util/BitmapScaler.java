/*
 * Resizes a bitmap by pairing two rectangles: getCropRect picks the source region to read,
 * getFitRect picks the destination region to draw into, and scaleBitmap draws the first into the
 * second on a new ARGB_8888 bitmap. In CROP mode the source is trimmed evenly on its longer side
 * to the output aspect ratio and fills the whole output. In FIT mode the whole source is drawn at
 * its own ratio inside the output box. When an allocation runs out of memory, the destination
 * shrinks step by step until it succeeds.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScaler {
    public enum ScaleMode {
        CROP,
        FIT
    }

    /**
     * 1 create cropped rect of from the existing bitmap
     * 2 create fited  rect of other bitmap
     * 3 copy the cropedrect into the fitedrect
     * 4 below we try to give more size of image if it fails then provide the less size
     */
    public static Bitmap scaleBitmap(Bitmap input, int outputWidth,
                                     int outputHeight, ScaleMode scaleMode) {
        // Both rects are computed from the same sizes and mode, so at most one of them is trimmed.
        // CROP narrows the source and keeps the full output, while FIT narrows the destination and
        // keeps the full source.
        Rect fromRect = getCropRect(input.getWidth(), input.getHeight(),
                outputWidth, outputHeight, scaleMode);
        Rect toRect = getFitRect(input.getWidth(), input.getHeight(),
                outputWidth, outputHeight, scaleMode);
        Bitmap output = null;
        // This only asks the collector to run before the large allocation below.
        System.gc();
        // toRect always starts at 0,0, so its width and height are exactly the size of the output
        // bitmap.
        int widthtoRect = toRect.width();
        int heighttoRect = toRect.height();
        boolean retry = true;
        while (retry) {
            retry = false;
            try {
                output = Bitmap.createBitmap(widthtoRect, heighttoRect, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                canvas.drawBitmap(input, fromRect, toRect, new Paint(Paint.FILTER_BITMAP_FLAG));
            } catch (OutOfMemoryError exception) {
                retry = true;
                // Use 10% smaller width and height
                widthtoRect = (widthtoRect * 90) / 100;
                heighttoRect = (heighttoRect * 90) / 100;
                toRect.set(0, 0, widthtoRect, heighttoRect);
                exception.printStackTrace();
            }

        }

        return output;
    }

    public static Rect getFitRect(int sourceWidth, int sourceHeight,
                                  int outputWidth, int outputHeight, ScaleMode scaleMode) {
        Rect rect;
        if (scaleMode == ScaleMode.FIT) {
            float sourceRatio = (float) sourceWidth / (float) sourceHeight;
            float outputRatio = (float) outputWidth / (float) outputHeight;
            // A source wider than the box is limited by width. For a 400x200 source (ratio 2.0) in
            // a 300x300 box (ratio 1.0), the height is 300/2 = 150, giving a 300x150 rect.
            if (sourceRatio > outputRatio) {
                int finalHeight = (int) (outputWidth / sourceRatio);
                rect = new Rect(0, 0, outputWidth, finalHeight);
            } else {
                int finalWidth = (int) (outputHeight * sourceRatio);
                rect = new Rect(0, 0, finalWidth, outputHeight);
            }
        } else {
            rect = new Rect(0, 0, outputWidth, outputHeight);
        }
        return rect;
    }

    public static Rect getCropRect(int sourceWidth, int sourceHeight,
                                   int outputWidth, int outputHeight, ScaleMode scaleMode) {
        Rect rect;
        if (scaleMode == ScaleMode.CROP) {
            float sourceRatio = sourceWidth / (float) sourceHeight;
            float outputRatio = (float) outputWidth / (float) outputHeight;
            // A source wider than the output keeps its full height and is trimmed equally left and
            // right. For 400x200 into 300x300, cropWidth = 200*1.0 = 200 and excess = 100, so the
            // rect spans x from 100 to 300.
            if (sourceRatio > outputRatio) {
                int cropWidth = (int) (sourceHeight * outputRatio);
                int excess = (sourceWidth - cropWidth) / 2;
                rect = new Rect(excess, 0, cropWidth + excess, sourceHeight);
            } else {
                int cropHeight = (int) (sourceWidth / outputRatio);
                int excess = (sourceHeight - cropHeight) / 2;
                rect = new Rect(0, excess, sourceWidth, cropHeight + excess);
            }
        } else {
            rect = new Rect(0, 0, sourceWidth, sourceHeight);
        }
        return rect;
    }
}
