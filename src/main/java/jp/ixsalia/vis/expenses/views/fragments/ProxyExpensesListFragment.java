/*
 * Lists a proxy user's expenses in a paged list that can be refreshed by swiping, and lets the
 * user open, attach to applications, or delete them. List responses arrive through EventBus in
 * onGetProxyExpenseListEvent, which passes them to onGetListDataResponse to replace or append a
 * page and forwards the header totals to the host through OnFragmentInteractionListener. The
 * paging flags inherited from BaseFragment (currentPageNo, totalPage, isLoadingMore, isRefresh)
 * are shared by the scroll listener, the refresh listener and the response handler. These three
 * use the flags to keep a load-more and a refresh from starting over each other. Selection lives
 * in each Expense's selected flag, which the select, delete and count methods read and resetState
 * clears. The host must be a ProxyExpensesListActivity, because the context is cast to that type
 * throughout.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseMultiRequestDto;
import jp.ixsalia.vis.expenses.events.ChangeExpenseEvent;
import jp.ixsalia.vis.expenses.events.GetExpenseListEvent;
import jp.ixsalia.vis.expenses.events.GetProxyExpenseListEvent;
import jp.ixsalia.vis.expenses.utils.ExpenseDataUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.NetWorkUtil;
import jp.ixsalia.vis.expenses.views.activities.ProxyExpensesListActivity;
import jp.ixsalia.vis.expenses.views.adapters.ExpenseListAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProxyExpensesListFragment extends BaseFragment implements ProxyApprovedListFragment.OnFragmentInteractionListener {

    private ExpenseListAdapter expenseListAdapter;
    private ImageView mBtnAdd;
    /**
     * Snapshot of the selected expenses, built by applySelect or deleteExpense; getDeletedExpense
     * uses its size for the snackbar count, so it must still hold the deleted items when the
     * delete event is handled.
     */
    private List<GetExpenseListResponseDto.Expense> mListSelected;
    private OnFragmentInteractionListener mListener;
    private View mView;
    /**
     * Context received in onAttach and cast to ProxyExpensesListActivity for the user code, the
     * isData flag and the network error views; navigation calls go through mContext instead.
     */
    private Context proxyContext;
    /**
     * Compared in onActivityResult, and only for results that came back with RESULT_OK.
     */
    private final int REQUEST_CODE_EXPENSE_ADD = 901;
    private RecyclerView expenseListView;
    /**
     * Built on the first deleteSelect call and reused, so later calls only show the same dialog
     * again.
     */
    private AlertDialog alertDialogDelete;
    /**
     * Holds the result of the most recent checkNetWork call.
     */
    boolean check_network = false;

    /**
     * Sets the inherited mSelectedPageIndex directly on the new instance before returning it.
     */
    public static ProxyExpensesListFragment newInstance(int selectedPageIndex)
    {
        ProxyExpensesListFragment fragment = new ProxyExpensesListFragment();
        fragment.mSelectedPageIndex = selectedPageIndex;
        return fragment;
    }

    public ProxyExpensesListFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the activity flags that an expense was added or changed, the list reloads from page
        // 1 with the current filter. The flag is then cleared, so each change triggers exactly one
        // reload.
        if(((ProxyExpensesListActivity)mContext).mCheckChangeExpenseAdd) {
            currentPageNo = 1;
            getData(indexFilter);
            ((ProxyExpensesListActivity)mContext).mCheckChangeExpenseAdd = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onProxyRefreshData() {
        onRefeshData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        initViews(view);
        if (!((ProxyExpensesListActivity)proxyContext).isData ) {
            mBtnAdd.setVisibility(View.INVISIBLE);
            hideProgressLoading();
        } else {
            mBtnAdd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        proxyContext = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        getDataOnAttach();
        ((ProxyExpensesListActivity) proxyContext).dataEnabledConfig();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results other than RESULT_OK are ignored before the request code is looked at.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (requestCode == REQUEST_CODE_EXPENSE_ADD) {
            Log.e("vaoday123", "123");
        }
    }



    @Override
    protected void onDeactived() {
        super.onDeactived();
        resetState();
    }

    @Override
    protected void onRefeshData() {
        currentPageNo = 1;
        isLoadingMore = false;
        getData(indexFilter,false);
        try{
            ((ProxyExpensesListActivity)mContext).setSelectMode(false);
        }catch (Exception e){
            LogUtil.log().e(e.getMessage(), e);
        }
        resetState();
    }

    /**
     * Unselects every row, closes swiped-open rows, and reports zero checked items to the toolbar;
     * it needs the adapter that initViews creates.
     */
    private void resetState() {
        clearSelect();
        expenseListAdapter.closeAllItems();
        toolbarClickListener.onChecked(false,0);
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_expense;
    }

    /**
     * Creates the adapter with an empty list and attaches it to the inherited recyclerView. The
     * layout manager, swipe refresh and scroll listener are set up only when rcvListData is found
     * in the layout.
     */
    private void initViews(View view) {

        expenseListAdapter = new ExpenseListAdapter(mContext, new ArrayList<GetExpenseListResponseDto.Expense>(), onItemSelectListener, toolbarClickListener);
        recyclerView.setAdapter(expenseListAdapter);

        mBtnAdd = (ImageView) view.findViewById(R.id.btn_add);
        mBtnAdd.setOnClickListener(v -> onAddButtonClick());
        if (expenseListView == null) {
            expenseListView = (RecyclerView) view.findViewById(R.id.rcvListData);
        }
        if (expenseListView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            expenseListView.setLayoutManager(layoutManager);

            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
            mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    boolean isTopItem = !recyclerView.canScrollVertically(-1);
                    // Load the next page once the bottom of the list is reached
                    if (!recyclerView.canScrollVertically(1) && currentPageNo < totalPage && !isLoadingMore && !isRefresh) {
                        // Example: with currentPageNo 2 and totalPage 3, reaching the bottom
                        // requests page 3. isLoadingMore blocks further requests until
                        // onGetListDataResponse clears it.
                        currentPageNo += 1;
                        isLoadingMore = true;
                        getData(indexFilter,false);
                    }
                }
            });
        }


    }


    /**
     * Returns true only when online and the host is a ProxyExpensesListActivity, in which case it
     * shows the pager content and hides the error box. When offline, it shows the error box and
     * sends an empty Info with an empty search type to the listener, which resets the header
     * totals.
     */
    private boolean checkNetWork()  {

        NetWorkUtil netWorkUtil = new NetWorkUtil();
        check_network = netWorkUtil.isInternetConnection(proxyContext);
        if (check_network) {
            if (proxyContext instanceof ProxyExpensesListActivity) {
                ((ProxyExpensesListActivity) proxyContext).viewPagerContent.setVisibility(View.VISIBLE);
                ((ProxyExpensesListActivity) proxyContext).err_box.setVisibility(View.GONE);
                return true;
            }
        } else {
            if(proxyContext instanceof ProxyExpensesListActivity){
                ((ProxyExpensesListActivity) proxyContext).viewPagerContent.setVisibility(View.GONE);
                ((ProxyExpensesListActivity) proxyContext).err_box.setVisibility(View.VISIBLE);
                GetHomeListResponseDto.Info dto =  new GetHomeListResponseDto.Info();
                mListener.onHeaderTotalInfoChanged(dto,"");
            }
        }
        return false;
    }

    @Override
    protected void getDataOnAttach(){
        getData(Enums.SearchType.untreated.getValue());
    }

    /**
     * Does nothing when the response has no data list. An empty page shows the no-item text. When
     * isLoadingMore is set, the page is appended to the adapter's list. Otherwise the list is
     * replaced and the refresh state and spinner are ended.
     */
    private void onGetListDataResponse(GetExpenseListResponseDto responseDto) {
        TextView emptyText = mView.findViewById(R.id.tv_no_item);
        boolean bData = responseDto != null & responseDto.data != null;
        if (bData) {
            if (responseDto.data.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
            totalPage = responseDto.pages;
            if(isLoadingMore){
                expenseListAdapter.getListData().addAll(responseDto.data);
                expenseListAdapter.notifyDataSetChanged();
                isLoadingMore =  false;
            }
            else {
                expenseListAdapter.setListData(responseDto.data);
                isRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Row taps are ignored while the activity is in select mode.
     */
    private ExpenseListAdapter.OnItemClickListener onItemSelectListener = new ExpenseListAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            if (isModeSelect()) return;
            // value ends true if any row is selected; in that case the tap only clears the
            // selection instead of opening the expense.
            boolean value=false;
            for (GetExpenseListResponseDto.Expense expense: expenseListAdapter.getListData()) {
                if (expense.selected == true) {
                    value = true;
                    break;
                } else {
                    value =false;
                }
            }
            if (value == true) {
                resetState();

            } else {
                actionGotoExpense(position);
                resetState();
            }
        }

        @Override
        public void onPersonButtonClick(int position) {

        }

        // An applicationId of -1 goes to application selection with the single Expense. Any other
        // id opens that application in edit mode, with the expense wrapped in a one-item ArrayList
        // under the same "expense" key.
        @Override
        public void onApplicationClick(int position) {
            if (isModeSelect()){
                return;
            }
            GetExpenseListResponseDto.Expense item = getListExpense().get(position);
            if(item.applicationId == -1){
                Bundle bundle = new Bundle();
                bundle.putSerializable("expense",item);
                bundle.putString("from", "ExpenseActivity");
                bundle.putBoolean("checkFromScreenExpense",true);
                bundle.putString("proxyUserCode",((ProxyExpensesListActivity)proxyContext).getUserCode());
                ((ProxyExpensesListActivity)mContext).gotoApplicationSelect(bundle, "Expense");
            }else{
                Bundle bundle = new Bundle();
                ArrayList<GetExpenseListResponseDto.Expense> lstExpense = new ArrayList<>();
                lstExpense.add(item);
                bundle.putSerializable("expense", lstExpense);
                bundle.putBoolean("checkFromScreenExpense",true);
                bundle.putString("proxyUserCode",((ProxyExpensesListActivity)proxyContext).getUserCode());
                ((ProxyExpensesListActivity)mContext).gotoApplicationAdd(Enums.ApplicationMode.appModeEdit,item.applicationId,bundle,"Expense");
            }
            resetState();
        };
    };

    /**
     * While a load-more is running, a pull-to-refresh only stops the spinner. Otherwise isRefresh
     * is set, which blocks load-more in the scroll listener, and the reload runs only when the
     * network check passes. When offline, isRefresh is cleared immediately.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(!isLoadingMore){
                isRefresh  =  true;
                if( checkNetWork()){
                    onRefeshData();
                } else {
                    isRefresh = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    public ArrayList<GetExpenseListResponseDto.Expense> getListExpense(){
        // The cast relies on the adapter's list being an ArrayList.
        return (ArrayList<GetExpenseListResponseDto.Expense>) expenseListAdapter.getListData();
    }

    /**
     * Shows a dialog telling that there is no proxy user, then closes the screen
     */
    private void showNoProxyUserDialogInfo() {
        AlertDialog.Builder builder;
        // Below API level 29 the light device theme is used; from level 29 the DayNight device
        // theme is used.
        if (Build.VERSION.SDK_INT < 29) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
        }

        builder.setTitle(R.string.title_dialog_no_proxy_user);
        builder.setMessage(R.string.content_dialog_no_proxy_user);
        // Because the dialog cannot be cancelled, the only way out is the button, which finishes
        // the activity.
        builder.setCancelable(false);
        builder.setPositiveButton(
                R.string.success_dialog_logout,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Hides the loader first. A response without a proxy user shows the closing dialog and stops,
     * so nothing is saved. With data, the proxy user is recorded as the activity's first user, the
     * list is filled and the header is updated. Without data, only the header is updated. A null
     * response reaches onHeaderTotalInfoChanged, which ignores null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetProxyExpenseListEvent(GetProxyExpenseListEvent event) {

        hideProgressLoading();
        if (event.responseDto != null) {
            if(event.responseDto.proxyUser == null){
                showNoProxyUserDialogInfo();
                return;
            }
            if(event.responseDto.data != null){
                ((ProxyExpensesListActivity)getActivity()).setFirstUser(event.responseDto.proxyUser);
                onGetListDataResponse(event.responseDto);
                onHeaderTotalInfoChanged(event.responseDto);
            }else {
                onHeaderTotalInfoChanged(event.responseDto);
            }
            ExpenseDataUtil.saveExpenseData(event.responseDto);

        }else {
            onHeaderTotalInfoChanged(event.responseDto);
        }
    }

    /**
     * Splits the response into its Info and searchType for the listener-facing overload; a null
     * response does nothing.
     */
    @Override
    protected void onHeaderTotalInfoChanged(GetHomeListResponseDto responseDto) {
        if (responseDto != null) {
            onHeaderTotalInfoChanged(responseDto.getInfo(),responseDto.searchType);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateExpenseEvent(GetExpenseListEvent event) {
        GetExpenseListResponseDto response = event.responseDto;

    }
    /**
     * Does nothing when the adapter has no list; any exception while clearing is printed and not
     * rethrown.
     */
    @Override
    public void clearSelect() {
        if(expenseListAdapter.getListData() ==null) return;
        try{
            for (GetExpenseListResponseDto.Expense expense : expenseListAdapter.getListData()){
                expense.selected = false;
            }
            expenseListAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Collects the selected rows in list order and passes them to application selection, together
     * with the proxy user code.
     */
    @Override
    public void applySelect() {
        mListSelected = new ArrayList<>();
        for(GetExpenseListResponseDto.Expense expense: getListExpense()){
            if(expense.selected == true){
                mListSelected.add(expense);
            }
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("expense",(Serializable)mListSelected);
            bundle.putString("from", "ExpenseActivity");
            bundle.putBoolean("checkFromScreenExpense",true);
            bundle.putString("proxyUserCode",((ProxyExpensesListActivity)proxyContext).getUserCode());
            ((ProxyExpensesListActivity)mContext).gotoApplicationSelect(bundle, "Expense");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * "No" only dismisses the dialog, and "Yes" runs deleteExpense; because the dialog is cached,
     * its theme and buttons are fixed when first built.
     */
    @Override
    public void deleteSelect() {
        try{

            if (alertDialogDelete == null) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT < 29) {
                    builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
                } else {
                    builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
                }

                builder.setMessage(R.string.AskDelExpense);
                builder.setNegativeButton(R.string.No, (dialog, id) -> {
                    alertDialogDelete.dismiss();
                });
                builder.setPositiveButton(R.string.Yes, (dialog, id) -> {
                    deleteExpense();
                });
                alertDialogDelete = builder.create();
            }
            alertDialogDelete.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sends every selected expense in one PostExpenseMultiRequestDto through
     * mUseCase.deleteAllExpense.
     */
    public void deleteExpense(){
        mListSelected = new ArrayList<>();
        for(GetExpenseListResponseDto.Expense expense: expenseListAdapter.getListData()   ){
            if(expense.selected == true){
                mListSelected.add(expense);
            }
        }
        Log.d("Delete","Số lượng select" + mListSelected.size());
        PostExpenseMultiRequestDto requestDto = new PostExpenseMultiRequestDto();
        requestDto.targets = mListSelected;
        mUseCase.deleteAllExpense(requestDto);
    }

    /**
     * Acts only when the status equals "success": it shows the deleted count from mListSelected,
     * clears the activity's checked state and reloads page 1. Other statuses are ignored, and
     * exceptions such as a null response are printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeletedExpense(ChangeExpenseEvent event){
        try{
            if(event.responseDto.status.equals("success")){

                Snackbar.make(getView(), getString(R.string.title_expense_deleted, mListSelected.size()), Snackbar.LENGTH_LONG)
                        .show();

                ((ProxyExpensesListActivity)mContext).onChecked(false,0);
                currentPageNo = 1 ;
                getData(indexFilter);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Opens the expense screen in add mode with id 0, type "normal", and this class's simple name
     * as the caller.
     */
    public void onAddButtonClick() {

        ((ProxyExpensesListActivity)mContext).gotoExpenseAdd(Enums.ExpenseMode.expenseModeAdd,
                0, "normal",null,this.getClass().getSimpleName(),null);

    }

    /**
     * An applicationId of -1 opens the expense in edit mode, and any other value opens it in
     * display mode; both pass the item and its expense type.
     */
    public void actionGotoExpense(int position){

        GetExpenseListResponseDto.Expense item = getListExpense().get(position);
        if(item.applicationId == -1){
            ((ProxyExpensesListActivity)mContext).gotoExpenseAdd(Enums.ExpenseMode.expenseModeEdit,
                    item.id, item.expenseType,null,this.getClass().getSimpleName(),item);
        }else{
            ((ProxyExpensesListActivity)mContext).gotoExpenseAdd(Enums.ExpenseMode.expenseModeDisplay,
                    item.id, item.expenseType,null,this.getClass().getSimpleName(),item);
        }


    }

    /**
     * Counts the rows whose selected flag is set; for example, 2 selected out of 5 returns 2.
     */
    public int getCountNumberSelected(){
        int count =0;
        for (GetExpenseListResponseDto.Expense expense: expenseListAdapter.getListData()) {
            if (expense.selected == true) {
                count = count +1;
            }
        }
        return count;
    }

    @Override
    public void onDeleted(GetHomeListResponseDto.HomeListItem dto, int code, int applicationType) {
        super.onDeleted(dto, code, applicationType);
    }

    /**
     * Forwards the totals only when a listener was attached in onAttach.
     */
    @Override
    public void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info,  String searchType){
        if (mListener != null){
            mListener.onHeaderTotalInfoChanged(info, searchType);
        }
    }

    @Override
    public void onFragmentInteraction(int applicationType, BaseDto baseDto) {

    }

    /**
     * Implemented by the host activity; onAttach throws if the context does not implement it.
     */
    public interface OnFragmentInteractionListener {
        void onDeleted(GetHomeListResponseDto.HomeListItem dto, int code, int applicationType);
        void onFragmentInteraction(int applicationType, BaseDto baseDto);
        void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String searchType);

    }

}
