package jp.ixsalia.vis.expenses.views.activities;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateRequestDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateRequestFirstDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.events.CreateApplicationEvent;
import jp.ixsalia.vis.expenses.events.CreateCalcEvent;
import jp.ixsalia.vis.expenses.events.GetApplicationDetailEvent;
import jp.ixsalia.vis.expenses.usecases.ApplicationUseCase;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListApplicationAddAdapter;
import jp.ixsalia.vis.expenses.views.customviews.RequestFooter;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for creating or viewing an application. Server responses arrive as EventBus events on the
 * UI thread and update the form state kept here.
 */
public class ApplicationAddActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {
  private ApplicationUseCase mUseCase;
  
  private GetApplicationResponseDto mDetailDto;
  //申請フォームデータ
  private GetApplicationResponseDto mFormCalcDto;
  
  private ExpensesListApplicationAddAdapter mListExpenseAdapter;
  private Enums.ApplicationMode mMode;
  
  private boolean isRegisterAdvance;
  private GetApplicationResponseDto mDetailRegisterAdvance;
  
  /**
   * Stays -1 until a detail or create response supplies the form id.
   */
  private int mApplicationFormId = -1;
  private GetApplicationCreateResponseDto createResponseDto = new GetApplicationCreateResponseDto();
  private int maxExpenseCount = 0;
  private boolean apply = false;
  private boolean takeback = false;
  private boolean checkCreateField = false;
  private boolean mCheckItemField = false;
  private ArrayList<String> mListAvailableAction = new ArrayList<>();
  private boolean fromWorkflow = false;
  private EditText edtAfterTemporayPayment = null;
  private boolean isButtonRequest = false;
  private boolean isButtonSave = false;
  private boolean firstDetailOpen = false;
  private boolean changeTextField = false;
  private boolean callCreateExAdd = false;
  private boolean callCreateDialog = false;
  private EditText editAllowance;
  private EditText edtTotalAmountTax10;
  private EditText edtTotalAmountRelief8;
  private EditText edtTotalAmountNonTaxable;
  private EditText edtTotalAmountUnTaxable;
  private EditText edtTotalAmountTax8;
  private EditText edtCashlessRebate;
  private EditText edtTotalAmount2023;
  private int mManagementFormId;
  private String tempRowVersion;
  private boolean changeHanyouField = false;
  private boolean editExpense = false;
  private boolean savingFormula = false;
  
  private String mFrom = "";
  
  /**
   * Ties one rendered field view to its form field definition and body item, so values can be read
   * back by kind.
   */
  public class KindView
  {
    //フィールドの種類
    private int kind;
    private View view;
    public GetApplicationResponseDto.NameAndAmount nameAndAmount;
    private GetApplicationResponseDto.FormField field;
    private GetApplicationResponseDto.ApplicationBodyItem body;
    public KindView(int kind, View view, GetApplicationResponseDto.FormField field, GetApplicationResponseDto.ApplicationBodyItem body)
    {
      this.kind = kind;
      this.view = view;
      this.field = field;
      this.body = body;
    }
  
    @Override
    public String toString()
    {
      return "KindView [" +
        "kind=" + kind +
        " view=" + view +
        " field=" + field +
        " body=" + body +
        ']';
    }
  }
  
  /**
   * Views grouped by field kind. Kind 23 holds KindView entries whose body values are JSON
   * NameAndAmount objects.
   */
  private HashMap<Integer, ArrayList> kindViewMap = new HashMap();
  
  // 共通項目(基本情報など)をフィールドリストの先頭に追加する
  private GetApplicationResponseDto addCommonFields(GetApplicationResponseDto dto)
  {
    // The seven arrays below are parallel, one entry per common field, and the loop reads exactly
    // 15 of each. A length change in any one array needs the same change in all of them and in the
    // loop bound. Order -1 also becomes reserveId -1.
    int [] orderField = {-1, 1001,  1002, 1003, 1004, 1005, 1006,
      -1, -1,
      1011, 1007, 1008,
      -1, 1009, 1010};
    
    String [] nameField = {"基本情報", "部門コード", "部門", "社員コード", "社員", "起票日", "申請書No",  "事前申請書No", "事後申請書No" , "代行者", "申請内容", "申請日", "件名", "期限", "代行対象者社員コード"};
    
    String [] displayModeField = {
        "Fixed",
        "None",
        "Fixed",
        "None",
        "Fixed",
        "Fixed",
        "Fixed",
        
        "Fixed",
        "Fixed",
        "Fixed",
        "Fixed",
        "None",
        "None",
        "None",
        "None"
        };
  
    // Only the application date, title and deadline entries are required and editable. All others
    // are read-only.
    boolean [] requiredField = {false, false, false, false, false, false,   false, false, false, false, false, true, true, true, false};
    boolean [] readOnlyField = { true,  true, true,  true,  true,  true,   true, true, true, true, true,  false, false, false, true};
    int [] kindField = {10, -1, -1, -1, -1, -1,   -1, -1, -1, -1, 10, -1, -1, -1, 1};
    
    // The application date defaults to today and the title comes from the dto. Every other common
    // field starts empty.
    String []valueField = {"", "", "", "", "", "",   "", "", "", "", "", CmnUtil.getDateString(new Date()), dto.title, "", ""};
    
    ArrayList<GetApplicationResponseDto.FormField> commonFields = new ArrayList<>();
    ArrayList<GetApplicationResponseDto.ApplicationBodyItem> plus_body = new ArrayList<>();
    
    for (int ii = 0; ii < 15; ii++) {
      GetApplicationResponseDto.FormField field = new GetApplicationResponseDto.FormField();
      field.order = orderField[ii];
      field.name = nameField[ii];
      field.required = requiredField[ii];
      field.displayMode = displayModeField[ii];
      field.readOnly = readOnlyField[ii];
      field.kind = kindField[ii];
      field.reserveId = orderField[ii];
      field.id = 0;
      
      GetApplicationResponseDto.ApplicationBodyItem body = new GetApplicationResponseDto.ApplicationBodyItem();
      body.id = field.id;
      body.reserveId = field.reserveId;
      body.value = valueField[ii];
      plus_body.add(body);
      
      field.bodyItem = body;
  
      commonFields.add(field);
    }

    // Inserting at index 0 puts the common fields ahead of the server fields, in array order.
    dto.fields.addAll(0, commonFields);
    
    return dto;
  }
  
  private void getApplicationFirstDetail(GetApplicationCreateRequestFirstDto dto) {
    mUseCase.getFormCreateFirst(dto);
  }
  
  private void getApplicationDetail(GetApplicationCreateRequestDto dto) {
    mUseCase.getFormCreate(dto);
  }
  
  private void getApplicationDetail(int applicationFormId, String expenseApplicationFormId) {
    mUseCase.getApplicationDetail(applicationFormId, expenseApplicationFormId);
  }
  
  private void getApplicationDetailWorkflow(String registerApplicationFormId, int workflowId, String additionalValuesJson) {
    // A workflow id of zero or less sends no request, so no detail event follows.
    if (workflowId <= 0)
      return;
    
    mUseCase.getApplicationDetailWorkflow(registerApplicationFormId, workflowId, additionalValuesJson);
  }
  
  @Subscribe(threadMode = ThreadMode.MAIN)    // UIスレッドで実行
  public void onGetApplicationDetailEvent(GetApplicationDetailEvent event) {
    // 取得したイベントを処理
    if (event.responseDto != null) {
      mListAvailableAction = event.responseDto.availableActions;
      // In register-advance mode the response is only stored. The screen, ids and footer are left
      // unchanged.
      if (isRegisterAdvance) {
        mDetailRegisterAdvance = event.responseDto;
      } else {
        // Because && binds tighter than ||, this reads (more than one action and not applied) or
        // remand. Either case makes the form editable (apply = false).
        if (mListAvailableAction.size() > 1 && !event.responseDto.applicationStatus.equals("applied")
            || event.responseDto.applicationStatus.equals("remand"))
          apply = false;
        else
          apply = true;
        
        // takeback is set here but never cleared.
        if (event.responseDto.applicationStatus.equals("takeback"))
          takeback = true;
        
        mListExpenseAdapter.apply = apply;
        mApplicationFormId = event.responseDto.formId;
        mManagementFormId = event.responseDto.managementFormId;
        showApplicationDetail(event.responseDto);
        maxExpenseCount = event.responseDto.maxExpenseCount;
        ((TextView) findViewById(R.id.title)).setText(event.responseDto.title);
  
        checkItemFieldCreate();
        
        // The footer is reconfigured only for workflow screens not opened from
        // ApprovalOrSkipListActivity.
        if(fromWorkflow && !mFrom.equals("ApprovalOrSkipListActivity"))
        {
          // 設定ボタン
          RequestFooter footer = findViewById(R.id.view_app_footer);
          footer.setMode(mMode, apply, takeback, event.responseDto.availableActions);
        }
      }
    }
  }
  
  @Subscribe(threadMode = ThreadMode.MAIN)    // UIスレッドで実行
  public void onCreateApplicationEvent(CreateApplicationEvent event) {
    // 取得したイベントを処理
    if (event.responseDto != null) {
      
      // editExpense takes priority over the one-shot flags below. Its response is merged and then
      // saved at once.
      if(editExpense)
      {
        mApplicationFormId = event.responseDto.formId;
        mDetailDto.expenses = event.responseDto.expenses;
        mManagementFormId = event.responseDto.managementFormId;
        addValueToFieldByExEdit(event.responseDto);
        callAPISave();
      }
      else
      {
        if(callCreateExAdd)
        {
          // The one-shot flags are cleared when used, so the next create response goes to the full
          // create path.
          callCreateExAdd = false;
          mApplicationFormId = event.responseDto.formId;
          mManagementFormId = event.responseDto.managementFormId;
          addValueToFieldByExEdit(event.responseDto);
        }
        else if(callCreateDialog)
        {
          callCreateDialog = false;
          mApplicationFormId = event.responseDto.formId;
          mManagementFormId = event.responseDto.managementFormId;
          addValueToFieldByExEdit(event.responseDto);
        }
        else
        {
          checkCreateField = true;
          mApplicationFormId = event.responseDto.formId;
          mManagementFormId = event.responseDto.managementFormId;
          setListExpenseSelected(event.responseDto.expenses);
          showApplicationCreate(event.responseDto);
          setNameUserPaidToForm();
          maxExpenseCount = event.responseDto.maxExpenseCount;
          createResponseDto = event.responseDto;
          ((TextView) findViewById(R.id.title)).setText(event.responseDto.title);
          checkItemFieldCreate();
        }
      }
      
      // The row version is kept from every create response, whichever branch handled it.
      tempRowVersion = event.responseDto.rowVersion;
    }
  }
  
  /**
   * Adjusts the dto in place before it is sent for calculation.
   */
  private void callAPICalc(GetApplicationResponseDto responseDto)
  {
    beforeCalc(responseDto);
    
    // 種類23の項目で金額が"0"のものは空にする
    ArrayList<KindView> listKindView = kindViewMap.get(23);
    if(listKindView != null) {
      for (int ii = 0; ii < listKindView.size(); ii++) {
        KindView data = listKindView.get(ii);
        // Parse failures, including an empty value that yields a null object, skip only that item,
        // and the rest are still processed.
        try
        {
          GetApplicationResponseDto.ApplicationBodyItem item = getBody(responseDto, data.field.reserveId, data.field.id);
          if (item != null) {
            String amount = item.value;
            GetApplicationResponseDto.NameAndAmount nameAndAmount = new Gson().fromJson(amount, GetApplicationResponseDto.NameAndAmount.class);
            if ("0".equals(nameAndAmount.amount)) {
              nameAndAmount.amount = "";
              item.value = new Gson().toJson(nameAndAmount);
            }
          }
        }
        catch(Exception ex)
        {
        
        }
      }
    }
    
    mUseCase.getFormCalc(responseDto);
  }
  
  @Subscribe(threadMode = ThreadMode.MAIN)    // UIスレッドで実行
  public void onCreateCalcEvent(CreateCalcEvent event) {
    // Marks a calc response as in progress. It is reset after the catch, so an exception does not
    // leave it set.
    savingFormula = true;
    try
    {
      // 取得したイベントを処理
      if (event.responseDto != null)
      {
        // The first calc response after a detail opens is dropped unless a general-purpose field
        // changed. Clearing the flag lets later responses through.
        if(firstDetailOpen && !changeHanyouField)
        {
          firstDetailOpen = false;
        }
        else
        {
          mFormCalcDto = event.responseDto;
          checkItemField(event.responseDto);

          // A request or save deferred until the calc result arrives runs here. Only one runs, and
          // request wins.
          if(isButtonRequest) {
            isButtonRequest = false;
            actionButtonRequest();
          } else if(isButtonSave) {
            isButtonSave = false;
            actionButtonSave();
          }
        }
      }
    }
    catch(Exception ex)
    {
    
    }
    savingFormula = false;
  }
  private void checkItemField(GetApplicationCreateResponseDto event)
  {
    addValueToFieldByExEdit(event);
    // Only one flag is cleared per call. If both were set, changeHanyouField stays set for the
    // next response.
    if(changeTextField)
    {
      changeTextField = false;
    }
    else if(changeHanyouField)
    {
      changeHanyouField = false;
    }
  }
  
  private void checkItemFieldCreate()
  {
    mCheckItemField = true;
  }
  
  private void addFieldAndBody()
  {
    // Appends the reserveId 2023 entries from the calc result without removing any already in
    // mDetailDto.
    for(GetApplicationResponseDto.ApplicationBodyItem item : mFormCalcDto.body) {
      if(item.reserveId == 2023)
        mDetailDto.body.add(item);
    }
  
    for(GetApplicationResponseDto.FormField item : mFormCalcDto.fields) {
      if(item.reserveId == 2023)
        mDetailDto.fields.add(item);
    }
  }
  
  private void addValueToField()
  {
    GetApplicationResponseDto.ApplicationBodyItem add2023Body = null;
    double tempTotalTax10 = 0;
    double tempTotalReduceTax8 = 0;
    double tempTotalNonTaxable = 0;
    double tempTotalUnTaxable = 0;
    double tempTotalTax8 = 0;
    double tempAmount = 0;
    double tempTotalRebate = 0;
    double tempAfterTemporaryPayment = 0;
    
    // Entries sharing a reserveId are summed, and a non-numeric value counts as 0. For example,
    // two 2024 values "1000" and "500" show 1500. 2022 is assigned, not summed, so the last entry
    // wins.
    for (GetApplicationResponseDto.ApplicationBodyItem item: mFormCalcDto.body) {
      if(item.reserveId == 2022)
        tempAfterTemporaryPayment = CmnUtil.parseDouble(item.value, 0d);
      
      if(item.reserveId == 2023)
        add2023Body = item;
  
      if(item.reserveId == 2024)
        tempTotalTax10 += CmnUtil.parseInt(item.value, 0);
  
      if(item.reserveId == 2025)
        tempTotalReduceTax8 += CmnUtil.parseInt(item.value, 0);
  
      if(item.reserveId == 2026)
        tempTotalNonTaxable += CmnUtil.parseInt(item.value, 0);
  
      if(item.reserveId == 2027)
        tempTotalUnTaxable += CmnUtil.parseInt(item.value, 0);
  
      if(item.reserveId == 2028)
        tempTotalTax8 += CmnUtil.parseInt(item.value, 0);
  
      if(item.reserveId == 2014)
        tempAmount += CmnUtil.parseInt(item.value, 0);
      
      if(item.reserveId == 2038)
        tempTotalRebate += CmnUtil.parseInt(item.value, 0);
    }
    
    // Tax 10% is always refreshed. The other totals are left alone while a request or save is
    // pending.
    if(edtTotalAmountTax10 != null)
      setTextNoListener(edtTotalAmountTax10, String.valueOf((int)tempTotalTax10));

    if(!isButtonRequest && !isButtonSave) {
      if (edtTotalAmountRelief8 != null)
        setTextNoListener(edtTotalAmountRelief8, String.valueOf((int) tempTotalReduceTax8));

      if (edtTotalAmountNonTaxable != null)
        setTextNoListener(edtTotalAmountNonTaxable, String.valueOf((int) tempTotalNonTaxable));

      if (edtTotalAmountUnTaxable != null)
        setTextNoListener(edtTotalAmountUnTaxable, String.valueOf((int) tempTotalUnTaxable));

      if (edtTotalAmountTax8 != null)
        setTextNoListener(edtTotalAmountTax8, String.valueOf((int) tempTotalTax8));

      if (edtCashlessRebate != null)
        setTextNoListener(edtCashlessRebate, String.valueOf((int) tempTotalRebate));

      if (editAllowance != null) {
        try {
          setTextNoListener(editAllowance, String.valueOf((int) tempAmount));
        } catch (Exception ex) {}
      }
  
      if (edtAfterTemporayPayment != null)
        setTextNoListener(edtAfterTemporayPayment, showValueAmount(String.valueOf((int) tempAfterTemporaryPayment)));
    }
    
    
    // The last 2023 entry from the calc result is copied into every 2023 entry of the detail body.
    if(add2023Body != null)
    {
      for (GetApplicationResponseDto.ApplicationBodyItem item: mDetailDto.body) {
        if(item.reserveId == 2023)
        {
          item.value = add2023Body.value;
          
          if(edtTotalAmount2023 != null)
            setTextNoListener(edtTotalAmount2023, showValueAmount(item.value));
        }
      }
    }
    
  }
  
  private void updateBodyValue(GetApplicationResponseDto.ApplicationBodyItem valueItem)
  {
    // Does nothing if no detail has been loaded.
    if(mDetailDto == null || mDetailDto.body == null)
      return;
      
    for (GetApplicationResponseDto.ApplicationBodyItem item: mDetailDto.body)
    {
      // Both id and reserveId must match. Only the first match is updated, and a value with no
      // match is dropped.
      if(item.id == valueItem.id && item.reserveId == valueItem.reserveId)
      {
        item.value = valueItem.value;
        break;
      }
    }
  }
}
