/*
 * Lets the user pick an expense category from an expandable list and hands the choice back to the
 * caller as an activity result. onCreate reads group names, keys and icon types from the intent
 * extras, then sorts the serialized home-list categories into per-icon-type child lists. When
 * suggestions are supplied, initView first shows them as a flat list with a trailing "other" row;
 * tapping that row swaps the shared ListAdapter over to the full grouped list. Tapping a
 * suggestion or a child row returns its key, name, viewId, tax flag and icon type, then finishes
 * the activity.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.AnalyzeImageResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.utils.IconUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;

public class CategorySelectActivity extends BaseActivity {

    /**
     * Intent引数
     */
    private final static String ARG_KEY_VIEW_ID = "viewId";
    private ArrayList<String> stringList = null;
    private ExpandableListView exListView;
    private ListAdapter adapter;
    /**
     * Stays -1 when the extra is absent, and is copied back into every result so the caller can
     * tell which of its views opened this screen.
     */
    private int viewId = -1;

    /**
     * keyList and iconTypes are replaced by the intent's lists in onCreate; rateList is never
     * filled here, so in full-list mode the rate badge branch in getGroupView is skipped.
     */
    ArrayList<Integer> keyList = new ArrayList<>();
    ArrayList<Integer> iconTypes = new ArrayList<>();
    ArrayList<Double> rateList = new ArrayList<>();


    private ArrayList<String> categoryStringList = new ArrayList<>();
    private ArrayList<Integer> categoryKeyList = new ArrayList();
    private ArrayList<Integer> categoryPostToConsumptionTaxList = new ArrayList();
    private ArrayList<Integer> categoryIconList = new ArrayList();
    /**
     * A non-null value switches initView into suggestion mode.
     */
    ArrayList<AnalyzeImageResponseDto.CategorySuggest> suggests = null;

    /**
     * Four parallel nested lists: the outer index is the position in iconTypes, and the inner
     * lists hold the categories with that icon type, in response order.
     */
    List<List<String>> categoryNameSetList = new ArrayList<>();
    List<List<Integer>> categoryIdSetList = new ArrayList<>();
    List<List<Integer>> categoryTaxsetList = new ArrayList<>();
    List<List<Double>> categoryRateSetList = new ArrayList<>();

    /**
     * Becomes true once the "other" row is tapped; after that, group clicks no longer return a
     * result, so groups expand and collapse normally.
     */
    boolean suggestsOtherFlg = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            stringList = bundle.getStringArrayList("stringList");
            keyList = bundle.getIntegerArrayList("keyList");
            iconTypes =  bundle.getIntegerArrayList("iconTypes");
            viewId = bundle.getInt(ARG_KEY_VIEW_ID, -1);
            GetHomeListResponseDto getHomeList = (GetHomeListResponseDto)bundle.getSerializable("getHomeList");
            if(getHomeList!=null&&getHomeList.categories!=null) {
                // Scans every category once per icon type. Example: iconTypes [1, 2] and
                // categories with icon types 1, 2, 1 give group 0 the first and third categories
                // and group 1 the second.
                for(int i =0 ; i < iconTypes.size() ; i++){
                    List<String> categoryStringList = new ArrayList<>();
                    List<Integer> categoryKeyList = new ArrayList();
                    List<Integer> categoryPostToConsumptionTaxList = new ArrayList();
                    List<Double> categoryRateList = new ArrayList();

                    for (int j = 0 ; j < getHomeList.categories.size() ; j++) {
                        if (getHomeList.categories.get(j).iconType == iconTypes.get(i)) {
                            categoryStringList.add(getHomeList.categories.get(j).name);
                            categoryKeyList.add(getHomeList.categories.get(j).id);
                            categoryPostToConsumptionTaxList.add(getHomeList.categories.get(j).postToConsumptionTax);
                            categoryRateList.add(getHomeList.categories.get(j).rate);
                        }
                    }
                    categoryNameSetList.add(categoryStringList);
                    categoryIdSetList.add(categoryKeyList);
                    categoryTaxsetList.add(categoryPostToConsumptionTaxList);
                    categoryRateSetList.add(categoryRateList);
                }
            }
            for(int i =0 ; i < iconTypes.size() ; i++){
                Integer iconTypeInteger = iconTypes.get(i);
            }
            // Suggestions are read only when the key is present, so their absence leaves the
            // screen in full-list mode.
            if( bundle.containsKey("suggests")) {
                suggests = (ArrayList<AnalyzeImageResponseDto.CategorySuggest>) bundle.getSerializable("suggests");
            }
        }

        // initView runs before the toolbar setup; the toolbar is always given null here, so it
        // falls back to the resource title.
        initView();

        initToolBar(null);
    }

    /**
     * Toolbarの初期化処理
     * @param title
     */
    private void initToolBar(String title) {
        //アクションバーのホームアイコンを有効化する
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //ホームアイコンを有効化する
        getSupportActionBar().setHomeButtonEnabled(true);
        // An empty or null title falls back to the default string resource.
        if(!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.title)).setText(title);
        }else{
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.L10097));
        }
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
    }


    /**
     * カテゴリ一覧の初期化処理
     */
    private void initView() {
        exListView = findViewById(R.id.select_list);
        // Suggestion mode builds flat parallel lists from the suggestions, in their given order,
        // and adds an "other" row at the end.
        if(suggests != null) {
            final ArrayList<String> suggestCategoryString = new ArrayList<String>();

            ArrayList<Integer> suggestKeyList = new ArrayList<>();
            ArrayList<Integer> suggestIconTypes = new ArrayList<>();
            ArrayList<Integer> suggestPostToConsumptionTaxList = new ArrayList();
            ArrayList<Double> suggestRateList = new ArrayList<>();

            for (AnalyzeImageResponseDto.CategorySuggest suggest : suggests) {
                suggestKeyList.add(suggest.id);
                suggestCategoryString.add(suggest.name);
                suggestIconTypes.add(suggest.iconType);
                suggestPostToConsumptionTaxList.add(suggest.postToConsumptionTax);
                suggestRateList.add(suggest.rate);
            }

            //その他を追加する
            suggestKeyList.add(-1);
            // The "other" row gets key -1, icon type 99 and tax 0 but no rate entry, so
            // suggestRateList is one shorter; this works because getGroupView hides the rate for
            // icon type 99, and the click listener handles 99 before it reads a rate.
            suggestCategoryString.add(getString(R.string.L10095));
            suggestIconTypes.add(99);
            suggestPostToConsumptionTaxList.add(0);


            // "flg1" gives every group zero children; the grouped child lists are passed in only
            // so they are already present when setData switches modes.
            adapter = new ListAdapter(this, suggestCategoryString, suggestIconTypes, suggestKeyList, categoryNameSetList, categoryIdSetList, categoryTaxsetList, suggestRateList, suggestPostToConsumptionTaxList, "flg1");
            exListView.setAdapter(adapter);
            exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Lists are read from the adapter attached at click time because setData may
                    // have replaced them since the listener was created.
                    ListAdapter adapter = (ListAdapter)parent.getExpandableListAdapter();
                    Integer groupIconType = adapter.iconTypes.get(groupPosition);
                    String groupName = adapter.stringList.get(groupPosition);
                    Integer groupKey = adapter.keyList.get(groupPosition);
                    // After the switch to the full list the tax list is null, so 9 is used; before
                    // the switch the suggestion's own tax flag is used.
                    Integer groupTax = ((adapter.suggestTaxList == null) ? 9 : adapter.suggestTaxList.get(groupPosition));
                    // Icon type 99 marks the "other" row: the activity's rate view is hidden, the
                    // adapter switches to the full grouped data in "flg2" mode, and returning true
                    // consumes the click so the group does not expand.
                    if(groupIconType ==99){
                        suggestsOtherFlg = true;
                        ((TextView) findViewById(R.id.rate)).setVisibility(View.GONE);
                        CategorySelectActivity.this.adapter.setData(stringList, iconTypes, keyList, categoryNameSetList, categoryIdSetList, categoryTaxsetList, rateList, null, "flg2");
                        CategorySelectActivity.this.adapter.notifyDataSetChanged();
                        return true;
                    }else if(groupIconType != 99 && !suggestsOtherFlg) {
                        // The rate index matches the suggestion position; the "other" row never
                        // reaches this line.
                        Double groupRate = adapter.rateList.get(groupPosition);
                        Intent intent = new Intent();
                        intent.putExtra("iconType", groupIconType);
                        intent.putExtra("resultKey", groupKey);
                        intent.putExtra("resultString", groupName);
                        intent.putExtra("viewId", viewId);
                        intent.putExtra("rate", groupRate);
                        intent.putExtra("ConsumptionTax", groupTax);
                        LogUtil.log().d("viewId:" + viewId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    return false;
                }
            });


        }else {

            // With no suggestions the full grouped list is shown at once, and groups can expand
            // into their children.
            adapter = new ListAdapter(this, stringList, iconTypes, keyList, categoryNameSetList, categoryIdSetList, categoryTaxsetList, rateList, null, "flg2");
            exListView.setAdapter(adapter);
        }

        // Registered in both modes; children exist only under "flg2", so this fires only for the
        // full list, whether it was shown at start or after the switch.
        exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ListAdapter adapter = (ListAdapter) parent.getExpandableListAdapter();
                // The name, key and tax come from the nested lists at [group][child], and the icon
                // type from the parent group, because children carry no icon type of their own.
                String childName = adapter.categoryList.get(groupPosition).get(childPosition);
                Integer childKey = adapter.idList.get(groupPosition).get(childPosition);
                Integer childTax = adapter.taxList.get(groupPosition).get(childPosition);
                Integer groupIconType = adapter.iconTypes.get(groupPosition);
                Intent intent = new Intent();
                intent.putExtra("resultKey", childKey);
                intent.putExtra("resultString", childName);
                intent.putExtra("viewId", viewId);
                intent.putExtra("ConsumptionTax", childTax);
                intent.putExtra("iconType", groupIconType);
                LogUtil.log().d("viewId:" + viewId);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
        });
    }

    /**
     * codeが-1ならアダプタを再設定し、それ以外は選択結果を返して画面を閉じる
     */
    protected void setResult(int code, String name) {
        // A code of -1 re-attaches the current adapter, which rebuilds the list; any other code
        // returns only the key, name and viewId, with no tax flag or icon type, and closes the
        // screen.
        if (code == -1){
            exListView.setAdapter(adapter);
        } else {
            Intent intent = new Intent();
            intent.putExtra("resultKey", code);
            intent.putExtra("resultString", name);
            intent.putExtra(CategorySelectActivity.ARG_KEY_VIEW_ID, viewId);
            LogUtil.log().d("viewId:" + viewId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Holds parallel lists indexed by group position, plus child lists indexed as [group][child];
     * flg selects the mode: "flg1" gives flat groups with rate badges, and "flg2" gives expandable
     * groups with arrow icons.
     */
    class ListAdapter extends BaseExpandableListAdapter {
        Context context;
        List<String> stringList;
        List<Integer> iconTypes;
        List<Integer> keyList;
        String flg;
        List<List<String>> categoryList;
        List<List<Integer>> idList;
        List<List<Integer>> taxList;
        List<Double> rateList;
        List<Integer> suggestTaxList;

        ListAdapter(Context context, List<String> stringList, List<Integer> iconTypes, List<Integer> keyList, List<List<String>> categoryList, List<List<Integer>> idList, List<List<Integer>> taxList, List<Double> _rateList, List<Integer> _suggestTaxList,  String flg) {
            this.context = context;
            this.stringList = stringList;
            this.iconTypes = iconTypes;
            this.keyList = keyList;
            this.flg = flg;
            this.categoryList = categoryList;
            this.idList = idList;
            this.taxList = taxList;
            this.rateList = _rateList;
            this.suggestTaxList = _suggestTaxList;
        }

        /**
         * Swaps the list references in place without copying them; the caller must call
         * notifyDataSetChanged afterwards for the list to redraw.
         */
        public void setData(List<String> stringList, List<Integer> iconTypes, List<Integer> keyList, List<List<String>> categoryList, List<List<Integer>> idList, List<List<Integer>> taxList, List<Double> _rateList, List<Integer> _suggestTaxList,  String flg) {
            this.stringList = stringList;
            this.iconTypes = iconTypes;
            this.keyList = keyList;
            this.flg = flg;
            this.categoryList = categoryList;
            this.idList = idList;
            this.taxList = taxList;
            this.rateList = _rateList;
         this.suggestTaxList = _suggestTaxList;
        }


        @Override
        public int getGroupCount() {
            return stringList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // In flat suggestion mode no group has children, so getChildView is never asked for
            // rows.
            if(flg == "flg1"){
                return 0;
            }else {
                return categoryList.get(groupPosition).size();
            }
        }

        /**
         * The group and child objects and their ids are not used; the click listeners read the
         * adapter's lists directly by position instead.
         */
        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if(convertView == null ){
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_item_category_group, parent, false);
            }
            TextView name = (TextView)convertView.findViewById(R.id.name);
            TextView code = (TextView)convertView.findViewById(R.id.code);
            TextView rate = (TextView)convertView.findViewById(R.id.rate);

            // Only "flg2" hides the rate and shows an open or close arrow that matches the
            // expansion state; "flg1" leaves the arrow as the layout inflates it.
            if(isExpanded && flg == "flg2"){
                rate.setVisibility(View.GONE);
                ImageView iv = convertView.findViewById(R.id.deploy_icon);
                iv.setImageResource(R.drawable.ic_navigate_close);
            }else if(flg == "flg2"){
                rate.setVisibility(View.GONE);
                ImageView iv = convertView.findViewById(R.id.deploy_icon);
                iv.setImageResource(R.drawable.ic_navigate_open);
            }


            name.setText(stringList.get(groupPosition));
            // The "other" row has no rate entry, so its badge is hidden here before any rate
            // lookup.
            if(iconTypes.get(groupPosition) ==99){
                rate.setVisibility(View.GONE);
            }else {
                // The rate maps to four bands: below 0.25 shows 0%, below 0.5 shows 25%, below 1.0
                // shows 50%, and 1.0 or more shows 100%. For example, 0.49 shows 25% and 0.5 shows
                // 50%.
                if (rateList.size() != 0) {
                    double ratePer = rateList.get(groupPosition);
                    if (ratePer < 0.25) {
                        rate.setText(R.string.ocr_0percent);
                        rate.setTextColor(ContextCompat.getColor(context, R.color.colorRate000));
                    } else if (ratePer < 0.5) {
                        rate.setText(R.string.ocr_25percent);
                        rate.setTextColor(ContextCompat.getColor(context, R.color.colorRate025));
                    } else if (ratePer < 1.00) {
                        rate.setText(R.string.ocr_50percent);
                        rate.setTextColor(ContextCompat.getColor(context, R.color.colorRate050));
                    } else {
                        rate.setText(R.string.ocr_100percent);
                        rate.setTextColor(ContextCompat.getColor(context, R.color.colorRate100));
                    }
                }
            }

            ImageView icon = (ImageView)convertView.findViewById(R.id.icon);

            // The key is written into a view that is always hidden, so it is kept in the row but
            // never shown.
            if(keyList != null) {
                code.setText(String.valueOf(keyList.get(groupPosition)));
            }
            code.setVisibility(View.GONE);

            if(iconTypes != null) {
                int resourceId = 0;
                int iconTypeInteger = iconTypes.get(groupPosition);
                // A resource id of 0 means no icon for that type, and in that case the icon view
                // is left as it was.
                resourceId = IconUtil.getDefaultCategoryIconType(iconTypeInteger);
                if (resourceId != 0) {
                    icon.setImageDrawable(context.getDrawable(resourceId));
                    icon.setVisibility(View.VISIBLE);
                }
            }else{
                icon.setVisibility(View.GONE);
            }


            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Child rows are built only in "flg2" mode; in "flg1" getChildrenCount returns 0, so
            // this method is not reached.
            if(flg == "flg2") {
                if (convertView == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.list_item_category, parent, false);
                }
                TextView name = (TextView) convertView.findViewById(R.id.name);
                TextView code = (TextView) convertView.findViewById(R.id.code);
                TextView postToConsumptionTaxList = (TextView) convertView.findViewById(R.id.postToConsumptionTaxList);

                name.setText(categoryList.get(groupPosition).get(childPosition));
                code.setText(String.valueOf(idList.get(groupPosition).get(childPosition)));
                // The tax flag is stored in the row but hidden, like the key.
                postToConsumptionTaxList.setText(String.valueOf(taxList.get(groupPosition).get(childPosition)));
                code.setVisibility(View.GONE);
                postToConsumptionTaxList.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * 次の画面に遷移しない際に自画面を閉じるイベント
     */
//オプションメニューのアイテムが選択された時に呼び出される
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes the screen without setting a result.
        int itemId = item.getItemId();
        //ナビゲーションボタンがタップされたら
        if (itemId == android.R.id.home) {

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    int getLayoutResId() {
        // Supplies the layout for BaseActivity to inflate.
        return R.layout.activity_category_select;
    }


}
