package jp.ixsalia.vis.expenses.views.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalRemandSelectResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.usecases.ApproveUseCase;
import jp.ixsalia.vis.expenses.usecases.ExpensesListUseCase;
import jp.ixsalia.vis.expenses.utils.ProgressDialog;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListApplicationAddAdapter;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListDialogAdapter;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

/**
 * Activity for an approval form. It handles expense row clicks and removal, and hides the keyboard
 * on touch.
 */
public class ApprovalActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {
    /**
     * Key for the extra that tells whether the screen was opened from a workflow.
     */
    public static final String ARG_APPROVAL_IS_WORK_FLOW = "fromWorkflow";
    public static final String ARG_APPROVAL_WORK_FLOW_KEY = "workflow_key";
    /**
     * Result request codes. Each one must stay distinct from every other code below, or two
     * results could not be told apart.
     */
    private static final int REQ_CODE_POSITION_FIELDS = 2013;
    private static final int REQ_CODE_TOTAL_AMOUNT_FIELDS = 2010;
    private static final int REQ_CODE_TOTAL_TEATE_FIELDS = 2046;
    private static final int REQ_CODE_PAID_AMOUNT_FIELDS = 2020;
    private static final int REQ_CODE_AMOUNT_AFTER_TEMPORARY_PAYMENT_FIELDS = 2022;
    private static final int REQ_CODE_TERM_BEGINS_FIELDS = 2015;
    private static final int REQ_CODE_TERM_ENDS_FIELDS = 2016;
    private static final int REQ_CODE_DATE_ZI_FIELDS = 2044;
    private static final int REQ_CODE_DATE_ITARU_FIELDS = 2045;
    private static final int REQ_CODE_DATE_SUBMITTED = 2001;
    private static final int REQ_CODE_TOTAL_AMOUNT_FIELDS_TAX10 = 2024;
    private static final int REQ_CODE_TOTAL_AMOUNT_FIELDS_RELIEF8 = 2025;
    private static final int REQ_CODE_TOTAL_AMOUNT_FIELDS_Nontaxable = 2026;
    private static final int REQ_CODE_TOTAL_AMOUNT_FIELDS_UNTAXABLE = 2027;
    private static final int REQ_CODE_TOTAL_AMOUNT_FIELDS_TAX8 = 2028;
    private static final int REQ_CODE_CASHLESSREBATE_FIELDS = 2038;
    private static final int REQ_CODE_CODE_SEARCH = 102;
    private static final int REQ_CODE_EMPLOYEE_SELECT = 106;
    private static final int REQ_CODE_DEPT_SELECT = 101;
    private static final int REQ_CODE_KAMOKU_SELECT = 107;
    private static final int REQ_CODE_HOJYO_KAMOKU_SELECT = 108;
    private static final int REQ_CODE_ATTACHMENT_SELECT = 110;
    private static final int REQ_CODE_RADIO_SELECT = 109;
    private static final int REQ_CODE_EXPENSES_ADD = 105;
    private static final int REQ_CODE_PULLDOWN_SELECT = 111;
    private String checkApply;
    private int mTemplateFormId;
    private int mManagementFormId;
    private boolean isRegisterAdvance;
    private ExpensesListUseCase expensesListUseCase;
    private Enums.ApplicationMode mMode;
    private GetApprovalCreateResponseDto mDataApproval;
    /**
     * With the default of 0, removing an expense never makes the add container visible again.
     */
    private int maxExpenseCount = 0;
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpense;
    private RecyclerView rcvListExpense;
    private ExpensesListApplicationAddAdapter mListExpenseAdapter;
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelect;
    private ArrayList<GetExpenseListResponseDto.Expense> arrayListExpense;
    private ExpensesListDialogAdapter dialogAdapter;
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected;
    private TextView mCounter;
    private TextView mMaxCounter;
    private int mIdApproval;
    private boolean isFromWorkFlow;
    private BaseFragment mFragment = null;
    private int totalItemsToAction = 0;
    private int ApprovalStateId = 0;
    private boolean apply;
    private String checkStatus = "";
    private String workflow_key = "";
    private AttachmentFileDto attachmentFileDto;
    private AttachmentListAdapter attachmentListAdapter = null;
    private int attachmentFilePosition;
    private View attachmentFileView;
    private int edit_position;
    private boolean edit_flg = false;
    private ApproveUseCase mApproveUseCase;
    private ArrayList<GetApprovalRemandSelectResponseDto.StepItem> remandList;

    private EditText tvSyuttyoNissu;
    private EditText tvTeateGoukei;
    private EditText editAllowance;
    private boolean mCheckItemField = false;
    private boolean firstDetailOpen = false;

    private EditText edtAfterTemporayPayment = null;
    private EditText edtPaidAmount = null;
    private EditText edtExpectedAmount = null;

    ArrayList<AttachmentFileDto> fileNames = new ArrayList<>();
    Set<String> formulaList = null;
    private ArrayList<String> fieldFormula = new ArrayList<>();
    private ArrayList<String> reserveFormula = new ArrayList<>();
    private boolean FormulaFlg = false;
    private String DateTime = "";
    private ArrayList<View> statusApproval = new ArrayList<>();
    private boolean resultModifiedFlag = false;
    private GetApprovalCreateResponseDto.FormFields fieldDateSubmit;
    private GetApprovalCreateResponseDto.FormFields fieldTermBegins;
    private GetApprovalCreateResponseDto.FormFields fieldTermEnds;
    private TextView mTvDateSubmit;
    private TextView mTvTermBegins;
    private TextView mTvTermEnds;
    private TextView tvDateTimeZi;
    private TextView tvDateTimeItaru;
    private int mApprovalUserId = -1;
    private Integer mMasterBaseDateId;
    private String ProxyUserCode = "";
    private String ProxyUserName = "";
    private View deptSelectView;
    private View employeeSelectView;
    private View kamokuSelectView;
    private View hojyoKamokuSelectView;
    private View radioSelectView;
    private View pullDownSelectView;
    private View codeSearchView;
    private RelativeLayout rootApproval;
    private InputMethodManager inputMethodManager;
    private EditText edtTotalAmount;
    private EditText edtTotalAmount2023;
    private EditText edtCashlessRebate;
    private EditText edtNameUserPaid;
    private EditText edtTotalAmountTax10;
    private EditText edtTotalAmountRelief8;
    private EditText edtTotalAmountNonTaxable;
    private EditText edtTotalAmountUnTaxable;
    private EditText edtTotalAmountTax8;
    private AlertDialog alertDialogApproval;
    private boolean saveFlg = false;
    private boolean savingFormula = false;
    private boolean changeTextField = false;
    private boolean dispatchTouchEvent = false;
    private boolean changeHanyouField = false;

    private boolean mIsExpenseAttach = false;

    /**
     * One watcher per view. Putting a second watcher for the same view replaces the first entry.
     */
    private Map<View, TextWatcher> textChangedListenerMap = new HashMap<>();
    private Map<View, TextWatcher> numberChangedListenerMap = new HashMap<>();
    private ArrayList<UnselectColor> unselectColorList = new ArrayList<>();
    private HashMap<Integer, ArrayList> kindViewMap;

    private ExpensesListApplicationAddAdapter.OnItemClickListener onApplicationItemExpenseListener = new ExpensesListApplicationAddAdapter.OnItemClickListener() {
        // When expenses must be attached, the last remaining row is kept.
        @Override
        public void onClickRemoveItem(int position) {
            // 経費添付必須の場合、最後の1件は削除できない
            if (mListExpenseSelected.size() == 1 && mIsExpenseAttach) {
                ToastUtil.showToast(ApprovalActivity.this, "\u7d4c\u8cbb\u306f1\u4ef6\u4ee5\u4e0a\u306e\u6dfb\u4ed8\u304c\u5fc5\u8981\u3067\u3059");
            } else {
                // arrayListExpense keeps every expense removed so far. removeAll drops each
                // adapter entry equal to any of them, so a duplicate entry goes as well.
                GetExpenseListResponseDto.Expense expense = (GetExpenseListResponseDto.Expense) mListExpenseAdapter.getListData().get(position);
                arrayListExpense.add(expense);
                mListExpenseAdapter.getListData().removeAll(arrayListExpense);
                mListExpenseAdapter.notifyDataSetChanged();
                mListExpenseSelected = mListExpenseAdapter.getListData();
                mCounter.setText(String.valueOf(mListExpenseSelected.size()));
                // The add container reappears once there is room again. For example, with a max of
                // 5 and 5 selected, removing one leaves 4 < 5.
                if (mListExpenseSelected.size() < maxExpenseCount) {
                    ((LinearLayout) findViewById(R.id.expenseInAppDetailContainer)).setVisibility(View.VISIBLE);
                }
                // The expense list on the DTO is replaced before the following form setters run.
                mDataApproval.expenses = addItemListExpense();
                setValueTotalAmountToForm();
                setNameUserPaidToForm();
                setDatetoTermBeginEnd(2);
                setDateToForm();
                mDataApproval.templateFormId = mTemplateFormId;
                findViewById(R.id.flick_button_application_remove).setVisibility(View.VISIBLE);
                // && binds tighter than ||. This reads as mCheckItemField || (both amount fields
                // exist).
                if (mCheckItemField || edtAfterTemporayPayment != null && edtPaidAmount != null) {
                    callAPISaveWithCalc(mDataApproval);
                }
            }
        }

        @Override
        public void onItemClick(int position) {
            // Expense editing is blocked while the form fails validation.
            if (!validation()) {
                ToastUtil.showToast(ApprovalActivity.this, "\u7533\u8acb\u66f8\u306b\u4e0d\u6b63\u304c\u3042\u308a\u307e\u3059\u3002\u7d4c\u8cbb\u7de8\u96c6\u524d\u306b\u4fee\u6b63\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                return;
            }
            GetExpenseListResponseDto.Expense expense = (GetExpenseListResponseDto.Expense) mListExpenseAdapter.getListData().get(position);
            // Records which row is being edited.
            edit_position = position;
            gotoExpenseAddActivity(expense);
        }

        @Override
        public void onChecked(boolean checked, ArrayList list) {
        }
    };

    /**
     * The input manager and root view are set before any touch reaches dispatchTouchEvent. callAPI
     * runs last, after createNew and bindData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        rootApproval = findViewById(R.id.rootApproval);
        mNetworkProgressDialog = ProgressDialog.newInstance(getString(R.string.title_approve_loading));
        firstDetailOpen = true;
        createNew();
        bindData();
        callAPI();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //　キーボード以外のやつをタッチしてたら、キーボードを消します。
        if (dispatchTouchEvent) {
            inputMethodManager.hideSoftInputFromWindow(rootApproval.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            rootApproval.requestFocus();
            // The footer is shown again here.
            findViewById(R.id.request_footer_group_request).setVisibility(View.VISIBLE);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Pairs a view with a normal and an unselect background color so a whole group can be switched
     * at once. The constructor is private, so only code in ApprovalActivity creates them.
     */
    public static class UnselectColor {
        private View view;
        private int normalColor;
        private int unselectColor;

        private UnselectColor (View view, int nColor, int sColor) {
            this.view = view;
            this.normalColor = nColor;
            this.unselectColor = sColor;
        }

        /**
         * An empty list changes nothing.
         */
        public static void toNormal (ArrayList<UnselectColor> array) {
            for (UnselectColor item : array) {
                item.view.setBackgroundColor(item.normalColor);
            }
        }

        public static void toUnselect (ArrayList<UnselectColor> array) {
            for (UnselectColor item : array) {
                item.view.setBackgroundColor(item.unselectColor);
            }
        }
    }

}
