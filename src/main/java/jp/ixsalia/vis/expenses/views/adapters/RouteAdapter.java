/*
 * Shows route strings with their summed fare in a filterable list, keeping three views of the
 * data. mList holds the full unfiltered routes, mItems holds the routes currently shown, and the
 * superclass keeps its own list, which the filter rewrites. The filter matches substrings against
 * mList and publishes the matches into both mItems and the superclass list. getView maps a shown
 * position back to its unfiltered index to read the price from resultList.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetPricesResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;

/**
 * Route suggestions with fares. resultList is indexed by the same positions as the unfiltered route
 * strings.
 */
public class RouteAdapter extends ArrayAdapter<String> {

    private Context mContext;
    private String mSelected;
    private List<String> mList;
    private List<String> mItems;
    ArrayList<GetPricesResponseDto.Price> resultList ;
    private TestFilter mFilter;

    public RouteAdapter(Context context, int textViewResourceId,
                          List<String> list, ArrayList<GetPricesResponseDto.Price> resultList,String txtRoute) {
        super(context, textViewResourceId, list);
        this.mContext = context;
        this.mSelected = txtRoute;
        // mList is a private copy, while mItems is the same list object handed to the superclass.
        // Superclass clear and addAll calls therefore change mItems until a filter or setData
        // reassigns it.
        this.mList = new ArrayList<>(list);
        this.mItems = list;
        this.resultList = resultList;
    }

    /**
     * The fields and the list held by the ArrayAdapter superclass are replaced together.
     */
    public void setData(List<String> list){
        this.mList = new ArrayList<>(list);
        this.mItems = new ArrayList<>(list);
        clear();
        addAll(this.mList);
        this.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused, so every caller shares one filter instance.
        if (mFilter == null)
            mFilter = new TestFilter();
        return mFilter;
    }

    public ArrayList<GetPricesResponseDto.Price> getResultList() {
        return resultList;
    }

    public class TestFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The query is matched as a case-sensitive substring against the full route list.
            // An empty or null query yields a copy of mList.
            List<String> source = mList;
            // Under Android's Filter this runs on a worker thread, so it builds a fresh list
            // instead of touching mItems; only publishResults, on the UI thread, swaps the shown
            // data.
            List<String> items = new ArrayList<>();
            if( charSequence == null || charSequence.length() == 0){
                items = new ArrayList<>(source);
            } else {
                int length = source.size();
                for( int i = 0 ; i < length ; i++ ){
                    String item = source.get(i);
                    if( item.contains(charSequence) ){
                        items.add(item);
                    }
                }
            }
            FilterResults result = new FilterResults();
            result.count = items.size();
            result.values = items;
            return result;

        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // With no matches, the shown lists are left as they were and the adapter is only
            // invalidated.
            if( results == null || results.count <= 0 ){
                notifyDataSetInvalidated();
            } else {
                List<String> items = (List<String>) results.values;
                // mItems is reassigned before clear, so clearing the superclass list no longer
                // empties mItems even when the two were the same object.
                mItems = items;
                clear();
                addAll(items);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call; convertView is not reused.
        View v =  LayoutInflater.from(mContext).inflate(R.layout.list_item_route, parent, false);
        // When nothing is filtered out, the position is used directly; otherwise the route is
        // looked up in mList, which returns its first occurrence. Example: mList [A, B, C]
        // filtered by B gives mItems [B], so position 0 maps to index 1 in resultList.
        int index = mItems.size() == mList.size() ? position : mList.indexOf(mItems.get(position));
        double fare_price = resultList.get(index).fare_price;
        double charge_price = resultList.get(index).charge_price;

        CheckedTextView txtVar = (CheckedTextView) v.findViewById(R.id.text1);
        txtVar.setText(mItems.get(position));
        TextView tvPrice = v.findViewById(R.id.tv_money);
        // The shown amount is fare plus charge; for example, 220 + 110 gives 330, which is passed
        // to the yen formatter.
        tvPrice.setText(CmnUtil.getMoneyFormatYen(fare_price + charge_price));
        return v;
    }

    public List<String> getCurrents() {
        return mItems;
    }
}
