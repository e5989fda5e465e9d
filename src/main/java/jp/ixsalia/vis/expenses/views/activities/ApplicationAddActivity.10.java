package jp.ixsalia.vis.expenses.views.activities;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.ApplicationTakebackDto;
import jp.ixsalia.vis.expenses.dtos.ApplicationWithdrawallDto;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationSaveRequestDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalRouteResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.events.ApplicationTakebackEvent;
import jp.ixsalia.vis.expenses.events.ApplicationWithdrawallEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalRouteEvent;
import jp.ixsalia.vis.expenses.usecases.ApplicationUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplicationAddActivity extends BaseActivity implements View.OnClickListener,
        BaseFragment.OnFragmentInteractionListener {

    private int mId;

    private int mTempId = -1;

    private GetApplicationSaveRequestDto saveRequestDto = new GetApplicationSaveRequestDto();

    private String tempRowVersion;

    private GetApplicationResponseDto mDetailDto;

    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected = new ArrayList<>();
    private ArrayList<GetApprovalRouteResponseDto.ApprovalRoute> approvalList;

    private AttachmentListAdapter attachmentListAdapter = null;

    private View attachmentFileView;

    private ApplicationUseCase mUseCase;

    private String ProxyUserCode = "";

    private HashMap<Integer, ArrayList> kindViewMap = new HashMap<>();

    /**
     * EditFormSaveRequest rebuilds saveRequestDto from mDetailDto, including id and rowVersion.
     * That is why the temp id and row version are applied after it. If any step throws, no save is
     * sent and nothing is shown.
     */
    private void callAPISave() {
        ArrayList<AttachmentFileDto> attachmentFiles = getAttachmentFiles();
        try {
            String str = new Gson().toJson(attachmentFiles);
            EditFormSaveRequest(str);
            removeSaveDtoCommonFieldBeforePost();

            // -1 means no temp id, leaving the id copied from mDetailDto.
            if (mTempId != -1) {
                saveRequestDto.id = mTempId;
            }

            // A null or empty value keeps the row version copied from mDetailDto.
            if (!TextUtils.isEmpty(tempRowVersion)) {
                saveRequestDto.rowVersion = tempRowVersion;
            }
            mUseCase.save(saveRequestDto);
        } catch (Exception e) { }
    }

    /**
     * Ties a form field and its body item to the row view showing it. nameAndAmount is read only
     * for kind 23 rows in beforeCalc.
     */
    public class KindView {
        @Override
        public String toString() {
            return "KindView [kind=" + kind + " view=" +view + " field=" + field + " body=" + body + "]";
        }
        private int kind;
        private View view = null;
        private GetApplicationResponseDto.FormField field = null;
        private GetApplicationResponseDto.ApplicationBodyItem body = null;
        public GetApplicationResponseDto.NameAndAmount nameAndAmount = null;

        public KindView(int kind, View view, GetApplicationResponseDto.FormField field, GetApplicationResponseDto.ApplicationBodyItem body) {
            this.kind = kind;
            this.view = view;
            this.field = field;
            this.body = body;
        }
    }

    /**
     * Copies the on-screen text of kinds 21, 22 and 23 into both the KindView's body item and the
     * matching body item of dto. Each KindView needs an R.id.app_item_value EditText and a
     * non-null field and body.
     */
    private void beforeCalc(GetApplicationResponseDto dto) {
        ArrayList<KindView> kindViews = new ArrayList<>();
        // Kinds with no entry in the map contribute nothing.
        kindViews.addAll(kindViewMap.get(21) != null ? kindViewMap.get(21) : new ArrayList<KindView>());
        kindViews.addAll(kindViewMap.get(22) != null ? kindViewMap.get(22) : new ArrayList<KindView>());
        kindViews.addAll(kindViewMap.get(23) != null ? kindViewMap.get(23) : new ArrayList<KindView>());
        for (int i = 0; i < kindViews.size(); i++) {
            KindView item = kindViews.get(i);
            EditText tv = item.view.findViewById(R.id.app_item_value);
            String value = CmnUtil.deleteYenMark(tv.getText().toString());
            getBody(dto, item.field.reserveId, item.field.id).value = item.body.value = value;
        }

		// Second pass: for kind 23 rows with a nameAndAmount, the first-pass text is replaced by
		// its JSON. It must stay after the first pass. If a row throws here, it keeps the
		// first-pass value.
		ArrayList<KindView> kind23 = kindViewMap.get(23);
		if (kind23 != null) {
			for (int i = 0; i < kind23.size(); i++) {
			    KindView item = kind23.get(i);
                if (item.nameAndAmount != null) {

					try {
						EditText tv = item.view.findViewById(R.id.app_item_value);
						String val = tv.getText().toString();
						// The amount is stripped of decimal point, commas and yen mark before
						// serialization.
						val = CmnUtil.deleteDecimalPoint(val);
						item.nameAndAmount.amount = val;
						item.nameAndAmount.amount =  CmnUtil.deleComma(item.nameAndAmount.amount);
						item.nameAndAmount.amount =  CmnUtil.deleteYenMark(item.nameAndAmount.amount);
						item.body.value = new Gson().toJson(item.nameAndAmount);
						GetApplicationResponseDto.ApplicationBodyItem  b = getBody(dto,item.field.reserveId,item.field.id);
						b.value = item.body.value;
					} catch (Exception e) { }
                }
            }
		}
    }
    /**
     * Acts only when the view's tag is a FormField. If the adapter is null, the exception is
     * caught and the value stays unchanged.
     */
    private void setFileValueInBodyItem() {
        if (attachmentFileView != null && attachmentFileView.getTag() != null && attachmentFileView.getTag() instanceof GetApplicationResponseDto.FormField) {
            try {

                List<AttachmentFileDto> lst =  attachmentListAdapter.getAll();
                String str = new Gson().toJson(lst);
                ((GetApplicationResponseDto.FormField) attachmentFileView.getTag()).bodyItem.value = str;
            }catch (Exception e){ }
        }
    }
    /**
     * 0 when no adapter exists yet.
     */
    private int getAttachmentCount() {
        if (attachmentListAdapter != null)
            return attachmentListAdapter.getItemCount();
        return 0;
    }

    /**
     * Fills each item's binary from its uri. An unreadable file gets a null binary. With no
     * adapter, the list is empty.
     */
    private ArrayList<AttachmentFileDto> getAttachmentFiles() {
        ArrayList<AttachmentFileDto> data = new ArrayList<>();

        if (attachmentListAdapter != null) {
            data = (ArrayList<AttachmentFileDto>) attachmentListAdapter.getAll();
            for (AttachmentFileDto item : data) {
                byte[] file = getFile(getApplicationContext(), item.uri);
                item.binary = file;
            }
        }

        return data;
    }

    /**
     * A missing scheme is treated as a plain path. "content" URIs are looked up by DISPLAY_NAME.
     * Any other scheme, or a query with no rows, yields null.
     */
    private String getFileNameOnlyFromUri(Uri uri) {
        String fileName = null;

        String scheme = uri.getScheme();

        if (scheme == null)
            fileName = new File(uri.getPath()).getName();
        else {
            switch (scheme) {

                case "file":
                    fileName = new File(uri.getPath()).getName();
                    break;
                case "content":
                    String[] proj = { MediaStore.Files.FileColumns.DISPLAY_NAME };

                    Cursor cursor = getApplicationContext().getContentResolver().query(uri, proj, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
                            fileName = cursor.getString(column_index);
                        }
                        cursor.close();
                    }
                    break;
            }
        }

        return fileName;
    }

    /**
     * Only document URIs can carry FLAG_VIRTUAL_DOCUMENT. A virtual document has no direct byte
     * stream, so openInputStream cannot read it. A query with no rows counts as not virtual.
     */
    private static boolean isVirtualFile(Context context, Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri))
            return false;
        Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{ DocumentsContract.Document.COLUMN_FLAGS },
                null, null, null);
        int flags = 0;
        if (cursor.moveToFirst())
            flags = cursor.getInt(0);
        cursor.close();
        return (flags & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;
    } // isVirtualFile

    /**
     * Opens a virtual document through the first stream type the provider offers for the filter.
     * If none is offered, it throws FileNotFoundException, which getFile turns into null.
     */
    private static InputStream getInputStreamForVirtualFile(Context context, Uri uri, String mimeTypeFilter) throws IOException {
        ContentResolver resolver = context.getContentResolver();

        String openableMime = null;
        String[] streamTypes = resolver.getStreamTypes(uri, mimeTypeFilter);
        if (streamTypes != null && streamTypes.length > 0)
            openableMime = streamTypes[0];
        if (openableMime == null)
            throw new FileNotFoundException();

        return resolver.openTypedAssetFileDescriptor(uri, openableMime, null).createInputStream();
    } // getInputStreamForVirtualFile

    private static InputStream getInputStream(Context context, Uri uri) throws IOException {
        String mimeTypeFilter = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        if (isVirtualFile(context, uri))
            return getInputStreamForVirtualFile(context, uri, mimeTypeFilter);
        else
            return context.getContentResolver().openInputStream(uri);
    } // getInputStream

    /**
     * Reads the whole file into memory in 1024-byte chunks. Both streams are closed on every path.
     * Any failure returns null rather than throwing.
     */
    public static byte[] getFile(Context context, Uri uri)
    {
        try (InputStream is = getInputStream(context, uri)) {
            try (ByteArrayOutputStream afb = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    afb.write(buffer, 0, len);
                }
                return afb.toByteArray();
            }
        }
        catch(Exception e) {
            // unreadable file: no content
        }

        return null;
    } // getFile

    /**
     * Sends a single item with the loaded id and rowVersion, so mDetailDto must be loaded first.
     */
    private void callAPITakeBack() {
        ApplicationTakebackDto dto = new ApplicationTakebackDto();

        dto.body = new ArrayList<>();
        ApplicationTakebackDto.ApplicationBodyItem body = new ApplicationTakebackDto.ApplicationBodyItem();
        body.id = mDetailDto.id;
        body.rowVersion = mDetailDto.rowVersion;

        dto.body.add(body);

        mUseCase.takeback(dto, ProxyUserCode);
    }

    /**
     * The withdrawal body reuses the takeback body item type with the same id and rowVersion.
     */
    private void callAPICancel() {
        ApplicationWithdrawallDto dto = new ApplicationWithdrawallDto();
        dto.body = new ArrayList<>();

        ApplicationTakebackDto.ApplicationBodyItem body = new ApplicationTakebackDto.ApplicationBodyItem();
        body.id = mDetailDto.id;
        body.rowVersion = mDetailDto.rowVersion;

        dto.body.add(body);
        mUseCase.withdrawall(dto, ProxyUserCode);
    }

    /**
     * Runs on the main thread because it shows a toast and may finish the activity. A null
     * responseDto or status is caught and printed, and the screen stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplicationWithdrawallEvent(ApplicationWithdrawallEvent event) {
        try {
            // Only the exact status "success" sets the result and closes the screen. Any other
            // status just shows the message.
            if (event.responseDto.status.equals("success")){
                ToastUtil.showToast(this, ((ResponseDto) event.responseDto).message);
                setResult();
                finish();
            } else {
                ToastUtil.showToast(this, ((ResponseDto) event.responseDto).message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling as withdrawal. Only "success" closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplicationTakebackEvent(ApplicationTakebackEvent event) {
        try {
            if (event.responseDto.status.equals("success")){
                ToastUtil.showToast(this, ((ResponseDto) event.responseDto).message);
                setResult();
                finish();
            } else {
                ToastUtil.showToast(this, ((ResponseDto) event.responseDto).message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetApprovalRouteEvent(GetApprovalRouteEvent event) {
        // A null response is ignored. Null or empty route data shows an error dialog and no
        // picker.
        if (event.responseDto != null) {
            approvalList = event.responseDto.data;

            if (approvalList == null) {
                AlertUtil.showErrDialog(this);
                return;
            }

            if (approvalList.size() == 0) {
                AlertUtil.showErrDialog(this);
                return;
            }

            showApprovalRouteSelect(this, (View view) -> {
                if (view.getTag() != null) {
                    // The tag is read as "routeId:note". For example, "12:urgent" gives id 12 and
                    // note "urgent". Only the first two parts are used, so "5:a:b" keeps the note
                    // "a".
                    String[] ids = view.getTag().toString().split(":");
                    mDetailDto.approvalRouteId = CmnUtil.parseInt(ids[0], -1);
                    if(ids.length > 1) {
                        mDetailDto.note = ids[1];
                    }
                    // The form is validated before the route id is checked.
                    if (validation()) {

                        // A route id of -1 covers both an unparsable tag and no selection. It
                        // blocks the apply call with a message.
                        if (mDetailDto.approvalRouteId == -1) {
                            ToastUtil.showToast(this, getString(R.string.message_not_select_approval));
                        } else {
                            new Gson().toJson(mDetailDto);
                            removeDetailDtoCommonFieldBeforePost();
                            // Writes the edited amounts into mDetailDto. It must run before apply,
                            // or the request carries the values loaded from the server.
                            beforeCalc(mDetailDto);
                            if (mId != 0) {
                                mDetailDto.id = mId;
                            }

                            // Runs after the mId check, so a temp id takes precedence over mId.
                            if (mTempId != -1) {
                                mDetailDto.id = mTempId;
                            }

                            if (!TextUtils.isEmpty(tempRowVersion)) {
                                mDetailDto.rowVersion = tempRowVersion;
                            }

                            mUseCase.apply(mDetailDto);

                        }
                    }
                }
            }, approvalList);
        }
    }

    /**
     * Builds the expense items with a 1-based order following the selection order. No rowVersion
     * is copied here.
     */
    public ArrayList<GetApplicationResponseDto.ApplicationExpenseItem> addItemListExpense() {
        ArrayList<GetApplicationResponseDto.ApplicationExpenseItem> expenses;
        expenses = new ArrayList<>();

        for (int i = 0; i < mListExpenseSelected.size(); i++) {
            GetApplicationResponseDto.ApplicationExpenseItem itemExpense;
            itemExpense = new GetApplicationResponseDto.ApplicationExpenseItem();

            itemExpense.id = mListExpenseSelected.get(i).id;
            itemExpense.paymentDate = mListExpenseSelected.get(i).paymentDate;
            itemExpense.paymentAmount = mListExpenseSelected.get(i).paymentAmount;
            itemExpense.subject = mListExpenseSelected.get(i).subject;
            itemExpense.order = i + 1;
            itemExpense.expenseType = mListExpenseSelected.get(i).expenseType;
            expenses.add(itemExpense);
        }

        return expenses;
    }

    /**
     * Replaces every list in saveRequestDto on each call, so repeated saves never accumulate
     * items. mDetailDto.approvalRoutes, fields and body must be non-null.
     */
    public void EditFormSaveRequest(String strAttachmentList) {
        saveRequestDto.id = mDetailDto.id;
        saveRequestDto.title = mDetailDto.title;
        saveRequestDto.note = mDetailDto.note;
        saveRequestDto.formId = mDetailDto.formId;
        saveRequestDto.managementFormId = mDetailDto.managementFormId;
        saveRequestDto.approvalRouteId = mDetailDto.approvalRouteId;
        saveRequestDto.temporaryAmount = mDetailDto.temporaryAmount;
        ArrayList<GetApplicationSaveRequestDto.ApprovalRouteUnit> approvalRoutes = new ArrayList<>();
        for (int i = 0; i < mDetailDto.approvalRoutes.size(); i++) {
            GetApplicationSaveRequestDto.ApprovalRouteUnit approvalRouteUnit = new GetApplicationSaveRequestDto.ApprovalRouteUnit();
            approvalRouteUnit.note = mDetailDto.approvalRoutes.get(i).note;
            approvalRouteUnit.status = mDetailDto.approvalRoutes.get(i).status;
            approvalRouteUnit.userName = mDetailDto.approvalRoutes.get(i).userName;
            approvalRoutes.add(approvalRouteUnit);
        }
        saveRequestDto.approvalRoutes = approvalRoutes;

        saveRequestDto.filingDate = mDetailDto.filingDate;
        saveRequestDto.deadlineDate = mDetailDto.deadlineDate;
        saveRequestDto.amount = mDetailDto.amount;
        saveRequestDto.departmentId = mDetailDto.departmentId;
        saveRequestDto.version = mDetailDto.version;
        saveRequestDto.rowVersion = mDetailDto.rowVersion;
        saveRequestDto.preliminary = mDetailDto.preliminary;
        saveRequestDto.preliminaryId = mDetailDto.preliminaryId;
        saveRequestDto.maxExpenseCount = mDetailDto.maxExpenseCount;

        ArrayList<GetApplicationSaveRequestDto.FormField> fields = new ArrayList<>();
        for (int i = 0; i < mDetailDto.fields.size(); i++) {
            GetApplicationSaveRequestDto.FormField formField = new GetApplicationSaveRequestDto.FormField();
            formField.id = mDetailDto.fields.get(i).id;
            formField.kind = mDetailDto.fields.get(i).kind;
            formField.name = mDetailDto.fields.get(i).name;
            formField.choices = mDetailDto.fields.get(i).choices;
            formField.masterId = mDetailDto.fields.get(i).masterId;
            formField.order = mDetailDto.fields.get(i).order;
            formField.displayMode = mDetailDto.fields.get(i).displayMode;
            formField.required = mDetailDto.fields.get(i).required;
            formField.readOnly = mDetailDto.fields.get(i).readOnly;
            formField.reserveId = mDetailDto.fields.get(i).reserveId;
            formField.fieldNo = mDetailDto.fields.get(i).fieldNo;
            formField.deleted = mDetailDto.fields.get(i).deleted;
            formField.guide = mDetailDto.fields.get(i).guide;
            formField.options = mDetailDto.fields.get(i).options;
            fields.add(formField);
        }

        saveRequestDto.fields = fields;

        ArrayList<GetApplicationSaveRequestDto.ApplicationBodyItem> body = new ArrayList<>();
        for (int i = 0; i < mDetailDto.body.size(); i++) {
            GetApplicationSaveRequestDto.ApplicationBodyItem bodyItem = new GetApplicationSaveRequestDto.ApplicationBodyItem();
            bodyItem.id = mDetailDto.body.get(i).id;
            bodyItem.reserveId = mDetailDto.body.get(i).reserveId;
            bodyItem.value = mDetailDto.body.get(i).value;
            body.add(bodyItem);
        }
        saveRequestDto.body = body;

        for (int i = 0; i < saveRequestDto.fields.size(); i++) {

            if ((2 == saveRequestDto.fields.get(i).kind || 21 == saveRequestDto.fields.get(i).kind)
                    || 2014 == saveRequestDto.fields.get(i).reserveId
                    || 2020 == saveRequestDto.fields.get(i).reserveId
                    || 2021 == saveRequestDto.fields.get(i).reserveId
                    || 2022 == saveRequestDto.fields.get(i).reserveId
                    || 2005 == saveRequestDto.fields.get(i).reserveId
                    || 2010 == saveRequestDto.fields.get(i).reserveId
                    || 2013 == saveRequestDto.fields.get(i).reserveId
                    || 2023 == saveRequestDto.fields.get(i).reserveId
            ) {
                for (int j = 0; j < saveRequestDto.body.size(); j++) {
                    if (saveRequestDto.fields.get(i).reserveId != 0 && saveRequestDto.body.get(j).reserveId == saveRequestDto.fields.get(i).reserveId) {
                        saveRequestDto.body.get(j).value = saveRequestDto.body.get(j).value.replace("\u00a5", "");
                        saveRequestDto.body.get(j).value = saveRequestDto.body.get(j).value.replace(".", "");
                    }
                }
            } else if (8 == saveRequestDto.fields.get(i).kind) {
                for (int j = 0; j < saveRequestDto.body.size(); j++) {
                    if (saveRequestDto.body.get(j).id == saveRequestDto.fields.get(i).id) {
                        saveRequestDto.body.get(j).value = strAttachmentList;
                    }
                }
            }
        }

        // Order is 1-based in selection order. Unlike addItemListExpense, each entry carries
        // rowVersion.
        ArrayList<GetApplicationSaveRequestDto.ApplicationExpenseItem> expenses = new ArrayList<>();
        for (int i = 0; i < mListExpenseSelected.size(); i++) {
            GetApplicationSaveRequestDto.ApplicationExpenseItem itemExpense = new GetApplicationSaveRequestDto.ApplicationExpenseItem();
            itemExpense.id = mListExpenseSelected.get(i).id;
            itemExpense.rowVersion = mListExpenseSelected.get(i).rowVersion;
            itemExpense.paymentDate = mListExpenseSelected.get(i).paymentDate;
            itemExpense.paymentAmount = mListExpenseSelected.get(i).paymentAmount;
            itemExpense.subject = mListExpenseSelected.get(i).subject;
            itemExpense.order = i + 1;
            expenses.add(itemExpense);
        }
        saveRequestDto.expenses = expenses;
        saveRequestDto.applicationStatus = mDetailDto.applicationStatus;
        saveRequestDto.proxyUserCode = mDetailDto.proxyUserCode;
        addValuePreliminaryId();
    }
}
