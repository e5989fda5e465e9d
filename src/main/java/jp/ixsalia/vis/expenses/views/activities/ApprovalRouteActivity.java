/*
 * Shows the approval route of one application in two tabs: tab 1 lists each approver as an
 * inflated row, and tab 2 lists approval steps in an expandable list. onCreate reads the id, the
 * proxy user code and the calling screen's name from the intent. It then builds the toolbar and
 * tab bar, which also binds the container views, and asks either ApplicationUseCase or
 * ApproveUseCase for details. The reply arrives as an event on the main thread, and the matching
 * show method fills both tabs at once. The shared tabNo field decides which container is visible,
 * both when data arrives and on each tab change.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;
import jp.ixsalia.vis.expenses.events.GetApplicationDetailEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalDetailEvent;
import jp.ixsalia.vis.expenses.usecases.ApplicationUseCase;
import jp.ixsalia.vis.expenses.usecases.ApproveUseCase;
import jp.ixsalia.vis.expenses.views.adapters.ApprovalExpandableAdapter;
import jp.ixsalia.vis.expenses.views.customviews.TabBarApprovalRoute;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApprovalRouteActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ApprovalRouteActivity";
    /**
     * Last application detail received; only onGetApplicationDetailEvent assigns it.
     */
    GetApplicationResponseDto responseDto;
    /**
     * Last approval detail received; only onGetApprovalDetailEvent assigns it.
     */
    GetApprovalCreateResponseDto responseCreateDto;
    private LinearLayout listLayoutView;
    private LinearLayout stepListLayoutView;
    private ExpandableListView stepExpandableListView;
    /**
     * Selected tab: 1 shows the route rows and 2 shows the step list. It starts at 1, and both the
     * show methods and tabChange read it.
     */
    private int tabNo = 1;
    private ApplicationUseCase mUseCase;
    private ApproveUseCase mApproveCase;
    /**
     * When true, each route row shows a non-empty proxy user name; when false, the acting-user
     * field is hidden on every row.
     */
    private boolean fromWorkflow = false;
    /**
     * Map key for the display name, used by both group and child entries.
     */
    private static final String DISPLAY_NAME = "DISPLAY_NAME"; //表示名（子）
    /**
     * Map key for the step name, used by both group and child entries.
     */
    private static final String APPROVAL_STEP_NAME = "STEP_NAME"; //承認ステップ名（親）
    /**
     * Route rows after the first. This list is only appended to and never cleared, so it keeps
     * rows from every response.
     */
    private ArrayList<View> statusApprovalList = new ArrayList<>(); //状態と承認依頼を非表示にするリスト
    /**
     * Holds the route name last written into the title.
     */
    private String approvalRouteName;
    /**
     * Id from the applicationId extra, 0 when absent, sent to whichever use case is chosen.
     */
    private int mId;
    private String mProxyUserCode = "";
    private static final String APP_ADD_ACTIVITY = "ApplicationAddActivity";
    private static final String APPROVAL_ACTIVITY = "ApprovalActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Stays null when there are no extras, and then neither branch below matches.
        String displayName = null; //申請入力画面か承認画面か分けるために追加
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mId = extras.getInt("applicationId", 0);
            mProxyUserCode = extras.getString("proxyUserCode", "");
            displayName = extras.getString("displayName", "");
        }

        // Must run before any request: through setTab it binds listLayoutView and the step views
        // that the event handlers later touch.
        initToolBar();
        // Only the two known screen names start a request; any other, empty or null value leaves
        // the screen empty. Each branch creates only its own use case, so the other one stays
        // null.
        if(APP_ADD_ACTIVITY.equals(displayName)){
            mUseCase = new ApplicationUseCase();
            getApplicationDetail(mId, mProxyUserCode);
        }else if( APPROVAL_ACTIVITY.equals(displayName) ){
            mApproveCase = new ApproveUseCase();
            getFormPendingApproval(mId, mProxyUserCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    // Callback
    // -----------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApplicationDetailEvent(GetApplicationDetailEvent event) {
        // ThreadMode.MAIN makes the bus call this on the main thread, which the view changes below
        // need. A null responseDto is ignored and the screen stays as it was.
        if (event.responseDto != null) {
            Log.d(TAG, "GetApplicationDetailEvent response");
            responseDto = event.responseDto;
            showApplicationDetail(responseDto);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApprovalDetailEvent(GetApprovalDetailEvent event) {
        // Same handling for the approval screen: it stores the payload and renders it, ignoring a
        // null one.
        if (event.responseDto != null) {
            Log.d(TAG, "GetApprovalDetailEvent response");
            responseCreateDto = event.responseDto;
            showApprovalDetail(responseCreateDto);
        }
    }
    // -----------------------------------------------------------------------------------

    @Override
    int getLayoutResId() {
        return R.layout.activity_approval_route;
    }

    /**
     * Forwards each tab selection to tabChange; setTab also calls it directly to apply the
     * starting tab.
     */
    private TabBarApprovalRoute.OnTabCheckedChangeListener onTabCheckedChangeListener =
            new TabBarApprovalRoute.OnTabCheckedChangeListener() {
        @Override
        public void onTabCheckedChange(int checkedTab) {
            tabChange(checkedTab);
        }
    };

    // ------------------------------------------------------------------------------------
    private void getApplicationDetail(int applicationId, String proxyUserCode) {
        mUseCase.getApplicationDetail(applicationId, proxyUserCode);
    }

    /**
     * Fills tab 1 with one row per route, then tab 2 through showApplicationStepDetail, so one
     * response readies both tabs. Row visibility follows tabNo, so data arriving while tab 2 is
     * selected stays hidden until tab 1 is chosen.
     */
    private void showApplicationDetail(GetApplicationResponseDto responseDto) {
        listLayoutView.setVisibility(tabNo == 2 ? View.GONE : View.VISIBLE);

        for (int i = 0; i < responseDto.approvalRoutes.size(); i++ ) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_approval_step_route, listLayoutView, false);
            TextView approvalRouteNameView = (TextView)view.findViewById(R.id.approval_route_name);
            TextView actingUserView = (TextView)view.findViewById(R.id.app_acting_user);
            TextView statusView = (TextView)view.findViewById(R.id.app_status);
            TextView dateView = (TextView)view.findViewById(R.id.app_date);
            TextView NoteView = (TextView)view.findViewById(R.id.app_note);
            GetApplicationResponseDto.ApprovalRouteUnit approvalRoute = responseDto.approvalRoutes.get(i);

            // Each pass overwrites the title, so it ends up showing the last route's name: for
            // routes A then B, the title reads B.
            approvalRouteName = approvalRoute.approvalRouteName;
            ((TextView) findViewById(R.id.title)).setText(approvalRouteName);

            // The label joins approval order and user name with a colon, so order 2 and user name
            // X give "2:X".
            approvalRouteNameView.setText(String.valueOf(approvalRoute.approvalOrder) + ":" + approvalRoute.userName);
            statusView.setText(approvalRoute.status);
            dateView.setText(approvalRoute.commentDataTime);
            NoteView.setText(approvalRoute.note);
            if (fromWorkflow) {
                if (!approvalRoute.proxyUserName.equals("")) {
                    actingUserView.setText(approvalRoute.proxyUserName);
                }
            } else{
                view.findViewById(R.id.app_acting_user).setVisibility(View.GONE);
            }

            // Rows are appended, not replaced, so a second response adds a second set below the
            // first.
            listLayoutView.addView(view);
            // The first row hides its separator so no line sits above the list; later rows are
            // collected in statusApprovalList.
            if(i > 0 ){
                view.setVisibility(View.GONE);
                statusApprovalList.add(view);
            }else{
                View separatorView = view.findViewById(R.id.item_separator);
                separatorView.setVisibility(View.GONE);
            }
        }

        // Sets every collected row visible, including rows from earlier responses, so all rows
        // show after this loop.
        for (int i = 0; i < statusApprovalList.size(); i++ ) {
            View view = statusApprovalList.get(i);
            view.setVisibility(View.VISIBLE);
        }
        showApplicationStepDetail(responseDto);
    }

    /**
     * 子コンポーネントの情報を設定
     * @param responseDto
     */
    private void showApplicationStepDetail(GetApplicationResponseDto responseDto) {
        // Both step views are visible only while tab 2 is the selected tab.
        int stepVisibility = tabNo == 2 ? View.VISIBLE : View.GONE;
        stepExpandableListView.setVisibility(stepVisibility);
        stepListLayoutView.setVisibility(stepVisibility);

        //親リスト初期化
        List<Map<String, String>> groupList = new ArrayList<Map<String, String>>();
        //子リスト初期化
        List<List<Map<String, String>>> childList = new ArrayList<List<Map<String, String>>>();

        // 親リストに値をセット
        for ( int i = 0; i < responseDto.approvalSteps.size(); i++) {
            // Each step adds one group and exactly one childList entry, even an empty one, so
            // index i in both lists refers to the same step.
            GetApplicationResponseDto.ApprovalStepUnit approvalStep = responseDto.approvalSteps.get(i);
            Map<String, String> group = new HashMap<String, String>();
            groupList.add(group);

            //承認ステップ名追加
            group.put(APPROVAL_STEP_NAME, approvalStep.approvalStepName);
            //表示名追加
            group.put(DISPLAY_NAME,  approvalStep.displayName);

            // The field is comma-separated: "A,B" yields two children. String.split drops trailing
            // empty pieces, so "A,B," also yields two.
            String displayNameArray[] = approvalStep.abridgementDisplayName.split(",");

            // displayNameArrayの値を子Listにセットする
            if(approvalStep.abridgementDisplayName.equals("")){
                List<Map<String, String>> displayNameArrays = new ArrayList<Map<String, String>>();
                childList.add(displayNameArrays);
            } else{
                List<Map<String, String>> displayNameChildList = new ArrayList<Map<String, String>>();
                for (int j = 0; j < displayNameArray.length; j++) {
                    Map<String, String> child = new HashMap<String, String>();
                    displayNameChildList.add(child);

                    String displayName = displayNameArray[j];
                    // Each child repeats its step's name next to one display name.
                    child.put(APPROVAL_STEP_NAME, approvalStep.approvalStepName);
                    child.put(DISPLAY_NAME, displayName);
                }
                childList.add(displayNameChildList);
            }
        }

        // A new adapter replaces any earlier one, so the step list shows only the latest response.
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.step_expandable_listview);
        ApprovalExpandableAdapter mListAdapter = new ApprovalExpandableAdapter(this, groupList, childList);
        listView.setAdapter(mListAdapter);
    }
    // ------------------------------------------------------------------------------------

    // ------------------------------------------------------------------------------------
    private void getFormPendingApproval(int formPendingApprovalId, String proxyUserCode) {
        mApproveCase.getFormPendingApproval(formPendingApprovalId, proxyUserCode);
    }

    /**
     * Renders the approval screen's response with the same steps as showApplicationDetail, reading
     * FormApprovalRoutes rows instead.
     */
    private void showApprovalDetail(GetApprovalCreateResponseDto responseDto) {
        listLayoutView.setVisibility(tabNo == 2 ? View.GONE : View.VISIBLE);

        for (int i = 0; i < responseDto.approvalRoutes.size(); i++ ) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_approval_step_route, listLayoutView, false);
            TextView approvalRouteNameView = (TextView)view.findViewById(R.id.approval_route_name);
            TextView actingUserView = (TextView)view.findViewById(R.id.app_acting_user);
            TextView statusView = (TextView)view.findViewById(R.id.app_status);
            TextView dateView = (TextView)view.findViewById(R.id.app_date);
            TextView NoteView = (TextView)view.findViewById(R.id.app_note);
            GetApprovalCreateResponseDto.FormApprovalRoutes approvalRoute = responseDto.approvalRoutes.get(i);

            approvalRouteName = approvalRoute.approvalRouteName;
            ((TextView) findViewById(R.id.title)).setText(approvalRouteName);

            approvalRouteNameView.setText(String.valueOf(approvalRoute.approvalOrder) + ":" + approvalRoute.userName);
            statusView.setText(approvalRoute.status);
            dateView.setText(approvalRoute.commentDataTime);
            NoteView.setText(approvalRoute.note);
            if (fromWorkflow) {
                if (!approvalRoute.proxyUserName.equals("")) {
                    actingUserView.setText(approvalRoute.proxyUserName);
                }
            } else{
                view.findViewById(R.id.app_acting_user).setVisibility(View.GONE);
            }

            // Appended like the application rows; repeated responses stack.
            listLayoutView.addView(view);
            if(i > 0 ){
                view.setVisibility(View.GONE);
                statusApprovalList.add(view);
            }else{
                View separatorView = view.findViewById(R.id.item_separator);
                separatorView.setVisibility(View.GONE);
            }
        }

        for (int i = 0; i < statusApprovalList.size(); i++ ) {
            View view = statusApprovalList.get(i);
            view.setVisibility(View.VISIBLE);
        }
        showApprovalStepDetail(responseDto);
    }

    /**
     * Builds the step list from ApprovalStepUnit entries with the same empty and comma rules as
     * showApplicationStepDetail.
     */
    private void showApprovalStepDetail(GetApprovalCreateResponseDto responseDto) {
        int stepVisibility = tabNo == 2 ? View.VISIBLE : View.GONE;
        stepExpandableListView.setVisibility(stepVisibility);
        stepListLayoutView.setVisibility(stepVisibility);

        //親リスト初期化
        List<Map<String, String>> groupList = new ArrayList<Map<String, String>>();
        //子リスト初期化
        List<List<Map<String, String>>> childList = new ArrayList<List<Map<String, String>>>();

        // 親リストに値をセット
        for ( int i = 0; i < responseDto.approvalSteps.size(); i++) {
            GetApprovalCreateResponseDto.ApprovalStepUnit approvalStep = responseDto.approvalSteps.get(i);
            Map<String, String> group = new HashMap<String, String>();
            groupList.add(group);

            //承認ステップ名追加
            group.put(APPROVAL_STEP_NAME, approvalStep.approvalStepName);
            //表示名追加
            group.put(DISPLAY_NAME,  approvalStep.displayName);

            String displayNameArray[] = approvalStep.abridgementDisplayName.split(",");

            // displayNameArrayの値を子Listにセットする
            if(approvalStep.abridgementDisplayName.equals("")){
                List<Map<String, String>> displayNameArrays = new ArrayList<Map<String, String>>();
                childList.add(displayNameArrays);
            } else{
                List<Map<String, String>> displayNameChildList = new ArrayList<Map<String, String>>();
                for (int j = 0; j < displayNameArray.length; j++) {
                    Map<String, String> child = new HashMap<String, String>();
                    displayNameChildList.add(child);

                    String displayName = displayNameArray[j];
                    child.put(APPROVAL_STEP_NAME, approvalStep.approvalStepName);
                    child.put(DISPLAY_NAME, displayName);
                }
                childList.add(displayNameChildList);
            }
        }

        ExpandableListView listView = (ExpandableListView) findViewById(R.id.step_expandable_listview);
        ApprovalExpandableAdapter mListAdapter = new ApprovalExpandableAdapter(this, groupList, childList);
        listView.setAdapter(mListAdapter);
    }
    // ------------------------------------------------------------------------------------

    private void setTab(int tab) {
        // These three fields stay null until this runs; every show method and tabChange depends on
        // them.
        listLayoutView = (LinearLayout)findViewById(R.id.listLayoutView);
        stepExpandableListView = (ExpandableListView)findViewById(R.id.step_expandable_listview);
        stepListLayoutView = (LinearLayout) findViewById(R.id.singleStepLayoutView);

        TabBarApprovalRoute tabBarView = (TabBarApprovalRoute)findViewById(R.id.tabBarApprovalRoute);
        tabBarView.setOnTabCheckedChangeListener(onTabCheckedChangeListener);

        // Applying tab 1 while tabNo is already 1 makes tabChange return at once, so initial
        // visibility comes from the show methods. The radio button mapped to the tab is then
        // checked so the bar matches.
        if (onTabCheckedChangeListener != null) {
            onTabCheckedChangeListener.onTabCheckedChange(tab);
            RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
            int id = TabBarApprovalRoute.tabId.get(tab);
            radioGroup.check(id);
        }
    }

    private void tabChange(int no) {
        // Reselecting the current tab changes nothing.
        if (tabNo == no) {
            return;
        }

        tabNo = no;

        // Tab 1 shows the route rows and hides both step views, and tab 2 does the reverse. Any
        // other number only updates tabNo.
        if (tabNo == 1) {
            Log.d(TAG, "承認状況タブclicked");
            stepExpandableListView.setVisibility(View.GONE);
            stepListLayoutView.setVisibility(View.GONE);
            listLayoutView.setVisibility(View.VISIBLE);

        } else if (tabNo == 2){
            Log.d(TAG, "ステップ一覧タブclicked");
            // ステップ一覧不要領域
            listLayoutView.setVisibility(View.GONE);
            stepListLayoutView.setVisibility(View.VISIBLE);
            stepExpandableListView.setVisibility(View.VISIBLE);
        }
    }

    private void initToolBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
        // The back arrow closes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tab setup comes last, after the toolbar is in place.
        setTab(tabNo);
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar's id closes the activity; any other view falls to default and nothing
        // happens.
        switch (view.getId()) {
            case R.id.toolbar:
                finish();
                break;
            default:
                break;
        }
    }
}
