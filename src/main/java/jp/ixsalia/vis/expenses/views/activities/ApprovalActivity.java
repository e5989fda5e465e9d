package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.CodeNameDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalRemandSelectResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostApprovalDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveMultiRequestDto;
import jp.ixsalia.vis.expenses.events.ApprovalSaveEvent;
import jp.ixsalia.vis.expenses.events.ChangeApproveEvent;
import jp.ixsalia.vis.expenses.events.CreateApprovalCalcEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalDetailEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalRemandSelectEvent;
import jp.ixsalia.vis.expenses.events.SaveWithCalcResponseEvent;
import jp.ixsalia.vis.expenses.usecases.ApproveUseCase;
import jp.ixsalia.vis.expenses.usecases.ExpensesListUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.ApprovalUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.PathUtil;
import jp.ixsalia.vis.expenses.utils.ProgressDialog;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListApplicationAddAdapter;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListDialogAdapter;
import jp.ixsalia.vis.expenses.views.customviews.EditTextMemoCustomView;
import jp.ixsalia.vis.expenses.views.customviews.HorizontalListView;
import jp.ixsalia.vis.expenses.views.customviews.YenEditText;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity for an approval form. It handles expense row clicks and removal, and hides the keyboard
 * on touch.
 *
 * Approval detail screen. Its data arrives through EventBus events on the main thread, and picker
 * screens report back through request codes in onActivityResult.
 *
 * Builds one row view per approval form field; edit_flg decides whether each row is built editable
 * or read-only.
 *
 * Approval detail screen. It builds rows from a GetApprovalCreateResponseDto into two containers,
 * shows footer buttons for the actions the server allows, and can rebuild itself in edit mode.
 *
 * Approval screen. It keeps required-field icons in step with input, collects remand step and memo
 * through a dialog, and sends saves together with attachment bytes.
 */
public class ApprovalActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {
    /**
     * Intent extra keys offered to callers. bindData reads the same literal strings "fromWorkflow"
     * and "workflow_key", so a change to either value must be made in both places or the workflow
     * route in callAPI is never taken.
     */
    public static final String ARG_APPROVAL_IS_WORK_FLOW = "fromWorkflow";
    public static final String ARG_APPROVAL_WORK_FLOW_KEY = "workflow_key";
    /**
     * Request code constants for startActivityForResult. The 20xx values are the same numbers as
     * the reserveId codes this class tests on form fields, for example 2010 for the row kept in
     * edtTotalAmount and 2015 and 2016 for the term begin and end date rows.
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
    /**
     * Picker request codes. Each goto*Activity method stores the tapped row view in its own field
     * before launching, and the matching case in onActivityResult writes the picked name into that
     * row's value text and the chosen value into the field's body item.
     */
    private static final int REQ_CODE_CODE_SEARCH = 102;
    private static final int REQ_CODE_EMPLOYEE_SELECT = 106;
    private static final int REQ_CODE_DEPT_SELECT = 101;
    private static final int REQ_CODE_KAMOKU_SELECT = 107;
    private static final int REQ_CODE_HOJYO_KAMOKU_SELECT = 108;
    private static final int REQ_CODE_ATTACHMENT_SELECT = 110;
    private static final int REQ_CODE_RADIO_SELECT = 109;
    /**
     * Code for opening ExpenseAddActivity from an expense row; onActivityResult applies its result
     * only while the form is in edit mode and the edit screen reports a change.
     */
    private static final int REQ_CODE_EXPENSES_ADD = 105;
    private static final int REQ_CODE_PULLDOWN_SELECT = 111;
    private String checkApply;
    /**
     * Template id taken from the detail response. The calc and save-with-calc handlers replace
     * mDataApproval with the server's DTO and then copy this value back into it, and the expense
     * handlers set it before building a post.
     */
    private int mTemplateFormId;
    /**
     * Management form id from the detail response, forwarded to ExpenseAddActivity so the expense
     * screen opens in the same form context.
     */
    private int mManagementFormId;
    private boolean isRegisterAdvance;
    private ExpensesListUseCase expensesListUseCase;
    /**
     * Screen mode read from the "mode" extra as an ordinal; when the extra is missing it falls
     * back to the value of appModeAdd.
     */
    private Enums.ApplicationMode mMode;
    /**
     * DTO of the form on screen. It is replaced whole by the detail, calc and save-with-calc
     * responses, while watchers, pickers and validation write into its body entries, so row views
     * and this object must stay in step for posts to carry what the user sees.
     */
    private GetApprovalCreateResponseDto mDataApproval;
    /**
     * Upper limit of attached expenses, copied from the detail response. The expense selection
     * result is dropped when more ids come back than this, and the remove handler shows the add
     * area again only while the count is below it.
     */
    private int maxExpenseCount = 0;
    /**
     * Source list for the adapter at construction time and the pool in which the expense selection
     * result looks up expenses by id.
     */
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpense;
    private RecyclerView rcvListExpense;
    private ExpensesListApplicationAddAdapter mListExpenseAdapter;
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelect;
    /**
     * Accumulates every expense removed through the adapter; the remove handler strips all entries
     * of this list from the adapter data, and nothing in the class clears it.
     */
    private ArrayList<GetExpenseListResponseDto.Expense> arrayListExpense;
    private ExpensesListDialogAdapter dialogAdapter;
    /**
     * Expenses attached to the form in display order. Several paths assign it from the adapter's
     * getListData(), so it can be the very list the adapter shows; addItemListExpense converts it
     * into FormExpense entries for every post.
     */
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected;
    /**
     * Counter text of attached expenses. It is looked up in setListExpenseSelected, so the remove
     * handler relies on the detail having been shown first.
     */
    private TextView mCounter;
    private TextView mMaxCounter;
    /**
     * Id of the form. It starts from the "approvalId" extra and is then overwritten by the id in
     * the detail response, which also feeds the remand step request and the route screen.
     */
    private int mIdApproval;
    /**
     * True when opened from a workflow list; it chooses the detail request in callAPI and sends
     * remand through the step chooser instead of the plain comment dialog.
     */
    private boolean isFromWorkFlow;
    private BaseFragment mFragment = null;
    private int totalItemsToAction = 0;
    /**
     * Approval state id from the "ApprovalStateId" extra, sent with each PostApproveDto target
     * together with the form id and row version.
     */
    private int ApprovalStateId = 0;
    /**
     * Set true by setMode when the server offers TakeBack or no actions at all; showDetailApproval
     * reads it when deciding how the expense list is shown.
     */
    private boolean apply;
    private String checkStatus = "";
    private String workflow_key = "";
    /**
     * Attachment chosen in the file row; onAttachmentFileClick fills both this and the position,
     * and the viewer and download paths read them later.
     */
    private AttachmentFileDto attachmentFileDto;
    private AttachmentListAdapter attachmentListAdapter = null;
    private int attachmentFilePosition;
    /**
     * Row built for the kind 8 file field. getCellView stores it and showDetailApproval later
     * finds the adapter and value text inside it.
     */
    private View attachmentFileView;
    /**
     * Adapter index of the expense opened for editing; the REQ_CODE_EXPENSES_ADD result uses it to
     * find, take out and reinsert that expense.
     */
    private int edit_position;
    /**
     * False for the read-only view. The Edit button sets it true and rebuilds the rows, and
     * getCellView, setListExpenseSelected and the posts branch on it.
     */
    private boolean edit_flg = false;
    /**
     * Created in createNew; every server call of this screen goes through it, so createNew must
     * run before callAPI.
     */
    private ApproveUseCase mApproveUseCase;
    /**
     * Steps the form can be sent back to, from the remand step response; it feeds the chooser
     * dialog.
     */
    private ArrayList<GetApprovalRemandSelectResponseDto.StepItem> remandList;

    /**
     * Input of the kind 24 row. setLimitMaxLength caps it at three characters when a reserveId
     * 2041 field is built, and calc responses write into it.
     */
    private EditText tvSyuttyoNissu;
    /**
     * Read-only row for reserveId 2046; calc and save-with-calc responses write the formatted
     * total into it.
     */
    private EditText tvTeateGoukei;
    /**
     * Read-only row for reserveId 2014; addValueToField writes the sum of all 2014 body values
     * into it.
     */
    private EditText editAllowance;
    /**
     * Set by checkItemFieldCreate when the body holds a reserveId 2023 entry; removing an expense
     * then always triggers save-with-calc.
     */
    private boolean mCheckItemField = false;
    /**
     * True from onCreate until the first edit or formula change; while true, onCreateCalcEvent
     * skips the response once and clears it.
     */
    private boolean firstDetailOpen = false;

    /**
     * Rows for reserveIds 2022 and 2020. When both were built, removing an expense also triggers
     * save-with-calc.
     */
    private EditText edtAfterTemporayPayment = null;
    private EditText edtPaidAmount = null;
    private EditText edtExpectedAmount = null;

    /**
     * Backing list handed to the AttachmentListAdapter of the file row; showDetailApproval
     * replaces its content with the parsed attachment list.
     */
    ArrayList<AttachmentFileDto> fileNames = new ArrayList<>();
    /**
     * Field ids that appear as field nodes in a formula, built on first use by isFormulaTarget and
     * then kept for the life of the activity.
     */
    Set<String> formulaList = null;
    /**
     * Field ids and reserve ids gathered from kind 20 formulas while rows are built.
     */
    private ArrayList<String> fieldFormula = new ArrayList<>();
    private ArrayList<String> reserveFormula = new ArrayList<>();
    private boolean FormulaFlg = false;
    // date part kept while the time picker of a date-time field (kind 18) is open
    private String DateTime = "";
    private ArrayList<View> statusApproval = new ArrayList<>();
    /**
     * Copied from the "resultModifiedFlag" extra of the expense edit result; only a true value
     * triggers re-sorting and save-with-calc.
     */
    private boolean resultModifiedFlag = false;
    /**
     * Field objects kept with the term and submit date rows so that dates taken from expenses also
     * reach the matching body items.
     */
    private GetApprovalCreateResponseDto.FormFields fieldDateSubmit;
    private GetApprovalCreateResponseDto.FormFields fieldTermBegins;
    private GetApprovalCreateResponseDto.FormFields fieldTermEnds;
    private TextView mTvDateSubmit;
    private TextView mTvTermBegins;
    private TextView mTvTermEnds;
    /**
     * Rows for reserveIds 2044 and 2045, kept so save-with-calc responses can fill them and write
     * the value back into the body.
     */
    private TextView tvDateTimeZi;
    private TextView tvDateTimeItaru;
    /**
     * User id of the form from the detail response, passed to ExpenseAddActivity; -1 until the
     * detail arrives.
     */
    private int mApprovalUserId = -1;
    /**
     * reserveId of the body entry whose value is passed as "masterBaseDate" to the code search
     * screen; null when the detail gives none.
     */
    private Integer mMasterBaseDateId;
    /**
     * Proxy code sent with every request. Workflow entries supply it as "proxyUserCode", other
     * entries as "ProxyUserId"; when non-empty and no workflow key is set, the proxy rows are
     * shown.
     */
    private String ProxyUserCode = "";
    private String ProxyUserName = "";
    /**
     * Row views waiting for a picker result, one per picker type, each set by its goto*Activity
     * method just before launching.
     */
    private View deptSelectView;
    private View employeeSelectView;
    private View kamokuSelectView;
    private View hojyoKamokuSelectView;
    private View radioSelectView;
    private View pullDownSelectView;
    private View codeSearchView; // 品目・サービス選択画面の呼び出し元ビュー
    /**
     * Root layout; dispatchTouchEvent gives it focus so that a focused input loses focus and its
     * listeners run.
     */
    private RelativeLayout rootApproval;
    private InputMethodManager inputMethodManager;
    /**
     * Amount inputs kept by reserveId when their rows are built; they stay null on forms without
     * such a row, and every writer checks for null before use.
     */
    private EditText edtTotalAmount;
    private EditText edtTotalAmount2023;
    private EditText edtCashlessRebate;
    private EditText edtNameUserPaid;
    private EditText edtTotalAmountTax10;
    private EditText edtTotalAmountRelief8;
    private EditText edtTotalAmountNonTaxable;
    private EditText edtTotalAmountUnTaxable;
    private EditText edtTotalAmountTax8;
    /**
     * Held so the dialog's own OK and Cancel buttons can dismiss it.
     */
    private AlertDialog alertDialogApproval;
    /**
     * Set by onApprovalSaveEvent so that the next detail response only refreshes the row version
     * instead of rebuilding the rows.
     */
    private boolean saveFlg = false;
    private boolean savingFormula = false; //計算処理中の制御変数
    /**
     * Set to true by the focus-loss handlers just before callAPICalc runs.
     *
     * Both flags request a refresh of kind 23 rows. addValueToFieldEditOther consumes and clears
     * them.
     */
    private boolean changeTextField = false;
    /**
     * Stays false until a formula input gains or loses focus or changes; from then on every touch
     * hides the keyboard and moves focus to the root.
     */
    private boolean dispatchTouchEvent = false;
    /**
     * Set only by the code search result just before its calc call, so the calc response also
     * refreshes kind 23 rows.
     */
    private boolean changeHanyouField = false;

    /**
     * From the detail response; when true, the remove handler refuses to delete the last attached
     * expense.
     */
    private boolean mIsExpenseAttach = false;

    /**
     * One watcher per view per map. addTextChangedListener refuses a second watcher of the same
     * family, and setTextNoListener detaches and reattaches the stored one around programmatic
     * text changes so watchers do not react to them.
     */
    private Map<View, TextWatcher> textChangedListenerMap = new HashMap<>();
    private Map<View, TextWatcher> numberChangedListenerMap = new HashMap<>();
    /**
     * Row backgrounds remembered by memoryBackgroundColor; the detail handler tints all of them
     * grey and the Edit button restores them.
     */
    private ArrayList<UnselectColor> unselectColorList = new ArrayList<>();
    /**
     * Kind views grouped under an Integer key. Outside edit mode getCellView replaces this map
     * with a new empty one on every call.
     *
     * Rows keyed by kind code. getKindView and beforeCalc read the lists for kinds 20 to 24.
     */
    private HashMap<Integer, ArrayList> kindViewMap;

    /**
     * Handles taps on the attached expense rows: removal, opening one for viewing or editing, and
     * an empty checkbox callback.
     */
    private ExpensesListApplicationAddAdapter.OnItemClickListener onApplicationItemExpenseListener = new ExpensesListApplicationAddAdapter.OnItemClickListener() {
        @Override
        public void onClickRemoveItem(int position) {
            // 経費添付必須の場合、最後の1件は削除できない
            if (mListExpenseSelected.size() == 1 && mIsExpenseAttach) {
                ToastUtil.showToast(ApprovalActivity.this, "\u7d4c\u8cbb\u306f1\u4ef6\u4ee5\u4e0a\u306e\u6dfb\u4ed8\u304c\u5fc5\u8981\u3067\u3059");
            } else {
                // The removed expense joins arrayListExpense and every entry of that list is
                // removed from the adapter data, then the counter and the selected list follow the
                // adapter's list.
                GetExpenseListResponseDto.Expense expense = (GetExpenseListResponseDto.Expense) mListExpenseAdapter.getListData().get(position);
                arrayListExpense.add(expense);
                mListExpenseAdapter.getListData().removeAll(arrayListExpense);
                mListExpenseAdapter.notifyDataSetChanged();
                mListExpenseSelected = mListExpenseAdapter.getListData();
                mCounter.setText(String.valueOf(mListExpenseSelected.size()));
                if (mListExpenseSelected.size() < maxExpenseCount) {
                    ((LinearLayout) findViewById(R.id.expenseInAppDetailContainer)).setVisibility(View.VISIBLE);
                }
                // The form's expense list, totals, payer name, term dates and date row are all
                // refreshed from the remaining expenses before any server call, so a following
                // save-with-calc posts the reduced list.
                mDataApproval.expenses = addItemListExpense();
                setValueTotalAmountToForm();
                setNameUserPaidToForm();
                setDatetoTermBeginEnd(2);
                setDateToForm();
                mDataApproval.templateFormId = mTemplateFormId;
                findViewById(R.id.flick_button_application_remove).setVisibility(View.VISIBLE);
                // Since && binds tighter than ||, save-with-calc runs when the form has a
                // reserveId 2023 entry, or when both the 2022 and 2020 rows were built.
                if (mCheckItemField || edtAfterTemporayPayment != null && edtPaidAmount != null) {
                    callAPISaveWithCalc(mDataApproval);
                }
            }
        }

        @Override
        public void onItemClick(int position) {
            // validation also writes cleaned amounts into the body; an invalid form blocks opening
            // an expense so the later save-with-calc never posts bad values.
            if (!validation()) {
                ToastUtil.showToast(ApprovalActivity.this, "\u7533\u8acb\u66f8\u306b\u4e0d\u6b63\u304c\u3042\u308a\u307e\u3059\u3002\u7d4c\u8cbb\u7de8\u96c6\u524d\u306b\u4fee\u6b63\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                return;
            }
            GetExpenseListResponseDto.Expense expense = (GetExpenseListResponseDto.Expense) mListExpenseAdapter.getListData().get(position);
            // Remembered so the result of ExpenseAddActivity can find this row again.
            edit_position = position;
            gotoExpenseAddActivity(expense);
        }

        @Override
        public void onChecked(boolean checked, ArrayList list) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // createNew must come before bindData and callAPI: the recycler adapter is built on
        // mListExpense, and callAPI uses mApproveUseCase together with the id and flags that
        // bindData reads from the intent.
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        rootApproval = findViewById(R.id.rootApproval);
        // Progress dialog used by the base class while requests run; it carries the loading title
        // of this screen.
        mNetworkProgressDialog = ProgressDialog.newInstance(getString(R.string.title_approve_loading));
        // Marks the first load so onCreateCalcEvent ignores the first calc response.
        firstDetailOpen = true;
        createNew();
        bindData();
        callAPI();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //　キーボード以外のやつをタッチしてたら、キーボードを消します。
        if (dispatchTouchEvent) {
            // Moving focus to the root makes a focused formula input lose focus, which runs its
            // focus listener and the calc call, and the footer hidden on focus is shown again. The
            // event is always passed to the default dispatch afterwards.
            inputMethodManager.hideSoftInputFromWindow(rootApproval.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            rootApproval.requestFocus();
            findViewById(R.id.request_footer_group_request).setVisibility(View.VISIBLE);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Pairs a row view with its own background colour and a grey one, so the whole form can be
     * greyed after the detail loads and restored when editing starts.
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
         * Restores every remembered row to the colour it had when memoryBackgroundColor read it.
         */
        public static void toNormal(ArrayList<UnselectColor> colors)
        {
            for(UnselectColor color : colors)
            {
                color.view.setBackgroundColor(color.normalColor);
            }
        }

        /**
         * Paints every remembered row with the grey colour read from R.color.unselect_gray.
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

        // Cancelled or failed results return at once, so the row keeps its old text and body value
        // and the stored picker view is not cleared.
        if (Activity.RESULT_OK != resultCode)
        {
            return;
        }

        ArrayList<String> array = new ArrayList<>();

        switch (requestCode)
        {
            // Employee picker: the row shows the name, while the body stores JSON with code and
            // name so findValueByIndex can later show the name for kind 16 rows.
            case REQ_CODE_EMPLOYEE_SELECT: // 社員選択

                resultString = data.getExtras().getString("resultString");
                resultKey = data.getStringExtra("resultKey");
                resultCode_temp = data.getStringExtra("resultCode");
                codeEtc = new CodeNameDto();
                codeEtc.code = resultCode_temp;
                codeEtc.name = resultString;
                LogUtil.log().d("resultString:" + resultString + "; resultKey:" + resultKey);

                if (employeeSelectView != null) {
                    TextView value_employee = employeeSelectView.findViewById(R.id.app_item_value);
                    value_employee.setText(resultString);

                    // The field comes from the row view's tag, which showDetailApproval sets after
                    // building the row; without it only the text changes and the body keeps its
                    // old value.
                    if (employeeSelectView.getTag() != null
                            && employeeSelectView.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {

                        GetApprovalCreateResponseDto.FormFields itemFD = (GetApprovalCreateResponseDto.FormFields) employeeSelectView.getTag();
                        itemFD.bodyItem.value = new Gson().toJson(codeEtc);

                    }
                }
                // Cleared so a later result cannot be written into this row again.
                employeeSelectView = null;

                break;

            // Account picker; the code comes from the "resultCode" extra and is stored with the
            // name as JSON.
            case REQ_CODE_KAMOKU_SELECT:  // 勘定科目コード選択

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

            // Sub account picker; same handling as the account picker, the code coming from
            // "resultCode".
            case REQ_CODE_HOJYO_KAMOKU_SELECT:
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

            // Code search picker; here the code comes from the "resultKey" extras entry.
            case REQ_CODE_CODE_SEARCH:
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
                        try {
                            itemFD.bodyItem.value = new Gson().toJson(codeEtc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Makes the calc response refresh kind 23 rows as well, through
                // addValueToFieldEditOther, since the picked code can change them.
                changeHanyouField = true;

                callAPICalc(mDataApproval);
                break;

            // Pulldown picker; the chosen text is stored as is, without JSON.
            case REQ_CODE_PULLDOWN_SELECT: //プルダウン選択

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

            // Department picker; the code comes from "resultKey" and is stored with the name as
            // JSON.
            case REQ_CODE_DEPT_SELECT: // 部門コード選択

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

            // Radio picker; like the pulldown, the chosen text goes into the body unchanged.
            case REQ_CODE_RADIO_SELECT: //ラジオ選択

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

            // Result of ExpensesListApplicationActivity started with code 1997. Returned ids are
            // matched against mListExpense in the order given; an empty id list changes nothing.
            case 1997: // 経費選択
                ArrayList<Integer> selectedIds = data.getIntegerArrayListExtra("listEnpense");
                if (selectedIds.size() > 0) {
                    mListExpenseSelected.clear();
                    // 上限件数を超える選択は反映しない
                    if (selectedIds.size() <= maxExpenseCount) {
                        for (int i = 0; i < selectedIds.size(); i++) {
                            for (int k = 0; k < mListExpense.size(); k++) {
                                if (mListExpense.get(k).id == selectedIds.get(i).intValue()) {
                                    mListExpenseSelected.add(mListExpense.get(k));
                                    break;
                                }
                            }
                        }
                    }
                    // The adapter shows the new selection and the date row takes the first
                    // expense's payment date.
                    mListExpenseAdapter.setListData(mListExpenseSelected);
                    setDateToForm();
                }
                break;
            case REQ_CODE_EXPENSES_ADD: // 経費編集
                if(resultCode == Activity.RESULT_OK) {

                    // The edit screen reports whether anything changed; unchanged edits and
                    // read-only views skip the rest.
                    resultModifiedFlag= data.getBooleanExtra("resultModifiedFlag",false);
                    if (edit_flg && resultModifiedFlag) {
                        // Marks that a formula save is in progress while the list is rebuilt.
                        savingFormula = true;

                        // Old id and amount serve as defaults for the extras read below.
                        int id = mListExpenseSelected.get(edit_position).id;
                        double money = mListExpenseSelected.get(edit_position).paymentAmount;
                        // The edited expense is taken out of the adapter list, updated from the
                        // extras, and put back at the position its new payment date calls for.
                        GetExpenseListResponseDto.Expense expenseTmp = mListExpenseAdapter.getListData().get(edit_position);
                        ArrayList<GetExpenseListResponseDto.Expense> expenseAdapterTmp = new ArrayList<>();
                        expenseAdapterTmp.add(expenseTmp);
                        mListExpenseAdapter.getListData().removeAll(expenseAdapterTmp);
                        mListExpenseAdapter.notifyDataSetChanged();
                        mListExpenseSelected = mListExpenseAdapter.getListData();
                        expenseTmp.id = data.getIntExtra("ex_id", id);
                        expenseTmp.paymentDate = data.getStringExtra("ex_paymentDate");
                        expenseTmp.expenseType = data.getStringExtra("ex_expenseType");
                        // Normal expenses take their subject from "ex_subject"; any other type
                        // shows "ex_displayRoute" in the subject column.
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
                        // Removing the slashes turns a zero-padded year/month/day string into an
                        // eight-digit number whose order matches date order.
                        int dateint1 = Integer.parseInt(date1.replace("/", ""));
                        if (mListExpenseSelected.size() != 0) {
                            for (int j = 0; j < mListExpenseSelected.size(); j++) {
                                String date2 = mListExpenseSelected.get(j).paymentDate;
                                int dateint2 = Integer.parseInt(date2.replace("/", ""));
                                // The expense goes before the first one with a later date; equal
                                // dates keep it after them because the test is strictly greater.
                                if (dateint2 > dateint1) {
                                    mListExpenseSelected.add(j, expenseTmp);
                                    break;
                                }
                                // Reaching the last index without a later date appends it, so the
                                // newest payment ends up last.
                                if (mListExpenseSelected.size() - 1 == j) {
                                    mListExpenseSelected.add(expenseTmp);
                                    break;
                                }
                            }
                        } else {
                            // With no other expenses left, it becomes the only entry.
                            mListExpenseSelected.add(expenseTmp);
                        }

                        // Adapter in edit presentation, then the form's expense list is rebuilt so
                        // save-with-calc posts the edited amounts and dates.
                        mListExpenseAdapter.apply = false;
                        mListExpenseAdapter.setListData(mListExpenseSelected);
                        mDataApproval.templateFormId = mTemplateFormId;
                        mDataApproval.expenses = addItemListExpense();
                        savingFormula = false;
                        setDateToForm();

                        // Sends the edited list; the response arrives in onSaveWithCalcEvent,
                        // which refreshes totals and formula rows.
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

    private void bindData()
    {
        // The recycler must exist before the detail arrives, because setListExpenseSelected hands
        // the selected list to its adapter.
        settingRecyclerViewlistExpense();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // Missing extras fall back to 0, "" and the add mode; a bundle-less intent leaves
            // every field at its initial value.
            mIdApproval = bundle.getInt("approvalId", 0);
            mMode = fromOrdinal(Enums.ApplicationMode.class, bundle.getInt("mode", Enums.ApplicationMode.appModeAdd.getValue()));
            ApprovalStateId = bundle.getInt("ApprovalStateId", 0);
            checkStatus = bundle.getString("status", "");
            isFromWorkFlow = bundle.getBoolean("fromWorkflow");

            workflow_key = bundle.getString("workflow_key", "");
            // Workflow links carry the proxy under "proxyUserCode", other callers under
            // "ProxyUserId"; both end up in ProxyUserCode and are sent with every request.
            if(!workflow_key.equals("")){
                ProxyUserCode = bundle.getString("proxyUserCode","");
            }else{
                ProxyUserCode = bundle.getString("ProxyUserId","");
            }
            ProxyUserName = bundle.getString("ProxyUserName","");
        }
        initToolBar("");
        // All four footer buttons go through onClick, which validates before any action except
        // Edit.
        findViewById(R.id.request_footer_button_approvalall).setOnClickListener(this);
        findViewById(R.id.request_footer_button_denialall).setOnClickListener(this);
        findViewById(R.id.request_footer_button_remand).setOnClickListener(this);
        findViewById(R.id.request_footer_button_takeback).setOnClickListener(this);

    }

    private void initToolBar(String title) {
        // Up navigation shows the back icon; onOptionsItemSelected finishes the activity when it
        // is pressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        TextView titleTextView = findViewById(R.id.title);
        // Placeholder title until the detail handler sets the form's own title.
        titleTextView.setText(getString(R.string.application_add_title));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
    }

    private void callAPI()
    {
        // A workflow entry with a key asks for the detail by key, id and proxy; a workflow entry
        // without key asks for the pending-approval form; any other entry asks for the plain form
        // by id.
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
        // Fresh use case and empty lists; later code keeps adding to and reassigning these, so
        // they must never be null once onCreate has run.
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
        // A missing DTO leaves the screen as it is.
        if (event.responseDto == null) {
            return;
        }
        // saveFlg splits the first load from the reload that follows onApprovalSaveEvent.
        if (!saveFlg) {
            // Form limits and ids are copied before any rows are built, since row builders and
            // later posts read them.
            maxExpenseCount = event.responseDto.maxExpenseCount;

            mDataApproval = event.responseDto;
            // A workflow link opens the screen with id 0: the detail gives the id.
            mIdApproval = event.responseDto.id;
            mTemplateFormId = event.responseDto.templateFormId;
            mMasterBaseDateId = event.responseDto.masterBaseDateId;
            mManagementFormId = event.responseDto.managementFormId;
            mIsExpenseAttach = event.responseDto.isExpenseAttach;
            mApprovalUserId = event.responseDto.userId;
            // setMode runs first because it may set apply, which showDetailApproval reads when
            // showing the expense list.
            setMode(mDataApproval.availableActions);

            showDetailApproval(mDataApproval);

            // Rows were remembered while being built, so greying now covers all of them.
            UnselectColor.toUnselect(unselectColorList);
            TextView titleTextView = findViewById(R.id.title);
            titleTextView.setText(event.responseDto.title);
            // May reveal the Edit button when the current step is the final approval and changes
            // are allowed.
            showEditApplication(mDataApproval);

            // Scans the new body for reserveId 2023 and sets mCheckItemField.
            checkItemFieldCreate();

        } else {
            // 保存後の応答では行バージョンのみ更新する
            mDataApproval.rowVersion = event.responseDto.rowVersion;
            // Reset so a later detail response is applied in full again.
            saveFlg = false;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void actionApproval(ChangeApproveEvent event) {
        try {
            // "success" shows the server message and closes the screen; any other status only
            // shows the message and keeps the screen. Exceptions, such as a null status, are
            // printed and swallowed.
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
            // The toolbar's up arrow closes the screen without saving.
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
        // Only the first row of kind 0 with reserveId 2017 is changed, and only when at least one
        // expense is selected; the expense container is hidden in every case.
        FrameLayout container_expense = findViewById(R.id.expenseInAppContainer);
        LinearLayout container = findViewById(R.id.appDetailItemContainer);
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View button = container.getChildAt(i);
            Object tag = button.getTag();

            if (tag != null && tag instanceof GetApprovalCreateResponseDto.FormFields) {
                GetApprovalCreateResponseDto.FormFields itemFD = (GetApprovalCreateResponseDto.FormFields) tag;

                if (itemFD.kind == 0 && (itemFD.reserveId == 2017)) {
                    AppCompatTextView value_date = button.findViewById(R.id.app_item_value);
                    if(mListExpenseSelected.size()>0)
                        value_date.setText(mListExpenseSelected.get(0).paymentDate);
                    break;
                }
            }
        }

        container_expense.setVisibility(View.GONE);

    }

    private void settingRecyclerViewlistExpense() {
        // The adapter starts on mListExpense and later receives the selected list through
        // setListData; the listener handles removal and row taps.
        rcvListExpense = findViewById(R.id.rcvListExpenses);
        mListExpenseAdapter = new ExpensesListApplicationAddAdapter(this,mListExpense);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvListExpense.setLayoutManager(linearLayoutManager);
        rcvListExpense.setAdapter(mListExpenseAdapter);
        mListExpenseAdapter.setOnItemClickListener(onApplicationItemExpenseListener);
    }

    private void gotoExpenseAddActivity(GetExpenseListResponseDto.Expense item) {

        Intent intent = new Intent(this, ExpenseAddActivity.class);
        intent.putExtra("from", "ApprovalActivity");
        // In edit mode the expense opens editable with the form id and the employee code from
        // reserveId 1003, otherwise display-only.
        if (edit_flg) {
            intent.putExtra("mode", Enums.ExpenseMode.expenseModeEdit.getValue());
            intent.putExtra("approvalEdit", true);
            intent.putExtra("applicationId", mDataApproval.id);
            intent.putExtra("registerUserCode", getEmployeeCode(mDataApproval.body));

            // The next calc response must be applied, not skipped as on first load.
            firstDetailOpen = false;
        } else {
            intent.putExtra("mode", Enums.ExpenseMode.expenseModeDisplay.getValue());
        }
        intent.putExtra("expenseId", item.id);
        intent.putExtra("expenseType", item.expenseType);
        intent.putExtra("managementFormId", mManagementFormId);
        intent.putExtra("approvalUserId", mApprovalUserId);
        // The result comes back to onActivityResult under REQ_CODE_EXPENSES_ADD.
        startActivityForResult(intent, REQ_CODE_EXPENSES_ADD);

    }


    private void setValueToField(EditText editText, GetApprovalCreateResponseDto.FormFields field) {

        // Writes into the first body entry matching both reserveId and id; a field without such
        // entry changes nothing.
        if (field == null || editText == null) return;
        try {
            for (GetApprovalCreateResponseDto.FormBody itemBody : mDataApproval.body) {
                if (itemBody.reserveId != field.reserveId || itemBody.id != field.id) continue;

                // Kind 23 bodies hold name and amount JSON. Only the amount is replaced, with ¥
                // and commas removed, so "¥1,200" becomes "1200" and the name is kept.
                if (field.kind == 23) {
                    KindView mKindView = getKindView(23, itemBody.reserveId, itemBody.id);
                    GetApprovalCreateResponseDto.NameAndAmount nameAndAmountObject = mKindView.nameAndAmount;
                    // The cached object on the KindView is preferred; otherwise the body JSON is
                    // parsed, and a failed parse leaves the body unchanged.
                    if (nameAndAmountObject == null) {
                        try {
                            nameAndAmountObject = new Gson().fromJson(mKindView.body.value, GetApprovalCreateResponseDto.NameAndAmount.class);
                        } catch (JsonSyntaxException e) {
                        }
                    }
                    if (nameAndAmountObject != null) {
                        nameAndAmountObject.amount = editText.getText().toString().replace("¥", "").replace(",", "");
                        mKindView.nameAndAmount = nameAndAmountObject;
                        itemBody.value = new Gson().toJson(nameAndAmountObject);
                    }
                } else {
                    // Every other kind stores the text exactly as shown.
                    itemBody.value = editText.getText().toString();
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setValueAmoutToField(EditText editText, GetApprovalCreateResponseDto.FormFields field) {
        // Matches on reserveId alone and stops at the first hit.
        if (field == null || editText == null) return;
        try {
            for (GetApprovalCreateResponseDto.FormBody itemBody : mDataApproval.body) {
                if (itemBody.reserveId != field.reserveId) continue;
                // Grouping separators of the default locale are dropped and its decimal separator
                // becomes '.', so with comma grouping and a point as decimal "1,234.5" is stored
                // as "1234.5".
                DecimalFormat df = new DecimalFormat();
                String groupOp = String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator());
                String decOp = String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator());
                String openingHoursEncoded = editText.getText().toString().replace(groupOp, "").replace(decOp, ".");
                itemBody.value = openingHoursEncoded;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson target for the JSON in field.options. Members not present in the JSON are left at their
     * field values, and the validators read length, range and row settings from it.
     */
    class FieldOptions {
        /**
         * Formula settings of kind 20 rows; getCellView reads the node list of each formula and
         * isFormulaTarget reads the same shape through ApplicationAddActivity.FieldOptions.
         */
        class FourmulaOptions {
            boolean addedFormulaExists = false;   //所定操作選択 1.加減算結果区分
            int resultOperation = 0;            //0:項目内容無し 1:整数項目 2:小数項目１ 3:小数項目２ 4:小数項目３
            int decimalPointPlace = 0;          //任意桁数
            int decimalPointOperation = 0;       //1:切り捨て、2:切り上げ、3:四捨五入
            /**
             * One formula node. Nodes of nodeType "field" name an input by fieldId and reserveId,
             * and "func" nodes hold further nodes in subNodes.
             */
            class Formula{
                String nodeType = "";        //1:寄席予定額 3:既定値 4:カラム 5:演算子 6:寄席明細行の値 7:寄席明細行のカラム 8:寄席明細行の関数（合計）
                String value = "";              //nodeType 3:入力値 5:+,-,* […]
                Formula[] subNodes;         //nodeType 3:Null,4:Null,5[…]nodeType3:、5:Null
                String fieldId = "";        //6:パンくず番号 7:カラムNo8:フィルタ一覧Indx
                String reserveId = "";
                //6;ID 7:カラムNo
                String operation = "";    //6:カラムNo 7:-RC 8;
            }
            Formula[] formula;
        }

        class HojyoOptions {
            int id;
            String name;
        }

        String defaultValue = "";   //既定値
        int lengthType = 0;   //1:固定長 2:可変長
        int fixedLength = 0;        //固定長
        int startLength = 0;        //開始長
        int endLength = 0;          //修了長
        String startRange = "";         //開始範囲
        String endRange ="";
        int rows = 4;               //行数
        int fileNum = 1;
        int taxType = 0;            //1:通常課税 2:軽減税率
        boolean addComma;
        boolean addPrefix;
        String[] choices;    //kind41の選択候補
        FourmulaOptions fourArithmetic = null;
        HojyoOptions targetKamoku = null;
    }

    private GetApprovalCreateResponseDto addCommonFields(GetApprovalCreateResponseDto data) {
        // Fifteen synthetic header fields built from parallel arrays. Index i of every array
        // describes the same field, so the arrays must stay in step and all hold totalFixedNum
        // entries.
        int[] orderArray = {
                -1,
                1001,
                1002,
                1003,
                1004,
                1005, //起票日
                1006,
                -1,
                -1, //事後NO,
                1011, //代行者
                1007, //申請内容
                1008,
                -1, //件名
                1009, //期限
                1010}; //代行対象者社員コード
        String[] nameArray = {
                "基本情報",
                "部門コード",
                "部門",
                "社員コード",
                "社員",
                "起票日",
                "申請書No",
                "事前申請書No",
                "事後申請書No",
                "代行者",
                "申請内容",
                "申請日",
                "件名",
                "期限",
                "代行対象者社員コード"
        };

        String[] displaymodeArray = {
                "Fixed",
                "None",
                "Fixed",
                "None",
                "Fixed",
                "Fixed",
                "Fixed",
                "Fixed",
                "Fixed",
                "Fixed",
                "Fixed",
                "None",
                "None",
                "None",
                "None"
        };
        boolean[] readonlyArray = {
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                false,
                false,
                false,
                true,
        };
        boolean[] requiredArray = {
                false, false, false, false, false,
                false, false, false, false, false,
                false, true, true, true, false
        };
        int[] kindArray = {
                10,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                10,
                -1,
                -1,
                -1,
                1, //代行対象者社員コード
        };

        // Only two synthetic fields start with a value: today's date from CmnUtil and the form
        // title.
        String[] valueArray = {
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                CmnUtil.getDateString(new Date()),
                data.title,
                "",
                ""
        };
        // Must equal the length of every array above, or the loop throws an index error.
        int totalFixedNum = 15;
        ArrayList<GetApprovalCreateResponseDto.FormFields> fieldsList = new ArrayList<>();
        ArrayList<GetApprovalCreateResponseDto.FormBody> bodyList = new ArrayList<>();

        GetApprovalCreateResponseDto.FormFields fieldsItem = null;
        GetApprovalCreateResponseDto.FormBody bodyItem = null;
        // Each synthetic field gets reserveId equal to its order, id 0 and its own FormBody;
        // findValueByIndex later relinks a field to an entry of data.body when one with the same
        // reserveId exists.
        for (int fieldOrder = 0; fieldOrder < totalFixedNum; fieldOrder++) {
            fieldsItem = new GetApprovalCreateResponseDto.FormFields();
            fieldsItem.order = orderArray[fieldOrder];
            fieldsItem.name = nameArray[fieldOrder];
            fieldsItem.required = requiredArray[fieldOrder];
            fieldsItem.displayMode = displaymodeArray[fieldOrder];
            fieldsItem.readOnly = readonlyArray[fieldOrder];

            fieldsItem.kind = kindArray[fieldOrder];
            fieldsItem.reserveId = orderArray[fieldOrder];
            fieldsItem.id = 0;

            fieldsList.add(fieldsItem);

            bodyItem = new GetApprovalCreateResponseDto.FormBody();
            bodyItem.id = fieldsItem.id;
            bodyItem.reserveId = fieldsItem.reserveId;
            bodyItem.value = valueArray[fieldOrder];

            bodyList.add(bodyItem);

            fieldsItem.bodyItem = bodyItem;
        }

        // Inserted at the front so showDetailApproval builds these rows first. The caller only
        // does this on the read-only pass, and removeDataApprovalCommonFieldBeforePost takes out
        // those with orders 1000 to 1011 before posting.
        data.fields.addAll(0, fieldsList);
        return data;
    }

    private static String getEmployeeCode(ArrayList<GetApprovalCreateResponseDto.FormBody> body) {
        // Returns the value of the first body entry with reserveId 1003, or "" when there is none.
        for (GetApprovalCreateResponseDto.FormBody item : body) {
            if (item.reserveId == 1003) {
                return item.value;
            }
        }

        return "";
    }

    private static String getDepartmentCode(ArrayList<GetApprovalCreateResponseDto.FormBody> body) {
        // Returns the value of the first body entry with reserveId 1001, or "" when there is none.
        for (GetApprovalCreateResponseDto.FormBody item : body) {
            if (item.reserveId == 1001) {
                return item.value;
            }
        }

        return "";
    }

    /**
     * Writes every text change of an input into its body entry and refreshes the required icon.
     */
    private class EditFieldChanged implements TextWatcher {
        private EditText editText;
        private boolean required;
        private GetApprovalCreateResponseDto.FormFields field;

        public EditFieldChanged(EditText editText, boolean required) {
            this.editText = editText;
            this.required = required;
            // The field is read from the tag once, so the tag must be set before the watcher is
            // made; a watcher built on an untagged view never writes to the body.
            this.field = (GetApprovalCreateResponseDto.FormFields) editText.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setValueToField(editText, field);
            updateEndIcon(editText, required);
        }
    }

    /**
     * Ties a built row to its field, kind and body entry so calc results can be written back by
     * kind and id; for kind 23 rows it also caches the parsed name and amount.
     */
    public class KindView {
        private int kind;
        public GetApprovalCreateResponseDto.NameAndAmount nameAndAmount;
        private View view;
        private GetApprovalCreateResponseDto.FormFields field;
        private GetApprovalCreateResponseDto.FormBody body;

        public KindView(int kind, View view, GetApprovalCreateResponseDto.FormFields field, GetApprovalCreateResponseDto.FormBody body) {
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

    private String getItemValueByIndex(GetApprovalCreateResponseDto data, int fieldIndex, FieldOptions fieldOpts) {
        // An empty value is replaced by the option default. For kinds 4 and 6 the default is also
        // written into the body, so a radio or pulldown left untouched still posts its default.
        String value = findValueByIndex(data, fieldIndex);
        if (TextUtils.isEmpty(value) && fieldOpts != null) {
            value = fieldOpts.defaultValue;

            if (data.fields.get(fieldIndex).kind == 4 || data.fields.get(fieldIndex).kind == 6) {
                GetApprovalCreateResponseDto.FormBody bodyItem = getBodyItemByFieldId(data, data.fields.get(fieldIndex).id);
                if (bodyItem != null) {
                    bodyItem.value = fieldOpts.defaultValue;
                }
            }
        }

        return value;
    }

    private GetApprovalCreateResponseDto.FormBody getBodyItemByFieldId(GetApprovalCreateResponseDto data, int fieldId) {
        // Scans the whole body without stopping, so when several entries share the id the last one
        // wins; null when none matches.
        GetApprovalCreateResponseDto.FormBody tempItem = null;
        for (GetApprovalCreateResponseDto.FormBody body : data.body) {
            if (fieldId == body.id) {
                tempItem = body;
            }
        }

        return tempItem;
    }

    private GetApprovalCreateResponseDto.FormBody getBody(GetApprovalCreateResponseDto data, int reserveId, int id) {
        // First entry matching both reserveId and id, or null. beforeCalc uses the result without
        // a null check, so every kind 21 to 23 row needs a body entry.
        GetApprovalCreateResponseDto.FormBody item;
        for (int i = 0; i < data.body.size(); i++) {
            item = data.body.get(i);
            if (reserveId != item.reserveId || item.id != id) continue;
            return item;
        }

        return null;
    }


    private String getCommaNumber(String fomragted) {
        try {
            // Commas are removed and the number reformatted with the default grouping, so "12345"
            // shows as "12,345" in a locale that groups with commas; unparsable text gives "".
            String s = CmnUtil.deleComma(fomragted);
            DecimalFormat df = new DecimalFormat();
            return df.format(Double.valueOf(s));
        } catch (Exception e) {
            return "";
        }
    }

    public String findValueByIndex(GetApprovalCreateResponseDto data, int fieldIndex) {

        // Links the field to its body entry as a side effect. Entries with reserveId 0 match by
        // id, others by reserveId, and when several match the last assignment wins.
        int dataId = data.fields.get(fieldIndex).id;
        int reserveId = data.fields.get(fieldIndex).reserveId;
        String value = "";

        for (GetApprovalCreateResponseDto.FormBody item : data.body) {
            if (item.reserveId == 0) {
                if (item.id == dataId) {
                    // Kinds 11, 12, 15, 16 and 41 store code and name JSON, so the name is shown;
                    // if parsing fails the raw value is used instead.
                    if (data.fields.get(fieldIndex).kind == 11 || data.fields.get(fieldIndex).kind == 12 || data.fields.get(fieldIndex).kind == 15 || data.fields.get(fieldIndex).kind == 16 || data.fields.get(fieldIndex).kind == 41) {
                        try {
                            CodeNameDto dto = new Gson().fromJson(item.value, CodeNameDto.class);
                            data.fields.get(fieldIndex).bodyItem = item;
                            return dto.name;
                        } catch (Exception e) {
                        }
                    }
                    data.fields.get(fieldIndex).bodyItem = item;
                    value = item.value;
                }
            } else if (item.reserveId == reserveId) {
                data.fields.get(fieldIndex).bodyItem = item;
                switch (item.reserveId) {
                    case 1011:
                        // Proxy rows show the value with the code from reserveId 1010 in brackets:
                        // value "X" and code "9" give "X (9)".
                        value = item.value + " (" + getUserCode(data.body) + ")";

                        break;
                    case 1002:
                        // Department name followed by the department code from reserveId 1001.
                        value = item.value + " (" + getDepartmentCode(data.body) + ")";

                        break;
                    case 1004:
                        // Employee name followed by the employee code from reserveId 1003.
                        value = item.value + " (" + getEmployeeCode(data.body) + ")";

                        break;
                    // JSON with code and name shows the name; text that does not parse is shown
                    // raw.
                    case 2011:
                        try {
                            CodeNameDto dto = new Gson().fromJson(item.value, CodeNameDto.class);
                            data.fields.get(fieldIndex).bodyItem = item;
                            return dto.name;
                        } catch (Exception e) {
                            data.fields.get(fieldIndex).bodyItem = item;
                            value = item.value;
                        }
                        break;
                    case 2014:
                    case 2023:
                        // Amounts for 2014 and 2023 are shown with grouping.
                        value = getCommaNumber(item.value);
                        break;
                    default:
                        value = item.value;
                        break;
                }
            }
        }

        return value;
    }

    private void initEditText(EditText mEditText) {
        // Clears the row's validation message when the user types. current is never changed, so
        // only an empty text is skipped.
        mEditText.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                if (s.equals(current)) return;
                removeValidation(mEditText);
            }
        });
    }

    private void removeValidation(TextView mTxt) {
        // The validation view sits next to the value under the same parent; when present the
        // background and separator colour are reset and it is removed.
        View errorEditTextLayout = (View) mTxt.getParent();
        View mEdt = errorEditTextLayout.findViewById(R.id.app_item_validation);
        if (mEdt != null) {
            mTxt.setBackgroundResource(R.drawable.edittext_bg_normal);
            ((View) mTxt.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.colorDivider));
            ((ViewGroup) mTxt.getParent()).removeView(mEdt);
        }
    }

    private void initLostFocus(TextView mTxt) {
        // A text watcher rather than a focus listener: any text change clears the validation
        // message, and a change to a formula input starts a calc request at once.
        mTxt.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                if (s.equals(current)) return;

                removeValidation(mTxt);
                if (mTxt.getTag() != null && mTxt.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {
                    GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields) mTxt.getTag();
                    if (isFormulaTarget(field)) {
                        // Turns on keyboard hiding, asks the calc response to refresh kind 23 rows
                        // and stops the first-load skip before calling the API.
                        dispatchTouchEvent = true;
                        changeTextField = true;
                        firstDetailOpen = false;
                        callAPICalc(mDataApproval);
                    }
                }

            }
        });
    }

    private void setListExpenseSelected(ArrayList<GetApprovalCreateResponseDto.FormExpense> expense) {
        // Appends copies of the DTO's expenses; callers that rebuild the screen must empty the
        // list first or entries are doubled.
        for (int i = 0; i < expense.size(); i++) {
            GetExpenseListResponseDto.Expense mExpense = new GetExpenseListResponseDto.Expense();
            mExpense.id = expense.get(i).id;
            mExpense.paymentDate = expense.get(i).paymentDate;
            mExpense.subject = expense.get(i).subject;
            mExpense.paymentAmount = expense.get(i).paymentAmount;
            mExpense.tax10PaymentAmount = expense.get(i).tax10PaymentAmount;
            mExpense.taxRelief8PaymentAmount = expense.get(i).taxRelief8PaymentAmount;
            mExpense.nonTaxablePaymentAmount = expense.get(i).nonTaxablePaymentAmount;
            mExpense.unTaxablePaymentAmount = expense.get(i).unTaxablePaymentAmount;
            mExpense.tax8PaymentAmount = expense.get(i).tax8PaymentAmount;
            mExpense.order = expense.get(i).order;
            mExpense.expenseType = expense.get(i).expenseType;
            mExpense.originalSaveName = expense.get(i).originalSaveName;
            mExpense.taxableTypeName = expense.get(i).taxableTypeName;
            mExpense.expenseOrigin = expense.get(i).expenseOrigin;
            mListExpenseSelected.add(mExpense);
        }
        mCounter = (TextView) findViewById(R.id.expenseCounter);
        mCounter.setText(String.valueOf(mListExpenseSelected.size()));
        // Adapter presentation follows the mode: apply true in the read-only view, false while
        // editing.
        if (!edit_flg) {
            mListExpenseAdapter.apply = true;
        } else {
            mListExpenseAdapter.apply = false;
        }
        mListExpenseAdapter.setListData(mListExpenseSelected);
    }

    private View getCellViewInBody(GetApprovalCreateResponseDto.FormFields field, LinearLayout rows, LinearLayout container) {
        View cellView = null;
        EditText mEdt;
        TextView dateText;

        // Builds the body-only rows for reserveIds 1007, 1008 and 1009; addViewInBodyParam gives
        // them their labels and values.
        switch (field.reserveId) {
            case 1007:
                cellView = LayoutInflater.from(this).inflate(R.layout.view_app_item_date, container, false);
                TextView openDate = cellView.findViewById(R.id.app_item_value);
                if (openDate != null) {
                    openDate.setTag(field);
                    openDate.setEnabled(edit_flg);
                }

                // In edit mode tapping the row opens the date picker, and the text watcher starts
                // calc when the field is a formula input.
                if (edit_flg) {
                    openDate.setHint("YYYY/MM/DD");
                    cellView.setOnClickListener(view -> {
                        showDatePicker(this, openDate);
                    });
                    TextView mTxt = (TextView) cellView.findViewById(R.id.app_item_value);
                    initLostFocus(mTxt);
                }

                break;
            case 1008:
                cellView = LayoutInflater.from(this).inflate(R.layout.view_app_item, container, false);
                mEdt = cellView.findViewById(R.id.app_item_value);
                if (mEdt != null) {
                    cellView.setTag(field);
                    mEdt.setTag(field);
                    mEdt.setEnabled(edit_flg);
                }

                if (edit_flg) {
                    // The 1008 text is limited to 64 characters and counts as required for the
                    // icon.
                    setEditTextMaxLength(mEdt, 64);
                    mEdt.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    mEdt.addTextChangedListener(new EditFieldChanged(mEdt, true));
                }
                break;
            case 1009:
                cellView = LayoutInflater.from(this).inflate(R.layout.view_app_item_date, container, false);
                dateText = cellView.findViewById(R.id.app_item_value);
                if (dateText != null) {
                    dateText.setTag(field);
                    dateText.setEnabled(edit_flg);
                }

                if (edit_flg) {
                    dateText.setHint("YYYY/MM/DD");
                    cellView.setOnClickListener(view -> {
                        showDatePicker(this, dateText);
                    });
                    TextView mTxt = (TextView) cellView.findViewById(R.id.app_item_value);
                    initLostFocus(mTxt);
                }
                break;
        }

        return cellView;
    }


    private void setValueDateToField(TextView dateTxt, GetApprovalCreateResponseDto.FormFields field) {
        // Writes into the first body entry that matches both reserveId and id.
        if (field == null || dateTxt == null) return;
        try {
            for (GetApprovalCreateResponseDto.FormBody itemBody : mDataApproval.body) {
                if (itemBody.reserveId != field.reserveId || itemBody.id != field.id) continue;
                itemBody.value = dateTxt.getText().toString();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDatePicker(Context mCtx, TextView dateTxt) {
        // Opens on the date currently shown; CmnUtil turns the text into year, month and day for
        // the dialog.
        int[] d = CmnUtil.parseDateString(dateTxt.getText().toString());
        int y = d[0];
        int m = d[1];
        int da = d[2];
        DatePickerDialog datePickerDialog = new DatePickerDialog(mCtx, android.R.style.Theme_Material_Light_Dialog_Alert, (view, year, monthOfYear, dayOfMonth) -> {
            String dateString = CmnUtil.getDateString(year, monthOfYear, dayOfMonth);
            if (dateTxt.getTag() != null && dateTxt.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {
                GetApprovalCreateResponseDto.FormFields mFields = (GetApprovalCreateResponseDto.FormFields) dateTxt.getTag();
                // Date fields write the picked date into their body item; date-time fields (kind
                // 18) only keep it in DateTime until the time is picked.
                if (mFields.kind != 18) {
                    mFields.bodyItem.value = String.valueOf(dateString);
                } else {
                    DateTime = String.valueOf(dateString);
                }
            }

            // The tag is cast without a check, so every caller must tag the text view with its
            // FormFields before opening the picker.
            GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields) dateTxt.getTag();
            if (field.kind != 18) {
                // After the text changes, the term dates are compared and the body entry matched
                // by both ids is updated as well.
                dateTxt.setText(dateString);
                compareDate(mTvTermBegins, mTvTermEnds);
                setValueDateToField(dateTxt, field);
            } else {
                // date-time field: pick the time next
                showTimePicker(mCtx, dateTxt);
            }

        }, y, m, da);

        // The neutral button clears both the text and the body value.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.L0004), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dateTxt.setText("");
                GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields) dateTxt.getTag();
                setValueDateToField(dateTxt, field);
            }
        });
        datePickerDialog.show();

    }

    public void showTimePicker(Context mCtx, TextView dateTxt) {

        // Opens on the time currently shown, in 24-hour mode.
        int[] dates = CmnUtil.parseTimeString(dateTxt.getText().toString());
        int mHour = dates[0];
        int mMin = dates[1];
        TimePickerDialog timePickerDialog = new TimePickerDialog(mCtx, android.R.style.Theme_Material_Light_Dialog_Alert, (view, hourOfDay, minute) -> {
            String dateString = CmnUtil.getTimeString(hourOfDay, minute);
            if (dateTxt.getTag() != null && dateTxt.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {
                GetApprovalCreateResponseDto.FormFields object = (GetApprovalCreateResponseDto.FormFields) dateTxt.getTag();
                // For kind 18 the result is the kept date text, a space, then the time text, and
                // that whole string becomes the value.
                if (object.kind == 18) {
                    DateTime = DateTime + " ";
                    DateTime = DateTime + dateString;
                    dateString = DateTime;
                }

                ((GetApprovalCreateResponseDto.FormFields) dateTxt.getTag()).bodyItem.value = String.valueOf(dateString);
            }
            // Shown text and body entry get the same string.
            dateTxt.setText(dateString);
            setValueDateToField(dateTxt, (GetApprovalCreateResponseDto.FormFields) dateTxt.getTag());
        }, mHour, mMin, true);

        // Clearing the time also clears the whole stored value.
        timePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.L0004), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dateTxt.setText("");
                GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields) dateTxt.getTag();
                setValueDateToField(dateTxt, field);
            }
        });

        timePickerDialog.show();
    }

    /**
     * Refreshes the required icon only; date and time values reach the body through the pickers.
     */
    private class TextFieldChanged implements TextWatcher {
        private TextView editText;
        private boolean required;
        private GetApprovalCreateResponseDto.FormFields field;

        public TextFieldChanged(TextView editText, boolean required) {
            this.editText = editText;
            this.required = required;
            this.field = (GetApprovalCreateResponseDto.FormFields) editText.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateEndIcon(editText, required);
        }
    }

    /**
     * Marks a kind 23 entry as edited, but only for changes made while the field has focus, so
     * values set by calc responses do not count.
     */
    private class AllowanceTextWacther implements TextWatcher {
        private EditText editText;
        private int reserveId;
        private int itemId;

        public AllowanceTextWacther(EditText editText, int reserveId, int itemId) {
            this.editText = editText;
            this.reserveId = reserveId;
            this.itemId = itemId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editText != null && editText.hasFocus()) {
                KindView kindView = getKindView(23, reserveId, itemId);
                if (kindView != null){
                    if (kindView.nameAndAmount == null) {
                        // A row whose body had no valid JSON gets an empty object so the flag can
                        // be kept.
                        kindView.nameAndAmount = new GetApprovalCreateResponseDto.NameAndAmount();
                    }
                    kindView.nameAndAmount.edited = true;
                }
            }
        }
    }

    private View getCellView(GetApprovalCreateResponseDto.FormFields field, LinearLayout employeeDeptContainerView, LinearLayout viewContainer) {
        // Builds the row for one field by kind; the view is returned to showDetailApproval, which
        // sets labels and values and adds it to a container.
        FieldOptions gsonObj = null;
        View view = null;
        Gson gson = new Gson();
        if (!edit_flg) {
            kindViewMap = new HashMap<Integer, ArrayList>();
        }
        // Options are parsed once here; a parse failure leaves gsonObj null.
        if (!TextUtils.isEmpty(field.options)) {
            try {
                gsonObj = gson.fromJson(field.options, FieldOptions.class);
            } catch (Exception e) {
                gsonObj = null;
            }
        }

        switch (field.kind) {
            case -2://separator
                view = LayoutInflater.from(this).inflate(R.layout.separator_header_regisdetail, employeeDeptContainerView, false);
                break;
            case -1://label
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_cmn, employeeDeptContainerView, false);
                view.findViewById(R.id.app_item_value).setEnabled(false);
                break;
            case 0://read-only reserved fields
                // reserveId 2013 is a plain disabled text row.
                if (field.reserveId == 2013) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item, viewContainer, false);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    view.findViewById(R.id.app_item_value).setEnabled(false);
                    updateEndIcon(view.findViewById(R.id.app_item_value), field.required);
                } else if (field.reserveId == 2014) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                    view.findViewById(R.id.app_item_value).setEnabled(false);
                    editAllowance = (EditText) view.findViewById(R.id.app_item_value);
                    editAllowance.setTag(field);
                    addTextChangedListener(editAllowance, new NumberTextWatcher(editAllowance));
                    updateEndIcon(editAllowance, field.required);
                } else if (field.reserveId == 2020 || field.reserveId == 2021) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                    EditText tvTotal = (EditText) view.findViewById(R.id.app_item_value);
                    if (tvTotal != null) {
                        tvTotal.setTag(field);
                        tvTotal.setEnabled(false);
                        if (field.reserveId == 2020) {
                            edtPaidAmount = tvTotal;
                            addTextChangedListener(tvTotal, new NumberTextWatcher(edtPaidAmount));
                        } else if (field.reserveId == 2021) {
                            addTextChangedListener(tvTotal, new NumberTextWatcher(tvTotal));
                        }
                    }
                    updateEndIcon(tvTotal, field.required);
                } else if (field.reserveId == 2010) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                    EditText tvTotal = (EditText) view.findViewById(R.id.app_item_value);
                    if (tvTotal != null) {
                        tvTotal.setTag(field);
                        tvTotal.setEnabled(false);
                        edtTotalAmount = tvTotal;
                        addTextChangedListener(tvTotal, new NumberTextWatcher(tvTotal));
                    }
                    memoryBackgroundColor(view);
                    updateEndIcon(tvTotal, field.required);
                } else if (field.reserveId == 2022) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                    EditText tvAfterTemporaryPayment = (EditText) view.findViewById(R.id.app_item_value);
                    tvAfterTemporaryPayment.setTag(field);
                    tvAfterTemporaryPayment.setEnabled(false);
                    edtAfterTemporayPayment = tvAfterTemporaryPayment;
                    memoryBackgroundColor(view);
                    updateEndIcon(tvAfterTemporaryPayment, field.required);
                } else if (field.reserveId == 2023) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                    view.setEnabled(false);
                    EditText tvTotal2023 = (EditText) view.findViewById(R.id.app_item_value);
                    tvTotal2023.setTag(field);
                    tvTotal2023.setEnabled(false);
                    edtTotalAmount2023 = tvTotal2023;
                    memoryBackgroundColor(view);
                    updateEndIcon(tvTotal2023, field.required);

                } else if (field.reserveId == 2046) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                    tvTeateGoukei = (EditText) view.findViewById(R.id.app_item_value);
                    tvTeateGoukei.setTag(field);
                    tvTeateGoukei.setEnabled(false);
                    addTextChangedListener(tvTeateGoukei, new NumberTextWatcher(tvTeateGoukei));
                    memoryBackgroundColor(view);
                    updateEndIcon(tvTeateGoukei, field.required);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_date, viewContainer, false);
                    TextView tvDueDate = (TextView) view.findViewById(R.id.app_item_value);
                    if (tvDueDate != null) {
                        tvDueDate.setTag(field);
                        tvDueDate.setEnabled(false);
                    }
                    memoryBackgroundColor(view);
                    updateEndIcon(tvDueDate, field.required);
                }
                break;
            case 1://text line
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item, viewContainer, false);
                // Text line: the validation message is cleared on typing and EditFieldChanged
                // writes each change into the body.
                initEditText((EditText) view.findViewById(R.id.app_item_value));
                EditText txValue = (EditText) view.findViewById(R.id.app_item_value);
                // Hints appear only in edit mode; read-only rows show the value alone.
                if (edit_flg) {
                    if (TextUtils.isEmpty(field.guide)) {
                        txValue.setHint(R.string.string_hint);
                    } else {
                        txValue.setHint(field.guide);
                    }
                }
                if (txValue != null) {
                    txValue.setTag(field);
                    txValue.setEnabled(edit_flg);
                    txValue.addTextChangedListener(new EditFieldChanged(txValue, field.required));
                }
                memoryBackgroundColor(view);
                updateEndIcon(txValue, field.required);
                break;
            case 2: // amount;
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                EditText edtTxValue = (EditText) view.findViewById(R.id.app_item_value);
                if (edit_flg) {
                    if (TextUtils.isEmpty(field.guide)) {
                        edtTxValue.setHint(R.string.hintmoney);
                    } else {
                        edtTxValue.setHint(field.guide);
                    }
                    // Amount rows are kept by reserveId so the totals and calc results can be
                    // written without searching the container.
                    if (field.reserveId == 2010) {
                        edtTotalAmount = edtTxValue;
                    }
                    if (field.reserveId == 2024) {
                        edtTotalAmountTax10 = edtTxValue;
                    }
                    if (field.reserveId == 2025) {
                        edtTotalAmountRelief8 = edtTxValue;
                    }
                    if (field.reserveId == 2026) {
                        edtTotalAmountNonTaxable = edtTxValue;
                    }
                    if (field.reserveId == 2027) {
                        edtTotalAmountUnTaxable = edtTxValue;
                    }
                    if (field.reserveId == 2028) {
                        edtTotalAmountTax8 = edtTxValue;
                    }
                    if (field.reserveId == 2038) {
                        edtCashlessRebate = edtTxValue;
                    }
                }
                if (edtTxValue != null) {
                    edtTxValue.setTag(field);
                    edtTxValue.setEnabled(edit_flg);
                    addTextChangedListener(edtTxValue, new NumberFieldTextWatcher(edtTxValue));
                }
                // The total row 2010 is always disabled, even in edit mode, since it is computed.
                if (field.reserveId == 2010) {
                    edtTotalAmount = edtTxValue;
                    edtTotalAmount.setEnabled(false);
                }
                memoryBackgroundColor(view);
                updateEndIcon(edtTxValue, field.required);
                break;
            case 3://memo
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_memo, viewContainer, false);
                initEditText((EditText) view.findViewById(R.id.app_item_value));
                EditTextMemoCustomView edtMemoValue = (EditTextMemoCustomView) view.findViewById(R.id.app_item_value);
                if (edit_flg) {
                    if (TextUtils.isEmpty(field.guide)) {
                        edtMemoValue.setHint(R.string.string_hint);
                    } else {
                        edtMemoValue.setHint(field.guide);
                    }
                }
                if (edtMemoValue != null) {
                    edtMemoValue.setTag(field);
                    // In read-only mode the memo loses its key listener but stays enabled, so long
                    // text can still scroll.
                    if (!edit_flg) {
                        edtMemoValue.setKeyListener(null);
                    }
                    edtMemoValue.addTextChangedListener(new EditFieldChanged(edtMemoValue, field.required));
                }
                // While the memo has focus the parent may not intercept touches, so the memo
                // scrolls rather than the page.
                edtMemoValue.setOnTouchListener(new View.OnTouchListener() {
                    //Scrollable EditText
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (edtMemoValue.hasFocus()) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_SCROLL:
                                    v.performClick();
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    return true;
                            }
                        }
                        return false;
                    }
                });
                memoryBackgroundColor(view);
                updateEndIcon(edtMemoValue, field.required);

                break;
            case 4://radio
                // Edit mode opens RadioSelectActivity with the choices from the options and the
                // current body value; the row view's tag, set later by showDetailApproval, tells
                // the result which field to write.
                if (edit_flg) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    TextView txRadio = (TextView) view.findViewById(R.id.app_item_value);
                    if (TextUtils.isEmpty(field.guide)) {
                        txRadio.setHint(R.string.text_hint_select);
                    } else {
                        txRadio.setHint(field.guide);
                    }
                    final String[] choices = (gsonObj == null) ? null : gsonObj.choices;
                    final View finalView = view;
                    view.setOnClickListener(v -> gotoRadioSelectActivity(field.name, finalView, choices, field.bodyItem.value));
                    view.setEnabled(edit_flg);
                    updateEndIcon(txRadio, field.required);
                } else {
                    // Read-only rows disable the value and hide the arrow.
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    View txRadio = view.findViewById(R.id.app_item_value);
                    if (txRadio != null) {
                        txRadio.setEnabled(edit_flg);
                    }
                    View imgRadio = view.findViewById(R.id.app_item_gt);
                    if (imgRadio != null) {
                        imgRadio.setVisibility(View.GONE);
                    }
                    updateEndIcon(txRadio, field.required);
                }
                memoryBackgroundColor(view);
                break;
            case 5://checkbox
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_checkbox, viewContainer, false);
                CheckBox checkboxValue = (CheckBox) view.findViewById(R.id.app_item_checkbox);
                if (checkboxValue != null) {
                    checkboxValue.setEnabled(edit_flg);
                    if (edit_flg) {
                        final View finalView = view;
                        // A tap stores "true" or "false" as the body value of the field tagged on
                        // the row.
                        checkboxValue.setOnClickListener(v -> {
                            if (finalView.getTag() != null && finalView.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {
                                ((GetApprovalCreateResponseDto.FormFields) finalView.getTag()).bodyItem.value = String.valueOf(checkboxValue.isChecked());
                            }
                        });
                    }
                }
                memoryBackgroundColor(view);
                updateEndIcon(checkboxValue, field.required);
                break;
            case 6://pulldown
                // Edit mode opens PullDownSelectActivity with the choices from the options.
                if (edit_flg) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    TextView txPullDown = (TextView) view.findViewById(R.id.app_item_value);
                    txPullDown.setTag(field);
                    if (TextUtils.isEmpty(field.guide)) {
                        txPullDown.setHint(R.string.text_hint_select);
                    } else {
                        txPullDown.setHint(field.guide);
                    }
                    final String[] choices = (gsonObj == null) ? null : gsonObj.choices;
                    final View finalView = view;
                    view.setOnClickListener(v -> gotoPullDownSelectActivity(field.name, finalView, choices));
                    view.setEnabled(edit_flg);
                    updateEndIcon(txPullDown, field.required);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    View txPullDown = view.findViewById(R.id.app_item_value);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    if (txPullDown != null) {
                        txPullDown.setEnabled(edit_flg);
                    }
                    View imgPulldown = view.findViewById(R.id.app_item_gt);
                    if (imgPulldown != null) {
                        imgPulldown.setVisibility(View.GONE);
                    }
                    updateEndIcon(txPullDown, field.required);
                }
                memoryBackgroundColor(view);
                break;
            case 7://date
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_date, viewContainer, false);
                TextView txDate = (TextView) view.findViewById(R.id.app_item_value);
                // Date rows open the picker in edit mode; the term begin, term end and submit rows
                // are kept so dates taken from expenses can be written into them.
                if (edit_flg) {
                    if (TextUtils.isEmpty(field.guide)) {
                        txDate.setHint("YYYY/MM/DD");
                    } else {
                        txDate.setHint(field.guide);
                    }
                    txDate.setTag(field);
                    view.setOnClickListener(v -> showDatePicker(ApprovalActivity.this, txDate));
                    initLostFocus((TextView) view.findViewById(R.id.app_item_value));
                    if (field.reserveId == 2015) {
                        mTvTermBegins = txDate;
                        fieldTermBegins = field;
                    } else if (field.reserveId == 2016) {
                        mTvTermEnds = txDate;
                        fieldTermEnds = field;
                    }else if (field.reserveId == 2001) {
                        mTvDateSubmit = txDate;
                        fieldDateSubmit = field;
                    }
                    // Goes through the watcher map, so the TextFieldChanged that updateEndIcon
                    // adds later is refused as a duplicate.
                    addTextChangedListener(txDate, new TextFieldChanged(txDate, field.required));
                }
                if (txDate != null) {
                    txDate.setTag(field);
                    txDate.setEnabled(edit_flg);
                }
                memoryBackgroundColor(view);
                updateEndIcon(txDate, field.required);
                break;
            case 8://file
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_attachment, viewContainer, false);
                // Local name for the list view; the field of the same name gets the whole row.
                HorizontalListView attachmentFileView = (HorizontalListView) view.findViewById(R.id.list_attachment_files);
                View arrowNext = view.findViewById(R.id.app_item_gt);
                if (arrowNext != null) {
                    arrowNext.setVisibility(View.GONE);
                }
                // The adapter shows the shared fileNames list in "show" mode and sends taps to
                // onAttachmentFileClick.
                attachmentListAdapter = new AttachmentListAdapter(this.getApplicationContext(), R.layout.list_item_attachment, fileNames,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onAttachmentFileClick(v);
                            }
                        }, null, "show");
                attachmentFileView.setAdapter(attachmentListAdapter);
                this.attachmentFileView = view;
                memoryBackgroundColor(view);
                break;
            case 9:
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_line, viewContainer, false);
                memoryBackgroundColor(view);
                break;
            case 10://for text
            case 13:
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_label_only_custom, viewContainer, false);
                memoryBackgroundColor(view);
                break;
            case 11:
                // Account row: edit mode opens KamokuSelectActivity.
                if (edit_flg) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    TextView txAccount = (TextView) view.findViewById(R.id.app_item_value);
                    txAccount.setTag(field);
                    if (TextUtils.isEmpty(field.guide)) {
                        txAccount.setHint(R.string.text_hint_select);
                    } else {
                        txAccount.setHint(field.guide);
                    }
                    final View finalView = view;
                    view.setOnClickListener(v -> gotoKamokuSelectActivity(field.name, finalView));
                    view.setEnabled(edit_flg);
                    updateEndIcon(txAccount, field.required);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    View txAccount = view.findViewById(R.id.app_item_value);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    if (txAccount != null) {
                        txAccount.setEnabled(edit_flg);
                    }
                    View imgMaster = view.findViewById(R.id.app_item_gt);
                    if (imgMaster != null) {
                        imgMaster.setVisibility(View.GONE);
                    }
                    updateEndIcon(txAccount, field.required);
                }
                memoryBackgroundColor(view);
                break;
            case 12:
                if (edit_flg) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    TextView txMaster = (TextView) view.findViewById(R.id.app_item_value);
                    txMaster.setTag(field);
                    // Requesting focus first makes any focused formula input lose focus and run
                    // its calc call before the code search opens with the field's masterId.
                    txMaster.setFocusableInTouchMode(true);
                    if (TextUtils.isEmpty(field.guide)) {
                        txMaster.setHint(R.string.hint_master_id);
                    } else {
                        txMaster.setHint(field.guide);
                    }
                    final View finalView = view;
                    view.setOnClickListener(v -> {
                        txMaster.requestFocus();
                        gotoCodeSearchActivity(field.name, finalView, field.masterId);
                    });
                    view.setEnabled(edit_flg);
                    updateEndIcon(txMaster, field.required);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    View txMaster = view.findViewById(R.id.app_item_value);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    if (txMaster != null) {
                        txMaster.setEnabled(edit_flg);
                    }
                    View imgMaster = view.findViewById(R.id.app_item_gt);
                    if (imgMaster != null) {
                        imgMaster.setVisibility(View.GONE);
                    }
                    updateEndIcon(txMaster, field.required);
                }
                memoryBackgroundColor(view);
                break;
            case 14:
                // Yen amount row: the edit state follows edit_flg and the input is kept by
                // reserveId like the plain amount rows.
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_yen, viewContainer, false);
                YenEditText edtYenAmount = (YenEditText) view.findViewById(R.id.app_item_value);
                if (TextUtils.isEmpty(field.guide)) {
                    edtYenAmount.setHint(R.string.hintmoney);
                } else {
                    edtYenAmount.setHint(field.guide);
                }
                edtYenAmount.setTag(field);
                edtYenAmount.setComma(true);
                edtYenAmount.setYenMark(false);
                if (field.reserveId == 2010) {
                    edtTotalAmount = edtYenAmount;
                }
                if (field.reserveId == 2024) {
                    edtTotalAmountTax10 = edtYenAmount;
                }
                if (field.reserveId == 2025) {
                    edtTotalAmountRelief8 = edtYenAmount;
                }
                if (field.reserveId == 2026) {
                    edtTotalAmountNonTaxable = edtYenAmount;
                }
                if (field.reserveId == 2027) {
                    edtTotalAmountUnTaxable = edtYenAmount;
                }
                if (field.reserveId == 2028) {
                    edtTotalAmountTax8 = edtYenAmount;
                }
                if (field.reserveId == 2038) {
                    edtCashlessRebate = edtYenAmount;
                }
                if (field.reserveId == 2020) {
                    edtPaidAmount = edtYenAmount;
                }
                if (field.reserveId == 2021) {
                    edtExpectedAmount = edtYenAmount;
                }
                edtYenAmount.setEnabled(edit_flg);
                memoryBackgroundColor(view);
                updateEndIcon(edtYenAmount, field.required);
                break;
            case 15://sub account
                // Sub account row: edit mode opens HojyoKamokuSelectActivity with the field's
                // masterId as the account id.
                if (edit_flg) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    ((TextView) view.findViewById(R.id.app_item_value)).setHint(R.string.text_hint_select);
                    TextView txSection = (TextView) view.findViewById(R.id.app_item_value);
                    txSection.setTag(field);
                    if (TextUtils.isEmpty(field.guide)) {
                        txSection.setHint(R.string.text_hint_select);
                    } else {
                        txSection.setHint(field.guide);
                    }
                    final View finalView = view;
                    view.setOnClickListener(v -> gotoHojyoKamokuSelectActivity(field.name, finalView, field.masterId));
                    view.setEnabled(edit_flg);
                    updateEndIcon(txSection, field.required);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    View txSection = view.findViewById(R.id.app_item_value);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    if (txSection != null) {
                        txSection.setEnabled(edit_flg);
                    }
                    View imgSection = view.findViewById(R.id.app_item_gt);
                    if (imgSection != null) {
                        imgSection.setVisibility(View.GONE);
                    }
                    updateEndIcon(txSection, field.required);
                }
                memoryBackgroundColor(view);
                break;
            case 16://employee
                // Employee row: edit mode opens EmployeeSelectActivity.
                if (edit_flg) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    ((TextView) view.findViewById(R.id.app_item_value)).setHint(R.string.text_hint_select);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    TextView txEmployee = (TextView) view.findViewById(R.id.app_item_value);
                    if (TextUtils.isEmpty(field.guide)) {
                        txEmployee.setHint(R.string.text_hint_select);
                    } else {
                        txEmployee.setHint(field.guide);
                    }
                    final View finalView = view;
                    view.setOnClickListener(v -> gotoEmployeeSelectActivity(field.name, finalView));
                    view.setEnabled(edit_flg);
                    updateEndIcon(txEmployee, field.required);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    View txEmployee = view.findViewById(R.id.app_item_value);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    if (txEmployee != null) {
                        txEmployee.setEnabled(edit_flg);
                    }
                    View imgEmployee = view.findViewById(R.id.app_item_gt);
                    if (imgEmployee != null) {
                        imgEmployee.setVisibility(View.GONE);
                    }
                    updateEndIcon(txEmployee, field.required);
                }
                memoryBackgroundColor(view);
                break;
            case 17:
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                EditText tvHojyoKamoku = (EditText) view.findViewById(R.id.app_item_value);
                tvHojyoKamoku.setTag(field);
                tvHojyoKamoku.setEnabled(edit_flg);
                // Numeric row: leaving the field sends the form to the calc API; entering it hides
                // the footer so it stays off the keyboard.
                if (edit_flg) {
                    addTextChangedListener(tvHojyoKamoku, new NumberTextWatcher(tvHojyoKamoku));
                    tvHojyoKamoku.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            dispatchTouchEvent = true;
                            if (!hasFocus) {
                                changeTextField = true;
                                callAPICalc(mDataApproval);
                            } else {
                                View reportText = findViewById(R.id.request_footer_group_request);
                                reportText.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                memoryBackgroundColor(view);
                updateEndIcon(tvHojyoKamoku, field.required);
                break;
            case 18://datetime
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_date, viewContainer, false);
                // Date-time rows for 2044 and 2045 are kept so save-with-calc results can fill
                // them; every kind 18 row opens the date picker and then the time picker.
                if (field.reserveId == 2044) {
                    tvDateTimeZi = (TextView) view.findViewById(R.id.app_item_value);
                    if (edit_flg) {
                        if (TextUtils.isEmpty(field.guide)) {
                            tvDateTimeZi.setHint("YYYY/MM/DD HH:MM");
                        } else {
                            tvDateTimeZi.setHint(field.guide);
                        }
                        tvDateTimeZi.setTag(field);
                        view.setOnClickListener(v -> showDatePicker(ApprovalActivity.this, tvDateTimeZi));
                        initLostFocus((TextView) view.findViewById(R.id.app_item_value));
                    }
                    view.setEnabled(edit_flg);
                    tvDateTimeZi.setTag(field);
                    updateEndIcon(tvDateTimeZi, field.required);
                } else if (field.reserveId == 2045) {
                    tvDateTimeItaru = (TextView) view.findViewById(R.id.app_item_value);
                    if (edit_flg) {
                        if (TextUtils.isEmpty(field.guide)) {
                            tvDateTimeItaru.setHint("YYYY/MM/DD HH:MM");
                        } else {
                            tvDateTimeItaru.setHint(field.guide);
                        }
                        tvDateTimeItaru.setTag(field);
                        view.setOnClickListener(v -> showDatePicker(ApprovalActivity.this, tvDateTimeItaru));
                        initLostFocus((TextView) view.findViewById(R.id.app_item_value));
                    }
                    view.setEnabled(edit_flg);
                    tvDateTimeItaru.setTag(field);
                    updateEndIcon(tvDateTimeItaru, field.required);
                } else {
                    // Other date-time rows behave the same but are not kept.
                    TextView tvDateTime = (TextView) view.findViewById(R.id.app_item_value);
                    if (edit_flg) {
                        if (TextUtils.isEmpty(field.guide)) {
                            tvDateTime.setHint("YYYY/MM/DD HH:MM");
                        } else {
                            tvDateTime.setHint(field.guide);
                        }
                        tvDateTime.setTag(field);
                        view.setOnClickListener(v -> showDatePicker(ApprovalActivity.this, tvDateTime));
                        initLostFocus((TextView) view.findViewById(R.id.app_item_value));
                    }
                    view.setEnabled(edit_flg);
                    tvDateTime.setTag(field);
                    updateEndIcon(tvDateTime, field.required);
                }
                memoryBackgroundColor(view);
                break;
            case 19://time
                // Time rows open the time picker only in edit mode.
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_time, viewContainer, false);
                TextView tvTime = (TextView) view.findViewById(R.id.app_item_value);
                if (tvTime != null) {
                    tvTime.setTag(field);
                    tvTime.setEnabled(edit_flg);
                }
                if (edit_flg) {
                    if (TextUtils.isEmpty(field.guide)) {
                        tvTime.setHint("hh:mm");
                    } else {
                        tvTime.setHint(field.guide);
                    }
                    view.setOnClickListener(v -> showTimePicker(ApprovalActivity.this, tvTime));
                    initLostFocus((TextView) view.findViewById(R.id.app_item_value));
                }
                memoryBackgroundColor(view);
                updateEndIcon(tvTime, field.required);
                break;
            case 20:
                // Auto-calc row: always disabled, as the server computes it.
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item, viewContainer, false);
                EditText autoCalc = (EditText) view.findViewById(R.id.app_item_value);
                if (!TextUtils.isEmpty(field.guide)) {
                    autoCalc.setHint(field.guide);
                }
                autoCalc.setTag(field);
                autoCalc.setEnabled(false);
                // Kind 20 rows require options with a fourArithmetic formula; the parsed object is
                // read without a null check.
                FieldOptions.FourmulaOptions.Formula[] filFormula = gsonObj.fourArithmetic.formula;
                // For 2039 and 2040 the reserveIds of field nodes, taken directly or one level
                // inside func nodes, go into reserveFormula.
                if (field.reserveId == 2039 || field.reserveId == 2040) {
                    for (int i = 0; i < filFormula.length; i++) {
                        if (filFormula[i].nodeType.equals("field")) {
                            reserveFormula.add(filFormula[i].reserveId);
                        } else {
                            if (filFormula[i].nodeType.equals("func")) {
                                FieldOptions.FourmulaOptions.Formula[] subformula = filFormula[i].subNodes;
                                for (int j = 0; j < subformula.length; j++) {
                                    if (subformula[j].nodeType.equals("field")) {
                                        reserveFormula.add(subformula[j].reserveId);
                                    }

                                }
                            }
                        }
                    }
                }
                // reserveId 2043 only formats its text; all other kind 20 rows, 2039 and 2040
                // included, add the fieldIds of their field nodes to fieldFormula.
                if (field.reserveId == 2043) {
                    addTextChangedListener(autoCalc, new NumberTextWatcher(autoCalc));
                } else {
                    for (int i = 0; i < filFormula.length; i++) {
                        if (filFormula[i].nodeType.equals("field")) {
                            fieldFormula.add(filFormula[i].fieldId);
                        } else {
                            if (filFormula[i].nodeType.equals("func")) {
                                FieldOptions.FourmulaOptions.Formula[] subformula = filFormula[i].subNodes;
                                for (int j = 0; j < subformula.length; j++) {
                                    if (subformula[j].nodeType.equals("field")) {
                                        fieldFormula.add(subformula[j].fieldId);
                                    }

                                }
                            }
                        }
                    }
                }
                FormulaFlg = true;
                memoryBackgroundColor(view);
                updateEndIcon(autoCalc, field.required);
                break;
            case 21:
                // Yen row with limits: startRange and endRange are read as whole numbers for the
                // min and max, and the default text comes from the options.
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_yen, viewContainer, false);
                YenEditText edtAuto = (YenEditText) view.findViewById(R.id.app_item_value);
                if (TextUtils.isEmpty(field.guide)) {
                    edtAuto.setHint(R.string.hintmoney);
                } else {
                    edtAuto.setHint(field.guide);
                }
                edtAuto.setTag(field);
                if (!TextUtils.isEmpty(field.options)) {
                    if (gsonObj.startRange != null && !gsonObj.startRange.equals("")) {
                        edtAuto.setMin(Integer.parseInt(gsonObj.startRange));
                    }
                    if (gsonObj.endRange != null && !gsonObj.endRange.equals("")) {
                        edtAuto.setMax(Integer.parseInt(gsonObj.endRange));
                    }
                    edtAuto.setYenMark(gsonObj.addPrefix);
                    edtAuto.setComma(gsonObj.addComma);
                    edtAuto.initText(gsonObj.defaultValue);
                }
                if (field.reserveId == 2010) {
                    edtTotalAmount = edtAuto;
                }
                edtAuto.setEnabled(edit_flg);
                memoryBackgroundColor(view);
                updateEndIcon(edtAuto, field.required);
                break;
            case 22:
                // Price row: same limits as kind 21, and leaving the field sends the form to the
                // calc API.
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_yen, viewContainer, false);
                YenEditText edtPrice = (YenEditText) view.findViewById(R.id.app_item_value);
                if (TextUtils.isEmpty(field.guide)) {
                    edtPrice.setHint(R.string.hintmoney);
                } else {
                    edtPrice.setHint(field.guide);
                }
                edtPrice.setTag(field);
                // Enabled while being set up; the final state follows edit_flg below.
                edtPrice.setEnabled(true);
                if (!TextUtils.isEmpty(field.options)) {

                    if (gsonObj.startRange != null && !TextUtils.equals(gsonObj.startRange, "")) {
                        edtPrice.setMin(Integer.parseInt(gsonObj.startRange));
                    }
                    if (gsonObj.endRange != null && !TextUtils.equals(gsonObj.endRange, "")) {
                        edtPrice.setMax(Integer.parseInt(gsonObj.endRange));
                    }
                    edtPrice.setYenMark(gsonObj.addPrefix);
                    edtPrice.setComma(gsonObj.addComma);
                    edtPrice.initText(gsonObj.defaultValue);

                }
                edtPrice.setOnFocusChangeListener((v, hasFocus) -> {
                    dispatchTouchEvent = true;
                    if (!hasFocus) {
                        changeTextField = true;
                        callAPICalc(mDataApproval);
                    } else {
                        View reportText1 = findViewById(R.id.request_footer_group_request);
                        reportText1.setVisibility(View.GONE);
                    }
                });
                edtPrice.setEnabled(edit_flg);
                memoryBackgroundColor(view);
                updateEndIcon(edtPrice, field.required);
                break;
            case 23:
                // Name and amount row: its body holds JSON, so no watcher writes raw text into it;
                // beforeCalc rebuilds the JSON from the shown amount.
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_yen, viewContainer, false);
                YenEditText edtYenAllowance = (YenEditText) view.findViewById(R.id.app_item_value);
                if (TextUtils.isEmpty(field.guide)) {
                    edtYenAllowance.setHint(R.string.hintmoney);
                } else {
                    edtYenAllowance.setHint(field.guide);
                }
                edtYenAllowance.setTag(field);
                edtYenAllowance.setEnabled(true);
                if (!TextUtils.isEmpty(field.options)) {
                    if (gsonObj.startRange != null && !TextUtils.equals(gsonObj.startRange, "")) {
                        edtYenAllowance.setMin(Integer.parseInt(gsonObj.startRange));
                    }
                    if (gsonObj.endRange != null && !TextUtils.equals(gsonObj.endRange, "")) {
                        edtYenAllowance.setMax(Integer.parseInt(gsonObj.endRange));
                    }
                    edtYenAllowance.setYenMark(gsonObj.addPrefix);
                    edtYenAllowance.setComma(gsonObj.addComma);
                    edtYenAllowance.initText(gsonObj.defaultValue);
                }
                edtYenAllowance.setOnFocusChangeListener((v, hasFocus) -> {
                    dispatchTouchEvent = true;
                    if (!hasFocus) {
                        changeTextField = true;
                        callAPICalc(mDataApproval);
                    } else {
                        View reportText1 = findViewById(R.id.request_footer_group_request);
                        reportText1.setVisibility(View.GONE);
                    }
                });
                // Marks the row's name and amount as edited when the user types while it has
                // focus.
                edtYenAllowance.addTextChangedListener(new AllowanceTextWacther(edtYenAllowance, field.reserveId, field.id));
                edtYenAllowance.setEnabled(edit_flg);
                memoryBackgroundColor(view);
                // Uses the Kind variant of the icon update, which only refreshes the icon.
                updateEndIconKind(edtYenAllowance, field.required);
                break;
            case 24:
                // Kept in tvSyuttyoNissu; the DotNumberFieldTextWatcher allows up to three digits
                // and at most one decimal digit.
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                tvSyuttyoNissu = (EditText) view.findViewById(R.id.app_item_value);
                if (TextUtils.isEmpty(field.guide)) {
                    tvSyuttyoNissu.setHint(R.string.hintmoney);
                } else {
                    tvSyuttyoNissu.setHint(field.guide);
                }
                tvSyuttyoNissu.setTag(field);
                tvSyuttyoNissu.setEnabled(true);
                addTextChangedListener(tvSyuttyoNissu, new DotNumberFieldTextWatcher(tvSyuttyoNissu, field.required));
                tvSyuttyoNissu.setOnFocusChangeListener((v, hasFocus) -> {
                    dispatchTouchEvent = true;
                    if (!hasFocus) {
                        changeTextField = true;
                        callAPICalc(mDataApproval);
                    } else {
                        View reportText1 = findViewById(R.id.request_footer_group_request);
                        reportText1.setVisibility(View.GONE);
                    }
                });
                tvSyuttyoNissu.setEnabled(edit_flg);
                memoryBackgroundColor(view);
                updateEndIcon(tvSyuttyoNissu, field.required);
                break;
            case 41:
                // Department row: edit mode opens DeptSelectActivity.
                if (edit_flg) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    TextView txDepartment = (TextView) view.findViewById(R.id.app_item_value);
                    txDepartment.setTag(field);
                    if (TextUtils.isEmpty(field.guide)) {
                        txDepartment.setHint(R.string.text_hint_select);
                    } else {
                        txDepartment.setHint(field.guide);
                    }
                    final View finalView = view;
                    view.setOnClickListener(v -> gotoDeptSelectActivity(field.name, finalView));
                    view.setEnabled(edit_flg);
                    updateEndIcon(txDepartment, field.required);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    View txDepartment = view.findViewById(R.id.app_item_value);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    if (txDepartment != null) {
                        txDepartment.setEnabled(edit_flg);
                    }
                    View imgDepartment = view.findViewById(R.id.app_item_gt);
                    if (imgDepartment != null) {
                        imgDepartment.setVisibility(View.GONE);
                    }
                    updateEndIcon(txDepartment, field.required);
                }
                memoryBackgroundColor(view);
                break;
            default:
                break;
        }
        // Every field is recorded in kindViewMap under its kind, even kinds that built no view.
        putKindView(field, view);
        return view;
    }

    private void memoryBackgroundColor(View view) {
        // Requires the row background to be a ColorDrawable; the current colour and the grey are
        // remembered together.
        this.unselectColorList.add(new UnselectColor(view, ((ColorDrawable) view.getBackground()).getColor(), getColor(R.color.unselect_gray)));
    }

    private void putKindView(GetApprovalCreateResponseDto.FormFields field, View view) {
        // Appends to the list for the field's kind; the body may be null when no entry matches
        // both reserveId and id.
        ArrayList<KindView> list = this.kindViewMap.get(field.kind);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(new KindView(field.kind, view, field, getBody(this.mDataApproval, field.reserveId, field.id)));
        this.kindViewMap.put(field.kind, list);
    }

    private static GetApprovalCreateResponseDto.FormFields safeGetFields(int i, ArrayList<GetApprovalCreateResponseDto.FormFields> arrayList) {
        if (arrayList.size() <= i || i < 0) {
            return null;
        }
        try {
            return arrayList.get(i);
        } catch (Exception ee) {
            return null;
        }
    }

    private void showDetailApproval(GetApprovalCreateResponseDto data) {
        // A DTO without fields builds nothing.
        if (data == null || data.fields == null) {
            return;
        }
        LinearLayout fixedParent = findViewById(R.id.appDetailFixedItemContainer);
        LinearLayout fixParent = (LinearLayout) findViewById(R.id.appDetailItemContainer);
        // Common header fields are only added on the read-only pass; the edit rebuild reuses
        // mDataApproval, which already holds them.
        if (!this.edit_flg) {
            addCommonFields(data);
        }
        this.mMaxCounter = findViewById(R.id.expenseMaxCounter);
        this.mMaxCounter.setText(String.valueOf(data.maxExpenseCount));
        // Proxy rows appear only when a proxy code exists and the screen was not opened with a
        // workflow key.
        if (!this.ProxyUserCode.equals("")) {
            if (this.workflow_key.equals("")) {
                fixedParent.addView(ProxyUserLabel(fixedParent));
                fixedParent.addView(ProxyUserView(fixedParent));
            }
        }
        // Body-only rows for 1007, 1008 and 1009 are built first, so they head the body container.
        addViewInBodyParam(data, fixedParent, fixParent);
        Gson gson = new Gson();
        // In edit mode one fresh map collects every row; in read-only mode getCellView resets it
        // per field.
        if (this.edit_flg) {
            this.kindViewMap = new HashMap<>();
        }
        for (int d = 0; d < data.fields.size(); d++) {
            GetApprovalCreateResponseDto.FormFields field = data.fields.get(d);
            View viewItem = getCellView(field, fixedParent, fixParent);
            if (viewItem != null) {
                // Hidden fields are still built and added, so their values are validated and
                // refreshed like the others.
                if ("None".equals(field.displayMode)) {
                    viewItem.setVisibility(View.GONE);
                }
                // Only reserveId 2041 has a limit, applied to tvSyuttyoNissu, which a kind 24 row
                // must already have set.
                setLimitMaxLength(field.reserveId);
                FieldOptions opt = null;
                if (!TextUtils.isEmpty(field.options)) {
                    try {
                        opt = (FieldOptions) gson.fromJson(field.options, FieldOptions.class);
                    } catch (Exception e) {
                    }
                }
                TextView label;
                // Headings go to the fixed container when they carry one of the two section names
                // used by addCommonFields, otherwise to the body container.
                if (field.kind == 10) {
                    ((TextView) viewItem.findViewById(R.id.app_item_label)).setText(field.name);
                    if (field.name.equals("基本情報") || field.name.equals("申請内容")) {
                        fixedParent.addView(viewItem);
                    } else {
                        fixParent.addView(viewItem);
                    }
                } else if (field.kind == -2) {
                    fixedParent.addView(viewItem);
                } else if (field.kind == 5) {
                    ((CheckBox) viewItem.findViewById(R.id.app_item_checkbox)).setText(field.name);
                    ((CheckBox) viewItem.findViewById(R.id.app_item_checkbox)).setChecked(Boolean.valueOf(findValueByIndex(data, d)));
                    viewItem.setTag(field);
                    fixParent.addView(viewItem);
                } else if (field.kind == 9) {
                    fixParent.addView(viewItem);
                } else if (field.kind == 23) {
                    ((TextView) viewItem.findViewById(R.id.app_item_label)).setText(field.name);
                    String dataNameAndAmount = getItemValueByIndex(data, d, opt);
                    if (!TextUtils.isEmpty(dataNameAndAmount)) {
                        try {
                            GetApprovalCreateResponseDto.NameAndAmount nameAndAmount = (GetApprovalCreateResponseDto.NameAndAmount) new Gson().fromJson(dataNameAndAmount, GetApprovalCreateResponseDto.NameAndAmount.class);
                            KindView kindView = getKindView(23, field.reserveId, field.id);
                            if (nameAndAmount != null) {
                                String amount = nameAndAmount.amount;
                                if (nameAndAmount.name != null) {
                                    ((TextView) viewItem.findViewById(R.id.app_item_sub_label)).setText(nameAndAmount.name);
                                }
                                if (kindView != null) {
                                    kindView.nameAndAmount = nameAndAmount;
                                }
                                if (amount != null) {
                                    // Set without watchers so showing the value does not mark the
                                    // row edited or start calc.
                                    setTextNoListener((TextView) viewItem.findViewById(R.id.app_item_value), amount);
                                }
                                viewItem.setTag(field);
                                fixParent.addView(viewItem);
                            }
                        } catch (Exception nameEx) {
                            nameEx.printStackTrace();
                        }
                    }
                } else {
                    label = (TextView) viewItem.findViewById(R.id.app_item_label);
                    if (field.required) {
                        label.setText(Html.fromHtml(field.name + "<font color=\"red\">" + "</font>"));
                    } else {
                        label.setText(field.name);
                    }
                    // The value is a JSON list of attachments; a list that does not parse leaves
                    // the adapter's current list.
                    if (field.kind == 8) {
                        ArrayList<AttachmentFileDto> attachmentFiles = null;
                        String attachmentLsitbystring = findValueByIndex(data, d);
                        Type listType = new TypeToken<ArrayList<AttachmentFileDto>>() {
                        }.getType();
                        try {
                            attachmentFiles = (ArrayList) new Gson().fromJson(attachmentLsitbystring, listType);
                        } catch (Exception ed) {
                            ed.printStackTrace();
                        }
                        AttachmentListAdapter attachmentListAdapter = (AttachmentListAdapter) ((HorizontalListView) attachmentFileView.findViewById(R.id.list_attachment_files)).getAdapter();
                        if (attachmentFiles != null) {
                            attachmentListAdapter.setFileNames(attachmentFiles);
                        }
                        TextView value = (TextView) attachmentFileView.findViewById(R.id.app_item_value);
                        // updateEndIcon attaches the icon watcher, so setting "1" afterwards makes
                        // a required file row show the filled icon.
                        updateEndIcon(value, field.required);
                        value.setText("1");
                        ((TextView) this.attachmentFileView.findViewById(R.id.app_item_attachment)).setVisibility(View.GONE);
                    } else if ("事前申請書No".equals(field.name)) {
                        if (data.preliminaryId > 0) {
                            createViewForRelatedApplication(viewItem, data.preliminaryId, data.preliminaryNo);
                        } else {
                            viewItem.setVisibility(View.GONE);
                        }
                    } else if ("事後申請書No".equals(field.name)) {
                        if (data.subsequentId > 0) {
                            createViewForRelatedApplication(viewItem, data.subsequentId, data.subsequentNo);
                        } else {
                            viewItem.setVisibility(View.GONE);
                        }
                    } else if (checkAmountfield(field.reserveId)) {
                        setTextNoListener((TextView) viewItem.findViewById(R.id.app_item_value), showValueAmount(findValueByIndex(data, d)));
                    } else {
                        setTextNoListener((TextView) viewItem.findViewById(R.id.app_item_value), getItemValueByIndex(data, d, opt));
                    }
                    viewItem.setTag(field);
                    // Labels go to the fixed container; the proxy row 1011 only when its value is
                    // not empty.
                    if (field.kind == -1) {
                        if (field.reserveId == 1011) {
                            if (!"".equals(getItemValueByIndex(data, d, opt))) {
                                fixedParent.addView(viewItem);
                            }
                        } else {
                            fixedParent.addView(viewItem);
                        }
                    } else {
                        // All other rows are remembered for greying and go to the body container.
                        memoryBackgroundColor(viewItem);
                        fixParent.addView(viewItem);
                    }
                }
            }
            // The last row built loses its separator.
            if (d == data.fields.size() - 1 && viewItem != null && viewItem.findViewById(R.id.view_app_item_separator) != null) {
                viewItem.findViewById(R.id.view_app_item_separator).setVisibility(View.GONE);
            }
        }
        // The route row follows the fields; only the first route is shown.
        if (data.approvalRoutes.size() != 0) {
            getApprovalRoutes(data, fixParent);
        }
        // Every branch that shows the expense list needs maxExpenseCount above 0, so in effect it
        // appears exactly when the form allows at least one expense.
        if (data.maxExpenseCount != 1 || data.expenses.size() != 1 || this.apply) {
            if (data.maxExpenseCount > 0 && this.apply) {
                ((LinearLayout) findViewById(R.id.expenseInAppDetailContainer)).setVisibility(View.VISIBLE);
                setListExpenseSelected(data.expenses);
            } else if (data.maxExpenseCount > 0) {
                ((LinearLayout) findViewById(R.id.expenseInAppDetailContainer)).setVisibility(View.VISIBLE);
                setListExpenseSelected(data.expenses);
            }
        } else {
            ((LinearLayout) findViewById(R.id.expenseInAppDetailContainer)).setVisibility(View.VISIBLE);
            setListExpenseSelected(data.expenses);
        }
    }

    private void addViewInBodyParam(GetApprovalCreateResponseDto data, LinearLayout fixedParent, LinearLayout fixParent) {
        View viewItem;
        for (int i = 0; i < data.body.size(); i++) {
            GetApprovalCreateResponseDto.FormBody body = data.body.get(i);
            // Only these three reserveIds get body-only rows; if several fields share the
            // reserveId, the last one is used.
            if (body.reserveId == 1007 || body.reserveId == 1008 || body.reserveId == 1009) {
                GetApprovalCreateResponseDto.FormFields field = null;
                int index = -1;
                int j = 0;
                while (j < data.fields.size()) {
                    if (body.reserveId == ((GetApprovalCreateResponseDto.FormFields) data.fields.get(j)).reserveId) {
                        index = j;
                    }
                    j++;
                }
                if (index != -1) {
                    field = (GetApprovalCreateResponseDto.FormFields) data.fields.get(index);
                }
                if (field != null && (viewItem = getCellViewInBody(field, fixedParent, fixParent)) != null) {
                    TextView txtLabel = (TextView) viewItem.findViewById(R.id.app_item_label);
                    String labelContent = "";
                    if (body.reserveId == 1007) {
                        labelContent = "申請日";
                    }
                    if (body.reserveId == 1008) {
                        labelContent = "件名";
                    }
                    if (body.reserveId == 1009) {
                        labelContent = "期限";
                    }
                    // The labels are fixed and the rows always count as required for the icon.
                    txtLabel.setText(Html.fromHtml(labelContent + "<font color=\"red\">" + "</font>"));
                    setTextNoListener((TextView) viewItem.findViewById(R.id.app_item_value), body.value);
                    memoryBackgroundColor(viewItem);
                    fixParent.addView(viewItem);
                    updateEndIcon((TextView) viewItem.findViewById(R.id.app_item_value), true);
                }
            }
        }
    }

    public void onClick(View v) {
        try {
            LogUtil.log().i(getResources().getResourceName(v.getId()));
            boolean check;
            // Edit skips validation; every other button acts only when validation passes.
            if (v.getId() == R.id.btn_edit) {
                check = true;
            } else {
                check = validation();
            }
            if (check) {
                switch (v.getId()) {
                    case R.id.request_footer_button_approvalall:
                        callAPIApproval(Enums.ApprovalAction.approvalall);
                        break;
                    case R.id.request_footer_button_denialall:
                        callAPIApprovalDR(Enums.ApprovalAction.denialall);
                        break;
                    case R.id.request_footer_button_remand:
                        callAPIApprovalDR(Enums.ApprovalAction.remandall);
                        break;
                    // Take back posts at once, with no comment dialog.
                    case R.id.request_footer_button_takeback: {
                        PostApproveMultiRequestDto postDto = new PostApproveMultiRequestDto();
                        postDto.targets = new ArrayList();
                        postDto.targets.add(new PostApproveDto(this.mDataApproval.id, this.ApprovalStateId, this.mDataApproval.rowVersion));
                        this.mApproveUseCase.approvalActionWF(postDto, Enums.ApprovalAction.takeback, this.ProxyUserCode);
                        break;
                    }
                    // Switches to edit mode and rebuilds: both containers are cleared, the expense
                    // list emptied so setListExpenseSelected does not double it, rows rebuilt
                    // editable and the grey tint removed.
                    case R.id.btn_edit:
                        this.edit_flg = true;
                        findViewById(R.id.edit_view).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_edit).setVisibility(View.GONE);
                        this.firstDetailOpen = false;
                        ViewGroup fixedParent = findViewById(R.id.appDetailFixedItemContainer);
                        ViewGroup fixParent = findViewById(R.id.appDetailItemContainer);
                        fixedParent.removeAllViews();
                        fixParent.removeAllViews();
                        this.mListExpenseAdapter.getListData().removeAll(this.mListExpenseSelected);
                        showDetailApproval(this.mDataApproval);
                        UnselectColor.toNormal(this.unselectColorList);
                        break;
                    default:
                        break;
                }
            }
        } catch (Resources.NotFoundException rs) {
            rs.printStackTrace();
        }
    }

    private void callAPIApproval(Enums.ApprovalAction approvalAction) {
        // One target built from the form id, state id and row version; flag 1 picks the approval
        // path of the dialog.
        PostApproveMultiRequestDto postDto = new PostApproveMultiRequestDto();
        postDto.targets = new ArrayList();
        postDto.targets.add(new PostApproveDto(this.mDataApproval.id, this.ApprovalStateId, this.mDataApproval.rowVersion));
        approveActionMenu(approvalAction, postDto, 1);
    }

    private void callAPIApprovalDR(Enums.ApprovalAction approvalAction) {
        // Same target, with flag 2 for denial or remand.
        PostApproveMultiRequestDto postDto = new PostApproveMultiRequestDto();
        postDto.targets = new ArrayList();
        postDto.targets.add(new PostApproveDto(this.mDataApproval.id, this.ApprovalStateId, this.mDataApproval.rowVersion));
        approveActionMenu(approvalAction, postDto, 2);
    }

    private void approveActionMenu(Enums.ApprovalAction approvalAction, PostApproveMultiRequestDto postDto, int apprRemand) {
        // From a workflow, remand asks for the returnable steps; the chooser is then shown by
        // onGetApprovalRouteEvent.
        if (approvalAction.equals(Enums.ApprovalAction.remandall) && this.isFromWorkFlow) {
            this.mApproveUseCase.selectRemand(this.mIdApproval, this.ProxyUserCode);
            return;
        }
        AlertDialog.Builder builder;
        // Devices below API level 29 use the light theme; newer ones follow the day and night
        // setting.
        if (Build.VERSION.SDK_INT < 29) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_DayNight));
        }
        View dialogView = getLayoutInflater().inflate(R.layout.approval_dialog, null);
        Button btnOk = (Button) dialogView.findViewById(R.id.btnApprove);
        final TextView dialogComment = (EditText) dialogView.findViewById(R.id.edtComment);
        this.totalItemsToAction = postDto.targets.size();
        if (approvalAction.equals(Enums.ApprovalAction.approvalall)) {
            btnOk.setText(R.string.button_ok_approval_all);
        } else if (approvalAction.equals(Enums.ApprovalAction.denialall)) {
            btnOk.setText(R.string.button_ok_denial_all);
        } else if (approvalAction.equals(Enums.ApprovalAction.remandall)) {
            btnOk.setText(getString(R.string.button_ok_remand_and));
        }
        // OK dismisses first, then stores the comment in the post DTO and the form note, strips
        // the header fields, rebuilds expenses and posts with isFinalApprovalChange equal to
        // edit_flg.
        dialogView.findViewById(R.id.btnApprove).setOnClickListener(v -> {
            try {
                this.alertDialogApproval.dismiss();
                postDto.setNote(dialogComment.getText().toString());
                if (apprRemand == 1) {
                    this.mDataApproval.note = dialogComment.getText().toString();
                    removeDataApprovalCommonFieldBeforePost();
                    this.mDataApproval.expenses = addItemListExpense();
                    this.mDataApproval.masterBaseDateId = this.mMasterBaseDateId;
                    PostApprovalDto requestApproval = ApprovalUtil.getApprovalPostDto(this.mDataApproval);
                    if (this.edit_flg) {
                        requestApproval.isFinalApprovalChange = true;
                    } else {
                        requestApproval.isFinalApprovalChange = false;
                    }
                    new Gson().toJson(requestApproval);
                    requestApproval.proxyUserCode = this.ProxyUserCode;
                    this.mApproveUseCase.getApproval(requestApproval, approvalAction);
                } else if (approvalAction.equals(Enums.ApprovalAction.takeback)) {
                    new Gson().toJson(postDto);
                    this.mApproveUseCase.takebackAction(postDto, this.ProxyUserCode);
                } else {
                    this.mDataApproval.note = dialogComment.getText().toString();
                    removeDataApprovalCommonFieldBeforePost();
                    this.mDataApproval.expenses = addItemListExpense();
                    this.mDataApproval.masterBaseDateId = this.mMasterBaseDateId;
                    PostApprovalDto requestApproval2 = ApprovalUtil.getApprovalPostDto(this.mDataApproval);
                    if (this.edit_flg) {
                        requestApproval2.isFinalApprovalChange = true;
                    } else {
                        requestApproval2.isFinalApprovalChange = false;
                    }
                    requestApproval2.proxyUserCode = this.ProxyUserCode;
                    this.mApproveUseCase.getApproval(requestApproval2, approvalAction);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Cancel closes the dialog without posting.
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> this.alertDialogApproval.dismiss());
        builder.setView(dialogView);
        this.alertDialogApproval = builder.create();
        this.alertDialogApproval.show();
    }

    private void setMode(ArrayList<String> approvalAction) {
        // Each action listed shows its button, and TakeBack also sets apply. A null or empty list
        // hides the whole footer and sets apply.
        if (approvalAction != null) {
            if (approvalAction.size() > 0) {
                for (String action : approvalAction) {
                    action.hashCode();
                    switch (action) {
                        case "Remand":
                            findViewById(R.id.request_footer_button_remand).setVisibility(View.VISIBLE);
                            break;
                        case "TakeBack":
                            this.apply = true;
                            findViewById(R.id.request_footer_button_takeback).setVisibility(View.VISIBLE);
                            break;
                        case "Approval":
                            findViewById(R.id.request_footer_button_approvalall).setVisibility(View.VISIBLE);
                            break;
                        case "Denial":
                            findViewById(R.id.request_footer_button_denialall).setVisibility(View.VISIBLE);
                            break;
                    }
                }
                return;
            }
            findViewById(R.id.view_app_footer_appro).setVisibility(View.GONE);
            this.apply = true;
            return;
        }
        findViewById(R.id.view_app_footer_appro).setVisibility(View.GONE);
        this.apply = true;
    }

    public void startExpensesListApplicationActivity() {
        // The result returns under code 1997 with the chosen expense ids.
        Intent intent = new Intent(this, ExpensesListApplicationActivity.class);
        intent.putExtra("maxExpenseCount", this.maxExpenseCount);
        intent.putExtra("Approval", 1);
        startActivityForResult(intent, 1997);
    }

    private boolean validation() {

        // The two cross-field checks run first; either failure shows a toast and returns false
        // before any row is checked.
        if(!amountMatchCheck()) {
            ToastUtil.showToast(this, this.getResources().getString(R.string.expense_add_amount_match_check));
            return false;
        }

        if(!cachlessRebateOverCheck()) {
            ToastUtil.showToast(this, this.getResources().getString(R.string.application_add_cashlessRebate_over_check));
            return false;
        }

        boolean isSuccess = true;
        LinearLayout layoutAppDetail = (LinearLayout) findViewById(R.id.appDetailItemContainer);

        // 前回のエラー状態を初期化
        for (int i = 0; i < layoutAppDetail.getChildCount(); i++) {
            LinearLayout _child = (LinearLayout) layoutAppDetail.getChildAt(i);
            if (_child.getTag() != null && _child.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {

                View view = _child.findViewById(R.id.app_item_value);
                if(view != null) {
                    view.setBackgroundResource(R.drawable.edittext_bg_normal);

                    if (_child.findViewById(R.id.app_item_validation) != null) {
                        _child.removeView(_child.findViewById(R.id.app_item_validation));
                    }
                    if (view.getParent() != null && ((View)view.getParent()).findViewById(R.id.view_app_item_separator) != null) {
                        ((View)view.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.color_separator));
                    }
                }
            }
        }

        // エラー箇所を確認
        for (int i = 0; i < layoutAppDetail.getChildCount(); i++) {
            LinearLayout _child = (LinearLayout) layoutAppDetail.getChildAt(i);
            if (_child.getTag() != null && _child.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {
                GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields)(_child.getTag());

                View viewChild = _child.findViewById(R.id.app_item_value);
                if(viewChild != null) {
                    TextView textView = (TextView) viewChild;
                    String value = textView.getText().toString().replace("¥", "");

                    //必須チェック
                    String errInfo = "";
                    // Optional empty fields are skipped; required or filled ones go through the
                    // kind's validator.
                    if(field.required || !TextUtils.isEmpty(value)) {
                        errInfo = ValidateField(field, value, _child);
                    }

                    // A failing row gets the error background and separator colour, one message
                    // view if it has none yet, and a toast; the loop goes on so every error is
                    // marked.
                    if (!TextUtils.isEmpty(errInfo)) {
                        viewChild.requestFocus();
                        viewChild.setBackgroundResource(R.drawable.edittext_bg_error);

                        if (((View)viewChild.getParent()).findViewById(R.id.view_app_item_separator) != null) {
                            ((View)viewChild.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.colorValidation));
                        }

                        // エラーを表示させるTextViewを生成する．
                        View _layoutChild = LayoutInflater.from(this).inflate(R.layout.view_app_item_validation, layoutAppDetail, false);

                        // 項目のバリデーションエラーの場合
                        TextView viewValidation = (TextView) _layoutChild;
                        if (_child.findViewById(R.id.app_item_validation) == null) {
                            viewValidation.setText(errInfo);
                            _child.addView(viewValidation);
                        }
                        ToastUtil.showToast(ApprovalActivity.this, ApprovalActivity.this.getResources().getString(R.string.err_toast_message));

                        isSuccess = false;
                    }

                    // For kinds 0, 1, 2, 3 and 7, except 1008, the shown text without ¥, commas
                    // and points is written back into the body.
                    if(field.kind == 0 || field.kind == 1 || field.kind == 2 ||
                       field.kind == 3 || field.kind == 7
                    ){
                        if (field!= null && field.reserveId != 1008) {
                            String getValue = textView.getText().toString().replace("¥", "").replace(",", "");
                            field.bodyItem.value = getValue.replace(".", "");
                        }
                    }
                    //金額項目の値から記号を除去して設定
                    try{
                        // Listed amount reserveIds get the same cleaning; kind 20 only loses the
                        // ¥. Errors here are ignored so validation still returns its result.
                        if(
                                field.kind == 2
                                        || (2014 == field.bodyItem.reserveId)
                                        || (2020 == field.bodyItem.reserveId)
                                        || (2021 == field.bodyItem.reserveId)
                                        || (2022 == field.bodyItem.reserveId)
                                        || (2005 == field.bodyItem.reserveId)
                                        || (2010 == field.bodyItem.reserveId)
                                        || (2013 == field.bodyItem.reserveId)
                                        || (2023 == field.bodyItem.reserveId)
                        ){
                            String getValue = textView.getText().toString().replace("¥", "").replace(",", "");
                            field.bodyItem.value = getValue.replace(".", "");
                        }
                        if(field.kind == 20){
                            field.bodyItem.value = textView.getText().toString().replace("¥", "");
                        }
                    }catch (Exception ex){
                        // 例外は無視する
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * 桁数制限を指定
     * @param editText
     * @param maxLength
     */
    public void setEditTextMaxLength(EditText editText, int maxLength){
        // Replaces all existing input filters with one length filter.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(filterArray);
    }

    /**
     * Post時に使用しない共通項目を除外
     */
    private void removeDataApprovalCommonFieldBeforePost() {
        // Removes fields with orders 1000 to 1011 from mDataApproval itself, so the change lasts
        // after the post.
        if (mDataApproval.fields != null && mDataApproval.fields.size() > 0) {
            Iterator<GetApprovalCreateResponseDto.FormFields> it = mDataApproval.fields.iterator();
            while(it.hasNext()) {
                GetApprovalCreateResponseDto.FormFields formFields = it.next();
                if(formFields.order == 1000
                        || formFields.order == 1001
                        || formFields.order == 1002
                        || formFields.order == 1003
                        || formFields.order == 1004
                        || formFields.order == 1005
                        || formFields.order == 1006
                        || formFields.order == 1007
                        || formFields.order == 1008
                        || formFields.order == 1009
                        || formFields.order == 1010
                        || formFields.order == 1011
                ) {
                    it.remove();
                }
            }
        }
    }

    /**
     * formExpenses 生成
     */
    public ArrayList<GetApprovalCreateResponseDto.FormExpense> addItemListExpense() {
        // Copies id, date, amount, subject, order, saved file name and type of each selected
        // expense; the tax breakdowns are not sent.
        ArrayList<GetApprovalCreateResponseDto.FormExpense> listFormExpense = new ArrayList<>();

        for(int i = 0; i < mListExpenseSelected.size(); i++) {
            GetApprovalCreateResponseDto.FormExpense formExpense = new GetApprovalCreateResponseDto.FormExpense();
            formExpense.id = mListExpenseSelected.get(i).id;
            formExpense.paymentDate = mListExpenseSelected.get(i).paymentDate;
            formExpense.paymentAmount = mListExpenseSelected.get(i).paymentAmount;
            formExpense.subject = mListExpenseSelected.get(i).subject;
            formExpense.order = mListExpenseSelected.get(i).order;
            formExpense.originalSaveName = mListExpenseSelected.get(i).originalSaveName;
            formExpense.expenseType = mListExpenseSelected.get(i).expenseType;
            listFormExpense.add(formExpense);
        }
        return listFormExpense;
    }

    /**
     * 税区分別金額の合計と合計申請金額（手当を含む）の一致チェック
     * @return 一致する場合、またはエラー表示先がない場合 true
     */
    private boolean amountMatchCheck() {
        LinearLayout layoutAppDetail = (LinearLayout) findViewById(R.id.appDetailItemContainer);

        // Stays null when the form has no total row; a failed check then returns true.
        LinearLayout layoutChildError = null;

        //合計申請金額（2023の項目があればそちらを使用）
        int totalReserveId = 2010;

        // Finds the row of the total; once a 2023 row is met it replaces 2010 as the total.
        for(int i = 0; i < layoutAppDetail.getChildCount(); i++) {
            LinearLayout _child = (LinearLayout) layoutAppDetail.getChildAt(i);
            if(_child.getTag() != null && _child.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {
                GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields)(_child.getTag());
                View viewChild = _child.findViewById(R.id.app_item_value);

                if(2023 == field.reserveId){
                    totalReserveId = 2023;
                }
                if(totalReserveId == field.reserveId){
                    layoutChildError = _child;
                }
            }
        }

        int totalRequestAmount = 0;
        int allowanceAmountAll = 0;
        int tax10AmountAll = 0;
        int relief8AmountAll = 0;
        int nonTaxableAmountAll = 0;
        int unTaxableAmountAll = 0;
        int tax8AmountAll = 0;

        // The total is taken from the body by the same rule; since 2023 overrides 2010, the 2023
        // value wins whatever order the entries come in.
        for(GetApprovalCreateResponseDto.FormBody formBody : mDataApproval.body) {
            if(2023 == formBody.reserveId){
                totalReserveId = 2023;
            }
            if(formBody.reserveId == totalReserveId) {
                totalRequestAmount = CmnUtil.parseInt(formBody.value, 0);
            }

            if(formBody.reserveId == 2023) {
                totalReserveId = 2023;
            }

            //課税10%合計
            if(formBody.reserveId == 2024) {
                tax10AmountAll += CmnUtil.parseInt(formBody.value, 0);
            }
            //軽減8%合計
            if(formBody.reserveId == 2025) {
                relief8AmountAll += CmnUtil.parseInt(formBody.value, 0);
            }
            //非課税合計
            if(formBody.reserveId == 2026) {
                nonTaxableAmountAll += CmnUtil.parseInt(formBody.value, 0);
            }
            //不課税合計
            if (formBody.reserveId == 2027) {
                unTaxableAmountAll += CmnUtil.parseInt(formBody.value, 0);
            }
            //課税8%合計
            if(formBody.reserveId == 2028) {
                tax8AmountAll += CmnUtil.parseInt(formBody.value, 0);
            }
            //手当合計
            if (formBody.reserveId == 2014) {
                allowanceAmountAll += CmnUtil.parseInt(formBody.value, 0);
            }
        }

        int totalTaxableAndVat = tax10AmountAll + relief8AmountAll + nonTaxableAmountAll
                + unTaxableAmountAll + tax8AmountAll;

        // マッチチェック == 　(合計申請金額 + 手当合計)　or == 合計申請金額
        if(allowanceAmountAll + totalRequestAmount == totalTaxableAndVat
                || totalRequestAmount == totalTaxableAndVat) {
            return true;
        } else {
            boolean checkVisible = false;
            if (layoutChildError == null) {
                checkVisible = true;
            } else {
                // The total row gets the error background, separator colour and a message view if
                // none is present yet.
                View viewChild = layoutChildError.findViewById(R.id.app_item_value);
                viewChild.requestFocus();
                viewChild.setBackgroundResource(R.drawable.edittext_bg_error);

                // セパレータ色変更
                if (((View)viewChild.getParent()).findViewById(R.id.view_app_item_separator) != null) {
                    ((View) viewChild.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.colorValidation));
                }

                // エラーを表示させるTextViewを生成する．
                View layoutChild = LayoutInflater.from(this).inflate(R.layout.view_app_item_validation, layoutAppDetail, false);

                // バリデーションエラーメッセージ
                TextView viewValidation = (TextView) layoutChild;
                viewValidation.setText(getResources().getString(R.string.expense_add_amount_match_check));

                if (layoutChildError.findViewById(R.id.app_item_validation) == null) {
                    layoutChildError.addView(layoutChild);
                }
                viewChild.requestFocus();
            }
            return checkVisible;
        }
    }

    /**
     *  申請を修正ボタンを表示、非表示を判断
     * @param details
     */
    private void showEditApplication(GetApprovalCreateResponseDto details) {
        // Edit appears only when a current route step is the final approval, changes by the final
        // approver are allowed, the status is "applied" and Approval is among the actions.
        for(int i = 0 ; i < details.approvalRoutes.size(); i++) {
            if(details.approvalRoutes.get(i).isCurrent && details.approvalRoutes.get(i).finalApproval) {
                if (details.isFinalApprovalChangeAllowed
                        && details.applicationStatus.equals("applied")) {
                    for (int m = 0; m < details.availableActions.size(); m++) {
                        if (details.availableActions.get(m).equals("Approval")) {
                            findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
                            findViewById(R.id.btn_edit).setOnClickListener(this);
                        }
                    }
                }
            }
        }
    }

    /**
     ***********************************************************
     *　画面起動
     *　選択リスト・選択肢
     **********************************************************
     * **/
    /**
     * 品名・サービス選択画面起動
     * @param title
     */
    private void gotoCodeSearchActivity(String title, View v, int masterCodeId) {
        // 品名・サービス選択結果の反映先として保持
        codeSearchView = v;
        Intent intent = new Intent(this, CodeSearchActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", v.getId());
        intent.putExtra("searchParentId", masterCodeId);

        // 品目・サービス選択画面にマスタ基準日を渡す
        if (mDataApproval != null && null != mDataApproval.body
                && null != mMasterBaseDateId) {
            // The first body entry whose reserveId equals mMasterBaseDateId supplies the base
            // date; none found sends no extra.
            mDataApproval.body.stream().filter(body -> {
                return body.reserveId == mMasterBaseDateId;
            }).findFirst().ifPresent(body -> {
                intent.putExtra("masterBaseDate", body.value);
            });
        }

        startActivityForResult(intent, REQ_CODE_CODE_SEARCH);
    }

    /**
     * 部署選択画面起動
     * @param title
     */
    private void gotoDeptSelectActivity(String title, View view) {
        // Each launcher keeps the row so its result knows where to go.
        deptSelectView = view;
        Intent intent = new Intent(this, DeptSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, REQ_CODE_DEPT_SELECT);
    }

    /**
     * プルダウンの選択肢　選択画面起動
     * @param title
     * @param items
     */
    private void gotoPullDownSelectActivity(String title, View view, String[] items) {
        pullDownSelectView = view;
        Intent intent = new Intent(this, PullDownSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("items", items);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, REQ_CODE_PULLDOWN_SELECT);
    }

    /**
     * ラジオボタンの選択肢　選択画面起動
     * @param title
     * @param items
     */
    private void gotoRadioSelectActivity(String title, View view, String[] items, String item) {
        radioSelectView = view;
        Intent intent = new Intent(this, RadioSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("items", items);
        intent.putExtra("item", item);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, REQ_CODE_RADIO_SELECT);
    }

    /**
     * 勘定科目選択画面起動
     * @param title
     */
    private void gotoKamokuSelectActivity(String title, View view) {
        kamokuSelectView = view;
        Intent intent = new Intent(this, KamokuSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, REQ_CODE_KAMOKU_SELECT);
    }

    /**
     * 補助科目選択画面起動
     * @param title
     */
    private void gotoHojyoKamokuSelectActivity(String title, View view, int id) {
        hojyoKamokuSelectView = view;
        Intent intent = new Intent(this, HojyoKamokuSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        // The sub account picker needs the master id, passed as text.
        intent.putExtra("kamokuId", String.valueOf(id));
        startActivityForResult(intent, REQ_CODE_HOJYO_KAMOKU_SELECT);
    }

    /**
     * 従業員選択画面起動
     * @param title
     */
    private void gotoEmployeeSelectActivity(String title, View view) {
        employeeSelectView = view;
        Intent intent = new Intent(this, EmployeeSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, REQ_CODE_EMPLOYEE_SELECT);
    }

    /**
     *------------------
     * 日付入力補助機能
     *--------------**/
    /**
     *　日付項目のTextViewにTextWatcherを設定する
     * @param textView：対象の日付TextView
     */
    private void initDate(TextView textView) {
        if(!CmnUtil.isSingleShotEvent()) {
            return;
        }

        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields)textView.getTag();
            }
        });
    }

    /**
     * 　計算付き保存APIを呼び出し
     * @param dataList
     */
    private void callAPISaveWithCalc(GetApprovalCreateResponseDto dataList) {
        // beforeCalc copies the shown amounts of kinds 21 to 23 into the DTO before it is sent.
        beforeCalc(dataList);
        mApproveUseCase.saveWithCalc(dataList);

    }

    /**
     * 計算付き保存の結果
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveWithCalcEvent(SaveWithCalcResponseEvent event) {
        if(event.responseDto != null){
            // On success the DTO is replaced and the template id restored; other statuses show the
            // server message.
            if(event.responseDto.status.equals("success")) {
                mDataApproval = event.responseDto;
                mDataApproval.templateFormId = mTemplateFormId;
                if (event.responseDto.expenses != null) {
                    // Each returned expense updates expenseOrigin of the selected expense with the
                    // same id.
                    for (int i = 0; i < event.responseDto.expenses.size(); i++) {
                        for (int j = 0; j < mListExpenseSelected.size(); j++) {
                            if (event.responseDto.expenses.get(i).id == mListExpenseSelected.get(j).id) {
                                mListExpenseSelected.get(j).expenseOrigin =
                                        event.responseDto.expenses.get(i).expenseOrigin;
                                break;
                            }
                        }
                    }
                }

                mListExpenseAdapter.setListData(mListExpenseSelected);
                // Totals and formula rows are refreshed, then every returned body value is merged
                // and shown.
                checkItemField(event.responseDto);
                addValueToFieldByExAdd(event.responseDto);
            } else {
                Toast.makeText(ApprovalActivity.this, event.responseDto.message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 計算APIを呼び出し
     * @param dataList
     */
    private void callAPICalc(GetApprovalCreateResponseDto dataList) {
        // Shown amounts must be copied into the DTO before the calc request.
        beforeCalc(dataList);
        mApproveUseCase.getFormCalc(dataList);
    }

    /**
     * 自動計算のイベントハンドラ
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateCalcEvent(CreateApprovalCalcEvent event) {

        savingFormula = true; //invoked by onCreateCalcEvent handler.

        if(event.responseDto != null){
            // The first calc response after opening is ignored once; later ones replace the DTO
            // and refresh the screen.
            if(!firstDetailOpen) {
                mDataApproval = event.responseDto;
                mDataApproval.templateFormId = mTemplateFormId;

                // 計算結果を画面に反映
                checkItemField(event.responseDto);
                if(resultModifiedFlag) {
                    resultModifiedFlag = false;
                }
            } else {
                firstDetailOpen = false;
            }
        }
        savingFormula = false;
    }

    private void checkItemField(GetApprovalCreateResponseDto dataList) {
        // Totals are always refreshed; formula and name-and-amount rows only when a field change
        // or code search asked for it.
        addValueToField(dataList);
        if (changeTextField) {
            addValueToFieldEditOther();
        } else if (changeHanyouField) {
            addValueToFieldEditOther();
        }
    }

    private void checkItemFieldCreate() {
        // Any reserveId 2023 entry sets the flag; it is never cleared here.
        for(GetApprovalCreateResponseDto.FormBody body : mDataApproval.body) {
            if(body.reserveId == 2023) {
                mCheckItemField = true;
            }
        }
    }

    /**
     * 計算結果を各金額項目に反映
     * @param dataList
     */
    private void addValueToField(GetApprovalCreateResponseDto dataList) {
        // Each returned entry is merged into mDataApproval, then every total is recomputed from
        // the whole body, so after the last pass the rows show sums over all entries.
        for(GetApprovalCreateResponseDto.FormBody body : dataList.body) {

           //自動計算の値を設定
            updateBodyValue(body);

            Double requestAmount = 0.0;
            Double amountTaxTenPercent = 0.0;
            Double amountTax8 = 0.0;
            Double amountTaxEightPercent = 0.0;
            Double amountNonTaxable = 0.0;
            Double amountUntaxable = 0.0;
            Double editAllowanceValue = 0.0;
            Double afterTemporayPaymentValue = 0.0;
            Double cashlessRebateValue = 0.0;
            GetApprovalCreateResponseDto.FormBody bodyTaxableother = null;

            for (GetApprovalCreateResponseDto.FormBody bodyData : mDataApproval.body) {
                if(bodyData.reserveId == 2010) {
                    requestAmount = CmnUtil.parseDouble(bodyData.value, 0.0);
                }

                if(bodyData.reserveId == 2022) {
                    afterTemporayPaymentValue = CmnUtil.parseDouble(bodyData.value, 0.0);
                }

                // 2023の項目
                if(bodyData.reserveId == 2023) {
                    bodyTaxableother = bodyData;
                }

                // 課税10%
                if(bodyData.reserveId == 2024) {
                    // Repeated reserveIds are summed: two 2024 entries of 100 and 50 show 150.
                    amountTaxTenPercent += CmnUtil.parseInt(bodyData.value, 0);
                }

                //軽減8%
                if(bodyData.reserveId == 2025) {
                    amountTaxEightPercent += CmnUtil.parseInt(bodyData.value, 0);
                }

                //非課税
                if(bodyData.reserveId == 2026) {
                    amountNonTaxable += CmnUtil.parseInt(bodyData.value, 0);
                }

                // 不課税
                if(bodyData.reserveId == 2027) {
                    amountUntaxable += CmnUtil.parseInt(bodyData.value, 0);
                }

                //課税8%
                if(bodyData.reserveId == 2028) {
                    amountTax8 += CmnUtil.parseInt(bodyData.value, 0);
                }

                //手当
                if(bodyData.reserveId == 2014) {
                    editAllowanceValue += CmnUtil.parseInt(bodyData.value, 0);
                }

                //キャッシュレス還元
                if(bodyData.reserveId == 2038) {
                    cashlessRebateValue += CmnUtil.parseInt(bodyData.value, 0);
                }
            }
            // Values are cut to whole numbers before formatting, so 1234.9 shows as 1,234.
            if (null != edtTotalAmount) setTextNoListener(edtTotalAmount, showValueAmount(String.valueOf((int)requestAmount.doubleValue())));
            if (null != edtTotalAmountTax10) setTextNoListener(edtTotalAmountTax10, showValueAmount(String.valueOf((int)amountTaxTenPercent.doubleValue())));
            if (null != edtTotalAmountRelief8) setTextNoListener(edtTotalAmountRelief8, showValueAmount(String.valueOf((int)amountTaxEightPercent.doubleValue())));
            if (null != edtTotalAmountNonTaxable) setTextNoListener(edtTotalAmountNonTaxable, showValueAmount(String.valueOf((int)amountNonTaxable.doubleValue())));
            if (null != edtTotalAmountUnTaxable) setTextNoListener(edtTotalAmountUnTaxable, showValueAmount(String.valueOf((int)amountUntaxable.doubleValue())));
            if (null != edtTotalAmountTax8) setTextNoListener(edtTotalAmountTax8, showValueAmount(String.valueOf((int)amountTax8.doubleValue())));

            //キャッシュレス還元値
            if (null != edtCashlessRebate) setTextNoListener(edtCashlessRebate, showValueAmount(String.valueOf((int)cashlessRebateValue.doubleValue())));
            // These two fields may not exist on this form, so they are updated only when present.
            // The amount fields above are likewise written only when present.
            if(null != editAllowance) {
                setTextNoListener(editAllowance, showValueAmount(String.valueOf((int) editAllowanceValue.doubleValue())));
            }
            if(null != edtAfterTemporayPayment) {
                setTextNoListener(edtAfterTemporayPayment, showValueAmount(String.valueOf((int) afterTemporayPaymentValue.doubleValue())));
            }

            // The 2023 value is copied to every 2023 entry and shown in edtTotalAmount2023.
            if(null != bodyTaxableother) {
                for (GetApprovalCreateResponseDto.FormBody bodyData : mDataApproval.body) {
                    if (bodyData.reserveId == 2023) {
                        bodyData.value = bodyTaxableother.value;
                        setTextNoListener(edtTotalAmount2023, showValueAmount(bodyData.value));
                    }
                }
            }
        }
    }

    private
    void addValueToFieldByCalc() {
        for (GetApprovalCreateResponseDto.FormBody body : mDataApproval.body) {
            if (body.reserveId == 2041) {
                if (null != tvSyuttyoNissu) {
                    tvSyuttyoNissu.setText(CmnUtil.deleteDecimalPoint(
                            String.valueOf(CmnUtil.parseDouble(body.value, 0d))));
                }
            } else {
                // the date fields also go on to the field kind lookup below
                if (body.reserveId == 2044) {
                    if (null != tvDateTimeZi) {
                        tvDateTimeZi.setText(body.value);
                        GetApprovalCreateResponseDto.FormFields ff =
                                (GetApprovalCreateResponseDto.FormFields) tvDateTimeZi.getTag();
                        setValueDateToField(tvDateTimeZi, ff);
                    }
                }
                if (body.reserveId == 2045) {
                    if (null != tvDateTimeItaru) {
                        tvDateTimeItaru.setText(body.value);
                        GetApprovalCreateResponseDto.FormFields ff =
                                (GetApprovalCreateResponseDto.FormFields) tvDateTimeItaru.getTag();
                        setValueDateToField(tvDateTimeItaru, ff);
                    }
                }
                if (body.reserveId == 2046) {
                    if (null != tvTeateGoukei) {
                        tvTeateGoukei.setText(
                                CmnUtil.deleteDecimalPoint(
                                        String.valueOf(
                                                CmnUtil.parseDouble(body.value, 0d))));
                    }
                } else {
                    KindView kindView = getKindView(20, body.reserveId, body.id);
                    if (null != kindView) {
                        EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                        et.setText(
                                CmnUtil.deleteDecimalPoint(
                                        String.valueOf(
                                                CmnUtil.parseDouble(body.value, 0d))));
                    } else {
                        kindView = getKindView(22, body.reserveId, body.id);
                        if (null != kindView) {
                            EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                            et.setText(
                                    CmnUtil.deleteDecimalPoint(
                                            String.valueOf(
                                                    CmnUtil.parseDouble(body.value, 0d))));
                        } else {
                            kindView = getKindView(23, body.reserveId, body.id);
                            if (null != kindView) { // 名前と金額のJSONを持つ項目
                                EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                                kindView.body = body;
                                try {
                                    kindView.nameAndAmount = new Gson().fromJson(body.value, GetApprovalCreateResponseDto.NameAndAmount.class);
                                } catch (Exception e) {
                                }
                                et.setText(
                                        CmnUtil.deleteDecimalPoint(
                                                String.valueOf(
                                                        CmnUtil.parseDouble(kindView.nameAndAmount.amount, 0d))));
                            } else {
                                kindView = getKindView(24, body.reserveId, body.id);
                                if (null != kindView) {
                                    EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                                    et.setText(
                                            CmnUtil.deleteDecimalPoint(
                                                    String.valueOf(
                                                            CmnUtil.parseDouble(body.value, 0d))));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void addValueToFieldByExAdd(GetApprovalCreateResponseDto model) {
        // Merges each returned entry into mDataApproval and refreshes its row: 2041, the two
        // date-times, 2046, then kind 20 and kind 24 rows found by reserveId or id.
        for (GetApprovalCreateResponseDto.FormBody body : model.body) {
            // set new expense data to mDataApproval
            updateBodyValue(body);
            // update body value to field
            if (body.reserveId == 2041) {
                if (null != tvSyuttyoNissu) {
                    setTextNoListener(tvSyuttyoNissu, body.value);
                }
            } else {
                // the date fields also go on to the field kind lookup below
                if (body.reserveId == 2044) {
                    if (null != tvDateTimeZi) {
                        setTextNoListener(tvDateTimeZi, body.value);
                        GetApprovalCreateResponseDto.FormFields ff =
                                (GetApprovalCreateResponseDto.FormFields) tvDateTimeZi.getTag();
                        setValueDateToField(tvDateTimeZi, ff);
                    }
                }
                if (body.reserveId == 2045) {
                    if (null != tvDateTimeItaru) {
                        setTextNoListener(tvDateTimeItaru, body.value);
                        GetApprovalCreateResponseDto.FormFields ff =
                                (GetApprovalCreateResponseDto.FormFields) tvDateTimeItaru.getTag();
                        setValueDateToField(tvDateTimeItaru, ff);
                    }
                }
                if (body.reserveId == 2046) {
                    if (null != tvTeateGoukei) {
                        setTextNoListener(tvTeateGoukei, showValueAmount(body.value));
                    }
                } else {
                    KindView kindView = getKindView(20, body.reserveId, body.id);
                    if (null != kindView) {
                        EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                        // 2040 and 2043 are shown with grouping; other formula results as
                        // returned.
                        if (body.reserveId == 2040
                                || body.reserveId == 2043) {
                            setTextNoListener(et, showValueAmount(body.value));
                        } else {
                            setTextNoListener(et, body.value);
                        }
                    } else {
                        kindView = getKindView(24, body.reserveId, body.id);
                        if (null != kindView) {
                            EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                            setTextNoListener(et, body.value);
                        }
                    }
                }
            }
        }
    }

    private
    void addValueToFieldEditOther() {
        // Refreshes 2046 and kind 20 rows, and kind 23 rows only while a change flag is set.
        for (GetApprovalCreateResponseDto.FormBody body : mDataApproval.body) {
            if (body.reserveId == 2046) {
                setTextNoListener(tvTeateGoukei, showValueAmount(body.value));
            } else {
                KindView kindView = getKindView(20, body.reserveId, body.id);
                if (null != kindView) {
                    EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                    if (body.reserveId == 2040
                            || body.reserveId == 2043) {
                        setTextNoListener(et, showValueAmount(body.value));
                    } else {
                        setTextNoListener(et, body.value);
                    }
                } else {
                    if (changeHanyouField || changeTextField) { // 汎用のフラグがたっている場合だけ
                        kindView = getKindView(23, body.reserveId, body.id);
                        if (null != kindView) { // 名前と金額のJSONを持つ項目
                            EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                            TextView subLabel = (TextView) kindView.view.findViewById(R.id.app_item_sub_label);
                            kindView.body = body;
                            try {
                                kindView.nameAndAmount = new Gson().fromJson(body.value, GetApprovalCreateResponseDto.NameAndAmount.class);
                            } catch (Exception e) {
                            }
                            // The name comes from the parsed JSON and the amount is shown with
                            // grouping.
                            subLabel.setText(kindView.nameAndAmount.name);
                            setTextNoListener(et, showValueAmount(kindView.nameAndAmount.amount));
                        }
                    }
                }
            }
        }
        changeTextField = false;
        changeHanyouField = false;
    }

    private void updateBodyValue(GetApprovalCreateResponseDto.FormBody newBodies) {
        // Copies the value into the first entry with the same id and reserveId; entries with no
        // match are not added.
        if (mDataApproval == null || mDataApproval.body == null) return;
        for (GetApprovalCreateResponseDto.FormBody body : mDataApproval.body) {
            if (body.id == newBodies.id && body.reserveId == newBodies.reserveId) {
                body.value = newBodies.value;
                return;
            }
        }
    }

    public KindView getKindView(int kind, int reserveId, int id) {
        KindView kv = null;
        // No rows of that kind gives null.
        ArrayList<KindView> kvl = kindViewMap.get(kind);
        if (null == kvl) {
            return null;
        }
        // A non-zero reserveId matches on reserveId alone; 0 matches by id among rows with
        // reserveId 0. The first hit wins.
        if (0 != reserveId) {
            for (int i = 0; i < kvl.size(); i++) {
                kv = kvl.get(i);
                if (kv.field.reserveId == reserveId) {
                    return kv;
                }
            }
        } else {
            for (int i = 0; i < kvl.size(); i++) {
                kv = kvl.get(i);
                if (kv.field.reserveId == 0 && kv.field.id == id) {
                    return kv;
                }
            }
        }
        return null;
    }

    private void beforeCalc(GetApprovalCreateResponseDto model) {
        KindView kv = null;
        ArrayList<KindView> kvlAll = new ArrayList<>();
        // First the text of every kind 21 to 23 row, without ¥, goes into the KindView body and
        // the model body.
        kvlAll.addAll(kindViewMap.get(21) != null ? kindViewMap.get(21) : new ArrayList<>());
        kvlAll.addAll(kindViewMap.get(22) != null ? kindViewMap.get(22) : new ArrayList<>());
        kvlAll.addAll(kindViewMap.get(23) != null ? kindViewMap.get(23) : new ArrayList<>());
        for (int i = 0; i < kvlAll.size(); i++) {
            kv = kvlAll.get(i);
            EditText et = (EditText) kv.view.findViewById(R.id.app_item_value);
            GetApprovalCreateResponseDto.FormBody b = getBody(model, kv.field.reserveId, kv.field.id);
            b.value = kv.body.value = CmnUtil.deleteYenMark(et.getText().toString());
        }
        // 名前と金額のJSONに戻す
        ArrayList<KindView> kvlMulti = kindViewMap.get(23);
        if (null != kvlMulti) {
            for (int i = 0; i < kvlMulti.size(); i++) {
                kv = kvlMulti.get(i);
                if (null != kv.nameAndAmount) {
                    EditText et = null;
                    try {
                        et = (EditText) kv.view.findViewById(R.id.app_item_value);
                        kv.nameAndAmount.amount = CmnUtil.deleteDecimalPoint(et.getText().toString());
                        kv.nameAndAmount.amount = CmnUtil.deleComma(kv.nameAndAmount.amount);
                        kv.nameAndAmount.amount = CmnUtil.deleteYenMark(kv.nameAndAmount.amount);

                        kv.body.value = new Gson().toJson(kv.nameAndAmount);
                        GetApprovalCreateResponseDto.FormBody b = getBody(model, kv.field.reserveId, kv.field.id);
                        b.value = kv.body.value;
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private String showValueAmount(String amount) {
        // Strips grouping, parses and reformats with default grouping: "1234567" becomes
        // "1,234,567" with comma grouping; text that is not a number gives "".
        DecimalFormat f = new DecimalFormat();
        String groupingSeparatorS = String.valueOf(
                f.getDecimalFormatSymbols().getGroupingSeparator());
        String currencySymbolS = String.valueOf(
                f.getDecimalFormatSymbols().getCurrencySymbol());

        String v = amount.replace(
                groupingSeparatorS, "").replace(currencySymbolS, ".");
        double d = 0;
        try {
            d = Double.valueOf(v);
            v = f.format(d);
        } catch (NumberFormatException e) {
            return "";
        }
        return v;
    }

    private
    void setValueTotalAmountToForm() {
        String formatValue;
        DecimalFormat df = new DecimalFormat();

        // Sums each amount column over the selected expenses; with none selected all total rows
        // are cleared.
        if (mListExpenseSelected.size() > 0) {
            Double v_total = 0d;
            Double e_total = 0d;
            Double r_total = 0d;
            Double n_total = 0d;
            Double u_total = 0d;
            Double t_total = 0d;
            Double c_total = 0d;

            for (int i = 0; i < mListExpenseSelected.size(); i++) {
                v_total += mListExpenseSelected.get(i).paymentAmount;
                e_total += mListExpenseSelected.get(i).tax10PaymentAmount;
                r_total += mListExpenseSelected.get(i).taxRelief8PaymentAmount;
                n_total += mListExpenseSelected.get(i).nonTaxablePaymentAmount;
                u_total += mListExpenseSelected.get(i).unTaxablePaymentAmount;
                t_total += mListExpenseSelected.get(i).tax8PaymentAmount;
                c_total += mListExpenseSelected.get(i).cashlessRebate;
            }
            // Default DecimalFormat keeps up to three decimals: 1000.0 and 500.5 give "1,500.5".
            formatValue = df.format(v_total);
            if (null != edtTotalAmount) {
                setTextNoListener(edtTotalAmount, formatValue);
            }
            formatValue = df.format(e_total);
            if (null != edtTotalAmountTax10) {
                setTextNoListener(edtTotalAmountTax10, formatValue);
            }
            formatValue = df.format(r_total);
            if (null != edtTotalAmountRelief8) {
                setTextNoListener(edtTotalAmountRelief8, formatValue);
            }
            formatValue = df.format(n_total);
            if (null != edtTotalAmountNonTaxable) {
                setTextNoListener(edtTotalAmountNonTaxable, formatValue);
            }
            formatValue = df.format(u_total);
            if (null != edtTotalAmountUnTaxable) {
                setTextNoListener(edtTotalAmountUnTaxable, formatValue);
            }
            formatValue = df.format(t_total);
            if (null != edtTotalAmountTax8) {
                setTextNoListener(edtTotalAmountTax8, formatValue);
            }
            formatValue = df.format(c_total);
            if (null != edtCashlessRebate) {
                setTextNoListener(edtCashlessRebate, formatValue);
            }
        } else {
            if (null != edtTotalAmount) {
                setTextNoListener(edtTotalAmount, "");
            }
            if (null != edtTotalAmountTax10) {
                setTextNoListener(edtTotalAmountTax10, "");
            }
            if (null != edtTotalAmountRelief8) {
                setTextNoListener(edtTotalAmountRelief8, "");
            }
            if (null != edtTotalAmountNonTaxable) {
                setTextNoListener(edtTotalAmountNonTaxable, "");
            }
            if (null != edtTotalAmountUnTaxable) {
                setTextNoListener(edtTotalAmountUnTaxable, "");
            }
            if (null != edtTotalAmountTax8) {
                setTextNoListener(edtTotalAmountTax8, "");
            }
            if (null != edtCashlessRebate) {
                setTextNoListener(edtCashlessRebate, "");
            }
        }
    }

    private
    void setNameUserPaidToForm() {
        // Returns early while isRegisterAdvance is set or no payer row exists.
        if (isRegisterAdvance || null == edtNameUserPaid) {
            return;
        }

        if (mListExpenseSelected.size() > 0) {
            edtNameUserPaid.setText(mListExpenseSelected.get(0).subject);
        } else {
            edtNameUserPaid.setText("");
        }
    }

    private
    void setDatetoTermBeginEnd(int applicationTermType) {
        // Type 1 uses the DTO's expenses and only fills both dates when exactly one exists; type 2
        // uses the selected list.
        if (applicationTermType == 1) {
            if (mDataApproval.expenses.size() == 1) {
                if (null != mTvTermBegins) {
                    setTextNoListener(mTvTermBegins, mDataApproval.expenses.get(0).paymentDate.toString());
                }
                if (null != mTvTermEnds) {
                    setTextNoListener(mTvTermEnds, mDataApproval.expenses.get(0).paymentDate.toString());
                }
            } else if (mDataApproval.expenses.size() > 1) {
                // 複数件の場合は何もしない
            }
        } else if (applicationTermType == 2) {
            if (mListExpenseSelected.size() == 1) {
                if (null != mTvTermBegins) {
                    setTextNoListener(mTvTermBegins, mListExpenseSelected.get(0).paymentDate);
                    fieldTermBegins.bodyItem.value = mListExpenseSelected.get(0).paymentDate;
                }
                if (null != mTvTermEnds) {
                    setTextNoListener(mTvTermEnds, mListExpenseSelected.get(0).paymentDate);
                    fieldTermEnds.bodyItem.value = mListExpenseSelected.get(mListExpenseSelected.size() - 1).paymentDate;
                }
            } else if (mListExpenseSelected.size() > 1) {
                // Dates compare as strings, which for zero-padded year/month/day text matches date
                // order. Sorting reorders the selected list, which can be the adapter's list.
                Collections.sort(mListExpenseSelected, new Comparator<GetExpenseListResponseDto.Expense>() {
                    @Override
                    public int compare(GetExpenseListResponseDto.Expense left, GetExpenseListResponseDto.Expense right) {
                        return left.paymentDate.toString().compareTo(right.paymentDate.toString());
                    }
                });
                // Earliest date goes to the begin row and latest to the end row, on screen and in
                // the body items.
                if (null != mTvTermBegins) {
                    setTextNoListener(mTvTermBegins, mListExpenseSelected.get(0).paymentDate);
                    fieldTermBegins.bodyItem.value = mListExpenseSelected.get(0).paymentDate;
                }
                if (null != mTvTermEnds) {
                    setTextNoListener(mTvTermEnds, mListExpenseSelected.get(mListExpenseSelected.size() - 1).paymentDate);
                    fieldTermEnds.bodyItem.value = mListExpenseSelected.get(mListExpenseSelected.size() - 1).paymentDate;
                }
            } else if (mListExpenseSelected.size() == 0) {
                // With no expenses both term rows are emptied.
                if (null != mTvTermBegins) {
                    setTextNoListener(mTvTermBegins, "");
                }
                if (null != mTvTermEnds) {
                    setTextNoListener(mTvTermEnds, "");
                }
            }
        }
    }

    private boolean cachlessRebateOverCheck() {
        double limit = 0;
        double rebate = 0;
        LinearLayout viewRebate = null;
        LinearLayout container = (LinearLayout) findViewById(R.id.appDetailItemContainer);
        // Reads the shown total of 2010 and the shown rebate of 2038, commas removed; missing rows
        // count as 0.
        for (int i = 0; i < container.getChildCount(); i++) {
            LinearLayout l = (LinearLayout) container.getChildAt(i);
            if (l.getTag() == null || !(l.getTag() instanceof GetApprovalCreateResponseDto.FormFields)) {
                continue;
            }

            GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields) l.getTag();
            View v = l.findViewById(R.id.app_item_value); // 値View

            if (2010 == field.reserveId) {
                limit = CmnUtil.parseDouble(CmnUtil.deleComma(((TextView) v).getText().toString()), 0d);
            } else if (2038 == field.reserveId) {
                rebate = CmnUtil.parseDouble(CmnUtil.deleComma(((TextView) v).getText().toString()), 0d);
                viewRebate = l;
            }

        }
        // The rebate may not exceed the total: total 1,000 with rebate 1,200 fails. On failure the
        // rebate row is marked and gets a message view.
        boolean r = limit >= rebate;
        if (!r) {
            View valueView = viewRebate.findViewById(R.id.app_item_value);
            valueView.requestFocus();
            valueView.setBackgroundResource(R.drawable.edittext_bg_error);
            if (null != ((View) valueView.getParent()).findViewById(R.id.view_app_item_separator)) {
                ((View) valueView.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(ApprovalActivity.this, R.color.colorValidation));
            }
            View mViewValidation = LayoutInflater.from(ApprovalActivity.this)
                    .inflate(R.layout.view_app_item_validation, container, false);
            ((TextView) mViewValidation).setText(getResources().getString(R.string.application_add_cashlessRebate_over_check));
            if (viewRebate.findViewById(R.id.app_item_validation) == null) {
                viewRebate.addView(mViewValidation);
            }
        }
        return r;
    }

    /**
     * フィールドを検証します。
     */
    private String ValidateField(GetApprovalCreateResponseDto.FormFields field, String fieldItem, LinearLayout linearLayout) {
        String validatedErrorMessage = "";

        // Dispatches by kind; kinds not listed return "" and always pass.
        switch (field.kind) {
            case 1: {
                validatedErrorMessage = ValidateTextField(field, fieldItem);
            }
            break;

            case 2: {
                validatedErrorMessage = ValidateNumberField(field, fieldItem);
            }
            break;

            case 18: {
                validatedErrorMessage = ValidateDateTimeField(field, fieldItem);
            }
            break;

            case 3:{
                validatedErrorMessage = ValidateMemoField(field, fieldItem, linearLayout);
            }
            break;

            case 7:{
                validatedErrorMessage = ValidateDateField(field, fieldItem);
            }
            break;

            case 19:{
                validatedErrorMessage = ValidateTimeField(field, fieldItem);
            }
            break;

            case 8:{
                validatedErrorMessage = ValidateFileField(field, fieldItem, linearLayout);
            }
            break;

            case 21: {
                validatedErrorMessage = ValidateYenField(field, fieldItem);
            }
            break;

            case 41: {
                validatedErrorMessage = ValidateSelectField(field, fieldItem);
            }
            break;

            case 6:
            case 11:
            case 12:
            case 15:
            case 16: {
                validatedErrorMessage = ValidateSelectField(field, fieldItem);
            }
            break;

        }
        return validatedErrorMessage;
    }

    /**
     * Validation for in the TextBox.
     * @param formField foemField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateTextField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem)
    {
        StringBuilder errorMessage = new StringBuilder();

        // With options, length rules apply; lengthType 2 uses start and end lengths and lengthType
        // 1 a fixed length.
        if (!TextUtils.isEmpty(formField.options))
        {
            Gson gson = new Gson();
            FieldOptions options = null;
            try {
                options = gson.fromJson(formField.options, FieldOptions.class);
            } catch (Exception e) {
            }

            // 「必須」チェック
            if (TextUtils.isEmpty(fieldItem) && formField.required) {
                errorMessage.append(getString(R.string.err_appli_message));
            }
            // 「文字数1～2000」
            if (options.lengthType == 2 && options.startLength != 0 && options.endLength != 0
                    && fieldItem.length() > 0 && (fieldItem.length() < options.startLength || fieldItem.length() > options.endLength)) {

                errorMessage.append(String.format(Locale.getDefault(), "%d文字以上、%d以下で入力してください", options.startLength, options.endLength));
            }

            // 「文字数1～」
            if (options.lengthType == 2 && options.startLength != 0 && options.endLength == 0 && fieldItem.length() > 0 && fieldItem.length() < options.startLength) {
                errorMessage.append(String.format(Locale.getDefault(), "%d文字以上で入力してください", options.startLength));
            }

            // 「文字数～1」
            if (options.lengthType == 2 && options.startLength == 0 &&  options.endLength != 0 && fieldItem.length() > options.endLength) {
                errorMessage.append(String.format(Locale.getDefault(), "%d文字以下で入力してください", options.endLength));
            }

            // 「文字数1のみ」
            if (options.lengthType == 1 && fieldItem.length() > 0 && fieldItem.length() != options.fixedLength) {
                errorMessage.append(String.format(Locale.getDefault(), "%d文字で入力してください", options.fixedLength));
            }
        }
        // 「必須」チェック
        else if (formField.required && TextUtils.isEmpty(fieldItem)) {
            errorMessage.append(getString(R.string.err_appli_message));
        } else if (formField.kind == 1
                && (formField.reserveId == 2002 || formField.reserveId == 2003
                ||  formField.reserveId == 2004 || formField.reserveId ==0)
                && fieldItem.length() > 256) {
            errorMessage.append(getString(R.string.err_length_message));
        }

        return errorMessage.toString();
    }

    /**
     * Validation メモ
     * @param formField formField
     * @param fieldItem fieldItem
     * @param linearLayout linearLayout
     * @return errorMessage
     */
    private String ValidateMemoField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem, LinearLayout linearLayout) {
        StringBuilder errorMessage = new StringBuilder();
        // Lengths are counted without line separators; lineCount is the number of separator
        // characters removed.
        String handledString = fieldItem.replace(System.lineSeparator() ,"");
        int lineCount = (fieldItem.length() - handledString.length());

        if (!TextUtils.isEmpty(formField.options)) {

            Gson gson = new Gson();
            FieldOptions options = null;
            try {
                options = gson.fromJson(formField.options, FieldOptions.class);
            } catch (Exception e) {
            }

            // 「必須」チェック
            if (TextUtils.isEmpty(handledString) && formField.required) {
                errorMessage.append(getString(R.string.err_appli_message));
            }

            // 「文字数1～2000」
            if (options.lengthType == 2 && options.startLength != 0 && options.endLength != 0
                    && handledString.length() > 0 && (handledString.length() < options.startLength || handledString.length() > options.endLength)) {
                errorMessage.append(String.format(Locale.getDefault(), "%d文字以上、%d以下で入力してください", options.startLength, options.endLength));
            }

            // 「文字数1～」
            if (options.lengthType == 2 && options.startLength != 0 && options.endLength == 0 && handledString.length() > 0 && handledString.length() < options.startLength) {
                errorMessage.append(String.format(Locale.getDefault(), "%d文字以上で入力してください", options.startLength));
            }

            // 「文字数～1」
            if (options.lengthType == 2 && options.startLength == 0 && options.endLength != 0 && handledString.length() > options.endLength) {
                errorMessage.append(String.format(Locale.getDefault(), "%d文字以下で入力してください", options.endLength));
            }

            // 「文字数1のみ」
            if (options.lengthType == 1 && handledString.length() > 0 && handledString.length() != options.fixedLength) {
                errorMessage.append(String.format(Locale.getDefault(), "%d文字で入力してください", options.fixedLength));
            }

            // 「行数」
            EditText et = ((EditText) linearLayout.findViewById(R.id.app_item_value));
            // Fails once breaks reach the row limit: with 4 rows, 4 breaks (five lines) fail and 3
            // pass.
            if (options.rows != 0 && et != null && options.rows <= lineCount) {
                errorMessage.append(String.format(Locale.getDefault(), "%d行以下で入力してください", options.rows));
            }

        }
        // 「必須」チェック
        else if (formField.required && TextUtils.isEmpty(handledString)) {
            errorMessage.append(getString(R.string.err_appli_message));
        }

        return errorMessage.toString();
    }

    /**
     * リスト
     * @param formField formField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateSelectField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem)
    {
        StringBuilder errorMessage = new StringBuilder();

        // 「必須」チェック
        if (TextUtils.isEmpty(fieldItem) && formField.required) {
            errorMessage.append(getString(R.string.err_appli_message));
        }
        return errorMessage.toString();
    }

    /**
     * ファイル
     * @param formField formField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateFileField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem, LinearLayout linearLayout)
    {
        StringBuilder errorMessage = new StringBuilder();
        // 「必須」チェック
        HorizontalListView attachList = (HorizontalListView) linearLayout.findViewById(R.id.list_attachment_files);
        AttachmentListAdapter adapter = (AttachmentListAdapter)attachList.getAdapter();
        // A required file row fails while its adapter holds no items; the shown text is not used.
        if (adapter.getItemCount() == 0 && formField.required) {
            errorMessage.append(getString(R.string.err_appli_message));
        }

        return errorMessage.toString();
    }

    /**
     * 数値
     * @param formField formField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateNumberField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem)
    {
        StringBuilder errorMessage = new StringBuilder();

        if (!TextUtils.isEmpty(formField.options)) {

            Gson gson = new Gson();
            FieldOptions options = null;
            try {
                options = gson.fromJson(formField.options, FieldOptions.class);
            }catch (Exception e) {
            }

            // 「必須」チェック
            if (TextUtils.isEmpty(fieldItem) && formField.required) {
                errorMessage.append(getString(R.string.err_appli_message));
            }

            // 「1～10」
            double checkStartValue = 0;
            double checkFinishValue = 0;
            int whatcase = 0;	// 1 … Start のみ 、 2 … Finish のみ、 3 … 両方
            // Both bounds set means start inclusive and end exclusive; only one set checks that
            // side alone.
            if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange))
                    && options.startRange != null && !TextUtils.equals(options.startRange, "")
                    && options.endRange != null && !TextUtils.equals(options.endRange, "")) {
                checkStartValue = CmnUtil.parseDouble(options.startRange);
                checkFinishValue = CmnUtil.parseDouble(options.endRange);
                whatcase = 3;
            }
            // 「～10」
            else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange)) && options.endRange != null && !TextUtils.equals(options.endRange, "")) {
                checkFinishValue = CmnUtil.parseDouble(options.endRange);
                whatcase = 2;
            }
            // 「1～」
            else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && options.startRange != null && !TextUtils.equals(options.startRange, "")) {
                checkStartValue = CmnUtil.parseDouble(options.startRange);
                whatcase = 1;
            }

            // 範囲チェック
            if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(fieldItem)))
            {
                double item = CmnUtil.parseDouble(fieldItem);

                switch (whatcase)
                {
                    case 1: // 「1～」
                        if (item < checkStartValue) {
                            errorMessage.append(String.format(Locale.getDefault(), "%f以上で入力してください", checkStartValue));
                        }
                        break;

                    case 2: // 「～10」
                        // End-only range: a value equal to the end fails, so end 10 rejects 10 and
                        // accepts 9.5. The %f messages print six decimals, such as 10.000000.
                        if (item >= checkFinishValue) {
                            errorMessage.append(String.format(Locale.getDefault(), "%f未満で入力してください", checkFinishValue));
                        }
                        break;

                    case 3: // 「1～10」
                        if (item < checkStartValue || item >= checkFinishValue) {
                            errorMessage.append(String.format(Locale.getDefault(), "%f以上、%f未満で入力してください", checkStartValue, checkFinishValue));
                        }
                        break;
                }
            }
        }
        // 「必須」チェック
        else if (formField.required && TextUtils.isEmpty(fieldItem)) {
            errorMessage.append(getString(R.string.err_appli_message));
        }

        return errorMessage.toString();
    }

    /**
     *Validation for displaying yen mark
     * フォーマット＞Field 、DataType：￥ （円）
     * @param formField formField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateYenField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem)
    {
        // ¥ and commas are removed before checking, so "¥1,200" is checked as 1200.
        String handledFieldItem = fieldItem.replace("\u00a5", "").replace(",", "");

        StringBuilder errorMessage = new StringBuilder();

        if (!TextUtils.isEmpty(formField.options)) {

            Gson gson = new Gson();
            FieldOptions options = null;
            try {
                options = gson.fromJson(formField.options, FieldOptions.class);
            } catch (Exception e) {
            }

            // 「必須」チェック
            if (TextUtils.isEmpty(handledFieldItem) && formField.required) {
                errorMessage.append(getString(R.string.err_appli_message));
            }

            // 「1～10」
            String startNum = "";
            String finishNum = "";
            int whatcase = 0;	// 1 … Start のみ 、 2 … Finish のみ、 3 … 両方
            if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange))
                    && options.startRange != null && options.endRange != null
                    && !options.startRange.equals("")
                    && !options.endRange.equals("")) {
                startNum = CmnUtil.deleteDecimalPoint(options.startRange);
                finishNum = CmnUtil.deleteDecimalPoint(options.endRange);
                whatcase = 3;
            }
            // 「～10」
            else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange)) && options.endRange != null && !options.endRange.equals("")) {
                finishNum = CmnUtil.deleteDecimalPoint(options.endRange);
                whatcase = 2;
            }
            // 「1～」
            else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && options.startRange != null && !options.startRange.equals("")) {
                startNum = CmnUtil.deleteDecimalPoint(options.startRange);
                whatcase = 1;
            }

            // 範囲チェック
            if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(handledFieldItem)))
            {
                double item = CmnUtil.parseDouble(handledFieldItem);

                switch (whatcase)
                {
                    case 1: // 「1～」
                        if (item < CmnUtil.parseDouble(startNum)) {
                            errorMessage.append(String.format(Locale.getDefault(), "%s以上で入力してください", startNum));
                        }
                        break;

                    case 2: // 「～10」
                        // With only an end, a value equal to it passes (end 100 accepts 100); with
                        // both bounds a value equal to the end fails.
                        if (item > CmnUtil.parseDouble(finishNum)) {
                            errorMessage.append(String.format(Locale.getDefault(), "%s以下で入力してください", finishNum));
                        }
                        break;

                    case 3: // 「1～10」
                        if (item < CmnUtil.parseDouble(startNum) || item >= CmnUtil.parseDouble(finishNum)) {
                            errorMessage.append(String.format(Locale.getDefault(), "%s以上、%s未満で入力してください", startNum, finishNum));
                        }
                        break;
                }
            }
        }
        // 「必須」チェック
        else if (formField.required && TextUtils.isEmpty(handledFieldItem)) {
            errorMessage.append(getString(R.string.err_appli_message));
        }

        return errorMessage.toString();
    }

    /**
     * Date data（yyyy/mm/dd）
     * @param formField formField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateDateField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem)
    {
        StringBuilder errorMessage = new StringBuilder();

        if (!TextUtils.isEmpty(formField.options)) {

            Gson gson = new Gson();
            FieldOptions options = null;
            try {
                options = gson.fromJson(formField.options, FieldOptions.class);
            } catch (Exception e) {
            }

            // 「必須」チェック
            if (TextUtils.isEmpty(fieldItem) && formField.required) {
                errorMessage.append(getString(R.string.err_appli_message));
            }

            Date constDate1 = null;
            Date constDate2 = null;
            Date dtItem = null;

            // 「1～2」
            if (options.startRange != null) {
                constDate1 = parseDate(options.startRange);
            }

            // 「～1」
            if (options.endRange != null) {
                constDate2 = parseDate(options.endRange);
            }

            dtItem = parseDate(fieldItem);

            // 「後から」チェック
            // 「前から」チェック
            int whatcase = 0;	// 1 … Start のみ 、 2 … Finish のみ、 3 … 両方
            if (constDate1 != null && constDate2 != null) {
                whatcase = 3;
            } else if (constDate2 != null) {
                whatcase = 2;
            } else if (constDate1 != null) {   // 入力した日付は指定した範囲外の場合、  エラーメッセージが表示する。
                whatcase = 1;
            }

            // 「後から」チェック
            // 「前から」チェック
            if (dtItem != null) {
                switch (whatcase)
                {
                    case 1:	// Begin after時
                        if (constDate1.after(dtItem)) {
                            errorMessage.append(String.format(Locale.getDefault(), "%tY/%tm/%td以降で入力してください", constDate1, constDate1, constDate1));
                        }
                        break;

                    case 2:	// Before時
                        if (constDate2.before(dtItem)) {
                            errorMessage.append(String.format(Locale.getDefault(), "%tY/%tm/%td以前で入力してください", constDate2, constDate2, constDate2));
                        }
                        break;

                    case 3:	// 「SttDt ～ EffDt」
                        // Both ends inclusive: a date equal to either bound passes.
                        if (constDate1.after(dtItem) || constDate2.before(dtItem)) {
                            errorMessage.append(String.format(Locale.getDefault(),
                                    "%tY/%tm/%tdから、%tY/%tm/%tdまで入力してください", constDate1, constDate1, constDate1, constDate2, constDate2, constDate2));
                        }
                        break;
                }
            }

        }
        // 「必須」チェック
        else if (formField.required && TextUtils.isEmpty(fieldItem)) {
            errorMessage.append(getString(R.string.err_appli_message));
        }

        return errorMessage.toString();
    }

    /**
     * Time data (hh:mm)
     * @param formField formField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateTimeField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem)
    {
        StringBuilder errorMessage = new StringBuilder();

        if (!TextUtils.isEmpty(formField.options)) {
            Gson gson = new Gson();
            FieldOptions options = null;
            try {
                options = gson.fromJson(formField.options, FieldOptions.class);
            }
            catch (Exception e) {
            }

            // 「必須」チェック
            if (TextUtils.isEmpty(fieldItem) && formField.required) {
                errorMessage.append(getString(R.string.err_appli_message));
            }

            Date constDate1 = null;
            Date constDate2 = null;
            Date dtItem = null;

            // 「1～2」
            if (options.startRange != null) { constDate1 = parseTime(options.startRange); }

            // 「～1」
            if (options.endRange != null) { constDate2 = parseTime(options.endRange); }

            dtItem = parseTime(fieldItem);

            // 「後から」チェック
            // 「前から」チェック
            // To the date of 「1～2」 
            // the date of「～1」 
            // "Start-Finish"
            int whatcase = 0;	// 1 … Start のみ 、 2 … Finish のみ、 3 … 両方
            if (constDate1 != null && constDate2 != null) {
                whatcase = 3;
            } else if (constDate2 != null) {
                whatcase = 2;
            } else if (constDate1 != null) {
                whatcase = 1;
            }

            // 「後から」チェック
            // 「前から」チェック
            if (dtItem != null) {
                switch (whatcase)
                {
                    case 1:	// 「Begin」
                        if (constDate1.after(dtItem)) {
                            errorMessage.append(String.format(Locale.getDefault(), "%tH:%tM以降で入力してください", constDate1, constDate1));
                        }
                        break;

                    case 2:	// Before時
                        if (constDate2.before(dtItem)) {
                            errorMessage.append(String.format(Locale.getDefault(), "%tH:%tM以前で入力してください", constDate2, constDate2));
                        }
                        break;

                    case 3:	// 「SttDt ～ EffDt」
                        if (constDate1.after(dtItem) || constDate2.before(dtItem)) {
                            errorMessage.append(String.format(Locale.getDefault(),
                                    "%tH:%tMから、%tH:%tMまでで入力してください", constDate1, constDate1, constDate2, constDate2));
                        }
                        break;
                }
            }
        }
        // 「必須」チェック
        else if (formField.required && TextUtils.isEmpty(fieldItem)) {
            errorMessage.append(getString(R.string.err_appli_message));
        }

        return errorMessage.toString();
    }

    private static Date parseDate(String strValue) {
        Date dt = null;
        try {
            // Uses the default leniency of SimpleDateFormat, so a month of 13 rolls into the next
            // year instead of failing.
            dt = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).parse(strValue);
        } catch (ParseException ex) {
            dt = null;
        }
        return dt;
    }

    private static Date parseTime(String strValue) {
        Date dt = null;
        try {
            dt = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(strValue);
        } catch (ParseException ex) {
            dt = null;
        }
        return dt;
    }

    private static Date parseDateTime(String strValue) {
        Date dt = null;
        try {
            dt = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).parse(strValue);
        } catch (ParseException ex) {
            dt = null;
        }
        return dt;
    }

    /**
     * Validation for DateTime data（yyyy/mm/dd hh:mm）
     * @param formField formField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateDateTimeField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem)
    {
        StringBuilder errorMessage = new StringBuilder();

        if (!TextUtils.isEmpty(formField.options)) {

            Gson gson = new Gson();
            FieldOptions options = null;
            try {
                options = gson.fromJson(formField.options, FieldOptions.class);
            } catch (Exception e) {
            }

            // 「必須」チェック
            if (TextUtils.isEmpty(fieldItem) && formField.required) {
                errorMessage.append(getString(R.string.err_appli_message));
            }

            Date constDate1 = null;
            Date constDate2 = null;
            Date dtItem = null;

            // 「1～2」
            if (options.startRange != null) {
                // Same scheme for yyyy/MM/dd HH:mm values.
                constDate1 = parseDateTime(options.startRange);
            }

            // 「～1」
            if (options.endRange != null) {
                constDate2 = parseDateTime(options.endRange);
            }

            dtItem = parseDateTime(fieldItem);

            // 「後から」チェック
            // 「前から」チェック
            // To the date of 「1～2」
            // the date of「～1」
            // "Start-Finish"
            int whatcase = 0;	// 1 … Start のみ、 2 … Finish のみ、 3 … 両方
            if (constDate1 != null && constDate2 != null) {
                whatcase = 3;
            } else if (constDate2 != null) { // 「～1」
                whatcase = 2;
            } else if (constDate1 != null) {   // 「1～」
                whatcase = 1;
            }

            // 「後から」チェック
            // 「前から」チェック
            if (dtItem != null) {
                switch (whatcase)
                {
                    case 1:	// Begin after時
                        if (constDate1.after(dtItem))
                        {
                            errorMessage.append(String.format(Locale.getDefault(),
                                    "%tY/%tm/%td %tH:%tM以降で入力してください", constDate1, constDate1, constDate1, constDate1, constDate1));
                        }
                        break;

                    case 2:	// Before時
                        if (constDate2.before(dtItem))
                        {
                            errorMessage.append(String.format(Locale.getDefault(),
                                    "%tY/%tm/%td %tH:%tM以前で入力してください", constDate2, constDate2, constDate2, constDate2, constDate2));
                        }
                        break;

                    case 3:	// 「SttDt ～ EffDt」
                        if (constDate1.after(dtItem) || constDate2.before(dtItem))
                        {
                            errorMessage.append(String.format(Locale.getDefault(),
                                    "%tY/%tm/%td %tH:%tMから、%tY/%tm/%td %tH:%tMまでで入力してください",
                                    constDate1, constDate1, constDate1, constDate1, constDate1, constDate2, constDate2, constDate2, constDate2, constDate2));
                        }
                        break;
                }
            }

        }
        // 「必須」チェック
        else if (formField.required && TextUtils.isEmpty(fieldItem)) {
            errorMessage.append(getString(R.string.err_appli_message));
        }

        return errorMessage.toString();
    }

    private String getFileNameOnlyFromUri(Uri uri) {
        String result = null;
        final String scheme = uri.getScheme();
        switch (scheme) {
            case "content":
                String[] proj = {MediaStore.Images.Media.DISPLAY_NAME};

                Cursor cursor = getApplicationContext().getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                        result = cursor.getString(index);
                    }
                    cursor.close();
                }
                break;
            case "file":
                result = new File(uri.getPath()).getName();
                break;
        }
        return result;
    }

    private void compareDate(TextView startDate, TextView endDate) {
        if (startDate == null || endDate == null) {
            return;
        }

        // Empty text on either side skips the comparison.
        String start = startDate.getText().toString();
        String end = endDate.getText().toString();

        if (start.isEmpty() || end.isEmpty()) {
            return;
        }

        // Slashes are removed and the digit strings compared; a begin later than the end clears
        // the term end row and shows a toast.
        start = start.replace("/", "");
        end = end.replace("/", "");

        if (start.compareTo(end) > 0) {
            mTvTermEnds.setText("");
            Toast.makeText(this, getResources().getString(R.string.err_select_day_mess), Toast.LENGTH_LONG).show();
        }
    }

    private void callAPIsave(GetApprovalCreateResponseDto mDataRequest) {
        ArrayList<AttachmentFileDto> files = getAttachmentFiles();
        new Gson().toJson(files);
        removeSaveDtoCommonFieldBeforePost();
        mApproveUseCase.save(mDataRequest, files);
    }

    private ArrayList<AttachmentFileDto> getAttachmentFiles() {
        ArrayList<AttachmentFileDto> files = new ArrayList<>();
        if (attachmentListAdapter != null) {
            files = (ArrayList<AttachmentFileDto>) attachmentListAdapter.getAll();
            for (AttachmentFileDto dto : files) {
                dto.binary = ApprovalActivity.getFile(getApplicationContext(), dto.uri);
            }
        }

        return files;
    }

    public static byte[] getFile(Context context, Uri uri) {
        // Reads the whole content into memory in 1 KB chunks; any failure returns null.
        try (InputStream is = getInputStream(context, uri);
             ByteArrayOutputStream baos = new ByteArrayOutputStream()) {

            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }

            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }

    }

    private static InputStream getInputStream(Context context, Uri uri)
            throws IOException {

        String mimeType = "*/*";

        // 返却用
        InputStream ret = null;

        // Virtual documents have no raw stream and are opened as a typed stream; others open
        // directly.
        if (isVirtualFile(context, uri)) {
            ret = getInputStreamForVirtualFile(context, uri, mimeType);
        } else {
            ret = context.getContentResolver().openInputStream(uri);
        }

        return ret;
    }

    private static boolean isVirtualFile(Context context, Uri uri) {

        // Non-document URIs are never virtual; for documents the flags column tells.
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return false;
        }

        Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{DocumentsContract.Document.COLUMN_FLAGS},
                null, null, null);

        int flags = 0;
        if (cursor.moveToFirst()) {
            flags = cursor.getInt(0);
        }

        cursor.close();

        return (flags & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;
    }

    private static InputStream getInputStreamForVirtualFile(
            Context context,
            Uri uri,
            String mimeTypeFilter)
            throws IOException {

        ContentResolver resolver = context.getContentResolver();

        // Uses the first stream type offered; none offered throws FileNotFoundException.
        String[] openableMimeTypes = resolver.getStreamTypes(uri, mimeTypeFilter);

        if (openableMimeTypes == null ||
                openableMimeTypes.length < 1) {
            throw new FileNotFoundException();
        }

        return resolver
                .openTypedAssetFileDescriptor(uri, openableMimeTypes[0], null)
                .createInputStream();
    }

    private void removeSaveDtoCommonFieldBeforePost() {
        if (mDataApproval.fields != null && mDataApproval.fields.size() > 0) {
            Iterator<GetApprovalCreateResponseDto.FormFields> it = mDataApproval.fields.iterator();
            while (it.hasNext()) {
                GetApprovalCreateResponseDto.FormFields f = it.next();
                if (f.order == 1000 || f.order == 1001 || f.order == 1002 || f.order == 1003 || f.order == 1004 ||
                        f.order == 1005 || f.order == 1006 || f.order == 1007 || f.order == 1008 || f.order == 1009 ||
                        f.order == 1010 || f.order == 1011) {
                    it.remove();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApprovalRouteEvent(GetApprovalRemandSelectEvent event) {
        if (event.responseDto != null) {
            GetApprovalRemandSelectResponseDto remApprovalDto = event.responseDto;
            // Null or empty step lists show an error dialog and no chooser.
            if (remApprovalDto.status.equals("success")) {
                remandList = remApprovalDto.results.data.approval_step_returns;
                if (remandList == null) {
                    AlertUtil.showErrDialog(ApprovalActivity.this);
                    return;
                } else if (remandList.size() == 0) {
                    AlertUtil.showErrDialog(ApprovalActivity.this);
                    return;
                }

                showRemandSelect(ApprovalActivity.this, view -> {
                    if (view.getTag() != null) {
                        // The tag text is "order:memo", as built by the positive button. Only
                        // the first ':' splits, so a memo containing ':' is kept whole.
                        String[] data = view.getTag().toString().split(":", 2);
                        // A non-numeric step part gives -1; the post still goes out with that
                        // order.
                        int approval_step_order = CmnUtil.parseInt(data[0], -1);
                        if (data.length > 1) {
                            mDataApproval.note = data[1];
                        }
                        // Same post as the dialog path, sent with the chosen step order.
                        removeDataApprovalCommonFieldBeforePost();
                        mDataApproval.expenses = addItemListExpense();
                        mDataApproval.masterBaseDateId = mMasterBaseDateId;
                        PostApprovalDto dto = ApprovalUtil.getApprovalPostDto(mDataApproval);
                        if (edit_flg) {
                            dto.isFinalApprovalChange = true;
                        } else {
                            dto.isFinalApprovalChange = false;
                        }
                        dto.proxyUserCode = ProxyUserCode;
                        mApproveUseCase.getApprovalRemSelect(dto, Enums.ApprovalAction.remandall, approval_step_order);
                    }
                }, remandList);
            }
        }
    }

    public void showRemandSelect(
            Context mContext,
            View.OnClickListener onkClickListener,
            ArrayList<GetApprovalRemandSelectResponseDto.StepItem> stepName) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.view_approval_remand_select, null, false);

        LinearLayout approval_remand_select_items = view.findViewById(R.id.approval_remand_select_items);
        // Tag -1 and text "0" stand for no choice until steps exist; then the first step is
        // preselected.
        approval_remand_select_items.setTag(-1);

        TextView approval_remand_select = view.findViewById(R.id.approval_remand_select);
        approval_remand_select.setText("0");
        if (stepName != null && stepName.size() > 0) {
            approval_remand_select_items = view.findViewById(R.id.approval_remand_select_items);
            approval_remand_select = view.findViewById(R.id.approval_remand_select);
            approval_remand_select.setText(stepName.get(0).approval_name);
            approval_remand_select_items.setTag(stepName.get(0).approval_step_order);

            // Tapping the text or the icon opens the step list.
            view.findViewById(R.id.approval_remand_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDropDown(view, stepName);
                }
            });

            view.findViewById(R.id.approval_remand_select_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDropDown(view, stepName);
                }
            });
        }

        dialog.setView(view);

        final androidx.appcompat.app.AlertDialog alertDialog = dialog.create();

        view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onkClickListener != null) {
                    // The tag is written as order, colon, memo, then the listener posts and the
                    // dialog closes.
                    String value = view.findViewById(R.id.approval_remand_select_items).getTag().toString();
                    TextView textView = view.findViewById(R.id.approval_remand_select_memo_value);
                    String memo = textView.getText().toString();
                    memo = CmnUtil.nullToEmpty(memo);
                    view.setTag(value + ":" + memo);
                    onkClickListener.onClick(view);
                    finishDialog(view, alertDialog);
                }
            }
        });

        view.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void finishDialog(View view, Dialog alertDialog) {
        String value = view.getTag().toString();
        // Only the order part is parsed; the dialog stays open when it is -1.
        String[] data = value.split(":");
        int approvalStepOrder = CmnUtil.parseInt(data[0], -1);
        if (approvalStepOrder != -1) {
            alertDialog.dismiss();
        }
    }

    /**
     * 差戻し
     */
    private void showDropDown(View view, ArrayList<GetApprovalRemandSelectResponseDto.StepItem> stepName) {
        LinearLayout approvalItems = view.findViewById(R.id.approval_remand_select_items);
        View nsv_container = view.findViewById(R.id.nsv_container);
        if (stepName != null && stepName.size() > 0) {
            // The list is rebuilt on every open; a tapped step sets the text and the tag and
            // closes the list.
            approvalItems.removeAllViews();
            nsv_container.setVisibility(View.VISIBLE);
            for (int i = 0; i < stepName.size(); i++) {
                TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.list_item_approval_remand_selecter, approvalItems, false);
                textView.setTag(stepName.get(i));
                textView.setText(stepName.get(i).approval_name);
                approvalItems.addView(textView);
                textView.setOnClickListener(clicked -> {
                    TextView textView1 = view.findViewById(R.id.approval_remand_select);
                    textView1.setText(((GetApprovalRemandSelectResponseDto.StepItem) clicked.getTag()).approval_name);
                    approvalItems.setTag(((GetApprovalRemandSelectResponseDto.StepItem) clicked.getTag()).approval_step_order);
                    nsv_container.setVisibility(View.GONE);
                });
            }
        } else {
            nsv_container.setVisibility(View.GONE);
        }
    }

    /**
     * 申請成功時に来る
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApprovalSaveEvent(ApprovalSaveEvent event) {
        if (event.responseDto != null) {
            // Stores the returned id and sets saveFlg so the reload only updates the row version.
            mDataApproval.id = (int) event.responseDto.applicationId;
            saveFlg = true;
            mApproveUseCase.getFormApproval(mDataApproval.id);
        }
    }

    private String getProxyUser() {
        // Name followed by the code in brackets, as shown in the proxy row.
        return ProxyUserName + "(" + ProxyUserCode + ")";
    }

    private static String getUserCode(ArrayList<GetApprovalCreateResponseDto.FormBody> formBodies) {
        for (GetApprovalCreateResponseDto.FormBody data : formBodies) {
            // Value of the first body entry with reserveId 1010, or "".
            if (data.reserveId == 1010) {
                return data.value;
            }
        }

        return "";
    }

    private View ProxyUserLabel(LinearLayout layoutItemCt) {
        View v = LayoutInflater.from(this).inflate(R.layout.view_app_item_label_only_custom, layoutItemCt, false);
        TextView textView = v.findViewById(R.id.app_item_label);
        textView.setText("代行情報");
        return v;
    }

    private View ProxyUserView(LinearLayout layoutItemCt) {
        View v = LayoutInflater.from(this).inflate(R.layout.view_app_item_cmn, layoutItemCt, false);
        v.findViewById(R.id.app_item_value).setEnabled(false);
        TextView textView = v.findViewById(R.id.app_item_value);
        textView.setText(getProxyUser());

        textView = v.findViewById(R.id.app_item_label);
        textView.setText("代行対象");
        return v;
    }

    private void getApprovalRoutes(
            GetApprovalCreateResponseDto data,
            LinearLayout layoutItemCt) {
        // Only the first route is shown; tapping opens the route screen for this form and proxy.
        GetApprovalCreateResponseDto.FormApprovalRoutes route = data.approvalRoutes.get(0);
        View view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select_route, layoutItemCt, false);
        TextView textView = view.findViewById(R.id.app_item_label_route);
        textView.setText(R.string.menu_item_route);

        view.setOnClickListener(v -> {
            gotoApprovalRoute(this.getClass().getSimpleName(), mIdApproval, ProxyUserCode);
        });

        String appName = route.approvalRouteName;
        textView = view.findViewById(R.id.app_item_value_route);
        textView.setText(appName);

        memoryBackgroundColor(view);

        layoutItemCt.addView(view);
    }

    private void updateEndIcon(View view, boolean isRequired) {

        if (view == null || view.getParent() == null) {
            return;
        }

        // The icon, the value and the arrow are found under the same parent, so the call works
        // from any of them.
        View inputView = ((View) view.getParent()).findViewById(R.id.app_item_value);

        // Attaches the needed watchers or focus listener once and returns the current text length.
        int length = setupListenerAndStrlen(inputView, isRequired);
        TextView endIcon = ((View) view.getParent()).findViewById(R.id.end_icon);
        View v_endControl = ((View) view.getParent()).findViewById(R.id.app_item_gt);
        if (endIcon != null) {
            if (isRequired) {
                endIcon.setText("");
                if (length == 0) {
                    endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
                    // Padding in dp: required and empty 56, required and filled 28, not required
                    // 0, plus 28 when an arrow is shown, so an empty required select row gets 84.
                    int padding = 56 + (v_endControl != null ? 28 : 0);
                    setupEndPadding(inputView, padding);
                } else {
                    endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);
                    int padding = 28 + (v_endControl != null ? 28 : 0);
                    setupEndPadding(inputView, padding);
                }
                endIcon.setVisibility(View.VISIBLE);
            } else {
                endIcon.setText("");
                endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                endIcon.setVisibility(View.GONE);
                int padding = v_endControl != null ? 28 : 0;
                setupEndPadding(inputView, padding);
            }
        }
    }

    boolean isFormulaTarget(GetApprovalCreateResponseDto.FormFields field) {
        // Built once from mDataApproval.fields on first call and then reused, even after later DTO
        // changes.
        if (formulaList == null) {
            formulaList = new HashSet<>();
            for (int i = 0; i < mDataApproval.fields.size(); i++) {
                GetApprovalCreateResponseDto.FormFields f = mDataApproval.fields.get(i);
                // Only kinds 20 and 24 with "fourArithmetic" options count, and only top-level
                // field nodes with a fieldId; options that fail to parse are skipped.
                if ((f.kind == 20 || f.kind == 24) && f.options != null && !"".equals(f.options)) {
                    String optString = f.options;
                    if (f.options.contains("fourArithmetic")) {
                        try {
                            Gson gson = new Gson();
                            ApplicationAddActivity.FieldOptions vo = gson.fromJson(optString, ApplicationAddActivity.FieldOptions.class);
                            for (int j = 0; j < vo.fourArithmetic.formula.length; j++) {
                                ApplicationAddActivity.FieldOptions.FourmulaOptions.Formula formula = vo.fourArithmetic.formula[j];
                                if (!"".equals(formula.fieldId) && "field".equals(formula.nodeType)) {
                                    formulaList.add(formula.fieldId);
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        }
        // Ids are compared as text: a formula node with fieldId "12" makes the field with id 12 a
        // target.
        String fieldId = field.id + "";
        if (formulaList.contains(fieldId)) {
            return true;
        }
        return false;
    }

    private void updateEndIconKind(View view, boolean isRequired) {
        if (view == null || view.getParent() == null) {
            return;
        }

        View inputView = ((View) view.getParent()).findViewById(R.id.app_item_value);

        // Uses the Kind watchers, which only refresh the icon.
        int length = setupListenerAndStrlenKind(inputView, isRequired);
        TextView endIcon = ((View) view.getParent()).findViewById(R.id.end_icon);
        View v_endControl = ((View) view.getParent()).findViewById(R.id.app_item_gt);
        if (endIcon != null) {
            if (isRequired) {
                endIcon.setText("");
                if (length == 0) {
                    endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
                    int padding = 56 + (v_endControl != null ? 28 : 0);
                    setupEndPadding(inputView, padding);
                } else {
                    endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);
                    int padding = 28 + (v_endControl != null ? 28 : 0);
                    setupEndPadding(inputView, padding);
                }
                endIcon.setVisibility(View.VISIBLE);
            } else {
                endIcon.setText("");
                endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                endIcon.setVisibility(View.GONE);
                int padding = v_endControl != null ? 28 : 0;
                setupEndPadding(inputView, padding);
            }
        }
    }

    private int setupListenerAndStrlen(View view, boolean isRequired) {
        int ret = 0;
        if (view instanceof EditText) {
            EditText editText = ((EditText) view);
            Object tag = view.getTag();
            if (tag != null && tag instanceof GetApprovalCreateResponseDto.FormFields) {
                // Formula inputs get a focus listener that sends calc on blur and hides the footer
                // on focus; it replaces any focus listener set before.
                if (isFormulaTarget((GetApprovalCreateResponseDto.FormFields) tag)) {
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            dispatchTouchEvent = true;
                            if (!hasFocus) {
                                changeTextField = true;
                                callAPICalc(mDataApproval);
                            } else {
                                findViewById(R.id.request_footer_group_request).setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    // Other inputs get EditFieldChanged once through the watcher map.
                    TextWatcher tw = new EditFieldChanged(editText, isRequired);
                    addTextChangedListener(editText, tw);
                }
            }
            ret = editText.getText().toString().length();
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Non-editable text views only refresh their icon on change.
            TextWatcher twSelect = new TextFieldChanged(textView, isRequired);
            addTextChangedListener(textView, twSelect);
            ret = textView.getText().toString().length();
        }

        return ret;
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_approval;
    }

    private int setupListenerAndStrlenKind(View v, boolean required) {
        int textLength = 0;
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            addTextChangedListener(editText,
                    new EditFieldChangedKind(
                            editText, required));
            textLength = editText.getText().toString().length();
        } else if (v instanceof TextView) {
            TextView editText = (TextView) v;
            addTextChangedListener(editText,
                    new TextFieldChangedKind(
                            editText, required));
            textLength = editText.getText().toString().length();
        }
        return textLength;
    }

    private void createViewForRelatedApplication(final View v, int index, String value) {
        TextView item_name = v.findViewById(R.id.app_item_value);
        item_name.setText(value);
    }

    private void setupEndPadding(View v, float dpFloat) {
        if (v instanceof EditText) {
            EditText edit = (EditText) v;
            // Only the end padding is replaced, converted from dp.
            edit.setPadding(edit.getPaddingLeft(),edit.getPaddingTop(),convertDp2Px(dpFloat, edit.getContext()),edit.getPaddingBottom());
        } else if (v instanceof TextView) {
            TextView edit = (TextView) v;
            edit.setPadding(edit.getPaddingLeft(),edit.getPaddingTop(),convertDp2Px(dpFloat, edit.getContext()),edit.getPaddingBottom());
        }
    }

    public static int convertDp2Px(float f, Context context){
        // Truncates: 28 dp at density 2.625 gives 73 px.
        return (int)(f * context.getResources().getDisplayMetrics().density);
    }

    private void addTextChangedListener(TextView v, TextWatcher textWatcher) {
        // Only the five watcher classes named here are attached; a view gets at most one of each
        // family, and a watcher of any other class is not attached by this method.
        if (textWatcher instanceof EditFieldChanged || textWatcher instanceof TextFieldChanged) {
            if (!textChangedListenerMap.containsKey(v)) {
                v.addTextChangedListener(textWatcher);
                textChangedListenerMap.put(v, textWatcher);
            }
        } else if (textWatcher instanceof NumberTextWatcher || textWatcher instanceof DotNumberFieldTextWatcher
        || textWatcher instanceof NumberFieldTextWatcher) {
            if (!numberChangedListenerMap.containsKey(v)) {
                v.addTextChangedListener(textWatcher);
                numberChangedListenerMap.put(v, textWatcher);
            }
        }
    }

    private void setTextNoListener(TextView v, String text) {
        // Watchers are removed while the text is set, so formatting and body writes do not react
        // to values set in code.
        if (textChangedListenerMap.containsKey(v)) {
            v.removeTextChangedListener(textChangedListenerMap.get(v));
        }
        if (numberChangedListenerMap.containsKey(v)) {
            v.removeTextChangedListener(numberChangedListenerMap.get(v));
        }
        // The focused view keeps the user's text.
        if (!Objects.equals(getCurrentFocus(), v) && !Objects.equals(v.getText(), text)) {
            v.setText(text);
        }
        Object fieldObject = v.getTag();
        if (fieldObject != null && fieldObject instanceof GetApprovalCreateResponseDto.FormFields) {
            GetApprovalCreateResponseDto.FormFields fieldValue = (GetApprovalCreateResponseDto.FormFields)fieldObject;
            // The required icon still follows the new text.
            updateEndIcon(v, fieldValue.required);
        }
        if (textChangedListenerMap.containsKey(v)) {
            v.addTextChangedListener(textChangedListenerMap.get(v));
        }
        if (numberChangedListenerMap.containsKey(v)) {
            v.addTextChangedListener(numberChangedListenerMap.get(v));
        }
    }

    private void onAttachmentFileClick(View v) {
        String fileExt = "";
        // The list position is stored in the view tag under the R.id.imageView key.
        this.attachmentFilePosition = (int) v.getTag(R.id.imageView);
        this.attachmentFileDto = this.attachmentListAdapter.getFileName(this.attachmentFilePosition);

        if (this.attachmentFileDto.name.lastIndexOf(".") > 0) {
            fileExt = this.attachmentFileDto.name.substring(this.attachmentFileDto.name.lastIndexOf(".") + 1);
        }
        // PDFs and images open in the viewer; other files offer a download, which below Android 10
        // first needs storage permission.
        if ("pdf".equals(fileExt.toLowerCase()) || PathUtil.isImageFile(this.attachmentFileDto.name)) {
            this.gotoAttachmentDetailActivity();
        } else {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.title_download_attachment_detail))
                    .setMessage(getString(R.string.message_download_attachment_detail))
                    .setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                downloadAttachmentFile();
                            } else if (ApprovalActivity.super.checkAndRequestPermissions(GlobalConstants.REQ_CODE_PERMISSIONS_FOR_DOWNLOAD)) {
                                downloadAttachmentFile();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.DIALOG_cancel), null)
                    .show();
        }
    }

    private void gotoAttachmentDetailActivity() {
        // タップした添付ファイルを表示
        Uri sharedAttachmentFileUri = this.attachmentListAdapter.getUri(this.attachmentFilePosition, false);
        if (sharedAttachmentFileUri != null) {
            Bundle mBundle = new Bundle();
            mBundle.putInt("mode", 2);
            mBundle.putString("imageUri", sharedAttachmentFileUri.toString());
            mBundle.putInt("position", this.attachmentFilePosition);
            // Create a new Intent
            Intent intent = new Intent(getApplicationContext(), AttachmentDetailActivity.class);
            intent.putExtras(mBundle);
            startActivity(intent);
        }
    }

    private void downloadAttachmentFile() {
        // The download address carries the file id and the encoded mime type and name; the adapter
        // performs the download.
        Uri uri = Uri.parse("https://expense.example//api/common/voucherbox/image/" + this.attachmentFileDto.id + "?mime=" + Uri.encode(this.attachmentFileDto.mime) + "&name=" + Uri.encode(this.attachmentFileDto.name));
        this.attachmentListAdapter.attachmentFileDownload(uri, this.attachmentFileDto.name);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission shows the base alert; otherwise the download code resumes the
        // download.
        if (Arrays.stream(grantResults).anyMatch(result -> (result == PackageManager.PERMISSION_DENIED))) {
            super.showInsufficientPermissionsAlertDialog(requestCode, permissions, grantResults);
        } else {
            switch (requestCode) {
                case GlobalConstants.REQ_CODE_PERMISSIONS_FOR_DOWNLOAD:
                    this.downloadAttachmentFile();
                    break;
            }
        }
    }

    @Override
    public void onFragmentInteraction(int identifier, BaseDto baseDto) {
    }

    @Override
    public void onDeleted(GetHomeListResponseDto.HomeListItem homeListItem, int visibility, int identifier) {
    }

    @Override
    public void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String strUnit, int span) {
    }

    private void setLimitMaxLength(int componentAdditionalTypeId) {
        // Only reserveId 2041 has a limit: three characters on tvSyuttyoNissu.
        switch (componentAdditionalTypeId) {
            case 2041:
                this.setEditTextMaxLength(this.tvSyuttyoNissu, 3);
                break;
        }
    }

    private boolean checkAmountfield(int elm_id) {
        // These reserveIds are shown through showValueAmount with grouping.
        switch (elm_id) {
            case 2010:
            case 2014:
            case 2038:
            case 2040:
            case 2043:
            case 2046:
            case 2020:
            case 2021:
            case 2022:
            case 2023:
            case 2024:
            case 2025:
            case 2026:
            case 2027:
            case 2028:
                return true;
            default:
                return false;
        }
    }

    /**
     * Refreshes only the icon of kind rows; values reach the body elsewhere.
     */
    private class EditFieldChangedKind implements TextWatcher {
        private EditText editText;
        private boolean required;
        private GetApprovalCreateResponseDto.FormFields field;

        public EditFieldChangedKind(EditText e, boolean required) {
            this.editText = e;
            this.required = required;
            this.field = (GetApprovalCreateResponseDto.FormFields)e.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateEndIconKind(editText, required);
        }
    }

    private class TextFieldChangedKind implements TextWatcher {
        private TextView editText;
        private boolean required;
        private GetApprovalCreateResponseDto.FormFields field;

        public TextFieldChangedKind(TextView e, boolean required) {
            this.editText = e;
            this.required = required;
            this.field = (GetApprovalCreateResponseDto.FormFields)e.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateEndIconKind(editText, required);
        }
    }

    /**
     * Formats an amount with grouping while typing, keeps the caret in place and writes the plain
     * number into the body.
     */
    private class NumberTextWatcher implements TextWatcher {
        private EditText editText;
        private String current = "0";
        private GetApprovalCreateResponseDto.FormFields field;

        public NumberTextWatcher(EditText e) {
            this.editText = e;
            this.field = (GetApprovalCreateResponseDto.FormFields)e.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String userInput = editable.toString();
                // number only tests for emptiness: input made of only '.' and '-' is cleared.
                String number = userInput.replace(".","").replace("-", "");
                if (!userInput.equals(current) && !userInput.equals("")) {
                    int deltaTextCount = userInput.length()-current.length();
                    int totalSection,deltaChange,beforeSection,afterSection;
                    String afterNum,beforeNum;
                    editText.removeTextChangedListener(this);
                    if(!number.equals("")) {
                        DecimalFormat fmt = new DecimalFormat();
                        String groupingSeparator = String.valueOf(fmt.getDecimalFormatSymbols().getGroupingSeparator());
                        String decimalSeparator = String.valueOf(fmt.getDecimalFormatSymbols().getDecimalSeparator());
                        afterNum = userInput.replace(groupingSeparator,"").replace(decimalSeparator,".");
                        beforeNum = current.replace(groupingSeparator,"").replace(decimalSeparator,".");
                        // Example: "1,234" followed by a typed 5 gives "1,2345", reformatted to
                        // "12,345".
                        afterNum = fmt.format(Double.valueOf(afterNum));
                        beforeNum = fmt.format(Double.valueOf(beforeNum));
                        deltaChange = afterNum.length()-beforeNum.length();
                        beforeSection = editText.getSelectionStart();
                        Log.v("NB_Before",beforeNum);
                        Log.v("NB_After",afterNum);
                        Log.v("NB_Selection",""+beforeSection);
                        Log.v("NB_Change",""+deltaChange);
                        if(deltaChange == 0) {
                            totalSection = editText.getSelectionStart();
                        } else {
                            afterSection = editText.getSelectionStart();
                            // Caret moves by the formatted growth minus the typed growth: caret 6,
                            // typed +1, formatted +1 keeps it at 6.
                            totalSection = afterSection-deltaTextCount+deltaChange;
                        }
                        Log.v("NB_TotalSection",""+totalSection);
                        Log.v("NB_Hit","------------");
                        setTextNoListener(editText, afterNum);
                        current = editText.getText().toString();
                        // The caret is kept within the text; a text of "0" puts it after the
                        // digit.
                        if (totalSection > editText.length()) {
                            totalSection = editText.length();
                        }
                        if(totalSection < 1) {
                            totalSection = 0;
                        }
                        if(!current.equals("0")) {
                            editText.setSelection(totalSection);
                        } else {
                            editText.setSelection(1);
                        }
                    } else {
                        setTextNoListener(editText, "");
                    }
                    editText.addTextChangedListener(this);
                }
                // Runs on every change, so the body follows the text.
                setValueAmoutToField(editText, field);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private class NumberFieldTextWatcher implements TextWatcher {
        private EditText editText;
        private String current = "0";
        private GetApprovalCreateResponseDto.FormFields field;

        public NumberFieldTextWatcher(EditText e) {
            this.editText = e;
            this.field = (GetApprovalCreateResponseDto.FormFields)e.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // find() accepts text that contains a number anywhere, so "12a" is kept and "abc"
            // reverts.
            Pattern noSpecialCharsPattern = Pattern.compile("\\d+\\.?\\d*");
            try {
                String userInput = editable.toString();
                if (!userInput.equals(current) && !userInput.equals("")) {
                    int deltaTextCount = userInput.length()-current.length();
                    int totalSection,deltaChange,afterSection;
                    String afterNum,beforeNum;
                    editText.removeTextChangedListener(this);
                    DecimalFormat fmt = new DecimalFormat();
                    String groupingSeparator = String.valueOf(fmt.getDecimalFormatSymbols().getGroupingSeparator());
                    String decimalSeparator = String.valueOf(fmt.getDecimalFormatSymbols().getDecimalSeparator());
                    afterNum = userInput.replace(groupingSeparator,"").replace(decimalSeparator,".");
                    beforeNum = current.replace(groupingSeparator,"").replace(decimalSeparator,".");
                    Matcher matcher = noSpecialCharsPattern.matcher(afterNum);
                    if(!matcher.find()) {// 数値でない入力は直前の値に戻す
                        afterNum = beforeNum;
                    }
                    deltaChange = afterNum.length()-beforeNum.length();
                    if(deltaChange == 0) {
                        totalSection = editText.getSelectionStart();
                    } else {
                        afterSection = editText.getSelectionStart();
                        totalSection = afterSection-deltaTextCount+deltaChange;
                    }
                    setTextNoListener(editText, afterNum);
                    current = editText.getText().toString();
                    if (totalSection > editText.length()) {
                        totalSection = editText.length();
                    }
                    if(totalSection < 1) {
                        totalSection = 0;
                    }
                    if(!current.equals("0")) {
                        editText.setSelection(totalSection);
                    } else {
                        editText.setSelection(1);
                    }
                    editText.addTextChangedListener(this);
                }
                // The text is stored as shown.
                setValueToField(editText, field);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private class DotNumberFieldTextWatcher implements TextWatcher {
        private EditText editText;
        private String current = "0";
        private GetApprovalCreateResponseDto.FormFields field;
        private boolean required;

        public DotNumberFieldTextWatcher(EditText e, boolean required) {
            this.editText = e;
            this.field = (GetApprovalCreateResponseDto.FormFields)e.getTag();
            this.required = required;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Accepts up to three digits and at most one decimal digit: "12.5" passes, "1234" and
            // "1.25" revert.
            Pattern noSpecialCharsPattern = Pattern.compile("^\\d{0,3}(\\.|\\.\\d)?$");
            try {
                String userInput = editable.toString();
                if (!userInput.equals(current) && !userInput.equals("")) {
                    int deltaTextCount = userInput.length()-current.length();
                    int totalSection,deltaChange,afterSection;
                    String afterNum,beforeNum;
                    DecimalFormat fmt = new DecimalFormat();
                    String groupingSeparator = String.valueOf(fmt.getDecimalFormatSymbols().getGroupingSeparator());
                    String decimalSeparator = String.valueOf(fmt.getDecimalFormatSymbols().getDecimalSeparator());
                    afterNum = userInput.replace(groupingSeparator,"").replace(decimalSeparator,".");
                    beforeNum = current.replace(groupingSeparator,"").replace(decimalSeparator,".");
                    Matcher matcher = noSpecialCharsPattern.matcher(afterNum);
                    if(!matcher.find()) {// 形式に合わない入力は直前の値に戻す
                        afterNum = beforeNum;
                    }
                    deltaChange = afterNum.length()-beforeNum.length();
                    if(deltaChange == 0) {
                        totalSection = editText.getSelectionStart();
                    } else {
                        afterSection = editText.getSelectionStart();
                        totalSection = afterSection-deltaTextCount+deltaChange;
                    }
                    // Registered through the number watcher map, so setTextNoListener detaches
                    // this watcher while setting text.
                    setTextNoListener(editText, afterNum);
                    current = editText.getText().toString();
                    if (totalSection > editText.length()) {
                        totalSection = editText.length();
                    }
                    if(totalSection < 1) {
                        totalSection = 0;
                    }
                    if(!current.equals("0")) {
                        editText.setSelection(totalSection);
                    } else {
                        editText.setSelection(1);
                    }
                }
                // Value and icon follow each change.
                setValueToField(editText, field);
                updateEndIcon(editText, required);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

}
