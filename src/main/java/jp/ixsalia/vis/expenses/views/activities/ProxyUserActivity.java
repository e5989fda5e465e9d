/*
 * Shows a list of proxy users fetched through one of three use cases and returns the tapped user
 * to the caller. The "from" extra picks the use case ("Expenses", "Application" or "Approval").
 * That choice applies to both the initial list request and the keyboard search; any other value
 * sends no request at all. The GetProxyUserEvent subscribers rebuild two parallel lists, display
 * names and external codes, which the adapter shows. mListProxyUser keeps the user objects in the
 * same order, and a row tap indexes it by adapter position, then finishes with that user as the
 * result.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetProxyUserResponseDto;
import jp.ixsalia.vis.expenses.events.GetProxyUserEvent;
import jp.ixsalia.vis.expenses.usecases.ProxyApplicationUseCase;
import jp.ixsalia.vis.expenses.usecases.ProxyApprovalUseCase;
import jp.ixsalia.vis.expenses.usecases.ProxyExpensesUseCase;
import jp.ixsalia.vis.expenses.views.adapters.ProxyUserAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProxyUserActivity extends BaseActivity implements ProxyUserAdapter.OnProxyUserClick{
    public static final String CHOICE_USER_DATA = "choiceUserData";
    private int viewId = -1;
    private RecyclerView mRvProxy;
    private ProxyUserAdapter mAdapter;
    /**
     * Display names, index-aligned with keyList and mListProxyUser; the handlers clear and refill
     * these same list objects and then pass them to the adapter again.
     */
    private ArrayList<String> stringList = null;
    ArrayList<String> keyList = new ArrayList<>();
    private ProxyExpensesUseCase proxyExpensesUseCase = new ProxyExpensesUseCase();
    private ProxyApplicationUseCase proxyApplicationUseCase = new ProxyApplicationUseCase();
    private ProxyApprovalUseCase proxyApprovalUseCase = new ProxyApprovalUseCase();
    private EditText edtSearch;
    /**
     * Users from the latest response; element i here is the user behind row i of the adapter,
     * which onProxyUserClick relies on.
     */
    private ArrayList<GetProxyUserResponseDto.ProxyUser> mListProxyUser = new ArrayList<>();
    private String from = "";
    /**
     * Set by the first keyboard search and never cleared, so from then on onGetProxyUserEvent
     * ignores every response.
     */
    private boolean mSearchRequested = false;

    @Override
    int getLayoutResId() {
        return R.layout.activity_proxy_user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            viewId = extras.getInt("viewId", -1);
            from = extras.getString("from","");
        }
        initToolBar();
        // The lists must exist before initView hands them to the adapter; on a fresh onCreate
        // stringList is always null, so both are created here.
        if (stringList == null) {
            stringList = new ArrayList<>();
            keyList = new ArrayList<>();
        }

        initView();

        // The response handlers use only the adapter and lists built by initView, so the request
        // has to come after initView but need not wait for the search field setup.
        if (from.equals("Expenses")){
            proxyExpensesUseCase.getProxyUserList();
        }else if (from.equals("Application")){
            proxyApplicationUseCase.getProxyUserList();
        }else if (from.equals("Approval")) {
            proxyApprovalUseCase.getProxyUserList();
        }

        edtSearch = findViewById(R.id.edtSearch);
        initSearchEdit();
    }

    private void initSearchEdit(){
        edtSearch.setText("");
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled: it sends the current text to the
                // same use case as the initial list, hides the keyboard and returns true to
                // consume the event; other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Set before the request is sent, so onGetProxyUserEvent already skips the
                    // response to it.
                    mSearchRequested = true;
                    if (from.equals("Expenses")){
                        proxyExpensesUseCase.searchProxyUser(edtSearch.getText().toString());
                    }else if (from.equals("Application")){
                        proxyApplicationUseCase.searchProxyUser(edtSearch.getText().toString());
                    }else if (from.equals("Approval")){
                        proxyApprovalUseCase.searchProxyUser(edtSearch.getText().toString());
                    }

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard whenever the field loses focus, not only after a search.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                }
            }
        });
    }

    private void initToolBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.L30025));
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
    }

    private void initView(){
        mRvProxy = (RecyclerView) findViewById(R.id.select_list);
        mAdapter = new ProxyUserAdapter(this, this, stringList, keyList);
        mRvProxy.setAdapter(mAdapter);
        mRvProxy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Puts the chosen user under CHOICE_USER_DATA with RESULT_OK and closes; leaving through the
     * home button finishes without setResult, which the caller receives as RESULT_CANCELED.
     */
    protected void setResult(GetProxyUserResponseDto.ProxyUser mUser){
        Intent intent = new Intent();
        intent.putExtra(CHOICE_USER_DATA, mUser);
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Not cancelable, so the dialog closes only through its positive button, leaving the activity
     * open behind it.
     */
    private void showDialogInfo(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(R.string.content_dialog_no_item);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.success_dialog_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * EventBus delivers every GetProxyUserEvent to both this handler and onSearchProxyUserEvent,
     * because both take the same event type. Once a search has been made, this handler leaves them
     * to onSearchProxyUserEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetProxyUserEvent(GetProxyUserEvent event){
        // Null responses are ignored. For a response with no users the lists are cleared first,
        // but setData is not called and the no-item dialog is shown instead.
        if (event.responseDto !=null && !mSearchRequested){
            ArrayList<GetProxyUserResponseDto.ProxyUser> list = event.responseDto.results.data.employee_list;
            mListProxyUser = null;
            mListProxyUser = event.responseDto.getProxyUserList();

            stringList.clear();
            keyList.clear();
            if (mListProxyUser != null && mListProxyUser.size() != 0) {
                for (int i = 0; i < mListProxyUser.size(); i++){
                    // The display name is family_name followed directly by last_name with no
                    // separator, e.g. "A" and "B" give "AB"; a null field appears as the text
                    // "null".
                    stringList.add(i, mListProxyUser.get(i).family_name+mListProxyUser.get(i).last_name);
                }

                for (int i = 0; i < stringList.size() ; i++){
                    // Keys are the external codes turned into strings, each at the same index as
                    // the matching name.
                    keyList.add(String.valueOf(mListProxyUser.get(i).employee_external_code));
                }

                mAdapter.setData(stringList, keyList);
            }else{
                showDialogInfo();
            }
        }
    }

    /**
     * Runs for every GetProxyUserEvent, search or not. Unlike onGetProxyUserEvent it shows no
     * dialog for an empty result: the loops add nothing and the adapter is given two empty lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchProxyUserEvent(GetProxyUserEvent event) {
        if (event.responseDto != null) {
            mListProxyUser = event.responseDto.getProxyUserList();
            stringList.clear();
            keyList.clear();

            // The lists are already cleared here, so the adapter is refreshed with them for a null
            // result.
            if (mListProxyUser == null) {
                mAdapter.setData(stringList, keyList);
                return;
            }

            for (int i = 0; i < mListProxyUser.size(); i++) {
                stringList.add(i, mListProxyUser.get(i).family_name + mListProxyUser.get(i).last_name);
            }

            for (int i = 0; i < stringList.size(); i++) {
                keyList.add(String.valueOf(mListProxyUser.get(i).employee_external_code));
            }

            mAdapter.setData(stringList, keyList);
        }
    }
    @Override
    public void onProxyUserClick(int position){
        // The position comes from the adapter and indexes mListProxyUser directly, so it only
        // matches while the adapter shows lists built from the same response.
        setResult(mListProxyUser.get(position));
    }
}
