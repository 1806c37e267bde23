package sta.phonecleaner.appcleanbooster.masterbattry.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public final class ShortcutInstaller {

    /**
     * Sends the launcher's install-shortcut broadcast. A launcher that does not handle it ignores
     * it. With duplicate false, the launcher is asked not to add a second copy.
     */
    public static void installShortcut(Context context, Intent intent, String str, boolean duplicate, Bitmap bitmap) {
        Intent intent2 = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent2.putExtra("duplicate", duplicate);
        intent2.putExtra("android.intent.extra.shortcut.NAME", str);
        intent2.putExtra("android.intent.extra.shortcut.ICON", bitmap);
        intent2.putExtra("android.intent.extra.shortcut.INTENT", intent);
        context.sendBroadcast(intent2);
    }
}
