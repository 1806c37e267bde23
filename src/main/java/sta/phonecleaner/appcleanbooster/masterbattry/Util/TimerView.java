/*
 * Draws a faint full ring with a green arc over it; start() runs a linear animator from 0 to 360
 * degrees that writes sweep and redraws on every frame, and onDraw reads sweep.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A round timer: start(seconds) fills a ring clockwise from the top in that many seconds.
 */
public class TimerView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float sweep;

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four density-independent pixels converted to pixels, such as 12 at density 3.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF4CAF50);
    }

    public void start(int seconds) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
        // The long multiplication keeps large second counts from overflowing; 0 seconds ends at
        // once at 360.
        animator.setDuration(seconds * 1000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval, so insetting by half its width keeps the ring inside
        // the view.
        float inset = progressPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, trackPaint);
        // -90 degrees is the top, and a positive sweep runs clockwise.
        canvas.drawArc(bounds, -90, sweep, false, progressPaint);
    }
}
