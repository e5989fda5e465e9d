/*
 * Shows approved items in the same swipeable row layout as the pending list, but without selection
 * or actions: the checkbox and deadline are hidden and all four swipe buttons are hidden on every
 * bind. A row is drawn in gray with the processed icon when its availableAction holds none of
 * Approval, Denial, Remand or TakeBack. Any other row keeps the normal title color and the default
 * icon. The row position is stored as the view tag and read back when a row is tapped, then passed
 * to the registered OnItemClickListener.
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
import jp.ixsalia.vis.expenses.dtos.GetApprovedListDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;

import view.beetech.com.swipelayout.SwipeLayout;
import view.beetech.com.swipelayout.adapter.RecyclerSwipeAdapter;

/**
 * 承認済み 一覧表示 アダプタ
 */
public class ApprovedListAdapter extends RecyclerSwipeAdapter<ApprovedListAdapter.ApprovalViewHolder> {

    /**
     * Used only to test availableAction; here TakeBack also keeps a row in the active style,
     * unlike in the pending list.
     */
    static private final String ACTION_APPROVAL="Approval"; // 承認
    static private final String ACTION_DENIAL="Denial"; // 否認
    static private final String ACTION_REMAND="Remand"; // 差戻
    static private final String ACTION_TAKE_BACK="TakeBack"; // 取戻


    private Context mContext;
    /**
     * Read by position on every bind, and getListData hands out this same list.
     */
    private ArrayList<GetApprovedListDto.ProxyItem> mList;
    private ArrayList<GetApprovedListDto.FormInfo> mFormInfoList;

    /**
     * Must be set before rows can be tapped, because the row handler calls it without a null
     * check.
     */
    private OnItemClickListener onItemClickListener;

    // IconUtil用の申請書ID
    private int templateFormId = 0;

    /**
     * list must be non-null, since getItemCount and clearSelect use it directly.
     */
    public ApprovedListAdapter(Context context, ArrayList<GetApprovedListDto.ProxyItem> list, ArrayList<GetApprovedListDto.FormInfo> formInfoList) {
        this.mList = list;
        this.mFormInfoList=formInfoList;
        this.mContext = context;
    }


    /**
     * データ入れ替え
     */
    public void setListData(ArrayList<GetApprovedListDto.ProxyItem> list, ArrayList<GetApprovedListDto.FormInfo> formInfoList) {
        // 注意！ 選択をクリアしてから、データ入れ替えること
        clearSelect();

        // clearSelect works on the current mList, so it must run before this swap to reset the
        // outgoing items.
        this.mList = list;
        this.mFormInfoList=formInfoList;

        notifyDataSetChanged();
    }

    /**
     * データ取得
     */
    public ArrayList<GetApprovedListDto.ProxyItem> getListData() {
        // Returns the live list rather than a copy.
        return mList;
    }

    @Override
    public ApprovalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params are set by hand, as in the pending list.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_approval, null);
        v.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ApprovalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ApprovalViewHolder holder, int position) {

        final GetApprovedListDto.ProxyItem item = mList.get(position);

        // The row handler reads this tag back, so it is refreshed on each bind of a recycled view.
        holder.itemView.setTag(position);

        // 件名
        holder.list_item_content.setText(item.title);

        // 日付
        String date= CmnUtil.getDateString(item.filingDate,mContext.getString(R.string.cmn_date_format));
        holder.list_item_date.setText(date);

        // 締切日は非表示
        holder.list_item_deadline.setVisibility(View.INVISIBLE);


        // 金額
        holder.list_item_amount.setText(CmnUtil.getMoneyFormatYen(item.amount));

        // 原本保存先
        holder.list_item_original_save.setText(item.originalSaveName);

        // Checkboxを非表示
        holder.list_item_checkbox.setVisibility(View.INVISIBLE);

        // 承認待ちか否か？
        boolean isApprovalPending=(
                (item.availableAction.contains(ACTION_APPROVAL))
                ||(item.availableAction.contains(ACTION_DENIAL))
                ||(item.availableAction.contains(ACTION_REMAND))
        );

        // availableAction is read without a null check, so it must be non-null here. For example,
        // [TakeBack] gets the default icon and normal colors, while an empty list gets the
        // processed icon and gray text.
        if (!isApprovalPending&&!item.availableAction.contains(ACTION_TAKE_BACK)) {
            // 処理済アイコンを表示
            holder.list_item_processed_icon.setImageResource(
                    IconUtil.getProcessedIconType2(templateFormId));
            // Setting a listener makes the icon clickable, so taps on it are consumed there.
            holder.list_item_processed_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 処理済アイコン押下時の処理は一応、空にしておく
                }
            });

            // テキストカラーを変更
            int textColor= ContextCompat.getColor(mContext,R.color.colorTitleGrayLabel);
            // Both branches set the colors, so a reused view never keeps the gray of a processed
            // row.
            holder.list_item_content.setTextColor(textColor);
            holder.list_item_status.setTextColor(textColor);

        } else {
            // 未処理アイコンを表示
            holder.list_item_processed_icon.setImageResource(IconUtil
                    .getDefaultIconType2(templateFormId));

            // テキストカラーを変更
            int textColor=ContextCompat.getColor(mContext,R.color.color_list_title);
            holder.list_item_content.setTextColor(textColor);
            holder.list_item_status.setTextColor(textColor);
        }


        // 表示ステータス文字列
        holder.list_item_status.setText(item.displayStatus);

        // ワークフロー番号
        holder.list_item_application_no.setText(item.applicationNo);

        // 申請者名
        holder.list_item_applicant_name.setText(item.applicantName);


        // メニュー項目
        holder.flick_button_approve.setVisibility(View.GONE);
        // The four swipe buttons are hidden on every bind, and swipe_menuYet's visibility is not
        // changed here.
        holder.flick_button_remand.setVisibility(View.GONE);
        holder.flick_button_unapprove.setVisibility(View.GONE);
        holder.flick_button_takeback.setVisibility(View.GONE);

        // 行押下
        holder.viewItem.setOnClickListener(v -> {
            // The tag is read at click time, so the listener receives the row this view currently
            // shows.
            int position2 = Integer.valueOf(holder.itemView.getTag().toString());
            onItemClickListener.onItemClick(position2);
        });

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        // Hands the row and its position to the inherited swipe item manager.
        mItemManger.bind(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from mList, so a null list throws here.
        return mList.size();
    }

    /**
     * Holds the same views as the pending holder, except for the taxable-type label and value.
     */
    class ApprovalViewHolder extends RecyclerView.ViewHolder {

        CheckBox list_item_checkbox;
        ImageView list_item_processed_icon;
        TextView list_item_content;
        TextView list_item_date;
        TextView list_item_deadline;
        TextView list_item_amount;
        TextView list_item_original_save;
        TextView list_item_status;
        TextView list_item_application_no;
        TextView list_item_applicant_name;

        View flick_button_approve;
        View flick_button_remand;
        View flick_button_unapprove;
        View flick_button_takeback;

        View swipe_menuYet;

        View viewItem;

        SwipeLayout swipeLayout;

        public ApprovalViewHolder(View v) {
            super(v);


            list_item_checkbox = v.findViewById(R.id.list_item_checkbox);
            list_item_processed_icon = v.findViewById(R.id.list_item_processed_icon);
            list_item_content = v.findViewById(R.id.list_item_content);
            list_item_date = v.findViewById(R.id.list_item_date);
            list_item_deadline = v.findViewById(R.id.list_item_deadline);
            list_item_amount = v.findViewById(R.id.list_item_amount);
            list_item_status = v.findViewById(R.id.list_item_status);
            list_item_application_no = v.findViewById(R.id.list_item_appid);
            list_item_applicant_name = v.findViewById(R.id.list_item_applicant_name);
            list_item_original_save = v.findViewById(R.id.list_item_original_save);

            flick_button_approve = v.findViewById(R.id.flick_button_approve);
            flick_button_remand = v.findViewById(R.id.flick_button_remand);
            flick_button_unapprove = v.findViewById(R.id.flick_button_unapprove);
            flick_button_takeback = v.findViewById(R.id.flick_button_takeback);

            swipe_menuYet = v.findViewById(R.id.swipe_menuYet);

            viewItem = v.findViewById(R.id.viewItem);

            swipeLayout = v.findViewById(R.id.swipe);
        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the adapter position of a tapped row, taken from its tag.
         */
        void onItemClick(int position);

        void onChecked(boolean isSelected);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }


    /**
     * 選択をクリア
     */
    public void clearSelect() {
        // Resets every flag in the current list and redraws the rows.
        for (GetApprovedListDto.ProxyItem item : mList) {
            item.selected = false;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position uses the same id as the holder's swipeLayout.
        return R.id.swipe;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
}
