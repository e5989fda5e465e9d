/*
 * Shows a list of expenses inside a fragment and stretches the ListView to the full height of its
 * rows, so the list itself never scrolls. newInstance keeps the response both in a field and in
 * the arguments. onViewCreated calls initViews, which builds the adapter from dto.data and sets
 * the height. Later, onGetListDataResponse swaps in new rows, and the item listener either opens
 * an expense or removes a row. Every height change goes through onLyoutChange, which reads
 * dto.data, so dto must be set before any resize runs.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.events.GetExpenseListEvent;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.views.activities.BaseActivity;
import jp.ixsalia.vis.expenses.views.adapters.ExpenseListInAppAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExpenseListInAppFragment extends BaseFragment {

    /**
     * Response whose data list feeds the adapter and is counted by onLyoutChange; it is set by
     * newInstance or restored from the arguments in initViews.
     */
    private GetExpenseListResponseDto dto;

    private ListView expenseListView;
    private ExpenseListInAppAdapter expenseListAdapter;

    public ExpenseListInAppFragment() {
    }

    /**
     * The response also goes into the arguments, so a fragment that the system rebuilds with the
     * empty constructor reads it back in initViews; initViews and onLyoutChange both read dto.data.
     */
    public static ExpenseListInAppFragment newInstance(GetExpenseListResponseDto responseDto) {
        ExpenseListInAppFragment fragment = new ExpenseListInAppFragment();
        fragment.dto = responseDto;
        Bundle args = new Bundle();
        args.putSerializable("dto", responseDto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_expense_in_app;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Builds nothing when the fragment is not attached to an activity, because the adapter needs
     * the activity as its context.
     */
    private void initViews(View view) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Falls back to the arguments only when the field is still empty, as happens after the
        // system recreates the fragment through the empty constructor.
        if (dto == null) dto = (GetExpenseListResponseDto) getArguments().getSerializable("dto");

        expenseListView = view.findViewById(R.id.expenseInAppListView);
        expenseListAdapter = new ExpenseListInAppAdapter(activity, dto.data);
        expenseListView.setAdapter(expenseListAdapter);
        // The listener is set on the adapter rather than on the ListView, so both row taps and
        // flick-button taps reach onItemSelectListener.
        expenseListAdapter.setOnItemClickListener(onItemSelectListener);
        onLyoutChange();
    }

    /**
     * A null response or one with null data is ignored and the current rows stay. Otherwise dto is
     * replaced before the resize, so onLyoutChange counts the new rows.
     */
    public void onGetListDataResponse(GetExpenseListResponseDto responseDto) {
        if (responseDto != null) {
            if (responseDto.data != null) {
                dto = responseDto;
                expenseListAdapter.setListData(responseDto.data);
                onLyoutChange();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteExpenseEvent(final GetExpenseListEvent event) {

        GetExpenseListResponseDto responseDto = event.responseDto;

    }

    private ExpenseListInAppAdapter.OnItemClickListener onItemSelectListener = new ExpenseListInAppAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GetExpenseListResponseDto.Expense expense = (GetExpenseListResponseDto.Expense) expenseListAdapter.getListData().get(position);
            gotoExpenseAdd(expense);
        }

        @Override
        public void onFlickButtonClick(int position, View view) {
            LogUtil.log().i("onFlickButtonClick position:" + position + "; view:" + getResources().getResourceName(view.getId()));
            // Acts only for the delete button on a non-empty list. It passes the item, its
            // position and the row count left after removal; for example, with 3 rows, deleting
            // position 1 passes 2. It then drops the row from the adapter and resizes.
            if ((view.getId() == R.id.flick_button_delete)
                    && (expenseListAdapter.getListData() != null) && (expenseListAdapter.getListData().size() > 0)) {
                GetHomeListResponseDto.HomeListItem item = (GetHomeListResponseDto.HomeListItem) expenseListAdapter.getListData().get(position);
                onDeleted(item, position, expenseListAdapter.getListData().size() - 1);
                expenseListAdapter.removeDataAt(position);
                onLyoutChange();
            }
        }
    };

    // Sizes the list so that every item is shown without scrolling
    private void onLyoutChange() {
        // With an item height of 80 px and 5 rows, the list gets 400 px; with no rows its height
        // is 0.
        int listItemHeight = getResources().getDimensionPixelSize(R.dimen.expense_list_item_height);
        int listHeight = listItemHeight * dto.data.size();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, listHeight);
        expenseListView.setLayoutParams(params);
    }

    /**
     * Opens the expense in display mode and passes this fragment's simple class name as the
     * caller. The host activity must be a BaseActivity, or the cast fails.
     */
    public void gotoExpenseAdd(GetExpenseListResponseDto.Expense expense) {
        ((BaseActivity) getActivity()).gotoExpenseAdd(
                Enums.ExpenseMode.expenseModeDisplay,
                expense.id,
                expense.expenseType,
                null,
                this.getClass().getSimpleName(),
                null);
    }
}
