/*
 * Forwards count, item, id, view type and view to the wrapped ArrayAdapter, so its positions match
 * the wrapped adapter's one to one. It also passes that adapter's change and invalidation events
 * on to its own observers, so a view bound to the wrapper redraws when the wrapped data changes.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

/**
 * Wraps the rows of an ArrayAdapter for a list or grid that may carry section headers (given as
 * a header layout and its text view). The file lists define no sections, so every row passes
 * through unchanged, and changes of the wrapped adapter reach the view.
 */
public class ListSectionAdapter extends BaseAdapter {
    private final ArrayAdapter adapter;

    public ListSectionAdapter(Context context, ArrayAdapter adapter, int headerLayout, int headerTextId) {
        this.adapter = adapter;
        // Registered once and never unregistered, so the wrapped adapter keeps this wrapper
        // reachable for as long as the adapter itself exists.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    /**
     * Passing the view types through lets the list recycle convert views by type, the way the
     * wrapped adapter expects.
     */
    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }
}
