/*
 * Binds a list of expense records into swipeable RecyclerView rows. Each row shows the subject,
 * payment date, yen-formatted amount, an origin icon and two extra text labels. The caller passes
 * in the list, may replace it with setListData, and registers an OnItemClickListener to hear row
 * taps and remove taps as positions. The public apply flag is read on every bind and hides the
 * remove control when true. Each row keeps its bound position in the item view tag, and the click
 * lambdas read that tag at click time.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;

import view.beetech.com.swipelayout.SwipeLayout;

public class ExpensesListApplicationAddAdapter extends RecyclerView.Adapter<ExpensesListApplicationAddAdapter.ApplicationViewHolder> {
    private ArrayList<GetExpenseListResponseDto.Expense> mList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    /**
     * When true, rows bound from now on hide the remove control; rows already on screen change
     * only after a rebind.
     */
    public boolean apply = false;

    public ExpensesListApplicationAddAdapter(Context ctx, ArrayList<GetExpenseListResponseDto.Expense> list) {
        this.mList = list;
        this.mContext = ctx;
    }

    /**
     * Returns the adapter's own list object, so any change made through it shows only after a
     * notify call.
     */
    public ArrayList<GetExpenseListResponseDto.Expense> getListData() {
        return mList;
    }

    /**
     * Swaps in the caller's list reference and redraws every row.
     */
    public void setListData(ArrayList<GetExpenseListResponseDto.Expense> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public ApplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_added_expense, parent, false);
        return new ApplicationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ApplicationViewHolder holder, int position) {
        GetExpenseListResponseDto.Expense item = mList.get(position);
        // Holds the position at bind time; both listeners below parse it back with
        // Integer.valueOf, so a row rebound elsewhere reports its new position.
        holder.itemView.setTag(position);
        String date = item.paymentDate;
        holder.list_item_content.setText(item.subject);
        holder.list_item_date.setText(date);
        // A recycled row may have been left swiped open, so every bind snaps it shut.
        holder.swipeLayout.close(true);
        holder.list_item_amount.setText(CmnUtil.getMoneyFormatYen(item.paymentAmount));
        // The checkbox from the shared row layout is always hidden in this list.
        holder.list_item_checkbox.setVisibility(View.GONE);
        holder.list_item_original_save.setText(item.originalSaveName);
        holder.list_item_taxable_type.setText(item.taxableTypeName);
        setIcon(item.expenseOrigin, holder.icon_createby);
        if (apply) {
            holder.layoutRemove.setVisibility(View.GONE);
        } else {
            holder.layoutRemove.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every bind and do nothing until setOnItemClickListener has
        // been called.
        holder.layoutRemove.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClickRemoveItem(Integer.valueOf(holder.itemView.getTag().toString()));
            }
        });
        holder.relaView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(Integer.valueOf(holder.itemView.getTag().toString()));
            }
        });
    }

    /**
     * Maps the origin code string to one of four icons. Codes 0 to 3 set the image and show the
     * icon's parent. Any other value, including text that fails to parse (printed, then treated as
     * -1), hides the parent, which must be a LinearLayout. For example "2" shows
     * svg_icon_railalert, while "x" hides the icon area.
     */
    private void setIcon(String type, ImageView imageView) {// type: 0=支払、1=定期代、2=出張乗車券、3=交通系IC
        Drawable drawable = null;
        int type_int;
        try {
            type_int = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            type_int = -1;
        }
        if (type_int == 0) {//支払
            drawable = ContextCompat.getDrawable(mContext, R.drawable.svg_icon_doc);
        } else if (type_int == 1) {//定期代
            drawable = ContextCompat.getDrawable(mContext, R.drawable.svg_icon_rail);
        } else if (type_int == 2) {//出張乗車券
            drawable = ContextCompat.getDrawable(mContext, R.drawable.svg_icon_railalert);
        } else if (type_int == 3) {//交通系IC
            drawable = ContextCompat.getDrawable(mContext, R.drawable.svg_icon_iccard);
        } else {
            LinearLayout ll = (LinearLayout) imageView.getParent();
            ll.setVisibility(View.GONE);
            return;
        }
        ((View) imageView.getParent()).setVisibility(View.VISIBLE);
        imageView.setImageDrawable(drawable);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding only sets values on cached
     * fields.
     */
    public class ApplicationViewHolder extends RecyclerView.ViewHolder {
        CheckBox list_item_checkbox;
        TextView list_item_content;
        TextView list_item_date;
        TextView list_item_amount;
        View layoutRemove;
        SwipeLayout swipeLayout;
        View relaView;
        TextView list_item_original_save;
        ImageView icon_createby;
        TextView list_item_taxable_type;

        public ApplicationViewHolder(View itemView) {
            super(itemView);
            list_item_checkbox = itemView.findViewById(R.id.list_item_checkbox);
            list_item_content = itemView.findViewById(R.id.list_item_content);
            list_item_date = itemView.findViewById(R.id.list_item_date);
            list_item_amount = itemView.findViewById(R.id.list_item_amount);
            layoutRemove = itemView.findViewById(R.id.flick_button_application_remove);
            swipeLayout = itemView.findViewById(R.id.swipe);
            relaView = itemView.findViewById(R.id.expense_list_item);
            list_item_original_save = itemView.findViewById(R.id.list_item_original_save);
            list_item_taxable_type = itemView.findViewById(R.id.list_item_taxable_type);
            icon_createby = itemView.findViewById(R.id.icon_createby);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {

        void onChecked(boolean hasChecked, ArrayList listID);

        /**
         * Called with the tag-derived position when the row body is tapped.
         */
        void onItemClick(int position);

        /**
         * Called with the tag-derived position when the row's remove control is tapped.
         */
        void onClickRemoveItem(int position);
    }
}
