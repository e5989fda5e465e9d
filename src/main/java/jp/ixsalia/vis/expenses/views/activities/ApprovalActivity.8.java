package jp.ixsalia.vis.expenses.views.activities;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.customviews.HorizontalListView;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

public class ApprovalActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {

    /**
     * Holds the JSON in formField.options. Each validator parses it again on every call; the
     * validators here read only lengthType, fixedLength, startLength, endLength, startRange,
     * endRange and rows.
     */
    class FieldOptions {
        class FourmulaOptions {
            boolean addedFormulaExists = false;   //所定操作選択 1.加減算結果区分
            int resultOperation = 0;            //0:項目内容無し 1:整数項目 2:小数項目１ 3:小数項目２ 4:小数項目３
            int decimalPointPlace = 0;          //任意桁数
            int decimalPointOperation = 0;       //1:切り捨て、2:切り上げ、3:四捨五入
            class Formula{
                String nodeType = "";        //1:寄席予定額 3:既定値 4:カラム 5:演算子 6:寄席明細行の値 7:寄席明細行のカラム 8:寄席明細行の関数（合計）
                String value = "";              //nodeType 3:入力値 5:+,-,* […]
                Formula[] subNodes;         //nodeType 3:Null,4:Null,5[…]nodeType3:、5:Null
                String fieldId = "";        //6:パンくず番号 7:カラムNo8:フィルタ一覧Indx
                String reserveId = "";
                //6;ID 7:カラムNo
                String operation = "";    //6:カラムNo 7:-RC 8;
            }
            Formula[] formula;
        }

        class HojyoOptions {
            int id;
            String name;
        }

        String defaultValue = "";   //既定値
        int lengthType = 0;   //1:固定長 2:可変長
        int fixedLength = 0;        //固定長
        int startLength = 0;        //開始長
        int endLength = 0;          //修了長
        String startRange = "";         //開始範囲
        String endRange ="";
        int rows = 4;               //行数
        int fileNum = 1;
        int taxType = 0;            //1:通常課税 2:軽減税率
        boolean addComma;
        boolean addPrefix;
        String[] choices;    //kind41の選択候補
        FourmulaOptions fourArithmetic = null;
        HojyoOptions targetKamoku = null;
    }

    /**
     * フィールドを検証します。
     */
    private String ValidateField(GetApprovalCreateResponseDto.FormFields field, String fieldItem, LinearLayout linearLayout) {
        // An empty string means the field passed. Any kind not listed in the switch gets no
        // validation and always returns "".
        String validatedErrorMessage = "";

        switch (field.kind) {
            case 1: {
                validatedErrorMessage = ValidateTextField(field, fieldItem);
            }
            break;

            case 2: {
                validatedErrorMessage = ValidateNumberField(field, fieldItem);
            }
            break;

            case 18: {
                validatedErrorMessage = ValidateDateTimeField(field, fieldItem);
            }
            break;

            case 3:{
                validatedErrorMessage = ValidateMemoField(field, fieldItem, linearLayout);
            }
            break;

            case 7:{
                validatedErrorMessage = ValidateDateField(field, fieldItem);
            }
            break;

            case 19:{
                validatedErrorMessage = ValidateTimeField(field, fieldItem);
            }
            break;

            case 8:{
                validatedErrorMessage = ValidateFileField(field, fieldItem, linearLayout);
            }
            break;

            case 21: {
                validatedErrorMessage = ValidateYenField(field, fieldItem);
            }
            break;

            case 41: {
                validatedErrorMessage = ValidateSelectField(field, fieldItem);
            }
            break;

            // These kinds share the list validator with 41, so for them only the required flag is
            // checked and the value itself is never inspected.
            case 6:
            case 11:
            case 12:
            case 15:
            case 16: {
                validatedErrorMessage = ValidateSelectField(field, fieldItem);
            }
            break;

        }
        return validatedErrorMessage;
    }

    /**
     * Validation for in the TextBox.
     * @param formField foemField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateTextField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem)
    {
        StringBuilder errorMessage = new StringBuilder();

        if (!TextUtils.isEmpty(formField.options))
        {
            Gson gson = new Gson();
            FieldOptions options = null;
            try {
                // A new Gson instance parses the options on each call, so the rules always come
                // from the current formField.options string.
                options = gson.fromJson(formField.options, FieldOptions.class);
            } catch (Exception e) {
            }

            // 「必須」チェック
            if (TextUtils.isEmpty(fieldItem) && formField.required) {
                // Messages are appended with no separator, so several failed rules join into one
                // string. An empty value skips every length rule below because of the length() > 0
                // tests, which leaves only the required message.
                errorMessage.append(getString(R.string.err_appli_message));
            }
            // 「文字数1～2000」
            if (options.lengthType == 2 && options.startLength != 0 && options.endLength != 0
                    && fieldItem.length() > 0 && (fieldItem.length() < options.startLength || fieldItem.length() > options.endLength)) {

                // Both bounds are inclusive and count String.length() in UTF-16 units. With
                // startLength 3 and endLength 10, inputs of 2 or 11 chars fail and inputs of 3 or
                // 10 pass.
                errorMessage.append(String.format(Locale.getDefault(), "%d文字以上、%d以下で入力してください", options.startLength, options.endLength));
            }

            // 「文字数1～」
            if (options.lengthType == 2 && options.startLength != 0 && options.endLength == 0 && fieldItem.length() > 0 && fieldItem.length() < options.startLength) {
                // A zero endLength means there is no upper bound, so only the minimum applies.
                errorMessage.append(String.format(Locale.getDefault(), "%d文字以上で入力してください", options.startLength));
            }

            // 「文字数～1」
            if (options.lengthType == 2 && options.startLength == 0 &&  options.endLength != 0 && fieldItem.length() > options.endLength) {
                // A zero startLength means there is no lower bound. No length() > 0 test is needed
                // here because an empty string can never exceed endLength.
                errorMessage.append(String.format(Locale.getDefault(), "%d文字以下で入力してください", options.endLength));
            }

            // 「文字数1のみ」
            if (options.lengthType == 1 && fieldItem.length() > 0 && fieldItem.length() != options.fixedLength) {
                // With lengthType 1 the length must equal fixedLength exactly. For example,
                // fixedLength 5 rejects 4 and 6 chars, while an empty value is left to the
                // required rule.
                errorMessage.append(String.format(Locale.getDefault(), "%d文字で入力してください", options.fixedLength));
            }
        }
        // 「必須」チェック
        else if (formField.required && TextUtils.isEmpty(fieldItem)) {
            // Without options, a required field only needs to be non-empty.
            errorMessage.append(getString(R.string.err_appli_message));
        } else if (formField.kind == 1
                && (formField.reserveId == 2002 || formField.reserveId == 2003
                ||  formField.reserveId == 2004 || formField.reserveId ==0)
                && fieldItem.length() > 256) {
            // The 256-char cap applies only when options is empty, kind is 1 and reserveId is 0,
            // 2002, 2003 or 2004. When options are present, this cap is never checked.
            errorMessage.append(getString(R.string.err_length_message));
        }

        return errorMessage.toString();
    }

    /**
     * Validation メモ
     * @param formField formField
     * @param fieldItem fieldItem
     * @param linearLayout linearLayout
     * @return errorMessage
     */
    private String ValidateMemoField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem, LinearLayout linearLayout) {
        StringBuilder errorMessage = new StringBuilder();
        // Line separators are removed so that length and emptiness rules count only visible text.
        // A memo made only of line breaks therefore counts as empty for the required check.
        String handledString = fieldItem.replace(System.lineSeparator() ,"");
        // This counts removed characters. With the one-char "\n" separator used on Android, it
        // equals the number of line breaks. For example, "a\nb\nc" gives 5 - 3 = 2.
        int lineCount = (fieldItem.length() - handledString.length());

        if (!TextUtils.isEmpty(formField.options)) {

            Gson gson = new Gson();
            FieldOptions options = null;
            try {
                options = gson.fromJson(formField.options, FieldOptions.class);
            } catch (Exception e) {
            }

            // 「必須」チェック
            if (TextUtils.isEmpty(handledString) && formField.required) {
                errorMessage.append(getString(R.string.err_appli_message));
            }

            // 「文字数1～2000」
            if (options.lengthType == 2 && options.startLength != 0 && options.endLength != 0
                    && handledString.length() > 0 && (handledString.length() < options.startLength || handledString.length() > options.endLength)) {
                errorMessage.append(String.format(Locale.getDefault(), "%d文字以上、%d以下で入力してください", options.startLength, options.endLength));
            }

            // 「文字数1～」
            if (options.lengthType == 2 && options.startLength != 0 && options.endLength == 0 && handledString.length() > 0 && handledString.length() < options.startLength) {
                errorMessage.append(String.format(Locale.getDefault(), "%d文字以上で入力してください", options.startLength));
            }

            // 「文字数～1」
            if (options.lengthType == 2 && options.startLength == 0 && options.endLength != 0 && handledString.length() > options.endLength) {
                errorMessage.append(String.format(Locale.getDefault(), "%d文字以下で入力してください", options.endLength));
            }

            // 「文字数1のみ」
            if (options.lengthType == 1 && handledString.length() > 0 && handledString.length() != options.fixedLength) {
                errorMessage.append(String.format(Locale.getDefault(), "%d文字で入力してください", options.fixedLength));
            }

            // 「行数」
            EditText et = ((EditText) linearLayout.findViewById(R.id.app_item_value));
            // The check fails once the break count reaches rows. With rows 4, four lines (3
            // breaks) pass and five lines (4 breaks) fail. A rows value of 0 disables the check,
            // and so does a layout with no app_item_value EditText.
            if (options.rows != 0 && et != null && options.rows <= lineCount) {
                errorMessage.append(String.format(Locale.getDefault(), "%d行以下で入力してください", options.rows));
            }

        }
        // 「必須」チェック
        else if (formField.required && TextUtils.isEmpty(handledString)) {
            errorMessage.append(getString(R.string.err_appli_message));
        }

        return errorMessage.toString();
    }

    /**
     * リスト
     * @param formField formField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateSelectField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem)
    {
        StringBuilder errorMessage = new StringBuilder();

        // 「必須」チェック
        if (TextUtils.isEmpty(fieldItem) && formField.required) {
            // List-type fields only check presence. Any non-empty fieldItem passes.
            errorMessage.append(getString(R.string.err_appli_message));
        }
        return errorMessage.toString();
    }

    /**
     * ファイル
     * @param formField formField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateFileField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem, LinearLayout linearLayout)
    {
        StringBuilder errorMessage = new StringBuilder();
        // 「必須」チェック
        HorizontalListView attachList = (HorizontalListView) linearLayout.findViewById(R.id.list_attachment_files);
        // Presence is judged by the number of items in the attachment list adapter, not by
        // fieldItem. The layout must contain list_attachment_files with an AttachmentListAdapter
        // set.
        AttachmentListAdapter adapter = (AttachmentListAdapter)attachList.getAdapter();
        if (adapter.getItemCount() == 0 && formField.required) {
            errorMessage.append(getString(R.string.err_appli_message));
        }

        return errorMessage.toString();
    }

    /**
     * 数値
     * @param formField formField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateNumberField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem)
    {
        StringBuilder errorMessage = new StringBuilder();

        if (!TextUtils.isEmpty(formField.options)) {

            Gson gson = new Gson();
            FieldOptions options = null;
            try {
                options = gson.fromJson(formField.options, FieldOptions.class);
            }catch (Exception e) {
            }

            // 「必須」チェック
            if (TextUtils.isEmpty(fieldItem) && formField.required) {
                errorMessage.append(getString(R.string.err_appli_message));
            }

            // 「1～10」
            double checkStartValue = 0;
            double checkFinishValue = 0;
            int whatcase = 0;	// 1 … Start のみ 、 2 … Finish のみ、 3 … 両方
            // TextUtils.isDigitsOnly returns true for "", which is why the explicit empty-string
            // tests are needed. A range value with a minus sign or any other non-digit left after
            // CmnUtil.deleteDot is treated as absent. The order of checks is: both bounds, then
            // end only, then start only.
            if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange))
                    && options.startRange != null && !TextUtils.equals(options.startRange, "")
                    && options.endRange != null && !TextUtils.equals(options.endRange, "")) {
                checkStartValue = CmnUtil.parseDouble(options.startRange);
                checkFinishValue = CmnUtil.parseDouble(options.endRange);
                whatcase = 3;
            }
            // 「～10」
            else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange)) && options.endRange != null && !TextUtils.equals(options.endRange, "")) {
                checkFinishValue = CmnUtil.parseDouble(options.endRange);
                whatcase = 2;
            }
            // 「1～」
            else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && options.startRange != null && !TextUtils.equals(options.startRange, "")) {
                checkStartValue = CmnUtil.parseDouble(options.startRange);
                whatcase = 1;
            }

            // 範囲チェック
            if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(fieldItem)))
            {
                // The range check runs only when the input passes the digits-only test after
                // CmnUtil.deleteDot. Input such as "-5" or "1e3" therefore skips every range rule.
                double item = CmnUtil.parseDouble(fieldItem);

                switch (whatcase)
                {
                    case 1: // 「1～」
                        if (item < checkStartValue) {
                            // %f prints six decimals, so a start of 10 shows as "10.000000" in the
                            // message.
                            errorMessage.append(String.format(Locale.getDefault(), "%f以上で入力してください", checkStartValue));
                        }
                        break;

                    case 2: // 「～10」
                        // The end bound is exclusive here. An endRange of 10 rejects an input of
                        // 10 and accepts 9.99.
                        if (item >= checkFinishValue) {
                            errorMessage.append(String.format(Locale.getDefault(), "%f未満で入力してください", checkFinishValue));
                        }
                        break;

                    case 3: // 「1～10」
                        // The start bound is inclusive and the end is exclusive. With a range of 1
                        // to 10, 1 passes, while 10 and 0.5 fail.
                        if (item < checkStartValue || item >= checkFinishValue) {
                            errorMessage.append(String.format(Locale.getDefault(), "%f以上、%f未満で入力してください", checkStartValue, checkFinishValue));
                        }
                        break;
                }
            }
        }
        // 「必須」チェック
        else if (formField.required && TextUtils.isEmpty(fieldItem)) {
            errorMessage.append(getString(R.string.err_appli_message));
        }

        return errorMessage.toString();
    }

    /**
     *Validation for displaying yen mark
     * フォーマット＞Field 、DataType：￥ （円）
     * @param formField formField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateYenField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem)
    {
        // The yen sign (U+00A5) and grouping commas are stripped before any check, so "¥1,200" is
        // validated as "1200". All rules below use this stripped value.
        String handledFieldItem = fieldItem.replace("\u00a5", "").replace(",", "");

        StringBuilder errorMessage = new StringBuilder();

        if (!TextUtils.isEmpty(formField.options)) {

            Gson gson = new Gson();
            FieldOptions options = null;
            try {
                options = gson.fromJson(formField.options, FieldOptions.class);
            } catch (Exception e) {
            }

            // 「必須」チェック
            if (TextUtils.isEmpty(handledFieldItem) && formField.required) {
                errorMessage.append(getString(R.string.err_appli_message));
            }

            // 「1～10」
            String startNum = "";
            String finishNum = "";
            int whatcase = 0;	// 1 … Start のみ 、 2 … Finish のみ、 3 … 両方
            if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange))
                    && options.startRange != null && options.endRange != null
                    && !options.startRange.equals("")
                    && !options.endRange.equals("")) {
                // The bounds go through CmnUtil.deleteDecimalPoint and are shown in messages as
                // strings with %s, not formatted as doubles.
                startNum = CmnUtil.deleteDecimalPoint(options.startRange);
                finishNum = CmnUtil.deleteDecimalPoint(options.endRange);
                whatcase = 3;
            }
            // 「～10」
            else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange)) && options.endRange != null && !options.endRange.equals("")) {
                finishNum = CmnUtil.deleteDecimalPoint(options.endRange);
                whatcase = 2;
            }
            // 「1～」
            else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && options.startRange != null && !options.startRange.equals("")) {
                startNum = CmnUtil.deleteDecimalPoint(options.startRange);
                whatcase = 1;
            }

            // 範囲チェック
            if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(handledFieldItem)))
            {
                double item = CmnUtil.parseDouble(handledFieldItem);

                switch (whatcase)
                {
                    case 1: // 「1～」
                        if (item < CmnUtil.parseDouble(startNum)) {
                            errorMessage.append(String.format(Locale.getDefault(), "%s以上で入力してください", startNum));
                        }
                        break;

                    case 2: // 「～10」
                        // With only an end bound, the end is inclusive: an end of 1000 accepts
                        // 1000. When both bounds are set (case 3), the same end value is rejected.
                        if (item > CmnUtil.parseDouble(finishNum)) {
                            errorMessage.append(String.format(Locale.getDefault(), "%s以下で入力してください", finishNum));
                        }
                        break;

                    case 3: // 「1～10」
                        // Here the start bound is inclusive and the end is exclusive, the same as
                        // the number field's two-bound rule.
                        if (item < CmnUtil.parseDouble(startNum) || item >= CmnUtil.parseDouble(finishNum)) {
                            errorMessage.append(String.format(Locale.getDefault(), "%s以上、%s未満で入力してください", startNum, finishNum));
                        }
                        break;
                }
            }
        }
        // 「必須」チェック
        else if (formField.required && TextUtils.isEmpty(handledFieldItem)) {
            errorMessage.append(getString(R.string.err_appli_message));
        }

        return errorMessage.toString();
    }

    /**
     * Date data（yyyy/mm/dd）
     * @param formField formField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateDateField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem)
    {
        StringBuilder errorMessage = new StringBuilder();

        if (!TextUtils.isEmpty(formField.options)) {

            Gson gson = new Gson();
            FieldOptions options = null;
            try {
                options = gson.fromJson(formField.options, FieldOptions.class);
            } catch (Exception e) {
            }

            // 「必須」チェック
            if (TextUtils.isEmpty(fieldItem) && formField.required) {
                errorMessage.append(getString(R.string.err_appli_message));
            }

            Date constDate1 = null;
            Date constDate2 = null;
            Date dtItem = null;

            // 「1～2」
            if (options.startRange != null) {
                // A range string that does not parse as yyyy/MM/dd gives null and is treated as if
                // no bound were set.
                constDate1 = parseDate(options.startRange);
            }

            // 「～1」
            if (options.endRange != null) {
                constDate2 = parseDate(options.endRange);
            }

            // An empty or malformed value parses to null, which skips every range rule and leaves
            // only the required check.
            dtItem = parseDate(fieldItem);

            // 「後から」チェック
            // 「前から」チェック
            int whatcase = 0;	// 1 … Start のみ 、 2 … Finish のみ、 3 … 両方
            // Bound precedence is both, then end only, then start only. A missing bound never
            // reaches the switch, so the switch cases can dereference their dates.
            if (constDate1 != null && constDate2 != null) {
                whatcase = 3;
            } else if (constDate2 != null) {
                whatcase = 2;
            } else if (constDate1 != null) {   // 入力した日付は指定した範囲外の場合、  エラーメッセージが表示する。
                whatcase = 1;
            }

            // 「後から」チェック
            // 「前から」チェック
            if (dtItem != null) {
                switch (whatcase)
                {
                    case 1:	// Begin after時
                        // after() and before() are strict, so a date equal to either bound passes.
                        // Both bounds are inclusive.
                        if (constDate1.after(dtItem)) {
                            // Each %t conversion consumes its own argument, which is why the same
                            // Date is passed once per field.
                            errorMessage.append(String.format(Locale.getDefault(), "%tY/%tm/%td以降で入力してください", constDate1, constDate1, constDate1));
                        }
                        break;

                    case 2:	// Before時
                        if (constDate2.before(dtItem)) {
                            errorMessage.append(String.format(Locale.getDefault(), "%tY/%tm/%td以前で入力してください", constDate2, constDate2, constDate2));
                        }
                        break;

                    case 3:	// 「SttDt ～ EffDt」
                        if (constDate1.after(dtItem) || constDate2.before(dtItem)) {
                            errorMessage.append(String.format(Locale.getDefault(),
                                    "%tY/%tm/%tdから、%tY/%tm/%tdまで入力してください", constDate1, constDate1, constDate1, constDate2, constDate2, constDate2));
                        }
                        break;
                }
            }

        }
        // 「必須」チェック
        else if (formField.required && TextUtils.isEmpty(fieldItem)) {
            errorMessage.append(getString(R.string.err_appli_message));
        }

        return errorMessage.toString();
    }

    /**
     * Time data (hh:mm)
     * @param formField formField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateTimeField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem)
    {
        StringBuilder errorMessage = new StringBuilder();

        if (!TextUtils.isEmpty(formField.options)) {
            Gson gson = new Gson();
            FieldOptions options = null;
            try {
                options = gson.fromJson(formField.options, FieldOptions.class);
            }
            catch (Exception e) {
            }

            // 「必須」チェック
            if (TextUtils.isEmpty(fieldItem) && formField.required) {
                errorMessage.append(getString(R.string.err_appli_message));
            }

            Date constDate1 = null;
            Date constDate2 = null;
            Date dtItem = null;

            // 「1～2」
            if (options.startRange != null) { constDate1 = parseTime(options.startRange); }

            // 「～1」
            if (options.endRange != null) { constDate2 = parseTime(options.endRange); }

            // HH:mm values parse onto the same base day, so only the hour and minute take part in
            // the comparisons.
            dtItem = parseTime(fieldItem);

            // 「後から」チェック
            // 「前から」チェック
            // To the date of 「1～2」 
            // the date of「～1」 
            // "Start-Finish"
            int whatcase = 0;	// 1 … Start のみ 、 2 … Finish のみ、 3 … 両方
            if (constDate1 != null && constDate2 != null) {
                whatcase = 3;
            } else if (constDate2 != null) {
                whatcase = 2;
            } else if (constDate1 != null) {
                whatcase = 1;
            }

            // 「後から」チェック
            // 「前から」チェック
            if (dtItem != null) {
                switch (whatcase)
                {
                    case 1:	// 「Begin」
                        // The comparison is strict, so a time equal to the bound passes.
                        if (constDate1.after(dtItem)) {
                            errorMessage.append(String.format(Locale.getDefault(), "%tH:%tM以降で入力してください", constDate1, constDate1));
                        }
                        break;

                    case 2:	// Before時
                        if (constDate2.before(dtItem)) {
                            errorMessage.append(String.format(Locale.getDefault(), "%tH:%tM以前で入力してください", constDate2, constDate2));
                        }
                        break;

                    case 3:	// 「SttDt ～ EffDt」
                        if (constDate1.after(dtItem) || constDate2.before(dtItem)) {
                            // Two arguments per Date are needed, one for %tH and one for %tM.
                            errorMessage.append(String.format(Locale.getDefault(),
                                    "%tH:%tMから、%tH:%tMまでで入力してください", constDate1, constDate1, constDate2, constDate2));
                        }
                        break;
                }
            }
        }
        // 「必須」チェック
        else if (formField.required && TextUtils.isEmpty(fieldItem)) {
            errorMessage.append(getString(R.string.err_appli_message));
        }

        return errorMessage.toString();
    }

    /**
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of failing.
     * parse(String) also ignores any text after the matched pattern. A new formatter is built per
     * call because SimpleDateFormat keeps mutable state.
     */
    private static Date parseDate(String strValue) {
        Date dt = null;
        try {
            dt = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).parse(strValue);
        } catch (ParseException ex) {
            dt = null;
        }
        return dt;
    }

    /**
     * The same leniency applies here: a value such as 25:00 rolls into the next day instead of
     * being rejected.
     */
    private static Date parseTime(String strValue) {
        Date dt = null;
        try {
            dt = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(strValue);
        } catch (ParseException ex) {
            dt = null;
        }
        return dt;
    }

    /**
     * The date and the time must be separated by a single space. A value that holds only a date
     * fails to parse and returns null.
     */
    private static Date parseDateTime(String strValue) {
        Date dt = null;
        try {
            dt = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).parse(strValue);
        } catch (ParseException ex) {
            dt = null;
        }
        return dt;
    }

    /**
     * Validation for DateTime data（yyyy/mm/dd hh:mm）
     * @param formField formField
     * @param fieldItem fieldItem
     * @return errorMessage
     */
    private String ValidateDateTimeField(GetApprovalCreateResponseDto.FormFields formField, String fieldItem)
    {
        StringBuilder errorMessage = new StringBuilder();

        if (!TextUtils.isEmpty(formField.options)) {

            Gson gson = new Gson();
            FieldOptions options = null;
            try {
                options = gson.fromJson(formField.options, FieldOptions.class);
            } catch (Exception e) {
            }

            // 「必須」チェック
            if (TextUtils.isEmpty(fieldItem) && formField.required) {
                errorMessage.append(getString(R.string.err_appli_message));
            }

            Date constDate1 = null;
            Date constDate2 = null;
            Date dtItem = null;

            // 「1～2」
            if (options.startRange != null) {
                constDate1 = parseDateTime(options.startRange);
            }

            // 「～1」
            if (options.endRange != null) {
                constDate2 = parseDateTime(options.endRange);
            }

            // Bounds and input share the yyyy/MM/dd HH:mm format. Input that does not match it
            // gives null and skips the range rules.
            dtItem = parseDateTime(fieldItem);

            // 「後から」チェック
            // 「前から」チェック
            // To the date of 「1～2」
            // the date of「～1」
            // "Start-Finish"
            int whatcase = 0;	// 1 … Start のみ、 2 … Finish のみ、 3 … 両方
            if (constDate1 != null && constDate2 != null) {
                whatcase = 3;
            } else if (constDate2 != null) { // 「～1」
                whatcase = 2;
            } else if (constDate1 != null) {   // 「1～」
                whatcase = 1;
            }

            // 「後から」チェック
            // 「前から」チェック
            if (dtItem != null) {
                switch (whatcase)
                {
                    case 1:	// Begin after時
                        // The comparison is strict, so a value equal to the bound, down to the
                        // minute, passes.
                        if (constDate1.after(dtItem))
                        {
                            errorMessage.append(String.format(Locale.getDefault(),
                                    "%tY/%tm/%td %tH:%tM以降で入力してください", constDate1, constDate1, constDate1, constDate1, constDate1));
                        }
                        break;

                    case 2:	// Before時
                        if (constDate2.before(dtItem))
                        {
                            errorMessage.append(String.format(Locale.getDefault(),
                                    "%tY/%tm/%td %tH:%tM以前で入力してください", constDate2, constDate2, constDate2, constDate2, constDate2));
                        }
                        break;

                    case 3:	// 「SttDt ～ EffDt」
                        if (constDate1.after(dtItem) || constDate2.before(dtItem))
                        {
                            // Ten Date arguments are needed, five per bound, to match the five %t
                            // conversions in each half of the format.
                            errorMessage.append(String.format(Locale.getDefault(),
                                    "%tY/%tm/%td %tH:%tMから、%tY/%tm/%td %tH:%tMまでで入力してください",
                                    constDate1, constDate1, constDate1, constDate1, constDate1, constDate2, constDate2, constDate2, constDate2, constDate2));
                        }
                        break;
                }
            }

        }
        // 「必須」チェック
        else if (formField.required && TextUtils.isEmpty(fieldItem)) {
            errorMessage.append(getString(R.string.err_appli_message));
        }

        return errorMessage.toString();
    }

}
