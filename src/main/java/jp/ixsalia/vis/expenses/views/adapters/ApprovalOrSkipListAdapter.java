/*
 * Binds application items to rows that show number, title, filing date, yen amount, status and
 * original-save name, with a selection checkbox and cancel, take-back and apply buttons inside a
 * SwipeLayout. Each bind stores the position as the view tag, and the checkbox and button
 * listeners read it back to find the item. They pass that index, or the ids of the selected items,
 * to OnItemClickListener. The item's status and available-action strings decide whether the
 * checkbox shows and which swipe buttons are visible, while selection lives in each item's
 * selected flag.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetApprovalOrSkipListResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;

import view.beetech.com.swipelayout.SwipeLayout;
import view.beetech.com.swipelayout.adapter.RecyclerSwipeAdapter;

public class ApprovalOrSkipListAdapter extends RecyclerSwipeAdapter<ApprovalOrSkipListAdapter.ApplicationViewHolder> {

    /**
     * Host callbacks. Every call site in this adapter checks the listener for null, so leaving it
     * unset is allowed. onChecked gets whether any item is selected, plus the ids of all selected
     * items in list order.
     */
    public interface OnItemClickListener {
        void onItemClick(int listId);
        void onChecked(boolean isChecked, ArrayList appIdList);
        void onClickTakeBackApplication(int listId);
        void onClickCancelApplication(int listId);
        void onFlickRegisClick(int listId);
    }

    /**
     * Backing list. Both the constructor and setListData keep the given reference, so changes to
     * selection or status show up in the caller's list.
     */
    private ArrayList<GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem> mList;
    private ArrayList<GetApprovalOrSkipListResponseDto.FormInfo> mFormInfoList;

    private OnItemClickListener onItemClickListener;

    /**
     * Passed to IconUtil for the processed icon, and at 0 it also selects the enlarged icon size;
     * nothing in this class assigns it, so it stays 0.
     */
    private int mTemplateFormId = 0;

    private Context mContext;

    public ApprovalOrSkipListAdapter(Context context, ArrayList<GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem> list) {
        mList = list;
        mContext = context;
    }

    /**
     * Swaps the reference without copying or clearing selection, so any selected flags on the new
     * items are shown as they are.
     */
    public void setListData(ArrayList<GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem> data) {
        mList = data;
        notifyDataSetChanged();
    }

    public ArrayList<GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem> getListData() {
        return mList;
    }

    /**
     * Holds the row's child views, looked up once per inflation; the three flick layouts map to
     * cancel, take-back and apply.
     */
    class ApplicationViewHolder extends RecyclerView.ViewHolder {

        CheckBox list_item_checkbox;
        ImageView list_item_processed_icon;
        TextView list_item_content, list_item_date, list_item_amount, list_item_status, list_item_application_no, list_item_agent, list_item_original_save;
        SwipeLayout swipeLayout;
        View layoutApplied, layoutTakeback, layoutCancel, viewItem;

        public ApplicationViewHolder(View itemView) {
            super(itemView);
            list_item_checkbox = itemView.findViewById(R.id.list_item_checkbox);
            list_item_processed_icon = itemView.findViewById(R.id.list_item_processed_icon);
            list_item_content = itemView.findViewById(R.id.list_item_content);
            list_item_date = itemView.findViewById(R.id.list_item_date);
            list_item_amount = itemView.findViewById(R.id.list_item_amount);
            list_item_status = itemView.findViewById(R.id.list_item_status);
            list_item_application_no = itemView.findViewById(R.id.list_item_appid);
            list_item_agent = itemView.findViewById(R.id.list_item_agent);
            list_item_original_save = itemView.findViewById(R.id.list_item_original_save);

            layoutApplied = itemView.findViewById(R.id.flick_button_application);
            layoutCancel = itemView.findViewById(R.id.flick_button_cancel);
            layoutTakeback = itemView.findViewById(R.id.flick_button_application_takeback);

            viewItem = itemView.findViewById(R.id.application_list_item);
            swipeLayout = itemView.findViewById(R.id.swipe);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Unchecks every item and rebinds all rows; the host is not told through onChecked.
     */
    public void clearSelect() {
        for (GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem item: mList) {
            item.selected = false;
        }
        notifyDataSetChanged();
    }

    @NonNull
    public ApplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the adapter's context and no parent, so the width and height params are
        // set explicitly.
        View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_application, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ApplicationViewHolder(v);
    }

    public void onBindViewHolder(final ApplicationViewHolder holder, final int position) {

        GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem item = mList.get(position);
        holder.itemView.setTag(position);

        // The listener is removed before setChecked so that restoring a recycled holder's state
        // doesn't run the callback.
        holder.list_item_checkbox.setOnCheckedChangeListener(null);
        holder.list_item_checkbox.setChecked(item.selected);
        // On a user toggle, saves the flag on the tagged item, then collects the ids of every
        // selected item and reports them. For example, with ids 7 and 9 selected, unchecking 9
        // reports true with [7], and then unchecking 7 reports false with an empty list. No rebind
        // is requested here.
        holder.list_item_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                mList.get(CmnUtil.parseInt(holder.itemView.getTag().toString(), 0)).selected = isChecked;
                if (onItemClickListener != null) {
                    if (!isChecked) {
                        boolean isChange = false;
                        for (GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem dto : mList) {
                            if (dto.selected) {
                                isChange = true;
                                break;
                            }
                        }
                        List<Integer> listAppId = new ArrayList<>();
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).selected) {
                                listAppId.add(mList.get(i).id);
                            }
                        }
                        onItemClickListener.onChecked(isChange, (ArrayList) listAppId);
                    } else {
                        List<Integer> listAppId = new ArrayList<>();
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).selected) {
                                listAppId.add(mList.get(i).id);
                            }
                        }
                        onItemClickListener.onChecked(true, (ArrayList) listAppId);
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        });

        // Each bind closes the recycled row's swipe and turns swiping off for that row.
        holder.swipeLayout.close();
        holder.swipeLayout.setSwipeEnabled(false);

        holder.list_item_application_no.setText(item.applicationNo);
        holder.list_item_content.setText(item.title);
        String document_date = CmnUtil.getDateString(item.filingDate, mContext.getString(R.string.cmn_date_format));
        holder.list_item_date.setText(document_date);
        holder.list_item_amount.setText(CmnUtil.getMoneyFormatYen(item.amount));
        holder.list_item_status.setText(CmnUtil.nullToEmpty(item.displayStatus));
        // The agent text is cleared on every bind.
        holder.list_item_agent.setText("");

        // The checkbox shows for unapplied items, or for taken-back items whose actions include
        // Delete. For example, status takeback with [Delete] shows it, while status applied hides
        // it. Rows that fail the test hide the checkbox but keep its space, and they get the
        // processed icon with a no-op click listener.
        if ((item.availableAction != null && item.availableAction.contains("Delete") && item.status.equals("takeback")) || item.status.equals("unapplied")) {
            holder.list_item_checkbox.setVisibility(View.VISIBLE);
        }
        else {
            holder.list_item_checkbox.setVisibility(View.INVISIBLE);
            // With template 0 the processed icon is drawn at 1.3 times its size.
            if(mTemplateFormId == 0) {
                holder.list_item_processed_icon.setScaleX(1.3f);
                holder.list_item_processed_icon.setScaleY(1.3f);
            }
            holder.list_item_processed_icon.setImageResource(IconUtil.getProcessedIconType2(mTemplateFormId));
            holder.list_item_processed_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        holder.list_item_original_save.setText(item.originalSaveName);

        // With no actions, all three buttons are hidden. Otherwise Withdraw, TakeBack and
        // Application each show the cancel, take-back or apply button and attach a listener that
        // reports the tagged index, and an action that is absent hides its button.
        if (item.availableAction == null || item.availableAction.size() == 0) {
            holder.layoutApplied.setVisibility(View.GONE);
            holder.layoutCancel.setVisibility(View.GONE);
            holder.layoutTakeback.setVisibility(View.GONE);
        }
        else { // 正常処理の場合の表示

            //cancel
            if (item.availableAction.contains("Withdraw")) {
                holder.layoutCancel.setVisibility(View.VISIBLE);
                holder.layoutCancel.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClickCancelApplication(Integer.valueOf(holder.itemView.getTag().toString()));
                    }
                });
            } else {
                holder.layoutCancel.setVisibility(View.GONE);
            }

            //takeback
            if (item.availableAction.contains("TakeBack")) {
                holder.layoutTakeback.setVisibility(View.VISIBLE);
                holder.layoutTakeback.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClickTakeBackApplication(Integer.valueOf(holder.itemView.getTag().toString()));
                    }
                });
            } else {
                holder.layoutTakeback.setVisibility(View.GONE);
            }

            //application
            if (item.availableAction.contains("Application")) {
                holder.layoutApplied.setVisibility(View.VISIBLE);
                holder.layoutApplied.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onFlickRegisClick(Integer.valueOf(holder.itemView.getTag().toString()));
                    }
                });
            } else {
                holder.layoutApplied.setVisibility(View.GONE);
            }
        }
        // Row taps report the tagged index through onItemClick.
        holder.viewItem.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(Integer.valueOf(holder.itemView.getTag().toString()));
            }
        });

        // Sets LayDown mode and registers the row with the swipe adapter's item manager at this
        // position.
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        mItemManger.bind(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public long getItemId(int position) {
        return R.id.swipe;
    }

    /**
     * Marks the item at position as applied and rebinds. With that status the checkbox test fails,
     * so the row's checkbox is hidden and the processed icon shows.
     */
    public void setCheckbox(int position) {
        mList.get(position).status = "applied";
        notifyDataSetChanged();
    }

    /**
     * Closes every swipe row that the item manager tracks as open.
     */
    public void closeAllItem() {
        mItemManger.closeAllItems();
    }

}
