/*
 * Shows an approval list that can be paged, and lets the approver approve, remand, deny or take
 * back entries, either one row at a time from its swipe buttons or as a group of checked rows from
 * the toolbar. Each action except take-back first opens a comment dialog, and `approveActionMenu`
 * prepares the shared fields that the EventBus handlers read later: `checkCommand`,
 * `totalItemsToAction`, the bulk DTO and the counters. List loads return in
 * `onGetApprovalListEvent`, which fills the adapter and the header. Action results return in
 * `actionApproval`, which either shows a toast and reloads, or drives a bulk run in which each
 * result sends the next single target. A "wferror" list status clears the auth data and opens the
 * logout page in the browser.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetApprovalListResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveMultiRequestDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveRequestDto;
import jp.ixsalia.vis.expenses.events.ChangeApproveEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalListEvent;
import jp.ixsalia.vis.expenses.usecases.ApproveUseCase;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.activities.BaseActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.adapters.ApprovalListAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends BaseFragment, which provides the paging state (`currentPageNo`, `isLoadingMore`,
 * `totalPage`), `indexFilter`, the recycler view, the swipe-refresh layout and the toolbar
 * listener used below.
 */
public class ApprovalListFragment extends BaseFragment {
    private ApprovalListAdapter mApprovalListAdapter;

    private ApproveUseCase mUseCase;
    /**
     * Number of targets in the action now pending. It is set from the DTO size before any request
     * is sent, and it decides between the one-request path (fewer than 2) and the sequential bulk
     * path (2 or more).
     */
    private int totalItemsToAction = 0;
    /**
     * These command codes are written to `checkCommand` when an action starts and read in
     * `actionApproval` to choose the toast or the completion-dialog texts.
     */
    private static final int CASE_APPROVAL_ALL = 1;
    private static final int CASE_DENIAL_ALL = 2;
    private static final int CASE_REMAND_ALL = 3;

    private static final int CASE_TAKEBACK_ALL = 4;
    /**
     * Holds one of the CASE_* codes, or 0 before any action. Stale values are never cleared, so
     * the last action chosen decides the wording of the next result.
     */
    private int checkCommand = 0;
    /**
     * Count shown in the success toast of a one-request action. It is 1 for a swipe action, the
     * checked-row count for a toolbar action, and it is reset to 0 after every action result.
     */
    private int countItem = 0;


    /**
     * Stores the page index directly on the new instance's field rather than in an arguments
     * Bundle.
     */
    public static ApprovalListFragment newInstance(int mSelectedPageIndex) {
        ApprovalListFragment f = new ApprovalListFragment();
        f.mSelectedPageIndex = mSelectedPageIndex;
        return f;
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_approval;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The use case is created here, before `initViews`, so that it exists before any dialog
        // button can trigger a request.
        mUseCase = new ApproveUseCase();
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads from page 1 with the current filter and drops any
        // pending load-more, so the list is replaced rather than appended to.
        currentPageNo = 1;
        isLoadingMore = false;
        getData(indexFilter);
    }

    private void initViews(View view) {
        // The adapter starts empty, and `onGetListDataResponse` later fills it.
        mApprovalListAdapter = new ApprovalListAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(mApprovalListAdapter);
        mApprovalListAdapter.setOnItemClickListener(onManagerItemSelectListener);
    }

    /**
     * Applies one loaded page. During load-more the rows are appended and `totalPage` is updated,
     * so paging can continue. Otherwise the list is replaced and the swipe-refresh spinner is
     * stopped.
     */
    public void onGetListDataResponse(GetApprovalListResponseDto data) {
        boolean isSuccess = data != null & data.data != null;
        if (isSuccess) {
            totalPage = data.pages;
            if (isLoadingMore) {
                mApprovalListAdapter.getListData().addAll(data.data);
                mApprovalListAdapter.notifyDataSetChanged();
                isLoadingMore = false;
            } else {
                mApprovalListAdapter.setListData(data.data);
                isRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    protected void getDataOnAttach() {
        // The first load on attach always uses the "yet" approve mode value, not `indexFilter`.
        getData(Enums.ApproveMode.yet.getValue());
    }

    @Override
    protected void onDeactived() {
        super.onDeactived();
        // Leaving the page clears every check mark, closes any swiped row and resets the toolbar's
        // selection display.
        resetState();
    }

    @Override
    protected void onRefeshData() {
        super.onRefeshData();
        resetState();
    }


    /**
     * Row callbacks. Each of the swipe buttons approve, remand and deny wraps its single row in a
     * one-target DTO and opens the comment dialog. Take-back skips the dialog and sends at once.
     */
    private ApprovalListAdapter.OnItemClickListener onManagerItemSelectListener = new ApprovalListAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int pos) {
            // While the list is in select mode, a tap is taken as a check-box toggle, so it does
            // not open the detail screen.
            if (isModeSelect()) {
                return;
            }
            GetApprovalListResponseDto.ApprovalItem item = mApprovalListAdapter.getListData().get(pos);
            resetState();
            // Opens the detail screen in edit mode with an empty title, passing the row's form id,
            // id, approval state id and status through `gotoApprovalDetail`.
            gotoApprovalDetail(Enums.ApplicationMode.appModeEdit,
                    "",
                    item.getFormId(),
                    item.id,
                    item.getApprovalStateId(),
                    item.getStatus());

        }

        @Override
        public void onFlick_button_approve(int pos) {
            // countItem is 1 so that a success toast reads as one item. The DTO carries
            // `rowVersion` together with the id and the approval state.
            countItem = 1;
            GetApprovalListResponseDto.ApprovalItem item = mApprovalListAdapter.getListData().get(pos);
            PostApproveMultiRequestDto dto = new PostApproveMultiRequestDto();
            dto.targets = new ArrayList<>();
            dto.targets.add(new PostApproveDto(item.id, item.getApprovalStateId(), item.rowVersion));
            approveActionMenu(Enums.ApprovalAction.approvalall, dto);
            // The selection is reset after the dialog opens. The dialog's confirm handler keeps
            // the DTO it already captured, so clearing the check marks does not change what is
            // sent.
            resetState();
        }

        @Override
        public void onFlick_button_remand(int pos) {
            countItem = 1;
            GetApprovalListResponseDto.ApprovalItem item = mApprovalListAdapter.getListData().get(pos);
            PostApproveMultiRequestDto dto = new PostApproveMultiRequestDto();
            dto.targets = new ArrayList<>();
            dto.targets.add(new PostApproveDto(item.id, item.getApprovalStateId(), item.rowVersion));
            approveActionMenu(Enums.ApprovalAction.remandall, dto);
            resetState();
        }

        @Override
        public void onFlick_button_unapprove(int pos) {
            countItem = 1;
            GetApprovalListResponseDto.ApprovalItem item = mApprovalListAdapter.getListData().get(pos);
            PostApproveMultiRequestDto dto = new PostApproveMultiRequestDto();
            dto.targets = new ArrayList<>();
            dto.targets.add(new PostApproveDto(item.id, item.getApprovalStateId(), item.rowVersion));
            approveActionMenu(Enums.ApprovalAction.denialall, dto);
            resetState();
        }

        @Override
        public void onFlick_button_takeback(int pos) {
            countItem = 1;
            // The swiped row is closed first. Take-back shows no comment dialog, so nothing else
            // would close it.
            mApprovalListAdapter.closeItem(pos);
            GetApprovalListResponseDto.ApprovalItem item = mApprovalListAdapter.getListData().get(pos);
            PostApproveMultiRequestDto dto = new PostApproveMultiRequestDto();
            dto.targets = new ArrayList<>();
            dto.targets.add(new PostApproveDto(item.id, item.getApprovalStateId(), item.rowVersion));
            // This sets `totalItemsToAction` to 1 and writes `checkCommand` directly, because
            // `approveActionMenu` is not used for take-back. The result is then reported in
            // `actionApproval` through the take-back toast.
            totalItemsToAction = dto.targets.size();
            // a single take-back is never part of a bulk run
            multiFlag = false;
            mUseCase.approvalAction(dto, Enums.ApprovalAction.takeback);
            checkCommand = CASE_TAKEBACK_ALL;
        }

        @Override
        public void onChecked(boolean ischecked) {
            // Forwards the row's check state to the toolbar listener, always with a second
            // argument of 0.
            toolbarClickListener.onChecked(ischecked, 0);
        }
    };

    /**
     * Clears the checks, closes every swiped row and tells the toolbar that nothing is checked.
     * Row taps, swipe actions, deactivation and refresh all rely on this to return to a neutral
     * state.
     */
    private void resetState() {
        clearSelect();
        mApprovalListAdapter.closeAllItems();
        toolbarClickListener.onChecked(false, 0);
    }

    @Override
    public void clearSelect() {
        // Any exception is printed and swallowed, for example when this runs before
        // `onViewCreated` has created the adapter.
        try {
            List<GetApprovalListResponseDto.ApprovalItem> list = mApprovalListAdapter.getListData();
            for (GetApprovalListResponseDto.ApprovalItem item : list) {
                item.selected = false;
            }
            mApprovalListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void returnbackSelect() {
        // The toolbar actions remand, approve and deny act on the rows that are checked now. With
        // nothing checked, the DTO has no targets, and confirm takes the one-request path with an
        // empty target list.
        PostApproveMultiRequestDto dto = getListItemSelected();
        approveActionMenu(Enums.ApprovalAction.remandall, dto);
    }

    @Override
    public void approvalSelect() {
        PostApproveMultiRequestDto dto = getListItemSelected();
        approveActionMenu(Enums.ApprovalAction.approvalall, dto);
    }

    @Override
    public void disapprovalSelect() {
        PostApproveMultiRequestDto dto = getListItemSelected();
        approveActionMenu(Enums.ApprovalAction.denialall, dto);

    }

    /**
     * Builds one target per checked row, in list order, and recounts `countItem` from zero so that
     * the toast matches the number sent.
     */
    private PostApproveMultiRequestDto getListItemSelected() {
        PostApproveMultiRequestDto dto = new PostApproveMultiRequestDto();
        dto.targets = new ArrayList<>();
        countItem = 0;
        for (GetApprovalListResponseDto.ApprovalItem item : mApprovalListAdapter.getListData()) {
            if (item.selected) {
                dto.targets.add(new PostApproveDto(item.id, item.getApprovalStateId(), item.rowVersion));
                countItem += 1;
            }
        }
        return dto;
    }

    /**
     * Event Bus Implement
     * Handles the loaded approval list.
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApprovalListEvent(GetApprovalListEvent event) {
        try {
            hideProgressLoading();
            // A null response skips the status check and passes null straight to the header
            // update.
            if (event.responseDto != null) {
                // This status means the workflow connection changed. The user is told, then logged
                // out, and the list is not applied.
                if (event.responseDto.status.equals("wferror")) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.wf_connect_change));
                    accessLogout();
                } else {
                    if (event.responseDto.data != null) {
                        onGetListDataResponse(event.responseDto);
                        onHeaderTotalInfoChanged(event.responseDto);
                    } else {
                        // The header is updated even without list data.
                        onHeaderTotalInfoChanged(event.responseDto);
                    }
                }
            } else {
                onHeaderTotalInfoChanged(event.responseDto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bulk-run state, shared between the confirm handler in `approveActionMenu` and
     * `actionApproval`. The confirm handler resets it on each confirm, and `actionApproval` resets
     * it again when a run ends.
     */
    private boolean multiFlag = false;
    /**
     * Set by the progress dialog's Cancel button. The request already sent still completes, and
     * its result ends the run instead of sending the next target.
     */
    private boolean cancelFlag = false;
    private AlertDialog alertDialogMultiApproval;
    /**
     * The full target list of the running bulk action. Its targets are sent one at a time, by
     * index.
     */
    private PostApproveMultiRequestDto approveMultiRequestDto;
    private View myDialog2;
    private TextView title2, message2;
    /**
     * completeCount counts the results received in the current bulk run, and sCount counts only
     * the successful ones.
     */
    private int completeCount = 0;
    private int sCount = 0;
    /**
     * Index of the next target to send. It starts at 1 because the confirm handler sends index 0
     * itself.
     */
    private int rCount = 1;
    /**
     * The action of the running bulk run, reused for every follow-up request.
     */
    private Enums.ApprovalAction eApprovalAction;
    /**
     * Holds whichever dialog is showing at the moment: the comment dialog, then the progress
     * dialog, then the completion dialog. Each `dismiss()` acts on the current one.
     */
    private AlertDialog alertDialogApproval;
    /**
     * The comment typed at confirm time. Each follow-up request in a bulk run sets it again as its
     * note.
     */
    private String dialogComment = "";
    /**
     * Event Bus Implement
     * Handles the result of an approval action.
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void actionApproval(ChangeApproveEvent event) {
        try {

            // Bulk run step. A result other than success still counts as processed (completeCount)
            // but not as a success (sCount), so the run carries on past failed targets. With 3
            // targets and the second failing, the completion dialog shows 3 processed and 2 succeeded.
            if (!event.responseDto.status.equals("success") && multiFlag) {
                completeCount += 1;
                Log.d("completeCount", String.valueOf(completeCount));
                Log.d("totalItemsToAction", String.valueOf(totalItemsToAction));

                // The run goes on while results are still outstanding and Cancel has not been
                // pressed. Once the last result arrives, or after a cancel, the completion dialog
                // is shown instead.
                if (completeCount < totalItemsToAction && !cancelFlag) {

                    // Updates the progress text to show the total and the number of results
                    // received so far, such as 3 total and 1 done after the first result.
                    message2.setText(String.valueOf(totalItemsToAction) +
                            getResources().getString(R.string.in_case) +
                            String.valueOf(completeCount) +
                            getResources().getString(R.string.complete));

                    PostApproveRequestDto dto = new PostApproveRequestDto();
                    dto.targets = new ArrayList<>();
                    dto.setNote(dialogComment);
                    // For 3 targets, the confirm handler sent index 0. The first result sends
                    // index 1 and sets rCount to 2. The second sends index 2 and sets it to 3. At
                    // the third result completeCount reaches 3, so the run ends.
                    dto.targets.add(new PostApproveDto(approveMultiRequestDto.targets.get(rCount).getId(),
                            approveMultiRequestDto.targets.get(rCount).getApprovalStateId(),
                                                            approveMultiRequestDto.targets.get(rCount).getRowVersion()));
                    mUseCase.approvalAction2(dto, eApprovalAction);
                    rCount = rCount + 1;

                } else {

                    // Closes the progress dialog before the completion summary replaces it in
                    // `alertDialogApproval`.
                    alertDialogApproval.dismiss();

                    AlertDialog.Builder builder;
                    // Below API 29 the light device theme is used, and from 29 on the DayNight
                    // theme, so the dialog follows the system dark mode where the platform
                    // supports it.
                    if (Build.VERSION.SDK_INT < 29) {
                         builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
                    } else {
                         builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
                    }

                    View myDialog3 = getLayoutInflater().inflate(R.layout.approval_processing_completed_dialog, null);
                    // This local `completeCount` is a TextView that hides the int field, which is
                    // why the counts below are read as `this.completeCount` and `sCount`.
                    TextView title3, processCount, completeCount;
                    title3 = (TextView) myDialog3.findViewById(R.id.complete_process_title);
                    processCount = (TextView) myDialog3.findViewById(R.id.complete_process_count);
                    completeCount = (TextView) myDialog3.findViewById(R.id.complete_success_count);

                    // Only the approve, remand and deny codes fill in the texts. Take-back never
                    // reaches this point, because it runs with multiFlag false.
                    if (checkCommand == CASE_APPROVAL_ALL) {

                        title3.setText(getString(R.string.complete_process_approval_all));
                        processCount.setText(getString(R.string.process_count) + String.valueOf(this.completeCount));
                        completeCount.setText(getString(R.string.complete_count) + String.valueOf(sCount));

                    } else if (checkCommand == CASE_REMAND_ALL) {

                        title3.setText(getString(R.string.complete_process_remand_all));
                        processCount.setText(getString(R.string.process_count) + String.valueOf(this.completeCount));
                        completeCount.setText(getString(R.string.complete_count) + String.valueOf(sCount));

                    } else if (checkCommand == CASE_DENIAL_ALL) {

                        title3.setText(getString(R.string.complete_process_denial_all));
                        processCount.setText(getString(R.string.process_count) + String.valueOf(this.completeCount));
                        completeCount.setText(getString(R.string.complete_count) + String.valueOf(sCount));

                    }

                    builder.setView(myDialog3);
                    alertDialogApproval = builder.create();
                    alertDialogApproval.show();

                    myDialog3.findViewById(R.id.btnOk).setOnClickListener((v) -> {
                        try {
                            alertDialogApproval.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });


                    // The counters go back to their starting values and the list reloads from page
                    // 1, so the rows just processed are fetched again with their new state.
                    this.completeCount = 0;
                    this.sCount = 0;
                    this.rCount = 1;
                    currentPageNo = 1;

                    getData(indexFilter);
                }

            } else if (event.responseDto.status.equals("success") && multiFlag) {

                // This is the same step as the non-success branch, except the result also counts as
                // a success.
                completeCount += 1;
                sCount += 1;
                Log.d("completeCount", String.valueOf(completeCount));
                Log.d("totalItemsToAction", String.valueOf(totalItemsToAction));

                if (completeCount < totalItemsToAction && !cancelFlag) {

                    message2.setText(String.valueOf(totalItemsToAction) +
                            getResources().getString(R.string.in_case) +
                            String.valueOf(completeCount) +
                            getResources().getString(R.string.complete));

                    PostApproveRequestDto dto = new PostApproveRequestDto();
                    dto.targets = new ArrayList<>();
                    dto.setNote(dialogComment);
                    dto.targets.add(new PostApproveDto(approveMultiRequestDto.targets.get(rCount).getId(),
                                                            approveMultiRequestDto.targets.get(rCount).getApprovalStateId(),
                                                            approveMultiRequestDto.targets.get(rCount).getRowVersion()));
                    mUseCase.approvalAction2(dto, eApprovalAction);
                    rCount = rCount + 1;

                } else {

                    alertDialogApproval.dismiss();

                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT < 29) {
                         builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
                    } else {
                         builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
                    }

                    View myDialog3 = getLayoutInflater().inflate(R.layout.approval_processing_completed_dialog, null);
                    TextView title3, processCount, completeCount;
                    title3 = (TextView) myDialog3.findViewById(R.id.complete_process_title);
                    processCount = (TextView) myDialog3.findViewById(R.id.complete_process_count);
                    completeCount = (TextView) myDialog3.findViewById(R.id.complete_success_count);

                    if (checkCommand == CASE_APPROVAL_ALL) {

                        title3.setText(getString(R.string.complete_process_approval_all));
                        processCount.setText(getString(R.string.process_count) + String.valueOf(this.completeCount));
                        completeCount.setText(getString(R.string.complete_count) + String.valueOf(sCount));

                    } else if (checkCommand == CASE_REMAND_ALL) {

                        title3.setText(getString(R.string.complete_process_remand_all));
                        processCount.setText(getString(R.string.process_count) + String.valueOf(this.completeCount));
                        completeCount.setText(getString(R.string.complete_count) + String.valueOf(sCount));

                    } else if (checkCommand == CASE_DENIAL_ALL) {

                        title3.setText(getString(R.string.complete_process_denial_all));
                        processCount.setText(getString(R.string.process_count) + String.valueOf(this.completeCount));
                        completeCount.setText(getString(R.string.complete_count) + String.valueOf(sCount));

                    }

                    builder.setView(myDialog3);
                    alertDialogApproval = builder.create();
                    alertDialogApproval.show();

                    myDialog3.findViewById(R.id.btnOk).setOnClickListener((v) -> {
                        try {
                            alertDialogApproval.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });


                    this.completeCount = 0;
                    this.sCount = 0;
                    this.rCount = 1;
                    currentPageNo = 1;

                    getData(indexFilter);
                }

            } else if (event.responseDto.status.equals("success")) {

                if(checkCommand == CASE_APPROVAL_ALL) {

                    ToastUtil.showToast(mContext, String.valueOf((countItem)) + " " + getResources().getString(R.string.mess_approve_success));
                } else if (checkCommand == CASE_REMAND_ALL) {
                    ToastUtil.showToast(mContext, String.valueOf((countItem)) + " " + getResources().getString(R.string.mess_remand_success));
                } else if (checkCommand == CASE_DENIAL_ALL) {
                    ToastUtil.showToast(mContext, String.valueOf((countItem)) + " " + getResources().getString(R.string.mess_denial_success));
                } else if (checkCommand == CASE_TAKEBACK_ALL) {
                    ToastUtil.showToast(mContext, String.valueOf((countItem)) + " " + getResources().getString(R.string.mess_take_back_success));
                } else {
                    // With no command recorded, the server's own message is shown instead of a
                    // count.
                    ToastUtil.showToast(mContext, event.responseDto.message);
                }
                currentPageNo = 1;
                getData(indexFilter);

            } else {
                // A failure outside a bulk run shows the server message, and the list is not
                // reloaded.
                ToastUtil.showToast(mContext, event.responseDto.message);

            }
            ((ExpensesListActivity) getActivity()).setSelectMode(false);
            // Every result, including each step of a bulk run, ends select mode on the activity
            // and clears `countItem`.
            countItem = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the comment dialog for one action on the given targets. It records the command and
     * target count, and on confirm either sends every target in one request or starts a bulk run
     * of single-target requests.
     */
    private void approveActionMenu(Enums.ApprovalAction action, PostApproveMultiRequestDto dto) {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < 29) {
             builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
        } else {
             builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
        }
        View myDialog = getLayoutInflater().inflate(R.layout.approval_dialog, null);
        Button button = (Button) myDialog.findViewById(R.id.btnApprove);
        EditText edtComment = (EditText) myDialog.findViewById(R.id.edtComment);

        // Measured before the dialog opens. The confirm handler reads this value through the
        // shared field rather than recounting.
        totalItemsToAction = dto.targets.size();

        if (action.equals(Enums.ApprovalAction.approvalall)) {

            button.setText(getString(R.string.button_ok_approval_all));

            checkCommand = CASE_APPROVAL_ALL;

        } else if (action.equals(Enums.ApprovalAction.denialall)) {

            checkCommand = CASE_DENIAL_ALL;

            button.setText(getString(R.string.button_ok_denial_all));

        } else if (action.equals(Enums.ApprovalAction.remandall)) {

            checkCommand = CASE_REMAND_ALL;

            button.setText(getString(R.string.button_ok_remand_and));

        } else if (action.equals(Enums.ApprovalAction.takeback)) {
            checkCommand = CASE_TAKEBACK_ALL;
        }


        myDialog.findViewById(R.id.btnApprove).setOnClickListener((v) -> {
            try {

                // Both flags and the counters are reset on every confirm, so cancel or bulk state
                // left by an earlier run, even one cut short, does not carry into this one.
                cancelFlag = false;
                multiFlag = false;
                completeCount = 0;
                sCount = 0;
                rCount = 1;

                alertDialogApproval.dismiss();
                dto.setNote(edtComment.getText().toString());
                // The note is set on the DTO used by the one-request path, and it is also saved
                // for the bulk path's follow-up requests.
                dialogComment = edtComment.getText().toString();

                // Groups of 2 or more are sent one target per request, so that progress can be
                // shown and counted. A single target, or none, goes as one request.
                if (totalItemsToAction >= 2) {

                    // Targets are sent one at a time; each result event sends the next one.
                    eApprovalAction = action;
                    approveMultiRequestDto = dto;
                    multiFlag = true;

                    AlertDialog.Builder builder2;
                    if (Build.VERSION.SDK_INT < 29) {
                         builder2 = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
                    } else {
                         builder2 = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
                    }

                    // The progress dialog's views are kept in fields because `actionApproval`
                    // updates `message2` after each result.
                    myDialog2 = getLayoutInflater().inflate(R.layout.approval_processing_dialog, null);
                    title2 = (TextView) myDialog2.findViewById(R.id.process_title);
                    message2 = (TextView) myDialog2.findViewById(R.id.process_Comment);

                    String strTotalItemsToAction = Integer.toString(totalItemsToAction);

                    if (action.equals(Enums.ApprovalAction.approvalall)) {

                        title2.setText(getString(R.string.process_approval_all));
                        // The progress starts at the total with 0 done. No title or message is set
                        // for any other action.
                        message2.setText(strTotalItemsToAction + getResources().getString(R.string.in_case) + "0" + getResources().getString(R.string.complete));

                    } else if (action.equals(Enums.ApprovalAction.denialall)) {

                        title2.setText(getString(R.string.process_denial_all));
                        message2.setText(strTotalItemsToAction + getResources().getString(R.string.in_case) + "0" + getResources().getString(R.string.complete));

                    } else if (action.equals(Enums.ApprovalAction.remandall)) {

                        title2.setText(getString(R.string.process_remand_all));
                        message2.setText(strTotalItemsToAction + getResources().getString(R.string.in_case) + "0" + getResources().getString(R.string.complete));

                    }

                    builder2.setView(myDialog2);
                    alertDialogApproval = builder2.create();
                    alertDialogApproval.show();

                    // Cancel only sets the flag and closes the dialog. The run stops when the
                    // result of the request in flight arrives.
                    myDialog2.findViewById(R.id.btnCancel).setOnClickListener((v2) -> {
                        try {

                            cancelFlag = true;
                            alertDialogApproval.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    // Sends the first target, index 0, as a single-target request. Its result
                    // reaches the bulk branch of `actionApproval`, because multiFlag is already
                    // true.
                    PostApproveRequestDto dto2 = new PostApproveRequestDto();
                    dto2.targets = new ArrayList<>();
                    dto2.setNote(edtComment.getText().toString());
                    dto2.targets.add(new PostApproveDto(dto.targets.get(0).getId(),
                            dto.targets.get(0).getApprovalStateId(),
                                                             dto.targets.get(0).getRowVersion()));
                    mUseCase.approvalAction2(dto2, action);

                } else {

                    // Sends all targets together, and the result takes the toast branch of
                    // `actionApproval` because multiFlag is false.
                    mUseCase.approvalAction(dto, action);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Cancelling the comment dialog sends nothing and leaves `checkCommand` and
        // `totalItemsToAction` as set above.
        myDialog.findViewById(R.id.btnCancel).setOnClickListener((v) -> {
            alertDialogApproval.dismiss();
        });

        builder.setView(myDialog);
        alertDialogApproval = builder.create();
        alertDialogApproval.show();
    }

    /**
     * Counts the checked rows the same way `getListItemSelected` does, but without building any
     * request targets.
     */
    public int getCountNumberSelected() {
        int count = 0;
        for (GetApprovalListResponseDto.ApprovalItem item : mApprovalListAdapter.getListData()) {
            if (item.selected) {
                count += 1;
            }
        }
        return count;
    }

    public void gotoApplicationAdd(Enums.ApplicationMode viewMode,
                                   String title,
                                   int applicationFormID,
                                   int applicationID) {
        // Both navigation helpers pass the title, the form id and the constant "apply" flag in a
        // Bundle, with the calling class's simple name as the source tag.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("applicationFormId", applicationFormID);
        bundle.putString("apply", "apply");
        ((BaseActivity) mContext).gotoApplicationAdd(viewMode, applicationID, bundle, getClass().getSimpleName());
    }

    public void gotoApprovalDetail(Enums.ApplicationMode viewMode,
                                   String title,
                                   int applicationFormID,
                                   int applicationID,
                                   int approvalStateId,
                                   String status) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("applicationFormId", applicationFormID);
        bundle.putString("apply", "apply");
        // The detail screen also receives the approval state id and the status string under the
        // keys "ApprovalStateId" and "status".
        bundle.putInt("ApprovalStateId", approvalStateId);
        bundle.putString("status", status);
        ((BaseActivity) mContext).gotoApproval(viewMode, applicationID, bundle, getClass().getSimpleName());
    }

    private void accessLogout() {
        // Auth info is cleared before the browser opens, so the app no longer holds credentials
        // even if the user does not finish the logout page.
        AuthInfoUtil.clearAuthInfo();

        // A random UUID is sent as the `state` query parameter and then stored through
        // AuthInfoUtil. The redirect value joins the callback scheme and this class's simple name
        // with "-".
        String state = UUID.randomUUID().toString();
        String url = "https://auth.example/api/v1/logout?redirect_uri=" + URL_SCHEME_LOGOUT + "-" + getClass().getSimpleName() + "&state=" + state;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);

        AuthInfoUtil.saveState(state);
    }
    private String URL_SCHEME_LOGOUT = "bizskyexpense://expense/callback-logout";

    @Override
    public HashMap<String, String> addMoreParam(int page) {
        // Adds no extra paging parameters, returning null for every page.
        return null;
    }
}
