/*
 * Shows station names in a filterable list. mList keeps the full set of names, and mItems holds
 * the names currently shown, which getView reads by position. The filter matches against mList.
 * Each non-empty result is swapped into mItems and refills the adapter's own contents, so the two
 * stay the same length. setData replaces both lists and refills the adapter with the new names.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.ixsalia.vis.expenses.R;

public class StationSearchAdapter extends ArrayAdapter<String> {

    private List<String> mList;
    private List<String> mItems;
    private Context mContext;
    private int mSelected;
    private List<Integer> mKeyList;
    private TestFilter mFilter;

    /**
     * mList starts as a copy of the list that is handed to the ArrayAdapter, and mItems as that
     * list itself. The selected index and key list are only stored.
     */
    public StationSearchAdapter(Context context, int textViewResourceId, List<String> objects, int selected, List<Integer> keyList) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mSelected = selected;
        mList = new ArrayList<>(objects);
        mItems = objects;
        mKeyList = keyList;
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and reused for later calls.
        if (mFilter == null) {
            mFilter = new TestFilter();
        }
        return mFilter;
    }

    public void setData(List<String> objects,List<Integer> keyList) {
        mList = new ArrayList<>(objects);
        mItems = new ArrayList<>(objects);
        mKeyList = keyList;
        // The adapter's contents are emptied and refilled from the copy so its count matches the
        // new mItems.
        clear();
        addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.list_item_station_search,parent,false);

        CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
        // Text comes from mItems, which must match the adapter's contents in length for this
        // position to be valid.
        checkedTextView.setText(mItems.get(position));

        return view;
    }

    /**
     * Returns the live list of names now shown, not a copy.
     */
    public List<String> getCurrents() {
        return mItems;
    }

    public class TestFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<String> items =  new ArrayList<>();

            // An empty or null constraint restores a copy of the full list.
            if (constraint == null || constraint.length() == 0) {
                items = new ArrayList<>(mList);
            } else {

                // Candidates are taken from the full mList.
                List<String> source = mList;
                int count = source.size();
                for (int i = 0; i < count; i++) {
                    String item = source.get(i);
                    // Case-sensitive substring match. For example, "gawa" keeps "Shinagawa" but
                    // not "Ueno".
                    if (item.contains(constraint)) {
                        items.add(item);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.count = items.size();
            filterResults.values = items;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // When nothing matches, the shown items are left unchanged and observers are told the
            // data is invalid.
            if (results != null && results.count > 0) {
                List<String> listData = (List<String>) results.values;
                mItems = listData;
                clear();
                addAll(listData);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
