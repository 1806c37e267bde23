/*
 * Static steps that share their state through FlowItem and FlowLine fields. fillLines sums each
 * line's width and height, and arrangeLines and alignLines read those sums, so fillLines has to
 * run first. resolveSize turns a mode, a limit and a content size into one axis of the layout's
 * size. alignLines then takes the resolved width and sets each item's final size and place.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.view.Gravity;
import android.view.View;

import java.util.List;

/**
 * Breaks FlowLayoutManager's items into lines, stacks and aligns the lines, and resolves the
 * layout's size. An item starts a new line when it asks to or when it does not fit in the width
 * left; weighted items share a line's spare width, and each item's vertical gravity places it
 * within its line.
 */
public class FlowLayoutAlgorithm {

    public static void fillLines(List<FlowItem> items, List<FlowLine> lines, FlowMeasureState measureState) {
        // With an unspecified width there is no limit to wrap at, so only an item's newLine breaks
        // a line.
        boolean wraps = measureState.getWidthMode() != View.MeasureSpec.UNSPECIFIED;
        FlowLine line = new FlowLine();
        for (FlowItem item : items) {
            // The emptiness check stops an empty line from being added when the first item asks
            // for a new line or is wider than the whole limit; such an item gets a line of its
            // own. Example: limit 100, line width 70, item space 40 gives 110 > 100, so the item
            // starts the next line.
            if (!line.getItems().isEmpty()
                    && (item.newLine || (wraps && line.width + item.getSpaceWidth() > measureState.getMaxWidth()))) {
                lines.add(line);
                line = new FlowLine();
            }
            // Provisional place at the line's running width; alignLines places the item again.
            item.setPlace(line.width + item.leftMargin, item.topMargin);
            line.getItems().add(item);
            line.width += item.getSpaceWidth();
            line.height = Math.max(line.height, item.getSpaceHeight());
        }
        // The last line is always added, so an empty item list still yields one empty line.
        lines.add(line);
    }

    /**
     * Stacks lines with no gap between them: each top is the sum of the heights above it, so
     * heights 30 and 20 give tops 0 and 30.
     */
    public static void arrangeLines(List<FlowLine> lines) {
        int top = 0;
        for (FlowLine line : lines) {
            line.top = top;
            top += line.height;
        }
    }

    /**
     * EXACTLY takes the limit and AT_MOST takes the smaller of the two, so limit 200 with content
     * 150 gives 150. UNSPECIFIED, or any other mode, takes the content size.
     */
    public static int resolveSize(int mode, int maxSize, int contentSize) {
        if (mode == View.MeasureSpec.EXACTLY) {
            return maxSize;
        } else if (mode == View.MeasureSpec.AT_MOST) {
            return Math.min(maxSize, contentSize);
        }
        return contentSize;
    }

    public static void alignLines(List<FlowLine> lines, int width, int height, FlowMeasureState measureState) {
        for (FlowLine line : lines) {
            float totalWeight = 0;
            for (FlowItem item : line.getItems()) {
                totalWeight += Math.max(item.weight, 0);
            }
            // Spare width exists only when the line is narrower than the given width. Weights
            // split it in proportion and each share is truncated: spare 100 with weights 1 and 2
            // gives 33 and 66, and the leftover pixel stays unused.
            int spare = Math.max(width - line.width, 0);
            int left = 0;
            for (FlowItem item : line.getItems()) {
                if (totalWeight > 0 && item.weight > 0) {
                    item.setWidth(item.getWidth() + (int) (spare * item.weight / totalWeight));
                }
                int top = item.topMargin;
                // room is the line height left over the item's space height. BOTTOM moves the item
                // down by all of it, CENTER_VERTICAL by half (room 9 gives 4), and FILL_VERTICAL
                // stretches the height instead; any other gravity keeps the item at the top.
                int room = line.height - item.getSpaceHeight();
                int vertical = item.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (vertical == Gravity.BOTTOM) {
                    top += room;
                } else if (vertical == Gravity.CENTER_VERTICAL) {
                    top += room / 2;
                } else if (vertical == Gravity.FILL_VERTICAL) {
                    item.setHeight(item.getHeight() + room);
                }
                item.setPlace(left + item.leftMargin, top);
                left += item.getSpaceWidth();
            }
            // left now counts the widened items, so the line width grows to cover the spare width
            // that was shared out.
            line.width = Math.max(line.width, left);
        }
    }
}
