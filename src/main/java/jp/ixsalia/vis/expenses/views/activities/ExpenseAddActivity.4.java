package jp.ixsalia.vis.expenses.views.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.stream.Collectors;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseRequestDto;
import jp.ixsalia.vis.expenses.dtos.RouteHistoryResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.views.adapters.RouteHistoryListAdapter;
import jp.ixsalia.vis.expenses.views.customviews.TabBarExpenseAdd;

public class ExpenseAddActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    // UI
    TextView mTvDate; // 日付
    TabBarExpenseAdd mTabBar; // タブバー

    private RouteHistoryListAdapter mRouteHistoryListAdapter; //支払先履歴リスト描画
    private PopupWindow routeHistoryPopUpWindow; //支払先履歴PopUpWindow
    private PostExpenseRequestDto mPostDto;
    private RouteHistoryResponseDto routeHistoryResponseDto; //レスポンス

    private Enums.ExpenseMode mMode;
    private int mTabNo;
    private String mFrom;
    private int firstOpenCnt = 0;
    private boolean firstFileopen = false;
    private int ConsumptionTax;
    private GetExpenseResponseDto mGetDto; //申請明細情報レスポンス
    private GetExpenseResponseDto.ProxyUser mProxyUser; //代理申請者
    private GetExpenseResponseDto.ProxyUser mTargetUser; //申請対象者

    private RecyclerView routeHistoryRecyclerView;
    private EditText money;

    private int serviceType;
    private ArrayList<Long> addExpense = new ArrayList<>();
    private GetExpenseListResponseDto.ProxyUser mProxyFirstUser; //代理申請者

    String mImageId; //画像保存
    private long linkDataId;
    private TabBarExpenseAdd.OnTabCheckedChangeListener onTabCheckedChangeListener;
    private void setTab(int index) {
        // In edit mode the tab is never changed. Otherwise the listener is registered first, and
        // only when it is non-null is it called and the radio button at index checked, so the
        // radio group does not change without the listener's reaction.
        if (mMode != Enums.ExpenseMode.expenseModeEdit) {
            mTabBar.setOnTabCheckedChangeListener(this.onTabCheckedChangeListener);
            if (onTabCheckedChangeListener != null) {
                onTabCheckedChangeListener.onTabCheckedChange(index);
                RadioGroup radioGroup = findViewById(R.id.radioGroup);
                radioGroup.check(TabBarExpenseAdd.tabId.get(index));
            }
        }
    }
    private RadioGroup taxableTypeRadioGroup;
    private View taxableTypeView;
    private RadioButton taxationRadioButton;
    private RadioButton taxFreeRadioButton;
    private void setEnabledTaxableType() {
        // Dates are compared as "yyyy/MM/dd" strings, which orders correctly only because the
        // format is fixed-width and zero-padded. The taxable type radios are enabled only on tab
        // 1, outside display mode and for dates on or after 2023/10/01.
        if (mTabNo == 1 && mMode != Enums.ExpenseMode.expenseModeDisplay && "2023/10/01".compareTo(mTvDate.getText().toString()) <= 0) {
            taxationRadioButton.setEnabled(true);
            taxFreeRadioButton.setEnabled(true);
        } else {
            taxationRadioButton.setEnabled(false);
            taxFreeRadioButton.setEnabled(false);
        }
    }

    @Override
    protected void onApiResponseSuccess(long[] expenseDetailId) {
        // A null array means the request finished and the screen closes. A non-null array appends
        // its IDs to addExpense, so IDs accumulate across calls.
        if (expenseDetailId == null) {
            // 成功時は前画面に戻る
            callBackScreen(true);
        } else {
            // 明細追加の時に使用
            ArrayList<Long> list = new ArrayList<>(expenseDetailId.length);
            for (long l : expenseDetailId) {
                list.add(l);
            }
            addExpense.addAll(list);
        }
    }

    /**
     * 代理申請画面を表示
     */
    private void showProxyUser() {
        TextView proxy_title = findViewById(R.id.proxy_title); //代理申請タイトル
        RelativeLayout rlUserChoiceArea = findViewById(R.id.rlUserChoiceArea); //選択済patner
        RelativeLayout rlUserChoiceArea2 = findViewById(R.id.rlUserChoiceArea2); //選択済simple
        // Values from mGetDto fill only users not already set, so an earlier selection is kept.
        if (mGetDto != null) {
            if (mTargetUser == null) {
                mTargetUser = mGetDto.user;
            }
            if (mProxyUser == null) {
                mProxyUser = mGetDto.proxyUser;
            }
        }
        // 選択済み代理申請ユーザー
        //自分(null,-1)の時何もしない、スキップする
        if (mTargetUser == null || TextUtils.equals(mTargetUser.code, "-1")) {
            return;
        }

        rlUserChoiceArea.setVisibility(TextUtils.equals(mTargetUser.code, "-1") ? View.GONE : View.VISIBLE);
        //対象者を表示する
        TextView tvChoiceUser = findViewById(R.id.tvChoiceUser);
        proxy_title.setVisibility(TextUtils.equals(mTargetUser.code, "-1") ? View.GONE : View.VISIBLE);
        tvChoiceUser.setText(mTargetUser.name + "（" + mTargetUser.code + "）");
        //代理申請画面を表示する
        if (mProxyFirstUser != null) {
            rlUserChoiceArea2.setVisibility(TextUtils.equals(mProxyFirstUser.code, "-1") ? View.GONE : View.VISIBLE);
            TextView tvChoiceUser2 = findViewById(R.id.tvChoiceUser2);
            tvChoiceUser2.setText(mProxyFirstUser.lastName + " " + mProxyFirstUser.firstName + "（" + mProxyFirstUser.code + "）");
        } else {
            if (mProxyUser != null) {
                if (!TextUtils.equals(mProxyUser.code, "-1")) {
                    rlUserChoiceArea2.setVisibility(TextUtils.equals(mProxyUser.code, "-1") ? View.GONE : View.VISIBLE);
                    TextView tvChoiceUser2 = findViewById(R.id.tvChoiceUser2);
                    tvChoiceUser2.setText(mProxyUser.name + "（" + mProxyUser.code + "）");
                }
            }
        }
    }

    /**
     * Requires mPostDto and mGetDto.expenseDetail to be non-null. useType becomes true only when
     * the detail's value is exactly 1. The image ID is kept both in mImageId and in the request.
     */
    private void cloneDto() {
        mPostDto.id = mGetDto.expenseDetail.id;
        mPostDto.paymentDate = mGetDto.expenseDetail.paymentDate;
        mPostDto.subject = mGetDto.expenseDetail.subject;
        mPostDto.displayRoute = mGetDto.expenseDetail.displayRoute;
        mPostDto.memo = mGetDto.expenseDetail.memo;
        mPostDto.paymentAmount = mGetDto.expenseDetail.paymentAmount;
        mPostDto.tax10PaymentAmount = mGetDto.expenseDetail.tax10PaymentAmount;
        mPostDto.taxRelief8PaymentAmount = mGetDto.expenseDetail.taxRelief8PaymentAmount;
        mPostDto.nonTaxablePaymentAmount = mGetDto.expenseDetail.nonTaxablePaymentAmount;
        mPostDto.unTaxablePaymentAmount = mGetDto.expenseDetail.unTaxablePaymentAmount;
        mPostDto.tax8PaymentAmount = mGetDto.expenseDetail.tax8PaymentAmount;
        mPostDto.cashlessRebate = mGetDto.expenseDetail.cashlessRebate;
        mPostDto.useType = mGetDto.expenseDetail.useType == 1;
        mPostDto.categoryId = mGetDto.expenseDetail.categoryId;
        mPostDto.place = mGetDto.expenseDetail.place;
        mPostDto.viaList = mGetDto.expenseDetail.viaList;
        mPostDto.conditions = mGetDto.expenseDetail.conditions;
        mImageId = mGetDto.expenseDetail.imageId;
        mPostDto.imageId = mGetDto.expenseDetail.imageId;
        mPostDto.imageMime = mGetDto.expenseDetail.imageMime;
        linkDataId = Long.valueOf(mGetDto.expenseDetail.linkDataId);
        mPostDto.rowVersion = mGetDto.expenseDetail.rowVersion;
        serviceType = mGetDto.expenseDetail.serviceType;
        mPostDto.taxableType = mGetDto.expenseDetail.taxableType;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 戻るボタン押下
        switch (item.getItemId()) {
            // The home button is consumed here after setResult(false) instead of being passed to
            // the superclass.
            case android.R.id.home:
                setResult(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initMoney() {
        // 金額
        money = findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value);
        EditText money_tax10 = findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value);
        EditText money_taxRelief8 = findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value);
        EditText money_nonTaxable = findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value);
        EditText money_unTaxable = findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value);
        EditText money_tax8 = findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value);
        EditText money_cashlessRebate = findViewById(R.id.view_expense_item_cashlessRebate).findViewById(R.id.expense_item_value);

        // Each field gets its own watcher bound to that field. The total field is kept in money
        // for later use.
        money.addTextChangedListener(new NumberTextWatcher(money));
        money_tax10.addTextChangedListener(new NumberTextWatcher(money_tax10));
        money_taxRelief8.addTextChangedListener(new NumberTextWatcher(money_taxRelief8));
        money_nonTaxable.addTextChangedListener(new NumberTextWatcher(money_nonTaxable));
        money_unTaxable.addTextChangedListener(new NumberTextWatcher(money_unTaxable));
        money_tax8.addTextChangedListener(new NumberTextWatcher(money_tax8));
        money_cashlessRebate.addTextChangedListener(new NumberTextWatcher(money_cashlessRebate));
    }

    /**
     * Empty text and "0" both count as not entered. Under ADD_RECEIPT no required icon is shown;
     * otherwise it is. Mandatory mFrom must be non-null here.
     */
    private void checkEditTextField(EditText item_edit_text, int resourceId) {
        if (item_edit_text.getText().toString().equals("") || item_edit_text.getText().toString().equals("0")){
            if (mFrom.equals("ADD_RECEIPT")) {
                TextView subject = findViewById(resourceId).findViewById(R.id.expense_item_value);
                subject.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            } else {
                TextView subject = findViewById(resourceId).findViewById(R.id.expense_item_value);
                subject.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_required,0);
            }
        } else {
            //fix arrow
            TextView expense_item_value = findViewById(resourceId).findViewById(R.id.expense_item_value);
            expense_item_value.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_check,0);
            setFieldErrorBGColor(resourceId, R.id.expense_item_value, false);
            // Only the money and payee rows have a warning view to hide; other rows just get the
            // check icon and normal background.
            if (resourceId == R.id.view_expense_item_money) {
                findViewById(resourceId).findViewById(R.id.expense_item_money_warning).setVisibility(View.GONE);
            } else if (resourceId == R.id.view_expense_item_payee) {
                findViewById(resourceId).findViewById(R.id.expense_item_payee_warning).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike checkEditTextField, only empty text counts as missing, so "0" is a valid breakdown
     * amount. The layout for resourceId must contain expense_item_money_warning.
     */
    private void checkBreakdownTextField(EditText item_edit_text, int resourceId) {

        if ((item_edit_text.getText().toString()).equals("")){
            if (mFrom.equals("ADD_RECEIPT")) {
                TextView editText_item = findViewById(resourceId).findViewById(R.id.expense_item_value);
                editText_item.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

            } else {
                TextView editText_item = findViewById(resourceId).findViewById(R.id.expense_item_value);
                editText_item.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_required,0);
            }

        } else {
            //fix arrow
            TextView expense_item_value = findViewById(resourceId).findViewById(R.id.expense_item_value);
            expense_item_value.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_check,0);
            setFieldErrorBGColor(resourceId, R.id.expense_item_value, false);
            findViewById(resourceId).findViewById(R.id.expense_item_money_warning).setVisibility(View.GONE);
        }
    }

    private void autoTransfer() {
        String date = ((TextView)findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value)).getText().toString();
        // This local total shadows the money field and is read as text, so whatever the field
        // shows is copied unchanged.
        String money = ((TextView)findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).getText().toString();
        String money_tax10 = ((TextView)findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value)).getText().toString();
        String money_taxRelief8 = ((TextView)findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value)).getText().toString();
        String money_nonTaxable = ((TextView)findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value)).getText().toString();
        String money_unTaxable = ((TextView)findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value)).getText().toString();
        String money_tax8 = ((TextView)findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value)).getText().toString();
        ArrayList<EditText> texts = new ArrayList<>();

        // An empty date is replaced by today's date so the ConsumptionTax 9 date check below still
        // has a value to compare.
        if(TextUtils.isEmpty(date)){
            date = CmnUtil.getDateString(Calendar.getInstance().getTime());
        }

        if(TextUtils.isEmpty(money_tax10) || CmnUtil.parseInt(money_tax10, 0) != 0){
            EditText money_tax10_field = findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value);
            texts.add(money_tax10_field);
        }

        if(TextUtils.isEmpty(money_taxRelief8) || CmnUtil.parseInt(money_taxRelief8, 0) != 0){
            EditText money_taxRelief8_field = findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value);
            texts.add(money_taxRelief8_field);
        }
        if(TextUtils.isEmpty(money_nonTaxable) || CmnUtil.parseInt(money_nonTaxable, 0) != 0){
            EditText money_nonTaxable_field = findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value);
            texts.add(money_nonTaxable_field);
        }
        if(TextUtils.isEmpty(money_unTaxable) || CmnUtil.parseInt(money_unTaxable, 0) != 0){
            EditText money_unTaxable_field = findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value);
            texts.add(money_unTaxable_field);
        }
        if(TextUtils.isEmpty(money_tax8) || CmnUtil.parseInt(money_tax8, 0) != 0){
            EditText money_tax8_field = findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value);
            texts.add(money_tax8_field);
        }

        // Counts the breakdown fields that are blank or hold a non-zero value; any field reading
        // "0" is left out. Auto-transfer runs only when fewer than two are counted, i.e. at most
        // one breakdown field is still open, and only once the first-open skip has ended. Example:
        // tax10 blank and the other four "0" gives one field, which is first reset to "0" and then
        // may be overwritten below.
        if (texts.size() < 2 && !firstFileopen) {
            if (texts.size() == 1) {
                //総額入力のみの場合は0初期値を入れる
                texts.get(0).setText("0");
            }
            // The total is copied into one breakdown field chosen by ConsumptionTax; values other
            // than 9 and 0 to 4 copy nothing. With 9 the date picks the field: before 2019/10/01
            // the total goes to tax8 and tax10 becomes "0", otherwise the reverse.
            if (ConsumptionTax == 9) {
                if ("2019/10/01".compareTo(date) > 0) {
                    EditText money_tax8_field = findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value);
                    money_tax8_field.setText(money);
                    EditText money_tax10_field = findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value);
                    money_tax10_field.setText("0");
                } else {
                    EditText money_tax10_field = findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value);
                    money_tax10_field.setText(money);
                    EditText money_tax8_field = findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value);
                    money_tax8_field.setText("0");
                }
            } else if (ConsumptionTax == 0) {
                EditText money_tax10_field = findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value);
                money_tax10_field.setText(money);
            } else if (ConsumptionTax == 1) {
                EditText money_taxRelief8_field = findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value);
                money_taxRelief8_field.setText(money);
            } else if (ConsumptionTax == 2) {
                EditText money_nonTaxable_field = findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value);
                money_nonTaxable_field.setText(money);
            } else if (ConsumptionTax == 3) {
                EditText money_unTaxable_field = findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value);
                money_unTaxable_field.setText(money);
            } else if (ConsumptionTax == 4) {
                EditText money_tax8_field = findViewById(R.id.view_expense_item_money_tax8 ).findViewById(R.id.expense_item_value);
                money_tax8_field.setText(money);
            }
        } else if (firstFileopen) {
            firstOpenCnt += 1; //一回目読み込むとき自動転記を1回させない
            if (firstOpenCnt > 1) {
                firstFileopen = false;
            }
        }
    }

    private void initDate() {
        // 日付
        TextView date_item = findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value);
        date_item.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s)) {
                    //fix arrow
                    TextView expense_item_value = findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value);
                    expense_item_value.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_check,0);
                    setFieldErrorBGColor(R.id.view_expense_item_date, R.id.expense_item_date_value, false);
                    findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_validation_warning).setVisibility(View.GONE);
                    findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_warning).setVisibility(View.GONE);
                    if (taxableTypeView != null) {
                        // Dates before 2023/10/01 force radioButton1 before the enabled state is
                        // recomputed, so a disabled group never keeps another choice.
                        if ("2023/10/01".compareTo(s.toString()) > 0) {
                            taxableTypeRadioGroup.check(R.id.radioButton1);
                        }
                        setEnabledTaxableType();
                    }
                }
                // Runs even when the date was cleared; autoTransfer then falls back to today's
                // date.
                autoTransfer();
            }
        });
    }

    private void initSubjectEdit() {
        // 支払い先
        EditText editText = findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value);
        // Inflated without a parent because the list is shown as popup content, not in the
        // activity layout.
        routeHistoryRecyclerView = (RecyclerView) getLayoutInflater().inflate(R.layout.view_route_history_list, null);
        routeHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        routeHistoryRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        //画面にsubjectのEnterEventを設置
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                EditText subject = findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value);
                String keyword = subject.getText().toString();
                boolean ret = false;
                // On tab 1 both the IME search action and a hardware Enter key fetch suggestions,
                // and only these consume the event.
                switch (mTabNo) {
                    case 1:
                        //suggestの結果を取得する
                        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                            getCategorySuggests(keyword);
                            ret = true;
                        }

                        //Enterキー押下時もsuggestの結果を取得する
                        if (actionId == EditorInfo.IME_NULL && event != null) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                getCategorySuggests(keyword);
                                ret = true;
                            }
                        }
                        return ret;

                    case 2:
                        //subject path history suggest function
                        if (routeHistoryResponseDto == null) {
                            return ret;
                        }
                        ret = true;

                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(subject.getWindowToken(), 0);
                            // Keeps results whose place contains the typed text as a
                            // case-sensitive substring; empty text keeps every result.
                            ArrayList<RouteHistoryResponseDto.Result> filterList =
                                    (ArrayList<RouteHistoryResponseDto.Result>)routeHistoryResponseDto.result.stream().
                                    filter(n -> n.place.contains(keyword))
                                    .collect(Collectors.toList());

                            // A new adapter is built for each search and bound to this filtered
                            // list. Click positions therefore refer to filterList, not the full
                            // history.
                            mRouteHistoryListAdapter = new RouteHistoryListAdapter(getApplicationContext(), filterList);
                            routeHistoryRecyclerView.setAdapter(mRouteHistoryListAdapter);
                            mRouteHistoryListAdapter.setOnItemClickListener(setOnItemClickListener(filterList));

                            if (routeHistoryResponseDto != null && mRouteHistoryListAdapter != null) {
                            //PopUp windowを生成
                                View alias = findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value);
                                // The popup is sized to the payee field before showing so the
                                // dropdown lines up under it. routeHistoryPopUpWindow must be
                                // non-null here.
                                routeHistoryPopUpWindow.setWidth(alias.getWidth());
                                routeHistoryPopUpWindow.showAsDropDown(alias);
                                routeHistoryPopUpWindow.setOutsideTouchable(true);
                            }
                        }
                    break;
                }
                return ret;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Icons and warnings are re-evaluated on every edit, including text set from a
                // route history click.
                checkEditTextField(editText, R.id.view_expense_item_payee);
            }
        });
    }

    /**
     * The listener captures the filtered list of one search. A click writes that entry's place
     * into the payee field, passes its viaList on and closes the popup.
     */
    private RouteHistoryListAdapter.OnItemClickListener setOnItemClickListener(ArrayList<RouteHistoryResponseDto.Result> filterList) {
        EditText editText = findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value);

        return new RouteHistoryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                int position = index;
                RouteHistoryResponseDto.Result result = filterList.get(position);
                editText.setText(result.place);
                String viaList = result.viaList;
                onClickRouteHistoryListItem(viaList);
                //closePopupWindow
                routeHistoryPopUpWindow.dismiss();
            }
        };
    }
}
