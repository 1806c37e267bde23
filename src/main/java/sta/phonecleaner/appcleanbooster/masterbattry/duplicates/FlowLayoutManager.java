/*
 * Lays out every adapter item of a RecyclerView in wrapped lines. onLayoutChildren scraps the
 * attached views, then gets, adds and measures a view for each position. For each one it records
 * the measured size, the margins and the newLine, gravity and weight of its FlowLayoutParams in a
 * FlowItem bound to the shared measureState. It then sets the padded area and exact modes on that
 * state and passes items and lines through FlowLayoutAlgorithm.fillLines, arrangeLines,
 * resolveSize and alignLines in that order. Finally layoutLine places each line's views at the
 * line and item offsets those steps stored.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sta.phonecleaner.appcleanbooster.masterbattry.R;

public class FlowLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Both lists are cleared before any item is added, so nothing carries over from one layout
     * pass to the next.
     */
    List<FlowLine> lines = new ArrayList<FlowLine>();
    List<FlowItem> items = new ArrayList<FlowItem>();
    /**
     * The same instance is shared by every FlowItem built in a pass and by fillLines and
     * alignLines, so its limits and modes must be set before fillLines runs.
     */
    private final FlowMeasureState measureState = new FlowMeasureState();

    /**
     * Places each item of one line. An edge is the getPaddingLeft()/getPaddingTop() term plus the line offset plus the item
     * offset within the line. For example, line left 20 and item left 40 with width 100 give a
     * left of getPaddingLeft()+60 and a right of getPaddingLeft()+160.
     */
    private void layoutLine(FlowLine line) {
        final List<FlowItem> list = line.getItems();
        final int size = list.size();
        View v;
        FlowItem viewInfoForLine;
        for (int i = 0; i < size; ++i) {
            viewInfoForLine = list.get(i);
            v = viewInfoForLine.getView();
            measureChildWithMargins(v, viewInfoForLine.getWidth(), viewInfoForLine.getHeight());
            layoutDecorated(v,
                    getPaddingLeft() + line.getLeft() + viewInfoForLine.getLeft(),
                    getPaddingTop() + line.getTop() + viewInfoForLine.getTop(),
                    getPaddingLeft() + line.getLeft() + viewInfoForLine.getLeft() + viewInfoForLine.getWidth(),
                    getPaddingTop() + line.getTop() + viewInfoForLine.getTop() + viewInfoForLine.getHeight());
        }
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(final Context c, final AttributeSet attrs) {
        return new FlowLayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams lp) {
        return new FlowLayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams p) {
        return super.checkLayoutParams(p);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scrapping first lets getViewForPosition hand back the same views without adding them
        // twice. Every position is then re-added, not only those that fit on screen.
        detachAndScrapAttachedViews(recycler);
        final int childCount = getItemCount();
        items.clear();
        lines.clear();
        View itemview;
        FlowLayoutParams flowLayoutParams;
        FlowItem itemInfo;
        for (int i = 0; i < childCount; ++i) {
            itemview = recycler.getViewForPosition(i);
            addView(itemview);
            // Zero used width and height measure the child against the whole parent, so the
            // measured sizes read below are the child's own size for the line-filling step.
            measureChildWithMargins(itemview, 0, 0);
            // The cast needs FlowLayoutParams, as built by the generateLayoutParams overrides; any
            // other type throws ClassCastException.
            flowLayoutParams = (FlowLayoutParams) itemview.getLayoutParams();
            itemInfo = new FlowItem(measureState, itemview);
            itemInfo.setWidth(itemview.getMeasuredWidth());
            itemInfo.setHeight(itemview.getMeasuredHeight());
            itemInfo.setNewLine(flowLayoutParams.getNewLine());
            itemInfo.setGravity(flowLayoutParams.getGravity());
            itemInfo.setWeight(flowLayoutParams.getWeight());
            itemInfo.setMargins(
                    flowLayoutParams.leftMargin,
                    flowLayoutParams.topMargin,
                    flowLayoutParams.rightMargin,
                    flowLayoutParams.bottomMargin);
            items.add(itemInfo);
        }
        // The available area excludes padding. For example, a width of 1080 with 24 of padding on
        // each side leaves 1032 for the lines.
        measureState.setMaxWidth(getWidth() - getPaddingRight() - getPaddingLeft());
        measureState.setMaxHeight(getHeight() - getPaddingTop() - getPaddingBottom());
        // Both modes are EXACTLY and exactSize is set, so the manager's own width and height drive
        // the sizing below.
        measureState.setWidthMode(View.MeasureSpec.EXACTLY);
        measureState.setHeightMode(View.MeasureSpec.EXACTLY);
        measureState.setExactSize(true);
        FlowLayoutAlgorithm.fillLines(items, lines, measureState);
        FlowLayoutAlgorithm.arrangeLines(lines);
        final int lineCount = lines.size();
        int newContentWidth = 0;
        for (int i = 0; i < lineCount; ++i) {
            newContentWidth = Math.max(newContentWidth, lines.get(i).getWidth());
        }
        final FlowLine lastLine = lines.get(lines.size() - 1);
        // Content height is the bottom of the last line; a last line with top 300 and height 60
        // gives 360.
        int newContentHeight = lastLine.getTop() + lastLine.getHeight();

        int newWidth = FlowLayoutAlgorithm.resolveSize(measureState.getWidthMode(), measureState.getMaxWidth(), newContentWidth);
        int newHeight = FlowLayoutAlgorithm.resolveSize(measureState.getHeightMode(), measureState.getMaxHeight(), newContentHeight);
        // This runs after arrangeLines and after both sizes are resolved, because it receives the
        // final width and height. layoutLine then reads the offsets it leaves on each line.
        FlowLayoutAlgorithm.alignLines(lines, newWidth, newHeight, measureState);
        for (int i = 0; i < lineCount; ++i) {
            layoutLine(lines.get(i));
        }
    }


    /**
     * Per-child settings read by onLayoutChildren. They default to false, Gravity.NO_GRAVITY and
     * -1 when no attribute sets them.
     */
    public static class FlowLayoutParams extends RecyclerView.LayoutParams {

        @ViewDebug.ExportedProperty(mapping = {
                @ViewDebug.IntToString(
                        from = (int) Gravity.NO_GRAVITY, to = "NONE"),
                @ViewDebug.IntToString(
                        from = (int) Gravity.TOP, to = "TOP"),
                @ViewDebug.IntToString(
                        from = (int) Gravity.BOTTOM, to = "BOTTOM"),
                @ViewDebug.IntToString(
                        from = (int) Gravity.LEFT, to = "LEFT"),
                @ViewDebug.IntToString(
                        from = (int) Gravity.RIGHT, to = "RIGHT"),
                @ViewDebug.IntToString(
                        from = (int) Gravity.CENTER_VERTICAL, to = "CENTER_VERTICAL"),
                @ViewDebug.IntToString(
                        from = (int) Gravity.FILL_VERTICAL, to = "FILL_VERTICAL"),
                @ViewDebug.IntToString(
                        from = (int) Gravity.CENTER_HORIZONTAL, to = "CENTER_HORIZONTAL"),
                @ViewDebug.IntToString(
                        from = (int) Gravity.FILL_HORIZONTAL, to = "FILL_HORIZONTAL"),
                @ViewDebug.IntToString(
                        from = (int) Gravity.CENTER, to = "CENTER"),
                @ViewDebug.IntToString(
                        from = (int) Gravity.FILL, to = "FILL")
        })
        private boolean newLine = false;
        private int gravity = Gravity.NO_GRAVITY;
        private float weight = -1;

        public FlowLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            readAttributes(c, attrs);
        }

        /**
         * Only the base layout fields are copied; newLine, gravity and weight keep their defaults.
         */
        public FlowLayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }

        private void readAttributes(Context c, AttributeSet attrs) {
            // Indices 0, 1 and 2 follow the order of R.styleable.FlowLayout_LayoutParams and must be
            // kept in step with it. The recycle in finally returns the array even if a read
            // throws.
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
            try {
                newLine = a.getBoolean(1, false);
                gravity = a.getInt(0, Gravity.NO_GRAVITY);
                weight = a.getFloat(2, -1);
            } finally {
                a.recycle();
            }
        }

        public int getGravity() {
            return gravity;
        }

        public float getWeight() {
            return weight;
        }

        public boolean getNewLine() {
            return newLine;
        }
    }
}
