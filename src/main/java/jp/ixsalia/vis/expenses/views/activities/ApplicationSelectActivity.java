/*
 * Lets the user pick which application to create or open for the expenses handed in by the caller.
 * onCreate reads the extras, builds new-form rows from a passed form list, then asks
 * ApplicationUseCase for selection data. The answers arrive as EventBus events on the main thread,
 * and each handler inflates rows into the layout. Clicking a row packs a bundle and passes it to
 * BaseActivity.gotoApplicationAdd. The preliminary-application path is two steps: the click stores
 * isRegisterAdvance and preliminaryAppId, then onGetSubsequentFormResponseEvent reads them when
 * the form lookup returns.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetApplicationDraftListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetSelectApplicationDto;
import jp.ixsalia.vis.expenses.dtos.SelectedExpensesDto;
import jp.ixsalia.vis.expenses.events.GetApplicationDraftListEvent;
import jp.ixsalia.vis.expenses.events.GetSubsequentFormResponseEvent;
import jp.ixsalia.vis.expenses.events.SelectedApplicationEvent;
import jp.ixsalia.vis.expenses.usecases.ApplicationUseCase;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.IconUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplicationSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bundle key for the add screen that marks a registration based on an approved preliminary
     * application; its value is the isRegisterAdvance field at the time of navigation.
     */
    public static final String IS_REGISTER_ADVANCE = "isRegisterAdvance";
    /**
     * Bundle key that onGetSubsequentFormResponseEvent sets to true; gotoApplicationAdd in this
     * class never puts it.
     */
    public static final String IS_REGISTER_TEMP = "isRegisterTemp";

    /**
     * Value of the "from" extra; onCreate compares it with "ExpenseActivity" to choose which
     * selection request is sent.
     */
    private String mFrom;
    private ApplicationUseCase mUseCase;

    /**
     * Forms passed by the caller; when this is null, initView is skipped and no new-form rows are
     * built at creation.
     */
    private ArrayList<GetApplicationListResponseDto.FormInfo> mForms;

    /**
     * Expenses forwarded in every bundle this screen sends; a single Expense extra is wrapped into
     * a one-element list so later code always sees a list.
     */
    private List<GetExpenseListResponseDto.Expense> mExpenses;

    /**
     * When true, onSelectApplication adds new-form rows from the response, and onActivityResult
     * can close this screen after the add screen returns.
     */
    private boolean checkFromScreenExpense = false;

    /**
     * True only between a click on an approved preliminary row and the next reset by onResume or a
     * new-form click; copied into the bundle under IS_REGISTER_ADVANCE.
     */
    boolean isRegisterAdvance;

    /**
     * Same container id that showApplicationDraft uses for preliminary drafts, so both kinds of
     * row share it.
     */
    private LinearLayout selectedList;

    @Override
    int getLayoutResId() {
        return R.layout.activity_application_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            this.mFrom = b.getString("from");
            // The "expense" extra can hold either a List or one Expense, so the type is checked
            // before casting.
            Serializable serializable = b.getSerializable("expense");
            if (serializable instanceof List)
                this.mExpenses = new ArrayList<>((List<GetExpenseListResponseDto.Expense>) serializable);
            else {
                this.mExpenses = new ArrayList<>();
                mExpenses.add((GetExpenseListResponseDto.Expense) serializable);
            }
            this.mForms = (ArrayList<GetApplicationListResponseDto.FormInfo>) b.getSerializable("forms");
            this.checkFromScreenExpense = b.getBoolean("checkFromScreenExpense");
            // Falls back to "" when the extra is absent, matching the field's initial value.
            this.ProxyUserCode = b.getString("proxyUserCode", "");
        }

        mUseCase = new ApplicationUseCase();
        bindView();
        initToolBar();
        if (mForms != null) {
            initView();
        }

        // A call from ExpenseActivity sends the carried expenses converted by setDto; any other
        // caller sends an empty id list instead.
        if (mFrom.equals("ExpenseActivity")) {
            mUseCase.getSelectInfoFromExpense(setDto(mExpenses), ProxyUserCode);
        } else {
            SelectedExpensesDto dto = new SelectedExpensesDto();
            dto.selectedExpensesId = new ArrayList<>(0);
            mUseCase.getSelectInfo(dto, ProxyUserCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on each return to this screen so a preliminary flag from an earlier click is not
        // carried into the next navigation.
        isRegisterAdvance = false;
    }

    private void bindView() {
        selectedList = findViewById(R.id.applicationPreContainer);
    }

    private void initToolBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.L10068));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
    }

    private void initView() {
        LinearLayout mainLayout = findViewById(R.id.applicationNewContainer);
        for (GetApplicationListResponseDto.FormInfo form : mForms) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_item_app_new, mainLayout, false);
            ImageView icon = view.findViewById(R.id.list_item_icon);
            // The row icon is chosen from the form's templateFormId.
            icon.setImageResource(IconUtil.getDefaultIconType2(form.templateFormId));
            TextView appNo = view.findViewById(R.id.app_new_item_no);
            appNo.setText(form.code);
            TextView appTitle = view.findViewById(R.id.app_new_item_top);
            appTitle.setText(form.name);
            TextView appDesc = view.findViewById(R.id.app_new_item_bottom);
            // Shows a fixed Japanese fallback text when the explanation is null or empty.
            appDesc.setText(TextUtils.isEmpty(form.explanation) ? "説明がありません" : form.explanation);
            view.setTag(form.id);
            view.setOnClickListener(v -> {
                try {
                    // A new-form click is never an advance registration, so the flag left by an
                    // earlier preliminary click is cleared first.
                    isRegisterAdvance = false;
                    // Application id 0 together with appModeAdd opens a blank new application for
                    // this form.
                    gotoApplicationAdd(Enums.ApplicationMode.appModeAdd, form.id, 0, form.managementFormId, form.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            mainLayout.addView(view);
        }
    }

    /**
     * Template id used for the icon of the preliminary row being built; it is a field, so a row
     * with no matching form reuses the previous row's value.
     */
    private int mTemplateFormId;
    private String ProxyUserCode = "";
    /**
     * Maps template ids 2 to 8 to Japanese form names.
     */
    private final Map<Integer, String> templateList = new HashMap<Integer, String>() {{
        put(2, "経費精算書");
        put(3, "交通費精算書");
        put(4, "出張旅費精算書");
        put(5, "交際費等使用報告書");
        put(6, "経費使用伺書");
        put(7, "事前出張申請書");
        put(8, "交際費等使用伺書");
    }};

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation returns isCheckFromSelect, which tells the caller whether the user went on
        // to the add screen.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("isCheckFromSelect", isCheckFromSelect);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int RequestCode, int ResultCode, Intent data) {
        super.onActivityResult(RequestCode, ResultCode, data);
        // Cancelled or failed results are ignored and this screen stays open.
        if (RESULT_OK != ResultCode) {
            return;
        }
        if (RequestCode == REQ_CODE_APPLICATION_ADD) {
            // The add screen's checkFromScreenExpense flag decides whether this screen forwards
            // RESULT_OK and finishes; without it the user returns here.
            boolean check = data.hasExtra("checkFromScreenExpense") ? data.getExtras().getBoolean("checkFromScreenExpense") : false;
            if (check) {
                Intent intent = new Intent();
                intent.putExtra("isCheckFromSelect", isCheckFromSelect);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApplicationDraftListEvent(GetApplicationDraftListEvent event) {
        if (event.responseDto != null && event.responseDto.data != null) {
            ArrayList<GetApplicationDraftListResponseDto.ApplicationDraft> draftList = event.responseDto.data;
            showApplicationDraft(draftList);
        }
    }

    /**
     * Preliminary drafts show only title and id; other drafts also show count, the amount
     * formatted as yen, and the filing date converted from cmn_date_format to cmn_date_format_jp.
     * Each container becomes visible only once it receives a row.
     */
    private void showApplicationDraft(ArrayList<GetApplicationDraftListResponseDto.ApplicationDraft> draftList) {
        LinearLayout draftContainer = findViewById(R.id.applicationDraftContainer);
        LinearLayout preContainer = findViewById(R.id.applicationPreContainer);
        for (int i = 0; i < draftList.size(); i++) {
            GetApplicationDraftListResponseDto.ApplicationDraft item = draftList.get(i);
            View view;
            if (item.preliminary) {
                preContainer.setVisibility(View.VISIBLE);
                view = LayoutInflater.from(this).
                        inflate(R.layout.view_item_app_draft, preContainer, false);
                preContainer.addView(view);
                TextView top1 = view.findViewById(R.id.app_draft_item_top_1);
                top1.setText(item.title);
                TextView bottom1 = view.findViewById(R.id.app_draft_item_bottom_1);
                bottom1.setText(String.format(getString(R.string.L0019), "" + item.id));
            } else {
                draftContainer.setVisibility(View.VISIBLE);
                view = LayoutInflater.from(this).
                        inflate(R.layout.view_item_app_draft, draftContainer, false);
                draftContainer.addView(view);
                TextView top1 = view.findViewById(R.id.app_draft_item_top_1);
                top1.setText(item.title);
                TextView top2 = view.findViewById(R.id.app_draft_item_top_2);
                top2.setText(String.format(getString(R.string.L0018), item.count));
                TextView top3 = view.findViewById(R.id.app_draft_item_top_3);
                top3.setText(CmnUtil.getMoneyFormatYen(item.amount));
                TextView bottom1 = view.findViewById(R.id.app_draft_item_bottom_1);
                bottom1.setText(String.format(getString(R.string.L0019), "" + item.id));
                TextView bottom2 = view.findViewById(R.id.app_draft_item_bottom_2);
                bottom2.setText(String.format(getString(R.string.L0020),
                        CmnUtil.getDateString(item.filingDate,
                                getString(R.string.cmn_date_format),
                                getString(R.string.cmn_date_format_jp))));
            }

            view.setTag(item.id);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drafts reopen in edit mode with their own id, and item.formId is passed as
                    // both the form id and the management form id.
                    gotoApplicationAdd(Enums.ApplicationMode.appModeEdit, item.formId, item.id, item.formId, item.title);
                }
            });
        }
    }

    public boolean isCheckFromSelect = false;

    public void gotoApplicationAdd(Enums.ApplicationMode applicationMode, int formId, int applicationId, int managementFormId, String title) {
        // Set before navigating so later results report that the user moved on from this screen.
        isCheckFromSelect = true;
        Bundle bundle = new Bundle();
        bundle.putInt("applicationFormId", formId);
        bundle.putInt("managementFormId", managementFormId);
        // The cast relies on mExpenses being the ArrayList created in onCreate.
        bundle.putSerializable("expense", (Serializable) mExpenses);
        bundle.putString("title", title);
        bundle.putBoolean(IS_REGISTER_ADVANCE, isRegisterAdvance);
        bundle.putBoolean("checkFromScreenExpense", checkFromScreenExpense);
        bundle.putString("proxyUserCode", ProxyUserCode);
        // The simple class name is passed to the base navigation as the origin screen.
        super.gotoApplicationAdd(applicationMode, applicationId, bundle, getClass().getSimpleName());
    }

    public void gotoApplicationAddTemp(int formId) {
        // The answer arrives in onGetSubsequentFormResponseEvent, which reads preliminaryAppId and
        // isRegisterAdvance, so callers must set both before calling this.
        mUseCase.getSubsequentForm(formId);
    }

    @Override
    public void onClick(View v) {
        // Logs the resource name of the clicked view; the switch has no cases, so nothing else
        // happens.
        LogUtil.log().i(getResources().getResourceName(v.getId()));

        switch (v.getId()) {
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectApplication(SelectedApplicationEvent event) {
        // DecimalFormat in the default locale groups digits, so an amount of 12345 becomes
        // "12,345" before L0013 wraps it.
        DecimalFormat df = new DecimalFormat();
        if (event.dto != null) {
            if (event.dto.data != null && event.dto.data.size() > 0) {
                for (GetSelectApplicationDto.SelectedApplication application : event.dto.data) {
                    // A row is shown only for preliminary applications whose status is "approved"
                    // and whose definitive value is 0.
                    if (application.getPreliminary() && application.getStatus().equals("approved") && application.getDefinitive() == 0) {

                        // Scans every form, so when several share the management form id, the last
                        // match sets the icon template.
                        for (int i = 0; event.dto.forms != null && event.dto.forms.size() > i; i++) {
                            if (event.dto.forms.get(i).managementFormId == application.managementFormId) {
                                mTemplateFormId = event.dto.forms.get(i).templateFormId;
                            }
                        }

                        View selectItem = LayoutInflater.from(this).
                                inflate(R.layout.item_selected_application, selectedList, false);

                        TextView tvNo, tvTitle, tvAmount, tvDate;
                        tvNo = selectItem.findViewById(R.id.tv_number);
                        tvTitle = selectItem.findViewById(R.id.tv_title);
                        tvAmount = selectItem.findViewById(R.id.tv_amount);
                        // The filing date goes into the view with id tv_no.
                        tvDate = selectItem.findViewById(R.id.tv_no);
                        ImageView icon = selectItem.findViewById(R.id.list_item_icon);
                        icon.setImageResource(IconUtil.getDefaultIconType2(mTemplateFormId));
                        tvNo.setText(application.getApplicationNo());
                        tvTitle.setText(application.getTitle());
                        tvAmount.setText(getString(R.string.L0013, df.format(application.getAmount())));
                        tvDate.setText(application.getFilingDate());
                        selectItem.setOnClickListener(v -> {
                            // State is stored before the asynchronous form lookup because the
                            // response handler reads it later.
                            isRegisterAdvance = true;
                            preliminaryAppId = application.getId();
                            gotoApplicationAddTemp(application.managementFormId);
                        });
                        selectedList.addView(selectItem);
                    }
                }
            }

            //申請種別
            if (event.dto.forms != null && event.dto.forms.size() > 0) {
                // New-form rows from the response are added only when the screen came from the
                // expense flow, and only for template ids 2, 3, 4, 5 or 9 whose maxExpenseCount is
                // above 0.
                if (checkFromScreenExpense) {
                    LinearLayout mainLayout = findViewById(R.id.applicationNewContainer);
                    for (GetSelectApplicationDto.FormInfo form : event.dto.forms) {
                        if ((
                                form.templateFormId == 2 ||
                                form.templateFormId == 3 ||
                                form.templateFormId == 4 ||
                                form.templateFormId == 5 ||
                                form.templateFormId == 9
                                ) && form.maxExpenseCount > 0) {

                            View view = LayoutInflater.from(this).inflate(R.layout.view_item_app_new, mainLayout, false);
                            mainLayout.addView(view);
                            ImageView icon = view.findViewById(R.id.list_item_icon);
                            icon.setImageResource(IconUtil.getDefaultIconType2(form.templateFormId));
                            TextView appNo = view.findViewById(R.id.app_new_item_no);
                            appNo.setText(form.code);
                            TextView appTitle = view.findViewById(R.id.app_new_item_top);
                            appTitle.setText(form.name);
                            TextView appDesc = view.findViewById(R.id.app_new_item_bottom);
                            appDesc.setText(TextUtils.isEmpty(form.explanation) ? "説明がありません" : form.explanation);
                            view.setTag(form.id);
                            view.setOnClickListener(v -> {
                                try {
                                    isRegisterAdvance = false;
                                    gotoApplicationAdd(Enums.ApplicationMode.appModeAdd, form.id, 0, form.managementFormId, form.name);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    }
                }
            } else {
                // With no forms in the response, the preliminary container is hidden even if rows
                // were just added to it.
                selectedList.setVisibility(View.GONE);
            }
        } else {
            // A null response hides the preliminary container.
            selectedList.setVisibility(View.GONE);
        }
    }

    /**
     * Id of the clicked approved preliminary application; it is 0 until such a row is clicked and
     * is sent as the application id once the subsequent form arrives.
     */
    private int preliminaryAppId = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSubsequentFormResponseEvent(GetSubsequentFormResponseEvent event) {
        // Builds the same bundle as gotoApplicationAdd, but takes the form ids from the response,
        // uses a fixed title, and sets IS_REGISTER_TEMP to true.
        String title = getString(R.string.application_add_title);
        isCheckFromSelect = true;
        Bundle bundle = new Bundle();
        bundle.putInt("applicationFormId", event.responseDto.info.formId);
        bundle.putInt("managementFormId", event.responseDto.info.managementFormId);
        bundle.putSerializable("expense", (Serializable) mExpenses);
        bundle.putString("title", title);
        bundle.putBoolean(IS_REGISTER_ADVANCE, isRegisterAdvance);
        bundle.putBoolean(IS_REGISTER_TEMP, true);
        bundle.putBoolean("checkFromScreenExpense", checkFromScreenExpense);
        bundle.putString("proxyUserCode", ProxyUserCode);
        // Opens in add mode with preliminaryAppId as the application id, so the new application is
        // tied to the chosen preliminary one.
        super.gotoApplicationAdd(Enums.ApplicationMode.appModeAdd, preliminaryAppId, bundle, getClass().getSimpleName());
    }

    /**
     * Copies each expense into a SelectedExpensesDto marked as selected, keeping the input order;
     * each amount field is narrowed to int by a cast.
     */
    private List<SelectedExpensesDto> setDto(List<GetExpenseListResponseDto.Expense> mExpenses) {
        List<SelectedExpensesDto> listDto = new ArrayList<>();
        for (GetExpenseListResponseDto.Expense mExpense : mExpenses) {
            SelectedExpensesDto dto = new SelectedExpensesDto();
            dto.selected = true;
            dto.pages = mExpense.pages;
            dto.row = mExpense.row;
            dto.id = mExpense.id;
            dto.expenseType = mExpense.expenseType;
            dto.paymentDate = mExpense.paymentDate;
            dto.subject = mExpense.subject;
            dto.categoryId = mExpense.categoryId;
            dto.iconType = mExpense.iconType;
            dto.paymentAmount = (int) mExpense.paymentAmount;
            dto.tax10PaymentAmount = (int) mExpense.tax10PaymentAmount;
            dto.taxRelief8PaymentAmount = (int) mExpense.taxRelief8PaymentAmount;
            dto.nonTaxablePaymentAmount = (int) mExpense.nonTaxablePaymentAmount;
            dto.unTaxablePaymentAmount = (int) mExpense.unTaxablePaymentAmount;
            dto.tax8PaymentAmount = (int) mExpense.tax8PaymentAmount;
            dto.cashlessRebate = (int) mExpense.cashlessRebate;
            dto.memo = mExpense.memo;
            dto.useType = mExpense.useType;
            dto.applicationId = mExpense.applicationId;
            dto.rowVersion = mExpense.rowVersion;
            listDto.add(dto);
        }
        return listDto;
    }
}
