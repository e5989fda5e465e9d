package jp.ixsalia.vis.expenses.views.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.ConditionDto;
import jp.ixsalia.vis.expenses.dtos.GetImageUploadDto;
import jp.ixsalia.vis.expenses.dtos.PostReceiptRequestDto;
import jp.ixsalia.vis.expenses.usecases.ExpenseUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.ExpenseDataUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.fragments.ReceiptImageViewFragment;

/**
 * Expense entry screen. It handles taps on the form rows and the submit button, launches the route
 * and image screens, and validates the form before the period check is requested.
 */
public class ExpenseAddActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private ConditionDto mConditionDto;
    private ExpenseUseCase mUseCase;
    private boolean openDetail;
    private ImageView receiptImageView;
    private Enums.ExpenseMode mMode;
    private int managementFormId;
    private String mProxyUserCode;
    private int applicationId;
    private int mApprovalUserId;
    private int mTabNo;
    private String mFrom;
    private boolean approvalflg;
    private String entryDate;
    private boolean appAddFlag;
    private Bundle bundle;
    /**
     * True from a submit tap until validation fails or the approval dialog is cancelled. While it
     * is set, onClick ignores every tap, not only taps on the submit button.
     */
    private boolean mSaveProcessing;
    View mButtonRequest;
    private AlertDialog alertDialogApproval;
    private View clickView;
    Bitmap bitmap;
    private ImageView mInvisibleImageView;
    TextView mTvDate;
    String mImageFileName;
    String mImageId;
    private Uri mPicCameraUri;
    GetImageUploadDto.ImageItem mImageItem;
    ReceiptImageViewFragment imageViewFragment;
    /**
     * Colon-separated via list, split into a string list before RouteActivity is started.
     */
    String mVialist;

    /* ****************************************************************************** *
     *  click events
     * ****************************************************************************** */

    // ルート申請画面に遷移する。
    public void onClickRouteHistoryListItem(String viaList) {
        // Uses the same request code 200 as the route row, so both launches return through one
        // result path. Unlike the route row, it does not copy the payment date into mConditionDto
        // first.
        Intent intent = new Intent(this, RouteActivity.class);
        intent.putExtra(RouteActivity.CONDITION, mConditionDto);
        ArrayList<String> viaStringList = new ArrayList<>();

        intent.putExtra(RouteActivity.FROM_ACTIVITY, mFrom);

        intent.putExtra(RouteActivity.PROXY_USER_CODE, mProxyUserCode);
        intent.putExtra(RouteActivity.APPROVAL_USER_ID, mApprovalUserId);
        // A null or empty list sends an empty ArrayList rather than no extra. For example, "A:B:C"
        // becomes [A, B, C].
        if(!TextUtils.isEmpty(viaList))
            viaStringList.addAll(Arrays.asList(viaList.split(":")));
        intent.putStringArrayListExtra("viaList", viaStringList);

        startActivityForResult(intent, 200);
    }

    // ルーティング
    @Override
    public void onClick(View v) {
        // Blocks all input while a submission is in flight, so fields cannot change between
        // validation and the period check.
        if (mSaveProcessing) {
            return;
        }
        // getResourceName throws Resources.NotFoundException for a view without a resource id, so
        // every routed view must have one.
        LogUtil.log().i(getResources().getResourceName(v.getId()));
        switch (v.getId()) {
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

                    // The loading indicator and the flag are set before any branch runs. Every
                    // path that ends without calling PeriodCheck must clear both.
                    showOrHideLoading(true);
                    mSaveProcessing = true;

                    AlertDialog.Builder alertDialog = null;
                    View view = null;
                    TextView tvPayee;
                    tvPayee = findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value);
                    if (null != tvPayee) {
                        // Hides the keyboard opened from the payee field so the loading state and
                        // any dialog are not covered.
                        InputMethodManager inputMethodManager =
                            (InputMethodManager) super.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(
                            tvPayee.getWindowToken(),
                            InputMethodManager.RESULT_UNCHANGED_SHOWN
                        );
                    }
                    // 連打防止のため一定時間ボタンを非活性にする
                    mButtonRequest.setEnabled(false);
                    // Re-enables the button after 2000 ms whatever the outcome. mSaveProcessing
                    // still blocks taps until it is cleared.
                    new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                mButtonRequest.setEnabled(true);
                            }
                        },
                        2000L
                    );

                // Branch order matters: appAddFlag wins over approvalflg, and both are checked
                // before mFrom. mFrom must be non-null to reach the third test.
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
                        // Below API 29 a fixed light theme is used. From 29 the DayNight theme
                        // follows the system dark mode setting.
                        alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
                    } else {
                        alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_DayNight));
                    }
                    view = getLayoutInflater().inflate(R.layout.approval_inapp_dialog, null);
                    view.findViewById(R.id.btnOK).setOnClickListener(v1 -> {
                        try {

                            // The dialog is dismissed before validation, so field warnings are
                            // visible on the form when validation fails.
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
                    view.findViewById(R.id.btnCancel).setOnClickListener(v1 -> {
                        // 「キャンセル」
                        alertDialogApproval.dismiss();
                        showOrHideLoading(false);
                        mSaveProcessing = false;
                    });

                    alertDialog.setView(view);

                    alertDialogApproval = alertDialog.create();
                    alertDialogApproval.show();
                }else if(mFrom.equals("ADD_RECEIPT")) {
                    // From the receipt screen, validation is skipped entirely. The entry date
                    // comes from the launch bundle, not from the entryDate field.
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
            case R.id.taxable_type_help_icon:
            case R.id.text_title:
            {
                String message = getString(R.string.L00088);
                // Tab 2 uses a different explanation text from the other tabs.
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
            case R.id.view_expense_item_category:
                ExpenseDataUtil.getExpenseData();

                // Remembers which row was tapped before the category request is sent.
                this.clickView = v;

                HashMap<String, String> map = new HashMap<>();
                // Both ids are sent as decimal strings, for example 12 becomes "12".
                map.put("managementFormId", Integer.toString(managementFormId));
                map.put("applicationId", Integer.toString(applicationId));

                mUseCase.getCategoryForApplication(map);
                break;
            case R.id.view_expense_item_date:
                showDatePicker(this, mTvDate);
                break;
            case R.id.view_expense_item_evidence:
                // In display mode, or when opened from the receipt or approval screens, the image
                // can only be viewed. Tapping with no image does nothing.
                if(
                    mMode.equals(Enums.ExpenseMode.expenseModeDisplay)
                    || mFrom.equals("ADD_RECEIPT") || mFrom.equals("ApprovalActivity")
                ) {
                        if (receiptImageView.getDrawable() == null) {
                            // Returns instead of breaking, so no further handling happens for this
                            // tap.
                            return;
                        }
                    // Mode 2 is written to the fragment. Mode 0 would leave its current mode
                    // unchanged.
                    gotoImageViewFragment(2);
                } else {
                    final String[] items = {
                        getString(R.string.L00029),
                        getString(R.string.L00030)
                    };

                    // With no image yet, offer camera or gallery. Each option asks for permission
                    // with its own request code (881 or 882), so the permission result can tell
                    // which one to resume.
                    if(receiptImageView.getDrawable() == null) {
                        new androidx.appcompat.app.AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
                            switch (which) {
                            case 0:
                                if (super.checkAndRequestPermissions(881)) {
                                    // The returned Uri is kept so the captured file can be found
                                    // when the camera result arrives with request code 10.
                                    mPicCameraUri = startCamera(10);
                                }
                                break;
                            case 1:
                                if (super.checkAndRequestPermissions(882)) {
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

                    Intent intent = new Intent(this, RouteActivity.class);
                    ArrayList<String> viaStringList = new ArrayList<> ();

                        // The payment date currently shown is copied into the condition before
                        // launch, so the route screen always sees the latest date.
                        String paymentDate = ((TextView) findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value)).getText().toString();
                        if(
                            null == this.mConditionDto
                        ) {
                            // Creates an empty condition when none was passed in. It is then
                            // reused by later taps.
                            this.mConditionDto = new ConditionDto();
                        }
                        this.mConditionDto.paymentDate = paymentDate;
                        intent.putExtra(RouteActivity.CONDITION, this.mConditionDto);
                        intent.putExtra(RouteActivity.FROM_ACTIVITY, mFrom);
                        intent.putExtra(RouteActivity.PROXY_USER_CODE, mProxyUserCode);
                        intent.putExtra(RouteActivity.APPROVAL_USER_ID, mApprovalUserId);

                        // Same colon split as onClickRouteHistoryListItem. An empty mVialist sends
                        // an empty list.
                        if(!TextUtils.isEmpty(mVialist))
                            viaStringList.addAll(Arrays.asList(mVialist.split(":")));
                        intent.putStringArrayListExtra("viaList", viaStringList);
                        startActivityForResult(intent, 200);
                }

                break;
        }
    }

    // 領収書の読み取りを依頼する
    public void callAadReceiptApi() {
        // The receipt request takes its amounts and subject from the current form through
        // getPostExpenseRequestDto. The image is referenced by mImageId and mImageFileName.
        PostReceiptRequestDto requestDto = new PostReceiptRequestDto();
        requestDto.serviceType = 10;
        requestDto.imageFile = new PostReceiptRequestDto.DropzoneFileModel();
        requestDto.imageFile.id = mImageId;
        requestDto.imageFile.name = mImageFileName;
        // imageId and imageMime are sent as empty strings. The image is identified through
        // imageFile and image instead.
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
     * Opens the receipt viewer. The bitmap is taken from this.bitmap first, then the hidden image
     * view, then the visible receipt image.
     */
    private void gotoImageViewFragment(int mode) {
        if(this.bitmap != null)
            this.imageViewFragment.receiptBitmap = this.bitmap;
        else {
            // The hidden view must hold a BitmapDrawable when this.bitmap is null. Otherwise the
            // cast or getBitmap fails.
            Bitmap bitmap = ((BitmapDrawable)mInvisibleImageView.getDrawable()).getBitmap();
            if (bitmap != null)
                this.imageViewFragment.receiptBitmap = bitmap;
            else
                this.imageViewFragment.receiptBitmap = ((BitmapDrawable)receiptImageView.getDrawable()).getBitmap();
        }
        // Mode 0 keeps whatever mode the fragment already has.
        if(mode != 0)
            this.imageViewFragment.mode = mode;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment instance is added, not replaced. Adding it again while it is still attached
        // throws IllegalStateException.
        fragmentTransaction.add(R.id.fl_imageView, imageViewFragment);
        fragmentTransaction.commit();
    }

    // 「申請」Buttonのバリデーション
    private boolean validation() {
        String paymentDate = ((TextView) findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value)).getText().toString();
        String amount = ((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).getText().toString();
        String title = ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).getText().toString();
        String tax10PaymentAmount = ((TextView) findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value)).getText().toString();
        String taxRelief8PaymentAmount = ((TextView) findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value)).getText().toString();
        String nonTaxablePaymentAmount = ((TextView) findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value)).getText().toString();
        String unTaxablePaymentAmount = ((TextView) findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value)).getText().toString();
        String tax8PaymentAmount = ((TextView) findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value)).getText().toString();
        // Warnings and red frames are only ever set here, never cleared. Clearing them must happen
        // elsewhere.
        boolean checkFlag = true;

        // 日付の未選択チェック
        if (TextUtils.isEmpty(paymentDate)) {
            // Hides the general date warning so only the validation message shows.
            findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_warning).setVisibility(View.GONE);
            findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_validation_warning).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_validation_warning)).setText(getResources().getString(R.string.toast_date_empty));
            setFieldErrorBGColor(R.id.view_expense_item_date, R.id.expense_item_date_value, true);
            ((TextView) findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            checkFlag = false;
        }
        // 金額の未入力チェック
        if (TextUtils.isEmpty(amount) || amount.equals("0")) {
            findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_money_warning).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_money_warning)).setText(getResources().getString(R.string.toast_amount_empty));
            setFieldErrorBGColor(R.id.view_expense_item_money, R.id.expense_item_value, true);
            ((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            checkFlag = false;
        }
        // 内訳の未入力チェック
        if (TextUtils.isEmpty(title)) {
            // Tab 2 uses a different empty-subject message from the other tabs.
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
            ToastUtil.showToast(this, getResources().getString(R.string.expense_add_amount_match_check));
            checkFlag = false;
        }

        // キャッシュレス取引のリベート額チェック
        if (!cachlessRebateOverCheck()) {
            checkFlag = false;
        }
        return (checkFlag);
    }

    /*************************************************************
    /* 未入力チェック時に背景色を変更するメソッド
    /*************************************************************/
    private void setFieldErrorBGColor(int fieldId, int valueId, boolean flag){
        if(flag){
            findViewById(fieldId).findViewById(valueId).setBackground(getDrawable(R.drawable.comment_frame_error));
        } else {
            findViewById(fieldId).findViewById(valueId).setBackground(getDrawable(R.drawable.comment_frame));
        }
    }

    /**
     * Treats a null view and whitespace-only text as empty. TextUtils.isEmpty, used in validation,
     * treats " " as filled.
     */
    private boolean isEmpty(TextView textView) {
        if(null == textView) return(true);

        String str = textView.getText().toString();
        if("".equals(str.trim()) ) return(true);

        return(false);
    }


}
