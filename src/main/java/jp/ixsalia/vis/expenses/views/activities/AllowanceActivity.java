/*
 * Shows a selectable, searchable list of departments and returns the chosen entry's key and label.
 * onCreate reads the intent extras and creates an empty SelectAdapter. It then requests the
 * department list from MasterDataUseCase and attaches a watcher that queries on every keystroke.
 * Each GetDepartmentEvent reaches both subscriber methods on the main thread, and each rebuilds
 * stringList, keyList and codeList index-aligned from the response data before handing them to the
 * adapter. A row tap returns the keyList entry and the adapter's current label at that position
 * with RESULT_OK, together with viewId.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetDepartmentResponseDto;
import jp.ixsalia.vis.expenses.events.GetDepartmentEvent;
import jp.ixsalia.vis.expenses.usecases.MasterDataUseCase;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.views.adapters.SelectAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllowanceActivity extends BaseActivity {

    private SelectAdapter mSelectAdapter;

    private int viewId = -1;

    /**
     * Department names; may start from the stringList extra but every department event clears and
     * refills it.
     */
    private ArrayList<String> stringList = null;
    /**
     * Department codes kept as strings; each event builds a fresh list.
     */
    private ArrayList<String> codeList = null;

    /**
     * Keys returned for each row; replaced by the keyList extra in bindData and indexed by row
     * position in onItemClick.
     */
    ArrayList<Integer> keyList = new ArrayList<>();

    private EditText edtSearch;

    private ListView mListView;

    private MasterDataUseCase masterDataUseCase = new MasterDataUseCase();

    /**
     * Departments from the latest response.
     */
    private ArrayList<GetDepartmentResponseDto.Department> mListDepartment = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title extra is applied in bindData; until then the toolbar falls back to app_name.
        initToolBar("");

        // Must run before setListener, because it binds edtSearch for the watcher, and before any
        // event arrives, because it creates the adapter.
        bindData();
        callAPI();
        setListener();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindData() {
        String title = "";
        int selectedPosition = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title", "");
            stringList = bundle.getStringArrayList("stringList");
            // getIntegerArrayList returns null when the extra is absent, which the check below
            // handles.
            keyList = bundle.getIntegerArrayList("keyList");
            // Defaults to 0 when the selected extra is absent, and is passed to the adapter as the
            // current position.
            selectedPosition = bundle.getInt("selected");
            viewId = bundle.getInt("viewId", -1);
        }
        initToolBar(title);

        if (stringList == null) {
            stringList = new ArrayList<>();
        }

        if (stringList != null) {
            // A missing or short key list is replaced by the row indexes: with three labels and
            // two keys, keyList becomes 0, 1, 2.
            if (keyList == null || keyList.size() < stringList.size()) {
                keyList = new ArrayList<>();
                for (int i = 0; i < stringList.size(); i++) {
                    keyList.add(i);
                }
            }
            // Without a stringList extra the list starts empty and is filled by the department list.
            initView(stringList, selectedPosition);
        }

        edtSearch = findViewById(R.id.edtSearch);
    }

    private void callAPI() {
        masterDataUseCase.getDepartmentList();
    }

    private void setListener() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every text change, including deletions, so each keystroke sends its own
                // search request.
                masterDataUseCase.searchDepartment(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView(ArrayList<String> stringList, int currentPosition) {
        mListView = findViewById(R.id.select_list);
        // The adapter starts with empty lists, so rows appear only when a department event calls
        // setData.
        mSelectAdapter = new SelectAdapter(this, R.layout.list_item_select, new ArrayList(), currentPosition, new ArrayList());
        mListView.setAdapter(mSelectAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // keyList must be at least as long as the rows shown, since the tapped position
                // indexes it directly.
                setResult(keyList.get(position), mSelectAdapter.getCurrents().get(position));
            }
        });
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_allowance;
    }

    protected void setResult(int resultKey, String currents) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("resultKey", resultKey);
        resultIntent.putExtra("resultString", currents);
        resultIntent.putExtra("resultString", currents);
        // Lets the caller tell which of its views launched this screen; -1 when no viewId extra
        // was sent.
        resultIntent.putExtra("viewId", viewId);
        LogUtil.log().d("viewId:" + viewId);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void initToolBar(String title) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (!TextUtils.isEmpty(title)) {
            ((TextView)findViewById(R.id.title)).setText(title);
        } else {
            ((TextView)findViewById(R.id.title)).setText(getString(R.string.app_name));
        }
        ((Toolbar)findViewById(R.id.toolbar)).setNavigationIcon(R.drawable.ic_back_ios_blue);
    }

    /**
     * Receives every GetDepartmentEvent, as does onSearchDepartmentEvent, so both rebuild the
     * lists from the same response.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDepartmentEvent(GetDepartmentEvent event) {
        if (event.responseDto != null) {
            mListDepartment = event.responseDto.data;
            stringList.clear();
            keyList.clear();
            codeList = new ArrayList<>();

            for (int i = 0; i < mListDepartment.size(); i++) {
                stringList.add(i, mListDepartment.get(i).name);
            }

            for (int i = 0; i < stringList.size(); i++) {
                // Each code must parse as an int or parseInt throws NumberFormatException; code
                // "012" gives key 12 while codeList keeps "012".
                keyList.add(Integer.parseInt(event.responseDto.data.get(i).code));
                codeList.add(event.responseDto.data.get(i).code);
            }

            mSelectAdapter.setData(stringList, keyList, codeList);
        }
    }

    /**
     * Repeats the rebuild done in onGetDepartmentEvent for each response.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchDepartmentEvent(GetDepartmentEvent event) {
        if (event.responseDto != null) {

            mListDepartment = event.responseDto.data;
            stringList.clear();
            keyList.clear();
            codeList = new ArrayList<>();

            for (int i = 0; i < mListDepartment.size(); i++) {
                stringList.add(i, mListDepartment.get(i).name);
            }

            for (int i = 0; i < stringList.size(); i++) {
                keyList.add(Integer.parseInt(event.responseDto.data.get(i).code));
                codeList.add(event.responseDto.data.get(i).code);
            }

            mSelectAdapter.setData(stringList, keyList, codeList);
        }
    }
}
