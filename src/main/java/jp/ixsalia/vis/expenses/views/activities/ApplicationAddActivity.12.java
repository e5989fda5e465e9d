package jp.ixsalia.vis.expenses.views.activities;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.customviews.HorizontalListView;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

public class ApplicationAddActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {
    private int mId;
    private GetApplicationResponseDto mDetailDto;
    private String ProxyUserCode = "";
    private AttachmentListAdapter attachmentListAdapter = null;

    /**
     * Gson fills this from formField.options. startRange and endRange hold a number, date or time
     * as text, depending on the field kind. Either can arrive null when the JSON gives null, which
     * is why the validators test for null as well as empty.
     */
    class FieldOptions {
        String defaultValue = ""; // string
        int fileNum = 1; // int
        String[] choices; // array
        int rows = 4; // int
        boolean addComma;// boolean
        boolean addPrefix;// boolean
        int lengthType = 0;// int
        int fixedLength = 0;// int
        int startLength = 0;// int
        int endLength = 0;// int
        String startRange = "";// char/int/date/time
        String endRange = "";// char/int/date/time
        HojyoOptions targetKamoku;
        int taxType = 0;
        FourmulaOptions fourArithmetic;// calculation

        /**
         * Formula nodes nest through subNodes and form a tree.
         */
        class FourmulaOptions {
        	boolean addedFormulaExists = false;
        	Formula[] formula;
            int resultOperation = 0;
            int decimalPointPlace = 0;
            int decimalPointOperation = 0;

            class Formula {
                String nodeType = "";// string
                String value = "";// string
                String fieldId = "";// string
                String reserveId = "";// string
                String operation = "";// string
                Formula[] subNodes;
            }
        }

        class HojyoOptions {
            int id;// int
            String name;// string
        }

    }

    /**
     * The required check counts the items in the attachment list inside container, not fieldValue.
     * The separator is recolored on every call, so a cleared error goes back to the divider color.
     * The list's adapter must be an AttachmentListAdapter.
     */
    private String ValidateFileField(GetApplicationResponseDto.FormField formField, String fieldValue, LinearLayout container) {
        StringBuilder stringBuilder = new StringBuilder();

        int attachmentNum = 0;
        HorizontalListView listAttachment = container.findViewById(R.id.list_attachment_files);
        AttachmentListAdapter adapter = (AttachmentListAdapter) listAttachment.getAdapter();
        
        attachmentNum = adapter.getCount();

        if (formField.required && attachmentNum == 0) {
            stringBuilder.append(getString(R.string.err_appli_message));
            ((View)listAttachment.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.colorValidation));
        } else {
            ((View)listAttachment.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.colorDivider));
        }
        
        TextView endIcon = ((View)listAttachment.getParent()).findViewById(R.id.end_icon);
        // Optional fields show no end icon. Required ones show icon_required until at least one
        // attachment exists, then icon_check.
        if (formField.required) {
            if (attachmentNum == 0) {
                endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            } else {
                endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);
            }
        } else {
            endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        return stringBuilder.toString();
    }

    private String ValidateNumberField(GetApplicationResponseDto.FormField formField, String fieldValue) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(formField.options)) {
            try {
                // Any exception while parsing options or checking the value ends the checks.
                // Messages appended before it are still returned.
                FieldOptions options = new Gson().fromJson(formField.options, FieldOptions.class);

                if (TextUtils.isEmpty(fieldValue) && formField.required) {
                    stringBuilder.append(getString(R.string.err_appli_message));
                }

                int startRangeType = 0;// 0-empty，1-start，2-end，3-both
                int startNumber = 0;
                int endNumber = 0;

                // Both bounds must be non-empty because TextUtils.isDigitsOnly returns true for an
                // empty string. A bound with a minus sign fails isDigitsOnly, so negative bounds
                // are never applied.
                if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange))
                        && options.startRange != null && !TextUtils.equals(options.startRange, "")
                        && options.endRange != null && !TextUtils.equals(options.endRange, "")) {
                    startRangeType = 3;
                    // The cast truncates, so a bound of "10.9" is compared and reported as 10.
                    startNumber = (int) CmnUtil.parseDouble(options.startRange);
                    endNumber = (int) CmnUtil.parseDouble(options.endRange);
                } else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange)) && options.endRange != null && !TextUtils.equals(options.endRange, "")) {
                    startRangeType = 2;
                    endNumber = (int) CmnUtil.parseDouble(options.endRange);
                } else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && options.startRange != null && !TextUtils.equals(options.startRange, "")) {
                    startRangeType = 1;
                    startNumber = (int) CmnUtil.parseDouble(options.startRange);
                }

                if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(fieldValue))) {
                    double outerParamValue = CmnUtil.parseDouble(fieldValue);
                    // The accepted range is start <= value < end. With start 10 and end 20, 10 and
                    // 19.5 pass while 9.9 and 20 fail. Negative input fails isDigitsOnly above and
                    // skips these checks.
                    switch (startRangeType) {
                        case 1:
                            if (outerParamValue < startNumber) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%d\u4ee5\u4e0a\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", startNumber));
                            }
                            break;
                        case 2:
                            if (outerParamValue >= endNumber) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%d\u672a\u6e80\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", endNumber));
                            }
                            break;
                        case 3:
                            if (outerParamValue < startNumber || outerParamValue >= endNumber) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%d\u4ee5\u4e0a\u3001%d\u672a\u6e80\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", startNumber, endNumber));
                            }
                            break;
                    }
                }
            } catch (Exception e) {

            }
        } else {
            // Without options, only the required check runs.
            if (formField.required && TextUtils.isEmpty(fieldValue)) {
                stringBuilder.append(getString(R.string.err_appli_message));
            }
        }

        return stringBuilder.toString();
    }

    private String ValidateYenField(GetApplicationResponseDto.FormField formField, String fieldValue) {

        // The currency mark and thousands separators are removed first, so "¥1,200" is checked as
        // "1200". A value of only "¥" counts as empty for the required check.
        String value = fieldValue.replace("¥", "");
        value = value.replace(",", "");
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(formField.options)) {
            try {
                FieldOptions options = new Gson().fromJson(formField.options, FieldOptions.class);

                if (TextUtils.isEmpty(value) && formField.required) {
                    stringBuilder.append(getString(R.string.err_appli_message));
                }

                int startRangeType = 0;// 0-empty，1-start，2-end，3-both
                String startNumber = "";
                String endNumber = "";

                if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange))
                        && options.startRange != null && !TextUtils.equals(options.startRange, "")
                        && options.endRange != null && !TextUtils.equals(options.endRange, "")) {
                    startRangeType = 3;
                    // Bounds stay strings so the messages show them as text; they are parsed to
                    // double only for comparison.
                    startNumber = CmnUtil.deleteDecimalPoint(options.startRange);
                    endNumber = CmnUtil.deleteDecimalPoint(options.endRange);
                } else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.endRange)) && options.endRange != null && !TextUtils.equals(options.endRange, "")) {
                    startRangeType = 2;
                    endNumber = CmnUtil.deleteDecimalPoint(options.endRange);
                } else if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(options.startRange)) && options.startRange != null && !TextUtils.equals(options.startRange, "")) {
                    startRangeType = 1;
                    startNumber = CmnUtil.deleteDecimalPoint(options.startRange);
                }

                if (TextUtils.isDigitsOnly(CmnUtil.deleteDot(value))) {
                    double outerParamValue = CmnUtil.parseDouble(value);
                    // Here case 1 needs value >= start, case 2 accepts value <= end, and case 3
                    // needs start <= value < end. With an end of 5000, a value of 5000 passes case
                    // 2 but fails case 3.
                    switch (startRangeType) {
                        case 1:
                            if (outerParamValue < CmnUtil.parseDouble(startNumber)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%s\u4ee5\u4e0a\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", startNumber));
                            }
                            break;
                        case 2:
                            if (outerParamValue > CmnUtil.parseDouble(endNumber)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%s\u4ee5\u4e0b\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", endNumber));
                            }
                            break;
                        case 3:
                            if (outerParamValue < CmnUtil.parseDouble(startNumber) || outerParamValue >= CmnUtil.parseDouble(endNumber)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%s\u4ee5\u4e0a\u3001%s\u672a\u6e80\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", startNumber,
                                        endNumber));
                            }
                            break;
                    }
                }
            } catch (Exception e) {

            }
        } else {
            if (formField.required && TextUtils.isEmpty(value)) {
                stringBuilder.append(getString(R.string.err_appli_message));
            }
        }

        return stringBuilder.toString();
    }

    private static Date parseDate(String dateString) {
        try {
            // SimpleDateFormat is lenient by default and parse reads only a leading match.
            // Out-of-range days roll over and trailing text is ignored instead of giving null.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            return dateFormat.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    private String ValidateDateField(GetApplicationResponseDto.FormField formField, String fieldValue) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(formField.options)) {
            try {
                FieldOptions options = new Gson().fromJson(formField.options, FieldOptions.class);
                if (TextUtils.isEmpty(fieldValue) && formField.required) {
                    stringBuilder.append(getString(R.string.err_appli_message));
                }

                Date startDate = options.startRange != null ? parseDate(options.startRange) : null;
                Date endDate = options.endRange != null ? parseDate(options.endRange) : null;
                Date currentDate = parseDate(fieldValue);
                // A bound that fails to parse counts as absent, so a malformed startRange with a
                // valid endRange gives type 2.
                int startRangeType = (startDate != null && endDate != null) ? 3 : (endDate != null) ? 2 : (startDate != null) ? 1 : 0;

                // An empty or unparsable value skips the range checks; only the required check
                // above can report it.
                if (currentDate != null) {
                    switch (startRangeType) {
                        case 1:
                            // Bounds are inclusive. A date equal to startDate or endDate passes,
                            // since only after and before raise an error.
                            if (startDate.after(currentDate)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tY/%tm/%td\u4ee5\u964d\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", startDate, startDate, startDate));
                            }
                            break;
                        case 2:
                            if (endDate.before(currentDate)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tY/%tm/%td\u4ee5\u524d\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", endDate, endDate, endDate));
                            }
                            break;
                        case 3:
                            if (startDate.after(currentDate) || endDate.before(currentDate)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tY/%tm/%td\u304b\u3089\u3001%tY/%tm/%td\u307e\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044",
                                        startDate, startDate, startDate, endDate, endDate, endDate));
                            }
                            break;
                    }
                }
            } catch (Exception e) {

            }
        } else {
            if (formField.required && TextUtils.isEmpty(fieldValue)) {
                stringBuilder.append(getString(R.string.err_appli_message));
            }
        }

        return stringBuilder.toString();
    }

    private static Date parseTime(String timeString) {
        try {
            // The parsed Date falls on the epoch day in the default time zone, so comparing two
            // results of this method compares time of day only.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return timeFormat.parse(timeString);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date parseDateTime(String dateTimeString) {
        try {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            return dateTimeFormat.parse(dateTimeString);
        } catch (ParseException e) {
            return null;
        }
    }

    private String ValidateDateTimeField(GetApplicationResponseDto.FormField formField, String fieldValue) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(formField.options)) {
            try {
                FieldOptions options = new Gson().fromJson(formField.options, FieldOptions.class);
                if (TextUtils.isEmpty(fieldValue) && formField.required) {
                    stringBuilder.append(getString(R.string.err_appli_message));
                }

                // Bounds and value must match yyyy/MM/dd HH:mm. A date-only bound fails to parse
                // and is ignored.
                Date options_1 = options.startRange != null ? parseDateTime(options.startRange) : null;
                Date options_2 = options.endRange != null ? parseDateTime(options.endRange) : null;
                Date outerParamDate = parseDateTime(fieldValue);
                // Uses the same precedence as the date check: 3 with both bounds, 2 with only an
                // end, 1 with only a start, 0 for none. Both bounds are inclusive.
                int pubTypeFlag = (options_1 != null && options_2 != null) ? 3 : ((options_2 != null) ? 2 : (options_1 != null ? 1 : 0));
                if (outerParamDate != null)
                    switch (pubTypeFlag) {
                        case 1:
                            if (options_1.after(outerParamDate)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tY/%tm/%td %tH:%tM\u4ee5\u964d\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044",
                                        options_1, options_1, options_1, options_1, options_1));
                            }

                            break;
                        case 2:
                            if (options_2.before(outerParamDate)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tY/%tm/%td %tH:%tM\u4ee5\u524d\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044",
                                        options_2, options_2, options_2, options_2, options_2));
                            }

                            break;
                        case 3:
                            if ((options_1.after(outerParamDate)) || (options_2.before(outerParamDate))) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tY/%tm/%td %tH:%tM\u304b\u3089\u3001%tY/%tm/%td %tH:%tM\u307e\u3067\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044",
                                        options_1, options_1, options_1, options_1, options_1,
                                        options_2, options_2, options_2, options_2, options_2));
                            }

                            break;
                    }
            } catch (Exception e) {

            }

        } else {
            if (formField.required && TextUtils.isEmpty(fieldValue)) {
                stringBuilder.append(getString(R.string.err_appli_message));
            }
        }
        return stringBuilder.toString();
    }

    private String ValidateTimeField(GetApplicationResponseDto.FormField formField, String fieldValue) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(formField.options)) {
            try {
                FieldOptions options = new Gson().fromJson(formField.options, FieldOptions.class);
                if (TextUtils.isEmpty(fieldValue) && formField.required) {
                    stringBuilder.append(getString(R.string.err_appli_message));
                }

                Date options_1 = options.startRange != null ? parseTime(options.startRange) : null;
                Date options_2 = options.endRange != null ? parseTime(options.endRange) : null;
                Date outerParamDate = parseTime(fieldValue);
                int pubTypeFlag = (options_1 != null && options_2 != null) ? 3 : ((options_2 != null) ? 2 : (options_1 != null ? 1 : 0));
                if (outerParamDate != null)
                    switch (pubTypeFlag) {
                        case 1:
                            if (options_1.after(outerParamDate)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tH:%tM\u4ee5\u964d\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", options_1, options_1));
                            }

                            break;
                        case 2:
                            if (options_2.before(outerParamDate)) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tH:%tM\u4ee5\u524d\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", options_2, options_2));
                            }

                            break;
                        case 3:
                            if ((options_1.after(outerParamDate)) || (options_2.before(outerParamDate))) {
                                stringBuilder.append(String.format(Locale.getDefault(),
                                        "%tH:%tM\u304b\u3089\u3001%tH:%tM\u307e\u3067\u3067\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044",
                                        options_1, options_1, options_2, options_2));
                            }
                            break;
                    }
            } catch (Exception e) {

            }

        } else {
            if (formField.required && TextUtils.isEmpty(fieldValue)) {
                stringBuilder.append(getString(R.string.err_appli_message));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns an empty string when the value passes, or when the kind has no validator.
     */
    private String ValidateField(GetApplicationResponseDto.FormField field, String fieldValue, LinearLayout container) {
        switch (field.kind) {
            case 2:
                return ValidateNumberField(field, fieldValue);
            case 3:
                return ValidateMemoField(field, fieldValue, container);
            case 6:
            case 11:
            case 12:
                return ValidateSelectField(field, fieldValue);
            case 7:
                return ValidateDateField(field, fieldValue);
            case 8:
                return ValidateFileField(field, fieldValue, container);
            case 18:
                return ValidateDateTimeField(field, fieldValue);
            case 19:
                return ValidateTimeField(field, fieldValue);
            case 41:
                return ValidateSelectField(field, fieldValue);
            case 15:
            case 16:
                return ValidateSelectField(field, fieldValue);
            case 21:
                return ValidateYenField(field, fieldValue);
            case 1:
                return ValidateTextField(field, fieldValue);
            default:
                // Other kinds are only checked as text when they carry reserve id 1008
                if (field.reserveId == 1008) {
                    return ValidateTextField(field, fieldValue);
                }
                break;
        }
        return "";
    }

    /**
     * This is the starting attachment limit. startFileSelector calls setupMaxFileNum before each
     * comparison against it.
     */
    int maxFileNum = 5;

    private void startFileSelector() {
        // The limit is refreshed before comparing, so the picker does not open once the adapter
        // already holds maxFileNum items.
        setupMaxFileNum();
        if (attachmentListAdapter.getItemCount() >= maxFileNum) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, GlobalConstants.mimeTypeImagesAndDocuments);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        // Picked documents come back through the activity result under request code 110, which the
        // result handling must match.
        startActivityForResult(intent, 110);
    }

    private View ProxyUserLabel(LinearLayout parentView) {
        final View itemRoot = LayoutInflater.from(this).inflate(R.layout.view_app_item_label_only_custom, parentView, false);
        final TextView label = (TextView) itemRoot.findViewById(R.id.app_item_label);
        label.setText("代行情報");

        return itemRoot;
    }

    private View ProxyUserView(LinearLayout parentView) {
        final View itemRoot = LayoutInflater.from(this).inflate(R.layout.view_app_item_cmn, parentView, false);

        // The value is disabled, so the proxy target is shown but cannot be edited. mDetailDto
        // must be loaded before this runs.
        itemRoot.findViewById(R.id.app_item_value).setEnabled(false);

        final TextView value = (TextView) itemRoot.findViewById(R.id.app_item_value);

        value.setText(getProxyUser(mDetailDto.body));

        final TextView label = (TextView) itemRoot.findViewById(R.id.app_item_label);
        label.setText("代行対象");

        return itemRoot;
    }

    private void getApprovalRoutes(GetApplicationResponseDto dto, LinearLayout parentView) {
        // Only the first route is shown, so approvalRoutes must hold at least one entry; get(0)
        // throws on an empty list.
        GetApplicationResponseDto.ApprovalRouteUnit selectedRoute = dto.approvalRoutes.get(0);

        final View itemRoot = LayoutInflater.from(this).inflate(R.layout.view_app_item_select_route, parentView, false);
        TextView label_route = itemRoot.findViewById(R.id.app_item_label_route);
        label_route.setText(R.string.menu_item_route);

        itemRoot.setOnClickListener(v -> {
            // mId and ProxyUserCode are read when the row is tapped, so later changes to them are
            // the values passed on.
            gotoApprovalRoute(getClass().getSimpleName(), mId, ProxyUserCode);
        });

        String content = selectedRoute.approvalRouteName;
        TextView value_route = itemRoot.findViewById(R.id.app_item_value_route);
        value_route.setText(content);

        parentView.addView(itemRoot);
    }

    private void createViewForRelatedApplication(View itemRoot, int id, String value) {
        TextView textView = itemRoot.findViewById(R.id.app_item_value);
        textView.setText(value);
    }

    /**
     * Returns early for views with no parent, since the sibling views are found through it.
     */
    private void updateEndIcon(View startIcon, boolean showIcon) {
        if (startIcon == null || startIcon.getParent() == null) {
            return;
        }
        View itemInput = ((View) startIcon.getParent()).findViewById(R.id.app_item_value);
        // A length of 0 counts as empty and selects the required icon.
        int length = setupListenerAndStrlen(itemInput, showIcon);
        TextView endIcon = ((View) startIcon.getParent()).findViewById(R.id.end_icon);
        View gt = ((View) startIcon.getParent()).findViewById(R.id.app_item_gt);
        // End padding leaves room for the end icon and, when present, the ">" mark
        float tailPadding = 0;
        if (endIcon != null) {
            if (showIcon) {
                endIcon.setText("");
                // Padding examples: empty with ">" gives 56 + 28 = 84, filled with ">" gives 28 +
                // 28 = 56, and a hidden icon gives 28 with ">" or 0 without.
                if (length == 0) {
                    endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
                    tailPadding += 56;
                    tailPadding += gt == null ? 0 : 28;
                    setupEndPadding(itemInput, tailPadding);
                } else {
                    endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);
                    tailPadding += 28;
                    tailPadding += gt == null ? 0 : 28;
                    setupEndPadding(itemInput, tailPadding);
                }
                endIcon.setVisibility(View.VISIBLE);
            } else {
                // The icon, its text and its space are all cleared, so a field that stops needing
                // the icon shows nothing at the end.
                endIcon.setText("");
                endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                endIcon.setVisibility(View.GONE);
                setupEndPadding(itemInput, gt == null ? 0 : 28);
            }
        }
    }

}
