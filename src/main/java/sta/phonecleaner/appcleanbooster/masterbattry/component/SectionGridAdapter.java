/*
 * Wraps another RecyclerView adapter and inserts header rows into a grid, turning positions in the
 * combined list into wrapped positions and back by counting the headers before them. setSections
 * places the headers. An observer on the wrapped adapter forwards its changes in combined
 * positions. A span lookup makes headers take a full grid row. View types are offset so header and
 * item holders never share a type.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.component;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

import sta.phonecleaner.appcleanbooster.masterbattry.R;

public class SectionGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter wrappedAdapter;
    /**
     * Keyed by each header's row in the combined list. setSections appends keys in ascending
     * order, and the position loops rely on that order to stop early.
     */
    private SparseArray<Section> sections = new SparseArray<Section>();
    private RecyclerView recyclerView;
    private final Context context;
    private int sectionLayout;

    /**
     * Set to false when a reported change leaves the wrapped adapter empty, which hides the
     * headers too. It starts true, so headers show before any change is reported.
     */
    private boolean hasItems = true;

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView countView;
        public TextView childCountView;

        public SectionViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.section_text);
            countView = (TextView) view.findViewById(R.id.section_text2);
            childCountView = (TextView) view.findViewById(R.id.tv_group_childcount);
        }

    }

    public SectionGridAdapter(Context context, int sectionLayout, RecyclerView recyclerView, RecyclerView.Adapter wrappedAdapter) {
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sectionLayout = sectionLayout;
        this.wrappedAdapter = wrappedAdapter;
        this.context = context;
        this.recyclerView = recyclerView;
        this.wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                hasItems = wrappedAdapter.getItemCount() > 0;
                SectionGridAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasItems = wrappedAdapter.getItemCount() > 0;
                // The range is refreshed here from its first row to its last, with any headers
                // between them.
                int start = toSectionedPosition(positionStart);
                // The count is the last row minus the first plus one. Wrapped 3..4 with headers
                // starting at 0 and 4 gives rows 4..6, a count of 3 that includes the header.
                SectionGridAdapter.this.notifyItemRangeChanged(start, toSectionedPosition(positionStart + itemCount - 1) - start + 1);
            }

        });

        // The RecyclerView must already have a GridLayoutManager, or this cast fails.
        final GridLayoutManager layoutManager = (GridLayoutManager)this.recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Header rows take getSpanCount() spans, item rows one.
                return isSectionHeader(position) ? layoutManager.getSpanCount() : 1;
            }

        });
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by the header's index: the first header
        // gets MAX_VALUE, the third MAX_VALUE - 2.
        return isSectionHeader(position) ? Integer.MAX_VALUE - sections.indexOfKey(position) : wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    @Override
    public int getItemCount() {
        return hasItems ? sections.size() + wrappedAdapter.getItemCount() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 means a header. Other types were raised by one in getItemViewType, so they are
        // lowered again before reaching the wrapped adapter.
        if (viewType != 0) {
            return wrappedAdapter.onCreateViewHolder(parent,--viewType);
        }

        View view = LayoutInflater.from(context).inflate(sectionLayout, parent, false);
        RecyclerView.ViewHolder viewHolder = new SectionViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeader(position)) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder)holder;
            sectionViewHolder.titleView.setText(sections.get(position).title);
            sectionViewHolder.countView.setText("(" + sections.get(position).count + " Photos)");
            sectionViewHolder.childCountView.setText(sections.get(position).childCount);
            return;
        }

        // This holder came from the wrapped adapter, because its view type was not 0.
        wrappedAdapter.onBindViewHolder(holder,toWrappedPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Adding one keeps the wrapped adapter's type 0 apart from the header type.
        return isSectionHeader(position) ? 0 : wrappedAdapter.getItemViewType(toWrappedPosition(position)) + 1;
    }

    public static class Section {

        int start;
        CharSequence title;
        String count;
        String childCount;
        int position;

        /**
         * start is the wrapped position the header goes before. position is filled in later by
         * setSections.
         */
        public Section(int start, CharSequence title, String count, String childCount) {
            this.start = start;
            this.title = title;
            this.count = count;
            this.childCount = childCount;
        }

    }

    public void setSections(Section[] sections) {
        this.sections.clear();

        // Sorts the caller's array in place by start, so each header's offset equals the number of
        // headers placed before it.
        Arrays.sort(sections, new Comparator<Section>() {

            @Override
            public int compare(Section o, Section o1) {
                return (o.start == o1.start ? 0 : o.start < o1.start ? -1 : 1);
            }
        });

        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            // Headers starting at wrapped 0 and 4 land on rows 0 and 5, because the first header
            // pushes the second down by one.
            section.position = section.start + offset;
            this.sections.append(section.position, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    public boolean isSectionHeader(int position) {
        return sections.get(position) != null;
    }

    public int toWrappedPosition(int position) {
        // A header has no wrapped position, so -1 is returned.
        if (isSectionHeader(position))
            return -1;

        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            // Each header at or before the row takes one off. With headers at rows 0 and 5, row 7
            // maps to 5 and row 3 maps to 2.
            if (sections.valueAt(i).position <= position)
                --offset;
            else
                break;

        }
        return position + offset;
    }

    /** The row of a wrapped position: one more for each header at or before it. */
    private int toSectionedPosition(int wrappedPosition) {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            // This compares start, a wrapped position, so a header whose start equals the item
            // comes before it. Wrapped 4 with starts 0 and 4 gives row 6.
            if (sections.valueAt(i).start <= wrappedPosition)
                ++offset;
            else
                break;
        }
        return wrappedPosition + offset;
    }

}
