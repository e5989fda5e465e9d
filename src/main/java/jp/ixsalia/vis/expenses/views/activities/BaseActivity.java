package jp.ixsalia.vis.expenses.views.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalRouteResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;
import jp.ixsalia.vis.expenses.events.ApiResponseEvent;
import jp.ixsalia.vis.expenses.events.GetUserInfoErrorEvent;
import jp.ixsalia.vis.expenses.events.GetUserInfoEvent;
import jp.ixsalia.vis.expenses.events.JsonConvertErrorEvent;
import jp.ixsalia.vis.expenses.events.NetWorkErrorEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.events.RefreshTokenEvent;
import jp.ixsalia.vis.expenses.events.ResponseErrorEvent;
import jp.ixsalia.vis.expenses.events.TokenErrorEvent;
import jp.ixsalia.vis.expenses.events.TokenInfoEvent;
import jp.ixsalia.vis.expenses.usecases.LoginUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.NotificationCountsUtils;
import jp.ixsalia.vis.expenses.utils.PictureUtil;
import jp.ixsalia.vis.expenses.utils.ProgressDialog;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.adapters.MenuListAdapter;
import jp.ixsalia.vis.expenses.views.customviews.ProfileImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * すべてのActivityの親
 */
public abstract class BaseActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Stays null when onCreate returns early (layout id <= 0 or the tutorial layout), which is why
     * showProgressBar, cancelProgressBar and onNetworkProgressEvent all check for null first.
     */
    protected ProgressDialog mNetworkProgressDialog;

    /**
     * Null when onCreate returned early or the layout has no R.id.drawer_layout; onPostCreate,
     * onConfigurationChanged and onOptionsItemSelected check for this before using it.
     */
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Set only in initDrawerMenu. onItemClick uses it without a null check, which holds up because
     * the click listener is attached only through setMenuListView, and that runs only when this
     * layout was found.
     */
    private DrawerLayout mDrawerLayout;
    private ListView menuListView;

    /**
     * Each entry is a map built by addMenuItem with the keys "id", "icon", "text" and "activity".
     * The whole list is replaced every time setMenuListView runs.
     */
    private ArrayList<HashMap> mMenuList;
    private MenuListAdapter mMenuListAdapter;

    private Toolbar toolbar;

    /**
     * Request codes for the startActivityForResult helpers below. gotoApplicationAdd and
     * gotoApproval share REQ_CODE_APPLICATION_ADD, and gotoApplicationSelect and gotoApprovalRoute
     * share REQ_CODE_APPLICATION_SELECT, so a result handler cannot tell either pair apart by the
     * code alone.
     */
    protected final static int REQ_CODE_EXPENSE_ADD = 901;
    protected final static int REQ_CODE_APPLICATION_ADD = 902;
    protected final static int REQ_CODE_RECEIPT_DETAIL = 903;
    protected final static int REQ_CODE_RECEIPT_IMAGEVIEW = 904;
    protected final static int REQ_CODE_APPLICATION_SELECT = 905;
    protected final static int REQ_CODE_UPDATE_PROFILE = 906;

    /**
     * Used for every screen opened from the drawer with startActivityForResult.
     */
    private final int REQUEST_CODE_HOME = 1997;//画面　REQUEST_CODE

    /**
     * Copied from the company's useWorkflowFlg in initDrawerMenu. It chooses between the two menu
     * layouts in getMenuItems and is sent as the "fromWorkflow" extra. It stays false for
     * activities that have no drawer or no stored user info.
     */
    private boolean connectWorkFlow = false;

    /**
     * Base of the logout redirect_uri. accessLogout appends "-" and the simple class name, so a
     * logout from ExpensesListActivity redirects to this value followed by
     * "-ExpensesListActivity".
     */
    private String URL_SCHEME_LOGOUT = "bizskyexpense://expense/callback-logout";

    /**
     * Expand flags for the expense, application and approval groups of the workflow menu. The
     * header items 110/111, 120/121 and 130/131 in onItemClick set them, and the next getMenuItems
     * call reads them.
     */
    private boolean detailExpenses = false;
    private boolean detailApplication = false;
    private boolean detailApproval = false;
    /**
     * Set to true only when the comma-separated role string has an entry exactly equal to
     * "Approvaler". This class never sets it back to false.
     */
    private boolean checkApprovaler = false;
    /**
     * When true, getMenuItems adds the tenant-switch entry with id 13.
     */
    private boolean multiTenant = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log().i(getClass().getSimpleName());
        // The subclass decides the layout. A value <= 0 skips setContentView and all setup. The
        // tutorial layout is shown but gets no toolbar, progress dialog, drawer or registration
        // here, although onResume still registers it with EventBus.
        int layoutId = getLayoutResId();
        if (layoutId <= 0)
            return;
        setContentView(layoutId);
        if (layoutId == R.layout.activity_tutorial) {
            return;
        }

        // BusにSubscribe(Subscribeするものを登録)
        EventBus.getDefault().register(this);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);

        // ツールバー
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // From this point the layout must contain R.id.toolbar, because both the next line and
        // initDrawerMenu rely on getSupportActionBar returning the bar installed here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // キーボードを出さない
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // networkアクセス時のプログレスダイアログ
        mNetworkProgressDialog = ProgressDialog.newInstance(getString(R.string.I008));
        mNetworkProgressDialog.setCancelable(false);

        // DrawerMenuの初期化
        initDrawerMenu();
    }

    /**
     * Only works after the full onCreate setup; otherwise it silently does nothing.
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

    /**
     * Package-private and abstract, so every subclass supplies its layout. Returning 0 or less
     * turns off the whole base setup in onCreate.
     */
    abstract int getLayoutResId();

    /**
     * Handles the logout callback that arrives as a VIEW intent. Only drawer layouts react. The
     * callback's "state" query parameter must equal the value saved by accessLogout. On a match
     * the auth info is cleared, a toast is shown, TutorialActivity is started and this screen
     * finishes. When they do not match, the intent is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if ((findViewById(R.id.drawer_layout) != null) && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            String stateStr = AuthInfoUtil.getState();
            if (stateStr.equals(uri.getQueryParameter("state"))) {
                AuthInfoUtil.clearAuthInfo();
                ToastUtil.showToast(this, getString(R.string.I00010));// ログアウト成功
                Intent redirect = new Intent(this, TutorialActivity.class);
                startActivity(redirect);
                finish();
            }
        }
    }

    /**
     * Drawerのメニューの初期化.
     */
    private void initDrawerMenu() {
        // Shows the home button so the drawer toggle can draw its indicator in the toolbar.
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
                public void onDrawerClosed(View view) {
                    // Makes the options menu get rebuilt after the drawer closes.
                    invalidateOptionsMenu();    // onPrepareOptionsMenu()を実行しやすくするため
                }

                public void onDrawerOpened(View view) {
                    // キーボードを出さない
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // Hides any open keyboard because the drawer covers the input fields.
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Rebuilds the menu on every open so that changed expand flags or stored user
                    // info show up.
                    setMenuListView();
                    invalidateOptionsMenu();    // onPrepareOptionsMenu()を実行しやすくするため
                }
            };
            mDrawerLayout.addDrawerListener(mDrawerToggle);

            // Without stored user info the header views keep their layout defaults and all role
            // flags stay false, so getMenuItems builds the non-workflow menu without the approval
            // entry.
            GetUserInfoResponseDto info = UserInfoUtil.getUserInfo();
            if (info != null) {
                ProfileImageView img = (ProfileImageView) findViewById(R.id.menu_company_logo);
                // The avatar is stored as a BASE64 string and decoded into a bitmap for the
                // header.
                img.setImageBitmap(PictureUtil.decodeToBASE64(info.avatar));
                ((TextView) findViewById(R.id.menu_company_name)).setText(info.company.name);
                ((TextView) findViewById(R.id.menu_department_name)).setText(info.departments.get(0).name);
                ((TextView) findViewById(R.id.menu_user_name)).setText(info.getUserFullName());
                connectWorkFlow = info.company.useWorkflowFlg;
                multiTenant = info.multiTenant;
                // 承認者権限の確認
                String[] role = info.role.split(",");
                for (int i = 0; i < role.length; i++) {
                    if (role[i].equals("Approvaler")) {
                        checkApprovaler = true;
                    }
                }
            }
            // Builds the first menu so the list is filled before the drawer is ever opened.
            setMenuListView();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after the framework has restored the drawer's open or closed state, so
        // the toolbar indicator matches it. The menu icon is then replaced through IconUtil.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
            IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            // Passes the configuration change to the toggle so its indicator follows the new
            // configuration.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Creates a new adapter from getMenuItems each time instead of updating the old one. This
     * activity is the item click listener. The license link's listener is attached again on each
     * call.
     */
    private void setMenuListView() {
        menuListView = (ListView) findViewById(R.id.menu_listview);
        mMenuList = getMenuItems();
        mMenuListAdapter = new MenuListAdapter(this, mMenuList);
        menuListView.setAdapter(mMenuListAdapter);
        menuListView.setOnItemClickListener(this);

        // license
        findViewById(R.id.menu_license).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the open-source license list from the drawer's license entry.
                Intent i = new Intent(BaseActivity.this, OssLicensesMenuActivity.class);
                i.putExtra("title", BaseActivity.this.getString(R.string.menu_item_license));
                BaseActivity.this.startActivity(i);
            }
        });
    }

    /**
     * The entries depend on connectWorkFlow, the three expand flags, checkApprovaler and
     * multiTenant. For example, with workflow on, all groups collapsed, an approver and a single
     * tenant, the ids come out as 110, 120, 130, 140, 150, 2, 3, 4, 10, 11, 12, which is eleven
     * entries. The "activity" strings matter only for ids that onItemClick sends to its default
     * branch.
     */
    public ArrayList<HashMap> getMenuItems() {
        ArrayList<HashMap> list = new ArrayList<>();

        // 権限がある場合、メニューに「承認」を表示する
        if (!connectWorkFlow) {
            // 経費一覧
            list.add(addMenuItem(100, R.drawable.menu_keihi_ichiran, getString(R.string.L00048), ".views.activities.ExpensesListActivity"));
            // 申請一覧
            list.add(addMenuItem(101, R.drawable.menu_shinsei, getString(R.string.L00049), ".views.activities.ExpensesListActivity"));
            // 承認一覧
            if (checkApprovaler) {
                // Without workflow, approvers get the approval list entry with id 102. With
                // workflow off and no approver role, the menu starts at 100 and 101.
                list.add(addMenuItem(102, R.drawable.menu_shonin, getString(R.string.L00050), ".views.activities.ExpensesListActivity"));
            }
        } else {
            // 経費
            if (!detailExpenses) {
                // Collapsed groups show a single header (110, 120, 130). Expanded groups show a
                // different header id (111, 121, 131) followed by their sub-entries, so one click
                // on the header switches the flag in either direction.
                list.add(addMenuItem(110, R.drawable.menu_keihi_ichiran, getString(R.string.L00044), ".views.activities.ExpensesListActivity"));
            } else {
                list.add(addMenuItem(111, R.drawable.menu_keihi_ichiran, getString(R.string.L00044), ".views.activities.ExpensesListActivity"));
                // Id 112 has no case of its own in onItemClick. It reaches the default branch,
                // which starts ExpensesListActivity from this "activity" string without any
                // "index" extra.
                list.add(addMenuItem(112, R.drawable.menu_blank, getString(R.string.L00048), ".views.activities.ExpensesListActivity"));
                list.add(addMenuItem(113, R.drawable.menu_blank, getString(R.string.L30001), ".views.activities.ExpensesListActivity"));
            }
            // 申請
            if (!detailApplication) {
                list.add(addMenuItem(120, R.drawable.menu_shinsei, getString(R.string.L00045), ".views.activities.ExpensesListActivity"));
            } else {
                list.add(addMenuItem(121, R.drawable.menu_shinsei, getString(R.string.L00045), ".views.activities.ExpensesListActivity"));
                list.add(addMenuItem(122, R.drawable.menu_blank, getString(R.string.L00049), ".views.activities.ExpensesListActivity"));
                list.add(addMenuItem(123, R.drawable.menu_blank, getString(R.string.L30011), ".views.activities.ExpensesListActivity"));
                list.add(addMenuItem(124, R.drawable.menu_blank, getString(R.string.L30012), ".views.activities.ExpensesListActivity"));

            }
            // 承認
            if (!detailApproval) {
                // checkApprovalerが false の場合、承認を表示しない
                if (checkApprovaler) {
                    // Even in the expanded state the approval group is added only for approvers,
                    // so non-approvers never see ids 130 to 135.
                    list.add(addMenuItem(130, R.drawable.menu_shonin, getString(R.string.L00046), ".views.activities.ExpensesListActivity"));
                }
            } else {
                if (checkApprovaler) {
                    list.add(addMenuItem(131, R.drawable.menu_shonin, getString(R.string.L00046), ".views.activities.ExpensesListActivity"));
                    list.add(addMenuItem(132, R.drawable.menu_blank, getString(R.string.L30021), ".views.activities.ExpensesListActivity"));
                    list.add(addMenuItem(133, R.drawable.menu_blank, getString(R.string.L30022), ".views.activities.ExpensesListActivity"));
                    list.add(addMenuItem(134, R.drawable.menu_blank, getString(R.string.L30023), ".views.activities.ExpensesListActivity"));
                    list.add(addMenuItem(135, R.drawable.menu_blank, getString(R.string.L30024), ".views.activities.ExpensesListActivity"));
                }
            }
        }
        // 個人設定
        list.add(addMenuItem(140, R.drawable.menu_kojin_ichiran, getString(R.string.L00051), ".views.activities.ExpensesListActivity"));
        // データ連携
        list.add(addMenuItem(150, R.drawable.menu_data_renkei, getString(R.string.L00062), ".views.activities.ExpensesListActivity"));
        // 領収書スキャン
        list.add(addMenuItem(2, R.drawable.menu_ryoshusho, getString(R.string.menu_item_receipt), ".views.activities.ReceiptListActivity"));

        // データ連携設定
        list.add(addMenuItem(3, R.drawable.menu_data_renkei_setting, getString(R.string.menu_item_data_connect), ".views.activities.DataConnectActivity"));
        // 通知設定
        list.add(addMenuItem(4, R.drawable.menu_tsuchi_setting, getString(R.string.menu_item_settings), ".views.activities.SettingActivity"));
        // プロフィール変更
        list.add(addMenuItem(10, R.drawable.menu_profile, getString(R.string.menu_item_profile), ".views.activities.ChangeProfileActivity"));
        // ヘルプ
        list.add(addMenuItem(11, R.drawable.menu_help, getString(R.string.menu_item_help), ""));
        // テナント切替
        if (multiTenant) {
            // The tenant switch comes before logout, so logout is always the last entry.
            list.add(addMenuItem(13, R.drawable.ic_company_select, getString(R.string.menu_item_company_select), ""));
        }
        // ログアウト
        list.add(addMenuItem(12, R.drawable.menu_logout, getString(R.string.menu_item_logout), ""));
        return list;
    }


    /**
     * The id is stored as a boxed Long. onItemClick switches on its id argument rather than on the
     * position, so routing depends on MenuListAdapter reporting this value as each row's item id.
     */
    private HashMap addMenuItem(long id, int icon, String text, String activity) {
        HashMap map = new HashMap();
        map.put("id", id);
        map.put("icon", icon);
        map.put("text", text);
        map.put("activity", activity);
        return map;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle consume the home button click that opens or closes the drawer.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closes the drawer first. The group-header cases open it again after rebuilding the list.
        mDrawerLayout.closeDrawers();

        // Default target for the ids 100, 101, 102, 122, 140 and 150. Each of these sets an
        // "index" extra: 0 for personal, 1 for data connection, 2 for expenses, 3 for applications
        // and 4 for approvals.
        Intent i = new Intent(this, ExpensesListActivity.class);

        // All menu ids are small, so the cast to int keeps their values.
        switch ((int) id) {
            case 2: // 領収書スキャン
                i = new Intent(this, ReceiptListActivity.class);
                startActivity(i);
                break;
            case 3: // データ連携設定
                i = new Intent(this, DataConnectActivity.class);
                startActivity(i);
                break;
            case 4: // 通知設定
                i = new Intent(this, SettingActivity.class);
                startActivity(i);
                break;
            case 5: // クレジットカード明細連携
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Opens the card-reader app through a custom URI scheme. If no installed app
                    // handles it, startActivity throws ActivityNotFoundException and an alert
                    // naming that app is shown instead.
                    intent.setData(Uri.parse("vis-nfccard://auth.example/callback"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AlertUtil.showAlert(BaseActivity.this, getString(R.string.app_name_card_reader) + getString(R.string.L10998));
                    LogUtil.log().e(e.toString());
                } catch (Exception e) {
                    AlertUtil.showAlert(BaseActivity.this, getString(R.string.app_name_card_reader) + getString(R.string.L10998));
                    LogUtil.log().e(e.toString());
                }
                break;
            case 10:    // プロフィール変更
                Intent intent = new Intent(this, ChangeProfileActivity.class);
                // Started for a result with REQ_CODE_UPDATE_PROFILE.
                startActivityForResult(intent, REQ_CODE_UPDATE_PROFILE);
                break;
            case 11:
                // ヘルプ
                Uri uri = Uri.parse("https://help.example/index.html");
                // The help page opens in whatever app handles VIEW for that web URI.
                Intent intent4 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent4);
                break;
            case 12:
                // ログアウト
                showDialogLogoutStep1();
                break;
            case 13:
                // テナント切替
                LoginUseCase login = new LoginUseCase();
                login.getTokenInfo();
                break;
            case 1:
                // 一覧
                intent = new Intent(this, ExpensesListActivity.class);
                // Unlike the other list entries, this one also finishes the current screen after
                // starting the list.
                startActivityForResult(intent, REQUEST_CODE_HOME);
                finish();

                break;

            // 経費一覧
            case 100:
                i.putExtra("index", 2);
                startActivityForResult(i, REQUEST_CODE_HOME);
                break;
            // 申請・承認タブ - 経費 の開閉
            case 110:
            case 111:
                // One branch serves both header ids. 110 (collapsed) expands the expense group and
                // 111 (expanded) collapses it. The list is then rebuilt and the drawer reopened,
                // because it was closed at the top of this method.
                if (id == 110) {
                    detailExpenses = true;
                }
                if (id == 111) {
                    detailExpenses = false;
                }
                setMenuListView();
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            // 申請・承認タブ - 申請 の開閉
            case 120:
            case 121:
                if (id == 120) {
                    detailApplication = true;
                }
                if (id == 121) {
                    detailApplication = false;
                }
                // Same expand/collapse pattern as the expense group, using 120 and 121.
                setMenuListView();
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;

            case 102:
                // 一覧
                i.putExtra("index", 4);
                startActivityForResult(i, REQUEST_CODE_HOME);
                break;

            case 101:
            case 122:
                // 申請一覧
                i.putExtra("index", 3);
                startActivityForResult(i, REQUEST_CODE_HOME);
                break;
            // 申請・承認タブ - 申請. 代理申請一覧
            case 123:
                Intent addIntent = new Intent(this, ProxyApplicationListActivity.class);
                startActivityForResult(addIntent, REQUEST_CODE_HOME);
                // Nothing follows the switch, so return here behaves the same as break.
                return;
            // 申請・承認タブ - 申請. 承認・スキップ一覧
            case 124:
                addIntent = new Intent(this, ApprovalOrSkipListActivity.class);
                startActivityForResult(addIntent, REQUEST_CODE_HOME);
                return;
            // 申請・承認タブ - 承認. 承認保留
            case 132:
                addIntent = new Intent(this, ApprovalPendingListActivity.class);
                startActivityForResult(addIntent, REQUEST_CODE_HOME);
                break;
            // 申請・承認タブ - 承認. 承認済み
            case 133:
                addIntent = new Intent(this, ApprovedListActivity.class);
                startActivityForResult(addIntent, REQUEST_CODE_HOME);
                break;
            // 申請・承認タブ - 承認. 代理保留
            case 134:
                addIntent = new Intent(this, ProxyApprovalPendingListActivity.class);
                startActivityForResult(addIntent, REQUEST_CODE_HOME);
                break;
            // 申請・承認タブ - 承認. 代理承認済
            case 135:
                addIntent = new Intent(this, ProxyApprovedListActivity.class);
                startActivityForResult(addIntent, REQUEST_CODE_HOME);
                break;
            // 申請・承認タブ - 承認 の開閉
            case 130:
            case 131:
                if (id == 130) {
                    detailApproval = true;
                }
                if (id == 131) {
                    detailApproval = false;
                }
                // Same expand/collapse pattern, using 130 and 131 for the approval group.
                setMenuListView();
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;

            // 申請・承認タブ - 個人情報
            case 140:
                i.putExtra("index", 0);
                startActivityForResult(i, REQUEST_CODE_HOME);
                break;
            // 申請・承認タブ - データ連携
            case 150:
                i.putExtra("index", 1);
                startActivityForResult(i, REQUEST_CODE_HOME);
                break;
            // 申請・承認タブ - 経費. 代理経費一覧
            case 113:
                addIntent = new Intent(this, ProxyExpensesListActivity.class);
                // The proxy expense list also receives index 2, the value used for the expense
                // list in case 100.
                addIntent.putExtra("index", 2);
                startActivityForResult(addIntent, REQUEST_CODE_HOME);
                return;

            // メニュー項目に設定されたActivityへ遷移
            default:
                // Reads the "activity" string stored by addMenuItem for the clicked row. An empty
                // string, used by help, tenant switch and logout, falls through to the placeholder
                // toast. Those three ids are handled above, though, so only ids without a case of
                // their own end up here.
                String activity = (String) ((Map) parent.getItemAtPosition(position)).get("activity");
                if (!TextUtils.isEmpty(activity)) {
                    intent = new Intent();
                    // Removes ".debug" so the class resolves under the base package. For example,
                    // with package "jp.ixsalia.vis.expenses.debug",
                    // ".views.activities.ExpensesListActivity" becomes
                    // "jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity".
                    String packageName = getPackageName().replace(".debug", "");
                    intent.setClassName(packageName, packageName + activity);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(this, getString(R.string.todo));
                }
                break;
        }
    }

    /**
     * Not cancelable, so only the two buttons can close it. The positive button runs the whole
     * logout through accessLogout.
     */
    private void showDialogLogoutStep1() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.title_dialog_logout)
                .setMessage(R.string.contetnt_dialog_logout)
                .setCancelable(false)
                .setPositiveButton(R.string.success_dialog_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        accessLogout();
                    }
                })
                .setNegativeButton(R.string.cancel_dialog_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }


    /**
     * Shows the same title, message and buttons as showDialogLogoutStep1.
     */
    private void showDialogLogoutStep2() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_dialog_logout)
                .setMessage(R.string.contetnt_dialog_logout)
                .setCancelable(false)
                .setPositiveButton(R.string.success_dialog_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        accessLogout();
                    }
                })
                .setNegativeButton(R.string.cancel_dialog_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Clears the stored auth info first, then opens the server logout page in the browser. The
     * browser's callback goes to TutorialActivity, which takes every callback-logout path.
     */
    private void accessLogout() {

        // The stored tokens are cleared before the browser opens, so they are gone even if the
        // callback never comes back.
        AuthInfoUtil.clearAuthInfo();

        // ログアウトしてログイン画面に
        String uuidstr = UUID.randomUUID().toString();
        Uri uri = Uri.parse("https://auth.example/api/v1/logout"
                + "?redirect_uri=" + URL_SCHEME_LOGOUT + "-" + this.getClass().getSimpleName() + "&state=" + uuidstr);
        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent2);
        // This saved value is what TutorialActivity compares against the callback's state. It
        // is also reused as the state in onTokenInfoEvent.
        AuthInfoUtil.saveState(uuidstr);

        // Removes all push notifications so that none remain after logout.
        NotificationCountsUtils.clearAllPushNotifications(getApplicationContext());


    }


    /**
     * onPause always unregisters, so registration has to be restored here. The isRegistered check
     * matters because EventBus throws if a subscriber registers twice, for example when onCreate
     * has already registered it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // BusにSubscribe(Subscribeするものを登録)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering while paused means only the foreground activity handles the bus events
        // below.
        EventBus.getDefault().unregister(this);
    }

    // ========================================================
    // イベントバスイベント
    // ========================================================

    /**
     * ユーザー情報取得成功イベント.
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUserInfoResponseEvent(GetUserInfoEvent event) {
        // On success the access and refresh tokens are saved first, then the user info, and only
        // after that is the subclass hook called, so the hook can read the saved data.
        if (event.responseDto != null) {
            AuthInfoUtil.saveAccessToken(event.responseDto.token);
            AuthInfoUtil.saveRefreshToken(event.responseDto.refreshToken);
            UserInfoUtil.saveUserInfo(event.responseDto);
            onGetUserInfoSuccess();
        } else {
            // A null response clears all stored auth and user data and shows an alert. Every
            // activity except TutorialActivity then opens CheckLoginActivity.
            AuthInfoUtil.clearAuthInfo();
            UserInfoUtil.clearUserInfo();
            AlertUtil.showAlert(BaseActivity.this, getString(R.string.E004));
            // Tutorialからの呼び出し時はログインなし
            if (!(this instanceof TutorialActivity) ) {
                Intent i = new Intent(this, CheckLoginActivity.class);
                startActivity(i);
            }

        }
    }

    /**
     * ユーザー情報取得失敗イベント.
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUserInfoErrorResponseEvent(GetUserInfoErrorEvent event) {
        // Runs the full browser logout before clearing the user info, then shows the server's
        // message. This requires the event to carry a response.
        accessLogout();
        UserInfoUtil.clearUserInfo();
        AlertUtil.showAlert(BaseActivity.this, event.responseDto.message);
    }

    /**
     * ユーザー情報取得成功時処理.
     */
    public void onGetUserInfoSuccess() {
    }

    /**
     * A non-empty access token leads to the expense list and closes this screen. The token itself
     * is not stored here. An empty or null token shows an alert.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTokenEvent(RefreshTokenEvent event) {
        if (!TextUtils.isEmpty(event.responseDto.accessToken)) {
            Intent intent = new Intent(this, ExpensesListActivity.class);
            startActivity(intent);
            finish();
        } else {
            AlertUtil.showAlert(this, getString(R.string.E003));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the progress dialog when the screen is no longer visible.
        cancelProgressBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkProgressEvent(NetworkProgressEvent event) {
        // Activities without a progress dialog ignore progress events.
        if (mNetworkProgressDialog == null) {
            return;
        }
        // The isShowing flag keeps repeated start events from showing the dialog more than once. A
        // single stop event hides it no matter how many starts came before, so two starts followed
        // by one stop leave it hidden.
        if (event.isStart) {
            if (!mNetworkProgressDialog.isShowing) {
                showProgressBar();
                mNetworkProgressDialog.isShowing = true;
            }
        } else {
            cancelProgressBar();
            mNetworkProgressDialog.isShowing = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkErrorEvent(NetWorkErrorEvent event) {
        // Shows a long toast first, then lets the subclass react through onNetWorkError.
        ToastUtil.showToast(this, getString(R.string.E001), Toast.LENGTH_LONG);
        onNetWorkError();
    }

    protected void onNetWorkError() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenErrorEvent(TokenErrorEvent event) {
        // A token error only starts a token refresh; this handler does nothing else with the
        // event.
        LoginUseCase login = new LoginUseCase();
        login.refreshToken();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseErrorEvent(ResponseErrorEvent event) {
        // An empty message shows no toast, but onResponseError is still called. For message
        // "Failed" and code 500, the toast reads "Failed(" plus the L1001 text plus ":500)".
        final String message = event.responseDto.message;
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(this, message + "(" + getString(R.string.L1001) + ":" + event.responseDto.code + ")",
                    Toast.LENGTH_LONG);
        }
        onResponseError();
    }

    protected void onResponseError() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiResponseEvent(ApiResponseEvent event) {
        // A null response is ignored completely. Any message is shown no matter what the status
        // is. Statuses other than the "error" and "success" enum names reach neither hook.
        if (event.responseDto != null) {
            String message = event.responseDto.message;
            long[] expense = event.responseDto.expense;
            if (!TextUtils.isEmpty(message)) {
                ToastUtil.showToast(this, message, Toast.LENGTH_LONG);
            }
            if (Enums.ApiStatus.error.toString().equals(event.responseDto.status)) {
                LogUtil.log().e("onApiResponseEvent error message:" + message);
                onApiResponseError();
            } else if (Enums.ApiStatus.success.toString().equals(event.responseDto.status)) {
                // The expense ids from the response go to the subclass unchanged; they can be null
                // if the response has none.
                onApiResponseSuccess(expense);
            }
        }
    }

    /**
     * Empty hooks for subclasses, called by onApiResponseEvent according to the status.
     */
    protected void onApiResponseError() {}

    protected void onApiResponseSuccess(long[] expense) {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJsonConvertErrorEvent(JsonConvertErrorEvent event) {
        // The toast is always shown, but the failing class and JSON are logged only when the JSON
        // is present.
        ToastUtil.showToast(this, getString(R.string.E120), Toast.LENGTH_LONG);
        if (event.json != null) {
            LogUtil.log().e(String.format("onJsonConvertErrorEvent class: %s ; json:%s", event.mClass, event.json));
        }
    }

    /**
     * 画面遷移元へ遷移済みフラグを設定して返す
     *
     * @param resultModifiedFlag 遷移済みフラグ
     */
    protected void setResult(boolean resultModifiedFlag) {
        // Returns RESULT_OK with the "resultModifiedFlag" extra to the screen that started this
        // one, then finishes. Calling the framework's setResult(int, Intent) before finish is what
        // delivers it.
        Intent intent = new Intent();
        intent.putExtra("resultModifiedFlag", resultModifiedFlag);
        LogUtil.log().i("resultModifiedFlag:" + resultModifiedFlag);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * 経費作成詳細画面に遷移する.
     *
     * @param mode                  モード
     * @param expenseId             経費ID
     * @param expenseType           経費種類
     * @param selfExpenseCreateDate selfExpenseCreateDate
     * @param from                  遷移元
     * @param selfData              selfData
     */
    public void gotoExpenseAdd(Enums.ExpenseMode mode, int expenseId, String expenseType, Bundle selfExpenseCreateDate,
                               String from, Serializable selfData) {
        // Bundle.putAll at the end overwrites keys with the same name. A selfExpenseCreateDate
        // bundle that contains "forceSave" or "from" therefore replaces the fixed values set here.
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode.getValue());
        bundle.putInt("expenseId", expenseId);
        bundle.putString("expenseType", expenseType);
        bundle.putSerializable("selfData", selfData);
        bundle.putString("from", from);
        bundle.putBoolean("forceSave", false);
        if (selfExpenseCreateDate != null) {
            bundle.putAll(selfExpenseCreateDate);
        }
        LogUtil.log().i("経費作成詳細画面への遷移、モード：%s ；" +
                        " 経費ID：%s；" +
                        " 経費種類：%s；" +
                        " 遷移元：%s",
                mode.toString(),
                expenseId,
                expenseType,
                from);
        // The result comes back with REQ_CODE_EXPENSE_ADD.
        Intent intent = new Intent(this, ExpenseAddActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE_EXPENSE_ADD);
    }

    /**
     * 申請書作成詳細画面に遷移する.
     *
     * @param mode             モード
     * @param applicationId    申請書ID
     * @param selfDefineCreate selfDefineCreate
     * @param from             遷移元
     */
    public void gotoApplicationAdd(Enums.ApplicationMode mode, int applicationId,
                                   Bundle selfDefineCreate, String from) {
        // "from" is only logged and is not added to the extras. fromWorkflow comes from
        // connectWorkFlow, so it is false in activities that never ran initDrawerMenu with user
        // info.
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode.getValue());
        bundle.putInt("applicationId", applicationId);
        bundle.putBoolean("fromWorkflow", connectWorkFlow);
        if (selfDefineCreate != null) {
            bundle.putAll(selfDefineCreate);
        }
        LogUtil.log().i("申請書作成詳細画面への遷移、モード：%s ；" +
                        " 申請書ID：%s；" +
                        " 遷移元：%s",
                mode.toString(),
                applicationId,
                from);
        Intent intent = new Intent(this, ApplicationAddActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE_APPLICATION_ADD);
    }

    /**
     * 承認画面に遷移する.
     *
     * @param mode
     * @param applicationId
     * @param selfDefineCreate
     * @param from
     */
    public void gotoApproval(Enums.ApplicationMode mode, int applicationId, Bundle selfDefineCreate, String from) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode.getValue());
        // The id is stored under "approvalId" rather than "applicationId". The screen is started
        // with REQ_CODE_APPLICATION_ADD, the same code gotoApplicationAdd uses.
        bundle.putInt("approvalId", applicationId);
        bundle.putBoolean("fromWorkflow", connectWorkFlow);
        if (selfDefineCreate != null) {
            bundle.putAll(selfDefineCreate);
        }
        LogUtil.log().i("申請書作成詳細画面への遷移、モード：%s ；" +
                        " 申請書ID：%s；" +
                        " 遷移元：%s",
                mode.toString(),
                applicationId,
                from);
        Intent intent = new Intent(this, ApprovalActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE_APPLICATION_ADD);
    }

    /**
     * 申請書選択画面に遷移する.
     *
     * @param selfDefineCreate
     * @param from             遷移元
     */
    public void gotoApplicationSelect(Bundle selfDefineCreate, String from) {
        // Unlike gotoApplicationAdd, this helper sends "from" as an extra. Keys in
        // selfDefineCreate can overwrite it.
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        if (selfDefineCreate != null) {
            bundle.putAll(selfDefineCreate);
        }
        LogUtil.log().i("申請書選択画面への遷移、遷移元：%s",
                        from);
        Intent intent = new Intent(this, ApplicationSelectActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE_APPLICATION_SELECT);
    }

    /**
     * 承認ルート画面に遷移する.
     *
     * @param displayName   表示名
     * @param applicationId 申請書ID
     * @param proxyUserCode 代理ユーザーコード
     */
    public void gotoApprovalRoute(String displayName, int applicationId, String proxyUserCode) {
        LogUtil.log().i("承認ルート画面への遷移、遷移元：%s",
                "from"
        );
        // proxyUserCode can be null; the extra is then stored as null. The result uses
        // REQ_CODE_APPLICATION_SELECT.
        Bundle bundle = new Bundle();
        bundle.putString("displayName", displayName);
        bundle.putInt("applicationId", applicationId);
        bundle.putString("proxyUserCode", proxyUserCode);
        Intent intent = new Intent(this, ApprovalRouteActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE_APPLICATION_SELECT);
    }

    /**
     * ordinalからEnumを取得
     *
     * @param clazz
     * @param ordinal
     * @param <E>
     * @return
     */
    protected <E extends Enum<E>> E fromOrdinal(Class<E> clazz, int ordinal) {
        // getEnumConstants returns the constants in declaration order, so for an enum {A, B, C}
        // ordinal 1 gives B. An ordinal outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
        return clazz.getEnumConstants()[ordinal];
    }

    /**
     * 承認ルート設定ダイアログ
     *
     * @param context    コンテキスト
     * @param listener   処理ロジック
     * @param approvalRoutes
     */
    public void showApprovalRouteSelect(final Context context, final View.OnClickListener listener, ArrayList<GetApprovalRouteResponseDto.ApprovalRoute> approvalRoutes) {
        // The selected route id lives in the tag of the approval_route_select_items container. It
        // starts as the first route's id, and showDropDown replaces it when the user picks another
        // route.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // アラートに表示する項目
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.view_approval_route_select, null, false);
        // With no routes nothing is preselected and no dropdown is wired up, so the confirm button
        // finds no tag unless one is set elsewhere and then does nothing.
        if (approvalRoutes != null && approvalRoutes.size() > 0) {
            LinearLayout approvalRouteSelectItems = dialogView.findViewById(R.id.approval_route_select_items);
            ((TextView) dialogView.findViewById(R.id.approval_route_select)).setText(approvalRoutes.get(0).name);
            approvalRouteSelectItems.setTag(approvalRoutes.get(0).id);
            dialogView.findViewById(R.id.approval_route_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDropDown(dialogView, approvalRoutes);
                }
            });
            dialogView.findViewById(R.id.approval_route_select_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDropDown(dialogView, approvalRoutes);
                }
            });
        }
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        // 表示ロジック
        dialogView.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A missing route tag leaves the dialog open and does not call the listener.
                    Object routeTag = dialogView.findViewById(R.id.approval_route_select_items).getTag();
                    if (routeTag == null) {
                        return;
                    }
                    // The result goes to the listener as a "routeId:comment" tag on the dialog
                    // view. For route 7 and comment "ok" this is "7:ok". With a null listener the
                    // confirm button does nothing.
                    String approvalRouteId = routeTag.toString();
                    String comment = CmnUtil.nullToEmpty(((TextView) dialogView.findViewById(R.id.approval_route_select_memo_value)).getText().toString());
                    dialogView.setTag(approvalRouteId + ":" + comment);
                    listener.onClick(dialogView);
                    // The listener runs before finishDialog, which closes the dialog only when the
                    // stored route id parses as an integer other than -1.
                    finishDialog(dialogView, alertDialog);
                }
            }
        });

        dialogView.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
    /**
     * Reads the part before the first ":", so colons inside the comment do not affect it. "7:a:b"
     * gives "7" and the dialog is dismissed. A non-numeric id, which CmnUtil.parseInt turns into
     * -1, keeps the dialog open.
     */
    private void finishDialog(View dialogView, Dialog alertDialog) {
        String approvalRouteId = dialogView.getTag().toString().split(":")[0];
        int intApprovalRouteId = CmnUtil.parseInt(approvalRouteId, -1);
        if (intApprovalRouteId != -1) {
            alertDialog.dismiss();
        }
    }

    /**
     * Builds the option rows again on each open; removeAllViews keeps rows from piling up. Each
     * row's tag holds its route, and a click copies that route's name into the label and its id
     * into the container tag, then hides the list.
     */
    private void showDropDown(View dialogView, ArrayList<GetApprovalRouteResponseDto.ApprovalRoute> approvalRoutes) {
        LinearLayout approvalRouteSelectItems = dialogView.findViewById(R.id.approval_route_select_items);
        View nestedScrollView = dialogView.findViewById(R.id.nsv_container);
        if (approvalRoutes != null && approvalRoutes.size() > 0) {
            approvalRouteSelectItems.removeAllViews();
            nestedScrollView.setVisibility(View.VISIBLE);
            for (int i = 0; i < approvalRoutes.size(); i++) {
                TextView layout = (TextView) LayoutInflater.from(this).inflate(R.layout.list_item_approval_router, approvalRouteSelectItems, false);
                layout.setTag(approvalRoutes.get(i));
                layout.setText(approvalRoutes.get(i).name);
                approvalRouteSelectItems.addView(layout);
                layout.setOnClickListener(view -> {
                    ((TextView) dialogView.findViewById(R.id.approval_route_select)).setText(((GetApprovalRouteResponseDto.ApprovalRoute) view.getTag()).name);
                    approvalRouteSelectItems.setTag(((GetApprovalRouteResponseDto.ApprovalRoute) view.getTag()).id);
                    nestedScrollView.setVisibility(View.GONE);
                });
            }
        } else {
            // An empty or null route list just keeps the dropdown hidden.
            nestedScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * 申請書作成ダイアログ
     *
     * @param context 　コンテキスト
     * @param listener 　処理ロジック
     * @param buttonId 　ボタンが表示するテキスト
     */
    public void showApprovalDialog(final Context context, final View.OnClickListener listener, final int buttonId) {
        // There is only a positive button. The view is tagged with buttonId, the string resource
        // id of that button, so one shared listener can tell which action started it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // アラートに表示するViewを作成
        final View view = LayoutInflater.from(context).inflate(R.layout.view_approval, null, false);
        view.setBackgroundResource(R.drawable.popwindow_bg);
        builder.setView(view);


        builder.setPositiveButton(buttonId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // 申請書を作成する
                    view.setTag(buttonId);
                    listener.onClick(view);
                }
            }
        });

        // Builder.show creates the dialog and displays it in one step.
        builder.show();
    }

    /**
     * 日表示の編集フィールドに日表示のPickerを表示する.
     *
     * @param context コンテキスト
     * @param txView  日表示の編集フィールド
     */
    public void showDatePicker(Context context, final TextView txView) {
        // The field's current text sets the picker's starting date. DatePickerDialog uses months
        // starting at 0, so parseDateString must return a 0-based month, and getDateString
        // receives the picker's 0-based month.
        int[] date = CmnUtil.parseDateString(txView.getText().toString());
        int year = date[0];
        int month = date[1];
        int day = date[2];
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int day) {
                String value = CmnUtil.getDateString(year, month, day);
                // When the field belongs to an application form, the form item's value is updated
                // along with the text so both hold the same date string.
                if (txView.getTag() != null && txView.getTag() instanceof GetApplicationResponseDto.FormField) {
                    ((GetApplicationResponseDto.FormField) txView.getTag()).bodyItem.value = String.valueOf(value);
                }
                txView.setText(value);
            }
        }, year, month, day);
        dialog.show();
    }

    public void showToast(String string) {
        // Despite the name, this shows a short Snackbar attached to the toolbar view, so the
        // layout must contain R.id.toolbar.
        Snackbar.make(findViewById(R.id.toolbar), string, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * 領収書詳細画面に遷移する.
     *
     * @param mode                      モード
     * @param receiptId                 領収書ID
     * @param adapterItemPosition       adapterItemPosition 領収書一覧の選択位置
     * @param expenseType               経費種類
     * @param selfDefineCreate          追加で渡すデータ
     * @param from                      遷移元
     */
    public void gotoReceiptDetail(int mode, long receiptId, int adapterItemPosition, String expenseType,
                                  Bundle selfDefineCreate, String from) {
        // Started with REQ_CODE_RECEIPT_DETAIL. Keys in selfDefineCreate overwrite the fixed
        // extras with the same names.
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putLong("receiptId", receiptId);
        bundle.putInt("adapterItemPosition", adapterItemPosition);
        bundle.putString("expenseType", expenseType);
        if (selfDefineCreate != null) {
            bundle.putAll(selfDefineCreate);
        }
        Intent intent = new Intent(this, ReceiptDetailActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE_RECEIPT_DETAIL);
    }

    /**
     * カメラのパーミッションチェック・リクエスト
     * ※必要なパーミッションがあるか否か・ダイアログを出すか否か・ダイアログを出す場合のパーミッションの選択をこのメソッド内で行う
     * true   : 既に必要なパーミッションがある（ことが確認できた）
     * false  : 必要なパーミッションがない（からダイアログを出す or すでにダイアログを出しているので何もしない）
     */
    public boolean checkAndRequestCameraPermissions() {
        // Returns true only when both CAMERA and WRITE_EXTERNAL_STORAGE are already granted.
        // Otherwise it asks only for the missing ones in a single request with
        // REQ_CODE_PERMISSIONS_FOR_CAMERA and returns false; the user's answer arrives later
        // through onRequestPermissionsResult.
        boolean checkResult = true;
        // カメラのパーミッションがあるか
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // ないためダイアログを出す（Noのことも考慮）
            checkResult = false;
            // Camera comes first in the combined request. The two-result case in
            // showInsufficientPermissionsAlertDialog depends on this order.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // カメラとストレージを求める
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        GlobalConstants.REQ_CODE_PERMISSIONS_FOR_CAMERA);
            } else {
                // カメラのみ求める
                requestPermissions(new String[]{Manifest.permission.CAMERA}, GlobalConstants.REQ_CODE_PERMISSIONS_FOR_CAMERA);
            }
        } else {
            // 上記2つある場合
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Camera is granted but storage is not, so only storage is requested.
                checkResult = false;
                // ストレージのみ求める
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        GlobalConstants.REQ_CODE_PERMISSIONS_FOR_CAMERA);
            }
        }
        return checkResult;
    }

    /**
     * パーミッションチェック・リクエスト
     * ※必要なパーミッションがあるか否か・ダイアログを出すか否か・ダイアログを出す場合のパーミッションの選択をこのメソッド内で行う
     * true   : 既に必要なパーミッションがある（ことが確認できた）
     * false  : 必要なパーミッションがない（からダイアログを出す or すでにダイアログを出しているので何もしない）
     *
     * @param requestCode requestCode
     */
    public boolean checkAndRequestPermissions(int requestCode) {
        // On API 30 and above, a camera request checks only the single permission mapped from the
        // request code, and storage is no longer part of it.
        boolean checkResult = true;
        // Android 11未満のカメラ要求はストレージも併せて確認する
        if (requestCode == GlobalConstants.REQ_CODE_PERMISSIONS_FOR_CAMERA && Build.VERSION.SDK_INT < 30) {
            // Below API 30 the camera check also covers storage.
            return checkAndRequestCameraPermissions();
        } else {
            // パーミッションがあるか
            if (checkSelfPermission(GlobalConstants.permissionCode(requestCode)) != PackageManager.PERMISSION_GRANTED) {
                // Asks for the one permission mapped from requestCode under that same code, so the
                // result can be matched later.
                checkResult = false;
                // パーミッションがないためダイアログを出す（Noのことも考慮）
                requestPermissions(new String[]{GlobalConstants.permissionCode(requestCode)}, requestCode);
            }
        }
        return checkResult;
    }

    /**
     * パーミッションがないことを警告するアラートダイアログ表示
     * 警告文は、requestCodeと各処理で求めているパーミッションの入手結果（grantResults）により表示を変える
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    public void showInsufficientPermissionsAlertDialog(int requestCode, String permissions[], int[] grantResults) {
        // The message depends on how many results came back. If the count is not 1 or 2, or a
        // single result has a request code not listed here, the message stays empty and no dialog
        // is shown.
        String message = "";
        switch (grantResults.length) {
            case 1:
                // 各1つのケース
                switch (requestCode) {
                    case GlobalConstants.REQ_CODE_PERMISSIONS_FOR_CAMERA:
                        // カメラ権限要求の場合
                        if (Manifest.permission.CAMERA.equals(permissions[0])) {
                            message = getString(R.string.err_permit_camera) + getString(R.string.err_permit_check_setting);
                        } else {
                            message = getString(R.string.err_permit_storage) + getString(R.string.err_permit_check_setting);
                        }
                        break;
                    case GlobalConstants.REQ_CODE_PERMISSIONS_FOR_READ_MEDIA:
                    case GlobalConstants.REQ_CODE_PERMISSIONS_FOR_DOWNLOAD:
                        // ストレージ権限要求の場合
                        message = getString(R.string.err_permit_storage) + getString(R.string.err_permit_check_setting);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                // カメラ・ストレージ権限を１つのリクエストで求めた場合
                if (Manifest.permission.CAMERA.equals(permissions[0])
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) { // カメラが拒否された
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[1])
                            && grantResults[1] != PackageManager.PERMISSION_GRANTED) { // ストレージも拒否された
                        message = getString(R.string.err_permit_camera_and_storage) + getString(R.string.err_permit_check_setting);
                    } else {
                        // カメラのエラーメッセージのみとする
                        message = getString(R.string.err_permit_camera) + getString(R.string.err_permit_check_setting);
                    }
                } else { // カメラが取れた→ストレージのエラーメッセージのみとする
                    // Reached whenever the camera was granted or was not first in the list; only
                    // the storage message is shown.
                    message = getString(R.string.err_permit_storage) + getString(R.string.err_permit_check_setting);
                }
                break;
            default:
                break;
        }
        if (!"".equals(message)) {
            // AlertDialog作成・表示
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.DIALOG_OK), null)
                    .show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenInfoEvent(TokenInfoEvent event) {
        // A null token opens nothing. An empty token still opens the login page but without the
        // token_info parameter. A token such as "abc" adds "&token_info=abc".
        String tokeninfo = "";
        if (event.mToken != null && !"".equals(event.mToken)) {
            tokeninfo = "&token_info=" + event.mToken;
        }
        if (event.mToken != null) {
            // Reuses the state stored in AuthInfoUtil rather than creating a new one. The login
            // page opens in the browser, and all push notifications are then cleared.
            Uri uri = Uri.parse("https://auth.example/account/externallogin" +
                    "?client_id=YOUR_CLIENT_ID" +
                    "&redirect_uri=bizskyexpense://expense" +
                    "&state=" + AuthInfoUtil.getState() + tokeninfo);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

            NotificationCountsUtils.clearAllPushNotifications(getApplicationContext());

        }
    }

}
