/*
 * Lists expenses for one page of the expenses list screen, opens them in add, edit or display
 * mode, sends selected expenses to application selection, and deletes the selected ones.
 * GetExpenseListEvent goes through onGetExpensesListEvent to onGetListDataResponse, which replaces
 * or appends rows. The same handler updates the header total and saves the response through
 * ExpenseDataUtil. Selection lives in each Expense's selected flag inside the adapter's list:
 * applySelect, deleteExpense and getCountNumberSelected scan those flags, and resetState clears
 * them. A delete runs from the confirm dialog through deleteExpense and the inherited mUseCase to
 * getDeletedExpense, which reloads page 1.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseMultiRequestDto;
import jp.ixsalia.vis.expenses.events.ChangeExpenseEvent;
import jp.ixsalia.vis.expenses.events.GetExpenseListEvent;
import jp.ixsalia.vis.expenses.utils.ExpenseDataUtil;
import jp.ixsalia.vis.expenses.views.activities.BaseActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.adapters.ExpenseListAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExpenseListFragment extends BaseFragment {

    /**
     * onActivityResult acts only on results with this request code and RESULT_OK.
     */
    private final int REQUEST_CODE_EXPENSE_ADD = 901;

    private ExpenseListAdapter expenseListAdapter;
    View mView;

    private ImageView mBtnAdd;

    private AlertDialog alertDialogDelete;
    /**
     * Rebuilt by applySelect and by deleteExpense from the selected flags. getDeletedExpense reads
     * its size for the snackbar.
     */
    private List<GetExpenseListResponseDto.Expense> mListSelected;

    public static ExpenseListFragment newInstance(int pageIndex) {
        ExpenseListFragment fragment = new ExpenseListFragment();
        fragment.mSelectedPageIndex = pageIndex;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the activity flags a changed expense, the list reloads from page 1 with load-more
        // cleared, so the response replaces the rows. The flag is then reset, so a later resume
        // does not reload again.
        if (((ExpensesListActivity) mContext).mCheckChangeExpenseAdd) {
            currentPageNo = 1;
            isLoadingMore = false;
            getData(indexFilter);
            ((ExpensesListActivity) mContext).mCheckChangeExpenseAdd = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;

        initViews(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results that are not OK are dropped before the request code is checked.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (requestCode == REQUEST_CODE_EXPENSE_ADD) {
            Log.e("vaoday123","123");

        }
    }

    @Override
    protected void onDeactived() {
        super.onDeactived();
        resetState();
    }

    @Override
    protected void onRefeshData() {
        super.onRefeshData();
        resetState();
    }

    private void resetState() {
        clearSelect();
        expenseListAdapter.closeAllItems();
        // Also tells the toolbar that nothing is checked, with a count of 0, so its state matches
        // the cleared flags.
        toolbarClickListener.onChecked(false, 0);
    }

    private void initViews(View view) {
        expenseListAdapter = new ExpenseListAdapter(mContext, new ArrayList<>(), onItemSelectListener, toolbarClickListener);

        recyclerView.setAdapter(expenseListAdapter);

        // onAddButtonClick ignores taps while select mode is on.
        mBtnAdd = view.findViewById(R.id.btn_add);
        mBtnAdd.setOnClickListener(v -> {
            onAddButtonClick();
        });
    }

    @Override
    protected void getDataOnAttach() {
        // The first load on attach uses the untreated search type rather than the current
        // indexFilter.
        getData(Enums.SearchType.untreated.getValue());
    }

    private void onGetListDataResponse(GetExpenseListResponseDto responseDto) {
        TextView tvNoItem = mView.findViewById(R.id.tv_no_item);
        // A null response or null data changes nothing. Otherwise load-more appends (10 rows plus
        // 10 gives 20) and clears the flag, while a normal load replaces the rows and stops the
        // swipe refresh.
        if (responseDto != null && responseDto.data != null) {
            if (responseDto.data.size() == 0) {
                tvNoItem.setVisibility(View.VISIBLE);
            } else {
                tvNoItem.setVisibility(View.GONE);
            }

            totalPage = responseDto.pages;
            if (isLoadingMore) {
                expenseListAdapter.getListData().addAll(responseDto.data);
                expenseListAdapter.notifyDataSetChanged();
                isLoadingMore = false;
            } else {
                expenseListAdapter.setListData(responseDto.data);
                isRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    public ArrayList<GetExpenseListResponseDto.Expense> getListExpense() {
        // Row callbacks index this list by position, so it must be the list the adapter shows.
        return expenseListAdapter.getListData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetExpensesListEvent(final GetExpenseListEvent event) {


        hideProgressLoading();
        // The header total is updated on every branch, the rows only when data is non-null, and
        // the response is saved whenever it is non-null, even with null data.
        if (event.responseDto != null) {
            //get response data

            if (event.responseDto.data != null) {
                onGetListDataResponse(event.responseDto);
                onHeaderTotalInfoChanged(event.responseDto);
            } else
                onHeaderTotalInfoChanged(event.responseDto);

            ExpenseDataUtil.saveExpenseData(event.responseDto);
        } else
            onHeaderTotalInfoChanged(event.responseDto);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateExpenseEvent(final GetExpenseListEvent event) {
        GetExpenseListResponseDto response = event.responseDto;
    }

    @Override
    public void clearSelect() {
        try {
            for (GetExpenseListResponseDto.Expense expense : expenseListAdapter.getListData()) {
                expense.selected = false;
            }
            expenseListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applySelect() {
        // The cast to Serializable holds because mListSelected is an ArrayList. The application
        // select screen receives every selected expense under the "expense" key.
        mListSelected = new ArrayList<>();

        for (GetExpenseListResponseDto.Expense expense : expenseListAdapter.getListData()) {
            if (expense.selected) {
                mListSelected.add(expense);
            }
        }

        try {

            Bundle bundle = new Bundle();
            bundle.putSerializable("expense", (Serializable) mListSelected);
            bundle.putString("from", "ExpenseActivity");
            bundle.putBoolean("checkFromScreenExpense", true);
            ((BaseActivity) mContext).gotoApplicationSelect(bundle, "Expense");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteSelect() {
        try {
            if (alertDialogDelete == null) {
                AlertDialog.Builder builder = null;
                // Below Android 10 (Q) the dialog uses the light device theme; from Q on it uses
                // the DayNight theme.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));

                } else {
                    builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
                }
                builder.setMessage(R.string.AskDelExpense);
                builder.setNegativeButton(R.string.No, (dialog, which) -> {
                    alertDialogDelete.dismiss();
                });
                builder.setPositiveButton(R.string.Yes, (dialog, which) -> {
                    // deleteExpense reads the selection at confirm time, so the cached dialog
                    // always deletes the current selection.
                    deleteExpense();
                });
                alertDialogDelete = builder.create();
            }
            alertDialogDelete.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteExpense() {
        mListSelected = new ArrayList<>();
        for (GetExpenseListResponseDto.Expense expense : expenseListAdapter.getListData()) {
            if (expense.selected) {
                mListSelected.add(expense);
            }
        }
        Log.d("Delete", "Số lượng select" + mListSelected.size());

        PostExpenseMultiRequestDto postExpenseMuti = new PostExpenseMultiRequestDto();
        // The whole Expense objects are sent as targets, whereas the data-connection delete sends
        // only ids.
        postExpenseMuti.targets = mListSelected;
        mUseCase.deleteAllExpense(postExpenseMuti);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeletedExpense(ChangeExpenseEvent event) {
        try {
            // Unlike DataConnectionFragment, no rows are removed locally; the reload from page 1
            // brings the list up to date. A null response or mListSelected throws inside the try,
            // so the reload is skipped. Other pages' deletes post the same event, so only the page
            // shown handles it.
            if (mSelectedPageIndex == ((ExpensesListActivity) mContext).getmSelectedPageIndex() && event.responseDto.status.equals("success")) {
                Snackbar.make(getView(), getString(R.string.title_expense_deleted, mListSelected.size()), Snackbar.LENGTH_LONG).show();
                ((ExpensesListActivity) mContext).onChecked(false, 0);
                currentPageNo = 1;
                getData(indexFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ExpenseListAdapter.OnItemClickListener onItemSelectListener = new ExpenseListAdapter.OnItemClickListener() {
        @Override
        public void onApplicationClick(int position) {
            // Taps are ignored while select mode is on.
            if (isModeSelect()) {
                return;
            }

            GetExpenseListResponseDto.Expense expense = getListExpense().get(position);
            // With applicationId -1 the single Expense goes to application selection. Any other id
            // opens that application in edit mode with a one-element list under the same key.
            if (expense.applicationId == -1) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("expense", expense);
                bundle.putString("from", "ExpenseActivity");
                bundle.putBoolean("checkFromScreenExpense", true);
                ((BaseActivity) mContext).gotoApplicationSelect(bundle, "Expense");
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("expense", new ArrayList<GetExpenseListResponseDto.Expense>(Arrays.asList(expense)));
                bundle.putBoolean("checkFromScreenExpense", true);
                ((BaseActivity) mContext).gotoApplicationAdd(Enums.ApplicationMode.appModeEdit, expense.applicationId, bundle, "Expense");

            }

            // Clearing the selection after navigating leaves the list unselected when the user
            // comes back.
            resetState();
        }

        @Override
        public void onItemClick(int position) {
            if (isModeSelect()) {
                return;
            }

            // If any row is selected, a tap only clears the selection; for example, the first tap
            // clears one selected row and a second tap opens the expense.
            for (GetExpenseListResponseDto.Expense expense : expenseListAdapter.getListData()) {
                if (expense.selected) {
                    resetState();
                    return;
                }
            }

            actionGotoExpense(position);
            resetState();
        }

        @Override
        public void onPersonButtonClick(int position) {

        }
    };

    /**
     * Opens the add screen for a "normal" expense, with no bundle and no item, tagged with this
     * fragment's name.
     */
    public void onAddButtonClick() {
        if (isModeSelect()) {
            return;
        }

        ((ExpensesListActivity) mContext).gotoExpenseAdd(Enums.ExpenseMode.expenseModeAdd, 0, "normal", null, "ExpenseListFragment", null);
    }


    public void actionGotoExpense(int position) {
        if (isModeSelect()) {
            return;
        }

        GetExpenseListResponseDto.Expense selectExpense = getListExpense().get(position);
        // With applicationId -1 the expense opens in edit mode; any other id opens it in display
        // mode. Both pass the class's simple name as the source tag.
        if (selectExpense.applicationId == -1) {
            ((BaseActivity) mContext).gotoExpenseAdd(
                    Enums.ExpenseMode.expenseModeEdit,
                    selectExpense.id,
                    selectExpense.expenseType,
                    null,
                    getClass().getSimpleName(),
                    selectExpense);
        } else {
            ((BaseActivity) mContext).gotoExpenseAdd(
                    Enums.ExpenseMode.expenseModeDisplay,
                    selectExpense.id,
                    selectExpense.expenseType,
                    null,
                    getClass().getSimpleName(),
                    selectExpense);
        }
    }

    /**
     * Scans the whole list on each call, so the count matches the current flags.
     */
    public int getCountNumberSelected() {
        int count = 0;
        for (GetExpenseListResponseDto.Expense expense : expenseListAdapter.getListData()) {
            if (expense.selected) {
                count++;
            }
        }
        return count;
    }

    @Override
    int getLayoutResId() {
        // Layout inflated for this page.
        return R.layout.fragment_expense;
    }


}
