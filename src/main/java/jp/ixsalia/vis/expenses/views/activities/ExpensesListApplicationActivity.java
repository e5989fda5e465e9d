/*
 * Shows a paged list of untreated expenses for one form, lets the user check some, and returns the
 * checked ids to the launching screen as an activity result. Expenses whose ids the caller passed
 * in listIDExpenseSelected are removed from every page and counted toward maxExpenseCount, so the
 * on-screen counter and the OK check both use checked plus already attached. Pages are requested
 * through ExpensesListUseCase and come back as GetExpenseListEvent. A response replaces the list
 * when it answers the first load or a swipe refresh, and is appended when it answers a
 * bottom-of-list load. The flags isLoadingMore and isRefresh keep a load-more and a refresh from
 * overlapping.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.events.GetExpenseListEvent;
import jp.ixsalia.vis.expenses.usecases.ExpensesListUseCase;
import jp.ixsalia.vis.expenses.utils.ExpenseDataUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListApplicationAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *   申請または承認する経費を選択する画面
 * */

public class ExpensesListApplicationActivity
        extends BaseActivity
        implements View.OnClickListener{

    /*--- Recycler View*/
    private RecyclerView mRcvListExpense;
    private ExpensesListApplicationAdapter mListExpenseAdapter;


    private TextView mMaxSelectExpensesText;
    private TextView mSelectedExpenseCountText;
    private TextView tvOK;
    private TextView tvCancel;

    /*--- Swipe refresh layout*/
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout mSwipe;

    private ArrayList<GetExpenseListResponseDto.Expense> mListExpense = new ArrayList<>();
    /**
     * Ids checked on this screen; replaced wholesale by each adapter callback and cleared whenever
     * a first page replaces the list.
     */
    private ArrayList<Integer> mListExpenseSelect = new ArrayList<>();
    /**
     * Upper bound for checked plus already attached expenses, taken from the intent; 0 when
     * absent.
     */
    private int maxExpenseCount = 0;
    private int currentExpenseCount = 0;
    /**
     * 0 returns the selection with ApplicationAddActivity as the intent's component; any other
     * value uses ApprovalActivity.
     */
    private int checkApproval = 0;
    private boolean isLoadingMore = false;

    /**
     * Last page requested; raised by one per bottom-of-list load and reset to 1 by a refresh.
     */
    private int currentPageNo = 1;
    /**
     * Set only on the replace branch of onGetListDataResponse; until then it is 1, so no load-more
     * can start before the first page arrives.
     */
    private int totalPage = 1;

    /**
     * Ids the caller already attached; the extras must include this list, since its size is read
     * right after.
     */
    private ArrayList<Integer> listIDExpenseSelected = new ArrayList<>();

    private String ProxyUserCode = "";

    private boolean mDialogFlag;

    /**
     * String form of the int formId extra, "-1" when absent; e.g. 12 becomes "12".
     */
    private String formId = "-1";

    private ExpensesListUseCase expensesListUseCase;

    /**
     * True from a swipe refresh until its response or failure; it blocks load-more meanwhile.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRcvListExpense = findViewById(R.id.rcvListExpenses);
        tvOK = findViewById(R.id.request_footer_button_ok);
        tvOK.setOnClickListener(v -> callBackApplicationAddActivity());
        mMaxSelectExpensesText = findViewById(R.id.expenseMaxCounter);
        mSelectedExpenseCountText = findViewById(R.id.expenseCounter);

        LinearLayoutManager llManager = new LinearLayoutManager(this);
        llManager.setOrientation(LinearLayoutManager.VERTICAL);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            checkApproval = bundle.getInt("Approval", 0);
            ProxyUserCode = bundle.getString("proxyUserCode", "");
            formId = Integer.toString(bundle.getInt("formId", -1));
            maxExpenseCount = bundle.getInt("maxExpenseCount", 0);
            currentExpenseCount = bundle.getInt("currentExpenseCount", 0);
            listIDExpenseSelected = bundle.getIntegerArrayList("listIDExpenseSelected");
            mDialogFlag = bundle.getBoolean("dialogFlag", false);
        }

        mListExpenseAdapter =
                new ExpensesListApplicationAdapter(
                        this,
                        mListExpense,
                        maxExpenseCount,
                        listIDExpenseSelected.size()
                );

        mMaxSelectExpensesText.setText(String.valueOf(maxExpenseCount));
        // Nothing is checked yet, so the counter shows just the attached count.
        updateSelectedCount();

        mRcvListExpense.setLayoutManager(llManager);
        mRcvListExpense.setAdapter(mListExpenseAdapter);

        mSwipeRefreshLayout = findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

        mRcvListExpense.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        recyclerView.canScrollVertically(-1);
                        // False once the list cannot scroll further down, that is, when the last
                        // row is in view.
                        if (!recyclerView.canScrollVertically(1)) {
                            //bottom of list: load the next page
                            if (currentPageNo < totalPage) {
                                if (!isLoadingMore) {
                                    if (!isRefresh) {
                                        // E.g. on page 1 of 3 with no load or refresh in flight,
                                        // this asks for page 2; isLoadingMore stays true until the
                                        // response or a failure clears it.
                                        currentPageNo += 1;
                                        isLoadingMore = true;
                                        callAPIGetListExpense();
                                    }
                                }
                            }
                        }
                    }
                }
        );

        /** 「チェックボックス」選択のイベント処理 */
        mListExpenseAdapter.setOnItemClickListener(onApplicationItemSelectListener);
        // isLoadingMore is still false, so this first response takes the replace branch and sets
        // totalPage.
        callAPIGetListExpense();
        initToolBar();
    }

    /** スワイプ更新：1ページ目から再取得 */
    private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener =
        new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is refused while a load-more runs, and the spinner is stopped at once.
                if (!isLoadingMore) {
                    isRefresh = true;
                    onRefeshData();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
    };

    protected void onRefeshData() {
        // Resetting both fields sends the coming response down the replace branch.
        currentPageNo = 1;
        isLoadingMore = false;
        try {
            callAPIGetListExpense();
        } catch (Exception e){
            // Any exception thrown while starting the request is dropped here.
            return;
        }
    }

    /** API for fetch Expense data*/
    public void callAPIGetListExpense(){
        // A new use case object is made for each request; nothing is returned here, and the list
        // changes only when a GetExpenseListEvent reaches onGetExpensesListEvent.
        expensesListUseCase = new ExpensesListUseCase();
        HashMap<String ,String> parametersMap = new HashMap<>();
        parametersMap.put("pageNo",String.valueOf(currentPageNo));
        parametersMap.put("pageSize",String.valueOf(GlobalConstants.PAGE_SIZE));
        parametersMap.put("searchType","untreated");
        parametersMap.put("formId",formId);
        parametersMap.put("proxyUserCode", ProxyUserCode);

        expensesListUseCase.getExpenseList(parametersMap);
    }

    private void initToolBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.menu_item_expenses));

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
    }

    /** チェックボタンのイベント処理 */
    private ExpensesListApplicationAdapter.OnItemClickListener onApplicationItemSelectListener =
        new ExpensesListApplicationAdapter.OnItemClickListener() {
            @Override
            public void onChecked(boolean b, ArrayList integers) {

                // b true replaces the selection with the adapter's full list of ids; false clears
                // it. Each element is cast to Integer, so the list must hold only Integers.
                if (b) {
                    mListExpenseSelect.clear();
                    for (int i = 0; i< integers.size(); i++){
                        mListExpenseSelect.add((Integer)integers.get(i));
                    }
                } else {
                    mListExpenseSelect.clear();
                }

                updateSelectedCount();
            }
        };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            {
                // Up navigation also returns RESULT_OK with the current selection and dialogFlag,
                // and skips the maximum check that the OK button applies.
                Intent intentApp = new Intent(this, ApplicationAddActivity.class);
                intentApp.putExtra("listEnpense",mListExpenseSelect);
                intentApp.putExtra("dialogFlag", mDialogFlag);
                setResult(Activity.RESULT_OK, intentApp);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onGetExpensesListEvent(GetExpenseListEvent event) {
        if (event.responseDto != null) {
            // Null data is treated as a failure, so the page number and flags are rolled back; the
            // response is still saved below.
            if (event.responseDto.data != null) {
                onGetListDataResponse(event.responseDto);
            } else {
                onGetListDataFailed();
            }
            /** save expense data */
            ExpenseDataUtil.saveExpenseData(event.responseDto);
        } else {
            onGetListDataFailed();
        }
    }

    private void onGetListDataFailed() {
        // Undoes the page increment of a failed load-more, e.g. 3 back to 2, so the next bottom
        // scroll retries that page.
        if (isLoadingMore) {
            currentPageNo -= 1;
            isLoadingMore = false;
        }
        isRefresh = false;
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void onGetListDataResponse(GetExpenseListResponseDto responseDto){
        /** レスポンスとそのデータがどちらもNULLでない場合のみ処理する */
        boolean hasData = ((responseDto != null) & (responseDto.data != null));
        if (hasData) {
            // Only first-page responses set totalPage. Every page drops already attached
            // expenses before it reaches the adapter.
            if (isLoadingMore) {
                // The appended page is filtered like the first; currentPageNo keeps the new page
                // number.
                mListExpenseAdapter.addListItem(clearListItemExpenseSelected(responseDto.data));
                isLoadingMore = false;
            } else {
                // E.g. pages = 3 lets later bottom scrolls request pages 2 and 3.
                totalPage = responseDto.pages;
                ArrayList<GetExpenseListResponseDto.Expense> list = new ArrayList<>();

                list = clearListItemExpenseSelected(responseDto.data);
                // The adapter gets the filtered rows and the count of attached ids.
                mListExpenseAdapter.setListData(list, listIDExpenseSelected.size());
                mListExpense = list;

                // The old check marks belong to rows that were just replaced, so the selection is
                // cleared and the counter falls back to the attached count.
                mListExpenseSelect.clear();
                updateSelectedCount();
                isRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Collects every expense whose id matches an attached id, then removes those from the given
     * list in place and returns that same list. E.g. attached [5, 9] and page ids [4, 5, 6] give
     * [4, 6]; with no attached ids the list comes back untouched.
     */
    private ArrayList clearListItemExpenseSelected(ArrayList<GetExpenseListResponseDto.Expense> listExpense){
        ArrayList<GetExpenseListResponseDto.Expense> listItemClear = new ArrayList<GetExpenseListResponseDto.Expense>();
        if (listIDExpenseSelected.size() > 0 ) {
            for(int i = 0;i< listExpense.size() ; i++){
                for(int j =0; j<listIDExpenseSelected.size() ;j++){
                    if (listIDExpenseSelected.get(j).intValue() == (listExpense.get(i).id)){
                        listItemClear.add(listExpense.get(i));
                    }
                }
            }
            listExpense.removeAll(listItemClear);
        }
        return listExpense;
    }

    private void updateSelectedCount() {
        // E.g. 2 checked plus 3 attached shows "5".
        mSelectedExpenseCountText.setText(String.valueOf(mListExpenseSelect.size() + listIDExpenseSelected.size()));
    }

    @Override
    public void onClick(View v) {
        // Only logs the resource name of the clicked view's id.
        LogUtil.log().i(getResources().getResourceName(v.getId()));
    }


    public void callBackApplicationAddActivity() {
        Intent intent;
        // Reaching the limit exactly is allowed: with max 5 and 3 attached, 2 checked are
        // accepted, but 3 checked show the dialog and keep the screen open.
        if (mListExpenseSelect.size() + (listIDExpenseSelected.size())  > maxExpenseCount ) {
            showDialog();
        } else {
            // setResult hands the intent to the caller's onActivityResult; the named activity
            // class is not started. Only the 0 case adds dialogFlag.
            switch (checkApproval) {
                case 0:
                    intent = new Intent(this, ApplicationAddActivity.class);
                    intent.putExtra("listEnpense",mListExpenseSelect);
                    intent.putExtra("dialogFlag", mDialogFlag);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                default:
                    intent = new Intent(this, ApprovalActivity.class);
                    intent.putExtra("listEnpense",mListExpenseSelect);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        // Replaces the cap with the returned maxExpenseCount, or 0 when that extra is missing.
        maxExpenseCount = data.getIntExtra("maxExpenseCount", 0);
    }

    public void showDialog(){
        // An informational alert whose OK button only dismisses it; the checked rows stay as they
        // were.
        new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(R.string.title_dialog_expense_list_application)
                .setMessage(R.string.message_dialog_expense_list_application)
                .setPositiveButton(android.R.string.ok,(dialog, which) ->{})
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_expense_list_application;
    }
}
