/*
 * Runs the proxy approval list screen: a header pager shows the count and amount for the selected
 * workflow filter, and a one-page content pager holds a ProxyApprovedListFragment. The user acted
 * for is held in two static fields: firstUser, set by setFirstUser, and choiceUserData, set from
 * the ProxyUserActivity result. getUserCode, getUserName and dispUserName check choiceUserData
 * first, then firstUser, and these values go into the bundles that open ApplicationAddActivity and
 * ApprovalActivity. onCreate clears that state, checks the access token, then builds the toolbar,
 * pagers and search field in that order. Fragment callbacks then update the header data, reload
 * the list and switch select mode.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyApprovedListDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyUserResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.NetWorkUtil;
import jp.ixsalia.vis.expenses.utils.PictureUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.adapters.ListHeaderPagerAdapter;
import jp.ixsalia.vis.expenses.views.adapters.PagerContentAdapterSingle;
import jp.ixsalia.vis.expenses.views.customviews.ProfileImageView;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;
import jp.ixsalia.vis.expenses.views.fragments.ProxyApplicationListFragment;
import jp.ixsalia.vis.expenses.views.fragments.ProxyApprovedListFragment;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;

public class ProxyApprovedListActivity extends BaseActivity implements ProxyApprovedListFragment.OnFragmentInteractionListener,
        ListHeaderPagerAdapter.OnItemClickListener, OnVisibleToolbarClickListener {

    public static final int FM_EXPENSE = 2;

    public ViewPager viewPagerContent;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on these together
     * with REQ_CODE_APPLICATION_ADD and REQ_CODE_UPDATE_PROFILE, which are not declared in this
     * class.
     */
    private final int REQUEST_CODE_HOME = 1997;
    private final int REQUEST_CODE_PROXY_USER = 2020;
    private final int REQUEST_CODE_EXPENSE_ADD = 901;
    private ProxyApprovedListFragment proxyApprovedListFragment;
    private Toolbar toolbar;
    public static Boolean isVisible = false;

    protected static final int REQ_CODE_APPLICATION_SELECT = 905;

    public boolean mCheckChangeExpenseAdd = false;
    public boolean mCheckAddApplication = false;
    public boolean mCheckAppliFromFragment = false;
    public int mListColor = R.color.colorHomeApplication;
    public ListHeaderPagerAdapter mPageAdapter;
    public ViewPager mViewPager;
    private PagerContentAdapterSingle pagerContentAdapter;
    private TextView mTitleView;
    int mTitles = R.string.L30024;

    /**
     * Header info keyed by header page position. Its searchType is the filter index that
     * headerDataTransfer reads back, so an entry both carries the display texts and remembers the
     * chosen filter.
     */
    private SparseArray<ListHeaderPagerAdapter.HeaderTotalInfo> mHeaderPagerData = new SparseArray<ListHeaderPagerAdapter.HeaderTotalInfo>();
    /**
     * Set by onChecked; while true, onOptionsItemSelected leaves select mode instead of passing
     * the tap to the drawer toggle.
     */
    private boolean mSelectedMode = false;
    private View mButtonDelete;

    private View btnApproval;
    private View btnDisapproval;
    private View btnReturnback;
    private View btnApplicationsearch;
    private View areaApplicationSearch;
    /**
     * Tracks whether the search area is shown; getSearchWord returns null while it is false, so
     * text left in a hidden field is ignored.
     */
    private boolean openSearcharea;

    private NetWorkUtil netWorkUtil = new NetWorkUtil();
    private boolean check_network;
    // 切断画面
    public LinearLayout err_box;
    /**
     * Static, so these outlive an activity instance; onCreate resets both to null each time a new
     * instance starts.
     */
    private static GetProxyApprovedListDto.ProxyDispUser firstUser = null;
    private static GetProxyUserResponseDto.ProxyUser choiceUserData = null;
    public boolean isData = true;

    /**
     * Latest created instance, used as the Context when the click listeners build intents.
     */
    public static ProxyApprovedListActivity proxyApprovedListActivity;

    /**
     * Returns null while the search area is closed, otherwise the current text of edtSearch, which
     * may be an empty string.
     */
    public String getSearchWord() {
        if (!openSearcharea) {
            return null;
        }
        EditText edt = (EditText) findViewById(R.id.edtSearch);
        return edt.getText().toString();
    }

    /**
     * The user must not be null, since its fields are read right away. choiceUserData is created
     * if absent and its code and names are overwritten from this user, so afterwards getUserCode
     * and getUserName answer from choiceUserData.
     */
    public void setFirstUser(GetProxyApprovedListDto.ProxyDispUser user) {
        firstUser = user;
        if (choiceUserData == null) {
            choiceUserData = new GetProxyUserResponseDto.ProxyUser();
        }
        choiceUserData.employee_external_code = firstUser.code;
        choiceUserData.family_name = firstUser.firstName;
        choiceUserData.last_name = firstUser.lastName;

        dispUserName();
    }

    /**
     * Precedence is choiceUserData, then firstUser, then an empty string when neither is set.
     */
    public String getUserCode(){
        if( choiceUserData != null ){
            return choiceUserData.employee_external_code;
        } else if(firstUser != null ) {
            return firstUser.code;
        } else {
            return "";
        }
    }

    /**
     * Same precedence as getUserCode; the firstUser branch joins lastName and firstName with no
     * separator.
     */
    public String getUserName(){
        if( choiceUserData != null ){
            return choiceUserData.fullName();
        } else if(firstUser != null ) {
            return firstUser.lastName+firstUser.firstName;
        } else {
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The instance reference and cleared user state are set before super.onCreate, so nothing
        // run from the base class sees a user chosen in an earlier instance.
        proxyApprovedListActivity = this;
        firstUser = null;
        choiceUserData = null;

        super.onCreate(savedInstanceState);

        ImageView imvSearch = (ImageView) findViewById(R.id.imv_search);
        imvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back under REQUEST_CODE_PROXY_USER and is applied through
                // setChoiceUserData.
                startActivityForResult( new Intent( proxyApprovedListActivity, ProxyUserActivity.class).putExtra("from", "Approval"), REQUEST_CODE_PROXY_USER);
            }
        });

        // Without an access token the screen hands over to CheckLoginActivity and returns before
        // initTabBar and initView, so no toolbar listeners or pagers are set up.
        if (TextUtils.isEmpty(AuthInfoUtil.getAccessToken())) {
            // 未ログインなので、ログイン確認画面へ
            Intent iLogin = new Intent(this, CheckLoginActivity.class);
            startActivity(iLogin);
            finish();
            return;
        }

        // initTabBar must run before initView, because initView calls setVisibility on
        // btnApplicationsearch, which is only assigned in initTabBar.
        initTabBar();
        initView();

        initSearchEdit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_proxy_approved_list;
    }

    private void initTabBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(getString(R.string.L30024));

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // The delete button, approval buttons and search button are looked up inside the toolbar,
        // so setSupportActionBar(toolbar) must already have found it.
        mButtonDelete = toolbar.findViewById(R.id.btn_delete);
        mButtonDelete.setOnClickListener(v -> {
                    // Any exception from the cast or the delete call is printed and swallowed, so
                    // a tap never ends the activity.
                    try {
                        ((ProxyApplicationListFragment) pagerContentAdapter.getItem(0)).deleteSelect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });


        // Mode Select ToolBar in Datal Connect
        btnApproval = toolbar.findViewById(R.id.btnApproval);
        btnApproval.setOnClickListener( view -> {
        });

        btnDisapproval = toolbar.findViewById(R.id.btnDisapproval);
        btnDisapproval.setOnClickListener(view -> {
        });

        btnReturnback = toolbar.findViewById(R.id.btnTakeBack);
        btnReturnback.setOnClickListener(view -> {
        });

        areaApplicationSearch = findViewById(R.id.application_search);

        btnApplicationsearch = toolbar.findViewById(R.id.btnApplicationsearch);
        // Toggles the search area and openSearcharea together so getSearchWord stays in step with
        // what is on screen; opening also focuses edtSearch and shows the soft keyboard.
        // Exceptions are ignored.
        btnApplicationsearch.setOnClickListener(view -> {
            try{
                if( openSearcharea ){
                    // ツールバーを隠す
                    areaApplicationSearch.setVisibility(View.GONE);
                    openSearcharea = false;
                }else{
                    // ツールバーを表示
                    areaApplicationSearch.setVisibility(View.VISIBLE);
                    openSearcharea = true;

                    EditText edtSearch = (EditText) findViewById(R.id.edtSearch);
                    edtSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edtSearch, 0);
                }
            }catch (Exception ex){

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initView();
    }

    /**
     * Called from onCreate and again from onNewIntent; each call rebuilds the header adapter,
     * creates a new fragment and content adapter, and rereads the network state.
     */
    private void initView(){
        check_network = netWorkUtil.isInternetConnection(this);
        mPageAdapter = new ListHeaderPagerAdapter(this, mListColor);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // Removing before adding keeps a single listener registration when initView runs again
        // from onNewIntent.
        mViewPager.removeOnPageChangeListener(onPageChangeListener);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(0);
        mTitleView = (TextView) findViewById(R.id.title);
        mTitleView.setText(mTitles);
        // 申請書検索のアイコン
        btnApplicationsearch.setVisibility(View.VISIBLE);

        viewPagerContent = (ViewPager) findViewById(R.id.viewPagerContent);
        err_box = (LinearLayout)findViewById(R.id.lnNetworkErr);

        // proxyApprovedListFragment is used directly by getDataAfterReconnect, setSelectMode and
        // onActivityResult, while the search and filter handlers reach the fragment through
        // pagerContentAdapter.getItem(0).
        proxyApprovedListFragment = ProxyApprovedListFragment.newInstance();
        pagerContentAdapter = new PagerContentAdapterSingle(getSupportFragmentManager(), proxyApprovedListFragment);
        viewPagerContent.setAdapter(pagerContentAdapter);
        viewPagerContent.setOffscreenPageLimit(6);
        viewPagerContent.setCurrentItem(0);

            // The network state read at the top of this method decides which view shows; INVISIBLE
            // keeps the pager's layout space while the error box is visible.
            if( check_network) {
            viewPagerContent.setVisibility(View.VISIBLE);
            err_box.setVisibility(View.GONE);
        } else{
            viewPagerContent.setVisibility(View.INVISIBLE);
            err_box.setVisibility(View.VISIBLE);
        }

        Button selectUserButton = (Button)findViewById(R.id.selectUserButton);
        selectUserButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent( proxyApprovedListActivity, ProxyUserActivity.class);
                intent.putExtra("from", "Approval");
                startActivityForResult( intent, REQUEST_CODE_PROXY_USER);
            }
        }) ;

        //DataConnect erro
        err_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ネット接続判定
                check_network = netWorkUtil.isInternetConnection(ProxyApprovedListActivity.this);
                if (check_network) {
                    viewPagerContent.setVisibility(View.VISIBLE);
                    err_box.setVisibility(View.GONE);
                    // データをチェック
                    getDataAfterReconnect();
                }
            }
        });

    }
    /**
     * Clears the field and sets its hint, then wires the keyboard search action, focus loss and
     * the clear label, each ending in a keyboard hide or a reload.
     */
    private void initSearchEdit() {
        ////// 検索フィールドの設定
        EditText editText = (EditText) findViewById(R.id.edtSearch);
        editText.setText("");
        editText.setHint("申請書No、件名で検索");

        //キーボードの検索ボタン押下で実行
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean bResp = false;
                // Only the IME search action is handled: the list reloads with the fragment's
                // current indexFilter, the keyboard is hidden, and true consumes the event. Other
                // actions return false so default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ProxyApprovedListFragment frg = (ProxyApprovedListFragment)pagerContentAdapter.getItem(0);
                    frg.getData(frg.indexFilter);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    bResp = true;
                }
                return bResp;
            }
        });

        //検索フィールドからフォーカスが外れた場合にKeyboardを閉じる
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        });

        // 文字クリア押下
        TextView txtDeleteText = (TextView) findViewById(R.id.tv_textDelete);
        txtDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the text, then reloads with the same filter index so only the word
                // changes.
                editText.setText("");
                ProxyApprovedListFragment frg = (ProxyApprovedListFragment)pagerContentAdapter.getItem(0);
                frg.getData(frg.indexFilter);
            }
        });
    }

    /**
     * Passes the fixed value 1 rather than the fragment's indexFilter.
     */
    private void getDataAfterReconnect() {
        proxyApprovedListFragment.getData(1);
    }

    /**
     * All three callbacks are empty; initView registers this listener on the header pager.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    // インターネットが切断されたときの処理
    @Override
    protected void onNetWorkError() {
        super.onNetWorkError();

        ListHeaderPagerAdapter.HeaderTotalInfo info = new ListHeaderPagerAdapter.HeaderTotalInfo(-1, "", "");
        mHeaderPagerData.put(mPageAdapter.getCurrentPosion(), info);
    }

    /**
     * Both modes hide the approval, disapproval and take-back buttons and pass the mode to the
     * fragment. True shows the back icon and delete button, hides search, and sets a title with
     * the fragment's selected count. False restores the menu icon and title and clears the
     * checkboxes.
     */
    public void setSelectMode(boolean mode) {
        mPageAdapter.setListBackgroundColor(mode);
        btnReturnback.setVisibility(View.GONE);
        btnApproval.setVisibility(View.GONE);
        btnDisapproval.setVisibility(View.GONE);
        if (mode) {
            toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
            mButtonDelete.setVisibility(View.VISIBLE);
            // When called from onChecked with mode true, this title replaces the one onChecked has
            // just set.
            mTitleView.setText( getString(R.string.toolbar_title_dataconnect,proxyApprovedListFragment.getCountNumberSelected()));
            mPageAdapter.notifyDataSetChanged();
            btnApplicationsearch.setVisibility( View.GONE);
            proxyApprovedListFragment.setModeSelect(mode);
        } else {
            mSelectedMode = false;
            mButtonDelete.setVisibility(View.GONE);
            IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
            mPageAdapter.notifyDataSetChanged();
            mTitleView.setText(mTitles);
            clearItemCheckbox();
            btnApplicationsearch.setVisibility( View.VISIBLE);
            proxyApprovedListFragment.setModeSelect(mode);
        }
    }

    /**
     * Clears selections only when page 0 of the content adapter is a BaseFragment; any exception
     * is logged under the tag "Error" and ignored.
     */
    private void clearItemCheckbox() {
        try {
            if (viewPagerContent != null) {
                Fragment fragment = pagerContentAdapter.getItem(0);
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).clearSelect();
                }
            }
        } catch (Exception ex) {
            Log.d("Error", ex.getMessage());
        }

    }

    /**
     * In select mode any option tap, including the navigation icon, only leaves select mode and
     * returns false. Otherwise the tap goes to mDrawerToggle when one exists, and true is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mSelectedMode) {
            mSelectedMode = false;
            setSelectMode(false);
            return false;
        }
        if (mDrawerToggle != null) {
            mDrawerToggle.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String selected) {
        // A null info is replaced by an empty Info so headerDataTransfer can read its fields
        // without a null check.
        if (info == null){
            info = new GetHomeListResponseDto.Info();
        }
        ListHeaderPagerAdapter.HeaderTotalInfo info1 = headerDataTransfer(info, 0);

        // Offline, all header entries are dropped, so the header gets an empty set. Online, entry
        // 0 is replaced by the newly computed totals, which keep the filter index already stored
        // there.
        if( !check_network ){
            mHeaderPagerData.clear();
        }else{
            mHeaderPagerData.put(0, info1);
        }

        mPageAdapter.setDataList(mHeaderPagerData);
        mPageAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onFilterChanged(int index, String selected) {
        // Entry 0 is stored by onHeaderTotalInfoChanged only while check_network is true; without
        // it, an empty entry is added to hold the filter. The page number is reset to 1 before the
        // fetch so results start from the first page. indexFilter is updated so that later searches
        // and text clears reuse this filter.
        if (mHeaderPagerData.get(0) == null) {
            mHeaderPagerData.put(0, new ListHeaderPagerAdapter.HeaderTotalInfo(index, "", ""));
        }
        mHeaderPagerData.get(0).searchType = index;
        mPageAdapter.notifyDataSetChanged();
        ((ProxyApprovedListFragment) pagerContentAdapter.getItem(0)).currentPageNo = 1;
        ((ProxyApprovedListFragment) pagerContentAdapter.getItem(0)).getData( index, true);
        ((ProxyApprovedListFragment) pagerContentAdapter.getItem(0)).indexFilter = index;
    }

    /**
     * The filter index is the stored entry's searchType, or Enums.ApprovedModeWF.approving when no
     * entry exists; the initial value from SearchType.all is always overwritten by one of the two
     * branches. The switch then picks the matching count and amount pair, and an index outside 0
     * to 7 leaves 0 and 0.0. For example, with stored searchType 2 the result holds index 2,
     * doneCount formatted through R.string.L0014, and doneAmount formatted by
     * CmnUtil.getMoneyFormatYen.
     */
    private ListHeaderPagerAdapter.HeaderTotalInfo headerDataTransfer(GetHomeListResponseDto.Info info, int position) {

        int mountPending = 0;
        double amountPending = 0.0;
        int currentStateIndex = Enums.SearchType.all.getValue();
        if (mHeaderPagerData.get(position, null) == null ){
            currentStateIndex = Enums.ApprovedModeWF.approving.getValue();
        }
        if (mHeaderPagerData.get(position, null) != null) {
            currentStateIndex = mHeaderPagerData.get(position).searchType;
        }

        switch (currentStateIndex) {
            case 0:
                mountPending = info.allCount;
                amountPending = info.allAmount;
                break;
            case 1:
                mountPending = info.yetCount;
                amountPending = info.yetAmount;
                break;
            case 2:
                mountPending = info.doneCount;
                amountPending = info.doneAmount;
                break;
            case 3:
                mountPending = info.waitreapprovalCount;
                amountPending = info.waitreapprovalAmount;
                break;
            case 4:
                mountPending = info.remandCount;
                amountPending = info.remandAmount;
                break;
            case 5:
                mountPending = info.takebackCount;
                amountPending = info.takebackAmount;
                break;
            case 6:
                mountPending = info.denialCount;
                amountPending = info.denialAmount;
                break;
            case 7:
                mountPending = info.withdrawCount;
                amountPending = info.withdrawAmount;
                break;
        }
        return new ListHeaderPagerAdapter.HeaderTotalInfo(currentStateIndex, String.format(getString(R.string.L0014), "" + mountPending), CmnUtil.getMoneyFormatYen(amountPending));
    }


    /**
     * Workflow code
     */

    /**
     * 申請書ボタン押下時(未申請)
     *
     * @param mode        画面モード
     * @param applicationId 申請ID
     * @param data        データ
     * @param fromWhere   画面遷移元
     */
    @Override
    public void gotoApplicationAdd(Enums.ApplicationMode mode, int applicationId, Bundle data, String fromWhere) {
        Bundle bundle = new Bundle();
        // Bundle.putAll runs after these puts, so any same-named key in data replaces the value
        // set here.
        bundle.putInt("mode", mode.getValue());
        bundle.putInt("applicationId", applicationId);
        bundle.putBoolean("fromWorkflow", true);
        // The code and name follow the precedence of getUserCode and getUserName, so they are
        // empty strings when no user has been set.
        bundle.putString("proxyUserCode", getUserCode() );
        bundle.putString("ProxyUserName", getUserName() );

        if (data != null) {
            bundle.putAll(data);
        }
        LogUtil.log().i("申請書作成詳細画面への遷移、モード：%s ；申請書ID：%s； 遷移元：%s", mode.toString(), applicationId, fromWhere);

        Intent intent = new Intent(this, ApplicationAddActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE_APPLICATION_ADD);
    }

    /**
     * 申請書ボタン押下時(未申請)
     *
     * @param mode        画面モード
     * @param approvalId  承認ID
     * @param data        データ
     * @param fromWhere   画面遷移元
     */
    @Override
    public void gotoApproval(Enums.ApplicationMode mode, int approvalId, Bundle data, String fromWhere) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode.getValue());
        bundle.putInt("approvalId", approvalId);
        bundle.putBoolean("fromWorkflow", true);
        // The user code goes under "ProxyUserId" here but under "proxyUserCode" in
        // gotoApplicationAdd, so each receiving screen must read its own key.
        bundle.putString("ProxyUserId", getUserCode() );
        bundle.putString("ProxyUserName", getUserName() );

        if (data != null) {
            bundle.putAll(data);
        }
        LogUtil.log().i("申請書作成詳細画面への遷移、モード：%s ；申請書ID：%s； 遷移元：%s", mode.toString(), approvalId, fromWhere);

        Intent intent = new Intent(this, ApprovalActivity.class);
        intent.putExtras(bundle);
        // The result returns under REQ_CODE_APPLICATION_SELECT, where onActivityResult always
        // refreshes the fragment.
        startActivityForResult(intent, REQ_CODE_APPLICATION_SELECT);
    }

    @Override
    public void onDeleted(GetHomeListResponseDto.HomeListItem item, int id, int position) {
    }

    /**
     * フラグメントとの通信インターフェース
     *
     * @param requestCode 起動画面のRequestCode
     * @param dto         起動画面から自身の画面に戻るときの値DTO
     */
    @Override
    public void onFragmentInteraction(int requestCode, BaseDto dto) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so the handlers below can read extras from
        // data.
        if (RESULT_OK != resultCode) {
            // 追加/変更/削除をキャンセルした場合
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_HOME: {
                int currentTab = mViewPager.getCurrentItem();
                break;
            }
            case REQUEST_CODE_EXPENSE_ADD:
                Bundle bundle = data.getExtras();
                // The flag is only set to true here and never cleared in this class, so one
                // modified result keeps it set.
                Boolean checkApplication = Boolean.valueOf(bundle.getBoolean("resultModifiedFlag"));
                if( checkApplication ){
                    mCheckChangeExpenseAdd = true;
                }
                break;
            case REQ_CODE_APPLICATION_ADD:
                mCheckAppliFromFragment = true;
                break;
            case REQ_CODE_APPLICATION_SELECT:
                Bundle b1 = data.getExtras();
                // mCheckAddApplication is set only when the returned flag is true, but the list
                // refresh below runs for every OK result.
                Boolean isCheckExpense = Boolean.valueOf(b1.getBoolean( "isCheckFromSelect" ));
                if( isCheckExpense ){
                    mCheckAddApplication = true;
                }
                proxyApprovedListFragment.onRefreshData();
                break;
            case REQ_CODE_UPDATE_PROFILE:
                // Refreshes the drawer header from stored user info: avatar decoded from Base64,
                // company name, the first department's name, and the full name. Nothing changes
                // when no user info is stored.
                GetUserInfoResponseDto userInfo = UserInfoUtil.getUserInfo();
                if(userInfo != null) {
                    ProfileImageView imv = (ProfileImageView) findViewById(R.id.menu_company_logo);
                    Bitmap bitmap = PictureUtil.decodeToBASE64(userInfo.avatar);
                    imv.setImageBitmap(bitmap);
                    TextView tv = (TextView) findViewById(R.id.menu_company_name);
                    tv.setText(userInfo.company.name);
                    tv = (TextView) findViewById(R.id.menu_department_name);
                    tv.setText(userInfo.departments.get(0).name);
                    tv = (TextView) findViewById(R.id.menu_user_name);
                    tv.setText(userInfo.getUserFullName());
                }
                break;
            case REQUEST_CODE_PROXY_USER:
                // The chosen user arrives as the serializable extra "choiceUserData" and becomes
                // the new choiceUserData.
                GetProxyUserResponseDto.ProxyUser proxyUser = (GetProxyUserResponseDto.ProxyUser) data.getExtras().getSerializable("choiceUserData");
                setChoiceUserData(proxyUser);
                break;
            default:
                break;
        }
    }

    @Override
    public void onChecked(boolean mode, int count) {
        mSelectedMode = mode;
        if (count != 0 && mode) {
            mTitleView.setText(getString(R.string.select_item_count, count));
        } else {
            mTitleView.setText(mTitles);
        }
        setSelectMode(mode);
    }

    private void toolbarDataConnectBack(){
        mSelectedMode = false;
        mButtonDelete.setVisibility(View.GONE);
        IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
        mTitleView.setText(mTitles);
        clearItemCheckbox();
    }

    /**
     * The names on the passed object are swapped in place, so the caller's object changes too, and
     * passing the same object twice restores the original order. proxyUser must not be null.
     */
    public void setChoiceUserData(GetProxyUserResponseDto.ProxyUser proxyUser){
        choiceUserData = proxyUser;
        {
            String family_name = choiceUserData.family_name;
            choiceUserData.family_name = choiceUserData.last_name;
            choiceUserData.last_name = family_name;
        }
        dispUserName();
    }

    /**
     * Writes the name into tvChoiceUser with the same precedence as getUserName, showing an empty
     * string when no user is set.
     */
    private void dispUserName(){
        TextView textView = (TextView) findViewById(R.id.tvChoiceUser);
        if( choiceUserData != null ){
            textView.setText(choiceUserData.fullName());
        } else if(firstUser != null ) {
            textView.setText(firstUser.lastName+firstUser.firstName);
        } else {
            textView.setText("");
        }
    }

    @Override
    public void onGetUserInfoSuccess() {
    }

    /**
     * Only acts when user info is stored: proxyApproverFlg enables or disables the user choice
     * area and is copied into isData. Without user info, neither the area nor isData changes.
     */
    public void dataEnabledConfig(){
        GetUserInfoResponseDto userInfo = UserInfoUtil.getUserInfo();
        if (userInfo != null) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlUserChoiceArea);
            if(userInfo.proxyApproverFlg){
                setEnabledDisp(true);
            }else{
                setEnabledDisp(false);
            }
            isData = userInfo.proxyApproverFlg;
        }
    }

    /**
     * Disabling the area shows the info dialog again on every call with false.
     */
    public void setEnabledDisp(boolean isWorkFlow){
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlUserChoiceArea);
        layout.setEnabled(isWorkFlow);
        if( !isWorkFlow ) {
            showDialogInfo();
        }
    }

    /**
     * The dialog has an empty title and cannot be cancelled, so only its positive button closes
     * it.
     */
    private void showDialogInfo(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(R.string.content_dialog_no_proxy_user);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.success_dialog_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
