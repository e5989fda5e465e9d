package jp.ixsalia.vis.expenses.views.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.Iterator;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.events.CreateApprovalCalcEvent;
import jp.ixsalia.vis.expenses.events.SaveWithCalcResponseEvent;
import jp.ixsalia.vis.expenses.usecases.ApproveUseCase;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListApplicationAddAdapter;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApprovalActivity extends BaseActivity
        implements View.OnClickListener
                , BaseFragment.OnFragmentInteractionListener {

    private int mTemplateFormId = 0;
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected;
    private ExpensesListApplicationAddAdapter mListExpenseAdapter;
    private boolean mCheckItemField = false;
    private GetApprovalCreateResponseDto mDataApproval;
    private ApproveUseCase mApproveUseCase;
    private boolean firstDetailOpen = false;
    private Integer mMasterBaseDateId;

    private View deptSelectView = null;
    private View pullDownSelectView = null;
    private View kamokuSelectView = null;
    private View radioSelectView = null;
    private View hojyoKamokuSelectView = null;
    private View employeeSelectView = null;
    private EditText editAllowance;
    private EditText edtTotalAmount;
    private EditText edtTotalAmount2023;
    private EditText edtTotalAmountTax10;
    private EditText edtTotalAmountRelief8;
    private EditText edtTotalAmountNonTaxable;
    private EditText edtTotalAmountUnTaxable;
    private EditText edtTotalAmountTax8;
    private EditText edtCashlessRebate;
    private EditText edtAfterTemporayPayment = null;
    private boolean resultModifiedFlag = false;
    private boolean savingFormula = false; //計算処理中の制御変数
    private View codeSearchView = null; // 品目・サービス選択画面の呼び出し元ビュー

    private boolean changeTextField = false;
    private boolean changeHanyouField = false;

    private boolean validation() {

        // Both amount checks run first and return early. When either fails, field highlights from
        // an earlier run are not cleared and field values are not copied into bodyItem.
        if(!amountMatchCheck()) {
            ToastUtil.showToast(this, this.getResources().getString(R.string.expense_add_amount_match_check));
            return false;
        }

        if(!cachlessRebateOverCheck()) {
            ToastUtil.showToast(this, this.getResources().getString(R.string.application_add_cashlessRebate_over_check));
            return false;
        }

        boolean isSuccess = true;
        LinearLayout layoutAppDetail = (LinearLayout) findViewById(R.id.appDetailItemContainer);

        // 前回のエラー状態を初期化
        for (int i = 0; i < layoutAppDetail.getChildCount(); i++) {
            LinearLayout _child = (LinearLayout) layoutAppDetail.getChildAt(i);
            if (_child.getTag() != null && _child.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {

                View view = _child.findViewById(R.id.app_item_value);
                if(view != null) {
                    view.setBackgroundResource(R.drawable.edittext_bg_normal);

                    if (_child.findViewById(R.id.app_item_validation) != null) {
                        _child.removeView(_child.findViewById(R.id.app_item_validation));
                    }
                    if (view.getParent() != null && ((View)view.getParent()).findViewById(R.id.view_app_item_separator) != null) {
                        ((View)view.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.color_separator));
                    }
                }
            }
        }

        // エラー箇所を確認
        for (int i = 0; i < layoutAppDetail.getChildCount(); i++) {
            LinearLayout _child = (LinearLayout) layoutAppDetail.getChildAt(i);
            if (_child.getTag() != null && _child.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {
                GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields)(_child.getTag());

                View viewChild = (View)_child.findViewById(R.id.app_item_value);
                if(viewChild != null) {
                    TextView textView = (TextView) viewChild;
                    String value = textView.getText().toString().replace("¥", "");

                    //必須チェック
                    String errInfo = "";
                    // An empty optional field is not validated. A required field is validated even
                    // when it is empty.
                    if(field.required || !TextUtils.isEmpty(value)) {
                        errInfo = ValidateField(field, value, _child);
                    }

                    if (!TextUtils.isEmpty(errInfo)) {
                        // Every failing field is marked and shows a toast, and focus moves each
                        // time. Focus ends on the last failing field in layout order.
                        viewChild.requestFocus();
                        viewChild.setBackgroundResource(R.drawable.edittext_bg_error);

                        if (((View)viewChild.getParent()).findViewById(R.id.view_app_item_separator) != null) {
                            ((View)viewChild.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.colorValidation));
                        }

                        // エラーを表示させるTextViewを生成する．
                        View _layoutChild = (View) LayoutInflater.from(this).inflate(R.layout.view_app_item_validation, layoutAppDetail, false);

                        // 項目のバリデーションエラーの場合
                        TextView viewValidation = (TextView) _layoutChild;
                        if (_child.findViewById(R.id.app_item_validation) == null) {
                            viewValidation.setText(errInfo);
                            _child.addView(viewValidation);
                        }
                        ToastUtil.showToast(ApprovalActivity.this, ApprovalActivity.this.getResources().getString(R.string.err_toast_message));

                        isSuccess = false;
                    }

                    // For these kinds, all fields except reserveId 1008 get the shown text with
                    // "¥", "," and "." removed. For example, "¥1,234" becomes "1234".
                    if(field.kind == 0 || field.kind == 1 || field.kind == 2 ||
                       field.kind == 3 || field.kind == 7
                    ){
                        if (field!= null && field.reserveId != 1008) {
                            String getValue = textView.getText().toString().replace("¥", "").replace(",", "");
                            field.bodyItem.value = getValue.replace(".", "");
                        }
                    }
                    //金額項目の値から記号を除去して設定
                    try{
                        // Amount items are picked by kind 2 or by the bodyItem reserveIds listed,
                        // and they get the same "¥ , ." stripping. Any exception in this block is
                        // ignored, so bodyItem.value keeps whatever it held before.
                        if(
                                field.kind == 2
                                        || (2014 == field.bodyItem.reserveId)
                                        || (2020 == field.bodyItem.reserveId)
                                        || (2021 == field.bodyItem.reserveId)
                                        || (2022 == field.bodyItem.reserveId)
                                        || (2005 == field.bodyItem.reserveId)
                                        || (2010 == field.bodyItem.reserveId)
                                        || (2013 == field.bodyItem.reserveId)
                                        || (2023 == field.bodyItem.reserveId)
                        ){
                            String getValue = textView.getText().toString().replace("¥", "").replace(",", "");
                            field.bodyItem.value = getValue.replace(".", "");
                        }
                        // For kind 20 only "¥" is removed, so commas and dots stay in the value.
                        if(field.kind == 20){
                            field.bodyItem.value = textView.getText().toString().replace("¥", "");
                        }
                    }catch (Exception ex){
                        // 例外は無視する
                    }
                }
            }
        }
        // This returns false if at least one field failed. All failing fields are marked in a
        // single pass, not just the first.
        return isSuccess;
    }

    /**
     * 桁数制限を指定
     * @param editText
     * @param maxLength
     */
    public void setEditTextMaxLength(EditText editText, int maxLength){
        // All existing input filters on the EditText are replaced by this single length filter.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(filterArray);
    }

    /**
     * Post時に使用しない共通項目を除外
     */
    private void removeDataApprovalCommonFieldBeforePost() {
        if (mDataApproval.fields != null && mDataApproval.fields.size() > 0) {
            Iterator<GetApprovalCreateResponseDto.FormFields> it = mDataApproval.fields.iterator();
            while(it.hasNext()) {
                GetApprovalCreateResponseDto.FormFields formFields = it.next();
                // Fields with order 1000 to 1011 inclusive are removed from mDataApproval itself,
                // not from a copy. The iterator's remove avoids a ConcurrentModificationException
                // while looping.
                if(formFields.order == 1000
                        || formFields.order == 1001
                        || formFields.order == 1002
                        || formFields.order == 1003
                        || formFields.order == 1004
                        || formFields.order == 1005
                        || formFields.order == 1006
                        || formFields.order == 1007
                        || formFields.order == 1008
                        || formFields.order == 1009
                        || formFields.order == 1010
                        || formFields.order == 1011
                ) {
                    it.remove();
                }
            }
        }
    }

    /**
     * formExpenses 生成
     */
    public ArrayList<GetApprovalCreateResponseDto.FormExpense> addItemListExpense() {
        ArrayList<GetApprovalCreateResponseDto.FormExpense> listFormExpense = new ArrayList<>();

        // Only these seven properties are copied, and the order of the selected list is kept. An
        // empty selection gives an empty list.
        for(int i = 0; i < mListExpenseSelected.size(); i++) {
            GetApprovalCreateResponseDto.FormExpense formExpense = new GetApprovalCreateResponseDto.FormExpense();
            formExpense.id = mListExpenseSelected.get(i).id;
            formExpense.paymentDate = mListExpenseSelected.get(i).paymentDate;
            formExpense.paymentAmount = mListExpenseSelected.get(i).paymentAmount;
            formExpense.subject = mListExpenseSelected.get(i).subject;
            formExpense.order = mListExpenseSelected.get(i).order;
            formExpense.originalSaveName = mListExpenseSelected.get(i).originalSaveName;
            formExpense.expenseType = mListExpenseSelected.get(i).expenseType;
            listFormExpense.add(formExpense);
        }
        return listFormExpense;
    }

    /**
     * 税区分別金額の合計と合計申請金額（手当を含む）の一致チェック
     * @return 一致する場合、またはエラー表示先がない場合 true
     */
    private boolean amountMatchCheck() {
        LinearLayout layoutAppDetail = (LinearLayout) findViewById(R.id.appDetailItemContainer);

        LinearLayout layoutChildError = null;

        //合計申請金額（2023の項目があればそちらを使用）
        int totalReserveId = 2010;

        for(int i = 0; i < layoutAppDetail.getChildCount(); i++) {
            LinearLayout _child = (LinearLayout) layoutAppDetail.getChildAt(i);
            if(_child.getTag() != null && _child.getTag() instanceof GetApprovalCreateResponseDto.FormFields) {
                GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields)(_child.getTag());
                View viewChild = (View)_child.findViewById(R.id.app_item_value);

                if(2023 == field.reserveId){
                    totalReserveId = 2023;
                }
                // If a 2023 field comes after the 2010 field, it replaces 2010 as the place where
                // the error is shown. If 2023 comes first, the 2010 field is never picked.
                if(totalReserveId == field.reserveId){
                    layoutChildError = _child;
                }
            }
        }

        int totalRequestAmount = 0;
        int allowanceAmountAll = 0;
        int tax10AmountAll = 0;
        int relief8AmountAll = 0;
        int nonTaxableAmountAll = 0;
        int unTaxableAmountAll = 0;
        int tax8AmountAll = 0;

        for(GetApprovalCreateResponseDto.FormBody formBody : mDataApproval.body) {
            if(2023 == formBody.reserveId){
                totalReserveId = 2023;
            }
            if(formBody.reserveId == totalReserveId) {
                // This is an assignment, not a sum. The last matching entry wins, so a later 2023
                // entry overwrites a 2010 value read before the switch.
                totalRequestAmount = CmnUtil.parseInt(formBody.value, 0);
            }

            if(formBody.reserveId == 2023) {
                totalReserveId = 2023;
            }

            //課税10%合計
            if(formBody.reserveId == 2024) {
                tax10AmountAll += CmnUtil.parseInt(formBody.value, 0);
            }
            //軽減8%合計
            if(formBody.reserveId == 2025) {
                relief8AmountAll += CmnUtil.parseInt(formBody.value, 0);
            }
            //非課税合計
            if(formBody.reserveId == 2026) {
                nonTaxableAmountAll += CmnUtil.parseInt(formBody.value, 0);
            }
            //不課税合計
            if (formBody.reserveId == 2027) {
                unTaxableAmountAll += CmnUtil.parseInt(formBody.value, 0);
            }
            //課税8%合計
            if(formBody.reserveId == 2028) {
                tax8AmountAll += CmnUtil.parseInt(formBody.value, 0);
            }
            //手当合計
            if (formBody.reserveId == 2014) {
                allowanceAmountAll += CmnUtil.parseInt(formBody.value, 0);
            }
        }

        int totalTaxableAndVat = tax10AmountAll + relief8AmountAll + nonTaxableAmountAll
                + unTaxableAmountAll + tax8AmountAll;

        // マッチチェック == 　(合計申請金額 + 手当合計)　or == 合計申請金額
        if(allowanceAmountAll + totalRequestAmount == totalTaxableAndVat
                || totalRequestAmount == totalTaxableAndVat) {
            return true;
        } else {
            boolean checkVisible = false;
            if (layoutChildError == null) {
                checkVisible = true;
            } else {
                View viewChild = (View) layoutChildError.findViewById(R.id.app_item_value);
                viewChild.requestFocus();
                viewChild.setBackgroundResource(R.drawable.edittext_bg_error);

                // セパレータ色変更
                if (((View)viewChild.getParent()).findViewById(R.id.view_app_item_separator) != null) {
                    ((View) viewChild.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(this, R.color.colorValidation));
                }

                // エラーを表示させるTextViewを生成する．
                View layoutChild = LayoutInflater.from(this).inflate(R.layout.view_app_item_validation, layoutAppDetail, false);

                // バリデーションエラーメッセージ
                TextView viewValidation = (TextView) layoutChild;
                viewValidation.setText(getResources().getString(R.string.expense_add_amount_match_check));

                // The message is added only when the field has none yet. validation() runs this
                // check before it clears old messages, so an earlier message stays in place.
                if (layoutChildError.findViewById(R.id.app_item_validation) == null) {
                    layoutChildError.addView(layoutChild);
                }
                viewChild.requestFocus();
            }
            // If no total field is on screen, the mismatch is reported as success and nothing is
            // marked. Otherwise the total field is marked and false is returned.
            return checkVisible;
        }
    }

    /**
     *  申請を修正ボタンを表示、非表示を判断
     * @param details
     */
    private void showEditApplication(GetApprovalCreateResponseDto details) {
        for(int i = 0 ; i < details.approvalRoutes.size(); i++) {
            // The edit button is shown only for the current final-approval step, when final
            // changes are allowed, the status is "applied" and "Approval" is an available action.
            // This method never hides the button.
            if(details.approvalRoutes.get(i).isCurrent && details.approvalRoutes.get(i).finalApproval) {
                if (details.isFinalApprovalChangeAllowed
                        && details.applicationStatus.equals("applied")) {
                    for (int m = 0; m < details.availableActions.size(); m++) {
                        if (details.availableActions.get(m).equals("Approval")) {
                            findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
                            findViewById(R.id.btn_edit).setOnClickListener(this);
                        }
                    }
                }
            }
        }
    }

    /**
     ***********************************************************
     *　画面起動
     *　選択リスト・選択肢
     **********************************************************
     * **/
    /**
     * 品名・サービス選択画面起動
     * @param title
     */
    private void gotoCodeSearchActivity(String title, View v, int masterCodeId) {
        // 品名・サービス選択結果の反映先として保持
        codeSearchView = v;
        Intent intent = new Intent(this, CodeSearchActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", v.getId());
        intent.putExtra("searchParentId", masterCodeId);

        // 品目・サービス選択画面にマスタ基準日を渡す
        if (mDataApproval != null && null != mDataApproval.body
                && null != mMasterBaseDateId) {
            // Only the first body entry whose reserveId matches the master base date id is passed.
            // If none match, the extra is left out.
            mDataApproval.body.stream().filter(body -> {
                return body.reserveId == mMasterBaseDateId;
            }).findFirst().ifPresent(body -> {
                intent.putExtra("masterBaseDate", body.value);
            });
        }

        startActivityForResult(intent, 102);
    }

    /**
     * 部署選択画面起動
     * @param title
     */
    private void gotoDeptSelectActivity(String title, View view) {
        deptSelectView = view;
        Intent intent = new Intent(this, DeptSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, 101);
    }

    /**
     * プルダウンの選択肢　選択画面起動
     * @param title
     * @param items
     */
    private void gotoPullDownSelectActivity(String title, View view, String[] items) {
        pullDownSelectView = view;
        Intent intent = new Intent(this, PullDownSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("items", items);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, 111);
    }

    /**
     * ラジオボタンの選択肢　選択画面起動
     * @param title
     * @param items
     */
    private void gotoRadioSelectActivity(String title, View view, String[] items, String item) {
        radioSelectView = view;
        Intent intent = new Intent(this, RadioSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("items", items);
        intent.putExtra("item", item);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, 109);
    }

    /**
     * 勘定科目選択画面起動
     * @param title
     */
    private void gotoKamokuSelectActivity(String title, View view) {
        kamokuSelectView = view;
        Intent intent = new Intent(this, KamokuSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, 107);
    }

    /**
     * 補助科目選択画面起動
     * @param title
     */
    private void gotoHojyoKamokuSelectActivity(String title, View view, int id) {
        hojyoKamokuSelectView = view;
        Intent intent = new Intent(this, HojyoKamokuSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        // The account id is passed as a String, not as an int.
        intent.putExtra("kamokuId", String.valueOf(id));
        startActivityForResult(intent, 108);
    }

    /**
     * 従業員選択画面起動
     * @param title
     */
    private void gotoEmployeeSelectActivity(String title, View view) {
        employeeSelectView = view;
        Intent intent = new Intent(this, EmployeeSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, 106);
    }

    /**
     *------------------
     * 日付入力補助機能
     *--------------**/
    /**
     *　日付項目のTextViewにTextWatcherを設定する
     * @param textView：対象の日付TextView
     */
    private void initDate(TextView textView) {
        if(!CmnUtil.isSingleShotEvent()) {
            return;
        }

        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields)textView.getTag();
            }
        });
    }

    /**
     * 　計算付き保存APIを呼び出し
     * @param dataList
     */
    private void callAPISaveWithCalc(GetApprovalCreateResponseDto dataList) {
        // beforeCalc prepares the same object that is then sent, so it must run before the
        // request.
        beforeCalc(dataList);
        mApproveUseCase.saveWithCalc(dataList);

    }

    /**
     * 計算付き保存の結果
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveWithCalcEvent(SaveWithCalcResponseEvent event) {
        // A null response is ignored silently. Any status other than "success" shows the server
        // message and leaves the current data unchanged.
        if(event.responseDto != null){
            if(event.responseDto.status.equals("success")) {
                // On success, the response replaces the screen's form data. templateFormId is
                // overwritten with this screen's id to keep the two consistent.
                mDataApproval = event.responseDto;
                mDataApproval.templateFormId = mTemplateFormId;
                if (event.responseDto.expenses != null) {
                    for (int i = 0; i < event.responseDto.expenses.size(); i++) {
                        for (int j = 0; j < mListExpenseSelected.size(); j++) {
                            // Only expenseOrigin is copied back, matched by id, to the first
                            // selected expense with that id. Response expenses with no match are
                            // ignored.
                            if (event.responseDto.expenses.get(i).id == mListExpenseSelected.get(j).id) {
                                mListExpenseSelected.get(j).expenseOrigin =
                                        event.responseDto.expenses.get(i).expenseOrigin;
                                break;
                            }
                        }
                    }
                }

                mListExpenseAdapter.setListData(mListExpenseSelected);
                checkItemField(event.responseDto);
                addValueToFieldByExAdd(event.responseDto);
            } else {
                Toast.makeText(ApprovalActivity.this, ((GetApprovalCreateResponseDto) event.responseDto).message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 計算APIを呼び出し
     * @param dataList
     */
    private void callAPICalc(GetApprovalCreateResponseDto dataList) {
        beforeCalc(dataList);
        mApproveUseCase.getFormCalc(dataList);
    }

    /**
     * 自動計算のイベントハンドラ
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateCalcEvent(CreateApprovalCalcEvent event) {

        // savingFormula stays true while calculation results are written to the screen. It is
        // reset at the end even when the response is null.
        savingFormula = true; //invoked by onCreateCalcEvent handler.

        if(event.responseDto != null){
            // While firstDetailOpen is set, one calculation response is dropped and the flag is
            // cleared. Only later responses are applied.
            if(!firstDetailOpen) {
                mDataApproval = event.responseDto;
                mDataApproval.templateFormId = mTemplateFormId;

                // 計算結果を画面に反映
                checkItemField(event.responseDto);
                if(resultModifiedFlag) {
                    resultModifiedFlag = false;
                }
            } else {
                firstDetailOpen = false;
            }
        }
        savingFormula = false;
    }

    private void checkItemField(GetApprovalCreateResponseDto dataList) {
        addValueToField(dataList);
        // Both flags lead to the same refresh of the other editable fields. It runs after
        // addValueToField, so it sees the new values.
        if (changeTextField) {
            addValueToFieldEditOther();
        } else if (changeHanyouField) {
            addValueToFieldEditOther();
        }
    }

    private void checkItemFieldCreate() {
        for(GetApprovalCreateResponseDto.FormBody body : mDataApproval.body) {
            // The flag is only ever set to true here. Once a 2023 entry has been seen, it stays
            // true.
            if(body.reserveId == 2023) {
                mCheckItemField = true;
            }
        }
    }

    /**
     * 計算結果を各金額項目に反映
     * @param dataList
     */
    private void addValueToField(GetApprovalCreateResponseDto dataList) {
        // The whole display refresh runs once per entry in dataList, each time after
        // updateBodyValue. Totals are recomputed from mDataApproval.body, not from dataList, so
        // the screen shows the state after the last entry.
        for(GetApprovalCreateResponseDto.FormBody body : dataList.body) {

           //自動計算の値を設定
            updateBodyValue(body);

            Double requestAmount = 0.0;
            Double amountTaxTenPercent = 0.0;
            Double amountTax8 = 0.0;
            Double amountTaxEightPercent = 0.0;
            Double amountNonTaxable = 0.0;
            Double amountUntaxable = 0.0;
            Double editAllowanceValue = 0.0;
            Double afterTemporayPaymentValue = 0.0;
            Double cashlessRebateValue = 0.0;
            GetApprovalCreateResponseDto.FormBody bodyTaxableother = null;

            for (GetApprovalCreateResponseDto.FormBody bodyData : mDataApproval.body) {
                // Entries 2010 and 2022 keep only the last matching value. Categories 2024-2028,
                // 2014 and 2038 are summed over all matching entries.
                if(bodyData.reserveId == 2010) {
                    requestAmount = CmnUtil.parseDouble(bodyData.value, 0.0);
                }

                if(bodyData.reserveId == 2022) {
                    afterTemporayPaymentValue = CmnUtil.parseDouble(bodyData.value, 0.0);
                }

                // 2023の項目
                if(bodyData.reserveId == 2023) {
                    bodyTaxableother = bodyData;
                }

                // 課税10%
                if(bodyData.reserveId == 2024) {
                    amountTaxTenPercent += CmnUtil.parseInt(bodyData.value, 0);
                }

                //軽減8%
                if(bodyData.reserveId == 2025) {
                    amountTaxEightPercent += CmnUtil.parseInt(bodyData.value, 0);
                }

                //非課税
                if(bodyData.reserveId == 2026) {
                    amountNonTaxable += CmnUtil.parseInt(bodyData.value, 0);
                }

                // 不課税
                if(bodyData.reserveId == 2027) {
                    amountUntaxable += CmnUtil.parseInt(bodyData.value, 0);
                }

                //課税8%
                if(bodyData.reserveId == 2028) {
                    amountTax8 += CmnUtil.parseInt(bodyData.value, 0);
                }

                //手当
                if(bodyData.reserveId == 2014) {
                    editAllowanceValue += CmnUtil.parseInt(bodyData.value, 0);
                }

                //キャッシュレス還元
                if(bodyData.reserveId == 2038) {
                    cashlessRebateValue += CmnUtil.parseInt(bodyData.value, 0);
                }
            }
            // The int cast truncates any fraction of the parsed values. For example, a request
            // amount of 1234.9 is shown as 1234.
            setTextNoListener(edtTotalAmount, showValueAmount(String.valueOf((int)requestAmount.doubleValue())));
            setTextNoListener(edtTotalAmountTax10, showValueAmount(String.valueOf((int)amountTaxTenPercent.doubleValue())));
            setTextNoListener(edtTotalAmountRelief8, showValueAmount(String.valueOf((int)amountTaxEightPercent.doubleValue())));
            setTextNoListener(edtTotalAmountNonTaxable, showValueAmount(String.valueOf((int)amountNonTaxable.doubleValue())));
            setTextNoListener(edtTotalAmountUnTaxable, showValueAmount(String.valueOf((int)amountUntaxable.doubleValue())));
            setTextNoListener(edtTotalAmountTax8, showValueAmount(String.valueOf((int)amountTax8.doubleValue())));

            //キャッシュレス還元値
            setTextNoListener(edtCashlessRebate, showValueAmount(String.valueOf((int)cashlessRebateValue.doubleValue())));
            // These two fields may not exist on this form, so they are updated only when present.
            // The other amount fields are written without a null check.
            if(null != editAllowance) {
                setTextNoListener(editAllowance, showValueAmount(String.valueOf((int) editAllowanceValue.doubleValue())));
            }
            if(null != edtAfterTemporayPayment) {
                setTextNoListener(edtAfterTemporayPayment, showValueAmount(String.valueOf((int) afterTemporayPaymentValue.doubleValue())));
            }

            // Every 2023 entry is set to the value of the last 2023 entry found. It is shown as
            // stored, without the int conversion used for the other totals.
            if(null != bodyTaxableother) {
                for (GetApprovalCreateResponseDto.FormBody bodyData : mDataApproval.body) {
                    if (bodyData.reserveId == 2023) {
                        bodyData.value = bodyTaxableother.value;
                        setTextNoListener(edtTotalAmount2023, showValueAmount(bodyData.value));
                    }
                }
            }
        }
    }

}
