/*
 * Shows proxy-approved expense applications as swipeable RecyclerView rows, with a click callback
 * that reports the tapped row. The caller supplies the approval items and form info through the
 * constructor or setListData. onBindViewHolder fills each row from its item and picks the icon and
 * text colour by whether any approval action is still available. Swipe open/closed state is
 * handled by the inherited item manager, which uses getSwipeLayoutResourceId to find each row's
 * SwipeLayout. Row selection lives in each item's selected flag, which clearSelect resets.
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
import jp.ixsalia.vis.expenses.dtos.GetProxyApprovedListDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;

import view.beetech.com.swipelayout.SwipeLayout;
import view.beetech.com.swipelayout.adapter.RecyclerSwipeAdapter;

public class ProxyApprovedListAdapter extends RecyclerSwipeAdapter<ProxyApprovedListAdapter.ApprovedViewHolder> {

    /**
     * Must be set through setOnItemClickListener before any row is tapped, because the row click
     * handler calls it without a null check.
     */
    private OnItemClickListener onItemClickListener;
    private Context mContext;
    /**
     * Rows shown by the adapter; getItemCount and clearSelect read it directly, so it must not be
     * null.
     */
    private ArrayList<GetProxyApprovedListDto.ApprovalItem> mList;
    private ArrayList<GetProxyApprovedListDto.FormInfo> mFormInfoList;
    private int templateFormId = 0;
    /**
     * Action names looked for in an item's available actions; if any one is present, the row is
     * drawn as still actionable.
     */
    private final static String ACTION_APPROVAL = "Approval", ACTION_DENIAL = "Denial",
            ACTION_REMAND = "Remand", ACTION_TAKE_BACK = "TakeBack";

    public ProxyApprovedListAdapter(Context context, ArrayList<GetProxyApprovedListDto.ApprovalItem> list,
                                    ArrayList<GetProxyApprovedListDto.FormInfo> formInfoList) {
        this.mList = list;
        this.mFormInfoList = formInfoList;
        this.mContext = context;
    }

    public void setListData(ArrayList<GetProxyApprovedListDto.ApprovalItem> list,
                            ArrayList<GetProxyApprovedListDto.FormInfo> formInfoList) {
        // Runs before the lists are replaced, so the selected flags are cleared on the outgoing
        // items, not the new ones.
        clearSelect();
        this.mList = list;
        this.mFormInfoList = formInfoList;
        notifyDatasetChanged();
    }

    public ArrayList<GetProxyApprovedListDto.ApprovalItem> getListData() {
        return mList;
    }

    /**
     * Sets selected to false on every item in the current list and then redraws all rows.
     */
    public void clearSelect() {
        for (GetProxyApprovedListDto.ApprovalItem item : mList) {
            item.selected = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public ApprovedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, which drops the layout's root parameters, so the
        // next line sets full width and content height explicitly.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_approval, null);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ApprovedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ApprovedViewHolder holder, int position) {
        final GetProxyApprovedListDto.ApprovalItem item = mList.get(position);
        // The row's current position is stored on the view, and the click handler below reads it
        // back. A recycled holder therefore always reports the position it was last bound to.
        holder.itemView.setTag(position);

        //--- Title
        holder.list_item_content.setText(item.getTitle());

        //--- 申請日
        String filingDate = CmnUtil.getDateString(item.getFilingDate(), mContext.getString(R.string.cmn_date_format));
        holder.list_item_date.setText(filingDate);

        // The deadline is hidden with INVISIBLE rather than GONE, so it still takes up its space
        // in the row layout.
        holder.list_item_deadline.setVisibility(View.INVISIBLE);

        holder.list_item_amount.setText(CmnUtil.getMoneyFormatYen(item.getAmount()));
        holder.list_item_original_save.setText(item.originalSaveName);

        // チェックボックス表示

        holder.list_item_checkbox.setVisibility(View.INVISIBLE);

        // If the item offers any of Approval, Denial, Remand or TakeBack, it gets the default icon
        // and the normal title colour. Otherwise it gets the processed icon and grey text.
        if (item.getAvailableAction().contains(ACTION_APPROVAL) || item.getAvailableAction().contains(ACTION_DENIAL) ||
                item.getAvailableAction().contains(ACTION_REMAND) || item.getAvailableAction().contains(ACTION_TAKE_BACK)) {
            holder.list_item_processed_icon.setImageResource(IconUtil.getDefaultIconType2(templateFormId));
            int x = ContextCompat.getColor(mContext, R.color.color_list_title);
            holder.list_item_content.setTextColor(x);
            holder.list_item_status.setTextColor(x);
        } else {
            holder.list_item_processed_icon.setImageResource(IconUtil.getProcessedIconType2(templateFormId));
            holder.list_item_processed_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            int x = ContextCompat.getColor(mContext, R.color.colorTitleGrayLabel);
            holder.list_item_content.setTextColor(x);
            holder.list_item_status.setTextColor(x);
        }
        holder.list_item_status.setText(item.getDisplyStatus());
        holder.list_item_application_no.setText(item.getApplicationNo());
        holder.list_item_applicant_name.setText(item.getApplicantName());

        //--- Swipe ボタン
        holder.flick_button_approve.setVisibility(View.GONE);
        holder.flick_button_remand.setVisibility(View.GONE);
        holder.flick_button_unapprove.setVisibility(View.GONE);
        holder.flick_button_takeback.setVisibility(View.GONE);

        holder.viewItem.setOnClickListener(view -> {

            // The position is parsed from the tag's text form. This works because the tag is
            // always the Integer set at the top of this method.
            int position1 = Integer.valueOf(holder.itemView.getTag().toString());
            onItemClickListener.onItemClick(position1);
        });

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // Hands the row to the inherited swipe item manager with its position, which is how
        // closeAllItem can later close it.
        mItemManger.bind(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setCheckbox(int position) {
        notifyDataSetChanged();
    }

    /**
     * Closes every swipe row that is open through the inherited item manager.
     */
    public void closeAllItem() {

        mItemManger.closeAllItems();

    }

    @Override
    public long getItemId(int position) {
        return 2131297013L;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe base adapter which child view in each row is the SwipeLayout.
        return R.id.swipe;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onChecked(boolean isChecked);
    }

    /**
     * Finds each row's child views once, when the holder is created, so binding only sets their
     * values.
     */
    class ApprovedViewHolder extends RecyclerView.ViewHolder {
        CheckBox list_item_checkbox;
        ImageView list_item_processed_icon;
        TextView list_item_content;
        TextView list_item_date;
        TextView list_item_deadline;
        TextView list_item_amount;
        TextView list_item_status;
        TextView list_item_original_save;
        TextView list_item_application_no;
        TextView list_item_applicant_name;
        View flick_button_approve;
        View flick_button_remand;
        View flick_button_unapprove;
        View flick_button_takeback;
        View swipe_menuYet;
        View viewItem;
        SwipeLayout swipeLayout;

        public ApprovedViewHolder(View itemView) {
            super(itemView);
            list_item_checkbox = itemView.findViewById(R.id.list_item_checkbox);
            list_item_processed_icon = itemView.findViewById(R.id.list_item_processed_icon);
            list_item_content = itemView.findViewById(R.id.list_item_content);
            list_item_date = itemView.findViewById(R.id.list_item_date);
            list_item_deadline = itemView.findViewById(R.id.list_item_deadline);
            list_item_amount = itemView.findViewById(R.id.list_item_amount);
            list_item_status = itemView.findViewById(R.id.list_item_status);
            list_item_application_no = itemView.findViewById(R.id.list_item_appid);
            list_item_original_save = itemView.findViewById(R.id.list_item_original_save);
            list_item_applicant_name = itemView.findViewById(R.id.list_item_applicant_name);
            flick_button_approve = itemView.findViewById(R.id.flick_button_approve);
            flick_button_remand = itemView.findViewById(R.id.flick_button_remand);
            flick_button_unapprove = itemView.findViewById(R.id.flick_button_unapprove);
            flick_button_takeback = itemView.findViewById(R.id.flick_button_takeback);
            swipe_menuYet = itemView.findViewById(R.id.swipe_menuYet);
            viewItem = itemView.findViewById(R.id.viewItem);
            swipeLayout = itemView.findViewById(R.id.swipe);
        }
    }
}
