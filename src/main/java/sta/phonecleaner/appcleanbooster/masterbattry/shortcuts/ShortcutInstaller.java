/*
 * Sends the launcher install-shortcut broadcast with a label, icon bitmap, target intent and
 * duplicate flag; whether a shortcut appears depends on a launcher that receives it.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public final class ShortcutInstaller {

    public static void installShortcut(Context context, Intent intent, String label, boolean duplicate, Bitmap bitmap) {
        Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        installIntent.putExtra("duplicate", duplicate);
        installIntent.putExtra("android.intent.extra.shortcut.NAME", label);
        installIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
        installIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        // Nothing reports back whether any launcher accepted the broadcast.
        context.sendBroadcast(installIntent);
    }
}
