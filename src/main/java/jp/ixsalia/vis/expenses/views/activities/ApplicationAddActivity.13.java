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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.Gson;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.BaseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.utils.PathUtil;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

public class ApplicationAddActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {

    private GetApplicationResponseDto mDetailDto = null;

    private EditText tvSyuttyoNissu;

    private AttachmentListAdapter attachmentListAdapter = null;
    private int attachmentFilePosition;
    private boolean firstDetailOpen = false;

    private boolean changeTextField = false;
    private boolean dispatchTouchEvent = false;

    @Override
    public void onFragmentInteraction(int resId,BaseDto dto) {
    }

    @Override
    public void onHeaderTotalInfoChanged(GetHomeListResponseDto.Info info, String text, int value) {
    }

    @Override
    int getLayoutResId(){return R.layout.activity_application_add;}
    public class KindView {
        private int kind;
        private View view;
        private GetApplicationResponseDto.FormField field;
        private GetApplicationResponseDto.ApplicationBodyItem body;
        public GetApplicationResponseDto.NameAndAmount nameAndAmount;
        public KindView(int kind, View view, GetApplicationResponseDto.FormField field, GetApplicationResponseDto.ApplicationBodyItem body){
            this.kind = kind;
            this.view = view;
            this.field = field;
            this.body = body;
        }
        @Override
        public String toString() {
            return "KindView [kind=" + kind + " view=" + view + " field=" + field + " body=" + body +  "]";
        }
    };
    Set<String> formulaList = null;

    /**
     * Builds the set of referenced field ids on the first call and caches it, so mDetailDto.fields
     * must already be loaded by then; later changes to the field list are not picked up. Only
     * options of kind 20 or 24 fields that mention "fourArithmetic" are parsed. Ids are kept as
     * strings, so the lookup below compares "" + targetField.id.
     */
    boolean isFormulaTarget(GetApplicationResponseDto.FormField targetField){
        if(formulaList == null){
            formulaList = new HashSet<>();
            for(int i = 0;i < mDetailDto.fields.size(); i++){
                GetApplicationResponseDto.FormField formField = mDetailDto.fields.get(i);
                if((formField.kind == 20 || formField.kind == 24) && formField.options != null && !formField.options.equals("")){
                    String json = formField.options;
                    if(formField.options.contains("fourArithmetic")){
                        try {
                            FieldOptions options = new Gson().fromJson(json, FieldOptions.class);
                            // Only the top-level formula nodes and one level of subNodes are
                            // scanned; deeper subNodes are not collected. Nodes with an empty
                            // fieldId or a nodeType other than "field" are skipped.
                            for(int j = 0; j < options.fourArithmetic.formula.length; j++){
                                FieldOptions.FourmulaOptions.Formula formula = options.fourArithmetic.formula[j];
                                if(!"".equals(formula.fieldId)) {
                                    if("field".equals(formula.nodeType)){
                                        formulaList.add(formula.fieldId);
                                    }
                                }
                                if(formula.subNodes != null && formula.subNodes.length > 0){
                                    for(int k=0; k<formula.subNodes.length; k++){
                                        FieldOptions.FourmulaOptions.Formula subFormula = formula.subNodes[k];
                                        if(!"".equals(subFormula.fieldId)) {
                                            if("field".equals(subFormula.nodeType)){
                                                formulaList.add(subFormula.fieldId);
                                            }
                                        }
                                    }
                                }
                            };
                        } catch(Exception e){

                       }
                    }
                }
            }
        }
        if(formulaList.contains(""+targetField.id)){
            return true;
        }
        return false;
    }
    /**
     * Returns the current text length. Formula targets get a focus listener instead of a text
     * watcher, so their value is recalculated only when focus leaves the field. The EditText
     * branch must come before the TextView branch, because EditText is itself a TextView. An
     * EditText without a FormField tag gets no listener, but its length is still returned.
     */
    private int setupListenerAndStrlen(View view, boolean required){
        int currentStrlen = 0;
        if(view instanceof EditText){
            EditText et = (EditText)view;
            Object object = view.getTag();
            if(object != null && object instanceof GetApplicationResponseDto.FormField){
                GetApplicationResponseDto.FormField formField = (GetApplicationResponseDto.FormField) object;
                boolean isFormulaTarget = isFormulaTarget(formField);
                if(isFormulaTarget){
                    // setOnFocusChangeListener replaces any focus listener already set on this
                    // view.
                    view.setOnFocusChangeListener((v, hasFocus) -> {
                        dispatchTouchEvent = true;
                        if(!hasFocus) {
                            // changeTextField is set and firstDetailOpen cleared before
                            // callAPICalc runs, so the calculation sees them in that state.
                            changeTextField = true;
                            // フォーカスが外れたら計算させて値を更新する
                            firstDetailOpen = false;
                            callAPICalc(mDetailDto);
                        } else {
                            // フォーカスを受け取ったらフッターのエリアを非表示にする
                            findViewById(R.id.request_footer_group_request).setVisibility(View.GONE);
                        }
                    });
                } else {
                    EditFieldChanged textListener = new EditFieldChanged(et, required);
                    addTextChangedListener(et, textListener);
                }
            }
            currentStrlen = et.getText().toString().length();
        } else if(view instanceof TextView){
            TextView tv = (TextView)view;
            TextFieldChanged textListener = new TextFieldChanged(tv, required);
            addTextChangedListener(tv, textListener);
            currentStrlen = tv.getText().toString().length();
        }
        return currentStrlen;
    }

    /**
     * The EditText check must stay first for the same reason as in setupListenerAndStrlen. Only
     * the end padding changes; the other three sides keep their current values.
     */
    private void setupEndPadding(View view, float paddingDpRight){
        if(view instanceof EditText){
            EditText et = (EditText)view;
            et.setPadding(et.getPaddingLeft(), et.getPaddingTop(),
                    ApplicationAddActivity.convertDp2Px(paddingDpRight,et.getContext()),
                    et.getPaddingBottom());
        } else if(view instanceof TextView){
            TextView tv = (TextView)view;
            tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop(),
                    ApplicationAddActivity.convertDp2Px(paddingDpRight,tv.getContext()),
                    tv.getPaddingBottom());
        }

    }
    /**
     * The result is truncated toward zero, not rounded. For example, 5dp at density 1.5 is 7.5,
     * which becomes 7px.
     */
    public static int convertDp2Px(float dp, Context ctx) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    // Viewと登録済みTextWatcherの紐づけ用Map
    private Map<View, TextWatcher> textChangedListenerMap = new HashMap<>();
    /**
     * Number watchers are tracked apart from plain text watchers, so a view can hold one of each
     * and both are detached in setTextNoListener.
     */
    private Map<View, TextWatcher> numberChangedListenerMap = new HashMap<>();

    /**
     * At most one watcher per category is registered for each view; later ones of the same
     * category are ignored. Watchers of any other type are not added here.
     */
    private void addTextChangedListener(TextView tv, TextWatcher newWatch){
        if(newWatch instanceof EditFieldChanged || newWatch instanceof TextFieldChanged) {
            if(!textChangedListenerMap.containsKey(tv)) {
                // 未登録の時のみイベント登録
                tv.addTextChangedListener(newWatch);
                textChangedListenerMap.put(tv, newWatch);
            }
        }  else
        if( newWatch instanceof NumberTextWatcher ||
            newWatch instanceof DotNumberFieldTextWatcher ||
            newWatch instanceof NumberFieldTextWatcher
        ) {
            if(!numberChangedListenerMap.containsKey(tv)) {
                // 未登録の時のみイベント登録
                tv.addTextChangedListener(newWatch);
                numberChangedListenerMap.put(tv, newWatch);
            }
        }
    }
    /**
     * Detaches this view's known watchers so the programmatic setText cannot re-enter a watcher.
     * The watchers are re-attached afterwards in the same order. The focused view keeps the text
     * it has, but its required-mark icon is still updated.
     */
    private void setTextNoListener(TextView tv, String newText){
        // 既存のイベントリスナーは一旦解除
        if(textChangedListenerMap.containsKey(tv)) {
            tv.removeTextChangedListener(textChangedListenerMap.get(tv));
        }
        if(numberChangedListenerMap.containsKey(tv)) {
            tv.removeTextChangedListener(numberChangedListenerMap.get(tv));
        }

        // テキストを設定
        if(!Objects.equals(getCurrentFocus(), tv) &&
            !Objects.equals(tv.getText(), newText)
        ) {
            tv.setText(newText);
        }

        // 必須チェックの表示制御
        Object object = tv.getTag();
        if(object != null && object instanceof GetApplicationResponseDto.FormField){
            GetApplicationResponseDto.FormField formField = (GetApplicationResponseDto.FormField)object;
            updateEndIcon(tv, formField.required);
        }

        // イベントリスナーを再設定
        if(textChangedListenerMap.containsKey(tv)) {
            tv.addTextChangedListener(textChangedListenerMap.get(tv));
        }
        if(numberChangedListenerMap.containsKey(tv)) {
            tv.addTextChangedListener(numberChangedListenerMap.get(tv));
        }
    }

    private class EditFieldChanged implements TextWatcher {

        private EditText editText;
        private GetApplicationResponseDto.FormField field;
        private boolean required;

        /**
         * Constructor
         * @param text
         */
        public EditFieldChanged(EditText text, boolean required){
            editText = text;
            this.required = required;
            this.field = (GetApplicationResponseDto.FormField)text.getTag();
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            setValueToField(editText, field);
            updateEndIcon(editText, required);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    };

    /**
     * Reformats the field with grouping separators after each edit and keeps the cursor next to
     * the same digit. current starts as "0", and text that is unchanged or empty is not
     * reformatted.
     */
    private class NumberTextWatcher implements TextWatcher {
        private EditText editText;

        private String current = "0";
        private GetApplicationResponseDto.FormField field;
        private boolean required;

        /**
         * Constructor
         */
        public NumberTextWatcher(EditText editText, boolean required) {
            this.editText = editText;
            this.required = required;
            this.field = (GetApplicationResponseDto.FormField)editText.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count,int after) {}

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            try {

                String inAfterText = editable.toString();
                String AfterText = inAfterText;
                if (!AfterText.equals(current) && !AfterText.equals("")) {
                    int lengthDef = AfterText.length() - current.length();
                    // Input made only of "." and "-" characters is cleared instead of parsed.
                    String defString = inAfterText.replace(".", "").replace("-", "");

                    if (!defString.equals("")) {
                        // The default-locale DecimalFormat decides the grouping separator. Its
                        // currency symbol is mapped to "." before parsing. Text Double.valueOf
                        // cannot read throws NumberFormatException; the catch below then also
                        // skips setValueToField and updateEndIcon.
                        DecimalFormat format = new DecimalFormat();

                        String group = String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator());
                        String currencySymbol = format.getDecimalFormatSymbols().getCurrencySymbol();

                        String cleanString = AfterText.replace(group, "").replace(currencySymbol, ".");
                        String cleanStringCurrent = current.replace(group, "").replace(currencySymbol, ".");

                        String formatted = format.format(Double.valueOf(cleanString));
                        String formattedCurrent = format.format(Double.valueOf(cleanStringCurrent));

                        //セパレータを含むためここで比較
                        int tmplengthDef = formatted.length() - formattedCurrent.length();

                        Log.v("NB_Before", formattedCurrent);
                        Log.v("NB_After", formatted);
                        Log.v("NB_Selection", "" + editText.getSelectionStart());
                        Log.v("NB_Change", "" + tmplengthDef);

                        // lengthDef is the raw length change and tmplengthDef the change after
                        // formatting, so the cursor shifts by the separators that were added or
                        // removed. With "," as separator: current "999" plus a typed "9" gives
                        // "9999" (lengthDef 1). Formatted, that is "9,999" against "999"
                        // (tmplengthDef 2), so a cursor at 4 moves to 4 - 1 + 2 = 5, after the
                        // last digit.
                        int cursorS = tmplengthDef == 0 ? editText.getSelectionStart() : editText.getSelectionStart() - lengthDef + tmplengthDef;
                        Log.v("NB_TotalSection", "" + cursorS);
                        Log.v("NB_Hit", "------------");
                        setTextNoListener(editText, formatted);

                        // Reads the text back instead of using formatted, because
                        // setTextNoListener leaves the text of the focused view unchanged.
                        current = editText.getText().toString();
                        if (cursorS > editText.length()) {
                            cursorS = editText.length();
                        }
                        // A negative position becomes 0. A lone "0" puts the cursor after the
                        // zero.
                        if (cursorS < 1) {
                            cursorS = 0;
                        }
                        if (current.equals("0")) {
                            cursorS = 1;
                        }

                        editText.setSelection(cursorS);

                    } else {
                        editText.setText("");
                    }
                }
                setValueToField(editText, field);
                updateEndIcon(editText, required);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the matching kind 23 entry as edited only when the user types while the field has
     * focus; programmatic text changes on an unfocused field are not recorded. The KindView found
     * must have nameAndAmount set.
     */
    private class AllowanceTextWatcher implements TextWatcher {

        private EditText editText;
        private int reserveId;
        private int itemId;

        /**
         * Constructor
         */
        public AllowanceTextWatcher(EditText editText, int reserveId, int itemId) {
            this.editText = editText;
            this.reserveId = reserveId;
            this.itemId = itemId;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // フォーカス中の入力のみ編集済みとして記録する
            if (editText != null && editText.hasFocus()) {
                KindView kindView = getKindView(23, reserveId, itemId);
                if (kindView != null) {
                    kindView.nameAndAmount.edited = true;
                }
            }
        }
    }

    /**
     * Limits input to at most three integer digits, optionally followed by "." or "." plus one
     * digit. For example "12.5" and "7." are accepted, while "1234" and "1.25" revert to the
     * previous text.
     */
    private class DotNumberFieldTextWatcher implements TextWatcher {

        private EditText editText;
        private String current = "0";
        private GetApplicationResponseDto.FormField field;
        private boolean required;

        /**
         * Constructor
         */
        public DotNumberFieldTextWatcher(EditText editText, boolean required) {
            this.editText = editText;
            this.field = (GetApplicationResponseDto.FormField)editText.getTag();
            this.required = required;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int before, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String AfterText = editable.toString();

                if (!AfterText.equals(current) && !AfterText.equals("")) {
                    int lengthDef = AfterText.length() - current.length();

                    DecimalFormat format = new DecimalFormat();

                    String group = String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator());
                    String currencySymbol = format.getDecimalFormatSymbols().getCurrencySymbol();

                    AfterText = AfterText.replace(group, "").replace(currencySymbol, ".");
                    String currentTextRep = current.replace(group, "").replace(currencySymbol, ".");

                    // With both ^ and $ anchors, find() must match the whole string. A lone "." is
                    // accepted.
                    Pattern digitPt = Pattern.compile("^\\d{0,3}(\\.|\\.\\d)?$");
                    Matcher matcher = digitPt.matcher(AfterText);

                    if(!matcher.find()){
                        AfterText = currentTextRep;
                    }

                    int tmplengthDef = AfterText.length() - currentTextRep.length();

                    // The cursor is corrected in the same way as in NumberTextWatcher. A rejected
                    // edit has tmplengthDef 0, so the cursor keeps the position the framework gave
                    // it, and the clamping below keeps it in range.
                    int cursorS = tmplengthDef == 0 ? editText.getSelectionStart() : editText.getSelectionStart() - lengthDef + tmplengthDef;

                    setTextNoListener(editText, AfterText);

                    current = editText.getText().toString();
                    if (cursorS > editText.length()) {
                        cursorS = editText.length();
                    }
                    if (cursorS < 1) {
                        cursorS = 0;
                    }
                    if (current.equals("0")) {
                        cursorS = 1;
                    }
                    editText.setSelection(cursorS);
                }
                setValueToField(editText, field);
                updateEndIcon(editText, required);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts any text that contains a digit, because the pattern is not anchored and find()
     * matches a substring. Only digit-free text reverts to the previous value.
     */
    private class NumberFieldTextWatcher implements TextWatcher {

        private boolean required;

        private EditText editText;

        private String current = "0";
        private GetApplicationResponseDto.FormField field;

        /**
         * Constructor
         */
        public NumberFieldTextWatcher(EditText editText, boolean required) {
            this.editText = editText;
            this.field = (GetApplicationResponseDto.FormField)editText.getTag();
            this.required = required;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int before, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {

                String inAfterText = editable.toString();
                String AfterText = inAfterText;

                if (!AfterText.equals(current) && !AfterText.equals("")) {
                    int lengthDef = AfterText.length() - current.length();

                    DecimalFormat format = new DecimalFormat();

                    String group = String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator());
                    String currencySymbol = format.getDecimalFormatSymbols().getCurrencySymbol();

                    String cleanString = AfterText.replace(group, "").replace(currencySymbol, ".");
                    String cleanStringCurrent = current.replace(group, "").replace(currencySymbol, ".");

                    Pattern digitPt = Pattern.compile("\\d+\\.?\\d*");

                    Matcher matcher = digitPt.matcher(cleanString);

                    if(!matcher.find()){
                        cleanString = cleanStringCurrent;
                    }

                    // matches() needs the whole string, so this only touches two-character
                    // strings. "07" becomes "0", while "0." is kept because it also matches
                    // ".\\.". Longer strings such as "012" pass through unchanged.
                    if(cleanString.matches("^0.") && !cleanString.matches(".\\."))
                        cleanString = "0";

                    int tmplengthDef = cleanString.length() - cleanStringCurrent.length();

                    int cursorS = tmplengthDef == 0 ? editText.getSelectionStart() : editText.getSelectionStart() - lengthDef + tmplengthDef;

                    setTextNoListener(editText, cleanString);

                    current = editText.getText().toString();
                    if (cursorS > editText.length()) {
                        cursorS = editText.length();
                    }
                    if (cursorS < 1) {
                        cursorS = 0;
                    }
                    if (current.equals("0")) {
                        cursorS = 1;
                    }

                    editText.setSelection(cursorS);
                }
                setValueToField(editText, field);
                updateEndIcon(editText, required);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read-only text only refreshes the required-mark icon; nothing is written back to the field.
     */
    private class TextFieldChanged implements TextWatcher {

        private TextView editText;

        private GetApplicationResponseDto.FormField field;
        private boolean required;

        public TextFieldChanged(TextView text, boolean required){
            editText = text;
            this.required = required;
            this.field = (GetApplicationResponseDto.FormField)text.getTag();
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            updateEndIcon(editText, required);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {}

    };

    /**
     * Gson fills these from the JSON options of a field, so each member name must match its JSON
     * key.
     */
    class FieldOptions {
        String defaultValue = "";
        boolean addComma;
        boolean addPrefix;
        int lengthType = 0;
        int fixedLength = 0;
        int startLength = 0;
        int endLength = 0;
        String startRange = "";
        String endRange = "";
        String[] choices;
        int rows = 4;
        int fileNum = 1;
        int taxType = 0;
        HojyoOptions targetKamoku;
        FourmulaOptions fourArithmetic;

        class HojyoOptions {
            String name;
            int id;
        }

        class FourmulaOptions {
            boolean addedFormulaExists = false;;
            int resultOperation = 0;
            int decimalPointPlace = 0;
            int decimalPointOperation = 0;
            Formula[] formula;

            /**
             * Formulas form a tree through subNodes. Only nodes whose nodeType is "field" refer to
             * another field by fieldId.
             */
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
     * The launcher is registered as a field initializer because registerForActivityResult must be
     * called before the activity is started. Results are passed to onActivityResult with request
     * code 112, so the existing result handling stays in one place.
     */
    ActivityResultLauncher<Intent> attachmentDetailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    ApplicationAddActivity.this.onActivityResult(112,
                            result.getResultCode(), result.getData());
                }
            });


    /**
     * The position comes from the view tag stored under R.id.imageView and is kept for the
     * follow-up download or viewer launch. A name whose only dot is the first character counts as
     * having no extension. The extension is compared in lower case, so "a.PDF" opens the viewer.
     */
    private void onAttachmentFileClick(View v, boolean readOnly) {
        int position = (int) v.getTag(R.id.imageView);
        attachmentFilePosition = position;
        AttachmentFileDto attachmentFileDto = attachmentListAdapter.getFileName(position);
        int postfixIndex = attachmentFileDto.name.lastIndexOf(".");
        String postfix = (postfixIndex > 0 ? attachmentFileDto.name.substring(attachmentFileDto.name.lastIndexOf(".")+1) : "");
        if("pdf".equals(postfix.toLowerCase()) || PathUtil.isImageFile(attachmentFileDto.name)) {
            // The viewer opens in mode 1 when read-only and mode 2 otherwise.
            gotoAttachmentDetailActivity(readOnly ? 1 : 2);
        } else if(!attachmentFileDto.cache){
            // キャッシュ未作成
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.title_download_attachment_detail))
                    .setMessage(getString(R.string.message_download_attachment_detail))
                    .setPositiveButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On API 29 and above the download starts at once. Below that it
                            // starts only if permission is already granted; otherwise it resumes
                            // in onRequestPermissionsResult under code 883.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                downloadAttachmentFile();
                            } else if(ApplicationAddActivity.super.checkAndRequestPermissions(883)) {
                                downloadAttachmentFile();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.DIALOG_cancel), null)
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.L00075))
                    .setPositiveButton(getString(R.string.DIALOG_OK), null)
                    .show();
        }
    }


    /**
     * The parameter carries the viewer mode, not a flag. Nothing is launched when the adapter has
     * no URI for the stored position.
     */
    private void gotoAttachmentDetailActivity(int readOnly){

        Uri fileUri = attachmentListAdapter.getUri(attachmentFilePosition,false);
        if(fileUri != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("mode",readOnly);
            bundle.putString("imageUri",fileUri.toString());
            bundle.putInt("position",attachmentFilePosition);
            Intent intent = new Intent(getApplicationContext(), AttachmentDetailActivity.class);
            intent.putExtras(bundle);
            attachmentDetailLauncher.launch(intent);
        }
    }

    /**
     * Uses the position stored by the last click, so onAttachmentFileClick must run first.
     */
    private void downloadAttachmentFile() {
        AttachmentFileDto attachmentFileDto = attachmentListAdapter.getFileName(attachmentFilePosition);
        Uri fileUri = Uri.parse("https://expense-app.example//api/common/voucherbox/image/"
                + attachmentFileDto.id
                +"?mime=" + attachmentFileDto.mime
                +"&name=" + attachmentFileDto.name);

        attachmentListAdapter.attachmentFileDownload(fileUri,attachmentFileDto.name);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If any permission is denied, only the alert is shown and no pending action resumes.
        if (Arrays.stream(grantResults).anyMatch(v -> v == PackageManager.PERMISSION_DENIED)) {
            super.showInsufficientPermissionsAlertDialog(requestCode, permissions, grantResults);
        } else {
            switch (requestCode) {
                // These codes must match those passed to checkAndRequestPermissions, as 883 is in
                // onAttachmentFileClick.
                case 881:
                    startCameraSelector();
                    break;
                case 882:
                    startFileSelector();
                    break;
                case 883:
                    downloadAttachmentFile();
                    break;
            }
        }
    }

    /**
     * Only kind 2041 gets a length limit, three characters. Other kinds are left unchanged.
     */
    private void setLimitMaxLength(int kind) {
        switch(kind) {
            case 2041: // 出張日数
                setEditTextMaxLength(tvSyuttyoNissu, 3);
                break;
        }
    }

    /**
     * Returns true only for the kinds listed; every other kind, including unknown ones, is not an
     * amount field.
     */
    private boolean checkAmountfield(final int kind){
        boolean isAmountField = false;
        switch(kind) {
            case 2020:
            case 2021:
            case 2022:
            case 2023:
            case 2024:
            case 2025:
            case 2026:
            case 2027:
            case 2028:
            case 2010:
            case 2014:
            case 2038:
            case 2040:
            case 2043:
            case 2046:
                isAmountField = true;
                break;
        }
        return isAmountField;
    }

}
