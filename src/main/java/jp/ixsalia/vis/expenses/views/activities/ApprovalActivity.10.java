package jp.ixsalia.vis.expenses.views.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.utils.PathUtil;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

public class ApprovalActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {

    private EditText tvSyuttyoNissu;
    private AttachmentFileDto attachmentFileDto;
    private int attachmentFilePosition;
    private AttachmentListAdapter attachmentListAdapter = null;
    private Map<View, TextWatcher> textChangedListenerMap = new HashMap<>();
    private Map<View, TextWatcher> numberChangedListenerMap = new HashMap<>();

    /**
     * Switches a group of views between two background colours. The constructor is private, so
     * only ApprovalActivity creates instances.
     */
    public static class UnselectColor {
        private View view;
        private int normalColor;
        private int unselectColor;
        private UnselectColor(View view, int normalColor, int unselectColor) {
            this.view = view;
            this.normalColor = normalColor;
            this.unselectColor = unselectColor;
        }
        public static void toNormal(ArrayList<UnselectColor> list) {
            for(UnselectColor color:list) {
                color.view.setBackgroundColor(color.normalColor);
            }
        }
        public static void toUnselect(ArrayList<UnselectColor> list) {
            for(UnselectColor color:list) {
                color.view.setBackgroundColor(color.unselectColor);
            }
        }
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_approval;
    }

    /**
     * Inner class, so each instance holds a reference to the activity.
     */
    public class KindView {
        public GetApprovalCreateResponseDto.NameAndAmount nameAndAmount;
        private int kind;
        private View view;
        private GetApprovalCreateResponseDto.FormFields field;
        private GetApprovalCreateResponseDto.FormBody body;

        public KindView(int kind, View v, GetApprovalCreateResponseDto.FormFields field, GetApprovalCreateResponseDto.FormBody body) {
            this.kind = kind;
            this.view = v;
            this.field = field;
            this.body = body;
        }

        @NonNull
        @Override
        public String toString() {
            return "KindView ["
                    + "kind=" + kind
                    + " view=" + view
                    + " field=" + field
                    + " body=" + body
                    + "]";
        }
    }

    private int setupListenerAndStrlenKind(View v, boolean required) {
        int textLength = 0;
        // EditText is tested first because it extends TextView; with the order swapped, every
        // EditText would take the TextView branch. Returns the current text length, or 0 when v is
        // neither.
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            addTextChangedListener(editText,
                    new EditFieldChangedKind(
                            editText, required));
            textLength = editText.getText().toString().length();
        } else if (v instanceof TextView) {
            TextView editText = (TextView) v;
            addTextChangedListener(editText,
                    new TextFieldChangedKind(
                            editText, required));
            textLength = editText.getText().toString().length();
        }
        return textLength;
    }

    private void createViewForRelatedApplication(final View v, int index, String value) {
        TextView item_name = v.findViewById(R.id.app_item_value);
        item_name.setText(value);
    }

    private void setupEndPadding(View v, float dpFloat) {
        // Only the right padding changes; left, top and bottom are kept.
        if (v instanceof EditText) {
            EditText edit = (EditText) v;
            edit.setPadding(edit.getPaddingLeft(),edit.getPaddingTop(),convertDp2Px(dpFloat, edit.getContext()),edit.getPaddingBottom());
        } else if (v instanceof TextView) {
            TextView edit = (TextView) v;
            edit.setPadding(edit.getPaddingLeft(),edit.getPaddingTop(),convertDp2Px(dpFloat, edit.getContext()),edit.getPaddingBottom());
        }
    }

    public static int convertDp2Px(float f, Context context){
        // Truncates toward zero: 10 dp at density 2.625 gives 26.25, returned as 26 px.
        int px = (int)(f * context.getResources().getDisplayMetrics().density);
        return px;
    }

    /**
     * Each map holds at most one watcher per view. A second registration for a view already in the
     * map is ignored, and the first watcher stays. setTextNoListener relies on these maps to find
     * what to detach.
     */
    private void addTextChangedListener(TextView v, TextWatcher textWatcher) {
        if (textWatcher instanceof EditFieldChanged || textWatcher instanceof TextFieldChanged) {
            if (!textChangedListenerMap.containsKey(v)) {
                v.addTextChangedListener(textWatcher);
                textChangedListenerMap.put(v, textWatcher);
            }
        } else if (textWatcher instanceof NumberTextWatcher || textWatcher instanceof DotNumberFieldTextWatcher
        || textWatcher instanceof NumberFieldTextWatcher) {
            if (!numberChangedListenerMap.containsKey(v)) {
                v.addTextChangedListener(textWatcher);
                numberChangedListenerMap.put(v, textWatcher);
            }
        }
    }

    /**
     * Sets text without firing this view's stored watchers. Both are detached first and reattached
     * at the end, so a watcher that calls this from afterTextChanged does not re-enter itself. The
     * text is left as it is while the view has focus, so a reformatted value only shows once the
     * user leaves the field.
     */
    private void setTextNoListener(TextView v, String text) {
        if (textChangedListenerMap.containsKey(v)) {
            v.removeTextChangedListener(textChangedListenerMap.get(v));
        }
        if (numberChangedListenerMap.containsKey(v)) {
            v.removeTextChangedListener(numberChangedListenerMap.get(v));
        }
        // When this condition is false nothing is written, so callers must read the result back
        // from the view rather than assume the new text.
        if (!Objects.equals(getCurrentFocus(), v) && !Objects.equals(v.getText(), text)) {
            v.setText(text);
        }
        Object fieldObject = v.getTag();
        if (fieldObject != null && fieldObject instanceof GetApprovalCreateResponseDto.FormFields) {
            GetApprovalCreateResponseDto.FormFields fieldValue = (GetApprovalCreateResponseDto.FormFields)fieldObject;
            updateEndIcon(v, fieldValue.required);
        }
        if (textChangedListenerMap.containsKey(v)) {
            v.addTextChangedListener(textChangedListenerMap.get(v));
        }
        if (numberChangedListenerMap.containsKey(v)) {
            v.addTextChangedListener(numberChangedListenerMap.get(v));
        }
    }

    private void onAttachmentFileClick(View v) {
        String fileExt = "";
        // The tag under R.id.imageView must hold the Integer position. The chosen file is kept in
        // fields so downloadAttachmentFile can use it later, including from the permission
        // callback.
        this.attachmentFilePosition = (int) v.getTag(R.id.imageView);
        this.attachmentFileDto = this.attachmentListAdapter.getFileName(this.attachmentFilePosition);

        // Only a dot after the first character counts, so a name like ".pdf" has no extension. The
        // comparison ignores case, so "A.PDF" opens in the viewer.
        if (this.attachmentFileDto.name.lastIndexOf(".") > 0) {
            fileExt = this.attachmentFileDto.name.substring(this.attachmentFileDto.name.lastIndexOf(".") + 1);
        }
        if ("pdf".equals(fileExt.toLowerCase()) || PathUtil.isImageFile(this.attachmentFileDto.name)) {
            this.gotoAttachmentDetailActivity();
        } else {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.title_download_attachment_detail))
                    .setMessage(getString(R.string.message_download_attachment_detail))
                    .setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // From Android 10 (Q) the download starts directly. Below that it
                            // starts here only if checkAndRequestPermissions returns true.
                            // Otherwise it starts from onRequestPermissionsResult under the same
                            // request code 883.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                downloadAttachmentFile();
                            } else if (ApprovalActivity.super.checkAndRequestPermissions(883)) {
                                downloadAttachmentFile();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.DIALOG_cancel), null)
                    .show();
        }
    }

    private void gotoAttachmentDetailActivity() {
        // タップした添付ファイルを表示
        Uri sharedAttachmentFileUri = this.attachmentListAdapter.getUri(this.attachmentFilePosition, false);
        // A null URI opens nothing.
        if (sharedAttachmentFileUri != null) {
            Bundle mBundle = new Bundle();
            mBundle.putInt("mode", 2);
            mBundle.putString("imageUri", sharedAttachmentFileUri.toString());
            mBundle.putInt("position", this.attachmentFilePosition);
            // Create a new Intent
            Intent intent = new Intent(getApplicationContext(), AttachmentDetailActivity.class);
            intent.putExtras(mBundle);
            startActivity(intent);
        }
    }

    private void downloadAttachmentFile() {
        // Uses the file last set by onAttachmentFileClick.
        Uri uri = Uri.parse("https://expense.example//api/common/voucherbox/image/" + this.attachmentFileDto.id + "?mime=" + this.attachmentFileDto.mime + "&name=" + this.attachmentFileDto.name);
        this.attachmentListAdapter.attachmentFileDownload(uri, this.attachmentFileDto.name);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission shows the alert, and nothing is downloaded.
        if (Arrays.stream(grantResults).anyMatch(result -> (result == PackageManager.PERMISSION_DENIED))) {
            super.showInsufficientPermissionsAlertDialog(requestCode, permissions, grantResults);
        } else {
            switch (requestCode) {
                case 883:
                    this.downloadAttachmentFile();
                    break;
            }
        }
    }

    @Override
    public void onFragmentInteraction(int identifier, BaseDto baseDto) {
    }

    @Override
    public void onDeleted(GetHomeListResponseDto.HomeListItem homeListItem, int visibility, int identifier) {
    }

    @Override
    public void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String strUnit, int span) {
    }

    private void setLimitMaxLength(int componentAdditionalTypeId) {
        // Only 2041 sets a limit, three characters on tvSyuttyoNissu. Any other id leaves lengths
        // unchanged.
        switch (componentAdditionalTypeId) {
            case 2041:
                this.setEditTextMaxLength(this.tvSyuttyoNissu, 3);
                break;
        }
    }

    /**
     * True only for the listed ids; any other id is false.
     */
    private boolean checkAmountfield(int elm_id) {
        switch (elm_id) {
            case 2010:
            case 2014:
            case 2038:
            case 2040:
            case 2043:
            case 2046:
            case 2020:
            case 2021:
            case 2022:
            case 2023:
            case 2024:
            case 2025:
            case 2026:
            case 2027:
            case 2028:
                return true;
            default:
                return false;
        }
    }

    class FieldOptions {
        String[] choices;
        boolean addComma;
        boolean addPrefix;
        int lengthType = 0;
        int fixedLength = 0;
        int startLength = 0;
        int endLength = 0;
        String startRange = "";
        String endRange = "";
        int rows = 4;

        class HojyoOptions {
            String name;
            int id;
        }

        HojyoOptions targetKamoku;

        class FourmulaOptions {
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
            Formula[] formula;
        }
        FourmulaOptions fourArithmetic;
        int fileNum = 1;
        int taxType = 0;
        String defaultValue = "";
    }

    private class EditFieldChanged implements TextWatcher {
        private EditText editText;
        private boolean required;
        private GetApprovalCreateResponseDto.FormFields field;

        public EditFieldChanged(EditText e, boolean required) {
            this.editText = e;
            this.required = required;
            // The tag is read once here, so it must already hold a FormFields or null when the
            // watcher is built. A tag of any other type throws ClassCastException, and later tag
            // changes are not seen. The same holds for the other watchers.
            this.field = (GetApprovalCreateResponseDto.FormFields)e.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            setValueToField(editText, field);
            updateEndIcon(editText, required);
        }
    }

    private class EditFieldChangedKind implements TextWatcher {
        private EditText editText;
        private boolean required;
        private GetApprovalCreateResponseDto.FormFields field;

        public EditFieldChangedKind(EditText e, boolean required) {
            this.editText = e;
            this.required = required;
            this.field = (GetApprovalCreateResponseDto.FormFields)e.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateEndIconKind(editText, required);
        }
    }

    private class TextFieldChanged implements TextWatcher {
        private TextView editText;
        private boolean required;
        private GetApprovalCreateResponseDto.FormFields field;

        public TextFieldChanged(TextView e, boolean required) {
            this.editText = e;
            this.required = required;
            this.field = (GetApprovalCreateResponseDto.FormFields)e.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateEndIcon(editText, required);
        }
    }

    private class TextFieldChangedKind implements TextWatcher {
        private TextView editText;
        private boolean required;
        private GetApprovalCreateResponseDto.FormFields field;

        public TextFieldChangedKind(TextView e, boolean required) {
            this.editText = e;
            this.required = required;
            this.field = (GetApprovalCreateResponseDto.FormFields)e.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateEndIconKind(editText, required);
        }
    }

    private class NumberTextWatcher implements TextWatcher {
        private EditText editText;
        private String current = "0";
        private GetApprovalCreateResponseDto.FormFields field;

        public NumberTextWatcher(EditText e) {
            this.editText = e;
            this.field = (GetApprovalCreateResponseDto.FormFields)e.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String userInput = editable.toString();
                // Input made only of dots and minus signs leaves number empty, and the field is
                // then cleared instead of parsed.
                String number = userInput.replace(".","").replace("-", "");
                if (!userInput.equals(current) && !userInput.equals("")) {
                    int deltaTextCount = userInput.length()-current.length();
                    int totalSection,deltaChange,beforeSection,afterSection;
                    String afterNum,beforeNum;
                    editText.removeTextChangedListener(this);
                    if(!number.equals("")) {
                        DecimalFormat fmt = new DecimalFormat();
                        String groupingSeparator = String.valueOf(fmt.getDecimalFormatSymbols().getGroupingSeparator());
                        String decimalSeparator = fmt.getDecimalFormatSymbols().getCurrencySymbol();
                        afterNum = userInput.replace(groupingSeparator,"").replace(decimalSeparator,".");
                        beforeNum = current.replace(groupingSeparator,"").replace(decimalSeparator,".");
                        // Double.valueOf throws NumberFormatException for text that is still not a
                        // number after stripping, such as "1-2". The catch below then skips
                        // setValueAmoutToField.
                        afterNum = fmt.format(Double.valueOf(afterNum));
                        beforeNum = fmt.format(Double.valueOf(beforeNum));
                        deltaChange = afterNum.length()-beforeNum.length();
                        beforeSection = editText.getSelectionStart();
                        Log.v("NB_Before",beforeNum);
                        Log.v("NB_After",afterNum);
                        Log.v("NB_Selection",""+beforeSection);
                        Log.v("NB_Change",""+deltaChange);
                        // Equal formatted lengths keep the cursor where the edit left it. On the
                        // first keystroke current is still "0", so typing "5" compares "5" with
                        // "0" and the cursor stays at 1.
                        if(deltaChange == 0) {
                            totalSection = editText.getSelectionStart();
                        } else {
                            afterSection = editText.getSelectionStart();
                            // Moves the cursor by the formatting change minus the typed change.
                            // Example with comma grouping: typing 5 at the end of "1,234" gives
                            // "1,2345" with the cursor at 6. deltaTextCount is 1, afterNum is
                            // "12,345", and deltaChange is 6 - 5 = 1. The cursor goes to 6 - 1 + 1
                            // = 6, the end.
                            totalSection = afterSection-deltaTextCount+deltaChange;
                        }
                        Log.v("NB_TotalSection",""+totalSection);
                        Log.v("NB_Hit","------------");
                        setTextNoListener(editText, afterNum);
                        // Read back from the view, not taken from afterNum, because
                        // setTextNoListener leaves the text untouched while this field has focus.
                        current = editText.getText().toString();
                        // Clamp to 0..length so setSelection never gets an index outside the new
                        // text.
                        if (totalSection > editText.length()) {
                            totalSection = editText.length();
                        }
                        if(totalSection < 1) {
                            totalSection = 0;
                        }
                        // A lone "0" always gets the cursor after it.
                        if(!current.equals("0")) {
                            editText.setSelection(totalSection);
                        } else {
                            editText.setSelection(1);
                        }
                    } else {
                        setTextNoListener(editText, "");
                    }
                    editText.addTextChangedListener(this);
                }
                // Runs also for empty and unchanged input, so the field value follows every edit.
                setValueAmoutToField(editText, field);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private class AllowanceTextWacther implements TextWatcher {
        private EditText editText;
        private int reserveId;
        private int itemId;

        public AllowanceTextWacther(EditText e, int reserveId, int itemId) {
            this.editText = e;
            this.reserveId = reserveId;
            this.itemId = itemId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(this.editText != null) {
                // Only edits made while the field has focus mark the amount as edited. Text set
                // while another view has focus leaves the flag alone. A null lookup result is
                // skipped.
                if (this.editText.hasFocus()) {
                    KindView tempKindView = getKindView(23, reserveId, itemId);
                    if (tempKindView != null) {
                        tempKindView.nameAndAmount.edited = true;
                    }
                }
            }
        }
    }

    private class NumberFieldTextWatcher implements TextWatcher {
        private EditText editText;
        private String current = "0";
        private GetApprovalCreateResponseDto.FormFields field;

        public NumberFieldTextWatcher(EditText e) {
            this.editText = e;
            this.field = (GetApprovalCreateResponseDto.FormFields)e.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Uses find() rather than matches(), so any input holding at least one digit is
            // accepted. "a1" stays, and only text with no digit at all, such as "abc", reverts.
            // Grouping separators are stripped and not added back, so "1,234" is shown as "1234".
            Pattern noSpecialCharsPattern = Pattern.compile("\\d+\\.?\\d*");
            try {
                String userInput = editable.toString();
                if (!userInput.equals(current) && !userInput.equals("")) {
                    int deltaTextCount = userInput.length()-current.length();
                    int totalSection,deltaChange,afterSection;
                    String afterNum,beforeNum;
                    editText.removeTextChangedListener(this);
                    DecimalFormat fmt = new DecimalFormat();
                    String groupingSeparator = String.valueOf(fmt.getDecimalFormatSymbols().getGroupingSeparator());
                    String decimalSeparator = fmt.getDecimalFormatSymbols().getCurrencySymbol();
                    afterNum = userInput.replace(groupingSeparator,"").replace(decimalSeparator,".");
                    beforeNum = current.replace(groupingSeparator,"").replace(decimalSeparator,".");
                    Matcher matcher = noSpecialCharsPattern.matcher(afterNum);
                    if(!matcher.find()) {// 数値でない入力は直前の値に戻す
                        afterNum = beforeNum;
                    }
                    deltaChange = afterNum.length()-beforeNum.length();
                    if(deltaChange == 0) {
                        totalSection = editText.getSelectionStart();
                    } else {
                        afterSection = editText.getSelectionStart();
                        totalSection = afterSection-deltaTextCount+deltaChange;
                    }
                    setTextNoListener(editText, afterNum);
                    current = editText.getText().toString();
                    if (totalSection > editText.length()) {
                        totalSection = editText.length();
                    }
                    if(totalSection < 1) {
                        totalSection = 0;
                    }
                    if(!current.equals("0")) {
                        editText.setSelection(totalSection);
                    } else {
                        editText.setSelection(1);
                    }
                    editText.addTextChangedListener(this);
                }
                setValueToField(editText, field);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private class DotNumberFieldTextWatcher implements TextWatcher {
        private EditText editText;
        private String current = "0";
        private GetApprovalCreateResponseDto.FormFields field;
        private boolean required;

        public DotNumberFieldTextWatcher(EditText e, boolean required) {
            this.editText = e;
            this.field = (GetApprovalCreateResponseDto.FormFields)e.getTag();
            this.required = required;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Anchored pattern: up to three integer digits and at most one decimal digit. "123.4",
            // "12." and ".5" pass, while "1234" and "12.34" revert to the previous value.
            Pattern noSpecialCharsPattern = Pattern.compile("^\\d{0,3}(\\.|\\.\\d)?$");
            try {
                String userInput = editable.toString();
                // Unlike the other number watchers, this one does not detach itself.
                // setTextNoListener detaches only the watcher stored for this view in
                // numberChangedListenerMap, so this instance must be that one to avoid re-entry.
                if (!userInput.equals(current) && !userInput.equals("")) {
                    int deltaTextCount = userInput.length()-current.length();
                    int totalSection,deltaChange,afterSection;
                    String afterNum,beforeNum;
                    DecimalFormat fmt = new DecimalFormat();
                    String groupingSeparator = String.valueOf(fmt.getDecimalFormatSymbols().getGroupingSeparator());
                    String decimalSeparator = fmt.getDecimalFormatSymbols().getCurrencySymbol();
                    afterNum = userInput.replace(groupingSeparator,"").replace(decimalSeparator,".");
                    beforeNum = current.replace(groupingSeparator,"").replace(decimalSeparator,".");
                    Matcher matcher = noSpecialCharsPattern.matcher(afterNum);
                    if(!matcher.find()) {// 形式に合わない入力は直前の値に戻す
                        afterNum = beforeNum;
                    }
                    deltaChange = afterNum.length()-beforeNum.length();
                    if(deltaChange == 0) {
                        totalSection = editText.getSelectionStart();
                    } else {
                        afterSection = editText.getSelectionStart();
                        totalSection = afterSection-deltaTextCount+deltaChange;
                    }
                    setTextNoListener(editText, afterNum);
                    current = editText.getText().toString();
                    if (totalSection > editText.length()) {
                        totalSection = editText.length();
                    }
                    if(totalSection < 1) {
                        totalSection = 0;
                    }
                    if(!current.equals("0")) {
                        editText.setSelection(totalSection);
                    } else {
                        editText.setSelection(1);
                    }
                }
                // Runs even when the input was rejected or unchanged, so the stored value and end
                // icon are refreshed on every edit.
                setValueToField(editText, field);
                updateEndIcon(editText, required);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
