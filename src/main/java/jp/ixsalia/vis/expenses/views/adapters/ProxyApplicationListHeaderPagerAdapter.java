/*
 * Provides a single-page ViewPager header card that shows the current search type name, a total
 * count and a total amount for the proxy application list. Tapping the search type label or its
 * icon toggles a popup with three search-type options. Choosing an option closes the popup and
 * reports the option's index and name through OnItemClickListener. setDataList supplies
 * HeaderTotalInfo values keyed by page position, and because every page is reported as changed,
 * each refresh rebuilds the card.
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

public class ProxyApplicationListHeaderPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Replaced by the constructor's color argument and used as the card background color resource.
     */
    private int mListColor = R.color.colorHomeApplication;
    private PopupWindow ppw;
    private SparseArray<HeaderTotalInfo> mData;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Tracks whether ppw is showing, so the same tap target opens the popup on one tap and closes
     * it on the next.
     */
    private boolean checkOpenPopup = false;
    private TextView searchType;

    public boolean checkApprovaler = false;


    public ProxyApplicationListHeaderPagerAdapter(Context context, int color) {
        mContext = context;
        mListColor = color;
    }

    /**
     * A new popup view is inflated on each tap, and option names come from the
     * searchTypeApplication string array, which must have at least three entries.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            final View topView = inflater.inflate(R.layout.view_search_type, null);

            String[] names = getSearchTypeNames();
            ((TextView) topView.findViewById(R.id.view_item_search_type_1)).setText(names[0]);
            ((TextView) topView.findViewById(R.id.view_item_search_type_2)).setText(names[1]);
            ((TextView) topView.findViewById(R.id.view_item_search_type_3)).setText(names[2]);
            if(checkOpenPopup) {
                ppw.dismiss();
                checkOpenPopup = false;
            } else {
                ppw = new PopupWindow(topView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                checkOpenPopup = true;
                ppw.setOutsideTouchable(true);
                // The popup is anchored under the Activity's viewPager view, so mContext must be
                // an Activity or this cast throws.
                ppw.showAsDropDown(((Activity) mContext).findViewById(R.id.viewPager), 0, 0);

                topView.findViewById(R.id.view_item_search_type_1).setOnClickListener(itemClickListener);
                topView.findViewById(R.id.view_item_search_type_2).setOnClickListener(itemClickListener);
                topView.findViewById(R.id.view_item_search_type_3).setOnClickListener(itemClickListener);
            }
        }
    };

    private String[] getSearchTypeNames() {
        return mContext.getResources().getStringArray(R.array.searchTypeApplication);
    }

    /**
     * Closes the popup first, then reads the option index from the tapped view's tag and looks up
     * its name in the same string array that labels the options.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ppw.dismiss();
            checkOpenPopup = false;

            LogUtil.log().d("v.id:" + mContext.getResources().getResourceName(v.getId()));

            if(mOnItemClickListener != null) {
                // The index is used directly into the names array, so each option's tag must hold
                // a number within that array's range.
                int idx = CmnUtil.parseInt(v.getTag().toString(), 1);
                mOnItemClickListener.onFilterChanged(idx, getSearchTypeNames()[idx]);
            }
        }
    };

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        CardView layout = (CardView) inflater.inflate(R.layout.view_expenses_card, container, false);
        searchType = layout.findViewById(R.id.expenses_card_item_left);
        searchType.setOnClickListener(listener);
        TextView searchTypeIcon = layout.findViewById(R.id.expenses_card_item_left_icon);
        searchTypeIcon.setOnClickListener(listener);
        TextView totalCount = layout.findViewById(R.id.expenses_card_item_count);
        TextView amount = layout.findViewById(R.id.expenses_card_item_amount);

        // With no data for this position, the card keeps its layout defaults and only its color
        // and tag are set.
        if (mData != null && mData.get(position) != null) {
            HeaderTotalInfo item = mData.get(position);
            if(item != null) {
                // searchTypeの値で名称を表示
                if( item.searchType>=0 && item.searchType < getSearchTypeNames().length ){
                    searchType.setText(getSearchTypeNames()[item.searchType]);
                    searchTypeIcon.setVisibility(View.VISIBLE);
                }else{
                    searchType.setText(getSearchTypeNames()[1]);
                    searchTypeIcon.setVisibility(View.VISIBLE);
                }

                // Count and amount are shown as already formatted strings; no number formatting
                // happens here.
                totalCount.setText(item.totalCount);
                amount.setText(item.totalAmount);
            }
        }
        layout.setCardBackgroundColor(ContextCompat.getColor(mContext, mListColor));
        layout.setTag("xxx" + position);
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Can be called before any popup has been created and always resets the open flag, so the next
     * tap opens a fresh popup.
     */
    public void dismissPopupWindow() {
        if(ppw != null)
            ppw.dismiss();
        checkOpenPopup = false;
    }

    public int getCurrentPosion(){
        int result = 0;
        return result;
    }

    @Override
    public int getCount() {
        // Always a single page, so position is 0 and only mData's entry at key 0 is ever shown.
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Holds the caller's array and triggers a rebuild; because getItemPosition returns
     * POSITION_NONE, the existing card is destroyed and instantiated again with the new values.
     */
    public void setDataList(SparseArray<HeaderTotalInfo> list) {
        mData = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object){
        // Reporting every page as gone makes notifyDataSetChanged rebuild the card instead of
        // keeping the stale view.
        return POSITION_NONE;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onFilterChanged(int idx, String value); //検索タイプ変更
    }

    /**
     * ヘッダ用合計情報
     */
    public static class HeaderTotalInfo {
        /**
         * Used as an index into the searchTypeApplication name array; count and amount are
         * display-ready text.
         */
        public int searchType;
        public String totalCount;
        public String totalAmount;

        public HeaderTotalInfo(int type, String count, String amount) {
            searchType = type;
            totalCount = count;
            totalAmount = amount;
        }
    }


}
