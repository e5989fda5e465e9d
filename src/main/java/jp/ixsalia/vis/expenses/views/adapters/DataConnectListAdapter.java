/*
 * Shows provisional data-link items in a BaseAdapter that builds each row fresh and detects swipes
 * with its own touch listener. getView tags every row with its position. On release, the shared
 * touch listener reads that tag into mCurrentPosition and tells a short tap from a left or right
 * swipe, then opens or hides the row's button menu. The checkbox listener reads the same row tag
 * to update the item's selected flag and reports whether any item remains selected. Menu button
 * taps hide the menu and forward mCurrentPosition, the row of the last touch release.
 * mLastFlickView remembers the most recently opened menu so it can be hidden later.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetDataConnectListResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;

/**
 * データ連携仮データリスト用アダプタクラス
 */
public class DataConnectListAdapter extends BaseAdapter {
// ------------------------------------ フィールド開始 --------------------------------------

    private ArrayList<GetDataConnectListResponseDto.DataConnectItem> mList;
    private Context mContext;
    /**
     * Holds the row whose swipe menu was last opened; only one row is tracked, and the reference
     * stays set after the menu is hidden.
     */
    private View mLastFlickView;

    // 選択中のポジション
    private int mCurrentPosition;

    /**
     * Optional; every call site checks it for null, and it is set only through
     * setOnItemClickListener.
     */
    private OnItemClickListener onItemClickListener;

// ------------------------------------ フィールド終了 --------------------------------------

// ---------------------------------- コンストラクタ開始 ------------------------------------

    /**
     * コンストラクタ
     */
    public DataConnectListAdapter(final Context context, final ArrayList<GetDataConnectListResponseDto.DataConnectItem> list) {

        mList = list;
        mContext = context;
    }

// ---------------------------------- コンストラクタ終了 ------------------------------------


// ---------------------------------- セッター開始 ------------------------------------------

    public void setListData(final ArrayList<GetDataConnectListResponseDto.DataConnectItem> list) {

        mList = list;
        notifyDataSetChanged();
    }

    public ArrayList<GetDataConnectListResponseDto.DataConnectItem> getListData() {
        return mList;
    }

    /**
     * Resets every item's selected flag and redraws. Because getView sets the checked state before
     * attaching its listener, no onChecked callback fires for this reset.
     */
    public void clearSelect() {

        for (GetDataConnectListResponseDto.DataConnectItem item:mList) {

            item.selected = false;
        }
        notifyDataSetChanged();
    }

// ---------------------------------- セッター終了 ------------------------------------------


// --------------------------------- オーバーライド・オーバーロ―ド開始 -----------------------------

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

        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // A new row is inflated on each call and convertView is not reused, so no listener or tag
        // carries over from an earlier row.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_data_connect, parent,false);
        final GetDataConnectListResponseDto.DataConnectItem item = mList.get(position);
        final CheckBox checkBox = view.findViewById(R.id.list_item_checkbox);
        // The checked state is set before the listener is attached on this new view, so showing
        // the stored value does not trigger a callback.
        checkBox.setChecked(item.selected);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The item index comes from the tag on the checkbox's grandparent view, the view
                // expected to be the row tagged with its position below. If that view has no tag,
                // the change is ignored.
                if (((View)buttonView.getParent().getParent()).getTag() != null) {

                    mList.get(CmnUtil.parseInt(((View)buttonView.getParent().getParent()).getTag().toString(), 0)).selected = isChecked;
                    if(onItemClickListener != null) {
                        // Becomes true when at least one item in the list is selected; a check
                        // needs no scan, because the checked item itself counts.
                        boolean iAllChecked = false;
                        if (!isChecked) {
                            for (GetDataConnectListResponseDto.DataConnectItem dataConnectItem:mList) {
                                if (dataConnectItem.selected) {
                                    iAllChecked = true;
                                    break;
                                }
                            }
                            onItemClickListener.onChecked(iAllChecked);
                        } else {
                            onItemClickListener.onChecked(true);
                        }
                    }
                }
            }
        });

        final TextView textView = view.findViewById(R.id.list_item_content);
        // A fixed label is appended to the subject to mark the row as provisional data.
        textView.setText(item.subject + "（仮のデータ連携）");
        final String paymentDate = item.paymentDate;
        final TextView textViewPaymentDate = view.findViewById(R.id.list_item_date);
        textViewPaymentDate.setText(paymentDate);

        final TextView textViewAmount = view.findViewById(R.id.list_item_amount);
        // This adapter shows paymentAmount, not the amount field.
        textViewAmount.setText(CmnUtil.getMoneyFormatYen(item.paymentAmount));

        // The position tag is read back by both the checkbox listener and the touch listener.
        view.setTag(position);
        view.setOnTouchListener(onTouchListener);

        return view;
    }

    /**
     * All rows share one instance, and its fields persist between events, so the down X of a
     * gesture is kept until the next ACTION_DOWN.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        float touchingDownX = 0;
        float touchingX;
        // Minimum horizontal travel, in the units of MotionEvent.getX, before a release counts as
        // a swipe. For example, down at 100 and up at 75 is a left swipe of 25 and opens the menu,
        // while up at 85 counts as a tap.
        float swipeDistanceX = 20;
        boolean ret = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only a down event or a swipe release returns true. Any other event, including moves
            // and taps, hides the last shown menu at the end.
            ret = false;

            int type = event.getAction();
            switch (type) {
                case MotionEvent.ACTION_DOWN:
                    touchingDownX = event.getX();
                    // Returning true on down keeps this row receiving the move and up events of
                    // the same gesture.
                    ret = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (v != null && v.getTag() != null) {
                        // Recorded on every release, swipes included, so the menu buttons later
                        // report this position.
                        mCurrentPosition = (int) v.getTag();
                    }
                    touchingX = event.getX();
                    if (touchingDownX - touchingX > swipeDistanceX) {
                        leftSwipe(v);
                        ret = true;
                    } else if (touchingX - touchingDownX > swipeDistanceX) {
                        hideLastShownView();
                        ret = true;
                    } else {
                        if (onItemClickListener != null) {
                            // The adapter view argument is passed as null, and the id is the row
                            // view's own id.
                            onItemClickListener.onItemClick(null, v, mCurrentPosition, v.getId());
                        }
                        hideLastShownView();
                        if (v.getParent() != null) {
                            // Lets the parent list intercept touches again after a tap.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchingX = event.getX();
                    if (touchingDownX - touchingX > swipeDistanceX) {
                        if (v.getParent() != null) {
                            // Once the finger has moved far enough left, the parent is asked not
                            // to take over the gesture, so the swipe reaches ACTION_UP here.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Move events leave ret false, so each one hides the last shown menu; a tap also
            // reaches this hide.
            if (!ret) {
                DataConnectListAdapter.this.hideLastShownView();
            }
            return ret;
        }

    };

    /**
     * Shows the row's menu and both buttons, wires them to the shared click listener, and records
     * the row as the last opened one.
     */
    private void leftSwipe(final View v) {
        v.findViewById(R.id.swipe_menu).setVisibility(View.VISIBLE);
        v.findViewById(R.id.swipe_menu).findViewById(R.id.flick_button_expense).setVisibility(View.VISIBLE);
        v.findViewById(R.id.swipe_menu).findViewById(R.id.flick_button_expense).setOnClickListener(onClickListener);

        v.findViewById(R.id.swipe_menu).findViewById(R.id.flick_button_personal).setVisibility(View.VISIBLE);
        v.findViewById(R.id.swipe_menu).findViewById(R.id.flick_button_personal).setOnClickListener(onClickListener);

        mLastFlickView = v;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ((ViewGroup)(v.getParent())).setVisibility(View.GONE);

            switch (v.getId()) {

                case R.id.flick_button_expense:
                    break;
                case R.id.flick_button_personal:
                     break;
                default:
                    break;
            }
            // The button's parent menu was hidden above. The position sent is the one recorded on
            // the last touch release, and the button view lets the receiver tell the two buttons
            // apart by id.
            if (onItemClickListener != null) {
                onItemClickListener.onFlickButtonClick(mCurrentPosition, v);
            }
        }
    };

// --------------------------------- オーバーライド・オーバーロ―ド終了 -----------------------------


// ---------------------------------- メソッド開始 ----------------------------------------

    public void hideLastShownView() {

        // Only the most recently opened row's menu is hidden; nothing happens before any swipe.
        if (mLastFlickView != null) {
            mLastFlickView.findViewById(R.id.swipe_menu).setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

// ---------------------------------- メソッド終了 ----------------------------------------

// ---------------------------------- Listener開始 ----------------------------------------

    public interface OnItemClickListener{
        void onItemClick(AdapterView<?> parent, View v, int position, long id);
        /**
         * allChecked is true when any item in the list is selected.
         */
        void onChecked(boolean allChecked);
        void onFlickButtonClick(final int position, final View v);
    }

// ---------------------------------- Listener終了 ----------------------------------------
}
