package jp.ixsalia.vis.expenses.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.Gson;
import java.io.File;
import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.CodeNameDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateRequestDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.usecases.ApplicationUseCase;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.PathUtil;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

public class ApplicationAddActivity extends BaseActivity implements View.OnClickListener,
        BaseFragment.OnFragmentInteractionListener
{

    /**
     * A value of 0 means no saved application id. See callAPICreate.
     */
    private int mId = 0;

    /**
     * A value of -1 means no temporary id. When set, it overrides mId in the create request.
     */
    private int mTempId = -1;

    // 起票時のManagementId
    private int mManagementFormId = 0;

    // PreliminaryId
    private int mPreliminaryId;

    // 取得したApplicationデータ
    private GetApplicationResponseDto mDetailDto;

    private ApplicationUseCase mUseCase;

    private RelativeLayout mExpenseInAppBtnAdd;

    private TextView mCounter;


    private View deptSelectView;
    private View employeeSelectView;
    private View kamokuSelectView;
    private View hojyoKamokuSelectView;
    private View radioSelectView;
    private View pullDownSelectView;
    private View codeSearchView;
    private View AllowanceView;
    private View PositionView;
    private View attachmentFileView;
    private TextView attachmentTextView;

    private Uri picCameraUri;

    private String resultCodeString;

    private String resultCodeMaster;

    //経費申請時の経費リスト
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpense = new ArrayList<>();

    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected = new ArrayList<>();

    /**
     * With the value 0, any non-empty selection is over the limit and nothing is added.
     */
    private int maxExpenseCount = 0;

    private boolean mCheckItemField = false;

    private AttachmentListAdapter attachmentListAdapter = null;

    private EditText edtAfterTemporayPayment = null;
    private EditText edtPaidAmount = null;

    //取得される経費IDの配列
    private long[] addExpense;

    /**
     * These are one-shot flags that mark which create path is pending.
     */
    private boolean callCreateApi = false;
    private boolean callCreateExAdd = false;
    private boolean callCreateDialog = false;

    private boolean changeHanyouField = false;

    //承認申請時の経費リスト、追加のとき
    private boolean exAddFlag = false;

    private boolean dialogFlag = false;

    private boolean editExpense = false;

    private String ProxyUserCode = "";

    private boolean savingFormula = false;

    /**
     * This is the default attachment limit. setupMaxFileNum replaces it before each add.
     */
    int maxFileNum = 5;	// 5ファイルまで
    @Override
    public void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        Bundle extras = null;

        // 処理のスキップ
        if ( RESULT_OK != resultCode ) {
            return;
        }

        switch ( requestCode ) {
            case 101:

                extras = data.getExtras();
                String resultString = extras.getString( "resultString" );
                String resultKey = data.getStringExtra( "resultKey" );
                CodeNameDto dto = new CodeNameDto();
                dto.code = resultKey;
                dto.name = resultString;
                LogUtil.log().d( "resultString:" + resultString + "; resultKey:" + resultKey );
                if (this.deptSelectView != null) {
                    TextView textView = (TextView) this.deptSelectView.findViewById(R.id.app_item_value);
                    textView.setText(resultString);
                    if (this.deptSelectView.getTag() != null) {
                        if (this.deptSelectView.getTag() instanceof GetApplicationResponseDto.FormField) {
                            try {
                                ((GetApplicationResponseDto.FormField) this.deptSelectView.getTag()).bodyItem.value = new Gson().toJson(dto);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                // The view reference is cleared once used. A later 101 result with no new view set
                // then skips the form update.
                deptSelectView = null;
                break;
            case 102:

                extras = data.getExtras();
                resultCodeString = extras.getString( "resultString" );
                resultCodeMaster = data.getExtras().getString( "resultKey" );
                CodeNameDto dto2 = new CodeNameDto();
                dto2.code = resultCodeMaster;
                dto2.name = resultCodeString;
                LogUtil.log().d( "resultString:" + resultCodeString + "; resultKey:" + resultCodeMaster );
                if (this.codeSearchView != null) {
                    TextView textView = (TextView) this.codeSearchView.findViewById(R.id.app_item_value);
                    textView.setText(resultCodeString);
                    if (this.codeSearchView.getTag() != null) {
                        if (this.codeSearchView.getTag() instanceof GetApplicationResponseDto.FormField) {
                            try {
                                ((GetApplicationResponseDto.FormField) this.codeSearchView.getTag()).bodyItem.value = new Gson().toJson(dto2);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

                // This marks the field as changed and recalculates the form from the current
                // detail data.
                changeHanyouField = true;
                callAPICalc(mDetailDto);
                break;
            case 103:
                extras = data.getExtras();
                String strAllw = extras.getString("resultString");
                int resultKeyAllw = data.getIntExtra("resultKey", -1);
                LogUtil.log().d( "resultString:" + strAllw + "; resultKey:" + resultKeyAllw );

                if (AllowanceView != null) {
                    TextView textView = AllowanceView.findViewById(R.id.app_item_value);
                    textView.setText(strAllw);
                    if (AllowanceView.getTag() != null) {
                        if (AllowanceView.getTag() instanceof GetApplicationResponseDto.FormField) {
                            ((GetApplicationResponseDto.FormField) AllowanceView.getTag()).bodyItem.value = String.valueOf(resultKeyAllw);
                        }
                    }
                }
                break;
            case 104:

                extras = data.getExtras();
                String str = extras.getString( "resultString" );
                int resultKeyTekyo = data.getIntExtra( "resultKey", -1 );
                LogUtil.log().d( "resultString:" + str + "; resultKey:" + resultKeyTekyo );

                if (PositionView != null) {
                    TextView textViewTekyo = PositionView.findViewById(R.id.app_item_value);
                    textViewTekyo.setText(str);
                    if (PositionView.getTag() != null) {
                        if (PositionView.getTag() instanceof GetApplicationResponseDto.FormField) {
                            ((GetApplicationResponseDto.FormField) PositionView.getTag()).bodyItem.value = String.valueOf(resultKeyTekyo);
                        }
                    }
                }

                break;
            case 105:
                // The create request is resent only if the expense screen reports a change. The
                // flag must be armed first, or callAPICreate does nothing.
                boolean check = data.getBooleanExtra("resultModifiedFlag", false);
                if (check) {
                    callCreateApi = true;
                    editExpense = true;
                    callAPICreate(mDetailDto);
                }
                break;
            case 106:
                extras = data.getExtras();
                String strEmpl = extras.getString( "resultString" );
                String resultKeyEmpl = data.getStringExtra( "resultKey" );
                String codeEmpl = data.getStringExtra( "resultCode" );
                CodeNameDto dto3 = new CodeNameDto();
                dto3.code = codeEmpl;
                dto3.name = strEmpl;
                LogUtil.log().d( "resultString:" + strEmpl + "; resultKey:" + resultKeyEmpl );
                if ( this.employeeSelectView != null ) {
                    TextView textView = (TextView) this.employeeSelectView.findViewById( R.id.app_item_value );
                    textView.setText( strEmpl );
                    if ( this.employeeSelectView.getTag() != null ) {
                        if ( this.employeeSelectView.getTag() instanceof GetApplicationResponseDto.FormField ) {
                            try {
                                ((GetApplicationResponseDto.FormField) this.employeeSelectView.getTag()).bodyItem.value = new Gson().toJson(dto3);
                            } catch (Exception ignored) {

                            }
                        }
                    }
                }
                employeeSelectView = null;
                break;
            case 107:
                extras = data.getExtras();
                String strMaster = extras.getString("resultString");
                String resultKeyMaster = data.getStringExtra("resultCode");
                CodeNameDto dto4 = new CodeNameDto();
                dto4.code = resultKeyMaster;
                dto4.name = strMaster;
                LogUtil.log().d( "resultString:" + strMaster + "; resultKey:" + resultKeyMaster );
                if ( this.kamokuSelectView != null ) {
                    TextView textView =  this.kamokuSelectView.findViewById( R.id.app_item_value );
                    textView.setText( strMaster );
                    if ( this.kamokuSelectView.getTag() != null ) {
                        if ( this.kamokuSelectView.getTag() instanceof GetApplicationResponseDto.FormField ) {
                            try {
                                ((GetApplicationResponseDto.FormField) this.kamokuSelectView.getTag()).bodyItem.value = new Gson().toJson(dto4);
                            } catch (Exception ignored) {

                            }
                        }
                    }
                }
                this.kamokuSelectView = null;
                break;
            case 108:
                extras = data.getExtras();
                String strHojo = extras.getString( "resultString" );
                String resultKeyHojo = data.getStringExtra( "resultKey" );
                String code = data.getStringExtra( "resultCode" );
                CodeNameDto dto5 = new CodeNameDto();
                dto5.code = code;
                dto5.name = strHojo;
                LogUtil.log().d( "resultString:" + strHojo + "; resultKey:" + resultKeyHojo );
                if ( this.hojyoKamokuSelectView != null ) {
                    TextView textView =  this.hojyoKamokuSelectView.findViewById( R.id.app_item_value );
                    textView.setText( strHojo );
                    if ( this.hojyoKamokuSelectView.getTag() != null ) {
                        if ( this.hojyoKamokuSelectView.getTag() instanceof GetApplicationResponseDto.FormField ) {
                            try {
                                ((GetApplicationResponseDto.FormField) this.hojyoKamokuSelectView.getTag()).bodyItem.value = new Gson().toJson(dto5);
                            } catch (Exception ignored) {

                            }
                        }
                    }
                }
                this.hojyoKamokuSelectView = null;
                break;
            case 109:
                extras = data.getExtras();
                String strRadio = extras.getString( "resultString" );
                LogUtil.log().d( "resultString:" + strRadio );
                if ( this.radioSelectView != null ) {
                    TextView textView =  this.radioSelectView.findViewById( R.id.app_item_value );
                    textView.setText( strRadio );
                    if ( this.radioSelectView.getTag() != null ) {
                        if ( this.radioSelectView.getTag() instanceof GetApplicationResponseDto.FormField ) {
                            ((GetApplicationResponseDto.FormField) this.radioSelectView.getTag()).bodyItem.value = strRadio;
                        }
                    }
                }
                this.radioSelectView = null;
                break;
            case 110:

                if (resultCode == RESULT_OK) {
                    addAttachmentFile(data, null);
                }
                break;
            case 111:
                extras = data.getExtras();
                String strPullDown = extras.getString( "resultString" );
                LogUtil.log().d( "resultString:" + strPullDown );
                if ( this.pullDownSelectView != null ) {
                    TextView textView =  this.pullDownSelectView.findViewById( R.id.app_item_value );
                    textView.setText( strPullDown );
                    if ( this.pullDownSelectView.getTag() != null ) {
                        if ( this.pullDownSelectView.getTag() instanceof GetApplicationResponseDto.FormField ) {
                            ((GetApplicationResponseDto.FormField) this.pullDownSelectView.getTag()).bodyItem.value = strPullDown;
                        }
                    }
                }
                this.pullDownSelectView = null;
                break;
            case 112:

                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    boolean isDelete = b.getBoolean("isDelete", false);
                    int position = b.getInt("position", -1);

                    // An item is removed only when the viewer asked for deletion with a valid
                    // position. The count label is refreshed either way.
                    if (isDelete && position != -1) {
                        attachmentListAdapter.removeItem(position);
                    }
                    updateAttachmentCount(attachmentTextView, getAttachmentCount());
                }
                break;
            case 113:
                if (resultCode == RESULT_OK) {
                    addAttachmentFile(null, getPicUri(data, picCameraUri));
                }
                break;
            case 1997:
                ArrayList<Integer> selectedIds = data.getIntegerArrayListExtra("listEnpense");
                savingFormula = true;
                if (selectedIds.size() > 0) {
                    // With a maximum of one expense, a new pick replaces the current one instead
                    // of adding to it.
                    if(maxExpenseCount == 1) {
                        mListExpenseSelected.clear();
                    }
                    // A selection larger than maxExpenseCount adds nothing, but the form below is
                    // still refreshed. Ids with no match in mListExpense are skipped. Each id
                    // takes the first expense with that id.
                    if(selectedIds.size() <= maxExpenseCount) {
                        for (int i = 0; i < selectedIds.size(); i++) {
                            for (int j = 0; j < mListExpense.size(); j++) {
                                if(mListExpense.get(j).id == selectedIds.get(i)) {
                                    mListExpenseSelected.add(mListExpense.get(j));
                                    break;
                                }
                            }
                        }
                    }
                    setListExpenseSelected(mDetailDto.expenses);
                    // Totals, payer name, term dates and payment date are all derived from
                    // mDetailDto.expenses. They must run after it is replaced.
                    mDetailDto.expenses = addItemListExpense();
                    setValueTotalAmountToForm();
                    setNameUserPaidToForm();
                    setDatetoTermBeginEnd(2);
                    setPaymentDate();
                    // This call and the one below need opposite values of mCheckItemField, so at
                    // most one recalculation runs per result.
                    if (mCheckItemField) {
                        callAPICalc(mDetailDto);
                    }

                    // The add button is hidden once the selection reaches the maximum. With a
                    // maximum of 0 it is always hidden.
                    if(maxExpenseCount <= mListExpenseSelected.size()) {
                        findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.VISIBLE);
                    }
                    if (edtAfterTemporayPayment != null && edtPaidAmount != null && !mCheckItemField) {
                        callAPICalc(mDetailDto);
                    }
                    savingFormula = false;
                }
                break;
            // Any other request code is read as a return from the expense-add flow. callCreateApi
            // is armed here even when neither flag is set, and it then fires on the next
            // callAPICreate.
            default:
                extras = data.getExtras();
                dialogFlag = extras.getBoolean("dialogFlag");
                exAddFlag = extras.getBoolean("exAddFlag");
                callCreateApi = true;
                if (exAddFlag) {
                    addExpense = extras.getLongArray("expense");
                    // With added expenses, the expense list is fetched first. callCreateExAdd
                    // marks that the create request is still pending after that fetch.
                    if (addExpense != null && addExpense.length != 0) {
                        callCreateExAdd = true;
                        callExpenseListAPI();
                    }
                } else if (dialogFlag) {
                    ArrayList<Integer> list = data.getIntegerArrayListExtra("listEnpense");
                    if (list.size() > 0) {
                        // The dialog path rebuilds the selection the same way as request code
                        // 1997, then sends the create request directly.
                        callCreateDialog = true;
                        savingFormula = true;
                        if(maxExpenseCount == 1) {
                            mListExpenseSelected.clear();
                        }
                        if(list.size() <= maxExpenseCount) {
                            for (int i = 0; i < list.size(); i++) {
                                for (int j = 0; j < mListExpense.size(); j++) {
                                    if(mListExpense.get(j).id == list.get(i)) {
                                        mListExpenseSelected.add(mListExpense.get(j));
                                        break;
                                    }
                                }
                            }
                        }
                        mDetailDto.expenses = addItemListExpense();
                        setValueTotalAmountToForm();
                        setNameUserPaidToForm();
                        setDatetoTermBeginEnd(2);
                        setPaymentDate();

                        if(maxExpenseCount <= mListExpenseSelected.size()) {
                            findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.expenseInAppBtnAdd).setVisibility(View.VISIBLE);
                        }
                        savingFormula = false;
                        mCounter = findViewById(R.id.expenseCounter);
                        mCounter.setText(String.valueOf(mListExpenseSelected.size()));

                        if(maxExpenseCount == mListExpenseSelected.size()) {
                            mExpenseInAppBtnAdd = findViewById(R.id.expenseInAppBtnAdd);
                            mExpenseInAppBtnAdd.setVisibility(View.GONE);
                        }

                        callAPICreate(mDetailDto);
                    }
                }
                break;
        }
    }

    private void callAPICreate(GetApplicationResponseDto dto) {
        // callCreateApi works as a one-shot arm. Callers set it to true just before calling, and
        // it is cleared before the request is built. A second call without re-arming does nothing,
        // so one picker result never sends the create request twice.
        if (callCreateApi) {
            callCreateApi = false;
            GetApplicationCreateRequestDto candidate = new GetApplicationCreateRequestDto();
            candidate.managementFormId = mManagementFormId;
            // The expense ids are sent in the order they sit in mListExpenseSelected. That is the
            // order they were picked in.
            candidate.expenses = new int[mListExpenseSelected.size()];
            for(int i = 0; i < mListExpenseSelected.size(); i++) {
                GetApplicationResponseDto temp = new GetApplicationResponseDto();
                temp.id = mListExpenseSelected.get(i).id;
                candidate.expenses[i] = mListExpenseSelected.get(i).id;
            }
            // preliminaryId is only sent when it is positive, so zero or a negative value leaves
            // it out of the request.
            if ( mPreliminaryId > 0 ) {
                candidate.preliminaryId = mPreliminaryId;
            }
            if ( mId != 0 ) {
                candidate.id = mId;
            }
            // The order matters here. mTempId is checked after mId, so when both are set the
            // temporary id wins. The values 0 for mId and -1 for mTempId mean "not set", and in
            // that case candidate.id is left as it is.
            if( mTempId != -1) {
                candidate.id = mTempId;
            }

            candidate.proxyUserCode = ProxyUserCode;
            candidate.body = dto.body;

            getApplicationDetail(candidate);
        }
    }

    /**
     * 写真選択のIntentから、タップしたアイテムのUriを返す
     * @return 選択したアイテムのUri
     */
    private Uri getPicUri(Intent data, Uri uri) {
        // The camera writes to a Uri chosen before launch and may return no data. In that case the
        // preset Uri is used.
        if (data == null || data.getData() == null) {
            return uri;
        } else {
            return data.getData();
        }
    }

    private void setupMaxFileNum() {
        // Reset to 5 on every call, so a limit read for an earlier field does not carry over. If
        // the tag is missing, is not a FormField, or its options fail to parse, the limit stays at
        // 5.
        maxFileNum = 5;
        if (attachmentFileView.getTag() != null) {
            if (attachmentFileView.getTag() instanceof GetApplicationResponseDto.FormField) {
                String options = ((GetApplicationResponseDto.FormField) attachmentFileView.getTag()).options;
                try {
                    FieldOptions fieldOptions = new Gson().fromJson(options,FieldOptions.class);
                    maxFileNum = fieldOptions.fileNum;
                } catch (Exception ignored) {

                }
            }
        }
    }
    /**
     * 登録する写真を追加する
     *
     * @param data ギャラリーからの返り値
     * @param picCameraUri カメラからの返り値

     */
    private void addAttachmentFile(Intent data, Uri picCameraUri) {

        int itemNum;
        // Multi-select results arrive as ClipData. Any other result, whether a single gallery item
        // or a camera shot, counts as one file.
        if (data != null && data.getClipData() != null) {
            itemNum = data.getClipData().getItemCount();
        } else {
            itemNum = 1;
        }
        setupMaxFileNum();

        // The limit counts files already attached plus the incoming ones, and the batch is all or
        // nothing. With 3 attached, 3 picked and a limit of 5, none of the 3 are added.
        if (attachmentListAdapter.getItemCount() + itemNum > maxFileNum) {
            String str = getString(R.string.L00076);
            String msg = String.format(str, String.valueOf(maxFileNum));
            new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.DIALOG_OK), null)
                    .show();
        } else {
            if (itemNum == 1) {
                // 写真が 1 枚の場合
                Uri uri;
                if (data != null) {
                    uri = data.getData();
                } else {
                    uri = picCameraUri;
                }

                // checkAttachableFile takes an array even for one file. Camera captures and
                // gallery items resolve their paths through different PathUtil calls.
                String[] filePath = new String[itemNum];
                if (data == null) {
                    filePath[0] = PathUtil.getPathCamera(this, uri);
                } else {
                    filePath[0] = PathUtil.getPath(this, uri);
                }
                if (PathUtil.checkAttachableFile(filePath)) {
                    fileSizeCheck(filePath);
                } else {
                    String msg = String.format(getString(R.string.L00077));
                    new AlertDialog.Builder(this)
                            .setMessage(msg)
                            .setPositiveButton(getString(R.string.DIALOG_OK), null)
                            .show();
                    return;
                }
            } else {
                // 写真が 2 枚以上の場合
                String[] filePath = new String[itemNum];
                for (int i = 0; i < itemNum; i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    if (data == null) {
                        filePath[i] = PathUtil.getPathCamera(this, uri);
                    } else {
                        filePath[i] = PathUtil.getPath(this, uri);
                    }
                }
                if (PathUtil.checkAttachableFile(filePath)) {
                    fileSizeCheck(filePath);
                } else {
                    String msg = String.format(getString(R.string.L00078));
                    new AlertDialog.Builder(this)
                            .setMessage(msg)
                            .setPositiveButton(getString(R.string.DIALOG_OK), null)
                            .show();
                    return;
                }
            }
        }
    }

    /**
     * This runs in two passes. First every file is checked, and only then are any uploaded. A
     * non-image over the limit stops the whole batch, so nothing from that pick is uploaded.
     * HEIC/HEIF files are converted to JPEG before their size is read, so the limit applies to the
     * converted file.
     */
    private void fileSizeCheck(final String[] filePath) {
        boolean resizeFlag = false;
        int fileNum = filePath.length;
        for (int i = 0; i < fileNum; i++) {
            if (PathUtil.isHeicOrHeifFile(filePath[i])) {
                String path = PathUtil.convertJpegFromHeif(ApplicationAddActivity.this,filePath[i]);
                filePath[i] = path;
            }
            File fileVolume = new File(filePath[i]);
            long size = fileVolume.length();
            // 5242880 bytes is 5 × 1024 × 1024, which is 5 MB. An oversized image does not reject
            // the batch. It only marks it for resizing.
            if (size > 5242880L) {
                if (!PathUtil.isImageFile(filePath[i]) ) {
                    String msg;
                    // The message depends on how many files were picked: one text for a single
                    // file and another for several.
                    if (fileNum == 1) {
                        msg = String.format(getString(R.string.L00079));
                    } else {
                        msg = String.format(getString(R.string.L00080));
                    }
                    new AlertDialog.Builder(this)
                            .setMessage(msg)
                            .setPositiveButton(getString(R.string.DIALOG_OK), null)
                            .show();
                    return;
                } else {
                    resizeFlag = true;
                }
            }
        }
        if (!resizeFlag) {
            // 全てのファイルが 5 [mb]以内のファイルの場合はリサイズしない
            for (int i = 0; i < fileNum; i++) {
                callAPICacheFilesPost(filePath[i]);
            }
        } else {
            // 5mbを超える写真のみリサイズする
            for (int i = 0; i < fileNum; i++) {
                // Each size is checked again, so only oversized images are resized. For example,
                // with a 6 MB JPEG and a 2 MB PDF, the JPEG is resized and the PDF is uploaded
                // unchanged.
                if (new File(filePath[i]).length() > 5242880L
                        && PathUtil.isImageFile(filePath[i])) {
                    String resizeFilePath = PathUtil.resizeAttachmentFile(this, filePath[i]);
                    callAPICacheFilesPost(resizeFilePath);
                } else {
                    callAPICacheFilesPost(filePath[i]);
                }
            }
        }
    }
    /**
     * This is the Gson target for a form field's options JSON. setupMaxFileNum reads only fileNum
     * from it.
     */
    class FieldOptions {
        public String defaultValue ="";
        public int lengthType = 0;
        public int fixedLength = 0;
        public int startLength = 0;
        public int endLength = 0;

        public String startRange = "";
        public String endRange = "";
        public HojyoOptions targetKamoku;
        String[] choices;
        public int rows = 4;
        public int fileNum = 1;
        boolean addComma;
        boolean addPrefix;
        public int taxType = 0;
        FourmulaOptions fourArithmetic;

        class HojyoOptions {
            int id;
            String name;
        }
        class FourmulaOptions {
            boolean addedFormulaExists = false;
            Formula formula[];
            class Formula {
                String nodeType = "";
                String value = "";
                String fieldId = "";
                String reserveId = "";
                String operation = "";
                Formula subNodes[];
            }
            int resultOperation = 0;
            int decimalPointPlace = 0;
            int decimalPointOperation = 0;
        }
    }

    private void callAPICacheFilesPost(String filePath) {
        // A null path is dropped here without any upload and without any message.
        if (filePath == null) {
            return;
        }
        mUseCase.cacheFilesPost(filePath);
    }

}
