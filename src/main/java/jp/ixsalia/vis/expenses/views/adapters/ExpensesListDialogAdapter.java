/*
 * Fills a list dialog with expense rows, each showing date, subject, yen amount and a checkbox
 * that mirrors the record's selected field. Toggling a checkbox updates that record, then scans
 * the records to collect every selected one. That list is passed to the registered
 * OnItemClickListener with a flag for whether anything is selected. mIdMap maps each record to its
 * index and supplies both the stable item ids and the scan bound. Results depend on its size
 * matching the list given to the constructor.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;

public class ExpensesListDialogAdapter extends ArrayAdapter<GetExpenseListResponseDto.Expense> {
    private OnItemClickListener onItemClickListener;
    /**
     * Returned by getItemId for positions outside the mapped range.
     */
    final int INVALID_ID = -1;
    private ArrayList<Integer> mListID = new ArrayList<>();
    LayoutInflater lInflater;
    private List<GetExpenseListResponseDto.Expense> mListExpense;
    /**
     * Record-to-index map; lookups rely on the Expense type's equals and hashCode, as with any
     * HashMap key.
     */
    HashMap<GetExpenseListResponseDto.Expense, Integer> mIdMap = new HashMap<>();
    Context ctx;

    public interface OnItemClickListener {
        void onChecked(boolean hasChecked, ArrayList listSelected);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public ExpensesListDialogAdapter(Context context, int textViewResourceId, List<GetExpenseListResponseDto.Expense> objects) {
        super(context, textViewResourceId, objects);
        this.mListExpense = new ArrayList<>();
        lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ctx = context;
        // Indexes each record by its starting position so getItemId can hand out stable ids.
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i);
        }
        mListExpense = objects;
    }

    public static final String PREFS_NAME = "com.example.appprefs";
    public static final String PREFS_THEME = "theme";

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(
                    R.layout.list_item_expense_dialog, parent, false);
        }
        final View itemView = view.findViewById(R.id.expense_list_item);
        GetExpenseListResponseDto.Expense expense = getItem(position);
        SharedPreferences mSettings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int theme = mSettings.getInt(PREFS_THEME, 0);
        ((TextView) view.findViewById(R.id.list_item_date)).setText(expense.paymentDate);
        ((TextView) view.findViewById(R.id.list_item_content)).setText(expense.subject);
        ((TextView) view.findViewById(R.id.list_item_amount)).setText(CmnUtil.getMoneyFormatYen(expense.paymentAmount));

        CheckBox chebox = view.findViewById(R.id.list_item_checkbox);
        // The listener is cleared first, so restoring a recycled row's checked state does not run
        // the toggle logic against the wrong record.
        chebox.setOnCheckedChangeListener(null);
        chebox.setChecked(expense.selected);
        // The lambda captures this call's position; when the view is reused, the next getView
        // installs a fresh listener.
        chebox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            try {
                if (chebox.isChecked()) {
                    mListExpense.get(position).selected = true;
                    ArrayList listSelected = new ArrayList();
                    // Scans indices 0 to mIdMap.size()-1 of mListExpense. For example, with three
                    // records where the second and third are selected, the list holds those two in
                    // order.
                    for (int i = 0; i < mIdMap.size(); i++) {
                        if (mListExpense.get(i).selected) {
                            listSelected.add(mListExpense.get(i));
                        }
                    }
                    // A box was just checked, so at least one record is selected and true is
                    // passed directly.
                    onItemClickListener.onChecked(true, listSelected);
                } else {
                    mListExpense.get(position).selected = false;
                    boolean hasChecked = false;
                    ArrayList listSelected = new ArrayList();
                    for (int i = 0; i < mIdMap.size(); i++) {
                        if (mListExpense.get(i).selected) {
                            listSelected.add(mListExpense.get(i));
                            hasChecked = true;
                        }
                    }
                    onItemClickListener.onChecked(hasChecked, listSelected);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        return view;
    }

    @Override
    public long getItemId(int position) {
        // Positions outside the mapped count return INVALID_ID without looking up a record.
        if (position < 0 || position >= mIdMap.size()) {
            return INVALID_ID;
        }
        GetExpenseListResponseDto.Expense item = getItem(position);
        return mIdMap.get(item);
    }

    /**
     * Adds or overwrites index entries for the given records and redraws; the list the adapter
     * displays is left unchanged.
     */
    public void setListData(List<GetExpenseListResponseDto.Expense> list) {
        for (int i = 0; i < list.size(); ++i) {
            mIdMap.put(list.get(i), i);
        }
        notifyDataSetChanged();
    }

    /**
     * Tells the list view it may rely on the mIdMap indices as stable ids.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

}
