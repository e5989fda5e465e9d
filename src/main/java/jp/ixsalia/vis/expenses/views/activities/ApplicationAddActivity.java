package jp.ixsalia.vis.expenses.views.activities;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateRequestFirstDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationSaveRequestDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalRouteResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.usecases.ApplicationUseCase;
import jp.ixsalia.vis.expenses.usecases.ExpensesListUseCase;
import jp.ixsalia.vis.expenses.utils.ProgressDialog;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListApplicationAddAdapter;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListDialogAdapter;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

public class ApplicationAddActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener{
    public int positionListExpenses;
    private static final String APPROVE_ROTE_ERROR = " \u627f\u8a8d\u30eb\u30fc\u30c8\u304c\u3042\u308a\u307e\u305b\u3093\u3002";
    private static final int REQ_CODE_CODE_SEARCH = 102;
    private static final int REQ_CODE_DEPT_SELECT = 101;
    private static final int REQ_CODE_POSITION_SELECT = 104;
    private static final int REQ_CODE_ALLOWANCE_SELECT = 103;
    private static final int REQ_CODE_EXPENSES_ADD = 105;

    private static final int REQ_CODE_EMPLOYEE_SELECT = 106;
    private static final int REQ_CODE_KAMOKU_SELECT = 107;
    private static final int REQ_CODE_HOJYO_KAMOKU_SELECT = 108;
    private static final int REQ_CODE_RADIO_SELECT = 109;
    private static final int REQ_CODE_ATTACHMENT_SELECT = 110;
    private static final int REQ_CODE_PULLDOWN_SELECT = 111;
    private static final int REQ_CODE_ATTACHMENT_DELETE = 112;
    private static final int REQ_CODE_CAMERA = 113;

    private static final int REQ_CODE_EXPENSE_SELECT = 1997;
    private static final int REQ_CODE_DATE_SUBMITTED = 2001;
    private static final int REQ_CODE_NAME_USER_PAID_FIELDS = 2002;
    private static final int RESEVER_2002 = 2002;
    private static final int REQ_CODE_TERM_BEGINS_FIELDS = 2015;
    private static final int REQ_CODE_TERM_ENDS_FIELDS = 2016;

    private static final int REQ_CODE_PAID_AMOUNT_FIELDS = 2020;
    private static final int REQ_CODE_EXPECTED_AMOUNT_FIELDS = 2021;
    private static final int REQ_CODE_AMOUNT_AFTER_TEMPORARY_PAYMENT_FIELDS = 2022;
    private static final int REQ_CODE_TOTAL_AMOUNT_FIELDS = 2010;
    private static final int REQ_CODE_TOTAL_AMOUNT_FIELDS_TAX10 = 2024;
    private static final int REQ_CODE_TOTAL_AMOUNT_FIELDS_RELIEF8 = 2025;
    private static final int REQ_CODE_TOTAL_AMOUNT_FIELDS_Nontaxable = 2026;
    private static final int REQ_CODE_TOTAL_AMOUNT_FIELDS_UNTAXABLE = 2027;
    private static final int REQ_CODE_TOTAL_AMOUNT_FIELDS_TAX8 = 2028;
    private static final int REQ_CODE_CASHLESSREBATE_FIELDS = 2038;

    private static final int REQ_CODE_DATE_ZI_FIELDS = 2044;
    private static final int REQ_CODE_DATE_ITARU_FIELDS = 2045;
    private static final int REQ_CODE_TOTAL_TEATE_FIELDS = 2046;

    private static final int REQ_CODE_ALLOWANCE_FIELDS = 2014;
    private static final int REQ_CODE_POSITION_FIELDS = 2013;
    private static final int REQ_CODE_BUSINESS_ALLOWANCE_FIELDS = 2043;
    private Map<View, TextWatcher> textChangedListenerMap = new HashMap<>();
    private Map<View, TextWatcher> numberChangedListenerMap = new HashMap<>();
    private boolean checkCreateField = false;
    private boolean checkFromScreenExpense = true;
    private boolean mCheckItemField = false;
    private boolean isCheckSaveApply = false;
    private String DateTime = "";
    private ApplicationUseCase mUseCase;
    private ExpensesListUseCase expensesListUseCase;
    private TextView mCounter;
    private TextView mMaxCounter;
    private TextView tvDateTimeZi;
    private TextView tvDateTimeItaru;
    private EditText tvSyuttyoNissu;
    private EditText tvTeateGoukei;
    private GetApplicationResponseDto mDetailDto;
    private GetApplicationResponseDto mDetailRegisterAdvance;
    private GetApplicationResponseDto mFormCalcDto;
    private Enums.ApplicationMode mMode;
    private int mTempId = -1;
    private int mId;
    private int mApplicationFormId = -1;
    private int mManagementFormId;
    private List<GetExpenseListResponseDto.Expense> mExpenses;
    private int mPreliminaryId;
    private String mTitle;
    private InputMethodManager inputMethodManager;

    private boolean fromWorkflow = false;
    private String workflow_key = "";
    public static AlertDialog showDialogExpenses;
    private View deptSelectView;

    private RelativeLayout rootApplication;
    private TextView mTvDateSubmit;
    private TextView mTvTermBegins;
    private TextView mTvTermEnds;
    private GetApplicationResponseDto.FormField fieldDateSubmit;
    private GetApplicationResponseDto.FormField fieldTermBegins;
    private GetApplicationResponseDto.FormField fieldTermEnds;
    private EditText edtTotalAmount;
    private EditText edtTotalAmount2023;
    private EditText edtTotalAmountTax10;
    private EditText edtTotalAmountRelief8;
    private EditText edtTotalAmountNonTaxable;
    private EditText edtTotalAmountUnTaxable;
    private EditText edtTotalAmountTax8;
    private EditText edtAmount;
    private EditText edtCashlessRebate;
    private EditText edtNameUserPaid;
    private EditText edtAfterTemporayPayment = null;
    private EditText edtPaidAmount = null;
    private EditText edtExpectedAmount = null;
    private EditText editAllowance;
    private View hojyoKamokuSelectView;
    private View kamokuSelectView;
    private View radioSelectView;
    private RecyclerView rcvListExpense;
    private RelativeLayout mExpenseInAppBtnAdd;
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpense = new ArrayList<>();
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelect = new ArrayList<>();
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected = new ArrayList<>();
    private ArrayList<Integer> listIDExpenseSelected;
    private long[] addExpense;
    private int maxExpenseCount=0;
    private boolean apply = false;
    private boolean takeback = false;
    private ExpensesListApplicationAddAdapter mListExpenseAdapter;
    private String mPositionFixed = "";
    private String mNameUserFixed = "";
    private String mDateCreateFixed = "";
    private String mNumberCreateFixed = "";
    private String mNameProUser = "";
    private boolean changeHanyouField = false;
    private ArrayList<String> mListAvailableAction = new ArrayList<>();
    private ExpensesListDialogAdapter dialogAdapter;
    private ArrayList<GetApprovalRouteResponseDto.ApprovalRoute> approvalList;

    private AttachmentListAdapter attachmentListAdapter=null;

    // 添付ファイル
    private View attachmentFileView;
    private TextView attachmentTextView;
    private Uri picCameraUri;
    private View employeeSelectView;
    private View codeSearchView;
    private View PositionView;
    private View AllowanceView;
    private View pullDownSelectView;

    private int attachmentFilePosition = 0;
    private boolean isRegisterAdvance;
    private boolean isRegisterTemp;

    private boolean isButtonRequest = false;
    private boolean isButtonSave = false;
    private boolean firstDetailOpen = false;
    private boolean changeTextField = false;
    private boolean callCreateApi = false;
    private boolean callCreateExAdd = false;
    private boolean callCreateDialog = false;
    private boolean dispatchTouchEvent = false;
    private boolean exAddFlag = false;

    private boolean dialogFlag = false;

    private long editingExpenseId = 0;
    private boolean editExpense = false;
    private String resultCodeMaster;
    private String resultCodeString;
    private String tempRowVersion;
    private BaseFragment mFragment = null;
    private GetApplicationCreateResponseDto createResponseDto = new GetApplicationCreateResponseDto();
    private GetApplicationSaveRequestDto saveRequestDto = new GetApplicationSaveRequestDto();
    public ArrayList<GetExpenseListResponseDto.Expense> arrayListExpense = new ArrayList<GetExpenseListResponseDto.Expense>();
    Set<String> formulaList = null;
    private ArrayList<AttachmentFileDto> fileNames = new ArrayList<AttachmentFileDto>();
    private ArrayList<String> fieldFormula = new ArrayList<String>();

    private ArrayList<String> reserveFormula = new ArrayList<String>();

    private boolean FormulaFlg = false;
    private ArrayList<View> statusApproval= new ArrayList<View>() ;
    private int viewId = -1;
    private String ProxyUserCode = "";
    private boolean savingFormula = false;
    private String checkApply = "";
    private String mFrom = "";
    int maxFileNum = 5;
    private HashMap<Integer, ArrayList> kindViewMap = new HashMap<>();
    private boolean isSaveTemp = false;
    private int addExpenseType = -1;

    // Results of the attachment detail screen are handled as an attachment deletion
    ActivityResultLauncher<Intent> attachmentDetailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            ApplicationAddActivity.this.onActivityResult(REQ_CODE_ATTACHMENT_DELETE, result.getResultCode(), result.getData());
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNetworkProgressDialog = ProgressDialog.newInstance("");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        rootApplication = findViewById(R.id.rootApplication);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if(bundle.getStringArrayList("availableAction") == null) {
                mListAvailableAction = new ArrayList<String>(Arrays.asList("Application"));
            } else {
                mListAvailableAction = bundle.getStringArrayList("availableAction");
            }
            mApplicationFormId = bundle.getInt("applicationFormId", -1);
            mManagementFormId = bundle.getInt("managementFormId",1);
            mMode = fromOrdinal(Enums.ApplicationMode.class, bundle.getInt("mode",
                    Enums.ApplicationMode.appModeAdd.getValue()));
            mTitle = bundle.getString("title");
            Serializable bundledExpense = bundle.getSerializable("expense");
            if (!CollectionUtils.isEmpty((Collection<?>) bundledExpense)) {
                if (!((ArrayList<GetExpenseListResponseDto.Expense>) bundledExpense).contains(null)) {
                    mExpenses = new ArrayList<>((Collection<GetExpenseListResponseDto.Expense>) bundledExpense);
                }
            }
            isRegisterAdvance = false;
            isRegisterTemp = bundle.getBoolean("isRegisterTemp");
            fromWorkflow = bundle.getBoolean("fromWorkflow");
            workflow_key = bundle.getString("workflow_key");
            ProxyUserCode = bundle.getString("proxyUserCode","");
            mFrom = bundle.getString("from", "");
            if (isRegisterTemp) {
                mPreliminaryId = bundle.getInt("applicationId",0);
            } else {
                mId = bundle.getInt("applicationId",0);
            }
        }
        mUseCase = new ApplicationUseCase();

        initToolBar(mTitle);
        settingRecyclerViewlistExpense();

        if (mMode.equals(Enums.ApplicationMode.appModeAdd)) {
            GetApplicationCreateRequestFirstDto params = new GetApplicationCreateRequestFirstDto();
            params.managementFormId = mManagementFormId;
            params.expenses = new int[1];
            if (mExpenses != null) {
                params.expenses = new int[mExpenses.size()];
                int index = 0;
                for (GetExpenseListResponseDto.Expense expense : mExpenses) {
                    if (expense != null) {
                        params.expenses[index] = expense.id;
                    }
                    index++;
                }
            }
            if (isRegisterAdvance) {    //仮払申請
                mUseCase.getApplicationDetail(mId, ProxyUserCode);
            }
            if (isRegisterTemp) {   //保留申請
                params.preliminaryId = mPreliminaryId;
            }
            params.proxyUserCode = ProxyUserCode;
            getApplicationFirstDetail(params);
        } else if (mMode.equals(Enums.ApplicationMode.appModeEdit) || mMode.equals(Enums.ApplicationMode.appModeDisplay)) {
            firstDetailOpen = true;
            if (fromWorkflow && workflow_key != null) {
                getApplicationDetailWorkflow(workflow_key, mId, ProxyUserCode);
            } else {
                getApplicationDetail(mId, ProxyUserCode);
            }
        }
        callExpenseListAPI();
    }

    private void callExpenseListAPI() {
        expensesListUseCase = new ExpensesListUseCase();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(1));
        params.put("pageSize", String.valueOf(2000));
        params.put("searchType", "untreated");
        params.put("proxyUserCode", ProxyUserCode);
        expensesListUseCase.getExpenseList(params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchTouchEvent) {
            dispatchTouchEvent = false;
            inputMethodManager.hideSoftInputFromWindow(rootApplication.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            rootApplication.requestFocus();
            findViewById(R.id.request_footer_group_request).setVisibility(View.VISIBLE);
        }

        return super.dispatchTouchEvent(ev);
    }

    public void settingRecyclerViewlistExpense() {
        rcvListExpense = findViewById(R.id.rcvListExpenses);
        mListExpenseAdapter = new ExpensesListApplicationAddAdapter(ApplicationAddActivity.this, mListExpense);
        mListExpenseAdapter.apply = apply;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvListExpense.setLayoutManager(layoutManager);
        rcvListExpense.setAdapter(mListExpenseAdapter);
        mListExpenseAdapter.setOnItemClickListener(onApplicationItemExpenseListener);
    }

    private ExpensesListApplicationAddAdapter.OnItemClickListener onApplicationItemExpenseListener = new ExpensesListApplicationAddAdapter.OnItemClickListener() {
        @Override
        public void onClickRemoveItem(int position) {
            int posi = position;

            GetExpenseListResponseDto.Expense expense = mListExpenseAdapter.getListData().get(posi);
            arrayListExpense.add(expense);

            mListExpenseAdapter.getListData().removeAll(arrayListExpense);
            mListExpenseAdapter.notifyDataSetChanged();

            mListExpenseSelected = mListExpenseAdapter.getListData();
            mCounter.setText(String.valueOf(mListExpenseSelected.size()));

            if (mListExpenseSelected.size() < maxExpenseCount) {
                mExpenseInAppBtnAdd = findViewById(R.id.expenseInAppBtnAdd);
                mExpenseInAppBtnAdd.setVisibility(View.VISIBLE);
                mExpenseInAppBtnAdd.setOnClickListener(addView -> {
                    showAddDialog();
                });
            }

            mDetailDto.expenses = addItemListExpense();
            callCreateApi = true;
            callCreateExAdd = true;
            callAPICreate(mDetailDto);
            setValueTotalAmountToForm();
            setNameUserPaidToForm();
            setDatetoTermBeginEnd(2);
            setPaymentDate();
            findViewById(R.id.flick_button_application_remove).setVisibility(View.VISIBLE);
        }

        @Override
        public void onItemClick(int position) {
            GetExpenseListResponseDto.Expense expense = mListExpenseAdapter.getListData().get(position);
            gotoExpenseAddActivity(expense);
        }

        @Override
        public void onChecked(boolean isChecked, ArrayList listSelected) {

        }
    };
    private ExpensesListDialogAdapter.OnItemClickListener onApplicationItemSelectListener = new ExpensesListDialogAdapter.OnItemClickListener() {
        @Override
        public void onChecked(boolean isChecked, ArrayList listSelected) {
            if (isChecked) {
                mListExpense.clear();
                for (int i = 0; i < listSelected.size(); i++) {
                    mListExpense.add((GetExpenseListResponseDto.Expense) listSelected.get(i));
                }
            } else {
                mListExpense.clear();
            }
        }
    };

    private void initToolBar(String mTitle) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (TextUtils.isEmpty(mTitle)) {
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.application_add_title));
        } else {
            ((TextView) findViewById(R.id.title)).setText(mTitle);
        }

        toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
    }

    // Looks up a view of the given kind by reserve id, or by field id when the reserve id is 0
    public KindView getKindView(int currentKind , int reserveId , int currentField) {
        ArrayList arrayList = kindViewMap.get(currentKind);
        if (arrayList == null) {
            return null;
        }
        if (reserveId == 0) {
            for (int i = 0 ; i < arrayList.size() ; i++) {
                KindView kindView = (KindView) arrayList.get(i);
                if (kindView.field.reserveId == 0 && kindView.field.id ==currentField) {
                    return kindView;
                }
            }
        } else {
            for (int i = 0; i < arrayList.size(); i++) {
                KindView kindView = (KindView) arrayList.get(i);
                if (kindView.field.reserveId == reserveId) {
                    return kindView;
                }
            }
        }
        return null;
    }

    public class KindView {
        private int kind;
        private View view;
        public GetApplicationResponseDto.NameAndAmount nameAndAmount;
        private GetApplicationResponseDto.FormField field;
        private GetApplicationResponseDto.ApplicationBodyItem body;

        public KindView (int kind, View view, GetApplicationResponseDto.FormField field ,GetApplicationResponseDto.ApplicationBodyItem body) {
            this.kind = kind;
            this.view = view;
            this.field = field;
            this.body = body;
        }

        @Override
        public String toString() {
            return "KindView [kind=" + kind + " view=" + view + " field=" + field + " body=" + body + "]";
        }
    }

}
