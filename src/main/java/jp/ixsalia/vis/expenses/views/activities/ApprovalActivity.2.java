package jp.ixsalia.vis.expenses.views.activities;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.CodeNameDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.events.ChangeApproveEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalDetailEvent;
import jp.ixsalia.vis.expenses.usecases.ApproveUseCase;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.ProgressDialog;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListApplicationAddAdapter;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Approval detail screen. Its data arrives through EventBus events on the main thread, and picker
 * screens report back through request codes in onActivityResult.
 */
public class ApprovalActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener
{

    private Enums.ApplicationMode mMode;
    private RecyclerView rcvListExpense;
    private GetApprovalCreateResponseDto mDataApproval;
    private int mIdApproval;
    private ApproveUseCase mApproveUseCase;
    private boolean isFromWorkFlow;
    /**
     * An empty string means the screen was not opened with a workflow key; both the proxy lookup
     * and callAPI test for it.
     */
    private String workflow_key = "";
    private ExpensesListApplicationAddAdapter mListExpenseAdapter;
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpense;
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelect;
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected;
    private ArrayList<GetExpenseListResponseDto.Expense> arrayListExpense;
    private int mTemplateFormId;
    /**
     * Null until the detail response provides a value.
     */
    private Integer mMasterBaseDateId = null;
    private int mManagementFormId;
    private boolean apply;
    private String checkApply;
    private int edit_position;

    private int maxExpenseCount = 0;

    private View employeeSelectView;
    private View kamokuSelectView;
    private View hojyoKamokuSelectView;
    private View pullDownSelectView;
    private View codeSearchView;
    private View radioSelectView;
    private View deptSelectView;

    private int ApprovalStateId = 0;
    private String checkStatus = "";
    private boolean edit_flg = false;
    private boolean firstDetailOpen = false;
    private boolean saveFlg;
    private boolean savingFormula;
    private boolean changeHanyouField=false;
    private String ProxyUserCode = "";
    private String ProxyUserName = "";
    /**
     * Stays -1 until a full detail response arrives, and it is passed as is to the expense screen.
     */
    private int mApprovalUserId=-1;
    private boolean resultModifiedFlag = false;
    private boolean mIsExpenseAttach = false;
    private ArrayList<UnselectColor> unselectColorList = new ArrayList<UnselectColor>();
    /**
     * Pairs a view with two background colours, so that a whole group can be repainted at once.
     */
    public static class UnselectColor{
        private View    view;
        private int     normalColor;
        private int     unselectColor;

        private UnselectColor(View view, int normalColor, int unselectColor)
        {
            this.view           = view;
            this.normalColor    = normalColor;
            this.unselectColor  = unselectColor;
        }

        /**
         * Every registered view is repainted in its normal colour. An empty list does nothing.
         */
        public static void toNormal(ArrayList<UnselectColor> colors)
        {
            for(UnselectColor color : colors)
            {
                color.view.setBackgroundColor(color.normalColor);
            }
        }

        /**
         * Every registered view is repainted in its unselect colour.
         */
        public static void toUnselect(ArrayList<UnselectColor> colors)
        {
            for(UnselectColor color : colors)
            {
                color.view.setBackgroundColor(color.unselectColor);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        String resultString;
        String resultKey;
        String resultCode_temp;
        CodeNameDto codeEtc;

        // Cancelled or failed pickers change nothing. This also means data is non-null in every
        // case below.
        if (Activity.RESULT_OK != resultCode)
        {
            return;
        }

        ArrayList<String> array = new ArrayList<>();

        switch (requestCode)
        {
            case 106: // 社員選択

                resultString = data.getExtras().getString("resultString");
                resultKey = data.getStringExtra("resultKey");
                resultCode_temp = data.getStringExtra("resultCode");
                codeEtc = new CodeNameDto();
                // The code comes from the "resultCode" extra here, while cases 101 and 102 take it
                // from "resultKey".
                codeEtc.code = resultCode_temp;
                codeEtc.name = resultString;
                LogUtil.log().d("resultString:" + resultString + "; resultKey:" + resultKey);

                if (employeeSelectView != null) {
                    TextView value_employee = employeeSelectView.findViewById(R.id.app_item_value);
                    value_employee.setText(resultString);

                    if (employeeSelectView.getTag() != null
                            && employeeSelectView.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {

                        GetApprovalCreateResponseDto.FormFields itemFD = (GetApprovalCreateResponseDto.FormFields) employeeSelectView.getTag();
                        // Code/name picks are stored as CodeNameDto JSON. Pull-down and radio
                        // picks store the plain string.
                        itemFD.bodyItem.value = new Gson().toJson(codeEtc);

                    }
                }
                // The holder view is cleared so that a later result cannot write into this field
                // again. A result that arrives with no holder only logs.
                employeeSelectView = null;

                break;

            case 107:  // 勘定科目コード選択

                resultString = data.getExtras().getString("resultString");
                resultCode_temp = data.getStringExtra("resultCode");
                codeEtc = new CodeNameDto();
                codeEtc.code = resultCode_temp;
                codeEtc.name = resultString;
                LogUtil.log().d("resultString:" + resultString + "; resultKey:" + resultCode_temp);

                if (kamokuSelectView != null) {
                    TextView value_kamoku = kamokuSelectView.findViewById(R.id.app_item_value);
                    value_kamoku.setText(resultString);

                    if (kamokuSelectView.getTag() != null
                            && kamokuSelectView.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {

                        GetApprovalCreateResponseDto.FormFields itemFD = (GetApprovalCreateResponseDto.FormFields) kamokuSelectView.getTag();
                        itemFD.bodyItem.value = new Gson().toJson(codeEtc);
                    }
                }

                kamokuSelectView = null;
                break;

            case 108:
                resultString = data.getExtras().getString("resultString");
                resultCode_temp = data.getStringExtra("resultCode");
                resultKey = data.getStringExtra("resultKey");
                codeEtc = new CodeNameDto();
                codeEtc.code = resultCode_temp;
                codeEtc.name = resultString;
                LogUtil.log().d("resultString:" + resultString + "; resultKey:" + resultKey);

                if (hojyoKamokuSelectView != null) {
                    TextView value_kamoku = hojyoKamokuSelectView.findViewById(R.id.app_item_value);
                    value_kamoku.setText(resultString);

                    if (hojyoKamokuSelectView.getTag() != null
                            && hojyoKamokuSelectView.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {

                        GetApprovalCreateResponseDto.FormFields itemFD = (GetApprovalCreateResponseDto.FormFields) hojyoKamokuSelectView.getTag();
                        itemFD.bodyItem.value = new Gson().toJson(codeEtc);
                    }
                }
                hojyoKamokuSelectView = null;
                break;

            case 102:
                resultString = data.getExtras().getString("resultString");
                resultKey = data.getExtras().getString("resultKey");
                codeEtc = new CodeNameDto();
                codeEtc.code = resultKey;
                codeEtc.name = resultString;
                LogUtil.log().d("resultString:" + resultString + "; resultKey:" + resultKey);

                if (codeSearchView != null) {
                    TextView value_code = codeSearchView.findViewById(R.id.app_item_value);
                    value_code.setText(resultString);

                    if (codeSearchView.getTag() != null
                            && codeSearchView.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {

                        GetApprovalCreateResponseDto.FormFields itemFD = (GetApprovalCreateResponseDto.FormFields) codeSearchView.getTag();
                        // Only the JSON conversion is guarded here. A failure leaves the old value
                        // in bodyItem but still shows the new text.
                        try {
                            itemFD.bodyItem.value = new Gson().toJson(codeEtc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Unlike the other pickers, this one keeps codeSearchView set, marks a field as
                // changed and asks the server to recalculate with the current form data.
                changeHanyouField = true;

                callAPICalc(mDataApproval);
                break;

            case 111: //プルダウン選択

                resultString = data.getExtras().getString("resultString");
                LogUtil.log().d("resultString:" + resultString);

                if (pullDownSelectView != null) {
                    TextView value_kamoku = pullDownSelectView.findViewById(R.id.app_item_value);
                    value_kamoku.setText(resultString);

                    if (pullDownSelectView.getTag() != null
                            && pullDownSelectView.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {

                        GetApprovalCreateResponseDto.FormFields itemFD = (GetApprovalCreateResponseDto.FormFields) pullDownSelectView.getTag();
                        itemFD.bodyItem.value = resultString;
                    }
                }

                pullDownSelectView = null;
                break;

            case 101: // 部門コード選択

                resultString = data.getExtras().getString("resultString");
                resultKey = data.getStringExtra("resultKey");
                codeEtc = new CodeNameDto();
                codeEtc.code = resultKey;
                codeEtc.name = resultString;
                LogUtil.log().d("resultString:" + resultString + "; resultKey:" + resultKey);

                if (deptSelectView != null) {
                    TextView value_dept = deptSelectView.findViewById(R.id.app_item_value);
                    value_dept.setText(resultString);

                    if (deptSelectView.getTag() != null
                            && deptSelectView.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {

                        GetApprovalCreateResponseDto.FormFields itemFD = (GetApprovalCreateResponseDto.FormFields) deptSelectView.getTag();
                        itemFD.bodyItem.value = new Gson().toJson(codeEtc);
                    }
                }

                deptSelectView = null;
                break;

            case 109: //ラジオ選択

                resultString = data.getExtras().getString("resultString");
                LogUtil.log().d("resultString:" + resultString);

                if (radioSelectView != null) {
                    TextView value_kamoku = radioSelectView.findViewById(R.id.app_item_value);
                    value_kamoku.setText(resultString);

                    if (radioSelectView.getTag() != null
                            && radioSelectView.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {

                        GetApprovalCreateResponseDto.FormFields itemFD = (GetApprovalCreateResponseDto.FormFields) radioSelectView.getTag();
                        itemFD.bodyItem.value = resultString;
                    }
                }

                radioSelectView = null;
                break;

            case 1997: // 経費選択
                ArrayList<Integer> selectedIds = data.getIntegerArrayListExtra("listEnpense");
                // An empty result leaves the previous selection and the date field as they were.
                if (selectedIds.size() > 0) {
                    mListExpenseSelected.clear();
                    // 上限件数を超える選択は反映しない
                    if (selectedIds.size() <= maxExpenseCount) {
                        for (int i = 0; i < selectedIds.size(); i++) {
                            for (int k = 0; k < mListExpense.size(); k++) {
                                // Ids with no match in mListExpense are skipped. The selection
                                // keeps the order of selectedIds, not the order of mListExpense.
                                if (mListExpense.get(k).id == selectedIds.get(i).intValue()) {
                                    mListExpenseSelected.add(mListExpense.get(k));
                                    break;
                                }
                            }
                        }
                    }
                    mListExpenseAdapter.setListData(mListExpenseSelected);
                    setDateToForm();
                }
                break;
            case 105: // 経費編集
                if(resultCode == Activity.RESULT_OK) {

                    resultModifiedFlag= data.getBooleanExtra("resultModifiedFlag",false);
                    // The list is rebuilt only when the screen is in edit mode and the editor
                    // reports a change. Otherwise the result is ignored.
                    if (edit_flg && resultModifiedFlag) {
                        // savingFormula is true only while the list is being rebuilt, and is reset
                        // before setDateToForm runs.
                        savingFormula = true;

                        // Both defaults are read before the item is removed, and edit_position
                        // must still be a valid index in both mListExpenseSelected and the
                        // adapter's list.
                        int id = mListExpenseSelected.get(edit_position).id;
                        double money = mListExpenseSelected.get(edit_position).paymentAmount;
                        GetExpenseListResponseDto.Expense expenseTmp = mListExpenseAdapter.getListData().get(edit_position);
                        ArrayList<GetExpenseListResponseDto.Expense> expenseAdapterTmp = new ArrayList<>();
                        expenseAdapterTmp.add(expenseTmp);
                        // removeAll drops every element equal to expenseTmp. After the next line,
                        // mListExpenseSelected and the adapter share one list, so later inserts
                        // change what the adapter shows.
                        mListExpenseAdapter.getListData().removeAll(expenseAdapterTmp);
                        mListExpenseAdapter.notifyDataSetChanged();
                        mListExpenseSelected = mListExpenseAdapter.getListData();
                        expenseTmp.id = data.getIntExtra("ex_id", id);
                        expenseTmp.paymentDate = data.getStringExtra("ex_paymentDate");
                        expenseTmp.expenseType = data.getStringExtra("ex_expenseType");
                        // ex_expenseType must be present, or equals throws. Only "normal" takes
                        // its subject from ex_subject; every other type shows ex_displayRoute
                        // instead.
                        if (expenseTmp.expenseType.equals("normal")) {
                            expenseTmp.subject = data.getStringExtra("ex_subject");
                        } else {
                            expenseTmp.subject = data.getStringExtra("ex_displayRoute");
                        }
                        expenseTmp.paymentAmount = data.getDoubleExtra("ex_paymentAmount", money);
                        expenseTmp.originalSaveName = data.getStringExtra("ex_originalSaveName");
                        expenseTmp.taxableTypeName = data.getStringExtra("ex_taxableTypeName");
                        // 支払日順になるよう再挿入する
                        String date1 = expenseTmp.paymentDate;
                        // Slashes are stripped and the rest is parsed as an int. This orders
                        // correctly only when every paymentDate has the same zero-padded,
                        // year-first layout. A null or non-numeric date throws here.
                        int dateint1 = Integer.parseInt(date1.replace("/", ""));
                        if (mListExpenseSelected.size() != 0) {
                            for (int j = 0; j < mListExpenseSelected.size(); j++) {
                                String date2 = mListExpenseSelected.get(j).paymentDate;
                                int dateint2 = Integer.parseInt(date2.replace("/", ""));
                                // The edited item goes before the first strictly later date, so it
                                // lands after any items with an equal date. If no later date
                                // exists, it is appended.
                                if (dateint2 > dateint1) {
                                    mListExpenseSelected.add(j, expenseTmp);
                                    break;
                                }
                                if (mListExpenseSelected.size() - 1 == j) {
                                    mListExpenseSelected.add(expenseTmp);
                                    break;
                                }
                            }
                        } else {
                            mListExpenseSelected.add(expenseTmp);
                        }

                        mListExpenseAdapter.apply = false;
                        mListExpenseAdapter.setListData(mListExpenseSelected);
                        mDataApproval.templateFormId = mTemplateFormId;
                        // templateFormId is set again before the expenses are rebuilt, so the save
                        // request carries the form's template.
                        mDataApproval.expenses = addItemListExpense();
                        savingFormula = false;
                        setDateToForm();

                        callAPISaveWithCalc(mDataApproval);

                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mNetworkProgressDialog = ProgressDialog.newInstance(getString(R.string.title_approve_loading));
                    }
                }


                break;
            default:
                break;
        }
    }

    /**
     * createNew must run first, because the adapter is built with mListExpense. A missing extras
     * bundle leaves id 0, a null mode and empty proxy values.
     */
    private void bindData()
    {
        settingRecyclerViewlistExpense();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            mIdApproval = bundle.getInt("approvalId", 0);
            mMode = fromOrdinal(Enums.ApplicationMode.class, bundle.getInt("mode", Enums.ApplicationMode.appModeAdd.getValue()));
            ApprovalStateId = bundle.getInt("ApprovalStateId", 0);
            checkStatus = bundle.getString("status", "");
            isFromWorkFlow = bundle.getBoolean("fromWorkflow");

            // The proxy code is read from "proxyUserCode" when a workflow key is present,
            // otherwise from "ProxyUserId".
            workflow_key = bundle.getString("workflow_key", "");
            if(!workflow_key.equals("")){
                ProxyUserCode = bundle.getString("proxyUserCode","");
            }else{
                ProxyUserCode = bundle.getString("ProxyUserId","");
            }
            ProxyUserName = bundle.getString("ProxyUserName","");
        }
        initToolBar("");
        findViewById(R.id.request_footer_button_approvalall).setOnClickListener(this);
        findViewById(R.id.request_footer_button_denialall).setOnClickListener(this);
        findViewById(R.id.request_footer_button_remand).setOnClickListener(this);
        findViewById(R.id.request_footer_button_takeback).setOnClickListener(this);

    }

    private void initToolBar(String title) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        TextView titleTextView = findViewById(R.id.title);
        titleTextView.setText(getString(R.string.application_add_title));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
    }

    /**
     * A workflow key takes priority. A workflow launch without a key uses the pending-approval
     * call, and every other launch loads by approval id only.
     */
    private void callAPI()
    {
        if (isFromWorkFlow && !workflow_key.equals("")) {
            mApproveUseCase.getApprovalDetailWorkflow(workflow_key, mIdApproval, ProxyUserCode);
        } else if (isFromWorkFlow) {
            mApproveUseCase.getFormPendingApproval(mIdApproval, ProxyUserCode);
        } else {
            mApproveUseCase.getFormApproval(mIdApproval);
        }
    }
    private void createNew()
    {
        mApproveUseCase = new ApproveUseCase();
        mDataApproval = new GetApprovalCreateResponseDto();
        mListExpense = new ArrayList<>();
        mListExpenseSelect = new ArrayList<>();
        mListExpenseSelected = new ArrayList<>();
        arrayListExpense = new ArrayList<>();
        apply = false;
        checkApply = "";
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApprovalDetailEvent(GetApprovalDetailEvent event) {
        if (event.responseDto == null) {
            return;
        }
        // saveFlg takes up exactly one response. A reply to a save only refreshes rowVersion, and
        // the next reply is treated as a full load again.
        if (!saveFlg) {
            // These values are copied only on a full load, not on a save reply.
            maxExpenseCount = event.responseDto.maxExpenseCount;

            mDataApproval = event.responseDto;
            mTemplateFormId = event.responseDto.templateFormId;
            mMasterBaseDateId = event.responseDto.masterBaseDateId;
            mManagementFormId = event.responseDto.managementFormId;
            mIsExpenseAttach = event.responseDto.isExpenseAttach;
            mApprovalUserId = event.responseDto.userId;
            // The available actions are applied before the detail is drawn. Unselect colours are
            // applied afterwards, so they cover the views that showDetailApproval registers.
            setMode(mDataApproval.availableActions);

            showDetailApproval(mDataApproval);

            UnselectColor.toUnselect(unselectColorList);
            TextView titleTextView = findViewById(R.id.title);
            titleTextView.setText(event.responseDto.title);
            showEditApplication(mDataApproval);

            checkItemFieldCreate();

        } else {
            // 保存後の応答では行バージョンのみ更新する
            mDataApproval.rowVersion = event.responseDto.rowVersion;
            saveFlg = false;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void actionApproval(ChangeApproveEvent event) {
        try {
            // Success shows the message and closes the screen. Any other status shows it and stays
            // open. Any exception, including a null response, is printed and the screen stays
            // open.
            if (event.responseDto.status.equals("success")) {
                ToastUtil.showToast(this, event.responseDto.message);
                finish();
            } else {
                ToastUtil.showToast(this, event.responseDto.message);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar back arrow closes the screen without saving.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    // 日付項目の値を空にする

    private void clearDateFromForm() {

        LinearLayout container = findViewById(R.id.appDetailItemContainer);
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View button = container.getChildAt(i);
            Object tag = button.getTag();

            if (tag != null && tag instanceof GetApprovalCreateResponseDto.FormFields) {
                GetApprovalCreateResponseDto.FormFields itemFD = (GetApprovalCreateResponseDto.FormFields) tag;

                // Only the first field with kind 0 and reserveId 2017 is cleared. The loop stops
                // there.
                if(itemFD.kind == 0 && (itemFD.reserveId == 2017)){
                    AppCompatTextView value_date = button.findViewById(R.id.app_item_value);
                    value_date.setText("");
                    break;
                }
            }
        }
    }

    // 先頭の選択経費の支払日を日付項目に設定し、経費コンテナを非表示にする

    private void setDateToForm() {
        FrameLayout container_expense = findViewById(R.id.expenseInAppContainer);
        LinearLayout container = findViewById(R.id.appDetailItemContainer);
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View button = container.getChildAt(i);
            Object tag = button.getTag();

            if (tag != null && tag instanceof GetApprovalCreateResponseDto.FormFields) {
                GetApprovalCreateResponseDto.FormFields itemFD = (GetApprovalCreateResponseDto.FormFields) tag;

                // The same first-match rule as clearDateFromForm, so both methods touch the same
                // field.
                if (itemFD.kind == 0 && (itemFD.reserveId == 2017)) {
                    AppCompatTextView value_date = button.findViewById(R.id.app_item_value);
                    // An empty selection leaves the date text unchanged. The expense container is
                    // hidden either way.
                    if(mListExpenseSelected.size()>0)
                        value_date.setText(mListExpenseSelected.get(0).paymentDate);
                    break;
                }
            }
        }

        container_expense.setVisibility(View.GONE);

    }

    private void settingRecyclerViewlistExpense() {
        rcvListExpense = findViewById(R.id.rcvListExpenses);
        mListExpenseAdapter = new ExpensesListApplicationAddAdapter(this,mListExpense);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvListExpense.setLayoutManager(linearLayoutManager);
        rcvListExpense.setAdapter(mListExpenseAdapter);
        mListExpenseAdapter.setOnItemClickListener(onApplicationItemExpenseListener);
    }

    /**
     * Opens the expense in edit mode only while edit_flg is set. Request code 105 brings the
     * result back to the edit branch of onActivityResult.
     */
    private void gotoExpenseAddActivity(GetExpenseListResponseDto.Expense item) {

        Intent intent = new Intent(this, ExpenseAddActivity.class);
        intent.putExtra("from", "ApprovalActivity");
        if (edit_flg) {
            intent.putExtra("mode", Enums.ExpenseMode.expenseModeEdit.getValue());
            intent.putExtra("approvalEdit", true);
            intent.putExtra("applicationId", mDataApproval.id);
            // The applicant's employee code comes from the form body, which must already be
            // loaded.
            intent.putExtra("registerUserCode", getEmployeeCode(mDataApproval.body));

            firstDetailOpen = false;
        } else {
            intent.putExtra("mode", Enums.ExpenseMode.expenseModeDisplay.getValue());
        }
        intent.putExtra("expenseId", item.id);
        intent.putExtra("expenseType", item.expenseType);
        intent.putExtra("managementFormId", mManagementFormId);
        intent.putExtra("approvalUserId", mApprovalUserId);
        startActivityForResult(intent, 105);

    }
}
