package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.dtos.AnalyzeImageResponseDto;
import jp.ixsalia.vis.expenses.dtos.ConditionDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetImageUploadDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseRequestDto;
import jp.ixsalia.vis.expenses.usecases.ExpenseUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;

/**
 * 経費追加
 */
public class ExpenseAddActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * リンクデータID
     */
    private long linkDataId;

    //経費種別
    private final String[] mExpenseTypes;
    //経費モード
    private Enums.ExpenseMode mMode;
    //遷移元
    private String mFrom;

    //申請書
    private boolean approvalflg;

    /**
     * 管理台帳ID
     */
    private int managementFormId;

    //DTO（Post用）
    private PostExpenseRequestDto mPostDto;
    //GetExpenseResponseDto
    private GetExpenseResponseDto mGetDto;
    //経路条件
    private ConditionDto mConditionDto;
    //ユースケースクラス
    private ExpenseUseCase mUseCase;
    //追加した経費ID
    private ArrayList<Long> addExpense;
    //タブ番号
    private int mTabNo;

    // 経費情報
    private GetHomeListResponseDto.HomeListItem mExpense;
    //続けて追加するか
    private boolean isAddMoreExpense;

    //ProxyUser
    private GetExpenseResponseDto.ProxyUser mProxyUser;

    //ProxyUserCode
    private String mProxyUserCode;

    private int mCurrentExpenseCount;
    //取込データか否か
    private boolean checkData;
    private boolean isFromReceipt;
    //画像を変更したか
    private  boolean isNewImage;
    //結果フラグ
    private boolean resultModifiedFlag;
    //運賃
    private double fare;
    //***** 領収書ID
    String mImageId;
    //***** 領収書MIME
    String mImageMime;
    //***** 経由地リスト
    String mVialist;
    //***** 画像データ
    GetImageUploadDto.ImageItem mImageItem;
    //***** 表示経路情報
    String mDisplayRoute;
    //***** 領収書API戻り値
    private AnalyzeImageResponseDto analyzeImageResponseDto;
    //***** UI
    private RadioGroup taxableTypeRadioGroup;
    private RadioButton taxFreeRadioButton;
    private boolean callBackFlg;
    private boolean exAddFlag;
    private boolean appAddFlag;
    //***** 日付表示用
    TextView mTvDate;
    //***** 往復指定用
    CheckBox mCbRoundTrip;


    /**
     * Null, blank after trim, or exactly "0" counts as empty. Other zero spellings such as "00" or
     * "0.0" count as entered.
     */
    private boolean isEmptyNumberic(TextView tv) {
        if (tv == null) {
            return true;
        }
        if ("".equals(tv.getText().toString().trim())) {
            return true;
        } else if ("0".equals(tv.getText().toString().trim())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when nothing OCR-related has been entered: payee and category are blank,
     * and all six amount fields are blank or "0".
     */
    private boolean checkOCRTagetInputed() {

        TextView receipt_payee = findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value);
        TextView receipt_category = findViewById(R.id.view_expense_item_category).findViewById(R.id.expense_item_value);
        TextView receipt_money = findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value);
        TextView receipt_money_tax10 = findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value);
        TextView receipt_money_taxRelief8 = findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value);

        TextView receipt_money_tax8 = findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value);
        TextView receipt_money_unTaxable = findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value);
        TextView receipt_money_nonTaxable = findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value);

        // The && chain stops at the first field that holds a value.
        boolean b = isEmpty(receipt_payee) &&
                isEmpty(receipt_category) &&
                isEmptyNumberic(receipt_money) &&
                isEmptyNumberic(receipt_money_tax10) &&
                isEmptyNumberic(receipt_money_taxRelief8) &&
                isEmptyNumberic(receipt_money_unTaxable) &&
                isEmptyNumberic(receipt_money_nonTaxable) &&
                isEmptyNumberic(receipt_money_tax8);
        return b;
    }


    //非課税等取引金額と経費金額の一致チェック
    private boolean amountMatchCheck() {
        // Blank or unparseable fields go in as 0 through the fallback argument. The cashless
        // rebate is not part of the breakdown.
        int paymentAmount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).getText().toString(), 0);
        int tax10Payment_amount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_money_tax10).findViewById(R.id.expense_item_value)).getText().toString(), 0);
        int taxRelief8Payment_amount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_money_taxRelief8).findViewById(R.id.expense_item_value)).getText().toString(), 0);
        int nonTaxablePayment_amount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_money_nonTaxable).findViewById(R.id.expense_item_value)).getText().toString(), 0);
        int unTaxablePayment_amount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_money_unTaxable).findViewById(R.id.expense_item_value)).getText().toString(), 0);
        int tax8Payment_amount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_money_tax8).findViewById(R.id.expense_item_value)).getText().toString(), 0);
        // Example: money 1100 with tax10 1000 and nonTaxable 100 matches. Money 1100 with only
        // tax10 1000 does not.
        return paymentAmount == (tax10Payment_amount + taxRelief8Payment_amount + nonTaxablePayment_amount + unTaxablePayment_amount + tax8Payment_amount);
    }

    //非課税等取引金額チェック(エラー表示用)
    private void dispAmountMatchCheck() {
        if (!amountMatchCheck()) {
            ((View) findViewById(R.id.view_expense_item_money).
                    findViewById(R.id.expense_item_money_warning)).setVisibility(View.VISIBLE);

            ((TextView) (findViewById(R.id.view_expense_item_money).
                    findViewById(R.id.expense_item_money_warning))).setText("金額と内訳合計額が合致していません。");

            setFieldErrorBGColor(R.id.view_expense_item_money, R.id.expense_item_value, true);
            // mFrom must be non-null here. The required icon is shown on the mismatch state except
            // for screens opened from ADD_RECEIPT.
            if (mFrom.equals("ADD_RECEIPT")) {
                ((TextView) (findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value))).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                ((TextView) (findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value))).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
            }
        } else {
            // When the sums match, the normal field check decides the field's look instead of the
            // mismatch warning.
            checkEditTextField(((EditText) ((this.findViewById(R.id.view_expense_item_money)).findViewById(R.id.expense_item_value))), R.id.view_expense_item_money);
        }

    }


    /**
     * キャッシュレス還元額が金額を超えていないかのチェック
     */
    private boolean cachlessRebateOverCheck() {
        int paymentAmount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).getText().toString(), 0);
        int cashlessRebateAmount = CmnUtil.parseInt(((TextView) findViewById(R.id.view_expense_item_cashlessRebate).findViewById(R.id.expense_item_value)).getText().toString(), 0);

        // Equal values pass. Example: money 500 with rebate 500 is accepted, while a rebate of 501
        // shows the toast and returns false.
        if (paymentAmount < cashlessRebateAmount) {
            ToastUtil.showToast(this, getResources().getString(R.string.expense_add_cashlessRebate_over_check));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 選択画面への遷移
     */
    private void gotoSelectActivity(String title, View view, int selected, ArrayList<String> stringList, ArrayList<Integer> keyList, ArrayList<Integer> iconTypes, GetHomeListResponseDto getHomeListResponseDto) {
        Intent intent
                = new Intent(this, CategorySelectActivity.class);
        if (iconTypes != null) {
            intent.putIntegerArrayListExtra("iconTypes", iconTypes);
        }
        intent.putExtra("title", title);
        // The view id is sent so the result for request code 100 can be matched back to the field
        // that opened the list.
        intent.putExtra("viewId", view.getId());
        intent.putExtra("selected", selected);
        intent.putExtra("getHomeList", getHomeListResponseDto);
        intent.putStringArrayListExtra("stringList", stringList);
        intent.putIntegerArrayListExtra("keyList", keyList);
        if (analyzeImageResponseDto != null && analyzeImageResponseDto.suggests != null) {
            // An empty suggestion list is sent as a null extra. With no analysis result, the extra
            // is not added at all.
            intent.putExtra("suggests", analyzeImageResponseDto.suggests.size() > 0 ? analyzeImageResponseDto.suggests : null);
        }

        startActivityForResult(intent, 100);
    }

    /**
     * カメラを起動
     */
    private Uri startCamera(int requestCode) {
        // カメラ起動のIntent
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //カメラを持っているか確認し状況に応じて操作
        boolean hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        // Both failure branches show an alert and return null, so callers must handle a null URI.
        if (!hasCamera) {
            AlertUtil.showAlert(this, getString(R.string.E118));
        } else if (cameraIntent.resolveActivity(getPackageManager()) == null) {
            AlertUtil.showAlert(this, getString(R.string.E119));
        } else {
            // 起動準備
            String fileName = System.currentTimeMillis() + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The camera app writes into this MediaStore entry through EXTRA_OUTPUT. The returned
            // URI is what getPicUri falls back to when the result intent carries no data.
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            startActivityForResult(cameraIntent, requestCode);
            return uri;
        }
        return null;
    }

    /**
     * ギャラリー(ドキュメント)を起動
     */
    private void startGallary() {
        // ギャラリー起動のIntent
        Intent galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("*/*");
        galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, GlobalConstants.mimeTypeImagesAndPdf);

        // ドキュメント選択のIntent
        startActivityForResult(galleryIntent, 20);
    }

    /**
     * 写真、ギャラリーの選択後の画像取得処理
     */
    private Uri getPicUri(Intent data, Uri picUri) {
        // When the camera saves to EXTRA_OUTPUT, its result usually has no data URI, so the URI
        // created before launch is used.
        if (data == null || data.getData() == null) {
            // カメラで撮影された画像のURI取得
            return picUri;
        } else {
            // ギャラリー選択時の画像ファイルのURI取得
            return data.getData();
        }
    }

    /**
     * 領収書画像のアップロード
     */
    private void uploadImage(String filePath) {
        //***** 領収書アップ時のチェック処理
        if (filePath == null || "".equals(filePath)) {
            AlertUtil.showAlert(this, "領収書のアップロードに失敗しました");
        } else {
            // 拡張子がない場合は非対応形式として扱う
            int dotIndex = filePath.lastIndexOf(".");
            // The comparison is case-insensitive: "scan.PDF" gives ".pdf" and is accepted. A name
            // with no dot gives "" and is rejected.
            String Extension = dotIndex >= 0 ? filePath.substring(dotIndex).toLowerCase() : "";

            if (!(Extension.equals(".jpg") || Extension.equals(".jpeg") || Extension.equals(".pdf"))) {
                AlertUtil.showAlert(this, "対応していないファイル形式です");
            } else {
                mUseCase.postImage(filePath);
            }
        }
    }

    /**
     * URIよりファイル名を取得する（/を含まない）
     */
    private String getFileNameOnlyFromUri(Uri uri) {
        // The URI must carry a scheme, since switching on a null string throws
        // NullPointerException. Returns null for any other scheme or when the query yields no row.
        String path = uri.getScheme(), fileName = null;

        switch (path) {
            case ContentResolver.SCHEME_FILE:
                fileName = new File(uri.getPath()).getName();

                break;
            case ContentResolver.SCHEME_CONTENT:
                String[] projection = {MediaStore.Images.Media.DISPLAY_NAME};

                final Cursor cursor = getApplicationContext().getContentResolver().query(
                        uri, projection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                        fileName = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
                break;
        }
        return fileName;
    }

    /**
     * 遷移元へ結果を返す。続けて追加する場合は画面を再設定する
     *
     * @param resultModifiedFlag .
     */
    @Override
    protected void setResult(boolean resultModifiedFlag) {
        // When adding continues, the screen is reset for the next entry instead of returning to
        // the caller.
        if (!isAddMoreExpense) {
            callBackScreen(resultModifiedFlag);
        } else {
            reBindView();
        }
    }

    /**
     * 遷移もとに返却する部分
     *
     * @param resultModifiedFlag .
     */
    private void callBackScreen(boolean resultModifiedFlag) {
        Intent intent = new Intent();

        // In approval mode the screen is not finished here. The flag is kept in the field and
        // callBackFlg is set before the expense is fetched again. getPostExpenseRequestDto refills
        // mPostDto from the form to obtain the id.
        if (approvalflg) {
            showOrHideLoading(true);
            this.resultModifiedFlag = resultModifiedFlag;
            callBackFlg = true;
            getExpense(getPostExpenseRequestDto().id);
        } else {
            //intentにresultModifiedFlagという名前でresultModifiedFlagを入れる
            intent.putExtra("resultModifiedFlag", resultModifiedFlag);
            // Intent extras need a primitive long[], so the boxed list is copied. The length is
            // also sent separately as expenseLength.
            int len = addExpense.size();
            long[] data = new long[len];
            for (int i = 0; i < len; i++) {
                data[i] = addExpense.get(i);
            }
            intent.putExtra("expense", data);
            intent.putExtra("expenseLength", len);
            intent.putExtra("exAddFlag", exAddFlag);
            intent.putExtra("appAddFlag", appAddFlag);
            LogUtil.log().i("resultModifiedFlag:" + resultModifiedFlag);
            setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }

    /**
     * URIのファイル内容をバイト配列で取得する
     *
     * @param uri
     * @return byte[]
     */
    public static byte[] getFile(Context context, Uri uri) {
        // Reads the whole content into memory. Any exception, including a null stream, makes the
        // method return null.
        try (InputStream inputStream = getInputStream(context, uri);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }

            return bos.toByteArray();
        } catch (Exception e) {
            // 読み込みに失敗した場合はnullを返す
        }
        return null;
    }

    private static InputStream getInputStream(Context context, Uri uri) throws IOException {
        InputStream inputStream;

        String mimeType = context.getContentResolver().getType(uri);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

        // Virtual documents have no direct byte stream, so they are opened as a type the provider
        // can convert them to.
        if (isVirtualFile(context, uri)) {
            inputStream = getInputStreamForVirtualFile(context, uri, extension);
        } else {
            inputStream = context.getContentResolver().openInputStream(uri);
        }

        return inputStream;
    }

    private static boolean isVirtualFile(Context context, Uri uri) {
        boolean ret = false;
        // Only document URIs are queried; any other URI is treated as a regular file. With no row,
        // flags stay 0, which means not virtual.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    new String[]{DocumentsContract.Document.COLUMN_FLAGS},
                    null,
                    null,
                    null
            );

            int flags = 0;
            if (cursor.moveToFirst()) {
                flags = cursor.getInt(0);
            }
            cursor.close();

            ret = (flags & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;
        }
        return ret;
    }

    private static InputStream getInputStreamForVirtualFile(
            Context context,
            Uri uri,
            String extension) throws IOException {
        ContentResolver resolver = context.getContentResolver();

        final String[] streamTypes = resolver.getStreamTypes(uri, extension);
        // Having no convertible type surfaces as FileNotFoundException, which getFile turns into
        // null. The first type offered is used.
        if (streamTypes == null || streamTypes.length < 1) {
            throw new FileNotFoundException();
        }

        final AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(uri, streamTypes[0], null);

        return fd.createInputStream();
    }

    //必須項目が入力されているか
    //(日付or往復のEditTextと承認申請ボタンで使用)
    private boolean isRequiredValue() {

        String date = mTvDate.getText().toString();

        String money = ((TextView) findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value)).getText().toString();

        // This is only a length check, so "0" counts as entered here, unlike in isEmptyNumberic.
        return date.length() > 0 && money.length() > 0;
    }

    /**
     * Fills and returns the shared mPostDto. Fields not assigned on a given path keep earlier
     * values: linkDataId changes only when non-zero, and roundTrip is only ever set to true.
     */
    private PostExpenseRequestDto getPostExpenseRequestDto() {
        //Post用Dtoに値をセット
        String rowVersion = "";
        String date, payee, memoText;

        RadioGroup rg;
        RadioButton rb;
        int id = 0;
        if (mExpense != null) {
            id = mExpense.id;
            if (!TextUtils.isEmpty(mExpense.rowVersion)) {
                rowVersion = mExpense.rowVersion;
            }
        }
        // The rowVersion from the fetched detail overrides the one from the list item.
        if (mGetDto != null && mGetDto.expenseDetail.rowVersion != null) {
            rowVersion = mGetDto.expenseDetail.rowVersion;
        }

        // Imported data is posted with id 0 so it is saved as a new expense.
        if (checkData) {//取込経費の場合、id=0固定
            id = 0;
        }


        // mTabNo is 1-based. Tab 1 enables the taxable type, and tab 2 uses the route fields.
        String expenseType = mExpenseTypes[mTabNo - 1];

        date = mTvDate.getText().toString();
        // Keeps only the first 10 characters, enough for a yyyy/MM/dd-length date. Any trailing
        // text is dropped.
        if (!TextUtils.isEmpty(date) && date.length() > 10) {
            date = mTvDate.getText().toString().substring(0, 10);
        }

        payee = ((TextView)findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value)).getText().toString();

        memoText = ((TextView)findViewById(R.id.view_expense_item_memo).findViewById(R.id.expense_item_value)).getText().toString();

        rg = findViewById(R.id.view_expense_item_usetype).findViewById(R.id.expense_item_radio_group);
        // The group must have a checked button, otherwise rb is null. useType is true only when
        // its label equals L0025.
        rb = rg.findViewById(rg.getCheckedRadioButtonId());
        boolean useType = (rb.getText().toString().equals(getString(R.string.L0025)));

        int radioButtonId = taxableTypeRadioGroup.getCheckedRadioButtonId();
        RadioButton radioButton = taxableTypeRadioGroup.findViewById(radioButtonId);
        // Requires a checked button in taxableTypeRadioGroup. taxableType below becomes 1 only on
        // tab 1 with tax-free chosen.
        boolean taxFree = radioButton.equals(taxFreeRadioButton) ? true : false;

        PostExpenseRequestDto.DropzoneFileModel dropzoneFileModel = new PostExpenseRequestDto.DropzoneFileModel();

        if (linkDataId != 0) {
            mPostDto.linkDataId = linkDataId;
        }
        mPostDto.id = id;
        mPostDto.expenseType = expenseType;
        mPostDto.paymentDate = date;
        mPostDto.subject = payee;
        mPostDto.memo = memoText;
        mPostDto.paymentAmount = getAmount(R.id.view_expense_item_money);
        mPostDto.tax10PaymentAmount = getAmount(R.id.view_expense_item_money_tax10);
        mPostDto.taxRelief8PaymentAmount = getAmount(R.id.view_expense_item_money_taxRelief8);
        mPostDto.nonTaxablePaymentAmount = getAmount(R.id.view_expense_item_money_nonTaxable);
        mPostDto.unTaxablePaymentAmount = getAmount(R.id.view_expense_item_money_unTaxable);
        mPostDto.tax8PaymentAmount = getAmount(R.id.view_expense_item_money_tax8);
        mPostDto.cashlessRebate = getAmount(R.id.view_expense_item_cashlessRebate);
        mPostDto.useType = useType;
        mPostDto.taxableType = mTabNo == 1 ? (taxFree ? 1 : 0) : 0;
        mPostDto.fare = fare;

        // ***** 領収書ID/MimeType ------------------------S
        String imageMime = "";
        if (TextUtils.isEmpty(mImageId)) {
            dropzoneFileModel.name = "";
            dropzoneFileModel.id = "";
            mPostDto.imageId = "";
        } else {
            // An existing image id is reused when editing or coming from a receipt, unless a new
            // image was picked.
            if (mMode == Enums.ExpenseMode.expenseModeEdit || isFromReceipt || isNewImage) {
                if (isNewImage) {
                    addNewImageToDto(dropzoneFileModel, imageMime);
                } else {
                    mPostDto.imageId = mImageId;
                    dropzoneFileModel.name = "";
                    dropzoneFileModel.id = "";
                    if (!TextUtils.isEmpty(mImageMime)) {
                        imageMime = mImageMime;
                    }
                }
            } else {
                addNewImageToDto(dropzoneFileModel, imageMime);
            }
        }
        // ***** 領収書ID/MimeType ------------------------E
        mPostDto.imageFile = dropzoneFileModel;
        mPostDto.imageMime = imageMime;

        if (mTabNo == 2) {
            if (mCbRoundTrip.isChecked()) {
                mPostDto.roundTrip = true;
            }
            mPostDto.viaList = mVialist;
            //***** 表示経路 ------------------------S
            if (mConditionDto != null) {
                TextView place = ((TextView) findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_value));
                mPostDto.place = place.getText().toString();
                mPostDto.subject = mDisplayRoute;

                // With a route condition, only @Expose fields are serialized. The fallback below
                // serializes a fresh ConditionDto that carries just the user id.
                GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
                Gson gson = gsonBuilder.create();

                mPostDto.conditions = gson.toJson(mConditionDto);
            } else {
                //Conditionsにちゃんと値を入れること！
                mPostDto.subject = mDisplayRoute;
                ConditionDto conditionDto = new ConditionDto();
                mPostDto.viaList = "";
                conditionDto.userId = UserInfoUtil.getUserInfo().id;
                Gson gson = new Gson();
                mPostDto.conditions = gson.toJson(conditionDto);

                mPostDto.place = "";
                mPostDto.displayRoute = "";
            }
            //***** 表示経路 ------------------------E
        } else {
            mPostDto.conditions = "";
            mPostDto.displayRoute = null;
            mPostDto.viaList = "";
            mPostDto.place = "";
            mPostDto.subject = payee;
        }
        if (mProxyUser != null) {
            mPostDto.proxyUserCode = mProxyUser.code;
        } else if (!mProxyUserCode.equals("")) {
            mPostDto.proxyUserCode = mProxyUserCode;
        }
        mPostDto.rowVersion = rowVersion;

        setContinuousRegist();

        // The count covers expenses added in this session. Example: 3 current plus 2 added sends
        // 5.
        mPostDto.expensesCount = mCurrentExpenseCount + addExpense.size();
        //管理台帳ID
        mPostDto.managementFormId = managementFormId;

        // ***** 領収書項目 ----------------------------------S
        mPostDto.image = mImageItem;
        // ***** 領収書項目 ----------------------------------E
        return mPostDto;
    }

    /**
     * 経費一覧・代理経費一覧・申請追加画面からの遷移時は連続登録フラグをtrueにする
     */
    private void setContinuousRegist() {
        // TextUtils.equals tolerates a null mFrom. The flag is only ever set to true here, never
        // cleared.
        if (TextUtils.equals(mFrom, "ExpenseListFragment")
                || TextUtils.equals(mFrom, "ProxyExpensesListFragment")
                || TextUtils.equals(mFrom, "ApplicationAddActivity")) {
            mPostDto.continuousRegist = true;
        }
    }

}
