/*
 * A GridView that measures exactly as its parent class does, then logs the height measure spec and
 * the resulting measured height at info level under the VIS_EXPENSES tag.
 */
package jp.ixsalia.vis.expenses.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.GridView;

public class CustomGridView_Delete extends GridView {
    public CustomGridView_Delete(Context context) {
        super(context);
    }

    public CustomGridView_Delete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView_Delete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec is logged as its raw packed int, which holds both mode and size.
        Log.i("VIS_EXPENSES", "heightMeasureSpec:" + heightMeasureSpec);
        Log.i("VIS_EXPENSES", "getMeasuredHeight():" + getMeasuredHeight());
    }
}
