/*
 * Runs the approval list screen: a toolbar with a drawer menu, a header pager showing per-status
 * totals and a single content page holding an ApprovedListFragment that loads and acts on the
 * list. onCreate builds the drawer, checks that an access token exists, then calls initTabBar,
 * initView and initSearchEdit in that order, because later steps use the views and adapters made
 * by earlier ones. The fragment reports totals, filter changes and checkbox state back through the
 * listener callbacks. Those callbacks update the header map mHeaderPagerData and switch the
 * toolbar between normal and select mode. On each resume a server version check runs, and its
 * EventBus reply either accepts the app version, starts a new authorization in a browser, or shows
 * an update alert.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.microsoft.windowsazure.messaging.notificationhubs.NotificationHub;

import java.util.UUID;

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
import jp.ixsalia.vis.expenses.utils.PictureUtil;
import jp.ixsalia.vis.expenses.utils.ProgressDialog;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.adapters.ListHeaderPagerAdapter;
import jp.ixsalia.vis.expenses.views.adapters.PagerContentAdapterSingle;
import jp.ixsalia.vis.expenses.views.customviews.ProfileImageView;
import jp.ixsalia.vis.expenses.views.fragments.ApprovedListFragment;
import jp.ixsalia.vis.expenses.views.fragments.MenuFragment;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApprovedListActivity extends AppCompatActivity implements ApprovedListFragment.OnFragmentInteractionListener, ListHeaderPagerAdapter.OnItemClickListener, OnVisibleToolbarClickListener {
    /**
     * Public constant that nothing in this class reads; the pagers here always start at item 0.
     */
    public static final int DEFAULT_TAB_INDEX = 2;

    public static Boolean isVisible = false;
    private final int REQUEST_CODE_HOME = 1997;
    public static final int FM_EXPENSE = 2;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private final int REQUEST_CODE_EXPENSE_ADD = 901;
    public boolean mCheckChangeExpenseAdd = false;
    public boolean mCheckAddApplication = false;
    public boolean mCheckAppliFromFragment = false;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
     * still points to that same instance.
     */
    public static ApprovedListActivity approvedListActivity;
    protected static final int REQ_CODE_UPDATE_PROFILE = 906;
    protected static final int REQ_CODE_EXPENSE_ADD = 901;
    protected static final int REQ_CODE_RECEIPT_DETAIL = 903;
    protected static final int REQ_CODE_RECEIPT_IMAGEVIEW = 904;
    protected static final int REQ_CODE_APPLICATION_ADD = 902;
    protected static final int REQ_CODE_APPLICATION_SELECT = 905;
    /**
     * Colour resource passed to the header pager adapter when initView builds it.
     */
    public int mListColor = R.color.colorHomeApplication;
    public ListHeaderPagerAdapter mPageAdapter;
    public ViewPager mViewPager;
    public ViewPager viewPagerContent;
    private TextView mTitleView;
    private View btnApproval, btnDisapproval, btnReturnback , btnApplicationsearch ,mButtonDelete;
    /**
     * String resource for the title that is restored whenever select mode ends or a header page is
     * chosen.
     */
    int mTitles = R.string.L30022;
    /**
     * Header totals keyed by header page index; only key 0 is written here, by
     * onHeaderTotalInfoChanged, onFilterChanged and onNetWorkError.
     */
    private SparseArray<ListHeaderPagerAdapter.HeaderTotalInfo> mHeaderPagerData = new SparseArray<>();
    private PagerContentAdapterSingle pagerContentAdapter;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected ProgressDialog mNetworkProgressDialog;
    private Toolbar toolbar;
    /**
     * True while list items are checked; onOptionsItemSelected uses it to turn the toolbar
     * navigation button into "leave select mode".
     */
    private boolean mSelectedMode = false;
    private FragmentManager fragmentManager;
    private Fragment menuFragment;
    private DrawerLayout mDrawerLayout;
    private View areaApplicationSearch;
    private boolean check_network;
    /**
     * Set in onCreate when the user's roles include the exact entry "Approvaler", and copied into
     * the header adapter by initView.
     */
    private boolean checkApprovaler = false;
    private NetWorkUtil netWorkUtil = new NetWorkUtil();
    public LinearLayout err_box;
    /**
     * Toggled by the search toolbar button; getSearchWord reads it to decide whether the search
     * box text counts.
     */
    private boolean openSearcharea = false;

    /**
     * Returns null while the search area is closed, so text left in a hidden box is ignored; when
     * open it returns the box text, which may be empty.
     */
    public String getSearchWord() {
        if (!openSearcharea) return null;
        EditText edtSearch = (EditText) findViewById(R.id.edtSearch);
        return edtSearch.getText().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saves the fragment manager first because the drawer callbacks and initDrawerMenu use it.
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();

        LogUtil.log().i(getClass().getSimpleName());

        // A layout id of zero or less stops setup before any view exists; the tutorial layout
        // stops it after setContentView, so that screen never registers with EventBus or builds
        // the toolbar.
        int layoutResId = getLayoutResId();
        if (layoutResId <= 0) {
            return;
        }

        setContentView(layoutResId);
        if (layoutResId == R.layout.activity_tutorial) {
            return;
        }
        // Registers for the CheckUpdateEvent that getDataVersion handles; onResume registers again
        // only if onPause removed this registration.
        EventBus.getDefault().register(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // Keeps the keyboard hidden on entry; the search field opens it explicitly later.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Built here and nowhere else, so the progress helpers guard against null when onCreate
        // returned early.
        mNetworkProgressDialog = ProgressDialog.newInstance(getString(R.string.I008));
        mNetworkProgressDialog.setCancelable(false);
        approvedListActivity = this;
        initDrawerMenu();
        NotificationHub.setListener(new CustomNotificationListener());
        registerWithNotificationHubs();
        GetUserInfoResponseDto userInfo = UserInfoUtil.getUserInfo();
        // Roles arrive as one comma-separated string, e.g. "User,Approvaler" splits into two
        // entries and the second sets checkApprovaler; the match is exact, so " Approvaler" with a
        // leading space does not count. Missing user info gives no roles.
        String[] strListRole = userInfo != null ? userInfo.role.split(",") : new String[0];
        for (int i = 0; i < strListRole.length; i++) {
            if (strListRole[i].equals("Approvaler")) {
                checkApprovaler = true;
            }
        }
        // Without a stored access token the login check screen takes over and this activity
        // finishes before any tab bar or list is built.
        if (TextUtils.isEmpty(AuthInfoUtil.getAccessToken())) {
            Intent intent = new Intent(this, CheckLoginActivity.class);
            this.startActivity(intent);
            this.finish();
            return;
        }
        // initTabBar must run before initView, because initView shows btnApplicationsearch, which
        // initTabBar finds; initSearchEdit comes last since its listeners use pagerContentAdapter
        // created by initView.
        initTabBar();
        if (getIntent() != null) {
            initView();
        }
        initSearchEdit();
    }

    /**
     * Sets up the navigation drawer only when the layout contains drawer_layout; otherwise
     * mDrawerToggle stays null and the toggle calls elsewhere are skipped.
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
                // On close, hides the first fragment known to the manager; on open it shows it
                // again and drops the keyboard, so the drawer content appears only while the
                // drawer is open.
                @Override
                public void onDrawerClosed(View view) {
                    invalidateOptionsMenu();
                    if (fragmentManager.getFragments().size() != 0) {
                        fragmentManager.beginTransaction().hide(fragmentManager.getFragments().get(0)).commit();
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    invalidateOptionsMenu();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
                    if (fragmentManager.getFragments().size() != 0) {
                        fragmentManager.beginTransaction().show(fragmentManager.getFragments().get(0)).commit();
                    }
                }
            };
            mDrawerLayout.addDrawerListener(mDrawerToggle);

            // After a restore the menu fragment is already attached and found by id, so a second
            // copy is added only when none exists.
            menuFragment = fragmentManager.findFragmentById(R.id.menu_fragment);
            if (menuFragment == null) {
                menuFragment = new MenuFragment();
                FragmentTransaction fm = fragmentManager.beginTransaction();
                fm.add(R.id.menu_fragment, menuFragment);
                fm.commit();
            }
            // Starts with the drawer shut on the left edge.
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check keeps unregister from running twice when onPause has already
        // removed the registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // A newer instance may already have replaced the static handle; clearing it only when it
        // is this instance keeps that newer reference intact.
        if (approvedListActivity == this) {
            approvedListActivity = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Asks the server for version info on every resume; the result comes back to
        // getDataVersion through EventBus, which is why registration is restored just above.
        CheckUpdateUseCase usecase = new CheckUpdateUseCase();
        usecase.checkUpdateServer();
    }

    /**
     * Wires the toolbar: title text, the four list action buttons that delegate to the list
     * fragment, and the button that opens or closes the search area.
     */
    private void initTabBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.L30021));
        // The toolbar becomes the action bar again here and is kept in a field, so setSelectMode
        // and the icon helpers can change its navigation icon.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mButtonDelete = toolbar.findViewById(R.id.btn_delete);
        // Each action button forwards to the fragment at content position 0; exceptions there are
        // printed and the tap is otherwise ignored.
        mButtonDelete.setOnClickListener(v -> {
            try {
                ((ApprovedListFragment) pagerContentAdapter.getItem(0)).deleteSelect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        btnApproval = toolbar.findViewById(R.id.btnApproval);
        btnApproval.setOnClickListener(v -> {
            try {
                ((ApprovedListFragment) pagerContentAdapter.getItem(0)).approvalSelect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        btnDisapproval = toolbar.findViewById(R.id.btnDisapproval);
        btnDisapproval.setOnClickListener(v -> {
            try {
                ((ApprovedListFragment) pagerContentAdapter.getItem(0)).disapprovalSelect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        btnReturnback = toolbar.findViewById(R.id.btnTakeBack);
        btnReturnback.setOnClickListener(v -> {
            try {
                ((ApprovedListFragment) pagerContentAdapter.getItem(0)).returnbackSelect();  //takeback
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        areaApplicationSearch = findViewById(R.id.application_search);
        btnApplicationsearch = (View) toolbar.findViewById(R.id.btnApplicationsearch);
        // Flips the search area each tap; on opening it focuses the search box and shows the
        // keyboard, and on closing getSearchWord starts returning null again.
        btnApplicationsearch.setOnClickListener(v -> {
            try {
                if (openSearcharea) {
                    areaApplicationSearch.setVisibility(View.GONE);
                    openSearcharea = false;
                } else {
                    areaApplicationSearch.setVisibility(View.VISIBLE);
                    openSearcharea = true;
                    EditText edtSearch = (EditText) findViewById(R.id.edtSearch);
                    edtSearch.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(edtSearch, 0);
                }
            } catch (Exception ex) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a VIEW intent arriving while the main layout is present is treated as an
        // authorization redirect; any other new intent just rebuilds the list.
        if (findViewById(R.id.drawer_layout) != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            // The redirect is accepted only when its "state" query parameter equals the state
            // saved in getDataVersion. On a match the stored auth info is cleared and the tutorial
            // screen is started, and initView below is skipped.
            if (AuthInfoUtil.getState().equals(data.getQueryParameter("state"))) {
                AuthInfoUtil.clearAuthInfo();
                ToastUtil.showToast(this, getString(R.string.I00010));
                Intent intentTutorial = new Intent(this, TutorialActivity.class);
                startActivity(intentTutorial);
                finish();
                return;
            }
        }
        // Rebuilds the pagers, adapters and fragment from scratch for every non-matching new
        // intent.
        this.initView();
    }

    /**
     * Creates the header pager and the single-page content pager, then shows either the list or
     * the network error box depending on connectivity at this moment.
     */
    private void initView() {
        check_network = netWorkUtil.isInternetConnection(ApprovedListActivity.this);
        this.mPageAdapter = new ListHeaderPagerAdapter(ApprovedListActivity.this, this.mListColor);
        if (checkApprovaler == true) {
            this.mPageAdapter.checkApprovaler = true;
        }
        mViewPager = (ViewPager) this.findViewById(R.id.viewPager);
        // Removing the listener before adding it keeps one copy attached when initView runs again
        // from onNewIntent.
        mViewPager.removeOnPageChangeListener(onPageChangeListener);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mViewPager.setAdapter(this.mPageAdapter);
        mViewPager.setCurrentItem(0);
        this.mTitleView = (TextView) this.findViewById(R.id.title);
        mTitleView.setText(mTitles);
        viewPagerContent = (ViewPager) findViewById(R.id.viewPagerContent);
        this.err_box = (LinearLayout) this.findViewById(R.id.lnNetworkErr);
        // A fresh fragment is created on each call and kept in approvedListFragment, which
        // getDataAfterReconnect and the application-select result use directly.
        approvedListFragment = ApprovedListFragment.newInstance();
        this.pagerContentAdapter = new PagerContentAdapterSingle(this.getSupportFragmentManager(),
                approvedListFragment);
        this.viewPagerContent.setAdapter(pagerContentAdapter);
        this.viewPagerContent.setOffscreenPageLimit(6);
        this.viewPagerContent.setCurrentItem(0);
        this.viewPagerContent.removeOnPageChangeListener(pageContentChangeListener);
        this.viewPagerContent.addOnPageChangeListener(pageContentChangeListener);
        // Offline, the list is made INVISIBLE rather than GONE and the error box is shown; the box
        // then becomes the retry control.
        if (check_network) {
            this.viewPagerContent.setVisibility(View.VISIBLE);
            this.err_box.setVisibility(View.GONE);
        } else {
            this.viewPagerContent.setVisibility(View.INVISIBLE);
            this.err_box.setVisibility(View.VISIBLE);
        }
        this.err_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is tested again on each tap; only a working connection hides the
                // box and reloads, otherwise the tap does nothing.
                check_network = netWorkUtil.isInternetConnection(ApprovedListActivity.this);
                if (check_network) {
                    viewPagerContent.setVisibility(View.VISIBLE);
                    err_box.setVisibility(View.GONE);
                    getDataAfterReconnect();
                }
            }
        });
        btnApplicationsearch.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the search box and attaches its search, focus and clear handlers, which all reload
     * the list with the fragment's current indexFilter.
     */
    private void initSearchEdit() {
        EditText edtSearch = (EditText) findViewById(R.id.edtSearch);
        edtSearch.setText("");
        edtSearch.setHint("申請書No、件名、申請者名で検索");
        /// Adding Search Listener /////
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action triggers a reload and is consumed; any other
                // editor action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ApprovedListFragment currentFragment = (ApprovedListFragment) pagerContentAdapter.getItem(0);
                    currentFragment.getData(currentFragment.indexFilter);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard whenever the box loses focus.
                if (!hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                }
            }
        });
        /////////// Clear Search Action ///////////
        TextView search_close = (TextView) findViewById(R.id.tv_textDelete);
        search_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the text and reloads immediately with the stored filter, so the list
                // returns to its unsearched state without another search action.
                edtSearch.setText("");
                ApprovedListFragment currentFragment = (ApprovedListFragment) pagerContentAdapter.getItem(0);
                currentFragment.getData(currentFragment.indexFilter);
            }
        });
    }

    /**
     * Reloads through the stored fragment with filter index 0, not with the fragment's last
     * indexFilter.
     */
    private void getDataAfterReconnect() {
        approvedListFragment.getData(0);
    }

    /**
     * Stores a header entry with searchType -1 and empty texts; headerDataTransfer matches no case
     * for -1, so a later recompute gives count 0 and amount 0 while keeping -1.
     */
    protected void onNetWorkError() {
        ListHeaderPagerAdapter.HeaderTotalInfo info = new ListHeaderPagerAdapter.HeaderTotalInfo(-1, "", "");
        mHeaderPagerData.put(0, info);
    }

    /**
     * Switches the toolbar between select mode (approval group, take-back, approve and deny shown,
     * back icon, selected count in the title, search hidden) and normal mode, which reverses each
     * of those and clears the checkboxes.
     */
    public void setSelectMode(boolean modeSelect) {
        mPageAdapter.setListBackgroundColor(modeSelect);
        if (modeSelect) {
            mButtonDelete.setVisibility(View.GONE);
            findViewById(R.id.groupApproval).setVisibility(View.VISIBLE);
            btnReturnback.setVisibility(View.VISIBLE);
            btnApproval.setVisibility(View.VISIBLE);
            btnDisapproval.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
            ApprovedListFragment currentFragment = (ApprovedListFragment) pagerContentAdapter.getItem(4);
            mTitleView.setText(getString(R.string.toolbar_title_dataconnect,currentFragment.getCountNumberSelected()));
            mPageAdapter.notifyDataSetChanged();
            btnApplicationsearch.setVisibility(View.GONE);
            currentFragment.setModeSelect(modeSelect);
        } else {
            // Leaving select mode also resets the flag here, because this branch can be entered
            // from the content pager listener without going through onChecked.
            mSelectedMode = false;
            mButtonDelete.setVisibility(View.GONE);
            findViewById(R.id.groupApproval).setVisibility(View.GONE);
            btnReturnback.setVisibility(View.GONE);
            btnApproval.setVisibility(View.GONE);
            btnDisapproval.setVisibility(View.GONE);
            IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
            clearItemCheckbox();
            mPageAdapter.notifyDataSetChanged();
            mTitleView.setText(this.mTitles);
            btnApplicationsearch.setVisibility(View.VISIBLE);
            ((ApprovedListFragment) pagerContentAdapter.getItem(4)).setModeSelect(modeSelect);
        }
    }

    /**
     * Clears checked items on the list fragment; any exception is logged at debug level and
     * ignored so the mode switch can finish.
     */
    private void clearItemCheckbox() {
        try {
            if (viewPagerContent != null) {
                if (pagerContentAdapter.getItem(0) instanceof ApprovedListFragment) {
                    ((ApprovedListFragment) pagerContentAdapter.getItem(0)).clearSelect();
                }
            }
        } catch (Exception ex) {
            Log.d("Error", ex.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In select mode any menu item, including the navigation button, only ends select mode and
        // returns false; the drawer toggle sees items only in normal mode.
        if (mSelectedMode) {
            mSelectedMode = false;
            setSelectMode(false);
            return false;
        }
        if (mDrawerToggle != null) {
            this.mDrawerToggle.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Called with fresh totals: null info is replaced by an empty Info, the totals for entry 0's
     * filter are formatted, and they are stored only when the last connectivity check passed.
     */
    @Override
    public void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String currentCaption) {
        if (info == null) info = new GetHomeListResponseDto.Info();
        ListHeaderPagerAdapter.HeaderTotalInfo headerTotalInfo = headerDataTransfer(info, 0);
        if (check_network) {
            this.mHeaderPagerData.put(0, headerTotalInfo);
        } else {
            // Offline, all header entries are dropped, so the adapter receives an empty map and
            // shows no totals.
            this.mHeaderPagerData.clear();
        }

        this.mPageAdapter.setDataList(mHeaderPagerData);
        // The listener is set again on each call; it is the same instance every time.
        this.mPageAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onFragmentInteraction(int index, BaseDto item) {

    }

    /**
     * Header entry 0 is put by onHeaderTotalInfoChanged or onNetWorkError. Without it, an empty
     * entry is added to hold the filter. The page number is reset to 1 before reloading.
     * indexFilter is stored so that later search and clear actions reuse this filter.
     */
    @Override
    public void onFilterChanged(int index, String currentCaption) {
        if (this.mHeaderPagerData.get(0) == null) {
            this.mHeaderPagerData.put(0, new ListHeaderPagerAdapter.HeaderTotalInfo(index, "", ""));
        }
        this.mHeaderPagerData.get(0).searchType = index;
        this.mPageAdapter.notifyDataSetChanged();
        ((ApprovedListFragment) this.pagerContentAdapter.getItem(0)).currentPageNo = 1;
        ((ApprovedListFragment) this.pagerContentAdapter.getItem(0)).getData(index, true);
        ((ApprovedListFragment) this.pagerContentAdapter.getItem(0)).indexFilter = index;
    }

    /**
     * Picks count and amount for the header entry's searchType: a stored entry supplies its
     * searchType, otherwise the approving value of ApprovedModeWF is used, so the initial
     * SearchType.all value is always replaced. For example, with searchType 2, doneCount 5 and
     * doneAmount 12000, the header gets the L0014 text filled with "5" and the yen text from
     * getMoneyFormatYen(12000).
     */
    private ListHeaderPagerAdapter.HeaderTotalInfo headerDataTransfer(GetHomeListResponseDto.Info info, int item) {
        int searchType = Enums.SearchType.all.getValue();
        int count = 0;
        double amount = 0;
        if (this.mHeaderPagerData.get(item, null) == null) {
            searchType = Enums.ApprovedModeWF.approving.getValue();
        }
        if (this.mHeaderPagerData.get(item, null) != null) {
            searchType = this.mHeaderPagerData.get(item).searchType;
        }
        // Status codes 0 to 7 each select one pair of Info fields; any other value, such as -1
        // from onNetWorkError, leaves count 0 and amount 0.
        if (searchType == 0) { // 全て
            count = info.allCount;
            amount = info.allAmount;
        } else if (searchType == 1) { // 未承認
            count = info.yetCount;
            amount = info.yetAmount;
        } else if (searchType == 2) { // 承認済み
            count = info.doneCount;
            amount = info.doneAmount;
        } else if (searchType == 3) { // 再承認待ち
            count = info.waitreapprovalCount;
            amount = info.waitreapprovalAmount;
        } else if (searchType == 4) { // 差し戻し
            count = info.remandCount;
            amount = info.remandAmount;
        } else if (searchType == 5) { // 引き戻し
            count = info.takebackCount;
            amount = info.takebackAmount;
        } else if (searchType == 6) { // 否認
            count = info.denialCount;
            amount = info.denialAmount;

        } else if (searchType == 7) { // 申請取り消し
            count = info.withdrawCount;
            amount = info.withdrawAmount;
        }
        // The count is passed as a string to the L0014 format, and the amount is formatted
        // separately as yen.
        ListHeaderPagerAdapter.HeaderTotalInfo headerTotalInfo = new ListHeaderPagerAdapter.HeaderTotalInfo(
                searchType,
                String.format(getString(R.string.L0014), count + ""),
                CmnUtil.getMoneyFormatYen(amount));
        return headerTotalInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so the extras read below are reached only on
        // success.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            // Uses the value 901, the same as REQ_CODE_EXPENSE_ADD; the flag is only ever set to
            // true here, never reset.
            case REQUEST_CODE_EXPENSE_ADD:
                Bundle bundle = data.getExtras();
                boolean modifiedFlag = bundle.getBoolean("resultModifiedFlag");
                if (modifiedFlag) {
                    mCheckChangeExpenseAdd = true;
                }

                break;
            case REQUEST_CODE_HOME:
                this.mViewPager.getCurrentItem();
                break;
            // Both gotoApplicationAdd and gotoApproval use this request code, so a successful
            // return from either screen sets the same flag.
            case REQ_CODE_APPLICATION_ADD:
                mCheckAppliFromFragment = true;
                break;
            case REQ_CODE_APPLICATION_SELECT:
                // The list is refreshed after any successful selection; the flag is raised only
                // when the result says the change came from selection.
                Boolean is = Boolean.valueOf(data.getExtras().getBoolean("isCheckFromSelect"));
                if (is) {
                    mCheckAddApplication = true;
                }
                approvedListFragment.refreshData();
                break;

            case REQ_CODE_UPDATE_PROFILE:
                // Refreshes the drawer header from stored user info after a profile edit: avatar
                // decoded from BASE64, company name, first department name and full name.
                GetUserInfoResponseDto userInfoDto = UserInfoUtil.getUserInfo();
                if (userInfoDto != null) {
                    ProfileImageView imageView = findViewById(R.id.menu_company_logo);
                    imageView.setImageBitmap(PictureUtil.decodeToBASE64(userInfoDto.avatar));
                    TextView text = findViewById(R.id.menu_company_name);
                    text.setText(userInfoDto.company.name);

                    text = findViewById(R.id.menu_department_name);
                    text.setText(userInfoDto.departments.get(0).name);

                    text = findViewById(R.id.menu_user_name);
                    text.setText(userInfoDto.getUserFullName());
                }
                break;
            default:
                break;
        }
    }

    /**
     * When the content page changes, copies that fragment's select state to the toolbar so buttons
     * and title match the list.
     */
    private ViewPager.OnPageChangeListener pageContentChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            ApprovedListFragment currentFragment = (ApprovedListFragment) pagerContentAdapter.getItem(0);
            setSelectMode(currentFragment.isModeSelect());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * When a header page is chosen, restores the title, refreshes the matching content page,
     * scrolls the content pager to the same index and closes the header adapter's popup; errors
     * are printed and swallowed.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                LogUtil.log().d("position:" + position);
                ((TextView) findViewById(R.id.title)).setText(mTitles);
                ((ApprovedListFragment) pagerContentAdapter.getItem(position)).refreshData();
                viewPagerContent.setCurrentItem(position, true);
                mPageAdapter.notifyDataSetChanged();
                // The popup is dismissed after the adapter has redrawn, and only when both pager
                // and adapter have been built.
                if (mViewPager != null && mPageAdapter != null) {
                    mPageAdapter.dismissPopupWindow();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Called as checkboxes change: count is the number now checked. A count of 0 or an unchecked
     * state shows the normal title; otherwise the title shows the count, and setSelectMode then
     * sets the title again from the fragment's own selected count.
     */
    @Override
    public void onChecked(boolean isChecked, int count) {
        this.mSelectedMode = isChecked;
        ((ApprovedListFragment) this.pagerContentAdapter.getItem(0)).setModeSelect(mSelectedMode);
        if (count == 0 || !this.mSelectedMode) {
            mTitleView.setText(this.mTitles);
        } else {
            mTitleView.setText(getString(R.string.select_item_count,count));
        }
        setSelectMode(mSelectedMode);
    }

    /**
     * Resets the select flag, delete button, menu icon, title and checkboxes without touching the
     * approval buttons that setSelectMode hides.
     */
    private void toolbarDataConnectBack() {
        mSelectedMode = false;
        mButtonDelete.setVisibility(View.GONE);
        IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
        mTitleView.setText(this.mTitles);
        clearItemCheckbox();
    }

    public void onGetUserInfoSuccess() {

    }

    /**
     * Handles the version check reply on the main thread. The comma-separated list from the server
     * is scanned for getAppVersion's value, e.g. "2.14.0,2.15.0" matches at its second entry. A
     * match with status "refresh" starts a new authorization; no match at all shows the update
     * alert.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDataVersion(CheckUpdateEvent event) {
        String[] responseVersion = event.responseDto.version.split(",");
        boolean is_match = false;
        for (int i = 0; i < responseVersion.length; i++) {
            if (responseVersion[i].equals(getAppVersion())) {
                is_match = true;
                if (TextUtils.equals(event.responseDto.status, "refresh")) {
                    // A new random state is made for each authorization request and saved, so
                    // onNewIntent can accept only the redirect that carries this exact value.
                    String newState = UUID.randomUUID().toString();
                    String url = "https://auth.vendor.example/api/v1/authorization?response_type=token&client_id="
                            + "YOUR_CLIENT_ID" + "&redirect_uri=" + "bizskyexpense://expense"
                            + "&tenant_id=" + event.responseDto.tenantId + "&state=" + newState;
                    LogUtil.log().d("authUrl:" + url);
                    Uri uri = Uri.parse(url);
                    Intent loginIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(loginIntent);
                    AuthInfoUtil.saveState(newState);
                    // The activity finishes after handing the authorization page to another app;
                    // the loop stops at the first match.
                    finish();
                }
                break;
            }
        }

        if (!is_match) {
            AlertUtil.showAlertCheckUpdate(this);
        }

    }

    /**
     * Fixed version string compared with the server's list in getDataVersion.
     */
    private String getAppVersion() {
        return "2.15.0";
    }


    /**
     * Both helpers skip work when onCreate returned before creating the dialog.
     */
    protected void showProgressBar() {
        if (mNetworkProgressDialog != null) {
            mNetworkProgressDialog.showImmediately(getSupportFragmentManager(), "VIS_EXPENSES");
        }
    }

    protected void cancelProgressBar() {
        if (mNetworkProgressDialog != null) {
            mNetworkProgressDialog.cancel();
        }
    }

    public void registerWithNotificationHubs() {
    }

    /**
     * Syncs the drawer indicator after state restore, then replaces the icon via IconUtil; both
     * are skipped when the layout has no drawer.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
            IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
        }
    }

    /**
     * The list fragment made by the latest initView call; it is replaced each time initView runs.
     */
    ApprovedListFragment approvedListFragment;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops event delivery while paused; onResume registers again before requesting the next
        // version check.
        EventBus.getDefault().unregister(this);
    }

    public void onDeleted(GetHomeListResponseDto.HomeListItem item, int mode, int count) {
    }

    /**
     * Opens the application editor with mode, applicationId and the fromWorkflow flag; entries in
     * args are added last, so a key such as "mode" in args replaces the value set here.
     */
    public void gotoApplicationAdd(Enums.ApplicationMode applicationMode, int applicationId, Bundle args, String fromTag) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", applicationMode.getValue());
        bundle.putInt("applicationId", applicationId);
        bundle.putBoolean("fromWorkflow", true);
        if (args != null) {
            bundle.putAll(args);
        }

        LogUtil.log().i("申請書作成詳細画面への遷移、モード：%s ； 申請書ID：%s； 遷移元：%s", applicationMode.toString(), applicationId, fromTag);
        Intent intent = new Intent(this, ApplicationAddActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE_APPLICATION_ADD);
    }

    /**
     * Same as gotoApplicationAdd but the id goes under "approvalId" and the approval screen opens;
     * its result also arrives as REQ_CODE_APPLICATION_ADD.
     */
    public void gotoApproval(Enums.ApplicationMode applicationMode, int applicationId, Bundle args, String fromTag) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", applicationMode.getValue());
        bundle.putInt("approvalId", applicationId);
        bundle.putBoolean("fromWorkflow", true);
        if (args != null) {
            bundle.putAll(args);
        }

        LogUtil.log().i("申請書作成詳細画面への遷移、モード：%s ； 申請書ID：%s； 遷移元：%s", applicationMode.toString(), applicationId, fromTag);
        Intent intent = new Intent(this, ApprovalActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE_APPLICATION_ADD);
    }

    /**
     * onCreate branches on this id: zero or less stops setup, the tutorial layout stops after
     * setContentView, and any other id runs the full setup.
     */
    int getLayoutResId() {
        return R.layout.activity_approved_list;
    }
}
