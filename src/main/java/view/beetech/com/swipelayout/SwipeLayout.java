package view.beetech.com.swipelayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The swipe row of this library's API. The swiping itself is done by
 * com.daimajia.swipe.SwipeLayout (com.daimajia.swipelayout:library 1.2.0), which also supplies
 * ShowMode, setShowMode, open, close and setSwipeEnabled.
 */
public class SwipeLayout extends com.daimajia.swipe.SwipeLayout {

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
