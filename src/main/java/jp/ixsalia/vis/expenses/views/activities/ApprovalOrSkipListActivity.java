/*
 * Hosts a list of approval or skip items for a chosen proxy agent. The list lives in one
 * ApprovalOrSkipListFragment shown in a content pager, with a header pager of totals above it, a
 * drawer menu, toolbar buttons and a search area. onCreate builds the drawer and then either sends
 * the user to login or wires the toolbar, views and search field, in that order. The fragment
 * reports back through the listener callbacks, which update slot 0 of the header data, the title
 * and the selection mode. The static user fields and instance reference are shared by every
 * instance; onCreate resets the user fields and onDestroy releases the reference.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.UUID;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.GetAgentApprovalOrSkipResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalOrSkipListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;
import jp.ixsalia.vis.expenses.notification.CustomNotificationListener;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.NetWorkUtil;
import jp.ixsalia.vis.expenses.utils.NotificationCountsUtils;
import jp.ixsalia.vis.expenses.utils.PictureUtil;
import jp.ixsalia.vis.expenses.utils.ProgressDialog;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.adapters.ListHeaderPagerAdapter;
import jp.ixsalia.vis.expenses.views.adapters.MenuListAdapter;
import jp.ixsalia.vis.expenses.views.adapters.PagerContentAdapterSingle;
import jp.ixsalia.vis.expenses.views.customviews.ProfileImageView;
import jp.ixsalia.vis.expenses.views.fragments.ApprovalOrSkipListFragment;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;
import jp.ixsalia.vis.expenses.views.fragments.MenuFragment;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;

public class ApprovalOrSkipListActivity extends AppCompatActivity implements ApprovalOrSkipListFragment.OnFragmentInteractionListener,
        ListHeaderPagerAdapter.OnItemClickListener, OnVisibleToolbarClickListener {

    /**
     * Stays null when the layout has no drawer_layout view; mDrawerToggle is then never created.
     */
    private DrawerLayout mDrawerLayout;
    private ListView menuListView;
    private MenuListAdapter mMenuListAdapter;
    private ArrayList<HashMap> mMenuList;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    protected ProgressDialog mNetworkProgressDialog;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; as switch
     * case constants they must stay distinct or the switch will not compile.
     */
    private final int REQUEST_CODE_HOME = 1997;
    private final int REQUEST_CODE_EXPENSE_ADD = 901;
    private final int REQUEST_CODE_PROXY_USER = 2020;
    private final int REQUEST_CODE_PROXY_AGENT = 2021;
    protected static final int REQ_CODE_APPLICATION_ADD = 902;
    protected static final int REQ_CODE_APPLICATION_SELECT = 905;
    protected static final int REQ_CODE_UPDATE_PROFILE = 906;

    /**
     * Set to true from results of the expense add and application screens; this class only ever
     * sets them to true.
     */
    public boolean mCheckChangeExpenseAdd = false;
    public boolean mCheckAddApplication = false;
    /*申請書からの遷移か判定フラグ*/
    public boolean mCheckAppliFromFragment = false;

    private boolean connectWorkFlow = false;
    private boolean detailApplication = false;
    private boolean detailApproval = false;
    public static Boolean isVisible = false;
    /**
     * Mirrors the SkipperFlg of the cached user info each time dataEnabledConfig runs.
     */
    public boolean isData = false;
    /**
     * Colour handed to the header adapter when initView constructs it.
     */
    public int mListColor = R.color.colorHomeApplication;
    private TextView mTitleView;
    /**
     * String resource for the default title, restored whenever selection ends or no item is
     * checked.
     */
    int mTitles = R.string.L30012;
    /**
     * Header totals keyed by pager position. This screen mostly uses slot 0, whose searchType also
     * holds the current filter that headerDataTransfer reads back.
     */
    private SparseArray<ListHeaderPagerAdapter.HeaderTotalInfo> mHeaderPagerData = new SparseArray<>();
    /**
     * True while items are being selected; set by onChecked and cleared when selection mode ends.
     */
    private boolean mSelectedMode = false;
    private View mButtonDelete;
    private View btnApproval;
    private View btnDisapproval;
    private View btnReturnback;
    private View btnApplicationsearch;
    private View areaApplicationSearch;
    public LinearLayout err_box;

    /**
     * Result of the latest connectivity check; it decides whether header totals are stored or
     * cleared in onHeaderTotalInfoChanged.
     */
    private boolean check_network;
    private NetWorkUtil netWorkUtil = new NetWorkUtil();
    /**
     * Tracks whether the search area is shown; getSearchWord returns null while it is closed.
     */
    private boolean openSearcharea = false;
    private FragmentManager fragmentManager;
    private Fragment menuFragment;
    /**
     * Static, so the chosen user outlives a single instance; onCreate sets both fields back to
     * null so a new screen starts with no agent chosen.
     */
    private static GetApprovalOrSkipListResponseDto.ProxyDispUser firstUser = null;
    private static GetAgentApprovalOrSkipResponseDto.Agent choiceAgentData = null;


    /**
     * Returns null while the search area is closed, otherwise the current field text, which may be
     * empty.
     */
    public String getSearchWord() {
        return !openSearcharea ? null : ((EditText) findViewById(R.id.edtSearch)).getText().toString();
    }

    /**
     * Needs a non-null user, since its fields are read right away. It creates choiceAgentData if
     * absent, overwrites its code and names (firstName into family_name, lastName into last_name)
     * and refreshes the shown name.
     */
    public void setFirstUser(GetApprovalOrSkipListResponseDto.ProxyDispUser firstUser) {
        ApprovalOrSkipListActivity.firstUser = firstUser;
        if (choiceAgentData == null) {
            choiceAgentData = new GetAgentApprovalOrSkipResponseDto.Agent();
        }
        choiceAgentData.employee_external_code = ApprovalOrSkipListActivity.firstUser.code;
        choiceAgentData.family_name = ApprovalOrSkipListActivity.firstUser.firstName;
        choiceAgentData.last_name = ApprovalOrSkipListActivity.firstUser.lastName;
        dispUserName();
    }

    /**
     * Prefers the chosen agent's code even if that code is null, falls back to firstUser, and
     * returns an empty string when neither is set.
     */
    public String getUserCode() {
        return choiceAgentData != null ? choiceAgentData.employee_external_code : (firstUser != null ? firstUser.code : "");
    }


    public ViewPager viewPagerContent;
    public ViewPager mViewPager;
    public ListHeaderPagerAdapter mPageAdapter;
    private PagerContentAdapterSingle pagerContentAdapter;

    public ApprovalOrSkipListActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mNetworkProgressDialog = ProgressDialog.newInstance("");
        fragmentManager = getSupportFragmentManager();

        // The static instance reference and cleared user fields are in place before the layout is
        // inflated; with no agent chosen, dispUserName shows its default label.
        approvalOrSkipListActivity = this;
        firstUser = null;
        choiceAgentData = null;
        NotificationHub.setListener(new CustomNotificationListener());
        super.onCreate(savedInstanceState);
        LogUtil.log().i(getClass().getSimpleName());
        setContentView(R.layout.activity_approval_or_skip_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Keeps the keyboard closed when the screen opens, even though the search field exists.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mNetworkProgressDialog = ProgressDialog.newInstance(getString(R.string.I008));
        mNetworkProgressDialog.setCancelable(false);

        initDrawerMenu(); // Initialize drawer menu

        // Without an access token the user goes to the login screen and this activity finishes.
        // The return skips all toolbar and view wiring, so only the drawer has been set up.
        if (TextUtils.isEmpty(AuthInfoUtil.getAccessToken())) {

            startActivity(new Intent(this, CheckLoginActivity.class));
            finish();
            return;
        }

        // Order matters: initTabBar finds the toolbar and its buttons, and initView uses the
        // search button and creates the header adapter and fragment. setSelectMode needs all of
        // these, so reordering would dereference nulls.
        initTabBar();
        initView();
        initSearchEdit();
        setSelectMode(false);
    }

    public static ApprovalOrSkipListActivity approvalOrSkipListActivity;

    int getLayoutResId() {
        return R.layout.activity_approval_or_skip_list;
    }

    /**
     * Builds the drawer toggle only when the layout has a drawer. On close it hides, and on open
     * it shows, the first fragment the manager lists; opening also hides the keyboard.
     */
    private void initDrawerMenu() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (((DrawerLayout)findViewById(R.id.drawer_layout)) != null) {
            mDrawerLayout = findViewById(R.id.drawer_layout);
            mDrawerToggle = new ActionBarDrawerToggle(
                    ApprovalOrSkipListActivity.this,
                    mDrawerLayout,
                    R.string.drawer_open,
                    R.string.drawer_close
            ) {
                public void onDrawerClosed(View view) {
                    invalidateOptionsMenu();
                    if (fragmentManager.getFragments().size() != 0)
                        fragmentManager.beginTransaction().hide(fragmentManager.getFragments().get(0)).commit();
                }

                public void onDrawerOpened(View drawerView) {
                    invalidateOptionsMenu();
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
                    if (fragmentManager.getFragments().size() != 0)
                        fragmentManager.beginTransaction().show(fragmentManager.getFragments().get(0)).commit();
                }
            };
            mDrawerLayout.addDrawerListener(mDrawerToggle);
            // The menu fragment is added into R.id.menu_fragment unless one was restored, and the
            // drawer starts closed.
            menuFragment = fragmentManager.findFragmentById(R.id.menu_fragment);
            if (menuFragment == null) {
                menuFragment = new MenuFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.menu_fragment, menuFragment);
                transaction.commit();
            }
            // The drawer always starts closed, even when the activity is recreated.
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Null when no drawer exists; onOptionsItemSelected and onPostCreate check for that before
     * using it.
     */
    protected ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home button presses to open or close the drawer; other items fall
        // through to the default handling.
        if (null != mDrawerToggle && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState matches the indicator to the drawer state. The navigation icon then shows a
        // mark only while there are unchecked push notifications.
        if (null != mDrawerToggle) {
            mDrawerToggle.syncState();
            if (NotificationCountsUtils.isUncheckedPushNotifications(getApplicationContext())) {
                toolbar.setNavigationIcon(R.drawable.navigation_icon_with_mark);
            } else
                toolbar.setNavigationIcon(R.drawable.navigation_icon);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * The dialog cannot be dismissed by tapping outside; only the positive button proceeds to
     * accessLogout.
     */
    private void showDialogLogoutStep1() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_dialog_logout);
        builder.setMessage(R.string.contetnt_dialog_logout);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.success_dialog_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                accessLogout();
            }
        });
        builder.setNegativeButton(R.string.cancel_dialog_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Local auth data is cleared before the browser opens. A random state is put in the logout
     * request and saved after the browser is launched. The redirect value is the logout scheme, a
     * hyphen and this class's simple name.
     */
    private void accessLogout() {
        AuthInfoUtil.clearAuthInfo();
        String state = UUID.randomUUID().toString();
        Uri completeUri = Uri.parse("https://login.example/api/v1/logout?redirect_uri=" + URL_SCHEME_LOGOUT + "-" + this.getClass().getSimpleName() + "&state=" + state);
        Intent intent = new Intent(Intent.ACTION_VIEW, completeUri);
        startActivity(intent);
        AuthInfoUtil.saveState(state);
    }

    private String URL_SCHEME_LOGOUT = "bizskyexpense://expense/callback-logout";

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, so a newer instance that
        // replaced it keeps its own.
        if (approvalOrSkipListActivity == this) {
            approvalOrSkipListActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentInteraction(int selectMode, BaseDto applicationItem) {
    }

    public static final int FM_EXPENSE = 2;

    /**
     * Sets the title and makes the found toolbar the action bar, then binds the toolbar buttons.
     * Delete forwards to the fragment's deleteSelect, and search toggles the search area.
     */
    private void initTabBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.L30012));
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mButtonDelete = toolbar.findViewById(R.id.btn_delete);
        mButtonDelete.setOnClickListener(v -> {
            try {
                // pagerContentAdapter is assigned later in initView, but clicks can only arrive
                // after onCreate finishes. Any exception from the cast or delete is printed and
                // otherwise ignored.
                ApprovalOrSkipListFragment fragment = (ApprovalOrSkipListFragment) pagerContentAdapter.getItem(0);
                fragment.deleteSelect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        btnApproval = toolbar.findViewById(R.id.btnApproval);
        btnApproval.setOnClickListener(v -> {

        });

        btnDisapproval = toolbar.findViewById(R.id.btnDisapproval);
        btnDisapproval.setOnClickListener(v -> {

        });

        btnReturnback = toolbar.findViewById(R.id.btnTakeBack);
        btnReturnback.setOnClickListener(v -> {

        });
        areaApplicationSearch = findViewById(R.id.application_search);
        btnApplicationsearch = toolbar.findViewById(R.id.btnApplicationsearch);
        // Opening the area focuses the search field and shows the keyboard; closing only hides the
        // area and leaves the text as typed.
        btnApplicationsearch.setOnClickListener(v -> {
            try {
                if (openSearcharea){
                    areaApplicationSearch.setVisibility(View.GONE);
                    openSearcharea = false;
                }
                else {
                    areaApplicationSearch.setVisibility(View.VISIBLE);
                    openSearcharea = true;
                    EditText edt = (EditText) findViewById(R.id.edtSearch);
                    edt.requestFocus();
                    InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    methodManager.showSoftInput(edt, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Does nothing when no user info is cached. A true SkipperFlg shows the user button; false
     * makes it INVISIBLE, still taking layout space, and shows an info dialog.
     */
    public void dataEnabledConfig() {
        GetUserInfoResponseDto getUserInfoResponseDto = UserInfoUtil.getUserInfo();
        if (getUserInfoResponseDto != null) {
            Button button = (Button) findViewById(R.id.selectUserButton);
            if (getUserInfoResponseDto.SkipperFlg) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.INVISIBLE);
                showDialogInfo();
            }
            isData = getUserInfoResponseDto.SkipperFlg;
        }
    }

    /**
     * Informational only: the single button just dismisses, and tapping outside cannot.
     */
    private void showDialogInfo() {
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
        builder.create().show();
    }

    /**
     * Rebuilds both pagers and a fresh fragment through initView; the search field and selection
     * mode are left as they were.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initView();
    }

    /**
     * Can run more than once, because onNewIntent calls it. The page listener is removed before it
     * is added so it is never registered twice. The connectivity check decides whether the content
     * pager or the error box is shown.
     */
    private void initView() {
        check_network = netWorkUtil.isInternetConnection(this);
        mPageAdapter = new ListHeaderPagerAdapter(this, mListColor);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.removeOnPageChangeListener(onPageChangeListener);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(0);
        mTitleView = ((TextView) findViewById(R.id.title));
        mTitleView.setText(mTitles);
        viewPagerContent = (ViewPager) findViewById(R.id.viewPagerContent);
        err_box = (LinearLayout) findViewById(R.id.lnNetworkErr);
        // A new fragment is made on each call. The field and the content adapter refer to this
        // same instance, which setSelectMode and the search handlers rely on.
        approvalOrSkipListFragment = ApprovalOrSkipListFragment.newInstance();
        pagerContentAdapter = new PagerContentAdapterSingle(getSupportFragmentManager(), approvalOrSkipListFragment);
        viewPagerContent.setAdapter(pagerContentAdapter);
        // Keeps up to six pages on either side alive; with a single page this only keeps that page
        // from being recreated.
        viewPagerContent.setOffscreenPageLimit(6);
        viewPagerContent.setCurrentItem(0);

        if (check_network) {
            viewPagerContent.setVisibility(View.VISIBLE);
            err_box.setVisibility(View.GONE);
        } else {
            viewPagerContent.setVisibility(View.INVISIBLE);
            err_box.setVisibility(View.VISIBLE);
        }

        // Tapping the error box checks the network again. It reloads data only when back online;
        // otherwise the error box simply stays visible.
        err_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_network = netWorkUtil.isInternetConnection(ApprovalOrSkipListActivity.this);
                if (check_network) {
                    viewPagerContent.setVisibility(View.VISIBLE);
                    err_box.setVisibility(View.GONE);
                    getDataAfterReconnect();
                }
            }
        });

        // Hidden here, but in onCreate setSelectMode(false) runs right after and shows it again.
        btnApplicationsearch.setVisibility(View.GONE);

        Button userButton = findViewById(R.id.selectUserButton);
        userButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ApprovalOrSkipListActivity.this, AgentApprovalOrSkipActivity.class), REQUEST_CODE_PROXY_AGENT);
            }
        });
    }

    /**
     * The search action reloads the fragment with its current indexFilter and closes the keyboard.
     * It returns true only for that action, so other editor actions keep their default handling.
     */
    private void initSearchEdit() {
        EditText edt = (EditText) findViewById(R.id.edtSearch);
        edt.setText("");
        edt.setHint("申請書No、件名で検索");
        edt.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ApprovalOrSkipListFragment applicationFragment = (ApprovalOrSkipListFragment)
                            pagerContentAdapter.getItem(0);
                    applicationFragment.getData(applicationFragment.indexFilter);
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        // Losing focus closes the keyboard, so it does not stay open after the user leaves the
        // field.
        edt.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                }
            }
        });

        ((TextView) findViewById(R.id.tv_textDelete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt.setText("");
                ApprovalOrSkipListFragment applicationFragment =
                        (ApprovalOrSkipListFragment) pagerContentAdapter.getItem(0);
                applicationFragment.getData(applicationFragment.indexFilter);
            }
        });

    }

    /**
     * Reloads through the fragment field rather than the adapter, passing 1 to getData.
     */
    private void getDataAfterReconnect() {
        approvalOrSkipListFragment.getData(1);
    }

    /**
     * Stores a placeholder with a search type of -1 and empty texts at the adapter's current
     * position.
     */
    protected void onNetWorkError() {
        ListHeaderPagerAdapter.HeaderTotalInfo mHeaderTotalInfoModel = new ListHeaderPagerAdapter.HeaderTotalInfo(-1, "", "");
        mHeaderPagerData.put(mPageAdapter.getCurrentPosion(), mHeaderTotalInfoModel);
    }

    /**
     * Approval, disapproval and take-back buttons are hidden in both modes. Selection shows the
     * back icon, the delete button and a count title, and hides search. Leaving selection restores
     * the menu icon and title, clears checkboxes and shows search. Both branches pass the mode on
     * to the fragment.
     */
    public void setSelectMode(boolean isSelected) {
        mPageAdapter.setListBackgroundColor(isSelected);
        btnReturnback.setVisibility(View.GONE);
        btnApproval.setVisibility(View.GONE);
        btnDisapproval.setVisibility(View.GONE);
        if (isSelected) {
            toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
            mButtonDelete.setVisibility(View.VISIBLE);
            mTitleView.setText(getString(R.string.toolbar_title_dataconnect, approvalOrSkipListFragment.getCountNumberSelected()));
            mPageAdapter.notifyDataSetChanged();
            btnApplicationsearch.setVisibility(View.GONE);
            approvalOrSkipListFragment.setModeSelect(isSelected);
        } else {
            mSelectedMode = false;
            mButtonDelete.setVisibility(View.GONE);
            IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
            mListColor = R.color.colorHomeApplication;
            mPageAdapter.notifyDataSetChanged();
            mTitleView.setText(mTitles);
            clearItemCheckbox();
            btnApplicationsearch.setVisibility(View.VISIBLE);
            approvalOrSkipListFragment.setModeSelect(isSelected);
        }
    }

    /**
     * Runs only when the content fragment is a BaseFragment; any exception is logged and
     * swallowed.
     */
    private void clearItemCheckbox() {
        try {
            if (viewPagerContent != null && pagerContentAdapter.getItem(0) instanceof BaseFragment) {
                ((BaseFragment) pagerContentAdapter.getItem(0)).clearSelect();
            }
        } catch (Exception e) {
            Log.d("Error", e.getMessage());
        }
    }

    private ApprovalOrSkipListFragment approvalOrSkipListFragment;
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int currPosition) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };


    /**
     * A null info is replaced by a default Info before totals are computed. Online, slot 0 gets
     * the new totals; offline, the whole array is cleared so the header shows nothing. Either way
     * the adapter gets the array and this activity as its click listener.
     */
    @Override
    public void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String err) {
        if (info == null)
            info = new GetHomeListResponseDto.Info();
        ListHeaderPagerAdapter.HeaderTotalInfo headerTotalInfo = headerDataTransfer(info);
        if (check_network) {
            mHeaderPagerData.put(0, headerTotalInfo);
        } else {
            mHeaderPagerData.clear();
        }
        mPageAdapter.setDataList(mHeaderPagerData);
        mPageAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onFilterChanged(int searchType, String searchWord) {
        // Slot 0 is filled by onHeaderTotalInfoChanged while online. Before that, or after an
        // offline clear, an empty entry is added to hold the filter. The page number resets to 1
        // before the reload, so the new filter starts from the first page.
        if (mHeaderPagerData.get(0) == null) {
            mHeaderPagerData.put(0, new ListHeaderPagerAdapter.HeaderTotalInfo(searchType, "", ""));
        }
        mHeaderPagerData.get(0).searchType = searchType;
        mPageAdapter.notifyDataSetChanged();
        ApprovalOrSkipListFragment applicationFragment = (ApprovalOrSkipListFragment) pagerContentAdapter.getItem(0);
        applicationFragment.currentPageNo = 1;
        applicationFragment.getData(searchType, true);
        applicationFragment.indexFilter = searchType;
    }

    /**
     * The first call (slot 0 still empty) uses a mode of unapplied + 1; later calls keep the mode
     * chosen before. Mode 0 adds applied and unapplied amounts, e.g. 1200 + 300 gives 1500. Mode 1
     * uses untreated figures, and any other mode uses applied ones.
     */
    private ListHeaderPagerAdapter.HeaderTotalInfo headerDataTransfer(GetHomeListResponseDto.Info info) {
        // For example, after onFilterChanged(1, ...) slot 0 holds searchType 1, so the next call
        // shows untreated count and amount.
        int modeView = mHeaderPagerData.get(0, null) != null ? mHeaderPagerData.get(0).searchType : Enums.SearchType.all.getValue();
        if (mHeaderPagerData.get(0, null) == null) {
            modeView = Enums.ApplicationStatus.unapplied.getValue() + 1;
        }
        int total = 0;
        double money = 0;
        if (modeView == 0) {
            total = info.allCount;
            money = info.appliedAmount  + info.unappliedAmount;
        }
        else if (modeView == 1) {
            total = info.untreatedCount;
            money = info.untreatedAmount;
        } else {
            total = info.appliedCount;
            money = info.appliedAmount;
        }
        // The stored mode goes back into the result, so after onHeaderTotalInfoChanged puts it in
        // slot 0 the next call keeps the same mode.
        return new ListHeaderPagerAdapter.HeaderTotalInfo(modeView, String.format(getString(R.string.L0014), "" + total), CmnUtil.getMoneyFormatYen(money));
    }


    /**
     * Keeps the passed object itself and swaps its family_name and last_name in place, so the
     * caller's object changes too. For example, "A" and "B" become "B" and "A", and a second call
     * with the same object swaps them back. Expects a non-null agent.
     */
    public void setChoiceUserData(GetAgentApprovalOrSkipResponseDto.Agent choiceUserData) {
        choiceAgentData = choiceUserData;
        String family_name = choiceAgentData.family_name;
        choiceAgentData.family_name = choiceAgentData.last_name;
        choiceAgentData.last_name = family_name;
        dispUserName();
    }

    /**
     * Shows a fixed default label when no agent is chosen or its last_name is null, otherwise the
     * agent's full name.
     */
    private void dispUserName() {
        TextView userName = findViewById(R.id.tvChoiceUser);
        if (choiceAgentData == null || choiceAgentData.last_name == null) {
            userName.setText("\u5168\u3066");
        } else {
            userName.setText(choiceAgentData.fullName());
        }
    }

    /**
     * Any result other than RESULT_OK is ignored, so cancelling the agent picker keeps the earlier
     * choice. The agent, expense and selection cases read their extras without a null check. The
     * profile case refreshes the drawer header from cached user info and reads the first
     * department.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_HOME:
                mViewPager.getCurrentItem();
                break;

            case REQUEST_CODE_EXPENSE_ADD:
                Bundle extras = data.getExtras();
                if (extras.getBoolean("resultModifiedFlag")) {
                    mCheckChangeExpenseAdd = true;
                }
                break;
            case REQUEST_CODE_PROXY_AGENT:
                Bundle extras1 = data.getExtras();
                GetAgentApprovalOrSkipResponseDto.Agent agentChoiceUser = (GetAgentApprovalOrSkipResponseDto.Agent) extras1.getSerializable("choiceUserData");
                setChoiceUserData(agentChoiceUser);
                break;
            case REQ_CODE_APPLICATION_ADD:
                mCheckAppliFromFragment = true;
                break;
            case REQ_CODE_APPLICATION_SELECT:
                Bundle extras2 = data.getExtras();
                if (extras2.getBoolean("isCheckFromSelect")) {
                    mCheckAddApplication = true;
                }
                approvalOrSkipListFragment.onRefeshData();
                break;
            case REQ_CODE_UPDATE_PROFILE:
                GetUserInfoResponseDto userInfo = UserInfoUtil.getUserInfo();
                if (userInfo != null) {
                    ProfileImageView imgProfile = findViewById(R.id.menu_company_logo);
                    imgProfile.setImageBitmap(PictureUtil.decodeToBASE64(userInfo.avatar));
                    TextView companyName = findViewById(R.id.menu_company_name);
                    companyName.setText(userInfo.company.name);
                    TextView departmentName = findViewById(R.id.menu_department_name);
                    departmentName.setText(userInfo.departments.get(0).name);
                    TextView userName = findViewById(R.id.menu_user_name);
                    userName.setText(userInfo.getUserFullName());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the title from the count, then calls setSelectMode. In selection mode that replaces the
     * title with one built from the fragment's own selected count.
     */
    @Override
    public void onChecked(boolean mode, int count) {
        mSelectedMode = mode;
        if (count == 0 || !mode) {
            mTitleView.setText(mTitles);
        } else {
            mTitleView.setText(getString(R.string.select_item_count, count));
        }
        setSelectMode(mode);
    }

    /**
     * Performs the toolbar part of leaving selection mode. Unlike setSelectMode(false), it leaves
     * the header adapter, the fragment's mode and the search button untouched.
     */
    private void toolbarDataConnectBack() {
        mSelectedMode = false;
        mButtonDelete.setVisibility(View.GONE);
        IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
        mTitleView.setText(mTitles);
        clearItemCheckbox();

    }

    @Override
    public void onDeleted(GetHomeListResponseDto.HomeListItem selectedItem, int mode, int fragmentId) {
    }


    /**
     * The caller's data is merged after "from" is set, so a "from" key in data replaces it. The
     * result comes back to onActivityResult under REQ_CODE_APPLICATION_SELECT.
     */
    public void gotoApplicationSelect(Bundle data, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        if (data != null) {
            bundle.putAll(data);
        }
        LogUtil.log().i("申請書選択画面への遷移、遷移元：%s", from);
        Intent intent = new Intent(this, ApplicationSelectActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE_APPLICATION_SELECT);
    }

    /**
     * Puts the fixed keys first and merges data after them, so data can override any of them. The
     * bundle's "from" is always this class's name; the from parameter is only logged.
     */
    public void gotoApplicationAdd(Enums.ApplicationMode mode, int applicationId, Bundle data, String from) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode.getValue());
        bundle.putInt("applicationId", applicationId);
        bundle.putBoolean("fromWorkflow", true);
        bundle.putString("from", "ApprovalOrSkipListActivity");
        if (data != null) {
            bundle.putAll(data);
        }
        LogUtil.log().i("申請書作成詳細画面への遷移、モード：%s ； 申請書ID：%s； 遷移元：%s", mode.toString(), applicationId, from);
        Intent intent = new Intent(this, ApplicationAddActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE_APPLICATION_ADD);
    }

    /**
     * Null until setFirstUser runs or an agent is picked.
     */
    public GetAgentApprovalOrSkipResponseDto.Agent getChoiceUserData() {
        return choiceAgentData;
    }

    public void onGetUserInfoSuccess() {
        // No implementation
    }

    /**
     * Declares a single filter-change callback taking a filter type and a search word.
     */
    public interface OnItemClickListener {
        void onFilterChanged(int filterType, String searchWord);
    }
}
