/*
 * Shows a plain list of strings for a pull-down choice and reports the tapped row's position
 * through OnPullDownClick. setData swaps the whole list and redraws every row. The adapter keeps
 * no selection; the caller maps the position back to its own list.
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

public class PullDownAdapter extends RecyclerView.Adapter<PullDownAdapter.PullDownViewHolder> {
    private Context mContext;
    private OnPullDownClick click;
    private List<String> stringList;

    public PullDownAdapter(Context context, OnPullDownClick click, List<String> stringList) {
        this.mContext = context;
        this.click = click;
        this.stringList = stringList;
    }

    public void setData(List<String> stringList) {
        this.stringList = stringList;
        notifyDataSetChanged();
    }

    @Override
    public PullDownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_pulldown, parent, false);
        return new PullDownViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PullDownViewHolder holder, int position) {

        // The listener is set again on each bind, so a recycled row reports the position of the
        // item it now shows.
        holder.itemView.setOnClickListener(view -> click.onPullDownClick(position));
        holder.mTvName.setText(stringList.get(position));
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is read directly; an empty list shows no
        // rows.
        return stringList.size();
    }

    public interface OnPullDownClick {
        void onPullDownClick(int position);
    }

    class PullDownViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        PullDownViewHolder(View view) {
            super(view);
            mTvName = view.findViewById(R.id.name);
        }
    }

}
