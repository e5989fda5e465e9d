package jp.ixsalia.vis.expenses.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout that watches several children. The pull to refresh starts only when one of
 * the children set with setSwipeableChildren is shown and cannot scroll up any more.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private View[] mSwipeableChildren;

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(int... ids) {
        mSwipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            mSwipeableChildren[i] = findViewById(ids[i]);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        if (mSwipeableChildren == null) {
            return super.canChildScrollUp();
        }
        for (View child : mSwipeableChildren) {
            if (child != null && child.isShown() && !child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }
}
