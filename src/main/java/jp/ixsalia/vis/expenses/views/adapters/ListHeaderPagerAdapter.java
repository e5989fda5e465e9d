/*
 * Builds the header cards of a ViewPager, each showing a search-type label, a count and an amount
 * from a SparseArray of HeaderTotalInfo keyed by page position. Which labels are used depends on
 * mCurrentPosition and on the company workflow flag read from UserInfoUtil when the adapter is
 * built; when mCurrentPosition is -1 the host activity's class picks them. Tapping the label or
 * its icon opens or closes a popup listing the labels, and picking one closes it and reports the
 * index and label to OnItemClickListener. Because getItemPosition forces re-creation,
 * setCurrentPosion and setListBackgroundColor only show once setDataList or another
 * notifyDataSetChanged redraws the pages.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.activities.ApprovalOrSkipListActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovalPendingListActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovedListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyApplicationListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyApprovalPendingListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyApprovedListActivity;

/**
 * 一覧表示ヘッダー用ビューページャーのアダプタ.
 */
public class ListHeaderPagerAdapter extends PagerAdapter {

    private Context mContext;
    private Integer[] mListColor;
    private int mHeaderColor = R.color.colorHomeApplication;
    /**
     * -1 means no page position was set; it then picks the single-page count, the first list color
     * and labels chosen by activity class.
     */
    private int mCurrentPosition = -1;
    private SparseArray<HeaderTotalInfo> mData;
    /**
     * True while ppw is treated as showing, so the next tap on the label closes it instead of
     * opening another; the popup's dismiss listener clears it.
     */
    private boolean checkOpenPopup = false;
    private PopupWindow ppw;
    /**
     * Holds only the label view of the most recently instantiated card, since each instantiateItem
     * call overwrites it.
     */
    private TextView searchType;
    private OnItemClickListener mOnItemClickListener;
    /**
     * When true, getCount returns one page per color even if mCurrentPosition is -1.
     */
    public boolean checkApprovaler = false;
    /**
     * Stays false unless user info is available when the adapter is constructed.
     */
    private boolean connectWorkFlow = false;

    /**
     * コンストラクタ.
     *
     * @param context 遷移元コンテキスト
     * @param color   リストの背景色
     */
    public ListHeaderPagerAdapter(Context context, int color) {
        mContext = context;
        // A single color gives a one-page pager, because getCount returns mListColor.length.
        mListColor = new Integer[]{color};
        isConnectWorkFlow();
    }

    /**
     * コンストラクタ.
     *
     * @param context 遷移元コンテキスト
     * @param color   リストの背景色
     */
    public ListHeaderPagerAdapter(Context context, Integer[] color) {
        mContext = context;
        mListColor = color;
        isConnectWorkFlow();
    }

    /**
     * Copies the company's useWorkflowFlg into connectWorkFlow; with no cached user info the flag
     * keeps its false default.
     */
    private void isConnectWorkFlow() {
        GetUserInfoResponseDto dto = UserInfoUtil.getUserInfo();
        if (dto != null) connectWorkFlow = dto.company.useWorkflowFlg;
    }

    /**
     * 色を取得する
     *
     * @param position ポジション
     * @return 色
     */
    private int getColor(int position) {
        // Page 0 always takes the header color, so setListBackgroundColor affects only that card.
        // With mCurrentPosition -1 any other page takes mListColor[0]; otherwise the page indexes
        // the array, e.g. page 2 with three colors gives mListColor[2]. The result is a color
        // resource id, resolved in instantiateItem.
        if (position == 0) {
            return mHeaderColor;
        }
        if (mCurrentPosition == -1) {
            return mListColor[0];
        }
        return mListColor[position];
    }

    /**
     * リストの背景色を設定する
     *
     * @param check true の場合は赤色
     */
    public void setListBackgroundColor(boolean check) {
        // Only changes the stored resource id; the card repaints when pages are re-created.
        if (check) this.mHeaderColor = R.color.colorRed;
        else this.mHeaderColor = R.color.colorHomeApplication;

    }

    /**
     * 取得対象により文字列配列を取得する.
     *
     * @return 文字列配列
     */
    private String[] getSearchTypeNames() {
        // Three empty strings are the default so that index 1, the fallback used by
        // instantiateItem, exists even for positions with no label set.
        String[] result = {"", "", ""};
        // Without workflow, positions 2, 3 and 4 each have a label array. With workflow, position
        // 3 uses the WF variant, position 4 keeps the empty defaults, and position -1 chooses by
        // activity class.
        if (!connectWorkFlow) {
            if (mCurrentPosition == 2) {
                result = mContext.getResources().getStringArray(R.array.searchTypeExpense);
            } else if (mCurrentPosition == 3) {
                result = mContext.getResources().getStringArray(R.array.searchTypeApplication);
            } else if (mCurrentPosition == 4) {
                result = mContext.getResources().getStringArray(R.array.searchTypeApproval);
            }
        } else {
            if (mCurrentPosition == 2) {
                result = mContext.getResources().getStringArray(R.array.searchTypeExpense);
            } else if (mCurrentPosition == 3) {
                result = mContext.getResources().getStringArray(R.array.searchTypeApplicationWF);
            } else if (mCurrentPosition == -1) {
                // Compares exact classes, so a subclass of any listed activity matches no branch
                // and keeps the empty defaults.
                Class obj = mContext.getClass();
                if (obj == ProxyApplicationListActivity.class) {
                    result = mContext.getResources().getStringArray(R.array.searchTypeProxyApplication);
                } else if (obj == ApprovalOrSkipListActivity.class) {
                    // 既定値のまま
                } else if (obj == ApprovalPendingListActivity.class) {
                    result = mContext.getResources().getStringArray(R.array.searchTypeApprovalPending);
                } else if (obj == ApprovedListActivity.class) {
                    result = mContext.getResources().getStringArray(R.array.searchTypeApproved);
                } else if (obj == ProxyApprovalPendingListActivity.class) {
                    result = mContext.getResources().getStringArray(R.array.searchTypeApprovalPending);
                } else if (obj == ProxyApprovedListActivity.class) {
                    result = mContext.getResources().getStringArray(R.array.searchTypeApproved);

                }
            }
        }

        return result;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The card is inflated unattached and added to the container by hand below, as
        // PagerAdapter expects.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        CardView cardView = (CardView) inflater.inflate(R.layout.view_expenses_card, container, false);
        searchType = (TextView) cardView.findViewById(R.id.expenses_card_item_left);
        Class obj = mContext.getClass();
        // The label opens the popup only on these positions and never in
        // ApprovalOrSkipListActivity, while the icon below gets the listener in every case.
        if (mCurrentPosition == 2 || mCurrentPosition == 3 || mCurrentPosition == 4 || mCurrentPosition == -1) {
            if (obj != ApprovalOrSkipListActivity.class) searchType.setOnClickListener(listener);
        }

        TextView searchTypeIcon = (TextView) cardView.findViewById(R.id.expenses_card_item_left_icon);
        searchTypeIcon.setOnClickListener(listener);

        TextView count = (TextView) cardView.findViewById(R.id.expenses_card_item_count);

        TextView amount = (TextView) cardView.findViewById(R.id.expenses_card_item_amount);

        if (mData != null) {
            if (mData.get(position) != null) {
                HeaderTotalInfo info = mData.get(position);
                if (info != null) {
                    // An in-range searchType selects its label; anything else falls back to label
                    // 1, e.g. searchType 5 with a three-label array shows names[1]. Each
                    // getSearchTypeNames call reloads the array from resources.
                    if (info.searchType >= 0 && info.searchType < getSearchTypeNames().length) {
                        searchType.setText(getSearchTypeNames()[info.searchType]);
                        searchTypeIcon.setVisibility(View.VISIBLE);
                    } else {
                        searchType.setText(getSearchTypeNames()[1]);
                        searchTypeIcon.setVisibility(View.VISIBLE);
                    }
                    // On positions 0 and 1 and in ApprovalOrSkipListActivity the label slot shows
                    // the count with the icon hidden, and the separate count view is left
                    // untouched.
                    if (mCurrentPosition == 0 || mCurrentPosition == 1 || obj == ApprovalOrSkipListActivity.class) {
                        searchType.setText("");
                        searchTypeIcon.setVisibility(View.GONE);
                        searchType.setText(info.totalCount);
                    } else {
                        count.setText(info.totalCount);
                    }
                    amount.setText(info.totalAmount);
                }
            }
        }

        cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, getColor(position)));
        // Tags each card as "xxx" plus its page number, e.g. "xxx2" for page 2.
        cardView.setTag("xxx" + position);
        container.addView(cardView);

        return cardView;

    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A fresh popup layout is inflated on every tap, holding up to ten entries whose ids
            // view_item_search_type_1 to _10 are looked up by name; entries beyond the label count
            // are hidden.
            String[] items = getSearchTypeNames();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.view_search_type_any, null);
            String packageName = mContext.getPackageName();
            String viewItemIdPrefix = "view_item_search_type_";
            int itemMaxCount = 10;

            // 取得対象の数に合わせてアイテムの表示・非表示と文字列を設定する
            for (int i = 0; i < itemMaxCount; i++) {
                String viewItemId = viewItemIdPrefix + (i + 1);
                int viewItemIdResId = mContext.getResources().getIdentifier(viewItemId, "id", packageName);
                TextView viewItem = (TextView) view.findViewById(viewItemIdResId);
                if (viewItem != null) {
                    if (i >= items.length) {
                        viewItem.setVisibility(View.GONE);
                    } else {
                        viewItem.setVisibility(View.VISIBLE);
                        viewItem.setText(items[i]);
                    }
                }
            }

            if (checkOpenPopup) {
                ppw.dismiss();
                checkOpenPopup = false;
            } else {
                // A new PopupWindow is built on each opening, and the previous one is only
                // referenced through ppw until replaced.
                ppw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                checkOpenPopup = true;

                ppw.setOutsideTouchable(true);
                // Focusable plus outside-touchable lets a tap outside close the popup, which fires
                // onDismiss and clears checkOpenPopup.
                ppw.setFocusable(true);
                ppw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        checkOpenPopup = false;
                    }
                });
                // On position 1 the popup is built and the flag set, but it is not shown, so the
                // next tap takes the dismiss branch.
                if (mCurrentPosition != 1) {
                    // ポップアップウィンドウをビューページャーの下に表示
                    ppw.showAsDropDown(((Activity) mContext).findViewById(R.id.viewPager), 0, 0);
                }

                // Click handlers go only to the first items.length entries, matching the ones left
                // visible above.
                for (int i = 0; i < items.length; i++) {
                    String viewItemId = viewItemIdPrefix + (i + 1);
                    int viewItemIdResId = mContext.getResources().getIdentifier(viewItemId, "id", packageName);
                    TextView viewItem = (TextView) view.findViewById(viewItemIdResId);
                    if (viewItem != null) {
                        viewItem.setOnClickListener(itemClickListener);
                    }
                }
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissPopupWindow();
            LogUtil.log().d("v.id:" + mContext.getResources().getResourceName(v.getId()));
            if (mOnItemClickListener != null) {
                // The filter index comes from the tapped entry's tag, parsed by CmnUtil.parseInt
                // with 1 as its second argument, and also indexes the current label array for the
                // title.
                int filteredType = CmnUtil.parseInt(v.getTag().toString(), 1);
                mOnItemClickListener.onFilterChanged(filteredType, getSearchTypeNames()[filteredType]);
            }
        }
    };

    /**
     * Callable when no popup was ever built; it still resets the open flag.
     */
    public void dismissPopupWindow() {
        if (ppw != null) ppw.dismiss();
        checkOpenPopup = false;
    }

    /**
     * Keys of data are page positions, matching the position passed to instantiateItem.
     */
    public void setDataList(SparseArray<HeaderTotalInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public int getCurrentPosion() {
        return mCurrentPosition;
    }

    public void setCurrentPosion(int position) {
        mCurrentPosition = position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // E.g. five colors with mCurrentPosition -1 give one page, unless checkApprovaler is set,
        // which gives five.
        if (checkApprovaler) return mListColor.length;
        if (mCurrentPosition == -1) return 1;
        return mListColor.length;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes each notifyDataSetChanged destroy and re-create all pages,
        // so new data, colors and labels appear.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * ヘッダーの合計情報格納クラス.
     */
    public static class HeaderTotalInfo {
        /**
         * Index into the current label array; out-of-range values show label 1. The two strings
         * are shown as given, without formatting.
         */
        public int searchType;
        public String totalCount;
        public String totalAmount;

        /**
         * コンストラクタ.
         *
         * @param searchType  取得対象種別
         * @param totalCount  全件カウント
         * @param totalAmount 総額
         */
        public HeaderTotalInfo(int searchType, String totalCount, String totalAmount) {
            this.searchType = searchType;
            this.totalCount = totalCount;
            this.totalAmount = totalAmount;
        }
    }

    /**
     * リスナークラス.
     */
    public interface OnItemClickListener {
        /**
         * フィルターの変更
         *
         * @param position 選択された取得対象種別
         * @param title    選択された取得対象名
         */
        void onFilterChanged(int position, String title);
    }
}
