/*
 * Holds a name and the list of CacheItem kinds under it; SpaceManagerActivity builds one called
 * "Storage" with four kinds and puts it in a SocialMediaModule.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird;

import java.util.ArrayList;

/**
 * One app's group of caches in SocialMediaModule (or the storage's, for the space manager): its
 * name and a CacheItem for each kind of file found.
 */
public class AppGroup {
    public String name;
    public ArrayList<CacheItem> items = new ArrayList<>();

    public AppGroup(String name) {
        this.name = name;
    }
}
