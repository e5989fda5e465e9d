/*
 * Shows the user's expense applications as a paged list and handles the actions on them: opening
 * one for editing, applying, taking back, withdrawing and deleting. Most actions send a request
 * through ApplicationUseCase, and the results come back later as EventBus events handled on the
 * main thread; a success shows a Snackbar and reloads page 1 with the current filter. Applying is
 * a chain: a flick on a row requests its detail, the detail reply requests approval routes, and
 * the route picker's choice sends the apply request. Row selection is kept in the adapter items'
 * selected flags and in mListID, and swiping is turned off while any row is selected.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.UUID;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.ApplicationFormDto_Delete;
import jp.ixsalia.vis.expenses.dtos.ApplicationTakebackDto;
import jp.ixsalia.vis.expenses.dtos.ApplicationWithdrawallDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalRouteResponseDto;
import jp.ixsalia.vis.expenses.events.ApplicationTakebackEvent;
import jp.ixsalia.vis.expenses.events.ApplicationWithdrawallEvent;
import jp.ixsalia.vis.expenses.events.ApplyApplicationEvent;
import jp.ixsalia.vis.expenses.events.DeleteListApplicationResponseEvent;
import jp.ixsalia.vis.expenses.events.GetApplicationDetailEvent;
import jp.ixsalia.vis.expenses.events.GetApplicationListEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalRouteEvent;
import jp.ixsalia.vis.expenses.usecases.ApplicationUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.activities.BaseActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.adapters.ApplicationListAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplicationListFragment extends BaseFragment {
    private ApplicationUseCase applicationUseCase;
    private ApplicationListAdapter mApplicationListAdapter;

    private GetApplicationListResponseDto mData;
    private GetApplicationResponseDto applicationDetailDto;
    private ArrayList<GetApprovalRouteResponseDto.ApprovalRoute> approvalList;

    /**
     * Snapshot of the rows that were selected when a delete was confirmed. After a successful
     * delete it gives the count shown to the user and the rows to remove from the adapter.
     */
    private ArrayList<GetApplicationListResponseDto.ApplicationItem> mListSelected = new ArrayList<GetApplicationListResponseDto.ApplicationItem>();

    /**
     * Each of these lists gets the row tapped for a takeback or a withdrawal. The matching
     * response handler clears it on both success and failure.
     */
    private ArrayList<GetApplicationListResponseDto.ApplicationItem> mListTakeback = new ArrayList<>();
    private ArrayList<GetApplicationListResponseDto.ApplicationItem> mListWithdrawall = new ArrayList<>();
    private int postionTakeback;
    private int postionWithdrawall;
    /**
     * Row whose flick started the apply chain. After a successful apply, onApplyApplicationEvent
     * passes it to the adapter's setCheckbox.
     */
    public int positionNotify;
    /**
     * Last list response whose status was not "wferror", kept even when its data is null. getForms
     * reads the form list from it.
     */
    private GetApplicationListResponseDto applicationListDto;
    private AlertDialog mDeleteDialog;

    private AlertDialog.Builder mBuilder;
    private ImageView tvAddApplication;
    private View mView;
    /**
     * Holds the list the adapter passes to onChecked. Delete only checks its size; the rows to
     * delete come from the adapter's selected flags.
     */
    private ArrayList<Integer> mListID;

    /**
     * Redirect target for the logout flow. accessLogout appends a hyphen and this class's simple
     * name to it.
     */
    private String URL_SCHEME_LOGOUT = "bizskyexpense://expense/callback-logout";

    /**
     * The page index goes straight into the base field, not into an arguments Bundle.
     */
    public static ApplicationListFragment newInstance(int position) {
        ApplicationListFragment fragment = new ApplicationListFragment();
        fragment.mSelectedPageIndex = position;
        return fragment;
    }

    @Override
    protected void getDataOnAttach() {
        // The first load uses the filter index one above the value of the unapplied status.
        getData(Enums.ApplicationStatus.unapplied.getValue() + 1);
    }

    @Override
    protected void onDeactived() {
        super.onDeactived();
        // resetState uses the adapter, so it needs onViewCreated to have run first.
        resetState();
    }

    @Override
    protected void onRefeshData() {
        super.onRefeshData();
        resetState();
    }

    /**
     * Clears all selection, closes swiped-open rows, turns swiping back on and tells the toolbar
     * that zero rows are checked. All four steps are needed to leave selection mode completely.
     */
    private void resetState() {
        clearSelect();
        mApplicationListAdapter.closeAllItems();
        mApplicationListAdapter.changeSwipeEnable(true);
        toolbarClickListener.onChecked(false, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paging restarts at page 1, and load-more is switched off. This makes
        // onGetListDataResponse replace the list with the reply instead of appending it.
        currentPageNo = 1;
        isLoadingMore = false;
        getData(indexFilter);
        // At most one of the two activity flags is cleared on each resume, and the add flag is
        // checked first.
        if (((ExpensesListActivity) mContext).mCheckAddApplication) {
            ((ExpensesListActivity) mContext).mCheckAddApplication = false;
        } else if (((ExpensesListActivity) mContext).mCheckAppliFromFragment) {
            ((ExpensesListActivity) mContext).mCheckAppliFromFragment = false;
        }
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_application;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        initViews(view);
        // The use case is created after initViews, but the dialog and row listeners only use it
        // when they fire, so they see it set.
        applicationUseCase = new ApplicationUseCase();

        // 追加ボタンのクリックリスナー
        tvAddApplication = view.findViewById(R.id.receipt_list_addbutton);
        tvAddApplication.setVisibility(View.VISIBLE);
        tvAddApplication.setOnClickListener(v -> {
            // The add button does nothing while rows are being selected.
            if (isModeSelect()) return;
            try {
                Bundle bundle = new Bundle();
                // The forms come from the last list response and are null if none has arrived yet.
                // The string passed with the bundle names this fragment as the caller.
                bundle.putSerializable("forms", getForms());
                ((ExpensesListActivity) mContext).gotoApplicationSelect(bundle, "ApplicationListFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void initViews(View mView) {
        // Before Android 10 the dialog always uses the light theme. From Android 10 on, DayNight
        // follows the system setting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
        } else {
            mBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
        }
        // A single delete dialog is built here and shown again by every deleteSelect call.
        mDeleteDialog = mBuilder.setMessage(R.string.AskDelApplication)

                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is sent when no rows are checked. The adapter is still refreshed
                        // at the end either way.
                        if (mListID.size() > 0) {
                            ApplicationFormDto_Delete dto = new ApplicationFormDto_Delete();
                            dto.body = new ArrayList<>();
                            for (int i = 0; i < mApplicationListAdapter.getListData().size(); i++) {

                                ApplicationFormDto_Delete.ApplicationBodyItem bodyItem =
                                        new ApplicationFormDto_Delete.ApplicationBodyItem();
                                if (mApplicationListAdapter.getListData().get(i).selected == true) {
                                    bodyItem.id = mApplicationListAdapter.getListData().get(i).id;
                                    bodyItem.rowVersion = mApplicationListAdapter.getListData().get(i).rowVersion;
                                    // The row's actions are joined with ", ". For example,
                                    // ["a","b","c"] becomes "a, b, c", and an empty list becomes
                                    // an empty string.
                                    StringBuilder buffer = new StringBuilder();
                                    for (int j = 0; j < mApplicationListAdapter.getListData().get(i).availableAction.size(); j++) {
                                        buffer.append(mApplicationListAdapter.getListData().get(i).availableAction.get(j));
                                        if (j != mApplicationListAdapter.getListData().get(i).availableAction.size() - 1)
                                            buffer.append(", ");
                                    }
                                    bodyItem.availableAction = new String(buffer);
                                    dto.body.add(bodyItem);
                                }
                            }

                            // The selected rows are copied before the request goes out, because
                            // the response handler needs them for the count and for removing them.
                            mListSelected.clear();
                            for (int item = 0; item < mApplicationListAdapter.getListData().size(); item++) {
                                if (mApplicationListAdapter.getListData().get(item).selected) {
                                    mListSelected.add(mApplicationListAdapter.getListData().get(item));
                                }
                            }

                            applicationUseCase.deleteForm(dto);

                            // Swiping and the toolbar count are reset right after sending. The
                            // rows keep their selected flags until a successful reply removes
                            // them.
                            mApplicationListAdapter.changeSwipeEnable(true);
                            toolbarClickListener.onChecked(false, 0);
                        }
                        mApplicationListAdapter.notifyDataSetChanged();
                    }
                })

                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })

                .create();

        // The adapter starts empty. The first list response fills it through setListData.
        mApplicationListAdapter = new ApplicationListAdapter(getActivity(), new ArrayList<>(), new ArrayList<>());
        recyclerView.setAdapter(mApplicationListAdapter);
        // mListID starts as an empty list so the size check in the delete dialog works before any
        // checkbox change.
        mApplicationListAdapter.setOnItemClickListener(onApplicationItemSelectListener);
        mListID = new ArrayList<Integer>();
    }

    /**
     * Handles every row interaction from the adapter. Each callback gets a position into the
     * adapter's current list data.
     */
    private ApplicationListAdapter.OnItemClickListener onApplicationItemSelectListener = new ApplicationListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Taps are ignored while in selection mode, so a tap can't open a row during a
            // multi-select.
            if (isModeSelect()) return;

            // The row's actions are copied into an ArrayList so they fit
            // Bundle.putStringArrayList.
            ArrayList<String> availableActions = new ArrayList<String>();

            for (String s : mApplicationListAdapter.getListData().get(position).availableAction) {
                availableActions.add(s);
            }

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("availableAction", availableActions);
            ((BaseActivity) getActivity()).gotoApplicationAdd(Enums.ApplicationMode.appModeEdit,
                    mApplicationListAdapter.getListData().get(position).id, bundle, getClass().getSimpleName());
            // The list state is reset so the list is back to normal when the user returns from the
            // edit screen.
            resetState();
        }

        @Override
        public void onFlickRegisClick(int position) {
            // Starts the apply chain: detail reply, then approval routes, then the route picker,
            // then apply. The position is kept for onApplyApplicationEvent.
            getApplicationDetail(mApplicationListAdapter.getListData().get(position).id);
            positionNotify = position;
        }

        @Override
        public void onChecked(boolean change, ArrayList arrayList) {
            // The adapter's list replaces mListID. Its size decides whether swiping is allowed and
            // what count the toolbar shows.
            mListID = arrayList;

            // 選択が0より多い場合、スワイプさせない
            if (arrayList.size() != 0) {
                mApplicationListAdapter.changeSwipeEnable(false);
            } else {
                mApplicationListAdapter.changeSwipeEnable(true);
            }

            toolbarClickListener.onChecked(change, arrayList.size());
        }

        @Override
        public void onClickCancelApplication(int position) {
            //Cansel
            postionWithdrawall = position;

            // The withdrawal body holds one item, using the takeback DTO's item type, with only
            // the row's id and rowVersion.
            ApplicationWithdrawallDto mApplicationWithdrawallDto;
            mApplicationWithdrawallDto = new ApplicationWithdrawallDto();
            ApplicationTakebackDto.ApplicationBodyItem bodyItem = new ApplicationTakebackDto.ApplicationBodyItem();
            GetApplicationListResponseDto.ApplicationItem mbodyItem = new GetApplicationListResponseDto.ApplicationItem();
            mbodyItem = mApplicationListAdapter.getListData().get(postionWithdrawall);
            // The row is recorded here, and onApplicationWithdrawallEvent clears it when the reply
            // arrives.
            mListWithdrawall.add(mbodyItem);
            mApplicationWithdrawallDto.body = new ArrayList<>();
            bodyItem.id = mbodyItem.id;
            bodyItem.rowVersion = mbodyItem.rowVersion;
            mApplicationWithdrawallDto.body.add(bodyItem);
            applicationUseCase.withdrawall(mApplicationWithdrawallDto, "");

        }

        @Override
        public void onClickTakeBackApplication(int position) {
            //Takback
            postionTakeback = position;

            // Same shape as the withdrawal request: one body item with the row's id and
            // rowVersion. The row is recorded in mListTakeback until onApplicationTakebackEvent
            // clears it.
            ApplicationTakebackDto mApplicationTakebackDto;
            mApplicationTakebackDto = new ApplicationTakebackDto();
            ApplicationTakebackDto.ApplicationBodyItem bodyItem = new ApplicationTakebackDto.ApplicationBodyItem();
            GetApplicationListResponseDto.ApplicationItem mbodyItem = new GetApplicationListResponseDto.ApplicationItem();
            mbodyItem = mApplicationListAdapter.getListData().get(postionTakeback);
            mListTakeback.add(mbodyItem);
            mApplicationTakebackDto.body = new ArrayList<>();
            bodyItem.id = mbodyItem.id;
            bodyItem.rowVersion = mbodyItem.rowVersion;
            mApplicationTakebackDto.body.add(bodyItem);
            applicationUseCase.takeback(mApplicationTakebackDto, "");
        }

        private void getApplicationDetail(int id) {
            // The reply arrives as a GetApplicationDetailEvent, which continues the apply chain.
            applicationUseCase.getApplicationDetail(id, "");
        }
    };



    @Override
    public void deleteSelect() {
        super.deleteSelect();
        // The same dialog built in initViews is dismissed and shown again. It stays null, and
        // nothing happens, until the views are created.
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteListApplicationResponseEvent(DeleteListApplicationResponseEvent event) {
        try {
            // A null status or response throws inside the try. The exception is only printed, and
            // nothing is shown to the user.
            if (event.responseDto.status.equals("success")) {
                // The count comes from the snapshot. With three rows deleted the Snackbar reads "3
                // " followed by the message.
                String total = String.valueOf(mListSelected.size());
                Snackbar.make(getView(), total + " " + getResources().getString(R.string.message_datele), Snackbar.LENGTH_LONG)
                        .show();
                // The deleted rows are taken out of the adapter right away, and then page 1 is
                // loaded again.
                mApplicationListAdapter.getListData().removeAll(mListSelected);
                mListSelected.clear();
                mApplicationListAdapter.notifyDataSetChanged();
                currentPageNo = 1;
                getData(indexFilter);
            } else {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyApplicationEvent(ApplyApplicationEvent event) {
        try {
            if (event.responseDto.status.equals("success")) {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG)
                        .show();
                // The flicked row's checkbox is updated, page 1 is reloaded, and swiped-open rows
                // are closed.
                mApplicationListAdapter.setCheckbox(positionNotify);
                currentPageNo = 1;
                getData(indexFilter);
                mApplicationListAdapter.closeAllItem();
            } else {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplicationTakebackEvent(ApplicationTakebackEvent event) {
        try {
            if (event.responseDto.status.equals("success")) {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG)
                        .show();
                // The recorded row is dropped on success here and on failure in the else branch.
                mListTakeback.clear();
                currentPageNo = 1;
                getData(indexFilter);
                mApplicationListAdapter.notifyDataSetChanged();
            } else {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG)
                        .show();
                mListTakeback.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplicationWithdrawallEvent(ApplicationWithdrawallEvent event) {
        try {
            if (event.responseDto.status.equals("success")) {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG)
                        .show();
                // Same handling as takeback: the list is cleared on both outcomes, and only
                // success reloads page 1.
                mListWithdrawall.clear();
                currentPageNo = 1;
                getData(indexFilter);
                mApplicationListAdapter.notifyDataSetChanged();
            } else {
                Snackbar.make(getView(), event.responseDto.message, Snackbar.LENGTH_LONG)
                        .show();
                mListWithdrawall.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A load-more reply is appended to the current rows. Any other reply replaces the rows and
     * forms and stops the pull-to-refresh spinner. The empty label follows only the size of this
     * reply.
     */
    public void onGetListDataResponse(GetApplicationListResponseDto responseDto) {
        TextView tvNoItem = mView.findViewById(R.id.tv_no_item);
        if (responseDto != null && (responseDto.data != null)) {
            if (responseDto.data.size() == 0) {
                tvNoItem.setVisibility(View.VISIBLE);
            } else {
                tvNoItem.setVisibility(View.GONE);
            }
            // totalPage is updated from every non-null reply, so the base class knows when to stop
            // loading more.
            totalPage = responseDto.pages;
            // isLoadingMore is reset after appending, so the next reply that is not a load-more
            // replaces the list.
            if (isLoadingMore) {
                mApplicationListAdapter.getListData().addAll(responseDto.data);
                mApplicationListAdapter.notifyDataSetChanged();
                isLoadingMore = false;
            } else {
                mApplicationListAdapter.setListData(responseDto.data, responseDto.forms);
                isRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApplicationListEvent(GetApplicationListEvent event) {
        // The progress indicator is hidden for every reply, including a null one.
        hideProgressLoading();
        if (event.responseDto != null) {
            // The status "wferror" ends the session: a toast is shown and the logout flow opens.
            // Every other status still updates the header totals.
            if (!event.responseDto.status.equals("wferror")) {
                // The response is kept even when data is null, so getForms can still return its
                // forms.
                applicationListDto = event.responseDto;
                if (event.responseDto.data != null) {
                    onGetListDataResponse(event.responseDto);
                    onHeaderTotalInfoChanged(event.responseDto);
                    mData = event.responseDto;
                } else {
                    onHeaderTotalInfoChanged(event.responseDto);
                }
            } else {
                // On "wferror" the user is told with a toast, and then accessLogout clears auth
                // info and opens the logout page.
                ToastUtil.showToast(mContext, getResources().getString(R.string.wf_connect_change));
                accessLogout();
            }
        } else {
            onHeaderTotalInfoChanged(event.responseDto);
        }
    }

    /**
     * Uses the detail stored by onGetApplicationDetailEvent. The reply comes as a
     * GetApprovalRouteEvent.
     */
    private void getApprovalRoute() {
        applicationUseCase.getApplicationApprovalRoutes(applicationDetailDto);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApprovalRouteEvent(GetApprovalRouteEvent event) {
        // A null reply is ignored. A null or empty route list shows the error dialog instead of
        // the picker.
        if (event.responseDto != null) {
            approvalList = event.responseDto.data;
            if (approvalList == null) {
                AlertUtil.showErrDialog(mContext);
            } else {
                if (approvalList.size() == 0) {
                    AlertUtil.showErrDialog(mContext);
                } else {
                    ((BaseActivity) getActivity()).showApprovalRouteSelect(getActivity(), v -> {
                        // The tag has the form "routeId:comment". For "12:urgent" the route is 12
                        // and the comment is "urgent"; "12" alone leaves the comment unchanged. A
                        // missing or unparsable id becomes -1, which counts as no route chosen.
                        if (v.getTag() != null) {
                            String[] tag = v.getTag().toString().split(":", 2);
                            // The chosen route and comment are written into the stored detail DTO,
                            // and applicationApply sends that whole object.
                            applicationDetailDto.approvalRouteId = CmnUtil.parseInt(tag[0], -1);
                            if (tag.length > 1) {
                                applicationDetailDto.comment = tag[1];
                            }

                            if (applicationDetailDto.approvalRouteId == -1) {
                                ToastUtil.showToast(mContext, getString(R.string.message_not_select_approval));
                            } else {
                                applicationApply(applicationDetailDto);
                            }
                        }
                    }, approvalList);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApplicationDetailEvent(GetApplicationDetailEvent event) {
        if (event.responseDto != null) {
            // The detail is kept for both the route lookup and the final apply.
            applicationDetailDto = event.responseDto;
            getApprovalRoute();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateApplicationResponseEvent(GetApplicationListEvent event) {
        GetApplicationListResponseDto responseDto = event.responseDto;
    }

    @Override
    public void clearSelect() {
        // The null check lets this run before onViewCreated has created the adapter.
        if (mApplicationListAdapter != null) {
            mApplicationListAdapter.clearSelect();
            mApplicationListAdapter.changeSwipeEnable(true);
        }
    }

    public ArrayList<GetApplicationListResponseDto.FormInfo> getForms() {
        // Returns null until a list response without "wferror" has arrived.
        if (applicationListDto == null) return null;
        return applicationListDto.forms;
    }

    /**
     * The result comes back as an ApplyApplicationEvent.
     */
    private void applicationApply(GetApplicationResponseDto applicationDto) {
        applicationUseCase.apply(applicationDto);
    }

    /**
     * Counts the adapter rows whose selected flag is set. It goes by the flags, not by mListID.
     */
    public int getCountNumberSelected() {
        int count = 0;
        for (GetApplicationListResponseDto.ApplicationItem item : mApplicationListAdapter.getListData()) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    private void accessLogout() {
        // Stored auth info is cleared before the browser opens the logout page.
        AuthInfoUtil.clearAuthInfo();
        // A random UUID is used as the state parameter and saved through AuthInfoUtil after the
        // view intent starts. The redirect URI ends in "-ApplicationListFragment".
        String state = UUID.randomUUID().toString();
        String url = "https://auth.example/api/v1/logout?redirect_uri=" + URL_SCHEME_LOGOUT + "-" + getClass().getSimpleName() + "&state=" + state;
        Uri logoutUrl = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, logoutUrl);
        this.startActivity(intent);

        AuthInfoUtil.saveState(state);
    }
}
