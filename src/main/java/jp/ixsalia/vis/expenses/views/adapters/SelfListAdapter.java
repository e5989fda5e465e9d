/*
 * Lists expense entries in a RecyclerView, each row showing a subject, category, date, yen amount
 * and a category-icon check box. The check box writes its state into the item's selected flag in
 * mList. When a listener is set, it also swaps between the checked and default icons and reports
 * whether any item remains selected, together with the ids of all selected items. Tapping the row
 * body reports the bound position to the same listener.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetSelfListResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;

public class SelfListAdapter extends RecyclerView.Adapter<SelfListAdapter.SelfListViewModel> {

    private Context mContext;
    private ArrayList<GetSelfListResponseDto.SelfItem> mList;
    private OnItemClickListener onItemClickListener;
    public SelfListAdapter(Context context, ArrayList<GetSelfListResponseDto.SelfItem> list) {
        this.mList = list;
        this.mContext = context;
    }

    /**
     * Replaces the list reference and redraws every row; selection flags travel with the items in
     * the new list.
     */
    public void setListData(ArrayList<GetSelfListResponseDto.SelfItem> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    public ArrayList<GetSelfListResponseDto.SelfItem> getListData() {
        return mList;
    }

    @NonNull
    @Override
    public SelfListViewModel onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root params are not applied; the explicit
        // params make each row fill the width and wrap its height.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_self, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SelfListViewModel(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelfListViewModel holder, int position) {
        GetSelfListResponseDto.SelfItem item = mList.get(position);
        // The tag is set before setChecked so that, on a recycled holder, a listener left from the
        // previous bind that fires on this change indexes the current position.
        holder.itemView.setTag(position);
        // setChecked runs before this bind's listener is attached, so restoring the saved state
        // does not trigger the new handler.
        holder.chkCheckItem.setChecked(item.selected);

        if (item.selected) {
            holder.chkCheckItem.setButtonDrawable(IconUtil.getCheckedCategoryIconType(item.iconType));
        } else {
            holder.chkCheckItem.setButtonDrawable(IconUtil.getDefaultCategoryIconType(item.iconType));
        }

        holder.chkCheckItem.setOnCheckedChangeListener((CompoundButton arg0, boolean check) -> {
            try {
                if (holder.itemView.getTag() != null) {
                    // The position is read back from the tag and the new state is stored on that
                    // item even when no listener is set, though the icon swap below happens only
                    // with one.
                    mList.get(CmnUtil.parseInt(holder.itemView.getTag().toString(), 0)).selected = check;
                    if (onItemClickListener != null) {
                        // On uncheck, the first loop only decides whether any selection remains,
                        // and the second collects ids in list order. Example: with ids 5, 7 and 9
                        // where 7 and 9 are selected, unchecking 9 reports true with [7];
                        // unchecking the last selected item reports false with an empty list.
                        if(!check) {
                            holder.chkCheckItem.setButtonDrawable(IconUtil.getDefaultCategoryIconType(item.iconType));
                            boolean isChecked = false;
                            for (GetSelfListResponseDto.SelfItem selfItem : mList) {
                                if (selfItem.selected) {
                                    isChecked = true;
                                    break;
                                }
                            }

                            ArrayList<Integer> selectedItemIdList = new ArrayList<>();
                            for (int i = 0; i < mList.size(); i++) {
                                if (mList.get(i).selected) {
                                    selectedItemIdList.add(mList.get(i).id);
                                }
                            }
                            onItemClickListener.onChecked(isChecked, selectedItemIdList);
                        } else {
                            // A check leaves at least the tagged item selected, so true is
                            // reported without scanning for it.
                            holder.chkCheckItem.setButtonDrawable(IconUtil.getCheckedCategoryIconType(item.iconType));
                            ArrayList<Integer> selectedItemIdList = new ArrayList<>();
                            for (int i = 0; i < mList.size(); i++) {
                                if (mList.get(i).selected) {
                                    selectedItemIdList.add(mList.get(i).id);
                                }
                            }
                            onItemClickListener.onChecked(true, selectedItemIdList);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the handler is printed and logged at verbose level rather than
                // propagated to the view.
                e.printStackTrace();
                Log.v("Check box", e.toString());
            }
        });
        holder.tvSubject.setText(item.subject);
        holder.mCategoryName.setText(item.categoryName);
        String sDate = item.paymentDate;
        holder.tvDate.setText(sDate);
        holder.tvAmount.setText(CmnUtil.getMoneyFormatYen(item.paymentAmount));
        holder.itemView.setTag(position);

        holder.rootItem.setOnClickListener(v -> {
            // The click reports the position captured at this bind and needs a listener to be set
            // beforehand, as none is checked for here.
            onItemClickListener.onItemClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    class SelfListViewModel extends RecyclerView.ViewHolder {
        TextView tvAmount;
        TextView tvSubject;
        TextView tvDate;
        CheckBox chkCheckItem;
        RelativeLayout rootItem;
        TextView mCategoryName;

        public SelfListViewModel(@NonNull View itemView) {
            super(itemView);
            this.tvAmount = itemView.findViewById(R.id.list_item_amount);
            this.tvSubject = itemView.findViewById(R.id.list_item_content);
            this.tvDate = itemView.findViewById(R.id.list_item_date);
            this.chkCheckItem = itemView.findViewById(R.id.list_item_checkbox);
            this.rootItem = itemView.findViewById(R.id.self_list_item);
            this.mCategoryName = itemView.findViewById(R.id.list_item_category_name);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);

        public void onFlickButtonClick(int position, View view);

        public void onChecked(boolean isSelected, List<Integer> selectedList);
    }

}
