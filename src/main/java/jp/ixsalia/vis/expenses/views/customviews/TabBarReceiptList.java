/*
 * Inflates a two-button radio tab bar, labels the buttons from string resources, and on every
 * check change recolours the buttons and reports the checked tab as a 1-based number. TAB_DRAFT is
 * the first button, R.id.tab_not_created, and TAB_ALL is the second, R.id.tab_created. The label
 * array, the id array and the reported number all use the same index, so they must stay in this
 * order. The tabId map turns a tab number back into the button view id.
 */
package jp.ixsalia.vis.expenses.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import jp.ixsalia.vis.expenses.R;

/**
 * 領収書一覧画面用タブUI
 */
public class TabBarReceiptList extends RelativeLayout {
    public static final int TAB_DRAFT = 1;
    public static final int TAB_ALL = 2;

    /**
     * For example, tabId.get(TAB_ALL) gives R.id.tab_created, which a caller can pass to
     * RadioGroup.check.
     */
    public static final Map<Integer, Integer> tabId = new HashMap<Integer, Integer>() {
        {
            put(TAB_DRAFT, R.id.tab_not_created);
            put(TAB_ALL, R.id.tab_created);
        }
    };


    //ラベル
    private int[] radioButtonLabelIds = {R.string.L20804, R.string.L20805};
    //Id
    private int[] radioButtonIds = {
            R.id.tab_not_created,
            R.id.tab_created,
    };

    /**
     * Optional; while it is null, a check change only recolours the buttons.
     */
    private OnTabCheckedChangeListener onTabCheckedChangeListener;

    private RadioGroup.OnCheckedChangeListener onTabBarCheckedChange = new RadioGroup.OnCheckedChangeListener() {
        // The listener is called before the checked button's colour is set. Every other button
        // gets the unselected colour. Checking R.id.tab_not_created matches index 0, so the
        // listener receives 1, which equals TAB_DRAFT.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            //文字色
            int selectedTextColor = ContextCompat.getColor(getContext(), R.color.whiteText);
            int unSelectedTextColor = ContextCompat.getColor(getContext(), R.color.tabbar_unselect);
            //文字色切り替え
            for (int i = 0; i < radioButtonIds.length; i++) {
                RadioButton rb = findViewById(radioButtonIds[i]);
                if (checkedId == radioButtonIds[i]) {
                    if (onTabCheckedChangeListener != null) {
                        onTabCheckedChangeListener.onTabCheckedChange(i + 1);
                    }
                    rb.setTextColor(selectedTextColor);
                } else {
                    rb.setTextColor(unSelectedTextColor);
                }
            }
        }
    };

    public TabBarReceiptList(Context context) {
        super(context);
        init(context);
    }

    public TabBarReceiptList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabBarReceiptList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The inflated children attach to this view, so they must exist before the lookups that
        // follow.
        LayoutInflater.from(context).inflate(R.layout.tabbar_receipt_list, this, true);
        //TabBarのcheckedChangeリスナー
        RadioGroup rg = findViewById(R.id.radioGroup);
        // Until the first check change, the buttons keep the text colours the layout gives them,
        // because colours are only applied in the listener.
        rg.setOnCheckedChangeListener(onTabBarCheckedChange);
        for (int i = 0; i < radioButtonIds.length; i++) {
            RadioButton rb = findViewById(radioButtonIds[i]);
            rb.setText(radioButtonLabelIds[i]);
        }

    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnTabCheckedChangeListener(OnTabCheckedChangeListener onTabCheckedChangeListener) {
        this.onTabCheckedChangeListener = onTabCheckedChangeListener;
    }

    public interface OnTabCheckedChangeListener {
        void onTabCheckedChange(int tabId);
    }
}
