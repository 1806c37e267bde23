/*
 * Finds the default home activity and builds a favorites content URI from that launcher's package
 * name. It then queries for a row whose title and intent both match. The intent is compared in its
 * toUri(0) form, so it matches only when written the same way as at install.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks the home screen launcher whether it already holds a shortcut with the given label and
 * intent (as ShortcutInstaller sends them). A launcher that does not answer counts as holding
 * none.
 */
public class ShortcutChecker {

    public static boolean isShortcutInstalled(Context context, String label, Intent intent) {
        ResolveInfo launcher = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        // Without a resolvable home activity there is no launcher to ask.
        if (launcher == null || launcher.activityInfo == null) {
            return false;
        }
        // The authority is the launcher's package name with ".settings" appended; a launcher that
        // uses another authority fails the query, which counts as no shortcut.
        Uri favorites = Uri.parse("content://" + launcher.activityInfo.packageName + ".settings/favorites?notify=true");
        try {
            Cursor cursor = context.getContentResolver().query(favorites, new String[]{"title", "intent"},
                    "title=? and intent=?", new String[]{label, intent.toUri(0)}, null);
            if (cursor == null) {
                return false;
            }
            // Any matching row counts, duplicates included.
            boolean found = cursor.getCount() > 0;
            cursor.close();
            return found;
        } catch (Exception e) {
            // The launcher keeps its favorites to itself.
            return false;
        }
    }
}
