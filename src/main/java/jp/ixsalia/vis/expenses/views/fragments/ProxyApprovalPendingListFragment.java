/*
 * Shows a paged list of approval items for the user code the host activity supplies, and sends
 * approve, deny, remand and take-back actions on them. getData builds a request from the host's
 * user code, search word and filter, and hands it to ProxyApprovalUseCase. The reply arrives
 * through EventBus in onGetApprovalListEvent, which either replaces the adapter's list or appends
 * a page to it. Actions start from swipe buttons or the select-mode toolbar, pass through the
 * comment dialog in approveActionMenu, and are answered in actionApproval. With two or more
 * targets, the items go out one request at a time, each reply sending the next, while shared
 * counters and flags track the run. The host must be a ProxyApprovalPendingListActivity that also
 * implements the listener interfaces, because many calls cast the context to it.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyApprovalPendingListDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveMultiRequestDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveRequestDto;
import jp.ixsalia.vis.expenses.events.ChangeApproveEvent;
import jp.ixsalia.vis.expenses.events.GetProxyApprovalPendingListEvent;
import jp.ixsalia.vis.expenses.usecases.ApproveUseCase;
import jp.ixsalia.vis.expenses.usecases.ProxyApprovalUseCase;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.NetWorkUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.activities.BaseActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyApprovalPendingListActivity;
import jp.ixsalia.vis.expenses.views.adapters.ProxyApprovalPendingListAdapter;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProxyApprovalPendingListFragment extends Fragment {
    /**
     * Codes stored in checkCommand so that a later reply in actionApproval knows which action it
     * answers and can pick the toast or summary title. Code 4 is set only by take-back.
     */
    private static final int CASE_APPROVAL_ALL = 1;
    private static final int CASE_DENIAL_ALL = 2;
    private static final int CASE_REMAND_ALL = 3;
    private static final int CASE_TAKEBACK_ALL = 4;
    /**
     * One field holds whichever dialog is current: first the comment dialog, then the progress
     * dialog of a multi run, then its summary. Each new dialog overwrites the field, so every
     * dismiss and cancel button acts on the latest one.
     */
    private AlertDialog alertDialogApproval;
    /**
     * Targets of the running multi run. actionApproval reads the entry at rCount for each
     * follow-up request.
     */
    private PostApproveMultiRequestDto approveMultiRequestDto;
    /**
     * Action of the running multi run, reused for every follow-up request.
     */
    private Enums.ApprovalAction eApprovalAction;
    private ProxyApprovalPendingListAdapter mApprovalListAdapter;
    private AlertDialog mDeleteDialog;
    protected OnFragmentInteractionListener mListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ApproveUseCase mUseCase;
    private View mView;
    private TextView message2;
    private View myDialog2;
    private ProgressBar progressLoading;
    private ProxyApprovalUseCase proxyAppUseCase;
    protected Context proxyContext;
    private RecyclerView recyclerView;
    private TextView title2;
    private OnVisibleToolbarClickListener toolbarClickListener;
    public View v;
    /**
     * Number of targets in the current action, set by approveActionMenu or by take-back. A multi
     * run ends when completeCount reaches this value.
     */
    private int totalItemsToAction = 0;
    /**
     * Holds one of the CASE_ codes, or 0 before any action.
     */
    private int checkCommand = 0;
    /**
     * Item count shown in the single-request success toast. Swipe actions set it to 1, and
     * getListItemSelected sets it to the selected count. It is cleared after each action reply.
     */
    private int countItem = 0;
    /**
     * While this is true, onGetListDataResponse appends the reply instead of replacing the list,
     * then clears the flag.
     */
    protected boolean isLoadingMore = false;
    /**
     * Comment typed in the dialog, attached again to each follow-up request of a multi run.
     */
    private String dialogComment = "";
    private boolean check_network = false;
    /**
     * 1-based page to request next. It is reset to 1 on resume, on refresh and after each finished
     * action, so the list reloads from the top.
     */
    public int currentPageNo = 1;
    /**
     * Page count from the last list reply. Paging stops once currentPageNo reaches it.
     */
    protected int totalPage = 1;
    /**
     * Filter passed to getData. onAttach replaces this starting value with ApproveMode.all.
     */
    public int indexFilter = Enums.ApplicationStatus.unapplied.getValue() + 1;
    /**
     * Redirect scheme for the logout page. accessLogout appends a dash and this class's simple
     * name to it.
     */
    private String URL_SCHEME_LOGOUT = "bizskyexpense://expense/callback-logout";
    /**
     * Replies received during a multi run, counting both success and failure.
     */
    private int completeCount = 0;
    /**
     * Successful replies during a multi run, shown in the summary.
     */
    private int sCount = 0;
    /**
     * Index of the next target to send. It starts at 1 because approveActionMenu sends target 0
     * itself.
     */
    private int rCount = 1;
    /**
     * True while a multi run is in progress. actionApproval takes its counting branches only while
     * this is set.
     */
    private boolean multiFlag = false;
    /**
     * Set by the progress dialog's cancel button. The next reply then ends the run instead of
     * sending another item.
     */
    private boolean cancelFlag = false;
    private boolean isRefresh = false;
    private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull during load-more is dropped and its spinner stopped, so an append and a
            // replace never overlap. isRefresh is set once the network check passes and is cleared
            // only when a replacing response arrives. While it is set, scroll paging does not
            // start. Offline, only the spinner is stopped.
            if (!ProxyApprovalPendingListFragment.this.isLoadingMore) {
                if (ProxyApprovalPendingListFragment.this.checkNetWork()) {
                    ProxyApprovalPendingListFragment.this.isRefresh = true;
                    ProxyApprovalPendingListFragment.this.onRefreshData();
                    return;
                }
            }
            ProxyApprovalPendingListFragment.this.mSwipeRefreshLayout.setRefreshing(false);
        }
    };
    /**
     * Handles taps and swipe buttons from the adapter. Approve, remand and deny each wrap one item
     * in a one-target request and open the comment dialog. Take-back sends its request at once,
     * with no dialog.
     */
    private ProxyApprovalPendingListAdapter.OnItemClickListener onManagerItemSelectListener = new ProxyApprovalPendingListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // In select mode, taps open nothing here.
            if (ProxyApprovalPendingListFragment.this.isModeSelect()) {
                return;
            }
            GetProxyApprovalPendingListDto.ApprovalItem item = ProxyApprovalPendingListFragment.this.mApprovalListAdapter.getListData().get(position);
            // Opens the detail screen with an empty title, passing the form id, item id, approval
            // state and status.
            ProxyApprovalPendingListFragment.this.gotoApprovalDetail(Enums.ApplicationMode.appModeEdit, "", item.getFormId(), item.id, item.getApprovalStateId(), item.getStatus());
        }

        @Override
        public void onFlick_button_approve(int position) {
            // countItem is 1 so that the success toast reports one item.
            ProxyApprovalPendingListFragment.this.countItem = 1;
            GetProxyApprovalPendingListDto.ApprovalItem item = ProxyApprovalPendingListFragment.this.mApprovalListAdapter.getListData().get(position);
            PostApproveMultiRequestDto approveDto = new PostApproveMultiRequestDto();
            approveDto.targets = new ArrayList();
            approveDto.targets.add(new PostApproveDto(item.id, item.getApprovalStateId(), item.rowVersion));
            ProxyApprovalPendingListFragment.this.approveActionMenu(Enums.ApprovalAction.approvalall, approveDto);
            // resetState runs as soon as the dialog is shown, not after the user confirms.
            // Selection and open swipe rows are therefore already cleared, while the dialog keeps
            // its own reference to approveDto.
            ProxyApprovalPendingListFragment.this.resetState();
        }

        @Override
        public void onFlick_button_remand(int position) {
            ProxyApprovalPendingListFragment.this.countItem = 1;
            GetProxyApprovalPendingListDto.ApprovalItem item = ProxyApprovalPendingListFragment.this.mApprovalListAdapter.getListData().get(position);
            PostApproveMultiRequestDto approveDto = new PostApproveMultiRequestDto();
            approveDto.targets = new ArrayList();
            approveDto.targets.add(new PostApproveDto(item.id, item.getApprovalStateId(), item.rowVersion));
            ProxyApprovalPendingListFragment.this.approveActionMenu(Enums.ApprovalAction.remandall, approveDto);
            ProxyApprovalPendingListFragment.this.resetState();
        }

        @Override
        public void onFlick_button_unapprove(int position) {
            ProxyApprovalPendingListFragment.this.countItem = 1;
            GetProxyApprovalPendingListDto.ApprovalItem item = ProxyApprovalPendingListFragment.this.mApprovalListAdapter.getListData().get(position);
            PostApproveMultiRequestDto approveDto = new PostApproveMultiRequestDto();
            approveDto.targets = new ArrayList();
            approveDto.targets.add(new PostApproveDto(item.id, item.getApprovalStateId(), item.rowVersion));
            ProxyApprovalPendingListFragment.this.approveActionMenu(Enums.ApprovalAction.denialall, approveDto);
            ProxyApprovalPendingListFragment.this.resetState();
        }

        @Override
        public void onFlick_button_takeback(int typeItem) {
            ProxyApprovalPendingListFragment.this.countItem = 1;
            // Closes the swiped row before the request is sent.
            ProxyApprovalPendingListFragment.this.mApprovalListAdapter.closeItem(typeItem);
            GetProxyApprovalPendingListDto.ApprovalItem item = ProxyApprovalPendingListFragment.this.mApprovalListAdapter.getListData().get(typeItem);
            PostApproveMultiRequestDto approveDto = new PostApproveMultiRequestDto();
            approveDto.targets = new ArrayList();
            approveDto.targets.add(new PostApproveDto(item.id, item.getApprovalStateId(), item.rowVersion));
            // totalItemsToAction becomes 1, and this path does not set multiFlag.
            ProxyApprovalPendingListFragment.this.totalItemsToAction = approveDto.targets.size();
            String targetUserCode = ((ProxyApprovalPendingListActivity) ProxyApprovalPendingListFragment.this.proxyContext).getUserCode();
            ProxyApprovalPendingListFragment.this.mUseCase.approvalActionWF(approveDto, Enums.ApprovalAction.takeback, targetUserCode);
            // checkCommand is set after the request call. The success toast in actionApproval
            // reads it.
            ProxyApprovalPendingListFragment.this.checkCommand = CASE_TAKEBACK_ALL;
        }

        @Override
        public void onChecked(boolean isSelectedAll) {
            // Reports the select-all state to the toolbar, with a fixed second argument of 0.
            ProxyApprovalPendingListFragment.this.toolbarClickListener.onChecked(isSelectedAll, 0);
        }
    };
    /**
     * Set from outside through setModeSelect. While it is true, item taps are ignored.
     */
    private boolean modeSelect = false;

    /**
     * Host callbacks. onAttach rejects any context that does not implement this interface.
     */
    public interface OnFragmentInteractionListener {
        void onDeleted(GetHomeListResponseDto.HomeListItem homeListItem, int position, int type);

        void onFragmentInteraction(int action, BaseDto baseDto);

        void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String searchType);
    }

    public static ProxyApprovalPendingListFragment newInstance() {
        return new ProxyApprovalPendingListFragment();
    }

    /**
     * Looks up the views, wires pull-to-refresh and bottom-of-list paging, creates the approve use
     * case, then builds the adapter through initViews.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.progressLoading = (ProgressBar) view.findViewById(R.id.progressBarLoading);
        // When the host has isData false, getData sends no request, so the loading bar's
        // visibility is changed at once.
        if (!((ProxyApprovalPendingListActivity) this.proxyContext).isData) {
            this.progressLoading.setVisibility(8);
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rcvListData);
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(1);
            this.recyclerView.setLayoutManager(linearLayoutManager);
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
            this.mSwipeRefreshLayout = swipeRefreshLayout;
            swipeRefreshLayout.setOnRefreshListener(this.mOnRefreshListener);
            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView2, int newState) {
                    super.onScrollStateChanged(recyclerView2, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView2, int dx, int dy) {
                    super.onScrolled(recyclerView2, dx, dy);
                    boolean canScrollUp = recyclerView2.canScrollVertically(-1);
                    boolean canScrollDown = recyclerView2.canScrollVertically(1);
                    // Load the next page when the list reaches the bottom
                    if (!canScrollDown && ProxyApprovalPendingListFragment.this.currentPageNo < ProxyApprovalPendingListFragment.this.totalPage && !ProxyApprovalPendingListFragment.this.isLoadingMore && !ProxyApprovalPendingListFragment.this.isRefresh) {
                        // The page number is advanced before the request so that getData sends the
                        // new page. isLoadingMore blocks repeat triggers from further scroll
                        // events, and the false flag skips the loading bar.
                        ProxyApprovalPendingListFragment.this.currentPageNo++;
                        ProxyApprovalPendingListFragment.this.isLoadingMore = true;
                        ProxyApprovalPendingListFragment proxyApprovalPendingListFragment = ProxyApprovalPendingListFragment.this;
                        proxyApprovalPendingListFragment.getData(proxyApprovalPendingListFragment.indexFilter, false);
                    }
                }
            });
        }
        // Action requests depend on this use case, so they are possible only after the view
        // exists.
        this.mUseCase = new ApproveUseCase();
        this.mView = view;
        initViews(view);
    }

    /**
     * The adapter starts empty. The first list reply fills it through setListData.
     */
    private void initViews(View view) {
        this.mApprovalListAdapter = new ProxyApprovalPendingListAdapter(getActivity(), new ArrayList(), new ArrayList());
        this.recyclerView.setAdapter(this.mApprovalListAdapter);
        this.mApprovalListAdapter.setOnItemClickListener(this.onManagerItemSelectListener);
    }

    /**
     * Applies a list reply. A load-more reply is appended and leaves the forms untouched. Any
     * other reply replaces both items and forms, leaves select mode, clears isRefresh and stops
     * the spinner. The empty-list label depends only on the size of this reply's page. A reply
     * with null data only passes approvalHikiageFlag to the activity.
     */
    public void onGetListDataResponse(GetProxyApprovalPendingListDto responseDto) {
        TextView tv = (TextView) this.mView.findViewById(R.id.tv_no_item);
        if (responseDto != null) {
            ((ProxyApprovalPendingListActivity) getActivity()).setVisibilitySyounin(responseDto.approvalHikiageFlag);
        }
        if (responseDto != null && responseDto.data != null) {
            if (responseDto.data.size() == 0) {
                tv.setVisibility(0);
            } else {
                tv.setVisibility(8);
            }
            // totalPage is taken from every reply, so the paging limit follows the latest server
            // count.
            this.totalPage = responseDto.pages;
            if (this.isLoadingMore) {
                this.mApprovalListAdapter.getListData().addAll(responseDto.data);
                this.mApprovalListAdapter.notifyDataSetChanged();
                this.isLoadingMore = false;
            } else {
                this.mApprovalListAdapter.setListData(responseDto.data, responseDto.forms);
                ((ProxyApprovalPendingListActivity) getActivity()).setSelectMode(false);
                this.isRefresh = false;
                this.mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Loads with ApproveMode.yet rather than indexFilter.
     */
    protected void getDataOnAttach() {
        getData(Enums.ApproveMode.yet.getValue());
    }

    protected void onDeactived() {
        resetState();
    }

    /**
     * Restarts from page 1 without the loading bar, because the swipe spinner already shows
     * progress. The select-mode call is guarded, since the cast of proxyContext may fail.
     */
    public void onRefreshData() {
        this.currentPageNo = 1;
        this.isLoadingMore = false;
        getData(this.indexFilter, false);
        try {
            ((ProxyApprovalPendingListActivity) this.proxyContext).setSelectMode(false);
        } catch (Exception ex) {
        }
        resetState();
    }

    /**
     * Clears the selection flags, closes open swipe rows and tells the toolbar that nothing is
     * checked. toolbarClickListener must be set, or the last call throws.
     */
    private void resetState() {
        clearSelect();
        this.mApprovalListAdapter.closeAllItems();
        this.toolbarClickListener.onChecked(false, 0);
    }

    /**
     * Returns true only when the device is online and the host is a
     * ProxyApprovalPendingListActivity; being online under any other host still returns false. The
     * result is also stored in check_network. When offline, it swaps the pager for the error box
     * and reports an empty Info to the header listener.
     */
    private boolean checkNetWork() {
        boolean isInternetConnection = new NetWorkUtil().isInternetConnection(this.proxyContext);
        this.check_network = isInternetConnection;
        if (isInternetConnection) {
            if (this.proxyContext instanceof ProxyApprovalPendingListActivity) {
                ((ProxyApprovalPendingListActivity) this.proxyContext).viewPagerContent.setVisibility(0);
                ((ProxyApprovalPendingListActivity) this.proxyContext).err_box.setVisibility(8);
                return true;
            }
            return false;
        }
        if (this.proxyContext instanceof ProxyApprovalPendingListActivity) {
            ((ProxyApprovalPendingListActivity) this.proxyContext).viewPagerContent.setVisibility(8);
            ((ProxyApprovalPendingListActivity) this.proxyContext).err_box.setVisibility(0);
            GetHomeListResponseDto.Info info = new GetHomeListResponseDto.Info();
            this.mListener.onHeaderTotalInfoChanged(info, "");
        }
        return false;
    }

    /**
     * Layout inflated by onCreateView. It is not private, so a subclass in this package can supply
     * another layout.
     */
    int getLayoutResId() {
        return R.layout.fragment_approval_pending;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(getLayoutResId(), container, false);
        this.v = inflate;
        Bundle arguments = getArguments();
        return inflate;
    }

    /**
     * Keeps the context for the casts used throughout the class. A host without
     * OnVisibleToolbarClickListener is only logged, which leaves toolbarClickListener null. A host
     * without OnFragmentInteractionListener fails with a RuntimeException. indexFilter is reset to
     * ApproveMode.all on every attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.proxyContext = context;
        try {
            this.toolbarClickListener = (OnVisibleToolbarClickListener) context;
        } catch (Exception e) {
            Log.e("ProxyApprovalPending", "Activity not implement OnVisibleToolbarClickListener");
        }
        if (context instanceof OnFragmentInteractionListener) {
            this.mListener = (OnFragmentInteractionListener) context;
            this.proxyAppUseCase = new ProxyApprovalUseCase();
            this.indexFilter = Enums.ApproveMode.all.getValue();
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    /**
     * Subscribes before loading so the list reply can be delivered, then reloads from page 1.
     * Calling getData with no flag passes an empty array, so the loading bar is not shown here.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        this.currentPageNo = 1;
        this.isLoadingMore = false;
        getData(this.indexFilter);
    }

    /**
     * Unsubscribing here means any reply that arrives while paused is not handled.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Unchecks every loaded item and redraws. Any exception is printed and ignored.
     */
    public void clearSelect() {
        try {
            Iterator<GetProxyApprovalPendingListDto.ApprovalItem> it = this.mApprovalListAdapter.getListData().iterator();
            while (it.hasNext()) {
                GetProxyApprovalPendingListDto.ApprovalItem item = it.next();
                item.selected = false;
            }
            this.mApprovalListAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * These three toolbar actions send every selected item through the comment dialog. With two or
     * more selected, the run is sent item by item.
     */
    public void returnbackSelect() {
        approveActionMenu(Enums.ApprovalAction.remandall, getListItemSelected());
    }

    public void approvalSelect() {
        approveActionMenu(Enums.ApprovalAction.approvalall, getListItemSelected());
    }

    public void disapprovalSelect() {
        approveActionMenu(Enums.ApprovalAction.denialall, getListItemSelected());
    }

    /**
     * Builds a request from the selected items in list order and sets countItem to their number.
     * For example, if items 2 and 5 of 6 are selected, targets holds those two and countItem is 2.
     * With nothing selected, targets is empty.
     */
    private PostApproveMultiRequestDto getListItemSelected() {
        PostApproveMultiRequestDto approveDto = new PostApproveMultiRequestDto();
        approveDto.targets = new ArrayList();
        this.countItem = 0;
        Iterator<GetProxyApprovalPendingListDto.ApprovalItem> it = this.mApprovalListAdapter.getListData().iterator();
        while (it.hasNext()) {
            GetProxyApprovalPendingListDto.ApprovalItem item = it.next();
            if (item.selected) {
                approveDto.targets.add(new PostApproveDto(item.id, item.getApprovalStateId(), item.rowVersion));
                this.countItem++;
            }
        }
        return approveDto;
    }

    /**
     * Passes the reply's info and search type to the host, if a listener is set.
     */
    protected void onHeaderTotalInfoChanged(GetHomeListResponseDto responseDto) {
        OnFragmentInteractionListener onFragmentInteractionListener = this.mListener;
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.onHeaderTotalInfoChanged(responseDto.getInfo(), responseDto.searchType);
        }
    }

    protected void hideProgressLoading() {
        ProgressBar progressBar = this.progressLoading;
        if (progressBar != null) {
            progressBar.setVisibility(8);
        }
    }

    /**
     * Handles a list reply on the main thread. The checks run in order: status "error" shows the
     * message; a missing proxyUser opens the blocking dialog; "wferror" shows a toast and logs
     * out. Otherwise the header is updated, and when data is present the first user is set and the
     * list is applied before that. Any exception is printed and swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApprovalListEvent(GetProxyApprovalPendingListEvent event) {
        try {
            // The loading bar and swipe spinner stop for every reply, including errors.
            hideProgressLoading();
            this.mSwipeRefreshLayout.setRefreshing(false);
            if (event.responseDto != null) {
                if (event.responseDto.status.equals("error")) {
                    ToastUtil.showToast(this.proxyContext, event.responseDto.message);
                } else if (event.responseDto.proxyUser == null) {
                    showNoProxyUserDialogInfo();
                } else if (!event.responseDto.status.equals("wferror")) {
                    if (event.responseDto.data != null) {
                        ((ProxyApprovalPendingListActivity) getActivity()).setFirstUser(event.responseDto.proxyUser);
                        onGetListDataResponse(event.responseDto);
                        onHeaderTotalInfoChanged(event.responseDto);
                    } else {
                        onHeaderTotalInfoChanged(event.responseDto);
                    }
                } else {
                    ToastUtil.showToast(this.proxyContext, getResources().getString(R.string.wf_connect_change));
                    accessLogout();
                }
            } else {
                onHeaderTotalInfoChanged(event.responseDto);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Non-cancelable dialog. Its only button finishes the host activity, so the user leaves this
     * screen.
     */
    private void showNoProxyUserDialogInfo() {
        AlertDialog.Builder builder;
        // API 29 and above use the DayNight device theme, and older versions use the light one.
        // Every dialog builder in this class makes the same choice.
        if (Build.VERSION.SDK_INT < 29) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
        }
        builder.setTitle(R.string.title_dialog_no_proxy_user);
        builder.setMessage(R.string.content_dialog_no_proxy_user);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.success_dialog_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ProxyApprovalPendingListFragment.this.getActivity().finish();
            }
        });
        builder.create().show();
    }

    /**
     * Handles an action reply on the main thread. In a multi run, each reply raises completeCount
     * whether or not it succeeded, and a success also raises sCount. While targets remain and
     * cancel was not pressed, the progress text is updated and target rCount is sent with the
     * saved comment and action. Otherwise the progress dialog gives way to a summary, the counters
     * reset and the list reloads from page 1. Outside a multi run, a success shows a count toast
     * and reloads, and a failure shows the server message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void actionApproval(ChangeApproveEvent event) {
        try {
            // In multi mode the items are sent one by one; each response sends the next item
            if (!event.responseDto.status.equals("success") && this.multiFlag) {
                this.completeCount++;
                Log.d("completeCount", String.valueOf(this.completeCount));
                Log.d("totalItemsToAction", String.valueOf(this.totalItemsToAction));
                // Example with three targets, where approveActionMenu already sent target 0. The
                // first reply makes completeCount 1, sends target 1 and sets rCount to 2. The
                // second makes it 2, sends target 2 and sets rCount to 3. The third makes it 3,
                // which is not below 3, so the summary shows 3 processed.
                if (this.completeCount < this.totalItemsToAction && !this.cancelFlag) {
                    // The progress text is built from the total, the in_case string, the done
                    // count and the complete string.
                    this.message2.setText(String.valueOf(this.totalItemsToAction) + getResources().getString(R.string.in_case) + String.valueOf(this.completeCount) + getResources().getString(R.string.complete));
                    PostApproveRequestDto approveDto = new PostApproveRequestDto();
                    approveDto.targets = new ArrayList();
                    approveDto.setNote(this.dialogComment);
                    approveDto.targets.add(new PostApproveDto(this.approveMultiRequestDto.targets.get(this.rCount).getId(), this.approveMultiRequestDto.targets.get(this.rCount).getApprovalStateId(), this.approveMultiRequestDto.targets.get(this.rCount).getRowVersion()));
                    String targetUserCode = ((ProxyApprovalPendingListActivity) this.proxyContext).getUserCode();
                    this.mUseCase.approvalActionWF2(approveDto, this.eApprovalAction, targetUserCode);
                    this.rCount++;
                } else {
                    this.alertDialogApproval.dismiss();
                    AlertDialog.Builder completeDialog = null;
                    if (Build.VERSION.SDK_INT < 29) {
                        completeDialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
                    } else {
                        completeDialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
                    }
                    View complete_success = getLayoutInflater().inflate(R.layout.approval_processing_completed_dialog, (ViewGroup) null);
                    TextView complete_process_title = (TextView) complete_success.findViewById(R.id.complete_process_title);
                    TextView complete_process_count = (TextView) complete_success.findViewById(R.id.complete_process_count);
                    TextView complete_success_count = (TextView) complete_success.findViewById(R.id.complete_success_count);
                    // Title and counts are set only for approve, remand and deny. Any other code
                    // leaves the layout's own text.
                    if (this.checkCommand == CASE_APPROVAL_ALL) {
                        complete_process_title.setText(getString(R.string.complete_process_approval_all));
                        complete_process_count.setText(getString(R.string.process_count) + String.valueOf(this.completeCount));
                        complete_success_count.setText(getString(R.string.complete_count) + String.valueOf(this.sCount));
                    } else if (this.checkCommand == CASE_REMAND_ALL) {
                        complete_process_title.setText(getString(R.string.complete_process_remand_all));
                        complete_process_count.setText(getString(R.string.process_count) + String.valueOf(this.completeCount));
                        complete_success_count.setText(getString(R.string.complete_count) + String.valueOf(this.sCount));
                    } else if (this.checkCommand == CASE_DENIAL_ALL) {
                        complete_process_title.setText(getString(R.string.complete_process_denial_all));
                        complete_process_count.setText(getString(R.string.process_count) + String.valueOf(this.completeCount));
                        complete_success_count.setText(getString(R.string.complete_count) + String.valueOf(this.sCount));
                    }
                    completeDialog.setView(complete_success);
                    this.alertDialogApproval = completeDialog.create();
                    this.alertDialogApproval.show();
                    ((Button) complete_success.findViewById(R.id.btnOk)).setOnClickListener(view -> {
                        try {
                            this.alertDialogApproval.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                    // Resetting here lets the next action start a fresh run.
                    this.completeCount = 0;
                    this.sCount = 0;
                    this.rCount = 1;
                    this.multiFlag = false;
                    this.currentPageNo = 1;
                    // getData without a flag reloads without the loading bar.
                    getData(this.indexFilter);
                }
            } else if (event.responseDto.status.equals("success") && this.multiFlag) {
                this.sCount++;
                this.completeCount++;
                Log.d("completeCount", String.valueOf(this.completeCount));
                Log.d("totalItemsToAction", String.valueOf(this.totalItemsToAction));
                if (this.completeCount < this.totalItemsToAction && !this.cancelFlag) {
                    this.message2.setText(String.valueOf(this.totalItemsToAction) + getResources().getString(R.string.in_case) + String.valueOf(this.completeCount) + getResources().getString(R.string.complete));
                    PostApproveRequestDto approveDto2 = new PostApproveRequestDto();
                    approveDto2.targets = new ArrayList();
                    approveDto2.setNote(this.dialogComment);
                    approveDto2.targets.add(new PostApproveDto(this.approveMultiRequestDto.targets.get(this.rCount).getId(), this.approveMultiRequestDto.targets.get(this.rCount).getApprovalStateId(), this.approveMultiRequestDto.targets.get(this.rCount).getRowVersion()));
                    String targetUserCode2 = ((ProxyApprovalPendingListActivity) this.proxyContext).getUserCode();
                    this.mUseCase.approvalActionWF2(approveDto2, this.eApprovalAction, targetUserCode2);
                    this.rCount++;
                } else {
                    this.alertDialogApproval.dismiss();
                    AlertDialog.Builder successDialog = null;
                    if (Build.VERSION.SDK_INT < 29) {
                        successDialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
                    } else {
                        successDialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
                    }
                    View complete_success2 = getLayoutInflater().inflate(R.layout.approval_processing_completed_dialog, (ViewGroup) null);
                    TextView complete_process_title2 = (TextView) complete_success2.findViewById(R.id.complete_process_title);
                    TextView complete_process_count2 = (TextView) complete_success2.findViewById(R.id.complete_process_count);
                    TextView complete_success_count2 = (TextView) complete_success2.findViewById(R.id.complete_success_count);
                    if (this.checkCommand == CASE_APPROVAL_ALL) {
                        complete_process_title2.setText(getString(R.string.complete_process_approval_all));
                        complete_process_count2.setText(getString(R.string.process_count) + String.valueOf(this.completeCount));
                        complete_success_count2.setText(getString(R.string.complete_count) + String.valueOf(this.sCount));
                    } else if (this.checkCommand == CASE_REMAND_ALL) {
                        complete_process_title2.setText(getString(R.string.complete_process_remand_all));
                        complete_process_count2.setText(getString(R.string.process_count) + String.valueOf(this.completeCount));
                        complete_success_count2.setText(getString(R.string.complete_count) + String.valueOf(this.sCount));
                    } else if (this.checkCommand == CASE_DENIAL_ALL) {
                        complete_process_title2.setText(getString(R.string.complete_process_denial_all));
                        complete_process_count2.setText(getString(R.string.process_count) + String.valueOf(this.completeCount));
                        complete_success_count2.setText(getString(R.string.complete_count) + String.valueOf(this.sCount));
                    }
                    successDialog.setView(complete_success2);
                    this.alertDialogApproval = successDialog.create();
                    this.alertDialogApproval.show();
                    ((Button) complete_success2.findViewById(R.id.btnOk)).setOnClickListener(view -> {
                        try {
                            this.alertDialogApproval.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                    this.completeCount = 0;
                    this.sCount = 0;
                    this.rCount = 1;
                    this.multiFlag = false;
                    this.currentPageNo = 1;
                    getData(this.indexFilter);
                }
            } else if (event.responseDto.status.equals("success")) {
                if (this.checkCommand == CASE_APPROVAL_ALL) {
                    ToastUtil.showToast(this.proxyContext, String.valueOf(this.countItem) + " " + getResources().getString(R.string.mess_approve_success));
                } else if (this.checkCommand == CASE_REMAND_ALL) {
                    ToastUtil.showToast(this.proxyContext, String.valueOf(this.countItem) + " " + getResources().getString(R.string.mess_remand_success));
                } else if (this.checkCommand == CASE_DENIAL_ALL) {
                    ToastUtil.showToast(this.proxyContext, String.valueOf(this.countItem) + " " + getResources().getString(R.string.mess_denial_success));
                } else if (this.checkCommand == CASE_TAKEBACK_ALL) {
                    ToastUtil.showToast(this.proxyContext, String.valueOf(this.countItem) + " " + getResources().getString(R.string.mess_take_back_success));
                } else {
                    ToastUtil.showToast(this.proxyContext, event.responseDto.message);
                }
                // The list reloads from page 1, so handled items drop out once the server no
                // longer returns them.
                this.currentPageNo = 1;
                getData(this.indexFilter);
            } else {
                // A single-request failure shows the message and does not reload.
                ToastUtil.showToast(this.proxyContext, event.responseDto.message);
            }
            ((ProxyApprovalPendingListActivity) getActivity()).setSelectMode(false);
            this.countItem = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the comment dialog for an action on approveDto and records the target count and CASE_
     * code. On confirm, the comment is put on the request. Fewer than two targets go in a single
     * approvalActionWF call. Two or more start a multi run that sends only target 0 here and
     * leaves the rest to actionApproval. The dialog's cancel button closes it without sending.
     */
    private void approveActionMenu(final Enums.ApprovalAction action, final PostApproveMultiRequestDto approveDto) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < 29) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
        }
        final View dialog = getLayoutInflater().inflate(R.layout.approval_dialog, (ViewGroup) null);
        final Button btnApprove = (Button) dialog.findViewById(R.id.btnApprove);
        final EditText edtComment = (EditText) dialog.findViewById(R.id.edtComment);
        // Counted before the dialog opens. An empty selection counts as fewer than two and takes
        // the single-request path.
        this.totalItemsToAction = approveDto.targets.size();
        if (action.equals(Enums.ApprovalAction.approvalall)) {
            btnApprove.setText(getString(R.string.button_ok_approval_all));
            this.checkCommand = CASE_APPROVAL_ALL;
        } else if (action.equals(Enums.ApprovalAction.denialall)) {
            this.checkCommand = CASE_DENIAL_ALL;
            btnApprove.setText(getString(R.string.button_ok_denial_all));
        } else if (action.equals(Enums.ApprovalAction.remandall)) {
            this.checkCommand = CASE_REMAND_ALL;
            btnApprove.setText(getString(R.string.button_ok_remand_and));
        } else if (action.equals(Enums.ApprovalAction.takeback)) {
            this.checkCommand = CASE_TAKEBACK_ALL;
        }
        dialog.findViewById(R.id.btnApprove).setOnClickListener(view -> {
            try {
                this.alertDialogApproval.dismiss();
                approveDto.setNote(edtComment.getText().toString());
                this.dialogComment = edtComment.getText().toString();
                // A run cut short, for example by a response dropped while paused, must not leak
                // into this action, so its state is cleared.
                this.multiFlag = false;
                this.completeCount = 0;
                this.sCount = 0;
                this.rCount = 1;
                // Two is the threshold. For example, 5 targets run as five one-item requests
                // through approvalActionWF2, while 1 target is a single approvalActionWF call.
                if (this.totalItemsToAction >= 2) {
                    this.eApprovalAction = action;
                    this.approveMultiRequestDto = approveDto;
                    this.multiFlag = true;
                    this.cancelFlag = false;
                    AlertDialog.Builder builder2 = null;
                    if (Build.VERSION.SDK_INT < 29) {
                        builder2 = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
                    } else {
                        builder2 = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
                    }
                    // message2 is kept in a field so that actionApproval can update the progress
                    // text.
                    this.myDialog2 = getLayoutInflater().inflate(R.layout.approval_processing_dialog, (ViewGroup) null);
                    this.title2 = (TextView) this.myDialog2.findViewById(R.id.process_title);
                    this.message2 = (TextView) this.myDialog2.findViewById(R.id.process_Comment);
                    String strtemp = Integer.toString(this.totalItemsToAction);
                    if (action.equals(Enums.ApprovalAction.approvalall)) {
                        this.title2.setText(getString(R.string.process_approval_all));
                        // Starts at 0 done, so 5 targets show 5, in_case, 0 and complete.
                        this.message2.setText(strtemp + getResources().getString(R.string.in_case) + "0" + getResources().getString(R.string.complete));
                    } else if (action.equals(Enums.ApprovalAction.denialall)) {
                        this.title2.setText(getString(R.string.process_denial_all));
                        this.message2.setText(strtemp + getResources().getString(R.string.in_case) + "0" + getResources().getString(R.string.complete));
                    } else if (action.equals(Enums.ApprovalAction.remandall)) {
                        this.title2.setText(getString(R.string.process_remand_all));
                        this.message2.setText(strtemp + getResources().getString(R.string.in_case) + "0" + getResources().getString(R.string.complete));
                    }
                    builder2.setView(this.myDialog2);
                    this.alertDialogApproval = builder2.create();
                    this.alertDialogApproval.show();
                    Button close0 = (Button) this.myDialog2.findViewById(R.id.btnCancel);
                    // Cancel only sets cancelFlag and closes the dialog. The request in flight
                    // still replies, and that reply ends the run.
                    close0.setOnClickListener(cancelView -> {
                        try {
                            this.cancelFlag = true;
                            this.alertDialogApproval.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                    PostApproveRequestDto approveDto2 = new PostApproveRequestDto();
                    approveDto2.targets = new ArrayList();
                    approveDto2.setNote(edtComment.getText().toString());
                    // Only target 0 is sent now, which matches rCount starting at 1.
                    approveDto2.targets.add(new PostApproveDto(approveDto.targets.get(0).getId(), approveDto.targets.get(0).getApprovalStateId(), approveDto.targets.get(0).getRowVersion()));
                    String targetUserCode = ((ProxyApprovalPendingListActivity) this.proxyContext).getUserCode();
                    this.mUseCase.approvalActionWF2(approveDto2, action, targetUserCode);
                } else {
                    String targetUserCode2 = ((ProxyApprovalPendingListActivity) this.proxyContext).getUserCode();
                    this.mUseCase.approvalActionWF(approveDto, action, targetUserCode2);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(view -> this.alertDialogApproval.dismiss());
        builder.setView(dialog);
        this.alertDialogApproval = builder.create();
        this.alertDialogApproval.show();
    }

    /**
     * Counts the selected items across every loaded page.
     */
    public int getCountNumberSelected() {
        int count = 0;
        Iterator<GetProxyApprovalPendingListDto.ApprovalItem> it = this.mApprovalListAdapter.getListData().iterator();
        while (it.hasNext()) {
            GetProxyApprovalPendingListDto.ApprovalItem approval = it.next();
            if (approval.selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * Opens the add screen through the host as a BaseActivity. It passes the title, the form id, a
     * fixed apply value and this class's simple name.
     */
    public void gotoApplicationAdd(Enums.ApplicationMode appMode, String title, int applicationFormId, int applicationId) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("applicationFormId", applicationFormId);
        bundle.putString("apply", "apply");
        ((BaseActivity) this.proxyContext).gotoApplicationAdd(appMode, applicationId, bundle, getClass().getSimpleName());
    }

    /**
     * Uses the same bundle as gotoApplicationAdd plus approval state and status, sent through the
     * host's gotoApproval.
     */
    public void gotoApprovalDetail(Enums.ApplicationMode appMode, String title, int applicationFormId, int applicationId, int arpprovalStateId, String status) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("applicationFormId", applicationFormId);
        bundle.putString("apply", "apply");
        bundle.putInt("ApprovalStateId", arpprovalStateId);
        bundle.putString("status", status);
        ((ProxyApprovalPendingListActivity) this.proxyContext).gotoApproval(appMode, applicationId, bundle, getClass().getSimpleName());
    }

    /**
     * Acts only when mDeleteDialog is set, in which case the dialog is dismissed and then shown
     * again.
     */
    public void deleteSelect() {
        AlertDialog alertDialog = this.mDeleteDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
            this.mDeleteDialog.show();
        }
    }

    /**
     * Reloads the current filter without the loading bar.
     */
    public void getData() {
        getData(this.indexFilter);
    }

    /**
     * Sends a list request when the host has data enabled. The loading bar shows only when the
     * flag array is null or its first value is true. A call with no flag passes an empty array and
     * skips it, so getData(2) shows nothing while getData(2, true) shows the bar. Nothing is
     * returned; the reply is applied in onGetApprovalListEvent.
     */
    public void getData(int index, boolean... isShowLoading) {
        if (isShowLoading == null || (isShowLoading != null && isShowLoading.length > 0 && isShowLoading[0])) {
            showProgressLoading();
        }
        if (((ProxyApprovalPendingListActivity) this.proxyContext).isData) {
            ((ProxyApprovalPendingListActivity) this.proxyContext).dataEnabledConfig();
            // dataEnabledConfig may switch isData off, so it is checked again before any request
            // is built.
            if (!((ProxyApprovalPendingListActivity) this.proxyContext).isData) {
                hideProgressLoading();
                return;
            }
            String targetUserCode = ((ProxyApprovalPendingListActivity) getActivity()).getUserCode();
            HashMap<String, String> params = new HashMap<>();
            params.put("pageNo", "" + this.currentPageNo);
            params.put("pageSize", String.valueOf(GlobalConstants.PAGE_SIZE));
            // Extra parameters from addMoreParam are merged before searchType, searchWord,
            // jibunMode and proxyUserCode are put, so those later puts win on a shared key.
            HashMap<String, String> paramsMore = addMoreParam(index);
            if (paramsMore != null) {
                for (String key : paramsMore.keySet()) {
                    params.put(key, paramsMore.get(key));
                }
            }
            // Indexes 1, 2 and 3 select approving, remand and take-back. Any other value sends
            // all.
            if (index == 1) {
                params.put("searchType", Enums.ApprovePendingModeWF.approving.toString());
            } else if (index == 2) {
                params.put("searchType", Enums.ApprovePendingModeWF.remand.toString());
            } else if (index == 3) {
                params.put("searchType", Enums.ApprovePendingModeWF.takeback.toString());
            } else {
                params.put("searchType", Enums.ApprovePendingModeWF.all.toString());
            }
            String searchWord = ((ProxyApprovalPendingListActivity) getActivity()).getSearchWord();
            // searchWord is left out when it is null, but an empty string is still sent.
            if (searchWord != null) {
                params.put("searchWord", searchWord);
            }
            params.put("jibunMode", ((ProxyApprovalPendingListActivity) getActivity()).getSyouninCheckedValue());
            params.put("proxyUserCode", targetUserCode);
            // A new use case is created for each request, replacing the one made in onAttach.
            this.proxyAppUseCase = new ProxyApprovalUseCase();
            this.proxyAppUseCase.getProxyApprovalPendingList(params);
        }
    }

    private void showProgressLoading() {
        ProgressBar progressBar = this.progressLoading;
        if (progressBar != null) {
            progressBar.setVisibility(0);
        }
    }

    public void setModeSelect(boolean modeSelected) {
        this.modeSelect = modeSelected;
    }

    public boolean isModeSelect() {
        return this.modeSelect;
    }

    /**
     * Returns false as soon as a selected item lacks Remand among its available actions, and true
     * otherwise, including when nothing is selected. For example, two selected items with Remand
     * and one without give false.
     */
    public boolean isVisibilityTakeBack() {
        Iterator<GetProxyApprovalPendingListDto.ApprovalItem> it = this.mApprovalListAdapter.getListData().iterator();
        while (true) {
            if (it.hasNext()) {
                GetProxyApprovalPendingListDto.ApprovalItem approvalItem = it.next();
                if (approvalItem.selected && !approvalItem.getAvailableAction().contains("Remand")) {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Clears saved auth info and opens the logout page in a VIEW intent. The redirect is built
     * from URL_SCHEME_LOGOUT, a dash and this class's simple name, and a random state is added.
     * That state is saved after the intent starts.
     */
    private void accessLogout() {
        AuthInfoUtil.clearAuthInfo();
        String state = UUID.randomUUID().toString();
        Uri logoutEndPoint = Uri.parse("https://auth.example/api/v1/logout?redirect_uri=" + this.URL_SCHEME_LOGOUT + "-" + getClass().getSimpleName() + "&state=" + state);
        Intent intent = new Intent("android.intent.action.VIEW", logoutEndPoint);
        startActivity(intent);
        AuthInfoUtil.saveState(state);
    }

    /**
     * Hook for extra request parameters. It returns null here, and getData skips a null map.
     */
    public HashMap<String, String> addMoreParam(int index) {
        return null;
    }
}
