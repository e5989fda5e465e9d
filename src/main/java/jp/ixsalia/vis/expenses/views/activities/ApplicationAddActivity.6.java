package jp.ixsalia.vis.expenses.views.activities;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.CodeNameDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;
import jp.ixsalia.vis.expenses.views.fragments.ExpenseListInAppFragment;

public class ApplicationAddActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {

    private RelativeLayout mExpenseInAppBtnAdd;
    private TextView mMaxCounter, mCounter;
    private BaseFragment mFragment = null;

    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected = new ArrayList<>();

    private Enums.ApplicationMode mMode;
    private GetApplicationResponseDto mDetailDto;
    private GetApplicationResponseDto mDetailRegisterAdvance;
    private boolean isRegisterAdvance;
    private boolean apply = false;
    private String mPositionFixed = "", mNameUserFixed = "", mDateCreateFixed = "", mNumberCreateFixed = "", mNameProUser = "";
    private ArrayList<String> mListAvailableAction = new ArrayList<>();
    private String ProxyUserCode = "";
    private HashMap<Integer, ArrayList> kindViewMap = new HashMap<>();

    /**
     * Views are grouped per field kind, and each entry is appended to the list for that kind.
     * getBody reads mDetailDto, so it must be set before this is called.
     */
    private void putKindView(final GetApplicationResponseDto.FormField field, final View view) {
        ArrayList<KindView> kViews = kindViewMap.get(field.kind);
        if (kViews == null) {
            kViews = new ArrayList<>();
        }
        KindView k = new KindView(field.kind, view, field, getBody(mDetailDto, field.reserveId, field.id));
        kViews.add(k);
        kindViewMap.put(field.kind, kViews);
    }

    /**
     * Ties a field to its view and body item. nameAndAmount is filled only for kind 23 fields
     * whose value parses.
     */
    public class KindView {
        public KindView(int kind, View view, GetApplicationResponseDto.FormField field, GetApplicationResponseDto.ApplicationBodyItem body) {
            this.kind = kind;
            this.view = view;
            this.field = field;
            this.body = body;
        }
        @Override
        public String toString() {
            return "KindView [kind=" + kind + " view=" + view + " field=" + field + " body=" + body + "]";
        }

        public GetApplicationResponseDto.NameAndAmount nameAndAmount;
        private int kind;
        private View view;
        private GetApplicationResponseDto.FormField field;
        private GetApplicationResponseDto.ApplicationBodyItem body;
    }

    /**
     * Create view for reserve ID
     */
    private View getCellViewInBody(GetApplicationResponseDto.FormField field, LinearLayout fixedLayout, LinearLayout bodyLayout) {
        View cellView = null, viewValue;
        // A null action list enables every field; otherwise the list must contain "Application".
        boolean isEnable = mListAvailableAction == null || mListAvailableAction.contains("Application");
        // Only reserveIds 1007, 1008 and 1009 get a view here; any other id returns null.
        switch (field.reserveId) {
            case 1009:
            case 1007:
                cellView = LayoutInflater.from(this).inflate(R.layout.view_app_item_date, bodyLayout, false);
                viewValue = cellView.findViewById(R.id.app_item_value);
                ((TextView) viewValue).setHint("YYYY/MM/DD");
                viewValue.setTag(field);
                // viewValue is assigned only once, which keeps it effectively final so the click
                // lambda can capture it.
                cellView.setOnClickListener(v -> showDatePicker(ApplicationAddActivity.this, ((TextView) viewValue)));
                initLostFocus((TextView) cellView.findViewById(R.id.app_item_value), field.required);
                cellView.setEnabled(isEnable);
                // Date cells always get the end icon, unlike the text cell below, which follows
                // field.required.
                updateEndIcon(viewValue, true);
                break;
            case 1008:
                cellView = LayoutInflater.from(this).inflate(R.layout.view_app_item, bodyLayout, false);
                EditText etValue = cellView.findViewById(R.id.app_item_value);
                setEditTextMaxLength(etValue, 64);
                cellView.setTag(field);
                etValue.setTag(field);
                etValue.setEnabled(isEnable);
                updateEndIcon(etValue, field.required);
                break;
        }
        return cellView;
    }

    /**
     * Builds the fixed and body sections from dto. Nothing happens when dto or its field list is
     * null.
     */
    private void showApplicationCreate(GetApplicationCreateResponseDto dto) {
        if (dto != null && dto.fields != null) {
            mDetailDto = dto;
            dto.proxyUserCode = ProxyUserCode;
            LinearLayout fixedLayout = findViewById(R.id.appDetailFixedItemContainer);
            LinearLayout bodyLayout = findViewById(R.id.appDetailItemContainer);
            addCommonFields(dto);
            // Order matters here. getValueFormFixed fills the cached display strings from this dto
            // first, and findValueByIndexFromRegisterAdvance later returns those strings in place
            // of mDetailRegisterAdvance values.
            if(isRegisterAdvance){
                getValueFormFixed(dto);
                addCommonFields(mDetailRegisterAdvance);
            }
            if(!ProxyUserCode.equals("")) {
                fixedLayout.addView(ProxyUserLabel(fixedLayout));
                fixedLayout.addView(ProxyUserView(fixedLayout));
            }
            addViewInBodyParam(dto, fixedLayout, bodyLayout);
            Gson gson = new Gson();
            for (int i = 0; i < dto.fields.size(); i++) {
                GetApplicationResponseDto.FormField field = dto.fields.get(i);
                View cellView = getCellView(field, fixedLayout, bodyLayout);
                if (cellView != null) {
                    // Cells for reserveId 1008 are built but never added to a layout. This
                    // continue also skips the last-row separator check below.
                    if (field.reserveId == 1008)
                        continue;
                    // A "None" display mode hides the cell, but it is still added to a layout
                    // below.
                    if ("None".equals(field.displayMode)) {
                        cellView.setVisibility(View.GONE);
                    }
                    FieldOptions options = null;
                    // Options come from a JSON string. Empty or unparsable text leaves options
                    // null, so no default value is applied.
                    if (!TextUtils.isEmpty(field.options)) {
                        try {
                            options = gson.fromJson(field.options, FieldOptions.class);
                        } catch (Exception ex) {
                            // invalid options are ignored
                        }
                    }
                    if (field.kind == 10) {
                        ((TextView) cellView.findViewById(R.id.app_item_label)).setText(field.name);
                        // Headings with one of these two names go to the fixed section; every
                        // other heading goes to the body.
                        if (field.name.equals("基本情報") || field.name.equals("申請内容")) {
                            fixedLayout.addView(cellView);
                        } else {
                            bodyLayout.addView(cellView);
                        }
                    } else if (field.kind == -2) {
                        fixedLayout.addView(cellView);
                    } else if (field.kind == 5) {
                        ((CheckBox) cellView.findViewById(R.id.app_item_checkbox)).setText(field.name);
                        if (options != null) {
                            ((CheckBox) cellView.findViewById(R.id.app_item_checkbox)).setChecked(Boolean.valueOf(options.defaultValue));
                            for (int j = 0; j < dto.body.size(); j++) {
                                if (field.id == dto.body.get(j).id) {
                                    dto.body.get(j).value = options.defaultValue;
                                    field.bodyItem = dto.body.get(j);
                                    cellView.setTag(field);
                                    break;
                                }
                            }
                        }
                        bodyLayout.addView(cellView);
                    } else if (field.kind == 9) {
                        bodyLayout.addView(cellView);
                    } else {
                        TextView tvLabel = cellView.findViewById(R.id.app_item_label);
                        if (field.required) {
                            String label = field.name + "<font color=\"red\"></font>";
                            tvLabel.setText(Html.fromHtml(label));
                        } else {
                            tvLabel.setText(field.name);
                        }
                        updateEndIcon(tvLabel, field.required);
                        // In register-advance mode only these reserveIds take this dto's own
                        // value, with the option default as fallback. Every other field is copied
                        // from mDetailRegisterAdvance.
                        if (isRegisterAdvance) {
                            if(field.reserveId == 2010 || field.reserveId == 2023 ||
                                    field.reserveId == 2017 || field.reserveId == 2015 || field.reserveId == 2016) {
                                setTextNoListener((TextView) cellView.findViewById(R.id.app_item_value),
                                        getItemValueByIndex(dto, i, options));
                            } else {
                                setTextNoListener((TextView) cellView.findViewById(R.id.app_item_value),
                                        findValueByIndexFromRegisterAdvance(dto, mDetailRegisterAdvance, i));
                            }
                        } else {
                            if (field.kind == 8) {
                                ((TextView) cellView.findViewById(R.id.app_item_value)).setText(getItemValueByIndex(dto, i, options));
                                ((TextView) cellView.findViewById(R.id.app_item_attachment)).setText(R.string.attachment_hint);
                            } else if (field.kind == 23) {
                                // Kind 23 values are JSON with a name and an amount. The name goes
                                // to the sub-label and the amount to the value. A null name is
                                // shown as "", and a null amount leaves the value text unset.
                                String value = getItemValueByIndex(dto, i, options);
                                if (!TextUtils.isEmpty(value)) {
                                    try {
                                        Gson googleJson = new Gson();
                                        GetApplicationResponseDto.NameAndAmount nameAndAmount = googleJson.fromJson(value, GetApplicationResponseDto.NameAndAmount.class);
                                        if (TextUtils.isEmpty(nameAndAmount.name)) nameAndAmount.name = "";
                                        ((TextView) cellView.findViewById(R.id.app_item_sub_label)).setText(nameAndAmount.name);
                                        // The parsed pair is cached on the matching KindView, if
                                        // one has been registered, so it can be read back later.
                                        KindView k = getKindView(23, field.reserveId, field.id);
                                        value = nameAndAmount.amount;
                                        if (k != null) k.nameAndAmount = nameAndAmount;
                                        if (value != null)
                                            setTextNoListener(((TextView) cellView.findViewById(R.id.app_item_value)), value);
                                    } catch (Exception ex) {
                                        // value is not a name/amount pair
                                    }
                                }
                            } else if ("事前申請書No".equals(field.name)) {
                                // The related-application row is shown only for a positive id;
                                // otherwise it is hidden.
                                if (dto.preliminaryId > 0) {
                                    createViewForRelatedApplication(cellView, dto.preliminaryId, dto.preliminaryNo);
                                } else {
                                    cellView.setVisibility(View.GONE);
                                }
                            } else if ("事後申請書No".equals(field.name)) {
                                if (dto.subsequentId > 0) {
                                    createViewForRelatedApplication(cellView, dto.subsequentId, dto.subsequentNo);
                                } else {
                                    cellView.setVisibility(View.GONE);
                                }
                            } else if (checkAmountfield(field.reserveId)) {
                                String amount = showValueAmount(findValueByIndex(dto, i));
                                setTextNoListener(((TextView) cellView.findViewById(R.id.app_item_value)), amount);
                            } else {
                                setTextNoListener(((TextView) cellView.findViewById(R.id.app_item_value)), getItemValueByIndex(dto, i, options));
                            }
                            // This runs after the branches above, so reserveId 2014 always ends up
                            // showing the formatted amount, whatever was set before.
                            switch (field.reserveId) {
                                case 2014:
                                    String value = showValueAmount(findValueByIndex(dto, i));
                                    setTextNoListener(((TextView) cellView.findViewById(R.id.app_item_value)), value);
                                    break;
                            }
                        }
                        // Both the value view and the whole cell are disabled, so neither the text
                        // nor the row click responds.
                        if (field.readOnly) {
                            cellView.findViewById(R.id.app_item_value).setEnabled(false);
                            cellView.setEnabled(false);
                        }
                        fixedValue(field, cellView);
                        cellView.setTag(field);
                        // Kind -1 cells go to the fixed section, except reserveId 1011, which is
                        // never added to either layout.
                        if (field.kind == -1) {
                            if (field.reserveId != 1011)
                                fixedLayout.addView(cellView);
                        } else {
                            bodyLayout.addView(cellView);
                        }
                    }
                    updateEndIcon(cellView.findViewById(R.id.app_item_value), field.required);
                }
                // Only the last field's cell loses its separator, and only when that cell exists.
                // This happens even if the cell is hidden or placed in the other container.
                if (i == dto.fields.size() - 1 && cellView != null) {
                    if (cellView.findViewById(R.id.view_app_item_separator) != null) {
                        cellView.findViewById(R.id.view_app_item_separator).setVisibility(View.GONE);
                    }
                }
            }
            // The expense section appears only when a positive maximum is set.
            if (dto.maxExpenseCount > 0) {
                LinearLayout expenseInAppCreateContainer = findViewById(R.id.expenseInAppDetailContainer);
                expenseInAppCreateContainer.setVisibility(View.VISIBLE);
                mMaxCounter = findViewById(R.id.expenseMaxCounter);
                mMaxCounter.setText(String.valueOf(dto.maxExpenseCount));
                mCounter = findViewById(R.id.expenseCounter);
                mCounter.setText(String.valueOf(mListExpenseSelected.size()));
                mExpenseInAppBtnAdd = findViewById(R.id.expenseInAppBtnAdd);
                // The add button is hidden once the selected count equals the maximum; otherwise a
                // click opens the add dialog.
                if (dto.maxExpenseCount == mListExpenseSelected.size()) {
                    mExpenseInAppBtnAdd.setVisibility(View.GONE);
                } else {
                    mExpenseInAppBtnAdd.setOnClickListener(v -> showAddDialog());
                }
                GetExpenseListResponseDto expenseList = new GetExpenseListResponseDto();
                if (expenseList.data.size() >= dto.maxExpenseCount) {
                    expenseInAppCreateContainer.findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.GONE);
                }
                // replace() with the class name as tag swaps out any fragment already in the
                // container instead of stacking a new one.
                mFragment = ExpenseListInAppFragment.newInstance(expenseList);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.expenseInAppContainer, mFragment, mFragment.getClass().getSimpleName())
                        .commit();
            }
            // Mode is applied last, so it acts on views that are already built.
            setMode(this.mMode);
        }
    }
    /**
     * Acts only once apply is set, and disables only the direct children of the two containers.
     */
    private void disableAllField(){
        if(apply) {
            LinearLayout fixedLayout = findViewById(R.id.appDetailFixedItemContainer);
            for (int i = 0; i < fixedLayout.getChildCount(); i++) {
                fixedLayout.getChildAt(i).setEnabled(false);
            }
            LinearLayout bodyLayout = findViewById(R.id.appDetailItemContainer);
            for (int i = 0; i < bodyLayout.getChildCount(); i++) {
                bodyLayout.getChildAt(i).setEnabled(false);
            }
        } }


    /**
     * When the stored value is empty, the option default is returned. For kinds 4 and 6 the
     * default is also written into the body item, e.g. "" with default "10" returns "10" and sets
     * item.value to "10".
     */
    private String getItemValueByIndex(GetApplicationResponseDto dto, int index, FieldOptions options){
        String value = findValueByIndex(dto,index);
        if(TextUtils.isEmpty(value)) {
            if(options != null) {
                value = options.defaultValue;

                if (dto.fields.get(index).kind == 4 || dto.fields.get(index).kind == 6) {
                    GetApplicationResponseDto.ApplicationBodyItem item = getBodyItemByFieldId(dto, dto.fields.get(index).id);
                    if(item != null) {
                        item.value = value;
                    }
                }
            }
        }
        return value;
    }

    /**
     * The whole body is scanned, so the last item with this id wins; null is returned when none
     * matches.
     */
    private GetApplicationResponseDto.ApplicationBodyItem getBodyItemByFieldId(GetApplicationResponseDto dto, int id) {
        GetApplicationResponseDto.ApplicationBodyItem result = null;
        for (GetApplicationResponseDto.ApplicationBodyItem item : dto.body) {
            if (id == item.id) {
                result = item;
            }
        }
        return result;
    }

    /**
     * Body items come in two sorts: items with reserveId 0 match the field by id, and all others
     * match by reserveId. The loop never breaks, so the last matching item sets the value and
     * bodyItem. With no match the result is "" and bodyItem is left untouched.
     */
    public String findValueByIndex(GetApplicationResponseDto dto, int index) {
        int id = dto.fields.get(index).id;
        int reservedId = dto.fields.get(index).reserveId;
        String value = "";
        for (GetApplicationResponseDto.ApplicationBodyItem item : dto.body) {
            if (item.reserveId == 0) {
                if (item.id == id) {
                    // Values of these kinds are stored as a JSON code/name pair, and only the name
                    // is shown. If parsing fails, or the value is null (so codeName is null), the
                    // code drops through to the raw value below.
                    if (dto.fields.get(index).kind == 11 || dto.fields.get(index).kind == 12 || dto.fields.get(index).kind == 15 || dto.fields.get(index).kind == 16 || dto.fields.get(index).kind == 41) {
                        try {
                            CodeNameDto codeName = new Gson().fromJson(item.value, CodeNameDto.class);
                            dto.fields.get(index).bodyItem = item;
                            return codeName.name;
                        } catch (Exception ex) {
                            // not a code/name pair, fall back to the raw value
                        }
                    }
                    dto.fields.get(index).bodyItem = item;
                    if (!TextUtils.isEmpty(item.value)) {
                        value = item.value;
                    } else {
                        value = "";
                    }
                }
            } else if (item.reserveId == reservedId) {
                dto.fields.get(index).bodyItem = item;
                switch (item.reserveId) {
                    case 1011:
                        // The display value gets the matching code in brackets, e.g. "ABC" with
                        // code "001" becomes "ABC (001)". When no code item exists the result is
                        // "ABC ()".
                        value = item.value + " (" + getUserCode(dto.body) + ")";
                        break;
                    case 1004:
                        value = item.value + " (" + getEmployeeCode(dto.body) + ")";
                        break;
                    case 1002:
                        value = item.value + " (" + getDepartmentCode(dto.body) + ")";
                        break;
                    case 2011:
                        try {
                            CodeNameDto codeName = new Gson().fromJson(item.value, CodeNameDto.class);
                            dto.fields.get(index).bodyItem = item;
                            return codeName.name;
                        } catch (Exception ex) {
                            dto.fields.get(index).bodyItem = item;
                            value = item.value;
                        }
                        break;
                    default:
                        value = item.value;
                        break;
                }
            }
        }
        return value;
    }
    /**
     * Caches display strings from the fixed items for later register-advance lookups. Items with
     * reserveIds 1005 and 1006 are copied raw, without a bracketed code.
     */
    private void getValueFormFixed(GetApplicationResponseDto dto){
        for(GetApplicationResponseDto.ApplicationBodyItem item : dto.body) {
            switch (item.reserveId) {
                case 1002:
                    mPositionFixed = item.value + " (" + getDepartmentCode(dto.body) + ")";
                    break;
                case 1004:
                    mNameUserFixed = item.value+ " (" + getEmployeeCode(dto.body) + ")";
                    break;
                case 1005:
                    mDateCreateFixed = item.value;
                    break;
                case 1006:
                    mNumberCreateFixed = item.value;
                    break;
                case 1011:
                    mNameProUser = item.value+" ("+getUserCode(dto.body)+")";
                    break;
            }

        }
    }
    /**
     * Items are matched only by reserveId, and the last match wins. For reserveIds 1002, 1004,
     * 1005, 1006 and 1011 the cached strings from getValueFormFixed are returned in place of the
     * item value.
     */
    public String findValueByIndexFromRegisterAdvance(GetApplicationResponseDto dto, GetApplicationResponseDto dto1, int index) {
        int reservedId = dto.fields.get(index).reserveId;
        String value = "";
        for (GetApplicationResponseDto.ApplicationBodyItem item : dto1.body) {
            if(item == null){
                dto.fields.get(index).bodyItem = dto.body.get(index);
            }
            if (item.reserveId == reservedId) {
                dto.fields.get(index).bodyItem = item;
                switch (item.reserveId) {
                    case 1011:
                        value = mNameProUser;
                        break;
                    case 1004:
                        value = mNameUserFixed;
                        break;
                    case 1002:
                        value = mPositionFixed;
                        break;
                    case 1005:
                        value = mDateCreateFixed;
                        break;
                    case 1006:
                        value = mNumberCreateFixed;
                        break;
                    default:
                        value = item.value;
                        break;
                }
            }
        }
        // If nothing in the second dto matched, bodyItem is linked to this dto's item with the
        // same reserveId, but the returned value stays "".
        if(dto.fields.get(index).bodyItem == null){
            for(GetApplicationResponseDto.ApplicationBodyItem item : dto.body){
                if(item.reserveId == reservedId){
                    dto.fields.get(index).bodyItem = item;
                }
            }
        }

        return value;
    }
    /**
     * Returns the first matching item's value, or "" when none exists.
     */
    private static String getDepartmentCode(ArrayList<GetApplicationResponseDto.ApplicationBodyItem> body) {
        for (GetApplicationResponseDto.ApplicationBodyItem item : body) {
            if (item.reserveId == 1001) return item.value;
        }
        return "";
    }

    private static String getEmployeeCode(ArrayList<GetApplicationResponseDto.ApplicationBodyItem> body) {
        for (GetApplicationResponseDto.ApplicationBodyItem item : body) {
            if (item.reserveId == 1003) return item.value;
        }
        return "";
    }

    /**
     * Joins name and code with no space, e.g. "ABC(001)". Returns "" only when both are empty, so
     * a missing code alone gives "ABC()".
     */
    private static String getProxyUser(ArrayList<GetApplicationResponseDto.ApplicationBodyItem> body) {
        String value = "";
        String employeeCode = "", EmployeeName = "";
        for (GetApplicationResponseDto.ApplicationBodyItem item : body) {
            if (item.reserveId == 1003) {
                employeeCode = item.value;
            }
            if (item.reserveId == 1004){
                EmployeeName = item.value;
            }
        }
        if(employeeCode.equals("") && EmployeeName.equals("")){
            value = "";
        }else {
            value = EmployeeName + "(" + employeeCode + ")";
        }
        return value;
    }

    private static String getUserCode(ArrayList<GetApplicationResponseDto.ApplicationBodyItem> body) {
        for (GetApplicationResponseDto.ApplicationBodyItem item : body) {
            if (item.reserveId == 1010) return item.value;
        }
        return "";
    }

        /**
         * Gson target for field.options, so the JSON keys must match these field names.
         * HojyoOptions and FourmulaOptions are nested inside this class.
         */
        class FieldOptions {
                String defaultValue = "";
                int lengthType = 0;
                int fixedLength = 0;
                int startLength = 0;
                int endLength = 0;
                String startRange = "";
                String endRange = "";
                int rows = 4;
                int fileNum = 1;
                int taxType = 0;
                String[] choices;
                HojyoOptions targetKamoku;
                boolean addPrefix;
                FourmulaOptions fourArithmetic;
                boolean addComma;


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

    /**
     * A formula node; subNodes lets nodes nest into a tree.
     */
    class Formula {
                String nodeType = "";
                String value = "";
                String fieldId = "";
                String reserveId = "";
                String operation = "";
                Formula[] subNodes ;
            }
        }
    }
}
