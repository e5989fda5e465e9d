package jp.ixsalia.vis.expenses.views.activities;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.customviews.HorizontalListView;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

public class ApplicationAddActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {

    private Enums.ApplicationMode mMode;
    private GetApplicationResponseDto mDetailDto;
    private Uri picCameraUri;
    private ArrayList<Integer> listIDExpenseSelected;
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected = new ArrayList<>();
    private TextView mMaxCounter;
    private TextView mCounter;
    private int maxExpenseCount = 0;
    private boolean apply = false;
    private ArrayList<String> mListAvailableAction = new ArrayList<>();
    private TextView attachmentTextView;
    private AttachmentListAdapter attachmentListAdapter = null;
    private View attachmentFileView;

    private String ProxyUserCode = "";

    /**
     * Upper limit on attachments checked in onAddButtonClick.
     */
    int maxFileNum = 5;
    private boolean isSaveTemp = false;
    /**
     * -1 until an option is picked in the add-expense dialog.
     */
    private int addExpenseType = -1;

    /**
     * Ties a rendered row to its form field and body item. nameAndAmount is filled only for kind
     * 23 rows.
     */
    public class KindView {
        private int kind;
        private View view;
        private GetApplicationResponseDto.FormField field;
        private GetApplicationResponseDto.ApplicationBodyItem body;
        public GetApplicationResponseDto.NameAndAmount nameAndAmount;

        public KindView(int kind, View view, GetApplicationResponseDto.FormField field, GetApplicationResponseDto.ApplicationBodyItem body) {
            this.kind = kind;
            this.view = view;
            this.field = field;
            this.body = body;
        }

        @Override
        public String toString() {
            return "KindView " + "[kind=" + kind + " view=" + view + " field=" + field + " body=" + body + "]";
        }
    }

    /**
     * Linear search for the first body item matching both reserveId and id. Returns null when none
     * matches.
     */
    private GetApplicationResponseDto.ApplicationBodyItem getBody(GetApplicationResponseDto responseDto, int reserveId, int fId) {
        int index = 0;
        for (; index < responseDto.body.size(); index++) {
            GetApplicationResponseDto.ApplicationBodyItem body = responseDto.body.get(index);
            if (reserveId == body.reserveId && body.id == fId) {
                return body;
            }
        }

        return null;
    }

    private void showApplicationDetail(GetApplicationResponseDto responseDto) {
        if (responseDto == null || responseDto.fields == null) return;

        mDetailDto = responseDto;
        // The proxy code is copied into the dto here.
        mDetailDto.proxyUserCode = ProxyUserCode;
        LinearLayout llayoutFixedItemContainer = findViewById(R.id.appDetailFixedItemContainer);
        LinearLayout llayoutItemContainer = findViewById(R.id.appDetailItemContainer);
        addCommonFields(responseDto);

        // An empty code means no proxy, and only then are the proxy label and value rows left out.
        if (!ProxyUserCode.equals("")) {
            llayoutFixedItemContainer.addView(ProxyUserLabel(llayoutFixedItemContainer));
            llayoutFixedItemContainer.addView(ProxyUserView(llayoutFixedItemContainer));
        }

        // Runs before the field loop, so the date, subject and deadline rows come before every
        // field row in llayoutItemContainer.
        addViewInBodyParam(responseDto, llayoutFixedItemContainer, llayoutItemContainer);
        Gson gson = new Gson();

        for (int i = 0; i < responseDto.fields.size(); i++) {
            GetApplicationResponseDto.FormField f = responseDto.fields.get(i);
            View v = getCellView(f, llayoutFixedItemContainer, llayoutItemContainer);

            if (v != null) {
                // Subject rows are already built from the body by addViewInBodyParam, so this
                // field is skipped here to keep a single subject row.
                if (f.reserveId == 1008) continue;
                setLimitMaxLength(f.reserveId);
                if ("None".equals(f.displayMode)) {
                    v.setVisibility(View.GONE);
                }

                FieldOptions options = null;
                // A bad options JSON is ignored and options stays null, so the helpers below must
                // accept null options.
                if (!TextUtils.isEmpty(f.options)) {
                    try {
                        options = gson.fromJson(f.options, FieldOptions.class);
                    } catch (Exception ignored) {
                    }
                }

                // ラベルセット
                if (f.kind == 10) {
                    TextView tvLabel = v.findViewById(R.id.app_item_label);
                    tvLabel.setText(f.name);
                    // Section headers with these two names go to the fixed area. All other headers
                    // go to the scrollable item area.
                    if (f.name.equals("基本情報") || f.name.equals("申請内容")) {
                        llayoutFixedItemContainer.addView(v);
                    } else {
                        llayoutItemContainer.addView(v);
                    }

                } else if (f.kind == 5) {
                    CheckBox cbx = v.findViewById(R.id.app_item_checkbox);
                    cbx.setText(f.name);
                    // Boolean.valueOf is true only for "true" in any letter case. Null or any
                    // other text leaves the box unchecked.
                    cbx.setChecked(Boolean.valueOf(findValueByIndex(responseDto, i)));
                    v.setTag(f);
                    llayoutItemContainer.addView(v);

                } else if (f.kind == -2) {
                    llayoutFixedItemContainer.addView(v);

                } else if (f.kind == 9) {
                    llayoutItemContainer.addView(v);
                } else {
                    TextView tvLabel = v.findViewById(R.id.app_item_label);
                    if (f.required) {
                        tvLabel.setText(Html.fromHtml(f.name + "<font color=\"red\"></font>"));
                    } else {
                        tvLabel.setText(f.name);
                    }
                    updateEndIcon(tvLabel, f.required);

                    // 読み取り専用の項目は編集不可にする
                    if (f.readOnly) {
                        TextView tvValue = v.findViewById(R.id.app_item_value);
                        tvValue.setEnabled(false);
                        v.setEnabled(false);
                    }
                    // Attachments are read from attachmentFileView, not from v, so that view must
                    // exist before the fields are shown. If the JSON cannot be parsed, fileList
                    // stays null and the adapter keeps its current names.
                    if (f.kind == 8) {
                        String value = findValueByIndex(responseDto, i);
                        Type listType = new TypeToken<ArrayList<AttachmentFileDto>>() {
                        }.getType();
                        ArrayList<AttachmentFileDto> fileList = null;
                        try {
                            fileList = new Gson().fromJson(value, listType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HorizontalListView mListView = attachmentFileView.findViewById(R.id.list_attachment_files);
                        AttachmentListAdapter adapter = (AttachmentListAdapter) mListView.getAdapter();
                        if (fileList != null) {
                            adapter.setFileNames(fileList);
                        }

                        TextView tvLabelAttach = attachmentFileView.findViewById(R.id.app_item_attachment);
                        adapter.getItemCount();
                        tvLabelAttach.setText(R.string.attachment_hint);
                        updateAttachmentCount(this.attachmentTextView, getAttachmentCount());

                    } else if (f.kind == 23) {
                        String value = getItemValueByIndex(responseDto, i, options);
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                GetApplicationResponseDto.NameAndAmount nameAndAmount = new Gson().fromJson(value, GetApplicationResponseDto.NameAndAmount.class);
                                KindView kindView = getKindView(23, f.reserveId, f.id);
                                if (nameAndAmount != null) {
                                    String amount = nameAndAmount.amount;
                                    if (nameAndAmount.name != null) {
                                        TextView textView = v.findViewById(R.id.app_item_sub_label);
                                        textView.setText(nameAndAmount.name);
                                    }
                                    if (kindView != null) {
                                        kindView.nameAndAmount = nameAndAmount;
                                    }
                                    if (amount != null) {
                                        TextView textView = v.findViewById(R.id.app_item_value);
                                        setTextNoListener(textView, amount);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // A related application row is shown only when its id is positive.
                        // Otherwise it is hidden.
                        if ("事前申請書No".equals(f.name)) {
                            if (responseDto.preliminaryId > 0) {
                                createViewForRelatedApplication(v, responseDto.preliminaryId, responseDto.preliminaryNo);
                            } else {
                                v.setVisibility(View.GONE);
                            }
                        } else if ("事後申請書No".equals(f.name)) {
                            if (responseDto.subsequentId > 0) {
                                createViewForRelatedApplication(v, responseDto.subsequentId, responseDto.subsequentNo);
                            } else {
                                v.setVisibility(View.GONE);
                            }
                        } else {
                            if (!checkAmountfield(f.reserveId)) {
                                setTextNoListener(v.findViewById(R.id.app_item_value), getItemValueByIndex(responseDto, i, options));
                            } else {
                                setTextNoListener(v.findViewById(R.id.app_item_value), showValueAmount(findValueByIndex(responseDto, i)));
                            }
                        }
                    }
                    // Runs after the value is set, so reserveId 2022 falls back to "0" only when
                    // the server sent nothing.
                    fixedValue(f, v);
                    // Reformats the amount after fixedValue and uses setText directly rather than
                    // setTextNoListener.
                    if (f.reserveId == 2014) {
                        TextView textView = v.findViewById(R.id.app_item_value);
                        textView.setText(showValueAmount(findValueByIndex(responseDto, i)));
                    }

                    v.setTag(f);
                    // Kind -1 rows go to the fixed container. Row 1011 is added only when its
                    // value is not exactly the empty string.
                    if (f.kind == -1) {
                        if (f.reserveId == 1011) {
                            String finalCost = getItemValueByIndex(responseDto, i, options);
                            if (!"".equals(finalCost)) llayoutFixedItemContainer.addView(v);
                        } else {
                            llayoutFixedItemContainer.addView(v);
                        }
                    } else {
                        llayoutItemContainer.addView(v);
                    }
                }
                updateEndIcon(v.findViewById(R.id.app_item_value), f.required);

            }
            // 最後の要素はセパレータを消す
            if (i == responseDto.fields.size() - 1 && v != null && v.findViewById(R.id.view_app_item_separator) != null) {
                v.findViewById(R.id.view_app_item_separator).setVisibility(View.GONE);
            }

        }

        // 経費追加ベースの場合選択中経費情報追加
        if (responseDto.maxExpenseCount > 0) {
            LinearLayout llayoutExInAppContainer = findViewById(R.id.expenseInAppDetailContainer);
            // The expense count has reached the maximum (for example 3 of 3) and this is not an
            // apply flow, so the add button is hidden.
            if (responseDto.maxExpenseCount <= responseDto.expenses.size() && !apply) {

                llayoutExInAppContainer.setVisibility(View.VISIBLE);
                llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.GONE);
                llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setOnClickListener(v -> showAddDialog());
                setListExpenseSelected(responseDto.expenses);
            } else if (responseDto.maxExpenseCount == 1 && responseDto.expenses.size() > 0) {
                llayoutExInAppContainer.setVisibility(View.VISIBLE);
                llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.GONE);
                llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setOnClickListener(v -> showAddDialog());
                setListExpenseSelected(responseDto.expenses);
            } else if (responseDto.maxExpenseCount > 0 && apply) {
                llayoutExInAppContainer.setVisibility(View.VISIBLE);
                if (responseDto.applicationStatus.equals("remand")) {
                    llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setOnClickListener(v -> showAddDialog());
                } else {
                    llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.INVISIBLE);
                }
                setListExpenseSelected(responseDto.expenses);
            } else if (responseDto.maxExpenseCount > 0) {
                llayoutExInAppContainer.setVisibility(View.VISIBLE);
                if (responseDto.applicationStatus.equals("unapplied") ||
                        responseDto.applicationStatus.equals("remand") ||
                        responseDto.applicationStatus.equals("takeback")) {
                    llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setOnClickListener(v -> showAddDialog());
                } else {
                    llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.INVISIBLE);
                }
                // Even with an editable status, the button stays invisible unless "Application" is
                // among the available actions.
                if (!mListAvailableAction.contains("Application")) {
                    llayoutExInAppContainer.findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.INVISIBLE);
                }
                setListExpenseSelected(responseDto.expenses);
            }
        }


        // 設定済み経費
        mMaxCounter = (TextView) findViewById(R.id.expenseMaxCounter);
        mMaxCounter.setText(String.valueOf(responseDto.maxExpenseCount));
        mCounter = (TextView) findViewById(R.id.expenseCounter);
        mCounter.setText(String.valueOf(mListExpenseSelected.size()));

        // Mode and disabling run after every row has been added, so all rows are covered.
        this.setMode(mMode);
        disableAllField();

        // Approval routes are drawn only when the list is non-null and non-empty.
        if (responseDto.approvalRoutes == null || responseDto.approvalRoutes.size() == 0) {
        } else {
            getApprovalRoutes(responseDto, llayoutItemContainer);

        }

    }

    private void updateAttachmentCount(TextView tvAttachmentCount, int count) {
        if (tvAttachmentCount == null) {
            return;
        }
        // A count of 0 shows empty text rather than "0". Tapping the count opens the same add
        // flow.
        tvAttachmentCount.setText(count == 0 ? "" : count + "");

        tvAttachmentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddButtonClick(v);
            }
        });
    }

    public void onAddButtonClick(View view) {

        // 添付ファイル数が上限に達している場合は添付できない
        if (attachmentListAdapter.getItemCount() >= maxFileNum) {
            String msg = String.format(getString(R.string.L00076), String.valueOf(maxFileNum));
            new AlertDialog.Builder(this).setMessage(msg)
                    .setPositiveButton(getString(R.string.DIALOG_OK), null)
                    .show();
            return;
        }

        // カメラ、ファイル選択ダイアログ
        String[] items = new String[]{
                getString(R.string.L000291),
                getString(R.string.L00030)
        };

        new AlertDialog.Builder(this)
                .setItems(items, (dialog, which) -> {
                    // Index 0 is the camera and index 1 is file selection. Each starts only when
                    // its permission check (881 or 882) returns true.
                    if (which != 0) {
                        if (which == 1 && super.checkAndRequestPermissions(882)) {
                            startFileSelector();
                        }
                    } else if (super.checkAndRequestPermissions(881)) {
                        startCameraSelector();
                    }
                })
                .setNegativeButton(R.string.DIALOG_cancel, null)
                .show();
    }

    private void startCameraSelector() {
        // The Uri is kept in a field so the activity result can find the captured image.
        picCameraUri = startCamera(113);
    }

    private Uri startCamera(int requestCode) {

        Uri result = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Without a camera feature an alert is shown and null is returned, so picCameraUri becomes
        // null.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            AlertUtil.showAlert(this, getString(R.string.E118));
            return result;
        }

        if (intent.resolveActivity(getPackageManager()) != null) {

            // The image row is inserted into MediaStore before launch. With EXTRA_OUTPUT the
            // camera writes the full image to that Uri, and the request code is 113.
            String title = System.currentTimeMillis() + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            result = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, result);
            startActivityForResult(intent, requestCode);
        } else {
            AlertUtil.showAlert(this, getString(R.string.E119));
        }
        return result;
    }

    /**
     * Builds rows only for body items 1007, 1008 and 1009. When several fields share a reserveId,
     * the last one wins because tmp is overwritten. These rows are always marked required.
     */
    private void addViewInBodyParam(GetApplicationResponseDto responseDto, LinearLayout llayoutFixedItemContainer, LinearLayout llayoutItemContainer) {
        // 申請日、件名、期限の項目を追加する
        for (int i = 0; i < responseDto.body.size(); i++) {
            GetApplicationResponseDto.ApplicationBodyItem item = responseDto.body.get(i);
            if (item.reserveId != 1007
                    && item.reserveId != 1008
                    && item.reserveId != 1009)
                continue;

            int tmp = -1;
            for (int j = 0; j < responseDto.fields.size(); j++) {
                if (item.reserveId == responseDto.fields.get(j).reserveId) {
                    tmp = j;
                }
            }

            if (tmp == -1) continue;

            GetApplicationResponseDto.FormField f = responseDto.fields.get(tmp);
            if (f == null) continue;
            View v = getCellViewInBody(f, llayoutFixedItemContainer, llayoutItemContainer);

            if (v == null) continue;
            TextView tvLabel = v.findViewById(R.id.app_item_label);

            String labelString = "";
            if (item.reserveId == 1007) {
                labelString = "申請日";
            }
            if (item.reserveId == 1008) {
                labelString = "件名";
            }
            if (item.reserveId == 1009) {
                labelString = "期限";
            }

            tvLabel.setText(Html.fromHtml(labelString + "<font color=\"red\"></font>"));


            TextView tvValue = v.findViewById(R.id.app_item_value);
            setTextNoListener(tvValue, item.value);

            llayoutItemContainer.addView(v);
            updateEndIcon(tvValue, true);

        }
    }

    private void showAddDialog() {
        // The selected-id list is rebuilt from mListExpenseSelected each time the dialog opens.
        listIDExpenseSelected = new ArrayList<>();
        if (mListExpenseSelected.size() > 0) {
            for (int i = 0; i < mListExpenseSelected.size(); i++) {
                listIDExpenseSelected.add(mListExpenseSelected.get(i).id);
            }
        }
        String[] items = new String[]{
                getString(R.string.L20521),
                getString(R.string.L20522),
                getString(R.string.L20523)
        };
        new AlertDialog.Builder(ApplicationAddActivity.this)
                .setItems(items, (dialog, which) -> {
                    // The chosen index is stored before branching so that later steps can tell how
                    // the add was requested.
                    addExpenseType = which;
                    switch (which) {
                        case 0:
                            // Options 0 and 1 first confirm, then mark a temporary save and
                            // recalculate before calling the save API. Cancelling does nothing.
                            AlertUtil.showAlert(ApplicationAddActivity.this, getString(R.string.L0022), getString(R.string.L0055), ((dialog1, which1) -> {
                                isSaveTemp = true;
                                beforeCalc(mDetailDto);
                                callAPISave();
                                dialog1.dismiss();
                            }), ((dialog1, which1) -> {
                            }));
                            dialog.dismiss();
                            break;
                        case 1:
                            AlertUtil.showAlert(ApplicationAddActivity.this, getString(R.string.L0022), getString(R.string.L00068), ((dialog1, which1) -> {
                                isSaveTemp = true;
                                beforeCalc(mDetailDto);
                                callAPISave();
                                dialog1.dismiss();
                            }), ((dialog1, which1) -> {
                            }));
                            dialog.dismiss();

                            break;
                        case 2:
                        default:
                            dialog.dismiss();
                            break;
                    }

                })
                .show();
    }

    public void gotoExpenseAddByDialog(Enums.ExpenseMode mode, int expenseId, String expenseType, Bundle _param, String from, Serializable selfData, int managementFormId) {
        Bundle param = new Bundle();
        param.putInt("mode", mode.getValue());
        param.putInt("expenseId", expenseId);
        param.putString("expenseType", expenseType);
        param.putSerializable("selfData", selfData);
        param.putString("from", from);
        param.putInt("managementFormId", managementFormId);

        // The current and maximum counts let the expense screen enforce the limit.
        param.putInt("currentExpenseCount", mListExpenseSelected.size());
        param.putInt("maxExpenseCount", maxExpenseCount);

        param.putString("proxyUserCode", ProxyUserCode);
        param.putBoolean("exAddFlag", true);
        param.putBoolean("forceSave", false);

        // Caller values are merged last, so any key in _param overrides the defaults above.
        if (_param != null) {
            param.putAll(_param);
        }

        LogUtil.log().i("経費作成詳細画面への遷移、モード：%s ；" +
                " 経費ID：%s； 経費種類：%s； 遷移元：%s", mode.toString(), expenseId, expenseType, from);
        Intent intent = new Intent(ApplicationAddActivity.this, ExpenseAddActivity.class);
        intent.putExtras(param);
        // Request code 901 identifies the return from the expense screen.
        startActivityForResult(intent, 901);
    }

    private String validateFormAmount(String s) {
        return "¥" + s;
    }

    /**
     * Filled by Gson from the field's options JSON, with keys mapped to fields of the same names.
     */
    class FieldOptions {
        boolean addPrefix;
        String[] choices;
        String defaultValue = "";
        boolean addComma;
        FourmulaOptions fourArithmetic;
        int lengthType = 0;
        int fixedLength = 0;
        int startLength = 0;
        int endLength = 0;
        String startRange = "";
        String endRange = "";
        int rows = 4;
        int fileNum = 1;
        int taxType = 0;
        HojyoOptions targetKamoku;

        class HojyoOptions {
            int id;
            String name;
        }

        class FourmulaOptions {
            boolean addedFormulaExists = false;
            Formula[] formula;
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
     * Per-reserveId adjustments applied after a row's value is set. Read-only fields also get a
     * dimmed label color.
     */
    private void fixedValue(GetApplicationResponseDto.FormField f, View v) {

        if (f.reserveId == 2022) {
            TextView tvheading = v.findViewById(R.id.app_item_value);
            // An empty value becomes "0". An existing value is left as it is.
            if (TextUtils.isEmpty(tvheading.getText())) {
                setTextNoListener((TextView) v.findViewById(R.id.app_item_value), "0");
            }
        }

        if (f.reserveId == 2017) {
            TextView tvhint = v.findViewById(R.id.app_item_value);
            tvhint.setHint(R.string.hint_add_expense);
        }

        if (f.reserveId == 2002) {
            TextView tvSubject = v.findViewById(R.id.app_item_value);
            tvSubject.setHint(R.string.string_hint);
        }

        if (f.reserveId == 2009) {
            TextView tvPlaceMetting = v.findViewById(R.id.app_item_value);
            tvPlaceMetting.setEnabled(false);
        }

        if (f.readOnly) {
            int colorNameReadOnly = ContextCompat.getColor(this, R.color.color_list_title);
            TextView tvLabel = v.findViewById(R.id.app_item_label);
            tvLabel.setTextColor(colorNameReadOnly);
        }
    }
}
