/*
 * Lets the user pick one hojyo kamoku entry under the kamoku whose id arrives in the launching
 * intent, and returns that entry's id, name and code as an activity result. onCreate reads the
 * extras, builds the toolbar and the list, and asks MasterDataUseCase for the full list. After
 * that, every edit of the search box is sent as a filtered request. Answers arrive as
 * GetHojyoKamokuEvent on the main thread and refill three index-aligned lists of names, ids and
 * codes that the adapter shares. A row tap or the toolbar Clear button sets RESULT_OK and
 * finishes.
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
import jp.ixsalia.vis.expenses.dtos.GetHojyoKamokuResponseDto;
import jp.ixsalia.vis.expenses.events.GetHojyoKamokuEvent;
import jp.ixsalia.vis.expenses.usecases.MasterDataUseCase;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.views.adapters.HojyoKamokuAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HojyoKamokuSelectActivity extends BaseActivity implements HojyoKamokuAdapter.OnHojyoKamokuClick {
	private int viewId = -1;
	private ArrayList<String> stringList = null;
	private EditText edtSearch;
	private MasterDataUseCase masterDataUseCase = new MasterDataUseCase();

	ArrayList<String> keyList = new ArrayList<>();
	ArrayList<String> codeList = new ArrayList<>();

	private RecyclerView mRvHojyoKamoku;
	private HojyoKamokuAdapter mAdapter;
	private ArrayList<GetHojyoKamokuResponseDto.HojyoKamoku> mListHojyoKamoku = new ArrayList<>();
	public static final String RESULT_KEY = "resultKey";
	public static final String RESULT_STRING = "resultString";
	public static final String RESULT_CODE = "resultCode";
	/**
	 * Stays "" only when the intent has no extras at all; if there are extras but no "kamokuId",
	 * getString yields null and the use case receives that null.
	 */
	private String kamokuId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = "";
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			title = extras.getString("title", "");
			viewId = extras.getInt("viewId", -1);
			kamokuId = extras.getString("kamokuId");
		}
		initToolBar(title);
		// stringList starts null on each new instance, so this block always runs; it must come
		// before initView, because the adapter keeps these very list objects, which the event
		// handlers clear and refill in place.
		if (stringList == null) {
			stringList = new ArrayList<>();
			keyList = new ArrayList<>();
			codeList = new ArrayList<>();
		}

		initView();
		// The list appears only once a GetHojyoKamokuEvent is handled below; nothing here waits
		// for it.
		masterDataUseCase.getHojyoKamokuList(kamokuId);

		edtSearch = findViewById(R.id.edtSearch);
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, including one that empties the box, and is always scoped
				// to the same kamokuId.
				masterDataUseCase.searchHojyoKamoku(kamokuId, s.toString());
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
		return R.layout.activity_hojyo_kamoku_select;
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
		// Clear reports RESULT_OK with three empty strings, unlike Back, which finishes without
		// setting a result and so yields RESULT_CANCELED.
		clearBtn.setOnClickListener(v -> {
			setResult("", "", "");
		});
	}

	private void initView() {
		mRvHojyoKamoku = findViewById(R.id.select_list);
		mAdapter = new HojyoKamokuAdapter(this, this, stringList, codeList);
		mRvHojyoKamoku.setAdapter(mAdapter);
		mRvHojyoKamoku.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
	}
	
	protected void setResult(String key, String hojyoKamoku, String hojyoKamokuCode) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(RESULT_KEY, key);
		resultIntent.putExtra(RESULT_STRING, hojyoKamoku);
		resultIntent.putExtra(RESULT_CODE, hojyoKamokuCode);
		// viewId is only logged; it is not put into the result.
		LogUtil.log().d("viewId:" + viewId);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * EventBus matches subscribers by parameter type, so this method and onSearchHojyoKamokuEvent
	 * both run for every GetHojyoKamokuEvent, whether it comes from the initial load or a search,
	 * and both rebuild the same lists from the same data. A null responseDto leaves the list as it
	 * was.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetHojyoKamokuEvent(GetHojyoKamokuEvent event) {
		if (event.responseDto != null) {
			mListHojyoKamoku = event.responseDto.data;
			stringList.clear();
			keyList.clear();
			codeList.clear();

			for (int i = 0; i < mListHojyoKamoku.size(); i++) {
				// After clear(), add(i, ...) just appends, so index i names the same entry in all
				// three lists.
				stringList.add(i, mListHojyoKamoku.get(i).name);
				keyList.add(String.valueOf(mListHojyoKamoku.get(i).id));
				codeList.add(mListHojyoKamoku.get(i).code);
			}
			mAdapter.setData(stringList, codeList);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSearchHojyoKamokuEvent(GetHojyoKamokuEvent event) {
		if (event.responseDto != null) {
			mListHojyoKamoku = event.responseDto.data;
			stringList.clear();
			keyList.clear();
			codeList.clear();

			for (int i = 0; i < mListHojyoKamoku.size(); i++) {
				stringList.add(i, mListHojyoKamoku.get(i).name);
				keyList.add(String.valueOf(mListHojyoKamoku.get(i).id));
				codeList.add(mListHojyoKamoku.get(i).code);
			}
			mAdapter.setData(stringList, codeList);
		}
	}

	@Override
	public void onHojyoKamokuClick(int position) {
		// position is valid for all three lists because they are refilled together; tapping row 2
		// returns keyList[2], stringList[2] and codeList[2].
		setResult(keyList.get(position), stringList.get(position), codeList.get(position));
	}
}
