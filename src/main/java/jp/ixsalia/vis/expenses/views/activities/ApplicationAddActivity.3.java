package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.Gson;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.events.ApplicationSaveEvent;
import jp.ixsalia.vis.expenses.events.ApplyApplicationEvent;
import jp.ixsalia.vis.expenses.events.GetExpenseListEvent;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.ExpenseDataUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListApplicationAddAdapter;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplicationAddActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {

    /**
     * Ties a form row's kind code to its view, form field and body item. nameAndAmount is set only
     * for kind 23 rows, parsed from the JSON in the body value.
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
            return "KindView [kind=" + kind + " view=" + view + " field=" + field + " body=" + body + "]";
        }

    }

    private TextView tvDateTimeZi;
    private TextView tvDateTimeItaru;
    private EditText tvSyuttyoNissu;
    private EditText edtTotalAmount;
    private EditText edtTotalAmountTax10;
    private EditText edtTotalAmountRelief8;
    private EditText edtTotalAmountNonTaxable;
    private EditText edtTotalAmountUnTaxable;
    private EditText edtTotalAmountTax8;
    private EditText tvTeateGoukei;
    private EditText edtTotalAmount2023;
    private EditText edtCashlessRebate;
    private EditText editAllowance;
    /**
     * Stays -1 until a save response provides an applicationId.
     */
    private int mTempId = -1;
    private int mApplicationFormId = -1;
    private long[] addExpense;
    private GetApplicationResponseDto mDetailDto;
    private int mManagementFormId;
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpense = new ArrayList<>();
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected = new ArrayList<GetExpenseListResponseDto.Expense>();
    private int maxExpenseCount = 0;
    private ExpensesListApplicationAddAdapter mListExpenseAdapter;
    private boolean checkFromScreenExpense = true;
    private EditText edtAfterTemporayPayment = null;
    private boolean changeTextField = false;
    private boolean callCreateExAdd = false;  // 経費の編集、追加で「作成」を自動呼び出しする場合に利用する
    private boolean exAddFlag = false;
    private boolean dialogFlag = false;
    private boolean editExpense = false;
    private long editingExpenseId = 0L;
    private String tempRowVersion;
    private String ProxyUserCode = "";
    private boolean isSaveTemp = false;
    /**
     * -1 means no pending choice, 0 selects existing expenses and 1 adds a new one. The choice is
     * acted on after the temporary save succeeds.
     */
    private int addExpenseType = -1;
    private List<GetExpenseListResponseDto.Expense> mExpenses;

    private ArrayList<Integer> listIDExpenseSelected;

    private void addValueToFieldByExEdit(GetApplicationCreateResponseDto responseDto) {
        for (GetApplicationResponseDto.ApplicationBodyItem responseBodyItem : responseDto.body) {
            // updateBodyValue runs for every item here. The dialog and expense-add variants do not
            // call it.
            updateBodyValue(responseBodyItem);
            // 2041 and 2046 are written only to their own fields and skip the kind lookup. 2044
            // and 2045 update their date field and then still go through the lookup below.
            if (responseBodyItem.reserveId == 2041) {
                if (tvSyuttyoNissu != null) {
                    setTextNoListener(tvSyuttyoNissu, responseBodyItem.value);
                }
                continue;
            } else if (responseBodyItem.reserveId == 2044) {
                if (tvDateTimeZi != null) {
                    setTextNoListener(tvDateTimeZi, responseBodyItem.value);
                }
                GetApplicationResponseDto.FormField mode = (GetApplicationResponseDto.FormField) tvDateTimeZi.getTag();
                setValueDateToField(tvDateTimeZi, mode);
            } else if (responseBodyItem.reserveId == 2045) {
                if (tvDateTimeItaru != null) {
                    setTextNoListener(tvDateTimeItaru, responseBodyItem.value);
                }
                GetApplicationResponseDto.FormField mode = (GetApplicationResponseDto.FormField) tvDateTimeItaru.getTag();
                setValueDateToField(tvDateTimeItaru, mode);

            } else if (responseBodyItem.reserveId == 2046) {
                if (tvTeateGoukei != null) {
                    setTextNoListener(tvTeateGoukei, showValueAmount(responseBodyItem.value));
                }
                continue;
            }
            // Kinds are tried in the order 20, 22, 23, 24. The first match wins, and an item that
            // matches none is left out.
            KindView kindView = getKindView(20, responseBodyItem.reserveId, responseBodyItem.id);
            if (kindView != null) {
                EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                // Within kind 20, only 2040 and 2043 are passed through showValueAmount. Other
                // reserveIds go in as the raw value.
                if(responseBodyItem.reserveId == 2040 || responseBodyItem.reserveId == 2043) {
                    setTextNoListener(editText, showValueAmount(responseBodyItem.value));
                } else {
                    setTextNoListener(editText, responseBodyItem.value);
                }
            } else {
                kindView = getKindView(22, responseBodyItem.reserveId, responseBodyItem.id);
                if (kindView != null) {
                    EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                    setTextNoListener(editText, showValueAmount(responseBodyItem.value));
                } else {
                    kindView = getKindView(23, responseBodyItem.reserveId, responseBodyItem.id);
                    if (kindView != null) {
                        EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                        TextView tvSubLabel = (TextView) kindView.view.findViewById(R.id.app_item_sub_label);
                        // A kind 23 value is JSON holding a name and an amount. The amount fills
                        // the input and the name fills the sub-label.
                        kindView.body = responseBodyItem;
                        try {
                            Gson gson = new Gson();
                            kindView.nameAndAmount = gson.fromJson(responseBodyItem.value, GetApplicationResponseDto.NameAndAmount.class);
                        } catch (Exception ex) {
                        }
                        setTextNoListener(editText, showValueAmount(kindView.nameAndAmount.amount));
                        tvSubLabel.setText(kindView.nameAndAmount.name);
                    } else {
                        kindView = getKindView(24, responseBodyItem.reserveId, responseBodyItem.id);
                        if (kindView != null) {
                            EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                            setTextNoListener(editText, responseBodyItem.value);
                        }
                    }
                }
            }
        }

        DecimalFormat df = new DecimalFormat();
        Double edtTotalValue = 0.0;
        Double edtTotalAmountTax10Value = 0.0;
        Double edtTotalAmountRelief8Value = 0.0;
        Double edtTotalAmountNonTaxableValue = 0.0;
        Double edtTotalAmountUnTaxableValue = 0.0;
        Double edtTotalAmountTax8Value = 0.0;
        Double edtAfterTemporaryPaymentValue = 0.0;
        Double editDechukiChowaByMonthValue = 0.0;
        Double editAllowanceValue = 0.0;
        String edtTotalAmount2023Value = "0";
        // This second pass over the same body builds the footer totals. For 2010 and 2022 the last
        // matching item wins. 2024–2028, 2014 and 2038 are added up over every matching item, so a
        // reserveId that appears twice is summed, not replaced. Values that do not parse count as
        // 0.
        for (GetApplicationResponseDto.ApplicationBodyItem responseBodyItem : responseDto.body) {
            if (responseBodyItem.reserveId == 2010) {
                edtTotalValue = CmnUtil.parseDouble(responseBodyItem.value, 0.0);
            }
            if (responseBodyItem.reserveId == 2022) {
                edtAfterTemporaryPaymentValue = CmnUtil.parseDouble(responseBodyItem.value, 0.0);
            }
            if (responseBodyItem.reserveId == 2023) {
                edtTotalAmount2023Value = responseBodyItem.value;
            }
            if (responseBodyItem.reserveId == 2024) {
                edtTotalAmountTax10Value += CmnUtil.parseInt(responseBodyItem.value, 0);
            }
            if (responseBodyItem.reserveId == 2025) {
                edtTotalAmountRelief8Value += CmnUtil.parseInt(responseBodyItem.value, 0);
            }
            if (responseBodyItem.reserveId == 2026) {
                edtTotalAmountNonTaxableValue += CmnUtil.parseInt(responseBodyItem.value, 0);
            }
            if (responseBodyItem.reserveId == 2027) {
                edtTotalAmountUnTaxableValue += CmnUtil.parseInt(responseBodyItem.value, 0);
            }
            if (responseBodyItem.reserveId == 2028) {
                edtTotalAmountTax8Value += CmnUtil.parseInt(responseBodyItem.value, 0);
            }
            if (responseBodyItem.reserveId == 2014) {
                editDechukiChowaByMonthValue += CmnUtil.parseInt(responseBodyItem.value, 0);
            }
            if (responseBodyItem.reserveId == 2038) {
                editAllowanceValue += CmnUtil.parseInt(responseBodyItem.value, 0);
            }
        }

        // A default DecimalFormat groups thousands and keeps up to three decimals. For example,
        // 12345.5 becomes "12,345.5" and 1200.0 becomes "1,200" in locales that group with commas.
        String tot = df.format(edtTotalValue);
        setTextNoListener(edtTotalAmount, tot);
        // Each part is a whole number from parseInt, so the cast to int is exact until a sum
        // passes Integer.MAX_VALUE, where the cast saturates at that value.
        setTextNoListener(edtTotalAmountTax10, showValueAmount(String.valueOf((int) edtTotalAmountTax10Value.doubleValue())));
        setTextNoListener(edtTotalAmountRelief8, showValueAmount(String.valueOf((int) edtTotalAmountRelief8Value.doubleValue())));
        setTextNoListener(edtTotalAmountNonTaxable, showValueAmount(String.valueOf((int) edtTotalAmountNonTaxableValue.doubleValue())));
        setTextNoListener(edtTotalAmountUnTaxable, showValueAmount(String.valueOf((int) edtTotalAmountUnTaxableValue.doubleValue())));
        setTextNoListener(edtTotalAmountTax8, showValueAmount(String.valueOf((int) edtTotalAmountTax8Value.doubleValue())));
        // edtCashlessRebate shows the 2038 sum and editAllowance shows the 2014 sum.
        setTextNoListener(edtCashlessRebate, showValueAmount(String.valueOf((int) editAllowanceValue.doubleValue())));
        if (editAllowance != null) {
            try {
                setTextNoListener(editAllowance, showValueAmount(String.valueOf((int) editDechukiChowaByMonthValue.doubleValue())));
            } catch (Exception e) {
            }
        }
        if (edtAfterTemporayPayment != null) {
            setTextNoListener(edtAfterTemporayPayment, showValueAmount(String.valueOf((int) edtAfterTemporaryPaymentValue.doubleValue())));
        }
        if (edtTotalAmount2023 != null) {
            setTextNoListener(edtTotalAmount2023, showValueAmount(edtTotalAmount2023Value));
        }
        // Only the expense whose id equals editingExpenseId is copied onto its match in the
        // selection. expenseType, taxableTypeName and expenseOrigin are not part of this copy.
        for (int j = 0; j < responseDto.expenses.size(); j++) {
            GetApplicationResponseDto.ApplicationExpenseItem itemResCreate = responseDto.expenses.get(j);
            if (itemResCreate.id == editingExpenseId) {
                for (int i = 0; i < mListExpenseSelected.size(); i++) {
                    if (itemResCreate.id == mListExpenseSelected.get(i).id) {
                        GetExpenseListResponseDto.Expense itemEdit = mListExpenseSelected.get(i);
                        itemEdit.id = itemResCreate.id;
                        itemEdit.paymentDate = itemResCreate.paymentDate;
                        itemEdit.subject = itemResCreate.subject;
                        itemEdit.paymentAmount = itemResCreate.paymentAmount;
                        itemEdit.tax10PaymentAmount = itemResCreate.tax10PaymentAmount;
                        itemEdit.taxRelief8PaymentAmount = itemResCreate.taxRelief8PaymentAmount;
                        itemEdit.nonTaxablePaymentAmount = itemResCreate.nonTaxablePaymentAmount;
                        itemEdit.unTaxablePaymentAmount = itemResCreate.unTaxablePaymentAmount;
                        itemEdit.tax8PaymentAmount = itemResCreate.tax8PaymentAmount;
                        itemEdit.originalSaveName = itemResCreate.originalSaveName;
                        break;
                    }
                }
            }

        }
        // Replaces every entry of mListExpenseSelected with new objects built from
        // responseDto.expenses, so the selection ends up matching the response in order and
        // content.
        setListExpenseSelected(responseDto.expenses);
        setPaymentDate();

    }

    /**
     * Same field mapping as addValueToFieldByExEdit, except that values go in unformatted and kind
     * 23 sets only the amount. No totals or expense list are refreshed here.
     */
    private void addValueToFieldByDialog(GetApplicationCreateResponseDto responseDto) {
        for (GetApplicationResponseDto.ApplicationBodyItem responseBodyItem : responseDto.body) {
            if (responseBodyItem.reserveId == 2041) {
                if (tvSyuttyoNissu != null) {
                    setTextNoListener(tvSyuttyoNissu, responseBodyItem.value);
                }
                continue;
            } else if (responseBodyItem.reserveId == 2044) {
                if (tvDateTimeZi != null) {
                    setTextNoListener(tvDateTimeZi, responseBodyItem.value);
                }
                GetApplicationResponseDto.FormField mode = (GetApplicationResponseDto.FormField) tvDateTimeZi.getTag();
                setValueDateToField(tvDateTimeZi, mode);

            } else if (responseBodyItem.reserveId == 2045) {
                if (tvDateTimeItaru != null) {
                    setTextNoListener(tvDateTimeItaru, responseBodyItem.value);
                }
                GetApplicationResponseDto.FormField mode = (GetApplicationResponseDto.FormField) tvDateTimeItaru.getTag();
                setValueDateToField(tvDateTimeItaru, mode);

            } else if (responseBodyItem.reserveId == 2046) {
                if (tvTeateGoukei != null) {
                    setTextNoListener(tvTeateGoukei, responseBodyItem.value);
                }
                continue;
            }
            KindView kindView = getKindView(20, responseBodyItem.reserveId, responseBodyItem.id);
            if (kindView != null) {
                EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                setTextNoListener(editText, responseBodyItem.value);
            } else {
                kindView = getKindView(22, responseBodyItem.reserveId, responseBodyItem.id);
                if (kindView != null) {
                    EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                    setTextNoListener(editText, responseBodyItem.value);
                } else {
                    kindView = getKindView(23, responseBodyItem.reserveId, responseBodyItem.id);
                    if (kindView != null) {
                        EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                        kindView.body = responseBodyItem;
                        try {
                            Gson gson = new Gson();
                            kindView.nameAndAmount = gson.fromJson(responseBodyItem.value, GetApplicationResponseDto.NameAndAmount.class);
                        } catch (Exception ex) {
                        }
                        setTextNoListener(editText, kindView.nameAndAmount.amount);
                    } else {
                        kindView = getKindView(24, responseBodyItem.reserveId, responseBodyItem.id);
                        if (kindView != null) {
                            EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                            setTextNoListener(editText, responseBodyItem.value);
                        }
                    }
                }
            }
        }


    }

    /**
     * Fills only the fixed fields and kinds 20 and 24. Rows of kind 22 and 23 keep their current
     * text.
     */
    private void addValueToFieldByExAdd(GetApplicationCreateResponseDto responseDto) {
        for (GetApplicationResponseDto.ApplicationBodyItem responseBodyItem : responseDto.body) {
            if (responseBodyItem.reserveId == 2041) {
                if (tvSyuttyoNissu != null) {
                    setTextNoListener(tvSyuttyoNissu, responseBodyItem.value);
                }
                continue;
            } else if (responseBodyItem.reserveId == 2044) {
                if (tvDateTimeZi != null) {
                    setTextNoListener(tvDateTimeZi, responseBodyItem.value);
                }
                GetApplicationResponseDto.FormField mode = (GetApplicationResponseDto.FormField) tvDateTimeZi.getTag();
                setValueDateToField(tvDateTimeZi, mode);

            } else if (responseBodyItem.reserveId == 2045) {
                if (tvDateTimeItaru != null) {
                    setTextNoListener(tvDateTimeItaru, responseBodyItem.value);
                }
                GetApplicationResponseDto.FormField mode = (GetApplicationResponseDto.FormField) tvDateTimeItaru.getTag();
                setValueDateToField(tvDateTimeItaru, mode);

            } else if (responseBodyItem.reserveId == 2046) {
                if (tvTeateGoukei != null) {
                    setTextNoListener(tvTeateGoukei, responseBodyItem.value);
                }
                continue;
            }
            KindView kindView = getKindView(20, responseBodyItem.reserveId, responseBodyItem.id);
            if (kindView != null) {
                EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                setTextNoListener(editText, responseBodyItem.value);
            } else {
                kindView = getKindView(24, responseBodyItem.reserveId, responseBodyItem.id);
                if (kindView != null) {
                    EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                    setTextNoListener(editText, responseBodyItem.value);
                }
            }
        }

    }


    /**
     * Restores the 2046 field and the kind 20 and 23 rows from mDetailDto. changeTextField is
     * cleared even when mDetailDto is null.
     */
    private void addValueToFieldEditOther() {
        if (mDetailDto != null) {
            for (GetApplicationResponseDto.ApplicationBodyItem responseBodyItem : mDetailDto.body) {
                if (responseBodyItem.reserveId == 2046) {
                    if (tvTeateGoukei != null) {
                        setTextNoListener(tvTeateGoukei, responseBodyItem.value);
                    }
                    continue;
                }
                KindView kindView = getKindView(20, responseBodyItem.reserveId, responseBodyItem.id);
                if (kindView != null) {
                    EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                    setTextNoListener(editText, responseBodyItem.value);
                } else {
                    kindView = getKindView(23, responseBodyItem.reserveId, responseBodyItem.id);
                    if (kindView != null) {
                        EditText editText = (EditText) kindView.view.findViewById(R.id.app_item_value);
                        TextView tvSubLabel = (TextView) kindView.view.findViewById(R.id.app_item_sub_label);
                        kindView.body = responseBodyItem;
                        try {
                            Gson gson = new Gson();
                            kindView.nameAndAmount = gson.fromJson(responseBodyItem.value, GetApplicationResponseDto.NameAndAmount.class);
                        } catch (Exception ex) {
                        }
                        tvSubLabel.setText(kindView.nameAndAmount.name);
                        setTextNoListener(editText, kindView.nameAndAmount.amount);
                    }
                }
            }
        }
        changeTextField = false;
    }

    /**
     * 経費選択画面から選択された経費をリストに追加
     */
    private void setExpenseFromScreenExpense() {
        // Appends only when neither exAddFlag nor dialogFlag is set. addAll does not compare ids,
        // so running this twice with the same mExpenses adds each expense twice.
        if (mExpenses != null) {
            if (!exAddFlag) {
                if (!dialogFlag) {
                    mListExpenseSelected.addAll(mExpenses);
                    mListExpenseAdapter.setListData(mListExpenseSelected);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetExpensesListEvent(GetExpenseListEvent event) {
        // A null response is ignored entirely. If data is null, the cached list stays as it is,
        // but the response is still saved and the steps below still run.
        if (null != event.responseDto) {
            if (null != event.responseDto.data) {
                // onGetListDataResponse runs before mListExpense is replaced, so it still sees the
                // previous list.
                onGetListDataResponse(event.responseDto);
                mListExpense = event.responseDto.data;
            }
            ExpenseDataUtil.saveExpenseData(event.responseDto);

            if (addExpense != null) {
                addExpenseIdList();
            }
            // callCreateExAdd is not cleared here, so while it stays true every later list
            // response also calls the create API with mDetailDto.
            if (callCreateExAdd) {
                callAPICreate(mDetailDto);
            }
        }
    }

    /**
     * 一時保存・保存の結果を受けて、経費の追加に進むか画面を閉じる。
     *
     * @param event 申請受信結果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplicationSaveEvent(ApplicationSaveEvent event) {
        // isSaveTemp is cleared before the null check, so a single response, even a null one, ends
        // the temporary-save path.
        if (isSaveTemp) {
            isSaveTemp = false;
            if (event.responseDto == null) {
                return;
            }

            if ("success".equals(event.responseDto.status)) {
                // The returned id and rowVersion are kept so the next save refers to the
                // application just stored.
                mTempId = event.responseDto.applicationId;
                tempRowVersion = event.responseDto.rowVersion;
                // 0 opens the expense selection screen with request code 2. 1 opens the
                // add-expense dialog. Any other value does nothing. addExpenseType is reset to -1
                // only on success and keeps its value after a failed save.
                switch (addExpenseType) {
                    case 0:
                        // 経費を選択していた場合は、経費選択画面に進む。
                        Intent expensesIntent = new Intent(this, ExpensesListApplicationActivity.class);
                        expensesIntent.putExtra("currentExpenseCount", mListExpenseSelected.size());
                        expensesIntent.putExtra("maxExpenseCount", maxExpenseCount);
                        expensesIntent.putIntegerArrayListExtra("listIDExpenseSelected",listIDExpenseSelected);
                        expensesIntent.putExtra("proxyUserCode", ProxyUserCode);
                        expensesIntent.putExtra("formId", mApplicationFormId);
                        expensesIntent.putExtra("dialogFlag", true);
                        startActivityForResult(expensesIntent, 2);
                        break;

                    case 1:
                        gotoExpenseAddByDialog(Enums.ExpenseMode.expenseModeAdd, 0, "normal", null, "ApplicationAddActivity", null, mManagementFormId);
                }
                addExpenseType = -1;
            } else {
                ToastUtil.showToast(this, event.responseDto.message);
            }

            return;
        }

        // Outside the temporary save, status is not checked. During an expense edit, only the id
        // and rowVersion are taken and the screen stays open. Otherwise any non-null response
        // shows its message and closes the screen.
        if (event.responseDto != null) {
            if (editExpense) {
                mTempId = event.responseDto.applicationId;
                tempRowVersion = event.responseDto.rowVersion;
                editExpense = false;
            } else {
                ToastUtil.showToast(this, event.responseDto.message);
                setResult();
                finish();
            }
        }
    }

    /**
     * Always reports RESULT_OK and carries the current checkFromScreenExpense flag.
     */
    private void setResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("checkFromScreenExpense", checkFromScreenExpense);
        setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * 申請の結果を受けて、成功時は画面を閉じる。
     *
     * @param event 申請受信結果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyApplicationEvent event) {

        if (null != event.responseDto) {
            // Only "success" closes the screen. Any other status shows the message and leaves the
            // form open.
            if (event.responseDto.status.equals("success")) {
                ToastUtil.showToast(this, event.responseDto.message);
                setResult();
                finish();
            } else {
                ToastUtil.showToast(this, event.responseDto.message);
            }
        }
    }

    /**
     * Clears the selection first, so an empty input leaves no selected expenses. Each entry is a
     * new Expense, and the adapter is given the rebuilt list.
     */
    private void setListExpenseSelected(ArrayList<GetApplicationResponseDto.ApplicationExpenseItem> mListExpenseGetdata) {
        mListExpenseSelected.clear();
        for (int i = 0; i < mListExpenseGetdata.size(); i++) {
            GetExpenseListResponseDto.Expense expense = new GetExpenseListResponseDto.Expense();
            expense.id = mListExpenseGetdata.get(i).id;
            expense.paymentDate = mListExpenseGetdata.get(i).paymentDate;
            expense.subject = mListExpenseGetdata.get(i).subject;
            expense.paymentAmount = mListExpenseGetdata.get(i).paymentAmount;
            expense.tax10PaymentAmount = mListExpenseGetdata.get(i).tax10PaymentAmount;
            expense.taxRelief8PaymentAmount = mListExpenseGetdata.get(i).taxRelief8PaymentAmount;
            expense.nonTaxablePaymentAmount = mListExpenseGetdata.get(i).nonTaxablePaymentAmount;
            expense.unTaxablePaymentAmount = mListExpenseGetdata.get(i).unTaxablePaymentAmount;
            expense.tax8PaymentAmount = mListExpenseGetdata.get(i).tax8PaymentAmount;
            expense.expenseType = mListExpenseGetdata.get(i).expenseType;
            expense.originalSaveName = mListExpenseGetdata.get(i).originalSaveName;
            expense.taxableTypeName = mListExpenseGetdata.get(i).taxableTypeName;
            expense.expenseOrigin = mListExpenseGetdata.get(i).expenseOrigin;
            mListExpenseSelected.add(expense);
        }
        mListExpenseAdapter.setListData(mListExpenseSelected);
    }

}
