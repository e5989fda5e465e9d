/*
 * Shows a single summary card above the proxy-approved list, with the search-type name, a count
 * and a total amount. A tap on the type name or its icon toggles a drop-down of three search
 * types. Picking one reports its index and name through OnItemClickListener. setDataList supplies
 * the per-position header data. Because getItemPosition returns POSITION_NONE, the ViewPager
 * rebuilds the card on each data change.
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
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;

public class ProxyApprovedListHeaderPagerAdapter extends PagerAdapter {

    /**
     * Header data keyed by page position; only key 0 is ever read, because getCount returns 1.
     */
    private SparseArray<HeaderTotalInfo> mData;
    private Context mContext;
    private PopupWindow ppw;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Holds the type label of the card built most recently; it is overwritten each time
     * instantiateItem runs.
     */
    private TextView searchType;
    private int mListColor = R.color.colorHomeApplication;
    /**
     * Tracks whether this adapter opened the popup, so that the header listener can toggle it open
     * or closed.
     */
    private boolean checkOpenPopup = false;
    public boolean checkApprovaler = false;

    public ProxyApprovedListHeaderPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Names are read again from resources on each call; index 0 to 2 must exist for the popup to
     * fill its three entries.
     */
    private String[] getSearchTypeNames() {
        return mContext.getResources().getStringArray(R.array.searchTypeApproval);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //--- Card View
        CardView view = (CardView) LayoutInflater.from(mContext).inflate(R.layout.view_expenses_card, container, false);

        // 0: ヘッダー部：種類
        searchType = view.findViewById(R.id.expenses_card_item_left);
        searchType.setOnClickListener(listener);

        // 0: ヘッダー部：種類アイコン
        TextView searchTypeIcon = view.findViewById(R.id.expenses_card_item_left_icon);
        searchTypeIcon.setOnClickListener(listener);

        // 2: ヘッダー部：件数
        TextView expensesCardTotalCount = view.findViewById(R.id.expenses_card_item_count);

        // 3: ヘッダー部：合計額
        TextView totalAmount = view.findViewById(R.id.expenses_card_item_amount);

        if (mData != null && mData.get(position) != null) {
            HeaderTotalInfo headerInfo = mData.get(position);
            if (headerInfo != null) {
                // 0: ヘッダー部：種類
                if (headerInfo.searchType >= 0 && headerInfo.searchType < getSearchTypeNames().length) {
                    searchType.setText(getSearchTypeNames()[headerInfo.searchType]);
                    searchTypeIcon.setVisibility(View.VISIBLE);
                } else {
                    searchType.setText(getSearchTypeNames()[1]);
                    searchTypeIcon.setVisibility(View.VISIBLE);
                }
                // 2: ヘッダー部：件数
                expensesCardTotalCount.setText(headerInfo.totalCount);
                // 3: ヘッダー部：合計額
                totalAmount.setText(headerInfo.totalAmount);
            }
        }

        // The card is coloured with mListColor, which stays at its initial value in this class.
        view.setCardBackgroundColor(ContextCompat.getColor(mContext, mListColor));

        view.setTag("xxx" + position);
        container.addView(view);

        return view;
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View viewClick) {

            View viewPupup = LayoutInflater.from(mContext).inflate(R.layout.view_search_type, null);

            String[] searchArr = getSearchTypeNames();

            TextView itemSearchType1 = viewPupup.findViewById(R.id.view_item_search_type_1);
            itemSearchType1.setText(searchArr[0]);
            TextView itemSearchType2 = viewPupup.findViewById(R.id.view_item_search_type_2);
            itemSearchType2.setText(searchArr[1]);
            TextView itemSearchType3 = viewPupup.findViewById(R.id.view_item_search_type_3);
            itemSearchType3.setText(searchArr[2]);

            // A second tap while the popup is open only dismisses it; a tap while it is closed
            // builds a new PopupWindow.
            if (checkOpenPopup) {
                ppw.dismiss();
                checkOpenPopup = false;
            } else {
                ppw = new PopupWindow(viewPupup, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                checkOpenPopup = true;

                ppw.setOutsideTouchable(true);
                // Anchors the popup below the activity's viewPager view, so mContext must be an
                // Activity or this cast fails.
                ppw.showAsDropDown(((Activity) mContext).findViewById(R.id.viewPager), 0, 0);

                viewPupup.findViewById(R.id.view_item_search_type_1).setOnClickListener(itemClickListener);
                viewPupup.findViewById(R.id.view_item_search_type_2).setOnClickListener(itemClickListener);
                viewPupup.findViewById(R.id.view_item_search_type_3).setOnClickListener(itemClickListener);
            }
        }

    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ppw.dismiss();
            checkOpenPopup = false;

            LogUtil.log().d("v.id:" + mContext.getResources().getResourceName(v.getId()));
            if (mOnItemClickListener != null) {
                // The clicked entry's tag, set in the popup layout, gives the search type index; 1
                // is passed as the fallback to parseInt. The same index then picks the title from
                // the names array.
                int searchType = CmnUtil.parseInt(v.getTag().toString(), 1);
                mOnItemClickListener.onFilterChanged(searchType, getSearchTypeNames()[searchType]);

            }
        }
    };

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Safe to call before any popup exists, because of the null check; the open flag is reset in
     * every case.
     */
    public void dismissPopupWindow() {
        if (ppw != null) {
            ppw.dismiss();
        }
        checkOpenPopup = false;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setDataList(SparseArray<HeaderTotalInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and re-create the card when
        // notifyDataSetChanged is called, so setDataList is redrawn at once.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 1;
    }

    public int getCurrentPosion() {
        return 0;
    }

    public interface OnItemClickListener {
        void onFilterChanged(int filterId, String title);
    }

    public static class HeaderTotalInfo {
        public int searchType;
        public String totalCount;
        public String totalAmount;

        public HeaderTotalInfo(int searchType, String totalCount, String totalAmount) {
            this.searchType = searchType;
            this.totalCount = totalCount;
            this.totalAmount = totalAmount;
        }
    }
}
