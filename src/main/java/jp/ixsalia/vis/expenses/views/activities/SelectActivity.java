/*
 * Shows a single-choice list built from intent extras and returns the tapped entry's key and text
 * to the caller. onCreate reads the extras, fills in default keys when they are missing, then
 * initView builds a SelectAdapter from either the suggestion list or the plain string list. A tap
 * calls the int/String setResult overload. Key -1 swaps the adapter to the full string list and
 * keeps the screen open; any other key finishes with RESULT_OK, the key, the text and viewId.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.AnalyzeImageResponseDto;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.views.adapters.SelectAdapter;

public class SelectActivity extends BaseActivity {
    private ListView mListView;
    private SelectAdapter mSelectAdapter;

    @Override
    int getLayoutResId() {
        return R.layout.activity_select;
    }

    /**
     * Stays -1 when the extra is absent, and is copied unchanged into the result intent.
     */
    private int viewId = -1;

    private ArrayList<String> stringList = null;
    ArrayList<Integer> keyList = new ArrayList<>();
    ArrayList<Integer> iconTypes = new ArrayList<>();

    ArrayList<AnalyzeImageResponseDto.CategorySuggest> suggests = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = null;
        int selected = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title", "");
            stringList = bundle.getStringArrayList("stringList") ;
            keyList = bundle.getIntegerArrayList("keyList");
            iconTypes = bundle.getIntegerArrayList("iconTypes");
            selected = bundle.getInt("selected");
            viewId = bundle.getInt("viewId", -1);

            if (bundle.containsKey("suggests")) {
                suggests = (ArrayList<AnalyzeImageResponseDto.CategorySuggest>) bundle.getSerializable("suggests");
            }
        }

        initToolBar(title);

        // With no string list no adapter is set, so the list stays empty and taps have nothing to
        // report.
        if(stringList != null) {
            // Each string needs a key. A missing or shorter key list is replaced by positions, so
            // three strings get keys 0, 1 and 2; a longer list is kept as is.
            if (keyList == null || keyList.size() < stringList.size()) {
                keyList = new ArrayList<>();
                for (int i = 0; i < stringList.size(); i++) {
                    keyList.add(i);
                }
            }

            initView(selected);
        }
    }

    private void initToolBar(String title) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.title)).setText(title);
        } else {
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.app_name));
        }


        Toolbar toolBar = findViewById(R.id.toolbar);
        toolBar.setNavigationIcon(R.drawable.ic_back_ios_blue);
    }

    private void initView(int selected) {

        mListView = findViewById(R.id.select_list);

        if (suggests != null) {

            ArrayList<String> categoryNames = new ArrayList<>();
            ArrayList<Integer> categoryIds = new ArrayList<>();
            ArrayList<Integer> iconTypeList = new ArrayList<>();
            for (AnalyzeImageResponseDto.CategorySuggest suggest : suggests) {
                categoryIds.add(suggest.id);
                categoryNames.add(suggest.name);
                iconTypeList.add(suggest.iconType);
            }

            // This extra row, with key -1 and icon type -1, is what later swaps in the full list.
            // Two suggestions give three rows, and the last one is keyed -1.
            categoryIds.add(-1);
            categoryNames.add("その他のカテゴリを表示する");
            iconTypeList.add(-1);

            mSelectAdapter = new SelectAdapter(this,R.layout.list_item_select, categoryNames, selected, categoryIds, iconTypeList);

            mListView.setAdapter(mSelectAdapter);

        } else {

            mSelectAdapter = new SelectAdapter(this,R.layout.list_item_select, stringList, selected, keyList, iconTypes);

            mListView.setAdapter(mSelectAdapter);
        }

        // 選択された項目を取得する
        mListView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Position i is looked up in the adapter's current keys and strings, so after setData
            // swaps lists the same lookup returns full-list entries.
            setResult(mSelectAdapter.getKeys().get(i), mSelectAdapter.getCurrents().get(i));

        });

    }

    /**
     * Key -1 only refills the adapter from the lists read in onCreate and passes null as the third
     * argument; every other key ends the screen.
     */
    protected void setResult(int resultKey, String resultString){

        if(resultKey == -1){

            mSelectAdapter.setData(stringList, keyList, null, iconTypes);

        } else {
            Intent intent = new Intent();
            intent.putExtra("resultKey", resultKey);
            intent.putExtra("resultString", resultString);
            intent.putExtra("viewId", viewId);

            LogUtil.log().d("viewId:" + viewId);

            // Passing an Intent resolves to Activity.setResult(int, Intent), not to the int/String
            // overload above.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {	// アクションバーアイコンタップ時のリスナー
        switch (item.getItemId()) {
            case android.R.id.home:	// ホームアイコン（アプリアイコン）タップ時
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
