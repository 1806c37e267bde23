/*
 * Decodes images and scales them for display. decodeSampledBitmap reads a file at a reduced sample
 * size. The two view setters decode or take a bitmap, scale it with either
 * Bitmap.createScaledBitmap or BitmapScaler, and pass the result to an ImageButton or ImageView.
 * Both setters use the same mode numbers and catch every Throwable, so an exception or error while
 * decoding or scaling is only printed and the view is not updated. createScaledBitmapSafely
 * retries on OutOfMemoryError with smaller sizes, like the retry in BitmapScaler.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * The file is opened twice: first a bounds-only pass for the dimensions, then a real decode at
     * a power-of-two sample size. An IOException on either pass makes the method return null, or
     * whatever was assigned before it.
     */
    public static Bitmap decodeSampledBitmap(File path) {
        Bitmap sampledBitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decode returns no bitmap and only fills
            // outWidth and outHeight.
            options.inJustDecodeBounds = true;
            options.inPreferQualityOverSpeed = false;
            options.inScaled = false;
            FileInputStream boundsStream = new FileInputStream(path);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            int bitmapSampleSize = 1;
            // The sample size doubles while one more halving would still leave both sides at least
            // 256 px. For 2048x1536, size 2 and then 4 pass the test, but at 4 the height gives
            // 1536/4/2 = 192, so the loop stops and the decode is about 512x384.
            for (int i = 0; (options.outWidth / bitmapSampleSize) / 2 >= 256
                    && (options.outHeight / bitmapSampleSize) / 2 >= 256; i++) {
                bitmapSampleSize *= 2;
            }

            // These are fresh options, so only inSampleSize applies to the real decode. The flags
            // set for the bounds pass do not carry over.
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = bitmapSampleSize;
            FileInputStream stream = new FileInputStream(path);
            sampledBitmap = BitmapFactory.decodeStream(stream, null, sampleOptions);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sampledBitmap;
    }

    /**
     * Decodes the resource, resizes it to the given size and puts it into the image view.
     * Scale mode 1 uses createScaledBitmap, 2 fits the image and any other value crops it.
     */
    public static void loadResourceIntoView(View viewToSet, Context context, int inputResourceId, int inputDpWidth, int inputDpHeight,
                                            int inputScaleMode) {

        try {

            Bitmap bitmap, scaledBitmap = null;
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(metrics);

            // The width and height arguments reach the scalers unchanged and are used as pixel
            // sizes there.
            bitmap = BitmapFactory.decodeResource(context.getResources(), inputResourceId);
            if (inputScaleMode == 1) {
                scaledBitmap = createScaledBitmapSafely(bitmap, inputDpWidth, inputDpHeight);
            } else {
                if (inputScaleMode == 2) {
                    scaledBitmap = BitmapScaler.scaleBitmap(bitmap, inputDpWidth, inputDpHeight, BitmapScaler.ScaleMode.FIT);
                } else {
                    scaledBitmap = BitmapScaler.scaleBitmap(bitmap, inputDpWidth, inputDpHeight, BitmapScaler.ScaleMode.CROP);
                }
            }

            // A view of any other type gets no bitmap.
            if (viewToSet instanceof ImageButton) {
                ((ImageButton) viewToSet).setImageBitmap(scaledBitmap);
            } else if (viewToSet instanceof ImageView) {
                ((ImageView) viewToSet).setImageBitmap(scaledBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Resizes the bitmap to the given percentages of the screen size and puts it into the image view.
     * Scale mode 1 uses createScaledBitmap, 2 fits the image and any other value crops it.
     */
    public static void setScaledBitmapIntoView(View viewToSet, Context context, Bitmap inputBitmap, int inputWidthperc, int inputHeightPerc,
                                               int inputScaleMode) {

        try {
            Bitmap bitmap = null;
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(metrics);

            int windowWidth = metrics.widthPixels;
            int windowHeight = metrics.heightPixels;

            // The percentages apply to the screen's pixel size, so 50 percent of a 1080 px width
            // gives 540. The product is taken in int arithmetic before dividing by 100.0f.
            int width = (int) (windowWidth * inputWidthperc / 100.0f);
            int height = (int) (windowHeight * inputHeightPerc / 100.0f);

            if (inputScaleMode == 1) {
                bitmap = createScaledBitmapSafely(inputBitmap, width, height);
            } else {
                if (inputScaleMode == 2) {
                    bitmap = BitmapScaler.scaleBitmap(inputBitmap, width, height, BitmapScaler.ScaleMode.FIT);
                } else {
                    bitmap = BitmapScaler.scaleBitmap(inputBitmap, width, height, BitmapScaler.ScaleMode.CROP);
                }
            }

            if (viewToSet instanceof ImageButton) {
                ((ImageButton) viewToSet).setImageBitmap(bitmap);
            } else if (viewToSet instanceof ImageView) {
                ((ImageView) viewToSet).setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the first bitmap that createScaledBitmap, with filtering, manages to allocate. Each
     * OutOfMemoryError cuts both sizes by 10 percent with integer division and tries again, so
     * 500x400 becomes 450x360 and then 405x324.
     */
    private static Bitmap createScaledBitmapSafely(Bitmap rawBitmap, int desiredWidth, int desiredHeight) {

        boolean regenerate = true;
        Bitmap scaledBitmap = null;

        while (regenerate) {
            regenerate = false;

            try {
                // First create scaled Bitmap
                scaledBitmap = Bitmap.createScaledBitmap(rawBitmap, desiredWidth, desiredHeight, true /* filtering */);

            } catch (OutOfMemoryError error) {

                // Need to try again, with different width and height
                regenerate = true;

                // Use 10% smaller width and height
                desiredWidth = (desiredWidth * 90) / 100;
                desiredHeight = (desiredHeight * 90) / 100;
                error.printStackTrace();
            }
        }
        return scaledBitmap;
    }
}
