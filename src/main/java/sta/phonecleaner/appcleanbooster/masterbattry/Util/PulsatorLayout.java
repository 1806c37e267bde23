/*
 * startPulsing starts a repeating animator from 0 to 1 that saves the fraction and invalidates on
 * every frame. onDraw turns that fraction into three evenly staggered circles whose radius grows
 * to half the smaller side while their alpha falls. Detaching cancels the animator and drops it,
 * so a later startPulsing can start over.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that draws rings growing out of its centre and fading, behind its children, to call
 * attention to what it covers. startPulsing starts the endless pulse.
 */
public class PulsatorLayout extends RelativeLayout {
    private static final int PULSE_COUNT = 3;
    private static final long DURATION = 1800;

    /**
     * One Paint shared by all the circles, whose alpha onDraw sets again for each ring.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public PulsatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFE53935);
        // A ViewGroup skips onDraw by default, and clearing this flag is what lets the rings be
        // drawn.
        setWillNotDraw(false);
    }

    public void startPulsing() {
        // A second call while pulsing does nothing, so update listeners never pile up.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only the latest fraction is kept, and every ring's position is worked out from
                // it at draw time.
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            // Setting it to null lets startPulsing run again after the view is reattached, since
            // nothing here restarts it.
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super draws the background first, and the children are drawn afterwards in dispatchDraw,
        // so the rings lie beneath them.
        super.onDraw(canvas);
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < PULSE_COUNT; i++) {
            // Each ring is a third of a period behind the one before it.
            float ring = (fraction + (float) i / PULSE_COUNT) % 1f;
            // With fraction 0.5 the rings sit at 0.5, 0.833 and 0.167, and the last one is small
            // and nearly opaque, with alpha 212. A ring near 1 is at its widest and almost
            // invisible, so jumping back to 0 doesn't flash.
            paint.setAlpha((int) (255 * (1f - ring)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * ring, paint);
        }
    }
}
