package jp.ixsalia.vis.expenses.views.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.CodeNameDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListApplicationAddAdapter;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

public class ApprovalActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {


    private boolean edit_flg = false;
    private boolean firstDetailOpen = false;
    private GetApprovalCreateResponseDto mDataApproval;
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected;
    private ExpensesListApplicationAddAdapter mListExpenseAdapter;
    private TextView mCounter;
    private TextView mTvTermBegins;
    private TextView mTvTermEnds;

    // date part kept while the time picker of a date-time field (kind 18) is open
    private String DateTime = "";
    private boolean changeTextField = false;
    private boolean dispatchTouchEvent = false;


    private void setValueToField(EditText editText, GetApprovalCreateResponseDto.FormFields field) {

        if (field == null || editText == null) return;
        try {
            // Only the first body entry whose reserveId and id both match is updated.
            for (GetApprovalCreateResponseDto.FormBody itemBody : mDataApproval.body) {
                if (itemBody.reserveId != field.reserveId || itemBody.id != field.id) continue;

                // A kind 23 value is stored as NameAndAmount JSON. Only its amount is replaced, so
                // "¥1,200" is written as "1200". The cached object on the KindView is reused when
                // present; otherwise it is parsed from the body value.
                if (field.kind == 23) {
                    KindView mKindView = getKindView(23, itemBody.reserveId, itemBody.id);
                    GetApprovalCreateResponseDto.NameAndAmount nameAndAmountObject = mKindView.nameAndAmount;
                    if (nameAndAmountObject == null) {
                        try {
                            nameAndAmountObject = new Gson().fromJson(mKindView.body.value, GetApprovalCreateResponseDto.NameAndAmount.class);
                        } catch (JsonSyntaxException e) {
                        }
                    }
                    // If the stored JSON can't be parsed, the body value is left as it was.
                    if (nameAndAmountObject != null) {
                        nameAndAmountObject.amount = editText.getText().toString().replace("¥", "").replace(",", "");
                        mKindView.nameAndAmount = nameAndAmountObject;
                        itemBody.value = new Gson().toJson(nameAndAmountObject);
                    }
                } else {
                    itemBody.value = editText.getText().toString();
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on reserveId only, unlike setValueToField, so every row sharing a reserveId resolves
     * to the first such body entry.
     */
    private void setValueAmoutToField(EditText editText, GetApprovalCreateResponseDto.FormFields field) {
        if (field == null || editText == null) return;
        try {
            for (GetApprovalCreateResponseDto.FormBody itemBody : mDataApproval.body) {
                if (itemBody.reserveId != field.reserveId) continue;
                // Uses the default locale's symbols. With a comma grouping separator, "1,234" is
                // stored as "1234".
                DecimalFormat df = new DecimalFormat();
                String groupOp = String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator());
                String decOp = df.getDecimalFormatSymbols().getCurrencySymbol();
                String openingHoursEncoded = editText.getText().toString().replace(groupOp, "").replace(decOp, ".");
                itemBody.value = openingHoursEncoded;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-field settings. rows defaults to 4 and fileNum to 1 when not otherwise set.
     */
    class FieldOptions {
        boolean addPrefix, addComma;
        //choice
        String[] choices;
        //calculation
        HojyoOptions targetKamoku;
        FourmulaOptions fourArithmetic;

        String defaultValue = "";

        int lengthType = 0;
        int fixedLength = 0;
        int startLength = 0;
        int endLength = 0;

        String startRange = "";
        String endRange = "";

        //Long text
        int rows = 4;
        int fileNum = 1;

        //TAX
        int taxType = 0;

        class HojyoOptions {
            int id;
            String name;
        }

        class FourmulaOptions {
            Formula[] formula;
            boolean addedFormulaExists = false;
            int resultOperation = 0;
            int decimalPointPlace = 0;
            int decimalPointOperation = 0;

            class Formula {
                String nodeType = "";
                String value = "";
                String fieldId = "";
                String reserveId = "";
                String operation = "";
                Formula[] subNodes;
            }
        }
    }

    /**
     * Builds the fixed header rows and inserts them ahead of the form's own fields. The arrays
     * below are read in parallel by index, so every one must keep exactly totalFixedNum entries in
     * the same row order.
     */
    private GetApprovalCreateResponseDto addCommonFields(GetApprovalCreateResponseDto data) {
        int[] orderArray = {
                -1,
                1001,
                1002,
                1003,
                1004,
                1005, //起票日
                1006,
                -1,
                -1, //事後NO,
                1011, //代行者
                1007, //申請内容
                1008,
                -1, //件名
                1009, //期限
                1010}; //代行対象者社員コード
        String[] nameArray = {
                "基本情報",
                "部門コード",
                "部門",
                "社員コード",
                "社員",
                "起票日",
                "申請書No",
                "事前申請書No",
                "事後申請書No",
                "代行者",
                "申請内容",
                "申請日",
                "件名",
                "期限",
                "代行対象者社員コード"
        };

        String[] displaymodeArray = {
                "Fixed",
                "None",
                "Fixed",
                "None",
                "Fixed",
                "Fixed",
                "Fixed",
                "Fixed",
                "Fixed",
                "Fixed",
                "Fixed",
                "None",
                "None",
                "None",
                "None"
        };
        boolean[] readonlyArray = {
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                false,
                false,
                false,
                true,
        };
        boolean[] requiredArray = {
                false, false, false, false, false,
                false, false, false, false, false,
                false, true, true, true, false
        };
        int[] kindArray = {
                10,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                10,
                -1,
                -1,
                -1,
                1, //代行対象者社員コード
        };

        String[] valueArray = {
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                CmnUtil.getDateString(new Date()),
                data.title,
                "",
                ""
        };
        int totalFixedNum = 15;
        ArrayList<GetApprovalCreateResponseDto.FormFields> fieldsList = new ArrayList<>();
        ArrayList<GetApprovalCreateResponseDto.FormBody> bodyList = new ArrayList<>();

        GetApprovalCreateResponseDto.FormFields fieldsItem = null;
        GetApprovalCreateResponseDto.FormBody bodyItem = null;
        // Each row's reserveId is copied from its order value, so the rows with -1 share one
        // reserveId and can't be told apart by reserveId alone. The id is always 0.
        for (int fieldOrder = 0; fieldOrder < totalFixedNum; fieldOrder++) {
            fieldsItem = new GetApprovalCreateResponseDto.FormFields();
            fieldsItem.order = orderArray[fieldOrder];
            fieldsItem.name = nameArray[fieldOrder];
            fieldsItem.required = requiredArray[fieldOrder];
            fieldsItem.displayMode = displaymodeArray[fieldOrder];
            fieldsItem.readOnly = readonlyArray[fieldOrder];

            fieldsItem.kind = kindArray[fieldOrder];
            fieldsItem.reserveId = orderArray[fieldOrder];
            fieldsItem.id = 0;

            fieldsList.add(fieldsItem);

            bodyItem = new GetApprovalCreateResponseDto.FormBody();
            bodyItem.id = fieldsItem.id;
            bodyItem.reserveId = fieldsItem.reserveId;
            bodyItem.value = valueArray[fieldOrder];

            bodyList.add(bodyItem);

            fieldsItem.bodyItem = bodyItem;
        }

        // Inserting at index 0 keeps the header rows above the form-defined fields. The bodyItem
        // of each row is linked to its field only.
        data.fields.addAll(0, fieldsList);
        return data;
    }

    /**
     * Reads the row with reserveId 1003, the one named 社員コード in addCommonFields. Returns "" when
     * no such row exists.
     */
    private static String getEmployeeCode(ArrayList<GetApprovalCreateResponseDto.FormBody> body) {
        for (GetApprovalCreateResponseDto.FormBody item : body) {
            if (item.reserveId == 1003) {
                return item.value;
            }
        }

        return "";
    }

    /**
     * Reads the row with reserveId 1001, the one named 部門コード in addCommonFields. Returns "" when
     * no such row exists.
     */
    private static String getDepartmentCode(ArrayList<GetApprovalCreateResponseDto.FormBody> body) {
        for (GetApprovalCreateResponseDto.FormBody item : body) {
            if (item.reserveId == 1001) {
                return item.value;
            }
        }

        return "";
    }

    /**
     * Copies every edit into the bound body entry, then refreshes the end icon.
     */
    private class EditFieldChanged implements TextWatcher {

        private EditText editText;
        private GetApprovalCreateResponseDto.FormFields field;
        private boolean required;

        public EditFieldChanged(EditText editText, boolean required) {
            this.editText = editText;
            this.required = required;
            // The field is read from the tag once, here. The tag must therefore be set before this
            // watcher is created, as the 1008 cell does.
            this.field = (GetApprovalCreateResponseDto.FormFields) editText.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setValueToField(editText, field);
            updateEndIcon(editText, required);
        }
    }

    /**
     * Ties a rendered view to its field and body entry. nameAndAmount caches the parsed kind 23
     * value so it isn't parsed again on every edit.
     */
    public class KindView {
        private int kind;
        public GetApprovalCreateResponseDto.NameAndAmount nameAndAmount;
        private View view;
        private GetApprovalCreateResponseDto.FormFields field;
        private GetApprovalCreateResponseDto.FormBody body;

        public KindView(int kind, View view, GetApprovalCreateResponseDto.FormFields field, GetApprovalCreateResponseDto.FormBody body) {
            this.kind = kind;
            this.view = view;
            this.field = field;
            this.body = body;
        }

        @Override
        public String toString() {
            return "KindView [kind=" + kind + " view=" + view + " field=" + field + " body=" + body + "]";
        }

    }

    /**
     * An empty stored value falls back to the option's defaultValue. For kinds 4 and 6 the default
     * is also written into the body, so the saved value matches what is displayed.
     */
    private String getItemValueByIndex(GetApprovalCreateResponseDto data, int fieldIndex, FieldOptions fieldOpts) {
        String value = findValueByIndex(data, fieldIndex);
        if (TextUtils.isEmpty(value) && fieldOpts != null) {
            value = fieldOpts.defaultValue;

            if (data.fields.get(fieldIndex).kind == 4 || data.fields.get(fieldIndex).kind == 6) {
                GetApprovalCreateResponseDto.FormBody bodyItem = getBodyItemByFieldId(data, data.fields.get(fieldIndex).id);
                if (bodyItem != null) {
                    bodyItem.value = fieldOpts.defaultValue;
                }
            }
        }

        return value;
    }

    /**
     * Matches on id only. If several entries share the id, the last one wins; if none match,
     * returns null.
     */
    private GetApprovalCreateResponseDto.FormBody getBodyItemByFieldId(GetApprovalCreateResponseDto data, int fieldId) {
        GetApprovalCreateResponseDto.FormBody tempItem = null;
        for (GetApprovalCreateResponseDto.FormBody body : data.body) {
            if (fieldId == body.id) {
                tempItem = body;
            }
        }

        return tempItem;
    }

    /**
     * Returns the first entry matching both reserveId and id, or null.
     */
    private GetApprovalCreateResponseDto.FormBody getBody(GetApprovalCreateResponseDto data, int reserveId, int id) {
        GetApprovalCreateResponseDto.FormBody item;
        for (int i = 0; i < data.body.size(); i++) {
            item = data.body.get(i);
            if (reserveId != item.reserveId || item.id != id) continue;
            return item;
        }

        return null;
    }


    /**
     * "1234567" becomes "1,234,567" in a locale that groups with commas. The default pattern keeps
     * at most three fraction digits, so "1234.5678" becomes "1,234.568". Unparsable input gives
     * "".
     */
    private String getCommaNumber(String fomragted) {
        try {
            String s = CmnUtil.deleComma(fomragted);
            DecimalFormat df = new DecimalFormat();
            return df.format(Double.valueOf(s));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Rows with reserveId 0 are matched by id; all other rows are matched by reserveId. The loop
     * keeps going, so a later match overwrites an earlier one, except where a branch returns
     * early. Every match also sets the field's bodyItem to that body entry.
     */
    public String findValueByIndex(GetApprovalCreateResponseDto data, int fieldIndex) {

        int dataId = data.fields.get(fieldIndex).id;
        int reserveId = data.fields.get(fieldIndex).reserveId;
        String value = "";

        for (GetApprovalCreateResponseDto.FormBody item : data.body) {
            if (item.reserveId == 0) {
                if (item.id == dataId) {
                    // For these kinds the value is CodeNameDto JSON and only its name is shown. On
                    // any parse failure the raw value is shown instead.
                    if (data.fields.get(fieldIndex).kind == 11 || data.fields.get(fieldIndex).kind == 12 || data.fields.get(fieldIndex).kind == 15 || data.fields.get(fieldIndex).kind == 16 || data.fields.get(fieldIndex).kind == 41) {
                        try {
                            CodeNameDto dto = new Gson().fromJson(item.value, CodeNameDto.class);
                            data.fields.get(fieldIndex).bodyItem = item;
                            return dto.name;
                        } catch (Exception e) {
                        }
                    }
                    data.fields.get(fieldIndex).bodyItem = item;
                    value = item.value;
                }
            } else if (item.reserveId == reserveId) {
                data.fields.get(fieldIndex).bodyItem = item;
                switch (item.reserveId) {
                    // Shows the stored name followed by a code in parentheses. With a name "Sales"
                    // and a code "D01", it shows "Sales (D01)".
                    case 1011:
                        value = item.value + " (" + getUserCode(data.body) + ")";

                        break;
                    case 1002:
                        value = item.value + " (" + getDepartmentCode(data.body) + ")";

                        break;
                    case 1004:
                        value = item.value + " (" + getEmployeeCode(data.body) + ")";

                        break;
                    case 2011:
                        try {
                            CodeNameDto dto = new Gson().fromJson(item.value, CodeNameDto.class);
                            data.fields.get(fieldIndex).bodyItem = item;
                            return dto.name;
                        } catch (Exception e) {
                            data.fields.get(fieldIndex).bodyItem = item;
                            value = item.value;
                        }
                        break;
                    // Reformatted with grouping separators, and shown as "" when the value isn't
                    // numeric.
                    case 2014:
                    case 2023:
                        value = getCommaNumber(item.value);
                        break;
                    default:
                        value = item.value;
                        break;
                }
            }
        }

        return value;
    }

    private void initEditText(EditText mEditText) {
        mEditText.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // current is never reassigned, so it stays "". Only clearing the text to empty skips
            // removing the validation marker.
            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                if (s.equals(current)) return;
                removeValidation(mEditText);
            }
        });
    }

    /**
     * Only acts when a validation view sits in the same parent. The background and separator are
     * reset before that view is removed.
     */
    private void removeValidation(TextView mTxt) {
        View errorEditTextLayout = (View) mTxt.getParent();
        View mEdt = errorEditTextLayout.findViewById(R.id.app_item_validation);
        if (mEdt != null) {
            mTxt.setBackgroundResource(R.drawable.edittext_bg_normal);
            ((View) mTxt.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.colorDivider));
            ((ViewGroup) mTxt.getParent()).removeView(mEdt);
        }
    }

    private void initLostFocus(TextView mTxt) {
        mTxt.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Same rule as above: an empty text skips this handler.
            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                if (s.equals(current)) return;

                removeValidation(mTxt);
                if (mTxt.getTag() != null && mTxt.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {
                    GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields) mTxt.getTag();
                    // Only fields that take part in a formula trigger a recalculation. The flags
                    // are set before the call so they are already in place when the calculation
                    // runs.
                    if (isFormulaTarget(field)) {
                        dispatchTouchEvent = true;
                        changeTextField = true;
                        firstDetailOpen = false;
                        callAPICalc(mDataApproval);
                    }
                }

            }
        });
    }

    /**
     * Entries are appended to mListExpenseSelected, which is not cleared first, so the counter
     * shows the running total. apply is true only when the screen is not in edit mode.
     */
    private void setListExpenseSelected(ArrayList<GetApprovalCreateResponseDto.FormExpense> expense) {
        for (int i = 0; i < expense.size(); i++) {
            GetExpenseListResponseDto.Expense mExpense = new GetExpenseListResponseDto.Expense();
            mExpense.id = expense.get(i).id;
            mExpense.paymentDate = expense.get(i).paymentDate;
            mExpense.subject = expense.get(i).subject;
            mExpense.paymentAmount = expense.get(i).paymentAmount;
            mExpense.tax10PaymentAmount = expense.get(i).tax10PaymentAmount;
            mExpense.taxRelief8PaymentAmount = expense.get(i).taxRelief8PaymentAmount;
            mExpense.nonTaxablePaymentAmount = expense.get(i).nonTaxablePaymentAmount;
            mExpense.unTaxablePaymentAmount = expense.get(i).unTaxablePaymentAmount;
            mExpense.tax8PaymentAmount = expense.get(i).tax8PaymentAmount;
            mExpense.order = expense.get(i).order;
            mExpense.expenseType = expense.get(i).expenseType;
            mExpense.originalSaveName = expense.get(i).originalSaveName;
            mExpense.taxableTypeName = expense.get(i).taxableTypeName;
            mExpense.expenseOrigin = expense.get(i).expenseOrigin;
            mListExpenseSelected.add(mExpense);
        }
        mCounter = (TextView) findViewById(R.id.expenseCounter);
        mCounter.setText(String.valueOf(mListExpenseSelected.size()));
        if (!edit_flg) {
            mListExpenseAdapter.apply = true;
        } else {
            mListExpenseAdapter.apply = false;
        }
        mListExpenseAdapter.setListData(mListExpenseSelected);
    }

    /**
     * Builds cells only for reserveIds 1007, 1008 and 1009, and returns null for any other
     * reserveId.
     */
    private View getCellViewInBody(GetApprovalCreateResponseDto.FormFields field, LinearLayout rows, LinearLayout container) {
        View cellView = null;
        EditText mEdt;
        TextView dateText;

        switch (field.reserveId) {
            case 1007:
                cellView = LayoutInflater.from(this).inflate(R.layout.view_app_item_date, container, false);
                TextView openDate = cellView.findViewById(R.id.app_item_value);
                if (openDate != null) {
                    openDate.setTag(field);
                    openDate.setEnabled(edit_flg);
                }

                if (edit_flg) {
                    openDate.setHint("YYYY/MM/DD");
                    // Date cells open the picker on a tap anywhere in the cell, not only on the
                    // text.
                    cellView.setOnClickListener(view -> {
                        showDatePicker(this, openDate);
                    });
                    TextView mTxt = (TextView) cellView.findViewById(R.id.app_item_value);
                    initLostFocus(mTxt);
                }

                break;
            case 1008:
                cellView = LayoutInflater.from(this).inflate(R.layout.view_app_item, container, false);
                mEdt = cellView.findViewById(R.id.app_item_value);
                if (mEdt != null) {
                    cellView.setTag(field);
                    mEdt.setTag(field);
                    mEdt.setEnabled(edit_flg);
                }

                if (edit_flg) {
                    // Limits input to 64 characters. The second argument to EditFieldChanged marks
                    // the field as required for the end icon.
                    setEditTextMaxLength(mEdt, 64);
                    mEdt.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    mEdt.addTextChangedListener(new EditFieldChanged(mEdt, true));
                }
                break;
            case 1009:
                cellView = LayoutInflater.from(this).inflate(R.layout.view_app_item_date, container, false);
                dateText = cellView.findViewById(R.id.app_item_value);
                if (dateText != null) {
                    dateText.setTag(field);
                    dateText.setEnabled(edit_flg);
                }

                if (edit_flg) {
                    dateText.setHint("YYYY/MM/DD");
                    cellView.setOnClickListener(view -> {
                        showDatePicker(this, dateText);
                    });
                    TextView mTxt = (TextView) cellView.findViewById(R.id.app_item_value);
                    initLostFocus(mTxt);
                }
                break;
        }

        return cellView;
    }


    /**
     * Writes the shown text into the first body entry matching both reserveId and id. An empty
     * text clears the value.
     */
    private void setValueDateToField(TextView dateTxt, GetApprovalCreateResponseDto.FormFields field) {
        if (field == null || dateTxt == null) return;
        try {
            for (GetApprovalCreateResponseDto.FormBody itemBody : mDataApproval.body) {
                if (itemBody.reserveId != field.reserveId || itemBody.id != field.id) continue;
                itemBody.value = dateTxt.getText().toString();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDatePicker(Context mCtx, TextView dateTxt) {
        // The picker opens at the date currently shown in the field.
        int[] d = CmnUtil.parseDateString(dateTxt.getText().toString());
        int y = d[0];
        int m = d[1];
        int da = d[2];
        DatePickerDialog datePickerDialog = new DatePickerDialog(mCtx, android.R.style.Theme_Material_Light_Dialog_Alert, (view, year, monthOfYear, dayOfMonth) -> {
            String dateString = CmnUtil.getDateString(year, monthOfYear, dayOfMonth);
            if (dateTxt.getTag() != null && dateTxt.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {
                GetApprovalCreateResponseDto.FormFields mFields = (GetApprovalCreateResponseDto.FormFields) dateTxt.getTag();
                // For kind 18 only the date part is kept here. Neither the text nor the body
                // changes until a time is picked.
                if (mFields.kind != 18) {
                    mFields.bodyItem.value = String.valueOf(dateString);
                } else {
                    DateTime = String.valueOf(dateString);
                }
            }

            GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields) dateTxt.getTag();
            // The field must carry a FormFields tag; the cast and kind check here have no null
            // guard.
            if (field.kind != 18) {
                dateTxt.setText(dateString);
                // Term begin and end are compared only after a plain date is picked.
                compareDate(mTvTermBegins, mTvTermEnds);
                setValueDateToField(dateTxt, field);
            } else {
                // date-time field: pick the time next
                showTimePicker(mCtx, dateTxt);
            }

        }, y, m, da);

        // The neutral button clears both the shown text and the stored value.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.L0004), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dateTxt.setText("");
                GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields) dateTxt.getTag();
                setValueDateToField(dateTxt, field);
            }
        });
        datePickerDialog.show();

    }

    /**
     * Opens in 24-hour mode at the time parsed from the current text.
     */
    public void showTimePicker(Context mCtx, TextView dateTxt) {

        int[] dates = CmnUtil.parseTimeString(dateTxt.getText().toString());
        int mHour = dates[0];
        int mMin = dates[1];
        TimePickerDialog timePickerDialog = new TimePickerDialog(mCtx, android.R.style.Theme_Material_Light_Dialog_Alert, (view, hourOfDay, minute) -> {
            String dateString = CmnUtil.getTimeString(hourOfDay, minute);
            if (dateTxt.getTag() != null && dateTxt.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {
                GetApprovalCreateResponseDto.FormFields object = (GetApprovalCreateResponseDto.FormFields) dateTxt.getTag();
                // The stored date part, a space and the picked time are joined, and the result
                // becomes both the shown text and the body value.
                if (object.kind == 18) {
                    DateTime = DateTime + " ";
                    DateTime = DateTime + dateString;
                    dateString = DateTime;
                }

                ((GetApprovalCreateResponseDto.FormFields) dateTxt.getTag()).bodyItem.value = String.valueOf(dateString);
            }
            dateTxt.setText(dateString);
            setValueDateToField(dateTxt, (GetApprovalCreateResponseDto.FormFields) dateTxt.getTag());
        }, mHour, mMin, true);

        // The neutral button clears the whole value, date and time together, for kind 18 as well.
        timePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.L0004), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dateTxt.setText("");
                GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields) dateTxt.getTag();
                setValueDateToField(dateTxt, field);
            }
        });

        timePickerDialog.show();
    }

}
