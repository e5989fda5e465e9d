/*
 * Forwards every swipe query and command to one SwipeItemRecyclerMangerImpl built around this
 * adapter, so the open state lives in that manager rather than in the row views. Subclasses supply
 * getSwipeLayoutResourceId, through SwipeAdapterInterface, which the manager calls to find the
 * row. They must also call mItemManger.bind from onBindViewHolder, or the manager never learns
 * which view shows which position.
 */
package view.beetech.com.swipelayout.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import view.beetech.com.swipelayout.SwipeLayout;
import view.beetech.com.swipelayout.interfaces.SwipeAdapterInterface;
import view.beetech.com.swipelayout.interfaces.SwipeItemMangerInterface;
import view.beetech.com.swipelayout.util.Attributes;

/**
 * A RecyclerView adapter whose rows hold a SwipeLayout. Subclasses call mItemManger.bind(itemView,
 * position) in onBindViewHolder; the open/close calls go to that item manager.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements SwipeItemMangerInterface, SwipeAdapterInterface {

    /**
     * Created during field initialisation with this adapter, so it exists before the first bind.
     * The manager asks this adapter back for the swipe row's view id.
     */
    protected SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    @Override
    public void notifyDatasetChanged() {
        // Bridges the interface's spelling to RecyclerView's notifyDataSetChanged. Rows rebound
        // after it get their stored open state back through bind.
        notifyDataSetChanged();
    }

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    @Override
    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }

    @Override
    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }
}
