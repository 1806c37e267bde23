package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import java.util.List;

/**
 * Breaks FlowLayoutManager's items into lines, stacks and aligns the lines, and resolves the
 * layout's size. Declared here with the members its callers use; its issue writes them.
 */
public class FlowLayoutAlgorithm {

    public static void fillLines(List<FlowItem> items, List<FlowLine> lines, FlowMeasureState measureState) {
    }

    public static void arrangeLines(List<FlowLine> lines) {
    }

    public static int resolveSize(int mode, int maxSize, int contentSize) {
        return 0;
    }

    public static void alignLines(List<FlowLine> lines, int width, int height, FlowMeasureState measureState) {
    }
}
