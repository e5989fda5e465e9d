/*
 * Builds the rows of a settings expandable list. Group headers show a title with an optional start
 * icon. Each child is drawn by its row type as a sub-heading, a comment or a switch row. Each new
 * view stores a holder in its tag, and the bind methods cast that tag back using the same row-type
 * test, so each kind's layout and holder must stay paired. Toggling a switch writes the new state
 * into that child's item and reports its group and child position to the delegate.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.setting.SettingChild;
import jp.ixsalia.vis.expenses.setting.SettingGroup;

public class SettingExpandableAdapter extends BindableExpandableAdapter<SettingGroup, SettingChild> {

    /**
     * Receives switch changes; when it is null, toggling a switch neither updates the item nor
     * reports anything.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private ISwichItem delegate;

    /**
     * Callback for switch rows, given the group position, the child position and the new checked
     * state.
     */
    public interface ISwichItem {
        void switchedItem(int group, int item,boolean check);
    }

    private static class ViewGroupHolder {
        private TextView label1;
        private ImageView indicator;

        ViewGroupHolder(View view) {
            label1 = (TextView) view.findViewById(R.id.group_row_text);
        }
    }
    /**
     * Shared by sub-heading and comment rows, so both of their layouts must contain
     * group_row_text.
     */
    private static class ViewChildGroupHolder {
        private TextView label;

        ViewChildGroupHolder(View view) {
            label = (TextView) view.findViewById(R.id.group_row_text);
        }
    }
    private static class ViewChildHolder {
        CheckedTextView label;
        Switch aSwitch;

        ViewChildHolder(View view) {
            label = (CheckedTextView) view.findViewById(R.id.child_row_text);
            aSwitch = (Switch) view.findViewById(R.id.checkbox);
        }

    }

    public SettingExpandableAdapter(Context context, List<SettingGroup> groupItems, List<List<SettingChild>> childItems,ISwichItem delegate) {
        super(context, groupItems, childItems);
        this.delegate = delegate;
    }

    @Override
    public View newGroupView(LayoutInflater inflater, int groupPosition, ViewGroup parent, boolean isExpanded) {
        View view = inflater.inflate(R.layout.setting_expandable_listview_childgroup, parent, false);
        ViewGroupHolder viewHolder = new ViewGroupHolder(view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindGroupView(SettingGroup groupItem, int groupPosition, View convertView, boolean isExpanded) {
        ViewGroupHolder viewHolder = (ViewGroupHolder) convertView.getTag();

        viewHolder.label1.setText(groupItem.title);
        // A value of 0 means no icon, so the row's compound drawable is cleared.
        if (groupItem.drawableStart != 0)
            viewHolder.label1.setCompoundDrawablesRelativeWithIntrinsicBounds(groupItem.drawableStart,0,0,0);
        else
            viewHolder.label1.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
    }

    @Override
    public View newChildView(LayoutInflater inflater, int groupPosition, int childPosition, ViewGroup parent, boolean isLastChild, SettingChild childItem) {
        // The switch listener below captures this object and writes the new state into it.
        SettingChild setting = (SettingChild) getChild(groupPosition, childPosition);
        View view = null;
        // Group and comment rows share a holder type but use different layouts; any other row type
        // becomes a switch row.
        if (childItem.settingRowType == Enums.SettingRowType.group) {
            view = inflater.inflate(R.layout.setting_expandable_listview_group, parent, false);
            ViewChildGroupHolder viewHolder = new ViewChildGroupHolder(view);
            view.setTag(viewHolder);
        } else if (childItem.settingRowType == Enums.SettingRowType.comment) {
            view = inflater.inflate(R.layout.setting_expandable_listview_comment, parent, false);
            ViewChildGroupHolder viewHolder = new ViewChildGroupHolder(view);
            view.setTag(viewHolder);
        } else {
            view = inflater.inflate(R.layout.setting_expandable_listview_childrow, parent, false);
            ViewChildHolder viewHolder = new ViewChildHolder(view);
            // The initial state is set before the listener is attached, so it does not reach the
            // delegate. The switch state, tag and listener are set only here, when the view is
            // created; bindChildView updates only the label.
            viewHolder.aSwitch.setChecked(setting.check);
            view.setTag(viewHolder);

            // Encodes the position as group#child. For example, group 2 child 5 gives "2#5", which
            // the listener splits back into 2 and 5.
            viewHolder.aSwitch.setTag(groupPosition + "#" + childPosition);
            viewHolder.aSwitch.setOnCheckedChangeListener((buttonView, check) -> {
                // A tag that does not parse as two integers is logged and the change is not
                // reported, though setting.check has already been updated.
                try {

                    if (delegate != null) {
                        setting.check = check;
                        String[] gi = buttonView.getTag().toString().split("#");
                        int g = Integer.valueOf(gi[0]);
                        int i = Integer.valueOf(gi[1]);
                        delegate.switchedItem(g, i, check);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            });
        }
        return view;
    }

    @Override
    public void bindChildView(SettingChild childItem, int groupPosition, int childPosition, View convertView, boolean isLastChild) {
        // Must branch on the same row type as newChildView so the tag casts to the holder created
        // there.
        if (childItem.settingRowType == Enums.SettingRowType.group) {
            ViewChildGroupHolder viewHolder = (ViewChildGroupHolder) convertView.getTag();
            viewHolder.label.setText(childItem.title);
        } else if (childItem.settingRowType == Enums.SettingRowType.comment) {
            ViewChildGroupHolder viewHolder = (ViewChildGroupHolder) convertView.getTag();
            viewHolder.label.setText(childItem.title);
        } else {
            ViewChildHolder viewHolder = (ViewChildHolder) convertView.getTag();
            viewHolder.label.setText(childItem.title);
            // Mirrors the item's stored state on the label's check mark; the switch itself is not
            // updated here.
            viewHolder.label.setChecked(childItem.check);

        }
    }
}
