/*
 * Holds one child view with its measured width and height, its margins, its flow parameters and
 * its offset inside its line. FlowLayoutAlgorithm reads sizes and margins through getSpaceWidth
 * and getSpaceHeight to break lines. It then writes offsets through setPlace and may grow the
 * width or height while aligning.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.view.View;

/**
 * One child of FlowLayoutManager: its view, measured size, flow parameters and its place within
 * its line.
 */
public class FlowItem {
    private final View view;
    private int width;
    private int height;
    private int left;
    private int top;
    /**
     * Package-private so FlowLayoutAlgorithm reads them directly: newLine forces a break before
     * this item, only the vertical bits of gravity are read, and a weight of zero or less takes no
     * spare width.
     */
    boolean newLine;
    int gravity;
    float weight;
    int leftMargin, topMargin, rightMargin, bottomMargin;

    public FlowItem(FlowMeasureState measureState, View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    /**
     * Offsets are relative to the line and already include the left and top margin; fillLines sets
     * them first and alignLines sets them again.
     */
    void setPlace(int left, int top) {
        this.left = left;
        this.top = top;
    }

    /** The room the item takes in its line, margins included. */
    int getSpaceWidth() {
        return leftMargin + width + rightMargin;
    }

    int getSpaceHeight() {
        return topMargin + height + bottomMargin;
    }

    public void setNewLine(boolean newLine) {
        this.newLine = newLine;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        leftMargin = left;
        topMargin = top;
        rightMargin = right;
        bottomMargin = bottom;
    }
}
