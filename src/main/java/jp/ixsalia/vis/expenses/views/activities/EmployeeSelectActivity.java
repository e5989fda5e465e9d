/*
 * Lets the user pick one employee from a searchable list and returns that employee's id, display
 * name and code to the launching screen as an activity result. onCreate sets up the toolbar and
 * empty lists, asks MasterDataUseCase for all employees, and forwards each edit of the search box
 * to searchEmployee. GetEmployeeEvent responses, handled on the main thread, refill three
 * index-aligned lists of names, ids and codes. A row tap or the toolbar's right button ends the
 * screen through setResult, which also echoes viewId.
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
import jp.ixsalia.vis.expenses.dtos.GetEmployeeResponseDto;
import jp.ixsalia.vis.expenses.events.GetEmployeeEvent;
import jp.ixsalia.vis.expenses.usecases.MasterDataUseCase;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.views.adapters.EmployeeAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmployeeSelectActivity
        extends BaseActivity
        implements EmployeeAdapter.OnEmployeeClick{

    final public static String RESULT_STRING = "resultString";
    final public static String RESULT_KEY = "resultKey";
    /**
     * Result extra carrying the employee code, sent alongside the id under RESULT_KEY.
     */
    final public static String RESULT_CODE = "resultCode";
    private int viewId = -1;
    private ArrayList<String> stringList = null;
    /**
     * Employee ids as strings, index-aligned with stringList and codeList; a tap returns the entry
     * at the tapped position.
     */
    ArrayList<String> keyList = new ArrayList<>();
    ArrayList<String> codeList = new ArrayList<>();

    private EditText edtSearch;

    private EmployeeAdapter mAdapter;
    private RecyclerView mRvEmployee;

    private MasterDataUseCase masterDataUseCase = new MasterDataUseCase();
    private ArrayList<GetEmployeeResponseDto.Employee> mListEmployee = new ArrayList<>();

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

        // The field starts null, so a fresh create always builds all three lists here before
        // initView hands two of them to the adapter.
        if (stringList == null) {
            stringList = new ArrayList<String>();
            keyList = new ArrayList<>();
            codeList = new ArrayList<>();
        }
        initView();
        // Starts the full load; the rows are filled later in onGetEmployeeEvent.
        masterDataUseCase.getEmployeeList();

        edtSearch = findViewById(R.id.edtSearch);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends the whole current text on each change, so every keystroke triggers its own
                // search.
                masterDataUseCase.searchEmployee(s.toString());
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

        // Returns an empty id, name and code with RESULT_OK, so the caller gets a blank choice
        // rather than a cancel.
        rightButton.setOnClickListener(v -> setResult("", "", ""));
    }

    private void initView() {
        mRvEmployee = findViewById(R.id.select_list);

        mAdapter = new EmployeeAdapter(this, this, stringList, keyList);
        mRvEmployee.setAdapter(mAdapter);
        mRvEmployee.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Packs id, name, code and viewId into the result intent and finishes the screen.
     */
    protected void setResult(String key, String name, String code) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY, key);
        intent.putExtra(RESULT_STRING, name);
        intent.putExtra(RESULT_CODE, code);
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
    public void onGetEmployeeEvent(GetEmployeeEvent event) {
        if (event.responseDto != null) {
            // The lists are cleared and rebuilt, not appended to, so the rows show only the latest
            // response; a null responseDto leaves them as they are.
            mListEmployee = event.responseDto.data;
            stringList.clear();
            keyList.clear();
            codeList.clear();
            for (int i = 0; i < mListEmployee.size(); i++) {
                // The display name is last name, a space, then first name: lastName "A" and
                // firstName "B" give "A B".
                stringList.add(i, mListEmployee.get(i).lastName + " " + mListEmployee.get(i).firstName);
                keyList.add(String.valueOf(mListEmployee.get(i).id));
                codeList.add(String.valueOf(mListEmployee.get(i).code));
            }
            // The adapter receives names and codes; ids stay in keyList and only leave through
            // onEmployeeClick.
            mAdapter.setData(stringList, codeList);
        }
    }

    /**
     * Subscribes to the same event type as onGetEmployeeEvent and applies it the same way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onSearchEmployeeEvent(GetEmployeeEvent event) {
        if (event.responseDto != null) {
            mListEmployee = event.responseDto.data;
            stringList.clear();
            keyList.clear();
            codeList.clear();
            for (int i = 0; i < mListEmployee.size(); i++) {
                stringList.add(i, mListEmployee.get(i).lastName + " " + mListEmployee.get(i).firstName);
                keyList.add(String.valueOf(mListEmployee.get(i).id));
                codeList.add(String.valueOf(mListEmployee.get(i).code));
            }
            mAdapter.setData(stringList, codeList);
        }
    }

    @Override
    public void onEmployeeClick(int position) {
        // All three lists share one order, so position 0 returns the first employee's id, name and
        // code.
        setResult(keyList.get(position), stringList.get(position), codeList.get(position));
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_employee_select;
    }
}
