package jp.ixsalia.vis.expenses.views.activities;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jp.ixsalia.vis.expenses.ImageLoader;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.AnalyzeImageResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetImageUploadDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseRequestDto;
import jp.ixsalia.vis.expenses.usecases.ExpenseUseCase;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;
import jp.ixsalia.vis.expenses.utils.PathUtil;
import jp.ixsalia.vis.expenses.utils.PictureUtil;
import jp.ixsalia.vis.expenses.views.customviews.TabBarExpenseAdd;

public class ExpenseAddActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener{

    GetImageUploadDto.ImageItem mImageItem;
    String mFilePath;
    String mImageMime;
    private ImageView receiptImageView;
    Bitmap bitmap;
    private RecyclerView routeHistoryRecyclerView;
    private PopupWindow routeHistoryPopUpWindow;
    View mButtonRequest;
    TabBarExpenseAdd mTabBar;
    private Enums.ExpenseMode mMode;
    private int mId;
    private ExpenseUseCase mUseCase;
    private GetExpenseResponseDto mGetDto;
    private PostExpenseRequestDto mPostDto;
    TextView mTvDate;
    private String mFrom;
    private int serviceType;
    private View taxableTypeView;
    private RadioGroup taxableTypeRadioGroup;
    private Uri mPicUri;
    private Uri mPicCameraUri;
    private ImageView mInvisibleImageView;
    private AnalyzeImageResponseDto analyzeImageResponseDto;
    private long linkDataId;
    private GetHomeListResponseDto.HomeListItem mExpense;
    private Bundle bundle;
    private String mExpenseType;
    private boolean approvalflg;
    private boolean linkData;
    private double fare;

    /**
     * Fills the form from mExpense and, when present, mGetDto and the bundle or intent extras.
     * Later blocks overwrite fields set by earlier ones, so the order of the blocks decides which
     * source wins. mFrom and mMode must be non-null. When mExpense is null, only the evidence
     * button is shown and nothing else is filled.
     */
    private void initValue() {
        // 初期値を取得
        showOrHideLoading(false);
        findViewById(R.id.expense_item_btn_evidence).setVisibility(View.VISIBLE);
        GetHomeListResponseDto.HomeListItem expense = mExpense;
        if (expense == null) return;

        String paymentDate = expense.paymentDate;
        if (!TextUtils.isEmpty(paymentDate)) {
            // Keeps only the first ten characters, the same yyyy/MM/dd width that setOcrResult
            // writes. A shorter non-empty string throws StringIndexOutOfBoundsException.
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
        // These checks run only after every amount above is written, so they see the loaded
        // values.
        checkEditTextField((EditText) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value), R.id.view_expense_item_money);
        checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value),R.id.view_expense_item_money_tax10);
        checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_taxRelief8);
        checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_nonTaxable);
        checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_unTaxable);
        checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_tax8);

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

        // For transport, this overrides the payee set from subject and the route set from viaList.
        // It must stay after those lines.
        if ("transport".equals(mExpenseType) && mGetDto != null) {
            ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).setText(mGetDto.expenseDetail.place);
            ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).setText(mGetDto.expenseDetail.displayRoute);
            ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(IconUtil.getDefaultCategoryIconType(mExpense.iconType), 0, R.drawable.icon_check, 0);
            ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).setText(mGetDto.expenseDetail.place);
        }
        // Set only in the ReceiptDetailActivity add flow. When it is true, OCR below is skipped.
        boolean hasInputData = false;
        // bundle must be non-null on this path.
        if (mFrom.equals("ReceiptDetailActivity") && mMode == Enums.ExpenseMode.expenseModeAdd) {
            String date = bundle.getString("paymentDate");
            ((TextView) findViewById(R.id.view_expense_item_category)
                    .findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.icon_required, 0);
            String subject = bundle.getString("subject");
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

            // Runs after all amounts are written so the detail text uses them.
            SetDetailText();

            // Any non-empty date or subject, or any non-zero amount, counts as input. For example,
            // only amount = 500 is enough to skip OCR.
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
        if (mPostDto != null) {
            if (!TextUtils.isEmpty(mPostDto.imageId)) {
                // OCRを実行
                if (mId == 0 && !mFrom.equals("ADD_RECEIPT")) {
                    if (!hasInputData) {
                        analyzeImageResponseDto = null;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", mPostDto.imageId);
                        params.put("mime", mImageMime);
                        // "check" is "true" only for PDFs. TextUtils.equals tolerates a null
                        // mImageMime here.
                        params.put("check", TextUtils.equals(mImageMime, "application/pdf") ? "true" : "false");
                        showOrHideLoading(true);
                        mUseCase.analyzeImage(params);

                    }
                }
                // 証憑画像を表示
                String url = "https://api.example//api/common/voucherbox/image/" + mPostDto.imageId;
                // Unlike the TextUtils.equals call above, this dereferences mImageMime, so it must
                // be non-null whenever imageId is set.
                if (mImageMime.equals("application/pdf")) {
                    // The PDF is converted twice: once with false for the bitmap, and once with
                    // true for the URI shown in both image views.
                    bitmap = PictureUtil.getBitmap(ExpenseAddActivity.this, PathUtil.getConvertPdfUri(this, Uri.parse(url), false), false);
                    Uri uri = PathUtil.getConvertPdfUri(ExpenseAddActivity.this, Uri.parse(url), true);
                    ImageLoader.getInstance().loadLocalImage(uri.toString(), receiptImageView);
                    ImageLoader.getInstance().loadLocalImage(uri.toString(), mInvisibleImageView);
                } else {
                    // The visible and the invisible view always get the same image.
                    ImageLoader.getInstance().loadImageAuthen(url, receiptImageView);
                    ImageLoader.getInstance().loadImageAuthen(url, mInvisibleImageView);
                }
                ((TextView) findViewById(R.id.pic_explain)).setText(R.string.L10089);
                ((TextView) findViewById(R.id.pic_explain)).setTextColor(getColor(R.color.colorGrayButton));
                // INVISIBLE rather than GONE, so the button keeps its layout space.
                findViewById(R.id.expense_item_btn_evidence).setVisibility(View.INVISIBLE);
            }
        }

        // 用途区分
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.view_expense_item_usetype).findViewById(R.id.expense_item_radio_group);
        // Only 0 selects radioButton2; every other value selects radioButton1. The switch above is
        // on only for exactly 1.
        if (mExpense.useType == 0) {
            radioGroup.check(R.id.radioButton2);
        } else {
            radioGroup.check(R.id.radioButton1);
        }

        if (approvalflg || mMode == Enums.ExpenseMode.expenseModeDisplay) {
            // Looked up inside radioGroup because taxableTypeRadioGroup also uses radioButton1 and
            // radioButton2.
            radioGroup.findViewById(R.id.radioButton1).setEnabled(false);
            radioGroup.findViewById(R.id.radioButton2).setEnabled(false);
        }

        // DataConnectの場合
        if (mFrom.equals("DATACONNECT") && serviceType != 0 && linkDataId != 0) {
            autoTransfer();
            getCategorySuggests(mExpense.subject);
            SetDetailText();
            mTabBar.setVisibility(View.GONE);
        }

        //領収書から入力の場合
        if (mFrom.equals("ADD_RECEIPT")) {
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.menu_item_receipt));
            mTabBar.setVisibility(View.GONE);
            findViewById(R.id.view_expense_item_category).setVisibility(View.GONE);
            findViewById(R.id.view_expense_item_memo).setVisibility(View.GONE);
            findViewById(R.id.etc).setVisibility(View.GONE);
            findViewById(R.id.text_title).setVisibility(View.GONE);
            findViewById(R.id.expense_item_radio_group).setVisibility(View.GONE);
            setOcrResult();
            String fileName = PathUtil.getPath(this, mPicUri);
            // Only PDFs replace mPicUri and mFilePath with the converted file. For other types,
            // mFilePath must already hold a loadable path, because Glide loads it below.
            if (mImageMime.equals("application/pdf")) {
                mPicUri= PathUtil.getConvertPdfUri(ExpenseAddActivity.this, mPicUri, false);
                mFilePath = PathUtil.getPath(this, mPicUri);
            }
            bitmap = PictureUtil.getBitmap(this, mPicUri, false);
            Glide.with(this).load(mFilePath)
                    .into(receiptImageView);
            // The camera file is removed only after the bitmap has been read. The field is cleared
            // so the file is not deleted a second time.
            if (mPicCameraUri != null) {
                PictureUtil.deleteFile(this, mPicCameraUri);
                mPicCameraUri = null;
            }
            taxableTypeView.setVisibility(View.GONE);
        }

        // Skipped for linked data and in display mode.
        if (!linkData) {
            if (!mMode.equals(Enums.ExpenseMode.expenseModeDisplay)) {
                CoverForDataConnect();
            }
        }

        // 課税区分
        if (mExpense.taxableType == 0) {
            // This mapping is the reverse of the use-type group: 0 selects radioButton1 here,
            // while useType 0 selects radioButton2.
            taxableTypeRadioGroup.check(R.id.radioButton1);
        } else {
            taxableTypeRadioGroup.check(R.id.radioButton2);
        }

        if (mGetDto != null) {
            // fare keeps its previous value when there is no mGetDto.
            fare = mGetDto.expenseDetail.fare;
        }

        // Runs last, after the taxable type radio button has been checked.
        setEnabledTaxableType();
    }

    /**
     * Fills the ADD_RECEIPT form from intent extras. Missing amounts show as the format of 0.
     */
    private void setOcrResult() {
        String subject = getIntent().getStringExtra("subject");
        Double amount = getIntent().getDoubleExtra("amount", 0);
        Double tax10PaymentAmount = getIntent().getDoubleExtra("tax10PaymentAmount", 0);
        Double taxRelief8PaymentAmount = getIntent().getDoubleExtra("taxRelief8PaymentAmount", 0);
        Double nonTaxablePaymentAmount = getIntent().getDoubleExtra("nonTaxablePaymentAmount", 0);
        Double tax8PaymentAmount = getIntent().getDoubleExtra("tax8PaymentAmount", 0);

        String date = getIntent().getStringExtra("paymentDate");
        // An empty date or "0000/00/00" is treated as unknown. Today's date is shown with the
        // warning, and the check icon is withheld.
        if (TextUtils.isEmpty(date) || date.equals("0000/00/00")) {
            Date nowDate = new Date();
            SimpleDateFormat bf = new SimpleDateFormat("yyyy/MM/dd");
            mTvDate.setText(bf.format(nowDate));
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
        // Runs after all amounts are written so the detail text uses them.
        SetDetailText();
    }

    /**
     * Drops the last character of the yen-formatted string, then passes the rest to
     * deleteDecimalPoint. The formatted string must not be empty, or substring throws.
     */
    private String formatAmount(double amount) {
        String money = CmnUtil.getMoneyFormatYen(amount);
        money = money.substring(0, money.length() - 1);
        return CmnUtil.deleteDecimalPoint(money);
    }

    private void initToolBar() {
        // 申請ボタン
        mButtonRequest = findViewById(R.id.rightTextButton);
        // setMode hides this button again in display mode. It dereferences mButtonRequest, so this
        // method must run before setMode.
        mButtonRequest.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//toolbar上に戻るボタン
        getSupportActionBar().setHomeButtonEnabled(true);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.expense_add_toolbar_title));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
    }

    /**
     * Click listeners are attached in every mode. Display mode then turns rows off instead of
     * leaving them unattached.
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

            // Every row in both containers becomes non-clickable, and its expense_item_value
            // child, if any, is disabled. Rows without that child are only made non-clickable.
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
            // An activity-wide lookup returns the first view with this id, and the taxable type
            // group shares these ids.
            findViewById(R.id.radioButton1).setEnabled(false);
            findViewById(R.id.radioButton2).setEnabled(false);
            // 領収書の説明文を表示
            ((TextView) findViewById(R.id.pic_explain)).setText(R.string.L10089);
            ((TextView) findViewById(R.id.pic_explain)).setTextColor(getColor(R.color.colorGrayButton));
            findViewById(R.id.expense_item_btn_evidence).setVisibility(View.INVISIBLE);

            // 申請ボタンを非表示
            mButtonRequest.setVisibility(View.GONE);
            // Set after the loops for the same reason as the evidence row.
            findViewById(R.id.expense_add_item_details).setClickable(true);

        } else if(mode.equals(Enums.ExpenseMode.expenseModeEdit)) {
            // 経路履歴を取得
            if ("transport".equals(mExpenseType)) {
                // Route history is fetched only for transport expenses being edited.
                getRouteHistory();
            }

            // The popup is created only in edit and add mode. In display mode
            // routeHistoryPopUpWindow stays null.
            routeHistoryPopUpWindow = new PopupWindow(routeHistoryRecyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // initValue also hides the tab bar for DATACONNECT and ADD_RECEIPT. Whichever call
            // runs last decides its visibility.
            mTabBar.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.expense_add_toolbar_title));
            ((TextView) mButtonRequest).setText(R.string.L0003);

        } else if(mode.equals(Enums.ExpenseMode.expenseModeAdd)){
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.expense_add_toolbar_title));
            // Shown only when adding. Edit and display mode hide it.
            mTabBar.setVisibility(View.VISIBLE);

            // 代理ユーザーかをチェック
            showProxyUser();

            routeHistoryPopUpWindow = new PopupWindow(routeHistoryRecyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
    }

}
