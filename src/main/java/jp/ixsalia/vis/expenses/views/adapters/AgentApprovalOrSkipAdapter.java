/*
 * Shows a list of name and code pairs taken from two parallel string lists, one row per index, and
 * reports taps back through OnAgentClick by row position. setData swaps both lists and redraws
 * every row. The row count follows the name list alone, so the code list needs at least as many
 * entries.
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

public class AgentApprovalOrSkipAdapter extends RecyclerView.Adapter<AgentApprovalOrSkipAdapter.AgentViewHolder> {

    /**
     * These lists run in parallel: index i of stringList is the name and index i of codeList is
     * the code shown on row i.
     */
    private List<String> stringList, codeList;
    private Context mContext;
    private OnAgentClick click;

    public AgentApprovalOrSkipAdapter(Context context, OnAgentClick click, List<String> stringList, List<String> codeList) {
        this.mContext = context;
        this.click = click;
        this.stringList = stringList;
        this.codeList = codeList;
    }

    public void setData(List<String> stringList, List<String> codeList) {
        this.stringList = stringList;
        this.codeList = codeList;
        notifyDataSetChanged();
    }

    @Override
    public AgentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_code_search, parent, false);
        return new AgentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AgentViewHolder holder, int position) {

        // The lambda captures the position at bind time; after setData's notifyDataSetChanged
        // every row is rebound, so the reported index refers to the current lists.
        holder.itemView.setOnClickListener(view -> click.onAgentClick(position));

        holder.mTvName.setText(stringList.get(position));
        holder.mTvCode.setText(codeList.get(position));
    }


    @Override
    public int getItemCount() {
        return stringList.size();
    }

    class AgentViewHolder extends RecyclerView.ViewHolder {
        TextView mTvCode;
        TextView mTvName;

        AgentViewHolder(View itemView) {
            super(itemView);

            mTvCode = itemView.findViewById(R.id.masterCode);
            mTvName = itemView.findViewById(R.id.masterName);
        }
    }

    public interface OnAgentClick {
        void onAgentClick(int position);
    }
}
