package jp.ixsalia.vis.expenses.views.activities;

import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.AnalyzeImageResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetImageUploadDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseDeleteRequestDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseRequestDto;
import jp.ixsalia.vis.expenses.events.AnalyzeCacheImageEvent;
import jp.ixsalia.vis.expenses.events.AnalyzeImageEvent;
import jp.ixsalia.vis.expenses.usecases.ExpenseUseCase;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;
import jp.ixsalia.vis.expenses.views.fragments.ReceiptImageViewFragment;
import jp.ixsalia.vis.expenses.views.fragments.YesNoDialogFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Expense entry screen. OCR and analysis results arrive through EventBus and fill the form fields.
 */
public class ExpenseAddActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private Integer       mTotalAmount;
    private int           mTabNo;

    private PostExpenseDeleteRequestDto mPostDeleteDto;

    private int managementFormId;

    ReceiptImageViewFragment imageViewFragment;

    private String                   mFrom;
    private GetHomeListResponseDto.HomeListItem mExpense;

    private int serviceType;
    private long linkDataId;
    private ImageView receiptImageView;

    TextView mTvDate;
    private String entryDate;

    GetImageUploadDto.ImageItem mImageItem;

    String mImageId;
    String mImageMime;

    Bitmap bitmap;

    private PostExpenseRequestDto mPostDto;
    private ExpenseUseCase mUseCase;

    private AnalyzeImageResponseDto analyzeImageResponseDto;
    private Integer mTax10Amount, mTax8Amount, mTaxRelief8Amount;

    private View mLoading;

    private int getAmount(int resId) {
        return CmnUtil.parseInt(CmnUtil.deleComma(CmnUtil.deleteDot(((TextView) findViewById(resId).findViewById(R.id.expense_item_value)).getText().toString())), 0);
    }

    /**
     * This fills and returns the shared mPostDeleteDto instance rather than a new one. mExpense
     * and mPostDeleteDto must already be set.
     */
    private PostExpenseDeleteRequestDto getPostExpenseDeleteRequestDto() {
        int id = mExpense.id;
        String rowVersion = mExpense.rowVersion;
        mPostDeleteDto.id = id;
        mPostDeleteDto.rowVersion = rowVersion;
        return mPostDeleteDto;
    }

    private void updateOCRWarnings() {
        try {
            // If any one of the four fields fails to parse, the catch resets all four to 0,
            // including the ones that already parsed. Text that still holds a dot after comma
            // removal makes Integer.parseInt throw.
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

        // Only the total drives the warning here. Tax amounts of zero leave their fields unmarked.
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
        // The picker's month is zero-based and is passed on unchanged.
        String date = CmnUtil.getDateString(year, month, day);
        mTvDate.setText(date);

        ((TextView) mTvDate.findViewById(R.id.expense_item_date_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);
    }

    private void apiAnalyzeOCR() {

        HashMap<String, String> params = new HashMap<>();
        params.put("id", mImageId);
        params.put("managementFormId", Integer.toString(managementFormId));
        // TextUtils.equals accepts a null mime, which yields "false". Only a PDF sends "true".
        params.put("check", TextUtils.equals(mImageMime, "application/pdf") ? "true" : "false");

        showOrHideLoading(true);

        mUseCase.analyzeCacheImage(params);
    }

    /**
     * Removes the receipt preview fragment and keeps the form state.
     */
    public void onTouchBackButton(View view) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(imageViewFragment);
        transaction.commit();
    }

    public void onTouchDeleteReceiptButton(View view) {

        YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
        yesNoDialogFragment.init(
                getString(R.string.title_delete_receipt_detail),
                getString(R.string.message_delete_receipt_detail),
                (dialogInterface, i) -> {
                    // linkDataId is reset to -1 for service type 10, or for type 0 unless opened
                    // from "DATACONNECT". Other types keep their link.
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

                    // After deletion mImageId is empty, so a later OCR request would send an empty
                    // id.
                    mImageId = "" ;

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.remove(imageViewFragment);
                    transaction.commit();

                    bitmap = null;
                    entryDate = "";

                    // A fresh empty item replaces the old one rather than null, so later reads of
                    // mImageItem do not hit null.
                    mImageItem = new GetImageUploadDto.ImageItem();
                },
                (dialogInterface, i) -> {
                    // Intentionally blank
                });

        yesNoDialogFragment.show(getFragmentManager(), "yesnodialog");
    }

    /**
     * Resets the four amounts to 0 and clears every date, payee and amount warning and error
     * background. The money field is set to "0" with the required icon.
     */
    private void initWarning() {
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

        if(!TextUtils.isEmpty(mImageMime)) {
            // The item's name and id both take mImageId, and the request's imageId is cleared.
            item.name = mImageId;
            item.id = mImageId;
            mPostDto.imageId = "";
        }else{
            item.name = mImageId;
            item.id = mImageId;
            mPostDto.imageId = "";
        }

    }

    /**
     * true shows the loading view, false removes it from layout.
     */
    private void showOrHideLoading(boolean b){
        mLoading.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void updateAnalyzeResult() {

        String paymentDate = analyzeImageResponseDto.ocrResult.paymentDate;

        // "0000/00/00" is the no-date value from OCR. substring keeps the first 10 characters, so
        // "yyyy/MM/dd hh:mm" becomes "yyyy/MM/dd". A non-empty date shorter than 10 characters
        // throws StringIndexOutOfBoundsException.
        if(!TextUtils.isEmpty(paymentDate)  && !paymentDate.equals("0000/00/00")) {
            int firstLength = 10;
            paymentDate = paymentDate.substring(0, firstLength);
            mTvDate.setText(paymentDate);
        } else {
            // The fallback is today's date in the device's default time zone.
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

        // Only the first suggestion is used, and suggests must be non-null.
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
            // The confidence buckets are [0, .25), [.25, .5), [.5, 1) and [1, ∞). For example, 0.3
            // shows the 25% text and 0.99 still shows the 50% text. Only a rate of 1 or more
            // reaches the 100% text.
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
            // The category is set only when a suggestion exists. With none, the previous
            // categoryId stays in mPostDto.
            mPostDto.categoryId = analyzeImageResponseDto.suggests.get(0).id;

        } else {
            findViewById(R.id.expense_item_category_warning).setVisibility(View.GONE);
            findViewById(R.id.category_ocr_text).setVisibility(View.GONE);
        }
        updateOCRWarningsFromReceipt();
    }

    /**
     * Main-thread delivery is required because the handler touches views. The cached and direct
     * analyses share one handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnalyzeCacheImage(AnalyzeCacheImageEvent ev) {

        doAfterAnalyze(ev.mResponseDto);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnalyzeImage(AnalyzeImageEvent ev) {

        doAfterAnalyze(ev.mResponseDto);
    }

    private void updateOCRResult(AnalyzeImageResponseDto result) {

        this.analyzeImageResponseDto = result;

        // On tab 2 the response is kept but the form is not touched.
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

        // An "AnalyzeError" status counts as empty whatever the fields hold.
        if("AnalyzeError".equals(result.ocrResult.status)){
            return true;
        }

        // Empty means every field is at its blank value. A null subject or null date makes this
        // false, and gyousyuCode may arrive as null or as the literal string "null".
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
        if (result != null) {
            // INVISIBLE rather than GONE keeps the warning's space in the layout.
            if ("ocrNotAllowed".equals(result.status)) {
                findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_money_warning).setVisibility(View.INVISIBLE);
                setFieldErrorBGColor(R.id.view_expense_item_money, R.id.expense_item_value, false);
            } else if(result.ocrResult != null && result.ocrResult.status != null ) {
                Boolean isOCREmpty = isOCRAPIEmptyResult(result);
                if ((result.ocrResult.status.equals("success")) && !isOCREmpty ) {
                    int size = result.suggests.size();
                    String suggestName = size > 0 ? result.suggests.get(0).name  : "";
                    // The dialog copy of the date is taken before the marker is replaced, so the
                    // dialog shows a blank date while the stored result gets today's date.
                    // Swapping these two steps would show today's date as if OCR had read it.
                    String paymentDate = !("0000/00/00").equals(result.ocrResult.paymentDate) ? result.ocrResult.paymentDate : "";

                    if(("0000/00/00").equals(result.ocrResult.paymentDate))
                    {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                        String currentDate = simpleDateFormat.format(new Date());
                        result.ocrResult.paymentDate = currentDate;
                    }

                    // When checkOCRTagetInputed returns false, the user must confirm before OCR
                    // values overwrite the fields. Otherwise they are applied at once.
                    if (!checkOCRTagetInputed()) {
                        String message = "\n\n"+"利用日"+"\t\t\t：\t\t"+ paymentDate+
                                "\n"+"支払先"+"\t\t\t：\t\t"+result.ocrResult.subject + "\n"+"カテゴリ"+"\t：\t\t"+ suggestName +
                                "\n"+"金額"+"\t\t\t\t\t\t：\t\t"+ formatAmount(result.ocrResult.amount)+"\n10%"+"\t\t\t\t\t\t："+"\t\t"+formatAmount(result.ocrResult.tax10PaymentAmount)+"\n8%"+"    \t\t\t\t\t："+"\t\t"+formatAmount(result.ocrResult.taxRelief8PaymentAmount)+
                                "\n"+"非課税"+"\t\t\t："+"\t\t"+ formatAmount(result.ocrResult.nonTaxablePaymentAmount)+"\n"+"不課税"+"\t\t\t："+"\t\t"+formatAmount(result.ocrResult.unTaxablePaymentAmount)+"\n"+"旧8%"+"\t\t\t\t\t："+"\t\t"+formatAmount(result.ocrResult.tax8PaymentAmount);

                        // The dialog does not block. The loading view is hidden at the end of
                        // doAfterAnalyze before the user answers.
                        new AlertDialog.Builder(this)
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
                // This is reached when ocrResult or its status is missing. With a null top-level
                // status nothing is shown and only the loading view is hidden.
                if (result.status != null){
                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle(R.string.title_dialog_setting)
                            .setMessage(getString(R.string.err_msg_ocr_failure))
                            .setPositiveButton(getString(R.string.L0001), (dialog, which) -> {
                                // This repeats updateOCRResult inline. Tab 2 stores the result
                                // without filling the fields.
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

        // This runs on every path, including a null result, so the spinner never stays up after a
        // response.
        showOrHideLoading(false);
    }

    /**
     * Requests category suggestions for the given payee.
     */
    private void getCategorySuggests(String paymentSubject) {

        // `\h` also matches non-ASCII horizontal spaces such as U+3000, which String.trim would
        // keep. A payee of only full-width spaces therefore counts as empty.
        paymentSubject = paymentSubject.replaceFirst("^[\\h]+", "").replaceFirst("[\\h]+$", "");
        // No request is sent from tab 2 or when opened from ADD_RECEIPT.
        if (TextUtils.isEmpty(paymentSubject) || paymentSubject.equals("") || mTabNo == 2 || mFrom.equals("ADD_RECEIPT")) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("branchDesc", paymentSubject);
        params.put("managementFormId", Integer.toString(managementFormId));

        showOrHideLoading(true);

        mUseCase.getCategorySuggests(params);
    }

}
