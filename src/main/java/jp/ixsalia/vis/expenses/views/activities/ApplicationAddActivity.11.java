package jp.ixsalia.vis.expenses.views.activities;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationSaveRequestDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.usecases.ApplicationUseCase;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListDialogAdapter;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

/* *
 * アプリケーションの登録・編集画面
 * */
public class ApplicationAddActivity extends BaseActivity implements View.OnClickListener,
        BaseFragment.OnFragmentInteractionListener {

    private ExpensesListDialogAdapter dialogAdapter;
    private GetApplicationResponseDto mDetailDto;
    private int mPreliminaryId;
    private ApplicationUseCase mUseCase;
    /**
     * -1 until assigned; sent back to the caller in the result intent.
     */
    private int viewId = -1;
    private GetApplicationSaveRequestDto saveRequestDto = new GetApplicationSaveRequestDto();
    /**
     * This flag controls whether validation errors add messages, recolour separators and fail the
     * check.
     */
    private boolean isCheckSaveApply = false;

    /***
     * 入力項目のオプション情報クラス
     */
    class FieldOptions {

        class FourmulaOptions {
            class Formula {
                String nodeType = "";
                String value = "";
                String fieldId = "";
                String reserveId = "";
                String operation = "";
                Formula[] subNodes;
            }

            Formula[] formula;
            boolean addedFormulaExists = false;

            int resultOperation = 0;
            int decimalPointPlace = 0;
            int decimalPointOperation = 0;
        }

        class HojyoOptions {
            int id;
            String name;
        }
        FourmulaOptions fourArithmetic;
        HojyoOptions targetKamoku;
        String[] choices;
        String defaultValue= "";
        int lengthType = 0;
        int fixedLength = 0;
        int startLength = 0;
        int endLength = 0;
        String startRange = "";
        String endRange = "";
        int rows = 4;
        int fileNum = 1;
        int taxType = 0;
        boolean addComma;
        boolean addPrefix;
    }

    /**
     * Only a positive id is copied; 0 or a negative value leaves both DTOs unchanged.
     */
    private void addValuePreliminaryId() {
        int preliminaryId = this.mPreliminaryId;
        if (preliminaryId > 0) {
            mDetailDto.preliminaryId = preliminaryId;
            saveRequestDto.preliminaryId = this.mPreliminaryId;
        }
    }

    /**
     * preliminaryId is set and the common fields are removed before the request, so the API
     * receives the pruned DTO.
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

        ArrayList<Object> fields = new ArrayList<>();
        //1.全ての入力フィールドからチェックエラーを解除する
        LinearLayout appAddDetailLayout = (LinearLayout) findViewById(R.id.appDetailItemContainer);
        // Errors from a previous run are cleared first, so the second pass starts without stale
        // messages and the "no message yet" test below holds.
        for (int i = 0; i < appAddDetailLayout.getChildCount(); i++) {
            LinearLayout v = (LinearLayout) appAddDetailLayout.getChildAt(i);
            if (v.getTag() != null && v.getTag() instanceof GetApplicationResponseDto.FormField) {
                GetApplicationResponseDto.FormField field = (GetApplicationResponseDto.FormField) v.getTag();
                View editText = (View) v.findViewById(R.id.app_item_value);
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
                    updateEndIcon((View) editText, field.required);
                }
            }
        }

        boolean valid = true;
        //2.各入力フィールドを先頭から入力チェック
        for (int i = 0; i < appAddDetailLayout.getChildCount(); i++) {
            LinearLayout v = (LinearLayout) appAddDetailLayout.getChildAt(i);
            if (v.getTag() != null && v.getTag() instanceof GetApplicationResponseDto.FormField) {
                GetApplicationResponseDto.FormField field = (GetApplicationResponseDto.FormField) v.getTag();
                View editText = (View) v.findViewById(R.id.app_item_value);
                if (editText != null) {
                    TextView textView = (TextView) editText;
                    // The yen sign is removed before validation so it does not count toward
                    // lengths or emptiness.
                    String val = textView.getText().toString().replace("¥", "");
                    String validation;
                    // An optional field left empty skips ValidateField entirely and can never show
                    // an error.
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
                        // A message is added only if the row has none yet, so a row never shows
                        // two.
                        if (v.findViewById(R.id.app_item_validation) == null) {
                            errorLayout.setText(validation);
                            if (isCheckSaveApply) {
                                v.addView(errorLayout);
                            }
                        }
                        // An error fails the check only when isCheckSaveApply is set. Otherwise
                        // the red background is still applied, but no message is added and valid
                        // stays true.
                        if (isCheckSaveApply) {
                            valid = false;
                        }
                    }

                    // For these kinds, the sent value drops the yen sign, commas and periods. For
                    // example, "¥1,234" becomes "1234".
                    if ((field.kind == 0 || field.kind == 1 || field.kind == 2 || field.kind == 3 ||
                            field.kind == 7 || field.kind == 21) &&
                            field.bodyItem != null) {

                        String checkVal = textView.getText().toString().replace("¥", "");
                        checkVal = checkVal.replace(",", "");
                        checkVal = checkVal.replace(".", "");

                        field.bodyItem.value = checkVal;
                    }
                    // This branch reads bodyItem.reserveId without a null check, so every tagged
                    // field must have a non-null bodyItem by this point.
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

                    // Kind 20 keeps commas and periods; only the yen sign is removed.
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

        LinearLayout appAddDetailLayout = (LinearLayout) findViewById(R.id.appDetailItemContainer);
        LinearLayout targetLayout = null;
        // The target amount comes from reserveId 2010 unless a 2023 field is present.
        int reserveId = 2010;
        int inputAmount = 0;
        int JPYAmount = 0, USDAmount = 0, EURAmount = 0, otherAmount = 0, extraAmount = 0;

        for (int i = 0; i < appAddDetailLayout.getChildCount(); i++) {
            LinearLayout v = (LinearLayout) appAddDetailLayout.getChildAt(i);
            if (v.getTag() != null && v.getTag() instanceof GetApplicationResponseDto.FormField) {
                GetApplicationResponseDto.FormField field = (GetApplicationResponseDto.FormField) v.getTag();
                View view = (View) v.findViewById(R.id.app_item_value);
                // A field with reserveId 2023 takes precedence over 2010 as the target amount. If
                // it comes after a 2010 field, it overwrites inputAmount and targetLayout. If it
                // comes first, later 2010 fields no longer match.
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
        // Example: a total of 10000 passes against JPY 6000, USD 3000, EUR 1000 and 0 for the
        // rest. Unlike validation(), a mismatch returns false even when isCheckSaveApply is off;
        // only the message and separator colour depend on that flag.
        if (inputAmount != JPYAmount + USDAmount + EURAmount + otherAmount + extraAmount) {

            View editText = (View) targetLayout.findViewById(R.id.app_item_value);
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
                View view = (View) child.findViewById(R.id.app_item_value);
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

        // Equal amounts pass. With a total of 1000, a rebate of 1000 passes and 1001 fails.
        if (totalAmount >= rebateAmount) {
            valid = true;
        }
        // This check shows its error and colours the separator whatever isCheckSaveApply is. It
        // relies on v having been set by a field with reserveId 2038.
        if (valid == false) {
            View editText = (View) v.findViewById(R.id.app_item_value);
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

                // A field whose text is only the yen sign counts as empty and stores "".
                if (TextUtils.isEmpty(val)) {
                    field.bodyItem.value = "";
                } else {
                    // These kinds and reserveIds lose only commas here, and periods are kept. For
                    // the same fields, validation() removes both.
                    if (2 == field.kind ||
                            21 == field.kind ||
                            2014 == field.reserveId ||
                            2020 == field.reserveId ||
                            2021 == field.reserveId ||
                            2022 == field.reserveId) {
                        val = val.replace(",", "");
                        field.bodyItem.value = val;
                    } else {
                        // Fields outside the comma-stripping group store the raw text, yen sign
                        // included. The stripped val is used here only for the emptiness test.
                        field.bodyItem.value = textView.getText().toString();
                    }
                }
            }
        }
    }

    @Override
    public void onDeleted(GetHomeListResponseDto.HomeListItem model, int viewId, int size) {
        // The add button is shown again once the remaining count is within maxExpenseCount,
        // including when it equals the limit.
        if (size <= mDetailDto.maxExpenseCount) {
            findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.VISIBLE);
        }
    }

    public void onGetListDataResponse(GetExpenseListResponseDto responseDto) {
        // The && short-circuits, so data is read only when responseDto is non-null. Without valid
        // data the previous adapter is kept.
        boolean valid = responseDto != null;
        valid = valid && (responseDto.data != null);
        if (valid) {
            ArrayList<GetExpenseListResponseDto.Expense> list = responseDto.data;
            dialogAdapter = new ExpensesListDialogAdapter(this, R.layout.fragment_expense, list);
        }
    }

    /**
     * Ends the activity with RESULT_OK. viewId is -1 unless it was assigned earlier.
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
        // setFilters replaces every existing filter on the EditText, so only this length limit
        // remains.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);
        text.setFilters(filterArray);
    }

    /**
     * 承認ルート取得APIに投げる前に設定の共通フィールドを削除する
     */
    private void removeDetailDtoCommonFieldBeforePost() {
        // Fields with order -1 and 1001 to 1011 are removed from mDetailDto itself, so they are
        // gone for any later use of that DTO too. Iterator.remove avoids a
        // ConcurrentModificationException during the loop.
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
        // Same order values as the approval-route request, removed in place from saveRequestDto.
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
        // When CmnUtil.isSingleShotEvent() returns false, the method returns without adding the
        // listener.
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
        StringBuilder stringBuilder = new StringBuilder();
        // Without options, the only length rule is a limit of 256 for kind 1 with reserveId 2002,
        // 2003, 2004 or 0. Exactly 256 characters passes.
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
                // If the options JSON fails to parse or a rule throws, the exception is swallowed.
                // Messages appended before that point are still returned.
                FieldOptions options = jp.fromJson(field.options, FieldOptions.class);

                if (TextUtils.isEmpty(value) && field.required) {
                    stringBuilder.append(getString(R.string.err_appli_message));
                }
                // Range rule for lengthType 2: a bound of 0 leaves that side unchecked. For
                // example, with start 3 and end 10, "ab" fails, "abc" passes and 11 characters
                // fail. Messages from several rules are appended without a separator.
                if (options.lengthType == 2 && options.startLength != 0 && options.endLength != 0 && value.length() > 0 && (value.length() < options.startLength || value.length() > options.endLength)) {
                    stringBuilder.append(String.format(Locale.getDefault(), "%d文字以上、%d文字以下で入力してください", options.startLength, options.endLength));
                }
                if (options.lengthType == 2 && options.startLength != 0 && options.endLength == 0 && value.length() > 0 && value.length() < options.startLength) {
                    stringBuilder.append(String.format(Locale.getDefault(), "%d文字以上で入力してください", options.startLength));
                }
                if (options.lengthType == 2 && options.startLength == 0 && options.endLength != 0 && value.length() > options.endLength) {
                    stringBuilder.append(String.format(Locale.getDefault(), "%d文字以下で入力してください", options.endLength));
                }
                // Fixed length for lengthType 1: with fixedLength 5, "abcd" fails, while an empty
                // value passes unless it is required.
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
        StringBuilder stringBuilder = new StringBuilder();
        // Line breaks are removed before the length checks, so they do not count as characters.
        // count is the number of characters removed, which equals the number of breaks when the
        // separator is a single character.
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
                    // Line-count check: with rows 4, up to 3 line breaks (4 lines) pass and 4
                    // breaks fail. A rows value of 0 disables it, and it runs only when the row
                    // holds the value EditText.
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
        StringBuilder stringBuilder = new StringBuilder();
        // A select field fails only when it is required and nothing is chosen.
        if ( TextUtils.isEmpty(value) && field.required) {
            stringBuilder.append(getString(R.string.err_appli_message));
        }
        return stringBuilder.toString();
    }
}
