/*
 * Binds application entries into swipeable rows with a selection checkbox, status text and up to
 * three swipe-revealed action buttons, and forwards taps and selection changes to one
 * OnItemClickListener. Each row's position is kept in the item view's tag, and every listener set
 * during binding reads the position back from that tag. The checkbox edits the selected flag on
 * the shared item objects, then reports whether any item is selected along with the ids of all
 * selected items. The strings in each item's availableAction list decide which controls appear,
 * and the icon set comes from the form template that matches the item's managementFormId.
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
import jp.ixsalia.vis.expenses.dtos.GetApplicationListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationListResponseDto.ApplicationItem;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;

import view.beetech.com.swipelayout.SwipeLayout;
import view.beetech.com.swipelayout.adapter.RecyclerSwipeAdapter;

public class ApplicationListAdapter extends RecyclerSwipeAdapter<ApplicationListAdapter.ApplicationViewHolder> {

    /**
     * This is the same list object the caller passes in; getListData hands it back, and
     * clearSelect and checkbox changes write into its items.
     */
    private ArrayList<ApplicationItem> mList;
    /**
     * Searched by managementFormId to find the templateFormId that picks the icon variants for a
     * row.
     */
    private ArrayList<GetApplicationListResponseDto.FormInfo> mFormInfoList;
    /**
     * Whether rows may be swiped open; it starts true, is applied to every row on bind, and is
     * changed through changeSwipeEnable.
     */
    private boolean isSwipe;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    /**
     * Scratch value shared by all rows: the form lookup sets it during bind and inside checkbox
     * callbacks, so when no form matches an item it keeps the value from the last row or callback
     * that found one.
     */
    private int templateFormId;

    public ApplicationListAdapter(Context context, ArrayList<ApplicationItem> list, ArrayList<GetApplicationListResponseDto.FormInfo> formInfoList) {
        mList = list;
        mFormInfoList = formInfoList;
        mContext = context;
        isSwipe = true;
    }

    public void setListData(ArrayList<ApplicationItem> list, ArrayList<GetApplicationListResponseDto.FormInfo> mFormInfoList) {
        this.mList = list;
        this.mFormInfoList = mFormInfoList;
        notifyDataSetChanged();
    }

    public ArrayList<ApplicationItem> getListData() {
        return mList;
    }

    /**
     * Clears every selection flag without calling the listener; the full refresh rebinds each row,
     * so the checkbox state and its default icon are redrawn.
     */
    public void clearSelect() {
        for (ApplicationItem info : mList) {
            info.selected = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public ApplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating without a parent drops the root's layout_* attributes, so explicit params are
        // set: -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_application, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        return new ApplicationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ApplicationViewHolder holder, int position) {
        ApplicationItem item = mList.get(position);
        // Listeners set below read the position from this tag at click time instead of capturing
        // it, so a recycled holder's listeners act on the row it currently shows.
        holder.itemView.setTag(position);
        holder.list_item_checkbox.setChecked(item.selected);

        // The scan over all forms has no break, so if several forms share the managementFormId the
        // last one wins.
        for (int i = 0; mFormInfoList.size() > i; i++) {
            if (mFormInfoList.get(i).managementFormId == item.managementFormId) {
                templateFormId = mFormInfoList.get(i).templateFormId;
            }
        }

        if (item.selected) {
            holder.list_item_checkbox.setButtonDrawable(IconUtil.getCheckedIconType2(templateFormId));
        } else {
            holder.list_item_checkbox.setButtonDrawable(IconUtil.getDefaultIconType2(templateFormId));
        }
        // The new state is written to the item at the tag's position first; only if a listener is
        // registered is the button icon swapped and the current selection reported.
        holder.list_item_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                mList.get(CmnUtil.parseInt(holder.itemView.getTag().toString(), 0)).selected = isChecked;

                if (onItemClickListener != null) {
                    if (!isChecked) {
                        for (int i = 0; mFormInfoList.size() > i; i++) {
                            if (mFormInfoList.get(i).managementFormId == item.managementFormId) {
                                templateFormId = mFormInfoList.get(i).templateFormId;
                            }
                        }
                        holder.list_item_checkbox.setButtonDrawable(IconUtil.getDefaultIconType2(templateFormId));
                        // After an uncheck the list may have no selection left, so anyExist comes
                        // from a scan. For example, with items 0 and 2 selected, unchecking 2
                        // gives anyExist true and ids [id of item 0]; unchecking the last selected
                        // item gives false and an empty list.
                        boolean anyExist = false;
                        for (ApplicationItem info : mList) {
                            if (info.selected) {
                                anyExist = true;
                                break;
                            }
                        }

                        ArrayList<Integer> idArray = new ArrayList<>();
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).selected) {
                                idArray.add(mList.get(i).id);
                            }
                        }
                        onItemClickListener.onChecked(anyExist, idArray);
                    } else {
                        for (int i = 0; mFormInfoList.size() > i; i++) {
                            if (mFormInfoList.get(i).managementFormId == item.managementFormId) {
                                templateFormId = mFormInfoList.get(i).templateFormId;
                            }
                        }
                        holder.list_item_checkbox.setButtonDrawable(IconUtil.getCheckedIconType2(templateFormId));
                        // A check always leaves at least this item selected, so true is passed
                        // without scanning for anyExist.
                        ArrayList<Integer> idArray = new ArrayList<>();
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).selected) {
                                idArray.add(mList.get(i).id);
                            }
                        }
                        onItemClickListener.onChecked(true, idArray);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Holders are reused, so a row left swiped open is closed before it shows new data.
        holder.swipeLayout.close();

        holder.list_item_application_no.setText(item.applicationNo);
        holder.list_item_content.setText(item.title);
        holder.list_item_date.setText(CmnUtil.getDateString(item.filingDate, mContext.getString(R.string.cmn_date_format)));
        holder.list_item_amount.setText(CmnUtil.getMoneyFormatYen(item.amount));
        holder.list_item_status.setText(CmnUtil.nullToEmpty(item.displayStatus));

        // Rows whose actions include Delete get the selection checkbox. All other rows show the
        // processed icon in that spot instead, with its image chosen from the templateFormId found
        // above.
        if (item.availableAction != null && item.availableAction.contains("Delete")) {
            holder.list_item_checkbox.setVisibility(View.VISIBLE);
            holder.list_item_processed_icon.setVisibility(View.INVISIBLE);
            int color = ContextCompat.getColor(mContext, R.color.color_list_title);
            holder.list_item_content.setTextColor(color);
            holder.list_item_status.setTextColor(color);
        } else {
            holder.list_item_checkbox.setVisibility(View.INVISIBLE);
            holder.list_item_processed_icon.setVisibility(View.VISIBLE);
            holder.list_item_processed_icon.setImageResource(IconUtil.getProcessedIconType2(templateFormId));
            // Setting a click listener makes the icon handle its own taps, and this one does
            // nothing with them.
            holder.list_item_processed_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            int color = ContextCompat.getColor(mContext, R.color.color_list_title);
            holder.list_item_content.setTextColor(color);
            holder.list_item_status.setTextColor(color);
        }

        holder.list_item_original_save.setText(item.originalSaveName);

        //フリック系ボタンの設定
        if ((item.availableAction != null) && (item.availableAction.size() != 0)) {
            // Withdraw shows the cancel button, TakeBack shows the take-back button and
            // Application shows the applied button, and each passes the tag's position to its own
            // listener method.
            if (item.availableAction.contains("Withdraw")) {
                holder.layoutCancel.setVisibility(View.VISIBLE);
                holder.layoutCancel.setOnClickListener(view -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClickCancelApplication(Integer.valueOf(holder.itemView.getTag().toString()));
                    }
                });
            } else {
                holder.layoutCancel.setVisibility(View.GONE);
            }
            if (item.availableAction.contains("TakeBack")) {
                holder.layoutTakeback.setVisibility(View.VISIBLE);
                holder.layoutTakeback.setOnClickListener(view -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClickTakeBackApplication(Integer.valueOf(holder.itemView.getTag().toString()));
                    }
                });
            } else {
                holder.layoutTakeback.setVisibility(View.GONE);
            }
            if (item.availableAction.contains("Application")) {
                holder.layoutApplied.setVisibility(View.VISIBLE);
                holder.layoutApplied.setOnClickListener(view -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onFlickRegisClick(Integer.valueOf(holder.itemView.getTag().toString()));
                    }
                });
            } else {
                holder.layoutApplied.setVisibility(View.GONE);
            }
        } else {
            holder.layoutApplied.setVisibility(View.GONE);
            holder.layoutCancel.setVisibility(View.GONE);
            holder.layoutTakeback.setVisibility(View.GONE);
        }
        //クリック処理を設定
        holder.viewItem.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(Integer.valueOf(holder.itemView.getTag().toString()));
            }
        });

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // Hands the row to the swipe library's item manager for this position; closeAllItem asks
        // the same manager to close all rows.
        mItemManger.bind(holder.itemView, position);
        // Applied last on every bind, so each rebind picks up the current isSwipe flag.
        holder.swipeLayout.setSwipeEnabled(isSwipe);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Every position passed here is an adapter position read from the row tag. onChecked receives
     * whether any item is selected and an ArrayList of the Integer ids of every selected item.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onFlickRegisClick(int position);

        void onClickCancelApplication(int position);

        void onClickTakeBackApplication(int position);

        void onChecked(boolean anyExist, ArrayList array);
    }

    /**
     * Marks the item at position with status "applied" and redraws the list; the bind code never
     * reads status, so only callers that read the items see the change.
     */
    public void setCheckbox(int position) {
        mList.get(position).status = "applied";

        notifyDataSetChanged();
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
     * Sets the flag for all rows and requests a full refresh, so bound rows apply it on their next
     * bind.
     */
    public void changeSwipeEnable(boolean isSwipe) {
        this.isSwipe = isSwipe;
        notifyDatasetChanged();
    }

    public void closeAllItem() {
        mItemManger.closeAllItems();
    }

    /**
     * Holds the row's views, looked up once per inflated row so binding does not repeat
     * findViewById.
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
        SwipeLayout swipeLayout;
        View layoutApplied, layoutCancel, layoutTakeback, viewItem;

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
}
