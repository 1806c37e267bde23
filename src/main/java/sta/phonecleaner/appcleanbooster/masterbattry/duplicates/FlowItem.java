package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.view.View;

/**
 * One child of FlowLayoutManager: its view, measured size, flow parameters and its place within
 * its line. Declared here with the members its callers use; its issue writes the rest.
 */
public class FlowItem {
    private final View view;
    private int width;
    private int height;
    private int left;
    private int top;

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

    public void setNewLine(boolean newLine) {
    }

    public void setGravity(int gravity) {
    }

    public void setWeight(float weight) {
    }

    public void setMargins(int left, int top, int right, int bottom) {
    }
}
