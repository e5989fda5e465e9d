/*
 * Lets the user pick one department from a searchable list and returns the pick to the launching
 * screen as an activity result. onCreate sets up the toolbar and an empty list, asks
 * MasterDataUseCase for every department, and forwards each edit of the search box to
 * searchDepartment. Responses arrive as GetDepartmentEvent on the main thread, where the handlers
 * refill two index-aligned lists of names and codes and pass them to the adapter. A row tap or the
 * toolbar's right button ends the screen through setResult, which also echoes viewId.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetDepartmentResponseDto;
import jp.ixsalia.vis.expenses.events.GetDepartmentEvent;
import jp.ixsalia.vis.expenses.usecases.MasterDataUseCase;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.views.adapters.DepartmentAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeptSelectActivity
        extends BaseActivity
        implements DepartmentAdapter.OnDepartmentClick {

    final public static String RESULT_STRING = "resultString";
    final public static String RESULT_KEY = "resultKey";
    /**
     * Returned unchanged in every result; stays -1 when the intent carries no viewId extra.
     */
    private int viewId = -1;
    private ArrayList<String> stringList = null;
    ArrayList<String> keyList = new ArrayList<>();
    
    private EditText edtSearch;

    private DepartmentAdapter mAdapter;
    private RecyclerView mRvDepartment;

    private MasterDataUseCase masterDataUseCase = new MasterDataUseCase();

    private ArrayList<GetDepartmentResponseDto.Department> mListDepartment = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when there are no extras and "" when the extras lack a title; initToolBar treats
        // both as empty and shows the app name instead.
        String title = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title", "");
            viewId = bundle.getInt("viewId",-1);
        }

        initToolBar(title);

        // The field starts null, so a fresh create always builds both lists here before initView
        // hands them to the adapter.
        if (stringList == null) {
            stringList = new ArrayList<String>();
            keyList = new ArrayList<>();
        }
        initView();
        // Starts the full load; the rows are filled later in onGetDepartmentEvent.
        masterDataUseCase.getDepartmentList();

        edtSearch = findViewById(R.id.edtSearch);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends the whole current text on each change, so typing "ab" searches for "a" and
                // then for "ab".
                masterDataUseCase.searchDepartment(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initToolBar(String title) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (!TextUtils.isEmpty(title)) {
            ((TextView)findViewById(R.id.title)).setText(title);
        } else {
            ((TextView)findViewById(R.id.title)).setText(getString(R.string.app_name));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
        TextView rightButton = (TextView) toolbar.findViewById(R.id.rightTextButton);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.item_select_view_clear_btn);

        // Returns an empty key and name with RESULT_OK, so the caller gets a blank choice rather
        // than a cancel.
        rightButton.setOnClickListener(v -> setResult("", ""));
    }

    private void initView() {
        mRvDepartment = findViewById(R.id.select_list);

        mAdapter = new DepartmentAdapter(this, this, stringList, keyList);
        mRvDepartment.setAdapter(mAdapter);
        mRvDepartment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Packs key, name and viewId into the result intent and finishes the screen.
     */
    protected void setResult(String key, String name) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY, key);
        intent.putExtra(RESULT_STRING, name);
        intent.putExtra("viewId", viewId);
        LogUtil.log().d("viewId:" + viewId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // No result is set, so the caller sees Android's default RESULT_CANCELED.
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onGetDepartmentEvent(GetDepartmentEvent event) {
        if (event.responseDto != null) {
            // The lists are cleared and rebuilt, not appended to, so the rows show only the latest
            // response; a null responseDto leaves them as they are.
            mListDepartment = event.responseDto.data;
            stringList.clear();
            keyList.clear();
            for (int i = 0; i < mListDepartment.size(); i++) {
                stringList.add(i, mListDepartment.get(i).name);
            }
            // Bounded by stringList, which was just filled from the same data list, so code i
            // pairs with name i.
            for (int i = 0; i < stringList.size(); i++) {
                keyList.add(String.valueOf(event.responseDto.data.get(i).code));
            }
            mAdapter.setData(stringList, keyList);
        }
    }

    /**
     * Subscribes to the same event type as onGetDepartmentEvent and applies it the same way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onSearchDepartmentEvent(GetDepartmentEvent event) {
        if (event.responseDto != null) {
            mListDepartment = event.responseDto.data;
            stringList.clear();
            keyList.clear();
            for (int i = 0; i < mListDepartment.size(); i++) {
                stringList.add(i, mListDepartment.get(i).name);
            }
            for (int i = 0; i < stringList.size(); i++) {
                keyList.add(String.valueOf(event.responseDto.data.get(i).code));
            }
            mAdapter.setData(stringList, keyList);
        }
    }

    @Override
    public void onDepartmentClick(int position) {
        // Indexes the lists as last filled, e.g. position 2 returns the third department's code
        // and name.
        setResult(keyList.get(position), stringList.get(position));
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_dept_select;
    }
}
