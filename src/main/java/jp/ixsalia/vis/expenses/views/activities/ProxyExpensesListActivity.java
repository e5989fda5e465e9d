/*
 * Hosts a screen that lists expenses entered on behalf of another user: a header pager shows
 * totals, and a content pager holds one ProxyExpensesListFragment. The screen also has a drawer
 * menu, a search box and a toolbar that switches between a normal mode and a selection mode.
 * onCreate builds the drawer, toolbar, pagers and search box in that order, but only when an
 * access token exists; otherwise it hands off to CheckLoginActivity. The fragment reports back
 * through onHeaderTotalInfoChanged, onFilterChanged and onChecked, and reads the chosen user
 * through getUserCode, getProxyUserId and getSearchWord. The chosen user lives in two static
 * fields, set by setFirstUser and by the ProxyUserActivity result. EventBus events received
 * between onResume and onPause drive the progress dialog, network-error handling and token
 * refresh.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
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
import jp.ixsalia.vis.expenses.views.fragments.MenuFragment;
import jp.ixsalia.vis.expenses.views.fragments.ProxyExpensesListFragment;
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

/**
 * Receives the fragment's callbacks and the header pager's item clicks. onDeleted,
 * onFragmentInteraction and onItemClick have empty bodies, so those events change nothing here.
 */
public class ProxyExpensesListActivity extends AppCompatActivity implements ProxyExpensesListFragment.OnFragmentInteractionListener,
        ListHeaderPagerAdapter.OnItemClickListener, OnVisibleToolbarClickListener, AdapterView.OnItemClickListener {

    /**
     * Passed to ProxyExpensesListFragment.newInstance and checked in headerDataTransfer; only this
     * fragment index fills in the header count and amount.
     */
    public static final int FM_EXPENSE = 2;

    /**
     * Result of the latest connectivity check, made in initView and again on each tap of the error
     * box. onHeaderTotalInfoChanged reads it to choose between storing header entry 0 and clearing
     * all header data.
     */
    private boolean check_network;

    private DrawerLayout mDrawerLayout;
    /**
     * True while the search area is shown; the search button toggles it. While it is false,
     * getSearchWord returns null even if the box still holds text from an earlier search.
     */
    private boolean openSearcharea = false;
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * These toolbar views are assigned in initTabBar, and setSelectMode dereferences them, so
     * setSelectMode must not run before initTabBar.
     */
    private View mButtonApply = null;
    private View btnDisapproval = null;
    private View mButtonDelete = null;
    private View areaExpensesSearch = null;
    private View btnApproval = null;
    private View btnReturnback = null;
    private View btnExpensessearch = null;
    /**
     * Static handle to the latest instance.
     */
    public static ProxyExpensesListActivity proxyExpensesListActivity;
    private Fragment menuFragment;
    private MenuListAdapter mMenuListAdapter;
    private ListView menuListView;
    private ArrayList<HashMap> mMenuList;
    /**
     * Static, so shared by every instance. Each onCreate resets it to null, and setFirstUser fills
     * it. getUserCode uses it as a fallback, and getProxyUserId uses nothing else.
     */
    private static GetExpenseListResponseDto.ProxyUser firstUser;

    private FragmentManager fragmentManager;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private final int REQUEST_CODE_HOME = 1997;
    /**
     * Request codes started from this class; onActivityResult branches on each to decide what to
     * refresh or record.
     */
    private final int REQUEST_CODE_EXPENSE_ADD = 901;
    private final int REQUEST_CODE_PROXY_USER = 2020;

    protected static final int REQ_CODE_APPLICATION_ADD = 902;
    protected static final int REQ_CODE_APPLICATION_SELECT = 905;
    protected static final int REQ_CODE_UPDATE_PROFILE = 906;

    /**
     * These public flags are set to true only in onActivityResult, when the matching screen
     * returns RESULT_OK. Nothing in this class sets them back to false.
     */
    public boolean mCheckChangeExpenseAdd = false;
    public boolean mCheckAddExpenses = false;
    public boolean mCheckAppliFromFragment = false;
    private boolean connectWorkFlow = false;
    private boolean detailExpenses = false;
    private boolean detailApproval = false;
    /**
     * Recomputed by dataEnabledConfig. It is true only when cached user info exists and its
     * proxyApplicantFlg is set.
     */
    public boolean isData = false;

    public ViewPager mViewPager; //ヘッダー
    public ListHeaderPagerAdapter mPageAdapter;
    public ViewPager viewPagerContent; //コンテント
    private TextView mTitleView;
    public static Boolean isVisible = false;
    private PagerContentAdapterSingle pagerContentAdapter;

    private ProxyExpensesListFragment proxyExpensesListFragment;
    public LinearLayout err_box;
    public int mListColor = R.color.colorHomeApplication;
    /**
     * Title resource that setSelectMode(false) and onChecked put back once a selection ends.
     */
    int mTitles = R.string.L30001;
    protected ProgressDialog mNetworkProgressDialog;
    /**
     * Header totals keyed by header page. Entry 0 belongs to the expense page, and its searchType
     * field holds the current filter, which headerDataTransfer and onFilterChanged read.
     */
    private SparseArray<ListHeaderPagerAdapter.HeaderTotalInfo> mHeaderPagerData = new SparseArray<>();
    /**
     * True while list items are checked. onOptionsItemSelected uses it so that the home button
     * leaves selection mode instead of toggling the drawer.
     */
    private boolean mSelectedMode = false;

    /**
     * Static user chosen for proxy entry, shared with every instance. getUserCode and dispUserName
     * prefer it over firstUser, and gotoExpenseAdd does nothing while it is null.
     */
    private static GetProxyUserResponseDto.ProxyUser choiceUserData;

    private Toolbar toolbar;

    public ProxyExpensesListActivity() {
    }

    private NetWorkUtil netWorkUtil = new NetWorkUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fragment manager is captured first because the drawer callbacks and initDrawerMenu
        // use this field.
        fragmentManager = getSupportFragmentManager();


            // Static reference to the latest instance; cleared again when that instance is
            // destroyed.
            proxyExpensesListActivity = this;


        // Both static users are cleared before any view work, so a new instance does not show or
        // submit the user chosen in a previous one.
        firstUser = null;
        choiceUserData = null;

        // Push通知
        NotificationHub.setListener(new CustomNotificationListener());

        super.onCreate(savedInstanceState);

        LogUtil.log().i(getClass().getSimpleName());

        setContentView(R.layout.activity_proxy_expenses_list);



        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The action bar's own title is hidden because the TextView R.id.title shows the title
        // instead, and setSelectMode and onChecked rewrite that view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Keeps the keyboard hidden when the screen opens; the search field opens it only when the
        // user shows the search area.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Created once and made non-cancelable; onNetworkProgressEvent shows and cancels this same
        // instance.
        mNetworkProgressDialog = ProgressDialog.newInstance(getString(R.string.I008));
        mNetworkProgressDialog.setCancelable(false);

        initDrawerMenu();

        // Order matters: initTabBar binds the toolbar views that initView and setSelectMode use,
        // and initView creates mPageAdapter, mTitleView and the fragment that setSelectMode
        // touches. With no token, none of these run and the activity finishes.
        if (!TextUtils.isEmpty(AuthInfoUtil.getAccessToken())) {
            initTabBar();
            initView();
            initSearchEdit();
            setSelectMode(false);


        } else {
            Intent intent = new Intent(this, CheckLoginActivity.class);
            startActivity(intent);

            finish();
        }

    }

    /**
     * Does nothing beyond the action bar flags when the layout has no drawer_layout. mDrawerToggle
     * then stays null, which onOptionsItemSelected and onPostCreate check for.
     */
    private void initDrawerMenu() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        if (mDrawerLayout != null) {
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open,
                    R.string.drawer_close) {

                @Override
                public void onDrawerClosed(View view) {
                    ProxyExpensesListActivity.this.invalidateOptionsMenu();
                    // Hides the fragment at index 0 of the manager's list when the drawer closes,
                    // and onDrawerOpened shows it again. The size check avoids an index error when
                    // no fragment is attached yet.
                    if (fragmentManager.getFragments().size() != 0) {
                        fragmentManager.beginTransaction().hide(fragmentManager.getFragments().get(0)).commit();
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    ProxyExpensesListActivity.this.invalidateOptionsMenu();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Closes the keyboard when the drawer opens, for example when the search box
                    // had focus.
                    imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
                    if (fragmentManager.getFragments().size() != 0) {
                        fragmentManager.beginTransaction().show(fragmentManager.getFragments().get(0)).commit();
                    }
                }
            };
            mDrawerLayout.addDrawerListener(mDrawerToggle);

            // The menu fragment is added only when a drawer layout exists in the inflated layout,
            // unless one was restored.
            menuFragment = fragmentManager.findFragmentById(R.id.menu_fragment);
            if (menuFragment == null) {
                menuFragment = new MenuFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.menu_fragment, menuFragment);
                fragmentTransaction.commit();
            }

            // Makes sure the drawer starts closed after it is set up.
            mDrawerLayout.closeDrawer(Gravity.LEFT);


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance, destroyed after a newer one was created,
        // from clearing the newer instance's reference.
        if (proxyExpensesListActivity == this) {
            proxyExpensesListActivity = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus throws if an object registers twice, so registration happens only when not
        // already done. Together with onPause, this means events are handled only while the screen
        // is in the foreground.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkProgressEvent(NetworkProgressEvent event) {
        // Start events show the shared dialog at once under a fixed tag; any other event cancels
        // it.
        if (event.isStart) {
            mNetworkProgressDialog.showImmediately(getSupportFragmentManager(), "VIS_EXPENSES");
        } else {
            mNetworkProgressDialog.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkErrorEvent(NetWorkErrorEvent event) {
        // Shows a long toast, then writes the empty header entry set by onNetWorkError.
        ToastUtil.showToast(this, getString(R.string.E001), Toast.LENGTH_LONG);
        onNetWorkError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenErrorEvent(TokenErrorEvent event) {
        // Only starts the refresh; the outcome arrives later as a RefreshTokenEvent.
        new LoginUseCase().refreshToken();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTokenEvent(RefreshTokenEvent event) {
        // On a non-empty new token, the flow restarts in ExpensesListActivity rather than this
        // screen, and this activity finishes; an empty token shows an alert and stays here.
        if (!TextUtils.isEmpty(event.responseDto.accessToken)) {
            startActivity(new Intent(this, ExpensesListActivity.class));
            finish();
        } else {
            AlertUtil.showAlert(this, getString(R.string.E003));
        }
    }

    /**
     * Binds the toolbar buttons. Apply and delete forward to the fragment at content page 0,
     * inside try/catch blocks, so a failed cast or a missing adapter only prints a stack trace.
     */
    private void initTabBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.L30001));
        //選択モードのツールバー
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mButtonApply = toolbar.findViewById(R.id.btn_apply);
        // pagerContentAdapter is assigned in initView, which runs after this method, so it is only
        // set by the time a click arrives.
        mButtonApply.setOnClickListener(view -> {
            try {
                ((ProxyExpensesListFragment) pagerContentAdapter.getItem(0)).applySelect();

            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        mButtonDelete = toolbar.findViewById(R.id.btn_delete);
        mButtonDelete.setOnClickListener(view -> {
            try {
                ((ProxyExpensesListFragment) pagerContentAdapter.getItem(0)).deleteSelect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        //menu
        btnApproval = (View) toolbar.findViewById(R.id.btnApproval);
        // These three buttons have empty click handlers, and setSelectMode hides them in both of
        // its branches.
        btnApproval.setOnClickListener(view -> {
        });
        btnDisapproval = (View) toolbar.findViewById(R.id.btnDisapproval);
        btnDisapproval.setOnClickListener(view -> {
        });
        btnReturnback = (View) toolbar.findViewById(R.id.btnTakeBack);
        btnReturnback.setOnClickListener(view -> {
        });
        areaExpensesSearch = findViewById(R.id.expense_search);
        btnExpensessearch = (View) toolbar.findViewById(R.id.btnExpensessearch);
        btnExpensessearch.setOnClickListener(view -> {
            try {
                // Hiding the area keeps the typed text, but getSearchWord returns null while the
                // area is closed. Opening it focuses the field and raises the keyboard.
                if (openSearcharea) {
                    areaExpensesSearch.setVisibility(View.GONE);
                    openSearcharea = false;
                } else {
                    areaExpensesSearch.setVisibility(View.VISIBLE);
                    openSearcharea = true;
                    final EditText editText = (EditText) findViewById(R.id.edtSearch);
                    editText.requestFocus();

                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(editText, 0);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * The content pager and its fragment are rebuilt for every new intent. setSelectMode(false)
     * follows, as in onCreate, so the toolbar returns to the normal mode.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        initView();
        setSelectMode(false);
    }

    /**
     * Rebuilds both pagers and a new list fragment on every call, including from onNewIntent. The
     * page listener is removed before it is added, so repeated calls do not stack duplicate
     * listeners.
     */
    private void initView() {

        check_network = netWorkUtil.isInternetConnection(ProxyExpensesListActivity.this);

        mPageAdapter = new ListHeaderPagerAdapter(this, mListColor);
        mPageAdapter.setCurrentPosion(2);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.removeOnPageChangeListener(onPageChangeListener);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(0);

        mTitleView = ((TextView) findViewById(R.id.title));
        mTitleView.setText(mTitles);

        viewPagerContent = (ViewPager) findViewById(R.id.viewPagerContent);
        err_box = (LinearLayout) findViewById(R.id.lnNetworkErr);

        // A new fragment is created on each call. Later methods reach it either through this field
        // or through pagerContentAdapter.getItem(0), both set here.
        proxyExpensesListFragment = ProxyExpensesListFragment.newInstance(ProxyExpensesListActivity.FM_EXPENSE);

        pagerContentAdapter = new PagerContentAdapterSingle(getSupportFragmentManager(), proxyExpensesListFragment);
        viewPagerContent.setAdapter(pagerContentAdapter);
        viewPagerContent.setOffscreenPageLimit(6);
        viewPagerContent.setCurrentItem(0);

        // Offline at build time hides the list but keeps its space (INVISIBLE) and shows the error
        // box instead.
        if (check_network) {
            viewPagerContent.setVisibility(View.VISIBLE);
            err_box.setVisibility(View.GONE);

        } else {
            viewPagerContent.setVisibility(View.INVISIBLE);
            err_box.setVisibility(View.VISIBLE);

        }
        // A tap re-checks the connection and, only if it is back, shows the list again and
        // refetches. Offline, the tap leaves both views as they are.
        err_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_network = netWorkUtil.isInternetConnection(ProxyExpensesListActivity.this);
                if (check_network) {
                    viewPagerContent.setVisibility(View.VISIBLE);
                    err_box.setVisibility(View.GONE);
                    getDataAfterReconnect();
                }
            }
        });
        // Hidden here, but setSelectMode(false), which follows in both onCreate and onNewIntent,
        // makes it visible again.
        btnExpensessearch.setVisibility(View.GONE);

        Button selectUserButton = findViewById(R.id.selectUserButton);
        selectUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen user comes back in onActivityResult under REQUEST_CODE_PROXY_USER.
                Intent intent = new Intent(ProxyExpensesListActivity.this, ProxyUserActivity.class);
                intent.putExtra("from", "Expenses");
                startActivityForResult(intent, REQUEST_CODE_PROXY_USER);
            }
        });
    }

    /**
     * Public hook that shows the user-selection controls only for users whose cached info has
     * proxyApplicantFlg set; other users also get the info dialog. With no cached user info, no
     * view changes and isData becomes false.
     */
    public void dataEnabledConfig() {
        GetUserInfoResponseDto userInfo = UserInfoUtil.getUserInfo();
        if (userInfo != null) {
            Button selectUserButton = findViewById(R.id.selectUserButton);
            ImageView choiceUserIcon = findViewById(R.id.choiceUserIcon);
            if (userInfo.proxyApplicantFlg) {
                selectUserButton.setVisibility(View.VISIBLE);
                choiceUserIcon.setVisibility(View.VISIBLE);
            } else {
                selectUserButton.setVisibility(View.INVISIBLE);
                choiceUserIcon.setVisibility(View.GONE);
                showDialogInfo();
            }
        }
        isData = userInfo != null && userInfo.proxyApplicantFlg;
    }

    /**
     * Builds a non-cancelable dialog with an empty title; its single button only dismisses it.
     */
    private void showDialogInfo() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(R.string.content_dialog_no_proxy_user);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.success_dialog_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Starts with an empty box. The search action reloads the list with the fragment's current
     * filter index and closes the keyboard; returning true consumes that action. Any other action
     * returns false and keeps its default handling.
     */
    private void initSearchEdit() {
        final EditText editText = (EditText) findViewById(R.id.edtSearch);
        editText.setText("");
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ProxyExpensesListFragment fm = ((ProxyExpensesListFragment) pagerContentAdapter.getItem(0));//経費「全て」
                    fm.getData(fm.indexFilter);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }

        });

        // Clearing the text also reloads the list with the current filter, even when the search
        // area is hidden.
        final TextView btnDelete = (TextView) findViewById(R.id.tv_textDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                ProxyExpensesListFragment fm = ((ProxyExpensesListFragment) pagerContentAdapter.getItem(0));//経費「全て」
                fm.getData(fm.indexFilter);
            }
        });
    }


    private void getDataAfterReconnect() {
        // Called only after a successful reconnect from the error box; it asks the same fragment
        // instance created in initView for data, passing 1.
        proxyExpensesListFragment.getData(1);
    }


    /**
     * ＜概　要＞ ネットワークエラー時の表示
     * ＜機　能＞ 現在位置のヘッダーに空の集計情報を設定する
     *
     */
    protected void onNetWorkError() {

        // Uses searchType -1 with empty texts. If the current header position is 0, this replaces
        // the entry whose searchType headerDataTransfer reads, and -1 then falls into that
        // method's last branch.
        final ListHeaderPagerAdapter.HeaderTotalInfo data = new ListHeaderPagerAdapter.HeaderTotalInfo(-1, "", "");
        mHeaderPagerData.put(mPageAdapter.getCurrentPosion(), data);

    }

    /**
     * Header entry 0 is created by onHeaderTotalInfoChanged while online. Before that, or after an
     * offline clear, an empty entry is added to hold the filter. The page number is reset to 1
     * before the fetch so results start from the first page.
     */
    @Override
    public void onFilterChanged(int index, String filterText) {
        if (mHeaderPagerData.get(0) == null) {
            mHeaderPagerData.put(0, new ListHeaderPagerAdapter.HeaderTotalInfo(index, "", ""));
        }
        mHeaderPagerData.get(0).searchType = index;
        // The header adapter is notified so the new filter selection is redrawn before the fetch
        // starts.
        mPageAdapter.notifyDataSetChanged();

        ((ProxyExpensesListFragment) pagerContentAdapter.getItem(0)).currentPageNo = 1;
        ((ProxyExpensesListFragment) pagerContentAdapter.getItem(0)).getData(index, true);
        ((ProxyExpensesListFragment) pagerContentAdapter.getItem(0)).indexFilter = index;

    }

    /**
     * Switches the toolbar between selection mode and normal mode. Approve, disapprove and
     * take-back stay hidden in both modes. Selection mode shows a back icon, apply and delete, a
     * title with the selected count, and hides search and add. Normal mode resets mSelectedMode,
     * restores the menu icon and title, clears every checkbox, and shows search and add again.
     */
    public void setSelectMode(boolean enabled) {
        mPageAdapter.setListBackgroundColor(enabled);

        if (enabled) {
            btnReturnback.setVisibility(View.GONE);
            btnApproval.setVisibility(View.GONE);
            btnDisapproval.setVisibility(View.GONE);

            //選択モードのツールバー
            toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
            mButtonApply.setVisibility(View.VISIBLE);
            mButtonDelete.setVisibility(View.VISIBLE);

            // The count comes from the fragment, so the title reflects its checked items, not the
            // count passed to onChecked.
            mTitleView.setText(getString(R.string.toolbar_title_dataconnect, proxyExpensesListFragment.getCountNumberSelected()));
            mPageAdapter.notifyDataSetChanged();
            btnExpensessearch.setVisibility(View.GONE);
            proxyExpensesListFragment.setModeSelect(enabled);

            showAddButton(R.id.btn_add, View.GONE);
            // Hides the search area on entering selection mode, but openSearcharea keeps its
            // value.
            areaExpensesSearch.setVisibility(View.GONE);
        } else {
            btnReturnback.setVisibility(View.GONE);
            btnApproval.setVisibility(View.GONE);
            btnDisapproval.setVisibility(View.GONE);

            mSelectedMode = false;
            mButtonApply.setVisibility(View.GONE);
            mButtonDelete.setVisibility(View.GONE);

            IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
            mPageAdapter.notifyDataSetChanged();
            mTitleView.setText(mTitles);
            clearItemCheckbox();

            btnExpensessearch.setVisibility(View.VISIBLE);
            proxyExpensesListFragment.setModeSelect(enabled);
            showAddButton(R.id.btn_add, View.VISIBLE);
        }
    }

    /**
     * The lookup is null-checked so a layout without this view is skipped rather than failing.
     */
    private void showAddButton(final int res_id, final int visibility) {
        if (findViewById(res_id) != null) {
            findViewById(res_id).setVisibility(visibility);
        }
    }

    /**
     * Unchecks every item in the page-0 fragment. The type check skips other fragment types, and
     * any exception is only logged.
     */
    private void clearItemCheckbox() {
        try {
            if (viewPagerContent != null) {
                if (pagerContentAdapter.getItem(0) instanceof ProxyExpensesListFragment) {
                    ((ProxyExpensesListFragment) pagerContentAdapter.getItem(0)).clearSelect();
                }
            }
        } catch (Exception ex) {
            Log.d("Error", ex.getMessage());

        }
    }

    /**
     * A null info is replaced by a new empty Info so headerDataTransfer can read its fields.
     * Online, the result becomes entry 0; offline, all entries are cleared. The same array is then
     * handed to the header adapter, and list_id is not used.
     */
    @Override
    public void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, final String list_id) {
        if (info == null) {
            info = new GetHomeListResponseDto.Info();
        }
        ListHeaderPagerAdapter.HeaderTotalInfo data = headerDataTransfer(info, ProxyExpensesListActivity.FM_EXPENSE);
        if (check_network) {
            mHeaderPagerData.put(0, data);//経費
        } else {
            mHeaderPagerData.clear();
        }
        mPageAdapter.setDataList(mHeaderPagerData);
        mPageAdapter.setOnItemClickListener(this);
    }

    /**
     * Builds a header entry from the counts and amounts for the active filter. For example, with
     * untreatedCount 3, processedCount 2, untreatedAmount 1000, processedAmount 500 and filter 0,
     * the count text gets "5" and the amount is 1500 formatted as yen. With filter 1 they would be
     * "3" and 1000, and with any other value "2" and 500.
     */
    private ListHeaderPagerAdapter.HeaderTotalInfo headerDataTransfer(final GetHomeListResponseDto.Info infoData, final int fragmentIndex) {
        GetUserInfoResponseDto u = UserInfoUtil.getUserInfo();
        boolean useWorkflowFlg = false;
        if( u != null ) useWorkflowFlg = u.company.useWorkflowFlg;

        String useInHeaderResult = "0";
        // This starting value is always replaced by one of the two checks below: untreated when
        // entry 0 is missing, and entry 0's searchType otherwise.
        int searchType = Enums.SearchType.all.getValue();

        if (this.mHeaderPagerData.get(0, null) == null) {
            searchType = Enums.SearchType.untreated.getValue();
        }

        if (this.mHeaderPagerData.get(0, null) != null) {
            searchType = this.mHeaderPagerData.get(0).searchType;
        }

        double mileage = 0.0d;

        if (fragmentIndex == ProxyExpensesListActivity.FM_EXPENSE) {

            if (searchType == 0) {
                useInHeaderResult = (infoData.untreatedCount + infoData.processedCount) + "";
                mileage = infoData.untreatedAmount + infoData.processedAmount;
            } else if (searchType == 1) {
                useInHeaderResult = infoData.untreatedCount + "";
                mileage = infoData.untreatedAmount;
            } else {
                useInHeaderResult = infoData.processedCount + "";
                mileage = infoData.processedAmount;
            }
        }

        // The count string is inserted into the L0014 format, and the amount is formatted by
        // CmnUtil.getMoneyFormatYen.
        final String strResultText = String.format(getString(R.string.L0014), useInHeaderResult);
        final ListHeaderPagerAdapter.HeaderTotalInfo data = new ListHeaderPagerAdapter.HeaderTotalInfo(searchType, strResultText, CmnUtil.getMoneyFormatYen(mileage));
        return data;

    }

    /**
     * All three callbacks are empty. initView removes and re-adds this same object so it is
     * attached only once.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int posion, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int posion) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    @Override
    public void onDeleted(GetHomeListResponseDto.HomeListItem homeListItem, int itemCount, int totalCount) {

    }

    @Override
    public void onFragmentInteraction(int actionMode, BaseDto data) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void onGetUserInfoSuccess() {
    }

    /**
     * Records the first user and copies its code and names into choiceUserData, creating that
     * object when absent. An existing choice is not replaced, but its code and names are
     * overwritten. Either way, getUserCode then returns user.code, and the name label is
     * refreshed.
     */
    public void setFirstUser(GetExpenseListResponseDto.ProxyUser user) {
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
     * Returns null while the search area is closed. Otherwise it returns the box's text, which may
     * be empty.
     */
    public String getSearchWord() {
        if (!openSearcharea) {
            return null;
        }
        EditText editText = findViewById(R.id.edtSearch);
        return editText.getText().toString();
    }

    /**
     * Precedence: the chosen user's code, then the first user's code, then an empty string when
     * neither is set.
     */
    public String getUserCode() {
        if ( ProxyExpensesListActivity.choiceUserData != null ) {
            return ProxyExpensesListActivity.choiceUserData.employee_external_code;
        }
        if ( ProxyExpensesListActivity.firstUser != null ) {
            return ProxyExpensesListActivity.firstUser.code;
        }
        return "";
    }

    /**
     * Reads only firstUser, never the chosen user, and returns -1 when no first user has been set.
     */
    public int getProxyUserId() {
        if ( ProxyExpensesListActivity.firstUser != null ) {
            return ProxyExpensesListActivity.firstUser.id;
        }
        return -1;
    }

    /**
     * Keeps the object it is given rather than a copy and swaps its name fields in place, so the
     * caller's object changes too. Passing the same object twice swaps the names back.
     */
    public void setChoiceUserData(GetProxyUserResponseDto.ProxyUser user) {
        choiceUserData = user;

        // 姓と名を入れ替えて保持する
        String restoreName = user.family_name;
        choiceUserData.family_name = choiceUserData.last_name;
        choiceUserData.last_name = restoreName;

        dispUserName();
    }

    /**
     * The chosen user wins. With only a first user, the last and first names are joined with no
     * separator; with neither, the label is cleared.
     */
    private void dispUserName() {
        TextView tvChoice = findViewById(R.id.tvChoiceUser);

        if (choiceUserData != null) {
            tvChoice.setText(choiceUserData.fullName());
        } else {
            if (firstUser != null) {
                tvChoice.setText(firstUser.lastName + firstUser.firstName);
            } else {
                tvChoice.setText("");
            }
        }
    }

    /**
     * Opens the expense editor for the chosen user and does nothing until one is chosen. "user"
     * describes the signed-in user with id 0, "proxyUser" the chosen user, and "proxyFirstUser"
     * the first user, or placeholders with code "-1".
     */
    public void gotoExpenseAdd(final Enums.ExpenseMode mode, final int expenseId, final String expenseType, final Bundle bundle, final String from, final Serializable data) {
        if ( choiceUserData == null ) {
            return;
        }

        final Bundle b = new Bundle();

        b.putInt("mode", mode.getValue());
        b.putInt("expenseId", expenseId);
        b.putString("expenseType", expenseType);
        b.putSerializable("selfData", data);
        b.putString("from", from);
        b.putBoolean("forceSave", false);

        GetExpenseResponseDto.ProxyUser user = new GetExpenseResponseDto.ProxyUser();

        GetUserInfoResponseDto userInfo = UserInfoUtil.getUserInfo();

        user.id = 0;
        user.code = userInfo.code;
        user.name = UserInfoUtil.getUserInfo().getUserFullName();

        GetExpenseResponseDto.ProxyUser currentProxyUser = new GetExpenseResponseDto.ProxyUser();

        if ( choiceUserData != null ) {
            currentProxyUser.id = 0;
            currentProxyUser.code = choiceUserData.employee_external_code;
            currentProxyUser.name = choiceUserData.fullName();
        } else {
            currentProxyUser.id = -1;
            currentProxyUser.code = "-1";
            currentProxyUser.name = "";
        }

        b.putSerializable("user", user);
        b.putSerializable("proxyUser", currentProxyUser);

        GetExpenseListResponseDto.ProxyUser user2 = new GetExpenseListResponseDto.ProxyUser();
        if (firstUser != null) {
            user2.lastName = firstUser.lastName;
            user2.firstName = firstUser.firstName;
            user2.code = firstUser.code;
        } else {
            user2.lastName = "";
            user2.firstName = "";
            user2.code = "-1";
        }
        b.putSerializable("proxyFirstUser", user2);

        if (bundle != null) {
            // The caller's bundle is merged last, so its keys override the defaults set above; a
            // "forceSave" of true in it would replace false.
            b.putAll(bundle);
        }

        LogUtil.log().i("経費作成詳細画面への遷移、モード：%s ； 経費ID：%s； 経費種類：%s； 遷移元：%s", mode.toString(), expenseId, expenseType, from);

        final Intent intent = new Intent(ProxyExpensesListActivity.this, ExpenseAddActivity.class);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_CODE_EXPENSE_ADD);

    }

    /**
     * Any result other than RESULT_OK is ignored, so cancelling the user picker keeps the previous
     * choice and skips the list refresh.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REQ_CODE_APPLICATION_ADD:
                mCheckAppliFromFragment = true;
                break;
            case REQ_CODE_APPLICATION_SELECT:
                // The list reloads after every successful return from application select; the flag
                // is set only when the result reports isCheckFromSelect.
                if (data.getExtras().getBoolean("isCheckFromSelect") == true) {
                    mCheckAddExpenses = true;
                }
                proxyExpensesListFragment.onProxyRefreshData();
                break;
            case REQUEST_CODE_EXPENSE_ADD:
                if (data.getExtras().getBoolean("resultModifiedFlag") == true) {
                    mCheckChangeExpenseAdd = true;
                }
                break;

            case REQUEST_CODE_PROXY_USER:
                // setChoiceUserData swaps the returned user's names before the list reloads for
                // that user.
                setChoiceUserData((GetProxyUserResponseDto.ProxyUser)data.getExtras().getSerializable("choiceUserData"));
                proxyExpensesListFragment.onProxyRefreshData();
                break;

            case REQUEST_CODE_HOME:
                mViewPager.getCurrentItem();
                break;

            // Refreshes the drawer header from cached user info: the avatar decoded from its
            // Base64 string, the company name, the first department's name and the full user name.
            case REQ_CODE_UPDATE_PROFILE:
                GetUserInfoResponseDto userInfo = UserInfoUtil.getUserInfo();
                if (userInfo != null) {
                    ProfileImageView imageView = findViewById(R.id.menu_company_logo);
                    Bitmap bt = PictureUtil.decodeToBASE64(userInfo.avatar);
                    imageView.setImageBitmap(bt);

                    TextView menu_company_name = findViewById(R.id.menu_company_name);
                    menu_company_name.setText(userInfo.company.name);

                    TextView menu_department_name = findViewById(R.id.menu_department_name);
                    menu_department_name.setText(userInfo.departments.get(0).name);

                    TextView menu_user_name = findViewById(R.id.menu_user_name);
                    menu_user_name.setText(userInfo.getUserFullName());
                }

                break;
        }
    }

    /**
     * Records the mode and passes it to the fragment, then sets a count title. setSelectMode runs
     * last and sets the title again, so its text is the one that remains.
     */
    @Override
    public void onChecked(boolean enabled, int count) {
        mSelectedMode = enabled;

        ((ProxyExpensesListFragment) pagerContentAdapter.getItem(0)).setModeSelect(enabled);

        if (count != 0 && mSelectedMode) {
            mTitleView.setText(getString(R.string.select_item_count, count));
        } else {
            mTitleView.setText(mTitles);
        }
        setSelectMode(enabled);

    }

    private void toolbarDataConnectBack() {
        mSelectedMode = false;
        mButtonDelete.setVisibility(View.GONE);

        IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
        mTitleView.setText(mTitles);

        clearItemCheckbox();
    }

    /**
     * Returns the shared static choice, which is null until a user is chosen or setFirstUser runs.
     */
    public GetProxyUserResponseDto.ProxyUser getChoiceUserData() {
        return choiceUserData;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // In selection mode, any menu item, the home button included, only leaves selection and
        // reports the event as not handled.
        if (mSelectedMode) {
            mSelectedMode = false;
            setSelectMode(false);

            return false;
        } else {
            // Outside selection mode, the toggle gets the item first, so home opens or closes the
            // drawer; every item is reported as handled.
            if (mDrawerToggle != null) {
                mDrawerToggle.onOptionsItemSelected(item);
            }

            return true;
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            // The menu icon is applied after syncState, so the toggle's own indicator does not
            // replace it.
            mDrawerToggle.syncState();
            IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    int getLayoutResId() {
        return R.layout.activity_proxy_expenses_list;
    }


    /**
     * Opens application select with the caller's extras merged over "from". The result is handled
     * under REQ_CODE_APPLICATION_SELECT, which reloads the list.
     */
    public void gotoApplicationSelect(final Bundle bundle, final String from) {

        final Bundle b = new Bundle();
        b.putString("from", from);

        if (bundle != null) {
            b.putAll(bundle);
        }

        LogUtil.log().i("申請書選択画面への遷移、遷移元：%s", from);
        final Intent intent = new Intent(ProxyExpensesListActivity.this, ApplicationSelectActivity.class);
        intent.putExtras(b);
        startActivityForResult(intent, REQ_CODE_APPLICATION_SELECT);

    }



    public void gotoApplicationAdd(final Enums.ApplicationMode mode, final int id, final Bundle bundle, final String from) {

        final Bundle b = new Bundle();

        b.putInt("mode", mode.getValue());
        b.putInt("applicationId", id);
        // The fromWorkflow extra carries connectWorkFlow, which nothing in this class assigns
        // after its initial false.
        b.putBoolean("fromWorkflow", connectWorkFlow);

        if (bundle != null) {
            b.putAll(bundle);
        }

        LogUtil.log().i("申請書作成詳細画面への遷移、モード：%s ； 申請書ID：%s； 遷移元：%s", mode.toString(), id, from);

        final Intent intent = new Intent(ProxyExpensesListActivity.this, ApplicationAddActivity.class);
        intent.putExtras(b);
        startActivityForResult(intent, REQ_CODE_APPLICATION_ADD);

    }

    /**
     * Declares a filter callback with the same signature as onFilterChanged; this class does not
     * list it among its implemented interfaces.
     */
    public interface OnItemClickListener {
        void onFilterChanged(int index, String filterText);
    }
}
