/*
 * Binds pending-approval items into swipeable RecyclerView rows, each with a selection checkbox
 * and a swipe menu whose buttons follow the item's availableAction strings. During binding the
 * row's adapter position is stored as the item view's tag. The click and check handlers read that
 * tag back to find the item and report it to the registered OnItemClickListener. Checkbox changes
 * write the item's selected flag into the shared list and report through onChecked whether any row
 * is still selected. setListData and clearSelect reset those flags, and each row is handed to the
 * inherited swipe item manager with its position.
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
import jp.ixsalia.vis.expenses.dtos.GetApprovalPendingListDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;

import view.beetech.com.swipelayout.SwipeLayout;
import view.beetech.com.swipelayout.adapter.RecyclerSwipeAdapter;

/**
 * 承認待ち 一覧表示 アダプタ
 */
public class ApprovalPendingListAdapter extends RecyclerSwipeAdapter<ApprovalPendingListAdapter.ApprovalViewHolder> {

    /**
     * These strings are matched against item.availableAction. Approval, Denial or Remand marks a
     * row as still awaiting action, while TakeBack only adds its own swipe button.
     */
    static private final String ACTION_APPROVAL="Approval"; // 承認
    static private final String ACTION_DENIAL="Denial"; // 否認
    static private final String ACTION_REMAND="Remand"; // 差戻
    static private final String ACTION_TAKE_BACK="TakeBack"; // 取戻


    private Context mContext;
    /**
     * Rows are read from this list by position, the checkbox handler writes selected flags back
     * into it, and getListData hands out this same list.
     */
    private ArrayList<GetApprovalPendingListDto.ProxyItem> mList;
    private ArrayList<GetApprovalPendingListDto.FormInfo> mFormInfoList;

    /**
     * Set this before rows can be tapped: the checkbox handler checks it for null, but the swipe
     * button and row handlers call it directly.
     */
    private OnItemClickListener onItemClickListener;

    // IconUtil用の申請書ID
    private int templateFormId = 0;

    /**
     * The lists are kept as given and read on every bind; list must be non-null because
     * getItemCount and clearSelect use it directly.
     */
    public ApprovalPendingListAdapter(Context context, ArrayList<GetApprovalPendingListDto.ProxyItem> list, ArrayList<GetApprovalPendingListDto.FormInfo> formInfoList) {
        this.mList = list;
        this.mFormInfoList=formInfoList;
        this.mContext = context;
    }


    /**
     * データ入れ替え
     */
    public void setListData(ArrayList<GetApprovalPendingListDto.ProxyItem> list,ArrayList<GetApprovalPendingListDto.FormInfo> formInfoList) {
        // 注意！ 選択をクリアしてから、データ入れ替えること
        clearSelect();

        // clearSelect works on the current mList, so calling it after this swap would reset the
        // incoming items instead of the outgoing ones.
        this.mList = list;
        this.mFormInfoList=formInfoList;

        // Rebinding every row renews the position tags for the new list.
        notifyDataSetChanged();
    }

    /**
     * データ取得
     */
    public ArrayList<GetApprovalPendingListDto.ProxyItem> getListData() {
        // Returns the live list rather than a copy, so callers can read the selected flags the
        // checkboxes set.
        return mList;
    }

    @Override
    public ApprovalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so its layout params are set by hand to fill the
        // width and wrap the height.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_approval, null);
        v.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ApprovalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ApprovalViewHolder holder, int position) {

        final GetApprovalPendingListDto.ProxyItem item = mList.get(position);

        // Every listener below reads this tag back, so it is refreshed on each bind of a recycled
        // view; without that, a handler would act on the row the view showed earlier.
        holder.itemView.setTag(position);

        // 件名
        holder.list_item_content.setText(item.title);

        // 日付
        String date= CmnUtil.getDateString(item.filingDate,mContext.getString(R.string.cmn_date_format));
        holder.list_item_date.setText(date);

        // 締切日
        String deadline= CmnUtil.getDateString(item.deadline,mContext.getString(R.string.cmn_date_format));
        holder.list_item_deadline.setText(deadline);


        // 金額
        holder.list_item_amount.setText(CmnUtil.getMoneyFormatYen(item.amount));

        // 原本保存先
        holder.list_item_original_save.setText(item.originalSaveName);

        // 課税区分
        holder.list_item_taxable_type.setText(item.taxableTypeName);

        // 課税区分ラベル・項目を表示
        holder.list_item_taxable_type_label.setVisibility(View.VISIBLE);
        // Visibility is set explicitly because a recycled view keeps whatever state an earlier
        // bind left.
        holder.list_item_taxable_type.setVisibility(View.VISIBLE);

        // 承認待ちか否か？
        boolean isApprovalPending=(item.availableAction != null && (
                (item.availableAction.contains(ACTION_APPROVAL))
                ||(item.availableAction.contains(ACTION_DENIAL))
                ||(item.availableAction.contains(ACTION_REMAND))
        ));

        // A row counts as pending only when availableAction contains Approval, Denial or Remand. A
        // null list, or one such as [TakeBack], hides the checkbox and shows the processed icon
        // and gray text, while the take-back swipe button is still shown further down.
        if (!isApprovalPending) {
            // チェックボックス非表示
            holder.list_item_checkbox.setVisibility(View.INVISIBLE);

            // 処理済みアイコンを表示
            holder.list_item_processed_icon.setVisibility(View.VISIBLE);
            holder.list_item_processed_icon.setImageResource(
                    IconUtil.getProcessedIconType2(templateFormId));
            // Setting a listener makes the icon clickable, so taps on it are consumed there and do
            // not pass to views beneath it.
            holder.list_item_processed_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 処理済アイコン押下時の処理は一応、空にしておく
                }
            });


            // テキストカラーを変更
            int textColor = ContextCompat.getColor(mContext, R.color.colorTitleGrayLabel);
            // Both branches set the text colors, so a reused view never keeps the gray of a
            // processed row.
            holder.list_item_content.setTextColor(textColor);
            holder.list_item_status.setTextColor(textColor);

        } else {
            // 未処理・チェック有効化
            holder.list_item_checkbox.setVisibility(View.VISIBLE);
            // 処理済アイコン非表示
            holder.list_item_processed_icon.setVisibility(View.INVISIBLE);

            // テキストカラーを変更
            int textColor = ContextCompat.getColor(mContext, R.color.color_list_title);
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
        // All four buttons are hidden first and only those named in availableAction are shown
        // again, so a reused row cannot keep a button from an earlier item.
        holder.flick_button_remand.setVisibility(View.GONE);
        holder.flick_button_unapprove.setVisibility(View.GONE);
        holder.flick_button_takeback.setVisibility(View.GONE);
        // A null availableAction hides the whole swipe menu; an empty list keeps the menu visible
        // with every button hidden.
        if (item.availableAction!=null) {
            holder.swipe_menuYet.setVisibility(View.VISIBLE);

            // 利用可能なスワイプメニュー表示
            for (String action : item.availableAction) {
                // Strings other than the four known actions are ignored, and a duplicate only sets
                // the same visibility again.
                switch (action) {
                    case ACTION_TAKE_BACK:
                        // 取戻
                        holder.flick_button_takeback.setVisibility(View.VISIBLE);
                        break;

                    case ACTION_APPROVAL:
                        // 承認
                        holder.flick_button_approve.setVisibility(View.VISIBLE);
                        break;

                    case ACTION_DENIAL:
                        // 否認
                        holder.flick_button_unapprove.setVisibility(View.VISIBLE);
                        break;

                    case ACTION_REMAND:
                        // 差戻し
                        holder.flick_button_remand.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        }
        else{
            // 処理されたら全て、空なので
            // メニュー非表示
            holder.swipe_menuYet.setVisibility(View.GONE);
        }


        // Checkbox状態に反映
        holder.list_item_checkbox.setOnCheckedChangeListener(null);
        // The listener is detached just before this, so setChecked during binding does not fire
        // the handler, write the flag back or trigger a refresh.
        holder.list_item_checkbox.setChecked(item.selected);
        if(item.selected) {
            // 選択時アイコン
            holder.list_item_checkbox.setButtonDrawable(IconUtil.getCheckedIconType2(templateFormId));
        } else {
            // 未選択時アイコン
            holder.list_item_checkbox.setButtonDrawable(IconUtil.getDefaultIconType2(templateFormId));
        }

        // チェックボックス制御
        holder.list_item_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                // With no tag the flag is not written, but the list is still refreshed below.
                if (holder.itemView.getTag() != null) {
                    // セットしとかないと次の行で上書きされます
                    mList.get(CmnUtil.parseInt(holder.itemView.getTag().toString(), 0)).selected = isChecked;

                    if (onItemClickListener != null) {
                        if (!isChecked) {
                            //画像を反映
                            holder.list_item_checkbox.setButtonDrawable(
                                    IconUtil.getDefaultIconType2(templateFormId));

                            // On uncheck the whole list is scanned, so onChecked(false) is sent
                            // only when no row is left selected; for example, with rows 2 and 5
                            // checked, unchecking 5 still reports true.
                            boolean anySelected = false;
                            for (GetApprovalPendingListDto.ProxyItem item1 : mList) {
                                if (item1.selected) {
                                    anySelected = true;
                                    break;
                                }
                            }
                            onItemClickListener.onChecked(anySelected);
                        } else {
                            //画像を反映
                            holder.list_item_checkbox.setButtonDrawable(
                                    IconUtil.getCheckedIconType2(templateFormId));
                            // Checking a row means at least one is selected, so no scan is needed.
                            onItemClickListener.onChecked(true);
                        }
                    }
                }
                // Rebinding all rows redraws each checkbox and its icon from the stored flags.
                notifyDataSetChanged();

            } catch (Exception ex) {
                // Any exception in the handler is printed and swallowed, and the checkbox keeps
                // the state the user gave it.
                ex.printStackTrace();
            }
        });


        // スワイプメニュー「否認」押下
        holder.flick_button_unapprove.setOnClickListener(v ->  {
            // The position is read from the tag at click time, so the listener receives the row
            // this view shows when it is tapped.
            int position2 = Integer.valueOf(holder.itemView.getTag().toString());
            onItemClickListener.onFlick_button_unapprove(position2);
        });

        // スワイプメニュー「承認」押下
        holder.flick_button_approve.setOnClickListener(v ->  {
            int position2 = Integer.valueOf(holder.itemView.getTag().toString());
            onItemClickListener.onFlick_button_approve(position2);
        });

        // スワイプメニュー「差戻し」押下
        holder.flick_button_remand.setOnClickListener(v ->  {
            int position2 = Integer.valueOf(holder.itemView.getTag().toString());
            onItemClickListener.onFlick_button_remand(position2);
        });

        // スワイプメニュー「取戻」押下
        holder.flick_button_takeback.setOnClickListener(v ->  {
            int position2 = Integer.valueOf(holder.itemView.getTag().toString());
            onItemClickListener.onFlick_button_takeback(position);
        });

        // 行押下
        holder.viewItem.setOnClickListener(v -> {
            int position2 = Integer.valueOf(holder.itemView.getTag().toString());
            onItemClickListener.onItemClick(position2);
        });

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        // Hands the row and its position to the inherited swipe item manager;
        // getSwipeLayoutResourceId names the layout it uses.
        mItemManger.bind(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from mList, so a null list throws here.
        return mList.size();
    }

    /**
     * Looks up every row view once when the holder is created, so each bind reuses the references;
     * the application number is shown in the view with id list_item_appid.
     */
    class ApprovalViewHolder extends RecyclerView.ViewHolder {

        CheckBox list_item_checkbox;
        ImageView list_item_processed_icon;
        TextView list_item_content;
        TextView list_item_date;
        TextView list_item_deadline;
        TextView list_item_amount;
        TextView list_item_original_save;
        TextView list_item_taxable_type_label;
        TextView list_item_taxable_type;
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
            list_item_taxable_type_label = v.findViewById(R.id.list_item_taxable_type_label);
            list_item_taxable_type = v.findViewById(R.id.list_item_taxable_type);

            flick_button_approve = v.findViewById(R.id.flick_button_approve);
            flick_button_remand = v.findViewById(R.id.flick_button_remand);
            flick_button_unapprove = v.findViewById(R.id.flick_button_unapprove);
            flick_button_takeback = v.findViewById(R.id.flick_button_takeback);

            swipe_menuYet = v.findViewById(R.id.swipe_menuYet);

            viewItem = v.findViewById(R.id.viewItem);

            swipeLayout = v.findViewById(R.id.swipe);
        }
    }

    /**
     * Each position passed here comes from the row's tag, and onChecked reports whether any row is
     * selected after a checkbox change.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onFlick_button_unapprove(int position);

        void onFlick_button_approve(int position);

        void onFlick_button_remand(int position);

        void onFlick_button_takeback(int position);

        void onChecked(boolean isSelected);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }


    /**
     * 選択をクリア
     */
    public void clearSelect() {
        // Resets the flag on every item in the current list, then redraws the rows so their
        // checkboxes show unchecked.
        for (GetApprovalPendingListDto.ProxyItem item : mList) {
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
