package jp.ixsalia.vis.expenses.views.activities;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.events.CacheFilesPostEvent;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.customviews.RequestFooter;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplicationAddActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {

    private long[] addExpense;
    private EditText edtCashlessRebate;
    private EditText edtNameUserPaid;
    private EditText edtTotalAmount;
    private EditText edtTotalAmountNonTaxable;
    private EditText edtTotalAmountRelief8;
    private EditText edtTotalAmountTax10;
    private EditText edtTotalAmountTax8;
    private EditText edtTotalAmountUnTaxable;
    private GetApplicationResponseDto.FormField fieldTermBegins;
    private GetApplicationResponseDto.FormField fieldTermEnds;
    private boolean isRegisterAdvance;
    private TextView mCounter;
    private RelativeLayout mExpenseInAppBtnAdd;
    private TextView mTvTermBegins;
    private TextView mTvTermEnds;
    private int maxExpenseCount = 0;
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpense = new ArrayList<>();
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected = new ArrayList<>();
    private GetApplicationResponseDto mDetailDto;
    private boolean apply = false;
    private boolean takeback = false;
    private boolean isCheckSaveApply = false;
    private ArrayList<String> mListAvailableAction = new ArrayList<>();
    private String workflow_key = "";
    private AttachmentListAdapter attachmentListAdapter = null;
    private View attachmentFileView;
    private boolean firstDetailOpen = false;
    private boolean changeTextField = false;
    private boolean dispatchTouchEvent = false;
    private boolean savingFormula = false;


    private String mFrom = "";

    private void setDatetoTermBeginEnd(int mode) {
        // Mode 1 fills the term from the loaded detail and only when it holds exactly one expense;
        // mode 2 uses the current selection and also writes the form values.
        if (mode == 1) {
            if (mDetailDto.expenses.size() == 1) {
                if (mTvTermBegins != null) {
                    setTextNoListener(mTvTermBegins, mDetailDto.expenses.get(0).paymentDate.toString());
                }
                if (mTvTermEnds != null) {
                    setTextNoListener(mTvTermEnds, mDetailDto.expenses.get(0).paymentDate.toString());
                }
            } else {
                mDetailDto.expenses.size();
            }
        }

        if (mode == 2) {
            if (mListExpenseSelected.size() == 1) {
                if (mTvTermBegins != null) {
                    setTextNoListener(mTvTermBegins, mListExpenseSelected.get(0).paymentDate);
                    // Assumes fieldTermBegins and fieldTermEnds are set whenever their text views
                    // exist; the text view and the form value are updated together so the saved
                    // body matches the screen.
                    fieldTermBegins.bodyItem.value = mListExpenseSelected.get(0).paymentDate;
                }
                if (mTvTermEnds != null) {
                    setTextNoListener(mTvTermEnds, mListExpenseSelected.get(0).paymentDate);
                    fieldTermEnds.bodyItem.value = mListExpenseSelected.get(mListExpenseSelected.size() - 1).paymentDate;
                }
            } else if (mListExpenseSelected.size() > 1) {
                Collections.sort(mListExpenseSelected, new Comparator<GetExpenseListResponseDto.Expense>() {
                    @Override
                    public int compare(GetExpenseListResponseDto.Expense obj1, GetExpenseListResponseDto.Expense obj2) {
                        // Dates are compared as text, so the order is chronological only if every
                        // paymentDate string is fixed-width with the year first.
                        return obj1.paymentDate.toString().compareTo(obj2.paymentDate.toString());
                    }
                });
                if (mTvTermBegins != null) {
                    setTextNoListener(mTvTermBegins, mListExpenseSelected.get(0).paymentDate);
                    fieldTermBegins.bodyItem.value = mListExpenseSelected.get(0).paymentDate;
                }
                if (mTvTermEnds != null) {
                    setTextNoListener(mTvTermEnds, mListExpenseSelected.get(mListExpenseSelected.size() - 1).paymentDate);
                    fieldTermEnds.bodyItem.value = mListExpenseSelected.get(mListExpenseSelected.size() - 1).paymentDate;
                }
            } else if (mListExpenseSelected.size() == 0) {
                if (mTvTermBegins != null) {
                    setTextNoListener(mTvTermBegins, "");
                }
                if (mTvTermEnds != null) {
                    setTextNoListener(mTvTermEnds, "");
                }
            }
        }
    }

    private void setPaymentDate() {
        FrameLayout fr = (FrameLayout) findViewById(R.id.expenseInAppContainer);
        LinearLayout lnContent = (LinearLayout) findViewById(R.id.appDetailItemContainer);

        for (int i = 0; i < lnContent.getChildCount(); i++) {
            View childView = lnContent.getChildAt(i);
            if (childView.getTag() != null && childView.getTag() instanceof GetApplicationResponseDto.FormField) {
                GetApplicationResponseDto.FormField field = (GetApplicationResponseDto.FormField) childView.getTag();
                // Only the first matching field is updated, because the loop stops at it.
                if (field.kind == 0 && field.reserveId == 2017) {
                    AppCompatTextView tv = (AppCompatTextView) childView.findViewById(R.id.app_item_value);
                    if (mListExpenseSelected.size() == 0) {
                        setTextNoListener(tv, "");
                        field.bodyItem.value = "";
                    } else {
                        setTextNoListener(tv, mListExpenseSelected.get(0).paymentDate);
                        field.bodyItem.value = mListExpenseSelected.get(0).paymentDate;
                    }
                    break;
                }
            }
        }
        // The expense picker container is hidden once the selection has been applied.
        fr.setVisibility(View.GONE);
    }

    /**
     * Every hyphen becomes a slash, so "yyyy-MM-dd" text is shown as "yyyy/MM/dd".
     */
    private String formartDateToString(Date date) {
        return date.toString().replace("-", "/");
    }

    private void setValueTotalAmountToForm() {
        // The default DecimalFormat uses the locale pattern with grouping and up to three
        // decimals, for example 1234.5 becomes "1,234.5".
        DecimalFormat df = new DecimalFormat();
        if (mListExpenseSelected.size() > 0) {
            // 合計金額
            Double totalAmount = 0.0;
            // 10%対象
            Double amountTax10 = 0.0;
            // 軽減8%対象
            Double amountRelief8 = 0.0;
            // 不課税
            Double amountNonTaxable = 0.0;
            // 非課税
            Double amountUnTaxable = 0.0;
            // 8%対象
            Double amountTax8 = 0.0;
            // キャッシュレス還元
            Double amountCashless = 0.0;


            for (int i = 0; i < mListExpenseSelected.size(); i++) {
                // 合計金額
                totalAmount = totalAmount + mListExpenseSelected.get(i).paymentAmount;
                // 10%対象
                amountTax10 = amountTax10 + mListExpenseSelected.get(i).tax10PaymentAmount;
                // 軽減8%対象
                amountRelief8 = amountRelief8 + mListExpenseSelected.get(i).taxRelief8PaymentAmount;
                // 不課税
                amountNonTaxable = amountNonTaxable + mListExpenseSelected.get(i).nonTaxablePaymentAmount;
                // 非課税
                amountUnTaxable = amountUnTaxable + mListExpenseSelected.get(i).unTaxablePaymentAmount;
                // 8%対象
                amountTax8 = amountTax8 + mListExpenseSelected.get(i).tax8PaymentAmount;
                // キャッシュレス還元
                amountCashless = amountCashless + mListExpenseSelected.get(i).cashlessRebate;
            }
            final String totalAmountStr = df.format(totalAmount);
            if (edtTotalAmount != null) {
                setTextNoListener(edtTotalAmount, totalAmountStr);
            }

            if (edtTotalAmountTax10 != null) {
                setTextNoListener(edtTotalAmountTax10, df.format(amountTax10));
            }
            if (edtTotalAmountRelief8 != null) {
                setTextNoListener(edtTotalAmountRelief8, df.format(amountRelief8));
            }
            if (edtTotalAmountNonTaxable != null) {
                setTextNoListener(edtTotalAmountNonTaxable, df.format(amountNonTaxable));
            }
            if (edtTotalAmountUnTaxable != null) {
                setTextNoListener(edtTotalAmountUnTaxable, df.format(amountUnTaxable));
            }
            if (edtTotalAmountTax8 != null) {
                setTextNoListener(edtTotalAmountTax8, df.format(amountTax8));
            }
            if (edtCashlessRebate != null) {
                setTextNoListener(edtCashlessRebate, df.format(amountCashless));
            }
        } else {
            if (edtTotalAmount != null) {
                setTextNoListener(edtTotalAmount, "");
            }
            if (edtTotalAmountTax10 != null) {
                setTextNoListener(edtTotalAmountTax10, "");
            }
            if (edtTotalAmountRelief8 != null) {
                setTextNoListener(edtTotalAmountRelief8, "");
            }
            if (edtTotalAmountNonTaxable != null) {
                setTextNoListener(edtTotalAmountNonTaxable, "");
            }
            if (edtTotalAmountUnTaxable != null) {
                setTextNoListener(edtTotalAmountUnTaxable, "");
            }
            if (edtTotalAmountTax8 != null) {
                setTextNoListener(edtTotalAmountTax8, "");
            }
            if (edtCashlessRebate != null) {
                setTextNoListener(edtCashlessRebate, "");
            }
        }

    }

    private void setNameUserPaidToForm() {
        // For advance registration the paid-by name is entered by the user and not taken from the
        // expenses.
        if (!isRegisterAdvance) {
            if (edtNameUserPaid != null) {
                if (mListExpenseSelected.size() > 0) {
                    edtNameUserPaid.setText(mListExpenseSelected.get(0).subject);
                } else {
                    edtNameUserPaid.setText("");
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            // With a workflow key set, the list screen is started on a cleared task so Up does not
            // return into the previous stack.
            if (!TextUtils.isEmpty(workflow_key)) {
                Intent intent = new Intent(this, ExpensesListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
            return true;
        }
    }

    private void addExpenseIdList() {
        // Marks that form values are being filled in by code while the selection is applied.
        savingFormula = true;
        if (addExpense != null && addExpense.length > 0) {
            // With a limit of one, the new pick replaces the old one instead of being appended.
            if (maxExpenseCount == 1) {
                mListExpenseSelected.clear();
            }

            // If more ids arrive than maxExpenseCount allows, none of them are added, but totals,
            // dates and visibility below are still recomputed from the current selection.
            if (addExpense.length <= maxExpenseCount) {
                for (int i = 0; i < addExpense.length; i++) {
                    for (int j = 0; j < mListExpense.size(); j++) {
                        if (mListExpense.get(j).id == addExpense[i]) {
                            mListExpenseSelected.add(mListExpense.get(j));
                            break;
                        }
                    }
                }
            }
            mDetailDto.expenses = addItemListExpense();

            setValueTotalAmountToForm();
            // Runs before the sort in setDatetoTermBeginEnd(2), so the name comes from the first
            // expense in selection order, not the earliest by date.
            setNameUserPaidToForm();
            setDatetoTermBeginEnd(2);
            // Must run after setDatetoTermBeginEnd(2): that call sorts the selection when it holds
            // more than one expense, so get(0) here is the earliest payment date rather than the
            // first one added.
            setPaymentDate();

            // The add button is hidden once the selection reaches the allowed count and shown
            // again below it.
            if (maxExpenseCount <= mListExpenseSelected.size()) {
                findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.GONE);
            } else {
                findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.VISIBLE);
            }
            savingFormula = false;
        }

        // The counter is refreshed even when no ids were passed in.
        mCounter = (TextView) findViewById(R.id.expenseCounter);
        mCounter.setText(String.valueOf(mListExpenseSelected.size()));
        if (maxExpenseCount == mListExpenseSelected.size()) {
            mExpenseInAppBtnAdd = (RelativeLayout) findViewById(R.id.expenseInAppBtnAdd);
            mExpenseInAppBtnAdd.setVisibility(View.GONE);
        }
    }


    //<editor-fold desc="クリックイベント">
    @Override
    public void onClick(View v) {
        try {
            // Ignores a click that comes too soon after the previous one, so a double tap cannot
            // send two requests.
            if (!CmnUtil.isSingleShotEvent()) return;
            switch (v.getId()) {
                case R.id.request_footer_button_save: {
                    actionButtonSave();
                    break;
                }
                case R.id.request_footer_button_request: {
                    actionButtonRequest();
                    break;
                }
                case R.id.request_footer_button_approval: {
                    ToastUtil.showToast(this, getString(R.string.todo));
                    break;
                }
                case R.id.request_footer_button_cancel: {
                    callAPICancel();
                    break;
                }
                case R.id.request_footer_button_takeback: {
                    callAPITakeBack();
                    break;
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void actionButtonRequest() {
        isCheckSaveApply = true;
        // Checks run in a fixed order (input validation, expense count, amount match, cashless
        // rebate limit) and the first failure stops with its own toast; the approval route is
        // fetched only if all pass.
        if (validation()) {
            if (expensesCountCheck()) {
                ToastUtil.showToast(this, getResources().getString(R.string.expense_add_expenses_count_check));
                return;
            }
            if (!amountMatchCheck()) {
                ToastUtil.showToast(this, getResources().getString(R.string.expense_add_amount_match_check));
                return;
            }
            if (cachlessRebateOverCheck()) {
                getApprovalRoute();
            } else {
                ToastUtil.showToast(this, getResources().getString(R.string.application_add_cashlessRebate_over_check));
            }

        } else {
            ToastUtil.showToast(this, getResources().getString(R.string.err_toast_message));
        }
    }

    private boolean expensesCountCheck() {
        // True when the form requires attached expenses, allows at least one, and none are
        // attached; a true result blocks the request.
        if ((mDetailDto.expenses == null || mDetailDto.expenses.size() == 0) &&
                mDetailDto.maxExpenseCount > 0 && mDetailDto.isExpenseAttach) {
            return true;
        }
        return false;
    }

    private void actionButtonSave() {
        // Saving skips the count, amount and rebate checks; the flag tells validation which rule
        // set applies.
        isCheckSaveApply = false;
        if (validation()) {
            // Values are recalculated into the detail before it is sent, so the saved data
            // reflects the current formulas.
            beforeCalc(mDetailDto);
            callAPISave();
        }
    }
    //</editor-fold>


    private void setMode(Enums.ApplicationMode mode) {
        // In display modes every row in both containers is made unclickable so nothing can be
        // edited.
        if (mode.equals(Enums.ApplicationMode.appModeApprovalDisplay) || mode.equals(Enums.ApplicationMode.appModeDisplay)) {
            LinearLayout lnContent = (LinearLayout) findViewById(R.id.appDetailFixedItemContainer);
            for (int i = 0; i < lnContent.getChildCount(); i++) {
                lnContent.getChildAt(i).setClickable(false);
            }
            lnContent = (LinearLayout) findViewById(R.id.appDetailItemContainer);
            for (int i = 0; i < lnContent.getChildCount(); i++) {
                lnContent.getChildAt(i).setClickable(false);
            }
        }
        if (mode.equals(Enums.ApplicationMode.appModeApprovalDisplay) || mode.equals(Enums.ApplicationMode.appModeApprovalEdit)) {
            findViewById(R.id.expenseInAppTitle).setVisibility(View.GONE);
        }
        // The footer buttons are left unconfigured when the screen was opened from the approval or
        // skip list.
        if (!mFrom.equals("ApprovalOrSkipListActivity"))
            ((RequestFooter) findViewById(R.id.view_app_footer)).setMode(mode, apply, takeback, mListAvailableAction);
    }

    private void initEditText(EditText editText, final boolean mustInput) {
        editText.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                current = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The error marker is removed only when the text really differs from what it held
                // before the change.
                if (!editable.toString().equals(current)) {
                    removeValidation(editText);
                }
            }
        });
    }


    private void initLostFocus(final TextView textView, final boolean mustInput) {
        textView.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                current = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires only when the previous text was non-empty, so the first fill of an empty
                // field never triggers a recalculation; the flags are set before callAPICalc so
                // the response handling can see that a field edit caused it.
                if (!TextUtils.isEmpty(current) && !editable.toString().equals(current)) {
                    removeValidation(textView);
                    //再計算(formula系)
                    Object obj = textView.getTag();
                    if (obj != null && obj instanceof GetApplicationResponseDto.FormField) {
                        if (isFormulaTarget((GetApplicationResponseDto.FormField) obj)) {
                            dispatchTouchEvent = true;
                            changeTextField = true;
                            firstDetailOpen = false;
                            callAPICalc(mDetailDto);
                        }
                    }
                }
            }
        });
    }

    private void initLostFocusForCalc(final TextView textView, final boolean mustInput) {
        textView.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                current = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as initLostFocus: an empty-to-value change does not recalculate, only
                // a change to existing text.
                if (!TextUtils.isEmpty(current) && !editable.toString().equals(current)) {
                    callAPICalc(mDetailDto);
                }
            }
        });
    }


    private void removeValidation(TextView textView) {
        // The error view is looked up in the field's parent; if none is there, nothing is reset.
        View view = ((View) textView.getParent()).findViewById(R.id.app_item_validation);
        if (view != null) {
            textView.setBackgroundResource(R.drawable.edittext_bg_normal);
            ((View) textView.getParent()).findViewById(R.id.view_app_item_separator).setBackgroundColor(
                    ContextCompat.getColor(this, R.color.colorDivider));
            ((ViewGroup) textView.getParent()).removeView(view);
        }
    }


    //<editor-fold desc="Eventbusイベント">
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheFilesPostEvent(CacheFilesPostEvent event) {
        if (event != null) {
            ArrayList<AttachmentFileDto> attachmentFileDtos = new ArrayList<>();
            Uri uri = Uri.fromFile(new File(event.filePath));
            AttachmentFileDto attachmentFileDto = new AttachmentFileDto();
            attachmentFileDto.cache = true;
            attachmentFileDto.deleted = false;
            // Only the first id in the response is used, one attachment per event.
            attachmentFileDto.id = event.cacheFilesPostResponseDto.ids.get(0);
            attachmentFileDto.uri = uri;
            // Drops a trailing run of digits plus ".tmp" in any case, then every "cache" in the
            // file name; for example "cachereceipt.pdf123.tmp" becomes "receipt.pdf".
            String temp = event.filePath.replaceFirst("\\d+\\.[tT][mM][pP]$", "");
            attachmentFileDto.name = new File(temp).getName().replace("cache", "");
            attachmentFileDto.mime = "";
            attachmentFileDtos.add(attachmentFileDto);
            attachmentListAdapter.setFileNames(attachmentFileDtos);
            updateAttachmentCount((TextView) attachmentFileView.findViewById(R.id.app_item_value), attachmentListAdapter.getItemCount());
            if (attachmentFileView.getTag() != null && attachmentFileView.getTag() instanceof GetApplicationResponseDto.FormField) {
                try {
                    // The whole attachment list is stored as JSON in the form field; if
                    // serialization throws, the field keeps its previous value.
                    String jsonInString = new Gson().toJson(getAttachmentFiles());
                    ((GetApplicationResponseDto.FormField) attachmentFileView.getTag()).bodyItem.value = jsonInString;
                } catch (Exception ex) {
                }
            }
        }
    }
    //</editor-fold>
}
