/*
 * Inflates a two-button radio tab bar, labels the buttons from string resources, and on every
 * check change recolours the buttons and reports the checked tab as a 1-based number. One array
 * index ties the label array, the id array, the recolour loop and the reported number together.
 * The two arrays and the TAB_ constants must therefore stay in the same order. The tabId map goes
 * the other way, from a tab number to its button's view id.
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
 * 承認_ルート選択画面用タブUI
 */
public class TabBarApprovalRoute extends RelativeLayout {
    public static final int TAB_GENERAL = 1;//一般ルート
    public static final int TAB_TRANSPORT = 2;//交通費ルート

    /**
     * Lookup from a TAB_ constant to the button view id, for example TAB_TRANSPORT to
     * R.id.tab_transport, so a caller can check a tab by its number.
     */
    public static final Map<Integer, Integer> tabId = new HashMap<Integer, Integer>() {
        {
            put(TAB_GENERAL, R.id.tab_general);
            put(TAB_TRANSPORT, R.id.tab_transport);
        }
    };

    //ラベル
    private int[] radioButtonLabelIds = {R.string.L40001, R.string.L40002};
    //Id
    private int[] radioButtonIds = {
            R.id.tab_general,
            R.id.tab_transport,
    };

    /**
     * Optional; while it is null, a check change still recolours the buttons but reports nothing.
     */
    private OnTabCheckedChangeListener onTabCheckedChangeListener;

    private RadioGroup.OnCheckedChangeListener onTabBarCheckedChange = new RadioGroup.OnCheckedChangeListener() {
        // Scans every button and gives the checked one the selected colour and all others the
        // unselected colour. For example, checking R.id.tab_transport matches index 1, so the
        // listener receives 2, which equals TAB_TRANSPORT. An id that matches no button recolours
        // every button as unselected and reports nothing.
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

    public TabBarApprovalRoute(Context context) {
        super(context);
        init(context);
    }

    public TabBarApprovalRoute(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabBarApprovalRoute(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the layout's children become children of this view, and the
        // findViewById calls below can only find them after this line.
        LayoutInflater.from(context).inflate(R.layout.tabbar_approval_route, this, true);
        //TabBarのcheckedChangeリスナー
        RadioGroup rg = findViewById(R.id.radioGroup);
        // Colours are set only inside this listener, so until the first check change the buttons
        // keep the colours the layout gives them.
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

    /**
     * tabId is the 1-based position of the checked button, matching TAB_GENERAL or TAB_TRANSPORT.
     */
    public interface OnTabCheckedChangeListener {
        void onTabCheckedChange(int tabId);
    }
}
