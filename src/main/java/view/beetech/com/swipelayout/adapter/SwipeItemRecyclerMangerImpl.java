/*
 * Keeps the open adapter positions in a set that is separate from the row views, because
 * RecyclerView reuses one view for many positions. bind gives each view a single PositionListener
 * and records the position the view now shows. The listener's swipe callbacks keep the set in
 * step, while openItem and closeItem change both the set and any tracked view bound to a matching
 * position. In Single mode, openItem and onOpen clear the set before adding to it.
 */
package view.beetech.com.swipelayout.adapter;

import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import view.beetech.com.swipelayout.SwipeLayout;
import view.beetech.com.swipelayout.interfaces.SwipeAdapterInterface;
import view.beetech.com.swipelayout.interfaces.SwipeItemMangerInterface;
import view.beetech.com.swipelayout.util.Attributes;

/**
 * Keeps the open state of the swipe rows of a RecyclerView by adapter position. A bound row view
 * is put back in the state of the position it now shows, and in Single mode opening one row closes
 * the others.
 */
public class SwipeItemRecyclerMangerImpl implements SwipeItemMangerInterface {
    private final SwipeAdapterInterface swipeAdapter;
    /**
     * Defaults to Single. setMode changes the mode without touching positions that are already
     * open.
     */
    private Attributes.Mode mode = Attributes.Mode.Single;
    private final Set<Integer> openPositions = new HashSet<>();
    /**
     * Keyed by view. Each bound row view gets one listener, which is reused on later binds, and
     * the entry stays until removeShownLayouts is called.
     */
    private final Map<SwipeLayout, PositionListener> shownLayouts = new HashMap<>();

    public SwipeItemRecyclerMangerImpl(SwipeAdapterInterface swipeAdapter) {
        this.swipeAdapter = swipeAdapter;
    }

    /**
     * Ties the swipe row inside itemView (id getSwipeLayoutResourceId(position)) to the position.
     */
    public void bind(View itemView, int position) {
        SwipeLayout swipeLayout = itemView.findViewById(swipeAdapter.getSwipeLayoutResourceId(position));
        // A view seen before already carries a listener; adding a second one would make every
        // swipe update the set twice.
        PositionListener listener = shownLayouts.get(swipeLayout);
        if (listener == null) {
            listener = new PositionListener();
            swipeLayout.addSwipeListener(listener);
            shownLayouts.put(swipeLayout, listener);
        }
        // Points the reused listener at the new position, so its later callbacks update the entry
        // for what the view now shows.
        listener.position = position;
        if (openPositions.contains(position)) {
            // Restores the stored state directly when the view is bound, instead of going through
            // openItem or closeItem.
            swipeLayout.open(false, false);
        } else {
            swipeLayout.close(false, false);
        }
    }

    @Override
    public void openItem(int position) {
        if (mode == Attributes.Mode.Single) {
            // Example in Single mode: with {4} open, openItem(7) leaves {7}, and the loop below
            // closes any shown view still bound to 4.
            openPositions.clear();
        }
        openPositions.add(position);
        for (Map.Entry<SwipeLayout, PositionListener> entry : shownLayouts.entrySet()) {
            // Only tracked views are touched. A position not on screen just stays in the set and
            // is applied at its next bind.
            if (entry.getValue().position == position) {
                entry.getKey().open();
            } else if (mode == Attributes.Mode.Single) {
                entry.getKey().close();
            }
        }
    }

    @Override
    public void closeItem(int position) {
        // Because the set holds Integers, remove(position) autoboxes and removes the value, not an
        // index.
        openPositions.remove(position);
        for (Map.Entry<SwipeLayout, PositionListener> entry : shownLayouts.entrySet()) {
            if (entry.getValue().position == position) {
                entry.getKey().close();
            }
        }
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        // Detaches the listener so that a dropped view no longer changes openPositions. A layout
        // that was never bound is ignored.
        PositionListener listener = shownLayouts.remove(layout);
        if (listener != null) {
            layout.removeSwipeListener(listener);
        }
    }

    @Override
    public List<Integer> getOpenItems() {
        // Returns a copy in the set's unordered iteration order; changing the copy does not affect
        // this manager.
        return new ArrayList<>(openPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> layouts = new ArrayList<>();
        for (SwipeLayout layout : shownLayouts.keySet()) {
            // Reads each view's own status, so the result can differ from getOpenItems while a
            // swipe is still moving.
            if (layout.getOpenStatus() == SwipeLayout.Status.Open) {
                layouts.add(layout);
            }
        }
        return layouts;
    }

    @Override
    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout layout : shownLayouts.keySet()) {
            layout.close();
        }
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        // Closes views only. openPositions changes through those views' listener callbacks, not
        // here.
        for (SwipeLayout shown : shownLayouts.keySet()) {
            if (shown != layout) {
                shown.close();
            }
        }
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    @Override
    public Attributes.Mode getMode() {
        return mode;
    }

    @Override
    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    /**
     * Follows the swipes of one row view; position is the adapter position it was last bound to.
     */
    private class PositionListener extends SimpleSwipeListener {
        /**
         * Zero until bind sets it.
         */
        int position;

        @Override
        public void onStartOpen(com.daimajia.swipe.SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                // Closing the others as soon as this row starts to open keeps two rows from
                // showing as open together in Single mode.
                closeAllExcept((SwipeLayout) layout);
            }
        }

        @Override
        public void onOpen(com.daimajia.swipe.SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                // In Single mode this leaves only the newly opened position in the set.
                openPositions.clear();
            }
            openPositions.add(position);
        }

        @Override
        public void onClose(com.daimajia.swipe.SwipeLayout layout) {
            openPositions.remove(position);
        }
    }
}
