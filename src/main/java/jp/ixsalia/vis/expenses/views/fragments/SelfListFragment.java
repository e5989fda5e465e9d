/*
 * Shows the user's own expense items in a recycler list, filled from GetSelfListEvent responses
 * that arrive on the main thread. A response either replaces the list or, while isLoadingMore is
 * set, is appended as the next page. Deleting is a two-step flow sharing mListSelected: the Yes
 * button of the confirm dialog captures the checked items and sends one multi-delete request. When
 * ChangeIndividualEvent later reports success, those same items are removed and page 1 is fetched
 * again. Tapping a row opens the edit screen unless select mode is on.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetSelfListResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostIndividualMultiRequestDto;
import jp.ixsalia.vis.expenses.events.ChangeIndividualEvent;
import jp.ixsalia.vis.expenses.events.GetSelfListEvent;
import jp.ixsalia.vis.expenses.usecases.IndividualUseCase;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.activities.BaseActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.adapters.SelfListAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelfListFragment extends BaseFragment implements SelfListAdapter.OnItemClickListener {
    public static SelfListFragment newInstance(int mSelectedPageIndex) {
        SelfListFragment fragment = new SelfListFragment();
        fragment.mSelectedPageIndex = mSelectedPageIndex;
        return fragment;
    }

    /**
     * Kept so onGetListDataResponse can find the empty-state label after the view is created.
     */
    View mView;
    private SelfListAdapter mSelfListAdapter;

    /**
     * Items captured when the user confirms deletion; getDeletedIndividual removes exactly these
     * from the adapter once the server reports success.
     */
    private List<GetSelfListResponseDto.SelfItem> mListSelected;

    /**
     * Held in a field so both dialog button listeners can dismiss the dialog they belong to.
     */
    private AlertDialog alertDialogDelete = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mView = view;
        initViews(view);
    }

    @Override
    public void onFlickButtonClick(int position, View view) {

    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_self;
    }

    private void initViews(View view) {
        // The adapter starts empty and is filled only by onGetListDataResponse.
        mSelfListAdapter = new SelfListAdapter(getActivity(), new ArrayList<>());
        mSelfListAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mSelfListAdapter);
    }

    /**
     * Does nothing for a null response or null data. With isLoadingMore set it appends, so a
     * second page of 10 after a first page of 10 leaves 20 rows; otherwise it replaces the list
     * and stops the swipe-refresh spinner.
     */
    public void onGetListDataResponse(GetSelfListResponseDto response) {
        TextView tvNoItem = mView.findViewById(R.id.tv_no_item);
        if (response != null && (response.data != null)) {
            if (response.data.size() == 0) {
                tvNoItem.setVisibility(View.VISIBLE);
            } else {
                tvNoItem.setVisibility(View.GONE);
            }
            // Records the page count reported by the server, taken from every non-null page.
            totalPage = response.pages;
            if (isLoadingMore) {
                mSelfListAdapter.getListData().addAll(response.data);
                mSelfListAdapter.notifyDataSetChanged();
                isLoadingMore = false;
            } else {
                mSelfListAdapter.setListData(response.data);
                isRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }


    /**
     * Event bus methods
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSelfListEvent(GetSelfListEvent event) {
        // The header totals are updated for every non-null response. Only non-null data reaches
        // the list.
        try {
            // The progress indicator is hidden first, whatever the response holds.
            hideProgressLoading();
            if (event.responseDto != null) {
                if (event.responseDto.data != null) {
                    // Fill data into list
                    onGetListDataResponse(event.responseDto);
                    onHeaderTotalInfoChanged(event.responseDto);
                } else {
                    onHeaderTotalInfoChanged(event.responseDto);
                }
            } else {
                // Even a null response is passed on here, so onHeaderTotalInfoChanged receives
                // null in this branch.
                onHeaderTotalInfoChanged(event.responseDto);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the reply to the request sent from deleteSelect. The toast with the server message
     * is shown and select mode is turned off for every status, not only success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeletedIndividual(ChangeIndividualEvent event) {
        try {
            // Only the exact status "success" removes rows and reloads; any other status leaves
            // the list unchanged.
            if (event.responseDto.status.equals("success")) {
                mSelfListAdapter.getListData().removeAll(mListSelected);
                mSelfListAdapter.notifyDataSetChanged();

                // Reload data from the first page
                currentPageNo = 1;
                // Fetches again with the current filter, so rows shift to match the server after
                // the removal.
                getData(indexFilter);
            }

            ToastUtil.showToast(mContext, event.responseDto.message);
            ((ExpensesListActivity) getActivity()).setSelectMode(false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDeactived() {
        super.onDeactived();
        // Leaving the page drops any selection and reports zero checked items to the toolbar.
        resetState();
    }

    @Override
    protected void onRefeshData() {
        super.onRefeshData();
        // A refresh also clears the selection, because the rows are about to be replaced.
        resetState();
    }

    private void resetState() {
        clearSelect();
        // Tells the toolbar that nothing is checked, with a count of 0.
        toolbarClickListener.onChecked(false, 0);
    }

    @Override
    public void clearSelect() {
        try {
            // Clears the selected flag on every row, then redraws the whole list once.
            for (GetSelfListResponseDto.SelfItem response : mSelfListAdapter.getListData()) {
                response.selected = false;
            }
            mSelfListAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteSelect() {
        // Create the alert pop up
        AlertDialog.Builder alertDialogBuilderDelete;
        // Below Android 10 the light device theme is used; from Android 10 on, DayNight follows
        // the system dark setting.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            alertDialogBuilderDelete = new AlertDialog.Builder(new ContextThemeWrapper(this.getContext(), android.R.style.Theme_DeviceDefault_Light));
        } else {
            alertDialogBuilderDelete = new AlertDialog.Builder(new ContextThemeWrapper(this.getContext(), android.R.style.Theme_DeviceDefault_DayNight));
        }
        // Set message for alert pop up
        alertDialogBuilderDelete.setMessage(R.string.AskDelSelfList);
        // Set listener for No button
        alertDialogBuilderDelete.setNegativeButton(R.string.No, (dialog, which) -> {
            alertDialogDelete.dismiss();
        });
        // Set listener for Yes button
        alertDialogBuilderDelete.setPositiveButton(R.string.Yes, (dialog, which) -> {
            try {
                IndividualUseCase iuc = new IndividualUseCase();
                // A fresh list on each confirmation replaces any earlier capture, so only the rows
                // checked now are sent and later removed.
                mListSelected = new ArrayList<>();
                for (GetSelfListResponseDto.SelfItem response : mSelfListAdapter.getListData()) {
                    if (response.selected)
                        mListSelected.add(response);
                }
                PostIndividualMultiRequestDto request = new PostIndividualMultiRequestDto();
                request.targets = mListSelected;
                iuc.deleteAllIndividuals(request);
                // Alert message
                ToastUtil.showToast(getContext(), String.format(getString(R.string.title_expense_deleted), mListSelected.size()));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Dismissing in finally closes the dialog even when building or sending the
                // request throws.
                alertDialogDelete.dismiss();
            }
        });
        // Show the delete confirmation pop up
        alertDialogDelete = alertDialogBuilderDelete.create();
        alertDialogDelete.show();
    }

    // Open the item detail unless in select mode.
    @Override
    public void onItemClick(int position) {
        // In select mode a tap only toggles selection in the adapter, so navigation is skipped.
        if (isModeSelect())
            return;
        actionGotoExpenseDetail(position);
    }


    /**
     * The position indexes the adapter's current list. The item goes to the edit screen both
     * directly and serialized under "self", with this class's simple name identifying the caller.
     */
    private void actionGotoExpenseDetail(int position) {
        GetSelfListResponseDto.SelfItem selfItem = mSelfListAdapter.getListData().get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("self", selfItem);
            // Goto expense detail.
            ((BaseActivity) mContext).gotoExpenseAdd(Enums.ExpenseMode.expenseModeEdit,
                    selfItem.id,
                    selfItem.expenseType,
                    bundle,
                    getClass().getSimpleName(),
                    selfItem);
    }

    @Override
    public void onChecked(boolean isChecked, List<Integer> selectList) {
        // Only the number of selected positions reaches the toolbar.
        toolbarClickListener.onChecked(isChecked, selectList.size());
    }

}
