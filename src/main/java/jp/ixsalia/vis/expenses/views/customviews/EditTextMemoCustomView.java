/*
 * An AppCompatEditText whose performClick still runs the normal click handling but always reports
 * the click as handled by returning true.
 */
package jp.ixsalia.vis.expenses.views.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextMemoCustomView extends AppCompatEditText {
    public EditTextMemoCustomView(Context context) {
        super(context);
    }

    public EditTextMemoCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextMemoCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // The superclass result is ignored.
        super.performClick();
        return true;
    }
}
