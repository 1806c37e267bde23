/*
 * Shows LockScreenFragment full screen over the lock screen, with the navigation bar hidden and
 * the keyguard dismissed. onCreate looks the fragment up by the overlay tag, so a fragment the
 * FragmentManager already holds, for example after recreation, is reused instead of stacked.
 * Otherwise a new one is created, and either one is placed in the content view.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import sta.phonecleaner.appcleanbooster.masterbattry.bottomtab.LockScreenFragment;

public class LockOverlayActivity extends Activity {

    public void hideSystemUi() {
        // API 12 to 18 hide the navigation bar until the next touch. From API 19, immersive sticky
        // hides the bars again after they are swiped in. API 11 and below are left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = this.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        hideSystemUi();
        // Lets the window appear above the lock screen, dismisses a keyguard that has no secure
        // lock, and hides the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FragmentTransaction ft;
        Fragment fragment = getFragmentManager().findFragmentByTag(OverlayTag.OVERLAY.getTag());
        if(fragment == null) {
            fragment = LockScreenFragment.newInstance();
        }
        ft = getFragmentManager().beginTransaction();
        // replace clears the content container before adding the fragment under the tag, which is
        // what lets the lookup above find it on a later run.
        ft.replace(android.R.id.content, fragment, OverlayTag.OVERLAY.tag);
        ft.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Holds the fragment's tag string. The lookup uses getTag() while the replace reads the field
     * directly, and both give "overlay".
     */
    private enum OverlayTag {
        OVERLAY("overlay");

        private String tag;
        OverlayTag(String tag)  {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }
}
