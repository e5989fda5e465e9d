/*
 * Shows a paged, pull-to-refresh list of proxy approval items for the proxy user chosen in the
 * hosting ProxyApprovedListActivity, and lets the user approve, deny or remand selected items in
 * bulk. Requests go out through ProxyApprovalUseCase with a query map built in getData. Results
 * come back later as EventBus events, which this fragment receives only between onResume and
 * onPause. A GetProxyApprovedListEvent either replaces the adapter's list or appends a page,
 * depending on isLoadingMore, while a ChangeApproveEvent reports a bulk action and reloads page
 * one. The scroll listener, the swipe-refresh listener and the response handler share the paging
 * fields currentPageNo, totalPage, isLoadingMore and isRefresh.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyApprovedListDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveMultiRequestDto;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.events.ChangeApproveEvent;
import jp.ixsalia.vis.expenses.events.GetProxyApprovedListEvent;
import jp.ixsalia.vis.expenses.usecases.ProxyApprovalUseCase;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.NetWorkUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyApprovedListActivity;
import jp.ixsalia.vis.expenses.views.adapters.ProxyApprovedListAdapter;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProxyApprovedListFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; mView below keeps the view handed to onViewCreated,
     * which the response handler searches for the no-item label.
     */
    public View v;

    private ProxyApprovedListAdapter mApprovalListAdapter;
    private ProgressBar progressLoading;
    private RecyclerView recyclerView;
    protected OnFragmentInteractionListener mListener;
    private ProxyApprovalUseCase mUseCase;
    private AlertDialog alertDialogApproval;
    private AlertDialog mDeleteDialog;
    private OnVisibleToolbarClickListener toolbarClickListener;
    /**
     * Number of targets in the last bulk request, counted by getListItemSelected, shown as the
     * count in the success toast, then reset to 0 by actionApproval.
     */
    private int countItem = 0;
    /**
     * True while a next-page request is outstanding. It makes onGetListDataResponse append rather
     * than replace, and it makes a swipe refresh stop at once.
     */
    protected boolean isLoadingMore = false;
    private boolean check_network = false;
    /**
     * One-based page sent as pageNo. It is reset to 1 on resume, on refresh and after a bulk
     * action, so those reloads replace the list from the top.
     */
    public int currentPageNo = 1;
    /**
     * Page count from the last response; the scroll listener requests no page beyond it.
     */
    protected int totalPage = 1;
    /**
     * The initial value here is replaced in onAttach by the approving filter. getData receives it
     * as its status and maps it to a searchType.
     */
    public int indexFilter = Enums.ApplicationStatus.unapplied.getValue() + 1;
    protected Context proxyContext;
    /**
     * Custom-scheme callback used as the redirect_uri in accessLogout, with a hyphen and this
     * class's simple name appended.
     */
    private String URL_SCHEME_LOGOUT = "bizskyexpense://expense/callback-logout";

    /**
     * While true, taps on items do not open the detail screen.
     */
    private boolean modeSelect = false;
    /**
     * True from the start of a swipe refresh until the full-list response arrives, so the scroll
     * listener cannot start a page load in between.
     */
    private boolean isRefresh = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static ProxyApprovedListFragment newInstance() {
        ProxyApprovedListFragment fragment = new ProxyApprovedListFragment();
        return fragment;
    }

    private View mView;

    public boolean isModeSelect() {
        return modeSelect;
    }

    public void setModeSelect(boolean modeSelect) {
        this.modeSelect = modeSelect;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressLoading = (ProgressBar) view.findViewById(R.id.progressBarLoading);
        // When the activity reports no data, getData sends no request, so a visible spinner would
        // never be hidden.
        if (!((ProxyApprovedListActivity) proxyContext).isData) {
            progressLoading.setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.rcvListData);
        if (recyclerView != null) {
            LinearLayoutManager manager = new LinearLayoutManager(this.getContext());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            mSwipeRefreshLayout = view.findViewById(R.id.refresh);
            mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // canScrollVertically(1) is false once no content remains below the visible
                    // area.
                    boolean isBottomReached = !recyclerView.canScrollVertically(1);
                    // Load the next page when the list is scrolled to the bottom
                    if (isBottomReached && currentPageNo < totalPage && !isLoadingMore && !isRefresh) {
                        // The page number is raised before the request so getData sends the next
                        // page. With currentPageNo 1 and totalPage 3, pages 2 and then 3 are
                        // requested; at 3 the condition fails and loading stops.
                        currentPageNo++;
                        isLoadingMore = true;
                        // Passing false keeps the full-screen spinner hidden during an append.
                        getData(indexFilter, false);
                    }
                }
            });
        }
        mUseCase = new ProxyApprovalUseCase();
        mView = view;
        // initViews attaches the adapter to the recyclerView found above, so it must run after
        // that lookup.
        initViews(view);
    }

    /**
     * Returns true only when the device is connected and the host is a ProxyApprovedListActivity,
     * showing the pager and hiding the error box. When offline it does the reverse and sends an
     * empty Info with an empty searchType to the listener, so the header counts are cleared.
     */
    private boolean checkNetWork() {
        NetWorkUtil netWorkUtil = new NetWorkUtil();
        check_network = netWorkUtil.isInternetConnection(proxyContext);
        if (check_network == true) {
            if (proxyContext instanceof ProxyApprovedListActivity) {
                ((ProxyApprovedListActivity) proxyContext).viewPagerContent.setVisibility(View.VISIBLE);
                ((ProxyApprovedListActivity) proxyContext).err_box.setVisibility(View.GONE);
                return true;
            }
        } else {
            if (proxyContext instanceof ProxyApprovedListActivity) {
                ((ProxyApprovedListActivity) proxyContext).viewPagerContent.setVisibility(View.GONE);
                ((ProxyApprovedListActivity) proxyContext).err_box.setVisibility(View.VISIBLE);
                GetHomeListResponseDto.Info info = new GetHomeListResponseDto.Info();
                mListener.onHeaderTotalInfoChanged(info, "");
            }
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutResId is package-private, so a subclass in this package can supply another
        // layout.
        v = inflater.inflate(getLayoutResId(), container, false);
        getArguments();
        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        proxyContext = context;
        // A failed cast is only logged, so toolbarClickListener stays null when the activity does
        // not implement the interface.
        try {
            toolbarClickListener = (OnVisibleToolbarClickListener) context;
        } catch (Exception e) {
            Log.e("Base Fragment", "Activity not implement   OnVisibleToolbarClickListener");
        }
        // Unlike the toolbar listener, this listener is required, and attaching to any other
        // context throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mUseCase = new ProxyApprovalUseCase();
        // Overwriting the filter here makes the first load in onResume use the approving search
        // type.
        indexFilter = Enums.ApprovedModeWF.approving.getValue();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only while the fragment is resumed. Responses posted while it is
        // paused are not delivered to it, and onResume reloads page one anyway.
        EventBus.getDefault().register(this);
        this.currentPageNo = 1;
        isLoadingMore = false;
        // No flag is passed, so getData receives an empty varargs array and does not show the
        // spinner.
        getData(indexFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View view) {
        // The adapter starts empty and is filled by setListData when the first response arrives.
        mApprovalListAdapter = new ProxyApprovedListAdapter(getActivity(), new ArrayList<>(), new ArrayList<>());
        recyclerView.setAdapter(mApprovalListAdapter);
        mApprovalListAdapter.setOnItemClickListener(onManagerItemSelectListener);
    }

    /**
     * A null response or null data changes nothing. totalPage is refreshed on each valid response,
     * and an empty page shows the no-item label.
     */
    public void onGetListDataResponse(GetProxyApprovedListDto responseDto) {
        if (responseDto != null && responseDto.data != null) {
            TextView tvNoItem = (TextView) mView.findViewById(R.id.tv_no_item);
            if (responseDto.data.size() == 0) {
                tvNoItem.setVisibility(View.VISIBLE);
            } else {
                tvNoItem.setVisibility(View.GONE);
            }
            totalPage = responseDto.pages;
            // A load-more response is appended. Any other response replaces the list together with
            // its forms, leaves select mode and stops the swipe indicator.
            if (isLoadingMore) {
                mApprovalListAdapter.getListData().addAll(responseDto.data);
                mApprovalListAdapter.notifyDataSetChanged();
                isLoadingMore = false;
            } else {
                mApprovalListAdapter.setListData(responseDto.data, responseDto.forms);
                ((ProxyApprovedListActivity) getActivity()).setSelectMode(false);
                isRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Hook for extra query parameters, returning null here so that getData adds none. Extras are
     * merged before searchType is set, so an extra named searchType would be overwritten.
     */
    public HashMap<String, String> addMoreParam(int mode) {
        return null;
    }

    protected void getDataOnAttach() {
        int index = Enums.ApproveMode.yet.getValue();
        getData(index);
    }

    /**
     * Clears every selection, closes any open adapter rows and tells the toolbar that nothing is
     * checked.
     */
    private void resetState() {
        clearSelect();
        mApprovalListAdapter.closeAllItems();
        toolbarClickListener.onChecked(false, 0);
    }

    /**
     * Any exception while clearing is printed and not rethrown.
     */
    public void clearSelect() {
        try {
            for (GetProxyApprovedListDto.ApprovalItem item : mApprovalListAdapter.getListData()) {
                item.selected = false;
            }
            mApprovalListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set to one of the CASE_ codes by approveActionMenu and read by actionApproval to pick the
     * toast text. It keeps its last value until the next dialog is built.
     */
    private int checkCommand = 0;

    /**
     * Each of the three bulk methods collects the selected items and opens the confirmation dialog
     * for its own action; nothing is sent until the dialog's approve button is tapped.
     */
    public void returnbackSelect() {
        PostApproveMultiRequestDto listItemSelected = getListItemSelected();
        approveActionMenu(Enums.ApprovalAction.remandall, listItemSelected);
    }

    public void approvalSelect() {
        PostApproveMultiRequestDto listItemSelected = getListItemSelected();
        approveActionMenu(Enums.ApprovalAction.approvalall, listItemSelected);
    }

    public void disapprovalSelect() {
        PostApproveMultiRequestDto listItemSelected = getListItemSelected();
        approveActionMenu(Enums.ApprovalAction.denialall, listItemSelected);
    }

    /**
     * Builds one PostApproveDto from id, approval state id and rowVersion for each selected item,
     * counting them into countItem. With five rows and rows 2 and 4 selected, targets holds two
     * entries and countItem is 2. With no selection, targets is empty.
     */
    private PostApproveMultiRequestDto getListItemSelected() {
        PostApproveMultiRequestDto multiRequestDto = new PostApproveMultiRequestDto();
        multiRequestDto.targets = new ArrayList<>();
        countItem = 0;
        for (GetProxyApprovedListDto.ApprovalItem item : mApprovalListAdapter.getListData()) {
            if (item.selected) {
                multiRequestDto.targets.add(new PostApproveDto(item.id, item.getApprovalStateId(), item.rowVersion));
                countItem++;
            }
        }
        return multiRequestDto;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onDeleted(GetHomeListResponseDto.HomeListItem item, int action, int categoryId);

        void onFragmentInteraction(int action, BaseDto dtos);

        /**
         * checkNetWork also calls this with an empty Info and an empty searchType to clear the
         * header when offline.
         */
        public void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String searchType);
    }

    /**
     * A null response is ignored here, so callers may pass one through unchecked.
     */
    protected void onHeaderTotalInfoChanged(GetHomeListResponseDto responseDto) {
        if (mListener != null && responseDto != null) {
            mListener.onHeaderTotalInfoChanged(responseDto.getInfo(), responseDto.searchType);
        }
    }

    int getLayoutResId() {
        return R.layout.fragment_approval_pending;
    }

    protected void hideProgressLoading() {
        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Handles list responses. A null proxyUser opens a blocking dialog, a status of "wferror" logs
     * out, and otherwise a response with data updates the first user, the list and the header. Any
     * exception is printed and swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApprovalListEvent(GetProxyApprovedListEvent event) {
        try {
            hideProgressLoading();
            if (event.responseDto != null) {
                if (event.responseDto.proxyUser == null) {
                    // The dialog's only button finishes the activity.
                    showNoProxyUserDialogInfo();
                } else if (!event.responseDto.status.equals("wferror")) {
                    // Update data
                    if (event.responseDto.data != null) {
                        ((ProxyApprovedListActivity) getActivity()).setFirstUser(event.responseDto.proxyUser);
                        onGetListDataResponse(event.responseDto);
                        // Show number of items in pager titles
                        onHeaderTotalInfoChanged(event.responseDto);
                    } else {
                        onHeaderTotalInfoChanged(event.responseDto);
                    }
                } else {
                    ToastUtil.showToast(proxyContext, getResources().getString(R.string.wf_connect_change));
                    // The toast is shown before the browser opens the logout page.
                    accessLogout();
                }
            } else {
                // The response is null on this branch, so the helper does nothing.
                onHeaderTotalInfoChanged(event.responseDto);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showNoProxyUserDialogInfo() {
        AlertDialog.Builder dialog;
        // The DayNight device theme exists from API 29, so older versions fall back to the light
        // device theme.
        dialog = (Build.VERSION.SDK_INT < 29) ?
                new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light)) :
                new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
        dialog.setTitle(R.string.title_dialog_no_proxy_user);
        dialog.setMessage(R.string.content_dialog_no_proxy_user);
        // Not cancelable, so the only way out is the button that finishes the activity.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.success_dialog_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        dialog.create().show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void actionApproval(ChangeApproveEvent changeApproveEvent) {
        try {
            if (changeApproveEvent.responseDto.status.equals("success")) {
                if (checkCommand == CASE_APPROVAL_ALL) {
                    ToastUtil.showToast(proxyContext, String.valueOf(countItem) + " " + getResources().getString(R.string.mess_approve_success));
                } else if (checkCommand == CASE_REMAND_ALL) {
                    ToastUtil.showToast(proxyContext, String.valueOf(countItem) + " " + getResources().getString(R.string.mess_remand_success));
                } else if (checkCommand == CASE_DENIAL_ALL) {
                    ToastUtil.showToast(proxyContext, String.valueOf(countItem) + " " + getResources().getString(R.string.mess_denial_success));
                } else if (checkCommand == CASE_TAKEBACK_ALL) {
                    ToastUtil.showToast(proxyContext, String.valueOf(countItem) + " " + getResources().getString(R.string.mess_take_back_success));
                } else {
                    ToastUtil.showToast(proxyContext, ((ResponseDto) changeApproveEvent.responseDto).message);
                }
                this.currentPageNo = 1;
                getData(indexFilter);
            } else {
                ToastUtil.showToast(proxyContext, ((ResponseDto) changeApproveEvent.responseDto).message);
            }
            ((ExpensesListActivity) getActivity()).setSelectMode(false);
            countItem = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Codes only select the success toast: approval 1, denial 2, remand 3, take-back 4.
     */
    private static final int CASE_APPROVAL_ALL = 1;
    private static final int CASE_REMAND_ALL = 3;
    private static final int CASE_DENIAL_ALL = 2;
    private static final int CASE_TAKEBACK_ALL = 4;
    /**
     * Set to the number of targets each time the approval dialog is built.
     */
    private int totalItemsToAction = 0;

    /**
     * Builds the confirmation dialog with a comment field and sets checkCommand and the button
     * label for the action; take-back keeps the layout's default label. The approve button sends
     * the request through mUseCase, and the result returns as a ChangeApproveEvent.
     */
    private void approveActionMenu(Enums.ApprovalAction action, PostApproveMultiRequestDto requestDto) {
        AlertDialog.Builder dialog;
        dialog = (Build.VERSION.SDK_INT < 29) ?
                new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light)) :
                new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.approval_dialog, null);
        Button btApprove = (Button) dialogView.findViewById(R.id.btnApprove);
        final EditText edtComment = (EditText) dialogView.findViewById(R.id.edtComment);
        totalItemsToAction = requestDto.targets.size();
        if (action.equals(Enums.ApprovalAction.approvalall)) {
            btApprove.setText(getString(R.string.button_ok_approval_all));
            checkCommand = CASE_APPROVAL_ALL;
        } else if (action.equals(Enums.ApprovalAction.denialall)) {
            checkCommand = CASE_DENIAL_ALL;
            btApprove.setText(getString(R.string.button_ok_denial_all));
        } else if (action.equals(Enums.ApprovalAction.remandall)) {
            checkCommand = CASE_REMAND_ALL;
            btApprove.setText(getString(R.string.button_ok_remand_and));
        } else if (action.equals(Enums.ApprovalAction.takeback)) {
            checkCommand = CASE_TAKEBACK_ALL;
        }
        // The listeners read alertDialogApproval, which is assigned below before show, so the
        // field is set before any button can be tapped.
        dialogView.findViewById(R.id.btnApprove).setOnClickListener(view -> {
            try {
                alertDialogApproval.dismiss();
                // The typed comment becomes the note on the whole request, shared by every target.
                requestDto.setNote(edtComment.getText().toString());
                mUseCase.approvalAction(requestDto, action, "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(view -> alertDialogApproval.dismiss());
        dialog.setView(dialogView);
        alertDialogApproval = dialog.create();
        alertDialogApproval.show();
    }

    /**
     * Counts selected rows without changing countItem.
     */
    public int getCountNumberSelected() {
        int result = 0;
        for (GetProxyApprovedListDto.ApprovalItem item : mApprovalListAdapter.getListData()) {
            if (item.selected) {
                result++;
            }
        }
        return result;
    }

    /**
     * Passes title, form id and an "apply" marker in the bundle, with the transaction id and this
     * class's simple name as separate arguments.
     */
    public void gotoApplicationAdd(Enums.ApplicationMode modeEdit, String title, int applicationFormId, int transactionId) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("applicationFormId", applicationFormId);
        bundle.putString("apply", "apply");
        ((ProxyApprovedListActivity) proxyContext).gotoApplicationAdd(modeEdit, transactionId, bundle, getClass().getSimpleName());
    }

    /**
     * Same bundle as gotoApplicationAdd plus the approval state id and status, opening the
     * approval screen instead.
     */
    public void gotoApprovalDetail(Enums.ApplicationMode modeEdit, String title, int applicationFormId, int transactionId, int approvalStateId, String status) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("applicationFormId", applicationFormId);
        bundle.putString("apply", "apply");
        bundle.putInt("ApprovalStateId", approvalStateId);
        bundle.putString("status", status);
        ((ProxyApprovedListActivity) proxyContext).gotoApproval(modeEdit, transactionId, bundle, getClass().getSimpleName());
    }

    /**
     * Does nothing while mDeleteDialog is null.
     */
    public void deleteSelect() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog.show();
        }
    }

    /**
     * Resets to page one with isLoadingMore false, so the response replaces the list. No spinner
     * is shown because the swipe indicator is already visible. A failed activity cast is ignored,
     * and resetState clears the selections.
     */
    public void onRefreshData() {
        this.currentPageNo = 1;
        isLoadingMore = false;
        getData(indexFilter, false);
        try {
            ((ProxyApprovedListActivity) proxyContext).setSelectMode(false);
        } catch (Exception ex) {
        }
        resetState();
    }


    /**
     * A refresh during a page load is refused and its indicator stopped. isRefresh is set before
     * the network check and cleared again when offline.
     */
    private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!isLoadingMore) {
                isRefresh = true;
                if (checkNetWork()) {
                    onRefreshData();
                } else {
                    isRefresh = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Outside select mode, a tap opens the approval detail with the row's form id, its id as the
     * transaction id, its approval state id and its status, and an empty title.
     */
    private ProxyApprovedListAdapter.OnItemClickListener onManagerItemSelectListener = new ProxyApprovedListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (isModeSelect())
                return;
            GetProxyApprovedListDto.ApprovalItem itemSelected = (GetProxyApprovedListDto.ApprovalItem) mApprovalListAdapter.getListData().get(position);
            int applicationFormId = itemSelected.getFormId();
            int transactionId = itemSelected.id;
            int approvalstateId = itemSelected.getApprovalStateId();
            String status = itemSelected.getStatus();
            gotoApprovalDetail(Enums.ApplicationMode.appModeEdit, "", applicationFormId, transactionId, approvalstateId, status);
        }

        @Override
        public void onChecked(boolean ischecked) {
            // Forwards a checkbox change to the toolbar, always with a count of 0.
            toolbarClickListener.onChecked(ischecked, 0);
        }
    };

    /**
     * The spinner shows only when the first flag is true: getData(1, true) shows it, while
     * getData(1) and getData(1, false) do not. The request is sent only while the activity reports
     * data, and dataEnabledConfig may switch that off first.
     */
    public void getData(int status, boolean... showProgressLoading) {
        if (showProgressLoading == null || (showProgressLoading != null && showProgressLoading.length > 0 && showProgressLoading[0])) {
            showProgressLoading();
        }
        if (((ProxyApprovedListActivity) proxyContext).isData) {
            ((ProxyApprovedListActivity) proxyContext).dataEnabledConfig();
            if (((ProxyApprovedListActivity) proxyContext).isData == false) {
                hideProgressLoading();
                return;
            }
            String proxyUserCode = ((ProxyApprovedListActivity) getActivity()).getUserCode();
            HashMap mapQuery = new HashMap<String, String>();
            mapQuery.put("pageNo", "" + this.currentPageNo);
            mapQuery.put("pageSize", String.valueOf(GlobalConstants.PAGE_SIZE));
            HashMap<String, String> paramMore = addMoreParam(status);
            if (paramMore != null) {
                Set<String> keys = paramMore.keySet();
                for (String key : keys) {
                    String value = paramMore.get(key);
                    mapQuery.put(key, value);
                }
            }
            // Statuses 0 to 7 map to all, approving, approved, waitreapproval, remand, takeback,
            // denial and withdraw, so 5 sends takeback. Any other value, such as 9, falls back to
            // approved.
            if (status == 0) {
                mapQuery.put("searchType", Enums.ApprovedModeWF.all.toString());
            } else if (status == 1) {
                mapQuery.put("searchType", Enums.ApprovedModeWF.approving.toString());
            } else if (status == 2) {
                mapQuery.put("searchType", Enums.ApprovedModeWF.approved.toString());
            } else if (status == 3) {
                mapQuery.put("searchType", Enums.ApprovedModeWF.waitreapproval.toString());
            } else if (status == 4) {
                mapQuery.put("searchType", Enums.ApprovedModeWF.remand.toString());
            } else if (status == 5) {
                mapQuery.put("searchType", Enums.ApprovedModeWF.takeback.toString());
            } else if (status == 6) {
                mapQuery.put("searchType", Enums.ApprovedModeWF.denial.toString());
            } else if (status == 7) {
                mapQuery.put("searchType", Enums.ApprovedModeWF.withdraw.toString());
            } else {
                mapQuery.put("searchType", Enums.ApprovedModeWF.approved.toString());
            }

            String searchWord = ((ProxyApprovedListActivity) getActivity()).getSearchWord();
            if (searchWord != null) {
                mapQuery.put("searchWord", searchWord);
            }
            // The query always carries pageNo, pageSize, searchType and proxyUserCode, and carries
            // searchWord only when it is non-null.
            mapQuery.put("proxyUserCode", proxyUserCode);
            // A fresh use case is created per request; its result arrives as a
            // GetProxyApprovedListEvent.
            proxyAppUseCase = new ProxyApprovalUseCase();
            proxyAppUseCase.getProxyApprovedList(mapQuery);
        }
    }

    private ProxyApprovalUseCase proxyAppUseCase;

    private void showProgressLoading() {
        if (progressLoading != null) {
            progressLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the stored auth info, then opens the logout page in a browser with the callback
     * redirect and a random UUID state, and saves that state through AuthInfoUtil after starting
     * the intent.
     */
    private void accessLogout() {
        AuthInfoUtil.clearAuthInfo();
        String state = UUID.randomUUID().toString();
        Uri uri = Uri.parse("https://login.example/api/v1/logout?redirect_uri=" + URL_SCHEME_LOGOUT + "-" + getClass().getSimpleName() + "&state=" + state);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        AuthInfoUtil.saveState(state);
    }

}
