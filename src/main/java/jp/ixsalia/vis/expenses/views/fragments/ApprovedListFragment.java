/*
 * Shows a paged list of approval items, loads pages through ApprovalPendingUseCase and receives
 * the results as EventBus events on the main thread. It also lets the user select rows and confirm
 * a batch approve, deny or remand with a comment. onAttach binds the host callbacks, onViewCreated
 * wires the RecyclerView, scroll paging and pull-to-refresh, and onResume registers for events and
 * requests page 1. getData builds the query map, onGetApprovedListEvent dispatches the response,
 * and onGetListDataResponse either appends or replaces the rows. The fields currentPageNo,
 * totalPage, isLoadingMore and isRefresh are shared by these paths to keep paging requests from
 * overlapping.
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
import jp.ixsalia.vis.expenses.dtos.GetApprovedListDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveMultiRequestDto;
import jp.ixsalia.vis.expenses.events.ChangeApproveEvent;
import jp.ixsalia.vis.expenses.events.GetApprovedListEvent;
import jp.ixsalia.vis.expenses.usecases.ApprovalPendingUseCase;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.NetWorkUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.activities.ApprovedListActivity;
import jp.ixsalia.vis.expenses.views.adapters.ApprovedListAdapter;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 被承認一覧 Fragment
public class ApprovedListFragment extends Fragment {

	/**
	 * The CASE values are stored in checkCommand by approveActionMenu and read back by
	 * actionApproval to pick the success message for the action that was confirmed.
	 */
	private static final int CASE_APPROVAL_ALL = 1;
	private static final int CASE_DENIAL_ALL = 2;
	private static final int CASE_REMAND_ALL = 3;
	private static final int CASE_TAKEBACK_ALL = 4;
	protected Context mContext;
	protected ApprovalPendingUseCase mUseCase;
	protected RecyclerView recyclerView;
	protected OnFragmentInteractionListener mListener;
	/**
	 * True while a next-page request is in flight; onGetListDataResponse uses it to choose between
	 * appending and replacing the list.
	 */
	protected boolean isLoadingMore = false;
	/**
	 * Updated from responseDto.pages on every list response and used as the upper bound for scroll
	 * paging.
	 */
	protected int totalPage = 1;
	/**
	 * Overwritten in onAttach with the approving mode value; passed to getData as applyMode, which
	 * getSearchType maps to the searchType parameter.
	 */
	public int indexFilter = Enums.ApplicationStatus.unapplied.getValue()+1;
    public int currentPageNo = 1;
    public View v;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ApprovedListAdapter mApprovalListAdapter;
	private ProgressBar progressLoading;
	private AlertDialog alertDialogApproval;
	private boolean check_network = false;
	private int totalItemsToAction = 0;
	private int checkCommand = 0;
	/**
	 * Number of targets counted by getListItemSelected, shown in the success toast, and reset to 0
	 * after each action result.
	 */
	private int countItem = 0;
	private String URL_SCHEME_LOGOUT = "bizskyexpense://expense/callback-logout";
	/**
	 * True during a pull-to-refresh; it blocks scroll paging until the replacing response clears
	 * it.
	 */
	private boolean isRefresh = false;
	private View mView;

	public ApprovedListFragment() {
	}

	public static ApprovedListFragment newInstance() {
		ApprovedListFragment fragment = new ApprovedListFragment();
		return fragment;
	}

	public OnVisibleToolbarClickListener toolbarClickListener;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		progressLoading = view.findViewById(R.id.progressBarLoading);
		recyclerView = view.findViewById(R.id.rcvListData);
		if (recyclerView != null) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(layoutManager);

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


					boolean isTop = !recyclerView.canScrollVertically(-1);
					// canScrollVertically(1) is false once the list cannot move further down,
					// meaning the last row is reached.
					boolean isBottom = !recyclerView.canScrollVertically(1);
					// Load the next page when the bottom is reached
					if (isBottom && (currentPageNo < totalPage) && !isLoadingMore && !isRefresh) {
						// The flag is set before the page number is incremented so later
						// onScrolled callbacks do not start a second request. With currentPageNo 2
						// and totalPage 3, page 3 is requested; at page 3 the test 3 < 3 fails and
						// paging stops. Passing false keeps the progress bar hidden.
						isLoadingMore = true;
						currentPageNo++;
						getData(indexFilter, false);
					}
				}
			});
		}
		mUseCase = new ApprovalPendingUseCase();
		mView = view;
		initViews(mView);
	}

	private void initViews(View view) {
		// The adapter starts with empty lists and is filled when the first list response arrives.
		mApprovalListAdapter = new ApprovedListAdapter(getActivity(), new ArrayList<>(), new ArrayList<>());
		recyclerView.setAdapter(mApprovalListAdapter);
		mApprovalListAdapter.setOnItemClickListener(onManagerItemSelectListener);
	}

	public void onGetListDataResponse(GetApprovedListDto responseDto) {
		TextView tv_no_item = (TextView) mView.findViewById(R.id.tv_no_item);
		// Nothing is changed unless both the response and its data list are present.
		boolean avaiableData = responseDto != null & (responseDto.data != null);
		if (avaiableData) {
			if (responseDto.data.size() == 0) {
				tv_no_item.setVisibility(View.VISIBLE);
			} else {
				tv_no_item.setVisibility(View.GONE);
			}
			totalPage = responseDto.pages;
			if (isLoadingMore) {
				// Load-more path: the new page is appended to the rows already shown, and the flag
				// is cleared so the next bottom scroll can request again.
				mApprovalListAdapter.getListData().addAll(responseDto.data);
				mApprovalListAdapter.notifyDataSetChanged();
				isLoadingMore = false;
			} else {
				// Replace path, used for page 1 and refreshes: swaps in the rows and forms, leaves
				// select mode and stops the refresh spinner.
				mApprovalListAdapter.setListData(responseDto.data, responseDto.forms);
				((ApprovedListActivity) getActivity()).setSelectMode(false);
				isRefresh = false;
				mSwipeRefreshLayout.setRefreshing(false);

			}
		}
	}

	/**
	 * Uses the ApproveMode.yet value rather than indexFilter; onAttach calls it only when the host
	 * is not ApprovedListActivity.
	 */
	protected void getDataOnAttach() {
		getData(Enums.ApproveMode.yet.getValue());
	}

	protected void onDeactived() {
		resetState();
	}

	/**
	 * Restarts paging from page 1 without the progress bar. The host cast sits in a try block, so
	 * any exception it throws is ignored and the selection is still reset.
	 */
	protected void onRefeshData() {
		this.currentPageNo = 1;
		isLoadingMore = false;
		this.getData(indexFilter, false);
		try {
			((ApprovedListActivity) mContext).setSelectMode(false);
		} catch (Exception e) {
		}
		resetState();

	}

	/**
	 * Clears the selection flags, closes all open rows and reports a count of 0 to the toolbar.
	 */
	private void resetState() {
		clearSelect();
		mApprovalListAdapter.closeAllItems();
		int _count = 0;
		toolbarClickListener.onChecked(false, _count);
	}

	// Clear all selections
	public void clearSelect() {
		try {
			for (GetApprovedListDto.ProxyItem item : mApprovalListAdapter.getListData()) {
				item.selected = false;
			}
			mApprovalListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Remand the selected items
	public void returnbackSelect() {
		PostApproveMultiRequestDto postData = getListItemSelected();
		approveActionMenu(Enums.ApprovalAction.remandall, postData);
	}

	public void deleteSelect() {

	}

	public void approvalSelect() {
		PostApproveMultiRequestDto postData = getListItemSelected();
		approveActionMenu(Enums.ApprovalAction.approvalall, postData);
	}

	public void disapprovalSelect() {
		PostApproveMultiRequestDto postData = getListItemSelected();
		approveActionMenu(Enums.ApprovalAction.denialall, postData);
	}

	/**
	 * Counts the selected items and creates a request with one target per selected item
	 *
	 * @return PostApproveMultiRequestDto
	 */
	private PostApproveMultiRequestDto getListItemSelected() {
		// Builds one PostApproveDto per selected row and sets countItem as a side effect. With 3
		// of 10 rows selected, targets holds 3 entries and countItem is 3; with none selected,
		// targets is empty and the dialog is still shown.
		PostApproveMultiRequestDto itemSelected = new PostApproveMultiRequestDto();
		itemSelected.targets = new ArrayList<>();
		countItem = 0;
		for (GetApprovedListDto.ProxyItem item : mApprovalListAdapter.getListData()) {
			if (item.selected) {
				itemSelected.targets.add(new PostApproveDto(item.id, item.approvalStateId, item.rowVersion));
				countItem++;

			}
		}
		return itemSelected;

	}

	/**
	 * Receives the approved list response and updates the list and the header info
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetApprovedListEvent(GetApprovedListEvent event) {
		try {
			hideProgressLoading();
			if (event.responseDto != null) {
				// A "wferror" status shows a toast and starts the logout flow instead of updating
				// the list.
				if (!event.responseDto.status.equals("wferror")) {
					if (event.responseDto.data!= null) {
						onGetListDataResponse(event.responseDto);
						onHeaderTotalInfoChanged(event.responseDto);
					} else {
						// The header totals are updated even when the response carries no rows.
						onHeaderTotalInfoChanged(event.responseDto);
					}
				} else {

					ToastUtil.showToast(mContext, getResources().getString(R.string.wf_connect_change));
					accessLogout();
				}
			} else {
				// For a missing response the refresh spinner is stopped; onHeaderTotalInfoChanged
				// ignores a null argument, so the header is left as it is.
				isRefresh = false;
				mSwipeRefreshLayout.setRefreshing(false);
				onHeaderTotalInfoChanged(event.responseDto);

			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the result of an approval action, shows a message and reloads the list
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void actionApproval(ChangeApproveEvent event) {
		try {
			// On success the toast shows countItem followed by the message for checkCommand, and
			// the list reloads from page 1. Any other status shows the server message. Exceptions
			// in this handler are printed and swallowed.
			if (event.responseDto.status.equals("success")) {
				if (checkCommand == CASE_APPROVAL_ALL) {
                    ToastUtil.showToast(mContext, String.valueOf(countItem)+" "+getResources().getString(R.string.mess_approve_success));
				} else if (checkCommand == CASE_REMAND_ALL) {
                    ToastUtil.showToast(mContext, String.valueOf(countItem)+" "+getResources().getString(R.string.mess_remand_success));
				} else if (checkCommand == CASE_DENIAL_ALL) {
                    ToastUtil.showToast(mContext, String.valueOf(countItem)+" "+getResources().getString(R.string.mess_denial_success));
				} else if (checkCommand == CASE_TAKEBACK_ALL) {
                    ToastUtil.showToast(mContext, String.valueOf(countItem)+" "+getResources().getString(R.string.mess_take_back_success));
				} else {
					ToastUtil.showToast(mContext, event.responseDto.message);
				}
                this.currentPageNo = 1;
                this.getData(indexFilter);
			} else {
				ToastUtil.showToast(mContext, event.responseDto.message);
			}

			((ApprovedListActivity) getActivity()).setSelectMode(false);
			countItem = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the confirmation dialog for the given action
	 * @param action the action to perform
	 * @param itemSelected the request sent when the action is confirmed
	 */
	private void approveActionMenu(Enums.ApprovalAction action, PostApproveMultiRequestDto itemSelected) {

		AlertDialog.Builder builder;
		// Below Android Q the dialog uses the light device theme; from Q on it uses the DayNight
		// theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
		} else {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_DayNight));
		}
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.approval_dialog, null);
		Button btnApprove = (Button) view.findViewById(R.id.btnApprove);
		EditText edtComment = view.findViewById(R.id.edtComment);
		totalItemsToAction = itemSelected.targets.size();

		// Takeback sets checkCommand but not the button text, so the button keeps its layout text.
		// An action not listed here leaves checkCommand unchanged.
		if (action.equals(Enums.ApprovalAction.approvalall)) {
			btnApprove.setText(getString(R.string.button_ok_approval_all));
			checkCommand = CASE_APPROVAL_ALL;


		} else if (action.equals(Enums.ApprovalAction.denialall)) {
			checkCommand = CASE_DENIAL_ALL;
			btnApprove.setText(getString(R.string.button_ok_denial_all));
		} else if (action.equals(Enums.ApprovalAction.remandall)) {
			checkCommand = CASE_REMAND_ALL;
			btnApprove.setText(getString(R.string.button_ok_remand_and));
		} else if (action.equals(Enums.ApprovalAction.takeback)) {
			checkCommand = CASE_TAKEBACK_ALL;
		}
		// On confirm, the dialog closes, the comment is stored as the request note and the action
		// is sent. The result arrives later as a ChangeApproveEvent in actionApproval.
		view.findViewById(R.id.btnApprove).setOnClickListener(v -> {
			try {
				alertDialogApproval.dismiss();
				itemSelected.setNote(edtComment.getText().toString());
				mUseCase.approvalAction(itemSelected, action);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		view.findViewById(R.id.btnCancel).setOnClickListener(v -> alertDialogApproval.dismiss());
		builder.setView(view);
		alertDialogApproval = builder.create();
		alertDialogApproval.show();
	}

	/**
	 * Counts the selected items
	 *
	 * @return the number of selected items
	 */
	public int getCountNumberSelected() {
		// Recounts the selection without touching countItem.
		int countNum = 0;
		for (GetApprovedListDto.ProxyItem item : mApprovalListAdapter.getListData()) {
			if (item.selected) {
				countNum++;
			}
		}
		return countNum;
	}

	/**
	 * Opens the application add screen
	 */
	public void gotoApplicationAdd(Enums.ApplicationMode appMode, String title, int applicationFormId, int applicationId) {
		// Bundle keys passed to the host along with the mode, the application id and this class's
		// simple name.
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putInt("applicationFormId", applicationFormId);
		bundle.putString("apply", "apply");
		((ApprovedListActivity) mContext).gotoApplicationAdd(appMode, applicationId, bundle, getClass().getSimpleName());
	}

	/**
	 * Opens the approval detail screen
	 */
	public void gotoApprovalDetail(Enums.ApplicationMode appMode, String title, int applicationFormId, int applicationId, int approvalStateId, String status) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putInt("applicationFormId", applicationFormId);
		bundle.putString("apply", "apply");
		// Adds the approval state id and the status to the same keys used by gotoApplicationAdd.
		bundle.putInt("ApprovalStateId", approvalStateId);
		bundle.putString("status", status);
		((ApprovedListActivity) mContext).gotoApproval(appMode, applicationId, bundle, getClass().getSimpleName());
	}

	/**
	 * Handles item clicks and check changes in the list
	 */
	private ApprovedListAdapter.OnItemClickListener onManagerItemSelectListener = new ApprovedListAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(int position) {
			// The selection is reset before navigating; the detail screen opens in edit mode with
			// an empty title.
			GetApprovedListDto.ProxyItem item = mApprovalListAdapter.getListData().get(position);
			resetState();
			gotoApprovalDetail(Enums.ApplicationMode.appModeEdit, "", item.formId, item.id, item.approvalStateId, item.status);
		}

		@Override
		public void onChecked(boolean checked) {
			// Forwards only the checked flag; the count passed to the toolbar is always 0 here.
			toolbarClickListener.onChecked(checked, 0);
		}

	};


	public void getData() {
		getData(indexFilter);
	}

	/**
	 * Returns null here, so no extra parameters are added; when getData gets a non-null map, its
	 * entries overwrite keys already placed, including pageNo and pageSize.
	 */
	public HashMap<String, String> addMoreParam(int applyMode) {
		return null;
	}

	/**
	 * The progress bar shows only when the first vararg is true. Calls without a flag, such as
	 * getData(indexFilter), pass an empty array and keep it hidden.
	 */
	public void getData(int applyMode, boolean... showLoading) {

		if (showLoading == null || (showLoading!=null && showLoading.length>0 && showLoading[0])) {
			showProgressLoading();
		}

		HashMap<String, String> searchMap = new HashMap<String, String>();

		// pageNo comes from the shared currentPageNo, so callers set that field before calling
		// getData.
		searchMap.put("pageNo",  "" + currentPageNo);
		searchMap.put("pageSize", String.valueOf(GlobalConstants.PAGE_SIZE));
		HashMap<String, String> _paramOrg = addMoreParam(applyMode);
		if (_paramOrg != null) {
			Set<String> keys = _paramOrg.keySet();
			for (String k : keys) {
				String val = _paramOrg.get(k);
				searchMap.put(k, val);
			}
		}
		if (UserInfoUtil.getUserInfo().company.useWorkflowFlg) {

		} else {
		}
		// searchWord is added only when the host returns a non-null word; the cast assumes the
		// host is ApprovedListActivity.
		searchMap.put("searchType", getSearchType(applyMode));

		String word = ((ApprovedListActivity)getActivity()).getSearchWord();
        if (word != null) {
			searchMap.put("searchWord", word);
		}
		// The request completes asynchronously, and its result is delivered as a
		// GetApprovedListEvent to onGetApprovedListEvent.
		mUseCase.getApprovedList(searchMap);
	}

	/**
	 * Maps applyMode 0 and 2 to 7 to ApprovedModeWF names; for example 2 gives
	 * approved.toString(). Any other value, including 1, falls back to approving from
	 * ApprovePendingModeWF.
	 */
	private String getSearchType(int applyMode) {
		switch (applyMode) {
			case 0:
				return Enums.ApprovedModeWF.all.toString();
			case 2:
				return Enums.ApprovedModeWF.approved.toString();
			case 3:
				return Enums.ApprovedModeWF.waitreapproval.toString();
			case 4:
				return Enums.ApprovedModeWF.remand.toString();
			case 5:
				return Enums.ApprovedModeWF.takeback.toString();
			case 6:
				return Enums.ApprovedModeWF.denial.toString();
			case 7:
				return Enums.ApprovedModeWF.withdraw.toString();
		}
		return Enums.ApprovePendingModeWF.approving.toString();
	}

    protected void hideProgressLoading() {
        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    private void showProgressLoading() {
        if (progressLoading != null) {
            progressLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The header is updated only while a listener is attached and info is non-null.
     */
    protected void onHeaderTotalInfoChanged(GetHomeListResponseDto info) {
        if (mListener != null && info != null) {
			mListener.onHeaderTotalInfoChanged(info.getInfo(), info.searchType);
        }
    }

	/**
	 * Failing to cast the host to OnVisibleToolbarClickListener is only logged, but a host without
	 * OnFragmentInteractionListener raises a RuntimeException. The class check below is an exact
	 * match, so a subclass of ApprovedListActivity takes the load-on-attach branch.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		LogUtil.log().i(this.getClass().getSimpleName());
		try {
			this.toolbarClickListener = (OnVisibleToolbarClickListener) context;

		} catch (Exception e) {

			Log.e("Base Fragment", "Activity not implement   OnVisibleToolbarClickListener");
		}
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
		mUseCase = new ApprovalPendingUseCase();
		indexFilter = Enums.ApprovedModeWF.approving.getValue();
		if (getActivity().getClass() == ApprovedListActivity.class) {

		} else {

			this.getDataOnAttach();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout comes from getLayoutResId, and the inflated view is also kept in v.
		v = inflater.inflate(getLayoutResId(),
				container, false);

        Bundle b = getArguments();
		return v;
	}

	int getLayoutResId() {
		return R.layout.fragment_approval_pending;
	}

	/**
	 * Returns true only when connected and the host is ApprovedListActivity. Offline, it hides the
	 * pager, shows the error box and sends an empty Info with an empty searchType to reset the
	 * header.
	 */
	private boolean checkNetWork() {
		check_network = new NetWorkUtil().isInternetConnection(mContext);

		if (check_network) {
            if (mContext instanceof ApprovedListActivity) {
                ((ApprovedListActivity) mContext).viewPagerContent.setVisibility(View.VISIBLE);
                ((ApprovedListActivity) mContext).err_box.setVisibility(View.GONE);
                return true;
            }
			return false;
		} else {
            if (mContext instanceof ApprovedListActivity) {
                ((ApprovedListActivity) mContext).viewPagerContent.setVisibility(View.GONE);
                ((ApprovedListActivity) mContext).err_box.setVisibility(View.VISIBLE);
                GetHomeListResponseDto.Info info = new GetHomeListResponseDto.Info();
                mListener.onHeaderTotalInfoChanged(info, "");
            }
			return false;
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach; onHeaderTotalInfoChanged and onDeleted check for null before calling
		// it.
		mListener = null;
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isAdded and isResumed checks make sure the adapter and listeners exist before
        // resetState uses them.
        if (isVisibleToUser && isAdded() && isResumed()) {
            // Reset selection when the page becomes visible
            onDeactived();
        }
    }

	public void refreshData() {
		onRefeshData();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Registration is paired with the unregister in onPause, so list and action events reach
		// this fragment only while it is resumed. Each resume reloads from page 1.
		EventBus.getDefault().register(this);
		currentPageNo = 1;
		isLoadingMore = false;
		this.getData();
	}


	/**
	 * A pull is ignored while a next page is loading. When offline, the spinner is stopped without
	 * a request.
	 */
	private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			if (!isLoadingMore) {
				isRefresh = true;
				if (checkNetWork())
					onRefeshData();
				else {
					isRefresh = false;
					mSwipeRefreshLayout.setRefreshing(false);
				}
			} else {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Notifies the host with action 1 and an empty BaseDto when the view is destroyed.
		mListener.onFragmentInteraction(1, new BaseDto());
	}


	public void onDeleted(GetHomeListResponseDto.HomeListItem item, int mode, int position) {
		if (mListener != null) {
			mListener.onDeleted(item, mode, position);
		}
	}

	//region           ===============  getter / setter ===============

	private boolean modeSelect = false;

	/**
	 * Only stores the flag.
	 */
	public void setModeSelect(boolean modeSelect) {
		this.modeSelect = modeSelect;
	}

	public boolean isModeSelect() {
		return modeSelect;
	}
	//endregion

	//region           ===============Interface used as a callback ===============

	private void accessLogout() {
		// Clears the stored auth info, then opens the logout page in an ACTION_VIEW activity. The
		// redirect URI joins the logout scheme, "-" and this class's simple name, and a random
		// UUID is sent as state and saved after launch.
		AuthInfoUtil.clearAuthInfo();

		String state = UUID.randomUUID().toString();
		String url = "https://auth.expense-service.example/api/v1/logout?redirect_uri=" + URL_SCHEME_LOGOUT + "-" + getClass().getSimpleName() + "&state=" + state;
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		AuthInfoUtil.saveState(state);
	}


	/**
	 * Callbacks the host activity must implement; onAttach rejects a host without them.
	 */
	public interface OnFragmentInteractionListener {
		void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String searchType);

		void onDeleted(GetHomeListResponseDto.HomeListItem item, int mode, int position);

		void onFragmentInteraction(int action, BaseDto obj);
	}

	//endregion


}
