/*
 * Presents selectable names, with optional codes and category icons, in a list backed by an
 * ArrayAdapter. Rows and the row count are drawn from mList, and codeList and iconTypes are read
 * at the same position when they are present. The filter matches substrings against mList and
 * writes the matches into mItems and the superclass list. setData replaces mList, mItems, the keys
 * and the codes by reference without touching the superclass list.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.utils.IconUtil;

public class SelectAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private int mSelected;
    private List<String> mList;
    private List<String> mItems;
    private List<Integer> mKeyList;
    private List<String> codeList;
    List<Integer> iconTypes;
    private TestFilter mFilter;

    public SelectAdapter(Context context, int textViewResourceId,
                          List<String> countries, int selected, List<Integer> keyList) {
        // The superclass gets its own copy of the names, while mList and mItems share the caller's
        // list, so the two stay separate from here on.
        super(context, textViewResourceId, new ArrayList<String>(countries));
        this.mContext = context;
        this.mSelected = selected;
        this.mList = countries;
        this.mItems = countries;
        this.mKeyList = keyList;
    }

    public SelectAdapter(Context context, int textViewResourceId,
                         List<String> countries, int selected, List<Integer> keyList,List<Integer> iconTypes) {

        super(context, textViewResourceId, new ArrayList<String>(countries));
        this.mContext = context;
        this.mSelected = selected;
        this.mList = countries;
        this.mItems = countries;
        this.mKeyList = keyList;
        this.iconTypes = iconTypes;
    }

    /**
     * This overload leaves iconTypes as it was, so icons from an earlier call or constructor
     * remain in use.
     */
    public void setData(List<String> cnList,List<Integer> keyList,List<String> codeList) {
        this.mList = cnList;
        this.mItems = cnList;
        this.mKeyList = keyList;
        this.codeList = codeList;
        this.notifyDataSetChanged();
    }

    /**
     * Each list given here must be at least as long as cnList, since getView reads all of them by
     * the same position.
     */
    public void setData(List<String> cnList,List<Integer> keyList,List<String> codeList, List<Integer> iconTypes) {
        this.mList = cnList;
        this.mItems = cnList;
        this.mKeyList = keyList;
        this.codeList = codeList;
        this.iconTypes = iconTypes;
        this.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new TestFilter();
        }
        return mFilter;
    }

    public List<Integer> getKeys() {
        return mKeyList;
    }

    public class TestFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence sequence) {
            // Matches come from mList, so filtering after setData searches the new names even
            // though the superclass list still holds the old ones.
            List<String> source = mList;
            List<String> filtered = new ArrayList<String>();
            if( sequence == null || sequence.length() == 0 ){
                filtered = new ArrayList<String>(source);
            } else {
                int length = source.size();
                for( int i = 0 ; i < length ; i++ ){
                    String item = source.get(i);
                    if( item.contains(sequence) ){
                        filtered.add(item);
                    }
                }
            }
            FilterResults result = new FilterResults();
            result.count = filtered.size();
            result.values = filtered;
            return result;
        }
        @Override
        protected void publishResults(CharSequence sequence, FilterResults results) {
            if( results == null || results.count <= 0 ){
                // With no matches, mItems becomes empty, so getCurrents returns an empty list
                // while mList and getCount are unchanged.
                mItems = new ArrayList<String>();
                notifyDataSetInvalidated();
            } else {
                List<String> items = (List<String>) results.values;
                mItems = items;
                clear();
                addAll(items);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated each time; convertView is ignored.
        View v =  LayoutInflater.from(mContext).inflate(R.layout.list_item_select, parent, false);
        TextView codeTxt = v.findViewById(R.id.code);
        TextView nameTxt = v.findViewById(R.id.name);
        ImageView icon = v.findViewById(R.id.icon);

        // Without codeList the code field is hidden; with it, codeList must have an entry for
        // every position shown.
        if (codeList != null) {
            codeTxt.setText(codeList.get(position));
        } else {
            codeTxt.setVisibility(View.GONE);
        }
        if (iconTypes != null) {
            int iconType = iconTypes.get(position);
            int codeIconType = IconUtil.getDefaultCategoryIconType(iconType);
            // A zero result leaves the icon as inflated from the layout; any other value is used
            // as a drawable resource id.
            if (codeIconType != 0) {
                icon.setImageDrawable(mContext.getDrawable(codeIconType));
                icon.setVisibility(View.VISIBLE);
            }
        } else {
            icon.setVisibility(View.GONE);
        }


        // The name is read from mList, not from mItems or the superclass list, so a filtered
        // result does not change which names are drawn.
        nameTxt.setText(mList.get(position));

        return v;
    }

    @Override
    public int getCount() {
        // The count comes from mList; getItem reads the ArrayAdapter's own copy, which only the
        // filter rewrites.
        return mList.size();
    }

    public List<String> getCurrents() {
        return mItems;
    }
}
