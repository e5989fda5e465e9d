/*
 * Lets the user pick a departure station, an arrival station, up to three via stations and search
 * conditions, fetches candidate fare routes for them, and returns the chosen route's price and
 * description to the calling screen. onCreate splits the incoming station list into from, via and
 * to, builds the views, and calls getPrices. getPrices sends a request through EkispertUseCase
 * only once both ends are set, and the results arrive as a GetPricesEvent on the main thread,
 * which replaces the list adapter. Each change made through StationSearchActivity,
 * ConditionsActivity or a via delete button runs getPrices again. Tapping a result, or confirming
 * it after a long press, calls setResult, which finishes the screen.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.ConditionDto;
import jp.ixsalia.vis.expenses.dtos.GetPricesResponseDto;
import jp.ixsalia.vis.expenses.events.GetPricesEvent;
import jp.ixsalia.vis.expenses.usecases.EkispertUseCase;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.adapters.RouteAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RouteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys used both to read this screen's input in onCreate and, for CONDITION, to
     * hand the condition back in setResult.
     */
    public static String PROXY_USER_CODE = "PROXY_USER_CODE";
    public static String CONDITION = "CONDITION";
    public static String APPROVAL_USER_ID = "APPROVAL_USER_ID";
    public static String FROM_ACTIVITY = "FROM_ACTIVITY";

    /**
     * Simple route strings shown in the list; replaced on every price response.
     */
    private ArrayList<String> stringList;
    private ListView mListView;
    private RouteAdapter mRouteAdapter;

    private View from;
    private View to;
    private View via1;
    private View via2;
    private View via3;
    private View addRoute;
    private View conditions;

    private String mTitle;
    private String mFromActivity;
    private String mProxyUserCode;
    private String mFrom;
    private String mTo;

    /**
     * Middle entries of the incoming station list, with the first and last entries removed; only
     * read by showVia during setup.
     */
    private ArrayList<String> mViaList = new ArrayList<>();
    private EkispertUseCase useCase;
    private ConditionDto mConditionDto;

    /**
     * Request codes that onActivityResult uses to tell a station pick from a condition edit.
     */
    private static final int REQ_CODE_STATION_SEARCH = 100;
    private static final int REQ_CODE_CONDITION = 200;
    private int mUserId;

    private TextView via1TextValue;
    private TextView via2TextValue;
    private TextView via3TextValue;

    /**
     * The use case is created once per activity instance and reused for every price request.
     */
    public RouteActivity() {
        this.useCase = new EkispertUseCase();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String title = getResources().getString(R.string.L00071);
        if (extras != null) {

            // The station list is split by position: the first entry is the departure, the last
            // the arrival, and everything between is a via point. For example [A, B, C, D] gives
            // from A, via B and C, and to D. A one-entry list sets only the departure, because
            // index 0 is checked before the last-index test.
            stringList = extras.getStringArrayList("stringList");
            ArrayList<String> viaList = extras.getStringArrayList("viaList");

            if(viaList != null) {
                for (int i = 0; i < viaList.size(); i++) {
                    if(i == 0) {
                        mFrom = viaList.get(i);
                    } else if(i == viaList.size()-1) {
                        mTo = viaList.get(i);
                    } else {
                        mViaList.add(viaList.get(i));
                    }
                }
            }

            if (stringList == null) {
                stringList = new ArrayList<>();
            }
            TextUtils.isEmpty(extras.getString("selected"));

            // A missing condition is replaced with a default ConditionDto, so setConditionText and
            // getPrices can read its fields without a null check. This only happens when extras
            // exist.
            mConditionDto = (ConditionDto)extras.getSerializable(CONDITION);
            mFromActivity = extras.getString(FROM_ACTIVITY);
            mProxyUserCode = extras.getString(PROXY_USER_CODE);
            mUserId = extras.getInt(APPROVAL_USER_ID);

            if (mConditionDto == null) {
                mConditionDto = new ConditionDto();
            }
        }

        initToolBar(title);
        initView();

        // Requests prices right away so a route passed in with both ends shows results without any
        // user action.
        getPrices();
    }

    private void initToolBar(String title) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.title)).setText(title);
        } else {
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.app_name));
        }
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(R.drawable.ic_back_ios_blue);
    }

    private void initView() {

        mListView = (ListView) findViewById(R.id.route_list);
        // An empty adapter is installed first so the list exists before any response. The click
        // listeners below read mRouteAdapter when clicked, so they always use whichever adapter
        // the latest response installed.
        mRouteAdapter = new RouteAdapter(this, R.layout.list_item_route, new ArrayList<String>(), new ArrayList<GetPricesResponseDto.Price>(), "");
        mListView.setAdapter(mRouteAdapter);

        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The returned amount is the fare plus the surcharge of the tapped route,
                // formatted by CmnUtil. The text returned is the adapter's entry at the same
                // position.
                double fare_price = mRouteAdapter.getResultList().get(position).fare_price;
                double charge_price = mRouteAdapter.getResultList().get(position).charge_price;

                setResult(CmnUtil.getMoneyFromDouble(fare_price + charge_price), mRouteAdapter.getCurrents().get(position));
            }
        });

        mListView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Builds a step-by-step description from the route segments. Each non-arrival
                // segment adds its station, a blank line, "▽ line direction" and another blank
                // line. An arrival segment adds only its station name. For segments [A departure
                // on line L toward X, B arrival] the text is "A\n\n▽ L X\n\nB".
                ArrayList<GetPricesResponseDto.Routes> routes = mRouteAdapter.getResultList().get(position).routes;
                String text = "";
                for(int i=0; i<routes.size(); i++){
                    if(!routes.get(i).type.equals("arrival")) {
                        // Walking segments get an empty direction, so only the line name follows
                        // the marker.
                        String directionName = (routes.get(i).lineName.equals("徒歩"))?   "" : routes.get(i).directionName;
                        text += routes.get(i).stationName + "\n" + "\n" + "▽ " + routes.get(i).lineName + " " + directionName + "\n" + "\n";
                    }
                    if(routes.get(i).type.equals("arrival")) {
                        text += routes.get(i).stationName;
                    }

                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(RouteActivity.this);
                builder.setTitle(getString(R.string.L10103))
                        .setMessage(text)
                        .setPositiveButton(getString(R.string.L10104), (dialogInterface, i) -> {
                            double fare_price = mRouteAdapter.getResultList().get(position).fare_price;
                            double charge_price = mRouteAdapter.getResultList().get(position).charge_price;

                            setResult(CmnUtil.getMoneyFromDouble(fare_price + charge_price), mRouteAdapter.getCurrents().get(position));
                        })
                        .setNegativeButton(getString(R.string.L10105), (dialogInterface, i) -> {

                        }).show();
                return true;
            }
        });

        // From and to rows show a hint when empty, otherwise the station name. getPrices later
        // reads these TextViews, not mFrom or mTo.
        from = findViewById(R.id.view_route_item_from);
        from.setOnClickListener(this);
        if (TextUtils.isEmpty(mFrom)) {
            ((TextView)from.findViewById(R.id.route_item_value)).setHint(getString(R.string.L10042));
        }else{
            ((TextView)from.findViewById(R.id.route_item_value)).setText(mFrom);
        }

        to = findViewById(R.id.view_route_item_to);
        to.setOnClickListener(this);
        if (TextUtils.isEmpty(mTo)) {
            ((TextView)to.findViewById(R.id.route_item_value)).setHint(getString(R.string.L10044));
        }else{
            ((TextView)to.findViewById(R.id.route_item_value)).setText(mTo);
        }

        addRoute = findViewById(R.id.view_route_item_addition);
        addRoute.setOnClickListener(this);

        // Each via row's value field and delete button carry the row container's id as a tag.
        // onClick uses that tag to know which row was touched and to pass the row id on to the
        // station search.
        via1 = findViewById(R.id.view_route_item_via_1);
        via1.findViewById(R.id.route_via_value).setOnClickListener(this);

        via1.findViewById(R.id.route_via_value).setTag(R.id.view_route_item_via_1);
        via1.findViewById(R.id.button_delete).setTag(R.id.view_route_item_via_1);

        via1.findViewById(R.id.button_delete).setOnClickListener(this);


        via2 = findViewById(R.id.view_route_item_via_2);
        // Rows 2 and 3 start hidden; showVia reveals as many rows as there are incoming via
        // points.
        via2.setVisibility(View.GONE);
        via2.findViewById(R.id.route_via_value).setOnClickListener(this);
        via2.findViewById(R.id.route_via_value).setTag(R.id.view_route_item_via_2);

        via2.findViewById(R.id.button_delete).setTag(R.id.view_route_item_via_2);
        via2.findViewById(R.id.button_delete).setOnClickListener(this);

        via3 = findViewById(R.id.view_route_item_via_3);
        via3.setVisibility(View.GONE);
        via3.findViewById(R.id.route_via_value).setTag(R.id.view_route_item_via_3);

        via3.findViewById(R.id.button_delete).setTag(R.id.view_route_item_via_3);
        via3.findViewById(R.id.route_via_value).setOnClickListener(this);
        via3.findViewById(R.id.button_delete).setOnClickListener(this);


        conditions = findViewById(R.id.view_route_item_conditions);
        conditions.setOnClickListener(this);
        setConditionText();

        showVia();

    }

    /**
     * Shows and fills one, two or three via rows with their delete buttons, in list order. The
     * addition row is hidden only when all three are used. Any other list size leaves the rows as
     * initView set them.
     */
    public void showVia(){
        if(mViaList != null) {

            // 経由地が1つの場合
            if(mViaList.size() == 1){
                via1.setVisibility(View.VISIBLE);

                via1.findViewById(R.id.button_delete).setVisibility(View.VISIBLE);

                via1TextValue = ((TextView) via1.findViewById(R.id.route_via_value));
                via1TextValue.setText(mViaList.get(0));

            // 経由地が2つの場合
            } else if(mViaList.size() == 2) {
                via1.setVisibility(View.VISIBLE);
                via2.setVisibility(View.VISIBLE);

                via1.findViewById(R.id.button_delete).setVisibility(View.VISIBLE);
                via2.findViewById(R.id.button_delete).setVisibility(View.VISIBLE);

                via1TextValue = ((TextView) via1.findViewById(R.id.route_via_value));
                via2TextValue = ((TextView) via2.findViewById(R.id.route_via_value));

                via1TextValue.setText(mViaList.get(0));
                via2TextValue.setText(mViaList.get(1));

                ((TextView) via1.findViewById(R.id.route_via_value)).setText(mViaList.get(0));
                ((TextView) via2.findViewById(R.id.route_via_value)).setText(mViaList.get(1));

            // 経由地が3つの場合
            }else if(mViaList.size() == 3){

                addRoute.setVisibility(View.GONE);

                via1.setVisibility(View.VISIBLE);
                via2.setVisibility(View.VISIBLE);
                via3.setVisibility(View.VISIBLE);

                via1.findViewById(R.id.button_delete).setVisibility(View.VISIBLE);
                via2.findViewById(R.id.button_delete).setVisibility(View.VISIBLE);
                via3.findViewById(R.id.button_delete).setVisibility(View.VISIBLE);

                via1TextValue = ((TextView) via1.findViewById(R.id.route_via_value));
                via2TextValue = ((TextView) via2.findViewById(R.id.route_via_value));
                via3TextValue = ((TextView) via3.findViewById(R.id.route_via_value));

                via1TextValue.setText(mViaList.get(0));
                via2TextValue.setText(mViaList.get(1));
                via3TextValue.setText(mViaList.get(2));
            }
        }
    }

    /**
     * Runs on the main thread, so the list and title can be updated directly. A response with no
     * routes leaves the current adapter and results in place, though stringList is reset to empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetPricesResponseEvent(GetPricesEvent event) {

        stringList = new ArrayList<>();

        if (event.responseDto != null && event.responseDto.routes != null) {

            ArrayList<GetPricesResponseDto.Price> prices = event.responseDto.routes;

            for(int i=0;i<prices.size();i++){
                stringList.add(i, prices.get(i).simpleRoute);
            }

            // A new adapter is built around this response's prices, so click positions index
            // straight into these routes.
            mRouteAdapter = new RouteAdapter(this, R.layout.list_item_route, stringList, event.responseDto.routes, "");
            findViewById(R.id.route_list_title).setVisibility(View.VISIBLE);
            mListView.setAdapter(mRouteAdapter);

        }


    }

    /**
     * Returns the price under "charge_price", the route text under "resultString", and the current
     * condition, so the caller can reuse the condition next time. The screen then finishes with
     * RESULT_OK.
     */
    protected void setResult(String amountOfMoney, String resultString) {
        Intent intent = new Intent();
        intent.putExtra("charge_price", amountOfMoney);
        intent.putExtra("resultString", resultString);

        // restore condition
        intent.putExtra(CONDITION, mConditionDto);

        LogUtil.log().d("resultString:" + resultString);

        setResult(RESULT_OK, intent);
        finish();
    }

    // アイコンを押下したときの挙動
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar back arrow finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        LogUtil.log().i("" + view.getId());

        switch (view.getId()) {

            // The addition row is only active while a via row is hidden. Passing view id 0 means
            // onActivityResult finds no view for it and fills the first hidden via row instead.
            case R.id.view_route_item_addition:
                if (via1.getVisibility() == View.GONE || via2.getVisibility() == View.GONE || via3.getVisibility() == View.GONE) {
                    gotoStationSearchActivity(0, getString(R.string.L00074));
                }
                break;
            case R.id.view_route_item_from:
                // From and to pass their own id, so the picked station is written back into that
                // row.
                gotoStationSearchActivity(view, getString(R.string.L00072));
                break;
            case R.id.view_route_item_to:
                gotoStationSearchActivity(view, getString(R.string.L00073));
                break;
            case R.id.view_route_item_conditions:
                gotoConditionsActivity();
                break;
            case R.id.button_delete:

                // The tag holds the id of the row whose delete button was pressed. Later rows
                // shift up to fill the gap. For example, with A, B and C shown, deleting row 1
                // hides row 3 and leaves B in row 1 and C in row 2.
                if (findViewById((Integer) view.getTag()) == findViewById(R.id.view_route_item_via_1)) {
                    if(via2.getVisibility() == View.VISIBLE && via3.getVisibility() == View.GONE){
                        via2.setVisibility(View.GONE);
                        ((TextView) via1.findViewById(R.id.route_via_value)).setText(via2TextValue.getText());

                    }else if(via3.getVisibility() == View.VISIBLE){
                        via3.setVisibility(View.GONE);

                        ((TextView) via1.findViewById(R.id.route_via_value)).setText(via2TextValue.getText());
                        ((TextView) via2.findViewById(R.id.route_via_value)).setText(via3TextValue.getText());
                    }else{
                        // Row 1 is the only visible row here. Its text is also cleared because
                        // getPrices reads row 1 without checking its visibility, so an empty text
                        // is what keeps it out of the request.
                        findViewById((Integer) view.getTag()).setVisibility(View.GONE);
                        ((TextView) via1.findViewById(R.id.route_via_value)).setText("");
                    }
                }
                else if (findViewById((Integer) view.getTag()) == findViewById(R.id.view_route_item_via_2)) {
                    // Deleting row 2 pulls row 3's text up when row 3 is shown; otherwise row 2 is
                    // simply hidden. Its leftover text is ignored because getPrices checks row 2's
                    // visibility.
                    if(via3.getVisibility() == View.VISIBLE){
                        via3.setVisibility(View.GONE);
                        ((TextView) via2.findViewById(R.id.route_via_value)).setText(via3TextValue.getText());
                    }else{
                        findViewById((Integer) view.getTag()).setVisibility(View.GONE);
                    }
                }
                else {
                    findViewById((Integer) view.getTag()).setVisibility(View.GONE);
                }

                // Every branch above hides exactly one row, so the addition row becomes available
                // again after any delete.
                if(via1.getVisibility() == View.GONE || via2.getVisibility() == View.GONE || via3.getVisibility()== View.GONE){
                    addRoute.setVisibility(View.VISIBLE);
                }
                getPrices();
                break;
            case R.id.route_via_value:
                // The tag is the row container id set in initView. It is parsed back to an int,
                // with 0 as the fallback, so the result returns to that row.
                gotoStationSearchActivity(CmnUtil.parseInt(view.getTag().toString(), 0), getString(R.string.L00074));
                break;
            default:
                break;
        }
    }

    private void gotoStationSearchActivity(View view, String title) {
        gotoStationSearchActivity(view.getId(), title);
    }

    private void gotoStationSearchActivity(int viewId, String title) {

        Intent intent = new Intent(this, StationSearchActivity.class);
        intent.putExtra("viewId", viewId);
        intent.putExtra("title", title);
        startActivityForResult(intent, REQ_CODE_STATION_SEARCH);
    }

    private void gotoConditionsActivity() {
        Intent intent = new Intent(this, ConditionsActivity.class);
        intent.putExtra("conditionDto", mConditionDto);
        startActivityForResult(intent, REQ_CODE_CONDITION);
    }

    /**
     * Cancelled sub-screens change nothing and trigger no new request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        if (RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            case REQ_CODE_STATION_SEARCH:
                String resultString = intent.getExtras().getString("resultString");
                int resutKey = intent.getIntExtra("resultKey", -1);
                LogUtil.log().d("resultString:" + resultString + "; resultKey:" + resutKey);

                // The id sent with the request comes back with the result, so it can be resolved
                // to the row that asked for it. The picked station's key is stored as that row's
                // tag.
                int viewId = intent.getIntExtra("viewId", 0);
                View v = findViewById(viewId);
                if (v != null) {
                    v.setTag(resutKey);
                    if (viewId == R.id.view_route_item_from || viewId == R.id.view_route_item_to) {
                        ((TextView) v.findViewById(R.id.route_item_value)).setText(resultString);
                    } else {
                        ((TextView) v.findViewById(R.id.route_via_value)).setText(resultString);
                    }
                }
                // 経由地の追加の場合、空いている経由地に表示
                else {
                    // A via addition fills the first hidden row, in order 1, 2, 3.
                    if(via1.getVisibility() == View.GONE){
                        via1.setVisibility(View.VISIBLE);
                        via1TextValue = (TextView)via1.findViewById(R.id.route_via_value);
                        via1TextValue.setText(resultString);
                    }else if(via2.getVisibility() == View.GONE){
                        via2.setVisibility(View.VISIBLE);
                        via2TextValue = (TextView)via2.findViewById(R.id.route_via_value);
                        via2TextValue.setText(resultString);
                    }
                    else if(via3.getVisibility() == View.GONE){
                        via3.setVisibility(View.VISIBLE);
                        via3TextValue = (TextView)via3.findViewById(R.id.route_via_value);
                        via3TextValue.setText(resultString);
                    }
                }

                // Once all three via rows are in use, the addition row is hidden.
                if(via1.getVisibility() == View.VISIBLE && via2.getVisibility() == View.VISIBLE && via3.getVisibility() == View.VISIBLE){
                    addRoute.setVisibility(View.GONE);
                }

                getPrices();

                break;
            case REQ_CODE_CONDITION:
                // The edited condition replaces the current one entirely; the label and prices are
                // refreshed from it.
                mConditionDto = (ConditionDto) intent.getExtras().getSerializable("conditionDto");

                setConditionText();
                getPrices();
                break;
        }
    }

    /**
     * Sets the condition's user id according to which screen opened this one. The expense list
     * uses the logged-in user and the proxy expense list uses ProxyExpensesListActivity's proxy
     * id. The application screen uses the logged-in user when the proxy code is empty and
     * otherwise ProxyApplicationListActivity's id. Approval uses the APPROVAL_USER_ID extra, and
     * any other caller uses the logged-in user.
     */
    private void getPrices() {
        ProxyExpensesListActivity pe = new ProxyExpensesListActivity();
        ProxyApplicationListActivity pa = new ProxyApplicationListActivity();

        int e_id = pe.getProxyUserId();
        int a_id = pa.getProxyUserId();

        // 経費精算から遷移の場合
        if(mFromActivity.equals("ExpenseListFragment")){
            mConditionDto.userId = UserInfoUtil.getUserInfo().id;

        }else if(mFromActivity.equals("ProxyExpensesListFragment")){
            mConditionDto.userId = e_id;

        }else if(mFromActivity.equals("ApplicationAddActivity")){
            // ユーザコードが入っていれば代理申請
            if(mProxyUserCode.equals("")){
                mConditionDto.userId = UserInfoUtil.getUserInfo().id;
            }else{
                mConditionDto.userId = a_id;
            }
        }else if(mFromActivity.equals("ApprovalActivity")) {
            mConditionDto.userId = mUserId;
        }else{
            mConditionDto.userId = UserInfoUtil.getUserInfo().id;
        }

        // Joins the non-empty stations in travel order with ':'. For from A, via B and to D the
        // string is "A:B:D". Only from, via2, via3 and to separators are handled so that no ':'
        // trails the last station.
        StringBuilder viaListData = new StringBuilder();

        boolean fromStation = false;
        if (!TextUtils.isEmpty(getText(from.findViewById(R.id.route_item_value)))) {
            viaListData.append(getText(from.findViewById(R.id.route_item_value)))
                    .append(":");
            fromStation = true;
        }

        // 経由地1がセットされていたら
        if (!TextUtils.isEmpty(getText(via1.findViewById(R.id.route_via_value)))) {
            viaListData.append(getText(via1.findViewById(R.id.route_via_value)))
                    .append(":");
        }

        if (!TextUtils.isEmpty(getText(via2.findViewById(R.id.route_via_value))) && via2.getVisibility() == View.VISIBLE) {
            viaListData.append(getText(via2.findViewById(R.id.route_via_value)))
                    .append(":");
        }

        if (!TextUtils.isEmpty(getText(via3.findViewById(R.id.route_via_value))) && via3.getVisibility() == View.VISIBLE) {
            viaListData.append(getText(via3.findViewById(R.id.route_via_value)))
                    .append(":");
        }

        boolean toStation = false;
        if (!TextUtils.isEmpty(getText(to.findViewById(R.id.route_item_value)))) {
            viaListData.append(getText(to.findViewById(R.id.route_item_value)));
            toStation = true;
        }

        // No request is sent unless both ends are set. In that case the list keeps whatever
        // results it showed before.
        if (fromStation && toStation) {

            if (mConditionDto == null) {
                mConditionDto = new ConditionDto();
            }

            mConditionDto.viaList = viaListData.toString();
            useCase.getPrices(mConditionDto);
        }
    }

    /**
     * Works only for views that are TextViews; every caller passes a route_item_value or
     * route_via_value field.
     */
    private String getText(View convertView) {
        return ((TextView) convertView).getText().toString();
    }

    /**
     * Counts the visible via rows and returns true only when two or more are visible.
     */
    private boolean hasOneItem() {
        int cnt = 0;
        if (via1.getVisibility() == View.VISIBLE) {
            cnt++;
        }
        if (via2.getVisibility() == View.VISIBLE) {
            cnt++;
        }
        if (via3.getVisibility() == View.VISIBLE) {
            cnt++;
        }

        if (cnt <= 1) {
            return false;
        }
        return true;
    }

    /**
     * Builds the condition label as the IC-card choice, ", ", then the surcharge kind. For
     * example, icUse false with kind "green" gives the L20101 text, ", " and the green label.
     */
    public void setConditionText() {
        StringBuilder condition = new StringBuilder();

        if (mConditionDto.icUse) {
            condition.append(getString(R.string.L20102));
        } else {
            condition.append(getString(R.string.L20101));
        }
        condition.append(", ");
        switch (mConditionDto.surchargeKind) {
            case "green":
                condition.append(getString(R.string.surcharge_kind_green));
                break;
            case "reserved":
                condition.append(getString(R.string.surcharge_kind_reserved));
                break;
            case "free":
                condition.append(getString(R.string.surcharge_kind_free));
                break;
            // An unrecognised surcharge kind adds nothing, so the label ends with ", ".
            default:
                break;
        }
        ((TextView) conditions.findViewById(R.id.route_item_label)).setText(condition.toString());
    }

    /**
     * Layout that BaseActivity inflates for this screen; every id looked up above must exist in
     * it.
     */
    @Override
    int getLayoutResId() {
        return R.layout.activity_route;
    }
}
