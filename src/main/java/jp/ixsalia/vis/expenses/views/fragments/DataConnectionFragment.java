/*
 * Shows the linked data items for one page of the expenses list screen and lets the user register
 * an item as a personal expense, open it in the expense add screen, or delete the selected items.
 * List responses arrive as EventBus events on the main thread: the first page replaces the adapter
 * data, and a load-more response is appended to it. Deleting runs from the confirm dialog, which
 * fills mListSelected and calls the inherited mUseCase, to getDeletedExpense. That handler removes
 * the same items locally and reloads page 1, so mListSelected must stay filled until the event
 * arrives. Most methods use mAdapter, which exists only after onViewCreated has run initView.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetDataConnectListResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostDataMultiRequest;
import jp.ixsalia.vis.expenses.dtos.PostExpenseRequestDto;
import jp.ixsalia.vis.expenses.events.ChangeExpenseEvent;
import jp.ixsalia.vis.expenses.events.DataConnectPersonalEvent;
import jp.ixsalia.vis.expenses.events.GetDataConnectListEvent;
import jp.ixsalia.vis.expenses.events.GetExpenseListEvent;
import jp.ixsalia.vis.expenses.usecases.ExpenseUseCase;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.activities.BaseActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.adapters.DataConnectAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataConnectionFragment extends BaseFragment {

    /**
     * Passed as the source tag to gotoExpenseAdd when a row is opened as an expense.
     */
    public static final String DATACONNECT = "DATACONNECT";

    /**
     * Filled by the dialog's Yes button. getDeletedExpense reads it again to size the snackbar and
     * to remove the rows, so it holds the confirmed items until the delete result arrives.
     */
    private List<GetDataConnectListResponseDto.DataConnectItem> mListSelected;

    /**
     * Expense type used both for personal registration and for opening the expense add screen.
     */
    private static final String EXPENSE_TYPE_NORMAL = "normal";
    /**
     * Built on the first deleteSelect and reused after that. The No handler dismisses through this
     * field, so the field is set before the dialog can be shown.
     */
    private AlertDialog alertDialogDelete = null;

    ExpenseUseCase mExpenseUseCase;

    DataConnectAdapter mAdapter;
    View mView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used only for personal registration in onPersonClick; deletion goes through the
        // inherited mUseCase.
        mExpenseUseCase = new ExpenseUseCase();
    }

    @Override
    protected void onDeactived() {
        super.onDeactived();
        // Leaving the page drops all selection flags and calls the adapter's closeAllItems, so the
        // page is clean when it is shown again.
        resetState();
    }

    @Override
    protected void onRefeshData() {
        super.onRefeshData();
        resetState();
    }

    private void resetState() {
        clearSelect();
        mAdapter.closeAllItems();
    }

    public static DataConnectionFragment newInstance(int pageIndex) {
        DataConnectionFragment fragment = new DataConnectionFragment();
        // Kept in the inherited page index. getDeletedExpense compares it with the activity's
        // selected page, so only the page on screen reacts to shared delete events.
        fragment.mSelectedPageIndex = pageIndex;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;
        initView(view);
    }

    private void initView(View view) {
        // The adapter starts with an empty list that onGetListDataResponse fills. Row taps go to
        // mOnDataConnectListener and toolbar actions go to the inherited toolbarClickListener.
        mAdapter = new DataConnectAdapter(mContext, new ArrayList<>(), mOnDataConnectListener, toolbarClickListener);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Every callback receives a position that indexes the adapter's current list, so it must match
     * the rows on screen.
     */
    DataConnectAdapter.OnItemClickListener mOnDataConnectListener = new DataConnectAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
        }

        // Registers the linked data item directly as a personal expense
        @Override
        public void onPersonClick(int position) {
            GetDataConnectListResponseDto.DataConnectItem item = mAdapter.getListData().get(position);
            PostExpenseRequestDto request = new PostExpenseRequestDto();
            // Only payment date, subject, memo, amount and linkDataId come from the item; every
            // other field is set to a fixed value here, including category 5.
            request.id = 0;
            request.expenseType = EXPENSE_TYPE_NORMAL;
            request.paymentDate = item.paymentDate;
            request.subject = item.subject;
            request.memo = item.memo;
            request.useType = false;

            PostExpenseRequestDto.DropzoneFileModel imageFile = new PostExpenseRequestDto.DropzoneFileModel();
            imageFile.id = "";
            imageFile.name = "";

            request.imageFile = imageFile;

            request.imageId = "";
            request.place = "";

            request.paymentAmount = item.amount;
            request.linkDataId = item.id;
            request.conditions = "";
            request.imageMime = "";
            request.rowVersion = "";
            request.viaList = "";
            request.categoryId = 5;

            mExpenseUseCase.personalDataConnect(request);
        }

        @Override
        public void onExpenseClick(int position) {
            GetDataConnectListResponseDto.DataConnectItem item = mAdapter.getListData().get(position);
            // The adapter's own item is changed in place: amount is copied into paymentAmount and
            // useType is set to 1. The item is then passed on with a bundle that carries its
            // service type and link id.
            item.paymentAmount = item.amount;
            item.useType = 1;
            Bundle bundle = new Bundle();
            bundle.putInt("serviceType", item.serviceType);
            bundle.putBoolean("checkData", true);
            bundle.putLong("linkDataId", item.id);
            ((BaseActivity) mContext).gotoExpenseAdd(Enums.ExpenseMode.expenseModeAdd, 0, EXPENSE_TYPE_NORMAL, bundle, DATACONNECT, item);
        }
    };

    /**
     * A null response or null data leaves the list, the empty label and the refresh indicator
     * untouched. Otherwise the empty label follows the item count, and totalPage is stored for
     * paging.
     */
    private void onGetListDataResponse(GetDataConnectListResponseDto responseDto) {
        TextView tvNoItem = mView.findViewById(R.id.tv_no_item);
        if (responseDto != null && responseDto.data != null) {
            if (responseDto.data.size() == 0) {
                tvNoItem.setVisibility(View.VISIBLE);
            } else {
                tvNoItem.setVisibility(View.GONE);
            }
            totalPage = responseDto.pages;

            // Append or replace is chosen by isLoadingMore. For example, 20 rows plus a load-more
            // of 20 gives 40 rows. The flag is then cleared, so the next response replaces the
            // list unless the flag is set again.
            if (isLoadingMore) {
                mAdapter.getListData().addAll(responseDto.data);
                mAdapter.notifyDataSetChanged();
                isLoadingMore = false;
            } else {
                mAdapter.setListData(responseDto.data);
                isRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

    }

    /**
     * The header total is updated whenever a response arrives. Failures here are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDataConnectListEvent(final GetDataConnectListEvent event) {
        try {
            hideProgressLoading();
            // List rows change only when both the response and its data are non-null.
            if (event.responseDto != null) {
                if (event.responseDto.data != null) {
                    onGetListDataResponse(event.responseDto);
                    onHeaderTotalInfoChanged(event.responseDto);
                } else {
                    onHeaderTotalInfoChanged(event.responseDto);
                }

            } else
                onHeaderTotalInfoChanged(event.responseDto);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateExpenseEvent(final GetExpenseListEvent event) {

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
                builder.setMessage(R.string.AskDelDataConnect);
                builder.setNegativeButton(R.string.No, (dialog, which) -> {
                    alertDialogDelete.dismiss();
                });
                builder.setPositiveButton(R.string.Yes, (dialog, which) -> {

                    // The selection is gathered when Yes is pressed, not when the dialog is built,
                    // so the cached dialog always deletes the current selection.
                    mListSelected = new ArrayList<>();
                    for (GetDataConnectListResponseDto.DataConnectItem expense : mAdapter.getListData()) {
                        if (expense.selected) {
                            mListSelected.add(expense);
                        }
                    }
                    Log.d("Delete", "Số lượng select" + mListSelected.size());

                    PostDataMultiRequest postExpenseMuti = new PostDataMultiRequest();
                    List<Long> targets = new ArrayList<>();
                    for (GetDataConnectListResponseDto.DataConnectItem item : mListSelected) {
                        // The request carries only the item ids, boxed as Long.
                        targets.add(Long.valueOf(item.id));
                    }
                    postExpenseMuti.targets = targets;
                    mUseCase.deleteAllDataConnect(postExpenseMuti);
                });
                alertDialogDelete = builder.create();
            }
            alertDialogDelete.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeletedExpense(ChangeExpenseEvent event) {
        try {
            // Only a "success" status changes anything. A null response throws inside the try and
            // is only logged. Other pages' deletes post the same event, so only the page shown
            // handles it.
            if (mSelectedPageIndex == ((ExpensesListActivity) mContext).getmSelectedPageIndex() && event.responseDto.status.equals("success")) {
                Snackbar.make(getView(), getString(R.string.title_expense_deleted, mListSelected.size()), Snackbar.LENGTH_LONG).show();
                // The rows are removed locally with removeAll, which matches by element equality,
                // before the page-1 reload. The snackbar count is the number confirmed; with 3
                // items selected it reports 3.
                mAdapter.getListData().removeAll(mListSelected);
                mAdapter.notifyDataSetChanged();
                ((ExpensesListActivity) mContext).onChecked(false, 0);
                mListSelected.clear();
                // Resetting to page 1 makes the reload's response replace the list instead of
                // appending to it.
                currentPageNo = 1;
                getData(indexFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPersonalEvent(final DataConnectPersonalEvent event) {
        // A null response is ignored. A non-empty message is shown as a toast, and onRefeshData
        // then clears the selection and closes the open items.
        if (event.responseDto != null) {
            String message = event.responseDto.message;
            if (!TextUtils.isEmpty(message)) {
                ToastUtil.showToast(mContext, message, 1);
            }
            onRefeshData();
        }
    }

    /**
     * Scans the whole list on each call, so the count always matches the current selected flags.
     */
    public int getCountNumberSelected() {
        int count = 0;
        for (GetDataConnectListResponseDto.DataConnectItem item : mAdapter.getListData()) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void clearSelect() {
        try {
            for (GetDataConnectListResponseDto.DataConnectItem item : mAdapter.getListData()) {
                item.selected = false;
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    int getLayoutResId() {
        // Layout inflated for this page.
        return R.layout.fragment_data_connection;
    }

}
