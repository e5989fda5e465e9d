/*
 * Lets the user pick expenses in a RecyclerView list, up to a limit. The count so far is the
 * selectedCount given at construction or in setListData, plus the rows whose selected flag is set.
 * An unchecked box cannot be checked once that count reaches maxCount. Each toggle goes through
 * toggleCheckbox. It updates the row's flag and itemStateArray, gathers the ids of all selected
 * rows and passes them to the listener. bind uses itemStateArray to put back each recycled
 * checkbox's state.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto.Expense;
import jp.ixsalia.vis.expenses.utils.CmnUtil;

public class ExpensesListApplicationAdapter extends RecyclerView.Adapter<ExpensesListApplicationAdapter.ApplicationViewHolder> {

    private ArrayList<GetExpenseListResponseDto.Expense> mList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    /**
     * Upper limit on the total selection count, including selectedCount.
     */
    private int maxCount;
    /**
     * Selections made outside this list, added to the in-list count when checking the limit.
     */
    private int selectedCount;
    /**
     * Checked state by position, used only to restore checkboxes on rebind; positions never
     * toggled read as false.
     */
    private SparseBooleanArray itemStateArray = new SparseBooleanArray();

    public interface OnItemClickListener {
        void onChecked(boolean result, ArrayList list);
    }

    public ExpensesListApplicationAdapter(Context c, ArrayList<Expense> list, int maxCount, int selectedCount) {
        mList = list;
        mContext = c;
        this.maxCount = maxCount;
        this.selectedCount = selectedCount;
    }

    /**
     * Clears the saved checkbox states, because positions in the new list refer to different
     * items.
     */
    public void setListData(ArrayList<Expense> list, int selected) {
        mList = list;
        selectedCount = selected;
        itemStateArray.clear();
        notifyDataSetChanged();
    }

    public ArrayList<Expense> getListData() {
        return mList;
    }

    /**
     * Appends without clearing itemStateArray, so saved states for the existing positions stay
     * valid.
     */
    public void addListItem(ArrayList<Expense> addItems) {
        mList.addAll(addItems);
        notifyDataSetChanged();
    }

    @Override
    public ApplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate the custom cell
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_expense_dialog, parent, false);
        ApplicationViewHolder viewHolder = new ApplicationViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ApplicationViewHolder holder, int position) {

        // bind using the holder's absolute adapter position
        position = holder.getAbsoluteAdapterPosition();

        final int finalPosition = position;
        Expense expense = mList.get(finalPosition);

        String dateStr = expense.paymentDate;

        holder.list_item_content.setText(expense.subject);
        holder.list_item_date.setText(dateStr);
        holder.list_item_amount.setText(CmnUtil.getMoneyFormatYen(expense.paymentAmount));
        holder.list_item_category.setText(expense.categoryName);
        holder.list_item_original_save.setText(mContext.getString(R.string.original_save) + expense.originalSaveName);

        holder.list_item_checkbox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming the touch keeps an unchecked box from toggling at the limit: with
                // maxCount 3, selectedCount 2 and one row selected, the count is 3 and the tap is
                // blocked.
                if (!holder.list_item_checkbox.isChecked() && getCurrentSelectCount() >= maxCount) {
                    // Disable checkbox
                    return true;
                }
                // If return false, checked event is done.
                return false;
            }
        });
        holder.list_item_checkbox.setOnCheckedChangeListener((compoundButton, isChecked) -> toggleCheckbox(holder, finalPosition));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.list_item_checkbox.isChecked() && getCurrentSelectCount() >= maxCount) {
                    // Disable checkbox
                    return;
                }

                holder.list_item_checkbox.setChecked(!holder.list_item_checkbox.isChecked());

                toggleCheckbox(holder, finalPosition);
            }
        });

        // The checked-change listener is already attached, so when this changes the recycled box's
        // state it also runs toggleCheckbox for this position.
        holder.bind(finalPosition);
    }

    private int getCurrentSelectCount() {
        // A long stream count is cast to int and added to the selections made outside this list.
        return (int) (mList.stream().filter(x -> x.selected).count() + selectedCount);
    }

    private void toggleCheckbox(final ApplicationViewHolder holder, int position) {
        // Any exception here is printed and dropped, and any steps after it in the branch are
        // skipped.
        try
        {
            if (holder.list_item_checkbox.isChecked()) {
                mList.get(position).selected = true;
                // The raw list holds the id field of every selected row, in list order.
                ArrayList arrlist = new ArrayList();
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).selected)
                        arrlist.add(mList.get(i).id);
                }
                onItemClickListener.onChecked(true, arrlist);
                itemStateArray.put(position, true);
            } else {
                mList.get(position).selected = false;
                ArrayList arrlist = new ArrayList();
                // True only if at least one row is still selected after this uncheck.
                boolean result = false;
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).selected) {
                        arrlist.add(mList.get(i).id);
                        result = true;
                    }
                }
                itemStateArray.put(position, false);
                onItemClickListener.onChecked(result, arrlist);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ApplicationViewHolder extends RecyclerView.ViewHolder {
        CheckBox list_item_checkbox;
        TextView list_item_content;
        TextView list_item_date;
        TextView list_item_amount;
        TextView list_item_category;
        TextView list_item_original_save;
        TextView list_item_status;
        View viewItem;

        public ApplicationViewHolder(View itemView) {
            super(itemView);
            list_item_checkbox = itemView.findViewById(R.id.list_item_checkbox);
            list_item_content = itemView.findViewById(R.id.list_item_content);
            list_item_date = itemView.findViewById(R.id.list_item_date);
            list_item_amount = itemView.findViewById(R.id.list_item_amount);
            list_item_category = itemView.findViewById(R.id.list_item_category_name);
            list_item_original_save = itemView.findViewById(R.id.list_item_original_save);
        }

        /**
         * setChecked only fires the listener when the state actually changes.
         */
        void bind(int position) {
            if (!itemStateArray.get(position, false)) {
                this.list_item_checkbox.setChecked(false);
            } else {
                this.list_item_checkbox.setChecked(true);
            }
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
