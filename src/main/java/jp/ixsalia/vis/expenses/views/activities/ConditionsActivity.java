/*
 * Edits a set of route-search conditions held in a ConditionDto and returns it to the caller.
 * onCreate takes the DTO from the intent extras, and initView binds each control to one DTO field,
 * writing every change straight back into it. The toolbar's right button finishes the screen with
 * the whole DTO as the result. The surcharge kind is picked on SelectActivity, and
 * onActivityResult maps that reply from an index back to a kind string and shows it on the row.
 * Leaving through the home button finishes without setting a result.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.ConditionDto;
import jp.ixsalia.vis.expenses.utils.LogUtil;

/**
 * 検索条件の設定画面
 *
 */
public class ConditionsActivity extends BaseActivity {
	/**
	 * Request code that tags the surcharge-kind pick, so onActivityResult can recognise its reply.
	 */
	private static final int REQ_CODE_SELECT = 100;
	/**
	 * Shared, mutable state: every listener writes into this object, and setResult sends it back
	 * as it stands.
	 */
	private ConditionDto mConditionDto;
	private TextView mToolBarRightText;
	RadioButton radioButton1, radioButton2;
	/**
	 * Read from the intent only for the log line in setResult; it is not put into the result.
	 */
	private int viewId = -1;


	@Override
	int getLayoutResId() {
		return R.layout.activity_condition;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		String title = null;

		if (bundle != null) {
			title = bundle.getString("title", "");
			// A missing or null conditionDto extra is replaced by a fresh ConditionDto, so
			// initView has an object to bind.
			mConditionDto = (ConditionDto) bundle.getSerializable("conditionDto");
			if (mConditionDto == null) {
				mConditionDto = new ConditionDto();
			}
			viewId = bundle.getInt("viewId", -1);
		}

		initToolBar(title);
		initView();
	}

	private void initToolBar(final String title) {
		//BaseToolBarを表示するためのおまじない
		getSupportActionBar().setDisplayHomeAsUpEnabled ( true );
		getSupportActionBar().setHomeButtonEnabled ( true );

		// ツールバーに表示するタイトルを設定
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title)).setText(title);
		}else{
			((TextView) findViewById(R.id.title)).setText(getString(R.string.L10048));
		}

		Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
		toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);

		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton2= (RadioButton) findViewById(R.id.radioButton2);


		mToolBarRightText = (TextView) findViewById(R.id.rightTextButton);
		mToolBarRightText.setVisibility(View.VISIBLE);
		// The right toolbar button confirms the edits and returns the DTO.
		mToolBarRightText.setText(R.string.L0003);
		mToolBarRightText.setOnClickListener(view -> {
			setResult();
		});

	}

	/**
	 * UI コンポーネントの初期化
	 */
	private void initView() {
		Switch switchBtn = (Switch) findViewById(R.id.condition_item_btn_switch);
		// The switch and radioButton1 both write icUse, so whichever was changed last decides the
		// value returned, and neither control is updated when the other one changes.
		switchBtn.setChecked(mConditionDto.icUse);
		switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConditionDto.icUse = isChecked;
			}
		});
		// Exactly one radio button starts checked: radioButton1 when icUse is true, radioButton2
		// otherwise. Only radioButton1 has a listener, so icUse follows its checked state.
		if(mConditionDto.icUse){
			radioButton1.setChecked(true);
		}else{
			radioButton2.setChecked(true);
		}
		radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConditionDto.icUse = isChecked;
			}
		});

		//新幹線利用可否
		CheckBox checkBoxShinkansen = (CheckBox) findViewById(R.id.view_condition_item_shinkansen);
		// Each mode checkbox starts checked only when its field equals "normal", and any other
		// value, null included, shows as unchecked. Toggling writes "normal" or "never", so a
		// field that was never set keeps its value until the user touches that box.
		checkBoxShinkansen.setChecked("normal".equals(mConditionDto.shinkansen));
		checkBoxShinkansen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConditionDto.shinkansen = isChecked ? "normal" : "never";
			}
		});
		//特急利用可否
		CheckBox checkBoxExpress = (CheckBox) findViewById(R.id.view_condition_item_limitedExpress);
        checkBoxExpress.setChecked("normal".equals(mConditionDto.limitedExpress));
		checkBoxExpress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConditionDto.limitedExpress = isChecked ? "normal" : "never";
			}
		});
		//電車利用可否
		CheckBox checkBoxLiner = (CheckBox) findViewById(R.id.view_condition_item_liner);
        checkBoxLiner.setChecked("normal".equals(mConditionDto.liner));
		checkBoxLiner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConditionDto.liner = isChecked ? "normal" : "never";
			}
		});
		//在来線シャトルバス利用可否
		CheckBox checkBoxLocalBus = (CheckBox) findViewById(R.id.view_condition_item_localBus);
        checkBoxLocalBus.setChecked("normal".equals(mConditionDto.localBus));
		checkBoxLocalBus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConditionDto.localBus = isChecked ? "normal" : "never";
			}
		});
		//高速バス利用可否
		CheckBox checkBoxHighwayBus = (CheckBox) findViewById(R.id.view_condition_item_highwayBus);
        checkBoxHighwayBus.setChecked("normal".equals(mConditionDto.highwayBus));
		checkBoxHighwayBus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConditionDto.highwayBus = isChecked ? "normal" : "never";
			}
		});
		// 路線バス利用可否
		CheckBox checkBoxConnectionBus = (CheckBox) findViewById(R.id.view_condition_item_connectionBus);
        checkBoxConnectionBus.setChecked("normal".equals(mConditionDto.connectionBus));
		checkBoxConnectionBus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConditionDto.connectionBus = isChecked ? "normal" : "never";
			}
		});
		// 飛行機利用可否
		CheckBox checkBoxPlane = (CheckBox) findViewById(R.id.view_condition_item_plane);
        checkBoxPlane.setChecked("normal".equals(mConditionDto.plane));
		checkBoxPlane.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConditionDto.plane = isChecked ? "normal" : "never";
			}
		});
		// 夜行列車利用可否
		CheckBox checkBoxSleeperTrain = (CheckBox) findViewById(R.id.view_condition_item_sleeperTrain);
        checkBoxSleeperTrain.setChecked("normal".equals(mConditionDto.sleeperTrain));
		checkBoxSleeperTrain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConditionDto.sleeperTrain = isChecked ? "normal" : "never";
			}
		});
		// 船 利用可否
		CheckBox checkBoxShip = (CheckBox) findViewById(R.id.view_condition_item_ship);
        checkBoxShip.setChecked("normal".equals(mConditionDto.ship));
		checkBoxShip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConditionDto.ship = isChecked ? "normal" : "never";
			}
		});
		// 新幹線の特急料金コード
		String surchargeKindName;
		// Label for the current kind: "reserved" and "free" each get their own string, and any
		// other value, including "green" or null, falls through to L10059.
		if ("reserved".equals(mConditionDto.surchargeKind)) {
			surchargeKindName = getString(R.string.L10057);
		} else if ("free".equals(mConditionDto.surchargeKind)) {
			surchargeKindName = getString(R.string.L10058);
		} else {
			surchargeKindName = getString(R.string.L10059);

		}

		TextView selectTxt = (TextView) findViewById(R.id.view_condition_item_surcharge_kind).findViewById(R.id.condition_item_value);
		selectTxt.setText(surchargeKindName);
		findViewById(R.id.view_condition_item_surcharge_kind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Options come from R.array.select_surchargeKind. No keys are passed, so the
				// keyList extra is null, and the preselected index follows the current surcharge kind.
				ArrayList<String> strings = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.select_surchargeKind)));
				// Index into the option array: "reserved" is 0, "green" is 2, and anything else,
				// "free" included, is 1; onActivityResult maps these indexes back to kinds.
				int selected = "reserved".equals(mConditionDto.surchargeKind) ? 0 : "green".equals(mConditionDto.surchargeKind) ? 2 : 1;
				gotoSelectActivity(v, selected, strings, null);
			}
		});
	}


	/**
	 * Opens SelectActivity for the given option list and passes the row's view id, so the reply
	 * can name the row to update; the title is always L10056.
	 */
	private void gotoSelectActivity(View view, int selected, ArrayList<String> stringList, ArrayList<Integer> keyList) {
		Intent intent = new Intent(this, SelectActivity.class);
		intent.putExtra("title", getString(R.string.L10056));
		intent.putExtra("viewId", view.getId());
		intent.putExtra("selected", selected);
		intent.putStringArrayListExtra("stringList", stringList);
		intent.putIntegerArrayListExtra("keyList", keyList);

		startActivityForResult(intent, REQ_CODE_SELECT);
	}


	/**
	 * Returns the edited DTO under "conditionDto" with RESULT_OK and closes the screen; the caller
	 * must read it with the same key.
	 */
	protected void setResult() {
		Intent i = new Intent();
		i.putExtra("conditionDto", mConditionDto);
		LogUtil.log().d("viewId:" + viewId);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Finishing without setResult leaves the caller with RESULT_CANCELED, so edits
				// made here are not handed back.
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick, or any other non-OK result, leaves the DTO and the row untouched.
		if (RESULT_OK != resultCode) {
			return;
		}

		View view;
		switch (requestCode) {
			case REQ_CODE_SELECT:
				Bundle res = data.getExtras();
				String resultStr = res.getString(CodeSearchActivity.RESULT_STRING);
				// The key is read as an int and is -1 when absent; the label is taken as the text
				// to show.
				int resultKey = data.getIntExtra(CodeSearchActivity.RESULT_KEY, -1);
				LogUtil.log().d("resultString:" + resultStr + "; resultKey:" + resultKey);

				// Reverses the index chosen when the pick was opened: 2 gives "green", 1 gives
				// "free", and 0, -1 or any other value gives "reserved". For example, picking the
				// third option returns key 2 and stores "green".
				if (resultKey == 2) {
					mConditionDto.surchargeKind = "green";
				} else if (resultKey == 1) {
					mConditionDto.surchargeKind = "free";
				} else {
					mConditionDto.surchargeKind = "reserved";
				}

				// The row is found through the viewId echoed in the reply; if no view matches, the
				// kind is still stored but the row's label is not refreshed.
				view = findViewById(data.getIntExtra("viewId", 0));
				if (view != null) {
					// The tag keeps the picked index on the row view.
					view.setTag(resultKey);
					TextView selectTxt = (TextView) view.findViewById(R.id.condition_item_value);
					selectTxt.setText(resultStr);
				}
				break;
		}
	}


}
