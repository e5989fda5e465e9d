package jp.ixsalia.vis.expenses.views.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostApprovalDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveMultiRequestDto;
import jp.ixsalia.vis.expenses.usecases.ApproveUseCase;
import jp.ixsalia.vis.expenses.utils.ApprovalUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListApplicationAddAdapter;
import jp.ixsalia.vis.expenses.views.customviews.HorizontalListView;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

/**
 * Approval detail screen. It builds rows from a GetApprovalCreateResponseDto into two containers,
 * shows footer buttons for the actions the server allows, and can rebuild itself in edit mode.
 */
public class ApprovalActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {

    private boolean isFromWorkFlow;
    private ApproveUseCase mApproveUseCase;
    private View attachmentFileView;
    private int mIdApproval;

    private boolean apply = false;

    private AlertDialog alertDialogApproval;

    private int ApprovalStateId = 0;
    private GetApprovalCreateResponseDto mDataApproval;
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected;
    private ExpensesListApplicationAddAdapter mListExpenseAdapter;
    private TextView mMaxCounter;
    private int maxExpenseCount = 0;
    private int totalItemsToAction = 0;
    private String workflow_key = "";
    private boolean firstDetailOpen = false;
    private boolean edit_flg = false;
    private HashMap<Integer, ArrayList> kindViewMap;
    private String ProxyUserCode = "";

    /**
     * One entry per row that memoryBackgroundColor registered. Only those rows change color on
     * toNormal or toUnselect; header, hidden-field and attachment rows are not in the list.
     */
    private ArrayList<UnselectColor> unselectColorList = new ArrayList<>();
    private Integer mMasterBaseDateId;

    /**
     * Remembers a view's layout color and the gray used for the unselected state. Both helpers
     * apply to every entry of the given list, in list order.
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
            for (UnselectColor unselectColor : list) {
                unselectColor.view.setBackgroundColor(unselectColor.normalColor);
            }
        }

        public static void toUnselect(ArrayList<UnselectColor> list) {
            for (UnselectColor unselectColor : list) {
                unselectColor.view.setBackgroundColor(unselectColor.unselectColor);
            }
        }
    }

    /**
     * Links a form field to its view and to the body entry with the same reserveId and id.
     * nameAndAmount is filled in later by showDetailApproval for kind 23 rows.
     */
    public class KindView {
        private int kind;
        private View view;
        private GetApprovalCreateResponseDto.FormFields field;
        private GetApprovalCreateResponseDto.FormBody body;
        public GetApprovalCreateResponseDto.NameAndAmount nameAndAmount;

        public KindView(int kind, View view, GetApprovalCreateResponseDto.FormFields field, GetApprovalCreateResponseDto.FormBody body) {
            this.kind = kind;
            this.view = view;
            this.field = field;
            this.body = body;
        }

        public String toString() {
            return "KindView [kind=" + this.kind + " view=" + this.view + " field=" + this.field + " body=" + this.body + "]";
        }
    }

    /**
     * The background must be a ColorDrawable. A view with no background or with any other drawable
     * fails here. Call this before any color change, so that the recorded normal color is the
     * layout's own.
     */
    private void memoryBackgroundColor(View view) {
        this.unselectColorList.add(new UnselectColor(view, ((ColorDrawable) view.getBackground()).getColor(), getColor(R.color.unselect_gray)));
    }

    /**
     * Groups views by field.kind and appends to any list already stored for that kind. kindViewMap
     * must already be created; in this file that only happens in edit mode.
     */
    private void putKindView(GetApprovalCreateResponseDto.FormFields field, View view) {
        ArrayList<KindView> list = this.kindViewMap.get(field.kind);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(new KindView(field.kind, view, field, getBody(this.mDataApproval, field.reserveId, field.id)));
        this.kindViewMap.put(field.kind, list);
    }

    /**
     * Returns null instead of throwing when the index is out of range. With a list of size 3, i =
     * 3 or i = -1 gives null.
     */
    private static GetApprovalCreateResponseDto.FormFields safeGetFields(int i, ArrayList<GetApprovalCreateResponseDto.FormFields> arrayList) {
        if (arrayList.size() <= i || i < 0) {
            return null;
        }
        try {
            return arrayList.get(i);
        } catch (Exception ee) {
            return null;
        }
    }

    /**
     * Only adds views and never clears the containers, so callers must empty both first, as the
     * edit branch of onClick does. fixedParent gets header and fixed rows, and fixParent gets the
     * form rows. Null data or null fields leaves the screen unchanged.
     */
    private void showDetailApproval(GetApprovalCreateResponseDto data) {
        if (data == null || data.fields == null) {
            return;
        }
        LinearLayout fixedParent = findViewById(R.id.appDetailFixedItemContainer);
        LinearLayout fixParent = (LinearLayout) findViewById(R.id.appDetailItemContainer);
        // Common fields are only added on the first, read-only build.
        if (!this.edit_flg) {
            addCommonFields(data);
        }
        this.mMaxCounter = findViewById(R.id.expenseMaxCounter);
        this.mMaxCounter.setText(String.valueOf(data.maxExpenseCount));
        // The proxy user rows appear only when a proxy code is set and no workflow key is present.
        if (!this.ProxyUserCode.equals("")) {
            if (this.workflow_key.equals("")) {
                fixedParent.addView(ProxyUserLabel(fixedParent));
                fixedParent.addView(ProxyUserView(fixedParent));
            }
        }
        addViewInBodyParam(data, fixedParent, fixParent);
        Gson gson = new Gson();
        // In edit mode a fresh map replaces the old one, so lookups see only the views from this
        // rebuild.
        if (this.edit_flg) {
            this.kindViewMap = new HashMap<>();
        }
        for (int d = 0; d < data.fields.size(); d++) {
            GetApprovalCreateResponseDto.FormFields field = data.fields.get(d);
            View viewItem = getCellView(field, fixedParent, fixParent);
            if (viewItem != null) {
                // Rows in "None" mode are still filled, tagged and added, just hidden, so code
                // that walks the containers by tag still finds them.
                if ("None".equals(field.displayMode)) {
                    viewItem.setVisibility(View.GONE);
                }
                setLimitMaxLength(field.reserveId);
                FieldOptions opt = null;
                // Parsing is lenient. If options are empty or the JSON does not parse, opt stays
                // null, so everything downstream must accept a null opt.
                if (!TextUtils.isEmpty(field.options)) {
                    try {
                        opt = (FieldOptions) gson.fromJson(field.options, FieldOptions.class);
                    } catch (Exception e) {
                    }
                }
                TextView label;
                if (field.kind == 10) {
                    ((TextView) viewItem.findViewById(R.id.app_item_label)).setText(field.name);
                    // Only kind 10 rows with one of these two names go to the fixed container;
                    // every other kind 10 row goes to the form container.
                    if (field.name.equals("基本情報") || field.name.equals("申請内容")) {
                        fixedParent.addView(viewItem);
                    } else {
                        fixParent.addView(viewItem);
                    }
                } else if (field.kind == -2) {
                    fixedParent.addView(viewItem);
                } else if (field.kind == 5) {
                    ((CheckBox) viewItem.findViewById(R.id.app_item_checkbox)).setText(field.name);
                    ((CheckBox) viewItem.findViewById(R.id.app_item_checkbox)).setChecked(Boolean.valueOf(findValueByIndex(data, d)));
                    viewItem.setTag(field);
                    fixParent.addView(viewItem);
                } else if (field.kind == 9) {
                    fixParent.addView(viewItem);
                } else if (field.kind == 23) {
                    ((TextView) viewItem.findViewById(R.id.app_item_label)).setText(field.name);
                    // The stored value is JSON with a name and an amount. If it is empty, fails to
                    // parse or parses to null, the row is never added, so the field does not
                    // appear at all.
                    String dataNameAndAmount = getItemValueByIndex(data, d, opt);
                    if (!TextUtils.isEmpty(dataNameAndAmount)) {
                        try {
                            GetApprovalCreateResponseDto.NameAndAmount nameAndAmount = (GetApprovalCreateResponseDto.NameAndAmount) new Gson().fromJson(dataNameAndAmount, GetApprovalCreateResponseDto.NameAndAmount.class);
                            // This can be null when no KindView was registered for this reserveId
                            // and id. The row is still shown; only the parsed value is left
                            // unattached.
                            KindView kindView = getKindView(23, field.reserveId, field.id);
                            if (nameAndAmount != null) {
                                String amount = nameAndAmount.amount;
                                if (nameAndAmount.name != null) {
                                    ((TextView) viewItem.findViewById(R.id.app_item_sub_label)).setText(nameAndAmount.name);
                                }
                                if (kindView != null) {
                                    kindView.nameAndAmount = nameAndAmount;
                                }
                                if (amount != null) {
                                    setTextNoListener((TextView) viewItem.findViewById(R.id.app_item_value), amount);
                                }
                                viewItem.setTag(field);
                                fixParent.addView(viewItem);
                            }
                        } catch (Exception nameEx) {
                            nameEx.printStackTrace();
                        }
                    }
                } else {
                    label = (TextView) viewItem.findViewById(R.id.app_item_label);
                    if (field.required) {
                        label.setText(Html.fromHtml(field.name + "<font color=\"red\">" + "</font>"));
                    } else {
                        label.setText(field.name);
                    }
                    // Attachment data goes into the shared attachmentFileView, not into viewItem,
                    // so that view must already exist when a kind 8 field is met. viewItem itself
                    // is still tagged and added below.
                    if (field.kind == 8) {
                        ArrayList<AttachmentFileDto> attachmentFiles = null;
                        String attachmentLsitbystring = findValueByIndex(data, d);
                        Type listType = new TypeToken<ArrayList<AttachmentFileDto>>() {
                        }.getType();
                        try {
                            attachmentFiles = (ArrayList) new Gson().fromJson(attachmentLsitbystring, listType);
                        } catch (Exception ed) {
                            ed.printStackTrace();
                        }
                        AttachmentListAdapter attachmentListAdapter = (AttachmentListAdapter) ((HorizontalListView) attachmentFileView.findViewById(R.id.list_attachment_files)).getAdapter();
                        if (attachmentFiles != null) {
                            attachmentListAdapter.setFileNames(attachmentFiles);
                        }
                        TextView value = (TextView) attachmentFileView.findViewById(R.id.app_item_value);
                        updateEndIcon(value, field.required);
                        value.setText("1");
                        ((TextView) this.attachmentFileView.findViewById(R.id.app_item_attachment)).setVisibility(View.GONE);
                    } else if ("事前申請書No".equals(field.name)) {
                        if (data.preliminaryId > 0) {
                            createViewForRelatedApplication(viewItem, data.preliminaryId, data.preliminaryNo);
                        } else {
                            viewItem.setVisibility(View.GONE);
                        }
                    } else if ("事後申請書No".equals(field.name)) {
                        if (data.subsequentId > 0) {
                            createViewForRelatedApplication(viewItem, data.subsequentId, data.subsequentNo);
                        } else {
                            viewItem.setVisibility(View.GONE);
                        }
                    } else if (checkAmountfield(field.reserveId)) {
                        setTextNoListener((TextView) viewItem.findViewById(R.id.app_item_value), showValueAmount(findValueByIndex(data, d)));
                    } else {
                        setTextNoListener((TextView) viewItem.findViewById(R.id.app_item_value), getItemValueByIndex(data, d, opt));
                    }
                    viewItem.setTag(field);
                    // Kind -1 rows go to the fixed container without color tracking. The 1011 row
                    // is added only if its value is not empty; otherwise it is never attached.
                    if (field.kind == -1) {
                        if (field.reserveId == 1011) {
                            if (!"".equals(getItemValueByIndex(data, d, opt))) {
                                fixedParent.addView(viewItem);
                            }
                        } else {
                            fixedParent.addView(viewItem);
                        }
                    } else {
                        memoryBackgroundColor(viewItem);
                        fixParent.addView(viewItem);
                    }
                }
            }
            // Hides the separator of the last field only. If the last field produced no view, the
            // previous row keeps its separator.
            if (d == data.fields.size() - 1 && viewItem != null && viewItem.findViewById(R.id.view_app_item_separator) != null) {
                viewItem.findViewById(R.id.view_app_item_separator).setVisibility(View.GONE);
            }
        }
        // approvalRoutes must be non-null; an empty list skips the route rows.
        if (data.approvalRoutes.size() != 0) {
            getApprovalRoutes(data, fixParent);
        }
        // Every branch comes down to one rule: the expense container is shown and filled exactly
        // when maxExpenseCount > 0. For example, 0 hides it whatever the expenses or apply are,
        // and 1 with one expense shows it. expenses.size() is only evaluated when maxExpenseCount
        // is 1.
        if (data.maxExpenseCount != 1 || data.expenses.size() != 1 || this.apply) {
            if (data.maxExpenseCount > 0 && this.apply) {
                ((LinearLayout) findViewById(R.id.expenseInAppDetailContainer)).setVisibility(View.VISIBLE);
                setListExpenseSelected(data.expenses);
            } else if (data.maxExpenseCount > 0) {
                ((LinearLayout) findViewById(R.id.expenseInAppDetailContainer)).setVisibility(View.VISIBLE);
                setListExpenseSelected(data.expenses);
            }
        } else {
            ((LinearLayout) findViewById(R.id.expenseInAppDetailContainer)).setVisibility(View.VISIBLE);
            setListExpenseSelected(data.expenses);
        }
    }

    /**
     * Adds rows only for body entries 1007, 1008 and 1009, each with a fixed label and marked
     * required. The loop does not break, so when several fields share the reserveId the last one
     * wins. A body entry with no matching field adds nothing.
     */
    private void addViewInBodyParam(GetApprovalCreateResponseDto data, LinearLayout fixedParent, LinearLayout fixParent) {
        View viewItem;
        for (int i = 0; i < data.body.size(); i++) {
            GetApprovalCreateResponseDto.FormBody body = data.body.get(i);
            if (body.reserveId == 1007 || body.reserveId == 1008 || body.reserveId == 1009) {
                GetApprovalCreateResponseDto.FormFields field = null;
                int index = -1;
                int j = 0;
                while (j < data.fields.size()) {
                    if (body.reserveId == ((GetApprovalCreateResponseDto.FormFields) data.fields.get(j)).reserveId) {
                        index = j;
                    }
                    j++;
                }
                if (index != -1) {
                    field = (GetApprovalCreateResponseDto.FormFields) data.fields.get(index);
                }
                if (field != null && (viewItem = getCellViewInBody(field, fixedParent, fixParent)) != null) {
                    TextView txtLabel = (TextView) viewItem.findViewById(R.id.app_item_label);
                    String labelContent = "";
                    if (body.reserveId == 1007) {
                        labelContent = "申請日";
                    }
                    if (body.reserveId == 1008) {
                        labelContent = "件名";
                    }
                    if (body.reserveId == 1009) {
                        labelContent = "期限";
                    }
                    txtLabel.setText(Html.fromHtml(labelContent + "<font color=\"red\">" + "</font>"));
                    setTextNoListener((TextView) viewItem.findViewById(R.id.app_item_value), body.value);
                    memoryBackgroundColor(viewItem);
                    fixParent.addView(viewItem);
                    updateEndIcon((TextView) viewItem.findViewById(R.id.app_item_value), true);
                }
            }
        }
    }

    /**
     * The edit button skips validation(); every other button acts only when validation() passes.
     * Only Resources.NotFoundException is caught, which getResourceName throws for a view with no
     * resource id. Any other exception propagates.
     */
    public void onClick(View v) {
        try {
            LogUtil.log().i(getResources().getResourceName(v.getId()));
            boolean check;
            if (v.getId() == R.id.btn_edit) {
                check = true;
            } else {
                check = validation();
            }
            if (check) {
                switch (v.getId()) {
                    case R.id.request_footer_button_approvalall:
                        callAPIApproval(Enums.ApprovalAction.approvalall);
                        break;
                    case R.id.request_footer_button_denialall:
                        callAPIApprovalDR(Enums.ApprovalAction.denialall);
                        break;
                    case R.id.request_footer_button_remand:
                        callAPIApprovalDR(Enums.ApprovalAction.remandall);
                        break;
                    case R.id.request_footer_button_takeback: {
                        PostApproveMultiRequestDto postDto = new PostApproveMultiRequestDto();
                        postDto.targets = new ArrayList();
                        postDto.targets.add(new PostApproveDto(this.mDataApproval.id, this.ApprovalStateId, this.mDataApproval.rowVersion));
                        this.mApproveUseCase.approvalAction(postDto, Enums.ApprovalAction.takeback);
                    }
                    // after a takeback the detail is rebuilt in edit mode as well
                    case R.id.btn_edit:
                        this.edit_flg = true;
                        findViewById(R.id.edit_view).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_edit).setVisibility(View.GONE);
                        // Reset so the rebuilt detail counts as not yet opened.
                        this.firstDetailOpen = false;
                        ViewGroup fixedParent = findViewById(R.id.appDetailFixedItemContainer);
                        ViewGroup fixParent = findViewById(R.id.appDetailItemContainer);
                        fixedParent.removeAllViews();
                        fixParent.removeAllViews();
                        // Previously selected expenses are taken out of the adapter data before
                        // the rebuild fills the list again from data.expenses.
                        this.mListExpenseAdapter.getListData().removeAll(this.mListExpenseSelected);
                        showDetailApproval(this.mDataApproval);
                        // After the rebuild, every recorded row returns to its normal color.
                        UnselectColor.toNormal(this.unselectColorList);
                        break;
                    default:
                        break;
                }
            }
        } catch (Resources.NotFoundException rs) {
            rs.printStackTrace();
        }
    }

    /**
     * Builds a single-target request and opens the dialog with apprRemand = 1. The request differs
     * from callAPIApprovalDR only in that flag.
     */
    private void callAPIApproval(Enums.ApprovalAction approvalAction) {
        PostApproveMultiRequestDto postDto = new PostApproveMultiRequestDto();
        postDto.targets = new ArrayList();
        postDto.targets.add(new PostApproveDto(this.mDataApproval.id, this.ApprovalStateId, this.mDataApproval.rowVersion));
        approveActionMenu(approvalAction, postDto, 1);
    }

    /**
     * Same single target as callAPIApproval, but with apprRemand = 2, so the OK button takes the
     * second posting branch.
     */
    private void callAPIApprovalDR(Enums.ApprovalAction approvalAction) {
        PostApproveMultiRequestDto postDto = new PostApproveMultiRequestDto();
        postDto.targets = new ArrayList();
        postDto.targets.add(new PostApproveDto(this.mDataApproval.id, this.ApprovalStateId, this.mDataApproval.rowVersion));
        approveActionMenu(approvalAction, postDto, 2);
    }

    private void approveActionMenu(Enums.ApprovalAction approvalAction, PostApproveMultiRequestDto postDto, int apprRemand) {
        // A remand that came from the workflow skips the comment dialog and goes straight to
        // remand selection.
        if (approvalAction.equals(Enums.ApprovalAction.remandall) && this.isFromWorkFlow) {
            this.mApproveUseCase.selectRemand(this.mIdApproval, this.ProxyUserCode);
            return;
        }
        AlertDialog.Builder builder;
        // Below API 29 the dialog uses the light device theme; from 29 on it follows the system
        // day/night setting.
        if (Build.VERSION.SDK_INT < 29) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_DayNight));
        }
        View dialogView = getLayoutInflater().inflate(R.layout.approval_dialog, null);
        Button btnOk = (Button) dialogView.findViewById(R.id.btnApprove);
        final TextView dialogComment = (EditText) dialogView.findViewById(R.id.edtComment);
        // With the callers shown here this is always 1, because each adds exactly one target.
        this.totalItemsToAction = postDto.targets.size();
        if (approvalAction.equals(Enums.ApprovalAction.approvalall)) {
            btnOk.setText(R.string.button_ok_approval_all);
        } else if (approvalAction.equals(Enums.ApprovalAction.denialall)) {
            btnOk.setText(R.string.button_ok_denial_all);
        } else if (approvalAction.equals(Enums.ApprovalAction.remandall)) {
            btnOk.setText(getString(R.string.button_ok_remand_and));
        }
        // The dialog is dismissed before posting, so a failure caught below leaves no dialog open.
        // The entered comment goes both into postDto and into mDataApproval.note.
        dialogView.findViewById(R.id.btnApprove).setOnClickListener(v -> {
            try {
                this.alertDialogApproval.dismiss();
                postDto.setNote(dialogComment.getText().toString());
                if (apprRemand == 1) {
                    this.mDataApproval.note = dialogComment.getText().toString();
                    // Common fields are removed, and expenses and the base date are refreshed, so
                    // that the posted DTO reflects the current selection and not the one loaded at
                    // start.
                    removeDataApprovalCommonFieldBeforePost();
                    this.mDataApproval.expenses = addItemListExpense();
                    this.mDataApproval.masterBaseDateId = this.mMasterBaseDateId;
                    PostApprovalDto requestApproval = ApprovalUtil.getApprovalPostDto(this.mDataApproval);
                    // The final-approval-change flag mirrors edit mode.
                    if (this.edit_flg) {
                        requestApproval.isFinalApprovalChange = true;
                    } else {
                        requestApproval.isFinalApprovalChange = false;
                    }
                    new Gson().toJson(requestApproval);
                    requestApproval.proxyUserCode = this.ProxyUserCode;
                    this.mApproveUseCase.getApproval(requestApproval, approvalAction);
                } else if (approvalAction.equals(Enums.ApprovalAction.takeback)) {
                    new Gson().toJson(postDto);
                    this.mApproveUseCase.takebackAction(postDto, this.ProxyUserCode);
                } else {
                    this.mDataApproval.note = dialogComment.getText().toString();
                    removeDataApprovalCommonFieldBeforePost();
                    this.mDataApproval.expenses = addItemListExpense();
                    this.mDataApproval.masterBaseDateId = this.mMasterBaseDateId;
                    PostApprovalDto requestApproval2 = ApprovalUtil.getApprovalPostDto(this.mDataApproval);
                    if (this.edit_flg) {
                        requestApproval2.isFinalApprovalChange = true;
                    } else {
                        requestApproval2.isFinalApprovalChange = false;
                    }
                    requestApproval2.proxyUserCode = this.ProxyUserCode;
                    this.mApproveUseCase.getApproval(requestApproval2, approvalAction);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> this.alertDialogApproval.dismiss());
        builder.setView(dialogView);
        this.alertDialogApproval = builder.create();
        this.alertDialogApproval.show();
    }

    /**
     * A null or empty list hides the whole footer and sets apply. "TakeBack" sets apply as well.
     * Names are matched exactly, case included, and unknown names are ignored.
     */
    private void setMode(ArrayList<String> approvalAction) {
        if (approvalAction != null) {
            if (approvalAction.size() > 0) {
                for (String action : approvalAction) {
                    action.hashCode();
                    switch (action) {
                        case "Remand":
                            findViewById(R.id.request_footer_button_remand).setVisibility(View.VISIBLE);
                            break;
                        case "TakeBack":
                            this.apply = true;
                            findViewById(R.id.request_footer_button_takeback).setVisibility(View.VISIBLE);
                            break;
                        case "Approval":
                            findViewById(R.id.request_footer_button_approvalall).setVisibility(View.VISIBLE);
                            break;
                        case "Denial":
                            findViewById(R.id.request_footer_button_denialall).setVisibility(View.VISIBLE);
                            break;
                    }
                }
                return;
            }
            findViewById(R.id.view_app_footer_appro).setVisibility(View.GONE);
            this.apply = true;
            return;
        }
        findViewById(R.id.view_app_footer_appro).setVisibility(View.GONE);
        this.apply = true;
    }

    /**
     * Passes the expense limit and an approval flag to the list screen; its result comes back with
     * request code 1997.
     */
    public void startExpensesListApplicationActivity() {
        Intent intent = new Intent(this, ExpensesListApplicationActivity.class);
        intent.putExtra("maxExpenseCount", this.maxExpenseCount);
        intent.putExtra("Approval", 1);
        startActivityForResult(intent, 1997);
    }

    /**
     * Gson target for field.options. Member names must match the JSON keys, and keys without a
     * matching member are ignored.
     */
    class FieldOptions {
        boolean addComma;
        boolean addPrefix;
        String[] choices;
        FourmulaOptions fourArithmetic;
        HojyoOptions targetKamoku;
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

        class FourmulaOptions {
            int decimalPointOperation = 0;
            int decimalPointPlace = 0;
            Formula[] formula;
            int resultOperation = 0;
            boolean addedFormulaExists = false;

            class Formula {
                String fieldId = "";
                String nodeType = "";
                String operation = "";
                String reserveId = "";
                Formula[] subNodes;
                String value = "";
            }
        }

        class HojyoOptions {
            int id;
            String name;
        }
    }
}
