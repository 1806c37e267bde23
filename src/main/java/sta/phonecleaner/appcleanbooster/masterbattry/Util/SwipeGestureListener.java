/*
 * Turns touches on a view into gesture callbacks. onTouch passes each event to a GestureDetector,
 * whose inner handler turns qualifying flings into swipes and forwards taps, double taps and long
 * presses to the public hook methods. Subclasses override the hooks they need. The inner class is
 * non-static, so it calls the outer instance's overrides.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureListener implements View.OnTouchListener {

    private GestureDetector gestureDetector;

    public SwipeGestureListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureHandler());
    }

    public void onSwipeLeft() {
        // Not supported by the base class
        throw new NullPointerException();
    }

    public void onSwipeRight() {
        // Not supported by the base class
        throw new NullPointerException();
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onTap() {

    }

    public void onDoubleTapped() {

    }

    public void onLongPressed() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned as is, so the view counts the event as consumed only
        // when the detector reports it handled.
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * Returning true here makes the detector report the down event as handled, so the view
         * keeps receiving the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


            try {
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                // The larger axis decides the direction, and both distance (px) and velocity
                // (px/s) must exceed 100. For example, dx=150, dy=-40 and vx=300 call
                // onSwipeRight, while dx=-80 would be too short.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    //Horizontal swipe
                    if (Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (distanceX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    //Vertical swipe
                    if (Math.abs(distanceY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (distanceY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Flings are never reported as consumed, even when a swipe hook ran.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Each tap hook runs first; the super call then supplies the return value, which is
            // false by default.
            onTap();
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleTapped();
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            onLongPressed();
            super.onLongPress(e);
        }
    }
}
