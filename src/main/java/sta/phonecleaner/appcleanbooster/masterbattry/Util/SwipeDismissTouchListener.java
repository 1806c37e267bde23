/*
 * Keeps one gesture at a time in fields: ACTION_DOWN on a row that canSwipe allows records the
 * row's position and view, the raw start point and a fresh VelocityTracker, and ACTION_MOVE and
 * ACTION_UP do nothing unless that happened. MOVE turns the gesture into a swipe at most once,
 * then drags and fades the row. UP chooses between slide-out and spring-back, and reset() ends the
 * gesture on UP and CANCEL. The end of the slide-out calls performDismiss, which works from copies
 * of the row and position because reset() has already run by then.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Lets the user swipe a ListView row sideways to dismiss it. A row the callback allows to swipe
 * follows the finger; released past half its width (or flung) it slides out and the callback's
 * onDismiss removes it. When canDismiss is true for the row, its height also collapses before
 * onDismiss; otherwise onDismiss follows the slide at once. A short swipe springs back. Set it as
 * the list's OnTouchListener.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface SwipeCallback {
        boolean canSwipe(int position);

        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final SwipeCallback callback;
    /**
     * Touch slop in pixels; horizontal travel must pass it before a gesture becomes a swipe.
     */
    private final int slop;
    /**
     * Sixteen times the system minimum fling speed, in pixels per second, which is the unit
     * computeCurrentVelocity(1000) gives on ACTION_UP.
     */
    private final int minFlingVelocity;
    private final long animationTime;

    private float downX;
    private float downY;
    private int downPosition;
    /**
     * Null when no gesture is tracked; MOVE and UP check it before touching the row.
     */
    private View downView;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(ListView listView, SwipeCallback callback) {
        this.listView = listView;
        this.callback = callback;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        slop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (position != ListView.INVALID_POSITION && callback.canSwipe(position)) {
                    downPosition = position;
                    // getChildAt counts only the visible children, so the adapter position is
                    // offset by the first visible one: position 12 with 10 first visible is child
                    // 2.
                    downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    downX = event.getRawX();
                    downY = event.getRawY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Returning false leaves the DOWN to the list, so a tap or a scroll still works
                // when no swipe follows.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || downView == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // The swipe starts once, when horizontal travel passes the slop and outweighs
                // vertical travel: with a slop of 16, dx 20 and dy 5 start it, while dx 20 and dy
                // 30 leave the list to scroll.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaX) > Math.abs(deltaY)) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // The list must not take this touch as a click or a scroll any more.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Alpha reaches 0 at half the list width: width 1000 and dx 250 give 0.5, and
                    // beyond 500 it stays 0.
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / listView.getWidth()));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null || downView == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float deltaX = event.getRawX() - downX;
                float velocityX = velocityTracker.getXVelocity();
                // Half the width is integer division. A fling counts only in the direction the row
                // was moved: dx -200 with velocity -3000 and a minimum of 2000 dismisses, but
                // velocity +3000 does not.
                boolean dismiss = Math.abs(deltaX) > listView.getWidth() / 2
                        || (Math.abs(velocityX) >= minFlingVelocity && (velocityX < 0) == (deltaX < 0));
                // reset() below clears swiping, so the value is kept for the return.
                boolean wasSwiping = swiping;
                if (swiping && dismiss) {
                    // Copies, because reset() clears downView before the slide ends.
                    final View dismissView = downView;
                    final int dismissPosition = downPosition;
                    dismissView.animate().translationX(deltaX > 0 ? listView.getWidth() : -listView.getWidth())
                            .alpha(0f).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The listener stays on the view's animator for its later
                                    // animations, so it is removed first.
                                    dismissView.animate().setListener(null);
                                    performDismiss(dismissView, dismissPosition);
                                }
                            });
                } else if (swiping) {
                    downView.animate().translationX(0f).alpha(1f).setDuration(animationTime).setListener(null);
                }
                reset();
                // True only after a swipe, so an UP without one still reaches the list as a click.
                return wasSwiping;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (downView != null && swiping) {
                    downView.animate().translationX(0f).alpha(1f).setDuration(animationTime).setListener(null);
                }
                reset();
                break;
            }
        }
        return false;
    }

    /**
     * Ends the gesture: the tracker goes back to its pool, and a null downView makes later MOVE
     * and UP events no-ops until the next DOWN.
     */
    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downView = null;
        swiping = false;
    }

    /**
     * Runs when the slide-out ends, with the row off screen and faded; every path restores the row
     * before onDismiss.
     */
    private void performDismiss(final View view, final int position) {
        if (!callback.canDismiss(position)) {
            restore(view);
            callback.onDismiss(listView, new int[]{position});
            return;
        }
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Kept so the layout height, whatever it was (such as wrap content), is put back after the
        // collapse.
        final int originalHeight = params.height;
        // Animates from the row's measured height down to 1 pixel; each update writes the height
        // and applies it through setLayoutParams.
        ValueAnimator collapse = ValueAnimator.ofInt(view.getHeight(), 1).setDuration(animationTime);
        collapse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        collapse.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The row view is recycled by the list, so it is put back as it was.
                params.height = originalHeight;
                view.setLayoutParams(params);
                restore(view);
                callback.onDismiss(listView, new int[]{position});
            }
        });
        collapse.start();
    }

    private void restore(View view) {
        view.setAlpha(1f);
        view.setTranslationX(0f);
    }
}
