/*
 * Lets the user pick one employee from a list supplied by the agent use case, and returns that
 * employee to the caller. onCreate builds the toolbar and an initially empty adapter over
 * stringList and keyList, asks the use case for the full list, then wires the search field.
 * Replies arrive as GetAgentApprovalOrSkipEvent on the main thread, and both subscriber methods
 * receive each one. The handlers rebuild the shared name and key lists from employee_list, keeping
 * mListAgent in the same order as the adapter rows. A tap maps the row position back into
 * mListAgent and finishes with RESULT_OK.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Context;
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
import jp.ixsalia.vis.expenses.dtos.GetAgentApprovalOrSkipResponseDto;
import jp.ixsalia.vis.expenses.events.GetAgentApprovalOrSkipEvent;
import jp.ixsalia.vis.expenses.usecases.AgentApprovalorSkipUseCase;
import jp.ixsalia.vis.expenses.views.adapters.AgentApprovalOrSkipAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AgentApprovalOrSkipActivity extends BaseActivity implements AgentApprovalOrSkipAdapter.OnAgentClick {

    /**
     * Extra key under which setResult stores the chosen Agent; callers read the result with the
     * same key.
     */
    public static final String CHOICE_USER_DATA = "choiceUserData";

    private AgentApprovalOrSkipAdapter mAdapter;

    private EditText edtSearch;
    private RecyclerView mRvProxy;

    /**
     * Read from the launching intent's viewId extra; stays -1 when that extra is absent.
     */
    private int viewId = -1;

    /**
     * Row labels; created once in onCreate, then the event handlers clear and refill this same
     * list object and pass it to setData.
     */
    private ArrayList<String> stringList = null;

    /**
     * Employee external codes as strings, index-aligned with stringList.
     */
    ArrayList<String> keyList = new ArrayList<>();

    private AgentApprovalorSkipUseCase agentApprovalOrSkipUseCase = new AgentApprovalorSkipUseCase();

    /**
     * Agents from the latest accepted response; the row position passed to onAgentClick indexes
     * this list.
     */
    private ArrayList<GetAgentApprovalOrSkipResponseDto.Agent> mListAgent = new ArrayList<>();

    /**
     * Set on the first search action and never reset in this class, so from then on
     * onGetAgentEvent ignores every response.
     */
    private boolean mSearchRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            viewId = bundle.getInt("viewId", -1);
        }

        initToolBar();

        if (stringList == null) {
            stringList = new ArrayList<>();
            keyList = new ArrayList<>();
        }

        initView();

        // The reply comes later through the event handlers, which need the lists and adapter that
        // initView has already created.
        agentApprovalOrSkipUseCase.getAgentList();

        // Must be bound before initSearchEdit, which dereferences edtSearch.
        edtSearch = findViewById(R.id.edtSearch);

        initSearchEdit();
    }

    private void initSearchEdit() {
        edtSearch.setText("");

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the keyboard's search action sends a query; other actions return false so
                // their default handling still runs.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchRequested = true;
                    agentApprovalOrSkipUseCase.searchAgent(edtSearch.getText().toString());

                    // Hides the soft keyboard after submitting; losing focus does the same below.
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

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.L30026));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(R.drawable.ic_back_ios_blue);
    }

    private void initView() {
        mRvProxy = findViewById(R.id.select_list);
        // The activity is passed both as the Context and as the OnAgentClick listener.
        mAdapter = new AgentApprovalOrSkipAdapter(this, this, stringList, keyList);
        mRvProxy.setAdapter(mAdapter);
        mRvProxy.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_agent_approval_or_skip;
    }

    /**
     * The Agent is stored as an intent extra, so its type must be Parcelable or Serializable for
     * putExtra to accept it.
     */
    protected void setResult(GetAgentApprovalOrSkipResponseDto.Agent choiceUserData) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(CHOICE_USER_DATA, choiceUserData);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-cancelable, so the user can leave it only through the positive button.
     */
    private void showDialogInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(R.string.content_dialog_no_item);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.success_dialog_logout,
                (dialog, which) -> {
                    dialog.dismiss();
                });
        builder.create().show();
    }


    /**
     * EventBus calls this on the main thread for every GetAgentApprovalOrSkipEvent;
     * onSearchAgentEvent receives the same events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAgentEvent(GetAgentApprovalOrSkipEvent event) {
        // A null response leaves the current list and adapter untouched. Once a search has been
        // made, responses are left to onSearchAgentEvent.
        if (event.responseDto != null && !mSearchRequested) {
            mListAgent = event.responseDto.results.data.employee_list;
            stringList.clear();
            keyList.clear();

            if (mListAgent != null && mListAgent.size() != 0) {
                for (int i = 0; i < mListAgent.size(); i++) {
                    // The label is family_name directly followed by last_name with no separator,
                    // so X and Y give XY.
                    stringList.add(i, mListAgent.get(i).family_name + mListAgent.get(i).last_name);
                }
                // stringList now holds one entry per agent, so index i reads the matching agent's
                // code.
                for (int i = 0; i < stringList.size(); i++) {
                    keyList.add(String.valueOf(mListAgent.get(i).employee_external_code));
                }
                mAdapter.setData(stringList, keyList);
            } else {
                // An empty or null employee_list shows the no-item dialog without calling setData,
                // although stringList and keyList were already cleared above.
                showDialogInfo();
            }
        }
    }

    /**
     * Runs for every event, whatever mSearchRequested holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchAgentEvent(GetAgentApprovalOrSkipEvent event) {
        if (event.responseDto != null) {
            mListAgent = event.responseDto.results.data.employee_list;
            stringList.clear();
            keyList.clear();

            // A null employee_list shows an empty list and, unlike onGetAgentEvent, no dialog.
            if (mListAgent == null) {
                mAdapter.setData(stringList, keyList);
                return;
            }
            for (int i = 0; i < mListAgent.size(); i++) {
                stringList.add(i, (mListAgent.get(i).family_name + mListAgent.get(i).last_name));
            }

            for (int i = 0; i < stringList.size(); i++) {
                keyList.add(String.valueOf(mListAgent.get(i).employee_external_code));
            }
            mAdapter.setData(stringList, keyList);
        }
    }

    @Override
    public void onAgentClick(int position) {
        // The position comes from the adapter row, which matches mListAgent's order because both
        // were built from the same response.
        setResult(mListAgent.get(position));
    }
}
