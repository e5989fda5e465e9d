/*
 * Inflates a two-button radio tab bar, labels the buttons from string resources, and passes the
 * checked tab on to an optional listener as a 1-based number. Unlike the other tab bars, it
 * changes no colours. The index shared by the label array, the id array and the reported number
 * means the arrays must stay in the order of TAB_GENERAL and TAB_TRANSPORT.
 */
package jp.ixsalia.vis.expenses.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import jp.ixsalia.vis.expenses.R;

/**
 * 経費新規申請画面用タブUI
 */
public class TabBarExpenseAdd extends RelativeLayout {
    public static final int TAB_GENERAL = 1;
    public static final int TAB_TRANSPORT = 2;

    public static final Map<Integer, Integer> tabId = new HashMap<Integer, Integer>() {
        {
            put(TAB_GENERAL, R.id.tab_general);
            put(TAB_TRANSPORT, R.id.tab_transport);
        }
    };

    //ラベル
    private int[] radioButtonLabelIds = {R.string.L10020, R.string.L10021};

    //Id
    private int[] radioButtonIds = {
            R.id.tab_general,
            R.id.tab_transport,
    };

    private OnTabCheckedChangeListener onTabCheckedChangeListener;

    public TabBarExpenseAdd(Context context) {
        super(context);
        init(context);
    }

    public TabBarExpenseAdd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabBarExpenseAdd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tabbar_expense_add, this, true);
        //TabBarのcheckedChangeリスナ
        RadioGroup rg = findViewById(R.id.radioGroup);
        // onTabBarCheckedChange is declared below this method, but field initializers run before
        // the constructor body calls init, so the field is already set when it is registered here.
        rg.setOnCheckedChangeListener(onTabBarCheckedChange);
        for (int i = 0; i < radioButtonIds.length; i++) {
            RadioButton rb = findViewById(radioButtonIds[i]);
            rb.setText(radioButtonLabelIds[i]);
        }
    }

    /**
     * Reports only a checked id that matches a button. An id of -1, which RadioGroup passes when
     * the check is cleared, matches nothing and is ignored.
     */
    private RadioGroup.OnCheckedChangeListener onTabBarCheckedChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            //選択されたタブを通知
            for (int i = 0; i < radioButtonIds.length; i++) {
                if (checkedId == radioButtonIds[i]) {
                    if (onTabCheckedChangeListener != null) {
                        // Index 0 becomes tab 1 (TAB_GENERAL) and index 1 becomes tab 2
                        // (TAB_TRANSPORT).
                        onTabCheckedChangeListener.onTabCheckedChange(i + 1);
                    }
                }
            }
        }
    };

    public void setOnTabCheckedChangeListener(OnTabCheckedChangeListener onTabCheckedChangeListener) {
        this.onTabCheckedChangeListener = onTabCheckedChangeListener;
    }

    public interface OnTabCheckedChangeListener {
        void onTabCheckedChange(int tabId);
    }
}
