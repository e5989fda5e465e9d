package jp.ixsalia.vis.expenses.views.activities;

import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.AnalyzeImageResponseDto;
import jp.ixsalia.vis.expenses.dtos.ConditionDto;
import jp.ixsalia.vis.expenses.dtos.GetCategoryGroupsDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseDeleteRequestDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseRequestDto;
import jp.ixsalia.vis.expenses.usecases.ExpenseUseCase;
import jp.ixsalia.vis.expenses.views.customviews.TabBarExpenseAdd;
import jp.ixsalia.vis.expenses.views.fragments.ReceiptImageViewFragment;

/**
 * Screen for adding, showing or editing one expense. Tab 1 uses the normal item list and tab 2 the
 * transport list.
 */
public class ExpenseAddActivity extends BaseActivity
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private final String[] mExpenseTypes;
    View mButtonRequest;
    TabBarExpenseAdd mTabBar;
    TextView mTvDate;
    CheckBox mCbRoundTrip;
    TextView mCbRoundTripText;
    Bitmap bitmap;
    ReceiptImageViewFragment imageViewFragment;
    String mImageId;
    String mVialist;
    private String mFrom;
    private String mExpenseType;
    private Enums.ExpenseMode mMode;
    private ExpenseUseCase mUseCase;
    private PostExpenseRequestDto mPostDto;
    private PostExpenseDeleteRequestDto mPostDeleteDto;
    private GetExpenseResponseDto mGetDto;
    private GetHomeListResponseDto.HomeListItem mExpense;
    private ConditionDto mConditionDto;
    private View taxableTypeView;
    private RadioGroup taxableTypeRadioGroup;
    private RadioButton taxationRadioButton;
    private RadioButton taxFreeRadioButton;
    private int mTabNo;
    private int mId;
    private String[] itemIdNormal;
    private int[] itemTitleNormal;
    private String[] itemIdTransport;
    private int[] itemTitleTransport;
    private boolean mSaveProcessing;

    RadioGroup rg;

    private ImageView receiptImageView;
    private Uri mPicUri;
    private AnalyzeImageResponseDto analyzeImageResponseDto;
    private GetCategoryGroupsDto getCategoryGroupsDto;
    private int mMaxExpenseCount;
    private ArrayList<Long> addExpense;
    private int mCurrentExpenseCount;
    private int managementFormId;
    private boolean openDetail;
    String mDisplayRoute;
    private boolean isFromReceipt;
    private boolean firstFileopen;

    /**
     * Refreshes the OCR warnings, then for entry routes other than receipt screens flags an empty
     * payee and a missing payment date.
     */
    private void updateOCRWarningsFromReceipt() {
        updateOCRWarnings();

        // The OCR-based payee and date checks run only when the screen was not opened from
        // "ADD_RECEIPT" or "ReceiptDetailActivity". mFrom must be non-null.
        if (!(mFrom.equals("ADD_RECEIPT") || mFrom.equals("ReceiptDetailActivity"))) {
            if (analyzeImageResponseDto != null && analyzeImageResponseDto.ocrResult != null) {
                String mPayeeStr = ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).getText().toString();
                String mPaymentDate = analyzeImageResponseDto.ocrResult.paymentDate;

                if (mPayeeStr.isEmpty()) {
                    setFieldErrorBGColor(R.id.view_expense_item_payee, R.id.expense_item_value, true);
                    findViewById(R.id.expense_item_payee_warning).setVisibility(View.VISIBLE);
                } else {
                    setFieldErrorBGColor(R.id.view_expense_item_payee, R.id.expense_item_value, false);
                    findViewById(R.id.expense_item_payee_warning).setVisibility(View.GONE);
                }

                // A "0000/00/00" OCR date counts as missing. The field is filled with today's date
                // and flagged so the user checks it.
                if (TextUtils.isEmpty(mPaymentDate) || mPaymentDate.equals("0000/00/00")) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    Date date = new Date(System.currentTimeMillis());

                    ((TextView) findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value)).setText(format.format(date));
                    setFieldErrorBGColor(R.id.view_expense_item_date, R.id.expense_item_date_value, true);
                    findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_warning).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_warning).setVisibility(View.GONE);
                }
            } else {
                setFieldErrorBGColor(R.id.view_expense_item_payee, R.id.expense_item_value, true);
                findViewById(R.id.expense_item_payee_warning).setVisibility(View.VISIBLE);
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                Date date = new Date(System.currentTimeMillis());

                ((TextView) findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_value)).setText(format.format(date));
                setFieldErrorBGColor(R.id.view_expense_item_date, R.id.expense_item_date_value, true);
                findViewById(R.id.view_expense_item_date).findViewById(R.id.expense_item_date_warning).setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindView() {
        rg = findViewById(R.id.expense_item_radio_group);
        mTabBar = findViewById(R.id.tabBarExpenseAdd);
        mTvDate = findViewById(R.id.expense_item_date_value);
        receiptImageView = findViewById(R.id.expense_item_receipt_imgview);
        mCbRoundTrip = findViewById(R.id.view_expense_item_round_trip);
        mCbRoundTripText = findViewById(R.id.view_expense_item_round_trip_alert);

        // Only add mode pre-fills today's date and runs the money and breakdown field checks.
        if (mMode == Enums.ExpenseMode.expenseModeAdd) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date(System.currentTimeMillis());

            mTvDate.setText(format.format(date));
            ((TextView) mTvDate.findViewById(R.id.expense_item_date_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_check, 0);
            checkEditTextField((EditText) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value),R.id.view_expense_item_money);
            checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_tax10);
            checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_taxRelief8);
            checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_nonTaxable);
            checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_unTaxable);
            checkBreakdownTextField((EditText) findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value), R.id.view_expense_item_money_tax8);
        }
        setHintFields();
    }

    /**
     * Resets the screen to a blank entry, for example after one expense has been saved and another
     * is to be added.
     */
    private void reBindView() {
        mSaveProcessing = false;
        TextView mTvPayee = findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value);
        if (mTvPayee != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTvPayee.getWindowToken(), 0);
        }

        // Every rebind returns to tab 1 and drops all DTOs from the previous entry.
        mTabNo = 1;
        mGetDto = null;
        mPostDeleteDto = new PostExpenseDeleteRequestDto();
        mPostDto = new PostExpenseRequestDto();

        mExpense = null;
        mConditionDto = null;
        analyzeImageResponseDto = null;
        getCategoryGroupsDto = null;

        rg.check(R.id.radioButton1);

        mPicUri = null;
        bitmap = null;
        // The receipt image, its fragment and the image id are torn down only when an image is
        // showing, so imageViewFragment must be set whenever the view has a drawable.
        if (receiptImageView.getDrawable() != null) {
            Glide.with(this).clear(receiptImageView);
            mImageId = "";
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(imageViewFragment);
            transaction.commit();
            initWarning();
        }

        mDisplayRoute = null;
        mVialist = null;
        ScrollView scrollView = findViewById(R.id.scrollViewExpenseAdd);
        scrollView.scrollTo(0, 0);

        // bitmap was cleared above before initLabel runs. initLabel picks the picture hint text
        // from bitmap and mImageId.
        setBundleValue();
        initView();
        setTab(mTabNo);
        initLabel(mTabNo);

        // A non-zero mId loads an existing expense through the use case. Otherwise the form gets
        // its initial values.
        if (mId != 0) {
            firstFileopen = true;
            getExpense(mId);
        } else {
            initValue();
        }

        if (isFromReceipt) {
            updateOCRWarningsFromReceipt();
        }

        HashMap<String, String> param = new HashMap<String, String>();
        // managementFormId is sent as a decimal string parameter.
        param.put("managementFormId", Integer.toString(managementFormId));
        mUseCase.getCategoryGroups(param);

        ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).setText("");
        ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).setText("");
        findViewById(R.id.expense_item_category_warning).setVisibility(View.GONE);
        findViewById(R.id.category_ocr_text).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).setText("");
        ((TextView) findViewById(R.id.view_expense_item_route).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
        ((EditText) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).setText("0");
        ((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
        ((TextView) findViewById(R.id.view_expense_item_memo).findViewById(R.id.expense_item_value)).setText("");
        ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);

        Toolbar mToolBar = findViewById(R.id.toolbar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation leaves through callBackScreen(true).
                callBackScreen(true);
            }
        });
    }

    private void setHintFields() {
        mTvDate.setHint("YYYY/MM/DD");
    }

    private void getExpense(int expenseId) {
        mUseCase.getExpense(expenseId);
    }

    private void addExpense(PostExpenseRequestDto dto) {
        // A tab 1 expense always goes out with a fare of 0, whatever the form held.
        if (mTabNo == 1) {
            dto.fare = 0d;
        }
        mUseCase.addExpense(dto);
    }

    private void checkExpense(PostExpenseRequestDto dto) {
        mUseCase.checkExpense(dto);
    }

    private void deleteExpense(PostExpenseDeleteRequestDto dto) {
        mUseCase.deleteExpense(dto);
    }

    private void changeExpense(PostExpenseRequestDto dto) {
        // The proxy code "-1" is sent as an empty string. proxyUserCode must not be null here.
        if (dto.proxyUserCode.equals("-1")) {
            dto.proxyUserCode = "";
        }
        mUseCase.changeExpense(dto);
    }

    private void tabChange(int position) {
        if (mTabNo == position) {
            return;
        }

        // A tab change that arrives while a save is in progress is swallowed once. The flag is
        // cleared here, so only that one change is ignored.
        if (mSaveProcessing) {
            mSaveProcessing = false;
            return;
        }

        mTabNo = position;
        // mExpenseTypes is indexed by tab number minus one, so tab 1 reads index 0 and tab 2 reads
        // index 1.
        mExpenseType = mExpenseTypes[mTabNo - 1];

        initLabel(mTabNo);

        // カテゴリ項目
        String mCategory = ((TextView) findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value)).getText().toString();
        if (mTabNo == 2 && mCategory == "") {
            getCategoryLatest();
            getRouteHistory();
        }

        // Entering tab 2 always resets the taxable type to its first button.
        if (mTabNo == 2) {
            taxableTypeRadioGroup.check(R.id.radioButton1);
        }

        setEnabledTaxableType();
    }

    /**
     * Hides every row, then shows only the rows listed for the given tab.
     */
    private void initLabel(int tabNo) {
        int i = 0;
        ViewGroup list = findViewById(R.id.expense_add_item_list);
        for (i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            v.setVisibility(View.GONE);
        }
        String[] mIds = itemIdNormal;
        int[] mTitles = itemTitleNormal;

        // The hint text switches once a bitmap or an image id exists.
        if (bitmap == null&&TextUtils.isEmpty(mImageId) ) {
            ((TextView) findViewById(R.id.pic_explain)).setText(R.string.L10088);
            ((TextView) findViewById(R.id.pic_explain)).setTextColor(getColor(R.color.colorButton));
        } else {
            ((TextView) findViewById(R.id.pic_explain)).setText(R.string.L10089);
            ((TextView) findViewById(R.id.pic_explain)).setTextColor(getColor(R.color.colorGrayButton));
        }

        findViewById(R.id.view_expense_item_round_trip).setVisibility(View.GONE);
        findViewById(R.id.view_expense_item_round_trip_alert).setVisibility(View.INVISIBLE);
        // When opened from ApplicationAddActivity, the use type cannot be changed.
        if (mFrom.equals("ApplicationAddActivity")) {
            findViewById(R.id.view_expense_item_usetype).findViewById(R.id.radioButton1).setEnabled(false);
            findViewById(R.id.view_expense_item_usetype).findViewById(R.id.radioButton2).setEnabled(false);
        }

        if (tabNo == 2) {
            // Transport entries discard the OCR result and hide the category OCR hints.
            analyzeImageResponseDto = null;
            findViewById(R.id.expense_item_category_warning).setVisibility(View.GONE);
            findViewById(R.id.category_ocr_text).setVisibility(View.GONE);
            if (((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_payee_warning)).getVisibility() == View.VISIBLE) {
                ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_payee_warning)).setText(getResources().getString(R.string.toast_subject_empty_transport));
            }
            mIds = itemIdTransport;
            mTitles = itemTitleTransport;

            if (mMode == Enums.ExpenseMode.expenseModeAdd) {
                findViewById(R.id.layout_round_trip).setVisibility(View.VISIBLE);
                findViewById(R.id.view_expense_item_round_trip).setVisibility(View.VISIBLE);
                findViewById(R.id.view_expense_item_round_trip).setEnabled(true);
            }

            // Only one slot left: a round trip would need two entries
            int i1 = mMaxExpenseCount - (mCurrentExpenseCount + addExpense.size());
            if (i1 == 1) {
                findViewById(R.id.view_expense_item_round_trip).setEnabled(false);
                findViewById(R.id.view_expense_item_round_trip_alert).setVisibility(View.VISIBLE);
            }
        } else {
            if (((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_payee_warning)).getVisibility() == View.VISIBLE) {
                ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_payee_warning)).setText(getResources().getString(R.string.toast_subject_empty_normal));
            }
        }

        for (i = 0; i < mIds.length; i++) {
            // Each entry maps to a view id by name, for example "payee" becomes
            // view_expense_item_payee. A name with no such id resolves to 0 and is skipped.
            int id = getResources().getIdentifier("view_expense_item_" + mIds[i], "id", getPackageName());
            if (id <= 0 || i >= mIds.length) {
                continue;
            }
            View layout = findViewById(id);
            layout.setVisibility(View.VISIBLE);
            if (layout != null) {
                ((TextView) layout.findViewById(R.id.expense_item_label)).setText(getResources().getString(mTitles[i]));
                // In add mode the detail rows stay collapsed: tab 1 hides list indices 3 to 8 and
                // tab 2 hides 4 to 9, which matches the open button being shown and openDetail
                // being false below.
                if (mMode == Enums.ExpenseMode.expenseModeAdd &&
                        ((tabNo == 1 && 2 < i && i < 9)
                        || (tabNo == 2 && 3 < i && i < 10))) {
                    layout.setVisibility(View.GONE);
                }
            }
        }
        findViewById(R.id.etc).setVisibility(View.VISIBLE);
        findViewById(R.id.expense_add_item_money_details).setVisibility(View.VISIBLE);

        if (mMode == Enums.ExpenseMode.expenseModeAdd) {
            findViewById(R.id.expense_button_open).setVisibility(View.VISIBLE);
            findViewById(R.id.expense_button_close).setVisibility(View.GONE);
            findViewById(R.id.expense_item_details_text).setVisibility(View.VISIBLE);
            openDetail = false;
        } else {
            findViewById(R.id.expense_button_open).setVisibility(View.GONE);
            findViewById(R.id.expense_button_close).setVisibility(View.VISIBLE);
            findViewById(R.id.expense_item_details_text).setVisibility(View.INVISIBLE);
            openDetail = true;
        }

        // Display mode leaves the request button's visibility as it was.
        if (mMode != Enums.ExpenseMode.expenseModeDisplay) {
            mButtonRequest.setVisibility(View.VISIBLE);
        }

        // These views are looked up again on every call, so the fields always point at the current
        // layout. The title and help button report clicks to this activity.
        taxableTypeView = findViewById(R.id.view_expense_item_taxable_type);
        taxableTypeView.setVisibility(View.VISIBLE);

        taxableTypeRadioGroup = taxableTypeView.findViewById(R.id.expense_item_radio_group);

        TextView title = taxableTypeView.findViewById(R.id.text_title);
        title.setText(R.string.L00087);
        title.setOnClickListener(this);

        ImageButton helpButton = taxableTypeView.findViewById(R.id.taxable_type_help_icon);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setOnClickListener(this);

        taxationRadioButton = taxableTypeView.findViewById(R.id.radioButton1);
        taxationRadioButton.setText(R.string.L00084);

        taxFreeRadioButton = taxableTypeView.findViewById(R.id.radioButton2);
        taxFreeRadioButton.setText(R.string.L00085);
    }

}
