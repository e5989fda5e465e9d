/*
 * Shows the list of applications pending approval: a header pager with totals and a filter above a
 * content pager holding one ApprovalPendingListFragment, plus a drawer menu, a search box and a
 * switch that narrows the list. onCreate builds the drawer, reads the user's roles and sends the
 * user to login when there is no access token; otherwise it wires the toolbar, the pagers and the
 * search box in that order. The fragment reports back through the listener methods, and the
 * activity keeps the header entry and the toolbar's select mode in step. The fragment reads the
 * switch and the search word back through two getters. Each onResume starts an update check whose
 * result arrives over EventBus and may start a browser re-authentication that returns through
 * onNewIntent.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.microsoft.windowsazure.messaging.notificationhubs.NotificationHub;

import java.util.UUID;

import jp.ixsalia.vis.expenses.MyApplication;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;
import jp.ixsalia.vis.expenses.events.CheckUpdateEvent;
import jp.ixsalia.vis.expenses.notification.CustomNotificationListener;
import jp.ixsalia.vis.expenses.usecases.CheckUpdateUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.NetWorkUtil;
import jp.ixsalia.vis.expenses.utils.NotificationCountsUtils;
import jp.ixsalia.vis.expenses.utils.PictureUtil;
import jp.ixsalia.vis.expenses.utils.ProgressDialog;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.adapters.ListHeaderPagerAdapter;
import jp.ixsalia.vis.expenses.views.adapters.PagerContentAdapterSingle;
import jp.ixsalia.vis.expenses.views.customviews.ProfileImageView;
import jp.ixsalia.vis.expenses.views.fragments.ApprovalPendingListFragment;
import jp.ixsalia.vis.expenses.views.fragments.MenuFragment;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the callback target for the list fragment, the header pager adapter and toolbar
 * visibility clicks. Most calls into the fragment go through pagerContentAdapter.getItem rather
 * than the approvalPendingListFragment field.
 */
public class ApprovalPendingListActivity extends AppCompatActivity implements ApprovalPendingListFragment.OnFragmentInteractionListener, ListHeaderPagerAdapter.OnItemClickListener, OnVisibleToolbarClickListener {
    private ApprovalPendingListFragment approvalPendingListFragment;
    private FragmentManager fragmentManager;

    public static final int DEFAULT_TAB_INDEX = 2;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final int FM_EXPENSE = 2;

    public static Boolean isVisible = false;
    private final int REQUEST_CODE_HOME = 1997;
    private final int REQUEST_CODE_EXPENSE_ADD = 901;

    /**
     * These three flags are set to true only in onActivityResult. Nothing here resets them to
     * false, so they stay set until other code clears them.
     */
    public boolean mCheckChangeExpenseAdd = false;
    public boolean mCheckAddApplication = false;
    public boolean mCheckAppliFromFragment = false;


    private DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;

    protected static final int REQ_CODE_EXPENSE_ADD = 901;
    protected static final int REQ_CODE_APPLICATION_ADD = 902;
    protected static final int REQ_CODE_RECEIPT_DETAIL = 903;
    protected static final int REQ_CODE_RECEIPT_IMAGEVIEW = 904;
    protected static final int REQ_CODE_APPLICATION_SELECT = 905;
    protected static final int REQ_CODE_UPDATE_PROFILE = 906;

    /**
     * Cached connectivity result from initView or the error box click. onHeaderTotalInfoChanged
     * uses it to decide whether to keep or clear the header entry.
     */
    private boolean check_network;
    public LinearLayout err_box;
    public ListHeaderPagerAdapter mPageAdapter;
    private PagerContentAdapterSingle pagerContentAdapter;
    /**
     * Passed to the header adapter's constructor each time initView rebuilds it.
     */
    public int mListColor = R.color.colorHomeApplication;
    /**
     * String resource id that is restored as the toolbar title whenever select mode ends or a
     * header page is selected.
     */
    int mTitles = R.string.L30021;
    /**
     * Only key 0 is used. The entry carries the selected searchType from one header update to the
     * next.
     */
    private SparseArray<ListHeaderPagerAdapter.HeaderTotalInfo> mHeaderPagerData = new SparseArray<ListHeaderPagerAdapter.HeaderTotalInfo>();
    private TextView mTitleView;

    private View mButtonDelete;
    private View btnApproval;
    private View btnDisapproval;
    public ViewPager mViewPager;
    public ViewPager viewPagerContent;
    /**
     * Set by onChecked. While it is true, the next options item, such as the home arrow, leaves
     * select mode instead of toggling the drawer.
     */
    private boolean mSelectedMode = false;
    private View areaApplicationSearch;
    private View areaCheckSyounin;

    private View btnApplicationsearch;
    private View btnReturnback;

    private Fragment menuFragment;
    private Toolbar toolbar;

    /**
     * True when the comma-separated role string read in onCreate contains the exact entry
     * "Approvaler". The value is copied into each new header adapter.
     */
    private boolean checkApprovaler = false;

    /**
     * Static handle to the most recently created instance. onDestroy clears it only when it still
     * points at the activity being destroyed.
     */
    public static ApprovalPendingListActivity approvalPendingListActivity;

    protected ProgressDialog mNetworkProgressDialog;

    private NetWorkUtil netWorkUtil = new NetWorkUtil();

    /**
     * Turns the switch state into the string "1" or "0". The switch listener updates the flag, and
     * setVisibilitySyounin resets it to false.
     */
    public String getSyouninCheckedValue() {
        if(isSyouninChecked){
            return "1";
        }
        return "0";
    }

    /**
     * Returns null while the search area is closed, even if text remains in the field. When the
     * area is open it returns the current text, which may be empty.
     */
    public String getSearchWord() {
        if(!openSearcharea){
            return null;
        }
        EditText edtSearch = findViewById(R.id.edtSearch);
        return edtSearch.getText().toString();
    }

    /**
     * Toggled only by the search button in initTabBar. getSearchWord reads it.
     */
    private boolean openSearcharea = false;
    private boolean isSyouninChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because the drawer callbacks and the switch listener in initView use
        // fragmentManager.
        fragmentManager = getSupportFragmentManager();

        LogUtil.log().i(getClass().getSimpleName());
        // A non-positive id skips setContentView and every later step, and the tutorial layout
        // stops right after setContentView. Here getLayoutResId returns the pending-list layout,
        // so setup continues past both checks.
        int layoutResId = getLayoutResId();
        if (layoutResId <= 0) {
            return;
        }
        setContentView(layoutResId);
        // チュートリアルでは以下の処理を実行しない
        if (layoutResId == R.layout.activity_tutorial) {
            return;
        }

        // Registered here for the first start. onPause unregisters and onResume registers again
        // only when not already registered, which avoids a double registration.
        EventBus.getDefault().register(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);     // タイトル非表示

        // Keeps the keyboard hidden when the screen opens, although the search field exists in the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mNetworkProgressDialog = ProgressDialog.newInstance(this.getString(R.string.I008));
        mNetworkProgressDialog.setCancelable(false);

        approvalPendingListActivity = this;

        // Runs before initTabBar. Both methods enable the home button, and initTabBar sets the
        // same toolbar as the action bar again.
        initDrawerMenu();

        // 通知リスナー設定
        NotificationHub.setListener(new CustomNotificationListener());
        registerWithNotificationHubs();

        // The user info is read before the access-token check and may be missing then; without it
        // no role applies. A present user info must carry a non-null role.
        GetUserInfoResponseDto userInfoResponseDto = UserInfoUtil.getUserInfo();
        // Missing user info gives an empty role. Splitting "" yields one empty entry, which
        // matches nothing.
        String role = userInfoResponseDto != null ? userInfoResponseDto.role : "";
        String[] roleList = role.split(",");
        for (int i = 0; i < roleList.length; i++) {
            // The match is exact and case-sensitive. For "User,Approvaler" the second entry sets
            // the flag, but " Approvaler" with a leading space would not.
            if (roleList[i].equals("Approvaler")){
                this.checkApprovaler = true;
            }
        }
        // AccessTokenが存在しない場合は再認証してもらう
        if (TextUtils.isEmpty(AuthInfoUtil.getAccessToken())) {
            // ログイン画面へ遷移
            startActivity(new Intent(this,CheckLoginActivity.class));
            // Finishes after starting login so that Back does not return here. The return skips
            // the toolbar, the views and the notification reset.
            finish();
            return;
        }

        // Must run before initView, because initView makes btnApplicationsearch visible and only
        // initTabBar looks that view up.
        initTabBar();

        if (getIntent() != null) {
            initView();
        }

        // Runs after initView so that the search callbacks can reach pagerContentAdapter.
        initSearchEdit();

        // 通知クリア
        NotificationCountsUtils.clearPushNotifications(getApplicationContext(), 5);
        // Resets the stored pending-list counter to 0 and cancels notification id 5, the same id
        // passed to clearPushNotifications just above.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("notificationCounts", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("approvalPendingListNotificationCounts", 0);
        editor.apply();
        NotificationManagerCompat.from(getApplicationContext()).cancel(5);
    }

    /**
     * If the layout has no drawer_layout, mDrawerToggle stays null. onOptionsItemSelected,
     * onPostCreate and onConfigurationChanged then skip their drawer work.
     */
    private void initDrawerMenu() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            mDrawerToggle = new ActionBarDrawerToggle(
                    this,
                    mDrawerLayout,
                    R.string.drawer_open,
                    R.string.drawer_close
            ) {
                @Override
                public void onDrawerClosed(View view) {
                    invalidateOptionsMenu();
                    // Hides whichever fragment is first in the manager's list when the drawer
                    // closes. The size check keeps get(0) from running on an empty list.
                    if(fragmentManager.getFragments().size() == 0){
                        return;
                    }
                    fragmentManager.beginTransaction().hide(fragmentManager.getFragments().get(0)).commit();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    invalidateOptionsMenu();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Dismisses the keyboard so that it does not cover the opened drawer.
                    inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
                    if(fragmentManager.getFragments().size() == 0){
                        return;
                    }
                    // Shows the first fragment in the manager's list again when the drawer opens,
                    // the reverse of the hide done on close.
                    fragmentManager.beginTransaction().show(fragmentManager.getFragments().get(0)).commit();
                }
            };
            mDrawerLayout.addDrawerListener(mDrawerToggle);

            // Reuses a menu fragment that already exists, for example after recreation, instead of
            // adding a second MenuFragment.
            menuFragment = fragmentManager.findFragmentById(R.id.menu_fragment);
            if (menuFragment == null) {
                menuFragment = new MenuFragment();
                FragmentTransaction transaction  = fragmentManager.beginTransaction();
                transaction.add(R.id.menu_fragment, menuFragment);
                transaction.commit();
            }
            // Closes the drawer so that the menu starts hidden.
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check is needed because onPause normally unregisters before onDestroy runs.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The identity check keeps a newer instance from losing its static handle when an older
        // one is destroyed.
        if (approvalPendingListActivity == this) {
            approvalPendingListActivity = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration must come before checkUpdateServer, because its answer is delivered as a
        // CheckUpdateEvent to getDataVersion.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // バージョンチェック開始
        CheckUpdateUseCase checkUpdateUseCase = new CheckUpdateUseCase();
        checkUpdateUseCase.checkUpdateServer();
    }

    /**
     * Wires the toolbar buttons to fragment actions through pagerContentAdapter.getItem(0). That
     * adapter is created later in initView, so the clicks depend on initView having run.
     * Exceptions from these calls are printed and swallowed, which leaves the toolbar as it was.
     */
    private void initTabBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.L30021));
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mButtonDelete = (View) toolbar.findViewById(R.id.btn_delete);
        mButtonDelete.setOnClickListener(v -> {
            try {
                ApprovalPendingListFragment myExpenseFragment = (ApprovalPendingListFragment) pagerContentAdapter.getItem(0);
                myExpenseFragment.deleteSelect();
            }catch (Exception e){
                e.printStackTrace();
            }
        });
        btnApproval = (View) toolbar.findViewById(R.id.btnApproval);
        btnApproval.setOnClickListener(v -> {
            try {
                ApprovalPendingListFragment myExpenseFragment = (ApprovalPendingListFragment) pagerContentAdapter.getItem(0);
                myExpenseFragment.approvalSelect();
            }catch (Exception e){
                e.printStackTrace();
            }
        });
        btnDisapproval = (View) toolbar.findViewById(R.id.btnDisapproval);
        btnDisapproval.setOnClickListener(v -> {
            try {
                ApprovalPendingListFragment myExpenseFragment = (ApprovalPendingListFragment) pagerContentAdapter.getItem(0);
                myExpenseFragment.disapprovalSelect();
            }catch (Exception e){
                e.printStackTrace();
            }
        });

        btnReturnback = (View) toolbar.findViewById(R.id.btnTakeBack);
        btnReturnback.setOnClickListener(v -> {
            try {
                ApprovalPendingListFragment myExpenseFragment = (ApprovalPendingListFragment) pagerContentAdapter.getItem(0);
                myExpenseFragment.returnbackSelect();
            }catch (Exception e){
                e.printStackTrace();
            }
        });

        areaApplicationSearch = findViewById(R.id.application_search);

        btnApplicationsearch = (View) toolbar.findViewById(R.id.btnApplicationsearch);
        // Opening the area shows it, focuses the field and raises the keyboard. Closing it only
        // hides the area, after which getSearchWord returns null. Any exception here is swallowed
        // without a log.
        btnApplicationsearch.setOnClickListener(view -> {
            try{
                if(openSearcharea){
                    areaApplicationSearch.setVisibility(View.GONE);
                    openSearcharea = false;
                }else{
                    areaApplicationSearch.setVisibility(View.VISIBLE);
                    openSearcharea = true;
                    EditText edtSearch = findViewById(R.id.edtSearch);
                    edtSearch.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(edtSearch, 0);
                }
            }catch (Exception e){
            }

        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Acts only on a VIEW intent in the full layout, the browser redirect that follows the
        // re-authentication started in getDataVersion.
        if (findViewById(R.id.drawer_layout) != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            // Compares the redirect's state parameter with the value saved by getDataVersion. If
            // the saved state is "abc" and the redirect carries state=abc, the auth info is
            // cleared and the tutorial opens. Any other value falls through to initView.
            if (AuthInfoUtil.getState().equals(uri.getQueryParameter("state"))) {
                // チュートリアル画面へ遷移
                AuthInfoUtil.clearAuthInfo();
                ToastUtil.showToast(this, this.getString(R.string.I00010));
                startActivity(new Intent(this, TutorialActivity.class));
                finish();
                return;
            }
        }
        // Runs for every new intent, except after the finish above.
        initView(FM_EXPENSE);
    }


    /**
     * Rebuilds both adapters and a new list fragment on every call, both from onCreate and from
     * onNewIntent. The page-change listeners are removed before they are added, so repeated calls
     * do not stack the same listener instance.
     */
    private void initView(int... tabIndex) {
        // SharedPreferenceにauth情報が存在しない場合には、ログイン画面へ遷移
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("VIS_EXPENSES_AUTH", MODE_PRIVATE);
        // An empty auth preference file starts the login screen, but this method goes on to build
        // the views because there is no finish or return.
        if (sp.getAll().size()==0) {
            startActivity(new Intent(this, CheckLoginActivity.class));
        }
        check_network = netWorkUtil.isInternetConnection(this);
        // ヘッダー情報登録

        mPageAdapter = new ListHeaderPagerAdapter(this, mListColor);
        // The approver flag is copied into the new adapter because the adapter is recreated on
        // each initView call.
        if (this.checkApprovaler) {
            mPageAdapter.checkApprovaler = true;
        }
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.removeOnPageChangeListener(onPageChangeListener);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(0);
        mTitleView = (TextView)findViewById(R.id.title);
        mTitleView.setText(mTitles);

        viewPagerContent = (ViewPager) findViewById(R.id.viewPagerContent);
        err_box = (LinearLayout) findViewById(R.id.lnNetworkErr);
        // The field keeps this new fragment for getDataAfterReconnect and onActivityResult, while
        // other code fetches the fragment through pagerContentAdapter.getItem.
        approvalPendingListFragment = ApprovalPendingListFragment.newInstance();
        pagerContentAdapter = new PagerContentAdapterSingle(getSupportFragmentManager(), approvalPendingListFragment);
        viewPagerContent.setAdapter(pagerContentAdapter);
        viewPagerContent.setOffscreenPageLimit(6);
        viewPagerContent.setCurrentItem(0);
        viewPagerContent.removeOnPageChangeListener(pageContentChangeListener);
        viewPagerContent.addOnPageChangeListener(pageContentChangeListener);

        // Offline, the content is made INVISIBLE, which keeps its layout space, and the error box
        // is shown in its place.
        if(check_network){
            viewPagerContent.setVisibility(View.VISIBLE);
            err_box.setVisibility(View.GONE);
        }else {
            viewPagerContent.setVisibility(View.INVISIBLE);
            err_box.setVisibility(View.VISIBLE);
        }

        // Tapping the error box checks the connection again. Only when it is back online does the
        // tap hide the error and reload with filter 0; offline taps change nothing.
        err_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_network = netWorkUtil.isInternetConnection(ApprovalPendingListActivity.this);
                if (check_network) {
                    viewPagerContent.setVisibility(View.VISIBLE);
                    err_box.setVisibility(View.GONE);
                    getDataAfterReconnect();
                }
            }
        });

        final Switch cbSyounin = (Switch)findViewById(R.id.cbSyounin);

        // Records the switch state first, because the fragment reads it through
        // getSyouninCheckedValue while it reloads. Each fragment in the manager whose class is
        // exactly ApprovalPendingListFragment then reloads with its own current filter.
        cbSyounin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSyouninChecked = isChecked;
                for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                    if(fragmentManager.getFragments().get(i).getClass() == ApprovalPendingListFragment.class){
                        ApprovalPendingListFragment myFragment = (ApprovalPendingListFragment)fragmentManager.getFragments().get(i);
                        myFragment.getData(myFragment.indexFilter, true);
                    }
                }
            }
        });

        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.areaCheckSyounin);
        // Lets a tap anywhere on the row flip the switch, which triggers the change listener
        // above.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cbSyounin.isChecked()){
                    cbSyounin.setChecked(false);
                }else {
                    cbSyounin.setChecked(true);
                }
            }
        });

        btnApplicationsearch.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the search field its behaviour. A search action reloads the list with the current
     * filter, so the fragment picks up the typed word through getSearchWord.
     */
    private void initSearchEdit() {
        EditText editText = findViewById(R.id.edtSearch);
        editText.setText("");
        editText.setHint("申請書No、件名、申請者名で検索");

        //エンターボタン処理
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action. Other actions return false and get
                // their default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ApprovalPendingListFragment myFragment = (ApprovalPendingListFragment) pagerContentAdapter.getItem(0);
                    myFragment.getData(myFragment.indexFilter);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        //フォーカス外れた処理
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard whenever the field loses focus.
                if(!hasFocus){
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        });

        // Clears the text and reloads the list. If the area is open, getSearchWord then returns an
        // empty string rather than null.
        TextView tvTextDetele = findViewById(R.id.tv_textDelete);
        tvTextDetele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                ApprovalPendingListFragment myFragment = (ApprovalPendingListFragment) pagerContentAdapter.getItem(0);
                myFragment.getData(myFragment.indexFilter);
            }
        });
    }

    private void getDataAfterReconnect() {
        // Reloads with filter index 0 on the fragment created by the latest initView.
        approvalPendingListFragment.getData(0);
    }

    protected void onNetWorkError() {
        new ListHeaderPagerAdapter.HeaderTotalInfo(-1,"","");
    }

    /**
     * Turns the fragment's take-back flag into VISIBLE or GONE for the take-back button.
     */
    private int setVisibilityTakeBack(){
        ApprovalPendingListFragment myFragment = (ApprovalPendingListFragment)pagerContentAdapter.getItem(0);
        if(myFragment.isVisibilityTakeBack()){
            return View.VISIBLE;
        }
        return View.GONE;
    }

    /**
     * In select mode it shows the approval group, the approve and disapprove buttons and a back
     * icon, the take-back button only when the fragment allows it, and a title with the selected
     * count; it hides the search button and area. Leaving select mode reverses this, clears the
     * checkboxes and restores the menu icon and title. Only the false branch writes mSelectedMode.
     */
    public void setSelectMode(boolean it) {
        mPageAdapter.setListBackgroundColor(it);
        if (it) {
            mButtonDelete.setVisibility(View.GONE);
            View view = findViewById(R.id.groupApproval);
            view.setVisibility(View.VISIBLE);
            btnReturnback.setVisibility(setVisibilityTakeBack());
            btnApproval.setVisibility(View.VISIBLE);
            btnDisapproval.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
            ApprovalPendingListFragment myFragment = (ApprovalPendingListFragment)pagerContentAdapter.getItem(4);
            // The title comes from the fragment's getCountNumberSelected, formatted into the
            // toolbar_title_dataconnect string.
            mTitleView.setText(getString(R.string.toolbar_title_dataconnect, myFragment.getCountNumberSelected()));
            mPageAdapter.notifyDataSetChanged();
            btnApplicationsearch.setVisibility(View.GONE);
            myFragment.setModeSelect(it);
            areaApplicationSearch.setVisibility(View.GONE);
        }else {
            mSelectedMode = false;
            mButtonDelete.setVisibility(View.GONE);
            View view = findViewById(R.id.groupApproval);
            view.setVisibility(View.GONE);
            btnReturnback.setVisibility(View.GONE);
            btnApproval.setVisibility(View.GONE);
            btnDisapproval.setVisibility(View.GONE);
            IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
            clearItemCheckbox();
            mPageAdapter.notifyDataSetChanged();
            mTitleView.setText(mTitles);
            btnApplicationsearch.setVisibility(View.VISIBLE);
            ApprovalPendingListFragment myFragment = (ApprovalPendingListFragment)pagerContentAdapter.getItem(4);
            myFragment.setModeSelect(it);
        }
    }

    private void clearItemCheckbox() {
        try{
            // The instanceof check makes the cast safe. Any exception is logged at debug level
            // rather than rethrown.
            if(viewPagerContent != null && pagerContentAdapter.getItem(0) instanceof ApprovalPendingListFragment){
                ApprovalPendingListFragment myExpenseFragment = (ApprovalPendingListFragment) pagerContentAdapter.getItem(0);
                myExpenseFragment.clearSelect();
            }
        }
        catch (Exception e){
            Log.d("Error", e.getMessage());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While select mode is on, any options item only leaves select mode and returns false, so
        // the drawer toggle does not see that click.
        if (mSelectedMode) {
            mSelectedMode = false;
            setSelectMode(false);
            return false;
        }
        if (mDrawerToggle != null) {
            // Otherwise the item is forwarded to the drawer toggle, and the method returns true
            // whether or not the toggle handled it.
            mDrawerToggle.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onFragmentInteraction(int type, BaseDto data) {
    }

    @Override
    public void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info data, String selectDateMonth) {
        // A null update is replaced with an empty Info, so headerDataTransfer can still read its
        // counts and amounts.
        if (data == null) {
            data = new GetHomeListResponseDto.Info();
        }

        ListHeaderPagerAdapter.HeaderTotalInfo header = headerDataTransfer(data, 0);
        // Online, the new entry is stored at key 0. Offline, all entries are cleared, so the
        // adapter gets empty data.
        if(check_network){
            mHeaderPagerData.put(0, header);
        }else {
            mHeaderPagerData.clear();
        }

        mPageAdapter.setDataList(mHeaderPagerData);
        // The listener is set again on every update because initView may have replaced
        // mPageAdapter.
        mPageAdapter.setOnItemClickListener(this);
    }

    /**
     * The header entry at key 0 is created by onHeaderTotalInfoChanged while online. Before that,
     * or after an offline clear, an empty entry is added to hold the filter.
     */
    @Override
    public void onFilterChanged(int index, String date) {
        if (mHeaderPagerData.get(0) == null) {
            mHeaderPagerData.put(0, new ListHeaderPagerAdapter.HeaderTotalInfo(index, "", ""));
        }
        mHeaderPagerData.get(0).searchType = index;
        mPageAdapter.notifyDataSetChanged();
        ApprovalPendingListFragment myFragment = (ApprovalPendingListFragment) pagerContentAdapter.getItem(0);
        // Resets paging to page 1 before fetching. getData gets the new index directly, and
        // indexFilter is updated afterwards for later reloads.
        myFragment.currentPageNo = 1;
        myFragment.getData(index, true);
        myFragment.indexFilter = index;
    }

    @Override
    public void onChecked(boolean selectMode, int countItemSelected) {
        // Stored so that onOptionsItemSelected can tell that the next home click should leave
        // select mode.
        mSelectedMode = selectMode;
        ApprovalPendingListFragment myFragment = (ApprovalPendingListFragment) pagerContentAdapter.getItem(0);
        myFragment.setModeSelect(selectMode);

        // Callers always pass a count of 0, so this sets the normal title. setSelectMode then
        // writes the title again: the fragment's selected count in select mode, else the normal one.
        if (0 != countItemSelected && mSelectedMode) {
            mTitleView.setText(getString(R.string.select_item_count, countItemSelected));
        } else {
            mTitleView.setText(mTitles);
        }
        setSelectMode(selectMode);
    }

    @Override
    public void onDeleted(GetHomeListResponseDto.HomeListItem item, int deletedCount, int totalCount) {

    }

    private void toolbarDataConnectBack() {
        mSelectedMode = false;
        mButtonDelete.setVisibility(View.GONE);
        IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
        mTitleView.setText(mTitles);
        clearItemCheckbox();
    }

    /**
     * Keeps the search type from any existing entry at that index, and uses
     * ApprovePendingModeWF.all when there is none. Type 0 reads the all figures, 1 the yet figures
     * and 2 the remand figures; any other value reads take-back. For example, with a previous type
     * of 2, remandCount 3 and remandAmount 1500, the title is L0014 formatted with "3" and the
     * value is getMoneyFormatYen(1500.0).
     */
    private ListHeaderPagerAdapter.HeaderTotalInfo headerDataTransfer(GetHomeListResponseDto.Info data,int index) {
        int searchType = Enums.SearchType.all.getValue();
        if (mHeaderPagerData.get(index, null) == null) {
            searchType = Enums.ApprovePendingModeWF.all.getValue();
        }
        // 前回選択された検索種別を引き継ぐ
        if (mHeaderPagerData.get(index, null) != null) {
            searchType = mHeaderPagerData.get(index).searchType;
        }
        int count;
        double amount;
        if(searchType == 0){
            count = data.allCount;
            amount = data.allAmount;
        }else if(searchType == 1){
            count = data.yetCount;
            amount = data.yetAmount;
        }else if(searchType == 2){
            count = data.remandCount;
            amount = data.remandAmount;
        }else{
            count = data.takebackCount;
            amount = data.takebackAmount;
        }
        String title = String.format(getString(R.string.L0014),  count+ "");
        String value = CmnUtil.getMoneyFormatYen(amount);
        ListHeaderPagerAdapter.HeaderTotalInfo model = new ListHeaderPagerAdapter.HeaderTotalInfo(searchType, title, value);
        return model;
    }

    /**
     * Results other than RESULT_OK are ignored. REQ_CODE_EXPENSE_ADD has the same value as
     * REQUEST_CODE_EXPENSE_ADD, so either name reaches the same case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_HOME:
                mViewPager.getCurrentItem();
                break;
            case REQ_CODE_EXPENSE_ADD:
                // Sets mCheckChangeExpenseAdd only when the returned extras carry
                // resultModifiedFlag as true. A false flag leaves the field as it was.
                Bundle resultData = data.getExtras();
                boolean resultgetDataFlag = resultData.getBoolean("resultModifiedFlag");
                if(resultgetDataFlag){
                    mCheckChangeExpenseAdd = true;
                }
                break;
            // Both gotoApplicationAdd and gotoApproval start their screens with this request code,
            // so a result from either one lands here.
            case REQ_CODE_APPLICATION_ADD:
                mCheckAppliFromFragment = true;
                break;
            case REQ_CODE_APPLICATION_SELECT:
                Boolean isSelect = data.getExtras().getBoolean("isCheckFromSelect");
                if(isSelect){
                    mCheckAddApplication = true;
                }
                approvalPendingListFragment.refreshData();
                break;
            case REQ_CODE_UPDATE_PROFILE:
                // Refreshes the drawer header from the stored user info: the avatar is decoded
                // from base64, then the company name, the first department's name and the full
                // name are set. The departments list must contain at least one entry.
                GetUserInfoResponseDto responseDto = UserInfoUtil.getUserInfo();
                if (responseDto != null) {
                    ProfileImageView avatar = (ProfileImageView) findViewById(R.id.menu_company_logo);
                    avatar.setImageBitmap(PictureUtil.decodeToBASE64(responseDto.avatar));
                    TextView menuCompanyName = (TextView) findViewById(R.id.menu_company_name);
                    menuCompanyName.setText(responseDto.company.name);
                    TextView menuDepartmentName = (TextView) findViewById(R.id.menu_department_name);
                    menuDepartmentName.setText(responseDto.departments.get(0).name);
                    TextView menuUserName = (TextView) findViewById(R.id.menu_user_name);
                    menuUserName.setText(responseDto.getUserFullName());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread. The server's version string is a comma-separated list; for "A,B",
     * an app version equal to A or B counts as supported. A supported version with status
     * "refresh" starts browser re-authentication and finishes this activity. Any supported version
     * returns without an alert, and an unsupported one shows the update alert.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDataVersion(CheckUpdateEvent event) {
        String [] version = event.responseDto.version.split(",");
        for (int i=0;i<version.length;i++) {
            if (version[i].equals(getAppVersion())){
                String refresh = "refresh";
                if (TextUtils.equals(event.responseDto.status, refresh)) {
                    // 再認証を行う
                    String state = UUID.randomUUID().toString();
                    String url = "https://auth.example/api/v1/authorization?response_type=token&client_id=YOUR_CLIENT_ID&redirect_uri=bizskyexpense://expense&tenant_id=" + event.responseDto.tenantId + "&state=" + state;
                    LogUtil.log().d("authUrl:" + url);

                    Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    AuthInfoUtil.saveState(state);
                    finish();
                }
                return;
            }
        }
        AlertUtil.showAlertCheckUpdate(this);
    }

    private String getAppVersion() {
        // Returns a fixed string that getDataVersion compares against each entry of the server's
        // version list.
        return "2.15.0";
    }

    protected void showProgressBar() {
        if (mNetworkProgressDialog != null) {
            // Shows the non-cancelable dialog built in onCreate under the tag VIS_EXPENSES, and
            // does nothing if the dialog was never created.
            mNetworkProgressDialog.showImmediately(getSupportFragmentManager(), "VIS_EXPENSES");
        }
    }

    protected void cancelProgressBar() {
        if (mNetworkProgressDialog != null) {
            mNetworkProgressDialog.cancel();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The custom menu icon is applied after syncState, which sets the toggle's own indicator,
        // so the custom icon is the one that stays.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
            IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            // Forwards configuration changes so that the drawer toggle can update its indicator.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Events posted while the screen is paused are not delivered here. onResume registers
        // again and starts a new update check.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Bundles mode, applicationId and fromWorkflow=true. The caller's data is added afterwards, so
     * any of its keys with the same names replace these values.
     */
    public void gotoApplicationAdd(Enums.ApplicationMode applicationMode, int id, Bundle data, String fromScreen) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", applicationMode.getValue());
        bundle.putInt("applicationId", id);
        bundle.putBoolean("fromWorkflow", true);
        if (data != null) {
            bundle.putAll(data);
        }
        LogUtil.log().i("申請書作成詳細画面への遷移、モード：%s ； 申請書ID：%s； 遷移元：%s", applicationMode.toString(), id, fromScreen);
        Intent intent = new Intent(this, ApplicationAddActivity.class);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, REQ_CODE_APPLICATION_ADD);
    }

    /**
     * Same as gotoApplicationAdd, but it passes approvalId to ApprovalActivity. It uses the same
     * request code, so onActivityResult cannot tell the two screens apart.
     */
    public void gotoApproval(Enums.ApplicationMode applicationMode, int id, Bundle data, String fromScreen) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", applicationMode.getValue());
        bundle.putInt("approvalId", id);
        bundle.putBoolean("fromWorkflow", true);
        if (data != null) {
            bundle.putAll(data);
        }
        LogUtil.log().i("申請書作成詳細画面への遷移、モード：%s ； 申請書ID：%s； 遷移元：%s", applicationMode.toString(), id, fromScreen);
        Intent intent = new Intent(this, ApprovalActivity.class);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, REQ_CODE_APPLICATION_ADD);
    }

    /**
     * The argument is inverted: VISIBLE hides the switch row, while any other value, such as GONE,
     * shows it. Hiding also unchecks the switch, which fires its reload listener if it was
     * checked, and clears the flag.
     */
    public void setVisibilitySyounin(int visibility){
        areaCheckSyounin = findViewById(R.id.areaCheckSyounin);
        if(visibility == View.VISIBLE){
            areaCheckSyounin.setVisibility(View.GONE);
            ((Switch)findViewById(R.id.cbSyounin)).setChecked(false);
            isSyouninChecked = false;
        }else {
            areaCheckSyounin.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Checked by onCreate, where a non-positive id or the tutorial layout cuts setup short.
     */
    int getLayoutResId() {
        return R.layout.activity_approval_pending_list;
    }

    /**
     * When a content page is selected, the toolbar is brought in line with the fragment's current
     * select mode through setSelectMode.
     */
    private ViewPager.OnPageChangeListener pageContentChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            ApprovalPendingListFragment approvalPendingListFragment = (ApprovalPendingListFragment) pagerContentAdapter.getItem(0);
            setSelectMode(approvalPendingListFragment.isModeSelect());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * When a header page is selected, the title is restored, the fragment at that position is
     * refreshed and the content pager moves to the same page with animation. Any open popup is
     * dismissed, and exceptions are printed and swallowed.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
                LogUtil.log().d("position:" + position);
                ((TextView)findViewById(R.id.title)).setText(mTitles);
                ApprovalPendingListFragment subList = (ApprovalPendingListFragment) pagerContentAdapter.getItem(position);
                subList.refreshData();
                viewPagerContent.setCurrentItem(position, true);
                mPageAdapter.notifyDataSetChanged();
                if(mViewPager != null && mPageAdapter != null){
                    mPageAdapter.dismissPopupWindow();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public void registerWithNotificationHubs() {
    }

    public void onGetUserInfoSuccess() {
    }
}
