/*
 * Base list screen for the expense views: it inflates a layout chosen by the subclass, sets up a
 * vertical RecyclerView with pull-to-refresh and paging that loads more when the list is scrolled
 * to the bottom, and builds a query map that getData sends to a use-case method picked by
 * mSelectedPageIndex. onAttach stores the host context, casts it to the listener interfaces,
 * creates both use cases and then starts the first load through getDataOnAttach. The scroll
 * listener, the refresh listener and onRefeshData share the paging state currentPageNo, totalPage,
 * isLoadingMore and isRefresh. getData reads no result from the use cases. The object is
 * registered with the default EventBus only between onResume and onPause.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;
import jp.ixsalia.vis.expenses.usecases.ExpensesListUseCase;
import jp.ixsalia.vis.expenses.usecases.ProxyExpensesUseCase;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.NetWorkUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyApplicationListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyExpensesListActivity;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses must supply getLayoutResId and may override getDataOnAttach, addMoreParam,
 * onDeactived and the bulk-action hooks; getLayoutResId is package-private, so subclasses must
 * live in this package.
 */
public abstract class BaseFragment extends Fragment {
    private ProgressBar progressLoading;
    protected OnFragmentInteractionListener mListener;
    public View v;
    /**
     * Drives both the request switch in getData and the searchType mapping; only indexes 0 to 4
     * send a request, and under ExpensesListActivity it must equal the activity's selected page
     * index or nothing loads.
     */
    protected int mSelectedPageIndex;
    protected RecyclerView recyclerView;
    protected Context mContext;
    public OnVisibleToolbarClickListener toolbarClickListener;
    protected ExpensesListUseCase mUseCase;
    protected ProxyExpensesUseCase mProxyUseCase;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean modeSelect = false;
    /**
     * Filter used by scroll paging and refresh; the first load from getDataOnAttach passes 0
     * instead, so the first page and later pages can be requested with different filters.
     */
    public int indexFilter = Enums.ApplicationStatus.unapplied.getValue() + 1;

    public int getIndexFilter() {
        return indexFilter;
    }
    /**
     * Set true just before a next-page request so repeated onScrolled calls at the bottom send
     * only one; within this class only onRefeshData clears it.
     */
    protected boolean isLoadingMore = false;

    public boolean isModeSelect() {
        return modeSelect;
    }

    public void setModeSelect(boolean modeSelect) {
        this.modeSelect = modeSelect;
    }

    /**
     * Page numbers start at 1 and are sent as the pageNo string. totalPage starts at 1, so no
     * extra page is loaded until code outside this class raises it.
     */
    public int currentPageNo = 1;
    protected int totalPage = 1;
    private boolean check_network = false;
    abstract int getLayoutResId();

    protected boolean isRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        v = inflater.inflate(getLayoutResId(), container, false);
        this.getArguments();
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Either view may be absent from a subclass layout; the progress helpers check for null.
        progressLoading = view.findViewById(R.id.progressBarLoading);
        recyclerView = view.findViewById(R.id.rcvListData);

        // Whenever the list exists, the layout must also hold the refresh view, because its
        // listener is set without a null check.
        if (recyclerView != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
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
                    if (!recyclerView.canScrollVertically(-1)) {
                        Log.d("top", "リストの先頭です。");
                    }
                    // canScrollVertically(1) is false at the bottom. Example: totalPage 3 and
                    // currentPageNo 1 give page 2, the flag is raised, and the page is fetched
                    // without the spinner; another bottom event is ignored until isLoadingMore is
                    // cleared.
                    if (!recyclerView.canScrollVertically(1)) {
                        if (currentPageNo < totalPage) {
                            if (!isLoadingMore && !isRefresh) {
                                currentPageNo++;
                                isLoadingMore = true;
                                getData(indexFilter, false);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true only when online and the host is ExpensesListActivity, so under any other host
     * an online refresh just stops the spinner. Offline under ExpensesListActivity it hides the
     * pager, shows the error box and sends an empty Info with an empty search string to the
     * listener.
     */
    private boolean checkNetWork() {
        NetWorkUtil net = new NetWorkUtil();
        check_network = net.isInternetConnection(mContext);
        if (check_network) {
            if (mContext instanceof ExpensesListActivity) {
                ((ExpensesListActivity) mContext).viewPagerContent.setVisibility(View.VISIBLE);
                ((ExpensesListActivity) mContext).err_box.setVisibility(View.GONE);
                return true;
            }
        } else {
            if (mContext instanceof ExpensesListActivity) {
                ((ExpensesListActivity) mContext).viewPagerContent.setVisibility(View.GONE);
                ((ExpensesListActivity) mContext).err_box.setVisibility(View.VISIBLE);
                GetHomeListResponseDto.Info Info = new GetHomeListResponseDto.Info();

                mListener.onHeaderTotalInfoChanged(Info, "", mSelectedPageIndex);
            }
        }
        return false;
    }

    private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh while a next page is loading is refused and only the spinner is stopped,
            // so two requests never overwrite currentPageNo at the same time.
            if (!isLoadingMore) {
                // isRefresh is raised only once the network check passes, and nothing in this
                // class resets it. While it stays true, the scroll listener loads no further pages.
                // Offline, only the spinner is stopped.
                if (checkNetWork()) {
                    isRefresh = true;
                    onRefeshData();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }

        }
    };

    /**
     * Resets to page 1 before calling getData so pageNo 1 is sent, loads without the spinner, then
     * leaves select mode on the host; the cast sits in the try so other hosts only log the
     * ClassCastException.
     */
    protected void onRefeshData() {
        currentPageNo = 1;
        isLoadingMore = false;
        getData(indexFilter, false);
        try {
            ((ExpensesListActivity) mContext).setSelectMode(false);
        } catch (Exception e) {
            LogUtil.log().e(e.getMessage(), e);
        }
    }


    /**
     * Public entry for other classes; unlike pull-to-refresh it skips the network check and does
     * not raise isRefresh.
     */
    public void refreshData() {
        onRefeshData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void showProgressLoading() {
        if (progressLoading != null)
            progressLoading.setVisibility(View.VISIBLE);
    }

    protected void hideProgressLoading() {
        if (progressLoading != null)
            progressLoading.setVisibility(View.GONE);
    }

    /**
     * Order matters: the context and listeners are captured and the use cases created before
     * getDataOnAttach, since getData dispatches through them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        LogUtil.log().i(this.getClass().getSimpleName());
        try {
            // A host that does not implement the toolbar interface is only logged, and
            // toolbarClickListener stays null.
            toolbarClickListener = (OnVisibleToolbarClickListener) context;

        } catch (Exception e) {
            Log.e("Base Fragment", "Activity not implement " + "  OnVisibleToolbarClickListener");
        }

        // The interaction listener is required except when the activity is exactly
        // ProxyExpensesListActivity, where mListener stays null and the null-checked forwarders
        // below drop their calls.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else if (getActivity().getClass() != ProxyExpensesListActivity.class) {

            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        mUseCase = new ExpensesListUseCase();
        mProxyUseCase = new ProxyExpensesUseCase();

        // Under ProxyApplicationListActivity no data is loaded on attach; the subclass or host
        // must start the load.
        if (getActivity().getClass() == ProxyApplicationListActivity.class) return;
        getDataOnAttach();
    }

    /**
     * getData(0) passes an empty varargs array, so the first flag is missing and no spinner is
     * shown.
     */
    protected void getDataOnAttach() {
        getData(0);
    }

    /**
     * Builds the request for the current page and filter. It returns without sending anything if
     * the fragment is detached or, under ExpensesListActivity, is not the selected page, so only
     * the visible tab loads.
     */
    public void getData(int filter, boolean... isProgress) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        if (activity.getClass() == ExpensesListActivity.class) {
            if (mSelectedPageIndex != ((ExpensesListActivity) activity).getmSelectedPageIndex()) {
                return;
            }
        }
        boolean isProxy = activity.getClass() == ProxyExpensesListActivity.class;

        // Show progress only when the first flag is true.
        if (isProgress == null || (isProgress != null && isProgress.length > 0 && isProgress[0])) {
            showProgressLoading();
        }

        HashMap<String, String> mapStr = new HashMap<>();
        mapStr.put("pageNo", "" + currentPageNo);
        mapStr.put("pageSize", String.valueOf(GlobalConstants.PAGE_SIZE));

        // Subclass extras are put after pageNo and pageSize, so a subclass key with the same name
        // replaces the base value.
        HashMap<String, String> moreParam = addMoreParam(filter);
        if (moreParam != null) {
            for (String key : moreParam.keySet()) {
                mapStr.put(key, moreParam.get(key));
            }
        }

        // Without stored user info the workflow flag stays false, which selects the non-workflow
        // request and searchType mapping.
        GetUserInfoResponseDto getUserInfoResponseDto = UserInfoUtil.getUserInfo();
        boolean usingWorkflow = false;
        if (getUserInfoResponseDto != null) {
            usingWorkflow = getUserInfoResponseDto.company.useWorkflowFlg;
        }
        mapStr.put("searchType", getSearchType(filter));

        // Page 0 is the self list, 1 the connect list, 2 the proxy list under
        // ProxyExpensesListActivity and the expense list otherwise, 3 the application list, and 4
        // the approval list; searchWord and proxyUserCode are added only when the host returns
        // them non-null.
        switch (mSelectedPageIndex) {
            case 0:
                // 自分分
                mUseCase.getSelfList(mapStr);
                break;
            case 1:
                mUseCase.getDataConnectList(mapStr);
                break;
            case 2:
                if (isProxy) {
                    ProxyExpensesListActivity proxyActivity = ((ProxyExpensesListActivity) activity);
                    String searchWord = proxyActivity.getSearchWord();
                    if (searchWord != null) mapStr.put("searchWord", searchWord);
                    String userCode = proxyActivity.getUserCode();
                    if (userCode != null) mapStr.put("proxyUserCode", userCode);

                    mProxyUseCase.getProxyExpensesList(mapStr);
                } else {
                    ExpensesListActivity liveActivity = ((ExpensesListActivity) activity);

                    String searchWord = liveActivity.getSearchWord();
                    if (searchWord != null) mapStr.put("searchWord", searchWord);
                    mUseCase.getExpenseList(mapStr);
                }
                break;
            case 3:
                ExpensesListActivity liveActivity = ((ExpensesListActivity) activity);

                String searchWord = liveActivity.getSearchWord();
                if (searchWord != null) mapStr.put("searchWord", searchWord);
                mUseCase.getApplicationList(mapStr, usingWorkflow);
                break;
            case 4:
                // With workflow on, page 4 sends no request at all.
                if (usingWorkflow == false) {
                    ExpensesListActivity liveActiForPro = ((ExpensesListActivity) activity);

                    String searchWordPro = liveActiForPro.getSearchWord();
                    if (searchWordPro != null) mapStr.put("searchWord", searchWordPro);
                    mUseCase.getApprovalListInfo(mapStr, usingWorkflow);
                }
                break;
        }
    }

    /**
     * Maps page and filter to the searchType value. Example: page 3 with filter 3 gives approving
     * when workflow is on but applied when off, since the two status orders differ from index 3
     * on. Filter 0 gives an empty string on pages 3 and 4 and "unpersonal" on page 2; unknown
     * filters fall back to the first status.
     */
    private String getSearchType(int filter) {
        GetUserInfoResponseDto getUserInfoResponseDto = UserInfoUtil.getUserInfo();
        // A missing user info counts as workflow off; when user info exists, its company must be
        // non-null.
        boolean usingWorkflow = getUserInfoResponseDto != null && getUserInfoResponseDto.company.useWorkflowFlg;

        if (mSelectedPageIndex == 0) {
            // 自分分
            return Enums.SearchType.personal.toString();
        } else if (mSelectedPageIndex == 1) {
            return Enums.SearchType.untreated.toString();
        } else if (mSelectedPageIndex == 2) {
            switch (filter) {
                case 1:
                    return Enums.SearchType.untreated.toString();
                case 2:
                    return Enums.SearchType.processed.toString();

                case 0:
                default:
                    return "unpersonal";
            }
        } else if (mSelectedPageIndex == 3) {
            if (usingWorkflow) {
                switch (filter) {
                    case 0: {
                        return "";
                    }
                    case 1: {
                        return Enums.ApplicationModeWF.unapplied.toString();
                    }
                    case 2: {  // 差し戻し
                        return Enums.ApplicationModeWF.remand.toString();
                    }
                    case 3: {
                        return Enums.ApplicationModeWF.approving.toString();
                    }
                    case 4: {
                        return Enums.ApplicationModeWF.approved.toString();
                    }
                    case 5: {
                        return Enums.ApplicationModeWF.preliminary.toString();
                    }
                    case 6: {
                        return Enums.ApplicationModeWF.denial.toString();
                    }
                    case 7: {
                        return Enums.ApplicationModeWF.withdraw.toString();
                    }
                    case 8: {
                        return Enums.ApplicationModeWF.takeback.toString();
                    }
                    default: {
                        return Enums.ApplicationModeWF.unapplied.toString();
                    }

                }
            } else {
                switch (filter) {
                    case 0: {
                        return "";
                    }
                    case 1: {
                        return Enums.ApplicationsMode.unapplied.toString();
                    }
                    case 2: {  // 差し戻し
                        return Enums.ApplicationsMode.remand.toString();
                    }
                    case 3: {
                        //申請済
                        return Enums.ApplicationsMode.applied.toString();
                    }
                    case 4: {
                        return Enums.ApplicationsMode.preliminary.toString();
                    }
                    case 5: {
                        return Enums.ApplicationsMode.approved.toString();
                    }
                    case 6: {
                        return Enums.ApplicationsMode.denial.toString();
                    }
                    case 7: {
                        return Enums.ApplicationsMode.withdraw.toString();
                    }
                    case 8: {
                        return Enums.ApplicationsMode.takeback.toString();
                    }
                    default: {
                        return Enums.ApplicationsMode.unapplied.toString();
                    }
                }
            }
        } else if (mSelectedPageIndex == 4) {
            switch (filter) {
                case 0: {
                    return "";
                }
                case 1: {
                    return Enums.ApproveMode.yet.toString();
                }
                case 2: {
                    return Enums.ApproveMode.done.toString();
                }
                case 3: {
                    return Enums.ApproveMode.remand.toString();
                }
                case 4: {
                    return Enums.ApproveMode.waitreapproval.toString();
                }
                case 5: {
                    return Enums.ApproveMode.denial.toString();
                }
                default: {
                    return Enums.ApproveMode.yet.toString();
                }
            }
        } else {
            return "";
        }
    }

    /**
     * Hook for subclass query parameters; null adds nothing.
     */
    public HashMap<String, String> addMoreParam(int filter) {
        return null;
    }

    /**
     * Empty defaults for the bulk actions, so the host can call them on any fragment and only
     * overriding subclasses act.
     */
    public void deleteSelect() {
    }

    public void approvalSelect() {
    }

    public void applySelect() {
    }

    public void returnbackSelect() {
    }

    public void disapprovalSelect() {
    }

    public void clearSelect() {
    }

    /**
     * Forwards the response's info and searchType with this page index; it does nothing when the
     * listener or the response is null.
     */
    protected void onHeaderTotalInfoChanged(GetHomeListResponseDto getHomeListResponseDto) {
        if (mListener != null && getHomeListResponseDto != null)
            mListener.onHeaderTotalInfoChanged(getHomeListResponseDto.getInfo(), getHomeListResponseDto.searchType, mSelectedPageIndex);
    }

    /**
     * Registering in onResume and unregistering in onPause keeps each registration matched by one
     * unregister across pause and resume cycles.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clearing the listener makes the null-checked forwarders drop callbacks that arrive after
     * detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    protected void onDeactived() {

    }

    /**
     * Calls the onDeactived hook when the page becomes visible while added and resumed; a hint
     * that arrives before resume does not call it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isAdded() && isResumed()) {
            onDeactived();
        }
    }

    /**
     * Tells the host, with interaction type 1 and an empty BaseDto, that this page's view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mListener != null)
            mListener.onFragmentInteraction(1, new BaseDto());
    }

    public void onDeleted(GetHomeListResponseDto.HomeListItem item, @Enums.FragmentInteractionScreenType int screenType, int position) {
        if (mListener != null) {
            mListener.onDeleted(item, screenType, position);
        }
    }

    /**
     * Contract the host activity implements to receive header totals, deletions and interaction
     * events from the page.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(@Enums.FragmentInteractionType int type, BaseDto dto);

        void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info Info, String searchStr, int position);

        void onDeleted(GetHomeListResponseDto.HomeListItem item, @Enums.FragmentInteractionScreenType int screenType, int position);
    }
}
