/*
 * Runs the screen that adds, shows or edits one expense, on either the normal tab or the transport
 * tab. The form is filled from intent extras, from a fetched expense detail, from OCR analysis of
 * an uploaded receipt, and from category and route lookups. Requests go out through
 * ExpenseUseCase, and each answer comes back as an EventBus event handled on the main thread.
 * Saving runs in a fixed chain: submit tap, then validation, then period check
 * (OnPeriodImageCheck), then expense check (onCheckExpenseResponse), then add or change, then the
 * response handler, then setResult, which either returns to the caller or resets the form through
 * reBindView for another entry. The screen state lives in shared fields: mPostDto is rebuilt from
 * the views by getPostExpenseRequestDto, mSaveProcessing blocks taps during a save, and
 * NumberTextWatcher reformats amounts and triggers autoTransfer, which copies the total into a
 * breakdown field.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.stream.Collectors;
import jp.ixsalia.vis.expenses.ImageLoader;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.dtos.AnalyzeImageResponseDto;
import jp.ixsalia.vis.expenses.dtos.CategoryLatestResponseDto;
import jp.ixsalia.vis.expenses.dtos.ConditionDto;
import jp.ixsalia.vis.expenses.dtos.GetCategoryGroupsDto;
import jp.ixsalia.vis.expenses.dtos.GetDataConnectListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetImageUploadDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseDeleteRequestDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseRequestDto;
import jp.ixsalia.vis.expenses.dtos.PostReceiptRequestDto;
import jp.ixsalia.vis.expenses.dtos.RouteHistoryResponseDto;
import jp.ixsalia.vis.expenses.events.AddImageEvent;
import jp.ixsalia.vis.expenses.events.AddReceiptEvent;
import jp.ixsalia.vis.expenses.events.AnalyzeCacheImageEvent;
import jp.ixsalia.vis.expenses.events.AnalyzeImageEvent;
import jp.ixsalia.vis.expenses.events.ApiResponseEvent;
import jp.ixsalia.vis.expenses.events.CategoryForApplicationEvent;
import jp.ixsalia.vis.expenses.events.ChangeExpenseResponseEvent;
import jp.ixsalia.vis.expenses.events.CheckExpenseResponseEvent;
import jp.ixsalia.vis.expenses.events.GetCategoryGroupsEvent;
import jp.ixsalia.vis.expenses.events.GetCategorySuggestsEvent;
import jp.ixsalia.vis.expenses.events.GetCategorylatestEvent;
import jp.ixsalia.vis.expenses.events.GetExpenseDetailEvent;
import jp.ixsalia.vis.expenses.events.PeriodCheckImageEvent;
import jp.ixsalia.vis.expenses.events.RouteHistoryEvent;
import jp.ixsalia.vis.expenses.usecases.ExpenseUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.ExpenseDataUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.PathUtil;
import jp.ixsalia.vis.expenses.utils.PictureUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.adapters.RouteHistoryListAdapter;
import jp.ixsalia.vis.expenses.views.customviews.TabBarExpenseAdd;
import jp.ixsalia.vis.expenses.views.fragments.ReceiptImageViewFragment;
import jp.ixsalia.vis.expenses.views.fragments.YesNoDialogFragment;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for adding, showing or editing one expense. Tab 1 uses the normal item list and tab 2 the
 * transport list.
 *
 * Expense entry screen. It handles taps on the form rows and the submit button, launches the route
 * and image screens, and validates the form before the period check is requested.
 *
 * 経費追加
 *
 * Expense entry screen. OCR and analysis results arrive through EventBus and fill the form fields.
 *
 * Add-expense screen: receipt and image results, category and route lookups,
 * the expense detail open/close toggle, the date picker, and the amount input formatting.
 */
public class ExpenseAddActivity extends BaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Camera and
     * gallery results upload a receipt image, the select result fills the category row, and the
     * route result fills route, total and fare. The permission handler reuses REQ_CODE_CAMERA when
     * it restarts the camera after a grant.
     */
    private static final int REQ_CODE_CAMERA = 10;
    private static final int REQ_CODE_GALLERY = 20;
    private static final int REQ_CODE_SELECT = 100;
    private static final int REQ_CODE_ROUTE = 200;
    /**
     * Created in setMode only for the edit and add modes, wrapping routeHistoryRecyclerView. The
     * payee editor action on the transport tab shows it below the payee field, and picking a list
     * item dismisses it.
     */
    private PopupWindow routeHistoryPopUpWindow; //支払先履歴PopUpWindow
    private RecyclerView routeHistoryRecyclerView;
    /**
     * Filled by onRouteHistoryEvent. While it is null, the payee editor action on tab 2 returns
     * false at once and no popup is shown.
     */
    private RouteHistoryResponseDto routeHistoryResponseDto; //レスポンス
    /**
     * Recreated on each tab-2 search with the filtered list, so the positions reported by its
     * click listener always index that same filtered list.
     */
    private RouteHistoryListAdapter mRouteHistoryListAdapter; //支払先履歴リスト描画

    /**
     * Bound afresh in initLabel from the taxable-type row. setEnabledTaxableType enables or
     * disables both buttons together, and getPostExpenseRequestDto compares the checked button
     * with taxFreeRadioButton to decide the taxable type it sends.
     */
    private RadioButton taxationRadioButton;
    private RadioButton taxFreeRadioButton;
    /**
     * Radio group inside taxableTypeView. radioButton1 stands for taxation and radioButton2 for
     * tax free, as the checks in initValue, tabChange and the date watcher show.
     */
    private RadioGroup taxableTypeRadioGroup;

    /**
     * Null until the first initLabel call. The date watcher added in initDate fires when bindView
     * writes today's date, which happens before initLabel runs, so the watcher tests this for null
     * before touching the tax controls.
     */
    private View taxableTypeView;

    /**
     * Uri of the MediaStore entry created by startCamera. getPicUri falls back to it when the
     * camera returns no data. After a successful upload or an ADD_RECEIPT load, the entry is
     * deleted and the field set back to null.
     */
    private Uri mPicCameraUri;
    /**
     * Total-amount EditText, assigned in initMoney. The other amount fields are looked up by id
     * each time they are needed.
     */
    private EditText money;

    /**
     * Hidden copy of the receipt preview. initValue loads the same image into it, and
     * gotoImageViewFragment takes its bitmap when the bitmap field is null.
     */
    private ImageView mInvisibleImageView;
    private ImageView receiptImageView;

    /**
     * Kept in a field because the OK and Cancel buttons of the custom approval layout get their
     * listeners before create() runs, and those listeners must dismiss the dialog later.
     */
    private AlertDialog alertDialogApproval;

    //タブ番号
    private int mTabNo = 1;
    /**
     * From the forceSave extra. When true, a warning status from the expense check saves at once
     * instead of asking the user.
     */
    private boolean mForceSave = false;
    //経費モード
    private Enums.ExpenseMode mMode;
    /**
     * When present, showProxyUser shows this user in the second choice area in preference to
     * mProxyUser.
     */
    private GetExpenseListResponseDto.ProxyUser mProxyFirstUser; //代理申請者
    //ProxyUser
    private GetExpenseResponseDto.ProxyUser mProxyUser; //代理申請者
    // 経費情報
    private GetHomeListResponseDto.HomeListItem mExpense;
    /**
     * One of the two mExpenseTypes values. A transport value in the extras forces tab 2. tabChange
     * rewrites it from the tab number, and getCategoryLatest sends it to the server.
     */
    private String mExpenseType;
    //経路条件
    private ConditionDto mConditionDto;

    /**
     * True from a submit tap until validation fails or the approval dialog is cancelled. While it
     * is set, onClick ignores every tap, not only taps on the submit button.
     *
     * Set while a save is under way. The error and cancel paths in these handlers reset it so
     * another save can start.
     */
    private boolean mSaveProcessing = false;

    /**
     * From the serviceType extra or the fetched detail. After an upload, OCR starts only for
     * values 0 and 10. The receipt delete dialog resets linkDataId for 10, or for 0 outside
     * DATACONNECT. The value 20 forces the full-confidence colour on the category hint.
     */
    private int serviceType;
    //遷移元
    private String mFrom;

    /**
     * Intent extras kept for the whole life of the screen. initValue reads the receipt-detail
     * values from it, and the ADD_RECEIPT submit reads entryDate from it long after onCreate.
     */
    private Bundle bundle;

    /**
     * リンクデータID
     */
    private long linkDataId;
    //取込データか否か
    private boolean checkData;

    /**
     * Toolbar submit button. initToolBar shows it, display mode hides it, and a tap disables it
     * for two seconds.
     */
    View mButtonRequest;

    /**
     * Usage radio group bound in bindView. reBindView checks radioButton1 on it when it starts
     * another entry.
     */
    RadioGroup rg;
    //***** 往復指定用
    CheckBox mCbRoundTrip;
    //***** 経由地リスト
    String mVialist;
    TextView mCbRoundTripText;

    /**
     * Local path of the receipt file from the extras. The ADD_RECEIPT branch of initValue loads it
     * into the preview. For a PDF, that branch first replaces it with the path of the converted
     * Uri.
     */
    String mFilePath;
    //***** 領収書ID
    String mImageId; //画像保存
    /**
     * Sent as imageFile.name by callAadReceiptApi.
     */
    String mImageFileName;
    //***** 領収書MIME
    String mImageMime;
    /**
     * Uri of the picked or captured file. For a PDF, the gallery and ADD_RECEIPT branches replace
     * it with a converted Uri before the bitmap is read from it.
     */
    private Uri mPicUri;

    //***** 日付表示用
    TextView mTvDate; // 日付

    /**
     * Receipt bitmap. initLabel shows the no-receipt explanation only when this is null and
     * mImageId is empty. gotoImageViewFragment uses it first, before falling back to the image
     * views.
     */
    Bitmap bitmap = null;

    /**
     * Requested in onCreate and reBindView. getCategoryApplication opens the selector only once
     * this has arrived, so a category tap before the response does nothing.
     */
    private GetCategoryGroupsDto getCategoryGroupsDto;
    //***** 画像データ
    GetImageUploadDto.ImageItem mImageItem;

    /**
     * The category row that was tapped. Its id travels to the selector as viewId and comes back in
     * the select result, where it finds the row to update.
     */
    private View clickView;

    /**
     * True when the extras carry a non-empty imageId. It makes onCreate show the OCR warnings, and
     * it lets getPostExpenseRequestDto keep mImageId as the image id outside edit mode.
     */
    private boolean isFromReceipt = false;
    /**
     * A single fragment instance for the whole screen. It is added to fl_imageView to view a
     * receipt, and removed by the back button, by receipt deletion and by reBindView.
     */
    ReceiptImageViewFragment imageViewFragment = new ReceiptImageViewFragment();

    /**
     * Row keys of the normal tab, in screen order. Each key k maps to the view id
     * view_expense_item_k, and the same index in itemTitleNormal gives the row's label. Indexes 3
     * to 8 are the breakdown rows that add mode folds; initLabel and the detail toggle both rely
     * on that range.
     */
    private String[] itemIdNormal =              {"date",  "payee", "money", "money_tax10", "money_taxRelief8", "money_nonTaxable", "money_unTaxable", "money_tax8", "cashlessRebate", "category", "usetype", "evidence", "memo"};
    /**
     * Labels parallel to itemIdNormal. Both arrays must keep the same length and order.
     */
    private int[] itemTitleNormal = {R.string.L10026,R.string.L10024,R.string.L10039,R.string.L10077,R.string.L10078,R.string.L10079,R.string.L10080,R.string.L10081,R.string.L10082,R.string.L10028,R.string.L10037,R.string.L10023,R.string.L10029};
    /**
     * Row keys of the transport tab. The route row at index 2 shifts the breakdown rows to indexes
     * 4 to 9, which is why initLabel, openExpenseDetail and closeExpenseDetail use a range one
     * higher on tab 2. Adding or moving a row here means updating all three ranges.
     */
    private String[] itemIdTransport =              {"date","payee","route", "money", "money_tax10", "money_taxRelief8", "money_nonTaxable", "money_unTaxable", "money_tax8", "cashlessRebate", "usetype", "evidence", "memo", "category"};
    /**
     * Labels parallel to itemIdTransport, index for index.
     */
    private int[]itemTitleTransport = {R.string.L10026,R.string.L10038,R.string.title_expense_route,R.string.L10039,R.string.L10077,R.string.L10078,R.string.L10079,R.string.L10080,R.string.L10081,R.string.L10082,R.string.L10037,R.string.L10023,R.string.L10029,R.string.L10028};
    //経費種別
    private final String[] mExpenseTypes = {"normal", "transport"};
    private final Integer[] mTaxKeyList = {1, 2};
    //DTO（Post用）
    private PostExpenseRequestDto mPostDto = new PostExpenseRequestDto();
    /**
     * Filled from mExpense by getPostExpenseDeleteRequestDto and passed to deleteExpense.
     */
    private PostExpenseDeleteRequestDto mPostDeleteDto = new PostExpenseDeleteRequestDto();
    //ユースケースクラス
    private ExpenseUseCase mUseCase = new ExpenseUseCase();
    /**
     * Expense id from the extras. A non-zero id means an existing expense: the form waits for its
     * detail to arrive instead of filling from mExpense directly.
     */
    private int mId = 0;

    /**
     * Tab bar for switching between normal and transport. setMode shows it only in add mode, and
     * the DATACONNECT and ADD_RECEIPT branches of initValue hide it again.
     */
    TabBarExpenseAdd mTabBar; // タブバー
    //***** 表示経路情報
    String mDisplayRoute = "";
    private int[] TITLE = new int[]{R.string.L10020, R.string.L10021};

    //画像を変更したか
    /**
     * new = true, existing = false
     */
    private boolean isNewImage = false;

    //GetExpenseResponseDto
    private GetExpenseResponseDto mGetDto; //申請明細情報レスポンス

    /**
     * Loading overlay toggled by showOrHideLoading. A save keeps it visible until a response
     * handler or a dialog button hides it.
     */
    private View mLoading = null;
    /**
     * Sent together with the payment date to the period check. It comes from the image item in the
     * extras, from an upload response, or from the fetched detail. Receipt deletion clears it.
     */
    private String entryDate = "";
    /**
     * Last-resort user code for the route history request, used when neither proxy source gives
     * one.
     */
    private String registerUserCode = "";

    //***** 領収書API戻り値
    private AnalyzeImageResponseDto analyzeImageResponseDto = null;

    /**
     * True while the breakdown rows are shown. initLabel sets it to false in add mode and true
     * otherwise, and a tap on the detail row flips it.
     */
    private boolean openDetail = false;

    //申請書
    private boolean approvalflg = false;

    /**
     * Taken from the fetched detail's linkDataFlg. When false, initValue locks date, payee and
     * total through CoverForDataConnect, unless the screen is in display mode.
     */
    private boolean linkData = true;

    /**
     * Selects which breakdown field autoTransfer copies the total into. It starts at 9 and is
     * replaced by the category selection, a category suggestion, or the fetched detail.
     */
    private int ConsumptionTax = 9;

    /**
     * Set before an existing expense is fetched, so autoTransfer leaves the loaded breakdown
     * alone. Each skipped call increments firstOpenCnt, and the flag clears once that count passes
     * 1. The count is never reset, so later loads clear the flag after one skipped call.
     */
    private boolean firstFileopen = false;

    private int firstOpenCnt = 0;

    //申請ID
    private int applicationId = 0;
    // 申請書フォームID
    /**
     * 管理台帳ID
     */
    private int managementFormId = 0;

    /**
     * Returned unchanged to the caller in the result intent. appAddFlag also picks the first
     * submit branch in onClick.
     */
    private boolean exAddFlag = false;
    private boolean appAddFlag = false;

    //追加した経費ID
    private ArrayList<Long> addExpense = new ArrayList<>();

    /**
     * Target user from the extras or, failing that, from the fetched detail. A null user or a code
     * of -1 means the user is entering for themselves, and no proxy area is shown.
     */
    private GetExpenseResponseDto.ProxyUser mTargetUser; //申請対象者
    //続けて追加するか
    private boolean isAddMoreExpense = false;
    //運賃
    private double fare = 0.0;

    //ProxyUserCode
    private String mProxyUserCode = "";

    //経費精算の連続登録数保持変数
    private int mCurrentExpenseCount = 0;

    //経費精算の連続登録最大数保持変数
    private int mMaxExpenseCount = 0;

    //結果反映のためのフラグ
    //結果フラグ
    private boolean resultModifiedFlag = false;

    /**
     * Set by callBackScreen in approval mode. The next detail event then returns the refreshed
     * expense to the caller and finishes, instead of refilling the form.
     */
    private boolean callBackFlg = false;

    /**
     * Amounts parsed by updateOCRWarnings. Only mTotalAmount decides whether the OCR warning is
     * shown. initWarning resets all four to 0.
     */
    private Integer mTotalAmount = 0;
    private Integer mTax10Amount = 0;
    private Integer mTax8Amount = 0;
    private Integer mTaxRelief8Amount = 0;

    /**
     * Passed on to RouteActivity. It is -1 when the extras do not carry it.
     */
    private int mApprovalUserId;

    /**
     * The tab bar calls tabChange through this listener. setTab also invokes it directly for the
     * initial tab.
     */
    private TabBarExpenseAdd.OnTabCheckedChangeListener onTabCheckedChangeListener = tabNo -> tabChange(tabNo);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // トークンがない場合は、初回起動扱い
        if (AuthInfoUtil.getAccessToken().isEmpty()) {
            // Without an access token the tutorial screen opens, and this screen finishes and
            // returns before any view is bound.
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
            return;
        }
        // Tab 1 is the default. setBundleValue may switch to tab 2 from the tabNo extra or from a
        // transport expense type.
        mTabNo = 1;
        bundle = getIntent().getExtras();
        // Must run before initView, because setMode, bindView and initLabel all read the mMode and
        // mFrom values set here.
        setBundleValue();
        initView();
        // tabChange returns immediately here because mTabNo already equals the index, so this call
        // only checks the matching tab radio. initLabel lays out the rows explicitly right after.
        setTab(mTabNo);
        initLabel(mTabNo);
        // The watchers are attached after bindView has written the initial amounts, so those first
        // values are not reformatted. Later writes from initValue or OCR go through
        // NumberTextWatcher.
        initMoney();
        // An existing expense is fetched first, and initValue then runs from
        // onGetExpenseDetailEvent. firstFileopen stops autoTransfer from overwriting the loaded
        // breakdown while the fields are being filled.
        if (mId != 0) {
            firstFileopen = true;
            getExpense(mId);
        } else {
            initValue();
        }
        // For an add that comes from a receipt, missing payee, date and total are marked straight
        // away. The OCR result may refine these marks later through doAfterAnalyze.
        if (isFromReceipt) {
            updateOCRWarningsFromReceipt();
        }

        // The category groups are requested on every start and cached by onGetCategoryGroup; the
        // category picker cannot open until they arrive. managementFormId is -1 when the extras
        // lack that key, and 0 when there are no extras at all.
        HashMap<String, String> params = new HashMap<>();
        params.put("managementFormId", Integer.toString(managementFormId));
        mUseCase.getCategoryGroups(params);
    }

    /**
     * Copies the extras into fields, then applies the continuous-registration flag and the count
     * of entries already registered to mPostDto. reBindView calls it again, so another entry
     * starts from the same extras. Any key that is absent gets the default shown in its line.
     */
    private void setBundleValue() {
        if (bundle != null) {
            mId = bundle.getInt("expenseId", 0);
            mTabNo = bundle.getInt("tabNo", 1);
            mExpenseType = bundle.getString("expenseType");
            // A transport expense type always opens tab 2, whatever the tabNo extra says.
            if(mExpenseTypes[1].equals(mExpenseType)){
                mTabNo = 2;
            }
            // The mode extra defaults to the value of add mode.
            mMode = fromOrdinal(Enums.ExpenseMode.class, bundle.getInt("mode", Enums.ExpenseMode.expenseModeAdd.getValue()));
            mForceSave = bundle.getBoolean("forceSave", false);
            mExpense = (GetHomeListResponseDto.HomeListItem) bundle.getSerializable("selfData");
            mPostDto.imageId = bundle.getString("imageId");
            // The same imageId goes into both mPostDto and mImageId. A non-empty value marks the
            // screen as opened from a receipt.
            isFromReceipt = !TextUtils.isEmpty(mImageId = bundle.getString("imageId"));
            mImageFileName = bundle.getString("imageFileName");
            mFilePath = bundle.getString("filePath");
            mPicUri = bundle.getParcelable("picUri");
            mPicCameraUri = bundle.getParcelable("picCameraUri");

            mImageMime = bundle.getString("imageMime");
            mImageItem = (GetImageUploadDto.ImageItem) bundle.getSerializable("imageItem");
            // entryDate is taken from the image item only when an item with an entry date is
            // present. Otherwise the previous value stays, which is empty on first use.
            entryDate = (mImageItem != null) && (mImageItem.entryDate != null) ? mImageItem.entryDate :entryDate;
            linkDataId = bundle.getLong("linkDataId", 0);
            checkData = bundle.getBoolean("checkData");
            serviceType = bundle.getInt("serviceType", 0);
            mFrom = bundle.getString("from", "");
            approvalflg = bundle.getBoolean("approvalEdit", false);
            applicationId = bundle.getInt("applicationId", 0);
            managementFormId = bundle.getInt("managementFormId", -1);
            exAddFlag = bundle.getBoolean("exAddFlag", false);
            appAddFlag = bundle.getBoolean("appAddFlag", false);
            mTargetUser = (GetExpenseResponseDto.ProxyUser) bundle.getSerializable("user");
            mProxyUser = (GetExpenseResponseDto.ProxyUser) bundle.getSerializable("proxyUser");
            mProxyFirstUser = (GetExpenseListResponseDto.ProxyUser) bundle.getSerializable("proxyFirstUser");
            mCurrentExpenseCount = bundle.getInt("currentExpenseCount", 0);
            mProxyUserCode = bundle.getString("proxyUserCode","");
            mApprovalUserId = bundle.getInt("approvalUserId", -1);
            mMaxExpenseCount = bundle.getInt("maxExpenseCount", 0);
            registerUserCode = bundle.getString("registerUserCode");
        }
        // When the extras give no source, the intent's from extra is read directly. It is null
        // when the intent carries no extras at all.
        if((mFrom == null) || (TextUtils.equals(mFrom, ""))){
            mFrom = (getIntent() != null) ? getIntent().getStringExtra("from") : "";
        }

        // Only ever sets continuousRegist to true, for the listed sources. The expense count sent
        // with a save starts at the count received.
        setContinuousRegist();
        mPostDto.expensesCount = mCurrentExpenseCount;
        mPostDto.managementFormId = managementFormId;
        return;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝
    //	        エントリーポイント
    //＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝

    @Override
    public void onBackPressed() {
        // Back returns to the caller with resultModifiedFlag false. In approval mode,
        // callBackScreen first refetches the expense, and the result is sent when the detail
        // arrives.
        callBackScreen(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code, leaving the form
        // unchanged.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REQ_CODE_ROUTE:
                // Route result: the route text replaces the row value, its required icon becomes a
                // check, and the route warning and error frame are cleared.
                Bundle bd = data.getExtras();
                String route = bd.getString("resultString");
                mDisplayRoute = route;
                ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).setText(route);
                ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);
                findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_route_validation_warning).setVisibility(View.GONE);
                setFieldErrorBGColor(R.id.view_expense_item_route, R.id.expense_item_value, false);
                // The returned condition is kept for the next route edit and is serialised into
                // the request on tab 2.
                mConditionDto = (ConditionDto) data.getExtras().getSerializable(RouteActivity.CONDITION);
                // The charge price arrives as display text and is written into the total field as
                // it is. The total's watcher then reformats it and runs autoTransfer.
                String price = data.getExtras().getString("charge_price");
                ((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).setText(price);
                if (price != null) {
                    try {
                        // Commas are stripped before parsing, so a price of "1,230" gives a fare
                        // of 1230.0. Text that cannot be parsed keeps the previous fare.
                        fare = Double.parseDouble(price.replace(",", ""));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // mVialist is the colon-separated via list that the next route tap splits and
                // sends back to RouteActivity.
                mVialist = mConditionDto.viaList;


                // Copies the new total into a breakdown field when fewer than two breakdown
                // amounts are in use, then refreshes the folded summary line.
                autoTransfer();
                SetDetailText();
                break;
            // Select result: the chosen name and key are written to the row whose id came back as
            // viewId.
            case REQ_CODE_SELECT:
                Bundle bundle = data.getExtras();
                String resultString = bundle.getString("resultString");
                int resultKey = data.getIntExtra("resultKey", -1);
                int iconType = data.getIntExtra("iconType", -1);
                // getDouble returns 0 when no rate is present, and the code below treats 0 as a
                // pick without any confidence value.
                Double categoryRate = bundle.getDouble("rate");
                LogUtil.log().d("resultString:" + resultString + "; resultKey:" + resultKey + "; iconType:" + iconType);
                View view = findViewById(data.getIntExtra("viewId", 0));
                // A zero rate drops the OCR suggestions, so the next selector launch receives
                // none.
                if (analyzeImageResponseDto != null && categoryRate == 0) {
                    analyzeImageResponseDto.suggests = null;
                }
                if (view != null) {
                    // The selected key is kept in the row's tag.
                    view.setTag(resultKey);
                    ((TextView) view.findViewById(R.id.expense_item_value)).setText(resultString);
                    // Only the category row updates the request DTO and its icon and clears its
                    // warning. The category view is never read back when the request is built, so
                    // categoryId must be set here.
                    if (view.getId() == R.id.view_expense_item_category) {
                        mPostDto.categoryId = resultKey;
                        ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(IconUtil.getDefaultCategoryIconType(iconType), 0, R.drawable.icon_check, 0);
                        findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_category_validation_warning).setVisibility(View.GONE);
                        setFieldErrorBGColor(R.id.view_expense_item_category, R.id.expense_item_value, false);
                    }

                    // Confidence buckets: 0 hides the hint; above 0 and below 0.25 shows the 0%
                    // text; below 0.5 the 25% text; below 1 the 50% text; 1 or more the 100% text.
                    // A rate of 0.3 therefore shows the 25% text in its colour.
                    if (categoryRate == 0) {
                        findViewById(R.id.expense_item_category_warning).setVisibility(View.GONE);
                        findViewById(R.id.category_ocr_text).setVisibility(View.GONE);
                    } else if ((categoryRate > 0) & (categoryRate < 0.25)) {
                        ((TextView) findViewById(R.id.expense_item_category_warning)).setText(R.string.ocr_0percent);
                        ((TextView) findViewById(R.id.expense_item_category_warning)).setTextColor(ContextCompat.getColor(this, R.color.colorRate000));
                    } else if (categoryRate < 0.5) {
                        ((TextView) findViewById(R.id.expense_item_category_warning)).setText(R.string.ocr_25percent);
                        ((TextView) findViewById(R.id.expense_item_category_warning)).setTextColor(ContextCompat.getColor(this, R.color.colorRate025));
                    } else if (categoryRate < 1) {
                        ((TextView) findViewById(R.id.expense_item_category_warning)).setText(R.string.ocr_50percent);
                        ((TextView) findViewById(R.id.expense_item_category_warning)).setTextColor(ContextCompat.getColor(this, R.color.colorRate050));
                    } else {
                        ((TextView) findViewById(R.id.expense_item_category_warning)).setText(R.string.ocr_100percent);
                        ((TextView) findViewById(R.id.expense_item_category_warning)).setTextColor(ContextCompat.getColor(this, R.color.colorRate100));
                    }
                }
                // The selected category's tax mode, defaulting to 9, decides which breakdown field
                // autoTransfer fills next.
                ConsumptionTax = data.getIntExtra("ConsumptionTax", 9);
                autoTransfer();
                break;
            // Camera result: the image is resized and compressed before upload, while the preview
            // loads the original file path.
            case REQ_CODE_CAMERA:
                // With EXTRA_OUTPUT the camera may return no data, so the Uri from startCamera is
                // used instead. If there is no Uri at all, the form stays unchanged.
                Uri resultUri = getPicUri(data, mPicCameraUri);
                if (resultUri == null) {
                    return;
                }
                mPicUri = resultUri;
                mImageMime = getContentResolver().getType(mPicUri);
                String filePath = PathUtil.getPathCamera(this, mPicUri);
                String resizedImageFileNameAndPath = PathUtil.resizeAndCompressImageBeforeSend(this, filePath, null, mPicUri);
                // The upload result arrives as AddImageEvent in onUploadImage, which stores the
                // image id and may start OCR.
                uploadImage(resizedImageFileNameAndPath);
                bitmap = PictureUtil.getBitmap(this, mPicUri, false);
                Glide.with(this).load(filePath).into(receiptImageView);

                ((TextView) findViewById(R.id.pic_explain)).setText(R.string.L10089);
                ((TextView) findViewById(R.id.pic_explain)).setTextColor(getColor(R.color.colorGrayButton));
                // Once a receipt is attached, the explanation switches to the has-receipt text and
                // the add-receipt button is hidden.
                findViewById(R.id.expense_item_btn_evidence).setVisibility(View.INVISIBLE);
                break;
            // Gallery result. A document without a resolvable file path is read as bytes through
            // getFile and resized from those bytes. An image path is resized directly. Any other
            // file is treated as a PDF.
            case REQ_CODE_GALLERY:
                mPicUri = getPicUri(data, mPicCameraUri);
                mImageMime = getContentResolver().getType(mPicUri);
                String filePathForContentProvider = PathUtil.getPath(this, mPicUri);
                String resizedImageFileNameAndPathForContentProvider = null;
                // path of the image shown in the receipt preview
                String filePathFromGalleryPicker = null;
                // An empty path means the provider gives no file path, so the file name comes from
                // the Uri's display name instead.
                if(TextUtils.isEmpty(filePathForContentProvider)) {
                    resizedImageFileNameAndPathForContentProvider = PathUtil.resizeAndCompressImageBeforeSendForContentProvider(
                            this, getFile(this, mPicUri), getFileNameOnlyFromUri(mPicUri), mPicUri);
                    filePathFromGalleryPicker = resizedImageFileNameAndPathForContentProvider;
                    uploadImage(resizedImageFileNameAndPathForContentProvider);

                } else {
                    if (PathUtil.isImageFile(filePathForContentProvider)) {
                        resizedImageFileNameAndPath = PathUtil.resizeAndCompressImageBeforeSend(
                                this, filePathForContentProvider, null, mPicUri);
                        filePathFromGalleryPicker = resizedImageFileNameAndPath;
                        uploadImage(resizedImageFileNameAndPath);
                    } else {
                        // For a PDF the preview uses a converted image Uri, while the original PDF
                        // path is what gets uploaded.
                        Uri pdfUri = PathUtil.getConvertPdfUri(this, mPicUri, true);
                        filePathFromGalleryPicker = PathUtil.getPath(this, pdfUri);
                        mPicUri = PathUtil.getConvertPdfUri(this, mPicUri, false);
                        uploadImage(filePathForContentProvider);
                    }
                }
                bitmap = PictureUtil.getBitmap(this, mPicUri, false);
                Glide.with(this).load(filePathFromGalleryPicker).into(receiptImageView);
                ((TextView) findViewById(R.id.pic_explain)).setText(R.string.L10089);
                ((TextView) findViewById(R.id.pic_explain)).setTextColor(getColor(R.color.colorGrayButton));
                findViewById(R.id.expense_item_btn_evidence).setVisibility(View.INVISIBLE);

                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission shows the base class dialog. Only when every permission is granted
        // does the action that asked for them resume.
        if (Arrays.stream(grantResults).anyMatch(grantResult -> grantResult == PackageManager.PERMISSION_DENIED)) {
            // エラーダイアログ(アラートダイアログ表示)
            super.showInsufficientPermissionsAlertDialog(requestCode, permissions, grantResults);
        } else {
            switch (requestCode) {
                // The read-media request came from the gallery choice in the receipt menu, and the
                // camera request from the camera choice.
                case GlobalConstants.REQ_CODE_PERMISSIONS_FOR_READ_MEDIA: {
                    startGallary();
                    break;
                }
                case GlobalConstants.REQ_CODE_PERMISSIONS_FOR_CAMERA: {
                    mPicCameraUri = startCamera(REQ_CODE_CAMERA);
                    break;
                }
            }


        }
    }


    //＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝
    //                     画面初期化
    //＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝　＝＝＝＝

    private void initView() {
        // Order matters. initToolBar binds mButtonRequest before setMode wires it, initDate
        // attaches the date watcher before bindView writes today's date, and initSubjectEdit
        // creates the recycler view before setMode wraps it in the popup.
        mLoading = findViewById(R.id.fl_ocr_loading);
        mInvisibleImageView = findViewById(R.id.invisible_image_view);
        initToolBar();
        initDate();
        initSubjectEdit();
        bindView();
        setMode(mMode);
    }

    /**
     * Always refreshes the total warning. For sources other than ADD_RECEIPT and
     * ReceiptDetailActivity it also flags an empty payee and a missing date, writing today's date
     * into the date field.
     */
    private void updateOCRWarningsFromReceipt() {
        updateOCRWarnings();

        if (!(mFrom.equals("ADD_RECEIPT") || mFrom.equals("ReceiptDetailActivity"))) {
            if (analyzeImageResponseDto != null && analyzeImageResponseDto.ocrResult != null) {
                String mPayeeStr = ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).getText().toString();
                String mPaymentDate = analyzeImageResponseDto.ocrResult.paymentDate;

                if (mPayeeStr.isEmpty()) {
                    setFieldErrorBGColor(R.id.view_expense_item_payee, R.id.expense_item_value, true);
                    findViewById(R.id.expense_item_payee_warning).setVisibility(View.VISIBLE);
                } else {
                    setFieldErrorBGColor(R.id.view_expense_item_payee, R.id.expense_item_value, false);
                    findViewById(R.id.expense_item_payee_warning).setVisibility(View.GONE);
                }

                // A missing date, or the all-zero placeholder from OCR, counts as no date: today's
                // date is written and the field is marked for checking.
                if (TextUtils.isEmpty(mPaymentDate) || mPaymentDate.equals("0000/00/00")) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    Date date = new Date(System.currentTimeMillis());

                    ((TextView) findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value)).setText(format.format(date));
                    setFieldErrorBGColor(R.id.view_expense_item_date, R.id.expense_item_date_value, true);
                    findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_warning).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_warning).setVisibility(View.GONE);
                }
            } else {
                // With no OCR result at all, both payee and date are flagged and the date is set
                // to today.
                setFieldErrorBGColor(R.id.view_expense_item_payee, R.id.expense_item_value, true);
                findViewById(R.id.expense_item_payee_warning).setVisibility(View.VISIBLE);
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                Date date = new Date(System.currentTimeMillis());

                ((TextView) findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value)).setText(format.format(date));
                setFieldErrorBGColor(R.id.view_expense_item_date, R.id.expense_item_date_value, true);
                findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_warning).setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindView() {
        rg = findViewById(R.id.expense_item_radio_group);
        mTabBar = findViewById(R.id.tabBarExpenseAdd);
        mTvDate = findViewById(R.id.expense_item_date_value);
        receiptImageView = findViewById(R.id.expense_item_receipt_imgview);
        mCbRoundTrip = findViewById(R.id.view_expense_item_round_trip);
        mCbRoundTripText = findViewById(R.id.view_expense_item_round_trip_alert);

        // In add mode the date starts as today with a check icon, and the amount fields are
        // checked once so their icons match the initial text before any watcher runs.
        if (mMode == Enums.ExpenseMode.expenseModeAdd) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date(System.currentTimeMillis());

            mTvDate.setText(format.format(date));
            ((TextView) mTvDate.findViewById(R.id.expense_item_date_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);
            checkEditTextField((EditText) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value),R.id.view_expense_item_money);
            checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_tax10);
            checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_taxRelief8);
            checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_nonTaxable);
            checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_unTaxable);
            checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_tax8);
        }
        setHintFields();
    }

    /**
     * Resets the screen for another entry after a save confirmed with the continue choice. It
     * clears the request DTOs, fetched data, OCR result, image and route, repeats the onCreate
     * setup from the same extras, then blanks the main fields. addExpense is not cleared, so ids
     * from earlier saves stay counted and are returned at the end.
     */
    private void reBindView() {
        // Released first, so the new entry can be submitted.
        mSaveProcessing = false;
        TextView mTvPayee = findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value);
        if (mTvPayee != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTvPayee.getWindowToken(), 0);
        }

        // Tab 1 is set here, but setBundleValue can switch it back to 2 from the extras.
        mTabNo = 1;
        mGetDto = null;
        mPostDeleteDto = new PostExpenseDeleteRequestDto();
        mPostDto = new PostExpenseRequestDto();

        mExpense = null;
        mConditionDto = null;
        analyzeImageResponseDto = null;
        getCategoryGroupsDto = null;

        rg.check(R.id.radioButton1);

        mPicUri = null;
        bitmap = null;
        // The receipt is cleared only when one is shown. The viewer fragment is removed and the
        // warnings are reset along with it.
        if (receiptImageView.getDrawable() != null) {
            Glide.with(this).clear(receiptImageView);
            mImageId = "";
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(imageViewFragment);
            transaction.commit();
            initWarning();
        }

        mDisplayRoute = null;
        mVialist = null;
        ScrollView scrollView = findViewById(R.id.scrollViewExpenseAdd);
        scrollView.scrollTo(0, 0);

        // initMoney is not repeated here. The watchers added in onCreate stay on the same fields,
        // and adding them again would run every update twice.
        setBundleValue();
        initView();
        setTab(mTabNo);
        initLabel(mTabNo);

        if (mId != 0) {
            firstFileopen = true;
            getExpense(mId);
        } else {
            initValue();
        }

        if (isFromReceipt) {
            updateOCRWarningsFromReceipt();
        }

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("managementFormId", Integer.toString(managementFormId));
        mUseCase.getCategoryGroups(param);

        ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).setText("");
        ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).setText("");
        // Cleared after setup so anything the extras or initValue filled in is removed for the new
        // entry. The total set to "0" below goes through its watcher and is marked required again.
        findViewById(R.id.expense_item_category_warning).setVisibility(View.GONE);
        findViewById(R.id.category_ocr_text).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).setText("");
        ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
        ((EditText) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).setText("0");
        ((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
        ((TextView) findViewById(R.id.view_expense_item_memo).findViewById(R.id.expense_item_value)).setText("");
        ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);

        Toolbar mToolBar = findViewById(R.id.toolbar);
        // After at least one save, the toolbar back arrow returns with resultModifiedFlag true, so
        // the caller reloads.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackScreen(true);
            }
        });
    }

    private void setHintFields() {
        mTvDate.setHint("YYYY/MM/DD");
    }

    private void getExpense(int expenseId) {
        // The detail arrives as GetExpenseDetailEvent and is handled in onGetExpenseDetailEvent.
        mUseCase.getExpense(expenseId);
    }

    private void addExpense(PostExpenseRequestDto dto) {
        // Normal expenses always send a fare of 0. The result comes back as ApiResponseEvent.
        if (mTabNo == 1) {
            dto.fare = 0d;
        }
        mUseCase.addExpense(dto);
    }

    private void checkExpense(PostExpenseRequestDto dto) {
        mUseCase.checkExpense(dto);
    }

    private void deleteExpense(PostExpenseDeleteRequestDto dto) {
        mUseCase.deleteExpense(dto);
    }

    private void changeExpense(PostExpenseRequestDto dto) {
        // A proxy code of -1 means the user themselves and is sent as an empty string. The result
        // comes back as ChangeExpenseResponseEvent.
        if (dto.proxyUserCode.equals("-1")) {
            dto.proxyUserCode = "";
        }
        mUseCase.changeExpense(dto);
    }

    /**
     * Switches between the normal tab (1) and the transport tab (2). Tapping the tab that is
     * already shown does nothing.
     */
    private void tabChange(int position) {
        if (mTabNo == position) {
            return;
        }

        // A tab tap during a save only clears the save flag and leaves the tab unchanged.
        if (mSaveProcessing) {
            mSaveProcessing = false;
            return;
        }

        mTabNo = position;
        mExpenseType = mExpenseTypes[mTabNo - 1];

        // Lays out the rows again for the new tab. On tab 2 this also drops any OCR result.
        initLabel(mTabNo);

        // カテゴリ項目
        String mCategory = ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).getText().toString();
        // On switching to transport with no category chosen, the latest used category and the
        // route history are requested.
        if (mTabNo == 2 && mCategory.isEmpty()) {
            getCategoryLatest();
            getRouteHistory();
        }

        if (mTabNo == 2) {
            // The transport tab always uses taxation. setEnabledTaxableType then disables both
            // buttons there.
            taxableTypeRadioGroup.check(R.id.radioButton1);
        }

        setEnabledTaxableType();
    }

    /**
     * Rebuilds the visible row list for a tab. It hides every row, shows the tab's rows with their
     * labels, folds the breakdown rows in add mode, and sets the receipt explanation, the
     * round-trip controls and the taxable-type row. It runs on every tab change and after each
     * detail load.
     */
    private void initLabel(int tabNo) {
        int i = 0;
        ViewGroup list = findViewById(R.id.expense_add_item_list);
        for (i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            v.setVisibility(View.GONE);
        }
        String[] mIds = itemIdNormal;
        int[] mTitles = itemTitleNormal;

        // The no-receipt text shows only when there is neither a bitmap nor an image id.
        if (bitmap == null&&TextUtils.isEmpty(mImageId) ) {
            ((TextView) findViewById(R.id.pic_explain)).setText(R.string.L10088);
            ((TextView) findViewById(R.id.pic_explain)).setTextColor(getColor(R.color.colorButton));
        } else {
            ((TextView) findViewById(R.id.pic_explain)).setText(R.string.L10089);
            ((TextView) findViewById(R.id.pic_explain)).setTextColor(getColor(R.color.colorGrayButton));
        }

        findViewById(R.id.view_expense_item_round_trip).setVisibility(View.GONE);
        findViewById(R.id.view_expense_item_round_trip_alert).setVisibility(View.INVISIBLE);
        // When the screen is opened from the application add screen, the usage type cannot be
        // changed.
        if (mFrom.equals("ApplicationAddActivity")) {
            findViewById(R.id.view_expense_item_usetype).findViewById(R.id.radioButton1).setEnabled(false);
            findViewById(R.id.view_expense_item_usetype).findViewById(R.id.radioButton2).setEnabled(false);
        }

        if (tabNo == 2) {
            // OCR data does not apply to transport, so the suggestion hint is hidden and the payee
            // warning switches to the transport wording.
            analyzeImageResponseDto = null;
            findViewById(R.id.expense_item_category_warning).setVisibility(View.GONE);
            findViewById(R.id.category_ocr_text).setVisibility(View.GONE);
            if (((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_payee_warning)).getVisibility() == View.VISIBLE) {
                ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_payee_warning)).setText(getResources().getString(R.string.toast_subject_empty_transport));
            }
            mIds = itemIdTransport;
            mTitles = itemTitleTransport;

            // The round trip option is offered only when adding.
            if (mMode == Enums.ExpenseMode.expenseModeAdd) {
                findViewById(R.id.layout_round_trip).setVisibility(View.VISIBLE);
                findViewById(R.id.view_expense_item_round_trip).setVisibility(View.VISIBLE);
                findViewById(R.id.view_expense_item_round_trip).setEnabled(true);
            }

            // Only one slot left: a round trip would need two entries
            int i1 = mMaxExpenseCount - (mCurrentExpenseCount + addExpense.size());
            // Example: a limit of 10, with 7 entries registered before and 2 saved here, leaves 1
            // slot. The round trip box is then disabled and the alert shown, because a round trip
            // creates two entries.
            if (i1 == 1) {
                findViewById(R.id.view_expense_item_round_trip).setEnabled(false);
                findViewById(R.id.view_expense_item_round_trip_alert).setVisibility(View.VISIBLE);
            }
        } else {
            if (((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_payee_warning)).getVisibility() == View.VISIBLE) {
                ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_payee_warning)).setText(getResources().getString(R.string.toast_subject_empty_normal));
            }
        }

        for (i = 0; i < mIds.length; i++) {
            // The row view is found by name. A key without a matching id returns 0 and is skipped.
            int id = getResources().getIdentifier("view_expense_item_" + mIds[i], "id", getPackageName());
            if (id <= 0 || i >= mIds.length) {
                continue;
            }
            View layout = findViewById(id);
            layout.setVisibility(View.VISIBLE);
            if (layout != null) {
                ((TextView) layout.findViewById(R.id.expense_item_label)).setText(getResources().getString(mTitles[i]));
                // In add mode the breakdown rows start folded: indexes 3 to 8 on tab 1, and 4 to 9
                // on tab 2. openExpenseDetail shows them.
                if (mMode == Enums.ExpenseMode.expenseModeAdd &&
                        ((tabNo == 1 && 2 < i && i < 9)
                        || (tabNo == 2 && 3 < i && i < 10))) {
                    layout.setVisibility(View.GONE);
                }
            }
        }
        findViewById(R.id.etc).setVisibility(View.VISIBLE);
        findViewById(R.id.expense_add_item_money_details).setVisibility(View.VISIBLE);

        // Add mode starts with the breakdown folded and the summary text visible. The other modes
        // start expanded.
        if (mMode == Enums.ExpenseMode.expenseModeAdd) {
            findViewById(R.id.expense_button_open).setVisibility(View.VISIBLE);
            findViewById(R.id.expense_button_close).setVisibility(View.GONE);
            findViewById(R.id.expense_item_details_text).setVisibility(View.VISIBLE);
            openDetail = false;
        } else {
            findViewById(R.id.expense_button_open).setVisibility(View.GONE);
            findViewById(R.id.expense_button_close).setVisibility(View.VISIBLE);
            findViewById(R.id.expense_item_details_text).setVisibility(View.INVISIBLE);
            openDetail = true;
        }

        // Only display mode keeps the submit button hidden, as setMode set it.
        if (mMode != Enums.ExpenseMode.expenseModeDisplay) {
            mButtonRequest.setVisibility(View.VISIBLE);
        }

        // The taxable-type row is bound again on every call, refreshing the fields that
        // setEnabledTaxableType and getPostExpenseRequestDto use.
        taxableTypeView = findViewById(R.id.view_expense_item_taxable_type);
        taxableTypeView.setVisibility(View.VISIBLE);

        taxableTypeRadioGroup = taxableTypeView.findViewById(R.id.expense_item_radio_group);

        TextView title = taxableTypeView.findViewById(R.id.text_title);
        title.setText(R.string.L00087);
        // Both the title and the help icon open the explanation dialog handled in onClick.
        title.setOnClickListener(this);

        ImageButton helpButton = taxableTypeView.findViewById(R.id.taxable_type_help_icon);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setOnClickListener(this);

        taxationRadioButton = taxableTypeView.findViewById(R.id.radioButton1);
        taxationRadioButton.setText(R.string.L00084);

        taxFreeRadioButton = taxableTypeView.findViewById(R.id.radioButton2);
        taxFreeRadioButton.setText(R.string.L00085);
    }

    /**
     * Fills the form from mExpense, which comes from the extras or from onGetExpenseDetailEvent.
     * With no expense it only hides the loader and shows the add-receipt button. Otherwise it may
     * start OCR for a fresh receipt, loads the preview, applies the layout for the source screen,
     * and sets the usage and taxable types.
     */
    private void initValue() {
        // 初期値を取得
        showOrHideLoading(false);
        findViewById(R.id.expense_item_btn_evidence).setVisibility(View.VISIBLE);
        GetHomeListResponseDto.HomeListItem expense = mExpense;
        if (expense == null) return;

        String paymentDate = expense.paymentDate;
        if (!TextUtils.isEmpty(paymentDate)) {
            // Only the first ten characters are kept, which is the yyyy/MM/dd part of a longer
            // value.
            mTvDate.setText(paymentDate.substring(0, 10));
            ((TextView) mTvDate.findViewById(R.id.expense_item_date_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);
        }

        ((TextView) findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value)).setText(formatAmount(mExpense.tax10PaymentAmount));
        ((TextView) findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value)).setText(formatAmount(mExpense.taxRelief8PaymentAmount));
        ((TextView) findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value)).setText(formatAmount(mExpense.nonTaxablePaymentAmount));
        ((TextView) findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value)).setText(formatAmount(mExpense.unTaxablePaymentAmount));
        ((TextView) findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value)).setText(formatAmount(mExpense.tax8PaymentAmount));
        ((TextView) findViewById(R.id.view_expense_item_cashlessRebate).findViewById(R.id.expense_item_value)).setText(formatAmount(mExpense.cashlessRebate));
        ((EditText) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).setText(formatAmount(mExpense.paymentAmount));
        // Checks the required and check icons again after the amounts are written.
        checkEditTextField((EditText) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value), R.id.view_expense_item_money);
        checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value),R.id.view_expense_item_money_tax10);
        checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_taxRelief8);
        checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_nonTaxable);
        checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_unTaxable);
        checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_tax8);

        // With a fetched detail, the route row shows the via list. For transport it is then
        // replaced by the display route.
        if (mGetDto != null) {
            ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).setText(mGetDto.expenseDetail.viaList);
            ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(IconUtil.getDefaultCategoryIconType(mExpense.iconType), 0, R.drawable.icon_check, 0);
        }
        ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).setText(mExpense.categoryName);
        ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(IconUtil.getDefaultCategoryIconType(mExpense.iconType), 0, R.drawable.icon_check, 0);
        ((Switch) findViewById(R.id.expense_item_btn_switch)).setChecked(mExpense.useType == 1);
        ((TextView) findViewById(R.id.view_expense_item_memo).findViewById(R.id.expense_item_value)).setText(mExpense.memo);

        // 店名
        ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).setText(mExpense.subject);

        // For transport, the payee row holds the place, not the subject.
        if ("transport".equals(mExpenseType) && mGetDto != null) {
            ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).setText(mGetDto.expenseDetail.place);
            ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).setText(mGetDto.expenseDetail.displayRoute);
            ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(IconUtil.getDefaultCategoryIconType(mExpense.iconType), 0, R.drawable.icon_check, 0);
            ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).setText(mGetDto.expenseDetail.place);
        }
        boolean hasInputData = false;
        // When the screen comes from the receipt detail screen in add mode, the values in the
        // extras override the ones above, and hasInputData records whether any of them was given.
        if (mFrom.equals("ReceiptDetailActivity") && mMode == Enums.ExpenseMode.expenseModeAdd) {
            String date = bundle.getString("paymentDate");
            ((TextView) findViewById(R.id.view_expense_item_category)
                    .findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.icon_required, 0);
            String subject = bundle.getString("subject");
            // Amounts missing from the extras default to 0.
            Double tax10PaymentAmount = bundle.getDouble("tax10PaymentAmount", 0);
            Double taxRelief8PaymentAmount = bundle.getDouble("taxRelief8PaymentAmount", 0);
            Double nonTaxablePaymentAmount = bundle.getDouble("nonTaxablePaymentAmount", 0);
            Double unTaxablePaymentAmount = bundle.getDouble("unTaxablePaymentAmount", 0);
            Double tax8PaymentAmount = bundle.getDouble("tax8PaymentAmount", 0);
            Double cashlessRebate = bundle.getDouble("cashlessRebate", 0);
            Double amount = bundle.getDouble("amount", 0);
            mImageItem = (GetImageUploadDto.ImageItem) bundle.getSerializable("imageItem");
            if (!TextUtils.isEmpty(date)) {
                mTvDate.setText(date.substring(0, 10));
                ((TextView) mTvDate.findViewById(R.id.expense_item_date_value))
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.icon_check, 0);
            }
            ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).setText(subject);
            ((TextView) findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value)).setText(
                    formatAmount((double) tax10PaymentAmount));
            ((TextView) findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value)).setText(
                    formatAmount((double) taxRelief8PaymentAmount));
            ((TextView) findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value)).setText(
                    formatAmount((double) nonTaxablePaymentAmount));
            ((TextView) findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value)).setText(
                    formatAmount((double) unTaxablePaymentAmount));
            ((TextView) findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value)).setText(
                    formatAmount((double) tax8PaymentAmount));
            ((TextView) findViewById(R.id.view_expense_item_cashlessRebate).findViewById(R.id.expense_item_value)).setText(
                    formatAmount((double) cashlessRebate));
            ((EditText) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)) .setText(
                    formatAmount((double) amount));

            SetDetailText();

            hasInputData = (!TextUtils.isEmpty(date)
                    || !TextUtils.isEmpty(subject)
                    || tax10PaymentAmount != 0
                    || taxRelief8PaymentAmount != 0
                    || nonTaxablePaymentAmount != 0
                    || unTaxablePaymentAmount != 0
                    || tax8PaymentAmount != 0
                    || cashlessRebate != 0
                    || amount != 0);
        }
        // A new expense with a receipt image starts OCR, unless it comes from ADD_RECEIPT or the
        // receipt detail screen already supplied values. The result comes back as
        // AnalyzeImageEvent.
        if (mPostDto != null) {
            if (!TextUtils.isEmpty(mPostDto.imageId)) {
                // OCRを実行
                if (mId == 0 && !mFrom.equals("ADD_RECEIPT")) {
                    if (!hasInputData) {
                        analyzeImageResponseDto = null;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", mPostDto.imageId);
                        params.put("mime", mImageMime);
                        // check is "true" only for PDF receipts.
                        params.put("check", TextUtils.equals(mImageMime, "application/pdf") ? "true" : "false");
                        showOrHideLoading(true);
                        mUseCase.analyzeImage(params);

                    }
                }
                // 証憑画像を表示
                String url = "https://api.example//api/common/voucherbox/image/" + mPostDto.imageId;
                // PDF receipts are shown through a converted local image, and other types are
                // loaded with authentication. The visible and the hidden image views both get the
                // same image.
                if (mImageMime.equals("application/pdf")) {
                    bitmap = PictureUtil.getBitmap(ExpenseAddActivity.this, PathUtil.getConvertPdfUri(this, Uri.parse(url), false), false);
                    Uri uri = PathUtil.getConvertPdfUri(ExpenseAddActivity.this, Uri.parse(url), true);
                    ImageLoader.getInstance().loadLocalImage(uri.toString(), receiptImageView);
                    ImageLoader.getInstance().loadLocalImage(uri.toString(), mInvisibleImageView);
                } else {
                    ImageLoader.getInstance().loadImageAuthen(url, receiptImageView);
                    ImageLoader.getInstance().loadImageAuthen(url, mInvisibleImageView);
                }
                ((TextView) findViewById(R.id.pic_explain)).setText(R.string.L10089);
                ((TextView) findViewById(R.id.pic_explain)).setTextColor(getColor(R.color.colorGrayButton));
                findViewById(R.id.expense_item_btn_evidence).setVisibility(View.INVISIBLE);
            }
        }

        // 用途区分
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.view_expense_item_usetype).findViewById(R.id.expense_item_radio_group);
        // A usage type of 0 checks radioButton2; any other value checks radioButton1.
        if (mExpense.useType == 0) {
            radioGroup.check(R.id.radioButton2);
        } else {
            radioGroup.check(R.id.radioButton1);
        }

        // The usage type is locked in approval and display modes.
        if (approvalflg || mMode == Enums.ExpenseMode.expenseModeDisplay) {
            radioGroup.findViewById(R.id.radioButton1).setEnabled(false);
            radioGroup.findViewById(R.id.radioButton2).setEnabled(false);
        }

        // DataConnectの場合
        if (mFrom.equals("DATACONNECT") && serviceType != 0 && linkDataId != 0) {
            // DATACONNECT data with a service type and a link id: the total is split into the
            // breakdown, category suggestions are requested by subject, the summary is refreshed
            // and the tabs are hidden.
            autoTransfer();
            getCategorySuggests(mExpense.subject);
            SetDetailText();
            mTabBar.setVisibility(View.GONE);
        }

        //領収書から入力の場合
        if (mFrom.equals("ADD_RECEIPT")) {
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.menu_item_receipt));
            // ADD_RECEIPT layout: only the receipt fields stay, values come from the intent
            // extras, a PDF is converted before the preview, and the camera file is deleted once
            // it is shown.
            mTabBar.setVisibility(View.GONE);
            findViewById(R.id.view_expense_item_category).setVisibility(View.GONE);
            findViewById(R.id.view_expense_item_memo).setVisibility(View.GONE);
            findViewById(R.id.etc).setVisibility(View.GONE);
            findViewById(R.id.text_title).setVisibility(View.GONE);
            findViewById(R.id.expense_item_radio_group).setVisibility(View.GONE);
            setOcrResult();
            String fileName = PathUtil.getPath(this, mPicUri);
            if (mImageMime.equals("application/pdf")) {
                mPicUri= PathUtil.getConvertPdfUri(ExpenseAddActivity.this, mPicUri, false);
                mFilePath = PathUtil.getPath(this, mPicUri);
            }
            bitmap = PictureUtil.getBitmap(this, mPicUri, false);
            Glide.with(this).load(mFilePath)
                    .into(receiptImageView);
            if (mPicCameraUri != null) {
                PictureUtil.deleteFile(this, mPicCameraUri);
                mPicCameraUri = null;
            }
            taxableTypeView.setVisibility(View.GONE);
        }

        // When the detail reports linked data, date, payee and total cannot be edited.
        if (!linkData) {
            if (!mMode.equals(Enums.ExpenseMode.expenseModeDisplay)) {
                CoverForDataConnect();
            }
        }

        // 課税区分
        if (mExpense.taxableType == 0) {
            // A taxableType of 0 checks taxation; any other value checks tax free.
            taxableTypeRadioGroup.check(R.id.radioButton1);
        } else {
            taxableTypeRadioGroup.check(R.id.radioButton2);
        }

        // The stored fare is kept, so an unchanged transport expense sends it back.
        if (mGetDto != null) {
            fare = mGetDto.expenseDetail.fare;
        }

        // Applies the enable rule again now that tab, mode and date are final.
        setEnabledTaxableType();
    }

    /**
     * Fills the ADD_RECEIPT form from the intent extras, not from the saved bundle. A missing or
     * all-zero date becomes today with a warning. Amounts missing from the extras show as 0 after
     * formatting.
     */
    private void setOcrResult() {
        String subject = getIntent().getStringExtra("subject");
        Double amount = getIntent().getDoubleExtra("amount", 0);
        Double tax10PaymentAmount = getIntent().getDoubleExtra("tax10PaymentAmount", 0);
        Double taxRelief8PaymentAmount = getIntent().getDoubleExtra("taxRelief8PaymentAmount", 0);
        Double nonTaxablePaymentAmount = getIntent().getDoubleExtra("nonTaxablePaymentAmount", 0);
        Double tax8PaymentAmount = getIntent().getDoubleExtra("tax8PaymentAmount", 0);

        String date = getIntent().getStringExtra("paymentDate");
        if (TextUtils.isEmpty(date) || date.equals("0000/00/00")) {
            Date nowDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            mTvDate.setText(dateFormat.format(nowDate));
            findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_warning).setVisibility(View.VISIBLE);
        } else {
            mTvDate.setText(date.substring(0, 10));
            ((TextView) mTvDate.findViewById(R.id.expense_item_date_value))
                    .setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.icon_check, 0);
        }
        ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).setText(getIntent().getStringExtra("subject"));
        ((TextView) findViewById(R.id.view_expense_item_money_tax10)
                .findViewById(R.id.expense_item_value)).setText(formatAmount(getIntent().getDoubleExtra("tax10PaymentAmount", 0)));
        ((TextView) findViewById(R.id.view_expense_item_money_taxRelief8)
                .findViewById(R.id.expense_item_value)).setText(formatAmount(getIntent().getDoubleExtra("taxRelief8PaymentAmount", 0)));
        ((TextView) findViewById(R.id.view_expense_item_money_nonTaxable)
                .findViewById(R.id.expense_item_value)).setText(formatAmount(getIntent().getDoubleExtra("nonTaxablePaymentAmount", 0)));
        ((TextView) findViewById(R.id.view_expense_item_money_unTaxable)
                .findViewById(R.id.expense_item_value)).setText(formatAmount(getIntent().getDoubleExtra("unTaxablePaymentAmount", 0)));
        ((TextView) findViewById(R.id.view_expense_item_money_tax8)
                .findViewById(R.id.expense_item_value)).setText(formatAmount(getIntent().getDoubleExtra("tax8PaymentAmount", 0)));
        ((EditText) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).setText(formatAmount(getIntent().getDoubleExtra("amount", 0)));
        SetDetailText();
    }

    /**
     * Formats with CmnUtil.getMoneyFormatYen, drops the last character of that string, then
     * removes the decimal part through CmnUtil.deleteDecimalPoint. Every amount written into the
     * form goes through here.
     */
    private String formatAmount(double amount) {
        String money = CmnUtil.getMoneyFormatYen(amount);
        money = money.substring(0, money.length() - 1);
        return CmnUtil.deleteDecimalPoint(money);
    }

    private void initToolBar() {
        // 申請ボタン
        mButtonRequest = findViewById(R.id.rightTextButton);
        mButtonRequest.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//toolbar上に戻るボタン
        getSupportActionBar().setHomeButtonEnabled(true);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.expense_add_toolbar_title));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
    }

    /**
     * Wires row clicks to onClick and adapts the screen to the mode. Display mode disables every
     * value and hides the tabs and the submit button. Edit mode hides the tabs and relabels the
     * submit button. Add mode shows the tabs and the proxy area. Edit and add also create the
     * route history popup.
     */
    private void setMode(Enums.ExpenseMode mode) {
        findViewById(R.id.view_expense_item_date).setOnClickListener(this);
        findViewById(R.id.view_expense_item_category).setOnClickListener(this);
        findViewById(R.id.view_expense_item_usetype).setOnClickListener(this);
        findViewById(R.id.view_expense_item_evidence).setOnClickListener(this);
        findViewById(R.id.view_expense_item_route).setOnClickListener(this);

        mButtonRequest.setOnClickListener(this);
        findViewById(R.id.expense_add_item_details).setOnClickListener(this);
        if (mode.equals(Enums.ExpenseMode.expenseModeDisplay)) {

            ((TextView) findViewById(R.id.title)).setText(getString(R.string.expense_add_toolbar_title));

            // In display mode each row and its value view are disabled, in both the main list and
            // the breakdown list.
            ViewGroup rootLayout = (ViewGroup) findViewById(R.id.expense_add_item_list);
            for (int i = 0; i < rootLayout.getChildCount(); i++) {
                View view = rootLayout.getChildAt(i);
                rootLayout.getChildAt(i).setClickable(false);
                View value = view.findViewById(R.id.expense_item_value);
                if(null != value){
                    value.setEnabled(false);
                }
            }
            rootLayout = (ViewGroup) findViewById(R.id.expense_add_item_money_details);
            for (int i = 0; i < rootLayout.getChildCount(); i++) {
                View view = rootLayout.getChildAt(i);
                rootLayout.getChildAt(i).setClickable(false);
                View value = view.findViewById(R.id.expense_item_value);
                if(null != value){
                    value.setEnabled(false);
                }
            }

            findViewById(R.id.expense_item_btn_switch).setClickable(false);
            mTabBar.setVisibility(View.GONE);

            // 領収書は表示のみ
            findViewById(R.id.view_expense_item_evidence).setClickable(true);

            // 用途区分
            findViewById(R.id.expense_item_radio_group).setEnabled(false);
            findViewById(R.id.radioButton1).setEnabled(false);
            findViewById(R.id.radioButton2).setEnabled(false);
            // 領収書の説明文を表示
            ((TextView) findViewById(R.id.pic_explain)).setText(R.string.L10089);
            ((TextView) findViewById(R.id.pic_explain)).setTextColor(getColor(R.color.colorGrayButton));
            findViewById(R.id.expense_item_btn_evidence).setVisibility(View.INVISIBLE);

            // 申請ボタンを非表示
            mButtonRequest.setVisibility(View.GONE);
            // The detail toggle stays usable, so the breakdown can still be viewed.
            findViewById(R.id.expense_add_item_details).setClickable(true);

        } else if(mode.equals(Enums.ExpenseMode.expenseModeEdit)) {
            // 経路履歴を取得
            if ("transport".equals(mExpenseType)) {
                // Route history is loaded up front for transport edits.
                getRouteHistory();
            }

            // Wraps the recycler view created by initSubjectEdit, so initSubjectEdit has to run
            // before this.
            routeHistoryPopUpWindow = new PopupWindow(routeHistoryRecyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            mTabBar.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.expense_add_toolbar_title));
            ((TextView) mButtonRequest).setText(R.string.L0003);

        } else if(mode.equals(Enums.ExpenseMode.expenseModeAdd)){
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.expense_add_toolbar_title));
            mTabBar.setVisibility(View.VISIBLE);

            // 代理ユーザーかをチェック
            showProxyUser();

            routeHistoryPopUpWindow = new PopupWindow(routeHistoryRecyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
    }

    /**
     * Skipped in edit mode, where the tab bar is hidden and the tab stays as loaded. Otherwise it
     * installs the listener and checks the radio for the given tab.
     */
    private void setTab(int index) {
        if (mMode != Enums.ExpenseMode.expenseModeEdit) {
            mTabBar.setOnTabCheckedChangeListener(this.onTabCheckedChangeListener);
            if (onTabCheckedChangeListener != null) {
                onTabCheckedChangeListener.onTabCheckedChange(index);
                RadioGroup radioGroup = findViewById(R.id.radioGroup);
                radioGroup.check(TabBarExpenseAdd.tabId.get(index));
            }
        }
    }

    private void setEnabledTaxableType() {
        // The tax type can be chosen only on tab 1, outside display mode, when the date string is
        // on or after the fixed cutoff. The yyyy/MM/dd form is zero-padded, so string comparison
        // orders dates correctly. An empty date compares lower and disables both buttons.
        if (mTabNo == 1 && mMode != Enums.ExpenseMode.expenseModeDisplay && "2023/10/01".compareTo(mTvDate.getText().toString()) <= 0) {
            taxationRadioButton.setEnabled(true);
            taxFreeRadioButton.setEnabled(true);
        } else {
            taxationRadioButton.setEnabled(false);
            taxFreeRadioButton.setEnabled(false);
        }
    }

    @Override
    protected void onApiResponseSuccess(long[] expenseDetailId) {
        // A null id array means nothing was created, and the screen returns at once. Otherwise the
        // new ids are collected, and the setResult call that follows either returns them or starts
        // another entry.
        if (expenseDetailId == null) {
            // 成功時は前画面に戻る
            callBackScreen(true);
        } else {
            // 明細追加の時に使用
            ArrayList<Long> list = new ArrayList<>(expenseDetailId.length);
            for (long l : expenseDetailId) {
                list.add(l);
            }
            // These ids go back to the caller in callBackScreen and count toward the registration
            // limit.
            addExpense.addAll(list);
        }
    }

    /**
     * 代理申請画面を表示
     */
    private void showProxyUser() {
        TextView proxy_title = findViewById(R.id.proxy_title); //代理申請タイトル
        RelativeLayout rlUserChoiceArea = findViewById(R.id.rlUserChoiceArea); //選択済patner
        RelativeLayout rlUserChoiceArea2 = findViewById(R.id.rlUserChoiceArea2); //選択済simple
        // When the extras carry no proxy users, the fetched detail supplies them.
        if (mGetDto != null) {
            if (mTargetUser == null) {
                mTargetUser = mGetDto.user;
            }
            if (mProxyUser == null) {
                mProxyUser = mGetDto.proxyUser;
            }
        }
        // 選択済み代理申請ユーザー
        //自分(null,-1)の時何もしない、スキップする
        if (mTargetUser == null || TextUtils.equals(mTargetUser.code, "-1")) {
            // Self entry: the proxy area is left as the layout set it.
            return;
        }

        rlUserChoiceArea.setVisibility(TextUtils.equals(mTargetUser.code, "-1") ? View.GONE : View.VISIBLE);
        //対象者を表示する
        TextView tvChoiceUser = findViewById(R.id.tvChoiceUser);
        proxy_title.setVisibility(TextUtils.equals(mTargetUser.code, "-1") ? View.GONE : View.VISIBLE);
        tvChoiceUser.setText(mTargetUser.name + "（" + mTargetUser.code + "）");
        //代理申請画面を表示する
        if (mProxyFirstUser != null) {
            // The first proxy user from the extras takes precedence. Otherwise mProxyUser is
            // shown, unless it stands for the user themselves.
            rlUserChoiceArea2.setVisibility(TextUtils.equals(mProxyFirstUser.code, "-1") ? View.GONE : View.VISIBLE);
            TextView tvChoiceUser2 = findViewById(R.id.tvChoiceUser2);
            tvChoiceUser2.setText(mProxyFirstUser.lastName + " " + mProxyFirstUser.firstName + "（" + mProxyFirstUser.code + "）");
        } else {
            if (mProxyUser != null) {
                if (!TextUtils.equals(mProxyUser.code, "-1")) {
                    rlUserChoiceArea2.setVisibility(TextUtils.equals(mProxyUser.code, "-1") ? View.GONE : View.VISIBLE);
                    TextView tvChoiceUser2 = findViewById(R.id.tvChoiceUser2);
                    tvChoiceUser2.setText(mProxyUser.name + "（" + mProxyUser.code + "）");
                }
            }
        }
    }

    private void cloneDto() {
        // Seeds the request DTO from the fetched detail. getPostExpenseRequestDto later overwrites
        // most of these values from the form, but it never reads the category view, so the
        // categoryId set here is what gets sent unless a selection or a suggestion replaces it.
        mPostDto.id = mGetDto.expenseDetail.id;
        mPostDto.paymentDate = mGetDto.expenseDetail.paymentDate;
        mPostDto.subject = mGetDto.expenseDetail.subject;
        mPostDto.displayRoute = mGetDto.expenseDetail.displayRoute;
        mPostDto.memo = mGetDto.expenseDetail.memo;
        mPostDto.paymentAmount = mGetDto.expenseDetail.paymentAmount;
        mPostDto.tax10PaymentAmount = mGetDto.expenseDetail.tax10PaymentAmount;
        mPostDto.taxRelief8PaymentAmount = mGetDto.expenseDetail.taxRelief8PaymentAmount;
        mPostDto.nonTaxablePaymentAmount = mGetDto.expenseDetail.nonTaxablePaymentAmount;
        mPostDto.unTaxablePaymentAmount = mGetDto.expenseDetail.unTaxablePaymentAmount;
        mPostDto.tax8PaymentAmount = mGetDto.expenseDetail.tax8PaymentAmount;
        mPostDto.cashlessRebate = mGetDto.expenseDetail.cashlessRebate;
        mPostDto.useType = mGetDto.expenseDetail.useType == 1;
        mPostDto.categoryId = mGetDto.expenseDetail.categoryId;
        mPostDto.place = mGetDto.expenseDetail.place;
        mPostDto.viaList = mGetDto.expenseDetail.viaList;
        mPostDto.conditions = mGetDto.expenseDetail.conditions;
        mImageId = mGetDto.expenseDetail.imageId;
        mPostDto.imageId = mGetDto.expenseDetail.imageId;
        mPostDto.imageMime = mGetDto.expenseDetail.imageMime;
        // linkDataId and serviceType come from the stored expense. They drive link handling and
        // OCR decisions on this screen.
        linkDataId = Long.valueOf(mGetDto.expenseDetail.linkDataId);
        mPostDto.rowVersion = mGetDto.expenseDetail.rowVersion;
        serviceType = mGetDto.expenseDetail.serviceType;
        mPostDto.taxableType = mGetDto.expenseDetail.taxableType;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 戻るボタン押下
        switch (item.getItemId()) {
            // Home goes through setResult(false). While isAddMoreExpense is still true from an
            // earlier continue choice, this resets the form instead of leaving.
            case android.R.id.home:
                setResult(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initMoney() {
        // 金額
        money = findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value);
        EditText money_tax10 = findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value);
        EditText money_taxRelief8 = findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value);
        EditText money_nonTaxable = findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value);
        EditText money_unTaxable = findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value);
        EditText money_tax8 = findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value);
        EditText money_cashlessRebate = findViewById(R.id.view_expense_item_cashlessRebate).findViewById(R.id.expense_item_value);

        // Each amount field gets its own watcher instance, because the watcher remembers the last
        // formatted text of its own field.
        money.addTextChangedListener(new NumberTextWatcher(money));
        money_tax10.addTextChangedListener(new NumberTextWatcher(money_tax10));
        money_taxRelief8.addTextChangedListener(new NumberTextWatcher(money_taxRelief8));
        money_nonTaxable.addTextChangedListener(new NumberTextWatcher(money_nonTaxable));
        money_unTaxable.addTextChangedListener(new NumberTextWatcher(money_unTaxable));
        money_tax8.addTextChangedListener(new NumberTextWatcher(money_tax8));
        money_cashlessRebate.addTextChangedListener(new NumberTextWatcher(money_cashlessRebate));
    }

    /**
     * Updates the total or payee row. Empty or "0" shows the required icon, or no icon in
     * ADD_RECEIPT. Anything else shows the check icon, clears the error frame and hides that row's
     * warning.
     */
    private void checkEditTextField(EditText item_edit_text, int resourceId) {
        if (item_edit_text.getText().toString().equals("") || item_edit_text.getText().toString().equals("0")){
            if (mFrom.equals("ADD_RECEIPT")) {
                TextView subject = findViewById(resourceId).findViewById(R.id.expense_item_value);
                subject.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            } else {
                TextView subject = findViewById(resourceId).findViewById(R.id.expense_item_value);
                subject.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_required,0);
            }
        } else {
            //fix arrow
            TextView expense_item_value = findViewById(resourceId).findViewById(R.id.expense_item_value);
            expense_item_value.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_check,0);
            setFieldErrorBGColor(resourceId, R.id.expense_item_value, false);
            if (resourceId == R.id.view_expense_item_money) {
                findViewById(resourceId).findViewById(R.id.expense_item_money_warning).setVisibility(View.GONE);
            } else if (resourceId == R.id.view_expense_item_payee) {
                findViewById(resourceId).findViewById(R.id.expense_item_payee_warning).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works like checkEditTextField for breakdown rows, except that "0" counts as entered; only an
     * empty field is missing.
     */
    private void checkBreakdownTextField(EditText item_edit_text, int resourceId) {

        if ((item_edit_text.getText().toString()).equals("")){
            if (mFrom.equals("ADD_RECEIPT")) {
                TextView editText_item = findViewById(resourceId).findViewById(R.id.expense_item_value);
                editText_item.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

            } else {
                TextView editText_item = findViewById(resourceId).findViewById(R.id.expense_item_value);
                editText_item.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_required,0);
            }

        } else {
            //fix arrow
            TextView expense_item_value = findViewById(resourceId).findViewById(R.id.expense_item_value);
            expense_item_value.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_check,0);
            setFieldErrorBGColor(resourceId, R.id.expense_item_value, false);
            findViewById(resourceId).findViewById(R.id.expense_item_money_warning).setVisibility(View.GONE);
        }
    }

    /**
     * Copies the total into one breakdown field when the breakdown is not yet in use. A breakdown
     * field counts as in use when it is empty or parses to a non-zero value. With fewer than two
     * such fields, the total goes into the field chosen by ConsumptionTax. Breakdown watchers do
     * not call back here, so writing those fields does not recurse.
     */
    private void autoTransfer() {
        String date = ((TextView)findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value)).getText().toString();
        String money = ((TextView)findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).getText().toString();
        String money_tax10 = ((TextView)findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value)).getText().toString();
        String money_taxRelief8 = ((TextView)findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value)).getText().toString();
        String money_nonTaxable = ((TextView)findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value)).getText().toString();
        String money_unTaxable = ((TextView)findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value)).getText().toString();
        String money_tax8 = ((TextView)findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value)).getText().toString();
        ArrayList<EditText> texts = new ArrayList<>();

        if(TextUtils.isEmpty(date)){
            // An empty date is treated as today for the cutoff choice below.
            date = CmnUtil.getDateString(Calendar.getInstance().getTime());
        }

        if(TextUtils.isEmpty(money_tax10) || CmnUtil.parseInt(money_tax10, 0) != 0){
            EditText money_tax10_field = findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value);
            texts.add(money_tax10_field);
        }

        if(TextUtils.isEmpty(money_taxRelief8) || CmnUtil.parseInt(money_taxRelief8, 0) != 0){
            EditText money_taxRelief8_field = findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value);
            texts.add(money_taxRelief8_field);
        }
        if(TextUtils.isEmpty(money_nonTaxable) || CmnUtil.parseInt(money_nonTaxable, 0) != 0){
            EditText money_nonTaxable_field = findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value);
            texts.add(money_nonTaxable_field);
        }
        if(TextUtils.isEmpty(money_unTaxable) || CmnUtil.parseInt(money_unTaxable, 0) != 0){
            EditText money_unTaxable_field = findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value);
            texts.add(money_unTaxable_field);
        }
        if(TextUtils.isEmpty(money_tax8) || CmnUtil.parseInt(money_tax8, 0) != 0){
            EditText money_tax8_field = findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value);
            texts.add(money_tax8_field);
        }

        // Example: a total of 1,100 with every breakdown at 0 counts no field. With ConsumptionTax
        // 9 and a date on or after the cutoff, tax10 becomes 1,100 and tax8 becomes 0. Two or more
        // fields in use leave everything as entered.
        if (texts.size() < 2 && !firstFileopen) {
            // A single field in use is set to 0 first, so its old value is not left next to the
            // copied total.
            if (texts.size() == 1) {
                //総額入力のみの場合は0初期値を入れる
                texts.get(0).setText("0");
            }
            // Mode 9 splits by date: before the cutoff the old 8% field gets the total and tax10
            // is set to zero, otherwise the other way round.
            if (ConsumptionTax == 9) {
                if ("2019/10/01".compareTo(date) > 0) {
                    EditText money_tax8_field = findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value);
                    money_tax8_field.setText(money);
                    EditText money_tax10_field = findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value);
                    money_tax10_field.setText("0");
                } else {
                    EditText money_tax10_field = findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value);
                    money_tax10_field.setText(money);
                    EditText money_tax8_field = findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value);
                    money_tax8_field.setText("0");
                }
            } else if (ConsumptionTax == 0) {
                // Modes 0 to 4 each fill one field and leave the others alone. Any other value
                // copies nothing.
                EditText money_tax10_field = findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value);
                money_tax10_field.setText(money);
            } else if (ConsumptionTax == 1) {
                EditText money_taxRelief8_field = findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value);
                money_taxRelief8_field.setText(money);
            } else if (ConsumptionTax == 2) {
                EditText money_nonTaxable_field = findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value);
                money_nonTaxable_field.setText(money);
            } else if (ConsumptionTax == 3) {
                EditText money_unTaxable_field = findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value);
                money_unTaxable_field.setText(money);
            } else if (ConsumptionTax == 4) {
                EditText money_tax8_field = findViewById(R.id.view_expense_item_money_tax8 ).findViewById(R.id.expense_item_value);
                money_tax8_field.setText(money);
            }
        } else if (firstFileopen) {
            // While an existing expense is loading, the copy is skipped; see firstFileopen.
            firstOpenCnt += 1; //一回目読み込むとき自動転記を1回させない
            if (firstOpenCnt > 1) {
                firstFileopen = false;
            }
        }
    }

    private void initDate() {
        // 日付
        TextView date_item = findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value);
        // The date watcher marks the date as entered, clears its warnings, forces taxation for
        // dates before the cutoff and applies the enable rule again. It then runs autoTransfer,
        // even when the date was cleared.
        date_item.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s)) {
                    //fix arrow
                    TextView expense_item_value = findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value);
                    expense_item_value.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_check,0);
                    setFieldErrorBGColor(R.id.view_expense_item_date, R.id.expense_item_date_value, false);
                    findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_validation_warning).setVisibility(View.GONE);
                    findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_warning).setVisibility(View.GONE);
                    if (taxableTypeView != null) {
                        if ("2023/10/01".compareTo(s.toString()) > 0) {
                            taxableTypeRadioGroup.check(R.id.radioButton1);
                        }
                        setEnabledTaxableType();
                    }
                }
                autoTransfer();
            }
        });
    }

    /**
     * Sets up the payee field. It builds the recycler view for the route history popup, adds an
     * editor action that requests category suggestions on tab 1 or filters route history on tab 2,
     * and adds a watcher that keeps the payee icon current.
     */
    private void initSubjectEdit() {
        // 支払い先
        EditText editText = findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value);
        // Inflated without a parent, because it becomes the content of the PopupWindow built in
        // setMode.
        routeHistoryRecyclerView = (RecyclerView) getLayoutInflater().inflate(R.layout.view_route_history_list, null);
        routeHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        routeHistoryRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        //画面にsubjectのEnterEventを設置
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                EditText subject = findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value);
                String keyword = subject.getText().toString();
                boolean ret = false;
                switch (mTabNo) {
                    case 1:
                        //suggestの結果を取得する
                        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // On tab 1, the search key or a hardware Enter requests category
                            // suggestions for the typed payee. The result arrives in
                            // onGetCategorySuggests.
                            getCategorySuggests(keyword);
                            ret = true;
                        }

                        //Enterキー押下時もsuggestの結果を取得する
                        if (actionId == EditorInfo.IME_NULL && event != null) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                getCategorySuggests(keyword);
                                ret = true;
                            }
                        }
                        return ret;

                    case 2:
                        //subject path history suggest function
                        if (routeHistoryResponseDto == null) {
                            return ret;
                        }
                        // Once history is loaded, every editor action on tab 2 is consumed, though
                        // only the search key opens the popup.
                        ret = true;

                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(subject.getWindowToken(), 0);
                            // Keeps the history rows whose place contains the typed text anywhere.
                            // An empty keyword keeps them all.
                            ArrayList<RouteHistoryResponseDto.Result> filterList =
                                    (ArrayList<RouteHistoryResponseDto.Result>)routeHistoryResponseDto.result.stream().
                                    filter(n -> n.place.contains(keyword))
                                    .collect(Collectors.toList());

                            mRouteHistoryListAdapter = new RouteHistoryListAdapter(getApplicationContext(), filterList);
                            routeHistoryRecyclerView.setAdapter(mRouteHistoryListAdapter);
                            mRouteHistoryListAdapter.setOnItemClickListener(setOnItemClickListener(filterList));

                            if (routeHistoryResponseDto != null && mRouteHistoryListAdapter != null) {
                            //PopUp windowを生成
                                View alias = findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value);
                                // The popup is as wide as the payee field and drops down below it.
                                routeHistoryPopUpWindow.setWidth(alias.getWidth());
                                routeHistoryPopUpWindow.showAsDropDown(alias);
                                routeHistoryPopUpWindow.setOutsideTouchable(true);
                            }
                        }
                    break;
                }
                return ret;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                checkEditTextField(editText, R.id.view_expense_item_payee);
            }
        });
    }

    private RouteHistoryListAdapter.OnItemClickListener setOnItemClickListener(ArrayList<RouteHistoryResponseDto.Result> filterList) {
        // Picking a history row puts its place into the payee field and opens RouteActivity with
        // that row's via list. The route result then fills route and fare.
        EditText editText = findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value);

        return new RouteHistoryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                int position = index;
                RouteHistoryResponseDto.Result result = filterList.get(position);
                editText.setText(result.place);
                String viaList = result.viaList;
                onClickRouteHistoryListItem(viaList);
                //closePopupWindow
                routeHistoryPopUpWindow.dismiss();
            }
        };
    }

    /* ****************************************************************************** *
     *  click events
     * ****************************************************************************** */

    // ルート申請画面に遷移する。
    public void onClickRouteHistoryListItem(String viaList) {
        // Opens RouteActivity seeded with a history entry. Unlike the route row tap, it passes
        // mConditionDto as it is, without creating one or copying the payment date into it.
        Intent intent = new Intent(this, RouteActivity.class);
        intent.putExtra(RouteActivity.CONDITION, mConditionDto);
        ArrayList<String> viaStringList = new ArrayList<>();

        intent.putExtra(RouteActivity.FROM_ACTIVITY, mFrom);

        intent.putExtra(RouteActivity.PROXY_USER_CODE, mProxyUserCode);
        intent.putExtra(RouteActivity.APPROVAL_USER_ID, mApprovalUserId);
        // The via list is colon-separated: "A:B:C" becomes three entries, and an empty list sends
        // none.
        if(!TextUtils.isEmpty(viaList))
            viaStringList.addAll(Arrays.asList(viaList.split(":")));
        intent.putStringArrayListExtra("viaList", viaStringList);

        startActivityForResult(intent, REQ_CODE_ROUTE);
    }

    // ルーティング
    @Override
    public void onClick(View v) {
        // Every tap is ignored while a save is pending.
        if (mSaveProcessing) {
            return;
        }
        LogUtil.log().i(getResources().getResourceName(v.getId()));
        switch (v.getId()) {
            // Toggles the breakdown rows. Opening them also shows the amount mismatch warning, if
            // there is one.
            case R.id.expense_add_item_details:
                // 詳細欄の展開・折りたたみ
                if(openDetail) {
                    closeExpenseDetail();
                    openDetail = false;
                } else {
                    openExpenseDetail();
                    openDetail = true;
                }
                break;
            case R.id.rightTextButton:
                {

                    // Save flow: the loader and the save flag are set first, then the keyboard is
                    // hidden, and the button is disabled for two seconds to stop repeated taps.
                    showOrHideLoading(true);
                    mSaveProcessing = true;

                    AlertDialog.Builder alertDialog = null;
                    View view = null;
                    TextView tvPayee;
                    tvPayee = findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value);
                    if (null != tvPayee) {
                        InputMethodManager inputMethodManager =
                            (InputMethodManager) super.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(
                            tvPayee.getWindowToken(),
                            InputMethodManager.RESULT_UNCHANGED_SHOWN
                        );
                    }
                    // 連打防止のため一定時間ボタンを非活性にする
                    mButtonRequest.setEnabled(false);
                    new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                mButtonRequest.setEnabled(true);
                            }
                        },
                        2000L
                    );

                // Every branch except ADD_RECEIPT validates the form and checks that date and
                // total exist before asking for the period check, whose result comes back in
                // OnPeriodImageCheck. A validation failure hides the loader and releases the save
                // flag.
                if(appAddFlag) {
                    if( validation() )
                    {
                        if (isRequiredValue()) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("paymentDate", mTvDate.getText().toString());
                            map.put("entryDate", entryDate);
                            mUseCase.PeriodCheck(map);
                        }else{
                            AlertUtil.showAlert(this, getString(R.string.title_alert_expense));
                        }
                    }else {

                        showOrHideLoading(false);
                        mSaveProcessing = false;
                    }
                }else if(approvalflg) {
                    // 承認申請の場合は、まずはダイアログ表示
                    if (Build.VERSION.SDK_INT<29) {
                        // Approval edits confirm first in a custom dialog. The light device theme
                        // is used below SDK 29, and the day-night device theme from SDK 29 on.
                        alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
                    } else {
                        alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_DayNight));
                    }
                    view = getLayoutInflater().inflate(R.layout.approval_inapp_dialog, null);
                    // OK runs the same validation and period check as the other branches.
                    view.findViewById(R.id.btnOK).setOnClickListener(v1 -> {
                        try {

                            alertDialogApproval.dismiss();
                            if( validation())
                            {
                                if (isRequiredValue()) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("paymentDate", mTvDate.getText().toString());
                                    map.put("entryDate", entryDate);
                                    mUseCase.PeriodCheck(map);
                                }else{
                                    AlertUtil.showAlert(this, getString(R.string.title_alert_expense));
                                }
                            }else {
                                showOrHideLoading(false);
                                mSaveProcessing = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    // Cancel, like dismissing the dialog, releases the save flag and hides the
                    // loader.
                    view.findViewById(R.id.btnCancel).setOnClickListener(v1 -> {
                        // 「キャンセル」
                        alertDialogApproval.dismiss();
                        showOrHideLoading(false);
                        mSaveProcessing = false;
                    });

                    alertDialog.setView(view);
                    alertDialog.setOnCancelListener(dialogInterface -> {
                        showOrHideLoading(false);
                        mSaveProcessing = false;
                    });

                    alertDialogApproval = alertDialog.create();
                    alertDialogApproval.show();
                }else if(mFrom.equals("ADD_RECEIPT")) {
                    // Receipt registration skips validation and uses the entry date from the
                    // extras.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("paymentDate", mTvDate.getText().toString());
                    map.put("entryDate", bundle.getString("entryDate"));
                    mUseCase.PeriodCheck(map);

                }else{
		    if( validation() )
                    {
                        if (isRequiredValue()) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("paymentDate", mTvDate.getText().toString());
                            map.put("entryDate", entryDate);
                            mUseCase.PeriodCheck(map);
                        }else{
                            AlertUtil.showAlert(this, getString(R.string.title_alert_expense));
                        }
                    }else {
                        showOrHideLoading(false);
                        mSaveProcessing = false;
                    }
                }
                break;
        }
            // The help text differs between the normal and the transport tab.
            case R.id.taxable_type_help_icon:
            case R.id.text_title:
            {
                String message = getString(R.string.L00088);
                if (mTabNo == 2) {
                    message = getString(R.string.L00089);
                }

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder
                    .setTitle(getString(R.string.L00087)) // 課税区分
                    .setMessage(message)
                    .setPositiveButton(R.string.DIALOG_OK, null)
                    .show();

                break;
            }
            // Category row: the tapped view is kept and the categories for the application are
            // requested. getCategoryApplication opens the selector once both these and the
            // category groups are available.
            case R.id.view_expense_item_category:
                ExpenseDataUtil.getExpenseData();

                this.clickView = v;

                HashMap<String, String> map = new HashMap<>();
                map.put("managementFormId", Integer.toString(managementFormId));
                map.put("applicationId", Integer.toString(applicationId));

                mUseCase.getCategoryForApplication(map);
                break;
            case R.id.view_expense_item_date:
                showDatePicker(this, mTvDate);
                break;
            // In display mode, from ADD_RECEIPT or from the approval screen, the receipt can only
            // be viewed, and only if one is shown.
            case R.id.view_expense_item_evidence:
                if(
                    mMode.equals(Enums.ExpenseMode.expenseModeDisplay)
                    || mFrom.equals("ADD_RECEIPT") || mFrom.equals("ApprovalActivity")
                ) {
                        if (receiptImageView.getDrawable() == null) {
                            return;
                        }
                    gotoImageViewFragment(2);
                } else {
                    final String[] items = {
                        getString(R.string.L00029),
                        getString(R.string.L00030)
                    };

                    // Without a receipt, a menu offers camera or gallery. With one, the viewer
                    // opens in mode 0, which keeps the fragment's previous mode.
                    if(receiptImageView.getDrawable() == null) {
                        new androidx.appcompat.app.AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
                            switch (which) {
                            case 0:
                                // If the permission is already granted the action starts now.
                                // Otherwise onRequestPermissionsResult starts it after the grant.
                                if (super.checkAndRequestPermissions(GlobalConstants.REQ_CODE_PERMISSIONS_FOR_CAMERA)) {
                                    mPicCameraUri = startCamera(REQ_CODE_CAMERA);
                                }
                                break;
                            case 1:
                                if (super.checkAndRequestPermissions(GlobalConstants.REQ_CODE_PERMISSIONS_FOR_READ_MEDIA)) {
                                    startGallary();
                                }
                                break;
                            }
                            }).setNegativeButton(R.string.DIALOG_cancel, null).show();
                    } else {
                        gotoImageViewFragment(0);
                    }
                }
                break;
            case R.id.view_expense_item_route:
                {

                    // The route screen gets the current payment date inside a ConditionDto,
                    // created on first use, together with the current via list.
                    Intent intent = new Intent(this, RouteActivity.class);
                    ArrayList<String> viaStringList = new ArrayList<> ();

                        String paymentDate = ((TextView) findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value)).getText().toString();
                        if(
                            null == this.mConditionDto
                        ) {
                            this.mConditionDto = new ConditionDto();
                        }
                        this.mConditionDto.paymentDate = paymentDate;
                        intent.putExtra(RouteActivity.CONDITION, this.mConditionDto);
                        intent.putExtra(RouteActivity.FROM_ACTIVITY, mFrom);
                        intent.putExtra(RouteActivity.PROXY_USER_CODE, mProxyUserCode);
                        intent.putExtra(RouteActivity.APPROVAL_USER_ID, mApprovalUserId);

                        if(!TextUtils.isEmpty(mVialist))
                            viaStringList.addAll(Arrays.asList(mVialist.split(":")));
                        intent.putStringArrayListExtra("viaList", viaStringList);
                        startActivityForResult(intent, REQ_CODE_ROUTE);
                }

                break;
        }
    }

    // 領収書の読み取りを依頼する
    public void callAadReceiptApi() {
        // Registers the receipt in ADD_RECEIPT mode. The form values come through
        // getPostExpenseRequestDto, which rebuilds mPostDto on each call. The image file is given
        // by mImageId and mImageFileName, while imageId and imageMime stay empty. The result
        // arrives in onAddReceipt.
        PostReceiptRequestDto requestDto = new PostReceiptRequestDto();
        requestDto.serviceType = 10;
        requestDto.imageFile = new PostReceiptRequestDto.DropzoneFileModel();
        requestDto.imageFile.id = mImageId;
        requestDto.imageFile.name = mImageFileName;
        requestDto.imageId = "";
        requestDto.imageMime = "";
        requestDto.image = mImageItem;
        requestDto.paymentDate = this.getPostExpenseRequestDto().paymentDate;
        requestDto.subject = this.getPostExpenseRequestDto().subject;
        requestDto.amount = this.getPostExpenseRequestDto().paymentAmount;
        requestDto.tax8PaymentAmount = this.getPostExpenseRequestDto().tax8PaymentAmount;
        requestDto.tax10PaymentAmount = this.getPostExpenseRequestDto().tax10PaymentAmount;
        requestDto.nonTaxablePaymentAmount = this.getPostExpenseRequestDto().nonTaxablePaymentAmount;
        requestDto.taxRelief8PaymentAmount = this.getPostExpenseRequestDto().taxRelief8PaymentAmount;
        requestDto.unTaxablePaymentAmount = this.getPostExpenseRequestDto().unTaxablePaymentAmount;
        requestDto.cashlessRebate = this.getPostExpenseRequestDto().cashlessRebate;
        this.mUseCase.addReceipt(requestDto);
    }
    /**
     * Gives the viewer the best bitmap available: the stored one, else the hidden image view's,
     * else the visible preview's. A mode of 0 leaves the fragment's mode as it was, since the same
     * instance is reused.
     */
    private void gotoImageViewFragment(int mode) {
        if(this.bitmap != null)
            this.imageViewFragment.receiptBitmap = this.bitmap;
        else {
            Bitmap bitmap = ((BitmapDrawable)mInvisibleImageView.getDrawable()).getBitmap();
            if (bitmap != null)
                this.imageViewFragment.receiptBitmap = bitmap;
            else
                this.imageViewFragment.receiptBitmap = ((BitmapDrawable)receiptImageView.getDrawable()).getBitmap();
        }
        if(mode != 0)
            this.imageViewFragment.mode = mode;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fl_imageView, imageViewFragment);
        fragmentTransaction.commit();
    }

    // 「申請」Buttonのバリデーション
    private boolean validation() {
        // Runs every check without stopping, so all failing fields are marked at once, and returns
        // false if any check failed. Hidden breakdown rows are checked too; in add mode
        // autoTransfer normally fills them.
        String paymentDate = ((TextView) findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value)).getText().toString();
        String amount = ((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).getText().toString();
        String title = ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).getText().toString();
        String tax10PaymentAmount = ((TextView) findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value)).getText().toString();
        String taxRelief8PaymentAmount = ((TextView) findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value)).getText().toString();
        String nonTaxablePaymentAmount = ((TextView) findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value)).getText().toString();
        String unTaxablePaymentAmount = ((TextView) findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value)).getText().toString();
        String tax8PaymentAmount = ((TextView) findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value)).getText().toString();
        boolean checkFlag = true;

        // 日付の未選択チェック
        if (TextUtils.isEmpty(paymentDate)) {
            // The OCR date warning is replaced by the empty-date message.
            findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_warning).setVisibility(View.GONE);
            findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_validation_warning).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_validation_warning)).setText(getResources().getString(R.string.toast_date_empty));
            setFieldErrorBGColor(R.id.view_expense_item_date, R.id.expense_item_date_value, true);
            ((TextView) findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            checkFlag = false;
        }
        // 金額の未入力チェック
        if (TextUtils.isEmpty(amount) || amount.equals("0")) {
            // A total of "0" counts as missing, unlike a breakdown field.
            findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_money_warning).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_money_warning)).setText(getResources().getString(R.string.toast_amount_empty));
            setFieldErrorBGColor(R.id.view_expense_item_money, R.id.expense_item_value, true);
            ((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            checkFlag = false;
        }
        // 内訳の未入力チェック
        if (TextUtils.isEmpty(title)) {
            // The payee message differs by tab, because tab 2 uses this row for the place.
            if (mTabNo == 2) {
                ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_payee_warning)).setText(getResources().getString(R.string.toast_subject_empty_transport));
            } else {
                ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_payee_warning)).setText(getResources().getString(R.string.toast_subject_empty_normal));
            }
            findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_payee_warning).setVisibility(View.VISIBLE);
            setFieldErrorBGColor(R.id.view_expense_item_payee, R.id.expense_item_value, true);
            ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            checkFlag = false;
        }
        // カテゴリーの未入力チェック
        if (TextUtils.isEmpty(((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).getText().toString())) {
            findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_category_validation_warning).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_category_validation_warning)).setText(getResources().getString(R.string.toast_category_empty));
            setFieldErrorBGColor(R.id.view_expense_item_category, R.id.expense_item_value, true);
            ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            checkFlag = false;
        }
        // ルートの未入力チェック
        if(mTabNo == 2 && TextUtils.isEmpty(((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).getText().toString())) {
            findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_route_validation_warning).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_route_validation_warning)).setText(getResources().getString(R.string.toast_route_empty));
            setFieldErrorBGColor(R.id.view_expense_item_route, R.id.expense_item_value, true);
            ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            checkFlag = false;
        }
        // 10%課税対象取引（内消費税）の未入力チェック
        if (TextUtils.isEmpty(tax10PaymentAmount)){
            findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_money_warning).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_money_warning)).setText(getResources().getString(R.string.toast_amount_empty));
            setFieldErrorBGColor(R.id.view_expense_item_money_tax10, R.id.expense_item_value, true);
            ((TextView) findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            checkFlag = false;
        }
        // 軽減税率8%適用取引（内消費税）の未入力チェック
        if (TextUtils.isEmpty(taxRelief8PaymentAmount)) {
            findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_money_warning).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_money_warning)).setText(getResources().getString(R.string.toast_amount_empty));
            setFieldErrorBGColor(R.id.view_expense_item_money_taxRelief8, R.id.expense_item_value, true);
            ((TextView) findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            checkFlag = false;
        }

        if (TextUtils.isEmpty(nonTaxablePaymentAmount)) {
            findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_money_warning).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_money_warning)).setText(getResources().getString(R.string.toast_amount_empty));
            setFieldErrorBGColor(R.id.view_expense_item_money_nonTaxable, R.id.expense_item_value, true);
            ((TextView) findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            checkFlag = false;
        }

        if (TextUtils.isEmpty(unTaxablePaymentAmount)) {
            findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_money_warning).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_money_warning)).setText(getResources().getString(R.string.toast_amount_empty));
            setFieldErrorBGColor(R.id.view_expense_item_money_unTaxable, R.id.expense_item_value, true);
            ((TextView) findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            checkFlag = false;
        }

        if (TextUtils.isEmpty(tax8PaymentAmount)) {
            findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_money_warning).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_money_warning)).setText(getResources().getString(R.string.toast_amount_empty));
            setFieldErrorBGColor(R.id.view_expense_item_money_tax8, R.id.expense_item_value, true);
            ((TextView) findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            checkFlag = false;
        }

        // 金額と各種支払い金額の齟齬をチェックする。
        if (!amountMatchCheck()) {
            // Example: a total of 1000 with tax10 800 and taxRelief8 200 matches, while a total of
            // 1000 with tax10 900 fails with a toast. The rebate is not part of the sum.
            ToastUtil.showToast(this, getResources().getString(R.string.expense_add_amount_match_check));
            checkFlag = false;
        }

        // キャッシュレス取引のリベート額チェック
        if (!cachlessRebateOverCheck()) {
            // The rebate check shows its own toast.
            checkFlag = false;
        }
        return (checkFlag);
    }

    /*************************************************************
    /* 未入力チェック時に背景色を変更するメソッド
    /*************************************************************/
    private void setFieldErrorBGColor(int fieldId, int valueId, boolean flag){
        // true draws the error frame around the value view; false draws the normal frame.
        if(flag){
            findViewById(fieldId).findViewById(valueId).setBackground(getDrawable(R.drawable.comment_frame_error));
        } else {
            findViewById(fieldId).findViewById(valueId).setBackground(getDrawable(R.drawable.comment_frame));
        }
    }

    private boolean isEmpty(TextView textView) {
        // Null or whitespace-only text counts as empty.
        if(null == textView) return(true);

        String str = textView.getText().toString();
        if("".equals(str.trim()) ) return(true);

        return(false);
    }


    private boolean isEmptyNumberic(TextView tv) {
        // Also treats exactly "0" as empty; text such as "00" or "0.0" is not empty.
        if (tv == null) {
            return true;
        }
        if ("".equals(tv.getText().toString().trim())) {
            return true;
        } else if ("0".equals(tv.getText().toString().trim())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when payee, category, total and all five tax breakdown fields are empty;
     * the number fields may also be "0". doAfterAnalyze applies OCR directly in that case and asks
     * first otherwise. Memo and rebate are not considered.
     */
    private boolean checkOCRTagetInputed() {

        TextView receipt_payee = findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value);
        TextView receipt_category = findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value);
        TextView receipt_money = findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value);
        TextView receipt_money_tax10 = findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value);
        TextView receipt_money_taxRelief8 = findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value);

        TextView receipt_money_tax8 = findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value);
        TextView receipt_money_unTaxable = findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value);
        TextView receipt_money_nonTaxable = findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value);

        boolean b = isEmpty(receipt_payee) &&
                isEmpty(receipt_category) &&
                isEmptyNumberic(receipt_money) &&
                isEmptyNumberic(receipt_money_tax10) &&
                isEmptyNumberic(receipt_money_taxRelief8) &&
                isEmptyNumberic(receipt_money_unTaxable) &&
                isEmptyNumberic(receipt_money_nonTaxable) &&
                isEmptyNumberic(receipt_money_tax8);
        return b;
    }


    //非課税等取引金額と経費金額の一致チェック
    private boolean amountMatchCheck() {
        // Parses each field with CmnUtil.parseInt, defaulting to 0, and compares the total with
        // the sum of the five breakdown amounts.
        int paymentAmount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).getText().toString(), 0);
        int tax10Payment_amount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value)).getText().toString(), 0);
        int taxRelief8Payment_amount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value)).getText().toString(), 0);
        int nonTaxablePayment_amount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value)).getText().toString(), 0);
        int unTaxablePayment_amount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value)).getText().toString(), 0);
        int tax8Payment_amount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value)).getText().toString(), 0);
        return paymentAmount == (tax10Payment_amount + taxRelief8Payment_amount + nonTaxablePayment_amount + unTaxablePayment_amount + tax8Payment_amount);
    }

    //非課税等取引金額チェック(エラー表示用)
    private void dispAmountMatchCheck() {
        // Shows the mismatch message under the total. A match restores the total row's normal icon
        // and frame through checkEditTextField. It runs after every amount edit and when the
        // breakdown opens.
        if (!amountMatchCheck()) {
            ((View) findViewById(R.id.view_expense_item_money).
                    findViewById(R.id.expense_item_money_warning)).setVisibility(View.VISIBLE);

            ((TextView) (findViewById(R.id.view_expense_item_money).
                    findViewById(R.id.expense_item_money_warning))).setText("金額と内訳合計額が合致していません。");

            setFieldErrorBGColor(R.id.view_expense_item_money, R.id.expense_item_value, true);
            if (mFrom.equals("ADD_RECEIPT")) {
                ((TextView) (findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value))).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                ((TextView) (findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value))).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            }
        } else {
            checkEditTextField(((EditText) ((this.findViewById(R.id.view_expense_item_money)).findViewById(R.id.expense_item_value))), R.id.view_expense_item_money);
        }

    }


    /**
     * キャッシュレス還元額が金額を超えていないかのチェック
     */
    private boolean cachlessRebateOverCheck() {
        int paymentAmount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).getText().toString(), 0);
        int cashlessRebateAmount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_cashlessRebate).findViewById(R.id.expense_item_value)).getText().toString(), 0);

        // A rebate equal to the total is allowed; only a larger one fails.
        if (paymentAmount < cashlessRebateAmount) {
            ToastUtil.showToast(this, getResources().getString(R.string.expense_add_cashlessRebate_over_check));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 選択画面への遷移
     */
    private void gotoSelectActivity(String title, View view, int selected, ArrayList<String> stringList, ArrayList<Integer> keyList, ArrayList<Integer> iconTypes, GetHomeListResponseDto getHomeListResponseDto) {
        // Opens the category selector with parallel lists of names, keys and icon types, the
        // tapped view's id, and the response from the application category request. OCR
        // suggestions are passed only when the list is non-empty. The choice comes back under
        // REQ_CODE_SELECT.
        Intent intent
                = new Intent(this, CategorySelectActivity.class);
        if (iconTypes != null) {
            intent.putIntegerArrayListExtra("iconTypes", iconTypes);
        }
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        intent.putExtra("selected", selected);
        intent.putExtra("getHomeList", getHomeListResponseDto);
        intent.putStringArrayListExtra("stringList", stringList);
        intent.putIntegerArrayListExtra("keyList", keyList);
        if (analyzeImageResponseDto != null && analyzeImageResponseDto.suggests != null) {
            intent.putExtra("suggests", analyzeImageResponseDto.suggests.size() > 0 ? analyzeImageResponseDto.suggests : null);
        }

        startActivityForResult(intent, REQ_CODE_SELECT);
    }

    /**
     * カメラを起動
     */
    private Uri startCamera(int requestCode) {
        // カメラ起動のIntent
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //カメラを持っているか確認し状況に応じて操作
        boolean hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        // Shows an alert and returns null when the device has no camera or no app can handle
        // capture. Otherwise it inserts a MediaStore entry named after the current time in
        // milliseconds, hands it to the camera as the output location, and returns it so
        // onActivityResult can find the picture.
        if (!hasCamera) {
            AlertUtil.showAlert(this, getString(R.string.E118));
        } else if (cameraIntent.resolveActivity(getPackageManager()) == null) {
            AlertUtil.showAlert(this, getString(R.string.E119));
        } else {
            // 起動準備
            String fileName = System.currentTimeMillis() + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            startActivityForResult(cameraIntent, requestCode);
            return uri;
        }
        return null;
    }

    /**
     * ギャラリー(ドキュメント)を起動
     */
    private void startGallary() {
        // ギャラリー起動のIntent
        Intent galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // The document picker accepts any type, then narrows to
        // GlobalConstants.mimeTypeImagesAndPdf through EXTRA_MIME_TYPES.
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("*/*");
        galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, GlobalConstants.mimeTypeImagesAndPdf);

        // ドキュメント選択のIntent
        startActivityForResult(galleryIntent, REQ_CODE_GALLERY);
    }

    /**
     * 写真、ギャラリーの選択後の画像取得処理
     */
    private Uri getPicUri(Intent data, Uri picUri) {
        // Gallery results carry the Uri in the data. Camera results usually do not, so the stored
        // Uri is used.
        if (data == null || data.getData() == null) {
            // カメラで撮影された画像のURI取得
            return picUri;
        } else {
            // ギャラリー選択時の画像ファイルのURI取得
            return data.getData();
        }
    }

    /**
     * 領収書画像のアップロード
     */
    private void uploadImage(String filePath) {
        //***** 領収書アップ時のチェック処理
        if (filePath == null || "".equals(filePath)) {
            // Only .jpg, .jpeg and .pdf extensions are uploaded, compared in lower case: "a.JPG"
            // passes, while "a.png" and a name without a dot are rejected with an alert. The
            // upload result arrives in onUploadImage.
            AlertUtil.showAlert(this, "領収書のアップロードに失敗しました");
        } else {
            // 拡張子がない場合は非対応形式として扱う
            int dotIndex = filePath.lastIndexOf(".");
            String Extension = dotIndex >= 0 ? filePath.substring(dotIndex).toLowerCase() : "";

            if (!(Extension.equals(".jpg") || Extension.equals(".jpeg") || Extension.equals(".pdf"))) {
                AlertUtil.showAlert(this, "対応していないファイル形式です");
            } else {
                mUseCase.postImage(filePath);
            }
        }
    }

    /**
     * URIよりファイル名を取得する（/を含まない）
     */
    private String getFileNameOnlyFromUri(Uri uri) {
        // file Uris give the last path segment, and content Uris query DISPLAY_NAME. Any other
        // scheme, or an empty cursor, gives null.
        String path = uri.getScheme(), fileName = null;

        switch (path) {
            case ContentResolver.SCHEME_FILE:
                fileName = new File(uri.getPath()).getName();

                break;
            case ContentResolver.SCHEME_CONTENT:
                String[] projection = {MediaStore.Images.Media.DISPLAY_NAME};

                final Cursor cursor = getApplicationContext().getContentResolver().query(
                        uri, projection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                        fileName = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
                break;
        }
        return fileName;
    }

    /**
     * 遷移元へ結果を返す。続けて追加する場合は画面を再設定する
     *
     * @param resultModifiedFlag .
     */
    @Override
    protected void setResult(boolean resultModifiedFlag) {
        // After a save with the continue choice, the form is reset for the next entry. Otherwise
        // the screen returns to its caller.
        if (!isAddMoreExpense) {
            callBackScreen(resultModifiedFlag);
        } else {
            reBindView();
        }
    }

    /**
     * 遷移もとに返却する部分
     *
     * @param resultModifiedFlag .
     */
    private void callBackScreen(boolean resultModifiedFlag) {
        // Approval edits refetch the expense and let onGetExpenseDetailEvent return it. In every
        // other case the screen returns RESULT_OK with the modified flag, the ids saved here and
        // their count, and the two add flags, even when nothing was saved.
        Intent intent = new Intent();

        if (approvalflg) {
            showOrHideLoading(true);
            this.resultModifiedFlag = resultModifiedFlag;
            callBackFlg = true;
            getExpense(getPostExpenseRequestDto().id);
        } else {
            //intentにresultModifiedFlagという名前でresultModifiedFlagを入れる
            intent.putExtra("resultModifiedFlag", resultModifiedFlag);
            int len = addExpense.size();
            long[] data = new long[len];
            for (int i = 0; i < len; i++) {
                data[i] = addExpense.get(i);
            }
            intent.putExtra("expense", data);
            intent.putExtra("expenseLength", len);
            intent.putExtra("exAddFlag", exAddFlag);
            intent.putExtra("appAddFlag", appAddFlag);
            LogUtil.log().i("resultModifiedFlag:" + resultModifiedFlag);
            setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }

    /**
     * URIのファイル内容をバイト配列で取得する
     *
     * @param uri
     * @return byte[]
     */
    public static byte[] getFile(Context context, Uri uri) {
        // Reads the whole stream in 1024-byte chunks. Any exception yields null, which the resize
        // helper then receives.
        try (InputStream inputStream = getInputStream(context, uri);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }

            return bos.toByteArray();
        } catch (Exception e) {
            // 読み込みに失敗した場合はnullを返す
        }
        return null;
    }

    /**
     * Virtual documents have no direct bytes and must be opened as a typed stream; other Uris open
     * normally.
     */
    private static InputStream getInputStream(Context context, Uri uri) throws IOException {
        InputStream inputStream;

        String mimeType = "*/*";

        if (isVirtualFile(context, uri)) {
            inputStream = getInputStreamForVirtualFile(context, uri, mimeType);
        } else {
            inputStream = context.getContentResolver().openInputStream(uri);
        }

        return inputStream;
    }

    /**
     * Only document Uris are checked. The first row's flags are tested for FLAG_VIRTUAL_DOCUMENT.
     */
    private static boolean isVirtualFile(Context context, Uri uri) {
        boolean ret = false;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    new String[]{DocumentsContract.Document.COLUMN_FLAGS},
                    null,
                    null,
                    null
            );

            int flags = 0;
            if (cursor.moveToFirst()) {
                flags = cursor.getInt(0);
            }
            cursor.close();

            ret = (flags & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;
        }
        return ret;
    }

    private static InputStream getInputStreamForVirtualFile(
            Context context,
            Uri uri,
            String mimeTypeFilter) throws IOException {
        // Opens the first stream type the provider offers for the filter. If none is offered,
        // FileNotFoundException is thrown.
        ContentResolver resolver = context.getContentResolver();

        final String[] streamTypes = resolver.getStreamTypes(uri, mimeTypeFilter);
        if (streamTypes == null || streamTypes.length < 1) {
            throw new FileNotFoundException();
        }

        final AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(uri, streamTypes[0], null);

        return fd.createInputStream();
    }

    //必須項目が入力されているか
    //(日付or往復のEditTextと承認申請ボタンで使用)
    private boolean isRequiredValue() {

        // Only checks that the date and total texts are non-empty. "0" passes here and is caught
        // by validation.
        String date = mTvDate.getText().toString();

        String money = ((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).getText().toString();

        return date.length() > 0 && money.length() > 0;
    }

    /**
     * Writes the current form into the shared mPostDto and returns that same object, so each call
     * overwrites the previous request. Fields it does not touch, such as categoryId, keep whatever
     * cloneDto or a selection set.
     */
    private PostExpenseRequestDto getPostExpenseRequestDto() {
        //Post用Dtoに値をセット
        String rowVersion = "";
        String date, payee, memoText;

        RadioGroup rg;
        RadioButton rb;
        int id = 0;
        // The id comes from the expense being edited. An id of 0 means new, and
        // onCheckExpenseResponse then adds instead of changing.
        if (mExpense != null) {
            id = mExpense.id;
            if (!TextUtils.isEmpty(mExpense.rowVersion)) {
                rowVersion = mExpense.rowVersion;
            }
        }
        // The fetched detail's row version wins over the list item's.
        if (mGetDto != null && mGetDto.expenseDetail.rowVersion != null) {
            rowVersion = mGetDto.expenseDetail.rowVersion;
        }

        // Imported expenses are always sent as new.
        if (checkData) {//取込経費の場合、id=0固定
            id = 0;
        }


        String expenseType = mExpenseTypes[mTabNo - 1];

        date = mTvDate.getText().toString();
        // Dates longer than ten characters are cut to yyyy/MM/dd.
        if (!TextUtils.isEmpty(date) && date.length() > 10) {
            date = mTvDate.getText().toString().substring(0, 10);
        }

        payee = ((TextView)findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).getText().toString();

        memoText = ((TextView)findViewById(R.id.view_expense_item_memo).findViewById(R.id.expense_item_value)).getText().toString();

        rg = findViewById(R.id.view_expense_item_usetype).findViewById(R.id.expense_item_radio_group);
        rb = rg.findViewById(rg.getCheckedRadioButtonId());
        // The usage type is true when the checked button's text equals the L0025 label.
        boolean useType = (rb.getText().toString().equals(getString(R.string.L0025)));

        int radioButtonId = taxableTypeRadioGroup.getCheckedRadioButtonId();
        RadioButton radioButton = taxableTypeRadioGroup.findViewById(radioButtonId);
        // The expense is tax free when the checked taxable-type button is taxFreeRadioButton.
        boolean taxFree = radioButton.equals(taxFreeRadioButton) ? true : false;

        PostExpenseRequestDto.DropzoneFileModel dropzoneFileModel = new PostExpenseRequestDto.DropzoneFileModel();

        // linkDataId is sent whenever it is non-zero, so the -1 set by receipt deletion is sent
        // too.
        if (linkDataId != 0) {
            mPostDto.linkDataId = linkDataId;
        }
        mPostDto.id = id;
        mPostDto.expenseType = expenseType;
        mPostDto.paymentDate = date;
        mPostDto.subject = payee;
        mPostDto.memo = memoText;
        mPostDto.paymentAmount = getAmount(R.id.view_expense_item_money);
        mPostDto.tax10PaymentAmount = getAmount(R.id.view_expense_item_money_tax10);
        mPostDto.taxRelief8PaymentAmount = getAmount(R.id.view_expense_item_money_taxRelief8);
        mPostDto.nonTaxablePaymentAmount = getAmount(R.id.view_expense_item_money_nonTaxable);
        mPostDto.unTaxablePaymentAmount = getAmount(R.id.view_expense_item_money_unTaxable);
        mPostDto.tax8PaymentAmount = getAmount(R.id.view_expense_item_money_tax8);
        mPostDto.cashlessRebate = getAmount(R.id.view_expense_item_cashlessRebate);
        mPostDto.useType = useType;
        // Transport is always taxable type 0. On tab 1, tax free gives 1.
        mPostDto.taxableType = mTabNo == 1 ? (taxFree ? 1 : 0) : 0;
        mPostDto.fare = fare;

        // ***** 領収書ID/MimeType ------------------------S
        String imageMime = "";
        // With no image id, every image field is cleared.
        if (TextUtils.isEmpty(mImageId)) {
            dropzoneFileModel.name = "";
            dropzoneFileModel.id = "";
            mPostDto.imageId = "";
        } else {
            // A newly uploaded image goes into the file model with imageId empty. An existing
            // image in edit or receipt mode is referenced by imageId with its mime type. An add
            // with neither also uses the file model.
            if (mMode == Enums.ExpenseMode.expenseModeEdit || isFromReceipt || isNewImage) {
                if (isNewImage) {
                    addNewImageToDto(dropzoneFileModel, imageMime);
                } else {
                    mPostDto.imageId = mImageId;
                    dropzoneFileModel.name = "";
                    dropzoneFileModel.id = "";
                    if (!TextUtils.isEmpty(mImageMime)) {
                        imageMime = mImageMime;
                    }
                }
            } else {
                addNewImageToDto(dropzoneFileModel, imageMime);
            }
        }
        // ***** 領収書ID/MimeType ------------------------E
        mPostDto.imageFile = dropzoneFileModel;
        mPostDto.imageMime = imageMime;

        if (mTabNo == 2) {
            // Round trip can only be set to true here; the fresh DTO made by reBindView resets it.
            if (mCbRoundTrip.isChecked()) {
                mPostDto.roundTrip = true;
            }
            mPostDto.viaList = mVialist;
            //***** 表示経路 ------------------------S
            if (mConditionDto != null) {
                // With a route, the payee row holds the place and the subject becomes the display
                // route. Conditions are serialised with only the @Expose fields.
                TextView place = ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value));
                mPostDto.place = place.getText().toString();
                mPostDto.subject = mDisplayRoute;
                mPostDto.displayRoute = mDisplayRoute;

                GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
                Gson gson = gsonBuilder.create();

                mPostDto.conditions = gson.toJson(mConditionDto);
            } else {
                //Conditionsにちゃんと値を入れること！
                mPostDto.subject = mDisplayRoute;
                // Without a route, an empty condition carrying only the user id is serialised with
                // a plain Gson, so all of its fields are included.
                ConditionDto conditionDto = new ConditionDto();
                mPostDto.viaList = "";
                conditionDto.userId = UserInfoUtil.getUserInfo().id;
                Gson gson = new Gson();
                mPostDto.conditions = gson.toJson(conditionDto);

                mPostDto.place = "";
                mPostDto.displayRoute = "";
            }
            //***** 表示経路 ------------------------E
        } else {
            // Normal expenses clear every transport field and use the payee as the subject.
            mPostDto.conditions = "";
            mPostDto.displayRoute = null;
            mPostDto.viaList = "";
            mPostDto.place = "";
            mPostDto.subject = payee;
        }
        // A proxy user from the extras or the detail wins over the plain proxy code. With neither,
        // the field keeps its previous value.
        if (mProxyUser != null) {
            mPostDto.proxyUserCode = mProxyUser.code;
        } else if (!mProxyUserCode.equals("")) {
            mPostDto.proxyUserCode = mProxyUserCode;
        }
        mPostDto.rowVersion = rowVersion;

        setContinuousRegist();

        // Counts the entries registered before plus those saved here: 3 earlier and 2 now give 5.
        mPostDto.expensesCount = mCurrentExpenseCount + addExpense.size();
        //管理台帳ID
        mPostDto.managementFormId = managementFormId;

        // ***** 領収書項目 ----------------------------------S
        mPostDto.image = mImageItem;
        // ***** 領収書項目 ----------------------------------E
        return mPostDto;
    }

    /**
     * 経費一覧・代理経費一覧・申請追加画面からの遷移時は連続登録フラグをtrueにする
     */
    private void setContinuousRegist() {
        // These sources allow entering several expenses in a row. The flag is never set back to
        // false.
        if (TextUtils.equals(mFrom, "ExpenseListFragment")
                || TextUtils.equals(mFrom, "ProxyExpensesListFragment")
                || TextUtils.equals(mFrom, "ApplicationAddActivity")) {
            mPostDto.continuousRegist = true;
        }
    }

    private int getAmount(int resId) {
        // Strips dots and commas with the CmnUtil helpers, then parses with a default of 0.
        return CmnUtil.parseInt(CmnUtil.deleComma(CmnUtil.deleteDot(((TextView) findViewById(resId).findViewById(R.id.expense_item_value)).getText().toString())), 0);
    }

    private PostExpenseDeleteRequestDto getPostExpenseDeleteRequestDto() {
        // Needs mExpense, whose id and row version identify the expense to delete.
        int id = mExpense.id;
        String rowVersion = mExpense.rowVersion;
        mPostDeleteDto.id = id;
        mPostDeleteDto.rowVersion = rowVersion;
        return mPostDeleteDto;
    }

    private void updateOCRWarnings() {
        try {
            // Integer.parseInt needs plain digits after the commas are removed. An empty field or
            // a decimal throws NumberFormatException, and all four amounts become 0, which shows
            // the total warning.
            mTotalAmount    = Integer.parseInt(CmnUtil.deleComma(String.valueOf(((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).getText())));
            mTax10Amount    = Integer.parseInt(CmnUtil.deleComma(String.valueOf(((TextView) findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value)).getText())));
            mTax8Amount     = Integer.parseInt(CmnUtil.deleComma(String.valueOf(((TextView) findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value)).getText())));
            mTaxRelief8Amount = Integer.parseInt(CmnUtil.deleComma(String.valueOf(((TextView) findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value)).getText())));
        } catch (NumberFormatException e) {
            this.mTotalAmount = 0;
            this.mTax10Amount = 0;
            this.mTax8Amount = 0;
            this.mTaxRelief8Amount = 0;
            e.printStackTrace();
        }

        // Only the total decides the warning.
        if (mTotalAmount == 0) {
            findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_money_warning).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_money_warning)).setText(getResources().getString(R.string.ocr_warning));
            setFieldErrorBGColor(R.id.view_expense_item_money, R.id.expense_item_value, true);
        } else {
            findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_money_warning).setVisibility(View.GONE);
            setFieldErrorBGColor(R.id.view_expense_item_money, R.id.expense_item_value, false);
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Writes the picked date and the check icon. The date watcher then updates the tax
        // controls and the breakdown.
        String date = CmnUtil.getDateString(year, month, day);
        mTvDate.setText(date);

        ((TextView) mTvDate.findViewById(R.id.expense_item_date_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);
    }

    private void apiAnalyzeOCR() {

        // Requests analysis of the uploaded image by id and management form; check is "true" for
        // PDFs. The answer arrives in onAnalyzeCacheImage.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", mImageId);
        params.put("managementFormId", Integer.toString(managementFormId));
        params.put("check", TextUtils.equals(mImageMime, "application/pdf") ? "true" : "false");

        showOrHideLoading(true);

        mUseCase.analyzeCacheImage(params);
    }

    public void onTouchBackButton(View view) {
        // Closes the receipt viewer by removing the fragment.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(imageViewFragment);
        transaction.commit();
    }

    public void onTouchDeleteReceiptButton(View view) {

        // Asks before removing the receipt. The yes action is built below; the no action does
        // nothing.
        YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
        yesNoDialogFragment.init(
                getString(R.string.title_delete_receipt_detail),
                getString(R.string.message_delete_receipt_detail),
                (dialogInterface, i) -> {
                    // The link id becomes -1 for service type 10, or for 0 outside DATACONNECT, so
                    // the next save sends that value.
                    if (serviceType != 0 && serviceType == 10) {
                        linkDataId = -1;
                    }else if(serviceType == 0 && !mFrom.equals("DATACONNECT")) {
                        linkDataId = -1;
                    }

                    // 画像の削除
                    Glide.with(this).clear(receiptImageView);
                    ((TextView)findViewById(R.id.pic_explain)).setText(R.string.L10088);
                    ((TextView)findViewById(R.id.pic_explain)).setTextColor(getColor(R.color.colorButton));
                    findViewById(R.id.expense_item_btn_evidence).setVisibility(View.VISIBLE);

                    mImageId = "" ;

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.remove(imageViewFragment);
                    transaction.commit();

                    bitmap = null;
                    entryDate = "";

                    // mImageItem becomes an empty item rather than null, so later requests send an
                    // empty image object.
                    mImageItem = new GetImageUploadDto.ImageItem();
                },
                (dialogInterface, i) -> {
                    // Intentionally blank
                });

        yesNoDialogFragment.show(getFragmentManager(), "yesnodialog");
    }

    private void initWarning() {
        // Resets the OCR amounts, puts the total back to 0 with a required icon, and hides the
        // date, payee and amount warnings and error frames. reBindView calls it when a receipt was
        // shown.
        mTotalAmount      = 0;
        this.mTax10Amount = 0;
        this.mTax8Amount  = 0;
        this.mTaxRelief8Amount = 0;

        ((EditText)findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).setText("0");
        ((TextView)findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
        findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_warning).setVisibility(View.GONE);
        findViewById(R.id.expense_item_payee_warning).setVisibility(View.GONE);
        findViewById(R.id.expense_item_money_warning).setVisibility(View.GONE);
        findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_money_warning).setVisibility(View.GONE);
        findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_money_warning).setVisibility(View.GONE);
        findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_money_warning).setVisibility(View.GONE);
        findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_money_warning).setVisibility(View.GONE);
        setFieldErrorBGColor(R.id.view_expense_item_date, R.id.expense_item_date_value, false);
        setFieldErrorBGColor(R.id.view_expense_item_payee, R.id.expense_item_value, false);
        setFieldErrorBGColor(R.id.view_expense_item_money, R.id.expense_item_value, false);
        setFieldErrorBGColor(R.id.view_expense_item_money_tax10, R.id.expense_item_value, false);
        setFieldErrorBGColor(R.id.view_expense_item_money_tax8, R.id.expense_item_value, false);
        setFieldErrorBGColor(R.id.view_expense_item_money_taxRelief8, R.id.expense_item_value, false);
    }

    public void addNewImageToDto(PostExpenseRequestDto.DropzoneFileModel item,String mAttachmentPath){

        // Puts the uploaded image id into the file model's name and id and empties the DTO's
        // imageId, whatever mImageMime holds.
        if(!TextUtils.isEmpty(mImageMime)) {
            item.name = mImageId;
            item.id = mImageId;
            mPostDto.imageId = "";
        }else{
            item.name = mImageId;
            item.id = mImageId;
            mPostDto.imageId = "";
        }

    }

    private void showOrHideLoading(boolean b){
        mLoading.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void updateAnalyzeResult() {

        // Writes the OCR result into the form: the date (today when missing or the all-zero
        // placeholder), the total, the payee and the five tax amounts. The first suggestion, if
        // there is one, becomes the category with a confidence hint, and the warnings are
        // refreshed at the end.
        String paymentDate = analyzeImageResponseDto.ocrResult.paymentDate;

        if(!TextUtils.isEmpty(paymentDate)  && !paymentDate.equals("0000/00/00")) {
            int firstLength = 10;
            paymentDate = paymentDate.substring(0, firstLength);
            mTvDate.setText(paymentDate);
        } else {
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            mTvDate.setText(simpleDateFormat.format(date));
        }
        ((TextView) mTvDate.findViewById(R.id.expense_item_date_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);

        ((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).setText(formatAmount((analyzeImageResponseDto.ocrResult.amount)));
        ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).setText(analyzeImageResponseDto.ocrResult.subject);
        ((TextView) findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value)).setText(formatAmount((analyzeImageResponseDto.ocrResult.tax10PaymentAmount)));
        ((TextView) findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value)).setText(formatAmount((analyzeImageResponseDto.ocrResult.taxRelief8PaymentAmount)));
        ((TextView) findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value)).setText(formatAmount(analyzeImageResponseDto.ocrResult.nonTaxablePaymentAmount));
        ((TextView) findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value)).setText(formatAmount(analyzeImageResponseDto.ocrResult.unTaxablePaymentAmount));
        ((TextView) findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value)).setText(formatAmount(analyzeImageResponseDto.ocrResult.tax8PaymentAmount));

        if (analyzeImageResponseDto.suggests.size() > 0) {
            String suggestName = analyzeImageResponseDto.suggests.get(0).name;
            int suggestIconType = analyzeImageResponseDto.suggests.get(0).iconType;

            ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).setText(suggestName);
            ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(IconUtil.getDefaultCategoryIconType(suggestIconType), 0, R.drawable.icon_check, 0);
            findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_category_validation_warning).setVisibility(View.GONE);
            setFieldErrorBGColor(R.id.view_expense_item_category, R.id.expense_item_value, false);

            double rate = analyzeImageResponseDto.suggests.get(0).rate;
            findViewById(R.id.expense_item_category_warning).setVisibility(View.VISIBLE);
            findViewById(R.id.category_ocr_text).setVisibility(View.VISIBLE);
            // The same buckets as the select result, without the hidden zero case: 0.1 shows the
            // 0% text, and 0.75 shows the 50% text.
            if (rate < .25) {
                ((TextView) findViewById(R.id.expense_item_category_warning)).setText(R.string.ocr_0percent);
                ((TextView) findViewById(R.id.expense_item_category_warning)).setTextColor(ContextCompat.getColor(this, R.color.colorRate000));
            } else if (rate < .50) {
                ((TextView) findViewById(R.id.expense_item_category_warning)).setText(R.string.ocr_25percent);
                ((TextView) findViewById(R.id.expense_item_category_warning)).setTextColor(ContextCompat.getColor(this, R.color.colorRate025));
            } else if (rate < 1) {
                ((TextView) findViewById(R.id.expense_item_category_warning)).setText(R.string.ocr_50percent);
                ((TextView) findViewById(R.id.expense_item_category_warning)).setTextColor(ContextCompat.getColor(this, R.color.colorRate050));
            } else {
                ((TextView) findViewById(R.id.expense_item_category_warning)).setText(R.string.ocr_100percent);
                ((TextView) findViewById(R.id.expense_item_category_warning)).setTextColor(ContextCompat.getColor(this, R.color.colorRate100));

            }
            // service type 20 always shows the full-confidence color
            if(serviceType == 20){
                ((TextView) findViewById(R.id.expense_item_category_warning)).setTextColor( ContextCompat.getColor(this, R.color.colorRate100));
            }
            // The suggestion's id becomes the category sent with the save.
            mPostDto.categoryId = analyzeImageResponseDto.suggests.get(0).id;

        } else {
            findViewById(R.id.expense_item_category_warning).setVisibility(View.GONE);
            findViewById(R.id.category_ocr_text).setVisibility(View.GONE);
        }
        updateOCRWarningsFromReceipt();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnalyzeCacheImage(AnalyzeCacheImageEvent ev) {

        // The cached analysis after an upload and the direct analysis from initValue both end in
        // doAfterAnalyze.
        doAfterAnalyze(ev.mResponseDto);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnalyzeImage(AnalyzeImageEvent ev) {

        doAfterAnalyze(ev.mResponseDto);
    }

    private void updateOCRResult(AnalyzeImageResponseDto result) {

        // The result is stored even on tab 2, where the form is left untouched and only the loader
        // is hidden.
        this.analyzeImageResponseDto = result;

        if (mTabNo == 2) {
            showOrHideLoading(false);
            return;
        }
        updateAnalyzeResult();
    }

    /**
     * OCR結果が空判断処理
     *
     * @param result OCR response
     * @return true if the analysis failed or recognized nothing
     */
    private Boolean isOCRAPIEmptyResult(AnalyzeImageResponseDto result) {

        // An analysis error counts as empty. Otherwise the result is empty only if the subject is
        // an empty string, every amount is 0.0, the date is the all-zero placeholder, and
        // gyousyuCode is null or the text "null".
        if("AnalyzeError".equals(result.ocrResult.status)){
            return true;
        }

        return ("").equals(result.ocrResult.subject) && result.ocrResult.tax10PaymentAmount == 0.0
                && result.ocrResult.nonTaxablePaymentAmount == 0.0 && result.ocrResult.unTaxablePaymentAmount == 0.0
                && result.ocrResult.taxRelief8PaymentAmount == 0.0 && ("0000/00/00").equals(result.ocrResult.paymentDate)
                && result.ocrResult.amount == 0.0 && (("null").equals(result.ocrResult.gyousyuCode) || result.ocrResult.gyousyuCode == null)
                && result.ocrResult.tax8PaymentAmount == 0.0;
    }

    /**
     * OCR実行後の処理
     *
     * @param result OCR response
     */
    private void doAfterAnalyze(AnalyzeImageResponseDto result) {
        // Applies an analysis result. ocrNotAllowed only clears the total warning. A successful,
        // non-empty result is applied directly to an empty form, or after a confirmation that
        // lists the values. An unsuccessful or empty result refreshes the warnings. A result
        // without OCR data but with a status shows a failure dialog. The loader is hidden before
        // any dialog is answered.
        if (result != null) {
            if ("ocrNotAllowed".equals(result.status)) {
                findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_money_warning).setVisibility(View.INVISIBLE);
                setFieldErrorBGColor(R.id.view_expense_item_money, R.id.expense_item_value, false);
            } else if(result.ocrResult != null && result.ocrResult.status != null ) {
                Boolean isOCREmpty = isOCRAPIEmptyResult(result);
                if ((result.ocrResult.status.equals("success")) && !isOCREmpty ) {
                    int size = result.suggests.size();
                    String suggestName = size > 0 ? result.suggests.get(0).name  : "";
                    // The dialog shows a blank date for the placeholder, while the result's date
                    // is replaced by today, so applying the result writes today.
                    String paymentDate = !("0000/00/00").equals(result.ocrResult.paymentDate) ? result.ocrResult.paymentDate : "";

                    if(("0000/00/00").equals(result.ocrResult.paymentDate))
                    {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                        String currentDate = simpleDateFormat.format(new Date());
                        result.ocrResult.paymentDate = currentDate;
                    }

                    if (!checkOCRTagetInputed()) {
                        // Lists date, payee, category, total and each tax amount for the
                        // confirmation, each after its fixed label.
                        String message = "\n\n"+"利用日"+"\t\t\t：\t\t"+ paymentDate+
                                "\n"+"支払先"+"\t\t\t：\t\t"+result.ocrResult.subject + "\n"+"カテゴリ"+"\t：\t\t"+ suggestName +
                                "\n"+"金額"+"\t\t\t\t\t\t：\t\t"+ formatAmount(result.ocrResult.amount)+"\n10%"+"\t\t\t\t\t\t："+"\t\t"+formatAmount(result.ocrResult.tax10PaymentAmount)+"\n8%"+"    \t\t\t\t\t："+"\t\t"+formatAmount(result.ocrResult.taxRelief8PaymentAmount)+
                                "\n"+"非課税"+"\t\t\t："+"\t\t"+ formatAmount(result.ocrResult.nonTaxablePaymentAmount)+"\n"+"不課税"+"\t\t\t："+"\t\t"+formatAmount(result.ocrResult.unTaxablePaymentAmount)+"\n"+"旧8%"+"\t\t\t\t\t："+"\t\t"+formatAmount(result.ocrResult.tax8PaymentAmount);

                        new androidx.appcompat.app.AlertDialog.Builder(this)
                                .setTitle(R.string.title_dialog_setting)
                                .setMessage(getString(R.string.msg_ocr_result_replace_confirm) + message)
                                .setPositiveButton(getString(R.string.L0001), (dialog, which) -> updateOCRResult(result))
                                .setNegativeButton(getString(R.string.L0002), (dialog, which) -> {
                                    // Intentionally blank
                                })
                                .show();
                    } else {
                        updateOCRResult(result);
                    }
                } else {
                    updateOCRWarningsFromReceipt();
                }
            } else {
                if (result.status != null){
                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle(R.string.title_dialog_setting)
                            .setMessage(getString(R.string.err_msg_ocr_failure))
                            .setPositiveButton(getString(R.string.L0001), (dialog, which) -> {
                                // OK still applies a result whose status is success; otherwise it
                                // refreshes the warnings.
                                if (result.status.equals("success")){
                                    this.analyzeImageResponseDto = result;
                                    if (mTabNo == 2) {
                                        showOrHideLoading(false);
                                        return;
                                    }
                                    updateAnalyzeResult();
                                }else{
                                    updateOCRWarningsFromReceipt();
                                }

                            }).show();

                }
            }
        }

        showOrHideLoading(false);
    }

    /**
     * Requests category suggestions for the given payee.
     */
    private void getCategorySuggests(String paymentSubject) {

        paymentSubject = paymentSubject.replaceFirst("^[\\h]+", "").replaceFirst("[\\h]+$", "");
        if (TextUtils.isEmpty(paymentSubject) || paymentSubject.equals("") || mTabNo == 2 || mFrom.equals("ADD_RECEIPT")) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("branchDesc", paymentSubject);
        params.put("managementFormId", Integer.toString(managementFormId));

        showOrHideLoading(true);

        mUseCase.getCategorySuggests(params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetExpenseDetailEvent(GetExpenseDetailEvent event) throws ParseException {

        if (event != null) {

            // The response is kept for cloneDto, initValue and the transport fields, even when it
            // is null.
            mGetDto = event.responseDto;

            // In approval return mode, the refreshed values go back to the caller and the screen
            // finishes. A null response finishes without setting a result.
            if (callBackFlg) {

                Intent data = new Intent();
                if (mGetDto != null) {
                    data.putExtra("resultModifiedFlag", resultModifiedFlag);
                    data.putExtra("ex_id", mGetDto.expenseDetail.id);
                    data.putExtra("ex_paymentDate", mGetDto.expenseDetail.paymentDate);
                    data.putExtra("ex_subject", mGetDto.expenseDetail.subject);
                    data.putExtra("ex_displayRoute", mGetDto.expenseDetail.displayRoute);
                    data.putExtra("ex_expenseType", mExpenseType);
                    data.putExtra("ex_paymentAmount", mGetDto.expenseDetail.paymentAmount);
                    data.putExtra("ex_originalSaveName", mGetDto.expenseDetail.originalSaveName);

                    data.putExtra("ex_taxableType", mGetDto.expenseDetail.taxableType);
                    data.putExtra("ex_taxableTypeName", mGetDto.expenseDetail.taxableTypeName);
                    setResult(RESULT_OK, data);

                }
                finish();

                return;
            }


            if (mGetDto != null) {
                showProxyUser();
                // With no list item to update, an empty DataConnectItem is created to hold the
                // fetched values. In approval mode it gets the requested id.
                if (mExpense == null) {
                    mExpense = new GetDataConnectListResponseDto.DataConnectItem();
                    if (approvalflg)
                        mExpense.id = mId;
                }
                if (!TextUtils.isEmpty(mGetDto.expenseDetail.paymentDate)) {
                    // The date must start with yyyy/MM/dd; any other text throws ParseException
                    // out of the handler before the form is filled.
                    Date paymentDate = new SimpleDateFormat("yyyy/MM/dd")
                            .parse(mGetDto.expenseDetail.paymentDate);
                    java.sql.Date sqlPaymentDate = new java.sql.Date(paymentDate.getTime());
                    mExpense.paymentDate = mGetDto.expenseDetail.paymentDate;
                }

                mExpense.paymentAmount = mGetDto.expenseDetail.paymentAmount;
                mExpense.tax10PaymentAmount = mGetDto.expenseDetail.tax10PaymentAmount;
                mExpense.taxRelief8PaymentAmount = mGetDto.expenseDetail.taxRelief8PaymentAmount;
                mExpense.nonTaxablePaymentAmount = mGetDto.expenseDetail.nonTaxablePaymentAmount;
                mExpense.unTaxablePaymentAmount = mGetDto.expenseDetail.unTaxablePaymentAmount;
                mExpense.tax8PaymentAmount = mGetDto.expenseDetail.tax8PaymentAmount;


                mExpense.cashlessRebate = mGetDto.expenseDetail.cashlessRebate;
                mExpense.useType = mGetDto.expenseDetail.useType;
                mExpense.categoryName = mGetDto.expenseDetail.categoryName;

                mExpense.memo = mGetDto.expenseDetail.memo;
                mExpense.subject = mGetDto.expenseDetail.subject;
                mExpense.expenseType = mGetDto.expenseDetail.expenseType;

                // Route conditions are restored with only the @Expose fields, matching how they
                // are saved.
                if (!TextUtils.isEmpty(mGetDto.expenseDetail.conditions)) {
                    mConditionDto = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation()
                            .create().fromJson(mGetDto.expenseDetail.conditions, ConditionDto.class);
                }
                if (!TextUtils.isEmpty(mGetDto.expenseDetail.displayRoute))
                    mDisplayRoute = mGetDto.expenseDetail.displayRoute;


                mVialist = mGetDto.expenseDetail.viaList;
                mImageMime = mGetDto.expenseDetail.imageMime;
                linkData = mGetDto.expenseDetail.linkDataFlg;

                mImageItem = mGetDto.expenseDetail.image;
                // The stored entry date is used only when it is present.
                if (!TextUtils.isEmpty(mGetDto.expenseDetail.image.entryDate))
                    entryDate = mGetDto.expenseDetail.image.entryDate;
                mExpense.taxableType = mGetDto.expenseDetail.taxableType;
            }
            if (mGetDto != null) {
                cloneDto();
            }
            // Lays out the rows, then fills them. firstFileopen stops autoTransfer from
            // overwriting the loaded breakdown during the fill.
            initLabel(mTabNo);
            initValue();
            if (mGetDto != null) {
                // The stored tax mode takes effect for later edits of the total.
                ConsumptionTax = mGetDto.expenseDetail.postToConsumptionTax;
            }


        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiResponseEvent(ApiResponseEvent event) {
        // Result of adding an expense. Every dialog here is non-cancelable, so the user must press
        // a button to go on.
        if (event != null) {
            long[] ie = event.responseDto.expense;
            //APIで同期に失敗の場合
            if (Enums.ApiStatus.error.toString()
                    .equals(event.responseDto.status)) {
                // On error, OK releases the save and shows the server message under the category
                // row.
                androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(
                        this)
                        .setCancelable(false)
                        .setTitle(R.string.title_dialog_setting)
                        .setMessage(event.responseDto.message)
                        .setPositiveButton(getString(R.string.L0001),
                                (dialog1, which) -> {
                                    showOrHideLoading(false);
                                    mSaveProcessing = false;
                                    findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_category_validation_warning).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_category_validation_warning)).setText(event.responseDto.message);
                                    setFieldErrorBGColor(R.id.view_expense_item_category, R.id.expense_item_value, true);

                                    onApiResponseError();
                                }).create();
                dialog.show();

            } else if (Enums.ApiStatus.success.toString()
                    .equals(event.responseDto.status)) {
//APIで同期に成功の場合
                if (event.responseDto.message.contains("達")) {
                    // A success message containing the first marker text allows no further entry:
                    // OK returns to the caller.
                    androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(
                            this).
                            setCancelable(false)
                            .setTitle(R.string.title_dialog_setting)
                            .setMessage(event.responseDto.message)
                            .setPositiveButton(getString(R.string.L0001),
                                    (dialog1, which) -> {


                                        isAddMoreExpense = false;
                                        onApiResponseSuccess(ie);
                                        setResult(true);
                                    })
                            .create();
                    dialog.show();
                } else if (event.responseDto.message.contains("続けて")) {
                    // A message containing the second marker text offers another entry. OK keeps
                    // the screen and resets the form; the other button returns to the caller. Both
                    // record the new ids first.
                    androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(
                            this)
                            .setCancelable(false)
                            .setTitle(R.string.title_dialog_setting)
                            .setMessage(event.responseDto.message)
                            .setPositiveButton(getString(R.string.L0001),
                                    (dialog1, which) -> {
                                        isAddMoreExpense = true;
                                        onApiResponseSuccess(ie);
                                        setResult(true);
                                    })
                            .setNegativeButton(getString(R.string.L0002),
                                    (dialog1, which) -> {
                                        isAddMoreExpense = false;
                                        onApiResponseSuccess(ie);
                                        setResult(true);
                                    }).create();
                    dialog.show();

                } else {
                    // Any other success message simply returns to the caller after OK.
                    androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(
                            this)
                            .setCancelable(false)
                            .setTitle(R.string.title_dialog_setting)
                            .setMessage(event.responseDto.message)
                            .setPositiveButton(getString(R.string.L0001),
                                    (dialog1, which) -> {
                                        isAddMoreExpense = false;
                                        onApiResponseSuccess(ie);
                                        setResult(true);
                                    }).create();
                    dialog.show();

                }


            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeExpenseResponseEvent(ChangeExpenseResponseEvent event) {
        // Result of updating an expense. An error with a message releases the save and shows a
        // dialog. Every error also calls onApiResponseError, which does nothing here. Success
        // returns through setResult(true).
        if (event.responseDto != null) {

            String message = event.responseDto.message;
            long[] ie = event.responseDto.expense;
            if (Enums.ApiStatus.error.toString().equals(event.responseDto.status)
                    && !TextUtils.isEmpty(message)) {
                showOrHideLoading(false);
                mSaveProcessing = false;
                androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(
                        this).setCancelable(false).setTitle(R.string.title_dialog_setting)
                        .setMessage(event.responseDto.message).setPositiveButton(
                                getString(R.string.L0001), (dialog1, which) -> {
                                    findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_category_validation_warning).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_category_validation_warning)).setText(event.responseDto.message);
                                    setFieldErrorBGColor(R.id.view_expense_item_category, R.id.expense_item_value, true);
                                    onApiResponseError();
                                }).create();

                dialog.show();

            }
            if (Enums.ApiStatus.error.toString().equals(event.responseDto.status)) {
                LogUtil.log().e("onApiResponseEvent error message:" + message);
                onApiResponseError();
            } else if (Enums.ApiStatus.success.toString()
                    .equals(event.responseDto.status)) {
                onApiResponseSuccess(ie);
                setResult(true);
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCategoryGroup(GetCategoryGroupsEvent event) {
        // A null response keeps any groups already received.
        if (event.responseDto != null) {
            getCategoryGroupsDto = event.responseDto;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCategorySuggests(GetCategorySuggestsEvent event) {
        // Fills the category from the first suggestion with a confidence hint, as
        // updateAnalyzeResult does, and also takes the suggestion's tax mode. Afterwards the
        // DATACONNECT fields are locked and the breakdown is computed again with the new mode.
        if (event.mResponseDto != null) {

            // Replaces any OCR result, so these are the suggestions passed to the selector.
            analyzeImageResponseDto = event.mResponseDto;
            if (analyzeImageResponseDto.suggests.size() > 0) {
                String name = analyzeImageResponseDto.suggests.get(0).name;

                ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).setText(name);
                int type = analyzeImageResponseDto.suggests.get(0).iconType;

                ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value))
                        .setCompoundDrawablesWithIntrinsicBounds(IconUtil.getDefaultCategoryIconType(type), 0,
                                R.drawable.icon_check, 0);
                findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_category_validation_warning).setVisibility(View.GONE);
                setFieldErrorBGColor(R.id.view_expense_item_category, R.id.expense_item_value, false);
                double rate = analyzeImageResponseDto.suggests.get(0).rate;

                findViewById(R.id.expense_item_category_warning).setVisibility(View.VISIBLE);
                findViewById(R.id.category_ocr_text).setVisibility(View.VISIBLE);
                if (rate < 0.25)
                {
                    ((TextView)findViewById(R.id.expense_item_category_warning)).setText(R.string.ocr_0percent);
                    ((TextView)findViewById(R.id.expense_item_category_warning)).setTextColor(ContextCompat.getColor(this, R.color.colorRate000));
                }
                else if (rate < 0.5)
                {
                    ((TextView)findViewById(R.id.expense_item_category_warning)).setText(R.string.ocr_25percent);
                    ((TextView)findViewById(R.id.expense_item_category_warning)).setTextColor(ContextCompat.getColor(this, R.color.colorRate025));
                }
                else if (rate < 1.0)
                {
                    ((TextView)findViewById(R.id.expense_item_category_warning)).setText(R.string.ocr_50percent);
                    ((TextView)findViewById(R.id.expense_item_category_warning)).setTextColor(ContextCompat.getColor(this, R.color.colorRate050));
                }
                else
                {
                    ((TextView)findViewById(R.id.expense_item_category_warning)).setText(R.string.ocr_100percent);
                    ((TextView)findViewById(R.id.expense_item_category_warning)).setTextColor(ContextCompat.getColor(this, R.color.colorRate100));
                }

                if(serviceType ==20)
                    ((TextView)findViewById(R.id.expense_item_category_warning)).setTextColor(ContextCompat.getColor(this, R.color.colorRate100));

                mPostDto.categoryId = analyzeImageResponseDto.suggests.get(0).id;
                ConsumptionTax = analyzeImageResponseDto.suggests.get(0).postToConsumptionTax;


            } else {

                findViewById(R.id.expense_item_category_warning).setVisibility(View.GONE);
                findViewById(R.id.category_ocr_text).setVisibility(View.GONE);
            }
            if (mFrom.equals("DATACONNECT")) {
                CoverForDataConnect();
            }
            autoTransfer();
        }

        showOrHideLoading(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCategoryLatest(GetCategorylatestEvent event) {

        // Applies only while the screen is still on tab 2, so a late answer after switching back
        // is ignored.
        if (mTabNo == 2 && event.mResponseDto != null) {
            CategoryLatestResponseDto mResponseDto = event.mResponseDto;
            if (mResponseDto.category != null) {
                String name = mResponseDto.category.name;
                int type = mResponseDto.category.iconType;
                ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).setText(name);

                ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value))
                        .setCompoundDrawablesWithIntrinsicBounds(IconUtil.getDefaultCategoryIconType(type), 0,
                                R.drawable.icon_check, 0);
                findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_category_validation_warning).setVisibility(View.GONE);
                setFieldErrorBGColor(R.id.view_expense_item_category, R.id.expense_item_value, false);
                mPostDto.categoryId = mResponseDto.category.id;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteHistoryEvent(RouteHistoryEvent event) {

        if (event != null) {
            // Cached for the payee search on tab 2.
            routeHistoryResponseDto = event.routeHistoryResponseDto;


        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckExpenseResponse(CheckExpenseResponseEvent event) {
        // Result of the pre-save check. success saves at once. warning saves at once when
        // forceSave is set, and asks first otherwise. Any other status shows the message and
        // releases the save. A null response shows a network error.
        if (event.responseDto != null) {

            switch (event.responseDto.status) {
                case "success": {
                    //成功
                    PostExpenseRequestDto requestDto = getPostExpenseRequestDto();
                    // The DTO is rebuilt from the current form at save time. An id of 0 adds; any
                    // other id changes the existing expense.
                    if (requestDto.id == 0) {
                        addExpense(requestDto);
                    } else {
                        changeExpense(requestDto);
                    }
                    break;
                }
                case "warning": {
                    //警告
                    String strOk = getString(R.string.L0001);
                    String strNg = getString(R.string.L0002);
                    // With forceSave the warning is skipped and the save goes ahead without a
                    // dialog.
                    if (mForceSave) {
                        //強制保存可能な場合
                        PostExpenseRequestDto requestDto = getPostExpenseRequestDto();
                        if (requestDto.id == 0) {
                            addExpense(requestDto);
                        } else {
                            changeExpense(requestDto);
                        }
                    } else {
                        //確認ダイアログ表示
                        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                                .setCancelable(false)
                                .setTitle(R.string.title_dialog_expense_list_application)
                                .setMessage(event.responseDto.message)
                                .setPositiveButton(strOk,
                                        (dialog1, which) -> {
                                            // The DTO is built again after the user confirms, so
                                            // it reflects the form at that moment.
                                            PostExpenseRequestDto requestDto1 = getPostExpenseRequestDto();
                                            //申請処理
                                            if (requestDto1.id == 0) {
                                                addExpense(requestDto1);
                                            } else {
                                                changeExpense(requestDto1);
                                            }
                                        })
                                .setNegativeButton(strNg,
                                        (dialog1, which) -> {
                                            //保存処理を元に戻す
                                            mSaveProcessing = false;
                                            showOrHideLoading(false);
                                        }).create();
                        dialog.show();
                    }
                    break;
                }
                // An unknown status is treated like an error: a toast is shown and the form is
                // released for another save.
                case "error":
                default:
                    //エラー時
                    //エラーメッセージを表示
                    ToastUtil.showToast(this, event.responseDto.message);
                    mSaveProcessing = false;
                    showOrHideLoading(false);
                    break;
            }
        } else {
            //例外発生時
            //通信エラーメッセージを表示
            ToastUtil.showToast(this, getString(R.string.expense_check_error));
            mSaveProcessing = false;
            showOrHideLoading(false);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCategoryApplication(CategoryForApplicationEvent event) {
        // Opens the category selector. The names, keys and icon types come from the cached
        // category groups, and the application response itself is passed along as the selector's
        // list data. Nothing opens until both are present.
        if (event.responseDto != null) {
            if (event.responseDto.categories != null && getCategoryGroupsDto != null) {
                ArrayList<String> category = new ArrayList<>();
                ArrayList<Integer> int_idforCategory = new ArrayList<>();
                ArrayList<Integer> int_iconType = new ArrayList<>();
                for (int i = 0; i < getCategoryGroupsDto.data.size(); i++) {
                    int_idforCategory.add(getCategoryGroupsDto.data.get(i).id);
                    int_iconType.add(getCategoryGroupsDto.data.get(i).iconType);
                    category.add(getCategoryGroupsDto.data.get(i).name);
                }
                gotoSelectActivity(getResources().getString(R.string.L10094),
                        clickView,
                        -1
                        , category, int_idforCategory, int_iconType, event.responseDto);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnPeriodImageCheck(PeriodCheckImageEvent event) {
        // Result of the period check. In ADD_RECEIPT mode the next step is callAadReceiptApi;
        // otherwise it is checkExpense with a freshly built DTO. An error shows the message and
        // releases the save. Success with result "false" asks first, and "true" goes on at once. A
        // null response just releases the save.
        if (mFrom.equals("ADD_RECEIPT")) {
            if (event.mResponseDto != null) {
                if (event.mResponseDto.status.equals("error")) {

                    androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(
                            this).setCancelable(false).setTitle(R.string.title_dialog_setting)
                            .setMessage(event.mResponseDto.message).setPositiveButton(
                                    getString(R.string.L0001), (dialog1, which) -> {

                                        mSaveProcessing = false;
                                        showOrHideLoading(false);


                                    }).create();

                    dialog.show();
                }
                if (event.mResponseDto.status.equals("success")) {
                    if (event.mResponseDto.result.equals("false")) {
                        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(
                                this).setCancelable(false).setTitle(R.string.title_dialog_setting)
                                .setMessage(event.mResponseDto.message).setPositiveButton(
                                        getString(R.string.L0001), (dialog1, which) -> {
                                            callAadReceiptApi();


                                        }).setNegativeButton(
                                        getString(R.string.L0002), (dialog1, which) -> {
                                            mSaveProcessing = false;
                                            showOrHideLoading(false);
                                        }).create();

                        dialog.show();
                    }
                    if (event.mResponseDto.result.equals("true")) {
                        callAadReceiptApi();
                    }
                }
            } else {
                mSaveProcessing = false;
                showOrHideLoading(false);
            }
        } else {
            if (event.mResponseDto != null) {
                if (event.mResponseDto.status.equals("error")) {

                    androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(
                            this).setCancelable(false).setTitle(R.string.title_dialog_setting)
                            .setMessage(event.mResponseDto.message).setPositiveButton(
                                    getString(R.string.L0001), (dialog1, which) -> {

                                        showOrHideLoading(false);
                                        mSaveProcessing = false;


                                    }).create();

                    dialog.show();
                }
                if (event.mResponseDto.status.equals("success")) {
                    if (event.mResponseDto.result.equals("false")) {
                        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(
                                this).setCancelable(false).setTitle(R.string.title_dialog_setting)
                                .setMessage(event.mResponseDto.message).setPositiveButton(
                                        getString(R.string.L0001), (dialog1, which) -> {

                                            checkExpense(getPostExpenseRequestDto());


                                        }).setNegativeButton(
                                        getString(R.string.L0002), (dialog1, which) -> {
                                            mSaveProcessing = false;
                                            showOrHideLoading(false);
                                        }).create();

                        dialog.show();
                    }
                    if (event.mResponseDto.result.equals("true")) {
                        checkExpense(getPostExpenseRequestDto());


                    }
                }
            } else {
                mSaveProcessing = false;
                showOrHideLoading(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddReceipt(AddReceiptEvent event) {
        // Both outcomes show the server message, then close with RESULT_OK.
        if ("success".equals(event.responseDto.status)) {
            // 成功

            AlertUtil.showAlert(this, event.responseDto.message, (di,i)->{


                setResult(RESULT_OK);
                finish();
            });
        } else {
            // エラー
            AlertUtil.showAlert(this, event.responseDto.message, (di,i)->{


                setResult(RESULT_OK);
                finish();
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) //スレッドをMAINにする
    public void onUploadImage(AddImageEvent event) {

        // Result of uploading a receipt. With ids, the first one becomes the image id and is
        // marked new, and the camera entry is deleted. If the image item's check failed and a
        // message came with it, these steps wait for OK in a dialog. OCR then starts unless the
        // tab is 2, the source is DATACONNECT, the service type is other than 0 or 10, or the
        // response forbids OCR.
        if (event.dto != null) {
            if (event.dto.ids.size() > 0) {
                Log.d("TAG IMAGE ID", event.dto.ids.get(0));

                if (event.dto.image != null) {
                    entryDate = event.dto.image.entryDate;
                    mImageItem = event.dto.image;
                    if(!event.dto.image.checkResult && !TextUtils.isEmpty(event.dto.message)){
                        new androidx.appcompat.app.AlertDialog.Builder(this)
                                .setCancelable(false)
                                .setTitle(R.string.title_dialog_setting)
                                .setMessage(event.dto.message)
                                .setPositiveButton(getString(R.string.L0001),(di,i)->{
                                    mImageId = event.dto.ids.get(0);
                                    isNewImage = true;
                                    if (mPicCameraUri != null) {
                                        PictureUtil.deleteFile(this, mPicCameraUri);
                                        mPicCameraUri = null;
                        }
                                    if(!event.dto.ocrPermission){
                                        return;
                                    }
                    if (mTabNo != 2 &&
                            !mFrom.equals("DATACONNECT")) {
                        if (serviceType == 0
                                || serviceType == 10) {
                            apiAnalyzeOCR();
                        }
                    }

                                }).show();
                    } else {
                        mImageId = event.dto.ids.get(0);
                        isNewImage = true;
                        if (mPicCameraUri != null) {
                            PictureUtil.deleteFile(this, mPicCameraUri);
                            mPicCameraUri = null;
                        }

                        if(!event.dto.ocrPermission){
                            return;
                        }

                        if (mTabNo != 2 &&
                                !mFrom.equals("DATACONNECT")) {
                                if (serviceType == 0
                                        || serviceType == 10) {
                                        apiAnalyzeOCR();
                            }
                        }
                    }
                } else {
                    // Without an image item, the OCR permission is not checked.
                    mImageId = event.dto.ids.get(0);
                    isNewImage = true;
                    if (mPicCameraUri != null) {
                        PictureUtil.deleteFile(this, mPicCameraUri);
                        mPicCameraUri = null;
                    }
                    if (mTabNo != 2 &&
                            !mFrom.equals("DATACONNECT")) {
                        if (serviceType == 0
                                || serviceType == 10) {
                            apiAnalyzeOCR();
                        }
                    }
                }
            }
        }

    }

    private void getCategoryLatest() {

        // Asks for the category last used for this expense type, for the proxy user when there is
        // one.
        HashMap<String, String> data = new HashMap<>();
        data.put("expenseType", mExpenseType);

        if (mProxyUser != null) {
            data.put("proxyUserCode", mProxyUser.code);
        } else if (mProxyUserCode != null) {
            data.put("proxyUserCode", mProxyUserCode);
        }

        // 最新使用したカテゴリー
        mUseCase.getCategoryLatest(data);
    }

    private void getRouteHistory() {


        HashMap<String, String> params = new HashMap<>();

        // The user code is chosen in this order: proxy user, then proxy code, then register user
        // code, else empty.
        String useCode = "";

        if (mProxyUser != null) {
            useCode = mProxyUser.code;
        } else {
            if (mProxyUserCode != null && !mProxyUserCode.equals("")) {
                useCode = mProxyUserCode;
            } else {
                if(registerUserCode != null ){
                    useCode = registerUserCode;
                }
            }
        }

        params.put("proxyUserCode", useCode);
        mUseCase.getRouteHistory(params);
    }


    private void openExpenseDetail(){

        // Shows breakdown rows 3 to 8 on tab 1, or 4 to 9 on tab 2, swaps the open button for the
        // close button and hides the summary line. It then shows any total mismatch.
        String[] itemId = itemIdNormal;

        int iStart = 3;
        int iStop = 9;

        //交通費の場合と普通経費の場合では、itemIdが異なる
        if (mTabNo == 2) {
            itemId = itemIdTransport;
            iStart = 4;
            iStop = 10;
        }

        for (int i = iStart; i < iStop; i++) {
            int id = getResources().getIdentifier("view_expense_item_" + itemId[i], "id", getPackageName());
            if (id > 0) {
                if (i < itemId.length) {
                    findViewById(id).setVisibility(View.VISIBLE);

                    findViewById(R.id.expense_button_open).setVisibility(View.GONE);
                    findViewById(R.id.expense_button_close).setVisibility(View.VISIBLE);
                    findViewById(R.id.expense_item_details_text).setVisibility(View.INVISIBLE);
                }
            }
        }

        dispAmountMatchCheck();//金額の一致チェック
    }

    private void closeExpenseDetail(){
        // The mirror of openExpenseDetail: hides the same rows and brings back the open button and
        // the summary line.
        String[] itemId = itemIdNormal;

        int iStart = 3;
        int iStop = 9;

        //交通費の場合と普通経費の場合では、itemIdが異なる
        if (mTabNo == 2) {
            itemId = itemIdTransport;
            iStart = 4;
            iStop = 10;
        }

        for (int i = iStart; i < iStop; i++) {
            int id = getResources().getIdentifier("view_expense_item_" + itemId[i], "id", getPackageName());
            if (id > 0) {
                if (i < itemId.length) {
                    findViewById(id).setVisibility(View.GONE);

                    findViewById(R.id.expense_button_open).setVisibility(View.VISIBLE);
                    findViewById(R.id.expense_button_close).setVisibility(View.GONE);
                    findViewById(R.id.expense_item_details_text).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void showDatePicker(final Context context, final TextView textView) {

        // Starts at the date in the field, as parsed by CmnUtil.parseDateString. The picker's own
        // listener writes the picked date straight into the given view, so the date watcher reacts
        // just as it does to typed input.
        int[] date = CmnUtil.parseDateString(textView.getText().toString());
        int year = date[0];
        int month = date[1];
        int day = date[2];

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                context,
                android.R.style.Theme_Material_Light_Dialog_Alert,
                (view, year1, month1, dayOfMonth) -> textView.setText(CmnUtil.getDateString(year1, month1, dayOfMonth)),
                year,
                month,
                day
        );

        // Dates are limited to the range from the start of the day one year ago through the end of
        // today.
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.HOUR_OF_DAY, maxDate.getMaximum(Calendar.HOUR_OF_DAY));
        maxDate.set(Calendar.MINUTE, maxDate.getMaximum(Calendar.MINUTE));
        maxDate.set(Calendar.SECOND, maxDate.getMaximum(Calendar.SECOND));
        maxDate.set(Calendar.MILLISECOND, maxDate.getMaximum(Calendar.MILLISECOND));

        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.YEAR, -1);

        minDate.set(Calendar.HOUR_OF_DAY, minDate.getMinimum(Calendar.HOUR_OF_DAY));
        minDate.set(Calendar.MINUTE, minDate.getMinimum(Calendar.MINUTE));
        minDate.set(Calendar.SECOND, minDate.getMinimum(Calendar.SECOND));
        minDate.set(Calendar.MILLISECOND, minDate.getMinimum(Calendar.MILLISECOND));

        DatePicker datePicker = datePickerDialog.getDatePicker();
        if (datePicker != null) {
            datePicker.setMaxDate(maxDate.getTimeInMillis());
            datePicker.setMinDate(minDate.getTimeInMillis());
        }

        // The neutral button clears the date and shows the required icon, or no icon for
        // ADD_RECEIPT. Clearing still runs the date watcher and autoTransfer.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.L0004), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mFrom.equals("ADD_RECEIPT")){
                    TextView view = findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value);
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }else{
                    TextView view = findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value);
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
                }

                TextView view = findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value);
                view.setText("");
            }
        });

        datePickerDialog.show();
    }



    private void CoverForDataConnect(){
        // Locks the fields that come from linked data: the date row and its value, the payee and
        // the total.
        findViewById(R.id.view_expense_item_date).setClickable(false);
        findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value).setEnabled(false);//disable

        findViewById(R.id.expense_add_item_list).findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value).setEnabled(false);//DISABLED
        findViewById(R.id.expense_add_item_list).findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value).setEnabled(false);//DISABLED
    }


    private void SetDetailText(){

        // Builds the one-line summary shown while the breakdown is folded. Each non-empty,
        // non-zero field adds its label and value, joined by ", ". With none, the default text is
        // shown. Tax10 "800" and rebate "50" give the tax10 label followed by 800, then the rebate
        // label followed by 50. The tax10 entry uses L10087 rather than its row label.
        String strDetailMsg = "";

        EditText editText_money_tax10 = findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value);
        EditText editText_money_taxRelief8 = findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value);
        EditText editText_money_nonTaxable = findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value);
        EditText editText_money_unTaxable = findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value);
        EditText editText_money_tax8 = findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value);
        EditText editText_cashlessRebate = findViewById(R.id.view_expense_item_cashlessRebate).findViewById(R.id.expense_item_value);

        TextView item_details_text = findViewById(R.id.expense_item_details_text);


        if (!editText_money_tax10.getText().toString().equals("") && !editText_money_tax10.getText().toString().equals("0")) {
            strDetailMsg += getString(R.string.L10087);
            strDetailMsg += editText_money_tax10.getText().toString();
        }

        if (!editText_money_taxRelief8.getText().toString().equals("") && !editText_money_taxRelief8.getText().toString().equals("0")) {
            if(!strDetailMsg.equals(""))
                strDetailMsg += ", ";
            strDetailMsg += getString(R.string.L10078);
            strDetailMsg += editText_money_taxRelief8.getText().toString();
        }

        if (!editText_money_nonTaxable.getText().toString().equals("") && !editText_money_nonTaxable.getText().toString().equals("0")) {
            if(!strDetailMsg.equals(""))
                strDetailMsg += ", ";
            strDetailMsg += getString(R.string.L10079);
            strDetailMsg += editText_money_nonTaxable.getText().toString();
        }

        if (!editText_money_unTaxable.getText().toString().equals("") && !editText_money_unTaxable.getText().toString().equals("0")) {
            if(!strDetailMsg.equals(""))
                strDetailMsg += ", ";
            strDetailMsg += getString(R.string.L10080);
            strDetailMsg += editText_money_unTaxable.getText().toString();
        }

        if (!editText_money_tax8.getText().toString().equals("") && !editText_money_tax8.getText().toString().equals("0")) {
            if(!strDetailMsg.equals(""))
                strDetailMsg += ", ";
            strDetailMsg += getString(R.string.L10081);
            strDetailMsg += editText_money_tax8.getText().toString();
        }

        if (!editText_cashlessRebate.getText().toString().equals("") && !editText_cashlessRebate.getText().toString().equals("0")) {
            if(!strDetailMsg.equals(""))
                strDetailMsg += ", ";
            strDetailMsg += getString(R.string.L10082);
            strDetailMsg += editText_cashlessRebate.getText().toString();
        }

        if(strDetailMsg.equals(""))
            strDetailMsg = getString(R.string.L00069);
        item_details_text.setText(strDetailMsg);
    }
    /**
     * 金額項入力フィールドのTextWatcher実装
     * カンマ区切りの消失を補うため利用
     */
    private class NumberTextWatcher implements TextWatcher {
        /**現在のテキスト*/
        private String current ="0";
        /**監視対象のEditText*/
        private EditText editText;


        /**
         * Each instance watches one field and remembers that field's last formatted text in
         * current.
         */
        public NumberTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * テキストが変更された後に、3桁区切りを付け直します。
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Reformats first, then updates the icons of the field that changed. Only the total
            // runs autoTransfer again, so breakdown writes from autoTransfer do not loop. The
            // summary and the mismatch warning refresh after any amount change.
            editAmount(s);

            if(this.editText == findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)){

                checkEditTextField(this.editText, R.id.view_expense_item_money);

                autoTransfer();

            }else if(this.editText == findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value)) {

                checkBreakdownTextField(this.editText, R.id.view_expense_item_money_tax10);

            }else if(this.editText == findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value)) {

                checkBreakdownTextField(this.editText, R.id.view_expense_item_money_taxRelief8);

            }else if(this.editText == findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value)) {

                checkBreakdownTextField(this.editText, R.id.view_expense_item_money_nonTaxable);

            }else if(this.editText == findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value)) {

                checkBreakdownTextField(this.editText, R.id.view_expense_item_money_unTaxable);

            }else if(this.editText == findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value)) {

                checkBreakdownTextField(this.editText, R.id.view_expense_item_money_tax8);

            }

            SetDetailText();

            dispAmountMatchCheck();//金額の一致チェック
        }

        /**
         * カンマ区切りを付け直し、カーソル位置を調整します。
         * 結果が0の場合、カーソルを1の位置に合わせます。
         */
        private void editAmount(Editable s) {
            // Adds grouping separators and keeps the cursor where the user was typing. The watcher
            // is removed while it writes the text, so that write does not re-enter it.
            try {

                String currentText = s.toString();

                /**
                 * 先に今の文字列と入力された文字列をチェックし、変更点が無い場合または空の場合は処理を抜ける。
                 */
                if (currentText.equals(current) || currentText.equals("")) {
                    // An unchanged or empty field is left alone, so a field can be cleared;
                    // current then keeps its old value.
                    return;
                }

                // The raw change in length, counting any separators typed or deleted.
                int startLength = currentText.length() - current.length();


                editText.removeTextChangedListener(this);

                //クリーンな状態に整形。
                DecimalFormat df = new DecimalFormat();
                // The separators come from the default locale, so parsing and formatting match the
                // device's number format.
                String separator = String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator());
                String decimalSeparator = String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator());

                String currentTextClean = currentText.replace(separator, "").replace(decimalSeparator, ".");
                String beforeTextClean = current.replace(separator, "").replace(decimalSeparator, ".");

                // DecimalFormat() formats with grouping and at most three decimals, so
                // "1234.56789" becomes "1,234.568". Text such as "-" or "." on its own throws
                // NumberFormatException, which leaves the text as typed.
                String formatAfterText = df.format(Double.valueOf(currentTextClean));//after Text
                String formatBeforeText = df.format(Double.valueOf(beforeTextClean));//before Text

                int textChange = formatAfterText.length() - formatBeforeText.length();


                Log.v("NB_Before",formatBeforeText);
                Log.v("NB_After",formatAfterText);
                Log.v("NB_Selection",""+editText.getSelectionStart());
                Log.v("NB_Change",""+textChange);
                int selection = 0;

                // Example: "1,234" followed by typing 5 at the end gives "1,2345". startLength is
                // 1, and the result "12,345" is one longer than "1,234", so the cursor goes to 6 -
                // 1 + 1 = 6, the end of "12,345".
                if(textChange ==0 ){
                    selection = editText.getSelectionStart();
                }else{
                    selection = editText.getSelectionStart()-startLength+textChange;
                }

                Log.v("NB_TotalSection",""+selection);
                Log.v("NB_Hit","------------");

                //テキスト内容をセット。
                editText.setText(formatAfterText);//after Text
                // current is updated only after the formatted text is set, so the next call
                // compares against it.
                current = editText.getText().toString();


                // The cursor is kept within the text.
                if (selection > editText.length()) {
                    selection = editText.length();
                }

                if (0 > selection) {
                    selection = 0;
                }

                // A result of "0" puts the cursor after the zero, so the next digit turns "05"
                // into "5".
                if(!current.equals("0")){
                    editText.setSelection(selection);//カーソルポジションを合わせる。
                }
                else{
                    editText.setSelection(1);//カーソルを1の位置に合わせる
                }

                // The listener is attached again after current and the cursor have been updated,
                // or in the catch below when parsing fails.
                editText.addTextChangedListener(this);//リスナー追加

            } catch (NumberFormatException e) {
                e.printStackTrace();
                // The listener is attached again even when parsing fails; otherwise the field
                // would stop formatting.
                editText.addTextChangedListener(this);
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }





    /**
     * The layout whose ids every findViewById call in this class refers to.
     */
    @Override
    int getLayoutResId() {
        return R.layout.activity_expenses_add;
    }

    /**
     * Left empty here. The error paths above hide the loader and release the save themselves
     * before calling it.
     */
    @Override
    protected void onApiResponseError() {
        // nop
    }

}
