package sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird;

import java.util.ArrayList;

/**
 * One social app's group of caches in SocialMediaModule. Declared here with the fields its callers
 * use; its issue writes the rest.
 */
public class AppGroup {
    public ArrayList<CacheItem> items = new ArrayList<>();
}
