/*
 * Hosts the home screen, where two ViewPagers are kept in step: a header pager (mViewPager with
 * ListHeaderPagerAdapter) that shows per-page totals, and a content pager (viewPagerContent) that
 * holds five list fragments at indexes 0 to 4. onCreate registers for push notifications, reads
 * the user's roles and sends users without an access token to the login screen. Otherwise it wires
 * the toolbar and builds both pagers for the page chosen by the launching intent. Swiping the
 * header pager updates mSelectedPageIndex, the title and the indicator, then moves the content
 * pager, whose own listener applies that page's select mode through setSelectMode. Fragments
 * report back through onChecked, onHeaderTotalInfoChanged and onFilterChanged, and onResume starts
 * a server update check whose answer is handled in getDataVersion.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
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
import jp.ixsalia.vis.expenses.notification.RegistrationIntentService;
import jp.ixsalia.vis.expenses.usecases.CheckUpdateUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.NetWorkUtil;
import jp.ixsalia.vis.expenses.utils.NotificationCountsUtils;
import jp.ixsalia.vis.expenses.utils.PictureUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.adapters.ListHeaderPagerAdapter;
import jp.ixsalia.vis.expenses.views.adapters.PagerContentAdapter;
import jp.ixsalia.vis.expenses.views.customviews.ProfileImageView;
import jp.ixsalia.vis.expenses.views.fragments.ApplicationListFragment;
import jp.ixsalia.vis.expenses.views.fragments.ApprovalListFragment;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;
import jp.ixsalia.vis.expenses.views.fragments.DataConnectionFragment;
import jp.ixsalia.vis.expenses.views.fragments.ExpenseListFragment;
import jp.ixsalia.vis.expenses.views.fragments.SelfListFragment;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExpensesListActivity extends BaseActivity implements
        BaseFragment.OnFragmentInteractionListener, ListHeaderPagerAdapter.OnItemClickListener, OnVisibleToolbarClickListener {
    /**
     * Page shown when no page is requested. In the content pager's fragment order, index 2 is the
     * ExpenseListFragment.
     */
    public static final int DEFAULT_TAB_INDEX = 2;
    private final int REQUEST_CODE_HOME = 1997;

    public static final int FM_EXPENSE = 2;
    /**
     * Request codes matched in onActivityResult. Only results with RESULT_OK reach that switch.
     */
    protected static final int REQ_CODE_APPLICATION_SELECT = 905;
    private final int REQUEST_CODE_EXPENSE_ADD = 901;
    public static Boolean isVisible = false;
    /**
     * Set to the newest instance in onCreate. onDestroy clears it only while it still points to
     * the instance being destroyed, so an older instance that is torn down later does not wipe out
     * a newer one.
     */
    public static ExpensesListActivity expensesListActivity;

    /**
     * These three flags are only ever set to true in this class, by onActivityResult. Nothing here
     * resets them.
     */
    public boolean mCheckChangeExpenseAdd = false;
    public boolean mCheckAddApplication = false;
    public boolean mCheckAppliFromFragment = false;
    /**
     * Header color resource for each page index from 0 to 4. setSelectMode switches the selected
     * page's entry to red while items are being selected and back afterwards, then calls
     * notifyDataSetChanged on the header adapter so the change is shown.
     */
    public Integer[] mListColor = new Integer[]{
            R.color.colorHomeApplication,
            R.color.colorHomeApplication,
            R.color.colorHomeApplication,
            R.color.colorHomeApplication,
            R.color.colorHomeApplication,
    };

    private Toolbar toolbar;

    private View mButtonApply;
    private View mButtonDelete;
    private View btnApproval,btnDisapproval,btnApplicationsearch,btnReturnback;
    private View areaApplicationSearch;

    private ExpenseListFragment expenseListFragment;
    private SelfListFragment selfListFragment;
    private ApplicationListFragment applicationListFragment;
    private ApprovalListFragment approvalListFragment;
    private RadioGroup mIndicator;
    private TextView mTitleView;
    private DataConnectionFragment dataConnectionFragment;

    private PagerContentAdapter pagerContentAdapter;
    public ViewPager viewPagerContent;

    /**
     * Index of the current page, shared by both pagers. Every toolbar action, the search box and
     * setSelectMode use it to pick the fragment they work on.
     */
    private int mSelectedPageIndex;

    /**
     * Title resource for each page index. The order must match the fragment order in initView and
     * the indicator's child order.
     */
    private int mTitles[] = new int[]{
            R.string.L00051,
            R.string.L00062,
            R.string.L00048,
            R.string.L00049,
            R.string.L00050
    };
    /**
     * Header state for each page index: the totals text and the active searchType. A missing or
     * null entry means no filter has been chosen yet, and headerDataTransfer then falls back to
     * that page's default search type.
     */
    private SparseArray<ListHeaderPagerAdapter.HeaderTotalInfo> mHeaderPagerData = new SparseArray<>();

    public ListHeaderPagerAdapter mPageAdapter;
    public ViewPager mViewPager;
    /**
     * True while a fragment is in multi-select mode. While it is true, onOptionsItemSelected
     * leaves select mode instead of forwarding the item to the drawer toggle.
     */
    private boolean mSelectedMode = false;

    /**
     * Set in onCreate when the comma-separated role list contains exactly "Approvaler". When it is
     * false, initView hides the approval indicator entry.
     */
    private boolean checkApprovaler = false;
    public LinearLayout err_box;
    private NetWorkUtil netWorkUtil = new NetWorkUtil();
    /**
     * Result of the latest connectivity check, taken in initView and again when the error box is
     * tapped. When it is false, onHeaderTotalInfoChanged drops all header data instead of storing
     * totals.
     */
    private boolean check_network;
    /**
     * Tracks whether the search area is open. getSearchWord reads it, and switching pages resets
     * it to false.
     */
    private boolean openSearcharea=false;
    private SwipeRefreshLayout swipeContainer;

    public int getmSelectedPageIndex() {
        return mSelectedPageIndex;
    }

    /**
     * Returns null whenever the search area is closed, so text left in the field is ignored until
     * the area is opened again.
     */
    public String getSearchWord(){
        if(openSearcharea==false)
            return null;
        TextView tvSearch=findViewById(R.id.edtSearch);
        return tvSearch.getText().toString();
    }

    private static final String TAG = "MainActivity";
    /**
     * Request code passed to the Play Services error dialog. No result handling for it appears in
     * this class.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns true only when Play Services report SUCCESS. A user-resolvable problem shows the
     * library's error dialog; any other problem finishes the activity. Both failure paths return
     * false, so notification registration is skipped.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int status = apiAvailability.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if(apiAvailability.isUserResolvableError(status)) {
                apiAvailability.getErrorDialog(this, status, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static reference is set before anything else, so it already points here during
        // notification setup and even when the login redirect below finishes the activity.
        expensesListActivity = this;
        NotificationHub.setListener(new CustomNotificationListener());
        registerWithNotificationHubs();
        super.onCreate(savedInstanceState);
        GetUserInfoResponseDto userInfo= UserInfoUtil.getUserInfo();
        if (userInfo != null) {
            // The role string is split on commas and each part is compared exactly. For example,
            // "User,Approvaler" sets the flag, while " Approvaler" with a leading space does not.
            for (int i = 0; i < userInfo.role.split(",").length; i++) {
                if (TextUtils.equals(userInfo.role.split(",")[i], "Approvaler")) {
                    checkApprovaler = true;
                }
            }
        }
        // With no access token, the login activity is started and this one finishes before
        // initTabBar, so none of the toolbar or pager views are wired.
        if (TextUtils.isEmpty(AuthInfoUtil.getAccessToken())) {
            Intent intent = new Intent(this, CheckLoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // initTabBar must run before initView, because initView changes btnApplicationsearch and
        // areaApplicationSearch, which are looked up there.
        initTabBar();
        if (getIntent() != null) {
            initViewFromAlias(getIntent());
        } else {
            initView(DEFAULT_TAB_INDEX);
        }
    }

    /**
     * A launch through an alias component picks the page from the alias class name, which
     * overrides the "index" extra. For example, "jp.ixsalia.vis.expenses.ApprovalListActivity" is
     * stripped to "ApprovalListActivity" and gives page 4. Any other name keeps the extra, or 2
     * when it is absent.
     */
    private void initViewFromAlias(Intent intent) {
        int index = intent.getIntExtra("index", DEFAULT_TAB_INDEX);
        String className = "";
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName().replaceFirst("^.*\\.", "");
        }
        if (TextUtils.equals(className, "DataConnectListActivity")) {
            index = 1;
        } else if (TextUtils.equals(className, "ApplicationListActivity")) {
            index = 3;
        } else if (TextUtils.equals(className, "ApprovalListActivity")) {
            index = 4;
        }
        initView(index);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (expensesListActivity == this) {
            expensesListActivity = null;
        }

    }

    /**
     * Each time the activity resumes, the server is asked for version information. The reply is
     * handled by getDataVersion when it arrives as a CheckUpdateEvent.
     */
    @Override
    protected void onResume() {
        super.onResume();


        CheckUpdateUseCase checkUpdateUseCase = new CheckUpdateUseCase();
        checkUpdateUseCase.checkUpdateServer();

    }

    /**
     * Starts the registration service only when checkPlayServices succeeds. Otherwise that check
     * has already shown a dialog or finished the activity.
     */
    public void registerWithNotificationHubs() {
        // Check device for Play Services APK
        if (checkPlayServices()) {
            // Start IntentService to register this application.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Each toolbar action button forwards its click to the fragment at mSelectedPageIndex in the
     * content adapter. Any exception is printed and swallowed, so a tap before initView has built
     * the adapter does not crash the activity.
     */
    private void initTabBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.L00051));
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mButtonApply = toolbar.findViewById(R.id.btn_apply);

        mButtonApply.setOnClickListener(view -> {
            try {
                ((BaseFragment) pagerContentAdapter.getItem(mSelectedPageIndex)).applySelect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        mButtonDelete = toolbar.findViewById(R.id.btn_delete);
        mButtonDelete.setOnClickListener(view -> {
            try {
                ((BaseFragment) pagerContentAdapter.getItem(mSelectedPageIndex)).deleteSelect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        btnApproval = toolbar.findViewById(R.id.btnApproval);
        btnApproval.setOnClickListener(view -> {
            try {
                ((BaseFragment) pagerContentAdapter.getItem(mSelectedPageIndex)).approvalSelect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        btnDisapproval = toolbar.findViewById(R.id.btnDisapproval);
        btnDisapproval.setOnClickListener(view -> {
            try {
                ((BaseFragment) pagerContentAdapter.getItem(mSelectedPageIndex)).disapprovalSelect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        btnReturnback = toolbar.findViewById(R.id.btnTakeBack);
        btnReturnback.setOnClickListener(view -> {
            try {
                ((BaseFragment) pagerContentAdapter.getItem(mSelectedPageIndex)).returnbackSelect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // The search button toggles the search area. Opening it focuses the text field and shows
        // the keyboard. Closing it only hides the area and leaves the typed text in place.
        areaApplicationSearch = findViewById(R.id.application_search);
        btnApplicationsearch = toolbar.findViewById(R.id.btnApplicationsearch);
        btnApplicationsearch.setOnClickListener(view -> {
            try {
                if(openSearcharea) {
                    areaApplicationSearch.setVisibility(View.GONE);
                    openSearcharea=false;
                } else {
                    areaApplicationSearch.setVisibility(View.VISIBLE);
                    openSearcharea=true;
                    EditText et = (EditText) findViewById(R.id.edtSearch);
                    et.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et, 0);
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * A new intent that reaches this instance reruns the page selection, which rebuilds both
     * adapters and all five fragments through initView.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initViewFromAlias(intent);
    }

    /**
     * Rebuilds the whole screen for one page: the header pager and indicator, five new fragments
     * in the content pager, the network error box, the search controls and the notification
     * counters for that page. onCreate and onNewIntent call it, so it must tolerate being called
     * again on the same views.
     */
    private void initView(int selectedPageIndex, int... storeId) {
        // When the auth preferences file is empty, the login activity is started, but this
        // activity is not finished and the rest of the setup still runs.
        if(MyApplication.getInstance().getSharedPreferences("VIS_EXPENSES_AUTH", 0).getAll().size()==0){
            Intent intent = new Intent(ExpensesListActivity.this, CheckLoginActivity.class);
            startActivity(intent);
        }
        check_network = netWorkUtil.isInternetConnection(ExpensesListActivity.this);

        // Must be set before initSearchEdit, which chooses the search hint from this index.
        mSelectedPageIndex = selectedPageIndex;
        initSearchEdit();

        mPageAdapter = new ListHeaderPagerAdapter(this, mListColor);

        mPageAdapter.setCurrentPosion(selectedPageIndex);

        if (checkApprovaler) {
            mPageAdapter.checkApprovaler = true;
        }
        mViewPager = findViewById(R.id.viewPager);
        // The listener is removed before it is added, so repeated calls through onNewIntent do not
        // register it twice on the same pager.
        mViewPager.removeOnPageChangeListener(onPageChangeListener);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mViewPager.setAdapter(mPageAdapter);

        mIndicator = findViewById(R.id.indicator);

        if (!checkApprovaler) {
            mIndicator.findViewById(R.id.screenAppro).setVisibility(View.GONE);
        }

        // If the listener fires for this call, it returns at once, because mSelectedPageIndex
        // already equals the index. The initial page is therefore not refreshed through
        // onPageSelected.
        mViewPager.setCurrentItem(selectedPageIndex);
        // Checks the indicator child at the same position as the page. This depends on the
        // indicator's children being in page order. The indicator is then hidden.
        mIndicator.check(mIndicator.getChildAt(selectedPageIndex).getId());
        mIndicator.setVisibility(View.GONE);
        mTitleView = findViewById(R.id.title);
        mTitleView.setText(mTitles[selectedPageIndex]);

        viewPagerContent = findViewById(R.id.viewPagerContent);
        err_box = findViewById(R.id.lnNetworkErr);
        // Each newInstance argument equals the fragment's position in the adapter array below.
        // getDataAfterReconnect passes the same numbers to getData.
        selfListFragment = SelfListFragment.newInstance(0);
        dataConnectionFragment = DataConnectionFragment.newInstance(1);
        expenseListFragment = ExpenseListFragment.newInstance(2);
        applicationListFragment = ApplicationListFragment.newInstance(3);
        approvalListFragment = ApprovalListFragment.newInstance(4);

        pagerContentAdapter = new PagerContentAdapter(
                getSupportFragmentManager(),
                new BaseFragment[]{
                        selfListFragment,
                        dataConnectionFragment,
                        expenseListFragment,
                        applicationListFragment,
                        approvalListFragment
                });

        viewPagerContent.setAdapter(pagerContentAdapter);
        // The limit of 6 is more than the five pages, so every fragment is kept once it has been
        // created instead of being destroyed when it is swiped far away.
        viewPagerContent.setOffscreenPageLimit(6);
        viewPagerContent.setCurrentItem(selectedPageIndex);
        viewPagerContent.removeOnPageChangeListener(pageContentChangeListener);
        viewPagerContent.addOnPageChangeListener(pageContentChangeListener);

        // Without a connection, the content pager is made invisible and the error box takes its
        // place. Tapping the box checks again and, once connected, reloads all five lists.
        if (check_network) {
            viewPagerContent.setVisibility(View.VISIBLE);
            err_box.setVisibility(View.GONE);
        } else {
            viewPagerContent.setVisibility(View.INVISIBLE);
            err_box.setVisibility(View.VISIBLE);
        }

        // A null value is stored for the current page. headerDataTransfer reads entries with
        // get(position, null), so this still counts as "no filter yet", and the page's default
        // search type applies.
        mHeaderPagerData.put(mPageAdapter.getCurrentPosion(), null);

        err_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_network = netWorkUtil.isInternetConnection(ExpensesListActivity.this);
                if (check_network) {
                    viewPagerContent.setVisibility(View.VISIBLE);
                    err_box.setVisibility(View.GONE);
                    getDataAfterReconnect();
                }

            }
        });

        // Search is offered only on pages 2, 3 and 4. On pages 0 and 1 the button is hidden, and
        // so is the search area, in case it was left open.
        if (selectedPageIndex == 2 || selectedPageIndex == 3 || selectedPageIndex == 4) {
            btnApplicationsearch.setVisibility(View.VISIBLE);
        } else {
            btnApplicationsearch.setVisibility(View.GONE);
            areaApplicationSearch.setVisibility(View.GONE);
        }

        // プッシュ通知クリアする
        SharedPreferences prefs = this.getApplicationContext()
                .getSharedPreferences("notificationCounts" , 0);
        // Each page clears a different notification id and its own counter key. Page 1 uses id 1,
        // page 2 uses id 0, page 3 uses id 2 and page 4 uses id 4. Page 0 clears nothing.
        switch (mSelectedPageIndex) {
            case 0:
                break;
            case 1: {
                NotificationCountsUtils.clearPushNotifications(getApplicationContext(), 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("dataConnectListNotificationCounts", 0);
                editor.apply();
            }
            break;
            case 2: {
                NotificationCountsUtils.clearPushNotifications(getApplicationContext(), 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("expensesListNotificationCounts", 0);
                editor.apply();
            }
            break;
            case 3: {
                NotificationCountsUtils.clearPushNotifications(getApplicationContext(), 2);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("applicationListNotificationCounts", 0);
                editor.apply();
            }
            break;
            case 4: {
                NotificationCountsUtils.clearPushNotifications(getApplicationContext(), 4);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("approvalListNotificationCounts", 0);
                editor.apply();
            }
            break;
            default:
                break;
        }

        IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
    }

    /**
     * Empties the search field and sets the hint for pages 2 to 4. On pages 0 and 1 the previous
     * hint stays, since the field is not offered there.
     */
    private void initSearchEdit() {
        EditText et=(EditText)findViewById(R.id.edtSearch);
        et.setText("");
        switch (mSelectedPageIndex) {
            case 2:
                et.setHint(R.string.expense_search_hint);
                break;
            case 3:
                et.setHint(getString(R.string.application_search_hint));
                break;
            case 4:
                et.setHint(getString(R.string.approval_search_hint));
                break;
        }
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search action is consumed on every page, but a reload happens only on pages 2
                // to 4. The reload restarts the fragment's list at page 1 with its current
                // indexFilter and then hides the keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mSelectedPageIndex == 2 || mSelectedPageIndex == 3 || mSelectedPageIndex == 4) {
                        {
                            BaseFragment baseFragment = (BaseFragment) pagerContentAdapter.getItem(mSelectedPageIndex);
                            baseFragment.currentPageNo = 1;
                            baseFragment.getData(baseFragment.indexFilter);
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;

            }
        });
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                }
            }
        });
        // The clear button empties the field on every page, but reloads only on pages 3 and 4. On
        // page 2 the list keeps its filtered results until the next search.
        TextView tvDelete=(TextView)findViewById(R.id.tv_textDelete);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.setText("");
                if (mSelectedPageIndex == 3 || mSelectedPageIndex == 4) {
                    BaseFragment baseFragment = (BaseFragment) pagerContentAdapter.getItem(mSelectedPageIndex);
                    baseFragment.getData(baseFragment.indexFilter);
                }
            }
        });
    }

    /**
     * Reloads every fragment with its own page index after the error box finds the connection
     * restored, because any of them may have failed to load while offline.
     */
    private void getDataAfterReconnect() {
        selfListFragment.getData(0);
        dataConnectionFragment.getData(1);
        expenseListFragment.getData(2);
        applicationListFragment.getData(3);
        approvalListFragment.getData(4);
    }

    /**
     * Stores a placeholder header for the current page with searchType -1 and empty texts.
     * headerDataTransfer reads that -1 as the page's search type until onFilterChanged or a later
     * total replaces the entry.
     */
    @Override
    protected void onNetWorkError() {
        super.onNetWorkError();
        ListHeaderPagerAdapter.HeaderTotalInfo headerTotalInfo=new ListHeaderPagerAdapter.HeaderTotalInfo(-1,"","");
        mHeaderPagerData.put(mPageAdapter.getCurrentPosion(),headerTotalInfo);
    }

    /**
     * Syncs the toolbar to the newly shown fragment's select state. It reads mSelectedPageIndex
     * rather than position; the header listener updates that index before it moves this pager.
     */
    private ViewPager.OnPageChangeListener pageContentChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setSelectMode(((BaseFragment) pagerContentAdapter.getItem(mSelectedPageIndex)).isModeSelect());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Handles swipes on the header pager. It ignores reselection of the current page, then updates
     * the index, title, indicator and search state, refreshes the new fragment, moves the content
     * pager and closes any open header popup.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            try {
                if (mSelectedPageIndex == index) return;
                mSelectedPageIndex = index;
                mPageAdapter.setCurrentPosion(index);
                LogUtil.log().d("position:"+index);

                TextView tv=(TextView)findViewById(R.id.title);
                tv.setText(mTitles[index]);

                mIndicator.clearCheck();
                // Only the flag is reset here. The area view is hidden by setSelectMode, which the
                // content pager's listener calls after setCurrentItem below.
                openSearcharea=false;

                if (pagerContentAdapter != null) {
                    BaseFragment baseFragment = (BaseFragment) pagerContentAdapter.getItem(index);
                    // The newly selected fragment reloads every time its page is chosen from the
                    // header.
                    baseFragment.refreshData();
                }

                mIndicator.check(mIndicator.getChildAt(index).getId());

                if (viewPagerContent != null) {
                    viewPagerContent.setCurrentItem(index, true);
                }

                mPageAdapter.notifyDataSetChanged();
                if (mViewPager != null && mPageAdapter != null) {
                    mPageAdapter.dismissPopupWindow();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    };

    /**
     * Switches the toolbar between select mode and normal mode for the current page. Select mode
     * shows the back icon, turns the page's header color red, shows a count in the title and hides
     * the search controls. Normal mode restores the menu icon, the default color and the title,
     * clears the checkboxes and brings back the search button where the page has one. Any index
     * other than 1 to 4 takes the default branch, which changes the list background instead of
     * mListColor.
     */
    public void setSelectMode(boolean isSelectMode) {
        switch (mSelectedPageIndex) {
            case 2:
                if (isSelectMode) {
                klabel_toolbar_expense:{
                    toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
                    mButtonApply.setVisibility(View.VISIBLE);
                    mButtonDelete.setVisibility(View.VISIBLE);
                    // The title is built from the fragment's selected-item count with the same
                    // format string used on pages 1, 3 and 4. This replaces the text onChecked
                    // just set.
                    mTitleView.setText(getString(R.string.toolbar_title_dataconnect, ((ExpenseListFragment)pagerContentAdapter.getItem(2)).getCountNumberSelected()));
                    mListColor[2] = R.color.colorRed;
                    mPageAdapter.notifyDataSetChanged();
                    btnApplicationsearch.setVisibility(View.GONE);
                    areaApplicationSearch.setVisibility(View.GONE);
                    expenseListFragment.setModeSelect(isSelectMode);
                    // The add button is hidden while selecting and shown again on leaving select
                    // mode. Page 3 does the same with its own button id.
                    showAddButton(R.id.btn_add, View.GONE);
                }
                } else {
                    mSelectedMode = false;
                    mButtonApply.setVisibility(View.GONE);
                    mButtonDelete.setVisibility(View.GONE);
                    IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
                    mListColor[2] = R.color.colorHomeApplication;
                    mPageAdapter.notifyDataSetChanged();
                    mTitleView.setText(mTitles[2]);
                    clearItemCheckbox();
                    btnApplicationsearch.setVisibility(View.VISIBLE);
                    areaApplicationSearch.setVisibility(View.GONE);
                    expenseListFragment.setModeSelect(isSelectMode);
                    showAddButton(R.id.btn_add, View.VISIBLE);
                }
                break;
            case 1:
                if (isSelectMode) {
                klabel_toolbar_dataconnect:{
                    toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
                    mButtonDelete.setVisibility(View.VISIBLE);
                    mTitleView.setText(getString(R.string.toolbar_title_dataconnect, ((DataConnectionFragment)pagerContentAdapter.getItem(1)).getCountNumberSelected()));
                    mListColor[1] = R.color.colorRed;
                    mPageAdapter.notifyDataSetChanged();
                    dataConnectionFragment.setModeSelect(isSelectMode);
                }
                } else {
                    // Page 1 resets through toolbarDataConnectBack. That method sets a navigation
                    // icon that changeMenuIcon below then replaces.
                    toolbarDataConnectBack();
                    mListColor[1] = R.color.colorHomeApplication;
                    mPageAdapter.notifyDataSetChanged();
                    dataConnectionFragment.setModeSelect(isSelectMode);
                    IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
                }
                // Page 1 never offers search, so the search controls are hidden in both modes.
                btnApplicationsearch.setVisibility(View.GONE);
                areaApplicationSearch.setVisibility(View.GONE);
                break;
            case 3:
                // On page 3 the approval buttons and the apply button are hidden before either
                // branch runs, so only the delete button can appear.
                btnReturnback.setVisibility(View.GONE);
                btnApproval.setVisibility(View.GONE);
                btnDisapproval.setVisibility(View.GONE);
                mButtonApply.setVisibility(View.GONE);
                if (isSelectMode) {
                klabel_toolbar_application:{
                    toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
                    mButtonDelete.setVisibility(View.VISIBLE);
                    mTitleView.setText(getString(R.string.toolbar_title_dataconnect, ((ApplicationListFragment)pagerContentAdapter.getItem(3)).getCountNumberSelected()));
                    mListColor[3] = R.color.colorRed;
                    mPageAdapter.notifyDataSetChanged();
                    btnApplicationsearch.setVisibility(View.GONE);
                    areaApplicationSearch.setVisibility(View.GONE);
                    applicationListFragment.setModeSelect(isSelectMode);
                    showAddButton(R.id.receipt_list_addbutton, View.GONE);
                }
                } else {
                    mSelectedMode=false;
                    mButtonDelete.setVisibility(View.GONE);
                    IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
                    mListColor[3] = R.color.colorHomeApplication;
                    mPageAdapter.notifyDataSetChanged();
                    mTitleView.setText(mTitles[3]);
                    clearItemCheckbox();
                    btnApplicationsearch.setVisibility(View.VISIBLE);
                    areaApplicationSearch.setVisibility(View.GONE);
                    applicationListFragment.setModeSelect(isSelectMode);
                    showAddButton(R.id.receipt_list_addbutton,View.VISIBLE);
                }

                break;
            case 4:
                // In select mode, page 4 swaps the apply and delete buttons for take-back, approve
                // and disapprove. Each of these forwards to the matching method of the current
                // fragment.
                if (isSelectMode) {
                klabel_toolbar_approval:{
                    mButtonApply.setVisibility(View.GONE);
                    mButtonDelete.setVisibility(View.GONE);
                    btnReturnback.setVisibility(View.VISIBLE);
                    btnApproval.setVisibility(View.VISIBLE);
                    btnDisapproval.setVisibility(View.VISIBLE);
                    toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
                    mTitleView.setText(getString(R.string.toolbar_title_dataconnect, ((ApprovalListFragment)pagerContentAdapter.getItem(4)).getCountNumberSelected()));
                    mListColor[4] = R.color.colorRed;
                    mPageAdapter.notifyDataSetChanged();
                    btnApplicationsearch.setVisibility(View.GONE);
                    areaApplicationSearch.setVisibility(View.GONE);
                    approvalListFragment.setModeSelect(isSelectMode);
                }
                } else {
                    mSelectedMode = false;
                    mButtonApply.setVisibility(View.GONE);
                    mButtonDelete.setVisibility(View.GONE);
                    btnReturnback.setVisibility(View.GONE);
                    btnApproval.setVisibility(View.GONE);
                    btnDisapproval.setVisibility(View.GONE);
                    IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
                    clearItemCheckbox();
                    mListColor[4] = R.color.colorHomeApplication;
                    mPageAdapter.notifyDataSetChanged();
                    mTitleView.setText(mTitles[4]);
                    btnApplicationsearch.setVisibility(View.VISIBLE);
                    areaApplicationSearch.setVisibility(View.GONE);
                    approvalListFragment.setModeSelect(isSelectMode);
                }
                break;
            default:
                btnReturnback.setVisibility(View.GONE);
                btnApproval.setVisibility(View.GONE);
                btnDisapproval.setVisibility(View.GONE);
                mButtonApply.setVisibility(View.GONE);
                if (isSelectMode) {
                    // Unlike the other pages, this branch does not set a title in select mode. The
                    // title therefore keeps the count text that onChecked wrote.
                    mPageAdapter.setListBackgroundColor(true);
                    mButtonDelete.setVisibility(View.VISIBLE);
                    toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
                    selfListFragment.setModeSelect(isSelectMode);
                } else {
                    mPageAdapter.setListBackgroundColor(false);
                    mSelectedMode=false;
                    mButtonDelete.setVisibility(View.GONE);
                    IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
                    mTitleView.setText(mTitles[0]);
                    clearItemCheckbox();
                    selfListFragment.setModeSelect(isSelectMode);
                }
                mPageAdapter.notifyDataSetChanged();
                btnApplicationsearch.setVisibility(View.GONE);
                areaApplicationSearch.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Looks up the view in the activity's hierarchy and changes its visibility only if it is
     * found. An id that is not in the current layout is silently skipped.
     */
    private void showAddButton(int id, int visibility) {
        if (findViewById(id) != null) {
            findViewById(id).setVisibility(visibility);
        }
    }

    /**
     * Asks the current fragment to clear its selected items. Errors are only logged, so leaving
     * select mode still completes.
     */
    private void clearItemCheckbox() {
        try {
            if (viewPagerContent != null) {

                if (pagerContentAdapter.getItem(mSelectedPageIndex) instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) pagerContentAdapter.getItem(mSelectedPageIndex);
                    baseFragment.clearSelect();
                }
            }
        } catch (Exception ex) {
            Log.d("Error", ex.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While in select mode, any menu item, including home, only leaves select mode. It returns
        // false, and the drawer is not toggled.
        if(mSelectedMode==true){
            mSelectedMode=false;
            setSelectMode(mSelectedMode);
            return false;
        }
        if (mDrawerToggle != null) {
            mDrawerToggle.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Turns a fragment's totals into header data for its page. A null info is replaced by an empty
     * Info object. Totals are stored only while check_network is true; otherwise every page's
     * header data is cleared. The adapter then gets the whole array and this activity as its click
     * listener on every call.
     */
    @Override
    public void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String currency, int position) {
        if (info == null) info = new GetHomeListResponseDto.Info();
        ListHeaderPagerAdapter.HeaderTotalInfo mHeaderPagerInfo = headerDataTransfer(info, position);
        if (check_network == true) {
            mHeaderPagerData.put(position, mHeaderPagerInfo);
        } else {
            mHeaderPagerData.clear();
        }
        mPageAdapter.setDataList(mHeaderPagerData);
        mPageAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onDeleted(GetHomeListResponseDto.HomeListItem item, int newAmount, int newCount) {

    }

    @Override
    public void onFragmentInteraction(int mode, BaseDto responseDto) {

    }

    @Override
    public void onGetUserInfoSuccess() {

    }

    /**
     * Without an entry for the current page in mHeaderPagerData, an empty one is added to hold the
     * filter. The reload starts again from page 1, and indexFilter is only updated after getData
     * has been called.
     */
    @Override
    public void onFilterChanged(int searchtype, String modes) {

        if (mHeaderPagerData.get(mSelectedPageIndex) == null) {
            mHeaderPagerData.put(mSelectedPageIndex, new ListHeaderPagerAdapter.HeaderTotalInfo(searchtype, "", ""));
        }
        // headerDataTransfer reads this searchType the next time totals arrive for the page, so
        // the header totals follow the chosen filter.
        mHeaderPagerData.get(mSelectedPageIndex).searchType = searchtype;
        mPageAdapter.notifyDataSetChanged();
        BaseFragment baseFragment = (BaseFragment) pagerContentAdapter.getItem(mSelectedPageIndex);
        baseFragment.currentPageNo = 1;
        baseFragment.getData(searchtype, true);

        baseFragment.indexFilter = searchtype;
    }

    /**
     * Picks the count and amount matching the page and its search type, then formats them as a
     * count text and a yen amount. For example, on page 2 with search type 0, untreated 3 and
     * processed 2 give count 5, and the two amounts are added together. A search type that matches
     * no branch leaves count and amount at 0, except on page 3 with workflow, which falls back to
     * the applied totals.
     */
    private ListHeaderPagerAdapter.HeaderTotalInfo headerDataTransfer(GetHomeListResponseDto.Info info, int pagePosition) {
        int count = 0;
        double amount = 0;
        boolean isWorkflow =false;

        GetUserInfoResponseDto userInfoResponseDto=UserInfoUtil.getUserInfo();
        if(userInfoResponseDto!=null){
            // The company's workflow flag chooses which numbering page 3 uses for its search
            // types.
            isWorkflow = userInfoResponseDto.company.useWorkflowFlg;
        }
        int nSearchType =Enums.SearchType.all.getValue();
        // A page without a stored entry gets its own default search type: untreated on page 2,
        // unapplied plus one on page 3, the "yet" mode on page 4, and "all" on the other pages.
        // get(position, null) treats a stored null the same as a missing entry.
        if(pagePosition==2 && mHeaderPagerData.get(pagePosition,null)==null) nSearchType =Enums.SearchType.untreated.getValue();
        if(pagePosition==3 && mHeaderPagerData.get(pagePosition,null)==null) nSearchType =1+ Enums.ApplicationStatus.unapplied.getValue();
        if(pagePosition==4 && mHeaderPagerData.get(pagePosition,null)==null) nSearchType =Enums.ApproveMode.yet.getValue();
        if(mHeaderPagerData.get(pagePosition,null)!=null) nSearchType =mHeaderPagerData.get(pagePosition).searchType;

        switch (pagePosition) {
            case 0:
                count = info.personalCount;
                amount = info.personalAmount;
                break;
            case 2:
                if (nSearchType == 0) {
                    count = info.untreatedCount + info.processedCount;
                    amount = info.untreatedAmount + info.processedAmount;
                } else if (nSearchType == 1) {
                    count = info.untreatedCount;
                    amount = info.untreatedAmount;
                } else {
                    count = info.processedCount;
                    amount = info.processedAmount;
                }
                break;
            case 3:
                // With workflow, type 4 means approved and type 5 means preliminary. Without
                // workflow these two are swapped. In both modes type 0 returns only the overall
                // count, with an empty amount.
                if (isWorkflow) {
                    if(nSearchType==0) {
                        return new ListHeaderPagerAdapter.HeaderTotalInfo(nSearchType,String.format(getString(R.string.L0014),
                                "" + info.allCount), "");
                    } else if (nSearchType == 1) {
                        count = info.unappliedCount;
                        amount = info.unappliedAmount;
                    } else if (nSearchType == 2) {
                        count = info.remandCount;
                        amount = info.remandAmount;
                    } else if (nSearchType == 3) {
                        count = info.appliedCount;
                        amount = info.appliedAmount;
                    } else if (nSearchType == 4) {
                        count = info.approvedCount;
                        amount = info.approvedAmount;
                    } else if (nSearchType == 5) {
                        count = info.preliminaryCount;
                        amount = info.preliminaryAmount;
                    } else if (nSearchType == 6) {
                        count = info.denialCount;
                        amount = info.denialAmount;
                    } else if (nSearchType == 7) {
                        count = info.withdrawCount;
                        amount = info.withdrawAmount;
                    } else if (nSearchType == 8) {
                        count = info.takebackCount;
                        amount = info.takebackAmount;
                    } else {
                        count = info.appliedCount;
                        amount = info.appliedAmount;
                    }
                } else {
                    if (nSearchType == 0) {
                        return new ListHeaderPagerAdapter.HeaderTotalInfo(nSearchType,String.format(getString(R.string.L0014),
                                        "" + info.allCount), "");
                    }else if (nSearchType == 1) {
                        count = info.untreatedCount;
                        amount = info.untreatedAmount;
                    } else if (nSearchType == 2) {
                        count = info.remandCount;
                        amount = info.remandAmount;
                    } else if (nSearchType == 3) {
                        count = info.appliedCount;
                        amount = info.appliedAmount;
                    } else if (nSearchType == 4) {
                        count = info.preliminaryCount;
                        amount = info.preliminaryAmount;
                    } else if (nSearchType == 5) {
                        count = info.approvedCount;
                        amount = info.approvedAmount;
                    } else if (nSearchType == 6) {
                        count = info.denialCount;
                        amount = info.denialAmount;
                    } else if (nSearchType == 7) {
                        count = info.withdrawCount;
                        amount = info.withdrawAmount;
                    } else if (nSearchType == 8) {
                        count = info.takebackCount;
                        amount = info.takebackAmount;
                    }
                }
                break;
            case 1:
                count = info.untreatedCount;
                amount = info.untreatedAmount;
                break;
            case 4:
                // On page 4, types 0 to 5 select the all, yet, done, remand, wait-reapproval and
                // denial totals. Any other type leaves 0.
                if (nSearchType == 0) {
                    count = info.allCount;
                    amount = info.allAmount;
                }
                else if (nSearchType == 1) {
                    count = info.yetCount;
                    amount = info.yetAmount;
                } else if (nSearchType == 2) {
                    count = info.doneCount;
                    amount = info.doneAmount;
                } else if (nSearchType == 3) {
                    count = info.remandCount;
                    amount = info.remandAmount;
                } else if (nSearchType == 4) {
                    count = info.waitreapprovalCount;
                    amount = info.waitreapprovalAmount;
                } else if (nSearchType == 5) {
                    count = info.denialCount;
                    amount = info.denialAmount;
                }
                break;
        }

        return new ListHeaderPagerAdapter.HeaderTotalInfo(nSearchType,
                String.format(getString(R.string.L0014), "" + count), CmnUtil.getMoneyFormatYen(amount));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are dropped before the switch, including a canceled profile
        // update.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        Boolean result;
        switch (requestCode) {

            case REQUEST_CODE_HOME: {
                int currentIndex = mViewPager.getCurrentItem();
            }
            break;
            // After an expense screen returns, the flag records whether it reported a change. The
            // personal list is refreshed when page 0 or 2 is current, and the data connection list
            // when page 1 is current.
            case REQUEST_CODE_EXPENSE_ADD: {
                Bundle bundle = intent.getExtras();
                result = Boolean.valueOf(bundle.getBoolean("resultModifiedFlag"));
                if (result) {
                    mCheckChangeExpenseAdd = true;
                }
                if (mSelectedPageIndex == 0 || mSelectedPageIndex == 2) {
                    selfListFragment.refreshData();
                }
                if (mSelectedPageIndex == 1) {
                    dataConnectionFragment.refreshData();
                }
                break;
            }
            // After an application selection returns, the flag records whether the selection came
            // from a select screen, and the expense list is reloaded in every case.
            case REQ_CODE_APPLICATION_SELECT: {
                Bundle bundle = intent.getExtras();
                result = Boolean.valueOf(bundle.getBoolean("isCheckFromSelect"));
                if (result) {
                    mCheckAddApplication = true;
                }
                expenseListFragment.refreshData();
                break;
            }
            // After a profile update, the drawer header is refilled from the stored user info: the
            // avatar decoded from base64, the company name, the first department's name and the
            // full name.
            case REQ_CODE_UPDATE_PROFILE: {
                GetUserInfoResponseDto userInfoResponseDto=UserInfoUtil.getUserInfo();
                if (userInfoResponseDto != null) {
                    ((ProfileImageView)findViewById(R.id.menu_company_logo)).setImageBitmap(PictureUtil.decodeToBASE64(userInfoResponseDto.avatar));
                    ((TextView)findViewById(R.id.menu_company_name)).setText(userInfoResponseDto.company.name);
                    ((TextView)findViewById(R.id.menu_department_name)).setText(userInfoResponseDto.departments.get(0).name);
                    ((TextView)findViewById(R.id.menu_user_name)).setText(userInfoResponseDto.getUserFullName());
                }
                break;
            }
            case REQ_CODE_APPLICATION_ADD:
                mCheckAppliFromFragment=true;
                break;
        }

    }

    /**
     * Called by a fragment when its checked items change. It applies the select state to the
     * current fragment, sets a plain or counted title, and then lets setSelectMode set the
     * toolbar. On pages 1 to 4 in select mode, setSelectMode replaces this title with its own
     * count text.
     */
    @Override
    public void onChecked(boolean modeSelect, int countItemChecked) {
        mSelectedMode = modeSelect;
        BaseFragment baseFragment = (BaseFragment) pagerContentAdapter.getItem(mSelectedPageIndex);
        baseFragment.setModeSelect(mSelectedMode);
        if (countItemChecked == 0 || !mSelectedMode) {
            mTitleView.setText(mTitles[mSelectedPageIndex]);
        } else {
            mTitleView.setText(getString(R.string.select_item_count, countItemChecked));
        }
        setSelectMode(modeSelect);
    }

    /**
     * Resets page 1's toolbar: it leaves select mode, hides delete, restores the navigation icon
     * and title, and clears the fragment's checked items.
     */
    private void toolbarDataConnectBack() {
        mSelectedMode = false;
        mButtonDelete.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.navigation_icon);
        mTitleView.setText(mTitles[1]);
        clearItemCheckbox();

    }

    /**
     * Fixed version string that getDataVersion compares with the server's list of versions.
     */
    private String getAppVersion() {
        return "2.15.0";
    }

    /**
     * The server's version field is a comma-separated list. For example, "2.14.0,2.15.0" matches
     * this build on its second entry. If there is a match and the status is "refresh", an
     * authorization page is opened in a browser with the tenant id and a new random state, the
     * state is saved and the activity finishes. If no entry matches, the update alert is shown.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void getDataVersion(CheckUpdateEvent event){
        boolean check = false;
        String[] part = event.responseDto.version.split(",");
        for (int i =0 ; i <part.length; i++){
            if(part[i].equals(getAppVersion())){
                check = true;
                if(TextUtils.equals(event.responseDto.status,"refresh")){
                    String state = UUID.randomUUID().toString();
                    String tenantId=event.responseDto.tenantId;
                    String authUrl = "https://login.example/api/v1/authorization"
                            + "?response_type=token"
                            + "&client_id=YOUR_CLIENT_ID"
                            + "&redirect_uri=bizskyexpense://expense"
                            + "&tenant_id=" + tenantId
                            + "&state=" + state;
                    LogUtil.log().d( "authUrl:" + authUrl);
                    Uri uri = Uri.parse(authUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                    // The state is saved after the browser is launched but before finish, so the
                    // value sent in the query is the one kept by AuthInfoUtil.
                    AuthInfoUtil.saveState(state);
                    finish();
                }
                break;
            }
        }
        if(!check)
            AlertUtil.showAlertCheckUpdate(ExpensesListActivity.this);
    }

    /**
     * Supplies this screen's layout resource, activity_expenses_list, which holds the toolbar,
     * both pagers, the search area and the network error box looked up above.
     */
    @Override
    int getLayoutResId() {
        return R.layout.activity_expenses_list;
    }
}
