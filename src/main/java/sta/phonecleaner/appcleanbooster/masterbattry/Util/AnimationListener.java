/*
 * Callbacks that AnimationHelper.animateView passes on from its property animation: first start,
 * then end.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

/**
 * Told when an AnimationHelper animation starts and ends.
 */
public interface AnimationListener {
    void onAnimationStart();

    void onAnimationEnd();
}
