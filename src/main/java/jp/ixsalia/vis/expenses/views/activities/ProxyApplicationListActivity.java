/*
 * Shows the list of applications filed for another user: a header ViewPager shows a count and
 * amount for the selected filter, and a single-page content ViewPager hosts one
 * ProxyApplicationListFragment that loads and shows the list. onCreate sets up the drawer and, if
 * there is an access token, builds the toolbar, views and search box and then leaves selection
 * mode; without a token it switches to CheckLoginActivity. The target user is held in static
 * fields that every instance shares and that each onCreate resets, and it is read through
 * getUserCode, getProxyUserId and getChoiceUserData. EventBus events drive the progress dialog,
 * network-error handling and token refresh, but only between onResume and onPause.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.microsoft.windowsazure.messaging.notificationhubs.NotificationHub;

import java.util.ArrayList;
import java.util.HashMap;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyApplicationListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyUserResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;
import jp.ixsalia.vis.expenses.notification.CustomNotificationListener;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.NetWorkUtil;
import jp.ixsalia.vis.expenses.utils.PictureUtil;
import jp.ixsalia.vis.expenses.utils.ProgressDialog;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.adapters.ListHeaderPagerAdapter;
import jp.ixsalia.vis.expenses.views.adapters.MenuListAdapter;
import jp.ixsalia.vis.expenses.views.adapters.PagerContentAdapterSingle;
import jp.ixsalia.vis.expenses.views.customviews.ProfileImageView;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;
import jp.ixsalia.vis.expenses.views.fragments.MenuFragment;
import jp.ixsalia.vis.expenses.views.fragments.ProxyApplicationListFragment;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;
import jp.ixsalia.vis.expenses.events.NetWorkErrorEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.events.RefreshTokenEvent;
import jp.ixsalia.vis.expenses.events.TokenErrorEvent;
import jp.ixsalia.vis.expenses.usecases.LoginUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProxyApplicationListActivity extends AppCompatActivity implements ProxyApplicationListFragment.OnFragmentInteractionListener, ListHeaderPagerAdapter.OnItemClickListener, OnVisibleToolbarClickListener, AdapterView.OnItemClickListener {

    public static final int FM_EXPENSE = 2;
    public static ProxyApplicationListActivity proxyApplicationListActivity;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Static, so the chosen and first users are shared by all instances and outlive a single
     * activity object until the next onCreate sets both back to null.
     */
    private static GetProxyUserResponseDto.ProxyUser choiceUserData = null;
    private static GetProxyApplicationListResponseDto.ProxyDispUser firstUser = null;
    /**
     * Request codes are matched in onActivityResult to decide what to refresh when a started
     * screen returns RESULT_OK.
     */
    private final int REQUEST_CODE_HOME = 1997;
    private final int REQUEST_CODE_EXPENSE_ADD = 901;
    private final int REQUEST_CODE_PROXY_USER = 2020;
    protected static final int REQ_CODE_APPLICATION_ADD = 902;
    protected static final int REQ_CODE_UPDATE_PROFILE = 906;
    protected static final int REQ_CODE_APPLICATION_SELECT = 905;
    public static Boolean isVisible = false;
    public LinearLayout err_box;
    private Fragment menuFragment;
    /**
     * Set to true in onActivityResult when the expense-add screen returns resultModifiedFlag true;
     * nothing in this class sets it back to false.
     */
    public boolean mCheckChangeExpenseAdd = false;
    public boolean mCheckAddApplication = false;
    public boolean mCheckAppliFromFragment = false;
    private boolean connectWorkFlow = false;
    private boolean detailApplication = false;
    private boolean detailApproval = false;
    private ArrayList<HashMap> mMenuList;
    private MenuListAdapter mMenuListAdapter;
    private DrawerLayout mDrawerLayout;
    private ListView menuListView;
    public ViewPager viewPagerContent;
    /**
     * True only when cached user info exists and its proxyApplicantFlg is set; recomputed on every
     * dataEnabledConfig call.
     */
    public boolean isData = false;
    public int mListColor = R.color.colorHomeApplication;
    /**
     * String resource id for the screen title; setSelectMode(false), onChecked and
     * toolbarDataConnectBack put it back after a selection-count title.
     */
    int mTitles = R.string.L30011;
    /**
     * Header totals keyed by header page position; onHeaderTotalInfoChanged and onFilterChanged
     * write only key 0, and onNetWorkError writes the adapter's current position.
     */
    private SparseArray<ListHeaderPagerAdapter.HeaderTotalInfo> mHeaderPagerData = new SparseArray<>();
    private TextView mTitleView;
    protected ProgressDialog mNetworkProgressDialog;
    protected ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;
    private View mButtonDelete;
    private View btnApproval;
    private View btnDisapproval;
    private View btnReturnback;
    private View btnApplicationsearch;
    private View areaApplicationSearch;
    private ProxyApplicationListFragment proxyApplicationListFragment;
    public ViewPager mViewPager;

    /**
     * True while the list is in checkbox selection mode; onOptionsItemSelected uses it to decide
     * whether the home button leaves selection mode or goes to the drawer toggle.
     */
    private boolean mSelectedMode = false;
    private FragmentManager fragmentManager;
    public ListHeaderPagerAdapter mPageAdapter;

    private PagerContentAdapterSingle pagerContentAdapterSingle;
    private boolean check_network;
    private NetWorkUtil netWorkUtil = new NetWorkUtil();
    /**
     * Mirrors the visibility of the search area, which the search button toggles; while false,
     * getSearchWord ignores any text left in the box.
     */
    private boolean openSearcharea = false;

    /**
     * Returns null while the search area is closed, even if the box still holds text; when it is
     * open, returns the current text, which may be empty.
     */
    public String getSearchWord() {
        if (!openSearcharea) {
            return null;
        }

        return ((EditText) findViewById(R.id.edtSearch)).getText().toString();
    }

    /**
     * value must be non-null because its fields are read straight away. Whether or not a user was
     * already chosen, choiceUserData's code and names are then overwritten from value, with
     * family_name taking firstName and last_name taking lastName.
     */
    public void setFirstUser(GetProxyApplicationListResponseDto.ProxyDispUser value) {
        firstUser = value;
        // 選択製が未設定の場合、先頭ユーザーで設定
        if (choiceUserData == null) {
            choiceUserData = new GetProxyUserResponseDto.ProxyUser();
        }
        choiceUserData.employee_external_code = firstUser.code;
        choiceUserData.family_name = firstUser.firstName;
        choiceUserData.last_name = firstUser.lastName;

        dispUserName();
    }

    /**
     * Looks up the code in order: the chosen user, then the first user, then an empty string when
     * neither is set.
     */
    public String getUserCode() {
        if (choiceUserData != null) {
            return choiceUserData.employee_external_code;
        }
        if (firstUser != null) {
            return firstUser.code;
        }

        return "";
    }

    /**
     * Reads only firstUser, not the chosen user, and returns -1 until setFirstUser has run.
     */
    public int getProxyUserId() {
        if (firstUser != null) {
            return firstUser.id;
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before initDrawerMenu because the drawer callbacks and the menu-fragment lookup
        // use this manager.
        fragmentManager = getSupportFragmentManager();
        // Static reference to the latest instance; cleared again when that instance is destroyed.
        proxyApplicationListActivity = this;
        // Each new instance starts with no target user, so a name or code left over from an
        // earlier instance is not shown or sent.
        firstUser = null;
        choiceUserData = null;
        NotificationHub.setListener(new CustomNotificationListener());
        super.onCreate(savedInstanceState);
        LogUtil.log().i(getClass().getSimpleName());
        setContentView(R.layout.activity_proxy_application_list);

        // The toolbar becomes the support action bar before initDrawerMenu, which calls
        // getSupportActionBar() and expects it to be non-null.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // Created once here and shown or cancelled by onNetworkProgressEvent; setCancelable(false)
        // stops the user from dismissing it while a request runs.
        mNetworkProgressDialog = ProgressDialog.newInstance(getString(R.string.I008));
        mNetworkProgressDialog.setCancelable(false);
        this.initDrawerMenu();

        // With no access token the login check screen is opened and this one finished; the return
        // skips initToolBar, initView and setSelectMode, so their views and adapters stay unset.
        if (TextUtils.isEmpty(AuthInfoUtil.getAccessToken())) {
            startActivity(new Intent(this,CheckLoginActivity.class));
            this.finish();
            return;
        }
        // The order matters: initView hides btnApplicationsearch, which initToolBar looks up, and
        // setSelectMode uses mPageAdapter and proxyApplicationListFragment, which initView
        // creates.
        this.initToolBar();
        this.initView();
        this.initSearchEdit();
        setSelectMode(false);
    }

    /**
     * Runs only when the layout has drawer_layout. It reuses a menu fragment the manager already
     * holds, for example after recreation, and adds a new MenuFragment only when none is found.
     */
    private void initDrawerMenu() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            mDrawerToggle = new ActionBarDrawerToggle(
                    this,
                    mDrawerLayout,
                    R.string.drawer_open,
                    R.string.drawer_close
            ) {

                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    invalidateOptionsMenu();
                    // Hides the first fragment in the manager's list when the drawer closes and
                    // shows it again on open; the size check avoids an index error when no
                    // fragment is attached.
                    if (fragmentManager.getFragments().size() != 0)
                        fragmentManager.beginTransaction().hide(fragmentManager.getFragments().get(0)).commit();

                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    invalidateOptionsMenu();
                    InputMethodManager inputManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);        // hide keyboard
                    if (fragmentManager.getFragments().size() != 0)
                        fragmentManager.beginTransaction().show(fragmentManager.getFragments().get(0)).commit();
                }
            };

            mDrawerLayout.addDrawerListener(mDrawerToggle);
            menuFragment = fragmentManager.findFragmentById(R.id.menu_fragment);
            if (menuFragment == null) {
                menuFragment = new MenuFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.menu_fragment,menuFragment);
                transaction.commit();
            }
            // The drawer always starts closed, whatever state was restored.
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }

    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance being destroyed after a newer one was created
        // from clearing the newer one's static reference.
        if (proxyApplicationListActivity == this) {
            proxyApplicationListActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus throws if the same subscriber registers twice, so the check makes a repeated
        // onResume harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering on pause means progress, error and token events are handled only by the
        // visible activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkProgressEvent(NetworkProgressEvent event) {
        if (event.isStart) {
            // Start events show the shared dialog under a fixed tag and end events cancel it, so
            // each request start is expected to be followed by an end event.
            mNetworkProgressDialog.showImmediately(getSupportFragmentManager(), "VIS_EXPENSES");
        } else {
            mNetworkProgressDialog.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkErrorEvent(NetWorkErrorEvent event) {
        ToastUtil.showToast(this, getString(R.string.E001), Toast.LENGTH_LONG);
        // After the toast, onNetWorkError puts a blank entry in the header for the current page.
        onNetWorkError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenErrorEvent(TokenErrorEvent event) {
        // Only starts the refresh; its result comes back as a RefreshTokenEvent, which
        // onRefreshTokenEvent handles.
        new LoginUseCase().refreshToken();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTokenEvent(RefreshTokenEvent event) {
        // A non-empty new access token opens ExpensesListActivity and finishes this screen; an
        // empty one only shows an alert and leaves the screen as it is.
        if (!TextUtils.isEmpty(event.responseDto.accessToken)) {
            startActivity(new Intent(this, ExpensesListActivity.class));
            finish();
        } else {
            AlertUtil.showAlert(this, getString(R.string.E003));
        }
    }

    private void initToolBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.L30011));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar field is set here; setSelectMode and onPostCreate later change its
        // navigation icon.
        setSupportActionBar(toolbar);
        mButtonDelete = toolbar.findViewById(R.id.btn_delete);
        mButtonDelete.setOnClickListener(view -> {
            try {
                // The delete button reaches the list fragment through adapter page 0; any failure,
                // including a click before initView has built the adapter, is caught and printed.
                ProxyApplicationListFragment proxyApplicationListFragment = (ProxyApplicationListFragment) pagerContentAdapterSingle.getItem(0);
                proxyApplicationListFragment.deleteSelect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        btnApproval = toolbar.findViewById(R.id.btnApproval);
        btnApproval.setOnClickListener(view -> {

        });

        btnDisapproval = toolbar.findViewById(R.id.btnDisapproval);
        btnDisapproval.setOnClickListener(view -> {

        });

        btnReturnback = toolbar.findViewById(R.id.btnTakeBack);
        btnReturnback.setOnClickListener(view -> {

        });

        areaApplicationSearch = findViewById(R.id.application_search);

        btnApplicationsearch = toolbar.findViewById(R.id.btnApplicationsearch);
        btnApplicationsearch.setOnClickListener(view -> {
            try {
                // Closing only hides the area and leaves the typed text; opening focuses the box
                // and asks for the keyboard at once so the user can type without another tap.
                if (openSearcharea) {
                    areaApplicationSearch.setVisibility(View.GONE);
                    openSearcharea = false;
                } else {
                    areaApplicationSearch.setVisibility(View.VISIBLE);
                    openSearcharea = true;
                    EditText editText = (EditText) findViewById(R.id.edtSearch);
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rebuilds the pagers, adapters and a new list fragment for the new intent; the toolbar
        // listeners and search box set up in onCreate are kept.
        this.initView();

    }

    private void initView() {
        // Connectivity is checked only once here; after that the error box's click handler
        // rechecks it.
        check_network = netWorkUtil.isInternetConnection(this);
        mPageAdapter = new ListHeaderPagerAdapter(this, mListColor);
        mViewPager = (ViewPager)findViewById(R.id.viewPager);
        // The same listener object is removed before it is added, so running initView again from
        // onNewIntent does not register it twice.
        mViewPager.removeOnPageChangeListener(onPageChangeListener);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(0);
        mTitleView = ((TextView)findViewById(R.id.title));
        mTitleView.setText(mTitles);

        viewPagerContent = (ViewPager)findViewById(R.id.viewPagerContent);
        err_box = (LinearLayout) findViewById(R.id.lnNetworkErr);
        // A new fragment replaces the field each time, so later calls through
        // proxyApplicationListFragment reach the fragment held by the new adapter.
        proxyApplicationListFragment = ProxyApplicationListFragment.newInstance();
        pagerContentAdapterSingle = new PagerContentAdapterSingle(getSupportFragmentManager(), proxyApplicationListFragment);
        viewPagerContent.setAdapter(pagerContentAdapterSingle);
        viewPagerContent.setOffscreenPageLimit(6);
        viewPagerContent.setCurrentItem(0);

        // 通信エラーの場合、データーは非表示
        if (check_network) {
            viewPagerContent.setVisibility(View.VISIBLE);
            err_box.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the content pager's space in the layout while the
            // error box is shown.
            viewPagerContent.setVisibility(View.INVISIBLE);
            err_box.setVisibility(View.VISIBLE);
        }

        err_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_network = netWorkUtil.isInternetConnection(ProxyApplicationListActivity.this);
                // While still offline a tap does nothing; once connected the content is shown and
                // reloaded with filter 1.
                if (check_network) {
                    // 接続の場合、データーを更新する
                    viewPagerContent.setVisibility(View.VISIBLE);
                    err_box.setVisibility(View.GONE);
                    getDataAfterReconnect();
                }
            }
        });
        // Hidden here and shown again by setSelectMode(false), which onCreate calls after
        // initView.
        btnApplicationsearch.setVisibility(View.GONE);
        Button selectUserButton = (Button) findViewById(R.id.selectUserButton);
        selectUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProxyApplicationListActivity.this, ProxyUserActivity.class);
                intent.putExtra("from", "Application");
                // The picked user comes back under REQUEST_CODE_PROXY_USER and is stored through
                // setChoiceUserData.
                startActivityForResult(intent, REQUEST_CODE_PROXY_USER);
            }
        });
    }

    /**
     * Without cached user info the views stay as they are and isData becomes false. With
     * proxyApplicantFlg set, the user picker and its icon are shown; without it they are hidden
     * and an information dialog opens.
     */
    public void dataEnabledConfig() {
        GetUserInfoResponseDto userInfo = UserInfoUtil.getUserInfo();
        if (userInfo != null) {
            Button selectUserButton = (Button) findViewById(R.id.selectUserButton);
            ImageView choiceUserIcon = (ImageView)findViewById(R.id.choiceUserIcon);
            if (userInfo.proxyApplicantFlg) {
                // 代理申請フラグ:有の場合
                selectUserButton.setVisibility(View.VISIBLE);
                choiceUserIcon.setVisibility(View.VISIBLE);
            } else{
                selectUserButton.setVisibility(View.INVISIBLE);
                choiceUserIcon.setVisibility(View.GONE);
                showDialogInfo();
            }
        }
        isData = userInfo != null && userInfo.proxyApplicantFlg;

    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so the positive button is the only
     * way to close it.
     */
    private void showDialogInfo(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(R.string.content_dialog_no_proxy_user);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.success_dialog_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void initSearchEdit() {
        final EditText editText = (EditText) findViewById(R.id.edtSearch);
        editText.setText("");
        editText.setHint("申請書No、件名で検索");
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the keyboard's search action reloads the list with the fragment's current
                // filter and hides the keyboard; returning true marks that action as handled, and
                // other actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ProxyApplicationListFragment proxyApplicationListFragment = (ProxyApplicationListFragment) pagerContentAdapterSingle.getItem(0);
                    proxyApplicationListFragment.getData(proxyApplicationListFragment.indexFilter);
                    result = true;

                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow (editText.getWindowToken(), 0);
                }


                return result;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard, so it does not stay open after the user taps
                // elsewhere.
                if (!hasFocus){
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow (editText.getWindowToken(), 0);
                }
            }
        });
        TextView btnclear = (TextView) findViewById(R.id.tv_textDelete);
        btnclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also reloads the list at once with the current filter, so
                // results no longer depend on the old word.
                editText.setText("");
                ProxyApplicationListFragment proxyApplicationListFragment = (ProxyApplicationListFragment) pagerContentAdapterSingle.getItem(0);
                proxyApplicationListFragment.getData(proxyApplicationListFragment.indexFilter);
            }
        });
    }

    /**
     * 再接続する際のデータの取得
     */
    private void getDataAfterReconnect() {
        // Always reloads with filter value 1, which headerDataTransfer maps to the unapplied
        // counts, rather than with the fragment's current indexFilter.
        proxyApplicationListFragment.getData(1);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position){

        }
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

        }
        public void onPageScrollStateChanged(int state){

        }
    };

    /**
     * Stores a blank entry with search type -1 at the header's current position. If that position
     * is 0, the next headerDataTransfer reads -1, falls to the default branch and shows the
     * applied count and amount.
     */
    protected void onNetWorkError() {
        ListHeaderPagerAdapter.HeaderTotalInfo info = new ListHeaderPagerAdapter.HeaderTotalInfo(-1, "", "");
        mHeaderPagerData.put(mPageAdapter.getCurrentPosion(), info);
    }

    /**
     * The approval, disapproval and take-back buttons are hidden in both modes. Entering selection
     * mode does not set mSelectedMode itself, so onChecked sets it first; leaving selection mode
     * resets it here.
     */
    public void setSelectMode(boolean state) {
        mPageAdapter.setListBackgroundColor(state);
        btnReturnback.setVisibility(View.GONE);
        btnApproval.setVisibility(View.GONE);
        btnDisapproval.setVisibility(View.GONE);

        if (state) {
            toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
            mButtonDelete.setVisibility(View.VISIBLE);
            // The count comes from the fragment rather than a parameter, so the title shows
            // however many items the fragment reports as selected right now.
            mTitleView.setText(getString(R.string.toolbar_title_dataconnect, proxyApplicationListFragment.getCountNumberSelected()));
            mPageAdapter.notifyDataSetChanged();
            btnApplicationsearch.setVisibility(View.GONE);
            proxyApplicationListFragment.setModeSelect(state);
            showAddButton(R.id.receipt_list_addbutton, View.GONE);
            areaApplicationSearch.setVisibility(View.GONE);

        } else {
            mSelectedMode = false;
            mButtonDelete.setVisibility(View.GONE);
            IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
            mPageAdapter.notifyDataSetChanged();
            mTitleView.setText(mTitles);
            // Checkboxes are cleared only when leaving selection mode, so the fragment keeps its
            // selection while the mode is on.
            clearItemCheckbox();
            btnApplicationsearch.setVisibility(View.VISIBLE);
            proxyApplicationListFragment.setModeSelect(state);
            showAddButton(R.id.receipt_list_addbutton, View.VISIBLE);

        }
    }

    /**
     * The null check lets this run on layouts that have no add button.
     */
    private void showAddButton(int buttonId, int viewState) {
        View fab = findViewById(buttonId);
        if (fab != null) {
            //  設定
            findViewById(buttonId).setVisibility(viewState);
        }
    }

    private void clearItemCheckbox() {
        try {
            // Clears the fragment field and also adapter page 0 when that is a BaseFragment. After
            // initView both are normally the same object, so it may be cleared twice; any
            // exception is only logged.
            if (viewPagerContent != null && proxyApplicationListFragment != null) {
                proxyApplicationListFragment.clearSelect();
            }
            if (viewPagerContent != null) {
                if (pagerContentAdapterSingle.getItem(0) instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) pagerContentAdapterSingle.getItem(0);
                    baseFragment.clearSelect();
                }
            }
        } catch (Exception e) {
            Log.d("Error", e.getMessage());
        }

    }

    @Override
    public void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String route) {
        // A null total is replaced by an empty Info, so the header shows the fields' default
        // values instead of throwing.
        if (null == info) {
            info = new GetHomeListResponseDto.Info();
        }

        ListHeaderPagerAdapter.HeaderTotalInfo headerTotalInfo = headerDataTransfer(info);

        // Offline, the whole map is cleared, so the next call finds no entry 0 and falls back to
        // the first-time default filter.
        if (check_network) {
            mHeaderPagerData.put(0, headerTotalInfo);
        } else{
            mHeaderPagerData.clear();
        }
        mPageAdapter.setDataList(mHeaderPagerData);
        mPageAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onDeleted(GetHomeListResponseDto.HomeListItem item, int pagePosition, int position) {

    }

    @Override
    public void onFilterChanged(int type, String route) {

        // onHeaderTotalInfoChanged stores header entry 0 only while check_network is true and
        // clears it otherwise. Without it, an empty entry is added to hold the filter.
        if (mHeaderPagerData.get(0) == null) {
            // The new entry is created with the chosen type and empty labels, so the header has a
            // type to show before the next totals arrive.
            mHeaderPagerData.put(0, new ListHeaderPagerAdapter.HeaderTotalInfo(type, "", ""));
        }
        mHeaderPagerData.get(0).searchType = type;
        mPageAdapter.notifyDataSetChanged();
        ((ProxyApplicationListFragment) pagerContentAdapterSingle.getItem(0)).currentPageNo = 1;
        ((ProxyApplicationListFragment) pagerContentAdapterSingle.getItem(0)).getData(type, true);
        ((ProxyApplicationListFragment) pagerContentAdapterSingle.getItem(0)).indexFilter = type;
    }
    /**
     * Picks the filter: with no entry 0 it uses unapplied's enum value plus one, otherwise the
     * stored searchType. Type 0 shows only a count with an empty amount label. Types 1 to 8 take
     * their matching count and amount, and any other value, such as -1, uses the applied figures.
     * For example, type 2 with remandCount 3 and remandAmount 1500 formats L0014 with "3" and the
     * amount with getMoneyFormatYen(1500.0).
     */
    private ListHeaderPagerAdapter.HeaderTotalInfo headerDataTransfer(GetHomeListResponseDto.Info info) {
        int searchType = Enums.SearchType.all.getValue();
        int count = 0;
        double amount = 0D;
        if (mHeaderPagerData.get(0, null) == null) {
            // 申請の場合、デフォルト値は[あり]
            searchType = (Enums.ApplicationStatus.unapplied.getValue() + 1);
        }
        if (mHeaderPagerData.get(0, null) != null) {
            searchType = mHeaderPagerData.get(0).searchType;
        }
        switch (searchType) {
            // すべての申請書
            case 0:
                count = info.allCount;
                String lableCount = String.format(getString(R.string.L0014), "" + count) + "";
                String lableAmount = "";
                return new ListHeaderPagerAdapter.HeaderTotalInfo(searchType , lableCount, lableAmount);
            // 未申請分
            case 1:
                count = info.unappliedCount;
                amount = info.unappliedAmount;
                break;

            // 差戻し分
            case 2:
                count = info.remandCount;
                amount = info.remandAmount;
                break;

            // 承認依頼済分
            case 3:
                count = info.appliedCount;
                amount = info.appliedAmount;
                break;

            // 承認済み分
            case 4:
                count = info.approvedCount;
                amount = info.approvedAmount;
                break;

            // 仮承認分
            case 5:
                count = info.preliminaryCount;
                amount = info.preliminaryAmount;
                break;

            // 否認分
            case 6:
                count = info.denialCount;
                amount = info.denialAmount;
                break;

            // 取下げ分
            case 7:
                count = info.withdrawCount;
                amount = info.withdrawAmount;
                break;

            // 引戻し分
            case 8:
                count = info.takebackCount;
                amount = info.takebackAmount;
                break;

            // 初期表示
            default:
                count = info.appliedCount;
                amount = info.appliedAmount;
                break;
        }
        String lableCount = String.format(getString(R.string.L0014), "" + count) + "";
        String lableAmount = CmnUtil.getMoneyFormatYen(amount);

        return new ListHeaderPagerAdapter.HeaderTotalInfo(searchType , lableCount, lableAmount);
    }

    /**
     * data must be non-null. Its family_name and last_name are swapped in place on the object
     * passed in, which then becomes the shared choice before the name is shown again.
     */
    public void setChoiceUserData(GetProxyUserResponseDto.ProxyUser data) {
        choiceUserData = data;
        String str = choiceUserData.family_name;
        choiceUserData.family_name = choiceUserData.last_name;
        choiceUserData.last_name = str;

        dispUserName();
    }

    /**
     * A chosen user wins and is shown with fullName(); otherwise the first user is shown as
     * lastName followed by firstName, and with neither the label is emptied.
     */
    private void dispUserName() {
        TextView dispUserName = (TextView) findViewById(R.id.tvChoiceUser);
        if (choiceUserData != null) {
            // 再選択
            dispUserName.setText(choiceUserData.fullName());
        } else if (firstUser != null) {
            // 初期選択
            dispUserName.setText(firstUser.lastName + firstUser.firstName);
        } else {
            dispUserName.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        //キャンセルが押されれば何も行わない
        if(Activity.RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_EXPENSE_ADD:
                // Reads the extras without a null check, so this case expects the returning screen
                // to always put resultModifiedFlag in a result intent.
                if(Boolean.valueOf(intent.getExtras().getBoolean("resultModifiedFlag"))){
                    mCheckChangeExpenseAdd = true;
                }
                break;
            case REQ_CODE_APPLICATION_ADD:
                mCheckAppliFromFragment = true;
                break;
            case REQ_CODE_UPDATE_PROFILE:
                // Refreshes the drawer header from cached user info after a profile update; it
                // expects company to be set and at least one department.
                GetUserInfoResponseDto data = UserInfoUtil.getUserInfo();
                if (data != null) {
                    ((ProfileImageView)findViewById(R.id.menu_company_logo)).setImageBitmap(PictureUtil.decodeToBASE64(data.avatar));
                    ((TextView)findViewById(R.id.menu_company_name)).setText(data.company.name);
                    ((TextView)findViewById(R.id.menu_department_name)).setText(data.departments.get(0).name);
                    ((TextView)findViewById(R.id.menu_user_name)).setText(data.getUserFullName());
                }
                break;
            case REQ_CODE_APPLICATION_SELECT:

                boolean back = Boolean.valueOf(intent.getExtras().getBoolean("isCheckFromSelect"));
                // Returning from application selection always reloads the list, whatever
                // isCheckFromSelect holds.
                proxyApplicationListFragment.onRefeshData();
                break;
            case REQUEST_CODE_HOME:
                mViewPager.getCurrentItem();
                break;
            case REQUEST_CODE_PROXY_USER:
                // The picked user arrives as a Serializable extra named choiceUserData and goes
                // through setChoiceUserData, which swaps its two name fields.
                ProxyApplicationListActivity.this.setChoiceUserData((GetProxyUserResponseDto.ProxyUser)intent.getExtras().getSerializable("choiceUserData"));
                break;
            default:

                break;

        }

    }

    public void onGetUserInfoSuccess() {
    }



    public interface OnItemClickListener {
        public void onFilterChanged(int type, String route);
    }

    @Override
    public void onFragmentInteraction(int mDrawerToggle, BaseDto data) {
    }

    @Override
    public void onChecked(boolean checked, int number) {

        // For example, onChecked(true, 3) first sets a title from select_item_count with 3, then
        // setSelectMode(true) replaces it with toolbar_title_dataconnect and the fragment's own
        // count.
        mSelectedMode = checked;

        if (number != 0 && checked) {
            mTitleView.setText(getString(R.string.select_item_count, number));
        } else {
            mTitleView.setText(mTitles);
        }
        setSelectMode(checked);
    }

    /**
     * データ連携の編集画面、画面を閉じている
     */
    private void toolbarDataConnectBack() {

        mSelectedMode = false;
        mButtonDelete.setVisibility(View.GONE);
        IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
        mTitleView.setText(mTitles);
        clearItemCheckbox();
    }

    /**
     * caller is put under "from" first and data is merged after it, so a "from" key in data
     * replaces caller. The result comes back as REQ_CODE_APPLICATION_SELECT and reloads the list.
     */
    public void gotoApplicationSelect(Bundle data, String caller) {
        Bundle args = new Bundle();
        args.putString("from", caller);
        if (data != null) {
            args.putAll(data);
        }
        LogUtil.log().i("申請書選択画面への遷移、遷移元：%s", caller);
        Intent intent = new Intent(this, ApplicationSelectActivity.class);
        intent.putExtras(args);
        startActivityForResult(intent, REQ_CODE_APPLICATION_SELECT);
    }

    /**
     * mode, applicationId and fromWorkflow=true go in first, and data merged afterwards can
     * override any of them. A RESULT_OK return sets mCheckAppliFromFragment.
     */
    public void gotoApplicationAdd(Enums.ApplicationMode mode, int applicationId, Bundle data, String caller) {
        Bundle args = new Bundle();
        args.putInt("mode", mode.getValue());
        args.putInt("applicationId", applicationId);
        args.putBoolean("fromWorkflow", true);
        if (data != null) {
            args.putAll(data);
        }

        LogUtil.log().i("申請書作成詳細画面への遷移、モード：%s ； 申請書ID：%s； 遷移元：%s", mode.toString(), applicationId, caller);
        Intent intent = new Intent(this, ApplicationAddActivity.class);
        intent.putExtras(args);
        startActivityForResult(intent,REQ_CODE_APPLICATION_ADD);
    }

    public GetProxyUserResponseDto.ProxyUser getChoiceUserData() {
        return choiceUserData;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In selection mode any toolbar item, including home, just leaves selection mode and
        // returns false. Otherwise the item goes to the drawer toggle and true is returned for
        // every item.
        if (mSelectedMode) {
            mSelectedMode = false;
            setSelectMode(false);
            return false;
        } else {
            // ActionBarDrawerToggle ボタンを処理する
            if (null != mDrawerToggle) {
                mDrawerToggle.onOptionsItemSelected(item);
            }

            return true;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // ActionBarDrawerToggle を Sync する
        if (null != mDrawerToggle) {
            // syncState sets the toggle's indicator to match the restored drawer state, so
            // IconUtil.changeMenuIcon runs after it to replace that indicator with the app's own
            // menu icon.
            mDrawerToggle.syncState();
            IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Returns the same layout that onCreate passes to setContentView.
     */
    int getLayoutResId() {
        return R.layout.activity_proxy_application_list;
    }

}
