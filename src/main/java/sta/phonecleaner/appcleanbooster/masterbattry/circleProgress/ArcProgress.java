/*
 * The setters clamp or store the value and call invalidate(), and onDraw recomputes every size
 * from the current view size, so the gauge scales without layout code.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.circleProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A gauge of 0 to 100: a 270 degree arc open at the bottom, filled up to the progress, with the
 * percentage in the middle and a bottom text (such as "12 GB / 64 GB") in the opening. Sizes
 * follow the view's width; colours suit a saturated background.
 */
public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int progress;
    private String bottomText = "";

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFFFFFF);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // For example, 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 100 dp is used where the parent leaves the size open; an exact size from the parent
        // wins, and an at-most limit below 100 dp caps it.
        int defaultSize = (int) DensityUtils.dpToPx(getResources(), 100);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size * 0.06f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // Centres the largest square and insets it by half the stroke: in a 400 x 300 view with
        // stroke 18, the arc box runs from (59, 9) to (341, 291).
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        arcBounds.set(left, top, left + size - stroke, top + size - stroke);

        // Angles run clockwise from three o'clock, so 135 degrees is lower left; the arc sweeps
        // over the top to 45 degrees and leaves the bottom quarter open.
        float startAngle = 270f - ARC_ANGLE / 2;
        canvas.drawArc(arcBounds, startAngle, ARC_ANGLE, false, trackPaint);
        if (progress > 0) {
            // For example, 40 percent sweeps 108 degrees.
            canvas.drawArc(arcBounds, startAngle, ARC_ANGLE * progress / 100f, false, progressPaint);
        }

        textPaint.setTextSize(size * 0.24f);
        // Ascent is negative and descent positive, so subtracting their half-sum puts the middle
        // of the text on the arc centre.
        float centerY = arcBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", arcBounds.centerX(), centerY, textPaint);

        if (bottomText != null && bottomText.length() > 0) {
            textPaint.setTextSize(size * 0.08f);
            // The baseline is raised by the descent so the smaller text ends at the bottom of the
            // arc box.
            canvas.drawText(bottomText, arcBounds.centerX(), arcBounds.bottom - textPaint.descent(), textPaint);
        }
    }
}
