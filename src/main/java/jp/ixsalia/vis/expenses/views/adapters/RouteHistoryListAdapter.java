/*
 * Lists past routes in a RecyclerView, one row per result, showing the place and the via list.
 * Each bind attaches a click listener that reports the row's adapter position to the registered
 * OnItemClickListener.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.RouteHistoryResponseDto;

public class RouteHistoryListAdapter extends RecyclerView.Adapter<RouteHistoryListAdapter.RouteHistoryViewModel> {
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    /**
     * Held by reference and never copied, so changes the owner makes to this list appear after a
     * notify call.
     */
    ArrayList<RouteHistoryResponseDto.Result> mList;

    public RouteHistoryListAdapter(Context context, ArrayList<RouteHistoryResponseDto.Result> list) {
        mList = list;
        mContext = context;
    }

    @NonNull
    @Override
    public RouteHistoryViewModel onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_route_history, parent, false);
        return new RouteHistoryViewModel(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RouteHistoryViewModel holder, int position) {
        // The absolute adapter position is read at bind time and captured by the click listener
        // below, so a click reports the position the row had when it was last bound.
        int fixedPosition = holder.getAbsoluteAdapterPosition();
        RouteHistoryResponseDto.Result item = mList.get(fixedPosition);
        // Colon-separated stops become a readable chain, for example A:B:C shows as A -- B -- C;
        // viaList must be non-null.
        String viaList = item.viaList.replace(":", " -- ");
        holder.place.setText(item.place);
        holder.viaList.setText(viaList);

        // A new listener replaces the one from any earlier bind of this recycled holder, so each
        // click refers to the current item.
        holder.listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnItemClickListener must have been called before any row is clicked, as the
                // listener is used here without a null check.
                onItemClickListener.onItemClick(fixedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }


    class RouteHistoryViewModel extends RecyclerView.ViewHolder {

        private final TextView place;
        private final TextView viaList;
        private final View listItem;

        public RouteHistoryViewModel(@NonNull View itemView) {
            super(itemView);
            this.place = itemView.findViewById(R.id.view_item_place);
            this.viaList = itemView.findViewById(R.id.view_item_vialist);
            this.listItem = itemView.findViewById(R.id.list_item_route_history);
        }
    }
}
