package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import java.util.ArrayList;
import java.util.List;

/**
 * One wrapped line of FlowLayoutManager: its items and its place and size within the layout.
 * Declared here with the members its callers use; its issue writes the rest.
 */
public class FlowLine {
    private final List<FlowItem> items = new ArrayList<FlowItem>();
    private int left;
    private int top;
    private int width;
    private int height;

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
