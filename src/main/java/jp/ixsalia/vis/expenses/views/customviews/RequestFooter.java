/*
 * A footer bar whose visible button groups depend on the application mode and status. Every
 * constructor reads the initial mode from the view's styled attributes. setMode later stores a new
 * mode, hides all button groups and shows the group that fits, wiring its buttons to the hosting
 * activity as click listener. The casts require the view to be created with an
 * ApplicationAddActivity as its context, or they fail when a group is shown.
 */
package jp.ixsalia.vis.expenses.views.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.views.activities.ApplicationAddActivity;

public class RequestFooter extends ConstraintLayout {
    private Context mContext;
    /**
     * Every constructor replaces this value with the one read in init.
     */
    private int mMode = Enums.ApplicationMode.appModeAdd.getValue();


    public RequestFooter(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public RequestFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public RequestFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.RequestFooter, defStyle, 0);

        // Reads the integer at index 3 of the RequestFooter attributes, falling back to 1 when it
        // is not set.
        mMode = a.getInt(3, 1);

        // The TypedArray must be recycled once the value is read.
        a.recycle();

    }

    public Integer getMode() {
        return mMode;
    }

    public void setMode(Enums.ApplicationMode mode, boolean applied, boolean takenBack, @Nullable ArrayList<String> currentStatus) {
        mMode = mode.getValue();

        // Everything starts hidden so a group shown by an earlier call does not stay visible.
        findViewById(R.id.request_footer_group_request).setVisibility(GONE);
        findViewById(R.id.request_footer_group_approval).setVisibility(GONE);
        findViewById(R.id.request_footer_group_edit).setVisibility(GONE);

        findViewById(R.id.request_footer_group_cancle_takeback).setVisibility(GONE);

        // Add mode shows the save and request buttons only while not yet applied; when applied,
        // nothing is shown.
        if (Enums.ApplicationMode.appModeAdd == mode && !applied) {
            findViewById(R.id.request_footer_group_request).setVisibility(VISIBLE);
            findViewById(R.id.request_footer_group_request).
                    findViewById(R.id.request_footer_button_save).
                    setOnClickListener((ApplicationAddActivity) mContext);
            findViewById(R.id.request_footer_group_request).
                    findViewById(R.id.request_footer_button_request).
                    setOnClickListener((ApplicationAddActivity) mContext);
        } else if (Enums.ApplicationMode.appModeEdit == mode && null != currentStatus && 0 < currentStatus.size()) {
            // In edit mode with a non-empty status list, "Application" wins over the others; for
            // example, ["Application","Withdraw"] shows the request group. A list with none of the
            // known statuses leaves every group hidden.
            if (currentStatus.contains("Application")) {
                findViewById(R.id.request_footer_group_request).setVisibility(VISIBLE);
                findViewById(R.id.request_footer_group_request).
                        findViewById(R.id.request_footer_button_save).
                        setOnClickListener((ApplicationAddActivity) mContext);
                findViewById(R.id.request_footer_group_request).
                        findViewById(R.id.request_footer_button_request).
                        setOnClickListener((ApplicationAddActivity) mContext);
            } else if (currentStatus.contains("TakeBack") &&
                    currentStatus.contains("Withdraw")) {
                // Both cancel and take-back buttons are shown. Each branch sets both buttons'
                // visibility explicitly, since hiding the group does not reset the visibility an
                // earlier call gave the buttons inside it.
                findViewById(R.id.request_footer_group_cancle_takeback).setVisibility(VISIBLE);
                findViewById(R.id.request_footer_group_cancle_takeback).
                        findViewById(R.id.request_footer_button_cancel).
                        setVisibility(VISIBLE);
                findViewById(R.id.request_footer_group_cancle_takeback).
                        findViewById(R.id.request_footer_button_takeback).
                        setVisibility(VISIBLE);
                findViewById(R.id.request_footer_group_cancle_takeback).
                        findViewById(R.id.request_footer_button_cancel).
                        setOnClickListener((ApplicationAddActivity) mContext);
                findViewById(R.id.request_footer_group_cancle_takeback).
                        findViewById(R.id.request_footer_button_takeback).
                        setOnClickListener((ApplicationAddActivity) mContext);
            } else if (currentStatus.contains("Withdraw")) {
                // Withdraw alone shows only the cancel button.
                findViewById(R.id.request_footer_group_cancle_takeback).setVisibility(VISIBLE);
                findViewById(R.id.request_footer_group_cancle_takeback).
                        findViewById(R.id.request_footer_button_takeback).setVisibility(GONE);
                findViewById(R.id.request_footer_group_cancle_takeback).
                        findViewById(R.id.request_footer_button_cancel).setVisibility(VISIBLE);
                findViewById(R.id.request_footer_group_cancle_takeback).
                        findViewById(R.id.request_footer_button_cancel).
                        setOnClickListener((ApplicationAddActivity) mContext);
            } else if (currentStatus.contains("TakeBack")) {
                // TakeBack alone shows only the take-back button.
                findViewById(R.id.request_footer_group_cancle_takeback).setVisibility(VISIBLE);
                findViewById(R.id.request_footer_group_cancle_takeback).
                        findViewById(R.id.request_footer_button_cancel).setVisibility(GONE);
                findViewById(R.id.request_footer_group_cancle_takeback).
                        findViewById(R.id.request_footer_button_takeback).setVisibility(VISIBLE);
                findViewById(R.id.request_footer_group_cancle_takeback).
                        findViewById(R.id.request_footer_button_takeback).
                        setOnClickListener((ApplicationAddActivity) mContext);
            }
        }
    }
}
