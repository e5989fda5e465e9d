/*
 * Renders menu rows from HashMaps holding an "id" (a Long), an "icon" drawable resource and a
 * "text" string. Each getView inflates a new row, fills icon and text, then reads notification
 * counts from the "notificationCounts" SharedPreferences. The menu id decides which count switches
 * on the row's notification mark and whether the open or close arrow shows. setmMenuList swaps the
 * list without notifying, so the caller must call notifyDataSetChanged to redraw.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.ixsalia.vis.expenses.R;

/**
 * メニューリスト用アダプタ
 */
public class MenuListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Each map's "id" must be a Long, since getItemId and getView cast it through long; an Integer
     * there throws ClassCastException.
     */
    private ArrayList<HashMap> mMenuList;

    /**
     * コンストラクタ.
     *
     * @param context     コンテキスト
     * @param arrayList   リストの中身
     */
    public MenuListAdapter(Context context, ArrayList<HashMap> arrayList) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
        mMenuList = arrayList;
        mContext = context;
    }

    /**
     * Replaces the list reference only; rows stay as drawn until notifyDataSetChanged is called.
     */
    public void setmMenuList(ArrayList<HashMap> mMenuList) {
        this.mMenuList = mMenuList;
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) mMenuList.get(position).get("id");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // レイアウトファイル menu_list_item.xml を viewに設定
        View view = mLayoutInflater.inflate(R.layout.menu_list_item, parent, false);

        // アイコンへのイメージ設定
        ImageView imageView = (ImageView) view.findViewById(R.id.menu_list_item_icon);
        // "icon" must hold an Integer drawable resource id for this cast.
        imageView.setImageResource((int) mMenuList.get(position).get("icon"));

        // 各項目へのテキスト設定
        TextView textView = (TextView) view.findViewById(R.id.menu_list_item_text);
        textView.setText((String) mMenuList.get(position).get("text"));

        // タグにポジションを設定
        view.setTag(position);
        // Counts are reread on every getView, so rows match the latest saved values whenever the
        // list redraws; a missing key counts as 0.
        SharedPreferences sp = mContext.getSharedPreferences("notificationCounts", Context.MODE_PRIVATE);
        int expensesCount = sp.getInt("expensesListNotificationCounts", 0);
        int applicationCount = sp.getInt("applicationListNotificationCounts", 0);
        int approvalCount = sp.getInt("approvalListNotificationCounts", 0);
        int approvalPendingCount = sp.getInt("approvalPendingListNotificationCounts", 0);
        int dataConnectCount = sp.getInt("dataConnectListNotificationCounts", 0);
        // メニューIDに応じて通知マークと開閉矢印の表示を切り替える
        switch ((int) (long) mMenuList.get(position).get("id")) {
            // Ids 100 and 112 share the expenses count with 110.
            case 100:
            case 112:
                if (expensesCount > 0) {
                    View v = view.findViewById(R.id.menu_list_item_notification);
                    v.setVisibility(View.VISIBLE);
                }
                break;
            case 101:
            case 122:
                if (applicationCount > 0) {
                    View v = view.findViewById(R.id.menu_list_item_notification);
                    v.setVisibility(View.VISIBLE);
                }
                break;
            case 102:
                if (approvalCount > 0) {
                    View v = view.findViewById(R.id.menu_list_item_notification);
                    v.setVisibility(View.VISIBLE);
                }
                break;
            case 110:
                if (expensesCount > 0) {
                    View v = view.findViewById(R.id.menu_list_item_notification);
                    v.setVisibility(View.VISIBLE);
                }
                // v and v1 are declared here but belong to the whole switch block, so the later
                // cases assign them without redeclaring.
                View v = view.findViewById(R.id.menu_list_open_arrow);
                v.setVisibility(View.VISIBLE);
                View v1 = view.findViewById(R.id.menu_list_close_arrow);
                v1.setVisibility(View.GONE);
                break;
            case 111:
            case 121:
            case 131:
                v = view.findViewById(R.id.menu_list_open_arrow);
                v.setVisibility(View.GONE);
                v1 = view.findViewById(R.id.menu_list_close_arrow);
                v1.setVisibility(View.VISIBLE);
                View v2 = view.findViewById(R.id.menu_list_item_notification);
                v2.setVisibility(View.GONE);
                break;
            case 120:
                if (applicationCount > 0) {
                    View v3 = view.findViewById(R.id.menu_list_item_notification);
                    v3.setVisibility(View.VISIBLE);
                }
                v = view.findViewById(R.id.menu_list_open_arrow);
                v.setVisibility(View.VISIBLE);
                v1 = view.findViewById(R.id.menu_list_close_arrow);
                v1.setVisibility(View.GONE);
                break;
            case 130:
                // Ids 130 and 132 both use the approval-pending count, not approvalCount.
                if (approvalPendingCount > 0) {
                    View v4 = view.findViewById(R.id.menu_list_item_notification);
                    v4.setVisibility(View.VISIBLE);
                }
                v = view.findViewById(R.id.menu_list_open_arrow);
                v.setVisibility(View.VISIBLE);
                v1 = view.findViewById(R.id.menu_list_close_arrow);
                v1.setVisibility(View.GONE);
                break;
            case 132:
                if (approvalPendingCount > 0) {
                    View v5 = view.findViewById(R.id.menu_list_item_notification);
                    v5.setVisibility(View.VISIBLE);
                }
                break;
            case 150:
                // Only id 150 reads dataConnectCount.
                if (dataConnectCount > 0) {
                    View v6 = view.findViewById(R.id.menu_list_item_notification);
                    v6.setVisibility(View.VISIBLE);
                }
                break;
        }


        return view;
    }
}
