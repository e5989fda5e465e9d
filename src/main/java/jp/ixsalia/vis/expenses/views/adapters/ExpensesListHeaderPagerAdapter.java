/*
 * Supplies the coloured summary cards of a ViewPager header, one card per page, each showing
 * totals from a SparseArray of HeaderTotalInfo keyed by page index. The mode set through
 * setCurrentPosion chooses the search-type label array, which labels are tappable, and whether the
 * count goes into the left label (modes 0 and 1) or its own field. Tapping the label or its icon
 * toggles a PopupWindow of three search types below the activity's viewPager. Choosing an option
 * dismisses the popup and reports its index and label through OnItemClickListener. The context
 * must be an Activity for the popup anchor lookup.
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

public class ExpensesListHeaderPagerAdapter extends PagerAdapter {
    private Context mContext;
    private SparseArray<HeaderTotalInfo> mData;
    private Integer[] mListColor;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Mode value set only through setCurrentPosion; it drives the label arrays, click wiring and
     * popup display.
     */
    private int mCurrentPosition;
    /**
     * True while the popup is considered open, so the next label tap dismisses it instead of
     * opening another.
     */
    private boolean checkOpenPopup = false;
    /**
     * Points only at the count view of the card instantiated most recently.
     */
    private TextView expenses_card_item_count;
    private PopupWindow ppw;
    /**
     * When true the page count equals the colour array length; otherwise it is four, so the array
     * then needs at least four entries.
     */
    public boolean checkApprovaler = false;



    public ExpensesListHeaderPagerAdapter(Context context, Integer[] listColor) {
        mContext = context;
        mListColor = listColor;
    }

    @Override
    public int getCount() {
        if (checkApprovaler) {
            return mListColor.length;
        } else {
            return 4;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Like the count field, refers to the label of the card built most recently.
     */
    private TextView searchType;

    /**
     * Returns the labels for modes 2, 3 and 4; any other mode gets three empty strings. The popup
     * reads indices 0 to 2, so each array needs at least three entries.
     */
    private String[] getSearchTypeNames() {
        String[] searchTypeNames = new String[]{"", "", ""};
        if (mCurrentPosition == 2) {
            searchTypeNames = mContext.getResources().getStringArray(R.array.searchTypeExpense);
        } else if (mCurrentPosition == 3) {
            searchTypeNames = mContext.getResources().getStringArray(R.array.searchTypeApplication);
        } else if (mCurrentPosition == 4) {
            searchTypeNames = mContext.getResources().getStringArray(R.array.searchTypeApproval);
        }
        return searchTypeNames;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every card, which is how
     * setDataList refreshes the totals.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_expenses_card, container, false);

        searchType = itemView.findViewById(R.id.expenses_card_item_left);
        // Only modes 2 to 4 make the label itself tappable, while the icon next to it is wired in
        // every mode.
        if (mCurrentPosition == 2 || mCurrentPosition == 3 || mCurrentPosition == 4) {
            searchType.setOnClickListener(listener);
        }
        TextView tvSearchType = itemView.findViewById(R.id.expenses_card_item_left_icon);
        tvSearchType.setOnClickListener(listener);
        expenses_card_item_count = itemView.findViewById(R.id.expenses_card_item_count);
        TextView expenses_card_item_amount = itemView.findViewById(R.id.expenses_card_item_amount);
        if (mData != null && mData.get(position) != null) {
            HeaderTotalInfo totalInfo = mData.get(position);
            if (totalInfo != null) {
                // An out-of-range searchType falls back to the second label; for example,
                // searchType 5 with three labels shows index 1.
                if (totalInfo.searchType >= 0 && totalInfo.searchType < getSearchTypeNames().length) {
                    searchType.setText(getSearchTypeNames()[totalInfo.searchType]);
                    tvSearchType.setVisibility(View.VISIBLE);
                } else {
                    searchType.setText(getSearchTypeNames()[1]);
                    tvSearchType.setVisibility(View.VISIBLE);
                }
                // In modes 0 and 1 the left label is cleared and reused for the count, and the
                // search-type icon is hidden.
                if (mCurrentPosition == 0 || mCurrentPosition == 1) {
                    searchType.setText("");
                    tvSearchType.setVisibility(View.GONE);
                    searchType.setText(totalInfo.totalCount);
                } else {
                    expenses_card_item_count.setText(totalInfo.totalCount);
                }
                expenses_card_item_amount.setText(totalInfo.totalAmount);
            }
        }
        ((CardView) itemView).setCardBackgroundColor(ContextCompat.getColor(mContext, mListColor[position]));
        // The tag is "xxx" followed by the page index, for example "xxx2" on the third card.
        itemView.setTag("xxx" + position);
        container.addView(itemView);
        return itemView;
    }

    // Toggles the search type popup below the view pager
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup view and its labels are rebuilt on every tap, even when the tap only
            // closes the open popup.
            String[] searchTypeNames = getSearchTypeNames();
            View popupView = LayoutInflater.from(mContext).inflate(R.layout.view_search_type, null);
            TextView view_item_search_type_1 = popupView.findViewById(R.id.view_item_search_type_1);
            view_item_search_type_1.setText(searchTypeNames[0]);
            TextView view_item_search_type_2 = popupView.findViewById(R.id.view_item_search_type_2);
            view_item_search_type_2.setText(searchTypeNames[1]);
            TextView view_item_search_type_3 = popupView.findViewById(R.id.view_item_search_type_3);
            view_item_search_type_3.setText(searchTypeNames[2]);
            if (checkOpenPopup) {

                ppw.dismiss();
                checkOpenPopup = false;
            } else {
                ppw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // An outside touch dismisses the popup without clearing checkOpenPopup, so the
                // next label tap only calls dismiss and clears the flag.
                ppw.setOutsideTouchable(true);
                // When mCurrentPosition is 1, the popup is built but never shown or marked open.
                if(mCurrentPosition != 1) {
                    checkOpenPopup = true;
                    ppw.showAsDropDown(((Activity) mContext).findViewById(R.id.viewPager), 0, 0);
                }
                // Each option's view tag, read by itemClickListener, supplies the index that is
                // reported back.
                popupView.findViewById(R.id.view_item_search_type_1).setOnClickListener(itemClickListener);
                popupView.findViewById(R.id.view_item_search_type_2).setOnClickListener(itemClickListener);
                popupView.findViewById(R.id.view_item_search_type_3).setOnClickListener(itemClickListener);
            }
        }
    };
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            ppw.dismiss();
            checkOpenPopup = false;
            LogUtil.log().d("v.id:" + mContext.getResources().getResourceName(view.getId()));
            if (mOnItemClickListener != null) {
                // Parses the tapped option's tag as an index, defaulting to 1 when it is not a
                // number, then reports it with the matching label from the current mode's array.
                int pos = CmnUtil.parseInt(view.getTag().toString(), 1);
                mOnItemClickListener.onFilterChanged(pos, getSearchTypeNames()[pos]);
            }
        }
    };

    /**
     * Closes any popup that was created and clears the open flag, so the next label tap opens a
     * new one.
     */
    public void dismissPopupWindow() {
        if (ppw != null) {
            ppw.dismiss();
        }
        checkOpenPopup = false;
    }

    /**
     * Replaces the totals; POSITION_NONE then forces every card to be rebuilt with them.
     */
    public void setDataList(SparseArray<HeaderTotalInfo> listData) {
        this.mData = listData;
        notifyDataSetChanged();
    }

    public int getCurrentPosion() {
        return mCurrentPosition;
    }

    /**
     * Affects only cards built afterwards and popups opened afterwards.
     */
    public void setCurrentPosion(int position) {
        mCurrentPosition = position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Totals for one page: searchType indexes the label array, and the count and amount strings
     * are shown exactly as given.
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

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onFilterChanged(int pos, String txtFilter);
    }
}
