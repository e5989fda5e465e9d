/*
 * Shows a paged, filterable list of applications filed for a proxy user and runs delete, apply,
 * takeback and withdraw actions on its rows. Requests go out through ProxyApplicationUseCase, and
 * their results come back as EventBus events handled on the main thread, but only between onResume
 * (register) and onPause (unregister). getData builds each query from currentPageNo, the filter
 * index, and the host's search word and user code. A list response either replaces the adapter's
 * rows or, while isLoadingMore is set by the scroll listener, appends the next page. Applying a
 * row is a chain: detail request, approval-route request, route-picker dialog, then the apply
 * request.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.dtos.ApplicationFormDto_Delete;
import jp.ixsalia.vis.expenses.dtos.ApplicationTakebackDto;
import jp.ixsalia.vis.expenses.dtos.ApplicationWithdrawallDto;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalRouteResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyApplicationListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyApplicationResponseDto;
import jp.ixsalia.vis.expenses.events.ApplicationTakebackEvent;
import jp.ixsalia.vis.expenses.events.ApplicationWithdrawallEvent;
import jp.ixsalia.vis.expenses.events.ApplyApplicationEvent;
import jp.ixsalia.vis.expenses.events.DeleteListApplicationResponseEvent;
import jp.ixsalia.vis.expenses.events.GetApplicationDetailEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalRouteEvent;
import jp.ixsalia.vis.expenses.events.GetProxyApplicationListEvent;
import jp.ixsalia.vis.expenses.usecases.ProxyApplicationUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.NetWorkUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.activities.ProxyApplicationListActivity;
import jp.ixsalia.vis.expenses.views.adapters.ProxyApplicationListAdapter;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProxyApplicationListFragment extends Fragment {
    /**
     * Row index of the most recent takeback tap, set in onClickTakeBackApplication.
     */
    private int postionTakeback;
    private int postionWithdrawall;

    //region Member
    public static ProxyApplicationListFragment newInstance() {
        return new ProxyApplicationListFragment();
    }

    /**
     * Filter index passed to getSearchType. The default is the unapplied enum value plus one, the
     * same offset getDataOnAttach uses for the first load.
     */
    public int indexFilter = Enums.ApplicationStatus.unapplied.getValue() + 1;
    /**
     * One-based page number sent as pageNo. It is reset to 1 on refresh, on resume and after each
     * successful action, raised by the scroll listener, and lowered again in
     * onGetProxyApplicationListEvent when a load-more comes back without data.
     */
    public int currentPageNo = 1;
    /**
     * Page count from the last successful response. The scroll listener only requests another page
     * while currentPageNo is below it; with pages = 3 it fetches pages 2 and 3, then stops.
     */
    protected int totalPage = 1;
    private AlertDialog mDeleteDialog;

    private AlertDialog.Builder mBuilder;
    private Context proxyContext;
    /**
     * Last list response that carried non-null data.
     */
    private GetProxyApplicationListResponseDto mData;
    private RecyclerView proxyListView;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean check_network = false;
    private ProgressBar progressLoading;
    private ProxyApplicationUseCase proxyAppUseCase;

    /**
     * True from a scroll-triggered page request until its response arrives. It makes
     * onGetListDataResponse append instead of replace, and it blocks both swipe-refresh and a
     * second page request.
     */
    protected boolean isLoadingMore;

    private ProxyApplicationListAdapter mProxyAppListAdapter;
    /**
     * Selected ids handed over by the adapter's onChecked. The delete dialog sends a request only
     * when this list is non-empty.
     */
    private ArrayList<Integer> mListID;

    private ImageView tvAddApplication;

    /**
     * Rows sent in the last delete request. Its size is the count shown in the success snackbar,
     * and these rows are removed from the adapter on success.
     */
    private ArrayList<GetProxyApplicationListResponseDto.ProxyItem> mListSelected = new ArrayList<>();
    /**
     * Rows with a takeback request pending; the list is cleared when the response arrives, whether
     * or not it succeeded.
     */
    private ArrayList<GetProxyApplicationListResponseDto.ProxyItem> mListTakeback = new ArrayList<>();
    /**
     * Rows with a withdraw request pending; the list is cleared when the response arrives, whether
     * or not it succeeded.
     */
    private ArrayList<GetProxyApplicationListResponseDto.ProxyItem> mListWithdrawall = new ArrayList<>();

    /**
     * Row whose apply chain is running. onApplyApplicationEvent passes it to the adapter's
     * setCheckbox after a successful apply.
     */
    public int positionNotify;

    private View mView;
    public View v;

    /**
     * Custom-scheme redirect used by accessLogout. A dash and this class's simple name are
     * appended to it there.
     */
    private String URL_SCHEME_LOGOUT = "bizskyexpense://expense/callback-logout";
    /**
     * Detail of the row being applied. It is filled by the detail event, then receives the chosen
     * route id and comment from the picker, and is finally passed to applicationApply.
     */
    private GetApplicationResponseDto applicationDetailDto;
    private ArrayList<GetApprovalRouteResponseDto.ApprovalRoute> approvalList;

    private GetProxyApplicationListResponseDto proxyAppListDto;
    private GetProxyApplicationResponseDto proxyAppDetailDto;
    /**
     * Skips the reload on the first onResume, because onAttach has already requested the first
     * page.
     */
    private boolean firstOpen = true;

    private OnVisibleToolbarClickListener toolbarClickListener;

    /**
     * While true, row taps and the add button do nothing.
     */
    private boolean modeSelect = false;

    public boolean isModeSelect() {
        return modeSelect;
    }

    public void setModeSelect(boolean modeSelect) {
        this.modeSelect = modeSelect;
    }

    //endregion

    //region Override
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_application, container, false);

        getArguments();

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is kept and later cast to ProxyApplicationListActivity for user code,
        // search word, flags and views.
        proxyContext = context;
        LogUtil.log().i(this.getClass().getSimpleName());

        // If the cast fails, the error is only logged and toolbarClickListener stays null.
        try {
            toolbarClickListener = (OnVisibleToolbarClickListener) context;
        } catch (Exception e) {
            Log.e("ProxyApplicationList", "Activity not implement OnVisibleToolbarClickListener");
        }
        // Attaching to a host without OnFragmentInteractionListener fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        proxyAppUseCase = new ProxyApplicationUseCase();

        // Requests the first page before any view exists. For that reason progressLoading and
        // tvAddApplication are null-checked inside getData and its helpers.
        getDataOnAttach();

    }

    /**
     * Loads the unapplied filter, using the same plus-one offset as the default indexFilter.
     */
    protected void getDataOnAttach() {
        getData(Enums.ApplicationStatus.unapplied.getValue() + 1);
    }

    protected OnFragmentInteractionListener mListener;

    /**
     * Host callbacks. In this class only onHeaderTotalInfoChanged is called.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int action, BaseDto data);

        void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String searchType);

        void onDeleted(GetHomeListResponseDto.HomeListItem selectedItem, int index, int action);
    }


    /**
     * Full reload: pagination goes back to page 1 and load-more state is cleared, then page 1 is
     * requested without the progress bar, because the swipe indicator already shows progress.
     * Afterwards the host leaves select mode (a failed cast is only logged) and the selection is
     * cleared.
     */
    public void onRefeshData() {
        currentPageNo = 1;
        isLoadingMore = false;
        getData(indexFilter, false);
        try {
            ((ProxyApplicationListActivity) proxyContext).setSelectMode(false);
        } catch (Exception e) {
            Log.d("error", "onRefeshDataError");
        }
        resetState();
    }

    /**
     * Clears the selection, closes any swiped-open rows, re-enables swiping and tells the toolbar
     * that zero rows are checked. It needs initViews to have built the adapter.
     */
    private void resetState() {
        clearSelect();
        mProxyAppListAdapter.closeAllItems();
        mProxyAppListAdapter.changeSwipeEnable(true);
        toolbarClickListener.onChecked(false, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume pairs with the unregister in onPause, so responses are
        // handled only while this fragment is resumed.
        EventBus.getDefault().register(this);

        if (firstOpen) {
            firstOpen = false;
            return;
        }

        // Later resumes, such as returning from the edit or add screen, reload page 1. getData is
        // called without a true flag here, so no progress bar is shown.
        currentPageNo = 1;
        isLoadingMore = false;
        getData(indexFilter);

        // Clears the host's one-shot flags. mCheckAddApplication is checked first, so at most one
        // flag is cleared per resume.
        ProxyApplicationListActivity instance = (ProxyApplicationListActivity) proxyContext;
        if (instance.mCheckAddApplication) {
            instance.mCheckAddApplication = false;
        } else if (instance.mCheckAppliFromFragment) {
            instance.mCheckAppliFromFragment = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressLoading = view.findViewById(R.id.progressBarLoading);
        // With no data enabled on the host, the progress bar is hidden from the start.
        if (!((ProxyApplicationListActivity) proxyContext).isData) {
            progressLoading.setVisibility(View.GONE);
        }
        if (proxyListView == null) {
            proxyListView = view.findViewById(R.id.rcvListData);
        }


        if (proxyListView != null) {

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            proxyListView.setLayoutManager(linearLayoutManager);

            mSwipeRefreshLayout = view.findViewById(R.id.refresh);
            mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

            // Infinite scroll: when the list can no longer scroll down, it asks for the next page.
            proxyListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    recyclerView.canScrollVertically(-1);
                    if (!recyclerView.canScrollVertically(1)) {
                        // Reached the bottom: load the next page
                        if ((ProxyApplicationListFragment.this.currentPageNo < ProxyApplicationListFragment.this.totalPage) && !ProxyApplicationListFragment.this.isLoadingMore && !ProxyApplicationListFragment.this.isRefresh) {
                            // The page number is raised before the request. If the response has no
                            // data, onGetProxyApplicationListEvent lowers it again. Example: with
                            // currentPageNo 1 and totalPage 3, page 2 is requested.
                            ProxyApplicationListFragment.this.currentPageNo = ProxyApplicationListFragment.this.currentPageNo + 1;
                            ProxyApplicationListFragment.this.isLoadingMore = true;
                            ProxyApplicationListFragment.this.getData(ProxyApplicationListFragment.this.indexFilter, false);
                        }
                    }
                }
            });
        }


        mView = view;
        initViews(view);
        // Replaces the use-case instance created in onAttach; later requests go through this one.
        proxyAppUseCase = new ProxyApplicationUseCase();
        tvAddApplication = view.findViewById(R.id.receipt_list_addbutton);
        // The add button is hidden rather than removed when the host has no data, so the layout
        // keeps its space.
        if (!((ProxyApplicationListActivity) proxyContext).isData) {
            tvAddApplication.setVisibility(View.INVISIBLE);
        } else {
            tvAddApplication.setVisibility(View.VISIBLE);
        }
        // In select mode the tap is ignored. Otherwise the host's user code and the converted
        // forms go to the application-select screen; the forms are null until a list response has
        // arrived.
        tvAddApplication.setOnClickListener(v -> {
            if (isModeSelect()) {
                return;
            }

            try {

                Bundle args = new Bundle();
                args.putString("proxyUserCode", ((ProxyApplicationListActivity) proxyContext).getUserCode());
                args.putSerializable("forms", getApplicationConvertForms());

                ((ProxyApplicationListActivity) proxyContext).gotoApplicationSelect(args, "ProxyApplicationListFragment");

            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Returns true only when a connection exists and the host is a ProxyApplicationListActivity.
     * It switches between the host's content pager and its error box, and when offline it sends an
     * empty Info with an empty search type to the header.
     */
    private boolean checkNetWork() {
        check_network = new NetWorkUtil().isInternetConnection(proxyContext);
        if (check_network) {
            if (proxyContext instanceof ProxyApplicationListActivity) {
                ((ProxyApplicationListActivity) proxyContext).viewPagerContent.setVisibility(View.VISIBLE);
                ((ProxyApplicationListActivity) proxyContext).err_box.setVisibility(View.GONE);
                return true;
            }

        } else {
            if (proxyContext instanceof ProxyApplicationListActivity) {
                ((ProxyApplicationListActivity) proxyContext).viewPagerContent.setVisibility(View.GONE);
                ((ProxyApplicationListActivity) proxyContext).err_box.setVisibility(View.VISIBLE);
                GetHomeListResponseDto.Info info = new GetHomeListResponseDto.Info();
                mListener.onHeaderTotalInfoChanged(info, "");
            }
        }

        return false;
    }

    private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A swipe during a page load is refused, and its indicator is stopped at once so it
            // does not keep spinning.
            if (!isLoadingMore) {
                // isRefresh is set before the network check and blocks infinite scroll until a
                // full-list response clears it, or the network check fails.
                isRefresh = true;
                if (checkNetWork()) {
                    onRefeshData();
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
     * Builds the delete-confirmation dialog once and attaches an empty adapter. The first full
     * list response fills the adapter through setListData.
     */
    private void initViews(View view) {

        // Below API 29 the light device theme is used; from 29 on the DayNight variant is used.
        if (Build.VERSION.SDK_INT < 29) {
            mBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
        } else {
            mBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
        }

        mDeleteDialog = mBuilder.setMessage(R.string.AskDelApplication)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With nothing selected, the Yes button sends no request but still redraws
                        // the list.
                        if (mListID.size() > 0) {
                            ApplicationFormDto_Delete applicationDelete = new ApplicationFormDto_Delete();

                            applicationDelete.body = new ArrayList<>();
                            // The request body comes from the adapter rows flagged selected, not
                            // from mListID.
                            for (int i = 0; i < mProxyAppListAdapter.getListData().size(); i++) {
                                ApplicationFormDto_Delete.ApplicationBodyItem applicationBody = new ApplicationFormDto_Delete.ApplicationBodyItem();
                                if (mProxyAppListAdapter.getListData().get(i).selected) {
                                    applicationBody.id = mProxyAppListAdapter.getListData().get(i).id;
                                    applicationBody.rowVersion = mProxyAppListAdapter.getListData().get(i).rowVersion;
                                    // The row's actions are joined with a comma and space; for
                                    // example ["a","b","c"] becomes "a, b, c".
                                    StringBuilder action = new StringBuilder();
                                    for (int j = 0; j < mProxyAppListAdapter.getListData().get(i).availableAction.size(); j++) {
                                        action.append(mProxyAppListAdapter.getListData().get(i).availableAction.get(j));
                                        if (j != mProxyAppListAdapter.getListData().get(i).availableAction.size() - 1) {
                                            action.append(", ");
                                        }
                                    }
                                    applicationBody.availableAction = new String(action);

                                    applicationDelete.body.add(applicationBody);
                                }
                            }

                            // Snapshot of the same selected rows, kept for the success snackbar
                            // count and the local removal.
                            mListSelected.clear();
                            for (int i = 0; i < mProxyAppListAdapter.getListData().size(); i++) {
                                if (mProxyAppListAdapter.getListData().get(i).selected) {
                                    mListSelected.add(mProxyAppListAdapter.getListData().get(i));
                                }
                            }
                            String proxyUserCode = ((ProxyApplicationListActivity) proxyContext).getUserCode();

                            // The request is asynchronous; its result arrives as
                            // DeleteListApplicationResponseEvent.
                            proxyAppUseCase.deleteForm(applicationDelete, proxyUserCode);
                            // Swiping and the toolbar are reset right away, before the delete
                            // response comes back.
                            mProxyAppListAdapter.changeSwipeEnable(true);
                            toolbarClickListener.onChecked(false, 0);
                        }
                        mProxyAppListAdapter.notifyDataSetChanged();

                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();

        ArrayList<GetProxyApplicationListResponseDto.ProxyItem> result = new ArrayList<>();
        ArrayList<GetProxyApplicationListResponseDto.FormInfo> forms = new ArrayList<>();
        mProxyAppListAdapter = new ProxyApplicationListAdapter(getActivity(), result, forms);

        proxyListView.setAdapter(mProxyAppListAdapter);
        mProxyAppListAdapter.setOnItemClickListener(onApplicationItemSelectListener);
        mListID = new ArrayList<>();
    }

    /**
     * On success the snackbar shows the count of deleted rows; with 3 selected it reads "3 "
     * followed by the message. Those rows are removed locally for immediate feedback, then page 1
     * is refetched. On failure the server message is shown. Any exception, including a null
     * status, is caught and printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteListApplicationResponseEvent(DeleteListApplicationResponseEvent event) {

        try {
            if (event.responseDto.status.equals("success")) {
                String mess = String.valueOf(mListSelected.size()) + " " + getResources().getString(R.string.message_datele);

                Snackbar.make(getView(), mess, Snackbar.LENGTH_LONG).show();

                mProxyAppListAdapter.getListData().removeAll(mListSelected);
                mListSelected.clear();
                mProxyAppListAdapter.notifyDataSetChanged();
                currentPageNo = 1;
                getData(indexFilter);
            } else {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the server message is shown, the adapter's checkbox at positionNotify is updated,
     * page 1 is reloaded and swiped rows are closed. On failure only the message is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyApplicationEvent(ApplyApplicationEvent event) {

        try {
            if (event.responseDto.status.equals("success")) {
                String mess = event.responseDto.message;
                Snackbar.make(getView(), mess, Snackbar.LENGTH_LONG).show();
                mProxyAppListAdapter.setCheckbox(positionNotify);
                currentPageNo = 1;
                getData(indexFilter);
                mProxyAppListAdapter.closeAllItem();
            } else {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both outcomes clear the pending takeback list. Only success reloads page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplicationTakebackEvent(ApplicationTakebackEvent event) {

        try {
            if (event.responseDto.status.equals("success")) {
                String mess = event.responseDto.message;

                Snackbar.make(getView(), mess, Snackbar.LENGTH_LONG).show();
                mListTakeback.clear();
                currentPageNo = 1;
                getData(indexFilter);
                mProxyAppListAdapter.notifyDataSetChanged();
            } else {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG).show();
                mListTakeback.clear();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same handling as takeback, for the withdraw request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplicationWithdrawallEvent(ApplicationWithdrawallEvent event) {

        try {
            if (event.responseDto.status.equals("success")) {
                String mess = event.responseDto.message;
                Snackbar.make(getView(), mess, Snackbar.LENGTH_LONG).show();
                mListWithdrawall.clear();
                currentPageNo = 1;
                getData(indexFilter);
                mProxyAppListAdapter.notifyDataSetChanged();
            } else {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG).show();
                mListWithdrawall.clear();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    protected void onHeaderTotalInfoChanged(GetHomeListResponseDto result) {
        // Forwards the totals only when a listener and a result exist, so a null response reaches
        // the host as nothing.
        if (mListener != null && result != null) {
            mListener.onHeaderTotalInfoChanged(result.getInfo(), result.searchType);
        }
    }

    /**
     * Set by swipe-refresh and cleared when a full (non-append) list response arrives or the
     * network check fails. While set, the scroll listener requests no pages.
     */
    private boolean isRefresh = false;

    //region Method
    public void onGetListDataResponse(GetProxyApplicationListResponseDto result) {
        // Needs mView from onViewCreated. A null result or null data changes nothing here.
        TextView tvNoItem = mView.findViewById(R.id.tv_no_item);
        boolean isSuccess = result != null && result.data != null;
        if (isSuccess) {

            // The no-item label follows the size of this response's page.
            if (result.data.size() == 0) {
                tvNoItem.setVisibility(View.VISIBLE);
            } else {
                tvNoItem.setVisibility(View.GONE);
            }

            // totalPage is taken from every successful response, so the scroll limit follows the
            // server's latest count.
            totalPage = result.pages;
            // Appending keeps the pages already shown; replacing also sets new forms and ends a
            // swipe-refresh.
            if (isLoadingMore) {
                mProxyAppListAdapter.getListData().addAll(result.data);
                mProxyAppListAdapter.notifyDataSetChanged();
                isLoadingMore = false;
            } else {
                mProxyAppListAdapter.setListData(result.data, result.forms);
                isRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Checks run in order. A missing proxy user shows a blocking dialog and stops. A "wferror"
     * status shows a toast and logs out. Any other response with data updates the list, the header
     * and mData. A response without data, or a null response, rolls back a pending load-more.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetProxyApplicationListEvent(GetProxyApplicationListEvent event) {
        hideProgressLoading();
        if (event.responseDto != null) {
            if (event.responseDto.proxyUser == null) {

                showNoProxyUserDialogInfo();
                return;
            }
            if (!event.responseDto.status.equals("wferror")) {

                proxyAppListDto = event.responseDto;

                if (event.responseDto.data != null) {
                    ((ProxyApplicationListActivity) getActivity()).setFirstUser(event.responseDto.proxyUser);
                    // The host learns the proxy user before the list and header are updated.
                    onGetListDataResponse(event.responseDto);
                    onHeaderTotalInfoChanged(event.responseDto);
                    mData = event.responseDto;
                } else {
                    if (isLoadingMore) {
                        // Undoes the page increase made by the scroll listener, so the same page
                        // is requested on the next scroll.
                        currentPageNo--;
                    }
                    isLoadingMore = false;
                    onHeaderTotalInfoChanged(event.responseDto);
                }
            } else {
                ToastUtil.showToast(proxyContext, getResources().getString(R.string.wf_connect_change));
                accessLogout();
            }
        } else {
            if (isLoadingMore) {
                currentPageNo--;
            }
            isLoadingMore = false;
            onHeaderTotalInfoChanged(event.responseDto);
        }

    }

    /**
     * The dialog's only button finishes the host activity, so the list cannot be used without a
     * proxy user.
     */
    private void showNoProxyUserDialogInfo() {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT < 29) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
        }
        builder.setTitle(R.string.title_dialog_no_proxy_user);
        builder.setMessage(R.string.content_dialog_no_proxy_user);
        builder.setCancelable(false);   // 範囲外タッチでダイアログを閉じない
        builder.setPositiveButton(R.string.success_dialog_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        });

        builder.create().show();
    }

    private void showProgressLoading() {
        if (progressLoading != null) {
            progressLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The null check is needed because getData can run from onAttach before onViewCreated has
     * found the progress bar.
     */
    protected void hideProgressLoading() {
        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    private void getApprovalRoute() {
        // Second step of the apply chain; the result arrives as GetApprovalRouteEvent.
        proxyAppUseCase.getApplicationApprovalRoutes(applicationDetailDto);
    }

    /**
     * A null route list or an empty one shows the error dialog; a null response does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApprovalRouteEvent(GetApprovalRouteEvent event) {
        if (event.responseDto != null) {
            approvalList = event.responseDto.data;

            if (approvalList == null) {
                AlertUtil.showErrDialog(proxyContext);
            } else if (approvalList.size() == 0) {
                AlertUtil.showErrDialog(proxyContext);
            } else {
                showApprovalRouteSelect(getActivity(), view -> {
                    if (view.getTag() != null) {
                        // The picker writes "id:comment" into the view tag. Splitting with a limit
                        // of 2 keeps colons inside the comment, so "12:see a:b" gives id 12 and
                        // comment "see a:b".
                        String[] params = view.getTag().toString().split(":", 2);

                        applicationDetailDto.approvalRouteId = CmnUtil.parseInt(params[0], -1);

                        if (params.length > 1)
                            applicationDetailDto.comment = params[1];

                        // An id that fails to parse becomes -1, which shows a toast and stops
                        // before apply.
                        if (applicationDetailDto.approvalRouteId == -1) {
                            ToastUtil.showToast(proxyContext, getString(R.string.message_not_select_approval));
                        } else {
                            applicationApply(applicationDetailDto);
                        }
                    }
                }, approvalList);
            }
        }
    }

    /**
     * The first route is preselected, and the chosen id is stored as the tag of the items
     * container. The positive button packs that id and the memo into the root view's tag as
     * "id:comment" for the listener, then finishDialog closes the dialog only if the id parses.
     */
    public void showApprovalRouteSelect(Context context, View.OnClickListener onkClickListener, ArrayList<GetApprovalRouteResponseDto.ApprovalRoute> datas) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        View view = (LayoutInflater.from(context)
                .inflate(R.layout.view_approval_route_select, null, false));


        if (datas != null && datas.size() > 0) {
            LinearLayout itemContainer = view.findViewById(R.id.approval_route_select_items);
            TextView txtSelectedValue = view.findViewById(R.id.approval_route_select);
            txtSelectedValue.setText(datas.get(0).name);
            itemContainer.setTag(datas.get(0).id);

            view.findViewById(R.id.approval_route_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDropDown(view, datas);
                }
            });
            view.findViewById(R.id.approval_route_select_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDropDown(view, datas);
                }
            });
        }
        builder.setView(view);
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onkClickListener != null) {
                    String approvalRouteId = view.findViewById(R.id.approval_route_select_items).getTag().toString();
                    String comment = CmnUtil.nullToEmpty(((TextView) view.findViewById(R.id.approval_route_select_memo_value)).getText().toString());
                    view.setTag(approvalRouteId + ":" + comment);
                    onkClickListener.onClick(view);
                    finishDialog(view, alertDialog);
                }
            }
        });
        view.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Only the part before the first colon is used. The dialog stays open when the id is -1, so
     * the user can choose again.
     */
    private void finishDialog(View approvalRouteSelectView, Dialog alertDialog) {
        String[] params = approvalRouteSelectView.getTag().toString().split(":");
        int approvalRouteId = CmnUtil.parseInt(params[0], -1);

        if (approvalRouteId != -1) {
            alertDialog.dismiss();
        }
    }

    /**
     * The item list is rebuilt on each open. Each item view's tag holds its route object, while
     * the container's tag holds only the chosen id, which is what the positive button reads.
     */
    private void showDropDown(View view, ArrayList<GetApprovalRouteResponseDto.ApprovalRoute> datas) {
        LinearLayout itemContainer = view.findViewById(R.id.approval_route_select_items);
        View dropDownContainer = view.findViewById(R.id.nsv_container);

        if (datas != null && datas.size() > 0) {
            itemContainer.removeAllViews();
            dropDownContainer.setVisibility(View.VISIBLE);

            for (int i = 0; i < datas.size(); i++) {
                TextView approvalRouteItem = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.list_item_approval_router, itemContainer, false);
                approvalRouteItem.setTag(datas.get(i));
                approvalRouteItem.setText(datas.get(i).name);
                itemContainer.addView(approvalRouteItem);
                approvalRouteItem.setOnClickListener((selectedItem) -> {
                    TextView tmp = view.findViewById(R.id.approval_route_select);
                    tmp.setText(((GetApprovalRouteResponseDto.ApprovalRoute) selectedItem.getTag()).name);
                    itemContainer.setTag(((GetApprovalRouteResponseDto.ApprovalRoute) selectedItem.getTag()).id);
                    dropDownContainer.setVisibility(View.GONE);
                });
            }
        } else {
            dropDownContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Triggered by onFlickRegisClick. The host's user code is set on the detail before the route
     * request.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onGetProxyApplicationDetailEvent(GetApplicationDetailEvent event) {

        if (event.responseDto != null) {
            applicationDetailDto = event.responseDto;
            applicationDetailDto.proxyUserCode = ((ProxyApplicationListActivity) proxyContext).getUserCode();
            getApprovalRoute();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateProxyApplicationResponseEvent(GetProxyApplicationListEvent event) {
        GetProxyApplicationListResponseDto result = event.responseDto;
    }
    //endregion

    //region CommonMethod
    public void clearSelect() {
        // Null-checked because the adapter exists only after initViews.
        if (mProxyAppListAdapter != null) {
            mProxyAppListAdapter.clearSelect();
            mProxyAppListAdapter.changeSwipeEnable(true);
        }
    }

    public ArrayList<GetProxyApplicationListResponseDto.FormInfo> getForms() {
        // Null until the first list response with a non-"wferror" status.
        if (proxyAppListDto == null) {
            return null;
        }
        return proxyAppListDto.forms;
    }

    /**
     * Copies each proxy form field by field into the form type used by the application-select
     * screen. It returns null before the first list response.
     */
    public ArrayList<GetApplicationListResponseDto.FormInfo> getApplicationConvertForms() {
        if (proxyAppListDto == null) {
            return null;
        }
        GetApplicationListResponseDto dto = new GetApplicationListResponseDto();
        dto.forms = new ArrayList<>();
        for (GetProxyApplicationListResponseDto.FormInfo oItem : proxyAppListDto.forms) {
            GetApplicationListResponseDto.FormInfo item = new GetApplicationListResponseDto.FormInfo();
            item.id = oItem.id;
            item.managementFormId = oItem.managementFormId;
            item.code = oItem.code;
            item.name = oItem.name;
            item.version = oItem.version;
            item.preliminary = oItem.preliminary;
            item.maxExpenseCount = oItem.maxExpenseCount;
            item.rowVersion = oItem.rowVersion;
            item.templateFormId = oItem.templateFormId;
            item.explanation = oItem.explanation;
            dto.forms.add(item);
        }

        return dto.forms;
    }

    private void applicationApply(GetApplicationResponseDto detailDto) {
        // The user code is written again here, because the detail may be reused after another
        // picker round; the result arrives as ApplyApplicationEvent.
        detailDto.proxyUserCode = ((ProxyApplicationListActivity) proxyContext).getUserCode();

        proxyAppUseCase.apply(detailDto);
    }

    public void deleteSelect() {
        // Re-shows the prebuilt confirmation dialog; nothing happens if initViews has not run.
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog.show();
        }
    }

    public void onAddButtonClick(View view) {


        // Unlike the add-button listener, this sends no proxyUserCode and does not check select
        // mode.
        Bundle args = new Bundle();
        args.putSerializable("forms", getApplicationConvertForms());

        ((ProxyApplicationListActivity) proxyContext).gotoApplicationSelect(args, "ProxyApplicationListFragment");
    }

    public int getCountNumberSelected() {
        // Counts rows in the adapter's current data with the selected flag set.
        int cou = 0;
        for (GetProxyApplicationListResponseDto.ProxyItem i : mProxyAppListAdapter.getListData()) {
            if (i.selected == true) {
                cou++;
            }
        }
        return cou;
    }

    public void getData(int index, boolean... show) {
        // The progress bar shows only when the first flag is true or the varargs array itself is
        // null. Both getData(i) and getData(i, false) load without it.
        if (show == null || (show != null && show.length > 0 && show[0])) {
            showProgressLoading();
        }

        ((ProxyApplicationListActivity) proxyContext).dataEnabledConfig();
        // The host's data configuration is refreshed first. With data disabled, no request is sent
        // and the add button is hidden.
        if (!((ProxyApplicationListActivity) proxyContext).isData) {
            hideProgressLoading();
            if (tvAddApplication != null) {
                tvAddApplication.setVisibility(View.INVISIBLE);
            }
            return;
        } else {
            if (tvAddApplication != null) {
                tvAddApplication.setVisibility(View.VISIBLE);
            }
        }

        HashMap<String, String> params = new HashMap<>();

        params.put("pageNo", currentPageNo + "");
        params.put("pageSize", String.valueOf(GlobalConstants.PAGE_SIZE));

        // Extra parameters are put after pageNo and pageSize, so they can overwrite those keys.
        // searchType, searchWord and proxyUserCode are put afterwards and win over any extras.
        HashMap<String, String> moreParam = addMoreParam(index);

        if (moreParam != null) {
            Set<String> keySet = moreParam.keySet();
            for (String key : keySet) {
                params.put(key, moreParam.get(key));
            }
        }

        params.put("searchType", getSearchType(index));

        String searchKey = ((ProxyApplicationListActivity) getActivity()).getSearchWord();

        if (searchKey != null) {
            // searchWord is sent only when the host has a non-null word.
            params.put("searchWord", searchKey);
        }

        params.put("proxyUserCode", ((ProxyApplicationListActivity) getActivity()).getUserCode());

        // The result arrives as GetProxyApplicationListEvent.
        proxyAppUseCase.getProxyApplicationList(params);
    }

    private String getSearchType(int index) {
        // Maps filter indexes 0 to 8 to search modes; for example 3 gives approving. Any other
        // index falls back to unapplied.
        switch (index) {
            case 0:
                return Enums.ProxyApplicationMode.all.toString();
            case 1:
                return Enums.ProxyApplicationMode.unapplied.toString();
            case 2:
                return Enums.ProxyApplicationMode.remand.toString();
            case 3:
                return Enums.ProxyApplicationMode.approving.toString();
            case 4:
                return Enums.ProxyApplicationMode.approved.toString();
            case 5:
                return Enums.ProxyApplicationMode.preliminary.toString();
            case 6:
                return Enums.ProxyApplicationMode.denial.toString();
            case 7:
                return Enums.ProxyApplicationMode.withdraw.toString();
            case 8:
                return Enums.ProxyApplicationMode.takeback.toString();
        }

        return Enums.ProxyApplicationMode.unapplied.toString();
    }

    private void accessLogout() {
        // Local auth data is cleared before the browser logout starts.
        AuthInfoUtil.clearAuthInfo();

        // A fresh random state is sent in the query and saved afterwards, so the redirect can be
        // matched to this request.
        String state = UUID.randomUUID().toString();

        Uri authenUri = Uri.parse("https://auth.expense-app.example/api/v1/logout"
                + "?redirect_uri=" + URL_SCHEME_LOGOUT + "-" + this.getClass().getSimpleName()
                + "&state=" + state);

        Intent intent = new Intent(Intent.ACTION_VIEW, authenUri);

        startActivity(intent);

        AuthInfoUtil.saveState(state);

    }

    public HashMap<String, String> addMoreParam(int index){
        // Returns null, so getData adds no extra parameters. It is public, so an override can add
        // keys for a given filter index.
        return null;
    }

    private ProxyApplicationListAdapter.OnItemClickListener onApplicationItemSelectListener = new ProxyApplicationListAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position) {

            // In select mode, taps only toggle selection in the adapter, so opening the editor is
            // skipped.
            if (isModeSelect()) {
                return;
            }

            // The actions are copied into an ArrayList because Bundle.putStringArrayList takes
            // that type.
            ArrayList<String> availableActions = new ArrayList<>();
            for (String i : mProxyAppListAdapter.getListData().get(position).availableAction) {
                availableActions.add(i);
            }

            String proxyUserCode = ((ProxyApplicationListActivity) proxyContext).getUserCode();

            Bundle args = new Bundle();
            args.putString("title", mProxyAppListAdapter.getListData().get(position).title);
            args.putStringArrayList("availableAction", availableActions);
            args.putString("proxyUserCode", proxyUserCode);

            ((ProxyApplicationListActivity) getActivity())
                    .gotoApplicationAdd(Enums.ApplicationMode.appModeEdit, mProxyAppListAdapter.getListData().get(position).id, args, ProxyApplicationListFragment.this.getClass().getSimpleName());

            // Clears selection and swipe state once the edit screen has been requested.
            resetState();
        }

        @Override
        public void onFlickRegisClick(int position) {
            // First step of the apply chain; the row position is kept for the checkbox update
            // after apply.
            String proxyUserCode = ((ProxyApplicationListActivity) proxyContext).getUserCode();
            getApplicationDetail(mProxyAppListAdapter.getListData().get(position).id, proxyUserCode);

            positionNotify = position;
        }

        @Override
        public void onChecked(boolean isChecked, ArrayList listID) {
            // Takes the adapter's list as the current selection. Swiping is disabled while any row
            // is selected and re-enabled when none is, and the toolbar receives the count.
            mListID = listID;
            if (mListID.size() == 0) {
                mProxyAppListAdapter.changeSwipeEnable(true);
            } else {
                mProxyAppListAdapter.changeSwipeEnable(false);
            }

            toolbarClickListener.onChecked(isChecked, listID.size());
        }


        @Override
        public void onClickCancelApplication(int position) {
            // Sends a one-item withdraw body with the row's id and rowVersion; the row is queued
            // in mListWithdrawall until the response arrives.
            postionWithdrawall = position;
            ApplicationWithdrawallDto dto = new ApplicationWithdrawallDto();
            ApplicationTakebackDto.ApplicationBodyItem bodyItem = new ApplicationTakebackDto.ApplicationBodyItem();
            GetProxyApplicationListResponseDto.ProxyItem applicationItem = new GetProxyApplicationListResponseDto.ProxyItem();
            applicationItem = mProxyAppListAdapter.getListData().get(position);

            mListWithdrawall.add(applicationItem);

            dto.body = new ArrayList<>();
            bodyItem.id = applicationItem.id;
            bodyItem.rowVersion = applicationItem.rowVersion;
            dto.body.add(bodyItem);
            String proxyUserCode = ((ProxyApplicationListActivity) proxyContext).getUserCode();

            proxyAppUseCase.withdrawall(dto, proxyUserCode);
        }

        @Override
        public void onClickTakeBackApplication(int position) {
            // Sends a one-item takeback body with the row's id and rowVersion; the row is queued
            // in mListTakeback until the response arrives.
            postionTakeback = position;
            GetProxyApplicationListResponseDto.ProxyItem applicationItem = new GetProxyApplicationListResponseDto.ProxyItem();
            applicationItem = mProxyAppListAdapter.getListData().get(position);
            mListTakeback.add(applicationItem);
            ApplicationTakebackDto takeBack = new ApplicationTakebackDto();
            takeBack.body = new ArrayList<>();
            ApplicationTakebackDto.ApplicationBodyItem appBodyItem = new ApplicationTakebackDto.ApplicationBodyItem();
            appBodyItem.id = applicationItem.id;
            appBodyItem.rowVersion = applicationItem.rowVersion;
            takeBack.body.add(appBodyItem);

            String proxyUserCode = ((ProxyApplicationListActivity) proxyContext).getUserCode();

            proxyAppUseCase.takeback(takeBack, proxyUserCode);
        }

        private void getApplicationDetail(int applicationId, String proxyUserCode) {
            // The result arrives as GetApplicationDetailEvent, which continues the apply chain.
            proxyAppUseCase.getApplicationDetail(applicationId, proxyUserCode);
        }
    };
    //endregion
}
