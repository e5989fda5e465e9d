/*
 * Shows one stored receipt's details and image, and lets the user delete it, start a new expense
 * from it, or open the expense already linked to it. onCreate sends users without an access token
 * to the tutorial. Otherwise it binds the views and copies the receipt's values from the launching
 * Intent's extras into fields. It then fills the text views, loads the thumbnail and applies the
 * mode from the extras. Those fields are reused later: the create button repacks them for the
 * expense-add screen, the check button passes expenseId and expenseType, and delete sends mId. A
 * successful deletion event and a successful expense-add result both close this screen with
 * RESULT_OK.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;

import jp.ixsalia.vis.expenses.ImageLoader;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetDataConnectListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetImageUploadDto;
import jp.ixsalia.vis.expenses.dtos.PostDataMultiRequest;
import jp.ixsalia.vis.expenses.events.ChangeExpenseEvent;
import jp.ixsalia.vis.expenses.usecases.ReceiptUseCase;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.PathUtil;
import jp.ixsalia.vis.expenses.utils.PictureUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.fragments.ReceiptImageViewFragment;
import jp.ixsalia.vis.expenses.views.fragments.YesNoDialogFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReceiptDetailActivity extends BaseActivity {
    /**
     * Its deleteReceipt result is not read here; this screen only reacts to the ChangeExpenseEvent
     * handled in getDeletedExpense.
     */
    private ReceiptUseCase receiptUseCase = new ReceiptUseCase();
    private TextView dateTitleView;
    private TextView dateDetailView;
    private TextView payeeDetailView;
    private TextView payeeTitleView;
    private TextView moneyDetailView;
    private TextView moneyTitleView;
    private TextView originalSaveDetailView;
    private TextView originalSaveTitleView;
    private TextView saveDateDetailView;
    private TextView saveDateTitleView;
    private TextView createButton;
    private TextView cheackButton;
    /**
     * One instance is kept for the activity's life, so the viewer that onTouchReceiptImageView
     * adds can later be removed by onKeyDown and onTouchBackButton through the same reference.
     */
    private ReceiptImageViewFragment receiptImageViewFragment = new ReceiptImageViewFragment();
    private ImageView thumbnailImageView;
    /**
     * For PDFs onCreate renders this up front; for other types it stays null until the first tap
     * on the thumbnail copies the bitmap out of the ImageView.
     */
    private Bitmap receiptBitmap = null;
    private ImageView btnDelete;
    /**
     * moneyDetail, dateDetail and payeeDetail hold the text actually shown, which is the
     * placeholder 入力なし when the extra was empty or zero.
     */
    private String moneyDetail;
    private String dateDetail;
    private String payeeDetail;
    private String saveDateDetail;
    private String originalSaveDetail;
    private String subject;
    /**
     * The raw extras are kept here unchanged so onTouchExpensesCreateButton can forward them; the
     * Detail strings above are only for display.
     */
    private String paymentDate;
    private Double amount;
    private Double tax10PaymentAmountDetail;
    private Double taxRelief8PaymentAmountDetail;
    private Double nonTaxablePaymentAmountDetail;
    private Double unTaxablePaymentAmount;
    private Double tax8PaymentAmountDetail;
    private Double cashlessRebate;
    /**
     * mId is this receipt's id, sent as linkDataId for a new expense and as the delete target;
     * expenseId is the linked expense that the check button opens.
     */
    private long mId;
    private long expenseId;
    private String expenseType = "normal";

    private String imageId;
    private GetImageUploadDto.ImageItem imageItem;
    private String imageMime;

    /**
     * Overwritten from the extras whenever a bundle is present; Bundle.getInt yields 0 for a
     * missing "mode", and modeView has no case for 0.
     */
    private int mode = 1;

    @Override
    int getLayoutResId() {
        return R.layout.activity_receipt_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules the close, so onCreate returns at once after the tutorial is
        // started.
        if(AuthInfoUtil.getAccessToken().isEmpty()) {
            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Without extras nothing is read, no text is set and modeView is skipped, so the layout's
        // defaults stay on screen.
        Bundle bundle = getIntent().getExtras();
        // Must run before the extras are applied, because the setText calls below use the views it
        // binds.
        initView();
        if (bundle != null) {
            mId = bundle.getLong("receiptId");
            mode = bundle.getInt("mode");
            imageId = bundle.getString("imageId");
            expenseId = bundle.getLong("expenseId");
            imageMime = bundle.getString("imageMime");
            imageItem = (GetImageUploadDto.ImageItem) bundle.getSerializable("imageItem");

            paymentDate = bundle.getString("paymentDate");
            // An absent or empty paymentDate shows the placeholder, while the raw value stays in
            // paymentDate for forwarding.
            dateDetail = TextUtils.isEmpty(paymentDate) ? "入力なし" : paymentDate;
            dateDetailView.setText(dateDetail);

            subject = bundle.getString("subject");
            payeeDetail = TextUtils.isEmpty(subject) ? "入力なし" : subject;
            payeeDetailView.setText(payeeDetail);

            // Bundle.getDouble returns 0.0 for a missing key, so an absent amount and an amount of
            // exactly 0 both show the placeholder.
            amount = bundle.getDouble("amount");
            moneyDetail = amount == 0 ? "入力なし" : formatAmount(amount);
            moneyDetailView.setText(moneyDetail);

            originalSaveDetail = bundle.getString("originalSave");
            originalSaveDetailView.setText(originalSaveDetail);
            // A value of 必要 is drawn in opaque red (ARGB 0xFFFF0000) to make it stand out; any
            // other value keeps the layout's colour.
            if (originalSaveDetail.equals("必要")) originalSaveDetailView.setTextColor(0xFFFF0000);

            saveDateDetail = bundle.getString("entryDateTime");
            saveDateDetailView.setText(saveDateDetail);
            // These six amounts are never displayed on this screen; they are only carried over to
            // the expense-add screen.
            tax10PaymentAmountDetail = bundle.getDouble("tax10PaymentAmount");
            taxRelief8PaymentAmountDetail = bundle.getDouble("taxRelief8PaymentAmount");
            nonTaxablePaymentAmountDetail = bundle.getDouble("nonTaxablePaymentAmount");
            unTaxablePaymentAmount = bundle.getDouble("unTaxablePaymentAmount");
            tax8PaymentAmountDetail = bundle.getDouble("tax8PaymentAmount");
            cashlessRebate = bundle.getDouble("cashlessRebate");
            expenseType = bundle.getString("expenseType");
            // imageId is appended to form the image address used by both branches below.
            String urlPath = "https://expense.example//api/common/voucherbox/image/" + imageId;
            // PDFs go through PathUtil twice, with the last argument false and then true. The
            // first result is decoded into receiptBitmap for the full-size viewer; the second is
            // loaded as a local image into the thumbnail.
            if (imageMime.equals("application/pdf")) {
                Uri uriImage = PathUtil.getConvertPdfUri(this, Uri.parse(urlPath), false);
                Uri uriLocal = PathUtil.getConvertPdfUri(this, Uri.parse(urlPath), true);
                receiptBitmap = PictureUtil.getBitmap(this, uriImage, false);
                ImageLoader.getInstance().loadLocalImage(uriLocal.toString(), thumbnailImageView);
            } else {
                // Other MIME types are loaded straight from the address into the thumbnail, and
                // receiptBitmap stays null until the thumbnail is tapped.
                ImageLoader.getInstance().loadImageAuthen(urlPath, thumbnailImageView);
            }
            // Runs only after the extras have set mode; in mode 1 it also wires the delete icon.
            modeView();
        }

        initToolBar();
    }

    private void initView() {
        dateTitleView = findViewById(R.id.receipt_detail_date_title);
        dateDetailView = findViewById(R.id.receipt_detail_date_textview);
        payeeTitleView = findViewById(R.id.receipt_detail_payee_title);
        payeeDetailView = findViewById(R.id.receipt_detail_payee_textview);
        moneyTitleView = findViewById(R.id.receipt_detail_money_title);
        moneyDetailView = findViewById(R.id.receipt_detail_money_textview);
        originalSaveTitleView = findViewById(R.id.receipt_detail_originalsave_title);
        originalSaveDetailView = findViewById(R.id.receipt_detail_originalsave_edittext);
        saveDateTitleView = findViewById(R.id.receipt_detail_savedate_title);
        saveDateDetailView = findViewById(R.id.receipt_detail_savedate_textview);
        createButton = findViewById(R.id.receipt_detail_expenses_createbutton);
        cheackButton = findViewById(R.id.receipt_detail_expenses_cheackbutton);
        thumbnailImageView = findViewById(R.id.receipt_detail_receiptimage);
        btnDelete = findViewById(R.id.btn_delete);
    }


    /**
     * Shows the delete icon and attaches a confirmation dialog to it; only mode 1 calls this, so
     * in mode 2 the icon keeps its layout visibility.
     */
    private void setTabBarTextButton() {
        btnDelete.setVisibility(View.VISIBLE);
        btnDelete.setOnClickListener(v -> {
            YesNoDialogFragment fragment = new YesNoDialogFragment();
            fragment.init(
                    getString(R.string.title_delete_receipt_detail),
                    getString(R.string.message_delete_receipt_detail),
                    (dialog, which) -> {
                        // OK処理
                        PostDataMultiRequest request = new PostDataMultiRequest();
                        // The request carries a single target, this receipt's mId; closing the
                        // screen is left to getDeletedExpense once the event arrives.
                        request.targets.add(mId);
                        receiptUseCase.deleteReceipt(request);
                    },
                    (dialog, which) -> {
                        // Cancel処理
                    });
            fragment.show(getFragmentManager(), "yesnodialog");
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initToolBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        TextView titleTextView = findViewById(R.id.title);
        titleTextView.setText(getResources().getString(R.string.L10023));

        // The layout's toolbar becomes the action bar with the back arrow as its navigation icon;
        // tapping it reaches onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow closes the screen without setting a result.
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Seeds the new expense with a DataConnectItem whose useType is 1. The bundle forwards the
     * receipt's raw values from onCreate, with mId as linkDataId.
     */
    public void onTouchExpensesCreateButton(View view) throws ParseException {
        GetHomeListResponseDto.HomeListItem item = new GetDataConnectListResponseDto.DataConnectItem();
        item.useType = 1;
        Bundle bundle = new Bundle();
        bundle.putString("imageId", imageId);
        bundle.putLong("linkDataId", mId);
        bundle.putString("imageMime", imageMime);
        bundle.putSerializable("imageItem", imageItem);
        bundle.putString("subject", subject);
        bundle.putString("paymentDate", paymentDate );
        bundle.putDouble("amount", amount);
        bundle.putDouble("tax10PaymentAmount", tax10PaymentAmountDetail);
        bundle.putDouble("taxRelief8PaymentAmount", taxRelief8PaymentAmountDetail);
        bundle.putDouble("nonTaxablePaymentAmount", nonTaxablePaymentAmountDetail);
        bundle.putDouble("unTaxablePaymentAmount", unTaxablePaymentAmount);
        bundle.putDouble("tax8PaymentAmount", tax8PaymentAmountDetail);
        bundle.putDouble("cashlessRebate", cashlessRebate);
        // Opens add mode with id 0 and type "normal", passing this class's simple name as the
        // caller.
        gotoExpenseAdd(Enums.ExpenseMode.expenseModeAdd, 0, "normal", bundle, getClass().getSimpleName(), item);
    }

    /**
     * Opens the linked expense in display mode with no bundle or item; expenseId is narrowed from
     * long to int for the call.
     */
    public void onTouchExpensesCheackButton(View view) {
        gotoExpenseAdd(Enums.ExpenseMode.expenseModeDisplay, (int) expenseId, expenseType, null, getClass().getSimpleName(), null);
    }

    /**
     * Adds the full-size viewer to the receipt_detail_receiptimageview container. It uses the PDF
     * bitmap prepared in onCreate when present; otherwise it takes the bitmap the thumbnail
     * currently shows and caches it for later taps.
     */
    public void onTouchReceiptImageView(View view) {

        // 一応 nullチェックは行う

        if (receiptBitmap == null) {
            // 取得
            BitmapDrawable drawable = (BitmapDrawable) thumbnailImageView.getDrawable();
            // If the thumbnail has no drawable yet, the tap is ignored and no viewer is added.
            if (drawable == null) return;
            receiptBitmap = drawable.getBitmap();
        }

        // 再度 nullチェックを行う
        if (receiptBitmap != null) {
            receiptImageViewFragment.receiptBitmap = receiptBitmap;
            // The viewer receives the same mode as this screen.
            receiptImageViewFragment.mode = mode;

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.receipt_detail_receiptimageview, receiptImageViewFragment);
            transaction.commit();
        }
    }

    /**
     * With the viewer in its container, Back removes it and leaves this screen open. Without it,
     * Back closes the screen without a result. Other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                FragmentManager manager = getFragmentManager();
                Fragment fragment = manager.findFragmentById(R.id.receipt_detail_receiptimageview);
                if (fragment != null) {
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.remove(receiptImageViewFragment);
                    transaction.commit();
                    return false;
                }
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Closes the full-size viewer by removing the shared fragment instance.
     */
    public void onTouchBackButton(View view) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(receiptImageViewFragment);
        transaction.commit();
    }

    /**
     * Shows the same confirmation and sends the same single-target delete request as the icon
     * wired in setTabBarTextButton.
     */
    public void onTouchDeleteReceiptButton(View view) {
        YesNoDialogFragment fragment = new YesNoDialogFragment();
        fragment.init(
                getString(R.string.title_delete_receipt_detail),
                getString(R.string.message_delete_receipt_detail),
                (dialog, which) -> {
                    // OK処理
                    PostDataMultiRequest request = new PostDataMultiRequest();
                    request.targets.add(mId);
                    receiptUseCase.deleteReceipt(request);
                },
                (dialog, which) -> {
                    // Cancel処理
                });
        fragment.show(getFragmentManager(), "yesnodialog");
    }

    /**
     * Both modes show every detail row. Mode 1 shows the create button and wires the delete icon
     * while hiding the check button; mode 2 shows the check button and hides create. Any other
     * value changes nothing.
     */
    public void modeView() {
        switch (mode) {
            case 1:
                // 新規作成(入力可)
                dateTitleView.setVisibility(View.VISIBLE);
                dateDetailView.setVisibility(View.VISIBLE);
                payeeTitleView.setVisibility(View.VISIBLE);
                payeeDetailView.setVisibility(View.VISIBLE);
                moneyTitleView.setVisibility(View.VISIBLE);
                moneyDetailView.setVisibility(View.VISIBLE);
                originalSaveTitleView.setVisibility(View.VISIBLE);
                originalSaveDetailView.setVisibility(View.VISIBLE);
                saveDateTitleView.setVisibility(View.VISIBLE);
                saveDateDetailView.setVisibility(View.VISIBLE);
                createButton.setVisibility(View.VISIBLE);
                cheackButton.setVisibility(View.GONE);
                setTabBarTextButton();
                break;
            case 2:
                // チェック画面(入力不可)
                dateTitleView.setVisibility(View.VISIBLE);
                dateDetailView.setVisibility(View.VISIBLE);
                payeeTitleView.setVisibility(View.VISIBLE);
                payeeDetailView.setVisibility(View.VISIBLE);
                moneyTitleView.setVisibility(View.VISIBLE);
                moneyDetailView.setVisibility(View.VISIBLE);
                originalSaveTitleView.setVisibility(View.VISIBLE);
                originalSaveDetailView.setVisibility(View.VISIBLE);
                saveDateTitleView.setVisibility(View.VISIBLE);
                saveDateDetailView.setVisibility(View.VISIBLE);
                createButton.setVisibility(View.GONE);
                cheackButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results leave this screen open.
        if (resultCode != RESULT_OK) {
            // 結果がOKでない場合は何もしない
            return;
        }

        switch (requestCode) {
            case REQ_CODE_EXPENSE_ADD:
                // After an expense was added, the child's expenseLength (0 if absent) is passed up
                // with RESULT_OK and this screen closes, so the caller skips this detail view.
                Intent intent = new Intent();
                intent.putExtra("expenseLength", data.getIntExtra("expenseLength", 0));
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeletedExpense(ChangeExpenseEvent event) {
        // Only a "success" status shows the toast, returns isDelete true with RESULT_OK and
        // closes; any other status leaves the screen open with no message.
        if (event.responseDto.status.equals("success")) {
            Intent intent = new Intent();

            intent.putExtra("isDelete", true);
            ToastUtil.showToast(this, getResources().getString(R.string.delete_completed));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Takes the text from CmnUtil.getMoneyFormatYen, drops its last character, then passes the
     * rest through CmnUtil.deleteDecimalPoint. The substring call needs the first result to have
     * at least one character.
     */
    private String formatAmount(double amount){
        String moneyFormat = CmnUtil.getMoneyFormatYen(amount);
        moneyFormat = moneyFormat.substring(0, moneyFormat.length() - 1);
        moneyFormat = CmnUtil.deleteDecimalPoint(moneyFormat);
        return moneyFormat;
    }
}
