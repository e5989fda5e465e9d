/*
 * Shows the data-linkage settings, lets the user toggle each item's linkage flag, and sends the
 * changed items to the server after a confirmation dialog. onCreate asks SettingUseCase for the
 * current settings, which arrive on the main thread as an ICItem array. That array fills the
 * expandable list and enables the update button. Check changes only edit the array in place, and
 * the confirmed dialog passes the same array to update, whose reply is shown as a toast. The
 * header callbacks open an external app or a browser.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.events.DataConnectSettingResponseEvent;
import jp.ixsalia.vis.expenses.setting.ICItem;
import jp.ixsalia.vis.expenses.setting.TrackerItem;
import jp.ixsalia.vis.expenses.usecases.SettingUseCase;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.adapters.DataConnectSettingAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataConnectActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, DataConnectSettingAdapter.OnHeaderClickListener{
	
	private SettingUseCase mUscase;
	private TextView mToolBarRightText;
	private ExpandableListView lvData;
	private DataConnectSettingAdapter adapter;
	private AlertDialog dialog;
	/**
	 * Held between the settings reply and the update call; it stays null until that reply arrives.
	 */
	ICItem [] icItems;
	/**
	 * Path appended to the base address in onTrackerClick, with the access token following its
	 * trailing parameter.
	 */
	private static final String SETTING_STRING = "/Home/DataLinkageSettings/AT?token=";

	@Override
	int getLayoutResId() {
		return R.layout.activity_data_connect;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUscase = new SettingUseCase();
		mUscase.getDataConnectSetting();
		initToolBar();
		initView();
		
		
	}
	



	private void initToolBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.menu_data_connect_setting));
		Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
		toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
	}
	
	private void initView() {
        	mToolBarRightText = (TextView) findViewById(R.id.rightTextButton);
        	mToolBarRightText.setVisibility(View.VISIBLE);
        	mToolBarRightText.setText(R.string.title_setting_update);
       
        	mToolBarRightText.setOnClickListener(view -> {
        		showDialog();
		});
        	lvData = (ExpandableListView) findViewById(R.id.lvData);
        	ArrayList<TrackerItem>  trackets = new ArrayList<>();
        	// The adapter starts with no items and an empty tracker list, and
        	// getSettingDataConnect supplies the items later.
        	adapter = new DataConnectSettingAdapter(icItems, trackets, this, this);
        	lvData.setAdapter(adapter);
        	lvData.expandGroup(1);
        	// The update button stays disabled until settings with at least one item arrive.
        	mToolBarRightText.setEnabled(false);
		mToolBarRightText.setClickable(false);

        	
	}
	public int GetPixelFromDips(float pixels) {
		  final float scale = getResources().getDisplayMetrics().density;
		  // Adds 0.5 before truncating, which rounds to the nearest pixel: 3 dips at density 1.5
		  // give 4.5, plus 0.5 is 5.0, so the result is 5 rather than 4.
		  return (int) (pixels * scale + 0.5f);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getSettingDataConnect(ICItem [] icItems ){
		this.icItems = icItems;
		// An empty array leaves the update button disabled, but the adapter still receives it.
		if(icItems.length > 0){
			mToolBarRightText.setEnabled(true);
			mToolBarRightText.setClickable(true);
		}
		adapter.setIcItems(icItems);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateSettingDataConnect(DataConnectSettingResponseEvent event) {
		if (event.responseDto != null) {
			ToastUtil.showToast(this, event.responseDto.message);
		}
	}



	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Expects each checkbox tag to hold its item's index as an Integer; the flag changes only
		// locally until the dialog is confirmed.
		int num = (int) buttonView.getTag();
		icItems[num].setCooperationFlg(isChecked);
	}
 	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving the activity window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		mUscase.destroy();
		super.onDestroy();
	}

	private void showDialog() {
		// The dialog is built once and reused, and confirming sends the current icItems, so
		// toggles made after an earlier cancel are included.
		if (dialog == null) {
			AlertDialog.Builder b = new AlertDialog.Builder(this , R.style.ExpenseDialogStyle);
			b.setTitle(R.string.title_dialog_dataconnect_setting);
			b.setMessage(R.string.message_dataconnect_setting);
			b.setPositiveButton(R.string.dialog_dataconnect_ok, (d, i) -> {
				mUscase.update(icItems);
			});
			b.setNegativeButton(R.string.dialog_dataconnect_cancel, (d, i) -> {
				
			});
			dialog = b.create();
		}

		dialog.show();
	}
	@Override
	public void onIcClick() {
		// Starts the app with this package id when it is installed, and otherwise opens its store
		// page in a viewer.
		Intent intent = getPackageManager().getLaunchIntentForPackage("jp.co.mjs.iccardreader");
		if(intent != null) {
			startActivity( intent );
		}else {
			startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/details?id=jp.co.mjs.iccardreader" ) ));
		}
		
	}
	@Override
	public void onTrackerClick() {
		String baseUrl = "https://et-expense.example/" + SETTING_STRING;
		// The access token is appended as the value of the token parameter at the end of the
		// settings path.
		String authUrl = baseUrl + AuthInfoUtil.getAccessToken();
		Uri uri = Uri.parse(authUrl);
		// アクセストークンはログに出さない
		LogUtil.log().d("authUrl:" + baseUrl);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		
	}
	

}
