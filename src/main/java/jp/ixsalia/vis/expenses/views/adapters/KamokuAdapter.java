/*
 * Lists names with their codes from two parallel lists in a RecyclerView and passes the tapped
 * row's position to OnKamokuClick. The item count is the name list's size, so the code list needs
 * at least that many entries. Calling setData swaps both lists and redraws every row.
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

public class KamokuAdapter extends RecyclerView.Adapter<KamokuAdapter.KamokuViewHolder> {
    private OnKamokuClick click;
    private List<String> stringList;
    private Context mContext;
    private List<String> codeList;

    public KamokuAdapter(Context context, OnKamokuClick click, List<String> stringList, List<String> codeList) {
        this.mContext = context;
        this.click = click;
        this.stringList = stringList;
        this.codeList = codeList;
    }

    /**
     * Replaces both lists at once so that index i still pairs a name with its code.
     */
    public void setData(List<String> stringList, List<String> codeList) {
        this.stringList = stringList;
        this.codeList = codeList;
        notifyDataSetChanged();
    }

    @Override
    public KamokuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_select, parent, false);
        return new KamokuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final KamokuViewHolder holder, final int position) {
        // Uses the position captured at bind time, which stays correct because setData triggers a
        // full rebind.
        holder.itemView.setOnClickListener(view -> click.onKamokuClick(position));
        holder.mTvName.setText(stringList.get(position));
        holder.mTvCode.setText(codeList.get(position));
    }

    @Override
    public int getItemCount() {
        // Based on the name list only; a shorter code list fails when the extra rows are bound.
        return stringList.size();
    }

    /**
     * Called directly on each tap, so the listener passed to the constructor must not be null.
     */
    public interface OnKamokuClick {
        void onKamokuClick(int position);
    }

    /**
     * Keeps the code and name views of one inflated row so binding only sets text.
     */
    class KamokuViewHolder extends RecyclerView.ViewHolder {
        TextView mTvCode, mTvName;

        KamokuViewHolder(View itemView) {
            super(itemView);
            mTvCode = itemView.findViewById(R.id.code);
            mTvName = itemView.findViewById(R.id.name);
        }
    }

}
