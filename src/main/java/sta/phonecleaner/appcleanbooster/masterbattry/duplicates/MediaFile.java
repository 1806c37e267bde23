/*
 * Plain record that RefreshTask fills field by field for each photo row.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

/**
 * One photo of the duplicate scan, as read from MediaStore and its EXIF tags; marked = chosen for
 * deleting. The gray thumbnail that DuplicateMatcher compares is kept once it is made.
 */
public class MediaFile {
    public String name;
    public String path;
    public long size;
    public String dateTaken;
    public int width;
    public int height;
    /**
     * RefreshTask stores a missing column as the text "null", not as null.
     */
    public String latitude;
    public String longitude;
    /**
     * Set when either side is below AppConstants.minImageSize.
     */
    public boolean lowResolution;
    public boolean marked;
    int[] thumbnail;
}
