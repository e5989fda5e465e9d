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

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto.FormField;
import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.customviews.EditTextMemoCustomView;
import jp.ixsalia.vis.expenses.views.customviews.HorizontalListView;
import jp.ixsalia.vis.expenses.views.customviews.YenEditText;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;
import jp.ixsalia.vis.expenses.views.fragments.YesNoDialogFragment;

public class ApplicationAddActivity extends BaseActivity implements View.OnClickListener , BaseFragment.OnFragmentInteractionListener{

    private TextView mTvDateSubmit;
    private TextView mTvTermBegins;
    private TextView mTvTermEnds;
    /**
     * This gates whether the reserve ID 2021 amount in a kind-0 field can be edited.
     */
    private boolean checkCreateField = false;

    /**
     * The available actions decide whether built fields are editable. See the enable check in
     * getCellView.
     */
    private ArrayList<String> mListAvailableAction = new ArrayList<>();
    private TextView tvDateTimeZi;
    private TextView tvDateTimeItaru;
    private EditText tvSyuttyoNissu;
    private EditText tvTeateGoukei;
    //
    private FormField fieldDateSubmit;
    private FormField fieldTermBegins;
    private FormField fieldTermEnds;
    private EditText edtTotalAmount2023;
    private EditText edtNameUserPaid;
    //
    private EditText edtTotalAmountTax8;
    private EditText edtTotalAmountTax10;
    private EditText edtTotalAmountRelief8;
    private EditText edtTotalAmount;
    private EditText edtTotalAmountNonTaxable;
    private EditText edtTotalAmountUnTaxable;
    private EditText edtCashlessRebate;
    //
    private AttachmentListAdapter attachmentListAdapter = null;
    private View attachmentFileView;
    private TextView attachmentTextView;
    //
    private EditText edtAfterTemporayPayment = null;
    private EditText edtPaidAmount = null;
    private EditText edtExpectedAmount = null;
    private EditText editAllowance;

    /**
     * These flags are updated by the focus listeners of the recalculating fields in getCellView.
     */
    private boolean firstDetailOpen = false;
    private boolean changeTextField = false;
    private boolean dispatchTouchEvent = false;
    private GetApplicationResponseDto mDetailDto;
    private ArrayList<AttachmentFileDto> fileNames = new ArrayList<>();
    /**
     * Field IDs referenced by formula fields other than reserve ID 2043.
     */
    private ArrayList<String> fieldFormula = new ArrayList<>();
    /**
     * Reserve IDs referenced by the formulas of reserve IDs 2039 and 2040.
     */
    private ArrayList<String> reserveFormula = new ArrayList<>();
    /**
     * Set once any kind-20 formula field has been built.
     */
    private boolean FormulaFlg = false;

    /**
     * Gson target for the JSON in FormField.options. The nested classes mirror that JSON, and
     * formula nodes form a tree through subNodes.
     */
    class FieldOptions {
        boolean addComma;
        boolean addPrefix;
        String defaultValue = "";
        String[] choices; // for Radio Button or Dropdown List
        int lengthType = 0;
        int fixedLength = 0;
        int startLength = 0;
        int endLength = 0;
        String startRange = "";
        String endRange = "";
        HojyoOptions targetKamoku;
        int rows = 4;
        FourmulaOptions fourArithmetic;
        int fileNum = 1;
        int taxType = 0;
        class HojyoOptions {
            String name;
            int id;
        }
        class FourmulaOptions {
            boolean addedFormulaExists = false;
            Formula[] formula;
            int resultOperation = 0;
            int decimalPointPlace = 0;
            int decimalPointOperation = 0;
            /**
             * A node whose nodeType is "field" refers to another field by fieldId or reserveId. A
             * "func" node holds its arguments in subNodes. Only these two node types are read in
             * getCellView.
             */
            class Formula {
                String nodeType = "";
                String value = "";
                Formula[] subNodes;
                String fieldId = "";
                String reserveId = "";
                String operation = "";
            }
        }
    }

    /**
     * Watches a kind-23 allowance amount and flags the matching KindView as edited. The KindView
     * is looked up by kind 23, reserve ID and item ID.
     */
    private class AllowanceTextWatcher implements TextWatcher {
        private EditText editText;
        private int itemId;
        private int reserveId;

        public AllowanceTextWatcher(EditText editText, int reserveId, int itemId) {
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
            // The allowance row is marked edited only when its text changes while it holds focus.
            // Text set on the field while it is unfocused, such as a value filled in by code, does
            // not count as a user edit.
            if (editText != null && editText.hasFocus()) {
                // 23 is the allowance field kind
                KindView kindView = getKindView(23, reserveId, itemId);
                if (kindView != null) {
                    kindView.nameAndAmount.edited = true;
                }
            }
        }
    }



    /**
     * Refreshes the required-field end icon after every text change of a date, date-time or time
     * value. The field is taken from the view's tag once, when the watcher is built.
     */
    private class TextFieldChanged implements TextWatcher {
        private TextView editText;
        private boolean required;
        private FormField field;
        public TextFieldChanged(TextView editText, boolean required) {
            this.editText = editText;
            this.required = required;
            this.field = (FormField) editText.getTag();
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
     * Builds the row view for one form field based on field.kind, and for some kinds on reserveId.
     * Where applicable it binds watchers, click targets and the end icon. The field is stored as
     * the tag of the value view, which the watchers and selection screens read back. An unhandled
     * kind leaves view null, and that null is both registered and returned.
     */
    private View getCellView(FormField field, LinearLayout elementLayout, LinearLayout itemLayout) {
        View view = null;
        FieldOptions options = null;
        Gson gson = new Gson();
        // When options is empty or is not valid JSON for FieldOptions, it stays null. Cases that
        // read options must allow for that.
        if (!TextUtils.isEmpty(field.options)) {
            try {
                options = gson.fromJson(field.options, FieldOptions.class);
            } catch (Exception e) {
                // do nothing
            }
        }
        // Fields are editable only while the "Application" action is available
        boolean enable = mListAvailableAction == null || mListAvailableAction.contains("Application");
        // Kind -2 is a section header, and kind -1 is a row whose value view is always disabled.
        switch (field.kind) {
            case -2:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.separator_header_regisdetail, elementLayout,false);
                break;
            case -1:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_cmn, elementLayout,false);
                View viewById = view.findViewById(R.id.app_item_value);
                viewById.setEnabled(false);
                break;
            // Kind 0 has no single layout, and the reserve ID picks both the layout and the
            // behavior.
            case 0: // Layout depends on the reserve ID
                if (field.reserveId == 2010) {
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    EditText totalAmountText = (EditText) view.findViewById(R.id.app_item_value);
                    totalAmountText.setTag(field);
                    totalAmountText.setEnabled(enable);
                    addTextChangedListener(totalAmountText, new NumberTextWatcher(totalAmountText, field.required));
                    // Reserve ID 2010 can also be bound by kinds 2, 14 and 21. Whichever of those
                    // rows is built last is the one edtTotalAmount points at.
                    edtTotalAmount = totalAmountText;
                    updateEndIcon(totalAmountText, field.required);
                } else if (field.reserveId == 2013) {
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    ((TextView) view.findViewById(R.id.app_item_value)).setHint(R.string.position_application);
                    ((TextView) view.findViewById(R.id.app_item_value)).setTag(field);
                    ArrayList deptNames = new ArrayList<>();
                    ArrayList deptIds = new ArrayList<>();
                    // This reads departments from the cached user info, which must already be
                    // loaded when a 2013 or 2014 row is built.
                    for (GetUserInfoResponseDto.Department department : UserInfoUtil.getUserInfo().departments) {
                        deptNames.add(department.name);
                    }
                    deptNames.add("部門2");
                    deptNames.add("部門3");
                    deptIds.add(Integer.valueOf(1001));
                    deptIds.add(Integer.valueOf(1002));
                    deptIds.add(Integer.valueOf(1003));
                    view.setEnabled(enable);
                    updateEndIcon(view.findViewById(R.id.app_item_value), field.required);
                } else if (field.reserveId == 2014) {
                    final View allowanceView = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    ((TextView) allowanceView.findViewById(R.id.app_item_value)).setHint(R.string.text_hint_select);
                    ((TextView) allowanceView.findViewById(R.id.app_item_value)).setTag(field);
                    ArrayList deptNames = new ArrayList<>();
                    ArrayList deptIds = new ArrayList<>();
                    for (GetUserInfoResponseDto.Department department : UserInfoUtil.getUserInfo().departments) {
                        deptNames.add(department.name);
                    }
                    deptNames.add("部門2");
                    deptNames.add("部門3");
                    deptIds.add(Integer.valueOf(1001));
                    deptIds.add(Integer.valueOf(1002));
                    deptIds.add(Integer.valueOf(1003));
                    // The row, not only its text view, is the click target that opens the
                    // allowance screen with the department names and IDs gathered above.
                    allowanceView.setOnClickListener((v) -> {
                        gotoAllowanceActivity(field.name, allowanceView, -1, deptNames, deptIds);
                    });
                    allowanceView.setEnabled(enable);
                    editAllowance = (EditText) allowanceView.findViewById(R.id.app_item_value);
                    addTextChangedListener(editAllowance, new NumberTextWatcher(editAllowance, field.required));
                    updateEndIcon(editAllowance, field.required);
                    view = allowanceView;
                } else if (field.reserveId == 2021) {
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    EditText payAmountText = (EditText) view.findViewById(R.id.app_item_value);
                    payAmountText.setHint("");
                    payAmountText.setTag(field);
                    addTextChangedListener(payAmountText, new NumberTextWatcher(payAmountText, field.required));
                    // The 2021 amount is editable only when checkCreateField is true and the form
                    // is editable. Otherwise it stays disabled regardless of the available
                    // actions.
                    if (!checkCreateField) {
                        payAmountText.setEnabled(false);
                    } else {
                        payAmountText.setEnabled(enable);
                    }
                    updateEndIcon(payAmountText, field.required);
                } else if (field.reserveId == 2022) {
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    edtAfterTemporayPayment = (EditText) view.findViewById(R.id.app_item_value);
                    edtAfterTemporayPayment.setTag(field);
                    edtAfterTemporayPayment.setEnabled(enable);
                    updateEndIcon(edtAfterTemporayPayment, field.required);
                } else if (field.reserveId == 2023) {
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    EditText totalAmount2023Text = (EditText) view.findViewById(R.id.app_item_value);
                    totalAmount2023Text.setTag(field);
                    edtTotalAmount2023 = totalAmount2023Text;
                    totalAmount2023Text.setEnabled(enable);
                    addTextChangedListener(totalAmount2023Text, new NumberTextWatcher(totalAmount2023Text, field.required));
                    updateEndIcon(totalAmount2023Text, field.required);
                } else if (field.reserveId == 2020) {
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    edtPaidAmount = (EditText) view.findViewById(R.id.app_item_value);
                    edtPaidAmount.setTag(field);
                    // The 2020 amount is always disabled in a kind-0 field, whatever the available
                    // actions.
                    edtPaidAmount.setEnabled(false);
                    addTextChangedListener(edtPaidAmount, new NumberTextWatcher(edtPaidAmount, field.required));
                    updateEndIcon(edtPaidAmount, field.required);
                } else if (field.reserveId == 2046) {
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_amount, itemLayout,false);
                    tvTeateGoukei = (EditText) view.findViewById(R.id.app_item_value);
                    tvTeateGoukei.setTag(field);
                    // The 2046 total is always disabled here, so its value comes only from outside
                    // user input.
                    tvTeateGoukei.setEnabled(false);
                    addTextChangedListener(tvTeateGoukei, new NumberTextWatcher(tvTeateGoukei, field.required));
                    updateEndIcon(tvTeateGoukei, field.required);
                } else {
                    view = LayoutInflater.from(this)
                            .inflate(R.layout.view_app_item_date, itemLayout,false);
                    final TextView defaultDateView = view.findViewById(R.id.app_item_value);
                    defaultDateView.setEnabled(enable);
                    defaultDateView.setTag(field);
                    view.setOnClickListener((v)-> {
                        // Show date picker
                        showDatePicker(this, defaultDateView);
                    });
                    // Bind onFocusLost event
                    initLostFocus(view.findViewById(R.id.app_item_value), field.required);
                    updateEndIcon(defaultDateView, field.required);
                }
                break;
            case 1: // Text field
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item, itemLayout,false);
                initEditText(view.findViewById(R.id.app_item_value), field.required);
                EditText editText = (EditText) view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    editText.setHint(R.string.string_hint);
                } else {
                    editText.setHint(field.guide);
                }
                editText.setTag(field);
                // The 2002 text field is kept as edtNameUserPaid.
                if (field.reserveId == 2002) {
                    edtNameUserPaid = editText;
                }
                editText.setEnabled(enable);
                updateEndIcon(editText, field.required);
                break;
            case 2:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_amount, itemLayout,false);
                EditText amountTextView = (EditText) view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    amountTextView.setHint(R.string.hintmoney);
                } else {
                    amountTextView.setHint(field.guide);
                }
                amountTextView.setTag(field);
                // The final enabled state is applied by setEnabled(enable) further down.
                amountTextView.setEnabled(true);
                addTextChangedListener(amountTextView, new NumberFieldTextWatcher(amountTextView, field.required));

                // These reserve IDs attach the generic amount fields to named references. Kind 14
                // binds the same IDs, so the row built last wins.
                if(field.reserveId == 2010) {
                    edtTotalAmount = amountTextView;
                }

                if (field.reserveId == 2024) {
                    edtTotalAmountTax10 = amountTextView;
                }
                if (field.reserveId == 2025) {
                    edtTotalAmountRelief8 = amountTextView;
                }
                if (field.reserveId == 2026){
                    edtTotalAmountNonTaxable = amountTextView;
                }
                if (field.reserveId == 2027) {
                    edtTotalAmountUnTaxable = amountTextView;
                }
                if (field.reserveId == 2028){
                    edtTotalAmountTax8 = amountTextView;
                }if (field.reserveId == 2038){
                    edtCashlessRebate = amountTextView;
                }
                amountTextView.setEnabled(enable);
                updateEndIcon(amountTextView, field.required);
                break;
            case 3:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_memo, itemLayout,false);
                initEditText(view.findViewById(R.id.app_item_value), field.required);
                EditTextMemoCustomView editTextMemo = (EditTextMemoCustomView) view.findViewById(R.id.app_item_value);
                editTextMemo.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (editTextMemo.hasFocus()) {
                            // While the memo has focus, the parent is asked not to steal the touch
                            // stream, so dragging scrolls inside the memo rather than the
                            // surrounding layout.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            // ACTION_MASK drops the pointer index bits, so the comparison works
                            // for multi-touch actions as well.
                            switch (event.getAction() & MotionEvent.ACTION_MASK){
                                case MotionEvent.ACTION_SCROLL:
                                    // On a scroll action, interception is handed back to the
                                    // parent and the event is consumed. For every other action
                                    // this returns false, so the EditText still handles the touch
                                    // itself.
                                    v.performClick();
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    return true;
                            }
                        }
                        return false;
                    }
                });
                if(TextUtils.isEmpty(field.guide)) {
                    editTextMemo.setHint(R.string.string_hint);
                } else {
                    editTextMemo.setHint(field.guide);
                }
                editTextMemo.setTag(field);
                // A read-only memo keeps its touch and scroll handling but cannot be typed into,
                // because the key listener is removed instead of disabling the view.
                if (!enable) {
                    editTextMemo.setKeyListener(null);
                    }

                updateEndIcon(editTextMemo, field.required);
                break;
            case 4:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_select, itemLayout,false);
                TextView tvRadio = view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    tvRadio.setHint(R.string.text_hint_select);
                } else {
                    tvRadio.setHint(field.guide);
                }
                final View rootView2 = view;
                // choices is null when options are missing or could not be parsed, and the
                // selection screen receives that null.
                final String[] choices2 = options != null ? options.choices : null;
                view.setOnClickListener((v) -> {
                    // The field's current body value is passed along as the preselected choice.
                    gotoRadioSelectActivity(field.name, rootView2, choices2, field.bodyItem.value);
                });
                view.setEnabled(enable);
                // On a read-only row, the chevron is hidden in addition to disabling the row. The
                // same pattern repeats for the other select kinds.
                if (!enable) {
                    View gtRadio = view.findViewById(R.id.app_item_gt);
                    if (gtRadio != null) {
                        gtRadio.setVisibility(View.GONE);
                    }
                }
                updateEndIcon(tvRadio, field.required);
                break;
            case 5:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_checkbox, itemLayout,false);
                final View rootView3 = view;
                CheckBox checkBox = view.findViewById(R.id.app_item_checkbox);
                checkBox.setOnClickListener((v)-> {
                    // The value is written to whatever FormField is tagged on the row view, not to
                    // the field captured in this case. This case does not set that tag, so a click
                    // does nothing until a FormField is attached to the row.
                    if(rootView3.getTag() != null && rootView3.getTag() instanceof FormField) {
                        FormField field1 = (FormField) rootView3.getTag();
                        // The stored value is the string "true" or "false".
                        field1.bodyItem.value = String.valueOf(checkBox.isChecked());
                    }
                });
                checkBox.setEnabled(enable);

                updateEndIcon(checkBox, field.required);
                break;
            case 6:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_select, itemLayout,false);
                TextView tvDrop = view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    tvDrop.setHint(R.string.text_hint_select);
                } else {
                    tvDrop.setHint(field.guide);
                }
                final View rootView5 = view;
                final String[] choices5 = options != null ? options.choices : null;
                view.setOnClickListener((v) -> {
                    gotoPullDownSelectActivity(field.name, rootView5, choices5);
                });
                view.setEnabled(enable);
                if (!enable) {
                    View gtDrop = view.findViewById(R.id.app_item_gt);
                    if (gtDrop != null) {
                        gtDrop.setVisibility(View.GONE);
                    }
                }
                updateEndIcon(tvDrop, field.required);
                break;
            case 7: // date picker
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_date, itemLayout,false);
                final TextView dateView = view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    dateView.setHint("YYYY/MM/DD");
                } else {
                    dateView.setHint(field.guide);
                }

                // The tag is set before TextFieldChanged is created, because that watcher reads
                // the field from the tag in its constructor.
                dateView.setTag(field);
                view.setOnClickListener((v)-> {
                    // Show date picker
                    showDatePicker(this, dateView);
                });

                // Bind onFocusLost event
                initLostFocus(view.findViewById(R.id.app_item_value), field.required);
                // Reserve IDs 2015, 2016 and 2001 keep both the view and its field for the term
                // start, term end and submit date. Other date fields are not kept.
                if (field.reserveId == 2015) {
                    mTvTermBegins = dateView;
                    fieldTermBegins = field;
                } else if (field.reserveId == 2016) {
                    mTvTermEnds = dateView;
                    fieldTermEnds = field;
                } else if (field.reserveId == 2001) {
                    mTvDateSubmit = dateView;
                    fieldDateSubmit = field;
                }

                // Bind onTextChanged event
                addTextChangedListener(dateView, new TextFieldChanged(dateView, field.required));
                view.setEnabled(enable);
                updateEndIcon(dateView, field.required);
                break;
            case 8:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_attachment, itemLayout,false);
                // The editable state is copied into a final local so the click listener can pass
                // it to onAttachmentFileClick.
                final boolean isApply = enable;
                View viewById1 = view.findViewById(R.id.list_attachment_files);
                HorizontalListView listAttachmentFiles = (HorizontalListView) viewById1;
                attachmentListAdapter = new AttachmentListAdapter (
                        getApplicationContext(),
                        R.layout.list_item_attachment,
                        fileNames,
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAttachmentFileClick(v, isApply);
                    }
                },
                    enable? new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        YesNoDialogFragment dialogFragment = new YesNoDialogFragment();
                        dialogFragment.init(
                                getString(R.string.title_delete_attachment_detail),
                                getString(R.string.message_delete_attachment_detail),
                                (dialog, which) -> {
                                    // The index of the item to delete comes from the
                                    // R.id.imageView tag on the long-pressed item view. The
                                    // adapter must set that tag for removeItem to get the right
                                    // position.
                                    Integer index = (Integer)v.getTag(R.id.imageView);
                                    attachmentListAdapter.removeItem(index);
                                },
                                (dialog, which) -> {
                                }
                        );
                        dialogFragment.show(getFragmentManager(), "yesnodialog");
                        return true;
                    }
                }: null, enable ? "apply" : "applied");
                if (!enable) {
                    View gtAttachment = view.findViewById(R.id.app_item_gt);
                    if (gtAttachment!=null) {
                        gtAttachment.setVisibility(View.GONE);
                    }
                }
                listAttachmentFiles.setAdapter(attachmentListAdapter);
                attachmentFileView = view;
                TextView attachmentHint = view.findViewById(R.id.app_item_attachment);
                // The hint is the add target for new attachments, and the value view below holds
                // the count.
                attachmentHint.setHint(R.string.attachment_hint);
                // New attachments can be added only while editable. When not editable, the hint
                // has no click handler.
                if (enable) {
                    attachmentHint.setOnClickListener((v) -> {
                        onAddButtonClick(v);
                    });
                }
                attachmentTextView = view.findViewById(R.id.app_item_value);
                updateEndIcon(attachmentTextView, field.required);
                // The count text is seeded with "-1" before updateAttachmentCount applies the
                // current number of attachments.
                attachmentTextView.setText("-1");
                updateAttachmentCount(attachmentTextView, getAttachmentCount());
                break;
            case 9:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_line, itemLayout,false);
                break;
            case 10:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_label_only_custom, itemLayout,false);
                break;
            case 11:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_select, itemLayout,false);
                TextView tvKamoku = view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    tvKamoku.setHint(R.string.text_hint_select);
                } else {
                    tvKamoku.setHint(field.guide);
                }
                final View rootView8 = view;
                view.setOnClickListener((v) -> {
                    gotoKamokuSelectActivity(field.name, rootView8);
                });
                view.setEnabled(enable);
                if (!enable) {
                    View gtKamoku = view.findViewById(R.id.app_item_gt);
                    if (gtKamoku != null) {
                        gtKamoku.setVisibility(View.GONE);
                    }
                }
                updateEndIcon(tvKamoku, field.required);
                break;
            case 12: // Master select
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_select, itemLayout,false);
                // Master select also tags the row itself with the field, not only its value view.
                view.setTag(field);
                TextView tvMaster = view.findViewById(R.id.app_item_value);
                // This lets a plain TextView take focus in touch mode, so the requestFocus call in
                // the click handler can actually move focus here.
                tvMaster.setFocusableInTouchMode(true);
                if(TextUtils.isEmpty(field.guide)) {
                    tvMaster.setHint(R.string.hint_master_id);
                } else {
                    tvMaster.setHint(field.guide);
                }
                final View rootView1 = view;
                view.setOnClickListener((v) -> {
                    // Focus is moved to this row before the search screen opens. A recalculating
                    // field that held focus therefore gets its focus-lost callback first, which
                    // sends callAPICalc with its current value.
                    tvMaster.requestFocus();
                    gotoCodeSearchActivity(field.name ,rootView1, field.masterId);
                });
                view.setEnabled(enable);
                if (!enable) {
                    View gtMaster = view.findViewById(R.id.app_item_gt);
                    if (gtMaster != null) {
                        gtMaster.setVisibility(View.GONE);
                    }
                }
                updateEndIcon(tvMaster, field.required);
                break;
            case 13:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_label_only_custom, itemLayout,false);
                break;
            case 14:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_yen, itemLayout,false);
                View viewById2 = view.findViewById(R.id.app_item_value);
                YenEditText editTextYen = (YenEditText) viewById2;
                if(TextUtils.isEmpty(field.guide)) {
                    editTextYen.setHint(R.string.hintmoney);
                } else {
                    editTextYen.setHint(field.guide);
                }
                editTextYen.setTag(field);
                // The final enabled state is applied by setEnabled(enable) further down.
                editTextYen.setEnabled(true);
                editTextYen.setComma(true);
                editTextYen.setYenMark(false);
                if (field.reserveId == 2010) {
                    edtTotalAmount = editTextYen;
                }
                if (field.reserveId == 2024) {
                    edtTotalAmountTax10 = editTextYen;
                }
                if (field.reserveId == 2025) {
                    edtTotalAmountRelief8 = editTextYen;
                }
                if (field.reserveId == 2026) {
                    edtTotalAmountNonTaxable = editTextYen;
                }
                if (field.reserveId == 2027) {
                    edtTotalAmountUnTaxable = editTextYen;
                }
                if (field.reserveId == 2028) {
                    edtTotalAmountTax8 = editTextYen;
                }
                if (field.reserveId == 2038) {
                    edtCashlessRebate = editTextYen;
                }
                // Unlike kind 2, kind 14 also binds 2020 as the paid amount and 2021 as the
                // expected amount.
                if (field.reserveId == 2020) {
                    edtPaidAmount = editTextYen;
                }
                if (field.reserveId == 2021) {
                    edtExpectedAmount = editTextYen;
                }
                editTextYen.setEnabled(enable);
                updateEndIcon(editTextYen, field.required);
                break;
            case 15:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_select, itemLayout,false);
                ((TextView) view.findViewById(R.id.app_item_value)).setHint(R.string.text_hint_select);
                TextView tvHojyoKamoku = view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    tvHojyoKamoku.setHint(R.string.text_hint_select);
                } else {
                    tvHojyoKamoku.setHint(field.guide);
                }
                final View rootView6 = view;
                view.setOnClickListener((v) -> {
                    gotoHojyoKamokuSelectActivity(field.name, rootView6, field.masterId);
                });
                view.setEnabled(enable);
                if (!enable) {
                    View gtHojyoKamoku = view.findViewById(R.id.app_item_gt);
                    if (gtHojyoKamoku != null) {
                        gtHojyoKamoku.setVisibility(View.GONE);
                    }
                }
                updateEndIcon(tvHojyoKamoku, field.required);
                break;
            case 16:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_select, itemLayout,false);
                ((TextView) view.findViewById(R.id.app_item_value)).setHint(R.string.text_hint_select);
                TextView tvUser = view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    tvUser.setHint(R.string.text_hint_select);
                } else {
                    tvUser.setHint(field.guide);
                }
                final View rootView7 = view;
                view.setOnClickListener((v) -> {
                    gotoEmployeeSelectActivity(field.name, rootView7);
                });
                view.setEnabled(enable);
                if (!enable) {
                    View gtUser = view.findViewById(R.id.app_item_gt);
                    if (gtUser != null) {
                        gtUser.setVisibility(View.GONE);
                    }
                }
                updateEndIcon(tvUser, field.required);
                break;
            case 17:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_amount, itemLayout,false);
                EditText calcAmountText = (EditText) view.findViewById(R.id.app_item_value);
                if(!TextUtils.isEmpty(field.guide)) {
                    calcAmountText.setHint(field.guide);
                }
                calcAmountText.setTag(field);
                // The final enabled state is applied by setEnabled(enable) further down.
                calcAmountText.setEnabled(true);
                addTextChangedListener(calcAmountText, new NumberTextWatcher(calcAmountText, field.required));
                calcAmountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Kinds 17, 22, 23 and 24 share this focus rule. Every focus change sets
                        // dispatchTouchEvent. Losing focus marks a text change, clears
                        // firstDetailOpen and recalculates through the API with mDetailDto.
                        // Gaining focus hides the request footer while the user edits.
                        dispatchTouchEvent = true;
                        if (!hasFocus) {
                            changeTextField = true;
                            firstDetailOpen = false;
                            callAPICalc(mDetailDto);
                        } else {
                            findViewById(R.id.request_footer_group_request).setVisibility(View.GONE);
                        }
                    }
                });
                calcAmountText.setEnabled(enable);
                updateEndIcon(calcAmountText, field.required);
                break;
            case 18: // date time picker
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_date, itemLayout,false);
                int reserveId = field.reserveId;
                // Reserve IDs 2044 and 2045 keep their views as tvDateTimeZi and tvDateTimeItaru.
                // Any other date-time field is built the same way but not kept.
                if(reserveId == 2044) {
                    tvDateTimeZi = view.findViewById(R.id.app_item_value);
                    // Bind onTextChanged event
                    addTextChangedListener(tvDateTimeZi, new TextFieldChanged(tvDateTimeZi, field.required));
                    if(TextUtils.isEmpty(field.guide)) {
                        tvDateTimeZi.setHint("YYYY/MM/DD HH:MM");
                    } else {
                        tvDateTimeZi.setHint(field.guide);
                    }
                    tvDateTimeZi.setTag(field);
                    view.setOnClickListener((v)-> {
                        // Show date picker
                        showDatePicker(this, tvDateTimeZi);
                    });
                    // Bind onFocusLost event
                    initLostFocus(view.findViewById(R.id.app_item_value), field.required);
                    view.setEnabled(enable);
                    updateEndIcon(tvDateTimeZi, field.required);
                } else if(reserveId == 2045) {
                    tvDateTimeItaru = view.findViewById(R.id.app_item_value);
                    // Bind onTextChanged event
                    addTextChangedListener(tvDateTimeItaru, new TextFieldChanged(tvDateTimeItaru, field.required));
                    if(TextUtils.isEmpty(field.guide)) {
                        tvDateTimeItaru.setHint("YYYY/MM/DD HH:MM");
                    } else {
                        tvDateTimeItaru.setHint(field.guide);
                    }
                    tvDateTimeItaru.setTag(field);
                    view.setOnClickListener((v)-> {
                        // Show date picker
                        showDatePicker(this, tvDateTimeItaru);
                    });
                    // Bind onFocusLost event
                    initLostFocus(view.findViewById(R.id.app_item_value), field.required);
                    view.setEnabled(enable);
                    updateEndIcon(tvDateTimeItaru, field.required);
                } else {
                    TextView dateTimeView = view.findViewById(R.id.app_item_value);
                    // Bind onTextChanged event
                    addTextChangedListener(dateTimeView, new TextFieldChanged(dateTimeView, field.required));
                    if(TextUtils.isEmpty(field.guide)) {
                        dateTimeView.setHint("YYYY/MM/DD HH:MM");
                    } else {
                        dateTimeView.setHint(field.guide);
                    }
                    dateTimeView.setTag(field);
                    view.setOnClickListener((v)-> {
                        // Show date picker
                        showDatePicker(this, dateTimeView);
                    });
                    // Bind onFocusLost event
                    initLostFocus(view.findViewById(R.id.app_item_value), field.required);
                    view.setEnabled(enable);
                    updateEndIcon(dateTimeView, field.required);
                }
                break;
            case 19: // time picker
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_time, itemLayout,false);
                TextView timeView = view.findViewById(R.id.app_item_value);
                // Bind onTextChanged event
                addTextChangedListener(timeView, new TextFieldChanged(timeView, field.required));
                if(TextUtils.isEmpty(field.guide)) {
                    timeView.setHint("hh:mm");
                } else {
                    timeView.setHint(field.guide);
                }
                timeView.setTag(field);
                view.setOnClickListener((v)-> {
                    // Show time picker
                    showTimePicker(this, timeView);
                });
                view.setEnabled(enable);
                updateEndIcon(timeView, field.required);
                break;
            case 20: // Calculated by formula
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item, itemLayout,false);
                EditText autoCalc = (EditText) view.findViewById(R.id.app_item_value);
                if(!TextUtils.isEmpty(field.guide)) {
                    autoCalc.setHint(field.guide);
                }
                autoCalc.setTag(field);
                // Formula results are always read-only, whatever the available actions.
                autoCalc.setEnabled(false);

                // A kind-20 field must carry options that parse and hold fourArithmetic with a
                // formula array, because both are read here with no null check. When field.options
                // is empty or fails to parse, options is still null at this point.
                FieldOptions.FourmulaOptions.Formula[] fourmulas = options.fourArithmetic.formula;

                // For reserve IDs 2039 and 2040, the reserve IDs of every referenced field are
                // added to reserveFormula. Only top-level "field" nodes and the direct subNodes of
                // a top-level "func" node are walked. Deeper nesting and any other node type are
                // ignored.
                if (field.reserveId == 2039 || field.reserveId == 2040) {
                    for (int i = 0; i < fourmulas.length; i ++) {
                        if (fourmulas[i].nodeType.equals("field")) {
                            reserveFormula.add(fourmulas[i].reserveId);
                        } else if (fourmulas[i].nodeType.equals("func")) {
                            FieldOptions.FourmulaOptions.Formula[] subNode = fourmulas[i].subNodes;
                            for (int j = 0; j < subNode.length; j ++) {
                                if (subNode[j].nodeType.equals("field")) {
                                    reserveFormula.add(subNode[j].reserveId);
                                }
                            }
                        }
                    }
                }

                // Reserve ID 2043 only gets a number watcher, and its referenced fields are never
                // added to fieldFormula. Every other formula field records the field IDs it
                // references, using the same one-level walk as above. A 2039 or 2040 field
                // therefore ends up in both lists.
                if (field.reserveId == 2043) {
                    addTextChangedListener(autoCalc, new NumberTextWatcher(autoCalc, field.required));
                } else {
                    // fieldFormula and reserveFormula are only appended to and never cleared here.
                    // They collect the references of every formula field built, and an ID used
                    // twice appears twice.
                    for (int i = 0; i < fourmulas.length; i ++) {
                        if (fourmulas[i].nodeType.equals("field")) {
                            fieldFormula.add(fourmulas[i].fieldId);
                        } else if (fourmulas[i].nodeType.equals("func")) {
                            FieldOptions.FourmulaOptions.Formula[] subNode = fourmulas[i].subNodes;
                            for (int j = 0; j < subNode.length; j ++) {
                                if (subNode[j].nodeType.equals("field")) {
                                    fieldFormula.add(subNode[j].fieldId);
                                }
                            }
                        }
                    }
                }
                // This is set once any formula field has been built, including 2043, and nothing
                // here resets it.
                FormulaFlg = true;
                updateEndIcon(autoCalc, field.required);
                break;
            case 21:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_yen, itemLayout,false);
                YenEditText editTextCaculateYen = (YenEditText) view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    editTextCaculateYen.setHint(R.string.hintmoney);
                } else {
                    editTextCaculateYen.setHint(field.guide);
                }
                editTextCaculateYen.setTag(field);
                editTextCaculateYen.setEnabled(true);
                // Prefix, comma and default text are applied only when the raw options string is
                // non-empty, which means options must have parsed. Without options, the
                // YenEditText keeps its own defaults.
                if (!TextUtils.isEmpty(field.options)) {
                    editTextCaculateYen.setYenMark(options.addPrefix);
                    editTextCaculateYen.setComma(options.addComma);
                    editTextCaculateYen.initText(options.defaultValue);
                }
                if (field.reserveId == 2010) {
                    edtTotalAmount = editTextCaculateYen;
                }
                editTextCaculateYen.setEnabled(enable);
                updateEndIcon(editTextCaculateYen, field.required);
                break;
            case 22:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_yen, itemLayout,false);
                YenEditText editTextRecalcYen = (YenEditText) view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    editTextRecalcYen.setHint(R.string.hintmoney);
                } else {
                    editTextRecalcYen.setHint(field.guide);
                }
                editTextRecalcYen.setTag(field);
                editTextRecalcYen.setEnabled(true);
                if (!TextUtils.isEmpty(field.options)) {
                    editTextRecalcYen.setYenMark(options.addPrefix);
                    editTextRecalcYen.setComma(options.addComma);
                    editTextRecalcYen.initText(options.defaultValue);
                }
                editTextRecalcYen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        dispatchTouchEvent = true;
                        if (!hasFocus) {
                            changeTextField = true;
                            firstDetailOpen = false;
                            callAPICalc(mDetailDto);
                        } else {
                            findViewById(R.id.request_footer_group_request).setVisibility(View.GONE);
                        }
                    }
                });
                editTextRecalcYen.setEnabled(enable);
                updateEndIcon(editTextRecalcYen, field.required);
                break;
            case 23:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_yen, itemLayout,false);
                YenEditText editTextAllowanceYen = (YenEditText) view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    editTextAllowanceYen.setHint(R.string.hintmoney);
                } else {
                    editTextAllowanceYen.setHint(field.guide);
                }
                editTextAllowanceYen.setTag(field);
                editTextAllowanceYen.setEnabled(true);
                if (!TextUtils.isEmpty(field.options)) {
                    editTextAllowanceYen.setYenMark(options.addPrefix);
                    editTextAllowanceYen.setComma(options.addComma);
                    editTextAllowanceYen.initText(options.defaultValue);
                }
                editTextAllowanceYen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        dispatchTouchEvent = true;
                        if (!hasFocus) {
                            changeTextField = true;
                            firstDetailOpen = false;
                            callAPICalc(mDetailDto);
                        } else {
                            findViewById(R.id.request_footer_group_request).setVisibility(View.GONE);
                        }
                    }
                });
                // This is added directly on the view, next to the focus listener, so a kind-23
                // amount both triggers recalculation and marks its KindView as edited.
                editTextAllowanceYen.addTextChangedListener(new AllowanceTextWatcher(editTextAllowanceYen, field.reserveId, field.id));
                editTextAllowanceYen.setEnabled(enable);
                updateEndIcon(editTextAllowanceYen, field.required);
                break;
            case 24:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_amount, itemLayout,false);
                tvSyuttyoNissu =  view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    tvSyuttyoNissu.setHint(R.string.hintmoney);
                } else {
                    tvSyuttyoNissu.setHint(field.guide);
                }
                tvSyuttyoNissu.setTag(field);
                tvSyuttyoNissu.setEnabled(true);
                // Kind 24 uses DotNumberFieldTextWatcher, unlike the integer amount kinds, and
                // recalculates on focus loss like kinds 17, 22 and 23.
                addTextChangedListener(tvSyuttyoNissu, new DotNumberFieldTextWatcher(tvSyuttyoNissu, field.required));
                tvSyuttyoNissu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        dispatchTouchEvent = true;
                        if (!hasFocus) {
                            changeTextField = true;
                            firstDetailOpen = false;
                            callAPICalc(mDetailDto);
                        } else {
                            findViewById(R.id.request_footer_group_request).setVisibility(View.GONE);
                        }
                    }
                });

                tvSyuttyoNissu.setEnabled(enable);
                updateEndIcon(tvSyuttyoNissu, field.required);
                break;
            case 41:
                view = LayoutInflater.from(this)
                        .inflate(R.layout.view_app_item_select, itemLayout,false);
                TextView tvDept = view.findViewById(R.id.app_item_value);
                if(TextUtils.isEmpty(field.guide)) {
                    tvDept.setHint(R.string.text_hint_select);
                } else {
                    tvDept.setHint(field.guide);
                }
                final View rootView = view;
                view.setOnClickListener((v) -> {
                    // Kind 41 opens the department selection screen for this row.
                    gotoDeptSelectActivity(field.name, rootView);
                });
                view.setEnabled(enable);
                if (!enable) {
                    View gtDept = view.findViewById(R.id.app_item_gt);
                    if (gtDept != null) {
                        gtDept.setVisibility(View.GONE);
                    }
                }
                updateEndIcon(tvDept, field.required);
                break;
        }
        // Every built row is registered against its field, including a null view for an unhandled
        // kind. Later lookups such as getKindView depend on this registration.
        putKindView(field, view);
        return view;
    }

}
