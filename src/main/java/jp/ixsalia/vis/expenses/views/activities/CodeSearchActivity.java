/*
 * Lets the user pick one code from a searchable master list and hands the chosen key and label
 * back to the caller. onCreate reads the parent id, base date and preselection from the launching
 * intent, builds the list, then requests page 1 through MasterDataUseCase. The reply comes back as
 * a GetSearchSettingMasterEvent on the main thread and refills the name and code lists that the
 * adapter shares. Tapping a row or the clear button finishes the screen with RESULT_OK through
 * setResult.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetDepartmentResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetSearchSettingMasterResponseDto;
import jp.ixsalia.vis.expenses.events.GetSearchSettingMasterEvent;
import jp.ixsalia.vis.expenses.usecases.MasterDataUseCase;
import jp.ixsalia.vis.expenses.views.adapters.SearchSettingMasterAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CodeSearchActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Result extra keys: the chosen display label goes under RESULT_STRING and its code under
	 * RESULT_KEY, and other screens read results under these constants.
	 */
	public final static String RESULT_STRING = "resultString";
	public final static String RESULT_KEY = "resultKey";

	private RecyclerView mListView;
	private int viewId = -1;
	private int searchParentId;
	private MasterDataUseCase masterDataUseCase = new MasterDataUseCase();
	private ArrayList<GetDepartmentResponseDto.Department> mListDepartment = new ArrayList<GetDepartmentResponseDto.Department>();
	private ArrayList<GetSearchSettingMasterResponseDto.FormChildData> mListSearchSetting = new ArrayList<GetSearchSettingMasterResponseDto.FormChildData>();
	private SearchSettingMasterAdapter mSearchSettingMasterAdapter;
	/**
	 * Names and codes are kept at matching indexes, so row i shows mStringList[i] and returns
	 * keyList[i] as its key; initView hands both lists to the adapter by reference.
	 */
	private ArrayList<String> mStringList;
	private ArrayList <String> keyList;
	/**
	 * Decides in onGetSearchSettingMasterEvent whether a reply is appended to the current rows
	 * (true) or replaces them (false); it is reset to false after an append.
	 */
	protected boolean isLoadingMore = false;
	public int currentPageNo = 1; //ページナンバー
	protected int totalPage = 3; //総ページ数
	private EditText searchText;
	/**
	 * Passed unchanged to every search; it stays empty when the launching intent has no
	 * masterBaseDate extra.
	 */
	private String masterBaseDate = "";



	@Override
	int getLayoutResId() {
		return R.layout.activity_code_search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		String title = null;
		int selected = 0;

		if (bundle != null) {
			title = bundle.getString("title", "");
			// Without the extra the parent id is -1, and with no extras at all it keeps the field
			// default 0.
			searchParentId = bundle.getInt("searchParentId", -1) ;
			selected = bundle.getInt("selected");
			viewId = bundle.getInt("viewId", -1);
			if (bundle.containsKey("masterBaseDate")) {
				masterBaseDate = bundle.getString("masterBaseDate");
			} else {
				masterBaseDate = "";
			}
		}

		initToolBar(title);

		mStringList = new ArrayList<String>();
		keyList = new ArrayList<String>();
		initView( mStringList, selected, title);
		// Must run after initView, which assigns searchText; the first request asks for page 1
		// with whatever text the search field holds at creation.
		masterDataUseCase.searchSettingMaster(String.valueOf(searchParentId), String.valueOf(currentPageNo),searchText.getText().toString(),masterBaseDate);
	}

	private void initToolBar(final String title) {
		//BaseToolBarを表示するためのおまじない
		getSupportActionBar().setDisplayHomeAsUpEnabled ( true );
		getSupportActionBar().setHomeButtonEnabled ( true );
		// ツールバーに表示するタイトルを設定
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title)).setText(title);
		} else {
			((TextView) findViewById(R.id.title)).setText(getString(R.string.app_name));
		}

		Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
		toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// The listener set on the same button a few lines below replaces this one, since a view
		// keeps only one click listener, so that button clears rather than searches.
		findViewById(R.id.rightTextButton).setOnClickListener(this);

		TextView clear = (TextView) toolbar.findViewById(R.id.rightTextButton);
		clear.setVisibility(View.VISIBLE);
		clear.setText(R.string.item_select_view_clear_btn);
		// Clearing returns an empty key and label with RESULT_OK, so the caller can tell a cleared
		// choice from a cancelled screen.
		clear.setOnClickListener(view -> {
			setResult("","");
		});


	}
	private SearchSettingMasterAdapter.OnItemClickListener onApplicationItemSelectListener = new SearchSettingMasterAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(int position) {
			// The key comes from keyList and the label from the adapter's current list, both at
			// the tapped position.
			setResult(keyList.get(position),mSearchSettingMasterAdapter.getCurrents().get(position));

		}
	};

	/**
	 * UI コンポーネントの初期化
	 */
	private void initView(ArrayList<String> mStringList, int selected, String title) {

		mListView = (RecyclerView)findViewById(R.id.rcvListData);
		LinearLayoutManager linearLayoutManager= new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mListView.setLayoutManager(linearLayoutManager);
		// The adapter holds mStringList and keyList, which later replies mutate before calling
		// setData.
		mSearchSettingMasterAdapter = new SearchSettingMasterAdapter(this, R.layout.list_item_code_search, mStringList, selected, keyList);
		mListView.setAdapter(mSearchSettingMasterAdapter);

		mSearchSettingMasterAdapter.setOnItemClickListener(onApplicationItemSelectListener);
		searchText = findViewById(R.id.edtSearch);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();

				}

				// Returning true consumes every editor action, not only the search action.
				return true;
			}
		});
	}

	/**
	 * Resets paging to page 1 with no append pending.
	 */
	protected void onRefeshData() {
		this.currentPageNo = 1;
		this.isLoadingMore = false;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetSearchSettingMasterEvent(GetSearchSettingMasterEvent event) {
		// A reply without a body is dropped, and the rows already shown stay as they were.
		if (event.responseDto == null) {
			return;
		}
		// Append path: the new page is added to the accumulated items before the name and code
		// lists are rebuilt, then isLoadingMore is cleared so the next reply replaces the rows.
		if(isLoadingMore){
			mListSearchSetting.addAll(event.responseDto.childData);
			for(int i=0;i<mListSearchSetting.size();i++){
				mStringList.add(i,mListSearchSetting.get(i).name);
			}
			for (int j = 0; j < mStringList.size(); ++j) {
				keyList.add(mListSearchSetting.get(j).code);
			}
			mSearchSettingMasterAdapter.setData(mStringList,keyList);
			isLoadingMore = false;
		}else {
			// Replace path: both lists are cleared and refilled in step, e.g. children {name A,
			// code 01} and {name B, code 02} give names [A, B] and keys [01, 02], so tapping row 1
			// returns key 02.
			mListSearchSetting = event.responseDto.childData;
			mStringList.clear();
			for(int i=0;i<mListSearchSetting.size();i++){
				mStringList.add(i,mListSearchSetting.get(i).name);
			}
			keyList.clear();
			for (int j = 0; j < mStringList.size(); ++j) {
				keyList.add(mListSearchSetting.get(j).code);
			}
			mSearchSettingMasterAdapter.setData(mStringList,keyList);

		}
	}
	protected void setResult(String resultKey, String resultString) {
		Intent i = new Intent();
		i.putExtra(RESULT_KEY, resultKey);
		i.putExtra(RESULT_STRING, resultString);
		// Echoes the id the caller passed in, or -1, so the caller can route the result to the
		// field that opened the search.
		i.putExtra("viewId", viewId);
		setResult(RESULT_OK, i);
		finish();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rightTextButton:
				search();
				break;
		}
	}

	private void search() {
		// Searches the current page number, which is 1 unless changed elsewhere, with the typed
		// text; the reply replaces the rows unless isLoadingMore is set.
		masterDataUseCase.searchSettingMaster(String.valueOf(searchParentId), String.valueOf(currentPageNo),searchText.getText().toString(),masterBaseDate);


	}


}
