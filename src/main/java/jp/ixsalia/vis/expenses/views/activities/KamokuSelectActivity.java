/*
 * Lets the user pick one kamoku entry from master data and returns its id, name and code, plus the
 * launching viewId, as an activity result. onCreate reads the extras, builds the toolbar and the
 * list, and asks MasterDataUseCase for the full list. After that, every edit of the search box is
 * sent as a search request. Answers arrive as GetKamokuEvent on the main thread and refill three
 * index-aligned lists of names, ids and codes that the adapter shares. A row tap or the toolbar
 * Clear button sets RESULT_OK and finishes.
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
import jp.ixsalia.vis.expenses.dtos.GetKamokuResponseDto;
import jp.ixsalia.vis.expenses.events.GetKamokuEvent;
import jp.ixsalia.vis.expenses.usecases.MasterDataUseCase;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.views.adapters.KamokuAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KamokuSelectActivity extends BaseActivity implements KamokuAdapter.OnKamokuClick {
	/**
	 * Echoed back under "viewId" in every result intent; it is -1 when the extra is absent.
	 */
	private int viewId = -1;
	private ArrayList<String> stringList = null;
	private EditText edtSearch;
	private MasterDataUseCase masterDataUseCase = new MasterDataUseCase();

	ArrayList<String> keyList = new ArrayList<>();
	ArrayList<String> codeList = new ArrayList<>();

	private RecyclerView mRvKamoku;
	private KamokuAdapter mAdapter;
	private ArrayList<GetKamokuResponseDto.Kamoku> mListKamoku = new ArrayList<>();
	public static final String RESULT_KEY = "resultKey";
	public static final String RESULT_STRING = "resultString";
	public static final String RESULT_CODE = "resultCode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = "";
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			title = extras.getString("title", "");
			viewId = extras.getInt("viewId", -1);
		}
		initToolBar(title);
		// stringList starts null on each new instance, so this block always runs; it must come
		// before initView, since the adapter keeps these same list objects and the handlers refill
		// them in place.
		if (stringList == null) {
			stringList = new ArrayList<>();
			keyList = new ArrayList<>();
			codeList = new ArrayList<>();
		}

		initView();
		masterDataUseCase.getKamokuList();

		edtSearch = findViewById(R.id.edtSearch);
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, including clearing the box; only the text is sent, with no
				// parent id.
				masterDataUseCase.searchKamoku(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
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
		return R.layout.activity_kamoku_select;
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
		TextView clearBtn = toolbar.findViewById(R.id.rightTextButton);
		clearBtn.setVisibility(View.VISIBLE);
		clearBtn.setText(R.string.item_select_view_clear_btn);
		// Clear reports RESULT_OK with empty strings and the viewId, while Back finishes without a
		// result and so gives RESULT_CANCELED.
		clearBtn.setOnClickListener(v -> {
			setResult("", "", "");
		});
	}

	private void initView() {
		mRvKamoku = findViewById(R.id.select_list);
		mAdapter = new KamokuAdapter(this, this, stringList, codeList);
		mRvKamoku.setAdapter(mAdapter);
		mRvKamoku.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
	}
	
	protected void setResult(String key, String kamoku, String kamokuCode) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(RESULT_KEY, key);
		resultIntent.putExtra(RESULT_STRING, kamoku);
		resultIntent.putExtra(RESULT_CODE, kamokuCode);
		resultIntent.putExtra("viewId", viewId);
		LogUtil.log().d("viewId:" + viewId);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * Both this method and onSearchKamokuEvent take GetKamokuEvent, and EventBus matches
	 * subscribers by parameter type, so each runs for every such event and both rebuild the same
	 * lists. A null responseDto keeps the current list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetKamokuEvent(GetKamokuEvent event) {
		if (event.responseDto != null) {
			mListKamoku = event.responseDto.data;
			stringList.clear();
			keyList.clear();
			codeList.clear();

			for (int i = 0; i < mListKamoku.size(); i++) {
				// After clear(), add(i, ...) appends; ids are converted to strings, so every
				// result key is a String.
				stringList.add(i, mListKamoku.get(i).name);
				keyList.add(String.valueOf(mListKamoku.get(i).id));
				codeList.add(mListKamoku.get(i).code);
			}
			mAdapter.setData(stringList, codeList);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSearchKamokuEvent(GetKamokuEvent event) {
		if (event.responseDto != null) {
			mListKamoku = event.responseDto.data;
			stringList.clear();
			keyList.clear();
			codeList.clear();

			for (int i = 0; i < mListKamoku.size(); i++) {
				stringList.add(i, mListKamoku.get(i).name);
				keyList.add(String.valueOf(mListKamoku.get(i).id));
				codeList.add(mListKamoku.get(i).code);
			}
			mAdapter.setData(stringList, codeList);
		}
	}

	@Override
	public void onKamokuClick(int position) {
		// Valid for all three lists because one loop fills them together; row 0 returns
		// keyList[0], stringList[0] and codeList[0].
		setResult(keyList.get(position), stringList.get(position), codeList.get(position));
	}
}
