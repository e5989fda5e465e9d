/*
 * Scroll listener that calls onEndReached once the list comes to rest with its last item visible.
 * It fires at most once per last index until notifyItemsCountChanged resets it.
 */
package jp.ixsalia.vis.expenses.views.customviews;

import android.widget.AbsListView;

public class EndlessScrollListener implements AbsListView.OnScrollListener {

    private OnReachEndListener listener;
    private int prevLastItemIndex = 0;
    private boolean isDataAvailable = true;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            int lastVisiblePosition = view.getLastVisiblePosition();
            int lastItemIndex = view.getCount() - 1;
            // For example, with 20 items the first idle stop at index 19 fires and stores 19.
            // Later stops at 19 do not fire until the item count changes the last index.
            if (lastVisiblePosition == lastItemIndex && lastItemIndex != prevLastItemIndex) {
                prevLastItemIndex = lastItemIndex;
                // The index is recorded even when no more data is available or no listener is set.
                if (isDataAvailable && listener != null) {
                    listener.onEndReached();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void notifyItemsCountChanged() {
        prevLastItemIndex = 0;
    }

    public void setDataAvalable(boolean isDataAvailable) {
        this.isDataAvailable = isDataAvailable;
    }

    public interface OnReachEndListener {
        void onEndReached();
    }

    public void setOnReachEndListener(OnReachEndListener listener) {
        this.listener = listener;
    }
}
