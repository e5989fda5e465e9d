/*
 * Shows expenses in an AdapterView and adds a left swipe on each row that reveals a delete button.
 * getView inflates a new row each time, tags it with its position and attaches one shared touch
 * listener. The listener works out swipe or tap from the press and release x positions: a left
 * swipe shows that row's menu and remembers the row, a right swipe hides the remembered menu, and
 * a tap goes to onItemClick. A delete tap hides the menu and reports mCurrentPosition, the tagged
 * position read at the last release, to onFlickButtonClick. The caller removes the row with
 * removeDataAt.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto.Expense;
import jp.ixsalia.vis.expenses.utils.CmnUtil;

public class ExpenseListInAppAdapter extends BaseAdapter {

    private ArrayList<GetExpenseListResponseDto.Expense> mList;
    private Context mContext;
    /**
     * The row whose swipe menu was opened last; hideLastShownView only ever hides this one.
     */
    private View mLastFlickView;
    /**
     * Set on each ACTION_UP from the row tag and read later by the delete click.
     */
    private int mCurrentPosition;

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
        void onFlickButtonClick(int position, View view);
    }

    private OnItemClickListener onItemClickListener;

    public ExpenseListInAppAdapter(Context c, ArrayList<Expense> list) {
        mList = list;
        mContext = c;
    }

    public void setListData(ArrayList<Expense> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public ArrayList<Expense> getListData() {
        return mList;
    }

    /**
     * Removes from the shared list directly, so the caller's list shrinks too.
     */
    public void removeDataAt(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    public void clearSelect() {
        for (Expense expense : mList) {
            expense.selected = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * convertView is not reused; each call inflates a new row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //inflate the custom cell
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_expense_in_app, parent, false);

        final Expense expense = mList.get(position);

        ((TextView) view.findViewById(R.id.list_item_content)).setText(expense.subject);

        String dateStr = expense.paymentDate;
        ((TextView) view.findViewById(R.id.list_item_date)).setText(dateStr);
        ((TextView) view.findViewById(R.id.list_item_amount)).setText(CmnUtil.getMoneyFormatYen(expense.paymentAmount));

        // The position tag is how the touch listener learns which row was released.
        view.setTag(position);
        view.setOnTouchListener(onTouchListener);

        return view;
    }

    /**
     * One instance serves every row, so its fields hold the state of the single gesture in
     * progress.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        boolean ret = false;
        float touchingDownX = 0;
        float touchingX;
        // Horizontal threshold in pixels, compared against the move measured from the press point.
        float swipeDistanceX = 20;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ret = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchingDownX = event.getX();
                    // Returning true on ACTION_DOWN makes the view receive the MOVE and UP events
                    // that follow.
                    ret = true;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    touchingX = event.getX();

                    // For a leftward drag past the threshold, the parent is asked not to intercept
                    // so the list does not scroll away from the swipe.
                    if (touchingDownX - touchingX > swipeDistanceX) {
                        if (v.getParent() != null)
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {

                    if (v != null && v.getTag() != null) {
                        mCurrentPosition = (Integer) v.getTag();
                    }

                    touchingX = event.getX();
                    float x = touchingX - touchingDownX;

                    // With a press at x=200, a release at 170 (a 30-pixel move left) is a left
                    // swipe, at 230 it is a right swipe, and at 190 it is a tap.
                    if (touchingDownX - touchingX > swipeDistanceX) {
                        // left slide
                        leftSwipe(v);
                        ret = true;
                    } else if (x > swipeDistanceX) {
                        // right slide
                        hideLastShownView();
                        ret = true;
                    } else {
                        // click
                        ret = false;
                        // The tap reports a null parent and the row's view id as the item id.
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(null, v, mCurrentPosition, v.getId());
                        hideLastShownView();
                        if (v.getParent() != null)
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                }
                default:
                    break;
            }

            // hide flick buttons
            if (!ret) {
                hideLastShownView();
            }

            return ret;
        }
    };


    // call this method to hide swipe menu
    public void hideLastShownView() {
        if (mLastFlickView != null)
            mLastFlickView.findViewById(R.id.swipe_menu).setVisibility(View.GONE);
    }

    /**
     * slide menu to the left.
     */
    private void leftSwipe(View v) {

        // show delete button only.
        v.findViewById(R.id.swipe_menu).setVisibility(View.VISIBLE);
        // Attaching the click listener here means the delete button only responds once a swipe has
        // revealed it.
        v.findViewById(R.id.swipe_menu).findViewById(R.id.flick_button_delete).setVisibility(View.VISIBLE);
        v.findViewById(R.id.swipe_menu).findViewById(R.id.flick_button_delete).setOnClickListener(onClickListener);

        // Only one row is tracked, so hideLastShownView cannot reach menus opened before this one.
        mLastFlickView = v;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // hide all
            ((ViewGroup) v.getParent()).setVisibility(View.GONE);

            Enums.ExpenseStatus status = Enums.ExpenseStatus.untreated;

            // The position reported is the row released last, which is normally the row that was
            // just swiped.
            if (v.getId() == R.id.flick_button_delete && onItemClickListener != null) {
                onItemClickListener.onFlickButtonClick(mCurrentPosition, v);
            }
        }
    };

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
