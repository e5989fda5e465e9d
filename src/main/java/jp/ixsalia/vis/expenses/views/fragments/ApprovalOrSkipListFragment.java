/*
 * Shows a paged, pull-to-refresh list of approval-or-skip items inside ApprovalOrSkipListActivity.
 * Pages are fetched through AgentApprovalorSkipUseCase, and results come back as EventBus events
 * on the main thread. getData builds the query, and onGetProxyApplicationListEvent either replaces
 * or appends the adapter data depending on isLoadingMore. Row actions from the adapter (open,
 * apply flick, take back, withdraw) call the use case, and a successful result event resets to
 * page 1 and reloads. currentPageNo, totalPage, isLoadingMore and isRefresh are shared by the
 * scroll listener, the refresh listener and the response handlers, which use them to gate paging.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.dtos.ApplicationTakebackDto;
import jp.ixsalia.vis.expenses.dtos.ApplicationWithdrawallDto;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalOrSkipListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalOrSkipResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalRouteResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyApplicationResponseDto;
import jp.ixsalia.vis.expenses.events.ApplicationTakebackEvent;
import jp.ixsalia.vis.expenses.events.ApplicationWithdrawallEvent;
import jp.ixsalia.vis.expenses.events.ApplyApplicationEvent;
import jp.ixsalia.vis.expenses.events.DeleteListApplicationResponseEvent;
import jp.ixsalia.vis.expenses.events.GetApplicationDetailEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalOrSkipDetailEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalOrSkipListEvent;
import jp.ixsalia.vis.expenses.networks.ApiClient;
import jp.ixsalia.vis.expenses.usecases.AgentApprovalorSkipUseCase;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.NetWorkUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.activities.ApprovalOrSkipListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyApplicationListActivity;
import jp.ixsalia.vis.expenses.views.adapters.ApprovalOrSkipListAdapter;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApprovalOrSkipListFragment extends Fragment {
    private static final String TAG = "ProxyApplicationList";
    /**
     * Adapter position of the row whose apply flick was used last; onApplyApplicationEvent hands
     * it back to the adapter's setCheckbox once the apply succeeds.
     */
    public int positionNotify;
    private ApprovalOrSkipListAdapter mApprovalOrSkipListAdapter;
    protected OnFragmentInteractionListener mListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar progressLoading;
    private Context approvalContext;
    private ImageView tvAddApplication;
    private OnVisibleToolbarClickListener toolbarClickListener;
    /**
     * Ids reported by the adapter's onChecked callback; only its size is forwarded to the toolbar
     * as the selection count.
     */
    private ArrayList<Integer> mListID;
    private ArrayList<GetApprovalRouteResponseDto.ApprovalRoute> approvalList;
    /**
     * Filter index used for every reload; getData maps 1 to the unapplied search type, 2 to
     * applied and any other value to an empty search type.
     */
    public int indexFilter = Enums.ApplicationStatus.unapplied.getValue() + 1;

    private boolean check_network = false;
    private GetApprovalOrSkipListResponseDto mData;
    /**
     * One-based page requested by the next getData call. The scroll listener increments it, and a
     * load-more response without data decrements it again so the same page is retried.
     */
    public int currentPageNo = 1;
    protected int totalPage = 1;
    /**
     * True while an appended page is outstanding: it makes onGetListDataResponse add rows instead
     * of replacing them, and it blocks both pull-to-refresh and further paging.
     */
    protected boolean isLoadingMore = false;

    private ArrayList<GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem> mListSelected = new ArrayList<>();
    /**
     * Items sent in the pending take-back request; onApplicationTakebackEvent clears it on success
     * and on failure alike.
     */
    private ArrayList<GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem> mListTakeback = new ArrayList<GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem>();
    /**
     * Items sent in the pending withdraw request, cleared by onApplicationWithdrawallEvent
     * whatever the outcome.
     */
    private ArrayList<GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem> mListWithdrawall = new ArrayList<GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem>();
    private RecyclerView appOrSkipListView;
    /**
     * Last non-null user code read from the activity, so a null from getUserCode resends the
     * previous code as proxyUserCode.
     */
    public String ProxyUserCode = "";

    private String URL_SCHEME_LOGOUT = "bizskyexpense://expense/callback-logout";
    /**
     * Lets the first onResume skip its reload, because onAttach has already requested page 1.
     */
    private boolean firstOpen = true;

    private boolean modeSelect = false;

    private int postionTakeback;
    private int postionWithdrawall;
    private AgentApprovalorSkipUseCase approvalOrSkipAppUseCase;
    public View mView;
    public View v;
    /**
     * Last list response whose status was not "wferror", kept even when its data is null; getForms
     * and getApplicationConvertForms read its forms.
     */
    private GetApprovalOrSkipListResponseDto approvalOrSkipListDto;
    private GetApprovalOrSkipResponseDto approvalOrSkipDetailDto;
    private AlertDialog mDeleteDialog;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ApprovalOrSkipListFragment.
     */
    public static ApprovalOrSkipListFragment newInstance() {
        return new ApprovalOrSkipListFragment();
    }

    public boolean isModeSelect() {
        return modeSelect;
    }

    public void setModeSelect(boolean modeSelect) {
        this.modeSelect = modeSelect;
    }

    public ApprovalOrSkipListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // View lookups are left to onViewCreated; only the inflated root is kept here.
        v = inflater.inflate(R.layout.fragment_application, container, false);

        Bundle savedBundle = this.getArguments();

        return v;
    }

    @Override
    public void onAttach(Context context) {
        // Runs before any view exists, so getData started from here relies on the null checks in
        // the progress helpers.
        super.onAttach(context);
        approvalContext = context;
        LogUtil.log().i(this.getClass().getSimpleName());

        // A host that fails this cast only logs the error, and toolbarClickListener stays null.
        try {
            toolbarClickListener = (OnVisibleToolbarClickListener) context;
        } catch (Exception e) {
            Log.e(TAG, "Activity not implement OnVisibleToolbarClickListener");
        }

        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            // Created before getDataOnAttach because getData sends its request through this use
            // case.
            approvalOrSkipAppUseCase = new AgentApprovalorSkipUseCase();
            getDataOnAttach();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Protected, so a subclass may override the initial fetch; with no flag passed, getData shows
     * no spinner for this request.
     */
    protected void getDataOnAttach() {
        getData(Enums.ApplicationStatus.unapplied.getValue() + 1);
    }

    /**
     * Returns to page 1 and reloads without the centre spinner, since the swipe spinner is already
     * showing. It then leaves select mode, clears selections and open swipe rows, and reports zero
     * checked items to the toolbar. A host that is not ApprovalOrSkipListActivity makes the cast
     * fail silently inside the empty catch.
     */
    public void onRefeshData() {
        currentPageNo = 1;
        isLoadingMore = false;
        getData(indexFilter,false);
        try {
            ((ApprovalOrSkipListActivity) approvalContext).setSelectMode(false);
        } catch (Exception e) {
        }
        resetState();
    }

    private void resetState() {
        // Needs the adapter from initViews and a non-null toolbar listener, so it can only run
        // once the view has been created.
        clearSelect();
        mApprovalOrSkipListAdapter.closeAllItems();
        toolbarClickListener.onChecked(false, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration comes before the early return and pairs with the unregister in onPause;
        // EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        if (firstOpen) {
            firstOpen = false;
            return;
        }
        // Each later resume reloads page 1 with the current filter; isLoadingMore is cleared so
        // the response replaces the list instead of appending to it.
        currentPageNo= 1;
        isLoadingMore = false;
        getData(indexFilter);
        // Clears one-shot flags on the activity: mCheckAddApplication is reset when set, and
        // mCheckAppliFromFragment is reset only when the first flag was false.
        if (((ApprovalOrSkipListActivity)approvalContext).mCheckAddApplication) {
            ((ApprovalOrSkipListActivity)approvalContext).mCheckAddApplication = false;
        }else {
            if (((ApprovalOrSkipListActivity)approvalContext).mCheckAppliFromFragment) {
                ((ApprovalOrSkipListActivity)approvalContext).mCheckAppliFromFragment = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressLoading = (ProgressBar) view.findViewById(R.id.progressBarLoading);
        // getData returns early while the activity's isData is false, so the spinner would
        // otherwise stay visible with no request behind it.
        if (!((ApprovalOrSkipListActivity) approvalContext).isData) {
            progressLoading.setVisibility(View.GONE);
        }
        // The RecyclerView is looked up only once, and the whole setup below is skipped when the
        // layout lacks it.
        if (appOrSkipListView == null) {
            appOrSkipListView = (RecyclerView) view.findViewById(R.id.rcvListData);
        }

        if (appOrSkipListView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            appOrSkipListView.setLayoutManager(layoutManager);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
            mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

            appOrSkipListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    super.onScrollStateChanged(rv, newState);
                }

                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);

                    // canScrollVertically(1) is false once the last row is fully shown, which is
                    // the trigger for paging; for example, with totalPage 3 and currentPageNo 1,
                    // reaching the bottom requests page 2, and further bottom events are ignored
                    // until that response clears isLoadingMore.
                    final boolean canScrollUp = rv.canScrollVertically(-1);
                    final boolean canScrollDown = rv.canScrollVertically(1);

                    // Load the next page when the bottom of the list is reached
                    if (!canScrollDown && currentPageNo < totalPage && !isLoadingMore && !isRefresh) {
                        currentPageNo++;
                        isLoadingMore = true;
                        // The false flag keeps the centre spinner hidden while appending.
                        getData(indexFilter, false);
                    }

                }
            });
        }

        this.mView = view;
        // Must follow the RecyclerView lookup because initViews attaches the adapter to it.
        initViews(mView);

        // Replaces the use case made in onAttach; every request sent after this point goes through
        // the new instance.
        approvalOrSkipAppUseCase = new AgentApprovalorSkipUseCase();

        tvAddApplication = (ImageView) view.findViewById(R.id.receipt_list_addbutton);
        // The add button in the shared layout is hidden on this list.
        tvAddApplication.setVisibility(View.GONE);

    }

    /**
     * Returns true only when the device is online and the host is ApprovalOrSkipListActivity.
     * Offline, it swaps the pager for the error box and sends the header an empty Info with an
     * empty search type so the totals are blanked.
     */
    private boolean checkNetWork(){
        NetWorkUtil net = new NetWorkUtil();
        check_network = net.isInternetConnection(approvalContext);
        if (check_network) {
            if (approvalContext instanceof ApprovalOrSkipListActivity) {
                ((ApprovalOrSkipListActivity) approvalContext).viewPagerContent.setVisibility(View.VISIBLE);
                ((ApprovalOrSkipListActivity) approvalContext).err_box.setVisibility(View.GONE);

                return true;
            }
        } else {
            if (approvalContext instanceof ApprovalOrSkipListActivity){
                ((ApprovalOrSkipListActivity) approvalContext).viewPagerContent.setVisibility(View.GONE);
                ((ApprovalOrSkipListActivity) approvalContext).err_box.setVisibility(View.VISIBLE);

                GetHomeListResponseDto.Info info = new GetHomeListResponseDto.Info();
                mListener.onHeaderTotalInfoChanged(info,"");
            }
        }
        return false;
    }

    private void initViews(View view) {
        // The adapter starts empty; rows arrive later through setListData or an append in
        // onGetListDataResponse.
        mApprovalOrSkipListAdapter = new ApprovalOrSkipListAdapter(getActivity(), new ArrayList<GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem>());
        appOrSkipListView.setAdapter(mApprovalOrSkipListAdapter);
        mApprovalOrSkipListAdapter.setOnItemClickListener(onApplicationItemSelectListener);
        mListID = new ArrayList<>();

    }


    /**
     * On success, the snackbar count is taken from mListSelected before those items are removed
     * from the adapter, and then page 1 is reloaded. On failure, the message is built with a count
     * of 1 and the selection is dropped. Any exception, such as a null status, is only printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteListApplicationResponseEvent(final DeleteListApplicationResponseEvent event) {
        try {
            if (event.responseDto.status.equals("success")) {
                String numerSelected = String.valueOf(mListSelected.size());
                Snackbar.make(getView(), numerSelected + " " + getResources().getString(R.string.message_datele), Snackbar.LENGTH_LONG).show();
                mApprovalOrSkipListAdapter.getListData().removeAll(mListSelected);
                mListSelected.clear();
                mApprovalOrSkipListAdapter.notifyDataSetChanged();
                currentPageNo = 1;
                getData(indexFilter);
            } else {
                Snackbar.make(getView(), getString(R.string.title_expense_deleted, 1), Snackbar.LENGTH_LONG).show();
                mListSelected.clear();
                mApprovalOrSkipListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Ends the chain started by onFlickRegisClick: the stored positionNotify is marked through
     * setCheckbox, page 1 is reloaded and any swiped rows are closed. On failure, only the server
     * message is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyApplicationEvent(final ApplyApplicationEvent event) {
        try {
            if (event.responseDto.status.equals("success")) {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG).show();
                mApprovalOrSkipListAdapter.setCheckbox(positionNotify);
                currentPageNo = 1;
                getData(indexFilter);
                mApprovalOrSkipListAdapter.closeAllItem();
            } else {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The take-back list is cleared on both outcomes; only success reloads page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplicationTakebackEvent(final ApplicationTakebackEvent event) {
        try {
            if (event.responseDto.status.equals("success")) {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG).show();
                mListTakeback.clear();
                currentPageNo = 1;
                getData(indexFilter);
                mApprovalOrSkipListAdapter.notifyDataSetChanged();
            } else {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG).show();
                mListTakeback.clear();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handled the same way as take back, but for the withdraw request and its list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplicationWithdrawallEvent(final ApplicationWithdrawallEvent event) {
        try {
            if (event.responseDto.status.equals("success")) {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG).show();
                mListWithdrawall.clear();
                currentPageNo = 1;
                getData(indexFilter);
                mApprovalOrSkipListAdapter.notifyDataSetChanged();
            } else {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG).show();
                mListWithdrawall.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing for a null response or null data. Otherwise the empty label follows the size of
     * this response, and totalPage comes from dto.pages. For example, with pages 4 and
     * isLoadingMore true, the rows are appended and the flag is cleared; otherwise the list is
     * replaced, select mode ends and the refresh state and spinner are reset.
     */
    public void onGetListDataResponse(final GetApprovalOrSkipListResponseDto dto) {
        TextView txtNoItem = (TextView) mView.findViewById(R.id.tv_no_item);
        if (dto != null && dto.data != null) {
            if (dto.data.size() == 0) {
                txtNoItem.setVisibility(View.VISIBLE);
            } else {
                txtNoItem.setVisibility(View.GONE);
            }
            totalPage = dto.pages;
            if (isLoadingMore) {
                mApprovalOrSkipListAdapter.getListData().addAll(dto.data);
                mApprovalOrSkipListAdapter.notifyDataSetChanged();
                isLoadingMore = false;
            } else {
                mApprovalOrSkipListAdapter.setListData(dto.data);
                ((ApprovalOrSkipListActivity) getActivity()).setSelectMode(false);
                isRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }


    /**
     * Cleared only by a response that replaces the list, and the scroll listener refuses to page
     * while it is set.
     */
    private boolean isRefresh = false;
    private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull is refused while a page is still loading; only the spinner is stopped.
            // isRefresh is raised once the network check passes and blocks paging until a
            // full-list response clears it. Offline, only the spinner is stopped.
            if (!isLoadingMore) {
                if (checkNetWork()) {
                    isRefresh = true;
                    onRefeshData();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };


    /**
     * Callbacks from the adapter's rows; each one reads the row from the adapter's current data by
     * position.
     */
    private ApprovalOrSkipListAdapter.OnItemClickListener onApplicationItemSelectListener = new ApprovalOrSkipListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // availableAction is copied into an ArrayList because the Bundle stores it with
            // putStringArrayList.
            ArrayList<String> availableTypeArr = new ArrayList<String>();
            for (String type : mApprovalOrSkipListAdapter.getListData().get(position).availableAction) {
                availableTypeArr.add(type);
            }
            Bundle extras = new Bundle();
            extras.putString("title", mApprovalOrSkipListAdapter.getListData().get(position).title);
            extras.putStringArrayList("availableAction", availableTypeArr);


            ((ApprovalOrSkipListActivity) getActivity()).gotoApplicationAdd(Enums.ApplicationMode.appModeEdit, mApprovalOrSkipListAdapter.getListData().get(position).id, extras, this.getClass().getSimpleName());
            // Clears selections and swipe state after the edit screen has been requested.
            resetState();
        }

        @Override
        public void onFlickRegisClick(int positionNotify) {
            // Starts the apply chain: the detail request answers with GetApplicationDetailEvent,
            // whose handler sends apply, and ApplyApplicationEvent then uses the position stored
            // on the next line.
            getApplicationDetail(mApprovalOrSkipListAdapter.getListData().get(positionNotify).id);
            ApprovalOrSkipListFragment.this.positionNotify = positionNotify;
        }

        @Override
        public void onChecked(boolean checked, ArrayList ListID) {
            // Keeps the adapter's id list and passes its size to the toolbar, so a checked count
            // of 2 shows as 2 selected.
            mListID = ListID;
            toolbarClickListener.onChecked(checked, ListID.size());
        }

        @Override
        public void onClickCancelApplication(int position) {
            // Sends a one-item body holding the row's id and rowVersion; the withdraw DTO reuses
            // the take-back body item type.
            postionWithdrawall = position;
            ApplicationWithdrawallDto applicationWithdrawallDto = new ApplicationWithdrawallDto();
            ApplicationTakebackDto.ApplicationBodyItem applicationBodyItem = new ApplicationTakebackDto.ApplicationBodyItem();
            GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem item = new GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem();
            item = mApprovalOrSkipListAdapter.getListData().get(position);
            mListWithdrawall.add(item);
            applicationWithdrawallDto.body = new ArrayList<ApplicationTakebackDto.ApplicationBodyItem>();
            applicationBodyItem.id = item.id;
            applicationBodyItem.rowVersion = item.rowVersion;
            applicationWithdrawallDto.body.add(applicationBodyItem);
            approvalOrSkipAppUseCase.withdrawall(applicationWithdrawallDto);
        }

        @Override
        public void onClickTakeBackApplication(int position) {
            // Sends a one-item body with the row's id and rowVersion; the row is kept in
            // mListTakeback until the result event arrives.
            postionTakeback = position;
            GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem item = new GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem();
            item = mApprovalOrSkipListAdapter.getListData().get(position);
            mListTakeback.add(item);
            ApplicationTakebackDto applicationTakeBackDto = new ApplicationTakebackDto();
            applicationTakeBackDto.body = new ArrayList<ApplicationTakebackDto.ApplicationBodyItem>();
            ApplicationTakebackDto.ApplicationBodyItem idItem = new ApplicationTakebackDto.ApplicationBodyItem();
            idItem.id = item.id;
            idItem.rowVersion = item.rowVersion;
            applicationTakeBackDto.body.add(idItem);
            approvalOrSkipAppUseCase.takeback(applicationTakeBackDto);
        }

        private void getApplicationDetail(int index) {
            approvalOrSkipAppUseCase.getApplicationDetail(index);
        }
    };


    /**
     * Ignored when either the listener or the response is null. List responses are passed here
     * directly, so they are GetHomeListResponseDto subtypes.
     */
    protected void onHeaderTotalInfoChanged(GetHomeListResponseDto dto) {
        if (mListener != null && dto != null) {
            mListener.onHeaderTotalInfoChanged(dto.getInfo(), dto.searchType);
        }
    }

    private void showProgressLoading() {
        // Null-checked because getData can run from onAttach before onViewCreated has found the
        // progress bar.
        if (progressLoading != null) {
            progressLoading.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgressLoading() {
        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetProxyApplicationListEvent(final GetApprovalOrSkipListEvent event) {
        // The spinner is hidden before the status check, so it also disappears on the logout path.
        hideProgressLoading();
        if (event.responseDto != null) {
            // A "wferror" status drops the session, clears auth data and opens the logout page.
            // Any other status with data fills the list and the header totals, and a response
            // without data only updates the header totals.
            if (!event.responseDto.status.equals("wferror")) {
                approvalOrSkipListDto = event.responseDto;
                if (event.responseDto.data != null) {
                    ((ApprovalOrSkipListActivity)getActivity()).setFirstUser(event.responseDto.proxyUser);
                    onGetListDataResponse(event.responseDto);
                    mData = event.responseDto;
                    onHeaderTotalInfoChanged(event.responseDto);
                }else {
                    if (isLoadingMore) {
                        // Undoes the increment made by the scroll listener; for example, a failed
                        // request for page 3 returns currentPageNo to 2, so the next bottom scroll
                        // asks for page 3 again.
                        currentPageNo--;
                    }
                    isLoadingMore = false;
                    onHeaderTotalInfoChanged(event.responseDto);
                }
            } else {
                ToastUtil.showToast(approvalContext,getResources().getString(R.string.wf_connect_change));
                accessLogout();
            }
        } else {
            if (isLoadingMore) {
                // With a null response, onHeaderTotalInfoChanged receives null and does nothing
                // because of its null check.
                currentPageNo--;
            }
            isLoadingMore = false;
            onHeaderTotalInfoChanged(event.responseDto);
        }
    }

    /**
     * The detail the "Application" flick asked for is applied as it stands (its route included).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApplicationDetailEvent(final GetApplicationDetailEvent event) {
        if (event.responseDto != null) {
            // The detail is serialised to JSON and read back as GetProxyApplicationResponseDto, so
            // fields carry over by matching names before apply is sent.
            applicationApply(ApiClient.convertFromJson(ApiClient.convertToJson(event.responseDto), GetProxyApplicationResponseDto.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApprovalOrSkipDetailEvent(final GetApprovalOrSkipDetailEvent event) {
        if (event.responseDto != null) {
            // The detail is only stored here; nothing is updated on screen.
            approvalOrSkipDetailDto = event.responseDto;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateApprovalOrSkipResponseEvent(GetApprovalOrSkipListEvent event) {
        GetApprovalOrSkipListResponseDto mData = event.responseDto;
    }

    public void clearSelect() {
        // Null-safe because it can be called before initViews has built the adapter.
        if (mApprovalOrSkipListAdapter != null) {
            mApprovalOrSkipListAdapter.clearSelect();
        }
    }

    public ArrayList<GetApprovalOrSkipListResponseDto.FormInfo> getForms() {
        // Null until a list response with a non-"wferror" status has arrived.
        if (approvalOrSkipListDto == null) {
            return null;
        }
        return approvalOrSkipListDto.forms;
    }

    public ArrayList<GetApplicationListResponseDto.FormInfo> getApplicationConvertForms() {
        if (approvalOrSkipListDto == null) {
            return null;
        }
        // Copies each form field by field into the application list's FormInfo type, keeping the
        // original order; returns null before any list response.
        GetApplicationListResponseDto convertedApplicationList = new GetApplicationListResponseDto();
        convertedApplicationList.forms = new ArrayList<GetApplicationListResponseDto.FormInfo>();

        for(GetApprovalOrSkipListResponseDto.FormInfo item : approvalOrSkipListDto.forms) {
            GetApplicationListResponseDto.FormInfo formItem = new GetApplicationListResponseDto.FormInfo();
            formItem.id = item.id;
            formItem.managementFormId = item.managementFormId;
            formItem.code = item.code;
            formItem.name = item.name;
            formItem.version = item.version;
            formItem.preliminary = item.preliminary;
            formItem.maxExpenseCount = item.maxExpenseCount;
            formItem.rowVersion = item.rowVersion;
            formItem.templateFormId = item.templateFormId;
            formItem.explanation = item.explanation;
            convertedApplicationList.forms.add(formItem);
        }

        return convertedApplicationList.forms;
    }


    private void applicationApply(GetProxyApplicationResponseDto apprDto) {
        approvalOrSkipAppUseCase.apply(apprDto);
    }

    public void deleteSelect() {
        // Does nothing while mDeleteDialog is null; otherwise the dialog is dismissed and shown
        // again.
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog.show();
        }

    }

    public void onAddButtonClick (View v) {
        Bundle args = new Bundle();
        // The converted forms travel as a Serializable under "forms", and the caller is identified
        // to the next screen by the class name string.
        args.putSerializable("forms", getApplicationConvertForms());
        ((ProxyApplicationListActivity)approvalContext).gotoApplicationSelect(args, "ApprovalOrSkipListFragment");
    }

    /**
     * Counts rows by their own selected flag in the adapter data, not by the size of mListID.
     */
    public int getCountNumberSelected() {
        int number = 0;
        for(GetApprovalOrSkipListResponseDto.ApprovalOrSkipItem item : mApprovalOrSkipListAdapter.getListData()) {
            if (item.selected) {
                number++;
            }
        }
        return number;
    }

    /**
     * @param filter index of filter value
     */
    public void getData(int filter, boolean... isLoading) {
        // A call with no flag passes an empty array, not null, so getData(filter) and
        // getData(filter, false) both skip the spinner; only a first flag of true shows it.
        if(isLoading == null || (isLoading != null && isLoading.length > 0 && isLoading[0])) {
            showProgressLoading();
        }

        ((ApprovalOrSkipListActivity)approvalContext).dataEnabledConfig();
        if (!((ApprovalOrSkipListActivity)approvalContext).isData) {
            // No request is sent, so isLoadingMore is cleared to let a later scroll retry the
            // page.
            isLoadingMore = false;
            hideProgressLoading();
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        // Every parameter is a string; for example, currentPageNo 2 becomes "2".
        param.put("pageNo", currentPageNo + "");
        param.put("pageSize", String.valueOf(GlobalConstants.PAGE_SIZE));

        // Entries from addMoreParam are merged before searchType, searchWord and proxyUserCode are
        // set, so those keys always end with the values set below; pageNo and pageSize can be
        // replaced by the hook.
        HashMap<String, String> moreParam = addMoreParam(filter);

        if (moreParam != null) {
            for (String key : moreParam.keySet()) {
                param.put(key, moreParam.get(key));
            }
        }
        if (filter == 1) {
            param.put("searchType", Enums.ApplicationStatus.unapplied.toString());
        } else if (filter == 2){
            param.put("searchType", Enums.ApplicationStatus.applied.toString());
        }else {
            param.put("searchType", "");
        }
        // The search word is sent only when the activity returns a non-null value.
        String mSearchWord = ((ApprovalOrSkipListActivity)getActivity()).getSearchWord();
        if(mSearchWord != null)param.put("searchWord", mSearchWord);
        String mUserCode = ((ApprovalOrSkipListActivity)getActivity()).getUserCode();
        if(mUserCode != null)ProxyUserCode = mUserCode;
        param.put("proxyUserCode", ProxyUserCode);

        approvalOrSkipAppUseCase.getApprovalOrSkipList(param);
    }

    private void accessLogout() {
        //Delete user data on logout
        AuthInfoUtil.clearAuthInfo();
        //random state passed to the logout request and saved afterwards
        String preference_stateData = UUID.randomUUID().toString();
        // The redirect value is the callback scheme, then "-", then this class's simple name, for
        // example ending in "-ApprovalOrSkipListFragment".
        Uri auth_uri = Uri.parse("https://auth.expenseapp.example/api/v1/logout?redirect_uri=" + URL_SCHEME_LOGOUT + "-" + this.getClass().getSimpleName() + "&state=" + preference_stateData);
        Intent logoutIntent = new Intent(Intent.ACTION_VIEW, auth_uri);
        startActivity(logoutIntent);
        AuthInfoUtil.saveState(preference_stateData);
    }

    /**
     * Returns null here, so getData merges nothing; a subclass may return extra query parameters.
     */
    public HashMap<String, String> addMoreParam(int filter){return null;}


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int type, BaseDto responseDto);

        /**
         * Called with a list response's info and search type, and with an empty Info and "" when
         * checkNetWork finds no connection.
         */
        void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String searchType);

        void onDeleted(GetHomeListResponseDto.HomeListItem item, int type, int position);
    }
}
