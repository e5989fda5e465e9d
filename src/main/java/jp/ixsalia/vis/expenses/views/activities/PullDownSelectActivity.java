/*
 * Shows the strings passed in the "items" extra as a tappable list and returns the tapped string
 * to the caller. The title and viewId also come from extras; viewId is passed back unchanged
 * alongside the chosen string, and a tap closes the screen at once.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.views.adapters.PullDownAdapter;

public class PullDownSelectActivity extends BaseActivity implements PullDownAdapter.OnPullDownClick {
    public static final String RESULT_STRING = "resultString";
    private int viewId = -1;
    private RecyclerView mRvPullDown;
    private PullDownAdapter mAdapter;
    private ArrayList<String> mDispList = new ArrayList<>();
    private ArrayList<String> mListPullDown = new ArrayList<>();
    private EditText edtSearch;

    @Override
    int getLayoutResId() {
        return R.layout.activity_pulldown_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String titleName = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            titleName = extras.getString("title", "");
            // The "items" extra must hold a String[]; it is copied into a new ArrayList, which,
            // unlike the fixed-size Arrays.asList view, can be modified.
            List<String> items = Arrays.asList((String[]) getIntent().getExtras().getSerializable("items"));
            mListPullDown = new ArrayList<String>(items);
            viewId = extras.getInt("viewId", -1);
        }

        initToolBar(titleName);
        // mDispList becomes the same list object as mListPullDown, not a copy, so the two fields
        // refer to one list.
        mDispList = mListPullDown;
        initView();
    }

    private void initToolBar(String titleName) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // A null or empty title, including the case where no extras were passed, falls back to the
        // app name.
        if (!TextUtils.isEmpty(titleName))
            ((TextView) findViewById(R.id.title)).setText(titleName);
        else
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.app_name));

        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
    }

    private void initView() {
        mRvPullDown = (RecyclerView) findViewById(R.id.select_list);
        mAdapter = new PullDownAdapter(this, this, mDispList);
        mRvPullDown.setAdapter(mAdapter);
        mRvPullDown.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Returns the string under RESULT_STRING with RESULT_OK and the unchanged viewId, which is -1
     * if the caller gave none, then closes.
     */
    protected void setResult(String str){
        Intent intent = new Intent();
        intent.putExtra(RESULT_STRING, str);
        intent.putExtra("viewId", viewId);
        LogUtil.log().d("viewId:"+viewId);
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Leaving through home finishes without setResult, which the caller receives as
        // RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPullDownClick(int position){
        setResult(mDispList.get(position));
    }
}
