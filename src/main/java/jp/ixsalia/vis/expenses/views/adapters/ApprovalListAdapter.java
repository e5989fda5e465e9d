/*
 * Binds approval list items to swipeable rows that show the request's title, filing date,
 * deadline, yen amount, status and applicant, plus a selection checkbox and a swipe menu of
 * approve, deny, remand and take-back buttons. The item's available-action strings decide whether
 * the checkbox appears and which swipe buttons are visible. Each bound row stores its position as
 * the view tag, and every click or check callback reads that tag back to find the item in the
 * shared list. Selection lives in each item's selected flag, so rebinding restores it, and
 * clearSelect and setListData reset it. The host receives events through OnItemClickListener.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetApprovalListResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;

import view.beetech.com.swipelayout.SwipeLayout;
import view.beetech.com.swipelayout.adapter.RecyclerSwipeAdapter;

public class ApprovalListAdapter extends RecyclerSwipeAdapter<ApprovalListAdapter.ApprovalViewHolder> {

	/**
	 * Action names matched against each item's available-action strings. Approval, Denial and
	 * Remand make a row selectable, while TakeBack only adds its swipe button.
	 */
	private static final String ACTION_TAKE_BACK = "TakeBack";
	private static final String ACTION_APPROVAL = "Approval";
	private static final String ACTION_DENIAL = "Denial";
	private static final String ACTION_REMAND = "Remand";

	/**
	 * Passed to IconUtil to choose the processed, checked and unchecked icons; nothing in this
	 * class assigns it, so it stays 0.
	 */
	private int templateFormId = 0;

	/**
	 * Backing list, received from the constructor and changed in place, so the caller's list and
	 * getListData see the same items and selection flags.
	 */
	private ArrayList<GetApprovalListResponseDto.ApprovalItem> mList;
	private Context mContext;

	/**
	 * Callbacks to the host: the flick methods and onItemClick get a row index, and onChecked
	 * reports whether any item is still selected after a checkbox change.
	 */
	public interface OnItemClickListener {
		void onFlick_button_unapprove(int listId);

		void onFlick_button_approve(int listId);

		void onFlick_button_remand(int listId);

		void onFlick_button_takeback(int listId);

		void onItemClick(int position);

		void onChecked(boolean isChecked);
	}

	private OnItemClickListener onItemClickListener;

	public ApprovalListAdapter(Context context, ArrayList<GetApprovalListResponseDto.ApprovalItem> list) {
		mList = list;
		mContext = context;
	}

	/**
	 * Clears the selection flags on the old items first, then replaces the contents of the same
	 * list object rather than swapping the reference.
	 */
	public void setListData(ArrayList<GetApprovalListResponseDto.ApprovalItem> data) {
		clearSelect();

		// Takes a snapshot before clearing: if data is the very list held in mList, clearing first
		// would empty it and addAll would then add nothing.
		ArrayList<GetApprovalListResponseDto.ApprovalItem> items = new ArrayList<>(data);
		mList.clear();
		mList.addAll(items);
		notifyDataSetChanged();
	}

	public ArrayList<GetApprovalListResponseDto.ApprovalItem> getListData() {
		return mList;
	}

	@NonNull
	public ApprovalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view is inflated without a parent, so the XML root's layout params are dropped; they
		// are set here to full width and content height.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_approval, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return new ApprovalViewHolder(v);
	}

	public void onBindViewHolder(final ApprovalViewHolder holder, final int position) {


		GetApprovalListResponseDto.ApprovalItem item = mList.get(position);

		// The position is kept in the tag so the listeners below can find the item; each of them
		// parses this value back into an index.
		holder.itemView.setTag(position);
		holder.list_item_content.setText(item.getTitle());
		String document_date = CmnUtil.getDateString(item.getFilingDate(), mContext.getString(R.string.cmn_date_format));
		holder.list_item_date.setText(document_date);

		// 支払期限の表示
		String shiharaikigen = item.getDeadline();
		holder.list_item_deadline.setText(shiharaikigen);

		holder.list_item_amount.setText(CmnUtil.getMoneyFormatYen(item.getAmount()));

		holder.list_item_original_save.setText(item.originalSaveName);
		holder.list_item_taxable_type.setText(item.taxableTypeName);
		holder.list_item_taxable_type_label.setVisibility(View.VISIBLE);
		holder.list_item_taxable_type.setVisibility(View.VISIBLE);
		holder.list_item_processed_icon.setVisibility(View.GONE);

		// A row is actionable when its actions include Approval, Denial or Remand, and then it
		// gets a visible checkbox and the title colour. Otherwise, including a null action list or
		// one holding only TakeBack, the checkbox is hidden but keeps its space, the processed
		// icon shows and the text turns grey.
		if (item.getAvailableAction() != null && (item.getAvailableAction().contains(ACTION_APPROVAL) || item.getAvailableAction().contains(ACTION_DENIAL)
				|| item.getAvailableAction().contains(ACTION_REMAND))) {
			holder.list_item_checkbox.setVisibility(View.VISIBLE);
			holder.list_item_processed_icon.setVisibility(View.GONE);

			int taskColor = ContextCompat.getColor(mContext, R.color.color_list_title);
			holder.list_item_content.setTextColor(taskColor);
			holder.list_item_status.setTextColor(taskColor);
		}
		else {
			holder.list_item_checkbox.setVisibility(View.INVISIBLE);
			holder.list_item_processed_icon.setVisibility(View.VISIBLE);
			holder.list_item_processed_icon.setImageResource(IconUtil.getProcessedIconType2(templateFormId));
			// An empty click listener makes the icon take taps so that they do nothing.
			holder.list_item_processed_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			int disableColor = ContextCompat.getColor(mContext, R.color.colorTitleGrayLabel);
			holder.list_item_content.setTextColor(disableColor);
			holder.list_item_status.setTextColor(disableColor);
		}

		String status = item.getDisplyStatus();
		holder.list_item_status.setText(status);

		holder.list_item_application_no.setText(item.getApplicationNo());
		holder.list_item_applicant_name.setText(item.getApplicantName());

		// All four buttons start hidden because holders are recycled. The loop then turns on only
		// the buttons named in the item's actions, and the switch ignores any unknown name.
		holder.flick_button_approve.setVisibility(View.GONE);
		holder.flick_button_remand.setVisibility(View.GONE);
		holder.flick_button_unapprove.setVisibility(View.GONE);
		holder.flick_button_takeback.setVisibility(View.GONE);

		// A null action list hides the whole swipe menu, whereas an empty list leaves the menu
		// visible with no buttons in it.
		if (item.getAvailableAction() != null) {
			holder.swipe_menuYet.setVisibility(View.VISIBLE);
			//フリックメニュー表示制御
			for (String action : item.getAvailableAction()) {
				switch (action) {
					case ACTION_APPROVAL:
						holder.flick_button_approve.setVisibility(View.VISIBLE);
						break;
					case ACTION_DENIAL:
						holder.flick_button_unapprove.setVisibility(View.VISIBLE);
						break;
					case ACTION_REMAND:
						holder.flick_button_remand.setVisibility(View.VISIBLE);
						break;
					case ACTION_TAKE_BACK:
						holder.flick_button_takeback.setVisibility(View.VISIBLE);
						break;
				}
			}
		}
		else {
			holder.swipe_menuYet.setVisibility(View.GONE);
		}

		// The old listener is detached before setChecked so that restoring a recycled holder's
		// state doesn't fire a callback that would write into an item and rebind.
		holder.list_item_checkbox.setOnCheckedChangeListener(null);
		holder.list_item_checkbox.setChecked(item.selected);

		// チェックボックス選択状態の表示
		if (item.selected) {
			holder.list_item_checkbox.setButtonDrawable(IconUtil.getCheckedIconType2(templateFormId));
		} else {
			holder.list_item_checkbox.setButtonDrawable(IconUtil.getDefaultIconType2(templateFormId));
		}
		// On a user toggle, stores the flag on the item at the tagged position, then tells the
		// host whether any item is selected. Checking always reports true, while unchecking scans
		// the list; for example, unchecking the last selected row reports false. The full rebind
		// afterwards refreshes the checkbox icon, and any exception is printed rather than
		// rethrown.
		holder.list_item_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			try {
				if (holder.itemView.getTag() != null) {
					mList.get(CmnUtil.parseInt(holder.itemView.getTag().toString(), 0)).selected = isChecked;
					if (onItemClickListener != null) {
						if (!isChecked) {
							boolean isChange = false;
							for (GetApprovalListResponseDto.ApprovalItem dto : mList) {
								if (dto.selected) {
									isChange = true;
									break;
								}
							}
							onItemClickListener.onChecked(isChange);
						} else {
							onItemClickListener.onChecked(true);
						}
					}
				}

				notifyDataSetChanged();
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		});

		//フリックメニュー（却下）
		holder.flick_button_unapprove.setOnClickListener(v -> {
			// The row index is read from the tag that the latest bind set on this holder.
			int listId = Integer.valueOf(holder.itemView.getTag().toString());
			onItemClickListener.onFlick_button_unapprove(listId);
		}
		);
		//フリックメニュー（承認）
		holder.flick_button_approve.setOnClickListener(v -> {
			int listId = Integer.valueOf(holder.itemView.getTag().toString());
			onItemClickListener.onFlick_button_approve(listId);
		}
		);
		//フリックメニュー（差し戻し）
		holder.flick_button_remand.setOnClickListener(v -> {
			int listId = Integer.valueOf(holder.itemView.getTag().toString());
			onItemClickListener.onFlick_button_remand(listId);

		}
		);
		//フリックメニュー（取戻し）
		holder.flick_button_takeback.setOnClickListener(v -> {
			int listId = Integer.valueOf(holder.itemView.getTag().toString());
			onItemClickListener.onFlick_button_takeback(position);
		}
		);
		// リスト部分
		holder.viewItem.setOnClickListener(v -> {
			int listId = Integer.valueOf(holder.itemView.getTag().toString());
			onItemClickListener.onItemClick(listId);
		}
		);

		// Sets LayDown mode and registers the row with the swipe adapter's item manager at this
		// position.
		holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
		mItemManger.bind(holder.itemView, position);

	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	/**
	 * Caches the row's child views once per inflated layout so that binding doesn't search the
	 * hierarchy again; the application number field maps to the list_item_appid id.
	 */
	class ApprovalViewHolder extends RecyclerView.ViewHolder {

		CheckBox list_item_checkbox;
		ImageView list_item_processed_icon;
		TextView list_item_content, list_item_date, list_item_deadline, list_item_amount;

		TextView list_item_original_save, list_item_taxable_type_label, list_item_taxable_type;
		TextView list_item_status;
		TextView list_item_application_no;
		TextView list_item_applicant_name;
		SwipeLayout swipeLayout;

		View flick_button_approve, flick_button_remand, flick_button_unapprove, flick_button_takeback;

		View viewItem;
		View swipe_menuYet;


		public ApprovalViewHolder(View itemView) {
			super(itemView);

			list_item_checkbox = itemView.findViewById(R.id.list_item_checkbox);
			list_item_processed_icon = itemView.findViewById(R.id.list_item_processed_icon);

			list_item_content = itemView.findViewById(R.id.list_item_content);
			list_item_date = itemView.findViewById(R.id.list_item_date);
			list_item_deadline = itemView.findViewById(R.id.list_item_deadline);
			list_item_amount = itemView.findViewById(R.id.list_item_amount);

			list_item_status = itemView.findViewById(R.id.list_item_status);
			list_item_application_no = itemView.findViewById(R.id.list_item_appid);
			list_item_applicant_name = itemView.findViewById(R.id.list_item_applicant_name);

			list_item_original_save = itemView.findViewById(R.id.list_item_original_save);

			list_item_taxable_type_label = itemView.findViewById(R.id.list_item_taxable_type_label);
			list_item_taxable_type = itemView.findViewById(R.id.list_item_taxable_type);

			flick_button_approve = itemView.findViewById(R.id.flick_button_approve);
			flick_button_remand = itemView.findViewById(R.id.flick_button_remand);
			flick_button_unapprove = itemView.findViewById(R.id.flick_button_unapprove);
			flick_button_takeback = itemView.findViewById(R.id.flick_button_takeback);
			swipe_menuYet = itemView.findViewById(R.id.swipe_menuYet);

			viewItem = itemView.findViewById(R.id.viewItem);
			swipeLayout = itemView.findViewById(R.id.swipe);
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Unchecks every item and rebinds all rows; setListData calls it before replacing the
	 * contents.
	 */
	public void clearSelect() {
		for (GetApprovalListResponseDto.ApprovalItem item : mList) {
			item.selected = false;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
