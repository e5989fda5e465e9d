/*
 * onCreate asks the server for either a blank form or a saved application, and the reply is
 * rendered into one cell per form field; each cell is recorded in kindViewMap by kind and bound to
 * its body item in mDetailDto. Typing, pickers and selector screens write back into those body
 * items. Formula-related fields send a calc request, and its reply is written back through
 * setTextNoListener. Selected expenses live in mListExpenseSelected and are resent in create
 * requests when they change. Save, apply, takeback and cancel each post a request built from
 * mDetailDto and, apart from the temporary and expense-edit saves, close the screen on success.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.dtos.ApplicationTakebackDto;
import jp.ixsalia.vis.expenses.dtos.ApplicationWithdrawallDto;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.CodeNameDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateRequestDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateRequestFirstDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto.FormField;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationSaveRequestDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalRouteResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;
import jp.ixsalia.vis.expenses.events.ApplicationSaveEvent;
import jp.ixsalia.vis.expenses.events.ApplicationTakebackEvent;
import jp.ixsalia.vis.expenses.events.ApplicationWithdrawallEvent;
import jp.ixsalia.vis.expenses.events.ApplyApplicationEvent;
import jp.ixsalia.vis.expenses.events.CacheFilesPostEvent;
import jp.ixsalia.vis.expenses.events.CreateApplicationEvent;
import jp.ixsalia.vis.expenses.events.CreateCalcEvent;
import jp.ixsalia.vis.expenses.events.GetApplicationDetailEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalRouteEvent;
import jp.ixsalia.vis.expenses.events.GetExpenseListEvent;
import jp.ixsalia.vis.expenses.usecases.ApplicationUseCase;
import jp.ixsalia.vis.expenses.usecases.ExpensesListUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.ExpenseDataUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.PathUtil;
import jp.ixsalia.vis.expenses.utils.ProgressDialog;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListApplicationAddAdapter;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListDialogAdapter;
import jp.ixsalia.vis.expenses.views.customviews.EditTextMemoCustomView;
import jp.ixsalia.vis.expenses.views.customviews.HorizontalListView;
import jp.ixsalia.vis.expenses.views.customviews.RequestFooter;
import jp.ixsalia.vis.expenses.views.customviews.YenEditText;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;
import jp.ixsalia.vis.expenses.views.fragments.ExpenseListInAppFragment;
import jp.ixsalia.vis.expenses.views.fragments.YesNoDialogFragment;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for creating or viewing an application. Server responses arrive as EventBus events on the
 * UI thread and update the form state kept here.
 *
 * 申請登録画面
 *
 * アプリケーションの登録・編集画面
 */
public class ApplicationAddActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener{
    public int positionListExpenses;
    private static final String APPROVE_ROTE_ERROR = " \u627f\u8a8d\u30eb\u30fc\u30c8\u304c\u3042\u308a\u307e\u305b\u3093\u3002";
    /**
     * Request codes for child screens. onActivityResult switches on them to decide which pending
     * selector cell receives the result and how the returned extras are turned into a body value.
     */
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
    /**
     * Never passed to startActivityForResult. attachmentDetailLauncher forwards the attachment
     * detail screen's result under this code, so onActivityResult handles it as a deletion result
     * with the usual RESULT_OK check.
     */
    private static final int REQ_CODE_ATTACHMENT_DELETE = 112;
    /**
     * Camera capture result. The photo is written into the MediaStore entry kept in picCameraUri,
     * because the capture intent is launched with EXTRA_OUTPUT pointing at that entry.
     */
    private static final int REQ_CODE_CAMERA = 113;

    /**
     * onActivityResult matches the literal 1997, which equals this value, for the expense
     * selection result that carries the "listEnpense" id list.
     */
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
    // Viewと登録済みTextWatcherの紐づけ用Map
    private Map<View, TextWatcher> textChangedListenerMap = new HashMap<>();
    /**
     * Holds the numeric watcher (NumberTextWatcher, DotNumberFieldTextWatcher or
     * NumberFieldTextWatcher) registered for each view. addTextChangedListener registers at most
     * one per view, and setTextNoListener detaches and reattaches it around programmatic writes so
     * that formatting does not run on text set by the code.
     */
    private Map<View, TextWatcher> numberChangedListenerMap = new HashMap<>();
    /**
     * Set when the first create response has been rendered. getCellView reads it for the reserve
     * id 2021 cell, which stays disabled until this is true, so it must be set before
     * showApplicationCreate runs.
     */
    private boolean checkCreateField = false;
    /**
     * Sent back to the caller in the result intent built by setResult(); no code here changes it
     * from true.
     */
    private boolean checkFromScreenExpense = true;
    /**
     * Becomes true once a detail or create response has been shown. The expense selection result
     * (1997) calls callAPICalc right away only when it is true; before that it calls it only when
     * both edtAfterTemporayPayment and edtPaidAmount exist.
     */
    private boolean mCheckItemField = false;
    /**
     * True during actionButtonRequest and false during actionButtonSave. validation and
     * amountMatchCheck mark errors, insert messages and report failure only while it is true, so a
     * plain save never fails validation.
     */
    private boolean isCheckSaveApply = false;
    /**
     * Holds the date picked in the first step of a kind 18 date-time pick. showTimePicker appends
     * a space and the picked time, so a date string D and time string T become "D T" in both the
     * view and the body.
     */
    private String DateTime = "";
    private ApplicationUseCase mUseCase;
    /**
     * Recreated on each callExpenseListAPI call; its reply arrives in onGetExpensesListEvent.
     */
    private ExpensesListUseCase expensesListUseCase;
    /**
     * Counter of selected expenses. It is looked up only when a renderer shows the expense
     * section, so onClickRemoveItem and the dialog path depend on that having happened.
     */
    private TextView mCounter;
    private TextView mMaxCounter;
    /**
     * Value views of the kind 18 cells with reserve ids 2044 and 2045. getCellView sets them, they
     * stay null until such a field is rendered, and the response handlers check them before
     * writing.
     */
    private TextView tvDateTimeZi;
    private TextView tvDateTimeItaru;
    /**
     * Value view of the kind 24 cell (getCellView keeps the last one created). setLimitMaxLength
     * caps it at 3 characters when the field with reserve id 2041 is rendered.
     */
    private EditText tvSyuttyoNissu;
    /**
     * Value view of the reserve id 2046 cell. It is disabled, so only response handlers write it,
     * with amount formatting in addValueToFieldByExEdit.
     */
    private EditText tvTeateGoukei;
    // 取得したApplicationデータ
    private GetApplicationResponseDto mDetailDto;
    /**
     * Filled only while isRegisterAdvance is true. showApplicationCreate then takes the fixed
     * values from it through findValueByIndexFromRegisterAdvance, so the detail reply must arrive
     * before the create reply.
     */
    private GetApplicationResponseDto mDetailRegisterAdvance;
    //申請フォームデータ
    private GetApplicationResponseDto mFormCalcDto;
    /**
     * Decoded from the "mode" extra with appModeAdd as the default. It chooses between the create
     * and detail requests in onCreate, and the clickability and footer handling in setMode.
     */
    private Enums.ApplicationMode mMode;
    /**
     * Stays -1 until a save response provides an applicationId.
     *
     * A value of -1 means no temporary id. When set, it overrides mId in the create request.
     */
    private int mTempId = -1;
    /**
     * Id of a saved application. It stays 0 for a new one and for a temporary registration, where
     * the same extra goes to mPreliminaryId. callAPICreate and the apply path copy it into their
     * requests only when it is non-zero.
     */
    private int mId;
    /**
     * Form id, -1 until an extra or a response sets it. It is passed to the expense selection
     * screen as "formId".
     */
    private int mApplicationFormId = -1;
    // 起票時のManagementId
    private int mManagementFormId;
    /**
     * Expenses handed over in the "expense" extra. They are kept only when the list is non-empty
     * and holds no null, so the loop in onCreate can read each element's id.
     */
    private List<GetExpenseListResponseDto.Expense> mExpenses;
    // PreliminaryId
    private int mPreliminaryId;
    /**
     * Toolbar title from the extras. An empty or null value falls back to the
     * application_add_title string, and each detail or create response replaces the text with its
     * own title.
     */
    private String mTitle;
    private InputMethodManager inputMethodManager;

    /**
     * From the extras. With a non-null workflow_key, the detail is loaded through
     * getApplicationDetailWorkflow. When it arrives, the footer is configured unless mFrom is
     * "ApprovalOrSkipListActivity".
     */
    private boolean fromWorkflow = false;
    /**
     * When non-empty, the home button starts ExpensesListActivity in a new cleared task before
     * finishing, instead of only finishing.
     */
    private String workflow_key = "";
    public static AlertDialog showDialogExpenses;
    /**
     * Cell that opened the department selector. onActivityResult writes the picked name into it
     * and a code/name JSON into its field's body, then clears it.
     */
    private View deptSelectView;

    /**
     * Root layout. dispatchTouchEvent hides the keyboard with its window token and moves focus to
     * it, which takes focus away from an edited calc field.
     */
    private RelativeLayout rootApplication;
    private TextView mTvDateSubmit;
    /**
     * Date views of the reserve id 2015 and 2016 cells, kept by getCellView. setDatetoTermBeginEnd
     * fills them from the selected expenses, and compareDate clears the end date when it precedes
     * the start.
     */
    private TextView mTvTermBegins;
    private TextView mTvTermEnds;
    /**
     * Fields that own the date views above. setDatetoTermBeginEnd writes into their bodyItem too,
     * so the dates are sent with the form and not only shown.
     */
    private GetApplicationResponseDto.FormField fieldDateSubmit;
    private GetApplicationResponseDto.FormField fieldTermBegins;
    private GetApplicationResponseDto.FormField fieldTermEnds;
    /**
     * The amount views below are bound by reserve id as getCellView inflates the cells. Each stays
     * null when the form has no such field, so every writer checks for null first.
     */
    private EditText edtTotalAmount;
    private EditText edtTotalAmount2023;
    private EditText edtTotalAmountTax10;
    private EditText edtTotalAmountRelief8;
    private EditText edtTotalAmountNonTaxable;
    private EditText edtTotalAmountUnTaxable;
    private EditText edtTotalAmountTax8;
    private EditText edtAmount;
    private EditText edtCashlessRebate;
    /**
     * Text field of the reserve id 2002 cell. setNameUserPaidToForm copies the first selected
     * expense's subject into it.
     */
    private EditText edtNameUserPaid;
    /**
     * Bound to the reserve id 2022 cell. The expense selection result calls callAPICalc when this
     * and edtPaidAmount exist and mCheckItemField is false.
     */
    private EditText edtAfterTemporayPayment = null;
    private EditText edtPaidAmount = null;
    private EditText edtExpectedAmount = null;
    /**
     * Value view of the reserve id 2014 cell. Response handlers write the sum of all 2014 body
     * values into it.
     */
    private EditText editAllowance;
    /**
     * Pending selector cells. Each goto*SelectActivity method stores the cell it was opened for,
     * and onActivityResult writes the returned text, and a value derived from it, back into that
     * cell and its field.
     */
    private View hojyoKamokuSelectView;
    private View kamokuSelectView;
    private View radioSelectView;
    /**
     * Shows the selection through mListExpenseAdapter. The adapter starts over mListExpense and is
     * switched to mListExpenseSelected by setListExpenseSelected and setExpenseFromScreenExpense.
     */
    private RecyclerView rcvListExpense;
    /**
     * Add-expense button. It is looked up again wherever it is shown or hidden, so this field is
     * only as current as the last lookup.
     */
    private RelativeLayout mExpenseInAppBtnAdd;
    //経費申請時の経費リスト
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpense = new ArrayList<>();
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelect = new ArrayList<>();
    // 選択中の経費一覧
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected = new ArrayList<>();
    /**
     * Ids of the current selection, rebuilt each time showAddDialog opens and passed to the
     * expense selection screen as "listIDExpenseSelected".
     */
    private ArrayList<Integer> listIDExpenseSelected;
    //取得される経費IDの配列
    private long[] addExpense;
    // 最大経費数
    private int maxExpenseCount=0;
    /**
     * Decided in onGetApplicationDetailEvent: false when the status is "remand", or when more than
     * one action is available and the status is not "applied"; true otherwise. When true,
     * disableAllField disables every cell and the expense adapter receives the flag.
     */
    private boolean apply = false;
    /**
     * Set when the loaded status is "takeback"; the footer receives it to choose its buttons.
     */
    private boolean takeback = false;
    private ExpensesListApplicationAddAdapter mListExpenseAdapter;
    /**
     * Display strings filled by getValueFormFixed in the advance flow.
     * findValueByIndexFromRegisterAdvance returns them for reserve ids 1002, 1004, 1005, 1006 and
     * 1011 instead of the source values.
     */
    private String mPositionFixed = "";
    private String mNameUserFixed = "";
    private String mDateCreateFixed = "";
    private String mNumberCreateFixed = "";
    private String mNameProUser = "";
    /**
     * Set after a code search pick. It makes onCreateCalcEvent apply the reply even on the first
     * open, and checkItemField clears it unless changeTextField is also set.
     */
    private boolean changeHanyouField = false;
    // 利用可能なアクション一覧
    private ArrayList<String> mListAvailableAction = new ArrayList<>();
    /**
     * Built over each expense list response's data.
     */
    private ExpensesListDialogAdapter dialogAdapter;
    /**
     * Routes from the last approval route response. The application is sent only after one of them
     * is picked in the route dialog.
     */
    private ArrayList<GetApprovalRouteResponseDto.ApprovalRoute> approvalList;

    /**
     * Null until a kind 8 cell is inflated; getAttachmentCount returns 0 and getAttachmentFiles an
     * empty list while it is null.
     */
    private AttachmentListAdapter attachmentListAdapter=null;

    // 添付ファイル
    private View attachmentFileView;
    /**
     * Count text of the attachment cell. updateAttachmentCount shows the number, blank for 0, and
     * makes tapping it open the add dialog.
     */
    private TextView attachmentTextView;
    /**
     * MediaStore entry the camera writes into. The camera result falls back to it when the
     * returned intent carries no data URI.
     */
    private Uri picCameraUri;
    private View employeeSelectView;
    private View codeSearchView;
    private View PositionView;
    private View AllowanceView;
    private View pullDownSelectView;

    /**
     * Position of the last tapped attachment. The detail screen and the download both read the
     * file at this position.
     */
    private int attachmentFilePosition = 0;
    /**
     * Set false in onCreate. When true, the detail reply is kept in mDetailRegisterAdvance instead
     * of being shown, and create cells take fixed values from it.
     */
    private boolean isRegisterAdvance;
    /**
     * From the extras. When set, "applicationId" is read as the preliminary id and sent as
     * preliminaryId in the first create request.
     */
    private boolean isRegisterTemp;

    /**
     * Pending button actions run once a calc reply arrives. onCreateCalcEvent clears the flag and
     * runs the action, request before save. addValueToField skips most of its writes while either
     * is set.
     */
    private boolean isButtonRequest = false;
    private boolean isButtonSave = false;
    /**
     * Set when a saved application is opened, so the first calc reply is ignored unless
     * changeHanyouField is set. Focus loss and formula edits clear it so that later replies are
     * applied.
     */
    private boolean firstDetailOpen = false;
    /**
     * Marks that a calc came from a text edit. checkItemField and addValueToFieldEditOther reset
     * it.
     */
    private boolean changeTextField = false;
    /**
     * Gate for callAPICreate, which builds a request only while this is true and clears it at
     * once. Every path that wants a create request sets it again right before calling.
     */
    private boolean callCreateApi = false;
    private boolean callCreateExAdd = false;  // 経費の編集、追加で「作成」を自動呼び出しする場合に利用する
    /**
     * Marks that the pending create reply comes from the dialog selection path.
     * onCreateApplicationEvent then only refreshes values instead of rebuilding the form.
     */
    private boolean callCreateDialog = false;
    /**
     * Armed by the focus listeners of calc-related cells. The next touch then hides the keyboard,
     * moves focus to the root and shows the request footer again.
     */
    private boolean dispatchTouchEvent = false;
    //承認申請時の経費リスト、追加のとき
    private boolean exAddFlag = false;

    /**
     * Read from a default-case result. When exAddFlag is false, a true value makes the result's
     * "listEnpense" ids be added to the selection at once.
     */
    private boolean dialogFlag = false;

    // 編集してる経費_アイテムのid
    private long editingExpenseId = 0;
    /**
     * Set when the expense edit screen reports a change. The next create reply is then saved at
     * once, and the save reply only records the id and row version, which clears the flag.
     */
    private boolean editExpense = false;
    private String resultCodeMaster;
    private String resultCodeString;
    /**
     * Row version from the latest create or save reply. callAPISave and the apply path overwrite
     * the request's rowVersion with it when it is non-empty.
     */
    private String tempRowVersion;
    /**
     * Expense list fragment placed into expenseInAppContainer by showApplicationCreate;
     * setPaymentDate hides that container.
     */
    private BaseFragment mFragment = null;
    private GetApplicationCreateResponseDto createResponseDto = new GetApplicationCreateResponseDto();
    /**
     * A single save request object reused for every save. EditFormSaveRequest overwrites its
     * fields each time before callAPISave adjusts the id and row version.
     */
    private GetApplicationSaveRequestDto saveRequestDto = new GetApplicationSaveRequestDto();
    /**
     * Collects every expense removed through onClickRemoveItem. removeAll with this list drops all
     * of them from the adapter's list, not only the latest.
     */
    public ArrayList<GetExpenseListResponseDto.Expense> arrayListExpense = new ArrayList<GetExpenseListResponseDto.Expense>();
    /**
     * Field ids, as strings, referenced by kind 20 and 24 formulas. isFormulaTarget builds it on
     * its first call from mDetailDto and reuses it afterwards.
     */
    Set<String> formulaList = null;
    /**
     * Backing list handed to the AttachmentListAdapter when the kind 8 cell is built.
     */
    private ArrayList<AttachmentFileDto> fileNames = new ArrayList<AttachmentFileDto>();
    /**
     * Field ids referenced by kind 20 formulas other than reserve id 2043, collected in
     * getCellView.
     */
    private ArrayList<String> fieldFormula = new ArrayList<String>();

    /**
     * Reserve ids referenced by the formulas of reserve ids 2039 and 2040.
     */
    private ArrayList<String> reserveFormula = new ArrayList<String>();

    private boolean FormulaFlg = false;
    private ArrayList<View> statusApproval= new ArrayList<View>() ;
    private int viewId = -1;
    /**
     * Proxy user code from the extras, empty by default. It is sent with every request, and a
     * non-empty value adds the proxy label and value rows to the fixed section.
     */
    private String ProxyUserCode = "";
    /**
     * Raised while a calc reply or an expense selection is being applied and lowered afterwards.
     */
    private boolean savingFormula = false;
    private String checkApply = "";
    /**
     * Caller name from the extras. "ApprovalOrSkipListActivity" leaves the footer untouched in
     * setMode and in onGetApplicationDetailEvent.
     */
    private String mFrom = "";
    /**
     * Upper limit on attachments checked in onAddButtonClick.
     *
     * This is the default attachment limit. setupMaxFileNum replaces it before each add.
     *
     * This is the starting attachment limit. startFileSelector calls setupMaxFileNum before each
     * comparison against it.
     */
    int maxFileNum = 5;	// 5ファイルまで
    /**
     * Maps a field kind to the KindViews built for it, in creation order. putKindView adds one per
     * getCellView call, and getKindView, beforeCalc and callAPICalc look them up.
     */
    private HashMap<Integer, ArrayList> kindViewMap = new HashMap<>();
    /**
     * Set before the temporary save started from the add-expense dialog. onApplicationSaveEvent
     * clears it and then proceeds by addExpenseType instead of closing the screen.
     */
    private boolean isSaveTemp = false;
    /**
     * -1 means no pending choice, 0 selects existing expenses and 1 adds a new one. The choice is
     * acted on after the temporary save succeeds.
     *
     * -1 until an option is picked in the add-expense dialog.
     */
    private int addExpenseType = -1;

    // Results of the attachment detail screen are handled as an attachment deletion
    ActivityResultLauncher<Intent> attachmentDetailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Reuses the onActivityResult switch so that deletions reported by the detail screen
            // share the code with other results; RESULT_OK is still required there.
            ApplicationAddActivity.this.onActivityResult(REQ_CODE_ATTACHMENT_DELETE, result.getResultCode(), result.getData());
        }
    });

    /**
     * Reads the launch extras and then starts the first request: a blank form in add mode, or the
     * saved application in edit and display modes. The expense list is requested in every mode, so
     * later selections have data to match ids against.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNetworkProgressDialog = ProgressDialog.newInstance("");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        rootApplication = findViewById(R.id.rootApplication);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // A missing "availableAction" list is treated as allowing only "Application", which
            // keeps the cells editable.
            if(bundle.getStringArrayList("availableAction") == null) {
                mListAvailableAction = new ArrayList<String>(Arrays.asList("Application"));
            } else {
                mListAvailableAction = bundle.getStringArrayList("availableAction");
            }
            mApplicationFormId = bundle.getInt("applicationFormId", -1);
            mManagementFormId = bundle.getInt("managementFormId",1);
            // The stored int is turned back into an ApplicationMode by fromOrdinal; the fallback
            // is appModeAdd's value.
            mMode = fromOrdinal(Enums.ApplicationMode.class, bundle.getInt("mode",
                    Enums.ApplicationMode.appModeAdd.getValue()));
            mTitle = bundle.getString("title");
            // The extra is cast to a collection. An empty list, or one that contains null, leaves
            // mExpenses null.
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
            // The same "applicationId" extra means a preliminary id for a temporary registration
            // and the application id otherwise. The default 0 means none.
            if (isRegisterTemp) {
                mPreliminaryId = bundle.getInt("applicationId",0);
            } else {
                mId = bundle.getInt("applicationId",0);
            }
        }
        mUseCase = new ApplicationUseCase();

        // Both must run before the first reply arrives, because the reply handlers write into the
        // toolbar title and the expense adapter.
        initToolBar(mTitle);
        settingRecyclerViewlistExpense();

        if (mMode.equals(Enums.ApplicationMode.appModeAdd)) {
            GetApplicationCreateRequestFirstDto params = new GetApplicationCreateRequestFirstDto();
            params.managementFormId = mManagementFormId;
            // A request without handed-over expenses still carries a one-element array, so its
            // single entry is 0.
            params.expenses = new int[1];
            if (mExpenses != null) {
                // Ids are copied in order; for three expenses with ids 7, 9 and 12 the array
                // becomes [7, 9, 12].
                params.expenses = new int[mExpenses.size()];
                int index = 0;
                for (GetExpenseListResponseDto.Expense expense : mExpenses) {
                    if (expense != null) {
                        params.expenses[index] = expense.id;
                    }
                    index++;
                }
            }
            // Advance registration also loads the source application; its reply is stored in
            // mDetailRegisterAdvance and read when the create reply is rendered.
            if (isRegisterAdvance) {    //仮払申請
                mUseCase.getApplicationDetail(mId, ProxyUserCode);
            }
            if (isRegisterTemp) {   //保留申請
                params.preliminaryId = mPreliminaryId;
            }
            params.proxyUserCode = ProxyUserCode;
            // The reply arrives as CreateApplicationEvent, and its first occurrence builds the
            // whole form through showApplicationCreate.
            getApplicationFirstDetail(params);
        } else if (mMode.equals(Enums.ApplicationMode.appModeEdit) || mMode.equals(Enums.ApplicationMode.appModeDisplay)) {
            // Makes the first calc reply after opening be skipped, since the loaded values are
            // already on screen.
            firstDetailOpen = true;
            // Workflow launches load through the workflow key. The detail handler then takes mId
            // from the reply, because such a launch may carry id 0.
            if (fromWorkflow && workflow_key != null) {
                getApplicationDetailWorkflow(workflow_key, mId, ProxyUserCode);
            } else {
                getApplicationDetail(mId, ProxyUserCode);
            }
        }
        // Sent in every mode. onGetExpensesListEvent keeps the result in mListExpense, where
        // selection results look their ids up.
        callExpenseListAPI();
    }

    /**
     * Requests up to 2000 "untreated" expenses of the current or proxied user in one page; the
     * reply is handled by onGetExpensesListEvent.
     */
    private void callExpenseListAPI() {
        expensesListUseCase = new ExpensesListUseCase();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(1));
        params.put("pageSize", String.valueOf(2000));
        params.put("searchType", "untreated");
        params.put("proxyUserCode", ProxyUserCode);
        expensesListUseCase.getExpenseList(params);
    }

    /**
     * Runs the one-shot cleanup armed by a calc cell's focus change on the next touch, then lets
     * the touch continue normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchTouchEvent) {
            // Cleared first, so the cleanup happens once per arming.
            dispatchTouchEvent = false;
            inputMethodManager.hideSoftInputFromWindow(rootApplication.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Moving focus to the root takes it away from the edited cell, which fires that cell's
            // focus listener and its calc request.
            rootApplication.requestFocus();
            // Brings back the footer that was hidden when the cell gained focus.
            findViewById(R.id.request_footer_group_request).setVisibility(View.VISIBLE);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wires the selected-expense list. The adapter starts over mListExpense and is switched to
     * mListExpenseSelected later; apply is copied now and again when the detail arrives.
     */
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

    /**
     * Handles the selected-expense rows: removing one sends a new create request with the
     * remaining expenses, tapping one opens the expense screen.
     */
    private ExpensesListApplicationAddAdapter.OnItemClickListener onApplicationItemExpenseListener = new ExpensesListApplicationAddAdapter.OnItemClickListener() {
        @Override
        public void onClickRemoveItem(int position) {
            // The removed expense joins arrayListExpense before removeAll, so the adapter's list
            // loses every expense ever removed here.
            GetExpenseListResponseDto.Expense expense = mListExpenseAdapter.getListData().get(position);
            arrayListExpense.add(expense);

            mListExpenseAdapter.getListData().removeAll(arrayListExpense);
            mListExpenseAdapter.notifyDataSetChanged();

            // mListExpenseSelected now refers to the adapter's own list, so later changes through
            // either name are shared.
            mListExpenseSelected = mListExpenseAdapter.getListData();
            mCounter.setText(String.valueOf(mListExpenseSelected.size()));

            // Dropping below the limit shows the add button again and binds it to the add dialog.
            if (mListExpenseSelected.size() < maxExpenseCount) {
                mExpenseInAppBtnAdd = findViewById(R.id.expenseInAppBtnAdd);
                mExpenseInAppBtnAdd.setVisibility(View.VISIBLE);
                mExpenseInAppBtnAdd.setOnClickListener(addView -> {
                    showAddDialog();
                });
            }

            // The remaining expenses become the form's list before the create request goes out.
            // Both flags are needed: callAPICreate checks callCreateApi, and
            // onCreateApplicationEvent treats callCreateExAdd as a value refresh instead of a
            // rebuild.
            mDetailDto.expenses = addItemListExpense();
            callCreateApi = true;
            callCreateExAdd = true;
            callAPICreate(mDetailDto);
            // Totals, payer name, term dates and payment date are recomputed locally from the new
            // selection while the create request is pending.
            setValueTotalAmountToForm();
            setNameUserPaidToForm();
            setDatetoTermBeginEnd(2);
            setPaymentDate();
            findViewById(R.id.flick_button_application_remove).setVisibility(View.VISIBLE);
        }

        @Override
        public void onItemClick(int position) {
            // Opens the expense screen for the tapped row; editing or display mode is decided
            // there by the available actions.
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
            // Mirrors a dialog selection into mListExpense: a check copies the whole listSelected,
            // an uncheck clears it.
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

    /**
     * Shows the up button and the title; an empty or null title falls back to the
     * application_add_title string.
     */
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
        // The list for the kind is scanned in creation order and the first match wins. Example:
        // kind 23 with reserveId 0 and currentField 45 returns the first entry whose field has
        // reserve id 0 and id 45, while reserveId 2040 matches by reserve id alone and ignores the
        // field id.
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
  
  /**
   * Ties one rendered cell to its form field and body item; nameAndAmount caches the parsed JSON
   * value of kind 23 cells.
   */
  public class KindView
  {
    //フィールドの種類
    private int kind;
    private View view;
    /**
     * Parsed value of a kind 23 body item. beforeCalc writes the typed amount into it and
     * serialises it back into the body, and AllowanceTextWatcher marks it edited.
     */
    public GetApplicationResponseDto.NameAndAmount nameAndAmount;
    private GetApplicationResponseDto.FormField field;
    /**
     * Body item found by putKindView when the cell was built, null when the form had none.
     * Response handlers replace it for kind 23 cells.
     */
    private GetApplicationResponseDto.ApplicationBodyItem body;
    public KindView(int kind, View view, GetApplicationResponseDto.FormField field, GetApplicationResponseDto.ApplicationBodyItem body)
    {
      this.kind = kind;
      this.view = view;
      this.field = field;
      this.body = body;
    }
  
    @Override
    public String toString()
    {
      return "KindView [" +
        "kind=" + kind +
        " view=" + view +
        " field=" + field +
        " body=" + body +
        ']';
    }
  }
  
  // 共通項目(基本情報など)をフィールドリストの先頭に追加する
  private GetApplicationResponseDto addCommonFields(GetApplicationResponseDto dto)
  {
    // The arrays are parallel: index ii of each describes one of 15 common fields. Every order
    // here, -1 and 1001 to 1011, is also the reserve id, and removeDetailDtoCommonFieldBeforePost
    // and removeSaveDtoCommonFieldBeforePost drop fields with exactly these orders before posting.
    int [] orderField = {-1, 1001,  1002, 1003, 1004, 1005, 1006,
      -1, -1,
      1011, -1, 1007,
      1008, 1009, 1010};
    
    String [] nameField = {"基本情報", "部門コード", "部門", "社員コード", "社員", "起票日", "申請書No",  "事前申請書No", "事後申請書No" , "代行者", "申請内容", "申請日", "件名", "期限", "代行対象者社員コード"};
    
    String [] displayModeField = {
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
  
    // Only indexes 11 to 13, with orders 1007, 1008 and 1009, are required and editable.
    boolean [] requiredField = {false, false, false, false, false, false,   false, false, false, false, false, true, true, true, false};
    boolean [] readOnlyField = { true,  true, true,  true,  true,  true,   true, true, true, true, true,  false, false, false, true};
    // Kind 10 builds a label-only row, kind -1 a disabled common cell and kind 1 a text field;
    // indexes 0 and 10 are the two section labels that go to the fixed container.
    int [] kindField = {10, -1, -1, -1, -1, -1,   -1, -1, -1, -1, 10, -1, -1, -1, 1};
    
    // Index 11 starts as the current date and index 12 as the form title; the others start empty
    // and are filled from the body by reserve id when the form is rendered.
    String []valueField = {"", "", "", "", "", "",   "", "", "", "", "", CmnUtil.getDateString(new Date()), dto.title, "", ""};
    
    ArrayList<GetApplicationResponseDto.FormField> commonFields = new ArrayList<>();
    ArrayList<GetApplicationResponseDto.ApplicationBodyItem> plus_body = new ArrayList<>();
    
    // Each field gets id 0 and a fresh body item holding the preset value, so later lookups match
    // these fields by reserve id.
    for (int ii = 0; ii < 15; ii++) {
      GetApplicationResponseDto.FormField field = new GetApplicationResponseDto.FormField();
      field.order = orderField[ii];
      field.name = nameField[ii];
      field.required = requiredField[ii];
      field.displayMode = displayModeField[ii];
      field.readOnly = readOnlyField[ii];
      field.kind = kindField[ii];
      field.reserveId = orderField[ii];
      field.id = 0;
      
      GetApplicationResponseDto.ApplicationBodyItem body = new GetApplicationResponseDto.ApplicationBodyItem();
      body.id = field.id;
      body.reserveId = field.reserveId;
      body.value = valueField[ii];
      plus_body.add(body);
      
      field.bodyItem = body;
  
      commonFields.add(field);
    }

    // Inserted at the front so the common fields render before the form's own fields. The dto is
    // changed in place and returned; a second call on the same dto inserts the 15 fields again.
    dto.fields.addAll(0, commonFields);
    
    return dto;
  }
  
  /**
   * First create request for a new application; the reply comes as CreateApplicationEvent.
   */
  private void getApplicationFirstDetail(GetApplicationCreateRequestFirstDto dto) {
    mUseCase.getFormCreateFirst(dto);
  }
  
  /**
   * Create request with the current expenses and body, used to refresh values after expense
   * changes; the reply also comes as CreateApplicationEvent.
   */
  private void getApplicationDetail(GetApplicationCreateRequestDto dto) {
    mUseCase.getFormCreate(dto);
  }
  
  /**
   * Loads a saved application; the reply comes as GetApplicationDetailEvent.
   */
  private void getApplicationDetail(int applicationFormId, String expenseApplicationFormId) {
    mUseCase.getApplicationDetail(applicationFormId, expenseApplicationFormId);
  }
  
  private void getApplicationDetailWorkflow(String registerApplicationFormId, int workflowId, String additionalValuesJson) {
    mUseCase.getApplicationDetailWorkflow(registerApplicationFormId, workflowId, additionalValuesJson);
  }
  
  /**
   * Applies a loaded application: decides whether it is still editable, takes ids and the expense
   * limit from the reply, renders the form and configures the footer for workflow launches. A null
   * reply is ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)    // UIスレッドで実行
  public void onGetApplicationDetailEvent(GetApplicationDetailEvent event) {
    // 取得したイベントを処理
    if (event.responseDto != null) {
      // Replaced before rendering, because getCellView decides editability from this list.
      mListAvailableAction = event.responseDto.availableActions;
      if (isRegisterAdvance) {
        mDetailRegisterAdvance = event.responseDto;
      } else {
        // Java groups this as (more than one action and not "applied") or "remand", so a remanded
        // application stays editable even with a single action.
        if (mListAvailableAction.size() > 1 && !event.responseDto.applicationStatus.equals("applied")
            || event.responseDto.applicationStatus.equals("remand"))
          apply = false;
        else
          apply = true;
        
        if (event.responseDto.applicationStatus.equals("takeback"))
          takeback = true;
        
        mListExpenseAdapter.apply = apply;
        // A workflow link opens the screen with id 0: the detail gives the id.
        mId = event.responseDto.id;
        mApplicationFormId = event.responseDto.formId;
        mManagementFormId = event.responseDto.managementFormId;
        // Builds every cell and makes this reply mDetailDto; later handlers rely on that.
        showApplicationDetail(event.responseDto);
        maxExpenseCount = event.responseDto.maxExpenseCount;
        ((TextView) findViewById(R.id.title)).setText(event.responseDto.title);
  
        // Enables immediate recalculation after later expense selections.
        checkItemFieldCreate();
        
        if(fromWorkflow && !mFrom.equals("ApprovalOrSkipListActivity"))
        {
          // 設定ボタン
          RequestFooter footer = findViewById(R.id.view_app_footer);
          // Only workflow launches set the footer here; other launches get it through setMode
          // inside showApplicationDetail.
          footer.setMode(mMode, apply, takeback, event.responseDto.availableActions);
        }
      }
    }
  }
  
  /**
   * Handles a create reply according to the pending flag. After an expense edit it refreshes
   * values and saves; after an add or dialog selection it only refreshes values; otherwise it is
   * the first reply and the whole form is built. The row version is taken in every case.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)    // UIスレッドで実行
  public void onCreateApplicationEvent(CreateApplicationEvent event) {
    // 取得したイベントを処理
    if (event.responseDto != null) {
      
      if(editExpense)
      {
        mApplicationFormId = event.responseDto.formId;
        // The server's expense list replaces the local one before the save is built from
        // mDetailDto.
        mDetailDto.expenses = event.responseDto.expenses;
        mManagementFormId = event.responseDto.managementFormId;
        addValueToFieldByExEdit(event.responseDto);
        // Saving at once stores the edited expense's amounts with the application; the save reply
        // sees editExpense and keeps the screen open.
        callAPISave();
      }
      else
      {
        if(callCreateExAdd)
        {
          // Each flag is cleared as it is consumed, so only the reply it asked for is treated as a
          // value refresh.
          callCreateExAdd = false;
          mApplicationFormId = event.responseDto.formId;
          mManagementFormId = event.responseDto.managementFormId;
          addValueToFieldByExEdit(event.responseDto);
        }
        else if(callCreateDialog)
        {
          callCreateDialog = false;
          mApplicationFormId = event.responseDto.formId;
          mManagementFormId = event.responseDto.managementFormId;
          addValueToFieldByExEdit(event.responseDto);
        }
        else
        {
          // Reached only for the first create reply. checkCreateField must be set before rendering
          // because getCellView reads it for reserve id 2021.
          checkCreateField = true;
          mApplicationFormId = event.responseDto.formId;
          mManagementFormId = event.responseDto.managementFormId;
          // The selection is rebuilt before rendering so the expense counter shows the server's
          // count.
          setListExpenseSelected(event.responseDto.expenses);
          showApplicationCreate(event.responseDto);
          setNameUserPaidToForm();
          maxExpenseCount = event.responseDto.maxExpenseCount;
          createResponseDto = event.responseDto;
          ((TextView) findViewById(R.id.title)).setText(event.responseDto.title);
          checkItemFieldCreate();
        }
      }
      
      // Every create reply carries the latest row version, which later saves and applies send.
      tempRowVersion = event.responseDto.rowVersion;
    }
  }
  
  /**
   * Copies typed amounts into the dto, blanks kind 23 amounts equal to "0" and asks the server to
   * recalculate formulas; the reply is CreateCalcEvent. The dto, normally mDetailDto, is changed
   * in place.
   */
  private void callAPICalc(GetApplicationResponseDto responseDto)
  {
    // Runs first so the request carries what is typed in the kind 21 to 23 cells.
    beforeCalc(responseDto);
    
    // 種類23の項目で金額が"0"のものは空にする
    ArrayList<KindView> listKindView = kindViewMap.get(23);
    if(listKindView != null) {
      for (int ii = 0; ii < listKindView.size(); ii++) {
        KindView data = listKindView.get(ii);
        try
        {
          // A kind 23 value is name/amount JSON. For example {"name":"x","amount":"0"} is
          // rewritten with an empty amount before sending. Items not found and values that do not
          // parse are left unchanged.
          GetApplicationResponseDto.ApplicationBodyItem item = getBody(responseDto, data.field.reserveId, data.field.id);
          if (item != null) {
            String amount = item.value;
            GetApplicationResponseDto.NameAndAmount nameAndAmount = new Gson().fromJson(amount, GetApplicationResponseDto.NameAndAmount.class);
            if ("0".equals(nameAndAmount.amount)) {
              nameAndAmount.amount = "";
              item.value = new Gson().toJson(nameAndAmount);
            }
          }
        }
        catch(Exception ex)
        {
        
        }
      }
    }
    
    mUseCase.getFormCalc(responseDto);
  }
  
  @Subscribe(threadMode = ThreadMode.MAIN)    // UIスレッドで実行
  public void onCreateCalcEvent(CreateCalcEvent event) {
    // Raised for the whole handler and lowered at the end, also after a failure, since the catch
    // does not rethrow.
    savingFormula = true;
    try
    {
      // 取得したイベントを処理
      if (event.responseDto != null)
      {
        // The first reply after opening a saved application is skipped once, since the shown
        // values are already current; a code search pick overrides this.
        if(firstDetailOpen && !changeHanyouField)
        {
          firstDetailOpen = false;
        }
        else
        {
          mFormCalcDto = event.responseDto;
          checkItemField(event.responseDto);

          // A pending request or save runs after the values are applied; only one of them runs,
          // the request taking precedence.
          if(isButtonRequest) {
            isButtonRequest = false;
            actionButtonRequest();
          } else if(isButtonSave) {
            isButtonSave = false;
            actionButtonSave();
          }
        }
      }
    }
    catch(Exception ex)
    {
      // Any failure while applying the reply only shows the generic error dialog.
      AlertUtil.showErrDialog(this);
    
    }
    savingFormula = false;
  }
  /**
   * Writes calc results into the cells, then clears the flag that caused the calc. changeTextField
   * is cleared first, so when both are set changeHanyouField stays for the next reply.
   */
  private void checkItemField(GetApplicationCreateResponseDto event)
  {
    addValueToFieldByExEdit(event);
    if(changeTextField)
    {
      changeTextField = false;
    }
    else if(changeHanyouField)
    {
      changeHanyouField = false;
    }
  }
  
  private void checkItemFieldCreate()
  {
    mCheckItemField = true;
  }
  
  /**
   * Copies the reserve id 2023 body items and fields of the last calc reply into mDetailDto.
   * Nothing checks for existing entries, so each call appends them again.
   */
  private void addFieldAndBody()
  {
    for(GetApplicationResponseDto.ApplicationBodyItem item : mFormCalcDto.body) {
      if(item.reserveId == 2023)
        mDetailDto.body.add(item);
    }
  
    for(GetApplicationResponseDto.FormField item : mFormCalcDto.fields) {
      if(item.reserveId == 2023)
        mDetailDto.fields.add(item);
    }
  }
  
  /**
   * Totals each summed reserve id of the last calc reply and writes it into the bound view. For
   * 2022 the last matching item wins instead of a sum. Most writes are skipped while a save or
   * request is pending.
   */
  private void addValueToField()
  {
    GetApplicationResponseDto.ApplicationBodyItem add2023Body = null;
    double tempTotalTax10 = 0;
    double tempTotalReduceTax8 = 0;
    double tempTotalNonTaxable = 0;
    double tempTotalUnTaxable = 0;
    double tempTotalTax8 = 0;
    double tempAmount = 0;
    double tempTotalRebate = 0;
    double tempAfterTemporaryPayment = 0;
    
    for (GetApplicationResponseDto.ApplicationBodyItem item: mFormCalcDto.body) {
      // 2022 keeps the value of the last matching item, parsed as a double with 0 as the fallback.
      if(item.reserveId == 2022)
        tempAfterTemporaryPayment = CmnUtil.parseDouble(item.value, 0d);
      
      if(item.reserveId == 2023)
        add2023Body = item;
  
      // Each matching item adds its parsed int, with 0 passed as the fallback; two 2024 items of
      // 300 and 500 give 800.
      if(item.reserveId == 2024)
        tempTotalTax10 += CmnUtil.parseInt(item.value, 0);
  
      if(item.reserveId == 2025)
        tempTotalReduceTax8 += CmnUtil.parseInt(item.value, 0);
  
      if(item.reserveId == 2026)
        tempTotalNonTaxable += CmnUtil.parseInt(item.value, 0);
  
      if(item.reserveId == 2027)
        tempTotalUnTaxable += CmnUtil.parseInt(item.value, 0);
  
      if(item.reserveId == 2028)
        tempTotalTax8 += CmnUtil.parseInt(item.value, 0);
  
      if(item.reserveId == 2014)
        tempAmount += CmnUtil.parseInt(item.value, 0);
      
      if(item.reserveId == 2038)
        tempTotalRebate += CmnUtil.parseInt(item.value, 0);
    }
    
    // The 2024 total is written even while a button is pending; the others wait.
    if(edtTotalAmountTax10 != null)
      setTextNoListener(edtTotalAmountTax10, String.valueOf((int)tempTotalTax10));

    if(!isButtonRequest && !isButtonSave) {
      if (edtTotalAmountRelief8 != null)
        setTextNoListener(edtTotalAmountRelief8, String.valueOf((int) tempTotalReduceTax8));

      if (edtTotalAmountNonTaxable != null)
        setTextNoListener(edtTotalAmountNonTaxable, String.valueOf((int) tempTotalNonTaxable));

      if (edtTotalAmountUnTaxable != null)
        setTextNoListener(edtTotalAmountUnTaxable, String.valueOf((int) tempTotalUnTaxable));

      if (edtTotalAmountTax8 != null)
        setTextNoListener(edtTotalAmountTax8, String.valueOf((int) tempTotalTax8));

      if (edtCashlessRebate != null)
        setTextNoListener(edtCashlessRebate, String.valueOf((int) tempTotalRebate));

      if (editAllowance != null) {
        try {
          setTextNoListener(editAllowance, String.valueOf((int) tempAmount));
        } catch (Exception ex) {}
      }
  
      if (edtAfterTemporayPayment != null)
        setTextNoListener(edtAfterTemporayPayment, showValueAmount(String.valueOf((int) tempAfterTemporaryPayment)));
    }
    
    
    // The 2023 value is copied into every matching body item of mDetailDto and shown formatted.
    if(add2023Body != null)
    {
      for (GetApplicationResponseDto.ApplicationBodyItem item: mDetailDto.body) {
        if(item.reserveId == 2023)
        {
          item.value = add2023Body.value;
          
          if(edtTotalAmount2023 != null)
            setTextNoListener(edtTotalAmount2023, showValueAmount(item.value));
        }
      }
    }
    
  }
  
  /**
   * Copies a reply value into the mDetailDto body item with the same id and reserve id. Only the
   * first match changes, and a missing item or a missing mDetailDto is ignored.
   */
  private void updateBodyValue(GetApplicationResponseDto.ApplicationBodyItem valueItem)
  {
    if(mDetailDto == null || mDetailDto.body == null)
      return;
      
    for (GetApplicationResponseDto.ApplicationBodyItem item: mDetailDto.body)
    {
      if(item.id == valueItem.id && item.reserveId == valueItem.reserveId)
      {
        item.value = valueItem.value;
        break;
      }
    }
  }

    /**
     * Refreshes the form from a create or calc reply. Each body item updates mDetailDto and is
     * shown in the cell found by reserve id, searching kinds 20, 22, 23 and 24 in that order.
     * Totals are then recomputed from the reply, the edited expense takes its new amounts, and the
     * selection is rebuilt from the reply.
     */
    private void addValueToFieldByExEdit(GetApplicationCreateResponseDto responseDto) {
        for (GetApplicationResponseDto.ApplicationBodyItem responseBodyItem : responseDto.body) {
            updateBodyValue(responseBodyItem);
            // Cells held in fields are written directly. 2041 and 2046 skip the kind lookup, while
            // 2044 and 2045 fall through to it.
            if (responseBodyItem.reserveId == 2041) {
                if (tvSyuttyoNissu != null) {
                    setTextNoListener(tvSyuttyoNissu, responseBodyItem.value);
                }
                continue;
            } else if (responseBodyItem.reserveId == 2044) {
                if (tvDateTimeZi != null) {
                    setTextNoListener(tvDateTimeZi, responseBodyItem.value);
                    // The tag holds the cell's FormField, so the displayed text also goes back
                    // into the matching mDetailDto body.
                    GetApplicationResponseDto.FormField mode = (GetApplicationResponseDto.FormField) tvDateTimeZi.getTag();
                    setValueDateToField(tvDateTimeZi, mode);
                }
            } else if (responseBodyItem.reserveId == 2045) {
                if (tvDateTimeItaru != null) {
                    setTextNoListener(tvDateTimeItaru, responseBodyItem.value);
                    GetApplicationResponseDto.FormField mode = (GetApplicationResponseDto.FormField) tvDateTimeItaru.getTag();
                    setValueDateToField(tvDateTimeItaru, mode);
                }

            } else if (responseBodyItem.reserveId == 2046) {
                if (tvTeateGoukei != null) {
                    setTextNoListener(tvTeateGoukei, showValueAmount(responseBodyItem.value));
                }
                continue;
            }
            // kindViewMap is keyed by kind, so the value is looked for kind by kind and the first
            // kind with a matching cell takes it.
            KindView kindView = getKindView(20, responseBodyItem.reserveId, responseBodyItem.id);
            if (kindView != null) {
                EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                // 2040 and 2043 are shown as formatted numbers; other kind 20 values are shown as
                // sent.
                if(responseBodyItem.reserveId == 2040 || responseBodyItem.reserveId == 2043) {
                    setTextNoListener(editText, showValueAmount(responseBodyItem.value));
                } else {
                    setTextNoListener(editText, responseBodyItem.value);
                }
            } else {
                // Kind 22 cells always show the value formatted with grouping.
                kindView = getKindView(22, responseBodyItem.reserveId, responseBodyItem.id);
                if (kindView != null) {
                    EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                    setTextNoListener(editText, showValueAmount(responseBodyItem.value));
                } else {
                    kindView = getKindView(23, responseBodyItem.reserveId, responseBodyItem.id);
                    if (kindView != null) {
                        EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                        TextView tvSubLabel = (TextView) kindView.view.findViewById(R.id.app_item_sub_label);
                        // The cell's body and parsed pair are replaced, so the next beforeCalc
                        // sends this reply's value. A value that does not parse keeps the previous
                        // pair, and JSON null leaves the pair null and the text untouched.
                        kindView.body = responseBodyItem;
                        try {
                            Gson gson = new Gson();
                            kindView.nameAndAmount = gson.fromJson(responseBodyItem.value, GetApplicationResponseDto.NameAndAmount.class);
                        } catch (Exception ex) {
                        }
                        if (kindView.nameAndAmount != null) {
                            setTextNoListener(editText, showValueAmount(kindView.nameAndAmount.amount));
                            tvSubLabel.setText(kindView.nameAndAmount.name);
                        }
                    } else {
                        // Kind 24 values are shown as sent, without formatting.
                        kindView = getKindView(24, responseBodyItem.reserveId, responseBodyItem.id);
                        if (kindView != null) {
                            EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                            setTextNoListener(editText, responseBodyItem.value);
                        }
                    }
                }
            }
        }

        // Second pass over the reply for the totals. 2010 and 2022 keep the last value as a
        // double; the other reserve ids are summed as ints. editAllowanceValue collects 2038 and
        // feeds edtCashlessRebate, while editDechukiChowaByMonthValue collects 2014 and feeds
        // editAllowance.
        DecimalFormat df = new DecimalFormat();
        Double edtTotalValue = 0.0;
        Double edtTotalAmountTax10Value = 0.0;
        Double edtTotalAmountRelief8Value = 0.0;
        Double edtTotalAmountNonTaxableValue = 0.0;
        Double edtTotalAmountUnTaxableValue = 0.0;
        Double edtTotalAmountTax8Value = 0.0;
        Double edtAfterTemporaryPaymentValue = 0.0;
        Double editDechukiChowaByMonthValue = 0.0;
        Double editAllowanceValue = 0.0;
        String edtTotalAmount2023Value = "0";
        for (GetApplicationResponseDto.ApplicationBodyItem responseBodyItem : responseDto.body) {
            if (responseBodyItem.reserveId == 2010) {
                edtTotalValue = CmnUtil.parseDouble(responseBodyItem.value, 0.0);
            }
            if (responseBodyItem.reserveId == 2022) {
                edtAfterTemporaryPaymentValue = CmnUtil.parseDouble(responseBodyItem.value, 0.0);
            }
            if (responseBodyItem.reserveId == 2023) {
                edtTotalAmount2023Value = responseBodyItem.value;
            }
            if (responseBodyItem.reserveId == 2024) {
                edtTotalAmountTax10Value += CmnUtil.parseInt(responseBodyItem.value, 0);
            }
            if (responseBodyItem.reserveId == 2025) {
                edtTotalAmountRelief8Value += CmnUtil.parseInt(responseBodyItem.value, 0);
            }
            if (responseBodyItem.reserveId == 2026) {
                edtTotalAmountNonTaxableValue += CmnUtil.parseInt(responseBodyItem.value, 0);
            }
            if (responseBodyItem.reserveId == 2027) {
                edtTotalAmountUnTaxableValue += CmnUtil.parseInt(responseBodyItem.value, 0);
            }
            if (responseBodyItem.reserveId == 2028) {
                edtTotalAmountTax8Value += CmnUtil.parseInt(responseBodyItem.value, 0);
            }
            if (responseBodyItem.reserveId == 2014) {
                editDechukiChowaByMonthValue += CmnUtil.parseInt(responseBodyItem.value, 0);
            }
            if (responseBodyItem.reserveId == 2038) {
                editAllowanceValue += CmnUtil.parseInt(responseBodyItem.value, 0);
            }
        }

        // edtTotalAmount uses the DecimalFormat directly, while the others go through
        // showValueAmount; both give default-locale grouping, so 12345 becomes "12,345" in an
        // English locale.
        String tot = df.format(edtTotalValue);
        if (edtTotalAmount != null)
            setTextNoListener(edtTotalAmount, tot);
        if (edtTotalAmountTax10 != null)
            setTextNoListener(edtTotalAmountTax10, showValueAmount(String.valueOf((int) edtTotalAmountTax10Value.doubleValue())));
        if (edtTotalAmountRelief8 != null)
            setTextNoListener(edtTotalAmountRelief8, showValueAmount(String.valueOf((int) edtTotalAmountRelief8Value.doubleValue())));
        if (edtTotalAmountNonTaxable != null)
            setTextNoListener(edtTotalAmountNonTaxable, showValueAmount(String.valueOf((int) edtTotalAmountNonTaxableValue.doubleValue())));
        if (edtTotalAmountUnTaxable != null)
            setTextNoListener(edtTotalAmountUnTaxable, showValueAmount(String.valueOf((int) edtTotalAmountUnTaxableValue.doubleValue())));
        if (edtTotalAmountTax8 != null)
            setTextNoListener(edtTotalAmountTax8, showValueAmount(String.valueOf((int) edtTotalAmountTax8Value.doubleValue())));
        if (edtCashlessRebate != null)
            setTextNoListener(edtCashlessRebate, showValueAmount(String.valueOf((int) editAllowanceValue.doubleValue())));
        if (editAllowance != null) {
            try {
                setTextNoListener(editAllowance, showValueAmount(String.valueOf((int) editDechukiChowaByMonthValue.doubleValue())));
            } catch (Exception e) {
            }
        }
        if (edtAfterTemporayPayment != null) {
            setTextNoListener(edtAfterTemporayPayment, showValueAmount(String.valueOf((int) edtAfterTemporaryPaymentValue.doubleValue())));
        }
        if (edtTotalAmount2023 != null) {
            setTextNoListener(edtTotalAmount2023, showValueAmount(edtTotalAmount2023Value));
        }
        // Only the expense being edited is updated from the reply; setListExpenseSelected below
        // then rebuilds the whole selection from the reply anyway.
        for (int j = 0; j < responseDto.expenses.size(); j++) {
            GetApplicationResponseDto.ApplicationExpenseItem itemResCreate = responseDto.expenses.get(j);
            if (itemResCreate.id == editingExpenseId) {
                for (int i = 0; i < mListExpenseSelected.size(); i++) {
                    if (itemResCreate.id == mListExpenseSelected.get(i).id) {
                        GetExpenseListResponseDto.Expense itemEdit = mListExpenseSelected.get(i);
                        itemEdit.id = itemResCreate.id;
                        itemEdit.paymentDate = itemResCreate.paymentDate;
                        itemEdit.subject = itemResCreate.subject;
                        itemEdit.paymentAmount = itemResCreate.paymentAmount;
                        itemEdit.tax10PaymentAmount = itemResCreate.tax10PaymentAmount;
                        itemEdit.taxRelief8PaymentAmount = itemResCreate.taxRelief8PaymentAmount;
                        itemEdit.nonTaxablePaymentAmount = itemResCreate.nonTaxablePaymentAmount;
                        itemEdit.unTaxablePaymentAmount = itemResCreate.unTaxablePaymentAmount;
                        itemEdit.tax8PaymentAmount = itemResCreate.tax8PaymentAmount;
                        itemEdit.originalSaveName = itemResCreate.originalSaveName;
                        break;
                    }
                }
            }

        }
        // After every create or calc reply, the selection and its adapter show the server's
        // expense list.
        setListExpenseSelected(responseDto.expenses);
        setPaymentDate();

    }

    /**
     * Writes a reply's body values straight into the cells without amount formatting and without
     * updating mDetailDto; kind 23 cells get the parsed amount.
     */
    private void addValueToFieldByDialog(GetApplicationCreateResponseDto responseDto) {
        for (GetApplicationResponseDto.ApplicationBodyItem responseBodyItem : responseDto.body) {
            if (responseBodyItem.reserveId == 2041) {
                if (tvSyuttyoNissu != null) {
                    setTextNoListener(tvSyuttyoNissu, responseBodyItem.value);
                }
                continue;
            } else if (responseBodyItem.reserveId == 2044) {
                if (tvDateTimeZi != null) {
                    setTextNoListener(tvDateTimeZi, responseBodyItem.value);
                }
                GetApplicationResponseDto.FormField mode = (GetApplicationResponseDto.FormField) tvDateTimeZi.getTag();
                setValueDateToField(tvDateTimeZi, mode);

            } else if (responseBodyItem.reserveId == 2045) {
                if (tvDateTimeItaru != null) {
                    setTextNoListener(tvDateTimeItaru, responseBodyItem.value);
                }
                GetApplicationResponseDto.FormField mode = (GetApplicationResponseDto.FormField) tvDateTimeItaru.getTag();
                setValueDateToField(tvDateTimeItaru, mode);

            } else if (responseBodyItem.reserveId == 2046) {
                if (tvTeateGoukei != null) {
                    setTextNoListener(tvTeateGoukei, responseBodyItem.value);
                }
                continue;
            }
            KindView kindView = getKindView(20, responseBodyItem.reserveId, responseBodyItem.id);
            if (kindView != null) {
                EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                setTextNoListener(editText, responseBodyItem.value);
            } else {
                kindView = getKindView(22, responseBodyItem.reserveId, responseBodyItem.id);
                if (kindView != null) {
                    EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                    setTextNoListener(editText, responseBodyItem.value);
                } else {
                    kindView = getKindView(23, responseBodyItem.reserveId, responseBodyItem.id);
                    if (kindView != null) {
                        EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                        kindView.body = responseBodyItem;
                        try {
                            Gson gson = new Gson();
                            kindView.nameAndAmount = gson.fromJson(responseBodyItem.value, GetApplicationResponseDto.NameAndAmount.class);
                        } catch (Exception ex) {
                        }
                        setTextNoListener(editText, kindView.nameAndAmount.amount);
                    } else {
                        kindView = getKindView(24, responseBodyItem.reserveId, responseBodyItem.id);
                        if (kindView != null) {
                            EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                            setTextNoListener(editText, responseBodyItem.value);
                        }
                    }
                }
            }
        }


    }

    /**
     * Writes reply values only into the special cells and into kind 20 and 24 cells; amount,
     * name/amount and total views are left as they are.
     */
    private void addValueToFieldByExAdd(GetApplicationCreateResponseDto responseDto) {
        for (GetApplicationResponseDto.ApplicationBodyItem responseBodyItem : responseDto.body) {
            if (responseBodyItem.reserveId == 2041) {
                if (tvSyuttyoNissu != null) {
                    setTextNoListener(tvSyuttyoNissu, responseBodyItem.value);
                }
                continue;
            } else if (responseBodyItem.reserveId == 2044) {
                if (tvDateTimeZi != null) {
                    setTextNoListener(tvDateTimeZi, responseBodyItem.value);
                }
                GetApplicationResponseDto.FormField mode = (GetApplicationResponseDto.FormField) tvDateTimeZi.getTag();
                setValueDateToField(tvDateTimeZi, mode);

            } else if (responseBodyItem.reserveId == 2045) {
                if (tvDateTimeItaru != null) {
                    setTextNoListener(tvDateTimeItaru, responseBodyItem.value);
                }
                GetApplicationResponseDto.FormField mode = (GetApplicationResponseDto.FormField) tvDateTimeItaru.getTag();
                setValueDateToField(tvDateTimeItaru, mode);

            } else if (responseBodyItem.reserveId == 2046) {
                if (tvTeateGoukei != null) {
                    setTextNoListener(tvTeateGoukei, responseBodyItem.value);
                }
                continue;
            }
            KindView kindView = getKindView(20, responseBodyItem.reserveId, responseBodyItem.id);
            if (kindView != null) {
                EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                setTextNoListener(editText, responseBodyItem.value);
            } else {
                kindView = getKindView(24, responseBodyItem.reserveId, responseBodyItem.id);
                if (kindView != null) {
                    EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                    setTextNoListener(editText, responseBodyItem.value);
                }
            }
        }

    }


    /**
     * Shows mDetailDto's own body values again in the 2046 cell and the kind 20 and 23 cells, then
     * clears changeTextField.
     */
    private void addValueToFieldEditOther() {
        if (mDetailDto != null) {
            for (GetApplicationResponseDto.ApplicationBodyItem responseBodyItem : mDetailDto.body) {
                if (responseBodyItem.reserveId == 2046) {
                    if (tvTeateGoukei != null) {
                        setTextNoListener(tvTeateGoukei, responseBodyItem.value);
                    }
                    continue;
                }
                KindView kindView = getKindView(20, responseBodyItem.reserveId, responseBodyItem.id);
                if (kindView != null) {
                    EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                    setTextNoListener(editText, responseBodyItem.value);
                } else {
                    kindView = getKindView(23, responseBodyItem.reserveId, responseBodyItem.id);
                    if (kindView != null) {
                        EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                        TextView tvSubLabel = (TextView) kindView.view.findViewById(R.id.app_item_sub_label);
                        kindView.body = responseBodyItem;
                        try {
                            Gson gson = new Gson();
                            kindView.nameAndAmount = gson.fromJson(responseBodyItem.value, GetApplicationResponseDto.NameAndAmount.class);
                        } catch (Exception ex) {
                        }
                        tvSubLabel.setText(kindView.nameAndAmount.name);
                        setTextNoListener(editText, kindView.nameAndAmount.amount);
                    }
                }
            }
        }
        changeTextField = false;
    }

    /**
     * 経費選択画面から選択された経費をリストに追加
     */
    private void setExpenseFromScreenExpense() {
        // Runs only while both exAddFlag and dialogFlag are false, and it appends to the selection
        // rather than replacing it.
        if (mExpenses != null) {
            if (!exAddFlag) {
                if (!dialogFlag) {
                    mListExpenseSelected.addAll(mExpenses);
                    mListExpenseAdapter.setListData(mListExpenseSelected);
                }
            }
        }
    }

    /**
     * Keeps the latest expense list and stores it through ExpenseDataUtil, then finishes a pending
     * add: ids from an add result are matched against the new list, and a create request follows
     * when callCreateExAdd is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetExpensesListEvent(GetExpenseListEvent event) {
        if (null != event.responseDto) {
            if (null != event.responseDto.data) {
                // The dialog adapter is rebuilt first; both it and mListExpense then refer to the
                // same data list.
                onGetListDataResponse(event.responseDto);
                mListExpense = event.responseDto.data;
            }
            // Stored even when the data is null.
            ExpenseDataUtil.saveExpenseData(event.responseDto);

            if (addExpense != null) {
                // Must follow the mListExpense update, because addExpenseIdList looks the ids up
                // in it.
                addExpenseIdList();
            }
            if (callCreateExAdd) {
                // Its reply refreshes the values through the callCreateExAdd branch of
                // onCreateApplicationEvent.
                callAPICreate(mDetailDto);
            }
        }
    }

    /**
     * 一時保存・保存の結果を受けて、経費の追加に進むか画面を閉じる。
     *
     * @param event 申請受信結果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplicationSaveEvent(ApplicationSaveEvent event) {
        // A temporary save started from the add dialog is handled apart: failure shows the message
        // and stays; success stores the new id and row version and opens the expense screen chosen
        // in the dialog.
        if (isSaveTemp) {
            isSaveTemp = false;
            // isSaveTemp is already cleared, so a missing reply ends the add flow silently.
            if (event.responseDto == null) {
                return;
            }

            if ("success".equals(event.responseDto.status)) {
                // Later creates, saves and applies send this id instead of mId, so the temporarily
                // saved application is updated rather than created again.
                mTempId = event.responseDto.applicationId;
                tempRowVersion = event.responseDto.rowVersion;
                // Case 0 opens the selection screen and case 1 the new-expense screen; the third
                // option never starts a save, so it does not reach this switch.
                switch (addExpenseType) {
                    case 0:
                        // 経費を選択していた場合は、経費選択画面に進む。
                        Intent expensesIntent = new Intent(this, ExpensesListApplicationActivity.class);
                        expensesIntent.putExtra("currentExpenseCount", mListExpenseSelected.size());
                        expensesIntent.putExtra("maxExpenseCount", maxExpenseCount);
                        expensesIntent.putIntegerArrayListExtra("listIDExpenseSelected",listIDExpenseSelected);
                        expensesIntent.putExtra("proxyUserCode", ProxyUserCode);
                        expensesIntent.putExtra("formId", mApplicationFormId);
                        expensesIntent.putExtra("dialogFlag", true);
                        // Request code 2 matches no named case, so the result goes to the default
                        // branch of onActivityResult, which reads dialogFlag and exAddFlag.
                        startActivityForResult(expensesIntent, 2);
                        break;

                    case 1:
                        gotoExpenseAddByDialog(Enums.ExpenseMode.expenseModeAdd, 0, "normal", null, "ApplicationAddActivity", null, mManagementFormId);
                }
                // Reset only after a successful temporary save.
                addExpenseType = -1;
            } else {
                ToastUtil.showToast(this, event.responseDto.message);
            }

            return;
        }

        // Outside the temporary save, during an expense edit, only the id and rowVersion are
        // taken and the screen stays open. Otherwise the response shows its message and closes the
        // screen when the save succeeded.
        if (event.responseDto != null) {
            if (editExpense) {
                mTempId = event.responseDto.applicationId;
                tempRowVersion = event.responseDto.rowVersion;
                editExpense = false;
            } else {
                // Outside the two special cases the reply's message is always shown.
                ToastUtil.showToast(this, event.responseDto.message);
                if ("success".equals(event.responseDto.status)) {
                    setResult();
                    finish();
                }
            }
        }
    }

    /**
     * Marks the screen's result as RESULT_OK with the checkFromScreenExpense extra; callers finish
     * right after.
     */
    private void setResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("checkFromScreenExpense", checkFromScreenExpense);
        setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * 申請の結果を受けて、成功時は画面を閉じる。
     *
     * @param event 申請受信結果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyApplicationEvent event) {

        if (null != event.responseDto) {
            // The message is shown in both outcomes; only "success" sets the result and closes.
            if (event.responseDto.status.equals("success")) {
                ToastUtil.showToast(this, event.responseDto.message);
                setResult();
                finish();
            } else {
                ToastUtil.showToast(this, event.responseDto.message);
            }
        }
    }

    /**
     * Rebuilds the selection from reply items, copying each value into a new Expense, and points
     * the adapter at it. The list object itself is kept, so every reference to
     * mListExpenseSelected stays valid.
     */
    private void setListExpenseSelected(ArrayList<GetApplicationResponseDto.ApplicationExpenseItem> mListExpenseGetdata) {
        mListExpenseSelected.clear();
        for (int i = 0; i < mListExpenseGetdata.size(); i++) {
            GetExpenseListResponseDto.Expense expense = new GetExpenseListResponseDto.Expense();
            expense.id = mListExpenseGetdata.get(i).id;
            expense.paymentDate = mListExpenseGetdata.get(i).paymentDate;
            expense.subject = mListExpenseGetdata.get(i).subject;
            expense.paymentAmount = mListExpenseGetdata.get(i).paymentAmount;
            expense.tax10PaymentAmount = mListExpenseGetdata.get(i).tax10PaymentAmount;
            expense.taxRelief8PaymentAmount = mListExpenseGetdata.get(i).taxRelief8PaymentAmount;
            expense.nonTaxablePaymentAmount = mListExpenseGetdata.get(i).nonTaxablePaymentAmount;
            expense.unTaxablePaymentAmount = mListExpenseGetdata.get(i).unTaxablePaymentAmount;
            expense.tax8PaymentAmount = mListExpenseGetdata.get(i).tax8PaymentAmount;
            expense.expenseType = mListExpenseGetdata.get(i).expenseType;
            expense.originalSaveName = mListExpenseGetdata.get(i).originalSaveName;
            expense.taxableTypeName = mListExpenseGetdata.get(i).taxableTypeName;
            expense.expenseOrigin = mListExpenseGetdata.get(i).expenseOrigin;
            mListExpenseSelected.add(expense);
        }
        mListExpenseAdapter.setListData(mListExpenseSelected);
    }

    /**
     * Returns the first body item that matches both the reserve id and the id, or null.
     */
    private GetApplicationResponseDto.ApplicationBodyItem getBody(GetApplicationResponseDto responseDto, int reserveId, int fId) {
        int index = 0;
        for (; index < responseDto.body.size(); index++) {
            GetApplicationResponseDto.ApplicationBodyItem body = responseDto.body.get(index);
            if (reserveId == body.reserveId && body.id == fId) {
                return body;
            }
        }

        return null;
    }

    /**
     * Renders a saved application: the common fields, the proxy rows and the body cells for 1007
     * to 1009 come first, then one cell per field placed in the fixed or item container, then the
     * expense section, the mode handling and the approval route row. The reply becomes mDetailDto.
     */
    private void showApplicationDetail(GetApplicationResponseDto responseDto) {
        if (responseDto == null || responseDto.fields == null) return;

        mDetailDto = responseDto;
        // The proxy code is attached so every later request built from mDetailDto carries it.
        mDetailDto.proxyUserCode = ProxyUserCode;
        LinearLayout llayoutFixedItemContainer = findViewById(R.id.appDetailFixedItemContainer);
        LinearLayout llayoutItemContainer = findViewById(R.id.appDetailItemContainer);
        // The reply is changed in place, so mDetailDto.fields now starts with the 15 common
        // fields; they are removed again before posting.
        addCommonFields(responseDto);

        if (!ProxyUserCode.equals("")) {
            llayoutFixedItemContainer.addView(ProxyUserLabel(llayoutFixedItemContainer));
            llayoutFixedItemContainer.addView(ProxyUserView(llayoutFixedItemContainer));
        }

        // The 1007 to 1009 body cells are added ahead of the loop, and the loop skips 1008 so the
        // title is not shown twice.
        addViewInBodyParam(responseDto, llayoutFixedItemContainer, llayoutItemContainer);
        Gson gson = new Gson();

        for (int i = 0; i < responseDto.fields.size(); i++) {
            GetApplicationResponseDto.FormField f = responseDto.fields.get(i);
            // getCellView also records the cell in kindViewMap, including the 1008 cell that is
            // skipped right after.
            View v = getCellView(f, llayoutFixedItemContainer, llayoutItemContainer);

            if (v != null) {
                if (f.reserveId == 1008) continue;
                // Called for every field, but it only acts for 2041.
                setLimitMaxLength(f.reserveId);
                if ("None".equals(f.displayMode)) {
                    v.setVisibility(View.GONE);
                }

                // Options that fail to parse leave options null, so default values cannot be used
                // for this field.
                FieldOptions options = null;
                if (!TextUtils.isEmpty(f.options)) {
                    try {
                        options = gson.fromJson(f.options, FieldOptions.class);
                    } catch (Exception ignored) {
                    }
                }

                // ラベルセット
                if (f.kind == 10) {
                    TextView tvLabel = v.findViewById(R.id.app_item_label);
                    tvLabel.setText(f.name);
                    // The two section label names go to the fixed container; every other label row
                    // goes to the item list.
                    if (f.name.equals("基本情報") || f.name.equals("申請内容")) {
                        llayoutFixedItemContainer.addView(v);
                    } else {
                        llayoutItemContainer.addView(v);
                    }

                } else if (f.kind == 5) {
                    CheckBox cbx = v.findViewById(R.id.app_item_checkbox);
                    cbx.setText(f.name);
                    // The body value is read with Boolean.valueOf, so anything other than "true"
                    // in any letter case shows unchecked.
                    cbx.setChecked(Boolean.valueOf(findValueByIndex(responseDto, i)));
                    v.setTag(f);
                    llayoutItemContainer.addView(v);

                } else if (f.kind == -2) {
                    llayoutFixedItemContainer.addView(v);

                } else if (f.kind == 9) {
                    llayoutItemContainer.addView(v);
                } else {
                    TextView tvLabel = v.findViewById(R.id.app_item_label);
                    if (f.required) {
                        // The font tag is empty, so required labels look like the others; the end
                        // icon is what marks a required field.
                        tvLabel.setText(Html.fromHtml(f.name + "<font color=\"red\"></font>"));
                    } else {
                        tvLabel.setText(f.name);
                    }
                    updateEndIcon(tvLabel, f.required);

                    // 読み取り専用の項目は編集不可にする
                    if (f.readOnly) {
                        TextView tvValue = v.findViewById(R.id.app_item_value);
                        tvValue.setEnabled(false);
                        v.setEnabled(false);
                    }
                    // The attachment value is a JSON list of AttachmentFileDto. A parse failure
                    // only prints the stack trace and leaves the adapter's list as it is.
                    if (f.kind == 8) {
                        String value = findValueByIndex(responseDto, i);
                        Type listType = new TypeToken<ArrayList<AttachmentFileDto>>() {
                        }.getType();
                        ArrayList<AttachmentFileDto> fileList = null;
                        try {
                            fileList = new Gson().fromJson(value, listType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // attachmentFileView was set when getCellView built this kind 8 cell
                        // earlier in the same iteration.
                        HorizontalListView mListView = attachmentFileView.findViewById(R.id.list_attachment_files);
                        AttachmentListAdapter adapter = (AttachmentListAdapter) mListView.getAdapter();
                        if (fileList != null) {
                            adapter.setFileNames(fileList);
                        }

                        TextView tvLabelAttach = attachmentFileView.findViewById(R.id.app_item_attachment);
                        adapter.getItemCount();
                        tvLabelAttach.setText(R.string.attachment_hint);
                        updateAttachmentCount(this.attachmentTextView, getAttachmentCount());

                    } else if (f.kind == 23) {
                        // getItemValueByIndex falls back to the option default when the body value
                        // is empty.
                        String value = getItemValueByIndex(responseDto, i, options);
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                GetApplicationResponseDto.NameAndAmount nameAndAmount = new Gson().fromJson(value, GetApplicationResponseDto.NameAndAmount.class);
                                KindView kindView = getKindView(23, f.reserveId, f.id);
                                if (nameAndAmount != null) {
                                    String amount = nameAndAmount.amount;
                                    if (nameAndAmount.name != null) {
                                        TextView textView = v.findViewById(R.id.app_item_sub_label);
                                        textView.setText(nameAndAmount.name);
                                    }
                                    if (kindView != null) {
                                        kindView.nameAndAmount = nameAndAmount;
                                    }
                                    if (amount != null) {
                                        TextView textView = v.findViewById(R.id.app_item_value);
                                        setTextNoListener(textView, amount);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Related application rows show their number when the linked id is above 0
                        // and are hidden otherwise.
                        if ("事前申請書No".equals(f.name)) {
                            if (responseDto.preliminaryId > 0) {
                                createViewForRelatedApplication(v, responseDto.preliminaryId, responseDto.preliminaryNo);
                            } else {
                                v.setVisibility(View.GONE);
                            }
                        } else if ("事後申請書No".equals(f.name)) {
                            if (responseDto.subsequentId > 0) {
                                createViewForRelatedApplication(v, responseDto.subsequentId, responseDto.subsequentNo);
                            } else {
                                v.setVisibility(View.GONE);
                            }
                        } else {
                            // Amount reserve ids go through showValueAmount, which adds grouping
                            // and gives "" for text that is not a number.
                            if (!checkAmountfield(f.reserveId)) {
                                setTextNoListener(v.findViewById(R.id.app_item_value), getItemValueByIndex(responseDto, i, options));
                            } else {
                                setTextNoListener(v.findViewById(R.id.app_item_value), showValueAmount(findValueByIndex(responseDto, i)));
                            }
                        }
                    }
                    // Applies per-reserve-id hints and the read-only label colour after the value
                    // is set; 2022 shows "0" when empty.
                    fixedValue(f, v);
                    if (f.reserveId == 2014) {
                        TextView textView = v.findViewById(R.id.app_item_value);
                        textView.setText(showValueAmount(findValueByIndex(responseDto, i)));
                    }

                    // Tagging the cell with its field lets validation, setPaymentDate and the
                    // selector results find the field from the view.
                    v.setTag(f);
                    if (f.kind == -1) {
                        // The proxy row (1011) is added only when it has a value.
                        if (f.reserveId == 1011) {
                            String finalCost = getItemValueByIndex(responseDto, i, options);
                            if (!"".equals(finalCost)) llayoutFixedItemContainer.addView(v);
                        } else {
                            llayoutFixedItemContainer.addView(v);
                        }
                    } else {
                        llayoutItemContainer.addView(v);
                    }
                }
                // Refreshes the required or check icon now that the value is set.
                updateEndIcon(v.findViewById(R.id.app_item_value), f.required);

            }
            // 最後の要素はセパレータを消す
            if (i == responseDto.fields.size() - 1 && v != null && v.findViewById(R.id.view_app_item_separator) != null) {
                v.findViewById(R.id.view_app_item_separator).setVisibility(View.GONE);
            }

        }

        // 経費追加ベースの場合選択中経費情報追加
        if (responseDto.maxExpenseCount > 0) {
            LinearLayout llayoutExInAppContainer = findViewById(R.id.expenseInAppDetailContainer);
            if (responseDto.maxExpenseCount <= responseDto.expenses.size() && !apply) {

                llayoutExInAppContainer.setVisibility(View.VISIBLE);
                llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.GONE);
                // The listener is bound even though the button is hidden, so showing the button
                // later makes it work without rebinding.
                llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setOnClickListener(v -> showAddDialog());
                setListExpenseSelected(responseDto.expenses);
            } else if (responseDto.maxExpenseCount == 1 && responseDto.expenses.size() > 0) {
                llayoutExInAppContainer.setVisibility(View.VISIBLE);
                llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.GONE);
                llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setOnClickListener(v -> showAddDialog());
                setListExpenseSelected(responseDto.expenses);
            } else if (responseDto.maxExpenseCount > 0 && apply) {
                llayoutExInAppContainer.setVisibility(View.VISIBLE);
                if (responseDto.applicationStatus.equals("remand")) {
                    llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setOnClickListener(v -> showAddDialog());
                } else {
                    llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.INVISIBLE);
                }
                setListExpenseSelected(responseDto.expenses);
            } else if (responseDto.maxExpenseCount > 0) {
                llayoutExInAppContainer.setVisibility(View.VISIBLE);
                if (responseDto.applicationStatus.equals("unapplied") ||
                        responseDto.applicationStatus.equals("remand") ||
                        responseDto.applicationStatus.equals("takeback")) {
                    llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setOnClickListener(v -> showAddDialog());
                } else {
                    llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.INVISIBLE);
                }
                // Losing the "Application" action hides the button whatever the status is.
                if (!mListAvailableAction.contains("Application")) {
                    llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.INVISIBLE);
                }
                setListExpenseSelected(responseDto.expenses);
            }
        }


        // 設定済み経費
        mMaxCounter = (TextView) findViewById(R.id.expenseMaxCounter);
        mMaxCounter.setText(String.valueOf(responseDto.maxExpenseCount));
        mCounter = (TextView) findViewById(R.id.expenseCounter);
        mCounter.setText(String.valueOf(mListExpenseSelected.size()));

        // setMode makes the cells unclickable in display modes; disableAllField then disables them
        // all when apply is true.
        this.setMode(mMode);
        disableAllField();

        // When routes are present, the first route's name is shown in a row that opens the route
        // screen.
        if (responseDto.approvalRoutes == null || responseDto.approvalRoutes.size() == 0) {
        } else {
            getApprovalRoutes(responseDto, llayoutItemContainer);

        }

    }

    /**
     * Shows the count, blank for 0, and makes the count text open the add dialog as well.
     */
    private void updateAttachmentCount(TextView tvAttachmentCount, int count) {
        if (tvAttachmentCount == null) {
            return;
        }
        tvAttachmentCount.setText(count == 0 ? "" : count + "");

        tvAttachmentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddButtonClick(v);
            }
        });
    }

    /**
     * Offers camera or file selection unless the attachment limit is reached. Each choice first
     * asks for its permission.
     */
    public void onAddButtonClick(View view) {

        // 添付ファイル数が上限に達している場合は添付できない
        if (attachmentListAdapter.getItemCount() >= maxFileNum) {
            // The limit is formatted into the L00076 string; maxFileNum is whatever
            // setupMaxFileNum last set, 5 before any pick.
            String msg = String.format(getString(R.string.L00076), String.valueOf(maxFileNum));
            new AlertDialog.Builder(this).setMessage(msg)
                    .setPositiveButton(getString(R.string.DIALOG_OK), null)
                    .show();
            return;
        }

        // カメラ、ファイル選択ダイアログ
        String[] items = new String[]{
                getString(R.string.L000291),
                getString(R.string.L00030)
        };

        new AlertDialog.Builder(this)
                .setItems(items, (dialog, which) -> {
                    // Index 0 is the camera and 1 the file picker. When checkAndRequestPermissions
                    // returns false nothing starts here; onRequestPermissionsResult starts the
                    // picker once the permission is granted.
                    if (which != 0) {
                        if (which == 1 && super.checkAndRequestPermissions(GlobalConstants.REQ_CODE_PERMISSIONS_FOR_READ_MEDIA)) {
                            startFileSelector();
                        }
                    } else if (super.checkAndRequestPermissions(GlobalConstants.REQ_CODE_PERMISSIONS_FOR_CAMERA)) {
                        startCameraSelector();
                    }
                })
                .setNegativeButton(R.string.DIALOG_cancel, null)
                .show();
    }

    private void startCameraSelector() {
        picCameraUri = startCamera(REQ_CODE_CAMERA);
    }

    /**
     * Creates an empty MediaStore image entry titled with the current millisecond time and asks a
     * camera app to write into it. The entry URI is returned, or null when the device has no
     * camera or no app handles the capture; the alert explains which.
     */
    private Uri startCamera(int requestCode) {

        Uri result = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            AlertUtil.showAlert(this, getString(R.string.E118));
            return result;
        }

        if (intent.resolveActivity(getPackageManager()) != null) {

            String title = System.currentTimeMillis() + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            result = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // EXTRA_OUTPUT makes the camera write the full image into the entry, so the result
            // intent does not have to carry it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, result);
            startActivityForResult(intent, requestCode);
        } else {
            AlertUtil.showAlert(this, getString(R.string.E119));
        }
        return result;
    }

    /**
     * For each body item with reserve id 1007, 1008 or 1009, finds the last field with the same
     * reserve id, builds its cell with a fixed label and adds it to the item container. Items
     * without a matching field or cell are skipped.
     */
    private void addViewInBodyParam(GetApplicationResponseDto responseDto, LinearLayout llayoutFixedItemContainer, LinearLayout llayoutItemContainer) {
        // 申請日、件名、期限の項目を追加する
        for (int i = 0; i < responseDto.body.size(); i++) {
            GetApplicationResponseDto.ApplicationBodyItem item = responseDto.body.get(i);
            if (item.reserveId != 1007
                    && item.reserveId != 1008
                    && item.reserveId != 1009)
                continue;

            int tmp = -1;
            // The loop keeps overwriting tmp, so the last matching field wins.
            for (int j = 0; j < responseDto.fields.size(); j++) {
                if (item.reserveId == responseDto.fields.get(j).reserveId) {
                    tmp = j;
                }
            }

            if (tmp == -1) continue;

            GetApplicationResponseDto.FormField f = responseDto.fields.get(tmp);
            if (f == null) continue;
            View v = getCellViewInBody(f, llayoutFixedItemContainer, llayoutItemContainer);

            if (v == null) continue;
            TextView tvLabel = v.findViewById(R.id.app_item_label);

            String labelString = "";
            if (item.reserveId == 1007) {
                labelString = "申請日";
            }
            if (item.reserveId == 1008) {
                labelString = "件名";
            }
            if (item.reserveId == 1009) {
                labelString = "期限";
            }

            tvLabel.setText(Html.fromHtml(labelString + "<font color=\"red\"></font>"));


            TextView tvValue = v.findViewById(R.id.app_item_value);
            setTextNoListener(tvValue, item.value);

            llayoutItemContainer.addView(v);
            // The end icon of these cells is always handled as required.
            updateEndIcon(tvValue, true);

        }
    }

    /**
     * Offers three ways to add expenses. The first two ask for confirmation, then temporarily save
     * the form and act on addExpenseType once the save succeeds; the third only closes the dialog.
     */
    private void showAddDialog() {
        // Rebuilt each time the dialog opens and sent to the selection screen as
        // "listIDExpenseSelected".
        listIDExpenseSelected = new ArrayList<>();
        if (mListExpenseSelected.size() > 0) {
            for (int i = 0; i < mListExpenseSelected.size(); i++) {
                listIDExpenseSelected.add(mListExpenseSelected.get(i).id);
            }
        }
        String[] items = new String[]{
                getString(R.string.L20521),
                getString(R.string.L20522),
                getString(R.string.L20523)
        };
        new AlertDialog.Builder(ApplicationAddActivity.this)
                .setItems(items, (dialog, which) -> {
                    // Stored before the confirmation, so the choice is still known when the save
                    // reply arrives.
                    addExpenseType = which;
                    switch (which) {
                        case 0:
                            AlertUtil.showAlert(ApplicationAddActivity.this, getString(R.string.L0022), getString(R.string.L0055), ((dialog1, which1) -> {
                                // isSaveTemp routes the save reply to the add flow, and beforeCalc
                                // copies the typed amounts into mDetailDto first.
                                isSaveTemp = true;
                                beforeCalc(mDetailDto);
                                callAPISave();
                                dialog1.dismiss();
                            }), ((dialog1, which1) -> {
                            }));
                            dialog.dismiss();
                            break;
                        case 1:
                            AlertUtil.showAlert(ApplicationAddActivity.this, getString(R.string.L0022), getString(R.string.L00068), ((dialog1, which1) -> {
                                isSaveTemp = true;
                                beforeCalc(mDetailDto);
                                callAPISave();
                                dialog1.dismiss();
                            }), ((dialog1, which1) -> {
                            }));
                            dialog.dismiss();

                            break;
                        case 2:
                        default:
                            dialog.dismiss();
                            break;
                    }

                })
                .show();
    }

    /**
     * Opens ExpenseAddActivity for a new expense with REQ_CODE_EXPENSE_ADD. The extras in _param
     * are applied last and override the values set here.
     */
    public void gotoExpenseAddByDialog(Enums.ExpenseMode mode, int expenseId, String expenseType, Bundle _param, String from, Serializable selfData, int managementFormId) {
        Bundle param = new Bundle();
        param.putInt("mode", mode.getValue());
        param.putInt("expenseId", expenseId);
        param.putString("expenseType", expenseType);
        param.putSerializable("selfData", selfData);
        param.putString("from", from);
        param.putInt("managementFormId", managementFormId);

        // The current count and the limit go along with the new-expense request.
        param.putInt("currentExpenseCount", mListExpenseSelected.size());
        param.putInt("maxExpenseCount", maxExpenseCount);

        param.putString("proxyUserCode", ProxyUserCode);
        param.putBoolean("exAddFlag", true);
        param.putBoolean("forceSave", false);

        if (_param != null) {
            param.putAll(_param);
        }

        LogUtil.log().i("経費作成詳細画面への遷移、モード：%s ；" +
                " 経費ID：%s； 経費種類：%s； 遷移元：%s", mode.toString(), expenseId, expenseType, from);
        Intent intent = new Intent(ApplicationAddActivity.this, ExpenseAddActivity.class);
        intent.putExtras(param);
        startActivityForResult(intent, REQ_CODE_EXPENSE_ADD);
    }

    private String validateFormAmount(String s) {
        return "¥" + s;
    }

    /**
     * Gson target for a field's options JSON. Keys missing from the JSON keep these initial
     * values, for example fileNum 1 and rows 4.
     */
    static class FieldOptions {
        String defaultValue = ""; // string
        /**
         * Attachment limit; setupMaxFileNum takes it when the options parse.
         */
        int fileNum = 1; // int
        String[] choices; // array
        int rows = 4; // int
        boolean addComma;// boolean
        boolean addPrefix;// boolean
        /**
         * lengthType 1 checks fixedLength and 2 checks startLength and endLength, where 0 on
         * either side means no bound.
         */
        int lengthType = 0;// int
        int fixedLength = 0;// int
        int startLength = 0;// int
        int endLength = 0;// int
        /**
         * Range bounds are strings and are read as numbers, dates, date-times or times depending
         * on the validator.
         */
        String startRange = "";// char/int/date/time
        String endRange = "";// char/int/date/time
        HojyoOptions targetKamoku;
        int taxType = 0;
        /**
         * Formula tree. "field" nodes name the fields it reads; "func" nodes hold further nodes in
         * subNodes.
         */
        FourmulaOptions fourArithmetic;// calculation

        static class FourmulaOptions {
        	boolean addedFormulaExists = false;
        	Formula[] formula;
            int resultOperation = 0;
            int decimalPointPlace = 0;
            int decimalPointOperation = 0;

            /**
             * A node of the formula tree; for "field" nodes fieldId and reserveId name the input
             * field.
             */
            static class Formula {
                String nodeType = "";// string
                String value = "";// string
                String fieldId = "";// string
                String reserveId = "";// string
                String operation = "";// string
                Formula[] subNodes;
            }
        }

        static class HojyoOptions {
            int id;// int
            String name;// string
        }

    }

    /**
     * Adjustments made after a cell's value is set: 2022 shows "0" when empty, 2017 and 2002 get
     * hints, 2009 is disabled, and read-only fields get the list title colour on their label.
     */
    private void fixedValue(GetApplicationResponseDto.FormField f, View v) {

        if (f.reserveId == 2022) {
            TextView tvheading = v.findViewById(R.id.app_item_value);
            if (TextUtils.isEmpty(tvheading.getText())) {
                setTextNoListener((TextView) v.findViewById(R.id.app_item_value), "0");
            }
        }

        if (f.reserveId == 2017) {
            TextView tvhint = v.findViewById(R.id.app_item_value);
            tvhint.setHint(R.string.hint_add_expense);
        }

        if (f.reserveId == 2002) {
            TextView tvSubject = v.findViewById(R.id.app_item_value);
            tvSubject.setHint(R.string.string_hint);
        }

        if (f.reserveId == 2009) {
            TextView tvPlaceMetting = v.findViewById(R.id.app_item_value);
            tvPlaceMetting.setEnabled(false);
        }

        if (f.readOnly) {
            int colorNameReadOnly = ContextCompat.getColor(this, R.color.color_list_title);
            TextView tvLabel = v.findViewById(R.id.app_item_label);
            tvLabel.setTextColor(colorNameReadOnly);
        }
    }

    /**
     * Marks the matching kind 23 entry as edited only when the user types while the field has
     * focus; programmatic text changes on an unfocused field are not recorded. A KindView without
     * nameAndAmount gets an empty one.
     */
    private class AllowanceTextWatcher implements TextWatcher {

        private EditText editText;
        private int reserveId;
        private int itemId;

        /**
         * Constructor
         */
        public AllowanceTextWatcher(EditText editText, int reserveId, int itemId) {
            this.editText = editText;
            this.reserveId = reserveId;
            this.itemId = itemId;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // フォーカス中の入力のみ編集済みとして記録する
            if (editText != null && editText.hasFocus()) {
                // The KindView is looked up on every change, so the flag lands on whichever pair
                // the cell holds at that moment.
                KindView kindView = getKindView(23, reserveId, itemId);
                if (kindView != null) {
                    if (kindView.nameAndAmount == null) {
                        kindView.nameAndAmount = new GetApplicationResponseDto.NameAndAmount();
                    }
                    kindView.nameAndAmount.edited = true;
                }
            }
        }
    }



    /**
     * Refreshes the required or check end icon after each change of a date, date-time or time
     * text. It does not copy the text into the body; the pickers do that themselves.
     */
    private class TextFieldChanged implements TextWatcher {
        private TextView editText;
        private boolean required;
        private FormField field;
        /**
         * The tag is read at construction, so it must already be set when the watcher is created.
         */
        public TextFieldChanged(TextView editText, boolean required) {
            this.editText = editText;
            this.required = required;
            this.field = (FormField) editText.getTag();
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
     * Inflates the cell for a field by kind (and, for kind 0, by reserve id), wires its listeners
     * and selectors, and keeps special cells in fields. Every call records the result in
     * kindViewMap. Unknown kinds give a null view, which callers skip but which is still recorded.
     */
    private View getCellView(FormField field, LinearLayout elementLayout, LinearLayout itemLayout) {
        View view = null;
        FieldOptions options = null;
        Gson gson = new Gson();
        // Options that fail to parse leave options null, and the cell then uses its built-in hint
        // and has no choices.
        if (!TextUtils.isEmpty(field.options)) {
            try {
                options = gson.fromJson(field.options, FieldOptions.class);
            } catch (Exception e) {
                // do nothing
            }
        }
        // Fields are editable only while the "Application" action is available
        boolean enable = mListAvailableAction == null || mListAvailableAction.contains("Application");
        switch (field.kind) {
            // -2 separators and -1 common cells are built for the fixed container; -1 values are
            // always disabled.
            case -2:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.separator_header_regisdetail, elementLayout,false);
                break;
            case -1:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_cmn, elementLayout,false);
                View viewById = view.findViewById(R.id.app_item_value);
                viewById.setEnabled(false);
                break;
            case 0: // Layout depends on the reserve ID
                if (field.reserveId == 2010) {
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    EditText totalAmountText = (EditText) view.findViewById(R.id.app_item_value);
                    totalAmountText.setTag(field);
                    totalAmountText.setEnabled(enable);
                    // The watcher formats the number with grouping and writes the text into the
                    // body item through setValueToField.
                    addTextChangedListener(totalAmountText, new NumberTextWatcher(totalAmountText, field.required));
                    edtTotalAmount = totalAmountText;
                    updateEndIcon(totalAmountText, field.required);
                } else if (field.reserveId == 2013) {
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    ((TextView) view.findViewById(R.id.app_item_value)).setHint(R.string.position_application);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    ArrayList deptNames = new ArrayList<>();
                    ArrayList deptIds = new ArrayList<>();
                    for (GetUserInfoResponseDto.Department department : UserInfoUtil.getUserInfo().departments) {
                        deptNames.add(department.name);
                    }
                    deptNames.add("部門2");
                    deptNames.add("部門3");
                    deptIds.add(Integer.valueOf(1001));
                    deptIds.add(Integer.valueOf(1002));
                    deptIds.add(Integer.valueOf(1003));
                    view.setEnabled(enable);
                    updateEndIcon(view.findViewById(R.id.app_item_value), field.required);
                } else if (field.reserveId == 2014) {
                    final View allowanceView = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    ((TextView) allowanceView.findViewById(R.id.app_item_value)).setHint(R.string.text_hint_select);
                    ((TextView) allowanceView.findViewById(R.id.app_item_value)).setTag(field);
                    // The allowance screen is given the user's department names plus two fixed
                    // entries, with keys 1001, 1002 and 1003.
                    ArrayList deptNames = new ArrayList<>();
                    ArrayList deptIds = new ArrayList<>();
                    for (GetUserInfoResponseDto.Department department : UserInfoUtil.getUserInfo().departments) {
                        deptNames.add(department.name);
                    }
                    deptNames.add("部門2");
                    deptNames.add("部門3");
                    deptIds.add(Integer.valueOf(1001));
                    deptIds.add(Integer.valueOf(1002));
                    deptIds.add(Integer.valueOf(1003));
                    // Tapping opens AllowanceActivity; its result writes the chosen key into the
                    // field's body.
                    allowanceView.setOnClickListener((v) -> {
                        gotoAllowanceActivity(field.name, allowanceView, -1, deptNames, deptIds);
                    });
                    allowanceView.setEnabled(enable);
                    editAllowance = (EditText) allowanceView.findViewById(R.id.app_item_value);
                    addTextChangedListener(editAllowance, new NumberTextWatcher(editAllowance, field.required));
                    updateEndIcon(editAllowance, field.required);
                    view = allowanceView;
                } else if (field.reserveId == 2021) {
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    EditText payAmountText = (EditText) view.findViewById(R.id.app_item_value);
                    payAmountText.setHint("");
                    payAmountText.setTag(field);
                    addTextChangedListener(payAmountText, new NumberTextWatcher(payAmountText, field.required));
                    // 2021 is editable only once a create reply has rendered the form, and then
                    // only while "Application" is available.
                    if (!checkCreateField) {
                        payAmountText.setEnabled(false);
                    } else {
                        payAmountText.setEnabled(enable);
                    }
                    updateEndIcon(payAmountText, field.required);
                } else if (field.reserveId == 2022) {
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    // 2022 has no watcher; responses and fixedValue write it.
                    edtAfterTemporayPayment = (EditText) view.findViewById(R.id.app_item_value);
                    edtAfterTemporayPayment.setTag(field);
                    edtAfterTemporayPayment.setEnabled(enable);
                    updateEndIcon(edtAfterTemporayPayment, field.required);
                } else if (field.reserveId == 2023) {
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    EditText totalAmount2023Text = (EditText) view.findViewById(R.id.app_item_value);
                    totalAmount2023Text.setTag(field);
                    edtTotalAmount2023 = totalAmount2023Text;
                    totalAmount2023Text.setEnabled(enable);
                    addTextChangedListener(totalAmount2023Text, new NumberTextWatcher(totalAmount2023Text, field.required));
                    updateEndIcon(totalAmount2023Text, field.required);
                } else if (field.reserveId == 2020) {
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    edtPaidAmount = (EditText) view.findViewById(R.id.app_item_value);
                    edtPaidAmount.setTag(field);
                    // 2020 is always disabled and is filled by responses and expense totals.
                    edtPaidAmount.setEnabled(false);
                    addTextChangedListener(edtPaidAmount, new NumberTextWatcher(edtPaidAmount, field.required));
                    updateEndIcon(edtPaidAmount, field.required);
                } else if (field.reserveId == 2046) {
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    tvTeateGoukei = (EditText) view.findViewById(R.id.app_item_value);
                    tvTeateGoukei.setTag(field);
                    tvTeateGoukei.setEnabled(false);
                    addTextChangedListener(tvTeateGoukei, new NumberTextWatcher(tvTeateGoukei, field.required));
                    updateEndIcon(tvTeateGoukei, field.required);
                } else {
                    // Any other kind 0 reserve id becomes a date cell that opens the date picker
                    // on tap.
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_date, itemLayout,false);
                    final TextView defaultDateView = view.findViewById(R.id.app_item_value);
                    defaultDateView.setEnabled(enable);
                    defaultDateView.setTag(field);
                    view.setOnClickListener((v)-> {
                        // Show date picker
                        showDatePicker(this, defaultDateView);
                    });
                    // Bind onFocusLost event
                    initLostFocus(view.findViewById(R.id.app_item_value), field.required);
                    updateEndIcon(defaultDateView, field.required);
                }
                break;
            case 1: // Text field
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item, itemLayout,false);
                // initEditText removes a shown validation message as soon as the text changes.
                initEditText(view.findViewById(R.id.app_item_value), field.required);
                EditText editText = (EditText) view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    editText.setHint(R.string.string_hint);
                } else {
                    editText.setHint(field.guide);
                }
                editText.setTag(field);
                // The payer-name field is kept so that expense selection can fill it.
                if (field.reserveId == 2002) {
                    edtNameUserPaid = editText;
                }
                editText.setEnabled(enable);
                updateEndIcon(editText, field.required);
                break;
            // Numeric cell: NumberFieldTextWatcher keeps the number text, and amount reserve ids
            // also bind the matching total view so that responses and selections can write it.
            case 2:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_amount, itemLayout,false);
                EditText amountTextView = (EditText) view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    amountTextView.setHint(R.string.hintmoney);
                } else {
                    amountTextView.setHint(field.guide);
                }
                amountTextView.setTag(field);
                amountTextView.setEnabled(true);
                addTextChangedListener(amountTextView, new NumberFieldTextWatcher(amountTextView, field.required));

                if(field.reserveId == 2010) {
                    edtTotalAmount = amountTextView;
                }

                if (field.reserveId == 2024) {
                    edtTotalAmountTax10 = amountTextView;
                }
                if (field.reserveId == 2025) {
                    edtTotalAmountRelief8 = amountTextView;
                }
                if (field.reserveId == 2026){
                    edtTotalAmountNonTaxable = amountTextView;
                }
                if (field.reserveId == 2027) {
                    edtTotalAmountUnTaxable = amountTextView;
                }
                if (field.reserveId == 2028){
                    edtTotalAmountTax8 = amountTextView;
                }if (field.reserveId == 2038){
                    edtCashlessRebate = amountTextView;
                }
                amountTextView.setEnabled(enable);
                updateEndIcon(amountTextView, field.required);
                break;
            // Memo cell. While it has focus, the touch listener stops the parent from intercepting
            // touches; a scroll action gives interception back.
            case 3:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_memo, itemLayout,false);
                initEditText(view.findViewById(R.id.app_item_value), field.required);
                EditTextMemoCustomView editTextMemo = (EditTextMemoCustomView) view.findViewById(R.id.app_item_value);
                editTextMemo.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (editTextMemo.hasFocus()) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            switch (event.getAction() & MotionEvent.ACTION_MASK){
                                case MotionEvent.ACTION_SCROLL:
                                    v.performClick();
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    return true;
                            }
                        }
                        return false;
                    }
                });
                if(TextUtils.isEmpty(field.guide)) {
                    editTextMemo.setHint(R.string.string_hint);
                } else {
                    editTextMemo.setHint(field.guide);
                }
                editTextMemo.setTag(field);
                // Instead of being disabled, a non-editable memo loses its key listener, which
                // stops typing.
                if (!enable) {
                    editTextMemo.setKeyListener(null);
                    }

                updateEndIcon(editTextMemo, field.required);
                break;
            // Radio cell: tapping opens RadioSelectActivity with the choices and the current body
            // value. The "app_item_gt" view is hidden when the cell is not editable.
            case 4:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_select, itemLayout,false);
                TextView tvRadio = view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    tvRadio.setHint(R.string.text_hint_select);
                } else {
                    tvRadio.setHint(field.guide);
                }
                final View rootView2 = view;
                final String[] choices2 = options != null ? options.choices : null;
                // field.bodyItem is read on tap, so the renderer must have bound it through
                // findValueByIndex or getItemValueByIndex first.
                view.setOnClickListener((v) -> {
                    gotoRadioSelectActivity(field.name, rootView2, choices2, field.bodyItem.value);
                });
                view.setEnabled(enable);
                if (!enable) {
                    View gtRadio = view.findViewById(R.id.app_item_gt);
                    if (gtRadio != null) {
                        gtRadio.setVisibility(View.GONE);
                    }
                }
                updateEndIcon(tvRadio, field.required);
                break;
            // Checkbox cell: a click writes "true" or "false" into the body of the field held in
            // the cell's tag and does nothing while the tag is unset.
            case 5:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_checkbox, itemLayout,false);
                final View rootView3 = view;
                CheckBox checkBox = view.findViewById(R.id.app_item_checkbox);
                checkBox.setOnClickListener((v)-> {
                    if(rootView3.getTag() != null && rootView3.getTag() instanceof FormField) {
                        FormField field1 = (FormField) rootView3.getTag();
                        field1.bodyItem.value = String.valueOf(checkBox.isChecked());
                    }
                });
                checkBox.setEnabled(enable);

                updateEndIcon(checkBox, field.required);
                break;
            // Pull-down cell: tapping opens PullDownSelectActivity with the option choices; the
            // result text becomes the body value.
            case 6:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_select, itemLayout,false);
                TextView tvDrop = view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    tvDrop.setHint(R.string.text_hint_select);
                } else {
                    tvDrop.setHint(field.guide);
                }
                final View rootView5 = view;
                final String[] choices5 = options != null ? options.choices : null;
                view.setOnClickListener((v) -> {
                    gotoPullDownSelectActivity(field.name, rootView5, choices5);
                });
                view.setEnabled(enable);
                if (!enable) {
                    View gtDrop = view.findViewById(R.id.app_item_gt);
                    if (gtDrop != null) {
                        gtDrop.setVisibility(View.GONE);
                    }
                }
                updateEndIcon(tvDrop, field.required);
                break;
            case 7: // date picker
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_date, itemLayout,false);
                final TextView dateView = view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    dateView.setHint("YYYY/MM/DD");
                } else {
                    dateView.setHint(field.guide);
                }

                dateView.setTag(field);
                view.setOnClickListener((v)-> {
                    // Show date picker
                    showDatePicker(this, dateView);
                });

                // Bind onFocusLost event
                initLostFocus(view.findViewById(R.id.app_item_value), field.required);
                // The term and submission date cells are kept for term filling and for the start
                // and end comparison.
                if (field.reserveId == 2015) {
                    mTvTermBegins = dateView;
                    fieldTermBegins = field;
                } else if (field.reserveId == 2016) {
                    mTvTermEnds = dateView;
                    fieldTermEnds = field;
                } else if (field.reserveId == 2001) {
                    mTvDateSubmit = dateView;
                    fieldDateSubmit = field;
                }

                // Bind onTextChanged event
                addTextChangedListener(dateView, new TextFieldChanged(dateView, field.required));
                view.setEnabled(enable);
                updateEndIcon(dateView, field.required);
                break;
            // Attachment cell built over fileNames. Taps open the file; long taps ask to delete
            // only when the cell is editable. The adapter is told "apply" or "applied" by
            // editability.
            case 8:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_attachment, itemLayout,false);
                final boolean isApply = enable;
                View viewById1 = view.findViewById(R.id.list_attachment_files);
                HorizontalListView listAttachmentFiles = (HorizontalListView) viewById1;
                attachmentListAdapter = new AttachmentListAdapter (
                        getApplicationContext(),
                        R.layout.list_item_attachment,
                        fileNames,
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAttachmentFileClick(v, isApply);
                    }
                },
                    enable? new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        YesNoDialogFragment dialogFragment = new YesNoDialogFragment();
                        dialogFragment.init(
                                getString(R.string.title_delete_attachment_detail),
                                getString(R.string.message_delete_attachment_detail),
                                (dialog, which) -> {
                                    // The adapter keeps each item's position under the imageView
                                    // tag id.
                                    Integer index = (Integer)v.getTag(R.id.imageView);
                                    attachmentListAdapter.removeItem(index);
                                },
                                (dialog, which) -> {
                                }
                        );
                        dialogFragment.show(getFragmentManager(), "yesnodialog");
                        return true;
                    }
                }: null, enable ? "apply" : "applied");
                if (!enable) {
                    View gtAttachment = view.findViewById(R.id.app_item_gt);
                    if (gtAttachment!=null) {
                        gtAttachment.setVisibility(View.GONE);
                    }
                }
                listAttachmentFiles.setAdapter(attachmentListAdapter);
                attachmentFileView = view;
                TextView attachmentHint = view.findViewById(R.id.app_item_attachment);
                attachmentHint.setHint(R.string.attachment_hint);
                if (enable) {
                    attachmentHint.setOnClickListener((v) -> {
                        onAddButtonClick(v);
                    });
                }
                attachmentTextView = view.findViewById(R.id.app_item_value);
                updateEndIcon(attachmentTextView, field.required);
                // The placeholder is replaced right away by updateAttachmentCount.
                attachmentTextView.setText("-1");
                updateAttachmentCount(attachmentTextView, getAttachmentCount());
                break;
            case 9:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_line, itemLayout,false);
                break;
            case 10:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_label_only_custom, itemLayout,false);
                break;
            // Kamoku cell: tapping opens KamokuSelectActivity, whose result becomes code/name JSON
            // in the body.
            case 11:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_select, itemLayout,false);
                TextView tvKamoku = view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    tvKamoku.setHint(R.string.text_hint_select);
                } else {
                    tvKamoku.setHint(field.guide);
                }
                final View rootView8 = view;
                view.setOnClickListener((v) -> {
                    gotoKamokuSelectActivity(field.name, rootView8);
                });
                view.setEnabled(enable);
                if (!enable) {
                    View gtKamoku = view.findViewById(R.id.app_item_gt);
                    if (gtKamoku != null) {
                        gtKamoku.setVisibility(View.GONE);
                    }
                }
                updateEndIcon(tvKamoku, field.required);
                break;
            case 12: // Master select
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_select, itemLayout,false);
                // This cell is tagged here already; the renderers tag every other cell after
                // filling it.
                view.setTag(field);
                TextView tvMaster = view.findViewById(R.id.app_item_value);
                // Focus is requested on tap before the search screen opens, so a focused calc cell
                // elsewhere loses focus and sends its calc.
                tvMaster.setFocusableInTouchMode(true);
                if(TextUtils.isEmpty(field.guide)) {
                    tvMaster.setHint(R.string.hint_master_id);
                } else {
                    tvMaster.setHint(field.guide);
                }
                final View rootView1 = view;
                view.setOnClickListener((v) -> {
                    tvMaster.requestFocus();
                    // masterId selects the master that is searched; masterBaseDate is added when
                    // the form names a base date body.
                    gotoCodeSearchActivity(field.name ,rootView1, field.masterId);
                });
                view.setEnabled(enable);
                if (!enable) {
                    View gtMaster = view.findViewById(R.id.app_item_gt);
                    if (gtMaster != null) {
                        gtMaster.setVisibility(View.GONE);
                    }
                }
                updateEndIcon(tvMaster, field.required);
                break;
            case 13:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_label_only_custom, itemLayout,false);
                break;
            // Yen cell with grouping commas and no yen mark. Amount reserve ids bind the total
            // views, including 2020 and 2021.
            case 14:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_yen, itemLayout,false);
                View viewById2 = view.findViewById(R.id.app_item_value);
                YenEditText editTextYen = (YenEditText) viewById2;
                if(TextUtils.isEmpty(field.guide)) {
                    editTextYen.setHint(R.string.hintmoney);
                } else {
                    editTextYen.setHint(field.guide);
                }
                editTextYen.setTag(field);
                editTextYen.setEnabled(true);
                editTextYen.setComma(true);
                editTextYen.setYenMark(false);
                if (field.reserveId == 2010) {
                    edtTotalAmount = editTextYen;
                }
                if (field.reserveId == 2024) {
                    edtTotalAmountTax10 = editTextYen;
                }
                if (field.reserveId == 2025) {
                    edtTotalAmountRelief8 = editTextYen;
                }
                if (field.reserveId == 2026) {
                    edtTotalAmountNonTaxable = editTextYen;
                }
                if (field.reserveId == 2027) {
                    edtTotalAmountUnTaxable = editTextYen;
                }
                if (field.reserveId == 2028) {
                    edtTotalAmountTax8 = editTextYen;
                }
                if (field.reserveId == 2038) {
                    edtCashlessRebate = editTextYen;
                }
                if (field.reserveId == 2020) {
                    edtPaidAmount = editTextYen;
                }
                if (field.reserveId == 2021) {
                    edtExpectedAmount = editTextYen;
                }
                editTextYen.setEnabled(enable);
                updateEndIcon(editTextYen, field.required);
                break;
            case 15:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_select, itemLayout,false);
                ((TextView) view.findViewById(R.id.app_item_value)).setHint(R.string.text_hint_select);
                TextView tvHojyoKamoku = view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    tvHojyoKamoku.setHint(R.string.text_hint_select);
                } else {
                    tvHojyoKamoku.setHint(field.guide);
                }
                final View rootView6 = view;
                // masterId is passed on as the kamoku id, as a string.
                view.setOnClickListener((v) -> {
                    gotoHojyoKamokuSelectActivity(field.name, rootView6, field.masterId);
                });
                view.setEnabled(enable);
                if (!enable) {
                    View gtHojyoKamoku = view.findViewById(R.id.app_item_gt);
                    if (gtHojyoKamoku != null) {
                        gtHojyoKamoku.setVisibility(View.GONE);
                    }
                }
                updateEndIcon(tvHojyoKamoku, field.required);
                break;
            case 16:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_select, itemLayout,false);
                ((TextView) view.findViewById(R.id.app_item_value)).setHint(R.string.text_hint_select);
                TextView tvUser = view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    tvUser.setHint(R.string.text_hint_select);
                } else {
                    tvUser.setHint(field.guide);
                }
                final View rootView7 = view;
                // Employee cell: the result becomes code/name JSON in the body.
                view.setOnClickListener((v) -> {
                    gotoEmployeeSelectActivity(field.name, rootView7);
                });
                view.setEnabled(enable);
                if (!enable) {
                    View gtUser = view.findViewById(R.id.app_item_gt);
                    if (gtUser != null) {
                        gtUser.setVisibility(View.GONE);
                    }
                }
                updateEndIcon(tvUser, field.required);
                break;
            // Calc amount cell: losing focus sends a calc with the current form; gaining focus
            // hides the request footer and arms the touch cleanup.
            case 17:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_amount, itemLayout,false);
                EditText calcAmountText = (EditText) view.findViewById(R.id.app_item_value);
                if(!TextUtils.isEmpty(field.guide)) {
                    calcAmountText.setHint(field.guide);
                }
                calcAmountText.setTag(field);
                calcAmountText.setEnabled(true);
                addTextChangedListener(calcAmountText, new NumberTextWatcher(calcAmountText, field.required));
                calcAmountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        dispatchTouchEvent = true;
                        if (!hasFocus) {
                            changeTextField = true;
                            firstDetailOpen = false;
                            callAPICalc(mDetailDto);
                        } else {
                            findViewById(R.id.request_footer_group_request).setVisibility(View.GONE);
                        }
                    }
                });
                calcAmountText.setEnabled(enable);
                updateEndIcon(calcAmountText, field.required);
                break;
            case 18: // date time picker
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_date, itemLayout,false);
                int reserveId = field.reserveId;
                // 2044 and 2045 are kept for response refreshes. Every date-time cell opens the
                // date picker first, which continues to the time picker.
                if(reserveId == 2044) {
                    tvDateTimeZi = view.findViewById(R.id.app_item_value);
                    // Bind onTextChanged event
                    addTextChangedListener(tvDateTimeZi, new TextFieldChanged(tvDateTimeZi, field.required));
                    if(TextUtils.isEmpty(field.guide)) {
                        tvDateTimeZi.setHint("YYYY/MM/DD HH:MM");
                    } else {
                        tvDateTimeZi.setHint(field.guide);
                    }
                    tvDateTimeZi.setTag(field);
                    view.setOnClickListener((v)-> {
                        // Show date picker
                        showDatePicker(this, tvDateTimeZi);
                    });
                    // Bind onFocusLost event
                    initLostFocus(view.findViewById(R.id.app_item_value), field.required);
                    view.setEnabled(enable);
                    updateEndIcon(tvDateTimeZi, field.required);
                } else if(reserveId == 2045) {
                    tvDateTimeItaru = view.findViewById(R.id.app_item_value);
                    // Bind onTextChanged event
                    addTextChangedListener(tvDateTimeItaru, new TextFieldChanged(tvDateTimeItaru, field.required));
                    if(TextUtils.isEmpty(field.guide)) {
                        tvDateTimeItaru.setHint("YYYY/MM/DD HH:MM");
                    } else {
                        tvDateTimeItaru.setHint(field.guide);
                    }
                    tvDateTimeItaru.setTag(field);
                    view.setOnClickListener((v)-> {
                        // Show date picker
                        showDatePicker(this, tvDateTimeItaru);
                    });
                    // Bind onFocusLost event
                    initLostFocus(view.findViewById(R.id.app_item_value), field.required);
                    view.setEnabled(enable);
                    updateEndIcon(tvDateTimeItaru, field.required);
                } else {
                    TextView dateTimeView = view.findViewById(R.id.app_item_value);
                    // Bind onTextChanged event
                    addTextChangedListener(dateTimeView, new TextFieldChanged(dateTimeView, field.required));
                    if(TextUtils.isEmpty(field.guide)) {
                        dateTimeView.setHint("YYYY/MM/DD HH:MM");
                    } else {
                        dateTimeView.setHint(field.guide);
                    }
                    dateTimeView.setTag(field);
                    view.setOnClickListener((v)-> {
                        // Show date picker
                        showDatePicker(this, dateTimeView);
                    });
                    // Bind onFocusLost event
                    initLostFocus(view.findViewById(R.id.app_item_value), field.required);
                    view.setEnabled(enable);
                    updateEndIcon(dateTimeView, field.required);
                }
                break;
            case 19: // time picker
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_time, itemLayout,false);
                // Time cell: tapping opens the time picker, which writes the body itself.
                TextView timeView = view.findViewById(R.id.app_item_value);
                // Bind onTextChanged event
                addTextChangedListener(timeView, new TextFieldChanged(timeView, field.required));
                if(TextUtils.isEmpty(field.guide)) {
                    timeView.setHint("hh:mm");
                } else {
                    timeView.setHint(field.guide);
                }
                timeView.setTag(field);
                view.setOnClickListener((v)-> {
                    // Show time picker
                    showTimePicker(this, timeView);
                });
                view.setEnabled(enable);
                updateEndIcon(timeView, field.required);
                break;
            case 20: // Calculated by formula
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item, itemLayout,false);
                EditText autoCalc = (EditText) view.findViewById(R.id.app_item_value);
                if(!TextUtils.isEmpty(field.guide)) {
                    autoCalc.setHint(field.guide);
                }
                autoCalc.setTag(field);
                // Formula results are never typed; responses write them.
                autoCalc.setEnabled(false);

                // options.fourArithmetic.formula is read directly, so a kind 20 field needs parsed
                // options with a formula array.
                FieldOptions.FourmulaOptions.Formula[] fourmulas = options.fourArithmetic.formula;

                // The reserve ids read by the formulas of 2039 and 2040 are collected; "func"
                // nodes contribute their direct "field" children.
                if (field.reserveId == 2039 || field.reserveId == 2040) {
                    for (int i = 0; i < fourmulas.length; i ++) {
                        if (fourmulas[i].nodeType.equals("field")) {
                            reserveFormula.add(fourmulas[i].reserveId);
                        } else if (fourmulas[i].nodeType.equals("func")) {
                            FieldOptions.FourmulaOptions.Formula[] subNode = fourmulas[i].subNodes;
                            for (int j = 0; j < subNode.length; j ++) {
                                if (subNode[j].nodeType.equals("field")) {
                                    reserveFormula.add(subNode[j].reserveId);
                                }
                            }
                        }
                    }
                }

                // 2043 gets number formatting; every other formula field contributes its input
                // field ids to fieldFormula.
                if (field.reserveId == 2043) {
                    addTextChangedListener(autoCalc, new NumberTextWatcher(autoCalc, field.required));
                } else {
                    for (int i = 0; i < fourmulas.length; i ++) {
                        if (fourmulas[i].nodeType.equals("field")) {
                            fieldFormula.add(fourmulas[i].fieldId);
                        } else if (fourmulas[i].nodeType.equals("func")) {
                            FieldOptions.FourmulaOptions.Formula[] subNode = fourmulas[i].subNodes;
                            for (int j = 0; j < subNode.length; j ++) {
                                if (subNode[j].nodeType.equals("field")) {
                                    fieldFormula.add(subNode[j].fieldId);
                                }
                            }
                        }
                    }
                }
                FormulaFlg = true;
                updateEndIcon(autoCalc, field.required);
                break;
            // Yen cell whose yen mark, commas and initial text come from the options; nothing is
            // applied when options are empty.
            case 21:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_yen, itemLayout,false);
                YenEditText editTextCaculateYen = (YenEditText) view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    editTextCaculateYen.setHint(R.string.hintmoney);
                } else {
                    editTextCaculateYen.setHint(field.guide);
                }
                editTextCaculateYen.setTag(field);
                editTextCaculateYen.setEnabled(true);
                if (!TextUtils.isEmpty(field.options)) {
                    editTextCaculateYen.setYenMark(options.addPrefix);
                    editTextCaculateYen.setComma(options.addComma);
                    editTextCaculateYen.initText(options.defaultValue);
                }
                if (field.reserveId == 2010) {
                    edtTotalAmount = editTextCaculateYen;
                }
                editTextCaculateYen.setEnabled(enable);
                updateEndIcon(editTextCaculateYen, field.required);
                break;
            // Same as kind 21 plus a focus listener: leaving the cell sends a calc.
            case 22:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_yen, itemLayout,false);
                YenEditText editTextRecalcYen = (YenEditText) view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    editTextRecalcYen.setHint(R.string.hintmoney);
                } else {
                    editTextRecalcYen.setHint(field.guide);
                }
                editTextRecalcYen.setTag(field);
                editTextRecalcYen.setEnabled(true);
                if (!TextUtils.isEmpty(field.options)) {
                    editTextRecalcYen.setYenMark(options.addPrefix);
                    editTextRecalcYen.setComma(options.addComma);
                    editTextRecalcYen.initText(options.defaultValue);
                }
                editTextRecalcYen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        dispatchTouchEvent = true;
                        if (!hasFocus) {
                            changeTextField = true;
                            firstDetailOpen = false;
                            callAPICalc(mDetailDto);
                        } else {
                            findViewById(R.id.request_footer_group_request).setVisibility(View.GONE);
                        }
                    }
                });
                editTextRecalcYen.setEnabled(enable);
                updateEndIcon(editTextRecalcYen, field.required);
                break;
            // Name and amount cell: the amount is typed here and the name shows in the sub label.
            // Leaving the cell sends a calc.
            case 23:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_yen, itemLayout,false);
                YenEditText editTextAllowanceYen = (YenEditText) view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    editTextAllowanceYen.setHint(R.string.hintmoney);
                } else {
                    editTextAllowanceYen.setHint(field.guide);
                }
                editTextAllowanceYen.setTag(field);
                editTextAllowanceYen.setEnabled(true);
                if (!TextUtils.isEmpty(field.options)) {
                    editTextAllowanceYen.setYenMark(options.addPrefix);
                    editTextAllowanceYen.setComma(options.addComma);
                    editTextAllowanceYen.initText(options.defaultValue);
                }
                editTextAllowanceYen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        dispatchTouchEvent = true;
                        if (!hasFocus) {
                            changeTextField = true;
                            firstDetailOpen = false;
                            callAPICalc(mDetailDto);
                        } else {
                            findViewById(R.id.request_footer_group_request).setVisibility(View.GONE);
                        }
                    }
                });
                // Added directly, not through addTextChangedListener, so setTextNoListener does
                // not detach it; it ignores unfocused changes anyway.
                editTextAllowanceYen.addTextChangedListener(new AllowanceTextWatcher(editTextAllowanceYen, field.reserveId, field.id));
                editTextAllowanceYen.setEnabled(enable);
                updateEndIcon(editTextAllowanceYen, field.required);
                break;
            // Day-count cell: DotNumberFieldTextWatcher limits it to three digits and one decimal
            // digit, and leaving the cell sends a calc.
            case 24:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_amount, itemLayout,false);
                tvSyuttyoNissu =  view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    tvSyuttyoNissu.setHint(R.string.hintmoney);
                } else {
                    tvSyuttyoNissu.setHint(field.guide);
                }
                tvSyuttyoNissu.setTag(field);
                tvSyuttyoNissu.setEnabled(true);
                addTextChangedListener(tvSyuttyoNissu, new DotNumberFieldTextWatcher(tvSyuttyoNissu, field.required));
                tvSyuttyoNissu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        dispatchTouchEvent = true;
                        if (!hasFocus) {
                            changeTextField = true;
                            firstDetailOpen = false;
                            callAPICalc(mDetailDto);
                        } else {
                            findViewById(R.id.request_footer_group_request).setVisibility(View.GONE);
                        }
                    }
                });

                tvSyuttyoNissu.setEnabled(enable);
                updateEndIcon(tvSyuttyoNissu, field.required);
                break;
            // Department cell: tapping opens DeptSelectActivity, whose result becomes code/name
            // JSON in the body.
            case 41:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_select, itemLayout,false);
                TextView tvDept = view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    tvDept.setHint(R.string.text_hint_select);
                } else {
                    tvDept.setHint(field.guide);
                }
                final View rootView = view;
                view.setOnClickListener((v) -> {
                    gotoDeptSelectActivity(field.name, rootView);
                });
                view.setEnabled(enable);
                if (!enable) {
                    View gtDept = view.findViewById(R.id.app_item_gt);
                    if (gtDept != null) {
                        gtDept.setVisibility(View.GONE);
                    }
                }
                updateEndIcon(tvDept, field.required);
                break;
        }
        // Recorded even when the view is null.
        putKindView(field, view);
        return view;
    }

    /**
     * Appends a KindView for the field under its kind. The body is looked up in mDetailDto, which
     * both renderers assign before building any cell; the body found may still be null.
     */
    private void putKindView(final GetApplicationResponseDto.FormField field, final View view) {
        ArrayList<KindView> kViews = kindViewMap.get(field.kind);
        if (kViews == null) {
            kViews = new ArrayList<>();
        }
        KindView k = new KindView(field.kind, view, field, getBody(mDetailDto, field.reserveId, field.id));
        kViews.add(k);
        kindViewMap.put(field.kind, kViews);
    }

    /**
     * Create view for reserve ID
     */
    private View getCellViewInBody(GetApplicationResponseDto.FormField field, LinearLayout fixedLayout, LinearLayout bodyLayout) {
        // 1007 and 1009 become date cells, 1008 a text cell capped at 64 characters; any other
        // reserve id gives null.
        View cellView = null, viewValue;
        boolean isEnable = mListAvailableAction == null || mListAvailableAction.contains("Application");
        switch (field.reserveId) {
            case 1009:
            case 1007:
                cellView = LayoutInflater.from(this).inflate(R.layout.view_app_item_date, bodyLayout, false);
                viewValue = cellView.findViewById(R.id.app_item_value);
                ((TextView) viewValue).setHint("YYYY/MM/DD");
                viewValue.setTag(field);
                cellView.setOnClickListener(v -> showDatePicker(ApplicationAddActivity.this, ((TextView) viewValue)));
                initLostFocus((TextView) cellView.findViewById(R.id.app_item_value), field.required);
                cellView.setEnabled(isEnable);
                updateEndIcon(viewValue, true);
                break;
            case 1008:
                cellView = LayoutInflater.from(this).inflate(R.layout.view_app_item, bodyLayout, false);
                EditText etValue = cellView.findViewById(R.id.app_item_value);
                setEditTextMaxLength(etValue, 64);
                cellView.setTag(field);
                etValue.setTag(field);
                etValue.setEnabled(isEnable);
                updateEndIcon(etValue, field.required);
                break;
        }
        return cellView;
    }

    /**
     * Renders the first create reply much like showApplicationDetail. Checkbox defaults from the
     * options go into the body, advance registration takes values from mDetailRegisterAdvance, the
     * proxy row (1011) is never added, and the expense section gets a fragment. The reply becomes
     * mDetailDto.
     */
    private void showApplicationCreate(GetApplicationCreateResponseDto dto) {
        if (dto != null && dto.fields != null) {
            mDetailDto = dto;
            dto.proxyUserCode = ProxyUserCode;
            LinearLayout fixedLayout = findViewById(R.id.appDetailFixedItemContainer);
            LinearLayout bodyLayout = findViewById(R.id.appDetailItemContainer);
            addCommonFields(dto);
            if(isRegisterAdvance){
                // getValueFormFixed must run before rendering, since
                // findValueByIndexFromRegisterAdvance returns the strings it stores.
                getValueFormFixed(dto);
                addCommonFields(mDetailRegisterAdvance);
            }
            // A non-empty proxy code adds the same two proxy rows as in the detail view.
            if(!ProxyUserCode.equals("")) {
                fixedLayout.addView(ProxyUserLabel(fixedLayout));
                fixedLayout.addView(ProxyUserView(fixedLayout));
            }
            addViewInBodyParam(dto, fixedLayout, bodyLayout);
            Gson gson = new Gson();
            for (int i = 0; i < dto.fields.size(); i++) {
                GetApplicationResponseDto.FormField field = dto.fields.get(i);
                View cellView = getCellView(field, fixedLayout, bodyLayout);
                if (cellView != null) {
                    if (field.reserveId == 1008)
                        continue;
                    if ("None".equals(field.displayMode)) {
                        cellView.setVisibility(View.GONE);
                    }
                    FieldOptions options = null;
                    if (!TextUtils.isEmpty(field.options)) {
                        try {
                            options = gson.fromJson(field.options, FieldOptions.class);
                        } catch (Exception ex) {
                            // invalid options are ignored
                        }
                    }
                    if (field.kind == 10) {
                        ((TextView) cellView.findViewById(R.id.app_item_label)).setText(field.name);
                        if (field.name.equals("基本情報") || field.name.equals("申請内容")) {
                            fixedLayout.addView(cellView);
                        } else {
                            bodyLayout.addView(cellView);
                        }
                    } else if (field.kind == -2) {
                        fixedLayout.addView(cellView);
                    } else if (field.kind == 5) {
                        ((CheckBox) cellView.findViewById(R.id.app_item_checkbox)).setText(field.name);
                        // The option default goes both to the box and to the body item matched by
                        // id, so it is sent even if the box is never clicked.
                        if (options != null) {
                            ((CheckBox) cellView.findViewById(R.id.app_item_checkbox)).setChecked(Boolean.valueOf(options.defaultValue));
                            for (int j = 0; j < dto.body.size(); j++) {
                                if (field.id == dto.body.get(j).id) {
                                    dto.body.get(j).value = options.defaultValue;
                                    field.bodyItem = dto.body.get(j);
                                    cellView.setTag(field);
                                    break;
                                }
                            }
                        }
                        bodyLayout.addView(cellView);
                    } else if (field.kind == 9) {
                        bodyLayout.addView(cellView);
                    } else {
                        TextView tvLabel = cellView.findViewById(R.id.app_item_label);
                        if (field.required) {
                            String label = field.name + "<font color=\"red\"></font>";
                            tvLabel.setText(Html.fromHtml(label));
                        } else {
                            tvLabel.setText(field.name);
                        }
                        updateEndIcon(tvLabel, field.required);
                        if (isRegisterAdvance) {
                            // In the advance flow these reserve ids keep this form's own values;
                            // every other field shows the source application's value.
                            if(field.reserveId == 2010 || field.reserveId == 2023 ||
                                    field.reserveId == 2017 || field.reserveId == 2015 || field.reserveId == 2016) {
                                setTextNoListener((TextView) cellView.findViewById(R.id.app_item_value),
                                        getItemValueByIndex(dto, i, options));
                            } else {
                                setTextNoListener((TextView) cellView.findViewById(R.id.app_item_value),
                                        findValueByIndexFromRegisterAdvance(dto, mDetailRegisterAdvance, i));
                            }
                        } else {
                            if (field.kind == 8) {
                                ((TextView) cellView.findViewById(R.id.app_item_value)).setText(getItemValueByIndex(dto, i, options));
                                ((TextView) cellView.findViewById(R.id.app_item_attachment)).setText(R.string.attachment_hint);
                            } else if (field.kind == 23) {
                                String value = getItemValueByIndex(dto, i, options);
                                if (!TextUtils.isEmpty(value)) {
                                    try {
                                        Gson googleJson = new Gson();
                                        GetApplicationResponseDto.NameAndAmount nameAndAmount = googleJson.fromJson(value, GetApplicationResponseDto.NameAndAmount.class);
                                        // An empty name is shown as empty text.
                                        if (TextUtils.isEmpty(nameAndAmount.name)) nameAndAmount.name = "";
                                        ((TextView) cellView.findViewById(R.id.app_item_sub_label)).setText(nameAndAmount.name);
                                        KindView k = getKindView(23, field.reserveId, field.id);
                                        value = nameAndAmount.amount;
                                        if (k != null) k.nameAndAmount = nameAndAmount;
                                        if (value != null)
                                            setTextNoListener(((TextView) cellView.findViewById(R.id.app_item_value)), value);
                                    } catch (Exception ex) {
                                        // value is not a name/amount pair
                                    }
                                }
                            } else if ("事前申請書No".equals(field.name)) {
                                if (dto.preliminaryId > 0) {
                                    createViewForRelatedApplication(cellView, dto.preliminaryId, dto.preliminaryNo);
                                } else {
                                    cellView.setVisibility(View.GONE);
                                }
                            } else if ("事後申請書No".equals(field.name)) {
                                if (dto.subsequentId > 0) {
                                    createViewForRelatedApplication(cellView, dto.subsequentId, dto.subsequentNo);
                                } else {
                                    cellView.setVisibility(View.GONE);
                                }
                            } else if (checkAmountfield(field.reserveId)) {
                                String amount = showValueAmount(findValueByIndex(dto, i));
                                setTextNoListener(((TextView) cellView.findViewById(R.id.app_item_value)), amount);
                            } else {
                                setTextNoListener(((TextView) cellView.findViewById(R.id.app_item_value)), getItemValueByIndex(dto, i, options));
                            }
                            // 2014 is written again, formatted, whatever branch set it above.
                            switch (field.reserveId) {
                                case 2014:
                                    String value = showValueAmount(findValueByIndex(dto, i));
                                    setTextNoListener(((TextView) cellView.findViewById(R.id.app_item_value)), value);
                                    break;
                            }
                        }
                        if (field.readOnly) {
                            cellView.findViewById(R.id.app_item_value).setEnabled(false);
                            cellView.setEnabled(false);
                        }
                        fixedValue(field, cellView);
                        cellView.setTag(field);
                        // Common cells other than the proxy row go to the fixed container; the
                        // proxy row is not added here.
                        if (field.kind == -1) {
                            if (field.reserveId != 1011)
                                fixedLayout.addView(cellView);
                        } else {
                            bodyLayout.addView(cellView);
                        }
                    }
                    updateEndIcon(cellView.findViewById(R.id.app_item_value), field.required);
                }
                if (i == dto.fields.size() - 1 && cellView != null) {
                    if (cellView.findViewById(R.id.view_app_item_separator) != null) {
                        cellView.findViewById(R.id.view_app_item_separator).setVisibility(View.GONE);
                    }
                }
            }
            // Shows the expense section; the add button is hidden when the selection already fills
            // the limit and opens the add dialog otherwise.
            if (dto.maxExpenseCount > 0) {
                LinearLayout expenseInAppCreateContainer = findViewById(R.id.expenseInAppDetailContainer);
                expenseInAppCreateContainer.setVisibility(View.VISIBLE);
                mMaxCounter = findViewById(R.id.expenseMaxCounter);
                mMaxCounter.setText(String.valueOf(dto.maxExpenseCount));
                mCounter = findViewById(R.id.expenseCounter);
                mCounter.setText(String.valueOf(mListExpenseSelected.size()));
                mExpenseInAppBtnAdd = findViewById(R.id.expenseInAppBtnAdd);
                if (dto.maxExpenseCount == mListExpenseSelected.size()) {
                    mExpenseInAppBtnAdd.setVisibility(View.GONE);
                } else {
                    mExpenseInAppBtnAdd.setOnClickListener(v -> showAddDialog());
                }
                GetExpenseListResponseDto expenseList = new GetExpenseListResponseDto();
                if (expenseList.data.size() >= dto.maxExpenseCount) {
                    expenseInAppCreateContainer.findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.GONE);
                }
                // The fragment is built over a newly created response object and replaces whatever
                // expenseInAppContainer held.
                mFragment = ExpenseListInAppFragment.newInstance(expenseList);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.expenseInAppContainer, mFragment, mFragment.getClass().getSimpleName())
                        .commit();
            }
            // Display modes make the cells unclickable, and the footer buttons are configured here
            // too.
            setMode(this.mMode);
        }
    }
    /**
     * When apply is true, disables every direct child of the fixed and item containers; children
     * added later are not affected.
     */
    private void disableAllField(){
        if(apply) {
            LinearLayout fixedLayout = findViewById(R.id.appDetailFixedItemContainer);
            for (int i = 0; i < fixedLayout.getChildCount(); i++) {
                fixedLayout.getChildAt(i).setEnabled(false);
            }
            LinearLayout bodyLayout = findViewById(R.id.appDetailItemContainer);
            for (int i = 0; i < bodyLayout.getChildCount(); i++) {
                bodyLayout.getChildAt(i).setEnabled(false);
            }
        } }


    /**
     * Returns the body value of fields[index], or the option default when it is empty. For radio
     * (4) and pull-down (6) fields the default is also written into the body, so it is sent.
     */
    private String getItemValueByIndex(GetApplicationResponseDto dto, int index, FieldOptions options){
        String value = findValueByIndex(dto,index);
        if(TextUtils.isEmpty(value)) {
            if(options != null) {
                value = options.defaultValue;

                if (dto.fields.get(index).kind == 4 || dto.fields.get(index).kind == 6) {
                    GetApplicationResponseDto.ApplicationBodyItem item = getBodyItemByFieldId(dto, dto.fields.get(index).id);
                    if(item != null) {
                        item.value = value;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Returns the last body item with the id, or null. Reserve ids are ignored.
     */
    private GetApplicationResponseDto.ApplicationBodyItem getBodyItemByFieldId(GetApplicationResponseDto dto, int id) {
        GetApplicationResponseDto.ApplicationBodyItem result = null;
        for (GetApplicationResponseDto.ApplicationBodyItem item : dto.body) {
            if (id == item.id) {
                result = item;
            }
        }
        return result;
    }

    /**
     * Finds the display value of fields[index] and binds the matching body item as field.bodyItem.
     * Items with reserve id 0 match by id, others by reserve id. Selector kinds and 2011 hold
     * code/name JSON and show the name; 1011, 1004 and 1002 append a code in parentheses. When
     * several items match, the last match wins unless a name was returned first.
     */
    public String findValueByIndex(GetApplicationResponseDto dto, int index) {
        int id = dto.fields.get(index).id;
        int reservedId = dto.fields.get(index).reserveId;
        String value = "";
        for (GetApplicationResponseDto.ApplicationBodyItem item : dto.body) {
            if (item.reserveId == 0) {
                if (item.id == id) {
                    // Code/name JSON like {"code":"A1","name":"N"} shows "N". A value that does
                    // not parse to a pair with a name falls through to the raw value.
                    if (dto.fields.get(index).kind == 11 || dto.fields.get(index).kind == 12 || dto.fields.get(index).kind == 15 || dto.fields.get(index).kind == 16 || dto.fields.get(index).kind == 41) {
                        try {
                            CodeNameDto codeName = new Gson().fromJson(item.value, CodeNameDto.class);
                            dto.fields.get(index).bodyItem = item;
                            return codeName.name;
                        } catch (Exception ex) {
                            // not a code/name pair, fall back to the raw value
                        }
                    }
                    dto.fields.get(index).bodyItem = item;
                    if (!TextUtils.isEmpty(item.value)) {
                        value = item.value;
                    } else {
                        value = "";
                    }
                }
            } else if (item.reserveId == reservedId) {
                dto.fields.get(index).bodyItem = item;
                switch (item.reserveId) {
                    case 1011:
                        // A value V with the reserve id 1010 item holding C shows as "V (C)"; 1004
                        // uses the 1003 item and 1002 the 1001 item.
                        value = item.value + " (" + getUserCode(dto.body) + ")";
                        break;
                    case 1004:
                        value = item.value + " (" + getEmployeeCode(dto.body) + ")";
                        break;
                    case 1002:
                        value = item.value + " (" + getDepartmentCode(dto.body) + ")";
                        break;
                    case 2011:
                        try {
                            CodeNameDto codeName = new Gson().fromJson(item.value, CodeNameDto.class);
                            dto.fields.get(index).bodyItem = item;
                            return codeName.name;
                        } catch (Exception ex) {
                            dto.fields.get(index).bodyItem = item;
                            value = item.value;
                        }
                        break;
                    default:
                        value = item.value;
                        break;
                }
            }
        }
        return value;
    }
    /**
     * Stores the display strings of the fixed common fields from a body, codes appended as in
     * findValueByIndex; the last item of each reserve id wins.
     */
    private void getValueFormFixed(GetApplicationResponseDto dto){
        for(GetApplicationResponseDto.ApplicationBodyItem item : dto.body) {
            switch (item.reserveId) {
                case 1002:
                    mPositionFixed = item.value + " (" + getDepartmentCode(dto.body) + ")";
                    break;
                case 1004:
                    mNameUserFixed = item.value+ " (" + getEmployeeCode(dto.body) + ")";
                    break;
                case 1005:
                    mDateCreateFixed = item.value;
                    break;
                case 1006:
                    mNumberCreateFixed = item.value;
                    break;
                case 1011:
                    mNameProUser = item.value+" ("+getUserCode(dto.body)+")";
                    break;
            }

        }
    }
    /**
     * Takes fields[index]'s value from the advance source dto1 by reserve id, using the stored
     * fixed strings for common fields, and binds the matching source item as the field's body.
     * When the field still has no body afterwards, it is bound to its own dto's item with that
     * reserve id, and the value stays empty.
     */
    public String findValueByIndexFromRegisterAdvance(GetApplicationResponseDto dto, GetApplicationResponseDto dto1, int index) {
        int reservedId = dto.fields.get(index).reserveId;
        String value = "";
        for (GetApplicationResponseDto.ApplicationBodyItem item : dto1.body) {
            if(item == null){
                dto.fields.get(index).bodyItem = dto.body.get(index);
            }
            if (item.reserveId == reservedId) {
                dto.fields.get(index).bodyItem = item;
                switch (item.reserveId) {
                    case 1011:
                        value = mNameProUser;
                        break;
                    case 1004:
                        value = mNameUserFixed;
                        break;
                    case 1002:
                        value = mPositionFixed;
                        break;
                    case 1005:
                        value = mDateCreateFixed;
                        break;
                    case 1006:
                        value = mNumberCreateFixed;
                        break;
                    default:
                        value = item.value;
                        break;
                }
            }
        }
        if(dto.fields.get(index).bodyItem == null){
            for(GetApplicationResponseDto.ApplicationBodyItem item : dto.body){
                if(item.reserveId == reservedId){
                    dto.fields.get(index).bodyItem = item;
                }
            }
        }

        return value;
    }
    /**
     * Value of the first reserve id 1001 item, or "" when there is none.
     */
    private static String getDepartmentCode(ArrayList<GetApplicationResponseDto.ApplicationBodyItem> body) {
        for (GetApplicationResponseDto.ApplicationBodyItem item : body) {
            if (item.reserveId == 1001) return item.value;
        }
        return "";
    }

    /**
     * Value of the first reserve id 1003 item, or "" when there is none.
     */
    private static String getEmployeeCode(ArrayList<GetApplicationResponseDto.ApplicationBodyItem> body) {
        for (GetApplicationResponseDto.ApplicationBodyItem item : body) {
            if (item.reserveId == 1003) return item.value;
        }
        return "";
    }

    /**
     * Formats the last 1004 and 1003 values as "name(code)", or "" when both are empty; with only
     * a code the result is "(code)".
     */
    private static String getProxyUser(ArrayList<GetApplicationResponseDto.ApplicationBodyItem> body) {
        String value = "";
        String employeeCode = "", EmployeeName = "";
        for (GetApplicationResponseDto.ApplicationBodyItem item : body) {
            if (item.reserveId == 1003) {
                employeeCode = item.value;
            }
            if (item.reserveId == 1004){
                EmployeeName = item.value;
            }
        }
        if(employeeCode.equals("") && EmployeeName.equals("")){
            value = "";
        }else {
            value = EmployeeName + "(" + employeeCode + ")";
        }
        return value;
    }

    /**
     * Value of the first reserve id 1010 item, or "" when there is none.
     */
    private static String getUserCode(ArrayList<GetApplicationResponseDto.ApplicationBodyItem> body) {
        for (GetApplicationResponseDto.ApplicationBodyItem item : body) {
            if (item.reserveId == 1010) return item.value;
        }
        return "";
    }

    /**
     * Opens a date picker at the text's current date. A pick writes the date into the field's body
     * and text; kind 18 fields continue to the time picker instead. The neutral button clears the
     * text and its body value.
     */
    @Override
    public void showDatePicker(Context context, final TextView txView) {

        int[] selectedDate = CmnUtil.parseDateString(txView.getText().toString());
        int sy = selectedDate[0];
        int sm = selectedDate[1];
        int sd = selectedDate[2];

        DatePickerDialog dialog = new DatePickerDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert, (view, year, month, day) -> {

            String selDate = CmnUtil.getDateString(year, month, day);
            if(txView.getTag() != null) {
                if (txView.getTag() instanceof GetApplicationResponseDto.FormField) {
                    // Kind 18 keeps the date in DateTime until the time is picked.
                    if(((GetApplicationResponseDto.FormField) txView.getTag()).kind != 18) {
                        ((GetApplicationResponseDto.FormField) txView.getTag()).bodyItem.value = String.valueOf(selDate);
                    }else {
                        // 日時項目は時刻選択後にまとめて設定する
                        DateTime = String.valueOf(selDate);
                    }
                }
            }

            GetApplicationResponseDto.FormField formField = (GetApplicationResponseDto.FormField) txView.getTag();
            if(formField.kind != 18) {
                txView.setText(selDate);
                // 日付選択の相関チェック
                compareDate(mTvTermBegins, mTvTermEnds);
                // Writes the shown text into the mDetailDto body with the same id and reserve id.
                setValueDateToField(txView, formField);
            } else {
                // 日時項目は続けて時刻を選択する
                showTimePicker(context, txView);
            }

        }, sy, sm, sd);

        // 無効化処理
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.L0004), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                txView.setText("");
                GetApplicationResponseDto.FormField formField = (GetApplicationResponseDto.FormField) txView.getTag();
                setValueDateToField(txView, formField);
            }
        });

        dialog.show();
    }

    /**
     * Opens a 24-hour time picker at the text's current hour and minute. For kind 18 the picked
     * time is appended to the date kept in DateTime with a space between them, and that combined
     * text is stored and shown.
     */
    public void showTimePicker(Context context, final TextView txView) {
        int[] selectedDate = CmnUtil.parseTimeString(txView.getText().toString());
        int sy = selectedDate[0];
        int sm = selectedDate[1];

        TimePickerDialog dialog = new TimePickerDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert, (view, hourOfDay, minute) -> {
            String selTime = CmnUtil.getTimeString(hourOfDay, minute);
            if(txView.getTag() != null) {
                if (txView.getTag() instanceof GetApplicationResponseDto.FormField) {
                    if(((GetApplicationResponseDto.FormField) txView.getTag()).kind == 18) {
                        // 日付と時刻を空白で連結する
                        DateTime += " ";
                        DateTime += selTime;
                        selTime = DateTime;
                    }

                    ((GetApplicationResponseDto.FormField) txView.getTag()).bodyItem.value = String.valueOf(selTime);
                }
            }
            txView.setText(selTime);
            GetApplicationResponseDto.FormField formField = (GetApplicationResponseDto.FormField) txView.getTag();
            setValueDateToField(txView, formField);
        }, sy, sm, true);

        // 無効化処理
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.L0004), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                txView.setText("");
                GetApplicationResponseDto.FormField formField = (GetApplicationResponseDto.FormField) txView.getTag();
                setValueDateToField(txView, formField);
            }
        });

        dialog.show();
    }

    /**
     * Copies the view's text into the first mDetailDto body item whose id and reserve id match the
     * field. A null field or view does nothing, and errors are only printed.
     */
    private void setValueDateToField(TextView txView, GetApplicationResponseDto.FormField formField) {
        if(formField == null || txView == null) {
            return;
        }
        try {
            for(final GetApplicationResponseDto.ApplicationBodyItem bodyItem: mDetailDto.body) {
                if (bodyItem.reserveId == formField.reserveId && bodyItem.id == formField.id) {
                    bodyItem.value = txView.getText().toString();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies an edited value into the matching mDetailDto body item. Kind 23 values are stored as
     * name/amount JSON whose amount loses "¥" and commas, so "¥1,200" gives amount "1200"; other
     * kinds store the text as is.
     */
    private void setValueToField(EditText edView, GetApplicationResponseDto.FormField formField) {
        if(formField == null || edView == null) {
            return;
        }

        try {
            for(final GetApplicationResponseDto.ApplicationBodyItem bodyItem: mDetailDto.body) {
                if (bodyItem.reserveId == formField.reserveId && bodyItem.id == formField.id) {
                    if(formField.kind == 23) {
                        KindView kindView = getKindView(23, bodyItem.reserveId, bodyItem.id);
                        GetApplicationResponseDto.NameAndAmount nameAndAmountDto = kindView.nameAndAmount;
                        if(nameAndAmountDto == null) {
                            try {
                                Gson gson = new Gson();
                                // Without a cached pair, the cell's original body JSON is parsed;
                                // if that fails too, the body is left unchanged.
                                nameAndAmountDto = gson.fromJson(kindView.body.value, GetApplicationResponseDto.NameAndAmount.class);
                            } catch (JsonSyntaxException ignored) {
                            }
                        }
                        if(nameAndAmountDto != null) {
                            nameAndAmountDto.amount = edView.getText().toString().replace("¥", "").replace(",", "");
                            kindView.nameAndAmount = nameAndAmountDto;
                            Gson gson = new Gson();
                            bodyItem.value = gson.toJson(nameAndAmountDto);
                        }
                    } else {
                        bodyItem.value = edView.getText().toString();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Compares start and end as text with the slashes removed, so "2024/03/01" against
     * "2024/02/28" compares "20240301" with "20240228", finds the start later, clears the end date
     * and shows a toast. Empty or missing dates skip the check.
     */
    private void compareDate(TextView begin, TextView end) {
        if(begin == null || end == null) {
            return;
        }

        String sDate1 = begin.getText().toString();
        String sDate2 = end.getText().toString();

        if(sDate1.isEmpty() || sDate2.isEmpty()) {
            return;
        }

        if(sDate1.replace("/", "").compareTo(sDate2.replace("/", "")) > 0) {
            mTvTermEnds.setText("");
            Toast.makeText(this, getResources().getString(R.string.err_select_day_mess), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Formats a number string with default-locale grouping after removing existing grouping
     * separators; the locale's currency symbol is turned into "." before parsing. "1234567"
     * becomes "1,234,567" in an English locale, and text that does not parse gives "".
     */
    private String showValueAmount(String value) {
        DecimalFormat df = new DecimalFormat();
        String groupingSep = String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator());
        String cur = df.getDecimalFormatSymbols().getCurrencySymbol();
        String values = value.replace(groupingSep, "").replace(cur, ".");
        String amount = "";
        try {
            amount = df.format(Double.parseDouble(values));
        }catch (NumberFormatException e) {
        }

        return amount;
    }

    /**
     * Opens the code search for a master. When the form names a base date body (masterBaseDateId),
     * that body's value goes along as "masterBaseDate".
     */
    private void gotoCodeSearchActivity(String title, View view, int searchParentId) {
        codeSearchView = view;

        final Intent intent = new Intent(this, CodeSearchActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        intent.putExtra("searchParentId", searchParentId);
        if(mDetailDto != null) {
            if(mDetailDto.body != null) {
                if(mDetailDto.masterBaseDateId != null) {
                    // Only the first body item with that reserve id is used.
                    mDetailDto.body.stream()
                            .filter(item -> item.reserveId == mDetailDto.masterBaseDateId)
                            .findFirst()
                            .ifPresent(item -> intent.putExtra("masterBaseDate", item.value));
                }
            }
        }
        startActivityForResult(intent, REQ_CODE_CODE_SEARCH);
    }

    /**
     * Opens PositionActivity with names and keys; onActivityResult writes the returned key into
     * the cell's body.
     */
    private void gotoPositionActivity(String title, View view, int selectedId, ArrayList<String> stringList, ArrayList<Integer> keyList) {
        PositionView = view;

        final Intent intent = new Intent(this, PositionActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        intent.putExtra("selected", selectedId);
        intent.putStringArrayListExtra("stringList", stringList);
        intent.putIntegerArrayListExtra("keyList", keyList);

        startActivityForResult(intent, REQ_CODE_POSITION_SELECT);
    }

    /**
     * Opens AllowanceActivity with names and keys; onActivityResult writes the returned key into
     * the cell's body as text.
     */
    private void gotoAllowanceActivity(String title, View view, int selectedId, ArrayList<String> stringList, ArrayList<Integer> keyList) {
        AllowanceView = view;

        final Intent intent = new Intent(this, AllowanceActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        intent.putExtra("selected", selectedId);
        intent.putStringArrayListExtra("stringList", stringList);
        intent.putIntegerArrayListExtra("keyList", keyList);

        startActivityForResult(intent, REQ_CODE_ALLOWANCE_SELECT);
    }

    /**
     * Opens DeptSelectActivity; the result becomes code/name JSON in the cell's body.
     */
    private void gotoDeptSelectActivity(String title, View view) {
        deptSelectView = view;

        final Intent intent = new Intent(this, DeptSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, REQ_CODE_DEPT_SELECT);
    }

    /**
     * Opens PullDownSelectActivity with the choices; the picked text becomes the body value as is.
     */
    private void gotoPullDownSelectActivity(String title, View view, String[] items) {
        pullDownSelectView = view;

        final Intent intent = new Intent(this, PullDownSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("items", items);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, REQ_CODE_PULLDOWN_SELECT);
    }

    /**
     * Opens RadioSelectActivity with the choices, passing the current body value as "item".
     */
    private void gotoRadioSelectActivity(String title, View view, String[] items, String selectedItem) {
        radioSelectView = view;

        final Intent intent = new Intent(this, RadioSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("items", items);
        intent.putExtra("item", selectedItem);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, REQ_CODE_RADIO_SELECT);
    }

    private void gotoKamokuSelectActivity(String title, View view) {
        kamokuSelectView = view;

        final Intent intent = new Intent(this, KamokuSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, REQ_CODE_KAMOKU_SELECT);
    }

    /**
     * Opens HojyoKamokuSelectActivity for the given kamoku id, sent as a string.
     */
    private void gotoHojyoKamokuSelectActivity(String title, View view, int kamokuId) {
        hojyoKamokuSelectView = view;

        final Intent intent = new Intent(this, HojyoKamokuSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        intent.putExtra("kamokuId", String.valueOf(kamokuId));
        startActivityForResult(intent, REQ_CODE_HOJYO_KAMOKU_SELECT);
    }

    private void gotoEmployeeSelectActivity(String title, View view) {
        employeeSelectView = view;

        final Intent intent = new Intent(this, EmployeeSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, REQ_CODE_EMPLOYEE_SELECT);
    }

    /*
     * 経費一覧アイテムを押下された際の処理を行います。
     */
    private void gotoExpenseAddActivity(GetExpenseListResponseDto.Expense item) {
        editingExpenseId = item.id; // 編集してる経費_アイテムのid
        // Edit mode and the editing extras are sent only while "Application" is available;
        // otherwise the expense opens in display mode. The result returns under
        // REQ_CODE_EXPENSES_ADD.
        final Intent intent = new Intent(this, ExpenseAddActivity.class);
        intent.putExtra("from", "ApplicationAddActivity");
        intent.putExtra("expenseId", item.id);
        intent.putExtra("expenseType", item.expenseType);
        // 表示モードの設定
        Enums.ExpenseMode mode = Enums.ExpenseMode.expenseModeDisplay;
        if(mListAvailableAction.contains("Application")){
            mode = Enums.ExpenseMode.expenseModeEdit;

            intent.putExtra("forceSave", false);
            intent.putExtra("selfData", item);
            intent.putExtra("managementFormId", mManagementFormId);
            intent.putExtra("currentExpenseCount", mListExpenseSelected.size());
            intent.putExtra("maxExpenseCount", maxExpenseCount);
            intent.putExtra("proxyUserCode", ProxyUserCode);
            intent.putExtra("exAddFlag", true);
            intent.putExtra("appAddFlag", true);
        }
        intent.putExtra("mode", mode.getValue());

        startActivityForResult(intent, REQ_CODE_EXPENSES_ADD);
    }

    /**
     * Routes every child screen result by request code; anything but RESULT_OK is ignored.
     * Selector results write the chosen text into the pending cell and a value (code/name JSON,
     * key or text) into its field's body; expense results change the selection and send a create
     * request.
     */
    @Override
    public void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        Bundle extras = null;

        // 処理のスキップ
        if ( RESULT_OK != resultCode ) {
            return;
        }

        switch ( requestCode ) {
            case REQ_CODE_DEPT_SELECT:

                // The department pick is stored as code/name JSON, like {"code":"K","name":"N"},
                // so findValueByIndex shows the name later.
                extras = data.getExtras();
                String resultString = extras.getString( "resultString" );
                String resultKey = data.getStringExtra( "resultKey" );
                CodeNameDto dto = new CodeNameDto();
                dto.code = resultKey;
                dto.name = resultString;
                LogUtil.log().d( "resultString:" + resultString + "; resultKey:" + resultKey );
                if (this.deptSelectView != null) {
                    TextView textView = (TextView) this.deptSelectView.findViewById(R.id.app_item_value);
                    textView.setText(resultString);
                    if (this.deptSelectView.getTag() != null) {
                        if (this.deptSelectView.getTag() instanceof GetApplicationResponseDto.FormField) {
                            try {
                                ((GetApplicationResponseDto.FormField) this.deptSelectView.getTag()).bodyItem.value = new Gson().toJson(dto);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                deptSelectView = null;
                break;
            case REQ_CODE_CODE_SEARCH:

                extras = data.getExtras();
                resultCodeString = extras.getString( "resultString" );
                resultCodeMaster = data.getExtras().getString( "resultKey" );
                CodeNameDto dto2 = new CodeNameDto();
                dto2.code = resultCodeMaster;
                dto2.name = resultCodeString;
                LogUtil.log().d( "resultString:" + resultCodeString + "; resultKey:" + resultCodeMaster );
                if (this.codeSearchView != null) {
                    TextView textView = (TextView) this.codeSearchView.findViewById(R.id.app_item_value);
                    textView.setText(resultCodeString);
                    if (this.codeSearchView.getTag() != null) {
                        if (this.codeSearchView.getTag() instanceof GetApplicationResponseDto.FormField) {
                            try {
                                ((GetApplicationResponseDto.FormField) this.codeSearchView.getTag()).bodyItem.value = new Gson().toJson(dto2);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

                // Only code search picks trigger a calc, and changeHanyouField lets its reply
                // apply even on the first open.
                changeHanyouField = true;
                callAPICalc(mDetailDto);
                break;
            case REQ_CODE_ALLOWANCE_SELECT:
                extras = data.getExtras();
                String strAllw = extras.getString("resultString");
                // The integer key is stored as text, "-1" when the extra is missing.
                int resultKeyAllw = data.getIntExtra("resultKey", -1);
                LogUtil.log().d( "resultString:" + strAllw + "; resultKey:" + resultKeyAllw );

                if (AllowanceView != null) {
                    TextView textView = AllowanceView.findViewById(R.id.app_item_value);
                    textView.setText(strAllw);
                    if (AllowanceView.getTag() != null) {
                        if (AllowanceView.getTag() instanceof GetApplicationResponseDto.FormField) {
                            ((GetApplicationResponseDto.FormField) AllowanceView.getTag()).bodyItem.value = String.valueOf(resultKeyAllw);
                        }
                    }
                }
                break;
            case REQ_CODE_POSITION_SELECT:

                extras = data.getExtras();
                String str = extras.getString( "resultString" );
                int resultKeyTekyo = data.getIntExtra( "resultKey", -1 );
                LogUtil.log().d( "resultString:" + str + "; resultKey:" + resultKeyTekyo );

                if (PositionView != null) {
                    TextView textViewTekyo = PositionView.findViewById(R.id.app_item_value);
                    textViewTekyo.setText(str);
                    if (PositionView.getTag() != null) {
                        if (PositionView.getTag() instanceof GetApplicationResponseDto.FormField) {
                            ((GetApplicationResponseDto.FormField) PositionView.getTag()).bodyItem.value = String.valueOf(resultKeyTekyo);
                        }
                    }
                }

                break;
            case REQ_CODE_EXPENSES_ADD:
                // A modified expense starts a create and, from its reply, a save; an unmodified
                // return changes nothing.
                boolean check = data.getBooleanExtra("resultModifiedFlag", false);
                if (check) {
                    callCreateApi = true;
                    editExpense = true;
                    callAPICreate(mDetailDto);
                }
                break;
            case REQ_CODE_EMPLOYEE_SELECT:
                extras = data.getExtras();
                String strEmpl = extras.getString( "resultString" );
                String resultKeyEmpl = data.getStringExtra( "resultKey" );
                String codeEmpl = data.getStringExtra( "resultCode" );
                CodeNameDto dto3 = new CodeNameDto();
                dto3.code = codeEmpl;
                dto3.name = strEmpl;
                LogUtil.log().d( "resultString:" + strEmpl + "; resultKey:" + resultKeyEmpl );
                if ( this.employeeSelectView != null ) {
                    TextView textView = (TextView) this.employeeSelectView.findViewById( R.id.app_item_value );
                    textView.setText( strEmpl );
                    if ( this.employeeSelectView.getTag() != null ) {
                        if ( this.employeeSelectView.getTag() instanceof GetApplicationResponseDto.FormField ) {
                            try {
                                ((GetApplicationResponseDto.FormField) this.employeeSelectView.getTag()).bodyItem.value = new Gson().toJson(dto3);
                            } catch (Exception ignored) {

                            }
                        }
                    }
                }
                employeeSelectView = null;
                break;
            case REQ_CODE_KAMOKU_SELECT:
                extras = data.getExtras();
                String strMaster = extras.getString("resultString");
                // The kamoku selector's "resultCode" becomes the code; its "resultKey" is not
                // read.
                String resultKeyMaster = data.getStringExtra("resultCode");
                CodeNameDto dto4 = new CodeNameDto();
                dto4.code = resultKeyMaster;
                dto4.name = strMaster;
                LogUtil.log().d( "resultString:" + strMaster + "; resultKey:" + resultKeyMaster );
                if ( this.kamokuSelectView != null ) {
                    TextView textView =  this.kamokuSelectView.findViewById( R.id.app_item_value );
                    textView.setText( strMaster );
                    if ( this.kamokuSelectView.getTag() != null ) {
                        if ( this.kamokuSelectView.getTag() instanceof GetApplicationResponseDto.FormField ) {
                            try {
                                ((GetApplicationResponseDto.FormField) this.kamokuSelectView.getTag()).bodyItem.value = new Gson().toJson(dto4);
                            } catch (Exception ignored) {

                            }
                        }
                    }
                }
                this.kamokuSelectView = null;
                break;
            case REQ_CODE_HOJYO_KAMOKU_SELECT:
                extras = data.getExtras();
                String strHojo = extras.getString( "resultString" );
                String resultKeyHojo = data.getStringExtra( "resultKey" );
                String code = data.getStringExtra( "resultCode" );
                CodeNameDto dto5 = new CodeNameDto();
                dto5.code = code;
                dto5.name = strHojo;
                LogUtil.log().d( "resultString:" + strHojo + "; resultKey:" + resultKeyHojo );
                if ( this.hojyoKamokuSelectView != null ) {
                    TextView textView =  this.hojyoKamokuSelectView.findViewById( R.id.app_item_value );
                    textView.setText( strHojo );
                    if ( this.hojyoKamokuSelectView.getTag() != null ) {
                        if ( this.hojyoKamokuSelectView.getTag() instanceof GetApplicationResponseDto.FormField ) {
                            try {
                                ((GetApplicationResponseDto.FormField) this.hojyoKamokuSelectView.getTag()).bodyItem.value = new Gson().toJson(dto5);
                            } catch (Exception ignored) {

                            }
                        }
                    }
                }
                this.hojyoKamokuSelectView = null;
                break;
            case REQ_CODE_RADIO_SELECT:
                extras = data.getExtras();
                String strRadio = extras.getString( "resultString" );
                LogUtil.log().d( "resultString:" + strRadio );
                if ( this.radioSelectView != null ) {
                    TextView textView =  this.radioSelectView.findViewById( R.id.app_item_value );
                    textView.setText( strRadio );
                    if ( this.radioSelectView.getTag() != null ) {
                        if ( this.radioSelectView.getTag() instanceof GetApplicationResponseDto.FormField ) {
                            ((GetApplicationResponseDto.FormField) this.radioSelectView.getTag()).bodyItem.value = strRadio;
                        }
                    }
                }
                this.radioSelectView = null;
                break;
            case REQ_CODE_ATTACHMENT_SELECT:

                if (resultCode == RESULT_OK) {
                    addAttachmentFile(data, null);
                }
                break;
            case REQ_CODE_PULLDOWN_SELECT:
                extras = data.getExtras();
                String strPullDown = extras.getString( "resultString" );
                LogUtil.log().d( "resultString:" + strPullDown );
                if ( this.pullDownSelectView != null ) {
                    TextView textView =  this.pullDownSelectView.findViewById( R.id.app_item_value );
                    textView.setText( strPullDown );
                    if ( this.pullDownSelectView.getTag() != null ) {
                        if ( this.pullDownSelectView.getTag() instanceof GetApplicationResponseDto.FormField ) {
                            ((GetApplicationResponseDto.FormField) this.pullDownSelectView.getTag()).bodyItem.value = strPullDown;
                        }
                    }
                }
                this.pullDownSelectView = null;
                break;
            case REQ_CODE_ATTACHMENT_DELETE:

                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    boolean isDelete = b.getBoolean("isDelete", false);
                    int position = b.getInt("position", -1);

                    // A deletion removes the item at the position the detail screen was opened
                    // with; the count is refreshed either way.
                    if (isDelete && position != -1) {
                        attachmentListAdapter.removeItem(position);
                    }
                    updateAttachmentCount(attachmentTextView, getAttachmentCount());
                }
                break;
            case REQ_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // When the returned intent has no data URI, the entry kept when the camera was
                    // launched is used.
                    addAttachmentFile(null, getPicUri(data, picCameraUri));
                }
                break;
            // Expense selection: rebuilds the selection from mDetailDto.expenses, clears it when
            // only one expense is allowed, appends picks found in mListExpense when they fit the
            // limit, then recomputes locally and, when allowed, on the server.
            case 1997:
                ArrayList<Integer> selectedIds = data.getIntegerArrayListExtra("listEnpense");
                savingFormula = true;
                // An empty pick changes nothing.
                if (selectedIds.size() > 0) {
                    setListExpenseSelected(mDetailDto.expenses);
                    if(maxExpenseCount == 1) {
                        mListExpenseSelected.clear();
                    }
                    // The picks are added only when their own count fits maxExpenseCount; the
                    // existing selection is not counted. With limit 3, one selected and two
                    // picked, both are added, giving 3.
                    if(selectedIds.size() <= maxExpenseCount) {
                        for (int i = 0; i < selectedIds.size(); i++) {
                            for (int j = 0; j < mListExpense.size(); j++) {
                                if(mListExpense.get(j).id == selectedIds.get(i)) {
                                    mListExpenseSelected.add(mListExpense.get(j));
                                    break;
                                }
                            }
                        }
                    }
                    // The new selection becomes the form's expense list before the local totals,
                    // payer name and dates are recomputed.
                    mDetailDto.expenses = addItemListExpense();
                    setValueTotalAmountToForm();
                    setNameUserPaidToForm();
                    setDatetoTermBeginEnd(2);
                    setPaymentDate();
                    if (mCheckItemField) {
                        callAPICalc(mDetailDto);
                    }

                    // The add button shows only while the selection is below the limit.
                    if(maxExpenseCount <= mListExpenseSelected.size()) {
                        findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.VISIBLE);
                    }
                    if (edtAfterTemporayPayment != null && edtPaidAmount != null && !mCheckItemField) {
                        callAPICalc(mDetailDto);
                    }
                    savingFormula = false;
                }
                break;
            // Results without a named code, such as request code 2 from the add dialog, carry
            // dialogFlag and exAddFlag. An add result loads the expense list first; a dialog
            // result adds the picks at once and sends a create request.
            default:
                extras = data.getExtras();
                dialogFlag = extras.getBoolean("dialogFlag");
                exAddFlag = extras.getBoolean("exAddFlag");
                // Set for both paths; the add path's create runs from onGetExpensesListEvent once
                // the list arrives.
                callCreateApi = true;
                if (exAddFlag) {
                    addExpense = extras.getLongArray("expense");
                    if (addExpense != null && addExpense.length != 0) {
                        callCreateExAdd = true;
                        callExpenseListAPI();
                    }
                } else if (dialogFlag) {
                    ArrayList<Integer> list = data.getIntegerArrayListExtra("listEnpense");
                    if (list.size() > 0) {
                        // The dialog path adds the picks to the current selection, then sends the
                        // create request directly.
                        callCreateDialog = true;
                        savingFormula = true;
                        if(maxExpenseCount == 1) {
                            mListExpenseSelected.clear();
                        }
                        // As in the 1997 case, the picks are added only when their own count fits
                        // the limit.
                        if(list.size() <= maxExpenseCount) {
                            for (int i = 0; i < list.size(); i++) {
                                for (int j = 0; j < mListExpense.size(); j++) {
                                    if(mListExpense.get(j).id == list.get(i)) {
                                        mListExpenseSelected.add(mListExpense.get(j));
                                        break;
                                    }
                                }
                            }
                        }
                        mDetailDto.expenses = addItemListExpense();
                        setValueTotalAmountToForm();
                        setNameUserPaidToForm();
                        setDatetoTermBeginEnd(2);
                        setPaymentDate();

                        if(maxExpenseCount <= mListExpenseSelected.size()) {
                            findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.VISIBLE);
                        }
                        savingFormula = false;
                        mCounter = findViewById(R.id.expenseCounter);
                        mCounter.setText(String.valueOf(mListExpenseSelected.size()));

                        if(maxExpenseCount == mListExpenseSelected.size()) {
                            mExpenseInAppBtnAdd = findViewById(R.id.expenseInAppBtnAdd);
                            mExpenseInAppBtnAdd.setVisibility(View.GONE);
                        }

                        // callCreateDialog makes the reply only refresh values.
                        callAPICreate(mDetailDto);
                    }
                }
                break;
        }
    }

    /**
     * Builds a create request from the current selection and the given body, once per setting of
     * callCreateApi. The id sent is mTempId when a temporary save gave one, else mId when
     * non-zero, else none.
     */
    private void callAPICreate(GetApplicationResponseDto dto) {
        if (callCreateApi) {
            callCreateApi = false;
            GetApplicationCreateRequestDto candidate = new GetApplicationCreateRequestDto();
            candidate.managementFormId = mManagementFormId;
            candidate.expenses = new int[mListExpenseSelected.size()];
            for(int i = 0; i < mListExpenseSelected.size(); i++) {
                GetApplicationResponseDto temp = new GetApplicationResponseDto();
                temp.id = mListExpenseSelected.get(i).id;
                candidate.expenses[i] = mListExpenseSelected.get(i).id;
            }
            // A preliminary id above 0 goes along so the server keeps the link.
            if ( mPreliminaryId > 0 ) {
                candidate.preliminaryId = mPreliminaryId;
            }
            if ( mId != 0 ) {
                candidate.id = mId;
            }
            if( mTempId != -1) {
                candidate.id = mTempId;
            }

            candidate.proxyUserCode = ProxyUserCode;
            // The body is sent as is, with whatever watchers and pickers have written into it.
            candidate.body = dto.body;

            getApplicationDetail(candidate);
        }
    }

    /**
     * 写真選択のIntentから、タップしたアイテムのUriを返す
     * @return 選択したアイテムのUri
     */
    private Uri getPicUri(Intent data, Uri uri) {
        // Falls back to uri when data or its URI is missing.
        if (data == null || data.getData() == null) {
            return uri;
        } else {
            return data.getData();
        }
    }

    /**
     * Resets the limit to 5, then takes fileNum from the attachment field's options when the
     * cell's tag holds the field and the options parse. Missing or unparsable options keep 5.
     */
    private void setupMaxFileNum() {
        maxFileNum = 5;
        if (attachmentFileView.getTag() != null) {
            if (attachmentFileView.getTag() instanceof GetApplicationResponseDto.FormField) {
                String options = ((GetApplicationResponseDto.FormField) attachmentFileView.getTag()).options;
                try {
                    FieldOptions fieldOptions = new Gson().fromJson(options,FieldOptions.class);
                    maxFileNum = fieldOptions.fileNum;
                } catch (Exception ignored) {

                }
            }
        }
    }
    /**
     * 登録する写真を追加する
     *
     * @param data ギャラリーからの返り値
     * @param picCameraUri カメラからの返り値

     */
    private void addAttachmentFile(Intent data, Uri picCameraUri) {

        // Counts the picked items (several when the picker returned ClipData, else one) and
        // rejects the whole pick when it would pass the limit. Each URI is turned into a path, and
        // the pick is rejected when any file cannot be attached; accepted paths go to
        // fileSizeCheck.
        int itemNum;
        if (data != null && data.getClipData() != null) {
            itemNum = data.getClipData().getItemCount();
        } else {
            itemNum = 1;
        }
        setupMaxFileNum();

        // With limit 5, 3 attached and 3 picked, 6 > 5 shows the limit message and adds nothing.
        if (attachmentListAdapter.getItemCount() + itemNum > maxFileNum) {
            String str = getString(R.string.L00076);
            String msg = String.format(str, String.valueOf(maxFileNum));
            new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.DIALOG_OK), null)
                    .show();
        } else {
            if (itemNum == 1) {
                // 写真が 1 枚の場合
                Uri uri;
                if (data != null) {
                    uri = data.getData();
                } else {
                    uri = picCameraUri;
                }

                String[] filePath = new String[itemNum];
                // Camera results resolve through getPathCamera, picker results through getPath.
                if (data == null) {
                    filePath[0] = PathUtil.getPathCamera(this, uri);
                } else {
                    filePath[0] = PathUtil.getPath(this, uri);
                }
                if (PathUtil.checkAttachableFile(filePath)) {
                    fileSizeCheck(filePath);
                } else {
                    String msg = String.format(getString(R.string.L00077));
                    new AlertDialog.Builder(this)
                            .setMessage(msg)
                            .setPositiveButton(getString(R.string.DIALOG_OK), null)
                            .show();
                    return;
                }
            } else {
                // 写真が 2 枚以上の場合
                String[] filePath = new String[itemNum];
                for (int i = 0; i < itemNum; i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    if (data == null) {
                        filePath[i] = PathUtil.getPathCamera(this, uri);
                    } else {
                        filePath[i] = PathUtil.getPath(this, uri);
                    }
                }
                if (PathUtil.checkAttachableFile(filePath)) {
                    fileSizeCheck(filePath);
                } else {
                    String msg = String.format(getString(R.string.L00078));
                    new AlertDialog.Builder(this)
                            .setMessage(msg)
                            .setPositiveButton(getString(R.string.DIALOG_OK), null)
                            .show();
                    return;
                }
            }
        }
    }

    /**
     * Converts HEIC and HEIF files to JPEG, then checks sizes against 5,242,880 bytes (5 MiB). An
     * oversized non-image cancels the whole batch with a message; oversized images are resized
     * before upload. Each path is uploaded on its own.
     */
    private void fileSizeCheck(final String[] filePath) {
        boolean resizeFlag = false;
        int fileNum = filePath.length;
        for (int i = 0; i < fileNum; i++) {
            if (PathUtil.isHeicOrHeifFile(filePath[i])) {
                String path = PathUtil.convertJpegFromHeif(ApplicationAddActivity.this,filePath[i]);
                filePath[i] = path;
            }
            File fileVolume = new File(filePath[i]);
            long size = fileVolume.length();
            if (size > 5242880L) {
                if (!PathUtil.isImageFile(filePath[i]) ) {
                    String msg;
                    if (fileNum == 1) {
                        msg = String.format(getString(R.string.L00079));
                    } else {
                        msg = String.format(getString(R.string.L00080));
                    }
                    new AlertDialog.Builder(this)
                            .setMessage(msg)
                            .setPositiveButton(getString(R.string.DIALOG_OK), null)
                            .show();
                    return;
                } else {
                    resizeFlag = true;
                }
            }
        }
        if (!resizeFlag) {
            // 全てのファイルが 5 [mb]以内のファイルの場合はリサイズしない
            for (int i = 0; i < fileNum; i++) {
                callAPICacheFilesPost(filePath[i]);
            }
        } else {
            // 5mbを超える写真のみリサイズする
            for (int i = 0; i < fileNum; i++) {
                // Only images still above 5,242,880 bytes are resized; the others upload
                // unchanged.
                if (new File(filePath[i]).length() > 5242880L
                        && PathUtil.isImageFile(filePath[i])) {
                    String resizeFilePath = PathUtil.resizeAttachmentFile(this, filePath[i]);
                    callAPICacheFilesPost(resizeFilePath);
                } else {
                    callAPICacheFilesPost(filePath[i]);
                }
            }
        }
    }

    /**
     * Uploads one file to the server cache; the reply is CacheFilesPostEvent, which adds the file
     * to the list. A null path is skipped.
     */
    private void callAPICacheFilesPost(String filePath) {
        if (filePath == null) {
            return;
        }
        mUseCase.cacheFilesPost(filePath);
    }

    /**
     * Fills the term begin and end dates from expenses. Mode 1 reads mDetailDto's expenses and
     * only handles exactly one. Mode 2 sorts the selection by payment date text, takes the first
     * and last dates and writes them into the fields' bodies as well; an empty selection blanks
     * both views.
     */
    private void setDatetoTermBeginEnd(int mode) {
        if (mode == 1) {
            if (mDetailDto.expenses.size() == 1) {
                if (mTvTermBegins != null) {
                    setTextNoListener(mTvTermBegins, mDetailDto.expenses.get(0).paymentDate.toString());
                }
                if (mTvTermEnds != null) {
                    setTextNoListener(mTvTermEnds, mDetailDto.expenses.get(0).paymentDate.toString());
                }
            } else {
                mDetailDto.expenses.size();
            }
        }

        if (mode == 2) {
            if (mListExpenseSelected.size() == 1) {
                if (mTvTermBegins != null) {
                    setTextNoListener(mTvTermBegins, mListExpenseSelected.get(0).paymentDate);
                    // The end body takes the last element, which for a single expense is the same
                    // one.
                    fieldTermBegins.bodyItem.value = mListExpenseSelected.get(0).paymentDate;
                }
                if (mTvTermEnds != null) {
                    setTextNoListener(mTvTermEnds, mListExpenseSelected.get(0).paymentDate);
                    fieldTermEnds.bodyItem.value = mListExpenseSelected.get(mListExpenseSelected.size() - 1).paymentDate;
                }
            } else if (mListExpenseSelected.size() > 1) {
                // Sorting reorders mListExpenseSelected itself, which is also the adapter's list
                // and the order later sent. Dates "2024/03/10" and "2024/03/02" give begin
                // "2024/03/02" and end "2024/03/10".
                Collections.sort(mListExpenseSelected, new Comparator<GetExpenseListResponseDto.Expense>() {
                    @Override
                    public int compare(GetExpenseListResponseDto.Expense obj1, GetExpenseListResponseDto.Expense obj2) {
                        return obj1.paymentDate.toString().compareTo(obj2.paymentDate.toString());
                    }
                });
                if (mTvTermBegins != null) {
                    setTextNoListener(mTvTermBegins, mListExpenseSelected.get(0).paymentDate);
                    fieldTermBegins.bodyItem.value = mListExpenseSelected.get(0).paymentDate;
                }
                if (mTvTermEnds != null) {
                    setTextNoListener(mTvTermEnds, mListExpenseSelected.get(mListExpenseSelected.size() - 1).paymentDate);
                    fieldTermEnds.bodyItem.value = mListExpenseSelected.get(mListExpenseSelected.size() - 1).paymentDate;
                }
            } else if (mListExpenseSelected.size() == 0) {
                // An empty selection clears the views but leaves the body values as they were.
                if (mTvTermBegins != null) {
                    setTextNoListener(mTvTermBegins, "");
                }
                if (mTvTermEnds != null) {
                    setTextNoListener(mTvTermEnds, "");
                }
            }
        }
    }

    /**
     * Writes the first selected expense's payment date into the kind 0 reserve id 2017 cell and
     * its body, or blanks both when nothing is selected, then hides expenseInAppContainer.
     */
    private void setPaymentDate() {
        FrameLayout fr = (FrameLayout) findViewById(R.id.expenseInAppContainer);
        LinearLayout lnContent = (LinearLayout) findViewById(R.id.appDetailItemContainer);

        for (int i = 0; i < lnContent.getChildCount(); i++) {
            View childView = lnContent.getChildAt(i);
            if (childView.getTag() != null && childView.getTag() instanceof GetApplicationResponseDto.FormField) {
                GetApplicationResponseDto.FormField field = (GetApplicationResponseDto.FormField) childView.getTag();
                if (field.kind == 0 && field.reserveId == 2017) {
                    AppCompatTextView tv = (AppCompatTextView) childView.findViewById(R.id.app_item_value);
                    if (mListExpenseSelected.size() == 0) {
                        setTextNoListener(tv, "");
                        field.bodyItem.value = "";
                    } else {
                        setTextNoListener(tv, mListExpenseSelected.get(0).paymentDate);
                        field.bodyItem.value = mListExpenseSelected.get(0).paymentDate;
                    }
                    break;
                }
            }
        }
        fr.setVisibility(View.GONE);
    }

    private String formartDateToString(Date date) {
        return date.toString().replace("-", "/");
    }

    /**
     * Sums the selected expenses' amounts per category and writes each total, with default-locale
     * grouping, into its bound view; with no selection every view is blanked. Body items are not
     * changed here. Two expenses of 1000 and 2500 show "3,500" in edtTotalAmount.
     */
    private void setValueTotalAmountToForm() {
        DecimalFormat df = new DecimalFormat();
        if (mListExpenseSelected.size() > 0) {
            // 合計金額
            Double totalAmount = 0.0;
            // 10%対象
            Double amountTax10 = 0.0;
            // 軽減8%対象
            Double amountRelief8 = 0.0;
            // 不課税
            Double amountNonTaxable = 0.0;
            // 非課税
            Double amountUnTaxable = 0.0;
            // 8%対象
            Double amountTax8 = 0.0;
            // キャッシュレス還元
            Double amountCashless = 0.0;


            for (int i = 0; i < mListExpenseSelected.size(); i++) {
                // 合計金額
                totalAmount = totalAmount + mListExpenseSelected.get(i).paymentAmount;
                // 10%対象
                amountTax10 = amountTax10 + mListExpenseSelected.get(i).tax10PaymentAmount;
                // 軽減8%対象
                amountRelief8 = amountRelief8 + mListExpenseSelected.get(i).taxRelief8PaymentAmount;
                // 不課税
                amountNonTaxable = amountNonTaxable + mListExpenseSelected.get(i).nonTaxablePaymentAmount;
                // 非課税
                amountUnTaxable = amountUnTaxable + mListExpenseSelected.get(i).unTaxablePaymentAmount;
                // 8%対象
                amountTax8 = amountTax8 + mListExpenseSelected.get(i).tax8PaymentAmount;
                // キャッシュレス還元
                amountCashless = amountCashless + mListExpenseSelected.get(i).cashlessRebate;
            }
            final String totalAmountStr = df.format(totalAmount);
            if (edtTotalAmount != null) {
                setTextNoListener(edtTotalAmount, totalAmountStr);
            }

            if (edtTotalAmountTax10 != null) {
                setTextNoListener(edtTotalAmountTax10, df.format(amountTax10));
            }
            if (edtTotalAmountRelief8 != null) {
                setTextNoListener(edtTotalAmountRelief8, df.format(amountRelief8));
            }
            if (edtTotalAmountNonTaxable != null) {
                setTextNoListener(edtTotalAmountNonTaxable, df.format(amountNonTaxable));
            }
            if (edtTotalAmountUnTaxable != null) {
                setTextNoListener(edtTotalAmountUnTaxable, df.format(amountUnTaxable));
            }
            if (edtTotalAmountTax8 != null) {
                setTextNoListener(edtTotalAmountTax8, df.format(amountTax8));
            }
            if (edtCashlessRebate != null) {
                setTextNoListener(edtCashlessRebate, df.format(amountCashless));
            }
        } else {
            if (edtTotalAmount != null) {
                setTextNoListener(edtTotalAmount, "");
            }
            if (edtTotalAmountTax10 != null) {
                setTextNoListener(edtTotalAmountTax10, "");
            }
            if (edtTotalAmountRelief8 != null) {
                setTextNoListener(edtTotalAmountRelief8, "");
            }
            if (edtTotalAmountNonTaxable != null) {
                setTextNoListener(edtTotalAmountNonTaxable, "");
            }
            if (edtTotalAmountUnTaxable != null) {
                setTextNoListener(edtTotalAmountUnTaxable, "");
            }
            if (edtTotalAmountTax8 != null) {
                setTextNoListener(edtTotalAmountTax8, "");
            }
            if (edtCashlessRebate != null) {
                setTextNoListener(edtCashlessRebate, "");
            }
        }

    }

    /**
     * Copies the first selected expense's subject into the payer-name field, or clears it. This
     * uses setText rather than setTextNoListener, so the field's watchers run and copy the text
     * into the body.
     */
    private void setNameUserPaidToForm() {
        if (!isRegisterAdvance) {
            if (edtNameUserPaid != null) {
                if (mListExpenseSelected.size() > 0) {
                    edtNameUserPaid.setText(mListExpenseSelected.get(0).subject);
                } else {
                    edtNameUserPaid.setText("");
                }
            }
        }
    }

    /**
     * The home button closes the screen; when opened with a workflow key it first starts
     * ExpensesListActivity as a new cleared task.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            if (!TextUtils.isEmpty(workflow_key)) {
                Intent intent = new Intent(this, ExpensesListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
            return true;
        }
    }

    /**
     * Adds the expenses whose ids came back from the add screen, matching them in mListExpense,
     * then recomputes totals, dates and payer name locally and updates the add button and counter.
     */
    private void addExpenseIdList() {
        savingFormula = true;
        if (addExpense != null && addExpense.length > 0) {
            if (maxExpenseCount == 1) {
                mListExpenseSelected.clear();
            }

            // The ids are added only when their own count fits maxExpenseCount.
            if (addExpense.length <= maxExpenseCount) {
                for (int i = 0; i < addExpense.length; i++) {
                    for (int j = 0; j < mListExpense.size(); j++) {
                        if (mListExpense.get(j).id == addExpense[i]) {
                            mListExpenseSelected.add(mListExpense.get(j));
                            break;
                        }
                    }
                }
            }
            mDetailDto.expenses = addItemListExpense();

            setValueTotalAmountToForm();
            setNameUserPaidToForm();
            setDatetoTermBeginEnd(2);
            setPaymentDate();

            if (maxExpenseCount <= mListExpenseSelected.size()) {
                findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.GONE);
            } else {
                findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.VISIBLE);
            }
            savingFormula = false;
        }

        // The counter is updated even when there was nothing to add.
        mCounter = (TextView) findViewById(R.id.expenseCounter);
        mCounter.setText(String.valueOf(mListExpenseSelected.size()));
        if (maxExpenseCount == mListExpenseSelected.size()) {
            mExpenseInAppBtnAdd = (RelativeLayout) findViewById(R.id.expenseInAppBtnAdd);
            mExpenseInAppBtnAdd.setVisibility(View.GONE);
        }
    }


    //<editor-fold desc="クリックイベント">
    @Override
    public void onClick(View v) {
        // Footer buttons: save and request run their checks first, cancel and takeback send at
        // once. When CmnUtil.isSingleShotEvent returns false the click is dropped.
        try {
            if (!CmnUtil.isSingleShotEvent()) return;
            switch (v.getId()) {
                case R.id.request_footer_button_save: {
                    actionButtonSave();
                    break;
                }
                case R.id.request_footer_button_request: {
                    actionButtonRequest();
                    break;
                }
                case R.id.request_footer_button_approval: {
                    ToastUtil.showToast(this, getString(R.string.todo));
                    break;
                }
                case R.id.request_footer_button_cancel: {
                    callAPICancel();
                    break;
                }
                case R.id.request_footer_button_takeback: {
                    callAPITakeBack();
                    break;
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and the first failure shows its toast: field validation, at least one
     * expense where the form requires them, the breakdown match, and a rebate not above the total.
     * Passing all of them requests approval routes; the application itself is sent once a route is
     * picked.
     */
    private void actionButtonRequest() {
        isCheckSaveApply = true;
        if (validation()) {
            if (expensesCountCheck()) {
                ToastUtil.showToast(this, getResources().getString(R.string.expense_add_expenses_count_check));
                return;
            }
            if (!amountMatchCheck()) {
                ToastUtil.showToast(this, getResources().getString(R.string.expense_add_amount_match_check));
                return;
            }
            if (cachlessRebateOverCheck()) {
                getApprovalRoute();
            } else {
                ToastUtil.showToast(this, getResources().getString(R.string.application_add_cashlessRebate_over_check));
            }

        } else {
            ToastUtil.showToast(this, getResources().getString(R.string.err_toast_message));
        }
    }

    /**
     * True means the check failed: the form takes expenses, requires them (isExpenseAttach) and
     * none are attached.
     */
    private boolean expensesCountCheck() {
        if ((mDetailDto.expenses == null || mDetailDto.expenses.size() == 0) &&
                mDetailDto.maxExpenseCount > 0 && mDetailDto.isExpenseAttach) {
            return true;
        }
        return false;
    }

    /**
     * With isCheckSaveApply false, validation does not fail, so saving goes ahead once beforeCalc
     * has copied the typed amounts.
     */
    private void actionButtonSave() {
        isCheckSaveApply = false;
        if (validation()) {
            beforeCalc(mDetailDto);
            callAPISave();
        }
    }
    //</editor-fold>


    private void setMode(Enums.ApplicationMode mode) {
        // Display modes make every cell unclickable, approval modes hide the expense title, and
        // the footer is configured unless the screen was opened from ApprovalOrSkipListActivity.
        if (mode.equals(Enums.ApplicationMode.appModeApprovalDisplay) || mode.equals(Enums.ApplicationMode.appModeDisplay)) {
            LinearLayout lnContent = (LinearLayout) findViewById(R.id.appDetailFixedItemContainer);
            for (int i = 0; i < lnContent.getChildCount(); i++) {
                lnContent.getChildAt(i).setClickable(false);
            }
            lnContent = (LinearLayout) findViewById(R.id.appDetailItemContainer);
            for (int i = 0; i < lnContent.getChildCount(); i++) {
                lnContent.getChildAt(i).setClickable(false);
            }
        }
        if (mode.equals(Enums.ApplicationMode.appModeApprovalDisplay) || mode.equals(Enums.ApplicationMode.appModeApprovalEdit)) {
            findViewById(R.id.expenseInAppTitle).setVisibility(View.GONE);
        }
        if (!mFrom.equals("ApprovalOrSkipListActivity"))
            ((RequestFooter) findViewById(R.id.view_app_footer)).setMode(mode, apply, takeback, mListAvailableAction);
    }

    /**
     * Removes a shown validation message once the text actually changes.
     */
    private void initEditText(EditText editText, final boolean mustInput) {
        editText.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                current = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().equals(current)) {
                    removeValidation(editText);
                }
            }
        });
    }


    /**
     * Reacts to text changes, not focus: when a non-empty value changes, it removes the validation
     * message and, for fields that a formula reads, sends a calc at once. A change from empty to a
     * value does not trigger it.
     */
    private void initLostFocus(final TextView textView, final boolean mustInput) {
        textView.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                current = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(current) && !editable.toString().equals(current)) {
                    removeValidation(textView);
                    //再計算(formula系)
                    Object obj = textView.getTag();
                    if (obj != null && obj instanceof GetApplicationResponseDto.FormField) {
                        if (isFormulaTarget((GetApplicationResponseDto.FormField) obj)) {
                            dispatchTouchEvent = true;
                            changeTextField = true;
                            firstDetailOpen = false;
                            callAPICalc(mDetailDto);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends a calc whenever a non-empty value changes.
     */
    private void initLostFocusForCalc(final TextView textView, final boolean mustInput) {
        textView.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                current = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(current) && !editable.toString().equals(current)) {
                    callAPICalc(mDetailDto);
                }
            }
        });
    }


    /**
     * Removes the validation message from the field's parent and restores the normal background
     * and separator colour; nothing happens when no message is shown.
     */
    private void removeValidation(TextView textView) {
        View view = ((View) textView.getParent()).findViewById(R.id.app_item_validation);
        if (view != null) {
            textView.setBackgroundResource(R.drawable.edittext_bg_normal);
            ((View) textView.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(
                    ContextCompat.getColor(this, R.color.colorDivider));
            ((ViewGroup) textView.getParent()).removeView(view);
        }
    }


    //<editor-fold desc="Eventbusイベント">
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheFilesPostEvent(CacheFilesPostEvent event) {
        // Adds an uploaded file to the attachment list under the first returned cache id, then
        // refreshes the count and stores the list as JSON in the attachment field's body.
        if (event != null) {
            ArrayList<AttachmentFileDto> attachmentFileDtos = new ArrayList<>();
            Uri uri = Uri.fromFile(new File(event.filePath));
            AttachmentFileDto attachmentFileDto = new AttachmentFileDto();
            attachmentFileDto.cache = true;
            attachmentFileDto.deleted = false;
            attachmentFileDto.id = event.cacheFilesPostResponseDto.ids.get(0);
            attachmentFileDto.uri = uri;
            // Strips a trailing digits-plus-".tmp" suffix and the text "cache" from the file name;
            // "/dir/cachephoto.jpg123.tmp" becomes "photo.jpg".
            String temp = event.filePath.replaceFirst("\\d+\\.[tT][mM][pP]$", "");
            attachmentFileDto.name = new File(temp).getName().replace("cache", "");
            attachmentFileDto.mime = "";
            attachmentFileDtos.add(attachmentFileDto);
            attachmentListAdapter.setFileNames(attachmentFileDtos);
            updateAttachmentCount((TextView) attachmentFileView.findViewById(R.id.app_item_value), attachmentListAdapter.getItemCount());
            if (attachmentFileView.getTag() != null && attachmentFileView.getTag() instanceof GetApplicationResponseDto.FormField) {
                try {
                    // getAttachmentFiles also loads each file's bytes into its DTO before it is
                    // serialised.
                    String jsonInString = new Gson().toJson(getAttachmentFiles());
                    ((GetApplicationResponseDto.FormField) attachmentFileView.getTag()).bodyItem.value = jsonInString;
                } catch (Exception ex) {
                }
            }
        }
    }

    //</editor-fold>

    /**
     * EditFormSaveRequest rebuilds saveRequestDto from mDetailDto, including id and rowVersion.
     * That is why the temp id and row version are applied after it. If any step throws, no save is
     * sent and an error dialog is shown.
     */
    private void callAPISave() {
        ArrayList<AttachmentFileDto> attachmentFiles = getAttachmentFiles();
        try {
            // Inside EditFormSaveRequest this JSON replaces the body value of every kind 8 field.
            String str = new Gson().toJson(attachmentFiles);
            EditFormSaveRequest(str);
            // Common fields added for display are removed from the request only; mDetailDto keeps
            // them for the screen.
            removeSaveDtoCommonFieldBeforePost();

            if (mTempId != -1) {
                saveRequestDto.id = mTempId;
            }

            if (!TextUtils.isEmpty(tempRowVersion)) {
                saveRequestDto.rowVersion = tempRowVersion;
            }
            mUseCase.save(saveRequestDto);
        } catch (Exception e) {
            AlertUtil.showErrDialog(this);
        }
    }

    /**
     * Copies what is typed in kind 21, 22 and 23 cells into both the KindView's body and the dto's
     * matching body, with the yen mark removed. Kind 23 values are then rewritten as name/amount
     * JSON with the decimal point, commas and yen mark removed.
     */
    private void beforeCalc(GetApplicationResponseDto dto) {
        ArrayList<KindView> kindViews = new ArrayList<>();
        kindViews.addAll(kindViewMap.get(21) != null ? kindViewMap.get(21) : new ArrayList<KindView>());
        kindViews.addAll(kindViewMap.get(22) != null ? kindViewMap.get(22) : new ArrayList<KindView>());
        kindViews.addAll(kindViewMap.get(23) != null ? kindViewMap.get(23) : new ArrayList<KindView>());
        for (int i = 0; i < kindViews.size(); i++) {
            KindView item = kindViews.get(i);
            EditText tv = item.view.findViewById(R.id.app_item_value);
            String value = CmnUtil.deleteYenMark(tv.getText().toString());
            // Chained assignment: the same text goes to the dto's body item and to the KindView's
            // own body.
            getBody(dto, item.field.reserveId, item.field.id).value = item.body.value = value;
        }

		ArrayList<KindView> kind23 = kindViewMap.get(23);
		if (kind23 != null) {
			for (int i = 0; i < kind23.size(); i++) {
			    KindView item = kind23.get(i);
                // Cells that never got a parsed pair keep the plain text from the first loop.
                if (item.nameAndAmount != null) {

					try {
						EditText tv = item.view.findViewById(R.id.app_item_value);
						String val = tv.getText().toString();
						val = CmnUtil.deleteDecimalPoint(val);
						item.nameAndAmount.amount = val;
						item.nameAndAmount.amount =  CmnUtil.deleComma(item.nameAndAmount.amount);
						item.nameAndAmount.amount =  CmnUtil.deleteYenMark(item.nameAndAmount.amount);
						item.body.value = new Gson().toJson(item.nameAndAmount);
						GetApplicationResponseDto.ApplicationBodyItem  b = getBody(dto,item.field.reserveId,item.field.id);
						b.value = item.body.value;
					} catch (Exception e) { }
                }
            }
		}
    }
    /**
     * Writes the adapter's attachment list as JSON into the attachment field's body; any error
     * leaves the body unchanged.
     */
    private void setFileValueInBodyItem() {
        if (attachmentFileView != null && attachmentFileView.getTag() != null && attachmentFileView.getTag() instanceof GetApplicationResponseDto.FormField) {
            try {

                List<AttachmentFileDto> lst =  attachmentListAdapter.getAll();
                String str = new Gson().toJson(lst);
                ((GetApplicationResponseDto.FormField) attachmentFileView.getTag()).bodyItem.value = str;
            }catch (Exception e){ }
        }
    }
    private int getAttachmentCount() {
        if (attachmentListAdapter != null)
            return attachmentListAdapter.getItemCount();
        return 0;
    }

    /**
     * Returns the adapter's list with each item's bytes loaded from its URI, null when unreadable;
     * without an adapter it returns an empty list.
     */
    private ArrayList<AttachmentFileDto> getAttachmentFiles() {
        ArrayList<AttachmentFileDto> data = new ArrayList<>();

        if (attachmentListAdapter != null) {
            data = (ArrayList<AttachmentFileDto>) attachmentListAdapter.getAll();
            for (AttachmentFileDto item : data) {
                byte[] file = getFile(getApplicationContext(), item.uri);
                item.binary = file;
            }
        }

        return data;
    }

    /**
     * File name from a URI: the last path segment for file or scheme-less URIs, the DISPLAY_NAME
     * column for content URIs, and null otherwise.
     */
    private String getFileNameOnlyFromUri(Uri uri) {
        String fileName = null;

        String scheme = uri.getScheme();

        if (scheme == null)
            fileName = new File(uri.getPath()).getName();
        else {
            switch (scheme) {

                case "file":
                    fileName = new File(uri.getPath()).getName();
                    break;
                case "content":
                    String[] proj = { MediaStore.Files.FileColumns.DISPLAY_NAME };

                    Cursor cursor = getApplicationContext().getContentResolver().query(uri, proj, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
                            fileName = cursor.getString(column_index);
                        }
                        cursor.close();
                    }
                    break;
            }
        }

        return fileName;
    }

    /**
     * True when a document URI carries FLAG_VIRTUAL_DOCUMENT, so it has no direct byte stream and
     * must be opened as a converted type; URIs that are not documents are never virtual.
     */
    private static boolean isVirtualFile(Context context, Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri))
            return false;
        Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{ DocumentsContract.Document.COLUMN_FLAGS },
                null, null, null);
        int flags = 0;
        if (cursor.moveToFirst())
            flags = cursor.getInt(0);
        cursor.close();
        return (flags & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;
    } // isVirtualFile

    /**
     * Opens a virtual document as the first stream type the provider offers for the filter; with
     * no type it throws FileNotFoundException.
     */
    private static InputStream getInputStreamForVirtualFile(Context context, Uri uri, String mimeTypeFilter) throws IOException {
        ContentResolver resolver = context.getContentResolver();

        String openableMime = null;
        String[] streamTypes = resolver.getStreamTypes(uri, mimeTypeFilter);
        if (streamTypes != null && streamTypes.length > 0)
            openableMime = streamTypes[0];
        if (openableMime == null)
            throw new FileNotFoundException();

        return resolver.openTypedAssetFileDescriptor(uri, openableMime, null).createInputStream();
    } // getInputStreamForVirtualFile

    /**
     * Chooses the virtual-file route or a plain openInputStream.
     */
    private static InputStream getInputStream(Context context, Uri uri) throws IOException {
        String mimeTypeFilter = "*/*";
        if (isVirtualFile(context, uri))
            return getInputStreamForVirtualFile(context, uri, mimeTypeFilter);
        else
            return context.getContentResolver().openInputStream(uri);
    } // getInputStream

    /**
     * Reads the whole stream into memory 1 KiB at a time; any failure returns null instead of
     * throwing.
     */
    public static byte[] getFile(Context context, Uri uri)
    {
        try (InputStream is = getInputStream(context, uri)) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                return baos.toByteArray();
            }
        }
        catch(Exception e) {
            // unreadable file: no content
        }

        return null;
    } // getFile

    /**
     * Sends the loaded application's id and row version; the reply is ApplicationTakebackEvent.
     */
    private void callAPITakeBack() {
        ApplicationTakebackDto dto = new ApplicationTakebackDto();

        dto.body = new ArrayList<>();
        ApplicationTakebackDto.ApplicationBodyItem body = new ApplicationTakebackDto.ApplicationBodyItem();
        body.id = mDetailDto.id;
        body.rowVersion = mDetailDto.rowVersion;

        dto.body.add(body);

        mUseCase.takeback(dto, ProxyUserCode);
    }

    /**
     * Sends the loaded application's id and row version, reusing the takeback body item type; the
     * reply is ApplicationWithdrawallEvent.
     */
    private void callAPICancel() {
        ApplicationWithdrawallDto dto = new ApplicationWithdrawallDto();
        dto.body = new ArrayList<>();

        ApplicationTakebackDto.ApplicationBodyItem body = new ApplicationTakebackDto.ApplicationBodyItem();
        body.id = mDetailDto.id;
        body.rowVersion = mDetailDto.rowVersion;

        dto.body.add(body);
        mUseCase.withdrawall(dto, ProxyUserCode);
    }

    /**
     * Shows the message; "success" also sets RESULT_OK and closes. A null reply or status is
     * caught and only printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplicationWithdrawallEvent(ApplicationWithdrawallEvent event) {
        try {
            if (event.responseDto.status.equals("success")){
                ToastUtil.showToast(this, event.responseDto.message);
                setResult();
                finish();
            } else {
                ToastUtil.showToast(this, event.responseDto.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling as the withdrawal reply: the message always, and result and close on
     * "success".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplicationTakebackEvent(ApplicationTakebackEvent event) {
        try {
            if (event.responseDto.status.equals("success")){
                ToastUtil.showToast(this, event.responseDto.message);
                setResult();
                finish();
            } else {
                ToastUtil.showToast(this, event.responseDto.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With at least one route, shows the route picker. The picked route and note go into
     * mDetailDto, the form is validated again, common fields are removed, the current id and row
     * version are applied and the application is sent. A null or empty list shows the error
     * dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApprovalRouteEvent(GetApprovalRouteEvent event) {
        if (event.responseDto != null) {
            approvalList = event.responseDto.data;

            if (approvalList == null) {
                AlertUtil.showErrDialog(this);
                return;
            }

            if (approvalList.size() == 0) {
                AlertUtil.showErrDialog(this);
                return;
            }

            showApprovalRouteSelect(this, (View view) -> {
                if (view.getTag() != null) {
                    // The tag is read as "routeId:note". For example, "12:urgent" gives id 12 and
                    // note "urgent".
                    String[] ids = view.getTag().toString().split(":", 2);
                    mDetailDto.approvalRouteId = CmnUtil.parseInt(ids[0], -1);
                    if(ids.length > 1) {
                        mDetailDto.note = ids[1];
                    }
                    // isCheckSaveApply is still true from actionButtonRequest unless a save ran in
                    // between, so errors block sending.
                    if (validation()) {

                        // -1 comes from a tag whose first part is not a number.
                        if (mDetailDto.approvalRouteId == -1) {
                            ToastUtil.showToast(this, getString(R.string.message_not_select_approval));
                        } else {
                            new Gson().toJson(mDetailDto);
                            removeDetailDtoCommonFieldBeforePost();
                            beforeCalc(mDetailDto);
                            // Same priority as callAPICreate: mTempId over mId over the dto's own
                            // id.
                            if (mId != 0) {
                                mDetailDto.id = mId;
                            }

                            if (mTempId != -1) {
                                mDetailDto.id = mTempId;
                            }

                            if (!TextUtils.isEmpty(tempRowVersion)) {
                                mDetailDto.rowVersion = tempRowVersion;
                            }

                            mUseCase.apply(mDetailDto);

                        }
                    }
                }
            }, approvalList);
        }
    }

    /**
     * Converts the selection into request items, numbering order from 1 in list order.
     */
    public ArrayList<GetApplicationResponseDto.ApplicationExpenseItem> addItemListExpense() {
        ArrayList<GetApplicationResponseDto.ApplicationExpenseItem> expenses;
        expenses = new ArrayList<>();

        for (int i = 0; i < mListExpenseSelected.size(); i++) {
            GetApplicationResponseDto.ApplicationExpenseItem itemExpense;
            itemExpense = new GetApplicationResponseDto.ApplicationExpenseItem();

            itemExpense.id = mListExpenseSelected.get(i).id;
            itemExpense.paymentDate = mListExpenseSelected.get(i).paymentDate;
            itemExpense.paymentAmount = mListExpenseSelected.get(i).paymentAmount;
            itemExpense.subject = mListExpenseSelected.get(i).subject;
            itemExpense.order = i + 1;
            itemExpense.expenseType = mListExpenseSelected.get(i).expenseType;
            expenses.add(itemExpense);
        }

        return expenses;
    }

    public void EditFormSaveRequest(String strAttachmentList) {
        saveRequestDto.id = mDetailDto.id;
        saveRequestDto.title = mDetailDto.title;
        saveRequestDto.note = mDetailDto.note;
        saveRequestDto.formId = mDetailDto.formId;
        saveRequestDto.managementFormId = mDetailDto.managementFormId;
        saveRequestDto.approvalRouteId = mDetailDto.approvalRouteId;
        saveRequestDto.temporaryAmount = mDetailDto.temporaryAmount;
        ArrayList<GetApplicationSaveRequestDto.ApprovalRouteUnit> approvalRoutes = new ArrayList<>();
        for (int i = 0; i < mDetailDto.approvalRoutes.size(); i++) {
            GetApplicationSaveRequestDto.ApprovalRouteUnit approvalRouteUnit = new GetApplicationSaveRequestDto.ApprovalRouteUnit();
            approvalRouteUnit.note = mDetailDto.approvalRoutes.get(i).note;
            approvalRouteUnit.status = mDetailDto.approvalRoutes.get(i).status;
            approvalRouteUnit.userName = mDetailDto.approvalRoutes.get(i).userName;
            approvalRoutes.add(approvalRouteUnit);
        }
        saveRequestDto.approvalRoutes = approvalRoutes;

        saveRequestDto.filingDate = mDetailDto.filingDate;
        saveRequestDto.deadlineDate = mDetailDto.deadlineDate;
        saveRequestDto.amount = mDetailDto.amount;
        saveRequestDto.departmentId = mDetailDto.departmentId;
        saveRequestDto.version = mDetailDto.version;
        // callAPISave may replace this rowVersion with tempRowVersion afterwards.
        saveRequestDto.rowVersion = mDetailDto.rowVersion;
        saveRequestDto.preliminary = mDetailDto.preliminary;
        saveRequestDto.preliminaryId = mDetailDto.preliminaryId;
        saveRequestDto.maxExpenseCount = mDetailDto.maxExpenseCount;

        ArrayList<GetApplicationSaveRequestDto.FormField> fields = new ArrayList<>();
        for (int i = 0; i < mDetailDto.fields.size(); i++) {
            GetApplicationSaveRequestDto.FormField formField = new GetApplicationSaveRequestDto.FormField();
            formField.id = mDetailDto.fields.get(i).id;
            formField.kind = mDetailDto.fields.get(i).kind;
            formField.name = mDetailDto.fields.get(i).name;
            formField.choices = mDetailDto.fields.get(i).choices;
            formField.masterId = mDetailDto.fields.get(i).masterId;
            formField.order = mDetailDto.fields.get(i).order;
            formField.displayMode = mDetailDto.fields.get(i).displayMode;
            formField.required = mDetailDto.fields.get(i).required;
            formField.readOnly = mDetailDto.fields.get(i).readOnly;
            formField.reserveId = mDetailDto.fields.get(i).reserveId;
            formField.fieldNo = mDetailDto.fields.get(i).fieldNo;
            formField.deleted = mDetailDto.fields.get(i).deleted;
            formField.guide = mDetailDto.fields.get(i).guide;
            formField.options = mDetailDto.fields.get(i).options;
            fields.add(formField);
        }

        saveRequestDto.fields = fields;

        ArrayList<GetApplicationSaveRequestDto.ApplicationBodyItem> body = new ArrayList<>();
        for (int i = 0; i < mDetailDto.body.size(); i++) {
            GetApplicationSaveRequestDto.ApplicationBodyItem bodyItem = new GetApplicationSaveRequestDto.ApplicationBodyItem();
            bodyItem.id = mDetailDto.body.get(i).id;
            bodyItem.reserveId = mDetailDto.body.get(i).reserveId;
            bodyItem.value = mDetailDto.body.get(i).value;
            body.add(bodyItem);
        }
        saveRequestDto.body = body;

        for (int i = 0; i < saveRequestDto.fields.size(); i++) {

            // Amount fields are matched to bodies by reserve id, so a kind 2 or 21 field with
            // reserve id 0 changes nothing. "12.000" becomes "12000".
            if ((2 == saveRequestDto.fields.get(i).kind || 21 == saveRequestDto.fields.get(i).kind)
                    || 2014 == saveRequestDto.fields.get(i).reserveId
                    || 2020 == saveRequestDto.fields.get(i).reserveId
                    || 2021 == saveRequestDto.fields.get(i).reserveId
                    || 2022 == saveRequestDto.fields.get(i).reserveId
                    || 2005 == saveRequestDto.fields.get(i).reserveId
                    || 2010 == saveRequestDto.fields.get(i).reserveId
                    || 2013 == saveRequestDto.fields.get(i).reserveId
                    || 2023 == saveRequestDto.fields.get(i).reserveId
            ) {
                for (int j = 0; j < saveRequestDto.body.size(); j++) {
                    if (saveRequestDto.fields.get(i).reserveId != 0 && saveRequestDto.body.get(j).reserveId == saveRequestDto.fields.get(i).reserveId) {
                        saveRequestDto.body.get(j).value = saveRequestDto.body.get(j).value.replace("\u00a5", "");
                        saveRequestDto.body.get(j).value = saveRequestDto.body.get(j).value.replace(".", "");
                    }
                }
            } else if (8 == saveRequestDto.fields.get(i).kind) {
                // Kind 8 bodies are matched by id and receive the attachment JSON.
                for (int j = 0; j < saveRequestDto.body.size(); j++) {
                    if (saveRequestDto.body.get(j).id == saveRequestDto.fields.get(i).id) {
                        saveRequestDto.body.get(j).value = strAttachmentList;
                    }
                }
            }
        }

        ArrayList<GetApplicationSaveRequestDto.ApplicationExpenseItem> expenses = new ArrayList<>();
        for (int i = 0; i < mListExpenseSelected.size(); i++) {
            GetApplicationSaveRequestDto.ApplicationExpenseItem itemExpense = new GetApplicationSaveRequestDto.ApplicationExpenseItem();
            itemExpense.id = mListExpenseSelected.get(i).id;
            itemExpense.rowVersion = mListExpenseSelected.get(i).rowVersion;
            itemExpense.paymentDate = mListExpenseSelected.get(i).paymentDate;
            itemExpense.paymentAmount = mListExpenseSelected.get(i).paymentAmount;
            itemExpense.subject = mListExpenseSelected.get(i).subject;
            itemExpense.order = i + 1;
            expenses.add(itemExpense);
        }
        saveRequestDto.expenses = expenses;
        saveRequestDto.applicationStatus = mDetailDto.applicationStatus;
        saveRequestDto.proxyUserCode = mDetailDto.proxyUserCode;
        addValuePreliminaryId();
    }

    /**
     * A preliminary id above 0 is written into both mDetailDto and the save request.
     */
    private void addValuePreliminaryId() {
        int preliminaryId = this.mPreliminaryId;
        if (preliminaryId > 0) {
            mDetailDto.preliminaryId = preliminaryId;
            saveRequestDto.preliminaryId = this.mPreliminaryId;
        }
    }

    /**
     * Asks the server for approval routes with mDetailDto; removing the common fields changes
     * mDetailDto itself.
     */
    private void getApprovalRoute() {
        Gson gson = new Gson();
        addValuePreliminaryId();
        removeDetailDtoCommonFieldBeforePost();
        gson.toJson(mDetailDto);
        mUseCase.getApplicationApprovalRoutes(mDetailDto);
    }

    /* *
     * 各入力項目の入力チェックを実施し、送信値を設定する
     * */
    private boolean validation() {

        // Two passes over the item container: the first clears every error mark, the second checks
        // each field by kind and refreshes its body value from the shown text. Errors are marked
        // and make the result false only while isCheckSaveApply is true.
        ArrayList<Object> fields = new ArrayList<>();
        //1.全ての入力フィールドからチェックエラーを解除する
        LinearLayout appAddDetailLayout = (LinearLayout) findViewById(R.id.appDetailItemContainer);
        for (int i = 0; i < appAddDetailLayout.getChildCount(); i++) {
            // Every child is cast to LinearLayout, so the item container must hold only
            // LinearLayout rows.
            LinearLayout v = (LinearLayout) appAddDetailLayout.getChildAt(i);
            if (v.getTag() != null && v.getTag() instanceof GetApplicationResponseDto.FormField) {
                GetApplicationResponseDto.FormField field = (GetApplicationResponseDto.FormField) v.getTag();
                View editText = v.findViewById(R.id.app_item_value);
                if (editText != null) {
                    // エラー背景解除
                    editText.setBackgroundResource(R.drawable.edittext_bg_normal);
                    // エラーメッセージ削除
                    if (v.findViewById(R.id.app_item_validation) != null) {
                        v.removeView(v.findViewById(R.id.app_item_validation));
                    }
                    // セパレータカラーを通常色に戻す
                    if (editText.getParent() != null && ((View) editText.getParent()).findViewById(R.id.view_app_item_separator) != null && isCheckSaveApply) {
                        ((View) editText.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.color_separator));
                    }
                    // 末尾アイコン更新
                    updateEndIcon(editText, field.required);
                }
            }
        }

        boolean valid = true;
        //2.各入力フィールドを先頭から入力チェック
        for (int i = 0; i < appAddDetailLayout.getChildCount(); i++) {
            LinearLayout v = (LinearLayout) appAddDetailLayout.getChildAt(i);
            if (v.getTag() != null && v.getTag() instanceof GetApplicationResponseDto.FormField) {
                GetApplicationResponseDto.FormField field = (GetApplicationResponseDto.FormField) v.getTag();
                View editText = v.findViewById(R.id.app_item_value);
                if (editText != null) {
                    TextView textView = (TextView) editText;
                    String val = textView.getText().toString().replace("¥", "");
                    String validation;
                    // An empty optional field gets no message; the rest go to ValidateField.
                    if (!field.required && TextUtils.isEmpty(val)) {
                        validation = "";
                    } else {
                        validation = ValidateField(field, val, v);
                    }

                    if (!TextUtils.isEmpty(validation)) {
                        editText.setBackgroundResource(R.drawable.edittext_bg_error);
                        if (((View) editText.getParent()).findViewById(R.id.view_app_item_separator) != null && isCheckSaveApply) {
                            ((View) editText.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.colorValidation));
                        }
                        // エラーメッセージ挿入
                        TextView errorLayout = (TextView) LayoutInflater.from(this).inflate(R.layout.view_app_item_validation, appAddDetailLayout, false);
                        if (v.findViewById(R.id.app_item_validation) == null) {
                            errorLayout.setText(validation);
                            if (isCheckSaveApply) {
                                v.addView(errorLayout);
                            }
                        }
                        if (isCheckSaveApply) {
                            valid = false;
                        }
                    }

                    // Text-like kinds store the text without "¥", commas and "."; "¥1,234" is
                    // stored as "1234".
                    if ((field.kind == 0 || field.kind == 1 || field.kind == 2 || field.kind == 3 ||
                            field.kind == 7 || field.kind == 21) &&
                            field.bodyItem != null) {

                        String checkVal = textView.getText().toString().replace("¥", "");
                        checkVal = checkVal.replace(",", "");
                        checkVal = checkVal.replace(".", "");

                        field.bodyItem.value = checkVal;
                    }
                    // Amount reserve ids are normalised the same way as kind 2, whatever their
                    // kind.
                    if (field.kind == 2 ||
                            field.bodyItem.reserveId == 2014 ||
                            field.bodyItem.reserveId == 2020 ||
                            field.bodyItem.reserveId == 2021 ||
                            field.bodyItem.reserveId == 2022 ||
                            field.bodyItem.reserveId == 2005 ||
                            field.bodyItem.reserveId == 2010 ||
                            field.bodyItem.reserveId == 2013 ||
                            field.bodyItem.reserveId == 2023) {
                        String checkVal = textView.getText().toString().replace("¥", "");
                        checkVal = checkVal.replace(",", "");
                        field.bodyItem.value = checkVal.replace(".", "");
                    }

                    // Formula results keep commas and decimal points and lose only the yen mark.
                    if (field.kind == 20) {
                        String checkVal = textView.getText().toString().replace("¥", "");
                        field.bodyItem.value = checkVal;
                    }

                    fields.add(field.bodyItem);
                }
            }
        }

        return valid;
    }

    /**
     * 内訳の金額合計一致チェック
     *
     * @return　チェック合格→true；チェック不合格→false
     */
    private boolean amountMatchCheck() {

        // Compares the total with the sum of the 2024 to 2028 breakdown cells, each parsed from
        // its shown text with CmnUtil.parseInt and 0 as the fallback. The total is 2010, or 2023
        // once a 2023 cell has been seen. 10000 against 8000 and 2000 passes; against 8000 and
        // 1500 the total is marked and the check fails.
        LinearLayout appAddDetailLayout = (LinearLayout) findViewById(R.id.appDetailItemContainer);
        LinearLayout targetLayout = null;
        int reserveId = 2010;
        int inputAmount = 0;
        int JPYAmount = 0, USDAmount = 0, EURAmount = 0, otherAmount = 0, extraAmount = 0;

        for (int i = 0; i < appAddDetailLayout.getChildCount(); i++) {
            LinearLayout v = (LinearLayout) appAddDetailLayout.getChildAt(i);
            if (v.getTag() != null && v.getTag() instanceof GetApplicationResponseDto.FormField) {
                GetApplicationResponseDto.FormField field = (GetApplicationResponseDto.FormField) v.getTag();
                View view = v.findViewById(R.id.app_item_value);
                if (2023 == field.reserveId) {
                    reserveId = 2023;
                }
                if (reserveId == field.reserveId) {
                    inputAmount = CmnUtil.parseInt(((TextView) view).getText().toString(), 0);
                    targetLayout = v;
                } else if (2024 == field.reserveId) {
                    JPYAmount = CmnUtil.parseInt(((TextView) view).getText().toString(), 0);
                } else if (2025 == field.reserveId) {
                    USDAmount = CmnUtil.parseInt(((TextView) view).getText().toString(), 0);
                } else if (2026 == field.reserveId) {
                    EURAmount = CmnUtil.parseInt(((TextView) view).getText().toString(), 0);
                } else if (2027 == field.reserveId) {
                    otherAmount = CmnUtil.parseInt(((TextView) view).getText().toString(), 0);
                } else if (2028 == field.reserveId) {
                    extraAmount = CmnUtil.parseInt(((TextView) view).getText().toString(), 0);
                }
            }
        }
        boolean valid;
        if (inputAmount != JPYAmount + USDAmount + EURAmount + otherAmount + extraAmount) {

            View editText = targetLayout.findViewById(R.id.app_item_value);
            editText.requestFocus();
            editText.setBackgroundResource(R.drawable.edittext_bg_error);
            if (((View) editText.getParent()).findViewById(R.id.view_app_item_separator) != null && isCheckSaveApply) {
                ((View) editText.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.colorValidation));
            }
            // エラーメッセージ挿入
            View errorLayout = LayoutInflater.from(this).inflate(R.layout.view_app_item_validation, appAddDetailLayout, false);
            ((TextView) errorLayout).setText(getResources().getString(R.string.expense_add_amount_match_check));
            if (targetLayout.findViewById(R.id.app_item_validation) == null && isCheckSaveApply) {
                targetLayout.addView(errorLayout);
            }
            if (isCheckSaveApply) {
                editText.requestFocus();
            }
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Passes when the 2010 total, commas removed, is at least the 2038 rebate; otherwise it marks
     * the rebate cell and inserts a message. When neither cell exists, both values are 0 and it
     * passes.
     */
    private boolean cachlessRebateOverCheck() {
        boolean valid = false;
        LinearLayout removeLayout = (LinearLayout) findViewById(R.id.appDetailItemContainer);
        LinearLayout v = null;
        int reserveFieldId = 2010;
        int reserveFieldId2038 = 2038;//キャッシュレス還元額

        double totalAmount = 0;
        double rebateAmount = 0;//キャッシュレス還元額

        for (int i = 0; i < removeLayout.getChildCount(); i++) {
            LinearLayout child = (LinearLayout) removeLayout.getChildAt(i);
            if (child.getTag() != null && child.getTag() instanceof GetApplicationResponseDto.FormField) {
                GetApplicationResponseDto.FormField field = (GetApplicationResponseDto.FormField) child.getTag();
                View view = child.findViewById(R.id.app_item_value);
                if (reserveFieldId == field.reserveId) {
                    String amountStr = ((TextView) view).getText().toString();
                    amountStr = CmnUtil.deleComma(amountStr);//削除カンマ
                    totalAmount = CmnUtil.parseDouble(amountStr, 0);
                } else if (reserveFieldId2038 == field.reserveId) {//キャッシュレス還元額
                    String recoveryAmountStr = ((TextView) view).getText().toString();
                    recoveryAmountStr = CmnUtil.deleComma(recoveryAmountStr);
                    rebateAmount = CmnUtil.parseDouble(recoveryAmountStr, 0);
                    v = child;
                }
            }
        }

        if (totalAmount >= rebateAmount) {
            valid = true;
        }
        if (valid == false) {
            View editText = v.findViewById(R.id.app_item_value);
            editText.requestFocus();
            editText.setBackgroundResource(R.drawable.edittext_bg_error);
            if (((View) editText.getParent()).findViewById(R.id.view_app_item_separator) != null) {
                ((View) editText.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.colorValidation));
            }
            // エラーメッセージ挿入
            View errorLayout = LayoutInflater.from(this).inflate(R.layout.view_app_item_validation, removeLayout, false);
            ((TextView) errorLayout).setText(getResources().getString(R.string.application_add_cashlessRebate_over_check));
            if (editText.findViewById(R.id.app_item_validation) == null) {
                v.addView(errorLayout);
            }
        }
        return valid;
    }

    /**
     * Copies each item row's shown text into its body: empty text clears it, amount kinds lose "¥"
     * and commas, other kinds keep the full text.
     */
    private void setBodyItems() {
        new ArrayList<>();
        LinearLayout appAddDetailLayout = (LinearLayout) findViewById(R.id.appDetailItemContainer);

        for (int i = 0; i < appAddDetailLayout.getChildCount(); i++) {
            LinearLayout v = (LinearLayout) appAddDetailLayout.getChildAt(i);
            if (v.getTag() != null && v.getTag() instanceof GetApplicationResponseDto.FormField) {
                GetApplicationResponseDto.FormField field = (GetApplicationResponseDto.FormField) v.getTag();
                TextView textView = (TextView) v.findViewById(R.id.app_item_value);

                String val = textView.getText().toString();
                val = val.replace("¥", "");

                if (TextUtils.isEmpty(val)) {
                    field.bodyItem.value = "";
                } else {
                    if (2 == field.kind ||
                            21 == field.kind ||
                            2014 == field.reserveId ||
                            2020 == field.reserveId ||
                            2021 == field.reserveId ||
                            2022 == field.reserveId) {
                        val = val.replace(",", "");
                        field.bodyItem.value = val;
                    } else {
                        field.bodyItem.value = textView.getText().toString();
                    }
                }
            }
        }
    }

    /**
     * Fragment callback: shows the add button again when the remaining count is within the limit.
     */
    @Override
    public void onDeleted(GetHomeListResponseDto.HomeListItem model, int viewId, int size) {
        if (size <= mDetailDto.maxExpenseCount) {
            findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the dialog adapter over the reply's list; a null reply or list keeps the old
     * adapter.
     */
    public void onGetListDataResponse(GetExpenseListResponseDto responseDto) {
        boolean valid = responseDto != null;
        valid = valid && (responseDto.data != null);
        if (valid) {
            ArrayList<GetExpenseListResponseDto.Expense> list = responseDto.data;
            dialogAdapter = new ExpensesListDialogAdapter(this, R.layout.fragment_expense, list);
        }
    }

    /**
     * Returns a key and text to the caller and closes the screen.
     */
    protected void setResult(int resultKey, String resultString) {
        Intent intent = new Intent();
        intent.putExtra("resultKey", resultKey);
        intent.putExtra("resultString", resultString);
        intent.putExtra("resultString", resultString);
        intent.putExtra("viewId", viewId);
        LogUtil.log().d("viewId:" + viewId);
        setResult(RESULT_OK, intent);
        finish();
    }

    //MAX length
    public void setEditTextMaxLength(EditText text, int length) {
        // Replaces any existing input filters with a single length filter.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);
        text.setFilters(filterArray);
    }

    /**
     * 承認ルート取得APIに投げる前に設定の共通フィールドを削除する
     */
    private void removeDetailDtoCommonFieldBeforePost() {
        // Fields are removed by order, matching the orders addCommonFields gives: -1 and 1001 to
        // 1011. A form field of its own with such an order is removed too.
        if (mDetailDto.fields != null && mDetailDto.fields.size() > 0) {
            for (Iterator<GetApplicationResponseDto.FormField> itr = mDetailDto.fields.iterator(); itr.hasNext(); ) {
                GetApplicationResponseDto.FormField field = (GetApplicationResponseDto.FormField) itr.next();
                if (field.order == -1
                        || field.order == 1001
                        || field.order == 1002
                        || field.order == 1003
                        || field.order == 1004
                        || field.order == 1005
                        || field.order == 1006
                        || field.order == 1007
                        || field.order == 1008
                        || field.order == 1009
                        || field.order == 1010
                        || field.order == 1011) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * 申請保存リクエストから共通フィールドを削除する
     */
    private void removeSaveDtoCommonFieldBeforePost() {
        // The save request copies mDetailDto's fields, so the same orders are removed here.
        if (saveRequestDto.fields != null && saveRequestDto.fields.size() > 0) {
            for (Iterator<GetApplicationSaveRequestDto.FormField> itr = saveRequestDto.fields.iterator(); itr.hasNext(); ) {
                GetApplicationSaveRequestDto.FormField field = (GetApplicationSaveRequestDto.FormField) itr.next();
                if (field.order == -1
                        || field.order == 1001
                        || field.order == 1002
                        || field.order == 1003
                        || field.order == 1004
                        || field.order == 1005
                        || field.order == 1006
                        || field.order == 1007
                        || field.order == 1008
                        || field.order == 1009
                        || field.order == 1010
                        || field.order == 1011) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * 日付項目にテキスト変更リスナーを設定
     */
    private void initDate(TextView date_value) {
        // Attaches a watcher that only reads the tag; nothing is attached when isSingleShotEvent
        // returns false.
        if (!CmnUtil.isSingleShotEvent()) {
            return;
        }
        date_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                GetApplicationResponseDto.FormField field = (GetApplicationResponseDto.FormField) date_value.getTag();
            }
        });
    }

    /**
     * テキスト項目チェック処理
     */
    private String ValidateTextField(GetApplicationResponseDto.FormField field, String value) {
        // Without options, a required empty value fails, and kind 1 fields with reserve id 2002,
        // 2003, 2004 or 0 fail above 256 characters. With options, length type 2 checks a range
        // and type 1 an exact length, and messages accumulate. Options that fail to parse give no
        // message at all. With startLength 2 and endLength 5, "abcdef" fails.
        StringBuilder stringBuilder = new StringBuilder();
        if (TextUtils.isEmpty(field.options)) {
            if (field.required && TextUtils.isEmpty(value)) {
                stringBuilder.append(getString(R.string.err_appli_message));
            } else if (field.kind == 1 &&
                    (field.reserveId == 2002
                            || field.reserveId == 2003
                            || field.reserveId == 2004
                            || field.reserveId == 0)
                    && value.length() > 256) {
                stringBuilder.append(getString(R.string.err_length_message));
            }
        } else {
            Gson jp = new Gson();
            try {
                FieldOptions options = jp.fromJson(field.options, FieldOptions.class);

                if (TextUtils.isEmpty(value) && field.required) {
                    stringBuilder.append(getString(R.string.err_appli_message));
                }
                if (options.lengthType == 2 && options.startLength != 0 && options.endLength != 0 && value.length() > 0 && (value.length() < options.startLength || value.length() > options.endLength)) {
                    stringBuilder.append(String.format(Locale.getDefault(), "%d文字以上、%d文字以下で入力してください", options.startLength, options.endLength));
                }
                if (options.lengthType == 2 && options.startLength != 0 && options.endLength == 0 && value.length() > 0 && value.length() < options.startLength) {
                    stringBuilder.append(String.format(Locale.getDefault(), "%d文字以上で入力してください", options.startLength));
                }
                if (options.lengthType == 2 && options.startLength == 0 && options.endLength != 0 && value.length() > options.endLength) {
                    stringBuilder.append(String.format(Locale.getDefault(), "%d文字以下で入力してください", options.endLength));
                }
                if (options.lengthType == 1 && value.length() > 0 && value.length() != options.fixedLength) {
                    stringBuilder.append(String.format(Locale.getDefault(), "%d文字で入力してください", options.fixedLength));
                }
            } catch (Exception e) {
                //Invalid Format
            }
        }

        return stringBuilder.toString();
    }

    /**
     * メモ項目チェック処理.
     */
    private String ValidateMemoField(GetApplicationResponseDto.FormField field, String value, LinearLayout layout) {
        // Like ValidateTextField, but length is counted without line separators, and the number of
        // separators removed is the line-break count. rows fails when it is non-zero and at most
        // that count: with rows 4, four breaks fail and three pass.
        StringBuilder stringBuilder = new StringBuilder();
        String _value = value.replace(System.lineSeparator(), "");
        int count = value.length() - _value.length();

        if (TextUtils.isEmpty(field.options)) {
            if (field.required && TextUtils.isEmpty(_value)) {
                stringBuilder.append(getString(R.string.err_appli_message));
            }
        } else {
            Gson jp = new Gson();
            try {
                FieldOptions options = jp.fromJson(field.options, FieldOptions.class);

                if (options != null) {
                    if (TextUtils.isEmpty(_value) && field.required) {
                        stringBuilder.append(getString(R.string.err_appli_message));
                    }

                    if (options.lengthType == 2 && options.startLength != 0 && options.endLength != 0 && _value.length() > 0 && (_value.length() < options.startLength || _value.length() > options.endLength)) {
                        stringBuilder.append(String.format(Locale.getDefault(), "%d文字以上、%d以下で入力してください", options.startLength, options.endLength));
                    }
                    if (options.lengthType == 2 && options.startLength != 0 && options.endLength == 0 && _value.length() > 0 && _value.length() < options.startLength) {
                        stringBuilder.append(String.format(Locale.getDefault(), "%d文字以上で入力してください", options.startLength));
                    }
                    if (options.lengthType == 2 && options.startLength == 0 && options.endLength != 0 && _value.length() > options.endLength) {
                        stringBuilder.append(String.format(Locale.getDefault(), "%d文字以下で入力してください", options.endLength));
                    }
                    if (options.lengthType == 1 && _value.length() > 0 && _value.length() != options.fixedLength) {
                        stringBuilder.append(String.format(Locale.getDefault(), "%d文字で入力してください", options.fixedLength));
                    }

                    EditText memoField = (EditText) layout.findViewById(R.id.app_item_value);
                    if (options.rows != 0 && memoField != null && options.rows <= count) {
                        stringBuilder.append(String.format(Locale.getDefault(), "%d行以下で入力してください", options.rows));
                    }
                }
            } catch (Exception e) {
                //Invalid Format
            }
        }

        return stringBuilder.toString();
    }
    /**
     *セレクトボックス選択チェック処理
     */
    private String ValidateSelectField(GetApplicationResponseDto.FormField field, String value) {
        // Fails only when the field is required and the value is empty.
        StringBuilder stringBuilder = new StringBuilder();
        if ( TextUtils.isEmpty(value) && field.required) {
            stringBuilder.append(getString(R.string.err_appli_message));
        }
        return stringBuilder.toString();
    }

    /**
     * Counts the attachments in the cell's adapter instead of reading fieldValue; a required field
     * with none fails. It also recolours the separator and sets the required or check icon.
     */
    private String ValidateFileField(GetApplicationResponseDto.FormField formField, String fieldValue, LinearLayout container) {
        StringBuilder stringBuilder = new StringBuilder();

        int attachmentNum = 0;
        HorizontalListView listAttachment = container.findViewById(R.id.list_attachment_files);
        AttachmentListAdapter adapter = (AttachmentListAdapter) listAttachment.getAdapter();
        
        attachmentNum = adapter.getCount();

        if (formField.required && attachmentNum == 0) {
            stringBuilder.append(getString(R.string.err_appli_message));
            ((View)listAttachment.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.colorValidation));
        } else {
            ((View)listAttachment.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.colorDivider));
        }
        
        TextView endIcon = ((View)listAttachment.getParent()).findViewById(R.id.end_icon);
        if (formField.required) {
            if (attachmentNum == 0) {
                endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            } else {
                endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);
            }
        } else {
            endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        return stringBuilder.toString();
    }

    /**
     * With options, checks the value against startRange (inclusive) and endRange (exclusive), both
     * truncated to int: the range 10 to 20 accepts 10 and 19.5 and rejects 20. A value that is not
     * all digits after CmnUtil.deleteDot is not range-checked.
     */
    private String ValidateNumberField(GetApplicationResponseDto.FormField formField, String fieldValue) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(formField.options)) {
            try {
                FieldOptions options = new Gson().fromJson(formField.options, FieldOptions.class);

                if (TextUtils.isEmpty(fieldValue) && formField.required) {
                    stringBuilder.append(getString(R.string.err_appli_message));
                }

                // Range type: 3 when both bounds are set, 2 with only an end, 1 with only a start,
                // 0 with neither.
                int startRangeType = 0;// 0-empty，1-start，2-end，3-both
                int startNumber = 0;
                int endNumber = 0;

                if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange))
                        && options.startRange != null && !TextUtils.equals(options.startRange, "")
                        && options.endRange != null && !TextUtils.equals(options.endRange, "")) {
                    startRangeType = 3;
                    startNumber = (int) CmnUtil.parseDouble(options.startRange);
                    endNumber = (int) CmnUtil.parseDouble(options.endRange);
                } else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange)) && options.endRange != null && !TextUtils.equals(options.endRange, "")) {
                    startRangeType = 2;
                    endNumber = (int) CmnUtil.parseDouble(options.endRange);
                } else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && options.startRange != null && !TextUtils.equals(options.startRange, "")) {
                    startRangeType = 1;
                    startNumber = (int) CmnUtil.parseDouble(options.startRange);
                }

                if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(fieldValue))) {
                    double outerParamValue = CmnUtil.parseDouble(fieldValue);
                    switch (startRangeType) {
                        case 1:
                            if (outerParamValue < startNumber) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%d\u4ee5\u4e0a\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", startNumber));
                            }
                            break;
                        case 2:
                            if (outerParamValue >= endNumber) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%d\u672a\u6e80\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", endNumber));
                            }
                            break;
                        case 3:
                            if (outerParamValue < startNumber || outerParamValue >= endNumber) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%d\u4ee5\u4e0a\u3001%d\u672a\u6e80\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", startNumber, endNumber));
                            }
                            break;
                    }
                }
            } catch (Exception e) {

            }
        } else {
            if (formField.required && TextUtils.isEmpty(fieldValue)) {
                stringBuilder.append(getString(R.string.err_appli_message));
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Removes "¥" and commas, then range-checks. A value below startRange fails. With only
     * endRange set, the end is inclusive; with both set, it is exclusive. So with only an end of
     * 1000 the value 1000 passes, and with 0 to 1000 it fails.
     */
    private String ValidateYenField(GetApplicationResponseDto.FormField formField, String fieldValue) {

        String value = fieldValue.replace("¥", "");
        value = value.replace(",", "");
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(formField.options)) {
            try {
                FieldOptions options = new Gson().fromJson(formField.options, FieldOptions.class);

                if (TextUtils.isEmpty(value) && formField.required) {
                    stringBuilder.append(getString(R.string.err_appli_message));
                }

                int startRangeType = 0;// 0-empty，1-start，2-end，3-both
                String startNumber = "";
                String endNumber = "";

                if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange))
                        && options.startRange != null && !TextUtils.equals(options.startRange, "")
                        && options.endRange != null && !TextUtils.equals(options.endRange, "")) {
                    startRangeType = 3;
                    startNumber = CmnUtil.deleteDecimalPoint(options.startRange);
                    endNumber = CmnUtil.deleteDecimalPoint(options.endRange);
                } else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange)) && options.endRange != null && !TextUtils.equals(options.endRange, "")) {
                    startRangeType = 2;
                    endNumber = CmnUtil.deleteDecimalPoint(options.endRange);
                } else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && options.startRange != null && !TextUtils.equals(options.startRange, "")) {
                    startRangeType = 1;
                    startNumber = CmnUtil.deleteDecimalPoint(options.startRange);
                }

                if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(value))) {
                    double outerParamValue = CmnUtil.parseDouble(value);
                    switch (startRangeType) {
                        case 1:
                            if (outerParamValue < CmnUtil.parseDouble(startNumber)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%s\u4ee5\u4e0a\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", startNumber));
                            }
                            break;
                        case 2:
                            if (outerParamValue > CmnUtil.parseDouble(endNumber)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%s\u4ee5\u4e0b\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", endNumber));
                            }
                            break;
                        case 3:
                            if (outerParamValue < CmnUtil.parseDouble(startNumber) || outerParamValue >= CmnUtil.parseDouble(endNumber)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%s\u4ee5\u4e0a\u3001%s\u672a\u6e80\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", startNumber,
                                        endNumber));
                            }
                            break;
                    }
                }
            } catch (Exception e) {

            }
        } else {
            if (formField.required && TextUtils.isEmpty(value)) {
                stringBuilder.append(getString(R.string.err_appli_message));
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Parses "yyyy/MM/dd" and returns null on failure; SimpleDateFormat.parse ignores text after
     * the date.
     */
    private static Date parseDate(String dateString) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            return dateFormat.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Range check with inclusive bounds: a date before startRange or after endRange fails. Bounds
     * that do not parse count as absent, and a value that does not parse is not checked.
     */
    private String ValidateDateField(GetApplicationResponseDto.FormField formField, String fieldValue) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(formField.options)) {
            try {
                FieldOptions options = new Gson().fromJson(formField.options, FieldOptions.class);
                if (TextUtils.isEmpty(fieldValue) && formField.required) {
                    stringBuilder.append(getString(R.string.err_appli_message));
                }

                Date startDate = options.startRange != null ? parseDate(options.startRange) : null;
                Date endDate = options.endRange != null ? parseDate(options.endRange) : null;
                Date currentDate = parseDate(fieldValue);
                int startRangeType = (startDate != null && endDate != null) ? 3 : (endDate != null) ? 2 : (startDate != null) ? 1 : 0;

                if (currentDate != null) {
                    switch (startRangeType) {
                        case 1:
                            if (startDate.after(currentDate)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tY/%tm/%td\u4ee5\u964d\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", startDate, startDate, startDate));
                            }
                            break;
                        case 2:
                            if (endDate.before(currentDate)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tY/%tm/%td\u4ee5\u524d\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", endDate, endDate, endDate));
                            }
                            break;
                        case 3:
                            if (startDate.after(currentDate) || endDate.before(currentDate)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tY/%tm/%td\u304b\u3089\u3001%tY/%tm/%td\u307e\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044",
                                        startDate, startDate, startDate, endDate, endDate, endDate));
                            }
                            break;
                    }
                }
            } catch (Exception e) {

            }
        } else {
            if (formField.required && TextUtils.isEmpty(fieldValue)) {
                stringBuilder.append(getString(R.string.err_appli_message));
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Parses "HH:mm" onto the same base day, so two results compare by time of day; null on
     * failure.
     */
    private static Date parseTime(String timeString) {
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return timeFormat.parse(timeString);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses "yyyy/MM/dd HH:mm"; null on failure.
     */
    private static Date parseDateTime(String dateTimeString) {
        try {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            return dateTimeFormat.parse(dateTimeString);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Same rules as ValidateDateField with "yyyy/MM/dd HH:mm" values and bounds.
     */
    private String ValidateDateTimeField(GetApplicationResponseDto.FormField formField, String fieldValue) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(formField.options)) {
            try {
                FieldOptions options = new Gson().fromJson(formField.options, FieldOptions.class);
                if (TextUtils.isEmpty(fieldValue) && formField.required) {
                    stringBuilder.append(getString(R.string.err_appli_message));
                }

                Date options_1 = options.startRange != null ? parseDateTime(options.startRange) : null;
                Date options_2 = options.endRange != null ? parseDateTime(options.endRange) : null;
                Date outerParamDate = parseDateTime(fieldValue);
                int pubTypeFlag = (options_1 != null && options_2 != null) ? 3 : ((options_2 != null) ? 2 : (options_1 != null ? 1 : 0));
                if (outerParamDate != null)
                    switch (pubTypeFlag) {
                        case 1:
                            if (options_1.after(outerParamDate)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tY/%tm/%td %tH:%tM\u4ee5\u964d\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044",
                                        options_1, options_1, options_1, options_1, options_1));
                            }

                            break;
                        case 2:
                            if (options_2.before(outerParamDate)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tY/%tm/%td %tH:%tM\u4ee5\u524d\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044",
                                        options_2, options_2, options_2, options_2, options_2));
                            }

                            break;
                        case 3:
                            if ((options_1.after(outerParamDate)) || (options_2.before(outerParamDate))) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tY/%tm/%td %tH:%tM\u304b\u3089\u3001%tY/%tm/%td %tH:%tM\u307e\u3067\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044",
                                        options_1, options_1, options_1, options_1, options_1,
                                        options_2, options_2, options_2, options_2, options_2));
                            }

                            break;
                    }
            } catch (Exception e) {

            }

        } else {
            if (formField.required && TextUtils.isEmpty(fieldValue)) {
                stringBuilder.append(getString(R.string.err_appli_message));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Same rules as ValidateDateField with "HH:mm" values and bounds.
     */
    private String ValidateTimeField(GetApplicationResponseDto.FormField formField, String fieldValue) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(formField.options)) {
            try {
                FieldOptions options = new Gson().fromJson(formField.options, FieldOptions.class);
                if (TextUtils.isEmpty(fieldValue) && formField.required) {
                    stringBuilder.append(getString(R.string.err_appli_message));
                }

                Date options_1 = options.startRange != null ? parseTime(options.startRange) : null;
                Date options_2 = options.endRange != null ? parseTime(options.endRange) : null;
                Date outerParamDate = parseTime(fieldValue);
                int pubTypeFlag = (options_1 != null && options_2 != null) ? 3 : ((options_2 != null) ? 2 : (options_1 != null ? 1 : 0));
                if (outerParamDate != null)
                    switch (pubTypeFlag) {
                        case 1:
                            if (options_1.after(outerParamDate)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tH:%tM\u4ee5\u964d\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", options_1, options_1));
                            }

                            break;
                        case 2:
                            if (options_2.before(outerParamDate)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tH:%tM\u4ee5\u524d\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", options_2, options_2));
                            }

                            break;
                        case 3:
                            if ((options_1.after(outerParamDate)) || (options_2.before(outerParamDate))) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tH:%tM\u304b\u3089\u3001%tH:%tM\u307e\u3067\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044",
                                        options_1, options_1, options_2, options_2));
                            }
                            break;
                    }
            } catch (Exception e) {

            }

        } else {
            if (formField.required && TextUtils.isEmpty(fieldValue)) {
                stringBuilder.append(getString(R.string.err_appli_message));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Dispatches by kind. Kinds without a case, such as 0, 4, 5, 14, 17 and 20 to 24, give no
     * message unless their reserve id is 1008.
     */
    private String ValidateField(GetApplicationResponseDto.FormField field, String fieldValue, LinearLayout container) {
        switch (field.kind) {
            case 2:
                return ValidateNumberField(field, fieldValue);
            case 3:
                return ValidateMemoField(field, fieldValue, container);
            case 6:
            case 11:
            case 12:
                return ValidateSelectField(field, fieldValue);
            case 7:
                return ValidateDateField(field, fieldValue);
            case 8:
                return ValidateFileField(field, fieldValue, container);
            case 18:
                return ValidateDateTimeField(field, fieldValue);
            case 19:
                return ValidateTimeField(field, fieldValue);
            case 41:
                return ValidateSelectField(field, fieldValue);
            case 15:
            case 16:
                return ValidateSelectField(field, fieldValue);
            case 21:
                return ValidateYenField(field, fieldValue);
            case 1:
                return ValidateTextField(field, fieldValue);
            default:
                // Other kinds are only checked as text when they carry reserve id 1008
                if (field.reserveId == 1008) {
                    return ValidateTextField(field, fieldValue);
                }
                break;
        }
        return "";
    }

    /**
     * Refreshes the limit and opens the document picker for images and documents with multiple
     * selection; nothing opens when the limit is already reached.
     */
    private void startFileSelector() {
        setupMaxFileNum();
        if (attachmentListAdapter.getItemCount() >= maxFileNum) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, GlobalConstants.mimeTypeImagesAndDocuments);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        startActivityForResult(intent, REQ_CODE_ATTACHMENT_SELECT);
    }

    private View ProxyUserLabel(LinearLayout parentView) {
        final View itemRoot = LayoutInflater.from(this).inflate(R.layout.view_app_item_label_only_custom, parentView, false);
        final TextView label = (TextView) itemRoot.findViewById(R.id.app_item_label);
        label.setText("代行情報");

        return itemRoot;
    }

    /**
     * Disabled row that shows the proxied user as name(code) from mDetailDto, which must already
     * be set.
     */
    private View ProxyUserView(LinearLayout parentView) {
        final View itemRoot = LayoutInflater.from(this).inflate(R.layout.view_app_item_cmn, parentView, false);

        itemRoot.findViewById(R.id.app_item_value).setEnabled(false);

        final TextView value = (TextView) itemRoot.findViewById(R.id.app_item_value);

        value.setText(getProxyUser(mDetailDto.body));

        final TextView label = (TextView) itemRoot.findViewById(R.id.app_item_label);
        label.setText("代行対象");

        return itemRoot;
    }

    /**
     * Adds a route row showing the first route's name; tapping it opens the route screen for mId.
     */
    private void getApprovalRoutes(GetApplicationResponseDto dto, LinearLayout parentView) {
        GetApplicationResponseDto.ApprovalRouteUnit selectedRoute = dto.approvalRoutes.get(0);

        final View itemRoot = LayoutInflater.from(this).inflate(R.layout.view_app_item_select_route, parentView, false);
        TextView label_route = itemRoot.findViewById(R.id.app_item_label_route);
        label_route.setText(R.string.menu_item_route);

        itemRoot.setOnClickListener(v -> {
            gotoApprovalRoute(getClass().getSimpleName(), mId, ProxyUserCode);
        });

        String content = selectedRoute.approvalRouteName;
        TextView value_route = itemRoot.findViewById(R.id.app_item_value_route);
        value_route.setText(content);

        parentView.addView(itemRoot);
    }

    /**
     * Shows the related application's number in the cell's value.
     */
    private void createViewForRelatedApplication(View itemRoot, int id, String value) {
        TextView textView = itemRoot.findViewById(R.id.app_item_value);
        textView.setText(value);
    }

    /**
     * Shows the required icon while the cell's value is empty and the check icon once it has text,
     * or hides the icon for optional fields, and pads the value so text does not run under them.
     * The view passed may be the label or the value; the sibling value view is used. Calling it
     * also hooks listeners through setupListenerAndStrlen.
     */
    private void updateEndIcon(View startIcon, boolean showIcon) {
        if (startIcon == null || startIcon.getParent() == null) {
            return;
        }
        View itemInput = ((View) startIcon.getParent()).findViewById(R.id.app_item_value);
        int length = setupListenerAndStrlen(itemInput, showIcon);
        TextView endIcon = ((View) startIcon.getParent()).findViewById(R.id.end_icon);
        View gt = ((View) startIcon.getParent()).findViewById(R.id.app_item_gt);
        // End padding leaves room for the end icon and, when present, the ">" mark
        float tailPadding = 0;
        if (endIcon != null) {
            if (showIcon) {
                endIcon.setText("");
                if (length == 0) {
                    endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
                    // Padding in dp: 56 for the required icon or 28 for the check icon, plus 28
                    // when an app_item_gt view exists; a required, empty cell with that view gets
                    // 84dp.
                    tailPadding += 56;
                    tailPadding += gt == null ? 0 : 28;
                    setupEndPadding(itemInput, tailPadding);
                } else {
                    endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);
                    tailPadding += 28;
                    tailPadding += gt == null ? 0 : 28;
                    setupEndPadding(itemInput, tailPadding);
                }
                endIcon.setVisibility(View.VISIBLE);
            } else {
                endIcon.setText("");
                endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                endIcon.setVisibility(View.GONE);
                setupEndPadding(itemInput, gt == null ? 0 : 28);
            }
        }
    }

    @Override
    public void onFragmentInteraction(int resId,BaseDto dto) {
    }

    @Override
    public void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String text, int value) {
    }

    @Override
    int getLayoutResId(){return R.layout.activity_application_add;}

    /**
     * True when the field's id appears as a "field" node in any kind 20 or 24 formula, including
     * one level of sub nodes; a node with fieldId "45" makes the field with id 45 a target. The
     * set is built once from mDetailDto.
     */
    boolean isFormulaTarget(GetApplicationResponseDto.FormField targetField){
        if(formulaList == null){
            formulaList = new HashSet<>();
            for(int i = 0;i < mDetailDto.fields.size(); i++){
                GetApplicationResponseDto.FormField formField = mDetailDto.fields.get(i);
                if((formField.kind == 20 || formField.kind == 24) && formField.options != null && !formField.options.equals("")){
                    String json = formField.options;
                    if(formField.options.contains("fourArithmetic")){
                        try {
                            FieldOptions options = new Gson().fromJson(json, FieldOptions.class);
                            for(int j = 0; j < options.fourArithmetic.formula.length; j++){
                                FieldOptions.FourmulaOptions.Formula formula = options.fourArithmetic.formula[j];
                                if(!"".equals(formula.fieldId)) {
                                    if("field".equals(formula.nodeType)){
                                        formulaList.add(formula.fieldId);
                                    }
                                }
                                if(formula.subNodes != null && formula.subNodes.length > 0){
                                    for(int k=0; k<formula.subNodes.length; k++){
                                        FieldOptions.FourmulaOptions.Formula subFormula = formula.subNodes[k];
                                        if(!"".equals(subFormula.fieldId)) {
                                            if("field".equals(subFormula.nodeType)){
                                                formulaList.add(subFormula.fieldId);
                                            }
                                        }
                                    }
                                }
                            };
                        } catch(Exception e){

                       }
                    }
                }
            }
        }
        if(formulaList.contains(""+targetField.id)){
            return true;
        }
        return false;
    }
    /**
     * Returns the value's current length for updateEndIcon and hooks listeners on the way: formula
     * inputs get a focus listener that sends a calc when focus leaves, other EditTexts get
     * EditFieldChanged, and other TextViews get TextFieldChanged. The focus listener is set again
     * on every call and replaces any earlier one.
     */
    private int setupListenerAndStrlen(View view, boolean required){
        int currentStrlen = 0;
        // EditText is checked before TextView because every EditText is also a TextView.
        if(view instanceof EditText){
            EditText et = (EditText)view;
            Object object = view.getTag();
            if(object != null && object instanceof GetApplicationResponseDto.FormField){
                GetApplicationResponseDto.FormField formField = (GetApplicationResponseDto.FormField) object;
                boolean isFormulaTarget = isFormulaTarget(formField);
                if(isFormulaTarget){
                    view.setOnFocusChangeListener((v, hasFocus) -> {
                        dispatchTouchEvent = true;
                        if(!hasFocus) {
                            changeTextField = true;
                            // フォーカスが外れたら計算させて値を更新する
                            firstDetailOpen = false;
                            callAPICalc(mDetailDto);
                        } else {
                            // フォーカスを受け取ったらフッターのエリアを非表示にする
                            findViewById(R.id.request_footer_group_request).setVisibility(View.GONE);
                        }
                    });
                } else {
                    EditFieldChanged textListener = new EditFieldChanged(et, required);
                    addTextChangedListener(et, textListener);
                }
            }
            currentStrlen = et.getText().toString().length();
        } else if(view instanceof TextView){
            TextView tv = (TextView)view;
            TextFieldChanged textListener = new TextFieldChanged(tv, required);
            addTextChangedListener(tv, textListener);
            currentStrlen = tv.getText().toString().length();
        }
        return currentStrlen;
    }

    private void setupEndPadding(View view, float paddingDpRight){
        if(view instanceof EditText){
            EditText et = (EditText)view;
            et.setPadding(et.getPaddingLeft(), et.getPaddingTop(),
                    ApplicationAddActivity.convertDp2Px(paddingDpRight,et.getContext()),
                    et.getPaddingBottom());
        } else if(view instanceof TextView){
            TextView tv = (TextView)view;
            tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop(),
                    ApplicationAddActivity.convertDp2Px(paddingDpRight,tv.getContext()),
                    tv.getPaddingBottom());
        }

    }
    /**
     * Truncates toward zero: 28dp at density 2.75 gives 77px.
     */
    public static int convertDp2Px(float dp, Context ctx) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    /**
     * Registers at most one text or edit watcher and one number watcher per view and remembers
     * them for setTextNoListener. Watchers of any other type are not added.
     */
    private void addTextChangedListener(TextView tv, TextWatcher newWatch){
        if(newWatch instanceof EditFieldChanged || newWatch instanceof TextFieldChanged) {
            if(!textChangedListenerMap.containsKey(tv)) {
                // 未登録の時のみイベント登録
                tv.addTextChangedListener(newWatch);
                textChangedListenerMap.put(tv, newWatch);
            }
        }  else
        if( newWatch instanceof NumberTextWatcher ||
            newWatch instanceof DotNumberFieldTextWatcher ||
            newWatch instanceof NumberFieldTextWatcher
        ) {
            if(!numberChangedListenerMap.containsKey(tv)) {
                // 未登録の時のみイベント登録
                tv.addTextChangedListener(newWatch);
                numberChangedListenerMap.put(tv, newWatch);
            }
        }
    }
    /**
     * Sets text without firing the remembered watchers: they are removed, the text is set, the end
     * icon refreshed, and they are added back. The view that has focus is never overwritten, so a
     * value being typed survives an incoming reply.
     */
    private void setTextNoListener(TextView tv, String newText){
        // 既存のイベントリスナーは一旦解除
        if(textChangedListenerMap.containsKey(tv)) {
            tv.removeTextChangedListener(textChangedListenerMap.get(tv));
        }
        if(numberChangedListenerMap.containsKey(tv)) {
            tv.removeTextChangedListener(numberChangedListenerMap.get(tv));
        }

        // テキストを設定
        if(!Objects.equals(getCurrentFocus(), tv) &&
            !Objects.equals(tv.getText(), newText)
        ) {
            tv.setText(newText);
        }

        // 必須チェックの表示制御
        Object object = tv.getTag();
        if(object != null && object instanceof GetApplicationResponseDto.FormField){
            GetApplicationResponseDto.FormField formField = (GetApplicationResponseDto.FormField)object;
            updateEndIcon(tv, formField.required);
        }

        // イベントリスナーを再設定
        if(textChangedListenerMap.containsKey(tv)) {
            tv.addTextChangedListener(textChangedListenerMap.get(tv));
        }
        if(numberChangedListenerMap.containsKey(tv)) {
            tv.addTextChangedListener(numberChangedListenerMap.get(tv));
        }
    }

    /**
     * Copies each change into the body item through setValueToField and refreshes the end icon;
     * the field is read from the tag at construction.
     */
    private class EditFieldChanged implements TextWatcher {

        private EditText editText;
        private GetApplicationResponseDto.FormField field;
        private boolean required;

        /**
         * Constructor
         * @param text
         */
        public EditFieldChanged(EditText text, boolean required){
            editText = text;
            this.required = required;
            this.field = (GetApplicationResponseDto.FormField)text.getTag();
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            setValueToField(editText, field);
            updateEndIcon(editText, required);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    };

    /**
     * Computes a grouped form of the number after each edit and a cursor position relative to the
     * digits, hands both to the view, then copies the text to the body. Input made only of dots
     * and minus signs is cleared.
     */
    private class NumberTextWatcher implements TextWatcher {
        private EditText editText;

        /**
         * Last text seen after handling; an unchanged or empty text skips the reformatting.
         */
        private String current = "0";
        private GetApplicationResponseDto.FormField field;
        private boolean required;

        /**
         * Constructor
         */
        public NumberTextWatcher(EditText editText, boolean required) {
            this.editText = editText;
            this.required = required;
            this.field = (GetApplicationResponseDto.FormField)editText.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count,int after) {}

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            try {

                String inAfterText = editable.toString();
                String AfterText = inAfterText;
                if (!AfterText.equals(current) && !AfterText.equals("")) {
                    int lengthDef = AfterText.length() - current.length();
                    String defString = inAfterText.replace(".", "").replace("-", "");

                    if (!defString.equals("")) {
                        // The default-locale DecimalFormat decides the grouping separator. Its
                        // decimal separator is mapped to "." before parsing. Text Double.valueOf
                        // cannot read throws NumberFormatException; the catch below then also
                        // skips setValueToField and updateEndIcon.
                        DecimalFormat format = new DecimalFormat();

                        String group = String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator());
                        String decimalSeparator = String.valueOf(format.getDecimalFormatSymbols().getDecimalSeparator());

                        String cleanString = AfterText.replace(group, "").replace(decimalSeparator, ".");
                        String cleanStringCurrent = current.replace(group, "").replace(decimalSeparator, ".");

                        String formatted = format.format(Double.valueOf(cleanString));
                        String formattedCurrent = format.format(Double.valueOf(cleanStringCurrent));

                        //セパレータを含むためここで比較
                        int tmplengthDef = formatted.length() - formattedCurrent.length();

                        Log.v("NB_Before", formattedCurrent);
                        Log.v("NB_After", formatted);
                        Log.v("NB_Selection", "" + editText.getSelectionStart());
                        Log.v("NB_Change", "" + tmplengthDef);

                        // Typing 4 after "123" gives lengthDef 1 and tmplengthDef 2 ("1,234"
                        // against "123"), so cursorS is 4 − 1 + 2 = 5 before it is clamped to the
                        // text length.
                        int cursorS = tmplengthDef == 0 ? editText.getSelectionStart() : editText.getSelectionStart() - lengthDef + tmplengthDef;
                        Log.v("NB_TotalSection", "" + cursorS);
                        Log.v("NB_Hit", "------------");
                        // setTextNoListener leaves the focused view untouched, so current records
                        // whatever text the view holds afterwards.
                        setTextNoListener(editText, formatted);

                        current = editText.getText().toString();
                        if (cursorS > editText.length()) {
                            cursorS = editText.length();
                        }
                        // Negative positions become 0, and a lone "0" puts the cursor after it.
                        if (cursorS < 1) {
                            cursorS = 0;
                        }
                        if (current.equals("0")) {
                            cursorS = 1;
                        }

                        editText.setSelection(cursorS);

                    } else {
                        // Goes through setText, so this watcher runs again on the empty text,
                        // which skips straight to the body copy.
                        editText.setText("");
                    }
                }
                setValueToField(editText, field);
                updateEndIcon(editText, required);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Allows up to three digits with an optional point and one decimal digit. Text that fails the
     * pattern is replaced by the previous value before it is handed to setTextNoListener: "12.5"
     * is kept, while "12.55" and "1234" fall back.
     */
    private class DotNumberFieldTextWatcher implements TextWatcher {

        private EditText editText;
        private String current = "0";
        private GetApplicationResponseDto.FormField field;
        private boolean required;

        /**
         * Constructor
         */
        public DotNumberFieldTextWatcher(EditText editText, boolean required) {
            this.editText = editText;
            this.field = (GetApplicationResponseDto.FormField)editText.getTag();
            this.required = required;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int before, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String AfterText = editable.toString();

                if (!AfterText.equals(current) && !AfterText.equals("")) {
                    int lengthDef = AfterText.length() - current.length();

                    DecimalFormat format = new DecimalFormat();

                    String group = String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator());
                    String decimalSeparator = String.valueOf(format.getDecimalFormatSymbols().getDecimalSeparator());

                    AfterText = AfterText.replace(group, "").replace(decimalSeparator, ".");
                    String currentTextRep = current.replace(group, "").replace(decimalSeparator, ".");

                    // "^\d{0,3}(\.|\.\d)?$" also accepts "", "7." and ".5".
                    Pattern digitPt = Pattern.compile("^\\d{0,3}(\\.|\\.\\d)?$");
                    Matcher matcher = digitPt.matcher(AfterText);

                    if(!matcher.find()){
                        AfterText = currentTextRep;
                    }

                    int tmplengthDef = AfterText.length() - currentTextRep.length();

                    int cursorS = tmplengthDef == 0 ? editText.getSelectionStart() : editText.getSelectionStart() - lengthDef + tmplengthDef;

                    setTextNoListener(editText, AfterText);

                    current = editText.getText().toString();
                    if (cursorS > editText.length()) {
                        cursorS = editText.length();
                    }
                    if (cursorS < 1) {
                        cursorS = 0;
                    }
                    if (current.equals("0")) {
                        cursorS = 1;
                    }
                    editText.setSelection(cursorS);
                }
                setValueToField(editText, field);
                updateEndIcon(editText, required);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps number text: text in which the pattern finds no number falls back to the previous
     * value, and a two-character value starting with "0" such as "05" becomes "0", while "0." is
     * kept. The result goes through setTextNoListener and then into the body.
     */
    private class NumberFieldTextWatcher implements TextWatcher {

        private boolean required;

        private EditText editText;

        private String current = "0";
        private GetApplicationResponseDto.FormField field;

        /**
         * Constructor
         */
        public NumberFieldTextWatcher(EditText editText, boolean required) {
            this.editText = editText;
            this.field = (GetApplicationResponseDto.FormField)editText.getTag();
            this.required = required;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int before, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {

                String inAfterText = editable.toString();
                String AfterText = inAfterText;

                if (!AfterText.equals(current) && !AfterText.equals("")) {
                    int lengthDef = AfterText.length() - current.length();

                    DecimalFormat format = new DecimalFormat();

                    String group = String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator());
                    String decimalSeparator = String.valueOf(format.getDecimalFormatSymbols().getDecimalSeparator());

                    String cleanString = AfterText.replace(group, "").replace(decimalSeparator, ".");
                    String cleanStringCurrent = current.replace(group, "").replace(decimalSeparator, ".");

                    Pattern digitPt = Pattern.compile("\\d+\\.?\\d*");

                    Matcher matcher = digitPt.matcher(cleanString);

                    if(!matcher.find()){
                        cleanString = cleanStringCurrent;
                    }

                    // matches() tests the whole string, so "^0." means "0" plus exactly one
                    // character and ".\." means a character followed by a dot.
                    if(cleanString.matches("^0.") && !cleanString.matches(".\\."))
                        cleanString = "0";

                    int tmplengthDef = cleanString.length() - cleanStringCurrent.length();

                    int cursorS = tmplengthDef == 0 ? editText.getSelectionStart() : editText.getSelectionStart() - lengthDef + tmplengthDef;

                    setTextNoListener(editText, cleanString);

                    current = editText.getText().toString();
                    if (cursorS > editText.length()) {
                        cursorS = editText.length();
                    }
                    if (cursorS < 1) {
                        cursorS = 0;
                    }
                    if (current.equals("0")) {
                        cursorS = 1;
                    }

                    editText.setSelection(cursorS);
                }
                setValueToField(editText, field);
                updateEndIcon(editText, required);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * PDFs and images open in the detail screen, in mode 1 when the readOnly argument is true and
     * 2 otherwise; getCellView passes the cell's editability as that argument. Files not yet
     * cached can be downloaded after confirmation; other files only get a message.
     */
    private void onAttachmentFileClick(View v, boolean readOnly) {
        int position = (int) v.getTag(R.id.imageView);
        attachmentFilePosition = position;
        AttachmentFileDto attachmentFileDto = attachmentListAdapter.getFileName(position);
        int postfixIndex = attachmentFileDto.name.lastIndexOf(".");
        // The extension is the text after the last dot; a name without a dot, or whose only dot is
        // the first character, has none.
        String postfix = (postfixIndex > 0 ? attachmentFileDto.name.substring(attachmentFileDto.name.lastIndexOf(".")+1) : "");
        if("pdf".equals(postfix.toLowerCase()) || PathUtil.isImageFile(attachmentFileDto.name)) {
            gotoAttachmentDetailActivity(readOnly ? 1 : 2);
        } else if(!attachmentFileDto.cache){
            // キャッシュ未作成
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.title_download_attachment_detail))
                    .setMessage(getString(R.string.message_download_attachment_detail))
                    .setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // From Android 10 (Q) the download starts without a storage permission
                            // request; earlier versions ask first, and onRequestPermissionsResult
                            // starts it on grant.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                downloadAttachmentFile();
                            } else if(ApplicationAddActivity.super.checkAndRequestPermissions(GlobalConstants.REQ_CODE_PERMISSIONS_FOR_DOWNLOAD)) {
                                downloadAttachmentFile();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.DIALOG_cancel), null)
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.L00075))
                    .setPositiveButton(getString(R.string.DIALOG_OK), null)
                    .show();
        }
    }


    /**
     * Opens the detail screen for the tapped attachment; its result comes back through
     * attachmentDetailLauncher as a deletion result. Nothing opens when the adapter has no URI for
     * it.
     */
    private void gotoAttachmentDetailActivity(int readOnly){

        Uri fileUri = attachmentListAdapter.getUri(attachmentFilePosition,false);
        if(fileUri != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("mode",readOnly);
            bundle.putString("imageUri",fileUri.toString());
            bundle.putInt("position",attachmentFilePosition);
            Intent intent = new Intent(getApplicationContext(), AttachmentDetailActivity.class);
            intent.putExtras(bundle);
            attachmentDetailLauncher.launch(intent);
        }
    }

    /**
     * Builds the download address from the attachment's id, with the mime and name URL-encoded as
     * query parameters, and lets the adapter download it under its name.
     */
    private void downloadAttachmentFile() {
        AttachmentFileDto attachmentFileDto = attachmentListAdapter.getFileName(attachmentFilePosition);
        Uri fileUri = Uri.parse("https://expense-app.example//api/common/voucherbox/image/"
                + attachmentFileDto.id
                +"?mime=" + Uri.encode(attachmentFileDto.mime)
                +"&name=" + Uri.encode(attachmentFileDto.name));

        attachmentListAdapter.attachmentFileDownload(fileUri,attachmentFileDto.name);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Arrays.stream(grantResults).anyMatch(v -> v == PackageManager.PERMISSION_DENIED)) {
            super.showInsufficientPermissionsAlertDialog(requestCode, permissions, grantResults);
        } else {
            switch (requestCode) {
                case GlobalConstants.REQ_CODE_PERMISSIONS_FOR_CAMERA:
                    startCameraSelector();
                    break;
                case GlobalConstants.REQ_CODE_PERMISSIONS_FOR_READ_MEDIA:
                    startFileSelector();
                    break;
                case GlobalConstants.REQ_CODE_PERMISSIONS_FOR_DOWNLOAD:
                    downloadAttachmentFile();
                    break;
            }
        }
    }

    private void setLimitMaxLength(int kind) {
        switch(kind) {
            case 2041: // 出張日数
                setEditTextMaxLength(tvSyuttyoNissu, 3);
                break;
        }
    }

    private boolean checkAmountfield(final int kind){
        boolean isAmountField = false;
        switch(kind) {
            case 2020:
            case 2021:
            case 2022:
            case 2023:
            case 2024:
            case 2025:
            case 2026:
            case 2027:
            case 2028:
            case 2010:
            case 2014:
            case 2038:
            case 2040:
            case 2043:
            case 2046:
                isAmountField = true;
                break;
        }
        return isAmountField;
    }

}
