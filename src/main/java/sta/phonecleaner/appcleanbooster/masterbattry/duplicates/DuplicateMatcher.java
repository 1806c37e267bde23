package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

/**
 * Scores how alike two photos are (1 = the same). Declared here with the members its callers use;
 * its matching is written by its own issue.
 */
public class DuplicateMatcher {

    public static float similarity(MediaFile first, MediaFile second, int levelPercent, Float locationValue) {
        return 0;
    }
}
