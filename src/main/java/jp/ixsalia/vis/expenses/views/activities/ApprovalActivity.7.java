package jp.ixsalia.vis.expenses.views.activities;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

public class ApprovalActivity extends BaseActivity
        implements View.OnClickListener,
        BaseFragment.OnFragmentInteractionListener {

    private EditText edtCashlessRebate;
    private EditText edtNameUserPaid;
    private EditText edtTotalAmount;
    private EditText edtTotalAmountNonTaxable;
    private EditText edtTotalAmountRelief8;
    private EditText edtTotalAmountTax10;
    private EditText edtTotalAmountTax8;
    private EditText edtTotalAmountUnTaxable;
    private GetApprovalCreateResponseDto.FormFields fieldTermBegins;
    private GetApprovalCreateResponseDto.FormFields fieldTermEnds;
    private boolean isRegisterAdvance;
    /**
     * Rows keyed by kind code. getKindView and beforeCalc read the lists for kinds 20 to 24.
     */
    private HashMap<Integer, ArrayList> kindViewMap;
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected;
    private TextView mTvTermBegins;
    private TextView mTvTermEnds;
    private TextView tvDateTimeItaru;
    private TextView tvDateTimeZi;
    private EditText tvSyuttyoNissu;
    private EditText tvTeateGoukei;
    /**
     * Both flags request a refresh of kind 23 rows. addValueToFieldEditOther consumes and clears
     * them.
     */
    private boolean changeTextField = false;
    private boolean changeHanyouField = false;

    /**
     * Links one form row to its kind code, field definition and body value. nameAndAmount is
     * filled only for kind 23 rows, whose value holds a name and an amount as JSON.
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

        @Override
        public String
        toString() {
            return
                    "KindView [" + "kind=" + kind +
                    " view=" + view +
                    " field=" + field +
                    " body=" + body +
                    "]";
        }
    }

    private
    void addValueToFieldByCalc() {
        // Fills the display from mDataApproval. Amounts go through parseDouble with a default of 0
        // and then deleteDecimalPoint, so text that does not parse is shown as the result for 0.
        for (GetApprovalCreateResponseDto.FormBody body : mDataApproval.body) {
            if (body.reserveId == 2041) {
                if (null != tvSyuttyoNissu) {
                    tvSyuttyoNissu.setText(CmnUtil.deleteDecimalPoint(
                            String.valueOf(CmnUtil.parseDouble(body.value, 0d))));
                }
            } else {
                // the date fields also go on to the field kind lookup below
                if (body.reserveId == 2044) {
                    if (null != tvDateTimeZi) {
                        tvDateTimeZi.setText(body.value);
                    }
                    GetApprovalCreateResponseDto.FormFields ff =
                            (GetApprovalCreateResponseDto.FormFields) tvDateTimeZi.getTag();
                    setValueDateToField(tvDateTimeZi, ff);
                }
                if (body.reserveId == 2045) {
                    if (null != tvDateTimeItaru) {
                        tvDateTimeItaru.setText(body.value);
                    }
                    GetApprovalCreateResponseDto.FormFields ff =
                            (GetApprovalCreateResponseDto.FormFields) tvDateTimeItaru.getTag();
                    setValueDateToField(tvDateTimeItaru, ff);
                }
                // Only 2046 is handled here. All other reserveIds, including 2044 and 2045, go on
                // to the kind lookup.
                if (body.reserveId == 2046) {
                    if (null != tvTeateGoukei) {
                        tvTeateGoukei.setText(
                                CmnUtil.deleteDecimalPoint(
                                        String.valueOf(
                                                CmnUtil.parseDouble(body.value, 0d))));
                    }
                } else {
                    // Kinds are tried in the order 20, 22, 23, 24, and the first row found takes
                    // the value. A reserveId present in two kinds fills only the first of them.
                    KindView kindView = getKindView(20, body.reserveId, body.id);
                    if (null != kindView) {
                        EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                        et.setText(
                                CmnUtil.deleteDecimalPoint(
                                        String.valueOf(
                                                CmnUtil.parseDouble(body.value, 0d))));
                    } else {
                        kindView = getKindView(22, body.reserveId, body.id);
                        if (null != kindView) {
                            EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                            et.setText(
                                    CmnUtil.deleteDecimalPoint(
                                            String.valueOf(
                                                    CmnUtil.parseDouble(body.value, 0d))));
                        } else {
                            kindView = getKindView(23, body.reserveId, body.id);
                            if (null != kindView) { // 名前と金額のJSONを持つ項目
                                EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                                kindView.body = body;
                                // On a parse failure the exception is dropped and the previous
                                // nameAndAmount is kept.
                                try {
                                    kindView.nameAndAmount = new Gson().fromJson(body.value, GetApprovalCreateResponseDto.NameAndAmount.class);
                                } catch (Exception e) {
                                }
                                et.setText(
                                        CmnUtil.deleteDecimalPoint(
                                                String.valueOf(
                                                        CmnUtil.parseDouble(kindView.nameAndAmount.amount, 0d))));
                            } else {
                                kindView = getKindView(24, body.reserveId, body.id);
                                if (null != kindView) {
                                    EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                                    et.setText(
                                            CmnUtil.deleteDecimalPoint(
                                                    String.valueOf(
                                                            CmnUtil.parseDouble(body.value, 0d))));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void addValueToFieldByExAdd(GetApprovalCreateResponseDto model) {
        // Each incoming body is first copied into mDataApproval, so the stored data and the
        // displayed text stay in step.
        for (GetApprovalCreateResponseDto.FormBody body : model.body) {
            // set new expense data to mDataApproval
            updateBodyValue(body);
            // update body value to field
            if (body.reserveId == 2041) {
                if (null != tvSyuttyoNissu) {
                    setTextNoListener(tvSyuttyoNissu, body.value);
                }
            } else {
                // the date fields also go on to the field kind lookup below
                if (body.reserveId == 2044) {
                    if (null != tvDateTimeZi) {
                        setTextNoListener(tvDateTimeZi, body.value);
                    }
                    GetApprovalCreateResponseDto.FormFields ff =
                            (GetApprovalCreateResponseDto.FormFields) tvDateTimeZi.getTag();
                    setValueDateToField(tvDateTimeZi, ff);
                }
                if (body.reserveId == 2045) {
                    if (null != tvDateTimeItaru) {
                        setTextNoListener(tvDateTimeItaru, body.value);
                    }
                    GetApprovalCreateResponseDto.FormFields ff =
                            (GetApprovalCreateResponseDto.FormFields) tvDateTimeItaru.getTag();
                    setValueDateToField(tvDateTimeItaru, ff);
                }
                if (body.reserveId == 2046) {
                    if (null != tvTeateGoukei) {
                        setTextNoListener(tvTeateGoukei, showValueAmount(body.value));
                    }
                } else {
                    KindView kindView = getKindView(20, body.reserveId, body.id);
                    if (null != kindView) {
                        EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                        // Only 2040 and 2043 are reformatted as grouped amounts; other kind 20
                        // values are shown as received.
                        if (body.reserveId == 2040
                                || body.reserveId == 2043) {
                            setTextNoListener(et, showValueAmount(body.value));
                        } else {
                            setTextNoListener(et, body.value);
                        }
                    } else {
                        kindView = getKindView(24, body.reserveId, body.id);
                        if (null != kindView) {
                            EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                            setTextNoListener(et, body.value);
                        }
                    }
                }
            }
        }
    }

    private
    void addValueToFieldEditOther() {
        for (GetApprovalCreateResponseDto.FormBody body : mDataApproval.body) {
            if (body.reserveId == 2046) {
                setTextNoListener(tvTeateGoukei, showValueAmount(body.value));
            } else {
                KindView kindView = getKindView(20, body.reserveId, body.id);
                if (null != kindView) {
                    EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                    if (body.reserveId == 2040
                            || body.reserveId == 2043) {
                        setTextNoListener(et, showValueAmount(body.value));
                    } else {
                        setTextNoListener(et, body.value);
                    }
                } else {
                    // Kind 23 rows are refreshed only when one of the change flags is set. Both
                    // flags are cleared at the end whatever was found.
                    if (changeHanyouField || changeTextField) { // 汎用のフラグがたっている場合だけ
                        kindView = getKindView(23, body.reserveId, body.id);
                        if (null != kindView) { // 名前と金額のJSONを持つ項目
                            EditText et = (EditText) kindView.view.findViewById(R.id.app_item_value);
                            TextView subLabel = (TextView) kindView.view.findViewById(R.id.app_item_sub_label);
                            kindView.body = body;
                            try {
                                kindView.nameAndAmount = new Gson().fromJson(body.value, GetApprovalCreateResponseDto.NameAndAmount.class);
                            } catch (Exception e) {
                            }
                            subLabel.setText(kindView.nameAndAmount.name);
                            setTextNoListener(et, showValueAmount(kindView.nameAndAmount.amount));
                        }
                    }
                }
            }
        }
        // Clearing here means each time a flag is set, it causes at most one refresh of the kind
        // 23 rows.
        changeTextField = false;
        changeHanyouField = false;
    }

    /**
     * Copies the value into the first body of mDataApproval with the same id and reserveId. No
     * match, or no data yet, leaves everything unchanged.
     */
    private void updateBodyValue(GetApprovalCreateResponseDto.FormBody newBodies) {
        if (mDataApproval == null || mDataApproval.body == null) return;
        for (GetApprovalCreateResponseDto.FormBody body : mDataApproval.body) {
            if (body.id == newBodies.id && body.reserveId == newBodies.reserveId) {
                body.value = newBodies.value;
                return;
            }
        }
    }

    private GetApprovalCreateResponseDto mDataApproval;

    /**
     * Returns null when the kind has no list or no row matches.
     */
    public KindView getKindView(int kind, int reserveId, int id) {
        KindView kv = null;
        ArrayList<KindView> kvl = kindViewMap.get(kind);
        if (null == kvl) {
            return null;
        }
        // A nonzero reserveId matches on reserveId alone and ignores id. Only reserveId 0 falls
        // back to matching id, and then only against fields whose own reserveId is also 0. The
        // first match in list order wins.
        if (0 != reserveId) {
            for (int i = 0; i < kvl.size(); i++) {
                kv = kvl.get(i);
                if (kv.field.reserveId == reserveId) {
                    return kv;
                }
            }
        } else {
            for (int i = 0; i < kvl.size(); i++) {
                kv = kvl.get(i);
                if (kv.field.reserveId == 0 && kv.field.id == id) {
                    return kv;
                }
            }
        }
        return null;
    }

    private void beforeCalc(GetApprovalCreateResponseDto model) {
        KindView kv = null;
        ArrayList<KindView> kvlAll = new ArrayList<>();
        // Kinds 21, 22 and 23 are copied back to the model; kinds 20 and 24 are not. A kind with
        // no list adds nothing.
        kvlAll.addAll(kindViewMap.get(21) != null ? kindViewMap.get(21) : new ArrayList<>());
        kvlAll.addAll(kindViewMap.get(22) != null ? kindViewMap.get(22) : new ArrayList<>());
        kvlAll.addAll(kindViewMap.get(23) != null ? kindViewMap.get(23) : new ArrayList<>());
        for (int i = 0; i < kvlAll.size(); i++) {
            kv = kvlAll.get(i);
            EditText et = (EditText) kv.view.findViewById(R.id.app_item_value);
            GetApprovalCreateResponseDto.FormBody b = getBody(model, kv.field.reserveId, kv.field.id);
            // Writes the typed text, with the yen mark removed, into both the request model and
            // the cached body. For kind 23 rows this plain amount is replaced below by the JSON
            // form. If that rebuild throws, the plain amount stays.
            b.value = kv.body.value = CmnUtil.deleteYenMark(et.getText().toString());
        }
        // 名前と金額のJSONに戻す
        ArrayList<KindView> kvlMulti = kindViewMap.get(23);
        if (null != kvlMulti) {
            for (int i = 0; i < kvlMulti.size(); i++) {
                kv = kvlMulti.get(i);
                if (null != kv.nameAndAmount) {
                    EditText et = null;
                    try {
                        et = (EditText) kv.view.findViewById(R.id.app_item_value);
                        kv.nameAndAmount.amount = CmnUtil.deleteDecimalPoint(et.getText().toString());
                        kv.nameAndAmount.amount = CmnUtil.deleComma(kv.nameAndAmount.amount);
                        kv.nameAndAmount.amount = CmnUtil.deleteYenMark(kv.nameAndAmount.amount);

                        kv.body.value = new Gson().toJson(kv.nameAndAmount);
                        GetApprovalCreateResponseDto.FormBody b = getBody(model, kv.field.reserveId, kv.field.id);
                        b.value = kv.body.value;
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private String showValueAmount(String amount) {
        DecimalFormat f = new DecimalFormat();
        String groupingSeparatorS = String.valueOf(
                f.getDecimalFormatSymbols().getGroupingSeparator());
        String currencySymbolS = String.valueOf(
                f.getDecimalFormatSymbols().getCurrencySymbol());

        // Strips the locale grouping separator and turns the locale currency symbol into a decimal
        // point before parsing. With the default pattern "#,##0.###" and a comma separator,
        // "1234.5678" shows as "1,234.568". Text that does not parse gives "".
        String v = amount.replace(
                groupingSeparatorS, "").replace(currencySymbolS, ".");
        double d = 0;
        try {
            d = Double.valueOf(v);
            v = f.format(d);
        } catch (NumberFormatException e) {
            return "";
        }
        return v;
    }

    private
    void setValueTotalAmountToForm() {
        String formatValue;
        DecimalFormat df = new DecimalFormat();

        // Each of the seven totals is summed over every selected expense. For example, payments of
        // 1000 and 2500 show as "3,500" with a comma grouping separator. An empty selection clears
        // the fields instead of showing 0.
        if (mListExpenseSelected.size() > 0) {
            Double v_total = 0d;
            Double e_total = 0d;
            Double r_total = 0d;
            Double n_total = 0d;
            Double u_total = 0d;
            Double t_total = 0d;
            Double c_total = 0d;

            for (int i = 0; i < mListExpenseSelected.size(); i++) {
                v_total += mListExpenseSelected.get(i).paymentAmount;
                e_total += mListExpenseSelected.get(i).tax10PaymentAmount;
                r_total += mListExpenseSelected.get(i).taxRelief8PaymentAmount;
                n_total += mListExpenseSelected.get(i).nonTaxablePaymentAmount;
                u_total += mListExpenseSelected.get(i).unTaxablePaymentAmount;
                t_total += mListExpenseSelected.get(i).tax8PaymentAmount;
                c_total += mListExpenseSelected.get(i).cashlessRebate;
            }
            formatValue = df.format(v_total);
            if (null != edtTotalAmount) {
                setTextNoListener(edtTotalAmount, formatValue);
            }
            formatValue = df.format(e_total);
            if (null != edtTotalAmountTax10) {
                setTextNoListener(edtTotalAmountTax10, formatValue);
            }
            formatValue = df.format(r_total);
            if (null != edtTotalAmountRelief8) {
                setTextNoListener(edtTotalAmountRelief8, formatValue);
            }
            formatValue = df.format(n_total);
            if (null != edtTotalAmountNonTaxable) {
                setTextNoListener(edtTotalAmountNonTaxable, formatValue);
            }
            formatValue = df.format(u_total);
            if (null != edtTotalAmountUnTaxable) {
                setTextNoListener(edtTotalAmountUnTaxable, formatValue);
            }
            formatValue = df.format(t_total);
            if (null != edtTotalAmountTax8) {
                setTextNoListener(edtTotalAmountTax8, formatValue);
            }
            formatValue = df.format(c_total);
            if (null != edtCashlessRebate) {
                setTextNoListener(edtCashlessRebate, formatValue);
            }
        } else {
            if (null != edtTotalAmount) {
                setTextNoListener(edtTotalAmount, "");
            }
            if (null != edtTotalAmountTax10) {
                setTextNoListener(edtTotalAmountTax10, "");
            }
            if (null != edtTotalAmountRelief8) {
                setTextNoListener(edtTotalAmountRelief8, "");
            }
            if (null != edtTotalAmountNonTaxable) {
                setTextNoListener(edtTotalAmountNonTaxable, "");
            }
            if (null != edtTotalAmountUnTaxable) {
                setTextNoListener(edtTotalAmountUnTaxable, "");
            }
            if (null != edtTotalAmountTax8) {
                setTextNoListener(edtTotalAmountTax8, "");
            }
            if (null != edtCashlessRebate) {
                setTextNoListener(edtCashlessRebate, "");
            }
        }
    }

    private
    void setNameUserPaidToForm() {
        // Skipped for advance registration. Otherwise the name comes from the subject of the first
        // selected expense, so it depends on the current list order.
        if (isRegisterAdvance || null == edtNameUserPaid) {
            return;
        }

        if (mListExpenseSelected.size() > 0) {
            edtNameUserPaid.setText(mListExpenseSelected.get(0).subject);
        } else {
            edtNameUserPaid.setText("");
        }
    }

    private
    void setDatetoTermBeginEnd(int applicationTermType) {
        // Type 1 reads mDataApproval.expenses and sets the dates only when there is exactly one
        // expense. With several, the current text is left as is, and the body items are not
        // written. Other type values change nothing.
        if (applicationTermType == 1) {
            if (mDataApproval.expenses.size() == 1) {
                if (null != mTvTermBegins) {
                    setTextNoListener(mTvTermBegins, mDataApproval.expenses.get(0).paymentDate.toString());
                }
                if (null != mTvTermEnds) {
                    setTextNoListener(mTvTermEnds, mDataApproval.expenses.get(0).paymentDate.toString());
                }
            } else if (mDataApproval.expenses.size() > 1) {
                // 複数件の場合は何もしない
            }
        } else if (applicationTermType == 2) {
            if (mListExpenseSelected.size() == 1) {
                if (null != mTvTermBegins) {
                    setTextNoListener(mTvTermBegins, mListExpenseSelected.get(0).paymentDate);
                    // The body items are updated only when the matching TextView exists. With one
                    // expense the first and last index are both 0, so begin and end get the same
                    // date.
                    fieldTermBegins.bodyItem.value = mListExpenseSelected.get(0).paymentDate;
                }
                if (null != mTvTermEnds) {
                    setTextNoListener(mTvTermEnds, mListExpenseSelected.get(0).paymentDate);
                    fieldTermEnds.bodyItem.value = mListExpenseSelected.get(mListExpenseSelected.size() - 1).paymentDate;
                }
            } else if (mListExpenseSelected.size() > 1) {
                // The sort reorders mListExpenseSelected in place, so later readers such as
                // setNameUserPaidToForm see the earliest payment date at index 0. Dates are
                // compared as strings, which gives chronological order only for a fixed-width,
                // year-first format.
                Collections.sort(mListExpenseSelected, new Comparator<GetExpenseListResponseDto.Expense>() {
                    @Override
                    public int compare(GetExpenseListResponseDto.Expense left, GetExpenseListResponseDto.Expense right) {
                        return left.paymentDate.toString().compareTo(right.paymentDate.toString());
                    }
                });
                if (null != mTvTermBegins) {
                    setTextNoListener(mTvTermBegins, mListExpenseSelected.get(0).paymentDate);
                    fieldTermBegins.bodyItem.value = mListExpenseSelected.get(0).paymentDate;
                }
                if (null != mTvTermEnds) {
                    setTextNoListener(mTvTermEnds, mListExpenseSelected.get(mListExpenseSelected.size() - 1).paymentDate);
                    fieldTermEnds.bodyItem.value = mListExpenseSelected.get(mListExpenseSelected.size() - 1).paymentDate;
                }
            } else if (mListExpenseSelected.size() == 0) {
                if (null != mTvTermBegins) {
                    setTextNoListener(mTvTermBegins, "");
                }
                if (null != mTvTermEnds) {
                    setTextNoListener(mTvTermEnds, "");
                }
            }
        }
    }

    private boolean cachlessRebateOverCheck() {
        double limit = 0;
        double rebate = 0;
        LinearLayout viewRebate = null;
        LinearLayout container = (LinearLayout) findViewById(R.id.appDetailItemContainer);
        // Every child of the container is cast to LinearLayout. Only children tagged with
        // FormFields are read.
        for (int i = 0; i < container.getChildCount(); i++) {
            LinearLayout l = (LinearLayout) container.getChildAt(i);
            if (l.getTag() == null || !(l.getTag() instanceof GetApprovalCreateResponseDto.FormFields)) {
                continue;
            }

            GetApprovalCreateResponseDto.FormFields field = (GetApprovalCreateResponseDto.FormFields) l.getTag();
            View v = (View) l.findViewById(R.id.app_item_value); // 値View

            // 2010 supplies the limit and 2038 the rebate. Commas are removed, and unparseable
            // text counts as 0. If more than one row has the same reserveId, the last one read
            // wins.
            if (2010 == field.reserveId) {
                limit = CmnUtil.parseDouble(CmnUtil.deleComma(((TextView) v).getText().toString()), 0d);
            } else if (2038 == field.reserveId) {
                rebate = CmnUtil.parseDouble(CmnUtil.deleComma(((TextView) v).getText().toString()), 0d);
                viewRebate = l;
            }

        }
        // Equal amounts pass. When neither row exists, both values stay 0 and the check passes.
        boolean r = limit >= rebate;
        if (!r) {
            View valueView = viewRebate.findViewById(R.id.app_item_value);
            valueView.requestFocus();
            valueView.setBackgroundResource(R.drawable.edittext_bg_error);
            if (null != ((View) valueView.getParent()).findViewById(R.id.view_app_item_separator)) {
                ((View) valueView.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(ContextCompat.getColor(ApprovalActivity.this, R.color.colorValidation));
            }
            View mViewValidation = LayoutInflater.from(ApprovalActivity.this)
                    .inflate(R.layout.view_app_item_validation, container, false);
            ((TextView) mViewValidation).setText(getResources().getString(R.string.application_add_cashlessRebate_over_check));
            if (valueView.findViewById(R.id.app_item_validation) == null) {
                viewRebate.addView(mViewValidation);
            }
        }
        return r;
    }
}
