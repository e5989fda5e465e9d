/*
 * Shows a paged, pull-to-refresh list of requests waiting for approval and lets the user approve,
 * deny, remand or take them back, one at a time or in bulk. getData builds query parameters from
 * the current page, filter and host activity state and hands them to ApprovalPendingUseCase.
 * Results arrive as EventBus events, which the subscribers handle only between onResume and
 * onPause: list events feed the adapter and header, action events drive the batch progress and
 * summary dialogs. When two or more items are picked, the requests go out one per response,
 * chained through fields that the confirm handler resets and the summary step clears.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.app.AlertDialog;
import android.content.Context;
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
import java.util.UUID;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalPendingListDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveMultiRequestDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveRequestDto;
import jp.ixsalia.vis.expenses.events.ChangeApproveEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalPendingListEvent;
import jp.ixsalia.vis.expenses.usecases.ApprovalPendingUseCase;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.NetWorkUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.activities.ApprovalPendingListActivity;
import jp.ixsalia.vis.expenses.views.adapters.ApprovalPendingListAdapter;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host context must implement OnFragmentInteractionListener, or onAttach throws; it is also
 * cast to ApprovalPendingListActivity and OnVisibleToolbarClickListener for navigation, select
 * mode and toolbar updates.
 */
public class ApprovalPendingListFragment extends Fragment {
    /**
     * Values stored in checkCommand. They pick the toast text for single sends and the title of
     * the bulk summary dialog.
     */
    private static final int CASE_APPROVAL_ALL = 1;
    private static final int CASE_DENIAL_ALL = 2;
    private static final int CASE_REMAND_ALL = 3;
    private static final int CASE_TAKEBACK_ALL = 4;

    /**
     * Filter passed to getSearchType on each reload. onAttach overwrites this start value with
     * ApproveMode.all.
     */
    public int indexFilter = (Enums.ApplicationStatus.unapplied.getValue() + 1);

    protected OnFragmentInteractionListener mListener;
    protected Context mContext;
    protected ApprovalPendingUseCase mUseCase;
    protected RecyclerView recyclerView;

    /**
     * True while a next-page request is in flight. It blocks further paging and swipe refreshes,
     * and it tells onGetListDataResponse to append rather than replace.
     */
    protected boolean isLoadingMore = false;
    /**
     * The 1-based page sent as pageNo. Reloads reset it to 1, scrolling to the bottom advances it,
     * and a failed load-more steps it back.
     */
    public int currentPageNo = 1;
    /**
     * Page count from the last list response. Paging stops once currentPageNo reaches it.
     */
    protected int totalPage = 1;
    public OnVisibleToolbarClickListener toolbarClickListener;
  /**
   * Holds the result of the last checkNetWork call.
   */
  private boolean check_network = false;
  /**
   * Number of targets in the pending action, set when the action is prepared. In bulk mode,
   * completion is reached when completeCount equals it.
   */
  private int totalItemsToAction = 0;
  /**
   * One of the CASE_ constants, or 0 before any action is chosen.
   */
  private int checkCommand = 0;
  /**
   * Number of items in the last single-request action, used in the success toast. actionApproval
   * clears it after each response.
   */
  private int countItem = 0;
  /**
   * Base of the redirect URI that accessLogout sends to the logout endpoint. The class simple name
   * is appended to it.
   */
  private String URL_SCHEME_LOGOUT = "bizskyexpense://expense/callback-logout";

    /**
     * View inflated in onCreateView. mView below is the view handed to onViewCreated, and it is
     * the one used for lookups.
     */
    public View v;

    private View mView;
    private ApprovalPendingListAdapter mApprovalListAdapter;

    private ProgressBar progressLoading;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Implemented by the host activity. onAttach refuses any other context, and onDetach drops the
     * reference.
     */
    public interface OnFragmentInteractionListener {
        void onDeleted(GetHomeListResponseDto.HomeListItem homeListItem, int i, int type);

        void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String searchType);

        void onFragmentInteraction(int action, BaseDto data);
    }

    public static ApprovalPendingListFragment newInstance() {
        return new ApprovalPendingListFragment();
    }



  /**
   * Wires the list, swipe refresh and paging before initViews installs the adapter. Both listeners
   * read the paging fields declared above.
   */
  @Override
  public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    progressLoading = v.findViewById(R.id.progressBarLoading);
    recyclerView = v.findViewById(R.id.rcvListData);
    // Without the list view in the layout, neither the swipe-refresh listener nor the scroll
    // listener is attached.
    if (null != recyclerView) {
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
      linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      recyclerView.setLayoutManager(linearLayoutManager);
      mSwipeRefreshLayout = v.findViewById(R.id.refresh);
      mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          // Reaching the top of the list triggers nothing.
          if (!recyclerView.canScrollVertically(-1)) {
            ;
          }

          // load the next page when the list reaches its bottom
          if (!recyclerView.canScrollVertically(1) && currentPageNo < totalPage && !isLoadingMore && !isRefresh) {
            // The page is advanced before the request so that getData sends it. For example, on
            // page 1 of 3 the request asks for page 2, and isLoadingMore stops repeated scroll
            // callbacks from asking again until the response lands.
            currentPageNo++;
            isLoadingMore = true;
            getData(indexFilter, false);
          }
        }
      });
    }
    // Replaces the use case created in onAttach, so later requests go through this instance.
    mUseCase = new ApprovalPendingUseCase();
    mView = v;
    initViews(v);
  }

    /**
     * A swipe during load-more is refused and its spinner stopped. Otherwise isRefresh is raised
     * first so the scroll listener cannot start paging during the reload.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(!isLoadingMore) {
                isRefresh = true;
                // When offline, checkNetWork has already swapped in the error box, so only the
                // refresh state is undone here.
                if(checkNetWork()) {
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
     * Becoming visible while added and resumed clears the selection and closes swiped rows, so
     * that no selection survives a tab switch.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded() && isResumed()) {
            onDeactived();
        }
    }

    private void initViews(View root) {
        // Starts with empty lists. The rows come from the first list response through setListData.
        mApprovalListAdapter = new ApprovalPendingListAdapter(getActivity(), new ArrayList<>(), new ArrayList<>());
        recyclerView.setAdapter(mApprovalListAdapter);
        mApprovalListAdapter.setOnItemClickListener(onManagerItemSelectListener);
    }

  /**
   * Applies one page of results. A page fetched by scrolling is appended, and any other page
   * replaces the list along with the form data.
   */
  public void onGetListDataResponse(GetApprovalPendingListDto dto) {
    TextView noData = mView.findViewById(R.id.tv_no_item);
    // The host activity's toggle visibility follows the response flag even when the data is null.
    if (dto != null) {
      ApprovalPendingListActivity activity = (ApprovalPendingListActivity) getActivity();
      activity.setVisibilitySyounin(dto.approvalHikiageFlag);
    }
    if (dto != null && dto.data != null) {
      // The empty-state text follows only the size of the page just received.
      if (dto.data.size() == 0) {
        noData.setVisibility(View.VISIBLE);
      } else {
        noData.setVisibility(View.GONE);
      }
      // Kept fresh from every page, so a shrinking result set stops further paging.
      totalPage = dto.pages;
      // Whether to append is decided by isLoadingMore, not by the page number, so a page-1
      // response is appended if it arrives while a load-more is pending.
      if (isLoadingMore) {
        // more data
        mApprovalListAdapter.getListData().addAll(dto.data);
        mApprovalListAdapter.notifyDataSetChanged();
        isLoadingMore = false;
      } else {
        // new data
        mApprovalListAdapter.setListData(dto.data, dto.forms);
          ((ApprovalPendingListActivity) getActivity()).setSelectMode(false);
        // A full reload ends select mode and stops the refresh spinner. The load-more branch
        // leaves both alone.
        isRefresh = false;
        mSwipeRefreshLayout.setRefreshing(false);
      }
    }
  }

  /**
   * Runs from onAttach before the view exists, which is why the progress helpers check for a null
   * progress bar.
   */
  protected void getDataOnAttach() {
    getData(Enums.ApproveMode.yet.getValue());
  }

  /**
   * Clears the selection when the page is shown again.
   */
  protected void onDeactived() {
    resetState();
  }

    /**
     * True from a swipe until its data, or an error, arrives. While it is set, scrolling does not
     * page.
     */
    private boolean isRefresh = false;

  /**
   * Shared by the swipe listener and refreshData. It reloads page 1 without a spinner and leaves
   * select mode, ignoring the failed cast when the context is another activity.
   */
  protected void onRefeshData() {
    currentPageNo = 1;
    isLoadingMore = false;
    getData(indexFilter, false);
    try {
      ((ApprovalPendingListActivity)mContext).setSelectMode(false);
    } catch(Exception e) {
    }
    resetState();
  }

  /**
   * Holds whichever dialog is currently showing: confirmation, then progress, then summary. Each
   * button handler dismisses the dialog it refers to at that moment.
   */
  private AlertDialog alertDialogApproval;
  private Enums.ApprovalAction eApprovalAction;
  private View myDialog2;
  private TextView title2, message2;
  /**
   * Count of responses received in the current bulk run, whether they succeeded or failed.
   */
  private int completeCount = 0;
  /**
   * Count of responses with status success in the current bulk run.
   */
  private int sCount = 0;
  /**
   * Index of the next target to send. It starts at 1 because the confirm handler sends target 0
   * itself.
   */
  private int rCount = 1;
  /**
   * Comment typed in the confirmation dialog. It is copied to each later single request of a bulk
   * run.
   */
  private String dialogComment = "";
  /**
   * The full target list of the bulk run. actionApproval reads the next target from it with
   * rCount.
   */
  private PostApproveMultiRequestDto approveMultiRequestDto;
  /**
   * True only while a bulk run is in progress. It routes ChangeApproveEvent responses into the
   * chaining branches.
   */
  private boolean multiFlag = false;
  /**
   * Set by the progress dialog's cancel button. The run then stops at the next response, after the
   * request already sent has finished.
   */
  private boolean cancelFlag = false;
  /**
   * Unchecks every row, closes any swiped row and tells the toolbar that nothing is checked.
   */
  private void resetState() {
    clearSelect();
    mApprovalListAdapter.closeAllItems();
        toolbarClickListener.onChecked(false, 0);
  }

  public void clearSelect() {
    try {
      // Exceptions are caught and printed, so a failure to clear the selection does not stop the
      // caller.
      for(GetApprovalPendingListDto.ProxyItem item : mApprovalListAdapter.getListData()) {
        item.selected = false;
      }
      mApprovalListAdapter.notifyDataSetChanged();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Bulk remand of every checked row. The checked rows are collected into one request before the
   * confirmation dialog opens.
   */
  public void returnbackSelect() {
    PostApproveMultiRequestDto requestDto = getListItemSelected();
    approveActionMenu(Enums.ApprovalAction.remandall, requestDto);
  }

  public void approvalSelect() {
    PostApproveMultiRequestDto requestDto = getListItemSelected();
    approveActionMenu(Enums.ApprovalAction.approvalall, requestDto);
  }

  public void disapprovalSelect() {
    PostApproveMultiRequestDto requestDto = getListItemSelected();
    approveActionMenu(Enums.ApprovalAction.denialall, requestDto);
  }

  public void deleteSelect() {
  }

  /**
   * Builds one target per checked row, in list order, from its id, approval state id and row
   * version. countItem is left equal to the number of targets, and zero checked rows give an empty
   * target list.
   */
  private PostApproveMultiRequestDto getListItemSelected() {
    PostApproveMultiRequestDto requestDto = new PostApproveMultiRequestDto();
    requestDto.targets = new ArrayList<>();
    countItem = 0;
    for(GetApprovalPendingListDto.ProxyItem item : mApprovalListAdapter.getListData()) {
      if(item.selected) {
        requestDto.targets.add(new PostApproveDto(item.id, item.approvalSteteId, item.rowVersion));
        countItem++;
      }
    }
    return requestDto;
  }

  /**
   * Returns true only if every checked row lists Remand among its available actions. It also
   * returns true when no row is checked.
   */
  public boolean isVisibilityTakeBack() {
    for(GetApprovalPendingListDto.ProxyItem item : mApprovalListAdapter.getListData()) {
      if(item.selected) {
        if(!item.availableAction.contains("Remand")) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Runs on the main thread for each list result received while registered. Exceptions are caught
   * and printed.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApprovalPendingListEvent(GetApprovalPendingListEvent event) {
        try {
            hideProgressLoading();
            // Both loading indicators stop whatever the outcome, so an error never leaves a
            // spinner running.
            mSwipeRefreshLayout.setRefreshing(false);
            if(event.responseDto != null) {
                if (event.responseDto.status.equals("error")) {
                    if (isLoadingMore) {
                        // Undoes the page advance made by the scroll listener. For example, a
                        // failed request for page 3 returns currentPageNo to 2, so the next scroll
                        // asks for page 3 again.
                        currentPageNo--;
                    }
                    isLoadingMore = false;
                    isRefresh = false;
                    ToastUtil.showToast(mContext, event.responseDto.message);
                } else if(event.responseDto.status.equals("wferror")) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.wf_connect_change));
                    accessLogout();
                } else {
                    // The header counts are refreshed even when the response carries no rows.
                    if(event.responseDto.data != null) {
                        onGetListDataResponse(event.responseDto);
                        onHeaderTotalInfoChanged(event.responseDto);
                    } else{
                        onHeaderTotalInfoChanged(event.responseDto);
                    }
                }
            } else {
                // With a null response, onHeaderTotalInfoChanged does nothing because of its null
                // check.
                onHeaderTotalInfoChanged(event.responseDto);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

  /**
   * Handles each action result. In a bulk run it counts the response, then either sends the next
   * target or ends the run. A single send produces one toast. Every response ends select mode.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void actionApproval(ChangeApproveEvent event) {
    try {
      // A failed response in a bulk run adds to completeCount but not to sCount, and the run keeps
      // going to the next target.
      if (!event.responseDto.status.equals("success") && multiFlag == true) {
        Log.d("completeCount", String.valueOf(++completeCount));
        Log.d("totalItemsToAction", String.valueOf(totalItemsToAction));
        // Example: with 3 targets, the first response gives completeCount 1 and sends index 1, the
        // second sends index 2, and the third makes completeCount 3, which ends the run.
        if (completeCount < totalItemsToAction && cancelFlag == false) {
          message2.setText(String.valueOf(totalItemsToAction) + getResources().getString(R.string.in_case) + String.valueOf(completeCount) + getResources().getString(R.string.complete));
          PostApproveRequestDto requestDto = new PostApproveRequestDto();
          requestDto.targets = new ArrayList<>();
          requestDto.setNote(dialogComment);
          // Each follow-up request carries one target plus the comment saved when the run was
          // confirmed.
          requestDto.targets.add(new PostApproveDto(approveMultiRequestDto.targets.get(rCount).getId(), approveMultiRequestDto.targets.get(rCount).getApprovalStateId(), approveMultiRequestDto.targets.get(rCount).getRowVersion()));
          mUseCase.approvalAction2(requestDto, eApprovalAction);
          rCount++;
        } else {
          // The run is finished or was cancelled. The progress dialog closes and a summary takes
          // its place.
          alertDialogApproval.dismiss();
          AlertDialog.Builder alertDialogBuilder;
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
          } else {
            alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));

          }
          View myDialog = getLayoutInflater().inflate(R.layout.approval_processing_completed_dialog, null);
          TextView title = myDialog.findViewById(R.id.complete_process_title);
          TextView message = myDialog.findViewById(R.id.complete_process_count);
          TextView message1 = myDialog.findViewById(R.id.complete_success_count);
          if (checkCommand == CASE_APPROVAL_ALL) {
            title.setText(getString(R.string.complete_process_approval_all));
            // The summary shows all responses counted (completeCount) and the successful ones
            // (sCount). Example: 3 sent with 1 failure shows 3 and 2.
            message.setText(getString(R.string.process_count) + String.valueOf(completeCount));
            message1.setText(getString(R.string.complete_count) + String.valueOf(sCount));
          } else if(checkCommand == CASE_REMAND_ALL){
            title.setText(getString(R.string.complete_process_remand_all));
            message.setText(getString(R.string.process_count) + String.valueOf(completeCount));
            message1.setText(getString(R.string.complete_count) + String.valueOf(sCount));
          } else if(checkCommand == CASE_DENIAL_ALL) {
            title.setText(getString(R.string.complete_process_denial_all));
            message.setText(getString(R.string.process_count) + String.valueOf(completeCount));
            message1.setText(getString(R.string.complete_count) + String.valueOf(sCount));
          }
          alertDialogBuilder.setView(myDialog);
          alertDialogApproval = alertDialogBuilder.create();
          alertDialogApproval.show();
          myDialog.findViewById(R.id.btnOk).setOnClickListener(v2 -> {
            try {
              alertDialogApproval.dismiss();
            } catch (Exception e) {
              e.printStackTrace();
            }
          });
          // Resets the bulk state so that the next action starts from target 0, then reloads page
          // 1 to drop the rows that were processed.
          completeCount = 0;
          sCount = 0;
          rCount = 1;
          multiFlag = false;
          cancelFlag = false;
          currentPageNo = 1;
          getData(indexFilter);
        }
      } else if (event.responseDto.status.equals("success") && multiFlag == true) {
        // Same chaining as the failure branch, except that sCount also rises.
        ++completeCount;
        sCount++;
        Log.d("completeCount", String.valueOf(completeCount));
        Log.d("totalItemsToAction", String.valueOf(totalItemsToAction));
        if (completeCount < totalItemsToAction && cancelFlag == false) {
          message2.setText(String.valueOf(totalItemsToAction) + getResources().getString(R.string.in_case) + String.valueOf(completeCount) + getResources().getString(R.string.complete));
          PostApproveRequestDto requestDto = new PostApproveRequestDto();
          requestDto.targets = new ArrayList<>();
          requestDto.setNote(dialogComment);
          requestDto.targets.add(new PostApproveDto(approveMultiRequestDto.targets.get(rCount).getId(), approveMultiRequestDto.targets.get(rCount).getApprovalStateId(), approveMultiRequestDto.targets.get(rCount).getRowVersion()));
          mUseCase.approvalAction2(requestDto, eApprovalAction);
          rCount++;
        } else {
          alertDialogApproval.dismiss();
          AlertDialog.Builder alertDialogBuilder;
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
          } else {
            alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));

          }
          View myDialog = getLayoutInflater().inflate(R.layout.approval_processing_completed_dialog, null);
          TextView title = myDialog.findViewById(R.id.complete_process_title);
          TextView message = myDialog.findViewById(R.id.complete_process_count);
          TextView message1 = myDialog.findViewById(R.id.complete_success_count);
          if (checkCommand == CASE_APPROVAL_ALL) {
            title.setText(getString(R.string.complete_process_approval_all));
            message.setText(getString(R.string.process_count) + String.valueOf(completeCount));
            message1.setText(getString(R.string.complete_count) + String.valueOf(sCount));
          } else if(checkCommand == CASE_REMAND_ALL){
            title.setText(getString(R.string.complete_process_remand_all));
            message.setText(getString(R.string.process_count) + String.valueOf(completeCount));
            message1.setText(getString(R.string.complete_count) + String.valueOf(sCount));
          } else if(checkCommand == CASE_DENIAL_ALL) {
            title.setText(getString(R.string.complete_process_denial_all));
            message.setText(getString(R.string.process_count) + String.valueOf(completeCount));
            message1.setText(getString(R.string.complete_count) + String.valueOf(sCount));
          }
          alertDialogBuilder.setView(myDialog);
          alertDialogApproval = alertDialogBuilder.create();
          alertDialogApproval.show();
          myDialog.findViewById(R.id.btnOk).setOnClickListener(v2 -> {
            try {
              alertDialogApproval.dismiss();
            } catch (Exception e) {
              e.printStackTrace();
            }
          });
          completeCount = 0;
          sCount = 0;
          rCount = 1;
          multiFlag = false;
          cancelFlag = false;
          currentPageNo = 1;
          getData(indexFilter);
        }
      } else if (event.responseDto.status.equals("success")){
        if (checkCommand == CASE_APPROVAL_ALL) {
          ToastUtil.showToast(mContext, String.valueOf(countItem) + " " +getResources().getString(R.string.mess_approve_success));
        } else if (checkCommand == CASE_REMAND_ALL) {
          ToastUtil.showToast(mContext, String.valueOf(countItem) + " " +getResources().getString(R.string.mess_remand_success));
        } else if (checkCommand == CASE_DENIAL_ALL) {
          ToastUtil.showToast(mContext, String.valueOf(countItem) + " " +getResources().getString(R.string.mess_denial_success));
        } else if (checkCommand == CASE_TAKEBACK_ALL) {
          ToastUtil.showToast(mContext, String.valueOf(countItem) + " " +getResources().getString(R.string.mess_take_back_success));
        } else {
          ToastUtil.showToast(mContext, event.responseDto.message);
        }
        // Reloads from page 1 so the rows just acted on leave the list.
        currentPageNo = 1;
        getData(indexFilter);
      } else {
        ToastUtil.showToast(mContext, event.responseDto.message);
      }
      ((ApprovalPendingListActivity) getActivity()).setSelectMode(false);
      // Cleared so that a later toast never reuses an old count.
      countItem = 0;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


    /**
     * Row callbacks from the adapter. Swipe actions build a one-target request straight from the
     * row's id, approval state id and row version.
     */
    private ApprovalPendingListAdapter.OnItemClickListener onManagerItemSelectListener = new ApprovalPendingListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // In select mode, tapping a row does not open it.
            if(!isModeSelect()) {
                GetApprovalPendingListDto.ProxyItem item = mApprovalListAdapter.getListData().get(position);
                // The selection is cleared before leaving for the detail screen.
                resetState();
                gotoApprovalDetail(Enums.ApplicationMode.appModeEdit, "", item.formId, item.id, item.approvalSteteId, item.status);
            }

        }
        // Take back skips the confirmation dialog and sends at once, with no comment and never in
        // bulk mode.
        @Override
        public void onFlick_button_takeback(int position) {
          countItem = 1;
          mApprovalListAdapter.closeItem(position);
          GetApprovalPendingListDto.ProxyItem item = mApprovalListAdapter.getListData().get(position);
          PostApproveMultiRequestDto requestDto = new PostApproveMultiRequestDto();
          requestDto.targets = new ArrayList<>();
          requestDto.targets.add(new PostApproveDto(item.id, item.approvalSteteId, item.rowVersion));
          totalItemsToAction = requestDto.targets.size();
          mUseCase.approvalAction(requestDto, Enums.ApprovalAction.takeback);
          // Selects the take-back toast when the success response arrives.
          checkCommand = CASE_TAKEBACK_ALL;
        }

      @Override
      public void onFlick_button_unapprove(int position) {
        countItem = 1;
          GetApprovalPendingListDto.ProxyItem item = mApprovalListAdapter.getListData().get(position);
          PostApproveMultiRequestDto requestDto = new PostApproveMultiRequestDto();
          requestDto.targets = new ArrayList<>();
          requestDto.targets.add(new PostApproveDto(item.id, item.approvalSteteId, item.rowVersion));
          // Denying a single row still goes through the confirmation dialog. Its single target
          // means a direct approvalAction call, not a bulk run.
          approveActionMenu(Enums.ApprovalAction.denialall, requestDto);
          // Clearing the selection here does not change the request, which was built before this
          // call.
          resetState();
      }

      @Override
      public void onFlick_button_remand(int position) {
        countItem = 1;
          GetApprovalPendingListDto.ProxyItem item = mApprovalListAdapter.getListData().get(position);
          PostApproveMultiRequestDto requestDto = new PostApproveMultiRequestDto();
          requestDto.targets = new ArrayList<>();
          requestDto.targets.add(new PostApproveDto(item.id, item.approvalSteteId, item.rowVersion));
          approveActionMenu(Enums.ApprovalAction.remandall, requestDto);
          resetState();
      }

      // Passes the adapter's checked state on to the toolbar.
      @Override
      public void onChecked(boolean isCheckSelected) {
        toolbarClickListener.onChecked(isCheckSelected, 0);
      }

      @Override
      public void onFlick_button_approve(int position) {
        countItem = 1;
          GetApprovalPendingListDto.ProxyItem item = mApprovalListAdapter.getListData().get(position);
          PostApproveMultiRequestDto requestDto = new PostApproveMultiRequestDto();
        requestDto.targets = new ArrayList<>();
        requestDto.targets.add(new PostApproveDto(item.id, item.approvalSteteId, item.rowVersion));
        approveActionMenu(Enums.ApprovalAction.approvalall, requestDto);
          resetState();
      }
    };

  /**
   * Set from outside through setModeSelect. It only gates row taps.
   */
  private boolean modeSelect = false;

  /**
   * Shows a confirmation dialog with a comment field for the given action and targets. Confirming
   * sends the targets in one request when there are fewer than two, or starts a one-at-a-time run
   * with a progress dialog.
   */
  private void approveActionMenu(Enums.ApprovalAction action, PostApproveMultiRequestDto requestDto) {
    AlertDialog.Builder alertDialogBuilder;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
    } else {
      alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));

    }
    View myDialog = getLayoutInflater().inflate(R.layout.approval_dialog, null);
    Button btnApprove = myDialog.findViewById(R.id.btnApprove);
    EditText editText = myDialog.findViewById(R.id.edtComment);
    // Captured before the dialog shows. The confirm handler uses it to choose between a single
    // send and a bulk run.
    totalItemsToAction = requestDto.targets.size();
    if (action.equals(Enums.ApprovalAction.approvalall)) {
      btnApprove.setText(getString(R.string.button_ok_approval_all));
      checkCommand = CASE_APPROVAL_ALL;
    } else if(action.equals(Enums.ApprovalAction.denialall)) {
      checkCommand = CASE_DENIAL_ALL;
      btnApprove.setText(getString(R.string.button_ok_denial_all));
    } else if(action.equals(Enums.ApprovalAction.remandall)) {
      checkCommand = CASE_REMAND_ALL;
      btnApprove.setText(getString(R.string.button_ok_remand_and));
    } else if(action.equals(Enums.ApprovalAction.takeback)) {
      checkCommand = CASE_TAKEBACK_ALL;
    }
    myDialog.findViewById(R.id.btnApprove).setOnClickListener(v -> {
      try {
        alertDialogApproval.dismiss();
        // The note goes on the combined request, which is the one sent when there is a single
        // target.
        requestDto.setNote(editText.getText().toString());
        dialogComment = editText.getText().toString();
        // A run cut short, for example by a response dropped while paused, must not leak into this
        // action, so its state is cleared.
        multiFlag = false;
        cancelFlag = false;
        completeCount = 0;
        sCount = 0;
        rCount = 1;
        // several targets are sent one by one with a progress dialog
        if (totalItemsToAction >= 2) {
          // Saves what actionApproval needs to send the remaining targets later.
          eApprovalAction = action;
          approveMultiRequestDto = requestDto;
          multiFlag = true;
          AlertDialog.Builder alertDialogBuilder2;
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            alertDialogBuilder2 = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
          } else {
            alertDialogBuilder2 = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));

          }
          myDialog2 = getLayoutInflater().inflate(R.layout.approval_processing_dialog, null);
          title2 = myDialog2.findViewById(R.id.process_title);
          message2 = myDialog2.findViewById(R.id.process_Comment);
          String total = Integer.toString(totalItemsToAction);
          if (action.equals(Enums.ApprovalAction.approvalall)) {
            title2.setText(getString(R.string.process_approval_all));
            // The progress text starts at 0 completed. actionApproval updates it after each
            // response.
            message2.setText(total + getResources().getString(R.string.in_case) + "0" + getResources().getString(R.string.complete));
          } else if(action.equals(Enums.ApprovalAction.denialall)) {
            title2.setText(getString(R.string.process_denial_all));
            message2.setText(total + getResources().getString(R.string.in_case) + "0" + getResources().getString(R.string.complete));
          } else if(action.equals(Enums.ApprovalAction.remandall)) {
            title2.setText(getString(R.string.process_remand_all));
            message2.setText(total + getResources().getString(R.string.in_case) + "0" + getResources().getString(R.string.complete));
          }
          alertDialogBuilder2.setView(myDialog2);
          alertDialogApproval = alertDialogBuilder2.create();
          alertDialogApproval.show();
          // Cancel only raises the flag. The request already in flight still finishes, and its
          // response ends the run and shows the summary.
          myDialog2.findViewById(R.id.btnCancel).setOnClickListener(v2 -> {
            try {
              cancelFlag = true;
              alertDialogApproval.dismiss();
            } catch (Exception e) {
              e.printStackTrace();
            }
          });
          // Only target 0 is sent now. Each later target is sent from actionApproval after the
          // previous response arrives.
          PostApproveRequestDto requestDto2 = new PostApproveRequestDto();
          requestDto2.targets = new ArrayList<>();
          requestDto2.setNote(editText.getText().toString());
          requestDto2.targets.add(new PostApproveDto(requestDto.targets.get(0).getId(), requestDto.targets.get(0).getApprovalStateId(), requestDto.targets.get(0).getRowVersion()));
          mUseCase.approvalAction2(requestDto2, action);
        } else {
          // Fewer than two targets go out in one request. Zero targets also take this path.
          mUseCase.approvalAction(requestDto, action);
        }
      }catch (Exception e) {
        e.printStackTrace();
      }
    });
    // Dismissing sends nothing and keeps the selection.
    myDialog.findViewById(R.id.btnCancel).setOnClickListener(v -> {
      alertDialogApproval.dismiss();
    });
    alertDialogBuilder.setView(myDialog);
    alertDialogApproval = alertDialogBuilder.create();
    alertDialogApproval.show();
  }

    public void setModeSelect(boolean modeSelect) {
        this.modeSelect = modeSelect;
    }

    public boolean isModeSelect() {
        return modeSelect;
    }

    /**
     * Counts the checked rows in the adapter's current list.
     */
    public int getCountNumberSelected() {
      int sum = 0;
        for(GetApprovalPendingListDto.ProxyItem item : mApprovalListAdapter.getListData()) {
            if(item.selected) {
              sum++;
            }
        }
        return sum;
    }

    /**
     * Switches the activity to the application add screen.
     */
    public void gotoApplicationAdd(Enums.ApplicationMode appMode, String title, int formId, int requestId) {
        Bundle mBundle = new Bundle();
        mBundle.putString("title", title);
        mBundle.putInt("applicationFormId", formId);
        mBundle.putString("apply", "apply");
        ((ApprovalPendingListActivity)mContext).gotoApplicationAdd(appMode, requestId, mBundle, getClass().getSimpleName());
    }

    /**
     * Opens the detail screen for one row. The bundle carries the form id, approval state id and
     * status, and the fragment's simple class name is passed as the caller.
     */
    public void gotoApprovalDetail(Enums.ApplicationMode appMode, String title, int formId, int requestId, int approveStateId, String status) {
        Bundle mBundle = new Bundle();
        mBundle.putString("title", title);
        mBundle.putInt("applicationFormId", formId);
        mBundle.putString("apply", "apply");
        mBundle.putInt("ApprovalStateId", approveStateId);
        mBundle.putString("status", status);
        ((ApprovalPendingListActivity) mContext).gotoApproval(appMode, requestId, mBundle, getClass().getSimpleName());
    }

    /**
     * Reloads with the current filter and page, without the progress bar.
     */
    public void getData() {
        getData(indexFilter);
    }

  /**
   * Requests the page currentPageNo under the given filter. The search word and the toggle value
   * are read from the host activity, which must therefore be an ApprovalPendingListActivity.
   */
  public void getData(int currentFilter, boolean... showLoading) {
    // Called with no flag, the varargs array is empty, so the spinner is skipped. It shows only
    // when the first flag is true or the array is null.
    if(showLoading == null || (showLoading != null && showLoading.length > 0 && showLoading[0])) {
      showProgressLoading();
    }
    HashMap<String, String> params = new HashMap<>();
    // Sent as a decimal string, for example "2".
    params.put("pageNo", "" + Integer.valueOf(currentPageNo));
    params.put("pageSize", String.valueOf(GlobalConstants.PAGE_SIZE));
    // Hook for extra query parameters. Keys returned here overwrite the same keys set above.
    HashMap<String, String> moreParams = addMoreParam(currentFilter);
    if(moreParams != null && moreParams.size() > 0) {
      for(String key : moreParams.keySet()) {
        params.put(key, moreParams.get(key));
      }
    }
    UserInfoUtil.getUserInfo().company.useWorkflowFlg.booleanValue();
    // Computed fresh from the filter each call, so a changed indexFilter takes effect on the next
    // request.
    params.put("searchType", getSearchType(currentFilter));
    String searchWord = ((ApprovalPendingListActivity)getActivity()).getSearchWord();
    if(searchWord != null) {
      params.put("searchWord", searchWord);
    }
    // Sent on every request, whatever the filter.
    String  syouninChecked = ((ApprovalPendingListActivity)getActivity()).getSyouninCheckedValue();
    params.put("jibunMode", syouninChecked);

    // This call does not return the list. The result is read only in
    // onGetApprovalPendingListEvent.
    mUseCase.getApprovalPendingList(params);
  }

    protected void hideProgressLoading() {
        if(progressLoading != null) progressLoading.setVisibility(View.GONE);
    }
  private void showProgressLoading() {
      if(progressLoading != null) progressLoading.setVisibility(View.VISIBLE);
  }

  /**
   * Returns null here, and getData then adds nothing.
   */
  public HashMap<String, String> addMoreParam(int currentFilter) {
    return null;
  }

  /**
   * Forwards the header info and search type to the host. It does nothing after onDetach or for a
   * null response.
   */
  protected void onHeaderTotalInfoChanged(GetHomeListResponseDto response) {
      if(mListener != null && response != null) {
          mListener.onHeaderTotalInfoChanged(response.getInfo(), response.searchType);
      }
  }

    private String getSearchType(int currentFilter) {
        // Example: filter 0 maps to all, 2 to remand and 3 to takeback, and any other value, such
        // as 1, maps to approving.
        String searchType = (currentFilter == 0)?Enums.ApprovePendingModeWF.all.toString()
                : (currentFilter == 2)?Enums.ApprovePendingModeWF.remand.toString()
                : (currentFilter == 3)?Enums.ApprovePendingModeWF.takeback.toString():Enums.ApprovePendingModeWF.approving.toString();
        return searchType;
    }

    /**
     * Order matters: the listener cast comes first, because a host without
     * OnFragmentInteractionListener throws here before any loading starts.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        LogUtil.log().i(this.getClass().getSimpleName());
        // A host without the toolbar interface is only logged, which leaves toolbarClickListener
        // null.
        try {
            toolbarClickListener = (OnVisibleToolbarClickListener) context;
        } catch (Exception e) {
            Log.e("Base Fragment","Activity not implement   OnVisibleToolbarClickListener");
        }
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mUseCase = new ApprovalPendingUseCase();
        indexFilter = Enums.ApproveMode.all.getValue();
        // Only the exact ApprovalPendingListActivity class skips the early load. It reloads in
        // onResume anyway, and subclasses still load here.
        if (getActivity().getClass() == ApprovalPendingListActivity.class) {
            return;
        }

            getDataOnAttach();
    }

    /**
     * Package-visible hook that supplies the layout inflated in onCreateView.
     */
    int getLayoutResId() {
        return R.layout.fragment_approval_pending;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(getLayoutResId(), container, false);
        getArguments();
        return v;
    }


    /**
     * Returns true only when a connection exists and the host is an ApprovalPendingListActivity.
     * It also swaps the pager and error box and, when offline, sends the host an empty Info to
     * clear its header.
     */
    private boolean checkNetWork(){
        NetWorkUtil netWorkUtil = new NetWorkUtil();
        check_network = netWorkUtil.isInternetConnection(mContext);
        if (check_network) {
            if (mContext instanceof ApprovalPendingListActivity) {
                ((ApprovalPendingListActivity)mContext).viewPagerContent.setVisibility(View.VISIBLE);
                ((ApprovalPendingListActivity)mContext).err_box.setVisibility(View.GONE);
                return true;
            }
        } else {
            if (mContext instanceof ApprovalPendingListActivity) {
                ((ApprovalPendingListActivity)mContext).viewPagerContent.setVisibility(View.GONE);
                ((ApprovalPendingListActivity)mContext).err_box.setVisibility(View.VISIBLE);
                // A fresh Info with an empty search type stands for no totals.
                GetHomeListResponseDto.Info info = new GetHomeListResponseDto.Info();
                mListener.onHeaderTotalInfoChanged(info, "");
            }
        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Passes a delete notice to the host, or drops it once detached.
     */
    public void onDeleted(GetHomeListResponseDto.HomeListItem homeListItem, int i, int type) {
        if(mListener != null) {
            mListener.onDeleted(homeListItem, i, type);
        }
    }

    /**
     * Registers first so that the list request below has a subscriber, then always restarts from
     * page 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        currentPageNo = 1;
        isLoadingMore = false;
        getData(indexFilter);
    }

    /**
     * Unregistering means responses that arrive while paused are never handled. The confirm
     * handler clears the bulk state for that reason.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells the host the view is gone, as action 1 with an empty BaseDto.
        mListener.onFragmentInteraction(1, new BaseDto());
    }

    /**
     * Public reload from page 1, with no network check, unlike a swipe refresh.
     */
    public void refreshData() {
        onRefeshData();
    }

  /**
   * Clears the stored auth info and opens the logout page in an external viewer, with a redirect
   * back to the app and a random state value.
   */
  private void accessLogout() {
    AuthInfoUtil.clearAuthInfo();

    String random = UUID.randomUUID().toString();
    String targetUrl = "https://auth.example/api/v1/logout";
    // The redirect target is the scheme plus a dash and this class's simple name, and the random
    // UUID is sent as the state parameter.
    Uri uri = Uri.parse(targetUrl + "?redirect_uri=" + URL_SCHEME_LOGOUT + "-" + getClass().getSimpleName() + "&state=" + random);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    startActivity(intent);

    // The same random value is stored with AuthInfoUtil.saveState after the intent starts.
    AuthInfoUtil.saveState(random);
  }
}
