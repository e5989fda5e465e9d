/*
 * Lists proxy users as rows of a name and a code, taken from two parallel lists. The caller gets
 * the tapped position through OnProxyUserClick and looks up the user in its own lists. setData
 * replaces both lists together and redraws.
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

public class ProxyUserAdapter extends RecyclerView.Adapter<ProxyUserAdapter.ProxyUserViewHolder> {
    private Context mContext;
    private OnProxyUserClick click;
    /**
     * Names by position; codeList must have an entry at every index of this list, because
     * onBindViewHolder reads both with the same position.
     */
    private List<String> stringList;
    private List<String> codeList;

    public ProxyUserAdapter(Context context, OnProxyUserClick click, List<String> stringList, List<String> codeList) {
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
    public ProxyUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_code_search, parent, false);
        return new ProxyUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProxyUserViewHolder holder, int position) {

        holder.itemView.setOnClickListener(view -> {
            // The position captured at bind time is reported, so it is correct until the data
            // changes and the row is bound again.
            click.onProxyUserClick(position);
        });
        holder.mTvName.setText(stringList.get(position));
        holder.mTvCode.setText(codeList.get(position));

    }

    @Override
    public int getItemCount() {
        // The row count comes from the names list only; a shorter code list fails when the extra
        // rows are bound.
        return stringList.size();
    }

    public interface OnProxyUserClick {
        void onProxyUserClick(int position);
    }

    class ProxyUserViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        TextView mTvCode;
        ProxyUserViewHolder(View view) {
            super(view);
            mTvCode = view.findViewById(R.id.masterCode);
            mTvName = view.findViewById(R.id.masterName);
        }
    }


}
