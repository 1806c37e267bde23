/*
 * Holds one line's items in order, plus the top, width and height that FlowLayoutAlgorithm writes:
 * width and height in fillLines, top in arrangeLines, and width again in alignLines.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import java.util.ArrayList;
import java.util.List;

/**
 * One wrapped line of FlowLayoutManager: its items and its place and size within the layout.
 */
public class FlowLine {
    private final List<FlowItem> items = new ArrayList<FlowItem>();
    private int left;
    int top;
    int width;
    int height;

    public List<FlowItem> getItems() {
        return items;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
