/*
 * Feeds an ExpandableListView with approval steps. Each group is a map holding a step name and a
 * display name under the keys STEP_NAME and DISPLAY_NAME, and the child list at the same index
 * holds maps with the same keys. Group headers show an open or close indicator only when the group
 * has children, and while expanded they strip a count suffix from the display name. Ids are plain
 * positions and children are not selectable, so rows only display data.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.ixsalia.vis.expenses.R;

public class ApprovalExpandableAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;
    private List<Map<String, String>> mGroupData = null;
    /**
     * Indexed in step with mGroupData: mChildData.get(g) is the child list of group g, so it needs
     * an entry for every group, even an empty one.
     */
    private List<List<Map<String, String>>> mChildData = null;
    private Context context;
    /**
     * Keys read from both group and child maps to fill the step-name and display-name views.
     */
    final String APPROVAL_STEP_NAME = "STEP_NAME";
    final String DISPLAY_NAME = "DISPLAY_NAME";

    public ApprovalExpandableAdapter(Context context, List<Map<String, String>> groupData, List<List<Map<String, String>>> childData) {
        this.context = context;
        this.mGroupData = groupData;
        this.mChildData = childData;
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = null;

        TextView groupTV;
        TextView dispTV;

        // If we weren't given a view, inflate one
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.view_approval_step_group, parent, false);
        } else {
            v = convertView;
        }

        // Put the step name in the TextView
        groupTV = v.findViewById(R.id.approvalStepName);
        groupTV.setText(mGroupData.get(groupPosition).get(APPROVAL_STEP_NAME));

        dispTV = v.findViewById(R.id.displayName);

        // Expanded headers with children drop the count suffix; matches needs the whole string to
        // fit the pattern. For example, "A他2名" matches the first pattern and every 他-digits-名 run
        // is removed, so it shows "A". Collapsed or childless headers show the text unchanged.
        if (isExpanded && getChildrenCount(groupPosition) != 0) {
            String str = mGroupData.get(groupPosition).get(DISPLAY_NAME);
            Log.d("", "");
            if (str.matches(".*他*名")) {
                dispTV.setText(str.replaceAll("他[0-9]+名", ""));
            } else if (str.matches(".*他*部門")) {
                dispTV.setText(str.replaceAll("他[0-9]+部門", ""));
            } else {
                dispTV.setText(str);
            }
        } else {
            dispTV.setText(mGroupData.get(groupPosition).get(DISPLAY_NAME));
        }

        // アイコンのセット
        ImageView indicator = (ImageView) v.findViewById(R.id.explist_indicator);
        // Childless groups hide the indicator but keep its space (INVISIBLE); otherwise the close
        // icon shows while the group is expanded and the open icon while it is collapsed.
        if (indicator != null) {
            if (getChildrenCount(groupPosition) == 0) {
                indicator.setVisibility(View.INVISIBLE);
            } else {
                indicator.setVisibility(View.VISIBLE);

                int resId = isExpanded ? R.drawable.ic_navigate_close : R.drawable.ic_navigate_open;
                indicator.setImageResource(resId);
            }
        }

        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View v;
        TextView stepTV;
        TextView nameTV;

        // Guard for a group without children, which returns no view.
        if (getChildrenCount(groupPosition) == 0) {
            return null;
        }

        // If we weren't given a view, inflate one
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.view_approval_step_child, parent, false);
        } else {
            v = convertView;
        }

        stepTV = v.findViewById(R.id.approvalStepName);
        nameTV = v.findViewById(R.id.displayName);

        // Put the step name in the TextView
        stepTV.setText(mChildData.get(groupPosition).get(childPosition).get(APPROVAL_STEP_NAME));

        // Put the display name in the TextView
        nameTV.setText(mChildData.get(groupPosition).get(childPosition).get(DISPLAY_NAME));

        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected or clicked.
        return false;
    }
}
