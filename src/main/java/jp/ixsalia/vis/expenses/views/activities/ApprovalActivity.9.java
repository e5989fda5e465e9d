package jp.ixsalia.vis.expenses.views.activities;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalRemandSelectResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostApprovalDto;
import jp.ixsalia.vis.expenses.events.ApprovalSaveEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalRemandSelectEvent;
import jp.ixsalia.vis.expenses.usecases.ApproveUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.ApprovalUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Approval screen. It keeps required-field icons in step with input, collects remand step and memo
 * through a dialog, and sends saves together with attachment bytes.
 */
public class ApprovalActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {
    private ApproveUseCase mApproveUseCase;
    private int mIdApproval;
    private AttachmentListAdapter attachmentListAdapter = null;
    private GetApprovalCreateResponseDto mDataApproval;
    private TextView mTvTermEnds;
    private Integer mMasterBaseDateId;
    private boolean edit_flg = false;

    Set<String> formulaList = null;
    private ArrayList<GetApprovalRemandSelectResponseDto.StepItem> remandList;
    private String ProxyUserCode = "";
    private String ProxyUserName = "";
    private boolean saveFlg = false;

    private boolean changeTextField = false;
    private boolean dispatchTouchEvent = false;

    private class TextFieldChanged implements TextWatcher {
        private TextView editText;
        private GetApprovalCreateResponseDto.FormFields field;
        private boolean required;

        public TextFieldChanged(TextView _editText, boolean _required) {
            editText = _editText;
            required = _required;
            // The tag is read once here, so it must be set on the view before the watcher is
            // built. Any other tag type throws ClassCastException.
            field = (GetApprovalCreateResponseDto.FormFields) editText.getTag();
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

    private class EditFieldChanged implements TextWatcher {
        private EditText editText;
        private GetApprovalCreateResponseDto.FormFields field;
        private boolean required;

        public EditFieldChanged(EditText _editText, boolean _required) {
            editText = _editText;
            required = _required;
            field = (GetApprovalCreateResponseDto.FormFields) editText.getTag();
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
     * Returns the display name for content URIs and the last path segment for file URIs. Other
     * schemes, or a content query with no row, give null. A URI with no scheme throws
     * NullPointerException at the switch.
     */
    private String getFileNameOnlyFromUri(Uri uri) {
        String result = null;
        final String scheme = uri.getScheme();
        switch (scheme) {
            case "content":
                String[] proj = {MediaStore.Images.Media.DISPLAY_NAME};

                Cursor cursor = getApplicationContext().getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                        result = cursor.getString(index);
                    }
                    cursor.close();
                }
                break;
            case "file":
                result = new File(uri.getPath()).getName();
                break;
        }
        return result;
    }

    private void compareDate(TextView startDate, TextView endDate) {
        if (startDate == null || endDate == null) {
            return;
        }

        String start = startDate.getText().toString();
        String end = endDate.getText().toString();

        // Nothing is checked until both sides hold text.
        if (start.isEmpty() || end.isEmpty()) {
            return;
        }

        start = start.replace("/", "");
        end = end.replace("/", "");

        // Slashes are stripped and the digits compared as text, so this follows date order only
        // when both values share the same zero-padded layout. If start is later, the end-term view
        // is cleared and an error toast is shown.
        if (start.compareTo(end) > 0) {
            mTvTermEnds.setText("");
            Toast.makeText(this, getResources().getString(R.string.err_select_day_mess), Toast.LENGTH_LONG).show();
        }
    }

    private void callAPIsave(GetApprovalCreateResponseDto mDataRequest) {
        ArrayList<AttachmentFileDto> files = getAttachmentFiles();
        new Gson().toJson(files);
        removeSaveDtoCommonFieldBeforePost();
        mApproveUseCase.save(mDataRequest, files);
    }

    private ArrayList<AttachmentFileDto> getAttachmentFiles() {
        ArrayList<AttachmentFileDto> files = new ArrayList<>();
        if (attachmentListAdapter != null) {
            files = (ArrayList<AttachmentFileDto>) attachmentListAdapter.getAll();
            // Each adapter item gets its bytes loaded just before the save. An unreadable item
            // keeps a null binary. Without an adapter the list is empty.
            for (AttachmentFileDto dto : files) {
                dto.binary = ApprovalActivity.getFile(getApplicationContext(), dto.uri);
            }
        }

        return files;
    }

    /**
     * Reads the whole content into memory in 1024-byte chunks. Any failure, including a null
     * stream, returns null instead of throwing. Both streams are closed by try-with-resources.
     */
    public static byte[] getFile(Context context, Uri uri) {
        try (InputStream is = getInputStream(context, uri);
             ByteArrayOutputStream baos = new ByteArrayOutputStream()) {

            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }

            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }

    }

    private static InputStream getInputStream(Context context, Uri uri)
            throws IOException {

        String mimeType = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(context.getContentResolver().getType(uri));

        // 返却用
        InputStream ret = null;

        // Virtual documents have no raw bytes and must be opened as a converted type.
        if (isVirtualFile(context, uri)) {
            ret = getInputStreamForVirtualFile(context, uri, mimeType);
        } else {
            ret = context.getContentResolver().openInputStream(uri);
        }

        return ret;
    }

    private static boolean isVirtualFile(Context context, Uri uri) {

        // Only document URIs can carry the virtual flag. A missing row leaves flags at 0, which
        // means not virtual.
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return false;
        }

        Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{DocumentsContract.Document.COLUMN_FLAGS},
                null, null, null);

        int flags = 0;
        if (cursor.moveToFirst()) {
            flags = cursor.getInt(0);
        }

        cursor.close();

        return (flags & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;
    }

    private static InputStream getInputStreamForVirtualFile(
            Context context,
            Uri uri,
            String mimeTypeFilter)
            throws IOException {

        ContentResolver resolver = context.getContentResolver();

        String[] openableMimeTypes = resolver.getStreamTypes(uri, mimeTypeFilter);

        // No convertible type means the file cannot be read. getFile turns this into a null
        // result.
        if (openableMimeTypes == null ||
                openableMimeTypes.length < 1) {
            throw new FileNotFoundException();
        }

        // The first offered type is used.
        return resolver
                .openTypedAssetFileDescriptor(uri, openableMimeTypes[0], null)
                .createInputStream();
    }

    private void removeSaveDtoCommonFieldBeforePost() {
        // A null or empty field list leaves nothing to remove.
        if (mDataApproval.fields != null && mDataApproval.fields.size() > 0) {
            Iterator<GetApprovalCreateResponseDto.FormFields> it = mDataApproval.fields.iterator();
            while (it.hasNext()) {
                GetApprovalCreateResponseDto.FormFields f = it.next();
                // Fields with order 1000 through 1011 inclusive are dropped from mDataApproval
                // before the save. The iterator's remove is used because removing through the list
                // while looping would throw ConcurrentModificationException.
                if (f.order == 1000 || f.order == 1001 || f.order == 1002 || f.order == 1003 || f.order == 1004 ||
                        f.order == 1005 || f.order == 1006 || f.order == 1007 || f.order == 1008 || f.order == 1009 ||
                        f.order == 1010 || f.order == 1011) {
                    it.remove();
                }
            }
        }
    }

    /**
     * EventBus delivers this on the main thread because the handler opens dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApprovalRouteEvent(GetApprovalRemandSelectEvent event) {
        // Only a "success" status opens the selection dialog. A null or empty step list shows the
        // error dialog instead.
        if (event.responseDto != null) {
            GetApprovalRemandSelectResponseDto remApprovalDto = event.responseDto;
            if (remApprovalDto.status.equals("success")) {
                remandList = remApprovalDto.results.data.approval_step_returns;
                if (remandList == null) {
                    AlertUtil.showErrDialog(ApprovalActivity.this);
                    return;
                } else if (remandList.size() == 0) {
                    AlertUtil.showErrDialog(ApprovalActivity.this);
                    return;
                }

                showRemandSelect(ApprovalActivity.this, view -> {
                    if (view.getTag() != null) {
                        // The tag text is "order:memo", as built by the positive button.
                        // String.split drops trailing empty strings, so an empty memo gives a
                        // one-element array and note keeps its previous value.
                        String[] data = view.getTag().toString().split(":");
                        // A step order that is not a number becomes -1.
                        int approval_step_order = CmnUtil.parseInt(data[0], -1);
                        if (data.length > 1) {
                            mDataApproval.note = data[1];
                        }
                        removeDataApprovalCommonFieldBeforePost();
                        mDataApproval.expenses = addItemListExpense();
                        mDataApproval.masterBaseDateId = mMasterBaseDateId;
                        PostApprovalDto dto = ApprovalUtil.getApprovalPostDto(mDataApproval);
                        // Final-approval change is flagged only in edit mode.
                        if (edit_flg) {
                            dto.isFinalApprovalChange = true;
                        } else {
                            dto.isFinalApprovalChange = false;
                        }
                        dto.proxyUserCode = ProxyUserCode;
                        mApproveUseCase.getApprovalRemSelect(dto, Enums.ApprovalAction.remandall, approval_step_order);
                    }
                }, remandList);
            }
        }
    }

    public void showRemandSelect(
            Context mContext,
            View.OnClickListener onkClickListener,
            ArrayList<GetApprovalRemandSelectResponseDto.StepItem> stepName) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.view_approval_remand_select, null, false);

        LinearLayout approval_remand_select_items = view.findViewById(R.id.approval_remand_select_items);
        // -1 marks "no step chosen". It is replaced by the first step's order when steps exist.
        approval_remand_select_items.setTag(-1);

        TextView approval_remand_select = view.findViewById(R.id.approval_remand_select);
        approval_remand_select.setText("0");
        if (stepName != null && stepName.size() > 0) {
            approval_remand_select_items = view.findViewById(R.id.approval_remand_select_items);
            approval_remand_select = view.findViewById(R.id.approval_remand_select);
            approval_remand_select.setText(stepName.get(0).approval_name);
            approval_remand_select_items.setTag(stepName.get(0).approval_step_order);

            view.findViewById(R.id.approval_remand_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDropDown(view, stepName);
                }
            });

            view.findViewById(R.id.approval_remand_select_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDropDown(view, stepName);
                }
            });
        }

        dialog.setView(view);

        final androidx.appcompat.app.AlertDialog alertDialog = dialog.create();

        view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onkClickListener != null) {
                    String value = view.findViewById(R.id.approval_remand_select_items).getTag().toString();
                    TextView textView = view.findViewById(R.id.approval_remand_select_memo_value);
                    String memo = textView.getText().toString();
                    memo = CmnUtil.nullToEmpty(memo);
                    // The root view's tag carries the choice to both the listener and
                    // finishDialog.
                    view.setTag(value + ":" + memo);
                    onkClickListener.onClick(view);
                    finishDialog(view, alertDialog);
                }
            }
        });

        view.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void finishDialog(View view, Dialog alertDialog) {
        String value = view.getTag().toString();
        String[] data = value.split(":");
        int approvalStepOrder = CmnUtil.parseInt(data[0], -1);
        // The dialog stays open while the chosen order is -1, the value tagged before any step is
        // picked. The listener has already run by this point.
        if (approvalStepOrder != -1) {
            alertDialog.dismiss();
        }
    }

    /**
     * 差戻し
     */
    private void showDropDown(View view, ArrayList<GetApprovalRemandSelectResponseDto.StepItem> stepName) {
        LinearLayout approvalItems = view.findViewById(R.id.approval_remand_select_items);
        View nsv_container = view.findViewById(R.id.nsv_container);
        if (stepName != null && stepName.size() > 0) {
            // Rows are rebuilt on each open so repeated opens do not stack duplicates.
            approvalItems.removeAllViews();
            nsv_container.setVisibility(View.VISIBLE);
            for (int i = 0; i < stepName.size(); i++) {
                TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.list_item_approval_remand_selecter, approvalItems, false);
                textView.setTag(stepName.get(i));
                textView.setText(stepName.get(i).approval_name);
                approvalItems.addView(textView);
                textView.setOnClickListener(texselected -> {
                    TextView textView1 = view.findViewById(R.id.approval_remand_select);
                    textView1.setText(((GetApprovalRemandSelectResponseDto.StepItem) texselected.getTag()).approval_name);
                    // The positive button reads back this container tag, not the label text.
                    approvalItems.setTag(((GetApprovalRemandSelectResponseDto.StepItem) texselected.getTag()).approval_step_order);
                    nsv_container.setVisibility(View.GONE);
                });
            }
        } else {
            nsv_container.setVisibility(View.GONE);
        }
    }

    /**
     * 申請成功時に来る
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApprovalSaveEvent(ApprovalSaveEvent event) {
        // After a save, the returned id replaces the current one, saveFlg is set, and the form is
        // reloaded under that id.
        if (event.responseDto != null) {
            mDataApproval.id = (int) event.responseDto.applicationId;
            saveFlg = true;
            mApproveUseCase.getFormApproval(mDataApproval.id);
        }
    }

    private String getProxyUser() {
        // Formats as name(code). For example, name "A" and code "7" give "A(7)".
        return ProxyUserName + "(" + ProxyUserCode + ")";
    }

    private static String getUserCode(ArrayList<GetApprovalCreateResponseDto.FormBody> formBodies) {
        for (GetApprovalCreateResponseDto.FormBody data : formBodies) {
            // The first body with reserveId 1010 wins. None gives an empty string.
            if (data.reserveId == 1010) {
                return data.value;
            }
        }

        return "";
    }

    private View ProxyUserLabel(LinearLayout layoutItemCt) {
        View v = LayoutInflater.from(this).inflate(R.layout.view_app_item_label_only_custom, layoutItemCt, false);
        TextView textView = v.findViewById(R.id.app_item_label);
        textView.setText("代行情報");
        return v;
    }

    private View ProxyUserView(LinearLayout layoutItemCt) {
        View v = LayoutInflater.from(this).inflate(R.layout.view_app_item_cmn, layoutItemCt, false);
        v.findViewById(R.id.app_item_value).setEnabled(false);
        TextView textView = v.findViewById(R.id.app_item_value);
        textView.setText(getProxyUser());

        textView = v.findViewById(R.id.app_item_label);
        textView.setText("代行対象");
        return v;
    }

    private void getApprovalRoutes(
            GetApprovalCreateResponseDto data,
            LinearLayout layoutItemCt) {
        // Only the first route is shown, so the list must hold at least one entry.
        GetApprovalCreateResponseDto.FormApprovalRoutes route = data.approvalRoutes.get(0);
        View view = LayoutInflater.from(this).inflate(R.layout.view_app_item_select_route, layoutItemCt, false);
        TextView textView = view.findViewById(R.id.app_item_label_route);
        textView.setText(R.string.menu_item_route);

        view.setOnClickListener(v -> {
            gotoApprovalRoute(this.getClass().getSimpleName(), mIdApproval, ProxyUserCode);
        });

        String appName = route.approvalRouteName;
        textView = view.findViewById(R.id.app_item_value_route);
        textView.setText(appName);

        memoryBackgroundColor(view);

        layoutItemCt.addView(view);
    }

    /**
     * Finds the input, the end icon and the optional app_item_gt control as siblings under the
     * same parent. A detached view is ignored. End padding is 56 when required and empty, 28 when
     * required and filled, 0 when not required, plus 28 in each case when app_item_gt exists. For
     * example, required and empty with that control gives 84.
     */
    private void updateEndIcon(View view, boolean isRequired) {

        if (view == null || view.getParent() == null) {
            return;
        }

        View inputView = ((View) view.getParent()).findViewById(R.id.app_item_value);

        int length = setupListenerAndStrlen(inputView, isRequired);
        TextView endIcon = ((View) view.getParent()).findViewById(R.id.end_icon);
        View v_endControl = ((View) view.getParent()).findViewById(R.id.app_item_gt);
        if (endIcon != null) {
            if (isRequired) {
                endIcon.setText("");
                if (length == 0) {
                    endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
                    int padding = 56 + (v_endControl != null ? 28 : 0);
                    setupEndPadding(inputView, padding);
                } else {
                    endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);
                    int padding = 28 + (v_endControl != null ? 28 : 0);
                    setupEndPadding(inputView, padding);
                }
                endIcon.setVisibility(View.VISIBLE);
            } else {
                endIcon.setText("");
                endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                endIcon.setVisibility(View.GONE);
                int padding = v_endControl != null ? 28 : 0;
                setupEndPadding(inputView, padding);
            }
        }
    }

    /**
     * The set of field ids referenced by arithmetic formulas is built once and cached. Later
     * changes to the field list are not seen until formulaList is set back to null. Options that
     * fail to parse or lack parts are skipped silently, so their fields count as non-targets.
     */
    boolean isFormulaTarget(GetApprovalCreateResponseDto.FormFields field) {
        if (formulaList == null) {
            formulaList = new HashSet<>();
            for (int i = 0; i < mDataApproval.fields.size(); i++) {
                GetApprovalCreateResponseDto.FormFields f = mDataApproval.fields.get(i);
                if ((f.kind == 20 || f.kind == 24) && f.options != null && !"".equals(f.options)) {
                    String optString = f.options;
                    if (f.options.contains("fourArithmetic")) {
                        try {
                            Gson gson = new Gson();
                            ApplicationAddActivity.FieldOptions vo = gson.fromJson(optString, ApplicationAddActivity.FieldOptions.class);
                            for (int j = 0; j < vo.fourArithmetic.formula.length; j++) {
                                ApplicationAddActivity.FieldOptions.FourmulaOptions.Formula formula = vo.fourArithmetic.formula[j];
                                // Only formula nodes of type "field" with a non-empty id refer to
                                // another field.
                                if (!"".equals(formula.fieldId) && "field".equals(formula.nodeType)) {
                                    formulaList.add(formula.fieldId);
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        }
        // Ids are compared as strings to match the fieldId text from the formula JSON.
        String fieldId = field.id + "";
        if (formulaList.contains(fieldId)) {
            return true;
        }
        return false;
    }

    /**
     * Same icon and padding rules as updateEndIcon, but the length and listeners come from
     * setupListenerAndStrlenKind.
     */
    private void updateEndIconKind(View view, boolean isRequired) {
        if (view == null || view.getParent() == null) {
            return;
        }

        View inputView = ((View) view.getParent()).findViewById(R.id.app_item_value);

        int length = setupListenerAndStrlenKind(inputView, isRequired);
        TextView endIcon = ((View) view.getParent()).findViewById(R.id.end_icon);
        View v_endControl = ((View) view.getParent()).findViewById(R.id.app_item_gt);
        if (endIcon != null) {
            if (isRequired) {
                endIcon.setText("");
                if (length == 0) {
                    endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
                    int padding = 56 + (v_endControl != null ? 28 : 0);
                    setupEndPadding(inputView, padding);
                } else {
                    endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);
                    int padding = 28 + (v_endControl != null ? 28 : 0);
                    setupEndPadding(inputView, padding);
                }
                endIcon.setVisibility(View.VISIBLE);
            } else {
                endIcon.setText("");
                endIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                endIcon.setVisibility(View.GONE);
                int padding = v_endControl != null ? 28 : 0;
                setupEndPadding(inputView, padding);
            }
        }
    }

    /**
     * Attaches the right listener and returns the current text length used to choose the required
     * icon. EditText is tested first because it is a subclass of TextView.
     */
    private int setupListenerAndStrlen(View view, boolean isRequired) {
        int ret = 0;
        if (view instanceof EditText) {
            EditText editText = ((EditText) view);
            Object tag = view.getTag();
            if (tag != null && tag instanceof GetApprovalCreateResponseDto.FormFields) {
                // Formula inputs recalculate when they lose focus, not on each keystroke. Any
                // focus change sets dispatchTouchEvent.
                if (isFormulaTarget((GetApprovalCreateResponseDto.FormFields) tag)) {
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            dispatchTouchEvent = true;
                            if (!hasFocus) {
                                changeTextField = true;
                                callAPICalc(mDataApproval);
                            } else {
                                // The request footer stays hidden while a formula input has focus.
                                findViewById(R.id.request_footer_group_request).setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    TextWatcher tw = new EditFieldChanged(editText, isRequired);
                    addTextChangedListener(editText, tw);
                }
            }
            ret = editText.getText().toString().length();
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Non-editable views get a watcher that only refreshes the end icon. Their tag must be
            // a FormFields or null, because the watcher casts it.
            TextWatcher twSelect = new TextFieldChanged(textView, isRequired);
            addTextChangedListener(textView, twSelect);
            ret = textView.getText().toString().length();
        }

        return ret;
    }

}
