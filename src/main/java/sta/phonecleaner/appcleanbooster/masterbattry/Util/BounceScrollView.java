/*
 * Lets a drag or fling go up to 60 dp past the top or bottom by replacing the vertical over-scroll
 * limit that ScrollView passes in. The framework then springs the content back within its range.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView whose content can be pulled a little past its ends and springs back.
 */
public class BounceScrollView extends ScrollView {
    private final int maxOverScroll;

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels, computed once: 180 px at density 3.
        maxOverScroll = (int) (60 * getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only maxOverScrollY is replaced, and the horizontal limit passes through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScroll, isTouchEvent);
    }
}
