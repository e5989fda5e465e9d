/*
 * Binds data-link items to swipeable RecyclerView rows, each showing a checkbox, subject, payment
 * date and yen-formatted amount, with expense and personal buttons revealed by swiping. Checkbox
 * changes are written back into the shared item objects' selected flags, and the toolbar listener
 * is told whether any item in the list is still selected. Button taps pass the row position to the
 * item-click listener, and then the inherited swipe item manager closes that row. setListData
 * swaps the whole list and redraws every row.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetDataConnectListResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;

import view.beetech.com.swipelayout.SwipeLayout;
import view.beetech.com.swipelayout.adapter.RecyclerSwipeAdapter;

/**
 * データ連携リスト用アダプタクラス
 */
public class DataConnectAdapter extends RecyclerSwipeAdapter<DataConnectAdapter.DataConnectViewHolder> {

    /**
     * Items are held by reference, and selection state lives in their selected fields, so a caller
     * reading getListData sees the toggles made here.
     */
    private ArrayList<GetDataConnectListResponseDto.DataConnectItem> mList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private OnVisibleToolbarClickListener onToolbarListener;

    public DataConnectAdapter(final Context context, final ArrayList<GetDataConnectListResponseDto.DataConnectItem> list, final OnItemClickListener onItemClickListener, final OnVisibleToolbarClickListener onToolbarListener) {

        mContext = context;
        mList = list;
        this.onItemClickListener = onItemClickListener;
        this.onToolbarListener = onToolbarListener;
    }

    @Override
    public DataConnectViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_data_connect, parent,false);
        final DataConnectViewHolder viewHolder = new DataConnectViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final DataConnectViewHolder holder, final int position) {

        final GetDataConnectListResponseDto.DataConnectItem item = mList.get(position);
        // Attaching the listener before setChecked replaces a recycled row's old listener, so the
        // setChecked below can only write this item's own value back, never a previous item's.
        holder.mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.selected = isChecked;
            // The toolbar callback runs only when an item-click listener was supplied.
            if(onItemClickListener != null) {
                // Despite its name, this becomes true when at least one item in the whole list is
                // selected. For example, unchecking the only selected item of three leaves it
                // false.
                boolean iAllChecked = false;
                // Checking an item already means one is selected, so only an uncheck needs the
                // scan.
                if (!isChecked) {
                    for (GetDataConnectListResponseDto.DataConnectItem dataConnectItem:mList) {
                        if (dataConnectItem.selected) {
                            iAllChecked = true;
                            break;
                        }
                    }
                    // Both branches pass 0 as the second argument.
                    onToolbarListener.onChecked(iAllChecked,0);
                } else {
                    onToolbarListener.onChecked(true,0);
                }
            }
        });
        holder.mCheckBox.setChecked(item.selected);
        holder.mTvContent.setText(item.subject);
        final String paymentDate = item.paymentDate;
        holder.mTvPaymentDate.setText(paymentDate);
        holder.mTvAmount.setText(CmnUtil.getMoneyFormatYen(item.amount));
        // The position is captured at bind time; after the callback, the row's swipe menu is
        // closed through the inherited item manager.
        holder.mButtonExpense.setOnClickListener(v -> {

            onItemClickListener.onExpenseClick(position);
            mItemManger.closeItem(position);
        });
        holder.mButtonPerson.setOnClickListener(v -> {

            onItemClickListener.onPersonClick(position);
            mItemManger.closeItem(position);
        });

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // Registering the row with the inherited item manager by position is what lets closeItem
        // above act on it.
        mItemManger.bind(holder.itemView, position);
    }

    public void setListData(final ArrayList<GetDataConnectListResponseDto.DataConnectItem> list) {

        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so a caller's edits show up after the next
     * refresh.
     */
    public ArrayList<GetDataConnectListResponseDto.DataConnectItem> getListData() {
        return mList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Caches each row's child views once per inflated row, so binding only sets values and
     * listeners.
     */
    public class DataConnectViewHolder extends RecyclerView.ViewHolder {
        CheckBox mCheckBox;
        TextView mTvContent;
        TextView mTvPaymentDate;
        TextView mTvAmount;
        View mButtonExpense;
        View mButtonPerson;
        SwipeLayout swipeLayout;

        public DataConnectViewHolder(final View itemView) {
            super(itemView);

            mCheckBox = (CheckBox) itemView.findViewById(R.id.list_item_checkbox);
            mTvContent = (TextView) itemView.findViewById(R.id.list_item_content);
            mTvPaymentDate = (TextView) itemView.findViewById(R.id.list_item_date);
            mTvAmount = (TextView) itemView.findViewById(R.id.list_item_amount);
            mButtonExpense = itemView.findViewById(R.id.flick_button_expense);
            mButtonPerson = itemView.findViewById(R.id.flick_button_personal);
            swipeLayout = (SwipeLayout)itemView.findViewById(R.id.swipe);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(final int position);

        void onExpenseClick(final int position);

        void onPersonClick(final int position);
    }

}
