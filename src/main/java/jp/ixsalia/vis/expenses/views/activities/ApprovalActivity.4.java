package jp.ixsalia.vis.expenses.views.activities;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.customviews.EditTextMemoCustomView;
import jp.ixsalia.vis.expenses.views.customviews.HorizontalListView;
import jp.ixsalia.vis.expenses.views.customviews.YenEditText;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

/**
 * Builds one row view per approval form field; edit_flg decides whether each row is built editable
 * or read-only.
 */
public class ApprovalActivity extends BaseActivity implements  View.OnClickListener, BaseFragment.OnFragmentInteractionListener {
    private AttachmentListAdapter attachmentListAdapter = null;
    private TextView mTvTermBegins;
    private TextView mTvTermEnds;
    private TextView mTvDateSubmit;
    private TextView tvDateTimeZi;
    private TextView tvDateTimeItaru;
    private EditText tvSyuttyoNissu;
    private EditText tvTeateGoukei;
    /**
     * Read by getCellView while rows are built, so it must be set before the form is laid out;
     * changing it later does not touch rows already built.
     */
    private boolean edit_flg = false;
    private EditText edtAfterTemporayPayment = null;
    private EditText edtPaidAmount = null;
    private EditText edtExpectedAmount = null;
    private View attachmentFileView;
    /**
     * The attachment adapter is built over this same list, so entries added or removed here are
     * what the file row shows.
     */
    ArrayList<AttachmentFileDto> fileNames = new ArrayList<AttachmentFileDto>();
    /**
     * Field ids read from formula fields (kind 20). The list only grows: every formula row adds
     * its ids again, and duplicates are kept.
     */
    private ArrayList<String> fieldFormula = new ArrayList<String>();
    /**
     * Reserve ids read from formula fields whose own reserveId is 2039 or 2040. It grows and keeps
     * duplicates like fieldFormula.
     */
    private ArrayList<String> reserveFormula = new ArrayList<String>();

    /**
     * Set to true once any formula row (kind 20) has been built; nothing here sets it back to
     * false.
     */
    private boolean FormulaFlg = false;
    /**
     * Set to true by the focus-loss handlers just before callAPICalc runs.
     */
    private boolean changeTextField = false;
    /**
     * Gson target for field.options JSON. Member names must match the JSON keys, because Gson
     * binds by name; keys the JSON lacks are not filled from it.
     */
    class FieldOptions {
        String defaultValue ="";
        int lengthType = 0;
        int fixedLength = 0;
        int startLength = 0;
        int endLength = 0;
        String startRange ="";
        String endRange ="";

        int rows = 4;
        int fileNum = 1;
        int taxType = 0;
        String[] choices;
        boolean addPrefix;
        boolean addComma;
        FourmulaOptions fourArithmetic;
        HojyoOptions targetKamoku;

        class HojyoOptions {
            String name;
            int id;
        }

        class FourmulaOptions {
            boolean addedFormulaExists =false;
            int resultOperation= 0;
            int decimalPointPlace = 0;
            int decimalPointOperation =0;
            Formula[] formula;
            /**
             * One node of a formula tree. getCellView only checks nodeType against "field" and
             * "func"; for "func" nodes it reads subNodes one level down.
             */
            class Formula {
                String nodeType="";
                String value="";
                String fieldId="";
                String reserveId="";
                String operation="";
                Formula[] subNodes;
            }
        }
    }

    /**
     * Watches text rows where only the end icon must follow the text; the typed value is not
     * copied into the field here.
     */
    private class TextFieldChanged implements TextWatcher {
        private TextView editText;
        private boolean required;
        private GetApprovalCreateResponseDto.FormFields field;

        /**
         * The tag is read once, here, so setTag(field) must come before this watcher is built. A
         * later setTag is not seen, and with no tag field stays null.
         */
        public TextFieldChanged(TextView editText, boolean required) {
            this.editText = editText;
            this.required = required;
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
            updateEndIcon(editText, required);
        }
    }

    /**
     * Watches editable text rows, keeping the tagged FormFields value and the end icon in step
     * with the text.
     */
    private class EditFieldChanged implements TextWatcher {
        private EditText editText;
        private boolean required;
        private GetApprovalCreateResponseDto.FormFields field;

        /**
         * The tag is read only once, so the FormFields tag has to be set before construction; with
         * no tag, setValueToField gets a null field.
         */
        public EditFieldChanged(EditText editText, boolean required) {
            this.editText = editText;
            this.required = required;
            this.field = (GetApprovalCreateResponseDto.FormFields) editText.getTag();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * The value is written into the field before the icon is refreshed, so the refresh runs
         * after the field holds the new text.
         */
        @Override
        public void afterTextChanged(Editable s) {
            setValueToField(editText, field);
            updateEndIcon(editText, required);
        }
    }

    /**
     * Marks an allowance row (kind 23) as edited by the user, so its amount can be told apart from
     * one that was only filled in.
     */
    private class AllowanceTextWacther implements TextWatcher {
        private EditText editText;
        private int reserveId;
        private int itemId;

        public AllowanceTextWacther(EditText editText, int reserveId, int itemId) {
            this.editText = editText;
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
        public void afterTextChanged(Editable s) {
            // Only text changes made while the box has focus count. Text set from code while the
            // box is unfocused, such as initText or a recalculation result, leaves the edited flag
            // unchanged.
            if (editText != null && editText.hasFocus()) {
                // 23 is the same kind number as the allowance case in getCellView. Rows are looked
                // up by kind, reserveId and field id, and nothing happens if no row matches.
                KindView kindView = getKindView(23, reserveId, itemId);
                if (kindView != null){
                    kindView.nameAndAmount.edited = true;
                }
            }
        }
    }

    private GetApprovalCreateResponseDto mDataApproval;
    private GetApprovalCreateResponseDto.FormFields fieldTermBegins;
    private GetApprovalCreateResponseDto.FormFields fieldTermEnds;
    private GetApprovalCreateResponseDto.FormFields fieldDateSubmit;
    /**
     * Kind views grouped under an Integer key. Outside edit mode getCellView replaces this map
     * with a new empty one on every call.
     */
    private HashMap<Integer, ArrayList> kindViewMap;

    private EditText edtTotalAmount;
    private EditText edtTotalAmount2023;
    private EditText edtTotalAmountTax10;
    private EditText edtTotalAmountTax8;
    private EditText edtTotalAmountRelief8;
    private EditText edtTotalAmountNonTaxable;
    private EditText edtTotalAmountUnTaxable;
    private EditText edtCashlessRebate;
    private EditText editAllowance;
    /**
     * Set to true by the focus handlers of the recalculating rows (kinds 17, 22, 23 and 24) on
     * both gaining and losing focus.
     */
    private boolean dispatchTouchEvent = false;

    /**
     * Inflates and wires the row for one form field by its kind. Editable state, hints and click
     * handlers follow edit_flg. Kinds with no case leave view null; that null is still passed to
     * putKindView and returned.
     */
    private View getCellView(GetApprovalCreateResponseDto.FormFields field, LinearLayout employeeDeptContainerView, LinearLayout viewContainer) {
        FieldOptions gsonObj = null;
        View view = null;
        Gson gson = new Gson();
        // In read-only mode each call starts from a fresh map. In edit mode the existing map is
        // kept across calls.
        if (!edit_flg) {
            kindViewMap = new HashMap<Integer, ArrayList>();
        }
        // Options that are null or empty leave gsonObj null. The cases below that read choices
        // handle this by passing null choices on.
        if (!TextUtils.isEmpty(field.options)) {
            try {
                gsonObj = gson.fromJson(field.options, FieldOptions.class);
            } catch (Exception e) {
                gsonObj = null;
            }
        }

        switch (field.kind) {
            case -2://separator
                view = LayoutInflater.from(this).inflate(R.layout.separator_header_regisdetail, employeeDeptContainerView, false);
                break;
            case -1://label
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_cmn, employeeDeptContainerView, false);
                view.findViewById(R.id.app_item_value).setEnabled(false);
                break;
            case 0://read-only reserved fields
                // Reserved fields (kind 0) are always shown disabled, whatever edit_flg is. Some
                // of them are kept in member fields so later code can reach them.
                if (field.reserveId == 2013) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item, viewContainer, false);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    view.findViewById(R.id.app_item_value).setEnabled(false);
                    updateEndIcon(view.findViewById(R.id.app_item_value), field.required);
                } else if (field.reserveId == 2014) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                    view.findViewById(R.id.app_item_value).setEnabled(false);
                    editAllowance = (EditText) view.findViewById(R.id.app_item_value);
                    editAllowance.setTag(field);
                    // The allowance box is disabled but still gets a number watcher, so values set
                    // from code pass through it.
                    addTextChangedListener(editAllowance, new NumberTextWatcher(editAllowance));
                    updateEndIcon(editAllowance, field.required);
                } else if (field.reserveId == 2020 || field.reserveId == 2021) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                    EditText tvTotal = (EditText) view.findViewById(R.id.app_item_value);
                    if (tvTotal != null) {
                        tvTotal.setTag(field);
                        tvTotal.setEnabled(false);
                        // 2020 is kept in edtPaidAmount; 2021 only gets a watcher and is not kept
                        // in a member field here.
                        if (field.reserveId == 2020) {
                            edtPaidAmount = tvTotal;
                            addTextChangedListener(tvTotal, new NumberTextWatcher(edtPaidAmount));
                        } else if (field.reserveId == 2021) {
                            addTextChangedListener(tvTotal, new NumberTextWatcher(tvTotal));
                        }
                    }
                    updateEndIcon(tvTotal, field.required);
                } else if (field.reserveId == 2010) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                    EditText tvTotal = (EditText) view.findViewById(R.id.app_item_value);
                    if (tvTotal != null) {
                        tvTotal.setTag(field);
                        tvTotal.setEnabled(false);
                        // The read-only 2010 total becomes edtTotalAmount. Kinds 2, 14 and 21 can
                        // also assign it, so the last 2010 row built wins.
                        edtTotalAmount = tvTotal;
                        addTextChangedListener(tvTotal, new NumberTextWatcher(tvTotal));
                    }
                    memoryBackgroundColor(view);
                    updateEndIcon(tvTotal, field.required);
                } else if (field.reserveId == 2022) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                    // Unlike the other amount rows, 2022 gets no number watcher, so its text is
                    // shown as set.
                    EditText tvAfterTemporaryPayment = (EditText) view.findViewById(R.id.app_item_value);
                    tvAfterTemporaryPayment.setTag(field);
                    tvAfterTemporaryPayment.setEnabled(false);
                    edtAfterTemporayPayment = tvAfterTemporaryPayment;
                    memoryBackgroundColor(view);
                    updateEndIcon(tvAfterTemporaryPayment, field.required);
                } else if (field.reserveId == 2023) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                    view.setEnabled(false);
                    EditText tvTotal2023 = (EditText) view.findViewById(R.id.app_item_value);
                    tvTotal2023.setTag(field);
                    tvTotal2023.setEnabled(false);
                    edtTotalAmount2023 = tvTotal2023;
                    memoryBackgroundColor(view);
                    updateEndIcon(tvTotal2023, field.required);

                } else if (field.reserveId == 2046) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                    // 2046 is kept in tvTeateGoukei and reformatted by its watcher when the value
                    // is filled in.
                    tvTeateGoukei = (EditText) view.findViewById(R.id.app_item_value);
                    tvTeateGoukei.setTag(field);
                    tvTeateGoukei.setEnabled(false);
                    addTextChangedListener(tvTeateGoukei, new NumberTextWatcher(tvTeateGoukei));
                    memoryBackgroundColor(view);
                    updateEndIcon(tvTeateGoukei, field.required);
                } else {
                    // Any other reserved id falls back to the date layout, shown read-only.
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_date, viewContainer, false);
                    TextView tvDueDate = (TextView) view.findViewById(R.id.app_item_value);
                    if (tvDueDate != null) {
                        tvDueDate.setTag(field);
                        tvDueDate.setEnabled(false);
                    }
                    memoryBackgroundColor(view);
                    updateEndIcon(tvDueDate, field.required);
                }
                break;
            case 1://text line
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item, viewContainer, false);
                initEditText((EditText) view.findViewById(R.id.app_item_value));
                EditText txValue = (EditText) view.findViewById(R.id.app_item_value);
                // Hints are only set when editing. Read-only rows show the value or nothing.
                if (edit_flg) {
                    if (TextUtils.isEmpty(field.guide)) {
                        txValue.setHint(R.string.string_hint);
                    } else {
                        txValue.setHint(field.guide);
                    }
                }
                if (txValue != null) {
                    txValue.setTag(field);
                    txValue.setEnabled(edit_flg);
                    // The tag is set on the line above, which EditFieldChanged needs because it
                    // reads the tag in its constructor.
                    txValue.addTextChangedListener(new EditFieldChanged(txValue, field.required));
                }
                memoryBackgroundColor(view);
                updateEndIcon(txValue, field.required);
                break;
            case 2: // amount;
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                EditText edtTxValue = (EditText) view.findViewById(R.id.app_item_value);
                if (edit_flg) {
                    if (TextUtils.isEmpty(field.guide)) {
                        edtTxValue.setHint(R.string.hintmoney);
                    } else {
                        edtTxValue.setHint(field.guide);
                    }
                    // These tax-split boxes are only kept in member fields in edit mode. In
                    // read-only mode the references keep whatever an earlier build left, or null.
                    if (field.reserveId == 2010) {
                        edtTotalAmount = edtTxValue;
                    }
                    if (field.reserveId == 2024) {
                        edtTotalAmountTax10 = edtTxValue;
                    }
                    if (field.reserveId == 2025) {
                        edtTotalAmountRelief8 = edtTxValue;
                    }
                    if (field.reserveId == 2026) {
                        edtTotalAmountNonTaxable = edtTxValue;
                    }
                    if (field.reserveId == 2027) {
                        edtTotalAmountUnTaxable = edtTxValue;
                    }
                    if (field.reserveId == 2028) {
                        edtTotalAmountTax8 = edtTxValue;
                    }
                    if (field.reserveId == 2038) {
                        edtCashlessRebate = edtTxValue;
                    }
                }
                if (edtTxValue != null) {
                    edtTxValue.setTag(field);
                    edtTxValue.setEnabled(edit_flg);
                    addTextChangedListener(edtTxValue, new NumberFieldTextWatcher(edtTxValue));
                }
                // Unlike the block above, this runs in both modes: a 2010 amount row always
                // becomes edtTotalAmount and is always disabled, even while editing.
                if (field.reserveId == 2010) {
                    edtTotalAmount = edtTxValue;
                    edtTotalAmount.setEnabled(false);
                }
                memoryBackgroundColor(view);
                updateEndIcon(edtTxValue, field.required);
                break;
            case 3://memo
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_memo, viewContainer, false);
                initEditText((EditText) view.findViewById(R.id.app_item_value));
                EditTextMemoCustomView edtMemoValue = (EditTextMemoCustomView) view.findViewById(R.id.app_item_value);
                if (edit_flg) {
                    if (TextUtils.isEmpty(field.guide)) {
                        edtMemoValue.setHint(R.string.string_hint);
                    } else {
                        edtMemoValue.setHint(field.guide);
                    }
                }
                if (edtMemoValue != null) {
                    edtMemoValue.setTag(field);
                    // In read-only mode the memo keeps its text but takes no key input, with no
                    // keyboard editing. It is not disabled, so it can still scroll.
                    if (!edit_flg) {
                        edtMemoValue.setKeyListener(null);
                    }
                    edtMemoValue.addTextChangedListener(new EditFieldChanged(edtMemoValue, field.required));
                }
                // Lets a long memo scroll its own text inside the scrolling form.
                edtMemoValue.setOnTouchListener(new View.OnTouchListener() {
                    //Scrollable EditText
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (edtMemoValue.hasFocus()) {
                            // While the memo has focus, the parent is told not to take over the
                            // touch stream, so drags scroll the memo instead of the page.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                // On ACTION_SCROLL, interception is handed back to the parent, and
                                // the event is consumed.
                                case MotionEvent.ACTION_SCROLL:
                                    v.performClick();
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    return true;
                            }
                        }
                        return false;
                    }
                });
                memoryBackgroundColor(view);
                updateEndIcon(edtMemoValue, field.required);

                break;
            case 4://radio
                if (edit_flg) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    TextView txRadio = (TextView) view.findViewById(R.id.app_item_value);
                    if (TextUtils.isEmpty(field.guide)) {
                        txRadio.setHint(R.string.text_hint_select);
                    } else {
                        txRadio.setHint(field.guide);
                    }
                    // choices is null when options were missing or unparseable, and it is passed
                    // to the selector as is.
                    final String[] choices = (gsonObj == null) ? null : gsonObj.choices;
                    final View finalView = view;
                    // field.bodyItem.value is read when the row is tapped, not when it is built,
                    // so the selector gets the current choice.
                    view.setOnClickListener(v -> gotoRadioSelectActivity(field.name, finalView, choices, field.bodyItem.value));
                    view.setEnabled(edit_flg);
                    updateEndIcon(txRadio, field.required);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    View txRadio = view.findViewById(R.id.app_item_value);
                    if (txRadio != null) {
                        txRadio.setEnabled(edit_flg);
                    }
                    View imgRadio = view.findViewById(R.id.app_item_gt);
                    if (imgRadio != null) {
                        imgRadio.setVisibility(View.GONE);
                    }
                    updateEndIcon(txRadio, field.required);
                }
                memoryBackgroundColor(view);
                break;
            case 5://checkbox
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_checkbox, viewContainer, false);
                CheckBox checkboxValue = (CheckBox) view.findViewById(R.id.app_item_checkbox);
                if (checkboxValue != null) {
                    checkboxValue.setEnabled(edit_flg);
                    // The click handler is attached only in edit mode. A disabled box in read-only
                    // mode keeps the value it was given.
                    if (edit_flg) {
                        final View finalView = view;
                        checkboxValue.setOnClickListener(v -> {
                            // The value is stored on the row view's tag, not on the checkbox, and
                            // only when that tag is a FormFields. It is stored as the text "true"
                            // or "false". With no such tag, a click changes only the box.
                            if (finalView.getTag() != null && finalView.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {
                                ((GetApprovalCreateResponseDto.FormFields) finalView.getTag()).bodyItem.value = String.valueOf(checkboxValue.isChecked());
                            }
                        });
                    }
                }
                memoryBackgroundColor(view);
                updateEndIcon(checkboxValue, field.required);
                break;
            case 6://pulldown
                if (edit_flg) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    TextView txPullDown = (TextView) view.findViewById(R.id.app_item_value);
                    txPullDown.setTag(field);
                    if (TextUtils.isEmpty(field.guide)) {
                        txPullDown.setHint(R.string.text_hint_select);
                    } else {
                        txPullDown.setHint(field.guide);
                    }
                    final String[] choices = (gsonObj == null) ? null : gsonObj.choices;
                    final View finalView = view;
                    view.setOnClickListener(v -> gotoPullDownSelectActivity(field.name, finalView, choices));
                    view.setEnabled(edit_flg);
                    updateEndIcon(txPullDown, field.required);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    View txPullDown = view.findViewById(R.id.app_item_value);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    if (txPullDown != null) {
                        txPullDown.setEnabled(edit_flg);
                    }
                    View imgPulldown = view.findViewById(R.id.app_item_gt);
                    if (imgPulldown != null) {
                        imgPulldown.setVisibility(View.GONE);
                    }
                    updateEndIcon(txPullDown, field.required);
                }
                memoryBackgroundColor(view);
                break;
            case 7://date
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_date, viewContainer, false);
                TextView txDate = (TextView) view.findViewById(R.id.app_item_value);
                if (edit_flg) {
                    if (TextUtils.isEmpty(field.guide)) {
                        txDate.setHint("YYYY/MM/DD");
                    } else {
                        txDate.setHint(field.guide);
                    }
                    // 2015, 2016 and 2001 are kept in member fields, as both view and field, only
                    // in edit mode; read-only builds leave those references untouched.
                    txDate.setTag(field);
                    view.setOnClickListener(v -> showDatePicker(ApprovalActivity.this, txDate));
                    initLostFocus((TextView) view.findViewById(R.id.app_item_value));
                    if (field.reserveId == 2015) {
                        mTvTermBegins = txDate;
                        fieldTermBegins = field;
                    } else if (field.reserveId == 2016) {
                        mTvTermEnds = txDate;
                        fieldTermEnds = field;
                    }else if (field.reserveId == 2001) {
                        mTvDateSubmit = txDate;
                        fieldDateSubmit = field;
                    }
                    // The tag is already set above, which TextFieldChanged needs because it reads
                    // the tag when built.
                    addTextChangedListener(txDate, new TextFieldChanged(txDate, field.required));
                }
                if (txDate != null) {
                    txDate.setTag(field);
                    txDate.setEnabled(edit_flg);
                }
                memoryBackgroundColor(view);
                updateEndIcon(txDate, field.required);
                break;
            case 8://file
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_attachment, viewContainer, false);
                // This local name shadows the attachmentFileView member field. Inside this case it
                // means the horizontal list, while this.attachmentFileView below stores the whole
                // row.
                HorizontalListView attachmentFileView = (HorizontalListView) view.findViewById(R.id.list_attachment_files);
                View arrowNext = view.findViewById(R.id.app_item_gt);
                if (arrowNext != null) {
                    arrowNext.setVisibility(View.GONE);
                }
                // A new adapter is made on every build of a file row over the shared fileNames
                // list; the member field keeps only the last one.
                attachmentListAdapter = new AttachmentListAdapter(this.getApplicationContext(), R.layout.list_item_attachment, fileNames,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onAttachmentFileClick(v);
                            }
                        }, null, "show");
                attachmentFileView.setAdapter(attachmentListAdapter);
                this.attachmentFileView = view;
                memoryBackgroundColor(view);
                break;
            case 9:
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_line, viewContainer, false);
                memoryBackgroundColor(view);
                break;
            case 10://for text
            case 13:
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_label_only_custom, viewContainer, false);
                memoryBackgroundColor(view);
                break;
            case 11:
                if (edit_flg) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    TextView txAccount = (TextView) view.findViewById(R.id.app_item_value);
                    txAccount.setTag(field);
                    if (TextUtils.isEmpty(field.guide)) {
                        txAccount.setHint(R.string.text_hint_select);
                    } else {
                        txAccount.setHint(field.guide);
                    }
                    final View finalView = view;
                    view.setOnClickListener(v -> gotoKamokuSelectActivity(field.name, finalView));
                    view.setEnabled(edit_flg);
                    updateEndIcon(txAccount, field.required);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    View txAccount = view.findViewById(R.id.app_item_value);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    if (txAccount != null) {
                        txAccount.setEnabled(edit_flg);
                    }
                    View imgMaster = view.findViewById(R.id.app_item_gt);
                    if (imgMaster != null) {
                        imgMaster.setVisibility(View.GONE);
                    }
                    updateEndIcon(txAccount, field.required);
                }
                memoryBackgroundColor(view);
                break;
            case 12:
                if (edit_flg) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    TextView txMaster = (TextView) view.findViewById(R.id.app_item_value);
                    txMaster.setTag(field);
                    // requestFocus on a tap only works if the view is focusable in touch mode.
                    txMaster.setFocusableInTouchMode(true);
                    if (TextUtils.isEmpty(field.guide)) {
                        txMaster.setHint(R.string.hint_master_id);
                    } else {
                        txMaster.setHint(field.guide);
                    }
                    final View finalView = view;
                    view.setOnClickListener(v -> {
                        // The master row takes focus before the code search opens, so focus leaves
                        // whatever field held it. That fires that field's focus-loss handler, and
                        // a recalculating field then runs callAPICalc.
                        txMaster.requestFocus();
                        gotoCodeSearchActivity(field.name, finalView, field.masterId);
                    });
                    view.setEnabled(edit_flg);
                    updateEndIcon(txMaster, field.required);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    View txMaster = view.findViewById(R.id.app_item_value);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    if (txMaster != null) {
                        txMaster.setEnabled(edit_flg);
                    }
                    View imgMaster = view.findViewById(R.id.app_item_gt);
                    if (imgMaster != null) {
                        imgMaster.setVisibility(View.GONE);
                    }
                    updateEndIcon(txMaster, field.required);
                }
                memoryBackgroundColor(view);
                break;
            case 14:
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_yen, viewContainer, false);
                YenEditText edtYenAmount = (YenEditText) view.findViewById(R.id.app_item_value);
                // Unlike kind 2, these yen rows are kept in the member references in both edit and
                // read-only mode, and they can override references set by earlier rows with the
                // same reserveId.
                if (TextUtils.isEmpty(field.guide)) {
                    edtYenAmount.setHint(R.string.hintmoney);
                } else {
                    edtYenAmount.setHint(field.guide);
                }
                edtYenAmount.setTag(field);
                edtYenAmount.setComma(true);
                edtYenAmount.setYenMark(false);
                if (field.reserveId == 2010) {
                    edtTotalAmount = edtYenAmount;
                }
                if (field.reserveId == 2024) {
                    edtTotalAmountTax10 = edtYenAmount;
                }
                if (field.reserveId == 2025) {
                    edtTotalAmountRelief8 = edtYenAmount;
                }
                if (field.reserveId == 2026) {
                    edtTotalAmountNonTaxable = edtYenAmount;
                }
                if (field.reserveId == 2027) {
                    edtTotalAmountUnTaxable = edtYenAmount;
                }
                if (field.reserveId == 2028) {
                    edtTotalAmountTax8 = edtYenAmount;
                }
                if (field.reserveId == 2038) {
                    edtCashlessRebate = edtYenAmount;
                }
                if (field.reserveId == 2020) {
                    edtPaidAmount = edtYenAmount;
                }
                if (field.reserveId == 2021) {
                    // Only this kind assigns edtExpectedAmount.
                    edtExpectedAmount = edtYenAmount;
                }
                edtYenAmount.setEnabled(edit_flg);
                memoryBackgroundColor(view);
                updateEndIcon(edtYenAmount, field.required);
                break;
            case 15://sub account
                if (edit_flg) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    ((TextView) view.findViewById(R.id.app_item_value)).setHint(R.string.text_hint_select);
                    TextView txSection = (TextView) view.findViewById(R.id.app_item_value);
                    txSection.setTag(field);
                    if (TextUtils.isEmpty(field.guide)) {
                        txSection.setHint(R.string.text_hint_select);
                    } else {
                        txSection.setHint(field.guide);
                    }
                    final View finalView = view;
                    view.setOnClickListener(v -> gotoHojyoKamokuSelectActivity(field.name, finalView, field.masterId));
                    view.setEnabled(edit_flg);
                    updateEndIcon(txSection, field.required);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    View txSection = view.findViewById(R.id.app_item_value);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    if (txSection != null) {
                        txSection.setEnabled(edit_flg);
                    }
                    View imgSection = view.findViewById(R.id.app_item_gt);
                    if (imgSection != null) {
                        imgSection.setVisibility(View.GONE);
                    }
                    updateEndIcon(txSection, field.required);
                }
                memoryBackgroundColor(view);
                break;
            case 16://employee
                if (edit_flg) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    ((TextView) view.findViewById(R.id.app_item_value)).setHint(R.string.text_hint_select);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    TextView txEmployee = (TextView) view.findViewById(R.id.app_item_value);
                    if (TextUtils.isEmpty(field.guide)) {
                        txEmployee.setHint(R.string.text_hint_select);
                    } else {
                        txEmployee.setHint(field.guide);
                    }
                    final View finalView = view;
                    view.setOnClickListener(v -> gotoEmployeeSelectActivity(field.name, finalView));
                    view.setEnabled(edit_flg);
                    updateEndIcon(txEmployee, field.required);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    View txEmployee = view.findViewById(R.id.app_item_value);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    if (txEmployee != null) {
                        txEmployee.setEnabled(edit_flg);
                    }
                    View imgEmployee = view.findViewById(R.id.app_item_gt);
                    if (imgEmployee != null) {
                        imgEmployee.setVisibility(View.GONE);
                    }
                    updateEndIcon(txEmployee, field.required);
                }
                memoryBackgroundColor(view);
                break;
            case 17:
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                EditText tvHojyoKamoku = (EditText) view.findViewById(R.id.app_item_value);
                tvHojyoKamoku.setTag(field);
                tvHojyoKamoku.setEnabled(edit_flg);
                if (edit_flg) {
                    addTextChangedListener(tvHojyoKamoku, new NumberTextWatcher(tvHojyoKamoku));
                    // Losing focus triggers a recalculation through callAPICalc; gaining focus
                    // hides the footer request group while the user types.
                    tvHojyoKamoku.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            dispatchTouchEvent = true;
                            if (!hasFocus) {
                                changeTextField = true;
                                callAPICalc(mDataApproval);
                            } else {
                                View reportText = findViewById(R.id.request_footer_group_request);
                                reportText.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                memoryBackgroundColor(view);
                updateEndIcon(tvHojyoKamoku, field.required);
                break;
            case 18://datetime
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_date, viewContainer, false);
                if (field.reserveId == 2044) {
                    tvDateTimeZi = (TextView) view.findViewById(R.id.app_item_value);
                    if (edit_flg) {
                        if (TextUtils.isEmpty(field.guide)) {
                            tvDateTimeZi.setHint("YYYY/MM/DD HH:MM");
                        } else {
                            tvDateTimeZi.setHint(field.guide);
                        }
                        tvDateTimeZi.setTag(field);
                        view.setOnClickListener(v -> showDatePicker(ApprovalActivity.this, tvDateTimeZi));
                        initLostFocus((TextView) view.findViewById(R.id.app_item_value));
                    }
                    view.setEnabled(edit_flg);
                    tvDateTimeZi.setTag(field);
                    updateEndIcon(tvDateTimeZi, field.required);
                } else if (field.reserveId == 2045) {
                    tvDateTimeItaru = (TextView) view.findViewById(R.id.app_item_value);
                    if (edit_flg) {
                        if (TextUtils.isEmpty(field.guide)) {
                            tvDateTimeItaru.setHint("YYYY/MM/DD HH:MM");
                        } else {
                            tvDateTimeItaru.setHint(field.guide);
                        }
                        tvDateTimeItaru.setTag(field);
                        view.setOnClickListener(v -> showDatePicker(ApprovalActivity.this, tvDateTimeItaru));
                        initLostFocus((TextView) view.findViewById(R.id.app_item_value));
                    }
                    view.setEnabled(edit_flg);
                    tvDateTimeItaru.setTag(field);
                    updateEndIcon(tvDateTimeItaru, field.required);
                } else {
                    TextView tvDateTime = (TextView) view.findViewById(R.id.app_item_value);
                    if (edit_flg) {
                        if (TextUtils.isEmpty(field.guide)) {
                            tvDateTime.setHint("YYYY/MM/DD HH:MM");
                        } else {
                            tvDateTime.setHint(field.guide);
                        }
                        tvDateTime.setTag(field);
                        view.setOnClickListener(v -> showDatePicker(ApprovalActivity.this, tvDateTime));
                        initLostFocus((TextView) view.findViewById(R.id.app_item_value));
                    }
                    view.setEnabled(edit_flg);
                    tvDateTime.setTag(field);
                    updateEndIcon(tvDateTime, field.required);
                }
                memoryBackgroundColor(view);
                break;
            case 19://time
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_time, viewContainer, false);
                TextView tvTime = (TextView) view.findViewById(R.id.app_item_value);
                if (tvTime != null) {
                    tvTime.setTag(field);
                    tvTime.setEnabled(edit_flg);
                }
                if (edit_flg) {
                    if (TextUtils.isEmpty(field.guide)) {
                        tvTime.setHint("hh:mm");
                    } else {
                        tvTime.setHint(field.guide);
                    }
                    view.setOnClickListener(v -> showTimePicker(ApprovalActivity.this, tvTime));
                    initLostFocus((TextView) view.findViewById(R.id.app_item_value));
                }
                memoryBackgroundColor(view);
                updateEndIcon(tvTime, field.required);
                break;
            case 20:
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item, viewContainer, false);
                EditText edtCalux = (EditText) view.findViewById(R.id.app_item_value);
                if (!TextUtils.isEmpty(field.guide)) {
                    edtCalux.setHint(field.guide);
                }
                edtCalux.setTag(field);
                edtCalux.setEnabled(false);
                // Formula rows need options with a fourArithmetic formula; the loops below read it
                // without a null check.
                FieldOptions.FourmulaOptions.Formula[] filFormula = gsonObj.fourArithmetic.formula;
                // For 2039 and 2040 the reserve ids of referenced fields are collected as well.
                // Only top-level "field" nodes and "field" nodes directly under a "func" node are
                // read; anything nested deeper is not walked.
                if (field.reserveId == 2039 || field.reserveId == 2040) {
                    for (int i = 0; i < filFormula.length; i++) {
                        if (filFormula[i].nodeType.equals("field")) {
                            reserveFormula.add(filFormula[i].reserveId);
                        } else {
                            if (filFormula[i].nodeType.equals("func")) {
                                FieldOptions.FourmulaOptions.Formula[] subformula = filFormula[i].subNodes;
                                for (int j = 0; j < subformula.length; j++) {
                                    if (subformula[j].nodeType.equals("field")) {
                                        reserveFormula.add(subformula[j].reserveId);
                                    }

                                }
                            }
                        }
                    }
                }
                // A 2043 formula row only gets number formatting and adds nothing to fieldFormula.
                // Every other formula row adds its referenced field ids.
                if (field.reserveId == 2043) {
                    addTextChangedListener(edtCalux, new NumberTextWatcher(edtCalux));
                } else {
                    // Example: a formula [field A, op, func(field B, value 2)] adds A and then B
                    // to fieldFormula. The value and op nodes add nothing.
                    for (int i = 0; i < filFormula.length; i++) {
                        if (filFormula[i].nodeType.equals("field")) {
                            fieldFormula.add(filFormula[i].fieldId);
                        } else {
                            if (filFormula[i].nodeType.equals("func")) {
                                FieldOptions.FourmulaOptions.Formula[] subformula = filFormula[i].subNodes;
                                for (int j = 0; j < subformula.length; j++) {
                                    if (subformula[j].nodeType.equals("field")) {
                                        fieldFormula.add(subformula[j].fieldId);
                                    }

                                }
                            }
                        }
                    }
                }
                // Kind 20 rows are always disabled; their text comes from code, not from the user.
                FormulaFlg = true;
                memoryBackgroundColor(view);
                updateEndIcon(edtCalux, field.required);
                break;
            case 21:
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_yen, viewContainer, false);
                YenEditText edtAuto = (YenEditText) view.findViewById(R.id.app_item_value);
                if (TextUtils.isEmpty(field.guide)) {
                    edtAuto.setHint(R.string.hintmoney);
                } else {
                    edtAuto.setHint(field.guide);
                }
                edtAuto.setTag(field);
                // Range, prefix, comma and default values are applied only when options text is
                // present.
                if (!TextUtils.isEmpty(field.options)) {
                    if (gsonObj.startRange != null && !gsonObj.startRange.equals("")) {
                        // startRange and endRange must be integer text. Integer.parseInt throws
                        // NumberFormatException on anything else, and on values beyond the int
                        // range. An empty string skips the limit.
                        edtAuto.setMin(Integer.parseInt(gsonObj.startRange));
                    }
                    if (gsonObj.endRange != null && !gsonObj.endRange.equals("")) {
                        edtAuto.setMax(Integer.parseInt(gsonObj.endRange));
                    }
                    edtAuto.setYenMark(gsonObj.addPrefix);
                    edtAuto.setComma(gsonObj.addComma);
                    edtAuto.initText(gsonObj.defaultValue);
                }
                if (field.reserveId == 2010) {
                    edtTotalAmount = edtAuto;
                }
                // The enabled state comes only from edit_flg. A 2010 auto row becomes
                // edtTotalAmount in both modes.
                edtAuto.setEnabled(edit_flg);
                memoryBackgroundColor(view);
                updateEndIcon(edtAuto, field.required);
                break;
            case 22:
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_yen, viewContainer, false);
                YenEditText edtPrice = (YenEditText) view.findViewById(R.id.app_item_value);
                if (TextUtils.isEmpty(field.guide)) {
                    edtPrice.setHint(R.string.hintmoney);
                } else {
                    edtPrice.setHint(field.guide);
                }
                edtPrice.setTag(field);
                // This early enable is overridden by setEnabled(edit_flg) further down, so the
                // final state follows edit_flg.
                edtPrice.setEnabled(true);
                if (!TextUtils.isEmpty(field.options)) {

                    // Same range rule as kind 21: integer text or empty, otherwise parseInt
                    // throws.
                    if (gsonObj.startRange != null && !TextUtils.equals(gsonObj.startRange, "")) {
                        edtPrice.setMin(Integer.parseInt(gsonObj.startRange));
                    }
                    if (gsonObj.endRange != null && !TextUtils.equals(gsonObj.endRange, "")) {
                        edtPrice.setMax(Integer.parseInt(gsonObj.endRange));
                    }
                    edtPrice.setYenMark(gsonObj.addPrefix);
                    edtPrice.setComma(gsonObj.addComma);
                    edtPrice.initText(gsonObj.defaultValue);

                }
                // Leaving the price box sets changeTextField and recalculates through callAPICalc;
                // entering it hides the footer request group.
                edtPrice.setOnFocusChangeListener((v, hasFocus) -> {
                    dispatchTouchEvent = true;
                    if (!hasFocus) {
                        changeTextField = true;
                        callAPICalc(mDataApproval);
                    } else {
                        View reportText1 = findViewById(R.id.request_footer_group_request);
                        reportText1.setVisibility(View.GONE);
                    }
                });
                edtPrice.setEnabled(edit_flg);
                memoryBackgroundColor(view);
                updateEndIcon(edtPrice, field.required);
                break;
            case 23:
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_yen, viewContainer, false);
                YenEditText edtYenAllowance = (YenEditText) view.findViewById(R.id.app_item_value);
                if (TextUtils.isEmpty(field.guide)) {
                    edtYenAllowance.setHint(R.string.hintmoney);
                } else {
                    edtYenAllowance.setHint(field.guide);
                }
                edtYenAllowance.setTag(field);
                // Overridden by setEnabled(edit_flg) further down.
                edtYenAllowance.setEnabled(true);
                if (!TextUtils.isEmpty(field.options)) {
                    if (gsonObj.startRange != null && !TextUtils.equals(gsonObj.startRange, "")) {
                        edtYenAllowance.setMin(Integer.parseInt(gsonObj.startRange));
                    }
                    if (gsonObj.endRange != null && !TextUtils.equals(gsonObj.endRange, "")) {
                        edtYenAllowance.setMax(Integer.parseInt(gsonObj.endRange));
                    }
                    edtYenAllowance.setYenMark(gsonObj.addPrefix);
                    edtYenAllowance.setComma(gsonObj.addComma);
                    edtYenAllowance.initText(gsonObj.defaultValue);
                }
                // Same recalculation rule as the price row: recalculate on focus loss, hide the
                // footer on focus gain.
                edtYenAllowance.setOnFocusChangeListener((v, hasFocus) -> {
                    dispatchTouchEvent = true;
                    if (!hasFocus) {
                        changeTextField = true;
                        callAPICalc(mDataApproval);
                    } else {
                        View reportText1 = findViewById(R.id.request_footer_group_request);
                        reportText1.setVisibility(View.GONE);
                    }
                });
                // Marks this allowance row as user-edited. The watcher finds the row by kind 23,
                // this reserveId and field.id, so those values must match what putKindView
                // records.
                edtYenAllowance.addTextChangedListener(new AllowanceTextWacther(edtYenAllowance, field.reserveId, field.id));
                edtYenAllowance.setEnabled(edit_flg);
                memoryBackgroundColor(view);
                // Allowance rows use updateEndIconKind, not updateEndIcon, for their end icon.
                updateEndIconKind(edtYenAllowance, field.required);
                break;
            case 24:
                view = LayoutInflater.from(this).inflate(R.layout.view_app_item_amount, viewContainer, false);
                tvSyuttyoNissu = (EditText) view.findViewById(R.id.app_item_value);
                if (TextUtils.isEmpty(field.guide)) {
                    tvSyuttyoNissu.setHint(R.string.hintmoney);
                } else {
                    tvSyuttyoNissu.setHint(field.guide);
                }
                tvSyuttyoNissu.setTag(field);
                // Overridden by setEnabled(edit_flg) further down.
                tvSyuttyoNissu.setEnabled(true);
                // DotNumberFieldTextWatcher is used here, unlike the number watchers on the other
                // amount rows.
                addTextChangedListener(tvSyuttyoNissu, new DotNumberFieldTextWatcher(tvSyuttyoNissu, field.required));
                // Same recalculation rule as kinds 22 and 23.
                tvSyuttyoNissu.setOnFocusChangeListener((v, hasFocus) -> {
                    dispatchTouchEvent = true;
                    if (!hasFocus) {
                        changeTextField = true;
                        callAPICalc(mDataApproval);
                    } else {
                        View reportText1 = findViewById(R.id.request_footer_group_request);
                        reportText1.setVisibility(View.GONE);
                    }
                });
                tvSyuttyoNissu.setEnabled(edit_flg);
                memoryBackgroundColor(view);
                updateEndIcon(tvSyuttyoNissu, field.required);
                break;
            case 41:
                if (edit_flg) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    TextView txDepartment = (TextView) view.findViewById(R.id.app_item_value);
                    txDepartment.setTag(field);
                    if (TextUtils.isEmpty(field.guide)) {
                        txDepartment.setHint(R.string.text_hint_select);
                    } else {
                        txDepartment.setHint(field.guide);
                    }
                    final View finalView = view;
                    view.setOnClickListener(v -> gotoDeptSelectActivity(field.name, finalView));
                    view.setEnabled(edit_flg);
                    updateEndIcon(txDepartment, field.required);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select, viewContainer, false);
                    View txDepartment = view.findViewById(R.id.app_item_value);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    if (txDepartment != null) {
                        txDepartment.setEnabled(edit_flg);
                    }
                    View imgDepartment = view.findViewById(R.id.app_item_gt);
                    if (imgDepartment != null) {
                        imgDepartment.setVisibility(View.GONE);
                    }
                    updateEndIcon(txDepartment, field.required);
                }
                memoryBackgroundColor(view);
                break;
            default:
                break;
        }
        // Every built row, including a null one from an unknown kind, is recorded here before it
        // is returned.
        putKindView(field, view);
        return view;
    }
}
