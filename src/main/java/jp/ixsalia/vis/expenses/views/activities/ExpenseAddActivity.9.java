package jp.ixsalia.vis.expenses.views.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetExpenseResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetImageUploadDto;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.events.AddImageEvent;
import jp.ixsalia.vis.expenses.events.AddReceiptEvent;
import jp.ixsalia.vis.expenses.usecases.ExpenseUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.PictureUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Add-expense screen: receipt and image results, category and route lookups,
 * the expense detail open/close toggle, the date picker, and the amount input formatting.
 */
public class ExpenseAddActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private String mExpenseType;
    private String mFrom;
    String mImageId;
    GetImageUploadDto.ImageItem mImageItem;
    private Uri mPicCameraUri;
    private GetExpenseResponseDto.ProxyUser mProxyUser;
    private int serviceType;
    private int mTabNo;
    private String[] itemIdNormal;
    private String[] itemIdTransport;
    private ExpenseUseCase mUseCase;
    /** new = true, existing = false */
    private boolean isNewImage;
    private String mProxyUserCode;
    private String entryDate;
    private String registerUserCode;

    /**
     * Runs on the main thread because it shows a dialog and finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddReceipt(AddReceiptEvent event) {
        // Success and error both close the screen with RESULT_OK, but only after the user
        // dismisses the alert that shows the server message.
        if ("success".equals(event.responseDto.status)) {
            // 成功

            AlertUtil.showAlert(this, ((ResponseDto) event.responseDto).message, (di,i)->{


                setResult(RESULT_OK);
                finish();
            });
        } else {
            // エラー
            AlertUtil.showAlert(this, ((ResponseDto) event.responseDto).message, (di,i)->{


                setResult(RESULT_OK);
                finish();
            });
        }
    }

    /**
     * Only the first returned id is kept as the image id. A null dto or an empty id list leaves
     * all state unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //スレッドをMAINにする
    public void onUploadImage(AddImageEvent event) {

        if (event.dto != null) {
            if (event.dto.ids.size() > 0) {
                Log.d("TAG IMAGE ID", event.dto.ids.get(0));

                if (event.dto.image != null) {
                    // The entry date and image item are stored at once, even when the check dialog
                    // below is still waiting for the user.
                    entryDate = event.dto.image.entryDate;
                    mImageItem = event.dto.image;
                    // When the image fails its check and a message is given, the id is accepted
                    // only after the user presses the non-cancelable dialog's button.
                    if(!event.dto.image.checkResult && !TextUtils.isEmpty(((GetImageUploadDto) event.dto).message)){
                        new androidx.appcompat.app.AlertDialog.Builder(this)
                                .setCancelable(false)
                                .setTitle(R.string.title_dialog_setting)
                                .setMessage(((GetImageUploadDto) event.dto).message)
                                .setPositiveButton(getString(R.string.L0001),(di,i)->{
                                    mImageId = event.dto.ids.get(0);
                                    isNewImage = true;
                                    // The camera file is deleted once the server holds the upload,
                                    // and the uri is cleared so it is not deleted twice.
                                    if (mPicCameraUri != null) {
                                        PictureUtil.deleteFile(this, mPicCameraUri);
                                        mPicCameraUri = null;
                        }
                                    // Without OCR permission the image is kept but not analyzed.
                                    if(!event.dto.ocrPermission){
                                        return;
                                    }
                    // OCR runs only outside tab 2, when the screen was not opened from
                    // DATACONNECT, and for service type 0 or 10.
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
                    // With no image item in the response, OCR permission is not checked before
                    // analysis.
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

    /**
     * The proxy user object takes priority over mProxyUserCode. With neither, the request carries
     * no proxyUserCode key.
     */
    private void getCategoryLatest() {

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

    /**
     * The code is chosen in this order: proxy user, non-empty mProxyUserCode, registerUserCode. An
     * empty string is sent when none is set, so the key is always present.
     */
    private void getRouteHistory() {


        HashMap<String, String> match2 = new HashMap<>();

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

        match2.put("proxyUserCode", useCode);
        mUseCase.getRouteHistory(match2);
    }


    /**
     * Rows 3 to 8 of itemIdNormal are detail rows. On tab 2, rows 4 to 9 of itemIdTransport are
     * used instead.
     */
    private void openExpenseDetail(){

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
            // getIdentifier returns 0 for a name with no matching id, so rows without a view are
            // skipped.
            if (id > 0) {
                if (i < itemId.length) {
                    findViewById(id).setVisibility(View.VISIBLE);

                    // The buttons and summary text change only when at least one detail row is
                    // found.
                    findViewById(R.id.expense_button_open).setVisibility(View.GONE);
                    findViewById(R.id.expense_button_close).setVisibility(View.VISIBLE);
                    findViewById(R.id.expense_item_details_text).setVisibility(View.INVISIBLE);
                }
            }
        }

        // The amount match is checked again whenever the detail rows become visible.
        dispAmountMatchCheck();//金額の一致チェック
    }

    /**
     * Mirrors openExpenseDetail over the same row range, hiding the rows and showing the summary
     * text again.
     */
    private void closeExpenseDetail(){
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

        // The picker opens on the date already in the field, parsed by CmnUtil.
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

        // The upper bound is the last millisecond of today, so today itself can be picked.
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.HOUR_OF_DAY, maxDate.getMaximum(Calendar.HOUR_OF_DAY));
        maxDate.set(Calendar.MINUTE, maxDate.getMaximum(Calendar.MINUTE));
        maxDate.set(Calendar.SECOND, maxDate.getMaximum(Calendar.SECOND));
        maxDate.set(Calendar.MILLISECOND, maxDate.getMaximum(Calendar.MILLISECOND));

        // The lower bound is the start of the same day one year ago. For example, opened on 10
        // May, the earliest choice is 10 May of the previous year at 00:00.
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

        // The neutral button clears the date. The required-field icon is shown again unless the
        // screen came from ADD_RECEIPT.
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



    /**
     * With DATACONNECT data the date, payee and amount come from the source, so these fields are
     * made read-only.
     */
    private void CoverForDataConnect(){
        findViewById(R.id.view_expense_item_date).setClickable(false);
        findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value).setEnabled(false);//disable

        findViewById(R.id.expense_add_item_list).findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value).setEnabled(false);//DISABLED
        findViewById(R.id.expense_add_item_list).findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value).setEnabled(false);//DISABLED
    }


    /**
     * Builds the summary shown while the detail rows are closed. Fields that are empty or exactly
     * "0" are left out, and the rest are joined with ", ".
     */
    private void SetDetailText(){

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

        // When every breakdown field is empty or zero, a fixed placeholder string is shown.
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
            editAmount(s);

            // The field is matched by reference. Only the total amount field drives autoTransfer,
            // and each breakdown field gets its own check.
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

            // The summary and the match check run for every watched field, including ones without
            // a branch above.
            SetDetailText();

            dispAmountMatchCheck();//金額の一致チェック
        }

        /**
         * カンマ区切りを付け直し、カーソル位置を調整します。
         * 結果が0の場合、カーソルを1の位置に合わせます。
         */
        private void editAmount(Editable s) {
            try {

                // current starts as "0" and is updated only after a reformat. Clearing the field
                // returns early and leaves current unchanged.
                String currentText = s.toString();

                /**
                 * 先に今の文字列と入力された文字列をチェックし、変更点が無い場合または空の場合は処理を抜ける。
                 */
                if (currentText.equals(current) || currentText.equals("")) {
                    return;
                }

                // startLength is how much the raw text grew or shrank, separators included.
                int startLength = currentText.length() - current.length();


                // The listener is removed so the setText below does not call afterTextChanged
                // again.
                editText.removeTextChangedListener(this);

                //クリーンな状態に整形。
                DecimalFormat df = new DecimalFormat();
                String separator = String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator());
                String currency = df.getDecimalFormatSymbols().getCurrencySymbol();

                // Grouping separators are stripped before parsing, because Double.valueOf does not
                // accept them.
                String currentTextClean = currentText.replace(separator, "").replace(currency, ".");
                String beforeTextClean = current.replace(separator, "").replace(currency, ".");

                String formatAfterText = df.format(Double.valueOf(currentTextClean));//after Text
                String formatBeforeText = df.format(Double.valueOf(beforeTextClean));//before Text

                // textChange is how much the formatted text grew. For example, going from "999" to
                // "9999" formats as "9,999", so startLength is 1, textChange is 2, and a cursor at
                // 4 moves to 4-1+2=5, after the last digit.
                int textChange = formatAfterText.length() - formatBeforeText.length();


                Log.v("NB_Before",formatBeforeText);
                Log.v("NB_After",formatAfterText);
                Log.v("NB_Selection",""+editText.getSelectionStart());
                Log.v("NB_Change",""+textChange);
                int selection = 0;

                if(textChange ==0 ){
                    selection = editText.getSelectionStart();
                }else{
                    selection = editText.getSelectionStart()-startLength+textChange;
                }

                Log.v("NB_TotalSection",""+selection);
                Log.v("NB_Hit","------------");

                //テキスト内容をセット。
                editText.setText(formatAfterText);//after Text
                current = editText.getText().toString();


                // The cursor is clamped to the text bounds, because a deletion can make the
                // computed position fall outside them.
                if (selection > editText.length()) {
                    selection = editText.length();
                }

                if (0 > selection) {
                    selection = 0;
                }

                if(!current.equals("0")){
                    editText.setSelection(selection);//カーソルポジションを合わせる。
                }
                else{
                    // A lone "0" puts the cursor after the zero so the next digit follows it.
                    editText.setSelection(1);//カーソルを1の位置に合わせる
                }

                // The listener is attached again only on this path, after current and the cursor
                // have been updated.
                editText.addTextChangedListener(this);//リスナー追加

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }





    @Override
    int getLayoutResId() {
        return R.layout.activity_expenses_add;
    }

    @Override
    protected void onApiResponseError() {
        // nop
    }
}
