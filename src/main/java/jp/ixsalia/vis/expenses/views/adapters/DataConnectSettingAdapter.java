/*
 * Drives a two-group expandable settings list: group 0 holds tracker accounts from trackerItems,
 * and group 1 holds IC cards from icItems. Each header row has an add action wired to
 * OnHeaderClickListener. Each IC child row has a switch showing the card's cooperation flag. All
 * switches share one checked-change listener and carry their child position as a tag, so the
 * handler can find the card. setIcItems replaces the card array and redraws; a null array shows a
 * single no-data row.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.setting.ICItem;
import jp.ixsalia.vis.expenses.setting.TrackerItem;

public class DataConnectSettingAdapter extends BaseExpandableListAdapter {

    /**
     * May be null; getChildrenCount and getChildView both treat null as one placeholder row.
     */
    private ICItem[] icItems;
    /**
     * The list is held by reference, and its size sets the child count of the tracker group.
     */
    ArrayList<TrackerItem> trackerItems;
    OnHeaderClickListener onClickListener;
    CompoundButton.OnCheckedChangeListener listener;

    public ICItem[] getIcItems() {
        return icItems;
    }

    public void setIcItems(ICItem[] icItems) {
        this.icItems = icItems;
        notifyDataSetChanged();
    }

    public DataConnectSettingAdapter(ICItem[] items, final ArrayList<TrackerItem> trackerItems, CompoundButton.OnCheckedChangeListener listener, OnHeaderClickListener onClickListener) {
        this.icItems = items;
        this.listener = listener;
        this.onClickListener = onClickListener;
        this.trackerItems = trackerItems;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups have no backing objects, and group and child ids are all 0; views are built from
        // positions alone.
        return null;
    }

    @Override
    public int getGroupCount() {
        // The count is fixed: position 0 is the tracker group, and any other position is the IC
        // group.
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Header rows are inflated fresh on each call, and convertView is not reused.
        View rowView = null;

        if (groupPosition == 0) {
            rowView = View.inflate(parent.getContext(), R.layout.account_tracker_header, null);
            rowView.findViewById(R.id.tvAddTracker).findViewById(R.id.tvAddTracker).setOnClickListener(v -> {
                onClickListener.onTrackerClick();
            });
        } else {
            rowView = View.inflate(parent.getContext(), R.layout.ic_header, null);
            rowView.findViewById(R.id.tvAddIC).setOnClickListener(v -> {
                onClickListener.onIcClick();
            });
        }

        return rowView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return trackerItems.get(childPosition);
        } else {
            return icItems[childPosition];
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            return trackerItems.size();
        } else {
            // A null array still yields one child, so the no-data row can be shown.
            return icItems != null ? icItems.length : 1;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View rowView = null;
        // While icItems is null, every IC child gets the no-data row.
        if (groupPosition != 0 && icItems == null) {
            rowView = View.inflate(parent.getContext(), R.layout.card_reader_no_data, null);
        } else {
            if (groupPosition == 0) {
                // Tracker rows are inflated without binding any tracker data.
                rowView = View.inflate(parent.getContext(), R.layout.account_tracker_child_item, null);
            } else {
                final ICItem item = (ICItem) getChild(groupPosition, childPosition);
                rowView = View.inflate(parent.getContext(), R.layout.ic_child_item, null);
                ((TextView) rowView.findViewById(R.id.tvTitle)).setText(item.getCardName());
                Switch sw = rowView.findViewById(R.id.swCheck);
                // The tag is the card's index in icItems, which the shared listener needs, because
                // it receives only the switch.
                sw.setTag(childPosition);
                // The stored flag is set before the listener is attached, so showing it on this
                // new row fires no callback.
                sw.setChecked(item.getCooperationFlg());
                sw.setOnCheckedChangeListener(listener);
            }
        }

        return rowView;
    }

    public interface OnHeaderClickListener {
        void onTrackerClick();
        void onIcClick();
    }
}
