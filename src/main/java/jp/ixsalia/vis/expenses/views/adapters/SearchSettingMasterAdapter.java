/*
 * Shows master entries as name and code pairs in a RecyclerView, taking names from mItems and
 * codes from mKeyList at the same position. Clicking a row reports the position stored in its item
 * view tag to the optional listener. setData swaps both lists by reference and refreshes all rows.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.ixsalia.vis.expenses.R;

public class SearchSettingMasterAdapter extends RecyclerView.Adapter<SearchSettingMasterAdapter.SearchSettingViewHolder> {

    private Context mContext;
    private int mSelected;
    private List<String> mList;
    private List<String> mItems;
    private List<String> mKeyList;

    private OnItemClickListener onItemClickListener;

    public SearchSettingMasterAdapter(Context context, int textViewResourceId,
                                      List<String> countries, int selected, List<String> keyList) {

        this.mContext = context;
        this.mSelected = selected;
        this.mList = countries;
        // mList and mItems point to the same list, so getCurrents and getItemCount reflect the
        // names passed in, including later changes the caller makes to that list.
        this.mItems = countries;
        this.mKeyList = keyList;
    }

    public void setData(List<String> cnList,List<String> keyList) {
        this.mList = cnList;
        this.mItems = cnList;
        this.mKeyList = keyList;
        this.notifyDataSetChanged();
    }

    public class SearchSettingViewHolder extends RecyclerView.ViewHolder {
        View codeSearchView;
        TextView masterNameTv;
        TextView masterCodeTv;

        public SearchSettingViewHolder(View itemView) {
            super(itemView);
            codeSearchView = itemView.findViewById(R.id.codeSearchView);
            masterNameTv = itemView.findViewById(R.id.masterName);
            masterCodeTv = itemView.findViewById(R.id.masterCode);
        }
    }

    @NonNull
    @Override
    public SearchSettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_code_search, parent, false);
        return new SearchSettingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchSettingViewHolder holder, int position) {
        // The click handler reads this tag back at click time and converts it through its string
        // form to an Integer, so a click reports the position from the most recent bind.
        holder.itemView.setTag(position);
        holder.masterNameTv.setText(mItems.get(position));
        // mKeyList must hold at least as many entries as mItems, because each bound position
        // indexes both lists.
        holder.masterCodeTv.setText(mKeyList.get(position));
        holder.codeSearchView.setOnClickListener(v -> {
            // Clicks are ignored until a listener has been set.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(Integer.valueOf(holder.itemView.getTag().toString()));
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public List<String> getCurrents() {
        return mItems;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
