/*
 * A CardView whose content is the view_expenses_card layout. Every constructor inflates that
 * layout and attaches it as this card's child, so the card works the same whether built in XML or
 * in code.
 */
package jp.ixsalia.vis.expenses.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import jp.ixsalia.vis.expenses.R;

public class ExpensesCardView extends CardView {

    public ExpensesCardView(Context context) {
        super(context);
        init(context);
    }

    public ExpensesCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpensesCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing true attaches the inflated views to this card instead of returning them
        // detached.
        inflater.inflate(R.layout.view_expenses_card, this, true);
    }
}
