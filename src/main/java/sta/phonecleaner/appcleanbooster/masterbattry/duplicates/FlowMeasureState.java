/*
 * Carries the available width and height and their View.MeasureSpec modes for one measure pass;
 * the caller sets them before the algorithm runs.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

/**
 * The room and measure modes that FlowLayoutManager hands to FlowLayoutAlgorithm for one layout
 * pass.
 */
public class FlowMeasureState {
    /**
     * maxWidth is the limit that fillLines compares each line's running width against, and it is
     * used only when widthMode is not UNSPECIFIED.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Modes hold View.MeasureSpec constants; resolveSize treats EXACTLY and AT_MOST specially and
     * any other value as unspecified.
     */
    private int widthMode;
    private int heightMode;
    private boolean exactSize;

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getWidthMode() {
        return widthMode;
    }

    public void setWidthMode(int widthMode) {
        this.widthMode = widthMode;
    }

    public int getHeightMode() {
        return heightMode;
    }

    public void setHeightMode(int heightMode) {
        this.heightMode = heightMode;
    }

    public void setExactSize(boolean exactSize) {
        this.exactSize = exactSize;
    }
}
