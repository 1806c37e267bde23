/*
 * Measures every row the adapter would build, adds up their heights and the dividers, and writes
 * the total into the list's layout height. The list then shows all its rows and has nothing left
 * to scroll itself.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Makes a ListView inside a ScrollView as tall as all its rows, so the outer view scrolls them.
 */
public class ListViewScroller {

    public static void adjustListView(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Passes the list's current width, which stays 0 before the first layout, as an
        // unspecified hint.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds a fresh row for each position with no recycled view, so the cost grows with
            // the number of rows.
            View row = adapter.getView(i, null, listView);
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n − 1 dividers: 3 rows of 50 px with 2 px dividers give 154. An empty
        // adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
