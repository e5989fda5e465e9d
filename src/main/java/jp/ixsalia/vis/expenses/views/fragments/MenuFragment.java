/*
 * Runs the navigation drawer of the host activity: it fills the drawer's header with the signed-in
 * user's details and builds the menu rows, then turns each tap into a screen launch, a browser
 * link, a group toggle or a logout. onCreateView calls initDrawerMenu, which wires the drawer
 * toggle, reads the user info flags and calls setMenuListView. setMenuListView rebuilds the rows
 * from getMenuItems, whose output depends on four boolean fields. onItemClick switches on the row
 * id, and header taps flip the detail flags and rebuild the list. The logout path confirms in a
 * dialog, then clears local auth and opens the logout page.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.NotificationCountsUtils;
import jp.ixsalia.vis.expenses.utils.PictureUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.activities.ApprovalOrSkipListActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovalPendingListActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovedListActivity;
import jp.ixsalia.vis.expenses.views.activities.ChangeProfileActivity;
import jp.ixsalia.vis.expenses.views.activities.DataConnectActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyApplicationListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyApprovalPendingListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyApprovedListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.ReceiptListActivity;
import jp.ixsalia.vis.expenses.views.activities.SettingActivity;
import jp.ixsalia.vis.expenses.views.adapters.MenuListAdapter;
import jp.ixsalia.vis.expenses.views.customviews.ProfileImageView;

public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener {

    public View v;
    /**
     * Passed to the host activity's startActivityForResult for the profile screen, so the
     * activity, not this fragment, receives that result.
     */
    protected static final int REQ_CODE_UPDATE_PROFILE = 906;

    private ListView menuListView;
    private MenuListAdapter mMenuListAdapter;

    /**
     * Rows currently shown; replaced on every setMenuListView call.
     */
    private ArrayList<HashMap> mMenuList;

    private DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;
    private AppCompatActivity appActivity;

    /**
     * connectWorkFlow and multiTenant come from user info in initDrawerMenu. The three detail
     * flags record which workflow groups are expanded, flip on header taps, and start collapsed in
     * each new instance.
     */
    private boolean connectWorkFlow = false;
    private boolean detailExpenses = false;
    private boolean detailApplication = false;
    private boolean detailApproval = false;
    private boolean multiTenant = false;

    public static MenuFragment newInstance() {
        MenuFragment menuFragment = new MenuFragment();
        return menuFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        v = inflater.inflate(R.layout.menu_layout, container, false);
        // The host must be an AppCompatActivity, because initDrawerMenu uses its support action
        // bar.
        appActivity = (AppCompatActivity) getActivity();

        initDrawerMenu();
        return v;
    }

    private void initDrawerMenu() {
        // The host must have set a support action bar before this view is created, or these calls
        // fail.
        appActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appActivity.getSupportActionBar().setHomeButtonEnabled(true);

        // The drawer is looked up in the activity's layout, not in this fragment's view, because
        // the drawer wraps the whole screen.
        mDrawerLayout = (DrawerLayout) appActivity.findViewById(R.id.drawer_layout);

        // All remaining setup, including the first fill of the list, runs only when the host
        // layout has this drawer; otherwise the menu stays empty.
        if (mDrawerLayout != null) {

            mDrawerToggle = new ActionBarDrawerToggle(
                    getActivity(),
                    mDrawerLayout,
                    R.string.drawer_open,
                    R.string.drawer_close) {

                @Override
                public void onDrawerClosed(View view) {
                    appActivity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    appActivity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                    // Rebuilds the rows on every open, so the current expand state of the groups
                    // is applied.
                    setMenuListView();
                }
            };


            mDrawerLayout.addDrawerListener(mDrawerToggle);

            // When no user info is stored, the header views keep their layout values and both
            // flags stay false, which gives the non-workflow menu without the company select row.
            GetUserInfoResponseDto dto = UserInfoUtil.getUserInfo();
            if (dto != null) {
                ((ProfileImageView) v.findViewById(R.id.menu_company_logo)).setImageBitmap(PictureUtil.decodeToBASE64(dto.avatar));
                ((TextView) v.findViewById(R.id.menu_company_name)).setText(dto.company.name);
                ((TextView) v.findViewById(R.id.menu_department_name)).setText(dto.departments.get(0).name);
                ((TextView) v.findViewById(R.id.menu_user_name)).setText(dto.getUserFullName());

                // Both flags are read before the setMenuListView call below, so the first build
                // already reflects them.
                connectWorkFlow = dto.company.useWorkflowFlg;
                multiTenant = dto.multiTenant;
            }

            setMenuListView();

        }
    }

    /**
     * Each call makes a new adapter from fresh rows. It also sets the license click listener
     * again, which replaces the previous listener.
     */
    private void setMenuListView() {
        menuListView = (ListView) v.findViewById(R.id.menu_listview);
        mMenuList = getMenuItems();
        mMenuListAdapter = new MenuListAdapter(getActivity(), mMenuList);
        menuListView.setAdapter(mMenuListAdapter);
        menuListView.setOnItemClickListener(this);

        v.findViewById(R.id.menu_license).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), OssLicensesMenuActivity.class);
                intent.putExtra("title", getString(R.string.menu_item_license));
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the rows in display order. Without workflow there are three fixed rows, 100 to 102.
     * With workflow there are three groups, each with a header (110, 120 or 130 when collapsed;
     * 111, 121 or 131 when expanded) followed, when expanded, by 2, 3 or 4 sub-rows with blank
     * icons. Common rows follow. With every group collapsed, or without workflow, that is 11 rows,
     * or 12 for a multi-tenant user.
     */
    public ArrayList<HashMap> getMenuItems() {
        ArrayList<HashMap> menuList = new ArrayList<>();

        if (!connectWorkFlow) {
            menuList.add(addMenuItem(100, R.drawable.menu_keihi_ichiran, getString(R.string.L00048),
                    ".views.activities.ExpensesListActivity"));
            menuList.add(addMenuItem(101, R.drawable.menu_shinsei, getString(R.string.L00049),
                    ".views.activities.ExpensesListActivity"));
            menuList.add(addMenuItem(102, R.drawable.menu_shonin, getString(R.string.L00050),
                    ".views.activities.ExpensesListActivity"));
        } else {

            // The header id records the expand state: a tap on 110 expands the group and a tap on
            // 111 collapses it, both handled after the switch in onItemClick.
            if (!detailExpenses) {
                menuList.add(addMenuItem(110, R.drawable.menu_keihi_ichiran, getString(R.string.L00044),
                        ".views.activities.ExpensesListActivity"));
            } else {
                menuList.add(addMenuItem(111, R.drawable.menu_keihi_ichiran, getString(R.string.L00044),
                        ".views.activities.ExpensesListActivity"));
                menuList.add(addMenuItem(112, R.drawable.menu_blank, getString(R.string.L00048),
                        ".views.activities.ExpensesListActivity"));
                menuList.add(addMenuItem(113, R.drawable.menu_blank, getString(R.string.L30001),
                        ".views.activities.ExpensesListActivity"));
            }
            if (!detailApplication) {
                menuList.add(addMenuItem(120, R.drawable.menu_shinsei, getString(R.string.L00045),
                        ".views.activities.ExpensesListActivity"));
            } else {
                menuList.add(addMenuItem(121, R.drawable.menu_shinsei, getString(R.string.L00045),
                        ".views.activities.ExpensesListActivity"));
                menuList.add(addMenuItem(122, R.drawable.menu_blank, getString(R.string.L00049),
                        ".views.activities.ExpensesListActivity"));
                menuList.add(addMenuItem(123, R.drawable.menu_blank, getString(R.string.L30011),
                        ".views.activities.ExpensesListActivity"));
                menuList.add(addMenuItem(124, R.drawable.menu_blank, getString(R.string.L30012),
                        ".views.activities.ExpensesListActivity"));
            }
            if (!detailApproval) {
                menuList.add(addMenuItem(130, R.drawable.menu_shonin, getString(R.string.L00046),
                        ".views.activities.ExpensesListActivity"));
            } else {
                menuList.add(addMenuItem(131, R.drawable.menu_shonin, getString(R.string.L00046),
                        ".views.activities.ExpensesListActivity"));
                menuList.add(addMenuItem(132, R.drawable.menu_blank, getString(R.string.L30021),
                        ".views.activities.ApprovalPendingListActivity"));
                menuList.add(addMenuItem(133, R.drawable.menu_blank, getString(R.string.L30022),
                        ".views.activities.ExpensesListActivity"));
                menuList.add(addMenuItem(134, R.drawable.menu_blank, getString(R.string.L30023),
                        ".views.activities.ExpensesListActivity"));
                menuList.add(addMenuItem(135, R.drawable.menu_blank, getString(R.string.L30024),
                        ".views.activities.ExpensesListActivity"));
            }
        }

        // These rows appear in every layout, after any workflow rows.
        menuList.add(addMenuItem(140, R.drawable.menu_kojin_ichiran, getString(R.string.L00051),
                ".views.activities.ExpensesListActivity"));
        menuList.add(addMenuItem(150, R.drawable.menu_data_renkei, getString(R.string.L00062),
                ".views.activities.ExpensesListActivity"));
        menuList.add(addMenuItem(2, R.drawable.menu_ryoshusho, getString(R.string.menu_item_receipt),
                ".views.activities.ReceiptListActivity"));
        menuList.add(addMenuItem(3, R.drawable.menu_data_renkei_setting, getString(R.string.menu_item_data_connect),
                ".views.activities.DataConnectActivity"));
        menuList.add(addMenuItem(4, R.drawable.menu_tsuchi_setting, getString(R.string.menu_item_settings),
                ".views.activities.SettingActivity"));
        menuList.add(addMenuItem(10, R.drawable.menu_profile, getString(R.string.menu_item_profile),
                ".views.activities.ChangeProfileActivity"));
        menuList.add(addMenuItem(11, R.drawable.menu_help, getString(R.string.menu_item_help), ""));
        // The company select row appears only for multi-tenant users and always sits just before
        // logout.
        if (multiTenant) {
            menuList.add(addMenuItem(13, R.drawable.ic_company_select, getString(R.string.menu_item_company_select), ""));
        }
        menuList.add(addMenuItem(12, R.drawable.menu_logout, getString(R.string.menu_item_logout), ""));

        return menuList;
    }

    /**
     * Each row is a map with the keys id, icon, text and activity. The id is stored as a boxed
     * Long because the parameter is a long.
     */
    private HashMap addMenuItem(long id, int resId, String text, String className) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("icon", resId);
        map.put("text", text);
        map.put("activity", className);
        return map;
    }

    private final int REQUEST_CODE_HOME = 1997;

    /**
     * Used as the start of the logout redirect, with a dash and this class's simple name added in
     * accessLogout.
     */
    private String URL_SCHEME_LOGOUT = "bizskyexpense://expense/callback-logout";

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Closes the drawer for every tap, including group headers; those are reopened after the
        // rebuild below.
        mDrawerLayout.closeDrawers();
        // Shared intent for the rows that only add an "index" extra before starting the expense
        // list; row 113 replaces it with the proxy expenses screen.
        Intent intent = new Intent(getActivity(), ExpensesListActivity.class);

        switch ((int) id) {
            case 1:
                // Starts the home list and finishes the host activity.
                startActivityForResult(new Intent(getActivity(), ExpensesListActivity.class), REQUEST_CODE_HOME);
                getActivity().finish();
                break;
            case 2:
                startActivity(new Intent(getActivity(), ReceiptListActivity.class));
                break;
            case 3:
                startActivity(new Intent(getActivity(), DataConnectActivity.class));
                break;
            case 4:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            // Opens the card reader app through its custom scheme. If no app handles that scheme,
            // or any other error occurs, an alert is shown and the error is logged instead.
            case 5:
                try {
                    Intent launchIntent = new Intent();
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    launchIntent.setData(Uri.parse("cardreader://card-auth/callback"));
                    startActivity(launchIntent);
                } catch (ActivityNotFoundException ex) {
                    AlertUtil.showAlert(getActivity(), getString(R.string.app_name_card_reader) + getString(R.string.L10998));
                    LogUtil.log().e(ex.toString());
                } catch (Exception e) {
                    AlertUtil.showAlert(getActivity(), getString(R.string.app_name_card_reader) + getString(R.string.L10998));
                    LogUtil.log().e(e.toString());
                }
                break;
            case 10:
                // Started through the activity, so the result arrives in the activity's
                // onActivityResult with REQ_CODE_UPDATE_PROFILE.
                getActivity().startActivityForResult(new Intent(getActivity(), ChangeProfileActivity.class), REQ_CODE_UPDATE_PROFILE);
                break;
            case 11:
                Uri uri = Uri.parse("https://help.expense.example/index.html");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case 12:
                showDialogLogoutStep1();
                break;
            // Opens the company selection sign-in in the browser, passing the state kept by
            // AuthInfoUtil, then clears all push notifications.
            case 13:
                Uri uri13 = Uri.parse("https://auth.expense.example/account/externallogin?client_id=YOUR_CLIENT_ID&redirect_uri=bizskyexpense://expense&state=" + AuthInfoUtil.getState());
                startActivity(new Intent(Intent.ACTION_VIEW, uri13));
                NotificationCountsUtils.clearAllPushNotifications(appActivity.getApplicationContext());
                break;
            case 100:
                intent.putExtra("index", 2);
                startActivityForResult(intent, REQUEST_CODE_HOME);
                break;
            case 101:
                intent.putExtra("index", 3);
                startActivityForResult(intent, REQUEST_CODE_HOME);
                break;
            case 102:
                intent.putExtra("index", 4);
                startActivityForResult(intent, REQUEST_CODE_HOME);
                break;
            // Group headers launch nothing here; the flag handling after the switch expands or
            // collapses them.
            case 110:
            case 111:
                break;
            case 112:
                intent.putExtra("index", 2);
                startActivityForResult(intent, REQUEST_CODE_HOME);
                break;
            case 113:
                intent = new Intent(getActivity(),ProxyExpensesListActivity.class);
                intent.putExtra("index", 2);
                startActivityForResult(intent, REQUEST_CODE_HOME);
                break;
            case 120:
            case 121:
                break;
            case 122:
                intent.putExtra("index", 3);
                startActivityForResult(intent, REQUEST_CODE_HOME);
                break;
            case 123:
                startActivityForResult(new Intent(getActivity(),ProxyApplicationListActivity.class),REQUEST_CODE_HOME);
                break;
            case 124:
                startActivityForResult(new Intent(getActivity(),ApprovalOrSkipListActivity.class),REQUEST_CODE_HOME);
                break;
            case 130:
            case 131:
                break;
            case 132:
                startActivityForResult(new Intent(getActivity(),ApprovalPendingListActivity.class),REQUEST_CODE_HOME);
                break;
            case 133:
                startActivityForResult(new Intent(getActivity(),ApprovedListActivity.class),REQUEST_CODE_HOME);
                break;
            case 134:
                startActivityForResult(new Intent(getActivity(),ProxyApprovalPendingListActivity.class),REQUEST_CODE_HOME);
                break;
            case 135:
                startActivityForResult(new Intent(getActivity(),ProxyApprovedListActivity.class),REQUEST_CODE_HOME);
                break;
            case 140:
                intent.putExtra("index", 0);
                startActivityForResult(intent, REQUEST_CODE_HOME);
                break;
            case 150:
                intent.putExtra("index", 1);
                startActivityForResult(intent, REQUEST_CODE_HOME);
                break;
            // For any other id, the row's "activity" value is read. An empty value shows a
            // placeholder toast; otherwise it is launched as a class name relative to the package.
            default:
                Map menuItem = (Map) parent.getItemAtPosition(position);
                String activity = (String) menuItem.get("activity");

                if (!TextUtils.isEmpty(activity)) {
                    Intent toActivityIntent = new Intent();
                    // Every ".debug" is stripped from the package name before the class is built;
                    // for example, a.b.debug with ".views.activities.SettingActivity" gives
                    // a.b.views.activities.SettingActivity.
                    String PACKAGE_NAME = getActivity().getPackageName().replace(".debug", "");
                    toActivityIntent.setClassName(PACKAGE_NAME, PACKAGE_NAME + activity);
                    startActivity(toActivityIntent);
                } else {

                    ToastUtil.showToast(getActivity(), getString(R.string.todo));
                }

        }

        // Group headers expand or collapse their submenu and reopen the drawer
        if (id == 110) detailExpenses = true;
        if (id == 111) detailExpenses = false;

        if (id == 120) detailApplication = true;
        if (id == 121) detailApplication = false;

        if (id == 130) detailApproval = true;
        if (id == 131) detailApproval = false;

        // Rebuilds the rows so getMenuItems sees the new flag, then reopens the drawer that
        // closeDrawers shut at the start of this method.
        if ((id == 110 || id == 111
                || id == 120 || id == 121
                || id == 130 || id == 131)) {
            setMenuListView();
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Confirms logout in a dialog that cannot be cancelled, so only its two buttons close it: the
     * positive one runs accessLogout and the negative one dismisses the dialog.
     */
    private void showDialogLogoutStep1() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.title_dialog_logout);
        builder.setMessage(R.string.contetnt_dialog_logout);
        builder.setCancelable(false);

        builder.setPositiveButton(
                R.string.success_dialog_logout,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        accessLogout();
                    }
                });
        builder.setNegativeButton(
                R.string.cancel_dialog_logout,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Clears the stored auth info first, then opens the logout page in the browser. A fresh random
     * state goes in the query, and the redirect is built from URL_SCHEME_LOGOUT plus a dash and
     * this class's simple name.
     */
    private void accessLogout(){
        AuthInfoUtil.clearAuthInfo();

        String state = UUID.randomUUID().toString();
        String ENDPOINT = "https://auth.expense.example/api/v1/logout?redirect_uri=" + URL_SCHEME_LOGOUT + "-" + getClass().getSimpleName() + "&state=" + state;
        Uri uri = Uri.parse(ENDPOINT);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));

        // The state is stored only after the browser intent is started; it is the same value that
        // was sent in the query.
        AuthInfoUtil.saveState(state);

        // Clears all push notifications after logout, the same as on the company switch path.
        NotificationCountsUtils.clearAllPushNotifications(appActivity.getApplicationContext());
    }
}
