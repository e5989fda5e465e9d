/*
 * Shows a pending-approval list for a proxy user: one ProxyApprovalPendingListFragment sits in a
 * single-page content pager under a header pager of totals, and the toolbar switches between a
 * normal mode and a selection mode with approve, disapprove and take-back buttons. The fragment
 * reports totals, filter changes and checks through the listener callbacks. It reads back the
 * chosen user, the search word and the cbSyounin flag through public getters. The chosen user is
 * kept in static fields filled by setFirstUser or by the ProxyUserActivity result, and is
 * forwarded as extras when ApplicationAddActivity or ApprovalActivity is opened. Without an access
 * token the screen opens CheckLoginActivity and finishes.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyApprovalPendingListDto;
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
import jp.ixsalia.vis.expenses.views.fragments.ProxyApprovalPendingListFragment;
import jp.ixsalia.vis.expenses.views.interfaces.OnVisibleToolbarClickListener;

public class ProxyApprovalPendingListActivity extends BaseActivity implements
        ProxyApprovalPendingListFragment.OnFragmentInteractionListener,
        ListHeaderPagerAdapter.OnItemClickListener,
        OnVisibleToolbarClickListener {

    /**
     * Result code for the application-select screen, handled in onActivityResult, where it
     * refreshes the list fragment.
     */
    protected static final int REQ_CODE_APPLICATION_SELECT = 905;
    /**
     * Result code handled in onActivityResult. Nothing in this class starts an activity with it.
     */
    private final int REQUEST_CODE_HOME = 1997;
    /**
     * Result code shared by both user-selection buttons. Its result carries the chosen user that
     * setChoiceUserData stores.
     */
    private final int REQUEST_CODE_PROXY_USER = 2020;

    private final int REQUEST_CODE_EXPENSE_ADD = 901;
    /**
     * Set to true in onActivityResult when the edit screen reports a change. It is public and not
     * read in this class.
     */
    public boolean mCheckChangeExpenseAdd = false;
    /**
     * Set to true in onActivityResult when the application-select result carries
     * isCheckFromSelect. Not read in this class.
     */
    public boolean mCheckAddApplication = false;

    // from申請追加・承認画面(applicationAdd_approval)
    public boolean mCheckAppliFromFragment = false;

    private ProxyApprovalPendingListFragment proxyApprovalPendingListFragment;

    private FragmentManager fragmentManager;
    /**
     * Colour passed to ListHeaderPagerAdapter each time initView rebuilds the header pager.
     */
    public int mListColor = R.color.colorHomeApplication;
    public static Boolean isVisible = false;
    /**
     * Title resource restored whenever selection mode ends or nothing is selected.
     */
    int mTitles = R.string.L30023;
    private TextView mTitleView;
    private View mButtonDelete;

    private View btnApproval;
    private View btnDisapproval;

    private View btnReturnback;
    private View btnApplicationsearch;

    public ViewPager viewPagerContent;
    private PagerContentAdapterSingle pagerContentAdapter;

    public LinearLayout err_box;

    /**
     * Header data keyed by header page position. onHeaderTotalInfoChanged and onFilterChanged use
     * key 0, and onNetWorkError uses the current position. headerDataTransfer reads the searchType
     * kept here to pick which totals to show.
     */
    private SparseArray<ListHeaderPagerAdapter.HeaderTotalInfo> mHeaderPagerData = new SparseArray<>();
    public ViewPager mViewPager;
    public ListHeaderPagerAdapter mPageAdapter;
    /**
     * True while items are checked. onOptionsItemSelected uses it to turn the toolbar navigation
     * into an exit from selection mode.
     */
    private boolean mSelectedMode = false;

    private Toolbar toolbar;


    private NetWorkUtil netWorkUtil = new NetWorkUtil();
    /**
     * Last result of the connectivity check in initView or the error-box retry.
     * onHeaderTotalInfoChanged uses it to decide whether to keep the header data or clear it.
     */
    private boolean check_network;

    public static ProxyApprovalPendingListActivity proxyApprovalPendingListActivity;

    /**
     * Static, so every instance shares it, and onCreate clears it again. It is set by setFirstUser
     * and used as the fallback after choiceUserData.
     */
    private static GetProxyApprovalPendingListDto.ProxyDispUser firstUser;
    /**
     * User whose code and name are forwarded to the detail screens. It is also static and reset in
     * onCreate.
     */
    private static GetProxyUserResponseDto.ProxyUser choiceUserData;

    private View areaApplicationSearch;
    /**
     * Tracks whether the search area is open. The toolbar search button toggles it, setSelectMode
     * hides the area on entering selection mode without resetting the flag, and getSearchWord
     * reads it.
     */
    private boolean openSearcharea = false;

    private boolean isSyouninChecked = false;
    private View areaCheckSyounin;

    /**
     * The fragment receives the switch state as the string "1" when checked and "0" otherwise.
     */
    public String getSyouninCheckedValue() {
        return isSyouninChecked ? "1" : "0";
    }

    /**
     * Returns null while the search area is closed, so a word typed earlier is not used until the
     * area is reopened. Closing does not clear the text.
     */
    public String getSearchWord() {
        if (!openSearcharea) {
            return null;
        }

        EditText edtSearch = (EditText) findViewById(R.id.edtSearch);
        return edtSearch.getText().toString();
    }


    /**
     * Seeds choiceUserData from the first user only by overwriting its code and name fields. If an
     * instance already exists, its other fields are kept. firstName goes into family_name and
     * lastName into last_name.
     */
    public void setFirstUser(GetProxyApprovalPendingListDto.ProxyDispUser mProxyDispUser) {

        firstUser = mProxyDispUser;

        if (choiceUserData == null) {
            choiceUserData = new GetProxyUserResponseDto.ProxyUser();
        }

        choiceUserData.employee_external_code = firstUser.code;
        choiceUserData.family_name = firstUser.firstName;
        choiceUserData.last_name = firstUser.lastName;

        dispUserName();
    }

    /**
     * Precedence is choiceUserData, then firstUser, then an empty string. Once setFirstUser has
     * run, choiceUserData is non-null, so the first branch answers.
     */
    public String getUserCode() {

        if (choiceUserData != null) {
            return choiceUserData.employee_external_code;

        } else if (firstUser != null) {
            return firstUser.code;
        }

        return "";
    }

    /**
     * Uses the same precedence as getUserCode. For the fallback, the name is built as lastName
     * followed directly by firstName, with no separator.
     */
    public String getUserName() {
        if (choiceUserData != null) {
            return choiceUserData.fullName();

        } else if (firstUser != null) {
            return firstUser.lastName + firstUser.firstName;
        }

        return "";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Static reference to the latest instance; cleared again when that instance is destroyed.
        ProxyApprovalPendingListActivity.proxyApprovalPendingListActivity = this;

        this.fragmentManager = getSupportFragmentManager();

        // The statics are cleared before anything else runs, so a new instance starts with no
        // chosen user even if an earlier instance set one.
        firstUser = null;
        choiceUserData = null;

        super.onCreate(savedInstanceState);

        // This listener is attached before the token check, so it is registered even when the
        // screen is about to hand off to login.
        ImageView imv_Search = (ImageView) findViewById(R.id.imv_search);
        imv_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentProxy = new Intent(ProxyApprovalPendingListActivity.this, ProxyUserActivity.class);
                intentProxy.putExtra("from", "Approval");
                startActivityForResult(intentProxy, REQUEST_CODE_PROXY_USER);
            }
        });

        // Without a token, CheckLoginActivity is started and the return skips all further setup.
        // No views beyond the search icon are initialised.
        if (TextUtils.isEmpty(AuthInfoUtil.getAccessToken())) {
            startActivity(new Intent(this, CheckLoginActivity.class));
            finish();
            return;
        }
        // initTabBar must come before initView, because initView uses btnApplicationsearch, which
        // is looked up in initTabBar.
        initTabBar();
        initView();

        initSearchEdit();
    }

    @Override
    int getLayoutResId() {
        // Layout resource that BaseActivity asks for through this override.
        return R.layout.activity_proxy_approval_pending_list;
    }


    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this instance, so a newer
        // instance's reference is not wiped by an older one being destroyed.
        if (proxyApprovalPendingListActivity == this) {
            proxyApprovalPendingListActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDeleted(GetHomeListResponseDto.HomeListItem mDisplayItem, int keiyuId, int position) {
    }

    private void initTabBar() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        TextView mTitleView = (TextView) findViewById(R.id.title);
        mTitleView.setText(getString(R.string.L30023));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Each toolbar action casts page 0 of the content adapter to the list fragment and calls
        // its action. Any exception, including a click before initView has built the adapter, is
        // printed and swallowed, so the screen stays as it was.
        mButtonDelete = toolbar.findViewById(R.id.btn_delete);
        mButtonDelete.setOnClickListener(view -> {
            try {
                ((ProxyApprovalPendingListFragment) pagerContentAdapter.getItem(0)).deleteSelect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        btnApproval = toolbar.findViewById(R.id.btnApproval);
        btnApproval.setOnClickListener(view -> {
            try {
                ((ProxyApprovalPendingListFragment) pagerContentAdapter.getItem(0)).approvalSelect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        btnDisapproval = toolbar.findViewById(R.id.btnDisapproval);
        btnDisapproval.setOnClickListener(view -> {
            try {
                ((ProxyApprovalPendingListFragment) pagerContentAdapter.getItem(0)).disapprovalSelect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        btnReturnback = toolbar.findViewById(R.id.btnTakeBack);
        btnReturnback.setOnClickListener(view -> {
            try {
                ((ProxyApprovalPendingListFragment) pagerContentAdapter.getItem(0)).returnbackSelect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        areaApplicationSearch = findViewById(R.id.application_search);
        btnApplicationsearch = toolbar.findViewById(R.id.btnApplicationsearch);
        // Toggles the search area. Opening it also focuses the search field and shows the soft
        // keyboard. Exceptions are ignored, leaving the area and the flag unchanged.
        btnApplicationsearch.setOnClickListener(view ->
        {
            try {
                if (openSearcharea) {
                    areaApplicationSearch.setVisibility(View.GONE);
                    openSearcharea = false;
                } else {
                    areaApplicationSearch.setVisibility(View.VISIBLE);
                    openSearcharea = true;

                    EditText edtSearch = (EditText) findViewById(R.id.edtSearch);
                    edtSearch.requestFocus();

                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edtSearch, 0);
                }
            } catch (Exception ex) {

            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // initView rebuilds both pagers and a fresh list fragment, so a new intent reloads the
        // screen from scratch.
        initView();
    }

    private void initView() {

        // The result decides which of the content pager and the error box is shown below.
        check_network = netWorkUtil.isInternetConnection(this);

        mPageAdapter = new ListHeaderPagerAdapter(this, mListColor);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // Removing the listener before adding it keeps one registration when initView runs again
        // from onNewIntent.
        mViewPager.removeOnPageChangeListener(onPageChangeListener);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mViewPager.setAdapter(mPageAdapter);

        mViewPager.setCurrentItem(0);

        mTitleView = (TextView) findViewById(R.id.title);
        mTitleView.setText(mTitles);

        btnApplicationsearch.setVisibility(View.VISIBLE);
        viewPagerContent = (ViewPager) findViewById(R.id.viewPagerContent);
        err_box = (LinearLayout) findViewById(R.id.lnNetworkErr);

        // A new fragment is created on every initView call. The toolbar and search handlers reach
        // it through pagerContentAdapter.getItem(0), and other methods reach it through this
        // field.
        proxyApprovalPendingListFragment = ProxyApprovalPendingListFragment.newInstance();

        pagerContentAdapter = new PagerContentAdapterSingle(getSupportFragmentManager(),
                proxyApprovalPendingListFragment);

        viewPagerContent.setAdapter(pagerContentAdapter);
        viewPagerContent.setOffscreenPageLimit(6);
        viewPagerContent.setCurrentItem(0);


        if (check_network) {
            viewPagerContent.setVisibility(View.VISIBLE);
            err_box.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE, so the pager keeps its layout space while the error box
            // is shown.
            viewPagerContent.setVisibility(View.INVISIBLE);
            err_box.setVisibility(View.VISIBLE);
        }


        Button btnProxy = (Button) findViewById(R.id.selectUserButton);
        btnProxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProxyApprovalPendingListActivity.this, ProxyUserActivity.class);
                intent.putExtra("from", "Approval");
                ProxyApprovalPendingListActivity.this.startActivityForResult(intent, REQUEST_CODE_PROXY_USER);
            }
        });


        // Tapping the error box rechecks connectivity. Only when the network is back does it
        // restore the list and reload. While offline, the tap does nothing.
        err_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_network = netWorkUtil.isInternetConnection(ProxyApprovalPendingListActivity.this);
                if (check_network) {
                    viewPagerContent.setVisibility(View.VISIBLE);
                    err_box.setVisibility(View.GONE);
                    getDataAfterReconnect();
                }
            }
        });

        final Switch cbSyounin = findViewById(R.id.cbSyounin);
        cbSyounin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The flag is stored before the reload, so the fragments read the new value
                // through getSyouninCheckedValue.
                isSyouninChecked = isChecked;

                // Reloads every attached fragment whose class is exactly
                // ProxyApprovalPendingListFragment, using each one's own indexFilter. Subclasses
                // would not match the class comparison.
                for (int i = 0; i < fragmentManager.getFragments().size(); i++) {

                    Fragment curFragment = fragmentManager.getFragments().get(i);
                    if (curFragment.getClass() == ProxyApprovalPendingListFragment.class) {
                        ProxyApprovalPendingListFragment mFragment = (ProxyApprovalPendingListFragment) fragmentManager.getFragments().get(i);
                        mFragment.getData(mFragment.indexFilter, true);
                    }
                }
            }
        });

        RelativeLayout areaSyouninCheck = findViewById(R.id.areaCheckSyounin);
        // Tapping the surrounding area flips the switch, and that fires the switch listener above.
        areaSyouninCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cbSyounin.isChecked()) {
                    cbSyounin.setChecked(false);
                } else {
                    cbSyounin.setChecked(true);
                }
            }
        });

    }

    private void initSearchEdit() {
        final EditText editText = (EditText) findViewById(R.id.edtSearch);
        // Clearing the field here means each screen start begins with no search word, even if the
        // field had restored text.
        editText.setText("");
        editText.setHint("申請書No、件名で検索");
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action reloads the list and hides the keyboard. Other
                // actions return false, so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ProxyApprovalPendingListFragment item = (ProxyApprovalPendingListFragment) pagerContentAdapter.getItem(0);
                    item.getData(item.indexFilter);

                    InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    handled = true;
                }
                return handled;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard whenever the field loses focus, whether or not a search was
                // run.
                if (!hasFocus) {
                    InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        });

        TextView textView = (TextView) findViewById(R.id.tv_textDelete);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the word, then reloads with the current filter, so the list shows
                // unfiltered results for that filter.
                editText.setText("");
                ProxyApprovalPendingListFragment item = (ProxyApprovalPendingListFragment) pagerContentAdapter.getItem(0);
                item.getData(item.indexFilter);
            }
        });

    }

    private void getDataAfterReconnect() {
        // Reloads with the fixed argument 1 rather than the fragment's indexFilter.
        proxyApprovalPendingListFragment.getData(1);
    }

    @Override
    protected void onNetWorkError() {
        super.onNetWorkError();
        // Records an entry with searchType -1 and empty texts at the current header position. If
        // headerDataTransfer later reads this entry, -1 falls through to the take-back totals.
        ListHeaderPagerAdapter.HeaderTotalInfo headerTotalInfo = new ListHeaderPagerAdapter.HeaderTotalInfo(-1, "", "");
        mHeaderPagerData.put(mPageAdapter.getCurrentPosion(), headerTotalInfo);
    }

    private int setVisibilityTakeBack() {
        // Converts the fragment's boolean into a View visibility constant for the take-back
        // button.
        if (((ProxyApprovalPendingListFragment) pagerContentAdapter.getItem(0)).isVisibilityTakeBack()) {
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }

    public void setSelectMode(boolean isSelect) {
        mPageAdapter.setListBackgroundColor(isSelect);
        // The delete button is hidden in both modes. Only the approval group buttons appear during
        // selection.
        mButtonDelete.setVisibility(View.GONE);
        if (isSelect) {

            // In selection mode the navigation icon becomes a back arrow. A tap on it reaches
            // onOptionsItemSelected, which leaves selection mode when mSelectedMode is true.
            toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);

            findViewById(R.id.groupApproval).setVisibility(View.VISIBLE);

            btnApproval.setVisibility(View.VISIBLE);
            btnDisapproval.setVisibility(View.VISIBLE);
            btnReturnback.setVisibility(setVisibilityTakeBack());
            // The title shows how many items the fragment reports as selected.
            mTitleView.setText(getString(R.string.toolbar_title_dataconnect, proxyApprovalPendingListFragment.getCountNumberSelected()));

            mPageAdapter.notifyDataSetChanged();
            btnApplicationsearch.setVisibility(View.GONE);
            proxyApprovalPendingListFragment.setModeSelect(isSelect);
            areaApplicationSearch.setVisibility(View.GONE);
        } else {
            // Leaving selection mode resets the flag here. Entering it does not set the flag,
            // because onChecked does that before calling this method.
            mSelectedMode = false;
            findViewById(R.id.groupApproval).setVisibility(View.GONE);

            btnReturnback.setVisibility(View.GONE);
            btnApproval.setVisibility(View.GONE);
            btnDisapproval.setVisibility(View.GONE);


            IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
            mPageAdapter.notifyDataSetChanged();
            mTitleView.setText(mTitles);
            // Unchecks the fragment's items so that reopening selection mode starts with none
            // selected.
            clearItemCheckbox();
            btnApplicationsearch.setVisibility(View.VISIBLE);
            proxyApprovalPendingListFragment.setModeSelect(isSelect);
        }
    }


    private void clearItemCheckbox() {
        try {
            // The instanceof check and the try block keep a missing adapter or a different page
            // type from breaking the exit from selection mode. Errors are only logged.
            if (viewPagerContent != null && pagerContentAdapter.getItem(0) instanceof ProxyApprovalPendingListFragment)
                ((ProxyApprovalPendingListFragment) pagerContentAdapter.getItem(0)).clearSelect();
        } catch (Exception ex) {
            Log.d("Error", ex.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While items are checked, any menu item, including the navigation arrow, leaves selection
        // mode and returns false without reaching the drawer toggle.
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

    private ViewPager.OnPageChangeListener onPageChangeListener
            = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            // The page index is ignored. The content adapter holds a single fragment, and its own
            // select state is re-applied to the toolbar.
            setSelectMode(((ProxyApprovalPendingListFragment) pagerContentAdapter.getItem(0)).isModeSelect());
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    public void onFragmentInteraction(int requestCode, BaseDto baseDto) {
    }

    @Override
    public void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String pager) {
        if (info == null) {
            // A null info is replaced with an empty Info, so headerDataTransfer can still read its
            // counts.
            info = new GetHomeListResponseDto.Info();
        }

        ListHeaderPagerAdapter.HeaderTotalInfo headerTotalInfo = headerDataTransfer(info, 0);
        // Online, the totals are kept at key 0. Offline, all header data is dropped, so the header
        // pager gets an empty list.
        if (check_network) {
            mHeaderPagerData.put(0, headerTotalInfo);
        } else {
            mHeaderPagerData.clear();
        }

        mPageAdapter.setDataList(mHeaderPagerData);
        // The listener is registered again on every update, so header clicks reach this activity's
        // onFilterChanged.
        mPageAdapter.setOnItemClickListener(this);

    }

    @Override
    public void onFilterChanged(int index, String pager) {

        // Entry 0 is put by onHeaderTotalInfoChanged while online. Before that, or after an
        // offline clear, an empty entry is added to hold the filter.
        if (mHeaderPagerData.get(0) == null) {
            mHeaderPagerData.put(0, new ListHeaderPagerAdapter.HeaderTotalInfo(index, "", ""));
        }
        // The filter is stored before notifyDataSetChanged, so the header redraws with the new
        // selection.
        mHeaderPagerData.get(0).searchType = index;
        mPageAdapter.notifyDataSetChanged();

        ((ProxyApprovalPendingListFragment) pagerContentAdapter.getItem(0)).currentPageNo = 1;
        ((ProxyApprovalPendingListFragment) pagerContentAdapter.getItem(0)).getData(index, true);
        ((ProxyApprovalPendingListFragment) pagerContentAdapter.getItem(0)).indexFilter = index;
    }

    /**
     * Builds the header entry for one position from the stored searchType. For example, with
     * searchType 2 and remandCount 3, the count text is R.string.L0014 formatted with "3", and the
     * amount is remandAmount formatted by CmnUtil.getMoneyFormatYen.
     */
    private ListHeaderPagerAdapter.HeaderTotalInfo headerDataTransfer(GetHomeListResponseDto.Info info, int index) {

        ListHeaderPagerAdapter.HeaderTotalInfo headerTotalInfo;
        int curSearchType = Enums.SearchType.all.getValue();

        /**
         * get current search type of the tab at index
         * */
        if (mHeaderPagerData.get(index, null) == null) {
            // With no stored entry, the ApprovePendingModeWF default replaces the SearchType
            // default set above. The branch below applies only when an entry exists.
            curSearchType = Enums.ApprovePendingModeWF.all.getValue();
        }
        if (mHeaderPagerData.get(index, null) != null) {
            curSearchType = mHeaderPagerData.get(index).searchType;
        }

        int countUser = 0;
        double moneyUser = 0;

        // Values 0, 1 and 2 select the all, yet and remand totals. Any other value, such as -1
        // from onNetWorkError, falls to the take-back totals.
        if (curSearchType == 0) {
            countUser = info.allCount;
            moneyUser = info.allAmount;
        } else if (curSearchType == 1) {
            countUser = info.yetCount;
            moneyUser = info.yetAmount;
        } else if (curSearchType == 2) {
            countUser = info.remandCount;
            moneyUser = info.remandAmount;
        } else {
            countUser = info.takebackCount;
            moneyUser = info.takebackAmount;
        }

        headerTotalInfo = new ListHeaderPagerAdapter.HeaderTotalInfo(curSearchType,
                String.format(getString(R.string.L0014), "" + countUser), CmnUtil.getMoneyFormatYen(moneyUser));

        return headerTotalInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled. Cancelled screens change nothing. The branches that
        // read extras expect data and its extras to be present.
        if (RESULT_OK == resultCode) {
            boolean resultModifiedFlag = false;
            switch (requestCode) {
                case REQ_CODE_APPLICATION_SELECT:     // 申請書選択
                    Boolean checkFromSelect = data.getExtras().getBoolean("isCheckFromSelect");
                    if (checkFromSelect) {
                        this.mCheckAddApplication = true;
                    }
                    proxyApprovalPendingListFragment.onRefreshData();
                    break;
                case REQUEST_CODE_HOME:
                    this.mViewPager.getCurrentItem();
                    break;
                case REQUEST_CODE_EXPENSE_ADD:    // 申請書追加・編集画面

                    resultModifiedFlag = data.getExtras().getBoolean("resultModifiedFlag");
                    // 申請追加・編集
                    if (resultModifiedFlag) {
                        this.mCheckChangeExpenseAdd = true;
                    }
                    break;
                // REQ_CODE_APPLICATION_ADD is the request code used by both gotoApplicationAdd and
                // gotoApproval, so a result from either screen sets this flag.
                case REQ_CODE_APPLICATION_ADD:
                    this.mCheckAppliFromFragment = true;
                    break;

                case REQUEST_CODE_PROXY_USER:
                    Bundle proxyData = data.getExtras();
                    // The returned user passes through setChoiceUserData, which swaps its two name
                    // fields before displaying it.
                    setChoiceUserData((GetProxyUserResponseDto.ProxyUser) proxyData.getSerializable("choiceUserData"));
                    break;
                case REQ_CODE_UPDATE_PROFILE:
                    GetUserInfoResponseDto mObjUser = UserInfoUtil.getUserInfo();
                    if (mObjUser != null) {
                        ProfileImageView imgCompany = (ProfileImageView) findViewById(R.id.menu_company_logo);
                        TextView textCompanyName = (TextView) findViewById(R.id.menu_company_name);
                        TextView textUserName = (TextView) findViewById(R.id.menu_user_name);
                        TextView textDepartmentName = (TextView) findViewById(R.id.menu_department_name);
                        imgCompany.setImageBitmap(PictureUtil.decodeToBASE64(mObjUser.avatar));
                        textCompanyName.setText(mObjUser.company.name);
                        // The department shown is the first entry of departments, so this branch
                        // needs at least one department.
                        textDepartmentName.setText(mObjUser.departments.get(0).name);
                        textUserName.setText(mObjUser.getUserFullName());
                    }
                    break;
            }
        }
    }

    @Override
    public void onGetUserInfoSuccess() {
    }


    @Override
    public void onChecked(boolean isChecked, int countNumberSelected) {
        // The flag is updated before setSelectMode, so onOptionsItemSelected sees the new state.
        this.mSelectedMode = isChecked;
        ((ProxyApprovalPendingListFragment) pagerContentAdapter.getItem(0)).setModeSelect(isChecked);
        // With isChecked true, setSelectMode below rewrites the title with its own count string.
        // The text chosen here remains only when isChecked is false.
        if (countNumberSelected != 0 && mSelectedMode) {
            mTitleView.setText(getString(R.string.select_item_count, countNumberSelected));
        } else {
            mTitleView.setText(mTitles);
        }
        setSelectMode(isChecked);
    }

    private void toolbarDataConnectBack() {
        // Resets the toolbar to normal mode without touching the approval buttons or the search
        // button. It is not called in this class.
        this.mSelectedMode = false;
        mButtonDelete.setVisibility(View.GONE);
        IconUtil.changeMenuIcon(getApplicationContext(), toolbar);
        mTitleView.setText(mTitles);
        clearItemCheckbox();
    }

    public void setChoiceUserData(GetProxyUserResponseDto.ProxyUser choiceUserDataArg) {
        // Stores the argument directly in the shared static field. The swap below therefore
        // changes the passed object itself.
        ProxyApprovalPendingListActivity.choiceUserData = choiceUserDataArg;

        // Swaps family_name and last_name. For example, family_name "A" with last_name "B" becomes
        // family_name "B" with last_name "A". Then fullName is displayed.
        String buf = choiceUserData.family_name;
        choiceUserData.family_name = choiceUserData.last_name;
        choiceUserData.last_name = buf;

        dispUserName();
    }

    private void dispUserName() {

        TextView tvUserChoice = (TextView) findViewById(R.id.tvChoiceUser);

        // Uses the same precedence as getUserName: the chosen user, then the first user, else an
        // empty label.
        if (choiceUserData != null) {
            tvUserChoice.setText(choiceUserData.fullName());
        } else if (firstUser != null) {
            tvUserChoice.setText(firstUser.lastName +
                    firstUser.firstName);
        } else {
            tvUserChoice.setText("");
        }
    }


    @Override
    public void gotoApplicationAdd(Enums.ApplicationMode mode, int id, Bundle bundle, String fromDisp) {
        // The chosen user's code goes under the key proxyUserCode here, while gotoApproval uses
        // ProxyUserId, so each target screen reads its own key.
        Bundle extras = new Bundle();
        extras.putInt("mode", mode.getValue());
        extras.putInt("applicationId", id);
        extras.putBoolean("fromWorkflow", true);
        extras.putString("proxyUserCode", this.getUserCode());
        extras.putString("ProxyUserName", this.getUserName());

        // The caller's bundle is added last, so any key it shares with the extras above replaces
        // them.
        if (bundle != null) {
            extras.putAll(bundle);
        }

        LogUtil.log().i("申請書作成詳細画面への遷移、モード：%s ； 申請書ID：%s； 遷移元：%s", mode.toString(), id, fromDisp);
        Intent intent = new Intent(this, ApplicationAddActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, REQ_CODE_APPLICATION_ADD);
    }

    @Override
    public void gotoApproval(Enums.ApplicationMode mode, int id, Bundle bundle, String fromDisp) {

        Bundle extras = new Bundle();
        extras.putInt("mode", mode.getValue());
        extras.putInt("approvalId", id);
        extras.putBoolean("fromWorkflow", true);
        extras.putString("ProxyUserId", this.getUserCode());
        extras.putString("ProxyUserName", this.getUserName());

        if (bundle != null) {
            extras.putAll(bundle);
        }

        LogUtil.log().i("申請書作成詳細画面への遷移、モード：%s ； 申請書ID：%s； 遷移元：%s", mode.toString(), id, fromDisp);
        Intent intent = new Intent(this, ApprovalActivity.class);
        intent.putExtras(extras);
        // Uses the same request code as gotoApplicationAdd, so onActivityResult cannot tell the
        // two screens apart.
        startActivityForResult(intent, REQ_CODE_APPLICATION_ADD);

    }

    public void dataEnabledConfig() {
        GetUserInfoResponseDto infoResponseDto = UserInfoUtil.getUserInfo();

        // When user info is missing, nothing changes, and isData keeps its previous value, which
        // is true at first.
        if (infoResponseDto != null) {
            if (infoResponseDto.proxyApproverFlg) {
                setEnabledDisp(true);
            } else {
                setEnabledDisp(false);
            }

            isData = infoResponseDto.proxyApproverFlg;
        }
    }

    public boolean isData = true;

    public void setEnabledDisp(boolean enabled) {

        RelativeLayout rlUserChoice = (RelativeLayout) findViewById(R.id.rlUserChoiceArea);
        rlUserChoice.setEnabled(enabled);

        // Disabling the user-selection area also shows a dialog. Enabling it shows nothing.
        if (!enabled) {
            showDialogInfo();
        }
    }

    private void showDialogInfo() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("");

        // The dialog cannot be cancelled by back or outside taps. Its one button only dismisses
        // it.
        alertDialogBuilder
                .setMessage(R.string.content_dialog_no_proxy_user)
                .setCancelable(false)
                .setPositiveButton(R.string.success_dialog_logout, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // 0 hides the area and clears the check, any other value shows it
    public void setVisibilitySyounin(int visibility) {
        areaCheckSyounin = findViewById(R.id.areaCheckSyounin);

        // Unchecking the switch runs its listener, which reloads the list fragments, only if it
        // was checked. The explicit assignment below keeps the flag false either way.
        if (visibility == 0) {
            areaCheckSyounin.setVisibility(View.GONE);
            ((Switch) findViewById(R.id.cbSyounin)).setChecked(false);
            isSyouninChecked = false;
        } else {
            areaCheckSyounin.setVisibility(View.VISIBLE);
        }
    }
}
