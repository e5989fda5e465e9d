/*
 * Shows pairs of names and codes from two parallel lists as tappable RecyclerView rows and reports
 * the tapped position through OnHojyoKamokuClick. The row count follows the name list, so the code
 * list must be at least as long. setData replaces both lists at once and redraws.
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

public class HojyoKamokuAdapter extends RecyclerView.Adapter<HojyoKamokuAdapter.HojyoKamokuViewHolder> {
    private OnHojyoKamokuClick click;
    private List<String> stringList;
    private Context mContext;
    private List<String> codeList;
    public HojyoKamokuAdapter(Context context, OnHojyoKamokuClick click, List<String> stringList, List<String> codeList) {
        this.mContext = context;
        this.click = click;
        this.stringList = stringList;
        this.codeList = codeList;
    }

    /**
     * Both lists are replaced together so each name stays at the same position as its code.
     */
    public void setData(List<String> stringList, List<String> codeList) {
        this.stringList = stringList;
        this.codeList = codeList;
        notifyDataSetChanged();
    }

    @Override
    public HojyoKamokuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_select, parent, false);
        return new HojyoKamokuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HojyoKamokuViewHolder holder, final int position) {
        // The click listener captures the bound position, so rows must be rebound after the lists
        // change; setData does this by redrawing.
        holder.itemView.setOnClickListener(view -> click.onHojyoKamokuClick(position));
        holder.mTvName.setText(stringList.get(position));
        holder.mTvCode.setText(codeList.get(position));
    }

    @Override
    public int getItemCount() {
        return stringList.size();
    }

    /**
     * The callback is invoked without a null check, so the constructor must receive a non-null
     * listener.
     */
    public interface OnHojyoKamokuClick {
        void onHojyoKamokuClick(int position);
    }

    /**
     * Looks up the code and name views once per inflated row.
     */
    class HojyoKamokuViewHolder extends RecyclerView.ViewHolder {
        TextView mTvCode, mTvName;

        HojyoKamokuViewHolder(View itemView) {
            super(itemView);
            mTvCode = itemView.findViewById(R.id.code);
            mTvName = itemView.findViewById(R.id.name);
        }
    }

}
