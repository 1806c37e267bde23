/*
 * Pops a view from zero scale up to a target scale through one lazily created shared instance.
 * animateView sets the scale to 0 before it animates, so every call starts the pop from nothing,
 * even if an earlier pop is still running. The caller's AnimationListener is told when the
 * property animation starts and when it ends.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Pops a view in: it grows from nothing to the given scale with a small overshoot, and the
 * listener hears the start and the end.
 */
public class AnimationHelper {
    private static AnimationHelper instance;

    /**
     * The first call creates the only instance, and synchronized stops two threads from each
     * creating one.
     */
    public static synchronized AnimationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnimationHelper();
        }
        return instance;
    }

    public void animateView(View view, float scale, final AnimationListener listener) {
        view.setScaleX(0f);
        view.setScaleY(0f);
        // Runs for 500 ms, and the overshoot interpolator carries the scale a little past its
        // target before it settles. The listener must not be null, because both callbacks call it
        // without a check.
        view.animate().scaleX(scale).scaleY(scale).setDuration(500)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        listener.onAnimationStart();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onAnimationEnd();
                    }
                }).start();
    }
}
