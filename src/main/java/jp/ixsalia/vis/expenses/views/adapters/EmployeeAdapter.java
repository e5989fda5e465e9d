/*
 * Lists employees as name-and-code rows in a RecyclerView, using two parallel lists matched by
 * index. A row tap sends its position to OnEmployeeClick, and the caller maps the position to its
 * own entries. setData swaps both lists at once and redraws every row.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.ixsalia.vis.expenses.R;

public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.EmployeeViewHolder> {

    private Context mContext;
    private OnEmployeeClick click;
    private List<String> stringList;
    /**
     * Must be at least as long as stringList, which sets the row count; otherwise binding throws
     * IndexOutOfBoundsException.
     */
    private List<String> codeList;

    public EmployeeAdapter(Context context,
                           OnEmployeeClick click,
                           final List<String> stringList,
                           final List<String> codeList) {
        this.mContext = context;
        this.click = click;
        this.stringList = stringList;
        this.codeList = codeList;
    }

    public void setData(final List<String> stringList, final List<String> codeList) {

        this.stringList = stringList;
        this.codeList = codeList;
        notifyDataSetChanged();
    }

    @Override
    public EmployeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_code_search, parent,false);

        return new EmployeeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EmployeeViewHolder holder, final int position) {

        // The position is captured when the row is bound, and a full redraw after setData binds
        // each row again with its new position.
        holder.itemView.setOnClickListener(view -> click.onEmployeeClick(position));
        holder.mTvName.setText(stringList.get(position));
        holder.mTvCode.setText(codeList.get(position));
    }

    @Override
    public int getItemCount() {

        return stringList.size();
    }

    class EmployeeViewHolder extends RecyclerView.ViewHolder {

        TextView mTvName;
        TextView mTvCode;

        EmployeeViewHolder(final View itemView) {
            super(itemView);
            // Both views come from the same code-search row layout used for departments.
            mTvCode = itemView.findViewById(R.id.masterCode);
            mTvName = itemView.findViewById(R.id.masterName);
        }
    }

    public interface OnEmployeeClick {

        void onEmployeeClick(final int position);
    }
}
