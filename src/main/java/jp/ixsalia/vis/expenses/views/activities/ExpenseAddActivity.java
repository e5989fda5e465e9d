package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.AnalyzeImageResponseDto;
import jp.ixsalia.vis.expenses.dtos.ConditionDto;
import jp.ixsalia.vis.expenses.dtos.GetCategoryGroupsDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetImageUploadDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseDeleteRequestDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseRequestDto;
import jp.ixsalia.vis.expenses.dtos.RouteHistoryResponseDto;
import jp.ixsalia.vis.expenses.usecases.ExpenseUseCase;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.PathUtil;
import jp.ixsalia.vis.expenses.utils.PictureUtil;
import jp.ixsalia.vis.expenses.views.adapters.RouteHistoryListAdapter;
import jp.ixsalia.vis.expenses.views.customviews.TabBarExpenseAdd;
import jp.ixsalia.vis.expenses.views.fragments.ReceiptImageViewFragment;

public class ExpenseAddActivity extends BaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    private static final int REQ_CODE_CAMERA = 10;
    private static final int REQ_CODE_GALLERY = 20;
    private static final int REQ_CODE_SELECT = 100;
    private static final int REQ_CODE_ROUTE = 200;
    private PopupWindow routeHistoryPopUpWindow;
    private RecyclerView routeHistoryRecyclerView;
    private RouteHistoryResponseDto routeHistoryResponseDto;
    private RouteHistoryListAdapter mRouteHistoryListAdapter;

    private RadioButton taxationRadioButton;
    private RadioButton taxFreeRadioButton;
    private RadioGroup taxableTypeRadioGroup;

    private View taxableTypeView;

    private Uri mPicCameraUri;
    private EditText money;

    private ImageView mInvisibleImageView;
    private ImageView receiptImageView;

    private AlertDialog alertDialogApproval;

    private int mTabNo = 1;
    private boolean mForceSave = false;
    private Enums.ExpenseMode mMode;
    private GetExpenseListResponseDto.ProxyUser mProxyFirstUser;
    private GetExpenseResponseDto.ProxyUser mProxyUser;
    private GetHomeListResponseDto.HomeListItem mExpense;
    private String mExpenseType;
    private ConditionDto mConditionDto;

    private boolean mSaveProcessing = false;

    private int serviceType;
    private String mFrom;

    private Bundle bundle;

    private long linkDataId;
    private boolean checkData;

    View mButtonRequest;

    RadioGroup rg;
    CheckBox mCbRoundTrip;
    String mVialist;
    TextView mCbRoundTripText;

    String mFilePath;
    String mImageId;
    String mImageFileName;
    String mImageMime;
    private Uri mPicUri;

    TextView mTvDate;

    Bitmap bitmap = null;

    private GetCategoryGroupsDto getCategoryGroupsDto;
    GetImageUploadDto.ImageItem mImageItem;

    private View clickView;

    private boolean isFromReceipt = false;
    ReceiptImageViewFragment imageViewFragment = new ReceiptImageViewFragment();

    /**
     * Ids and titles are matched by index, so both arrays must stay the same length and order.
     * Normal has 13 entries.
     */
    private String[] itemIdNormal =              {"date",  "payee", "money", "money_tax10", "money_taxRelief8", "money_nonTaxable", "money_unTaxable", "money_tax8", "cashlessRebate", "category", "usetype", "evidence", "memo"};
    private int[] itemTitleNormal = {R.string.L10026,R.string.L10024,R.string.L10039,R.string.L10077,R.string.L10078,R.string.L10079,R.string.L10080,R.string.L10081,R.string.L10082,R.string.L10028,R.string.L10037,R.string.L10023,R.string.L10029};
    /**
     * Transport has 14 entries. It inserts "route" after "payee" and moves "category" to the end,
     * and its title array must follow the same order.
     */
    private String[] itemIdTransport =              {"date","payee","route", "money", "money_tax10", "money_taxRelief8", "money_nonTaxable", "money_unTaxable", "money_tax8", "cashlessRebate", "usetype", "evidence", "memo", "category"};
    private int[]itemTitleTransport = {R.string.L10026,R.string.L10038,R.string.title_expense_route,R.string.L10039,R.string.L10077,R.string.L10078,R.string.L10079,R.string.L10080,R.string.L10081,R.string.L10082,R.string.L10037,R.string.L10023,R.string.L10029,R.string.L10028};
    /**
     * Index 1, "transport", is the value checked when choosing the tab.
     */
    private final String[] mExpenseTypes = {"normal", "transport"};
    private final Integer[] mTaxKeyList = {1, 2};
    private PostExpenseRequestDto mPostDto = new PostExpenseRequestDto();
    private PostExpenseDeleteRequestDto mPostDeleteDto = new PostExpenseDeleteRequestDto();
    private ExpenseUseCase mUseCase = new ExpenseUseCase();
    private int mId = 0;

    TabBarExpenseAdd mTabBar;
    String mDisplayRoute = "";
    private int[] TITLE = new int[]{R.string.L10020, R.string.L10021};

    private boolean isNewImage = false;

    private GetExpenseResponseDto mGetDto;

    private View mLoading = null;
    private String entryDate = "";
    private String registerUserCode = "";

    private AnalyzeImageResponseDto analyzeImageResponseDto = null;

    private boolean openDetail = false;

    private boolean approvalflg = false;

    private boolean linkData = true;

    private int ConsumptionTax = 9;

    private boolean firstFileopen = true;

    private int firstOpenCnt = 0;

    //申請ID
    private int applicationId = 0;
    // 申請書フォームID
    private int managementFormId = 0;

    private boolean exAddFlag = false;
    private boolean appAddFlag = false;

    private ArrayList<Long> addExpense = new ArrayList<>();

    private GetExpenseResponseDto.ProxyUser mTargetUser;
    private boolean isAddMoreExpense = false;
    private double fare = 0.0;

    private String mProxyUserCode = "";

    //経費精算の連続登録数保持変数
    private int mCurrentExpenseCount = 0;

    //経費精算の連続登録最大数保持変数
    private int mMaxExpenseCount = 0;

    //結果反映のためのフラグ
    private boolean resultModifiedFlag = false;

    private boolean callBackFlg = false;

    private Integer mTotalAmount = 0;
    private Integer mTax10Amount = 0;
    private Integer mTax8Amount = 0;
    private Integer mTaxRelief8Amount = 0;

    private int mApprovalUserId;

    /**
     * Tab switches from the tab bar are delegated to tabChange.
     */
    private TabBarExpenseAdd.OnTabCheckedChangeListener onTabCheckedChangeListener = tabNo -> tabChange(tabNo);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // トークンがない場合は、初回起動扱い
        if (AuthInfoUtil.getAccessToken().isEmpty()) {
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
        }
        mTabNo = 1;
        bundle = getIntent().getExtras();
        // Bundle values must be read before initView, because setMode there uses mMode and the tab
        // setup uses mTabNo.
        setBundleValue();
        initView();
        setTab(mTabNo);
        initLabel(mTabNo);
        initMoney();
        // A non-zero id means an existing expense is being edited and is loaded from the server.
        // Id 0 starts a new entry with initial values.
        if (mId != 0) {
            firstFileopen = true;
            getExpense(mId);
        } else {
            initValue();
        }
        // OCR warnings apply only when an image id was passed in.
        if (isFromReceipt) {
            updateOCRWarningsFromReceipt();
        }

        // Category groups are requested for every launch, whether adding or editing.
        HashMap<String, String> params = new HashMap<>();
        params.put("managementFormId", Integer.toString(managementFormId));
        mUseCase.getCategoryGroups(params);
    }

    private void setBundleValue() {
        if (bundle != null) {
            mId = bundle.getInt("expenseId", 0);
            mTabNo = bundle.getInt("tabNo", 1);
            mExpenseType = bundle.getString("expenseType");
            // An expense type of "transport" always forces tab 2, overriding any "tabNo" extra.
            if(mExpenseTypes[1].equals(mExpenseType)){
                mTabNo = 2;
            }
            mMode = fromOrdinal(Enums.ExpenseMode.class, bundle.getInt("mode", Enums.ExpenseMode.expenseModeAdd.getValue()));
            mForceSave = bundle.getBoolean("forceSave", false);
            mExpense = (GetHomeListResponseDto.HomeListItem) bundle.getSerializable("selfData");
            mPostDto.imageId = bundle.getString("imageId");
            // This both stores the image id and sets the receipt flag. Only a non-empty "imageId"
            // extra marks the screen as opened from a receipt, which later drives the OCR
            // warnings.
            isFromReceipt = !TextUtils.isEmpty(mImageId = bundle.getString("imageId"));
            mImageFileName = bundle.getString("imageFileName");
            mFilePath = bundle.getString("filePath");
            mPicUri = bundle.getParcelable("picUri");
            mPicCameraUri = bundle.getParcelable("picCameraUri");

            mImageMime = bundle.getString("imageMime");
            mImageItem = (GetImageUploadDto.ImageItem) bundle.getSerializable("imageItem");
            // entryDate stays "" unless the passed image item carries its own date.
            entryDate = (mImageItem != null) && (mImageItem.entryDate != null) ? mImageItem.entryDate :entryDate;
            linkDataId = bundle.getLong("linkDataId", 0);
            checkData = bundle.getBoolean("checkData");
            serviceType = bundle.getInt("serviceType", 0);
            mFrom = bundle.getString("from", "");
            approvalflg = bundle.getBoolean("approvalEdit", false);
            applicationId = bundle.getInt("applicationId", 0);
            // When extras exist but carry no form id, this defaults to -1. When there are no
            // extras at all, the field stays 0. Either value is sent to getCategoryGroups.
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
        // getIntent().getExtras() already fed the bundle, so this re-reads the same extras. When
        // the intent has no extras, mFrom ends up null here.
        if((mFrom == null) || (TextUtils.equals(mFrom, ""))){
            mFrom = (getIntent() != null) ? getIntent().getStringExtra("from") : "";
        }

        // The count and form id are copied into the post DTO only after all extras have been read,
        // so the request reflects the values passed in.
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
        // Back navigation goes through callBackScreen(false) rather than finishing directly.
        callBackScreen(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code, so earlier field values
        // stay as they were.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REQ_CODE_ROUTE:
                Bundle bd = data.getExtras();
                String route = bd.getString("resultString");
                mDisplayRoute = route;
                ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).setText(route);
                ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);
                findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_route_validation_warning).setVisibility(View.GONE);
                // Choosing a route clears its validation warning and error background, just as
                // choosing a category does below.
                setFieldErrorBGColor(R.id.view_expense_item_route, R.id.expense_item_value, false);
                mConditionDto = (ConditionDto) data.getExtras().getSerializable(RouteActivity.CONDITION);
                String price = data.getExtras().getString("charge_price");
                ((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).setText(price);
                if (price != null) {
                    try {
                        // Commas are stripped before parsing, so "1,230" becomes 1230.0. On a
                        // parse failure, fare keeps its previous value.
                        fare = Double.parseDouble(price.replace(",", ""));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                mVialist = mConditionDto.viaList;


                // The amount is recalculated only after the route price has been written into the
                // money field.
                autoTransfer();
                SetDetailText();
                break;
            case REQ_CODE_SELECT:
                Bundle bundle = data.getExtras();
                String resultString = bundle.getString("resultString");
                int resultKey = data.getIntExtra("resultKey", -1);
                int iconType = data.getIntExtra("iconType", -1);
                // Bundle.getDouble returns 0.0 when "rate" is absent, so a missing rate behaves
                // like a manual pick.
                Double categoryRate = bundle.getDouble("rate");
                LogUtil.log().d("resultString:" + resultString + "; resultKey:" + resultKey + "; iconType:" + iconType);
                // When the view id cannot be resolved, only the tax value and the automatic
                // recalculation below are applied.
                View view = findViewById(data.getIntExtra("viewId", 0));
                // A zero rate means the selection did not come from an OCR suggestion, so stored
                // suggestions are dropped.
                if (analyzeImageResponseDto != null && categoryRate == 0) {
                    analyzeImageResponseDto.suggests = null;
                }
                if (view != null) {
                    view.setTag(resultKey);
                    ((TextView) view.findViewById(R.id.expense_item_value)).setText(resultString);
                    if (view.getId() == R.id.view_expense_item_category) {
                        mPostDto.categoryId = resultKey;
                        ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(IconUtil.getDefaultCategoryIconType(iconType), 0, R.drawable.icon_check, 0);
                        findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_category_validation_warning).setVisibility(View.GONE);
                        setFieldErrorBGColor(R.id.view_expense_item_category, R.id.expense_item_value, false);
                    }

                    // A rate of exactly 0, which is also what a missing "rate" extra reads as,
                    // hides the warning and the OCR text. Otherwise the bands are: above 0 and
                    // under 0.25 shows the 0% label, under 0.5 the 25% label, under 1 the 50%
                    // label, and 1 or more the 100% label. A negative rate falls into the 25%
                    // band.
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
                // The tax value defaults to 9 when the extra is absent. It is applied and
                // recalculated even when the target view was not found.
                ConsumptionTax = data.getIntExtra("ConsumptionTax", 9);
                autoTransfer();
                break;
            case REQ_CODE_CAMERA:
                // If the result has no usable URI, the URI saved when the camera was launched is
                // used instead. If that is also null, nothing changes.
                Uri resultUri = getPicUri(data, mPicCameraUri);
                if (resultUri == null) {
                    return;
                }
                mPicUri = resultUri;
                mImageMime = getContentResolver().getType(mPicUri);
                String filePath = PathUtil.getPathCamera(this, mPicUri);
                // The resized copy is uploaded, while the preview is loaded from the unresized
                // camera path.
                String resizedImageFileNameAndPath = PathUtil.resizeAndCompressImageBeforeSend(this, filePath, null, mPicUri);
                uploadImage(resizedImageFileNameAndPath);
                bitmap = PictureUtil.getBitmap(this, mPicUri, false);
                Glide.with(this).load(filePath).into(receiptImageView);

                ((TextView) findViewById(R.id.pic_explain)).setText(R.string.L10089);
                ((TextView) findViewById(R.id.pic_explain)).setTextColor(getColor(R.color.colorGrayButton));
                // Once a receipt image is set, the evidence button is hidden while keeping its
                // layout space.
                findViewById(R.id.expense_item_btn_evidence).setVisibility(View.INVISIBLE);
                break;
            case REQ_CODE_GALLERY:
                mPicUri = getPicUri(data, mPicCameraUri);
                mImageMime = getContentResolver().getType(mPicUri);
                String filePathForContentProvider = PathUtil.getPath(this, mPicUri);
                String resizedImageFileNameAndPathForContentProvider = null;
                // path of the image shown in the receipt preview
                String filePathFromGalleryPicker = null;
                // If no file path can be resolved from the content URI, the content is copied
                // through getFile, then resized, previewed and uploaded from that copy.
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
                        // Non-image files are converted twice. The first result gives the preview
                        // path, and the second replaces mPicUri. The upload still sends the file
                        // at the original resolved path.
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
        // If any requested permission is denied, only the alert is shown, and neither the gallery
        // nor the camera is started.
        if (Arrays.stream(grantResults).anyMatch(grantResult -> grantResult == PackageManager.PERMISSION_DENIED)) {
            // エラーダイアログ(アラートダイアログ表示)
            super.showInsufficientPermissionsAlertDialog(requestCode, permissions, grantResults);
        } else {
            switch (requestCode) {
                // Request code 882 opens the gallery and 881 opens the camera.
                case 882: {
                    startGallary();
                    break;
                }
                case 881: {
                    // The camera URI is stored so that the REQ_CODE_CAMERA result can fall back to
                    // it.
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
        mLoading = findViewById(R.id.fl_ocr_loading);
        mInvisibleImageView = findViewById(R.id.invisible_image_view);
        initToolBar();
        initDate();
        initSubjectEdit();
        bindView();
        setMode(mMode);
    }

}
