/*
 * Shows a searchable list fed by department master data and returns the chosen row's integer key,
 * its label and the launching viewId as an activity result. onCreate builds the toolbar, reads the
 * intent extras in bindData, requests the department list, and hooks up the search box, in that
 * order. The order matters because setListener needs the EditText that bindData looks up. The list
 * adapter is created only when the intent carries a "stringList", and both event handlers do
 * nothing without it. Each GetDepartmentEvent replaces the labels with department names and the
 * keys with the departments' codes parsed as integers.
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

public class PositionActivity extends BaseActivity  {
	private int viewId = -1;
	private ArrayList<String> stringList = null;
	private EditText edtSearch;
	private SelectAdapter mSelectAdapter;
	/**
	 * Null until the first department event arrives; after that it is rebuilt from scratch on each
	 * event rather than cleared.
	 */
	private ArrayList<String> codeList = null;

	private ListView mListView;
	private MasterDataUseCase masterDataUseCase = new MasterDataUseCase();
	private ArrayList<GetDepartmentResponseDto.Department> mListDepartment = new ArrayList<>();

	/**
	 * Replaced in bindData by the intent's "keyList" or by positional keys; once events arrive it
	 * holds parsed department codes, indexed like the adapter rows.
	 */
	ArrayList<Integer> keyList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An absent or empty title makes the toolbar show the app name.
		initToolBar(getIntent().getStringExtra("title"));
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
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	int getLayoutResId() {
		return R.layout.activity_position;
	}

	private void bindData() {
		Bundle extras = getIntent().getExtras();
		String title;
		int selected = 0;
		// Without extras, stringList stays null and no adapter is built; the search box still
		// sends requests, but their results are ignored by the handlers.
		if (extras != null) {
			title = extras.getString("title", "");
			stringList = extras.getStringArrayList("stringList");
			keyList = extras.getIntegerArrayList("keyList");
			selected = extras.getInt("selected");
			viewId = extras.getInt("viewId", -1);
		}
		if (stringList != null) {
			// Fall back to positional keys when none (or too few) were passed
			if (keyList == null || keyList.size() < stringList.size()) {
				// For example, three labels with a null or two-element keyList give keys 0, 1 and
				// 2, so a tap on row i returns i.
				keyList = new ArrayList<>();
				for (int i = 0; i < stringList.size(); i++) {
					keyList.add(i);
				}
			}
			initView(stringList, selected);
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
				masterDataUseCase.searchDepartment(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initView(ArrayList<String> stringList, int selected) {
		mListView = findViewById(R.id.select_list);
		// The adapter starts with empty lists, so the labels passed in from the intent are not
		// given to it; rows appear only after a department event calls setData.
		mSelectAdapter = new SelectAdapter(this, R.layout.list_item_select, new ArrayList<>
				(), selected, new ArrayList<>());
		mListView.setAdapter(mSelectAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The key comes from keyList and the label from the adapter's getCurrents() at the
				// same index i.
				setResult(keyList.get(i), mSelectAdapter.getCurrents().get(i));
			}
		});
	}

	protected void setResult(int key, String position) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("resultKey", key);
		resultIntent.putExtra("resultString", position);
		resultIntent.putExtra("resultString", position);
		resultIntent.putExtra("viewId", viewId);
		LogUtil.log().d("viewId:" + viewId);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	private void initToolBar(String title) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title)).setText(title);
		} else {
			((TextView) findViewById(R.id.title)).setText(getString(R.string.app_name));
		}
		final Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetDepartmentEvent(GetDepartmentEvent event) {
		// Both handlers take GetDepartmentEvent, so EventBus calls each of them for every such
		// event. The adapter check also guarantees that stringList is non-null, since initView
		// runs only when it is.
		if (event.responseDto != null && mSelectAdapter != null) {
			mListDepartment = event.responseDto.data;
			stringList.clear();
			keyList.clear();
			codeList = new ArrayList<>();

			for (int i = 0; i < mListDepartment.size(); i++) {
				stringList.add(i, mListDepartment.get(i).name);
			}

			for (int y = 0; y < stringList.size(); y++) {

				// Each code must be a decimal integer: parseInt throws NumberFormatException
				// otherwise, for example on "A01", while "007" becomes key 7. The loop bound is
				// stringList's size, which equals the size of the data just filled in.
				keyList.add(Integer.parseInt(event.responseDto.data.get(y).code));
				codeList.add(event.responseDto.data.get(y).code);
			}

			// keyList and codeList carry the same codes, one as int and one as String.
			mSelectAdapter.setData(stringList, keyList, codeList);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSearchDepartmentEvent(GetDepartmentEvent event) {
		if (event.responseDto != null && mSelectAdapter != null) {
			mListDepartment = event.responseDto.data;
			stringList.clear();
			keyList.clear();
			codeList = new ArrayList<>();

			for (int i = 0; i < mListDepartment.size(); i++) {
				stringList.add(i, mListDepartment.get(i).name);
			}

			for (int y = 0; y < stringList.size(); y++) {

				keyList.add(Integer.parseInt(event.responseDto.data.get(y).code));
				codeList.add(event.responseDto.data.get(y).code);
			}

			mSelectAdapter.setData(stringList, keyList, codeList);
		}
	}
}
