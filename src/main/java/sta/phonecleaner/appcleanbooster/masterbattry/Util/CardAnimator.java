/*
 * Sets the start state at once, then animates alpha, scale and translation together back to rest
 * in one 500 ms decelerating animation. So each style only needs to set its own start values, and
 * every other property ends at rest anyway.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Brings a card (or a list) onto the screen: SLIDE_UP rises and fades in, ZOOM_IN grows and fades
 * in.
 */
public class CardAnimator {
    public static final int SLIDE_UP = 0;
    public static final int ZOOM_IN = 1;

    public void animate(View view, int style) {
        view.setAlpha(0f);
        if (style == ZOOM_IN) {
            view.setScaleX(0.8f);
            view.setScaleY(0.8f);
        } else {
            // Starts 100 dp below rest, 300 px at density 3. Any style other than ZOOM_IN goes
            // through this branch.
            view.setTranslationY(100 * view.getResources().getDisplayMetrics().density);
        }
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).translationY(0f).setDuration(500)
                .setInterpolator(new DecelerateInterpolator()).start();
    }
}
