package jp.ixsalia.vis.expenses.views.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.google.gson.GsonBuilder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.AnalyzeImageResponseDto;
import jp.ixsalia.vis.expenses.dtos.CategoryLatestResponseDto;
import jp.ixsalia.vis.expenses.dtos.ConditionDto;
import jp.ixsalia.vis.expenses.dtos.GetCategoryGroupsDto;
import jp.ixsalia.vis.expenses.dtos.GetDataConnectListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetImageUploadDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseRequestDto;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.dtos.RouteHistoryResponseDto;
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
import jp.ixsalia.vis.expenses.utils.IconUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExpenseAddActivity extends BaseActivity implements
        View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    private GetHomeListResponseDto.HomeListItem mExpense;
    private int mTabNo;

    private String mFrom;
    private boolean mForceSave;
    /**
     * Set while a save is under way. The error and cancel paths in these handlers reset it so
     * another save can start.
     */
    private boolean mSaveProcessing;

    String mDisplayRoute;

    private View clickView;

    private PostExpenseRequestDto mPostDto;

    private int serviceType;


    private GetCategoryGroupsDto getCategoryGroupsDto;



    GetImageUploadDto.ImageItem mImageItem;

    private ConditionDto mConditionDto;

    String mVialist;

    private RouteHistoryResponseDto routeHistoryResponseDto;


    private String mExpenseType;

    private int mId;
    private GetExpenseResponseDto mGetDto;
    private boolean approvalflg;
    private int ConsumptionTax;
    private AnalyzeImageResponseDto analyzeImageResponseDto;
    private ArrayList<Long> addExpense;
    private boolean isAddMoreExpense;
    private boolean linkData;
    private boolean callBackFlg;
    private boolean resultModifiedFlag;
    String mImageMime;
    private String entryDate;

    /**
     * Fills the form from a loaded expense, or returns it to the caller when callBackFlg is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetExpenseDetailEvent(GetExpenseDetailEvent event) throws ParseException {

        if (event != null) {

            mGetDto = event.responseDto;

            // In callback mode the detail goes back to the caller instead of filling the form. The
            // result is set only when a detail arrived, but finish() runs either way.
            if (callBackFlg) {

                Intent data = new Intent();
                if (mGetDto != null) {
                    data.putExtra("resultModifiedFlag", resultModifiedFlag);
                    data.putExtra("ex_id", mGetDto.expenseDetail.id);
                    data.putExtra("ex_paymentDate", mGetDto.expenseDetail.paymentDate);
                    data.putExtra("ex_subject", mGetDto.expenseDetail.subject);
                    data.putExtra("ex_displayRoute", mGetDto.expenseDetail.displayRoute);
                    // The expense type comes from mExpenseType, not from the loaded detail.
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
                // A fresh item gets mId only in approval mode. Otherwise its id stays as the new
                // item holds it.
                if (mExpense == null) {
                    mExpense = new GetDataConnectListResponseDto.DataConnectItem();
                    if (approvalflg)
                        mExpense.id = mId;
                }
                // The string must match yyyy/MM/dd. A ParseException leaves the handler before
                // paymentDate and the remaining fields are copied. The raw string is stored, not
                // the parsed date.
                if (!TextUtils.isEmpty(mGetDto.expenseDetail.paymentDate)) {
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

                // Only @Expose fields are read. An empty conditions string keeps the previous
                // mConditionDto.
                if (!TextUtils.isEmpty(mGetDto.expenseDetail.conditions)) {
                    mConditionDto = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation()
                            .create().fromJson(mGetDto.expenseDetail.conditions, ConditionDto.class);
                }
                // An empty displayRoute keeps the previous mDisplayRoute, while viaList and
                // imageMime below are always overwritten.
                if (!TextUtils.isEmpty(mGetDto.expenseDetail.displayRoute))
                    mDisplayRoute = mGetDto.expenseDetail.displayRoute;


                mVialist = mGetDto.expenseDetail.viaList;
                mImageMime = mGetDto.expenseDetail.imageMime;
                linkData = mGetDto.expenseDetail.linkDataFlg;

                mImageItem = mGetDto.expenseDetail.image;
                // The image object is dereferenced here, so the detail must carry one. An empty
                // entryDate keeps the previous value.
                if (!TextUtils.isEmpty(mGetDto.expenseDetail.image.entryDate))
                    entryDate = mGetDto.expenseDetail.image.entryDate;
                mExpense.taxableType = mGetDto.expenseDetail.taxableType;
            }
            // These run after mExpense and the route, condition and image fields are filled, so
            // they work from the loaded values.
            cloneDto();
            initLabel(mTabNo);
            initValue();
            // The tax flag starts from the loaded detail. A later category suggestion replaces it.
            ConsumptionTax = mGetDto.expenseDetail.postToConsumptionTax;


        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiResponseEvent(ApiResponseEvent event) {
        if (event != null) {
            // The expense ids are read here so the dialog callbacks below can pass them on after
            // the user responds.
            long[] ie = event.responseDto.expense;
            //APIで同期に失敗の場合
            if (Enums.ApiStatus.error.toString()
                    .equals(event.responseDto.status)) {
                AlertDialog dialog = new AlertDialog.Builder(
                        this)
                        .setCancelable(false)
                        .setTitle(R.string.title_dialog_setting)
                        .setMessage(((ResponseDto) event.responseDto).message)
                        .setPositiveButton(getString(R.string.L0001),
                                (dialog1, which) -> {
                                    showOrHideLoading(false);
                                    mSaveProcessing = false;
                                    findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_category_validation_warning).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_category_validation_warning)).setText(((ResponseDto) event.responseDto).message);
                                    setFieldErrorBGColor(R.id.view_expense_item_category, R.id.expense_item_value, true);

                                    onApiResponseError();
                                }).create();
                dialog.show();

            } else if (Enums.ApiStatus.success.toString()
                    .equals(event.responseDto.status)) {
//APIで同期に成功の場合
                if (((ResponseDto) event.responseDto).message.contains("達")) {
                    AlertDialog dialog = new AlertDialog.Builder(
                            this).
                            setCancelable(false)
                            .setTitle(R.string.title_dialog_setting)
                            .setMessage(((ResponseDto) event.responseDto).message)
                            .setPositiveButton(getString(R.string.L0001),
                                    (dialog1, which) -> {


                                        isAddMoreExpense = false;
                                        onApiResponseSuccess(ie);
                                        setResult(true);
                                    })
                            .create();
                    dialog.show();
                } else if (((ResponseDto) event.responseDto).message.contains("続けて")) {
                    AlertDialog dialog = new AlertDialog.Builder(
                            this)
                            .setCancelable(false)
                            .setTitle(R.string.title_dialog_setting)
                            .setMessage(((ResponseDto) event.responseDto).message)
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
                    AlertDialog dialog = new AlertDialog.Builder(
                            this)
                            .setCancelable(false)
                            .setTitle(R.string.title_dialog_setting)
                            .setMessage(((ResponseDto) event.responseDto).message)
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

    /**
     * Handles the reply to changing an existing expense. Success ends like onApiResponseEvent but
     * without a confirmation dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeExpenseResponseEvent(ChangeExpenseResponseEvent event) {
        if (event.responseDto != null) {

            String message = ((ResponseDto) event.responseDto).message;
            long[] ie = event.responseDto.expense;
            if (Enums.ApiStatus.error.toString().equals(event.responseDto.status)
                    && !TextUtils.isEmpty(message)) {
                // Unlike onApiResponseEvent, the loading indicator and mSaveProcessing are reset
                // before the dialog appears, not when it is confirmed.
                showOrHideLoading(false);
                mSaveProcessing = false;
                AlertDialog dialog = new AlertDialog.Builder(
                        this).setCancelable(false).setTitle(R.string.title_dialog_setting)
                        .setMessage(((ResponseDto) event.responseDto).message).setPositiveButton(
                                getString(R.string.L0001), (dialog1, which) -> {
                                    findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_category_validation_warning).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_category_validation_warning)).setText(((ResponseDto) event.responseDto).message);
                                    setFieldErrorBGColor(R.id.view_expense_item_category, R.id.expense_item_value, true);
                                    onApiResponseError();
                                }).create();

                dialog.show();

            }
            // This runs for every error status, so an error with a message reaches
            // onApiResponseError here and again when its dialog is confirmed.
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


    /**
     * Kept for getCategoryApplication, which ignores its event while this is still null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCategoryGroup(GetCategoryGroupsEvent event) {
        if (event.responseDto != null) {
            getCategoryGroupsDto = event.responseDto;
        }

    }

    /**
     * Applies the category suggested from the analysed image, then hands over to the data-connect
     * cover and autoTransfer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCategorySuggests(GetCategorySuggestsEvent event) {
        if (event.mResponseDto != null) {

            analyzeImageResponseDto = event.mResponseDto;
            // Only the first suggestion is used. It sets the category text, icon, categoryId and
            // tax flag.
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
                // The rate picks one of four labels. Below 0.25, 0.25 up to 0.5, 0.5 up to 1.0,
                // and 1.0 or more each get their own text and color. For example, 0.6 shows
                // ocr_50percent.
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

                // For this service type only the color is forced to the highest level, and the
                // text chosen above stays.
                if(serviceType ==20)
                    ((TextView)findViewById(R.id.expense_item_category_warning)).setTextColor(ContextCompat.getColor(this, R.color.colorRate100));

                // This overwrites any category and tax flag set earlier, including from the loaded
                // detail.
                mPostDto.categoryId = analyzeImageResponseDto.suggests.get(0).id;
                ConsumptionTax = analyzeImageResponseDto.suggests.get(0).postToConsumptionTax;


            } else {

                // With no suggestions the hints are hidden, but categoryId and ConsumptionTax keep
                // their earlier values.
                findViewById(R.id.expense_item_category_warning).setVisibility(View.GONE);
                findViewById(R.id.category_ocr_text).setVisibility(View.GONE);
            }
            // mFrom must be set before a suggestion event arrives.
            if (mFrom.equals("DATACONNECT")) {
                CoverForDataConnect();
            }
            // Runs whether or not there were suggestions.
            autoTransfer();
        }

        // The loading indicator is hidden even when the event carries no response.
        showOrHideLoading(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCategoryLatest(GetCategorylatestEvent event) {

        // The latest category applies only on tab 2, and only when the response has one. Unlike a
        // suggestion, it leaves ConsumptionTax unchanged.
        if (mTabNo == 2) {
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
            routeHistoryResponseDto = event.routeHistoryResponseDto;


        }


    }

    /**
     * Handles the pre-save check. A warning may still end in a save, either directly or after
     * confirmation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckExpenseResponse(CheckExpenseResponseEvent event) {
        if (event.responseDto != null) {

            switch (event.responseDto.status) {
                case "success": {
                    //成功
                    PostExpenseRequestDto requestDto = getPostExpenseRequestDto();
                    // An id of 0 means the expense is new and is added. Any other id changes the
                    // existing one.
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
                    // With mForceSave set, a warning is not shown and the save goes ahead
                    // directly.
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
                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.title_dialog_expense_list_application)
                                .setMessage(((ResponseDto) event.responseDto).message)
                                .setPositiveButton(strOk,
                                        (dialog1, which) -> {
                                            // The request is rebuilt when OK is tapped, so it
                                            // reflects the form at that moment.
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
                // An unknown status is treated like an error. Only a toast is shown, and
                // mSaveProcessing and the loading indicator are left as they are.
                case "error":
                default:
                    //エラー時
                    //エラーメッセージを表示
                    ToastUtil.showToast(this, ((ResponseDto) event.responseDto).message);
                    break;
            }
        } else {
            //例外発生時
            //通信エラーメッセージを表示
            ToastUtil.showToast(this, getString(R.string.expense_check_error));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCategoryApplication(CategoryForApplicationEvent event) {
        if (event.responseDto != null) {
            // The picker opens only when both the categories and the groups from
            // onGetCategoryGroup have arrived. Otherwise the event is ignored.
            if (event.responseDto.categories != null && getCategoryGroupsDto != null) {
                ArrayList<String> category = new ArrayList<>();
                ArrayList<Integer> int_idforCategory = new ArrayList<>();
                ArrayList<Integer> int_iconType = new ArrayList<>();
                // The three lists are filled in the same order, so one index gives the same
                // group's id, icon type and name.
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

    /**
     * Receipt addition goes on to callAadReceiptApi, and every other entry point goes on to
     * checkExpense. In both, the result string "true" proceeds at once and "false" asks first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnPeriodImageCheck(PeriodCheckImageEvent event) {
        if (mFrom.equals("ADD_RECEIPT")) {
            if (event.mResponseDto != null) {
                // An error dialog cannot be dismissed without OK, which is what clears
                // mSaveProcessing and the loading indicator.
                if (event.mResponseDto.status.equals("error")) {

                    AlertDialog dialog = new AlertDialog.Builder(
                            this).setCancelable(false).setTitle(R.string.title_dialog_setting)
                            .setMessage(event.mResponseDto.message).setPositiveButton(
                                    getString(R.string.L0001), (dialog1, which) -> {

                                        mSaveProcessing = false;
                                        showOrHideLoading(false);


                                    }).create();

                    dialog.show();
                }
                if (event.mResponseDto.status.equals("success")) {
                    // The result is compared as a string. A value other than "true" or "false"
                    // shows nothing and leaves the save in progress.
                    if (event.mResponseDto.result.equals("false")) {
                        AlertDialog dialog = new AlertDialog.Builder(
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
            }
        } else {
            if (event.mResponseDto != null) {
                if (event.mResponseDto.status.equals("error")) {

                    AlertDialog dialog = new AlertDialog.Builder(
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
                        AlertDialog dialog = new AlertDialog.Builder(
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
            }
        }
    }
}
