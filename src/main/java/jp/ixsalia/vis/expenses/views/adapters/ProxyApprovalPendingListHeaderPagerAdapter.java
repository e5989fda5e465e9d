/*
 * Supplies a single-page header card for the proxy-approval list, showing a search-type name, a
 * total count and a total amount taken from a SparseArray keyed by page position. Tapping the
 * card's left label or its icon toggles a drop-down popup with three search-type choices; picking
 * one dismisses the popup and reports the chosen index and its name to the OnItemClickListener.
 * The popup and its open flag are shared by the two click listeners and dismissPopupWindow, which
 * keep them in step. setDataList replaces the data and, because getItemPosition returns
 * POSITION_NONE, causes the page to be rebuilt with the new totals.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;

public class ProxyApprovalPendingListHeaderPagerAdapter extends PagerAdapter {
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private PopupWindow ppw;
    private TextView searchType;
    /**
     * Color resource for the card background; nothing in this class changes it.
     */
    private int mListColor = R.color.colorHomeApplication;
    /**
     * True while the popup opened by listener is showing; a second tap on the label then dismisses
     * it instead of opening another.
     */
    private boolean checkOpenPopup = false;
    public boolean checkApprovaler = false;
    private SparseArray<HeaderTotalInfo> mData;

    public ProxyApprovalPendingListHeaderPagerAdapter(Context context) {
        super();
        mContext = context;
    }

    private String[] getSearchTypeNames() {
        return mContext.getResources().getStringArray(R.array.searchTypeApproval);
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup content is inflated and filled on every tap; its texts come from the first
            // three entries of searchTypeApproval, so that array needs at least three.
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_search_type, null);
            String[] arr = getSearchTypeNames();

            TextView tv1 = view.findViewById(R.id.view_item_search_type_1);
            tv1.setText(arr[0]);

            TextView tv2 = view.findViewById(R.id.view_item_search_type_2);
            tv2.setText(arr[1]);

            TextView tv3 = view.findViewById(R.id.view_item_search_type_3);
            tv3.setText(arr[2]);

            if (checkOpenPopup) {
                ppw.dismiss();
                checkOpenPopup = false;
            } else {
                ppw = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                checkOpenPopup = true;
                ppw.setOutsideTouchable(true);
                // Anchored below the view with id viewPager in the hosting screen, so mContext
                // must be an Activity.
                ppw.showAsDropDown(((Activity) mContext).findViewById(R.id.viewPager), 0 , 0);

                // Choice listeners are attached only when the popup opens; each choice view's tag
                // holds its search-type index.
                view.findViewById(R.id.view_item_search_type_1).setOnClickListener(itemClickListener);
                view.findViewById(R.id.view_item_search_type_2).setOnClickListener(itemClickListener);
                view.findViewById(R.id.view_item_search_type_3).setOnClickListener(itemClickListener);
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ppw is set here because choices get this listener only after the popup is created;
            // clearing the flag lets the next label tap open a fresh popup.
            ppw.dismiss();
            checkOpenPopup = false;
            LogUtil.log().d("v.id:" + mContext.getResources().getResourceName(view.getId()));
            if (mOnItemClickListener != null) {
                // The tag is parsed with 1 as the default, and the same index picks the name; e.g.
                // tag "2" reports type 2 and the third name.
                int type = CmnUtil.parseInt(view.getTag().toString(), 1);
                mOnItemClickListener.onFilterChanged(type, getSearchTypeNames()[type]);
            }
        }
    };

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate the page on each
        // notifyDataSetChanged, which is how setDataList shows new totals.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.view_expenses_card, container, false);

        // Kept as a field, so it holds the label of the most recently instantiated page.
        searchType = convertView.findViewById(R.id.expenses_card_item_left);
        searchType.setOnClickListener(listener);
        TextView expensesCardItemLeftIcon = convertView.findViewById(R.id.expenses_card_item_left_icon);
        expensesCardItemLeftIcon.setOnClickListener(listener);
        TextView expensesCardItemCount = convertView.findViewById(R.id.expenses_card_item_count);
        TextView expensesCardItemAmount = convertView.findViewById(R.id.expenses_card_item_amount);

        if (mData != null && mData.get(position) != null) {
            HeaderTotalInfo data = mData.get(position);
            if (data != null) {
                // An out-of-range search type falls back to the second name; e.g. -1 or 5 with
                // three names both show index 1.
                if (data.searchType >= 0 && data.searchType < getSearchTypeNames().length) {
                    searchType.setText(getSearchTypeNames()[data.searchType]);
                    expensesCardItemLeftIcon.setVisibility(View.VISIBLE);
                } else {
                    searchType.setText(getSearchTypeNames()[1]);
                    expensesCardItemLeftIcon.setVisibility(View.VISIBLE);
                }
                expensesCardItemCount.setText(data.totalCount);
                expensesCardItemAmount.setText(data.totalAmount);
            }
        }

        int color = ContextCompat.getColor(mContext, mListColor);
        // The inflated layout's root is cast to CardView so its background can be tinted.
        CardView relativeLayout = (CardView) convertView;
        relativeLayout.setCardBackgroundColor(color);
        convertView.setTag("xxx" + position);
        container.addView(convertView);
        return convertView;
    }

    public int getCurrentPosion() {
        return 0;
    }

    /**
     * Works before any popup exists, and clears the open flag either way so the next label tap
     * opens a popup.
     */
    public void dismissPopupWindow() {
        if (ppw != null) {
            ppw.dismiss();
        }
        checkOpenPopup = false;
    }

    public void setDataList(SparseArray<HeaderTotalInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onFilterChanged(int filterType, String searchTypeName);
    }

    /**
     * Totals for one header page; count and amount are already formatted strings that go straight
     * into TextViews.
     */
    public static class HeaderTotalInfo {
        public int searchType;
        public String totalCount, totalAmount;

        public HeaderTotalInfo(int searchType, String totalCount, String totalAmount) {
            this.searchType = searchType;
            this.totalCount = totalCount;
            this.totalAmount = totalAmount;
        }
    }
}
