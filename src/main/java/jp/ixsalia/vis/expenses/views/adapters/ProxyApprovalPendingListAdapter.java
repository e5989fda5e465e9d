/*
 * Feeds a swipeable RecyclerView of proxy-approval items. onBindViewHolder fills each row from an
 * ApprovalItem, shows a selection checkbox only when the item's available actions include
 * approval, denial or remand, and reveals one swipe button per recognised action. Selection state
 * lives on the items themselves in their selected flag, so clearSelect, setListData and the
 * checkbox listener all read or write the shared list and then redraw every row with
 * notifyDataSetChanged. Checkbox changes, swipe-button taps and row taps are forwarded to the
 * OnItemClickListener given to setOnItemClickListener. The button and row handlers call that
 * listener without a null check, so it must be set before those views can be tapped.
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
import jp.ixsalia.vis.expenses.dtos.GetProxyApprovalPendingListDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;

import view.beetech.com.swipelayout.SwipeLayout;
import view.beetech.com.swipelayout.adapter.RecyclerSwipeAdapter;

public class ProxyApprovalPendingListAdapter extends RecyclerSwipeAdapter<ProxyApprovalPendingListAdapter.ApprovalViewHolder> {
    /**
     * Action names matched against the strings in an item's available-action list; the first three
     * make a row selectable, and each of the four maps to one swipe button.
     */
    private static final String ACTION_APPROVAL = "Approval";
    private static final String ACTION_DENIAL = "Denial";
    private static final String ACTION_REMAND = "Remand";
    private static final String ACTION_TAKE_BACK = "TakeBack";
    private Context mContext;
    private ArrayList<GetProxyApprovalPendingListDto.ApprovalItem> mList;
    private ArrayList<GetProxyApprovalPendingListDto.FormInfo> mFormInfoList;
    private OnItemClickListener onItemClickListener;
    /**
     * Passed to IconUtil to pick the checkbox and processed icons; nothing in this class assigns
     * it, so it stays 0.
     */
    private int templateFormId = 0;
    /**
     * Caches the row's subviews, looked up once per inflated row so that binding does not search
     * the view hierarchy again.
     */
    class ApprovalViewHolder extends RecyclerView.ViewHolder {
        CheckBox list_item_checkbox;
        ImageView list_item_processed_icon;
        TextView list_item_content;
        TextView list_item_date;
        TextView list_item_deadline;
        TextView list_item_amount;
        TextView list_item_status;
        TextView list_item_application_no;
        TextView list_item_applicant_name;

        TextView list_item_original_save;
        TextView list_item_taxable_type_label;
        TextView list_item_taxable_type;

        View flick_button_approve, flick_button_remand, flick_button_unapprove, flick_button_takeback;
        View swipe_menuYet;

        View viewItem;
        SwipeLayout swipeLayout;

        public ApprovalViewHolder(View itemView) {
            super(itemView);
            list_item_checkbox = itemView.findViewById(R.id.list_item_checkbox);
            list_item_processed_icon = itemView.findViewById(R.id.list_item_processed_icon);
            list_item_content = itemView.findViewById(R.id.list_item_content);
            list_item_date = itemView.findViewById(R.id.list_item_date);
            list_item_deadline = itemView.findViewById(R.id.list_item_deadline);
            list_item_amount = itemView.findViewById(R.id.list_item_amount);
            list_item_status = itemView.findViewById(R.id.list_item_status);
            list_item_application_no = itemView.findViewById(R.id.list_item_appid);
            list_item_applicant_name = itemView.findViewById(R.id.list_item_applicant_name);
            list_item_original_save = itemView.findViewById(R.id.list_item_original_save);
            list_item_taxable_type_label = itemView.findViewById(R.id.list_item_taxable_type_label);
            list_item_taxable_type = itemView.findViewById(R.id.list_item_taxable_type);

            flick_button_approve = itemView.findViewById(R.id.flick_button_approve);
            flick_button_remand = itemView.findViewById(R.id.flick_button_remand);
            flick_button_unapprove = itemView.findViewById(R.id.flick_button_unapprove);
            flick_button_takeback = itemView.findViewById(R.id.flick_button_takeback);
            swipe_menuYet = itemView.findViewById(R.id.swipe_menuYet);

            viewItem = itemView.findViewById(R.id.viewItem);
            swipeLayout = itemView.findViewById(R.id.swipe);
        }
    }

    /**
     * Callbacks receive adapter positions read from the row's tag; onChecked reports whether at
     * least one item is still selected after a checkbox change.
     */
    public interface OnItemClickListener{
        void onChecked(boolean isChecked);
        void onFlick_button_remand(int position);
        void onFlick_button_approve(int position);
        void onFlick_button_unapprove(int position);
        void onFlick_button_takeback(int position);
        void onItemClick(int position);
    }

    public ProxyApprovalPendingListAdapter(Context mContext, ArrayList<GetProxyApprovalPendingListDto.ApprovalItem> mData, ArrayList<GetProxyApprovalPendingListDto.FormInfo> mFormInfoList) {
        this.mList = mData;
        this.mFormInfoList = mFormInfoList;
        this.mContext = mContext;
    }

    /**
     * Unselects the outgoing items before swapping in the new lists, so the old items carry no
     * stale selected flags; clearSelect iterates the current mList, so it must not be null here.
     */
    public void setListData(ArrayList<GetProxyApprovalPendingListDto.ApprovalItem> mData, ArrayList<GetProxyApprovalPendingListDto.FormInfo> mFormInfoList) {
        clearSelect();
        this.mList = mData;
        this.mFormInfoList = mFormInfoList;
        notifyDataSetChanged();
    }

    public ArrayList<GetProxyApprovalPendingListDto.ApprovalItem> getListData() {
        return mList;
    }

    /**
     * Resets the selected flag on every item in place and redraws all rows; an empty list only
     * triggers the redraw.
     */
    public void clearSelect() {
        for (GetProxyApprovalPendingListDto.ApprovalItem item : mList) {
            item.selected = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public ApprovalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout params are set by hand to stretch the row to full
        // width and wrap its height.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_approval, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        ApprovalViewHolder holder = new ApprovalViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ApprovalViewHolder holder, final int position) {
        GetProxyApprovalPendingListDto.ApprovalItem item = mList.get(position);

        // The listeners below read this tag at tap time instead of capturing the bound position,
        // so a recycled holder reports the position it was last bound to.
        holder.itemView.setTag(position);

        String title = item.getTitle();
        holder.list_item_content.setText(title);

        String date = CmnUtil.getDateString(item.getFilingDate(), mContext.getString(R.string.cmn_date_format));
        holder.list_item_date.setText(date);

        // The deadline goes through the overload with an explicit yyyy/MM/dd input pattern, unlike
        // the filing date above.
        date = CmnUtil.getDateString(item.getDeadline(), "yyyy/MM/dd", mContext.getString(R.string.cmn_date_format));
        holder.list_item_deadline.setText(date);

        String amount = CmnUtil.getMoneyFormatYen(item.getAmount());
        holder.list_item_amount.setText(amount);

        holder.list_item_original_save.setText(item.originalSaveName);
        holder.list_item_taxable_type.setText(item.taxableTypeName);
        // The taxable-type label and value are set visible on every bind, so a recycled row never
        // keeps them hidden.
        holder.list_item_taxable_type_label.setVisibility(View.VISIBLE);
        holder.list_item_taxable_type.setVisibility(View.VISIBLE);

        // Example: actions [TakeBack] give no checkbox and a grey processed icon, while [Approval,
        // TakeBack] give a checkbox and the title color; a null action list counts as no actions.
        boolean showCheckBox = item.getAvailableAction() != null && (item.getAvailableAction().contains(ACTION_APPROVAL)
                || item.getAvailableAction().contains(ACTION_DENIAL) || item.getAvailableAction().contains(ACTION_REMAND));

        if (showCheckBox) {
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

        holder.list_item_status.setText(item.getDisplyStatus());
        holder.list_item_application_no.setText(item.getApplicationNo());
        holder.list_item_applicant_name.setText(item.getApplicantName());

        // All four swipe buttons are hidden first and then re-shown from the current item's
        // actions, so buttons from a previously bound item do not linger on a recycled row; an
        // unknown action string matches no case and shows nothing.
        holder.flick_button_approve.setVisibility(View.GONE);
        holder.flick_button_remand.setVisibility(View.GONE);
        holder.flick_button_unapprove.setVisibility(View.GONE);
        holder.flick_button_takeback.setVisibility(View.GONE);
        if (item.getAvailableAction() != null) {
            holder.swipe_menuYet.setVisibility(View.VISIBLE);
            for (String action : item.getAvailableAction()) {
                switch (action) {
                    case ACTION_APPROVAL:
                        holder.flick_button_approve.setVisibility(View.VISIBLE);
                        break;
                    case ACTION_REMAND:
                        holder.flick_button_remand.setVisibility(View.VISIBLE);
                        break;
                    case ACTION_DENIAL:
                        holder.flick_button_unapprove.setVisibility(View.VISIBLE);
                        break;
                    case ACTION_TAKE_BACK:
                        holder.flick_button_takeback.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } else {
            holder.swipe_menuYet.setVisibility(View.GONE);
        }

        // The listener is detached before setChecked so that restoring the stored state on a
        // recycled row does not fire the previous binding's listener and overwrite a selected
        // flag.
        holder.list_item_checkbox.setOnCheckedChangeListener(null);
        holder.list_item_checkbox.setChecked(item.selected);
        if (item.selected) {
            holder.list_item_checkbox.setButtonDrawable(IconUtil.getCheckedIconType2(templateFormId));
        } else {
            holder.list_item_checkbox.setButtonDrawable(IconUtil.getDefaultIconType2(templateFormId));
        }

        holder.list_item_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                if (holder.itemView.getTag() != null) {
                    // The tag is parsed with 0 as the default; the item's selected flag is what
                    // the next bind reads back into the checkbox.
                    mList.get(CmnUtil.parseInt(holder.itemView.getTag().toString(), 0)).selected = isChecked;
                    if (onItemClickListener != null) {
                        // Unchecking scans the whole list for any other selected item so the
                        // caller learns whether anything is still selected; checking can report
                        // true at once.
                        if (!isChecked) {
                            holder.list_item_checkbox.setButtonDrawable(IconUtil.getDefaultIconType2(templateFormId));
                            boolean hasChecked = false;
                            for (GetProxyApprovalPendingListDto.ApprovalItem item1: mList) {
                                if (item1.selected) {
                                    hasChecked = true;
                                    break;
                                }
                            }
                            onItemClickListener.onChecked(hasChecked);
                        } else {
                            holder.list_item_checkbox.setButtonDrawable(IconUtil.getCheckedIconType2(templateFormId));
                            onItemClickListener.onChecked(true);
                        }
                    }
                }
                // Redraws every row so all checkboxes match their flags; any exception from the
                // lookup or the callback is printed and not rethrown.
                notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        // Each swipe button reads the row's tag when tapped and passes that position to its
        // matching callback.
        holder.flick_button_unapprove.setOnClickListener(v -> {
            int count = Integer.valueOf(holder.itemView.getTag().toString());
            onItemClickListener.onFlick_button_unapprove(count);
        });

        holder.flick_button_approve.setOnClickListener(v -> {
            int count = Integer.valueOf(holder.itemView.getTag().toString());
            onItemClickListener.onFlick_button_approve(count);
        });

        holder.flick_button_remand.setOnClickListener(v -> {
            int count = Integer.valueOf(holder.itemView.getTag().toString());
            onItemClickListener.onFlick_button_remand(count);
        });

        holder.flick_button_takeback.setOnClickListener(v -> {
            int count = Integer.valueOf(holder.itemView.getTag().toString());
            onItemClickListener.onFlick_button_takeback(position);
        });

        // A tap on the row body reports the tagged position through onItemClick.
        holder.viewItem.setOnClickListener(v -> {
            int count = Integer.valueOf(holder.itemView.getTag().toString());
            onItemClickListener.onItemClick(count);
        });

        //set show mode.
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        // Hands this row and its position to the item manager inherited from RecyclerSwipeAdapter.
        mItemManger.bind(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Uses no part of position; it only redraws every row.
     */
    public void setCheckbox(int position) {
        notifyDataSetChanged();
    }

    /**
     * Id of the SwipeLayout inside each row, the same R.id.swipe the view holder looks up.
     */
    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    @Override
    public long getItemId(int position) {
        return R.id.viewItem;
    }
}
