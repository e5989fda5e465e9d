/*
 * Shows expenses as swipeable RecyclerView rows and keeps each row's selection in the Expense's
 * own selected flag. When applicationId is -1, a row gets a checkbox whose changes write that flag
 * and tell the toolbar listener whether any row in the list is still selected. Rows with any other
 * applicationId show a processed icon instead. Clicks on the row body and on the icon button go to
 * OnItemClickListener with the position from bind time. The list is held by reference, so
 * setListData and clearSelect change the caller's list and then rebind every row.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Optional;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto.Expense;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;

import view.beetech.com.swipelayout.adapter.RecyclerSwipeAdapter;

/**
 * Rows are laid out with a swipe layout whose id comes from getSwipeLayoutResourceId.
 */
public class ExpenseListAdapter extends RecyclerSwipeAdapter<ExpenseListAdapter.ExpenseViewHolder> {

    /**
     * Held by reference: selection changes made here are visible to whoever passed the list in.
     */
    private ArrayList<GetExpenseListResponseDto.Expense> mList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private OnVisibleToolbarClickListener onToolbarListener;

    /**
     * Each callback receives the adapter position that was current when the row was last bound.
     */
    public interface OnItemClickListener {
        void onApplicationClick(int position);
        void onItemClick(int position);
        void onPersonButtonClick(int position);
    }

    public ExpenseListAdapter(Context c, ArrayList<Expense> list, OnItemClickListener itemClickListener, OnVisibleToolbarClickListener onToolbarListener) {
        mList = list;
        mContext = c;
        onItemClickListener = itemClickListener;
        this.onToolbarListener = onToolbarListener;
    }

    public void setListData(ArrayList<Expense> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public ArrayList<Expense> getListData() {
        return mList;
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * Every row uses the same layout; viewType is not consulted.
     */
    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate the custom cell
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_expense, parent, false);
        ExpenseViewHolder viewHolder = new ExpenseViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder( ExpenseViewHolder holder, final int position) {

        final Expense expense = mList.get(position);
        // Stores the current position on the recycled view so the checkbox listener can find this
        // row's expense even after rebinding.
        holder.itemView.setTag(position);

        // An applicationId of -1 gives a selectable row with a create-style button; any other
        // value gives a processed icon and a detail-style button.
        if (expense.applicationId == -1) {
            holder.mCheckbox.setVisibility(View.VISIBLE);
            holder.mProcessedIcon.setVisibility(View.INVISIBLE);
            holder.mTvSubject.setTextColor(ContextCompat.getColor(mContext, R.color.color_list_title));
            holder.mButtonApplication2.setImageResource(R.drawable.icon_create);
            holder.mButtonApplication2.setBackgroundResource(R.drawable.btn_bg_border);
        } else {
            // checkbox is not set to VISIBLE. Display the processed icon.
            holder.mCheckbox.setVisibility(View.INVISIBLE);
            holder.mProcessedIcon.setVisibility(View.VISIBLE);
            holder.mProcessedIcon.setImageResource(IconUtil.getProcessedCategoryIconType(expense.iconType));
            // Registering a listener makes the icon clickable, so a tap on it is handled here and
            // does not reach the row body listener.
            holder.mProcessedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // consume clicks on the processed icon
                }
            });
            holder.mTvSubject.setTextColor(ContextCompat.getColor(mContext, R.color.colorListText));
            holder.mButtonApplication2.setImageResource(R.drawable.icon_detail);
            holder.mButtonApplication2.setBackgroundResource(R.drawable.btn_bg_border_gray);
        }

        holder.mTvSubject.setText(expense.subject);
        String dateStr = expense.paymentDate;
        holder.mTvDate.setText(dateStr);
        holder.mTvAmount.setText(CmnUtil.getMoneyFormatYen(expense.paymentAmount));
        // The lambda captures this bind's position; a later insert or removal without a rebind
        // leaves it stale.
        holder.mButtonApplication2.setOnClickListener(view -> onItemClickListener.onApplicationClick(position));
        holder.mMainview.setOnClickListener(view -> onItemClickListener.onItemClick(position));

        holder.mCategoryName.setText(expense.categoryName);
        holder.mOriginalSave.setText(mContext.getString(R.string.original_save) + expense.originalSaveName);

        // setChecked can still fire the listener left over from an earlier bind; the drawable
        // lines after it overwrite whatever that listener set, so the icon matches this row's
        // iconType.
        holder.mCheckbox.setChecked(expense.selected);
        if (expense.selected) {
            holder.mCheckbox.setButtonDrawable(IconUtil.getCheckedCategoryIconType(expense.iconType));
        } else {
            holder.mCheckbox.setButtonDrawable(IconUtil.getDefaultCategoryIconType(expense.iconType));
        }
        // A new listener replaces the previous one on each bind, so only one listener per holder
        // is ever attached.
        holder.mCheckbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // The selection flag is written before the null check, so the model stays in step with
            // the checkbox even without an item listener.
            mList.get(CmnUtil.parseInt(holder.itemView.getTag().toString(), 0)).selected = isChecked;

            if (onItemClickListener == null) {
                return;
            }

            // After an uncheck the whole list is scanned: with two rows selected, unchecking one
            // still reports true; unchecking the last reports false.
            if (!isChecked) {
                holder.mCheckbox.setButtonDrawable(IconUtil.getDefaultCategoryIconType(expense.iconType));
                Optional<Expense> result = mList.stream()
                        .filter(x -> x.selected)
                        .findFirst();
                onToolbarListener.onChecked(result.isPresent(), 0);
            } else {
                holder.mCheckbox.setButtonDrawable(IconUtil.getCheckedCategoryIconType(expense.iconType));
                onToolbarListener.onChecked(true, 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Clears every flag and rebinds, which sets each visible checkbox back to its unchecked
     * drawable.
     */
    public void clearSelect() {
        for (Expense expense : mList) {
            expense.selected = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same swipe container id is used for every position.
        return R.id.swipe;
    }

    /**
     * ViewHolder for an Expense
     */
    public class ExpenseViewHolder extends RecyclerView.ViewHolder {
        CheckBox mCheckbox;
        ImageView mProcessedIcon;
        TextView mTvSubject;
        TextView mTvDate;
        TextView mTvAmount;
        TextView mCategoryName;
        ImageButton mButtonApplication2;
        TextView mOriginalSave;
        View mMainview;

        /**
         * Looks up each child view once so binding does not search the hierarchy again.
         */
        public ExpenseViewHolder(View itemView) {
            super(itemView);
            mCheckbox = itemView.findViewById(R.id.list_item_checkbox);
            mProcessedIcon = itemView.findViewById(R.id.list_item_processed_icon);
            mMainview = itemView.findViewById(R.id.expense_list_item);
            mTvSubject = itemView.findViewById(R.id.list_item_content);
            mTvDate = itemView.findViewById(R.id.list_item_date);
            mTvAmount = itemView.findViewById(R.id.list_item_amount);
            mCategoryName = itemView.findViewById(R.id.list_item_category_name);
            mButtonApplication2 = itemView.findViewById(R.id.list_item_icon);
            mOriginalSave = itemView.findViewById(R.id.list_item_original_save);
        }
    }
}
