/*
 * A GridView that, while setExpanded(true) is in effect, measures its height with no practical
 * limit so it reports the height of all its rows, then pins that height in its layout params. When
 * not expanded it measures like a plain GridView.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpendableGridView extends GridView {
    boolean expanded = false;

    public ExpendableGridView(Context context) {
        super(context);
    }

    public ExpendableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpendableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /* (non-Javadoc)
     @see android.widget.GridView#onMeasure(int, int)
    */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // MEASURED_SIZE_MASK is the largest size a measure spec can hold, so with AT_MOST the
            // grid may grow as tall as its rows need.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Stores the measured height as a fixed layout height, so the parent lays the grid out
            // at its full height.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
