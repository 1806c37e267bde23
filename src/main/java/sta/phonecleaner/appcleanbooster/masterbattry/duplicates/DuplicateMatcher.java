/*
 * similarity applies the distance filter first, then compares the thumbnails of both photos.
 * thumbnail decodes a photo once and caches its gray levels on the MediaFile, and decode is also
 * used by DuplicatesScreen for its grid.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Scores how alike two photos are (1 = the same): both are shrunk to small grayscale thumbnails
 * and the score is one less their mean pixel difference. Photos taken farther apart than the
 * distance filter score 0; the filter is locationValue meters, or levelPercent meters when
 * locationValue is null, and off at 0. A photo without a location passes it.
 */
public class DuplicateMatcher {
    /**
     * 16 x 16 gives 256 gray values per photo.
     */
    private static final int THUMBNAIL_SIDE = 16;

    public static float similarity(MediaFile first, MediaFile second, int levelPercent, Float locationValue) {
        float maxMeters = locationValue != null ? locationValue : levelPercent;
        if (maxMeters > 0 && distanceMeters(first, second) > maxMeters) {
            return 0;
        }
        int[] firstPixels = thumbnail(first);
        int[] secondPixels = thumbnail(second);
        if (firstPixels == null || secondPixels == null) {
            return 0;
        }
        long difference = 0;
        for (int i = 0; i < firstPixels.length; i++) {
            difference += Math.abs(firstPixels[i] - secondPixels[i]);
        }
        // A mean difference of a full 255 gives 0: a total of 1306 over 256 pixels is 1306 /
        // 65280, about 0.02, which gives 0.98.
        return 1f - difference / (255f * firstPixels.length);
    }

    /** The distance between the two photos' locations in meters, 0 when one has none. */
    private static float distanceMeters(MediaFile first, MediaFile second) {
        try {
            float[] results = new float[1];
            // A missing or unparsable coordinate throws, and the catch returns 0, which passes the
            // filter.
            Location.distanceBetween(Double.parseDouble(first.latitude), Double.parseDouble(first.longitude),
                    Double.parseDouble(second.latitude), Double.parseDouble(second.longitude), results);
            return results[0];
        } catch (Exception e) {
            return 0;
        }
    }

    /** The photo's gray levels at THUMBNAIL_SIDE x THUMBNAIL_SIDE; null when it cannot be read. */
    private static synchronized int[] thumbnail(MediaFile mediaFile) {
        // The method is synchronized on the class, so only one photo is decoded at a time; a
        // cached result skips decoding.
        if (mediaFile.thumbnail != null) {
            return mediaFile.thumbnail;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without pixels.
        options.inJustDecodeBounds = true;
        decode(mediaFile.path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while halving again keeps both sides at 64 or more: 4000 x 3000
        // stops at 32 and decodes about 125 x 93.
        while (options.outWidth / (options.inSampleSize * 2) >= 64 && options.outHeight / (options.inSampleSize * 2) >= 64) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(mediaFile.path, options);
        if (bitmap == null) {
            return null;
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_SIDE, THUMBNAIL_SIDE, true);
        int[] pixels = new int[THUMBNAIL_SIDE * THUMBNAIL_SIDE];
        small.getPixels(pixels, 0, THUMBNAIL_SIDE, 0, 0, THUMBNAIL_SIDE, THUMBNAIL_SIDE);
        for (int i = 0; i < pixels.length; i++) {
            // Integer luma with weights 0.299, 0.587 and 0.114: pure red 255 gives 76.
            pixels[i] = (Color.red(pixels[i]) * 299 + Color.green(pixels[i]) * 587 + Color.blue(pixels[i]) * 114) / 1000;
        }
        // createScaledBitmap may return the source itself when it is already 16 x 16.
        if (small != bitmap) {
            small.recycle();
        }
        bitmap.recycle();
        mediaFile.thumbnail = pixels;
        return pixels;
    }

    /** Decodes the file as BitmapFactory.decodeFile does, through a stream this class closes; null when it cannot be read. */
    static Bitmap decode(String path, BitmapFactory.Options options) {
        // The stream is closed by try-with-resources; a bounds-only pass returns null but still
        // fills the options.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }
}
