/*
 * Lets the user pick a station from a searchable list and returns the choice to the caller as an
 * activity result. The caller may seed the list, its keys, the selected row, a title and a viewId
 * through intent extras. Each edit, a tap on the search icon, or clearing the field sends a
 * getStations request. The GetStationsEvent delivered on the main thread then replaces the list
 * contents, and keys become plain positions. Tapping a row returns its key, its shown string and
 * the caller's viewId, then closes the screen.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetStationsResponseDto;
import jp.ixsalia.vis.expenses.events.GetStationsEvent;
import jp.ixsalia.vis.expenses.usecases.EkispertUseCase;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.views.adapters.StationSearchAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 駅検索画面
 */

public class StationSearchActivity extends BaseActivity {
    private ListView mListView;
    private EditText searchText;
    /**
     * Echoed back unchanged in the result so a caller that opens this screen for several fields
     * can tell which one to fill; -1 when the caller sent none.
     */
    private int viewId = -1;
    private ArrayList<String> stringList = null;
    /**
     * Parallel to stringList: the key at index i is returned when row i is tapped.
     */
    private ArrayList<Integer> keyList = new ArrayList<>();
    private StationSearchAdapter mStationSearchAdapter;

    private EkispertUseCase useCase = new EkispertUseCase();

    @Override
    int getLayoutResId() {
        return R.layout.activity_station_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        String title = null;
        int selected = 0;

        if (bundle != null) {
            title = bundle.getString("title", "");
            stringList = bundle.getStringArrayList("stringList");
            keyList = bundle.getIntegerArrayList("keyList");
            selected = bundle.getInt("selected");
            viewId = bundle.getInt("viewId", -1);
        }

        initToolBar(title);

        // When the caller sends labels but no keys, each row's key is its index, e.g. three labels
        // get keys 0, 1, 2.
        if (stringList != null && keyList == null) {
            keyList = new ArrayList<>();
            for (int i = 0; i <stringList.size(); i++) {
                keyList.add(i);
            }
        }

        if (stringList == null) {
            stringList = new ArrayList<>();
        }

        initView(stringList, selected);
    }

    private void initToolBar(String title) {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.getSupportActionBar().setHomeButtonEnabled(true);
        // A missing or empty title falls back to the app name.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.title)).setText(title);
        } else {
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.app_name));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);

        // The keyboard is forced open because the screen is driven by typing in the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        findViewById(R.id.imv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imv_search:
                        search();
                        break;
                }
            }
        });
    }

    private void initView(ArrayList<String> stringList, int selected) {
        mListView = (ListView) findViewById(R.id.station_search_list);
        mStationSearchAdapter = new StationSearchAdapter(this, R.layout.list_item_station_search, stringList, selected, keyList);
        mListView.setAdapter(mStationSearchAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The key comes from keyList, but the text comes from the adapter's current rows,
                // so both must be kept in the same order.
                setResult(keyList.get(position), mStationSearchAdapter.getCurrents().get(position));
            }
        });
        searchText = (EditText) findViewById(R.id.search_text);
        searchText.setHint(getString(R.string.L10047));
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke, so each character typed issues a new request, and the
                // latest event to arrive sets the list.
                search();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ((TextView)findViewById(R.id.tv_textDelete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text already fires onTextChanged and one search, so clearing leads
                // to two empty-text requests.
                searchText.setText("");
                search();
            }

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetStationsResponseEvent(GetStationsEvent event) {
        if (event.responseDto != null && event.responseDto.resultList != null) {
            GetStationsResponseDto responseDto = event.responseDto;

            // The adapter was built on these same list objects, so they are cleared and refilled
            // in place before setData.
            stringList.clear();
            // keyList can still be null here when the caller passed neither list, since
            // getIntegerArrayList returned null.
            if (keyList == null) {
                keyList = new ArrayList<>();
            }
            keyList.clear();

            ArrayList<GetStationsResponseDto.Station> result = responseDto.resultList;
            for (int p = 0; p < result.size(); p++) {
                stringList.add(p, result.get(p).name);
            }

            // After any search, keys are result positions, so a key seeded by the caller no longer
            // applies to the rows shown.
            for (int p = 0; p < result.size(); p++) {
                keyList.add(p);
            }

            mStationSearchAdapter.setData(stringList, keyList);
        }

    }

    /**
     * Returns RESULT_OK with the chosen key, text and viewId, then closes; leaving by the Up
     * button sets no result, so the caller sees RESULT_CANCELED.
     */
    protected void setResult(int resultKey, String resultString) {
        Intent intent = new Intent();
        intent.putExtra("resultKey", resultKey);
        intent.putExtra("resultString", resultString);
        intent.putExtra("viewId", viewId);
        LogUtil.log().d("viewId:" + viewId);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * An empty field still sends a request, with an empty query, rather than clearing the list
     * locally.
     */
    private void search() {
        LogUtil.log().d("search searchText.text:" + searchText.getText());
        if (!TextUtils.isEmpty(searchText.getText().toString())) {
            // 駅情報取得
            useCase.getStations(searchText.getText().toString());
        } else {
            useCase.getStations("");
        }
    }
}
