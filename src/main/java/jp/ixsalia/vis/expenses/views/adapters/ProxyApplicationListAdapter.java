/*
 * Binds a list of proxy applications to swipeable rows, where each row shows a checkbox or a
 * processed icon, summary texts and up to three swipe buttons. The caller passes the item and
 * form-info lists in through the constructor or setListData, and registers an OnItemClickListener
 * to receive taps. The icon style for a row comes from the form-info entry whose managementFormId
 * matches the item's, and is kept in the shared templateFormId field. Selection lives in each
 * item's selected flag, and every checkbox change reports the ids of all selected items. Each
 * row's position is stored as its view tag, and click handlers read the tag back to find the row.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetProxyApplicationListResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;

import view.beetech.com.swipelayout.SwipeLayout;
import view.beetech.com.swipelayout.adapter.RecyclerSwipeAdapter;

public class ProxyApplicationListAdapter extends RecyclerSwipeAdapter<ProxyApplicationListAdapter.ApplicationViewHolder> {
    private Context mContext;

    /**
     * The adapter keeps the caller's list reference, so each item's selected and status fields are
     * written straight into the caller's objects.
     */
    private ArrayList<GetProxyApplicationListResponseDto.ProxyItem> mList;
    /**
     * Used only as a lookup from an item's managementFormId to the templateFormId that picks the
     * row's icon set.
     */
    private ArrayList<GetProxyApplicationListResponseDto.FormInfo> mFormInfoList;

    /**
     * Applied to every row's SwipeLayout at bind time; it starts true and is changed only through
     * changeSwipeEnable.
     */
    private boolean isSwipe;

    private OnItemClickListener onItemClickListener;

    /**
     * Shared by all rows rather than held per row; each bind overwrites it, and the processed icon
     * and checkbox icons read whatever value it holds at that moment.
     */
    private int templateFormId;


    /**
     * Except for onChecked, the int passed to each callback is the row's adapter position read
     * from its view tag, not an item id.
     */
    public interface OnItemClickListener {
        void onItemClick(int id); //御依頼一覧　詳細タッチ

        void onFlickRegisClick(int id); //申請ボタンタッチ

        void onClickCancelApplication(int id); //申請取下げボタンタッチ

        void onClickTakeBackApplication(int id); //申請取戻しボタンタッチ

        void onChecked(boolean isChecked, ArrayList checkedIdList); //選択ボタンタッチ
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does not repeat
     * findViewById lookups.
     */
    class ApplicationViewHolder extends RecyclerView.ViewHolder {
        CheckBox list_item_checkbox;
        ImageView list_item_processed_icon;
        TextView list_item_content;
        TextView list_item_date;
        TextView list_item_amount;
        TextView list_item_status;
        TextView list_item_application_no;
        TextView list_item_original_save;
        View layoutApplied;
        View layoutCancel;
        View layoutTakeback;
        View viewItem;
        SwipeLayout swipeLayout;

        public ApplicationViewHolder(View itemView) {
            super(itemView);
            list_item_checkbox = itemView.findViewById(R.id.list_item_checkbox);
            list_item_processed_icon = itemView.findViewById(R.id.list_item_processed_icon);
            list_item_content = itemView.findViewById(R.id.list_item_content);
            list_item_date = itemView.findViewById(R.id.list_item_date);
            list_item_amount = itemView.findViewById(R.id.list_item_amount);
            list_item_status = itemView.findViewById(R.id.list_item_status);
            list_item_application_no = itemView.findViewById(R.id.list_item_appid);
            list_item_original_save = itemView.findViewById(R.id.list_item_original_save);

            layoutApplied = itemView.findViewById(R.id.flick_button_application);
            layoutCancel = itemView.findViewById(R.id.flick_button_cancel);
            layoutTakeback = itemView.findViewById(R.id.flick_button_application_takeback);

            viewItem = itemView.findViewById(R.id.application_list_item);
            swipeLayout = itemView.findViewById(R.id.swipe);
        }
    }


    /**
     * Swipe starts enabled. A null list would make getItemCount throw, so callers must pass
     * non-null lists.
     */
    public ProxyApplicationListAdapter(Context context,
                                       ArrayList<GetProxyApplicationListResponseDto.ProxyItem> list,
                                       ArrayList<GetProxyApplicationListResponseDto.FormInfo> mFormInfoList) {
        mList = list;
        this.mFormInfoList = mFormInfoList;
        mContext = context;

        isSwipe = true;
    }

    /**
     * Swaps both lists together so icon lookups match the new items, then rebinds every row.
     */
    public void setListData(ArrayList<GetProxyApplicationListResponseDto.ProxyItem> list,
                            ArrayList<GetProxyApplicationListResponseDto.FormInfo> formInfoList) {
        mList = list;
        mFormInfoList = formInfoList;
        notifyDataSetChanged();
    }
    public ArrayList<GetProxyApplicationListResponseDto.ProxyItem> getListData() {
        return mList;
    }

    /**
     * Clears the selected flag on every item and rebinds so the checkboxes refresh; unlike a user
     * uncheck, it does not call onChecked.
     */
    public void clearSelect() {
        for (GetProxyApplicationListResponseDto.ProxyItem item : mList) {
            item.selected = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public ApplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with no parent drops the root's XML layout params, so full width and
        // wrap-content height are set by hand on the next line.
        View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_application, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ApplicationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ApplicationViewHolder holder, final int position) {
        final GetProxyApplicationListResponseDto.ProxyItem item = mList.get(position);
        // The tag is set before any listener can run, so handlers that read it get this row's
        // current position even after the holder has been reused.
        holder.itemView.setTag(position);
        holder.list_item_checkbox.setChecked(item.selected);
        // If several form-info entries match, the last one wins; if none match, templateFormId
        // keeps the value from the previously bound row.
        for (int i=0;mFormInfoList.size()>i;i++){
            if (mFormInfoList.get(i).managementFormId==item.managementFormId){
                templateFormId = mFormInfoList.get(i).templateFormId;
            }
        }

        // Picks the checked or default icon variant from the same templateFormId, so the drawable
        // matches item.selected.
        if(item.selected) {
            holder.list_item_checkbox.setButtonDrawable(IconUtil.getCheckedIconType2(templateFormId));
        }
        else {
            holder.list_item_checkbox.setButtonDrawable(IconUtil.getDefaultIconType2(templateFormId));
        }

        // A new listener replaces the old one on each bind; it writes isChecked into the item at
        // the tagged position before telling the listener, so the id lists built below already
        // include this change.
        holder.list_item_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            try {
                mList.get(CmnUtil.parseInt(holder.itemView.getTag().toString(), 0)).selected = isChecked;

                if (onItemClickListener != null) {
                    // On uncheck, the first argument to onChecked is true only if some other item
                    // is still selected. For example, with items 0 and 2 selected, unchecking 2
                    // sends true and the id of item 0.
                    if (!isChecked) {
                        for (int i=0;mFormInfoList.size()>i;i++){
                            if (mFormInfoList.get(i).managementFormId==item.managementFormId){
                                templateFormId = mFormInfoList.get(i).templateFormId;
                            }
                        }
                        holder.list_item_checkbox.setButtonDrawable(IconUtil.getDefaultIconType2(templateFormId));
                        boolean isCheckButton = false;
                        for (GetProxyApplicationListResponseDto.ProxyItem proxyItem : mList) {
                            if (proxyItem.selected) {
                                isCheckButton = true;
                                break;
                            }
                        }

                        ArrayList arrCheck = new ArrayList();
                        for (int i=0; i<mList.size(); i++) {
                            if(mList.get(i).selected)
                                arrCheck.add(mList.get(i).id);
                        }

                        onItemClickListener.onChecked(isCheckButton, arrCheck);
                        return;
                    }

                    for (int i=0;mFormInfoList.size()>i;i++){
                        if (mFormInfoList.get(i).managementFormId==item.managementFormId){
                            templateFormId = mFormInfoList.get(i).templateFormId;
                        }
                    }
                    // On check, at least the current item is selected, so onChecked always
                    // receives true together with the ids of all selected items.
                    holder.list_item_checkbox.setButtonDrawable(IconUtil.getCheckedIconType2(templateFormId));
                    ArrayList arrCheck = new ArrayList();
                    for (int i=0; i<mList.size(); i++) {
                        if(mList.get(i).selected)
                            arrCheck.add(mList.get(i).id);
                    }
                    onItemClickListener.onChecked(true, arrCheck);
                }
            } catch(Exception e) {
                // Any exception in the handler is printed and dropped, so the checkbox stays in
                // its new state even if the callback did not run.
                e.printStackTrace();
            }
        });

        // Closes the swipe panel so a reused holder does not show the open state of the row it
        // displayed before.
        holder.swipeLayout.close();

        holder.list_item_application_no.setText(item.applicationNo);

        holder.list_item_content.setText(item.title);

        String date = CmnUtil.getDateString(item.filingDate, mContext.getString(R.string.cmn_date_format));
        holder.list_item_date.setText(date);

        String strPrice = CmnUtil.getMoneyFormatYen(item.amount);
        holder.list_item_amount.setText(strPrice);

        String dispStatus = CmnUtil.nullToEmpty(item.displayStatus);
        holder.list_item_status.setText(dispStatus);

        // Rows whose available actions include "Delete" are selectable: they show the checkbox in
        // the normal title color. All other rows hide the checkbox and show a gray processed icon.
        if(item.availableAction != null && item.availableAction.contains("Delete")) {
            holder.list_item_checkbox.setVisibility(View.VISIBLE);
            holder.list_item_processed_icon.setVisibility(View.INVISIBLE);

            int color = ContextCompat.getColor(mContext, R.color.color_list_title);
            holder.list_item_content.setTextColor(color);
            holder.list_item_status.setTextColor(color);
        } else {
            holder.list_item_checkbox.setVisibility(View.INVISIBLE);
            holder.list_item_processed_icon.setVisibility(View.VISIBLE);
            holder.list_item_processed_icon.setImageResource(IconUtil.getProcessedIconType2(templateFormId));
            holder.list_item_processed_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            int color = ContextCompat.getColor(mContext, R.color.colorTitleGrayLabel);
            holder.list_item_content.setTextColor(color);
            holder.list_item_status.setTextColor(color);
        }

        holder.list_item_original_save.setText(item.originalSaveName);

        // With no actions listed, all three swipe buttons are hidden. Otherwise each button is
        // shown only if its own action name is in the list.
        if (item.availableAction == null || item.availableAction.size() == 0) {
            holder.layoutApplied.setVisibility(View.GONE);
            holder.layoutCancel.setVisibility(View.GONE);
            holder.layoutTakeback.setVisibility(View.GONE);
        } else {
            //申請取下げボタンの表示制御
            if(item.availableAction.contains("Withdraw")) {
                holder.layoutCancel.setVisibility(View.VISIBLE);
                holder.layoutCancel.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        // Hands the tagged position, not the item id, to the withdraw callback.
                        // The take-back and apply buttons below follow the same pattern.
                        onItemClickListener.onClickCancelApplication(Integer.valueOf(holder.itemView.getTag().toString()));
                    }
                });
            } else {
                holder.layoutCancel.setVisibility(View.GONE);
            }

            //申請取戻しボタンの表示制御
            if(item.availableAction.contains("TakeBack")) {
                holder.layoutTakeback.setVisibility(View.VISIBLE);
                holder.layoutTakeback.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClickTakeBackApplication(Integer.valueOf(holder.itemView.getTag().toString()));
                    }
                });
            } else {
                holder.layoutTakeback.setVisibility(View.GONE);
            }

            //申請ボタンの表示制御
            if(item.availableAction.contains("Application")) {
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

        // Tapping the row body reports the row's position through onItemClick.
        holder.viewItem.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(Integer.valueOf(holder.itemView.getTag().toString()));
            }
        });


        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // Registers this row with the swipe library's item manager for this position, so it can
        // track the open state and closeAllItem can reach the row.
        mItemManger.bind(holder.itemView, position);
        // Runs after binding so the current isSwipe value applies even to recycled rows.
        holder.swipeLayout.setSwipeEnabled(isSwipe);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        return 2131297013L;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe item manager which child view id in each row is the SwipeLayout.
        return R.id.swipe;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    /**
     * Sets the status of the item at pos to "applied" and rebinds all rows; pos must be a valid
     * index into the current list.
     */
    public void setCheckbox(int pos){
        mList.get(pos).status = "applied";
        notifyDataSetChanged();
    }

    /**
     * Stores the flag that onBindViewHolder applies to each row's swipe, then asks for a full
     * refresh so visible rows pick it up.
     */
    public void changeSwipeEnable (boolean isSwipe) {
        this.isSwipe = isSwipe;
        notifyDatasetChanged();
    }

    /**
     * Closes the open swipe panel of every row the item manager knows about.
     */
    public void closeAllItem(){
        mItemManger.closeAllItems();
    }
}
