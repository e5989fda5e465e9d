/*
 * Shows a one-page header card with the current approval search type, a total count and a total
 * amount, and lets the user switch the search type from a drop-down popup. setDataList stores a
 * SparseArray keyed by page position and calls notifyDataSetChanged, and instantiateItem rebuilds
 * the single page from entry 0. Tapping the type label or its icon runs listener, which opens or
 * closes a PopupWindow listing the first three names of the searchTypeApproval array. Tapping a
 * name runs itemClickListener, which closes the popup and passes the chosen index and name to the
 * registered OnItemClickListener. ppw and checkOpenPopup are shared by both listeners and by
 * dismissPopupWindow.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;

public class ApprovedListHeaderPagerAdapter extends PagerAdapter {

    private Context mContext;
    private SparseArray<HeaderTotalInfo> mData;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Popup from the most recent opening tap; a new instance replaces it on every opening tap.
     */
    private PopupWindow ppw;
    private TextView searchType;
    /**
     * The toggle in listener closes the popup only when this flag is set and ppw.isShowing() is
     * also true; otherwise it opens a new popup.
     */
    private boolean checkOpenPopup;
    /**
     * A color resource id that is resolved through ContextCompat.getColor in instantiateItem, not
     * a color value.
     */
    private int mListColor;
    public boolean checkApprovaler = false;

    public ApprovedListHeaderPagerAdapter(Context context, int listColor) {
        this.checkOpenPopup = false;
        this.mContext = context;
        this.mListColor = listColor;
    }

    /**
     * Clears the flag as well, so the next tap on the label opens a fresh popup instead of trying
     * to close one.
     */
    public void dismissPopupWindow() {
        if (ppw != null) {
            ppw.dismiss(); //消す
        }
        checkOpenPopup = false;
    }

    public void setDataList(SparseArray<HeaderTotalInfo> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Only position 0 is ever built, so only key 0 of mData is ever displayed.
        return 1;
    }

    // Reload Header
    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate the page, which is how
        // setDataList redraws the card.
        return POSITION_NONE;
    }
 
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        CardView view = (CardView) LayoutInflater.from(this.mContext).inflate(R.layout.view_expenses_card, container, false);

        searchType = view.findViewById(R.id.expenses_card_item_left);
        searchType.setOnClickListener(listener);
        TextView searchTypeIcon = view.findViewById(R.id.expenses_card_item_left_icon);
        searchTypeIcon.setOnClickListener(listener);
        TextView count = view.findViewById(R.id.expenses_card_item_count);
        TextView amount = view.findViewById(R.id.expenses_card_item_amount);

        if (mData != null) {
            if (mData.get(position) != null) {
                HeaderTotalInfo item = mData.get(position);
                if (item != null ) {
                    // An out-of-range type falls back to name index 1; for example, searchType 7
                    // with a three-name array shows names[1].
                    if (item.searchType >= 0
                            && item.searchType < getSearchTypeNames().length ) {
                        searchType.setText(getSearchTypeNames()[item.searchType]);
                        searchTypeIcon.setVisibility(View.VISIBLE);
                    } else {
                        searchType.setText(getSearchTypeNames()[1]);
                        searchTypeIcon.setVisibility(View.VISIBLE);
                    }
                    // totalCount and totalAmount are Strings, so these calls set text directly
                    // rather than looking up a resource id.
                    count.setText(item.totalCount);
                    amount.setText(item.totalAmount);
                }
            }
        }

        view.setCardBackgroundColor(ContextCompat.getColor(mContext, mListColor));
        view.setTag("xxx" + position);
        container.addView(view);

        return view;
    }

    private String[] getSearchTypeNames() {
        return mContext.getResources().getStringArray(R.array.searchTypeApproval);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        void onFilterChanged(int filter, String filterName);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_search_type, null);
            String[] searchTypeName = getSearchTypeNames();

            TextView textView1 = (TextView)view.findViewById(R.id.view_item_search_type_1);
            textView1.setText(searchTypeName[0]);

            TextView textView2 = (TextView)view.findViewById(R.id.view_item_search_type_2);
            textView2.setText(searchTypeName[1]);

            TextView textView3 = (TextView)view.findViewById(R.id.view_item_search_type_3);
            textView3.setText(searchTypeName[2]);

            //開く
           if(checkOpenPopup && ppw != null && ppw.isShowing()) {
               // A second tap while the popup is showing closes it and clears the flag.
               ppw.dismiss(); //消す
               checkOpenPopup = false;
           } else {
               // Each opening wraps the view that was just inflated, so the popup always shows the
               // current names from the string array.
               ppw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                       ViewGroup.LayoutParams.WRAP_CONTENT);
               checkOpenPopup = true;

               ppw.setOutsideTouchable(true);
               // mContext must be an Activity whose layout contains R.id.viewPager, because the
               // popup drops down below that pager.
               ppw.showAsDropDown((((Activity) mContext).findViewById(R.id.viewPager)), 0, 0); //表示位置指定

               view.findViewById(R.id.view_item_search_type_1).setOnClickListener(itemClickListener);
               view.findViewById(R.id.view_item_search_type_2).setOnClickListener(itemClickListener);
               view.findViewById(R.id.view_item_search_type_3).setOnClickListener(itemClickListener);
           }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // checkOpenPopup stays true here, but because ppw.isShowing() is then false, the next
            // label tap still opens a new popup.
            ppw.dismiss(); //消す
            LogUtil.log().d("v.id:" + mContext.getResources().getResourceName(v.getId()));
            if (mOnItemClickListener != null) {
                // The tapped row's tag, parsed by CmnUtil.parseInt with 1 as its second argument,
                // is used both as the filter value and as the index into the name array.
                int filter = CmnUtil.parseInt(v.getTag().toString(), 1);
                mOnItemClickListener.onFilterChanged(filter, getSearchTypeNames()[filter]);
            }
        }
    };

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Values for one header page; searchType is an index into the searchTypeApproval string array.
     */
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
