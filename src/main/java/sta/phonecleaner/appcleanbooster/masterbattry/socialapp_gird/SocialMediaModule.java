/*
 * Holds a list of AppGroup objects, each with a list of CacheItem entries, plus size totals and an
 * item count that become current only after updateTotals is called once the groups change.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird;

import java.util.ArrayList;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;

public class SocialMediaModule {
    public String tag = "SocialmediaModule";
    public ArrayList<AppGroup> groups;
    public CacheItem currentCache;
    public long totalSize,cacheSize,selectedSize;
    public int itemCount;

    public SocialMediaModule()
    {
        AppUtils.log(tag," Constractor calling SocialmediaModule", AppConstants.DEBUG);
        groups = new ArrayList<>();
        currentCache = null;
    }

    /**
     * Zeroes the totals and sums them again over every item of every group, so repeated calls
     * never double count. itemCount adds each item's fileCount rather than counting items, and an
     * empty group adds nothing. selectedSize is left untouched here.
     */
    public void updateTotals()
    {
        AppUtils.log(tag,"  method updateSelf call ", AppConstants.DEBUG);
        this.cacheSize = 0L;
        this.itemCount = 0;
        this.totalSize = 0L;
        for (int i = 0; i < this.groups.size(); i++)
            {
            AppGroup localAppGroup = this.groups.get(i);
            for (int j = 0; j < localAppGroup.items.size(); j++)
                {
                CacheItem item = localAppGroup.items.get(j);
                this.cacheSize += item.cacheSize;
                this.itemCount += item.fileCount;
                this.totalSize += item.totalSize;
            }
        }
    }
}
