/*
 * Renders RadioItem entries as a list of radio buttons and reports clicks by position through
 * OnRadioClick. The checked state on screen is read from each item's getChecked on every bind. The
 * adapter never changes that state itself. To move the selection, the caller updates the items and
 * then calls setData or a notify method.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.views.classes.RadioItem;

public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.RadioViewHolder> {
    private Context mContext;
    private OnRadioClick click;
    private List<RadioItem> radioItems;

    public RadioAdapter(Context context, OnRadioClick click, List<RadioItem> radioItems) {
        this.mContext = context;
        this.click = click;
        this.radioItems = radioItems;
    }

    public void setData(List<RadioItem> radioItems) {
        this.radioItems = radioItems;
        notifyDataSetChanged();
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_radio ,parent ,false);
        return new RadioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RadioViewHolder holder, int position) {
        // The click is set on the radio button, not the row, so only taps on the button reach the
        // callback.
        holder.mRadio.setOnClickListener(view -> click.onRadioClick(position));
        holder.mRadio.setText(radioItems.get(position).getDispName());
        // The checked state is reset from the item on each bind, so a recycled button does not
        // keep the state of the item it showed before.
        holder.mRadio.setChecked(radioItems.get(position).getChecked());
    }

    @Override
    public int getItemCount() {
        return radioItems.size();
    }

    public interface OnRadioClick {
        void onRadioClick(int position);
    }

    class RadioViewHolder extends RecyclerView.ViewHolder {
        RadioButton mRadio;
        RadioViewHolder(View view) {
            super(view);
            mRadio = view.findViewById(R.id.radio);
        }
    }
}
