/*
 * Lists departments as name-and-code rows in a RecyclerView, taking names and codes as two
 * parallel lists matched by index. Tapping a row reports its position through OnDepartmentClick,
 * and the caller maps that position back to its own data. setData replaces both lists together and
 * redraws every row.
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

public class DepartmentAdapter extends RecyclerView.Adapter<DepartmentAdapter.DepartmentViewHolder> {

    private Context mContext;
    private OnDepartmentClick click;
    /**
     * Sets the row count, so codeList must be at least as long, or binding throws
     * IndexOutOfBoundsException.
     */
    private List<String> stringList;
    private List<String> codeList;

    public DepartmentAdapter(Context context,
                             OnDepartmentClick click,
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
    public DepartmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_code_search, parent,false);

        return new DepartmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DepartmentViewHolder holder, final int position) {

        // The position is fixed when the row is bound; setData redraws all rows, so each row gets
        // its position again.
        holder.itemView.setOnClickListener(view -> click.onDepartmentClick(position));
        holder.mTvName.setText(stringList.get(position));
        holder.mTvCode.setText(codeList.get(position));
    }

    @Override
    public int getItemCount() {

        return stringList.size();
    }

    class DepartmentViewHolder extends RecyclerView.ViewHolder {

        TextView mTvName;
        TextView mTvCode;

        DepartmentViewHolder(final View itemView) {
            super(itemView);
            // Both views come from the shared code-search row layout.
            mTvCode = itemView.findViewById(R.id.masterCode);
            mTvName = itemView.findViewById(R.id.masterName);
        }
    }

    public interface OnDepartmentClick {

        void onDepartmentClick(final int position);
    }
}
