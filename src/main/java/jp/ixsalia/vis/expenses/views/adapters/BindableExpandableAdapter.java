package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * An expandable list adapter over a list of groups and, per group, a list of children. Subclasses
 * create the row views (newGroupView / newChildView) and fill them (bindGroupView /
 * bindChildView).
 */
public abstract class BindableExpandableAdapter<G, C> extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final List<G> groupItems;
    private final List<List<C>> childItems;

    public BindableExpandableAdapter(Context context, List<G> groupItems, List<List<C>> childItems) {
        this.inflater = LayoutInflater.from(context);
        this.groupItems = groupItems;
        this.childItems = childItems;
    }

    public abstract View newGroupView(LayoutInflater inflater, int groupPosition, ViewGroup parent, boolean isExpanded);

    public abstract void bindGroupView(G groupItem, int groupPosition, View convertView, boolean isExpanded);

    public abstract View newChildView(LayoutInflater inflater, int groupPosition, int childPosition, ViewGroup parent, boolean isLastChild, C childItem);

    public abstract void bindChildView(C childItem, int groupPosition, int childPosition, View convertView, boolean isLastChild);

    @Override
    public int getGroupCount() {
        return groupItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childItems.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newGroupView(inflater, groupPosition, parent, isExpanded);
        }
        bindGroupView((G) getGroup(groupPosition), groupPosition, view, isExpanded);
        return view;
    }

    /**
     * A child row is made anew each time: newChildView picks its layout by the child and sets up
     * state (such as a switch) that bindChildView does not touch, so a recycled row would show
     * another child's layout or state.
     */
    @Override
    @SuppressWarnings("unchecked")
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        C childItem = (C) getChild(groupPosition, childPosition);
        View view = newChildView(inflater, groupPosition, childPosition, parent, isLastChild, childItem);
        bindChildView(childItem, groupPosition, childPosition, view, isLastChild);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
