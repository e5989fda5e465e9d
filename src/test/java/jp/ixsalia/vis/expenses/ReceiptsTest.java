/*
 * Drives the receipt screens and the attachments of application forms the way a user does, on top
 * of ScreenTest's screen host. All but the attachment test open the receipt list from the home
 * screen's drawer, then tap, scroll and answer dialogs, waiting each time for the grid or a dialog
 * to change. Screens the app starts are taken from the started-activity queue and opened by hand.
 * Results are handed back down the stack only after the lower screen is brought back with back().
 * The nested Storage provider serves picked documents and the camera's output file, and
 * NoPdfRenderer makes PDF rendering fail in the one test that configures it.
 */
package jp.ixsalia.vis.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.PhotoView;

import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetImageUploadDto;
import jp.ixsalia.vis.expenses.dtos.GetReceiptListResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostReceiptRequestDto;
import jp.ixsalia.vis.expenses.networks.ApiClient;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.views.activities.ApplicationAddActivity;
import jp.ixsalia.vis.expenses.views.activities.AttachmentDetailActivity;
import jp.ixsalia.vis.expenses.views.activities.CategorySelectActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpenseAddActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.ReceiptDetailActivity;
import jp.ixsalia.vis.expenses.views.activities.ReceiptListActivity;
import jp.ixsalia.vis.expenses.views.adapters.AttachmentListAdapter;

/**
 * Every test begins with signIn under one login and then counts grid items, so the expected
 * numbers (a first page of 20, one more on the next) hold for that login's receipts. The private
 * helpers near the end are shared by the tests, and the nested classes play the device parts the
 * tests need.
 */
public class ReceiptsTest extends ScreenTest {

    /** Receipt list: a page of 20, the next page at the end, refresh back to page 1, the empty treated tab. */
    @Test
    public void receiptListPagesTabsAndRefresh() throws Exception {
        signIn("sato");
        ReceiptListActivity list = openReceipts();
        GridView grid = list.findViewById(R.id.receiptThumbnailGridView);
        // The first page arrives asynchronously, so the test waits for its 20 items instead of
        // asserting the count at once.
        waitUntil(() -> grid.getCount() == 20);

        // The wait confirms that the grid has laid out with position 19 as its last visible item
        // before the end of scrolling is reported.
        grid.setSelection(19);
        waitUntil(() -> grid.getLastVisiblePosition() == 19);
        // No real fling happens, so the grid's own scroll listener is called with the idle state;
        // with the last of 20 items visible, the list asks for the next page, which adds one item
        // (20 + 1 = 21).
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> grid.getCount() == 21);

        // A pull runs the layout's refresh listener, which reloads from the first page, so the 21
        // items drop back to 20.
        pullToRefresh(list.findViewById(R.id.srl_refresh));
        waitUntil(() -> grid.getCount() == 20);

        // The treated tab is empty for this login: the list shows its no-item text and hides the
        // add button.
        list.findViewById(R.id.tab_created).performClick();
        waitUntil(() -> grid.getCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_item).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.receipt_list_addbutton).getVisibility());
    }

    /**
     * Add a receipt: a picked image read by OCR opens the expense form filled in; a camera shot
     * added without OCR is stored and heads the list.
     */
    @Test
    public void addReceiptByFileWithOcrAndByCameraWithout() throws Exception {
        signIn("sato");
        ReceiptListActivity list = openReceipts();
        GridView grid = list.findViewById(R.id.receiptThumbnailGridView);
        waitUntil(() -> grid.getCount() == 20);
        // Both permissions are granted up front so that neither the picker nor the camera path
        // runs into a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        // Storage is registered before any add, so the picked document's content Uri and the
        // camera's output Uri both resolve to files.
        Storage.install();

        // Item 1 of the add dialog is the file picker, whose intent must use the open-document
        // action.
        chooseAdd(list, 1);
        Intent picker = started();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The picked image's name holds the shop, the date and the amount that the opened form is
        // expected to carry as subject, payment date and amount.
        Uri picked = Storage.document(jpeg("文具のあおば_20250510_1650円.jpg"));
        // The picker's result reaches the list as Android would deliver it, with the document's
        // content Uri as its data.
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil(() -> "領収書の内容を読み取って入力しますか？".equals(dialogMessage()));
        // The positive answer asks for the receipt to be read, which leads straight to the expense
        // form rather than to the registered message.
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        Intent form = waitStarted();
        assertEquals(ExpenseAddActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(ReceiptListActivity.ADD_RECEIPT, form.getStringExtra("from"));
        assertEquals("文具のあおば", form.getStringExtra("subject"));
        assertEquals("2025/05/10", form.getStringExtra("paymentDate"));
        // The amount arrives as a double extra; the default of 0 would fail the exact comparison
        // if the extra were missing.
        assertEquals(1650.0, form.getDoubleExtra("amount", 0), 0);

        // The device reports a camera and the capture intent resolves to an activity, so item 0 of
        // the add dialog can start the camera.
        shadowOf(app().getPackageManager()).setSystemFeature("android.hardware.camera", true);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp());
        chooseAdd(list, 0);
        Intent camera = started();
        // The output Uri comes from Storage.insert, which appends the title to the media-store
        // Uri; writing a JPEG under its last segment puts the shot where Storage.openFile looks.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(shot.getLastPathSegment());
        // The camera result carries no data, only the file already written, so null is passed.
        shadowOf(list).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil(() -> "領収書の内容を読み取って入力しますか？".equals(dialogMessage()));
        // Declining the reading stores the receipt as it is, which ends with the registered
        // message instead of the form.
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> "領収書を登録しました。".equals(dialogMessage()));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // The reloaded first page still holds 20 items, now headed by the new receipt with id 122,
        // the same id the detail test gets for the receipt it stores.
        waitUntil(() -> grid.getCount() == 20 && ((GetReceiptListResponseDto.ReceiptImageItem) grid.getItemAtPosition(0)).id == 122);
    }

    /**
     * A cancelled picker leaves the list as it is; a PDF picked from a provider that gives no file
     * path is uploaded as it is and stored; a file of another type is refused with its message.
     */
    @Test
    @Config(shadows = NoPdfRenderer.class)
    public void cancelledPickerPdfAndRefusedType() throws Exception {
        signIn("sato");
        ReceiptListActivity list = openReceipts();
        GridView grid = list.findViewById(R.id.receiptThumbnailGridView);
        waitUntil(() -> grid.getCount() == 20);
        // Only the image-reading permission is granted, as this test never uses the camera.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Storage.install();

        chooseAdd(list, 1);
        // Cancelling the picker returns no data at all.
        shadowOf(list).receiveResult(started(), Activity.RESULT_CANCELED, null);
        // The pause and the wait give any reload a cancelled result might start time to run, so
        // the count check can't pass merely because nothing had happened yet.
        Thread.sleep(500);
        waitUntil(() -> true);
        assertEquals(20, grid.getCount());

        chooseAdd(list, 1);
        Intent picker = started();
        // The PDF must sit in the app's files directory, because Storage.file looks files up there
        // by the Uri's last segment.
        File pdf = new File(app().getFilesDir(), "scan.pdf");
        // A one-page PDF body; with NoPdfRenderer among this test's shadows, opening it for
        // rendering throws, and the test still expects the file stored as a PDF.
        Files.write(pdf.toPath(), "%PDF-1.4\n1 0 obj <</Type /Page /MediaBox [0 0 595 842]>> endobj\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Storage.document(pdf)));
        waitUntil(() -> "領収書の内容を読み取って入力しますか？".equals(dialogMessage()));
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> "領収書を登録しました。".equals(dialogMessage()));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // The new first item keeps the PDF type that Storage.getType gave from the .pdf suffix.
        waitUntil(() -> "application/pdf".equals(((GetReceiptListResponseDto.ReceiptImageItem) grid.getItemAtPosition(0)).imageMime));

        chooseAdd(list, 1);
        picker = started();
        // For a .tiff name Storage.getType gives application/octet-stream, the type the app
        // refuses.
        File tiff = new File(app().getFilesDir(), "scan.tiff");
        Files.write(tiff.toPath(), "scanned page".getBytes(StandardCharsets.US_ASCII));
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Storage.document(tiff)));
        // No wait is needed here: the refusal dialog is already showing once the result has been
        // handled.
        assertEquals("対応していないファイル形式です", dialogMessage());
    }

    /**
     * Receipt detail: the fields and the image, shown large on a tap; an expense made from the
     * untreated receipt moves it to the treated tab, where it opens that expense.
     */
    @Test
    public void receiptDetailMakesAndOpensItsExpense() throws Exception {
        signIn("sato");
        // The receipt is stored through the API before the list opens, so the first grid item is
        // this receipt with these values.
        storeReceipt(jpeg("receipt.jpg"), "2025/05/09", "喫茶ルノアール", 1200);
        ReceiptListActivity list = openReceipts();
        GridView grid = list.findViewById(R.id.receiptThumbnailGridView);
        waitUntil(() -> grid.getCount() == 20);
        // Tapping the first item starts the detail screen, which the host then opens from the
        // started intent.
        shadowOf(grid).performItemClick(0);
        Intent detailIntent = started();
        ReceiptDetailActivity detail = (ReceiptDetailActivity) open(detailIntent);
        assertEquals("2025/05/09", text(detail, R.id.receipt_detail_date_textview));
        assertEquals("喫茶ルノアール", text(detail, R.id.receipt_detail_payee_textview));
        assertTrue(text(detail, R.id.receipt_detail_money_textview).contains("1,200"));
        assertEquals("不要", text(detail, R.id.receipt_detail_originalsave_edittext));
        ImageView image = detail.findViewById(R.id.receipt_detail_receiptimage);
        // The image loads asynchronously, so the tap waits until it has a drawable; the tap then
        // adds the large-image fragment to the detail screen.
        waitUntil(() -> image.getDrawable() != null);
        image.performClick();
        waitUntil(() -> detail.findViewById(R.id.fragment_receipt_imageview_imgview) != null);
        assertTrue(((ImageView) detail.findViewById(R.id.fragment_receipt_imageview_imgview)).getDrawable() != null);

        // The create button starts the expense form linked to the receipt; get returns the extra
        // boxed as a Long, so it is compared with 122L, and the int 122 would not be equal.
        detail.findViewById(R.id.receipt_detail_expenses_createbutton).performClick();
        Intent formIntent = started();
        assertEquals(122L, formIntent.getExtras().get("linkDataId"));
        ExpenseAddActivity form = (ExpenseAddActivity) open(formIntent);
        waitForRequests();
        form.findViewById(R.id.view_expense_item_category).performClick();
        Intent categoryIntent = waitStarted();
        CategorySelectActivity categories = (CategorySelectActivity) open(categoryIntent);
        ExpandableListView groups = categories.findViewById(R.id.select_list);
        // With group 0 expanded, flat position 1 is its first child, since position 0 is the group
        // header itself.
        groups.expandGroup(0);
        groups.performItemClick(null, 1, 0);
        // The form was stopped when the category screen opened, so it is brought back before the
        // category's result is delivered to it.
        back(form);
        shadowOf(form).receiveResult(categoryIntent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        // The right toolbar button submits the form; moving the looper's clock two seconds ahead
        // lets tasks posted with a delay after the tap run before the registered message is
        // awaited.
        form.findViewById(R.id.rightTextButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> "経費を登録しました。".equals(dialogMessage()));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming finishes the form; its result goes down to the detail screen, which then
        // finishes too, and the detail's result in turn reaches the list.
        waitUntil(form::isFinishing);
        back(detail);
        shadowOf(detail).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(detail.isFinishing());
        back(list);
        shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // The list comes back on the treated tab, where the receipt just used is the only item.
        waitUntil(() -> grid.getCount() == 1);
        assertTrue(((RadioButton) list.findViewById(R.id.tab_created)).isChecked());

        shadowOf(grid).performItemClick(0);
        ReceiptDetailActivity treated = (ReceiptDetailActivity) open(started());
        // On a treated receipt the check button opens the linked expense in display mode, with the
        // expense id the list item carries.
        treated.findViewById(R.id.receipt_detail_expenses_cheackbutton).performClick();
        Intent expense = started();
        assertEquals(ExpenseAddActivity.class.getName(), expense.getComponent().getClassName());
        assertEquals(Enums.ExpenseMode.expenseModeDisplay.getValue(), expense.getIntExtra("mode", -1));
        assertEquals(((GetReceiptListResponseDto.ReceiptImageItem) grid.getItemAtPosition(0)).expenseId, expense.getIntExtra("expenseId", 0));
    }

    /** A receipt deleted from its detail screen leaves the list. */
    @Test
    public void deleteOneReceiptFromItsDetail() throws Exception {
        signIn("sato");
        ReceiptListActivity list = openReceipts();
        GridView grid = list.findViewById(R.id.receiptThumbnailGridView);
        waitUntil(() -> grid.getCount() == 20);
        shadowOf(grid).performItemClick(0);
        Intent detailIntent = started();
        ReceiptDetailActivity detail = (ReceiptDetailActivity) open(detailIntent);
        // Delete asks first; the positive answer deletes, finishes the screen and shows the
        // completion toast.
        detail.findViewById(R.id.btn_delete).performClick();
        waitUntil(() -> dialogMessage() != null);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(detail::isFinishing);
        assertEquals(detail.getString(R.string.delete_completed), ShadowToast.getTextOfLatestToast());

        back(list);
        // Here the detail's own result code is passed on rather than RESULT_OK, so the list reacts
        // to whatever the delete set.
        shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitUntil(() -> ((GetReceiptListResponseDto.ReceiptImageItem) grid.getItemAtPosition(0)).id == 120);
    }

    /** Delete several: a long press starts select mode, two taps select, the trash asks and deletes. */
    @Test
    public void deleteSeveralReceipts() throws Exception {
        signIn("sato");
        ReceiptListActivity list = openReceipts();
        GridView grid = list.findViewById(R.id.receiptThumbnailGridView);
        waitUntil(() -> grid.getCount() == 20);

        // The long-click listener is called directly on the first cell, which turns on select
        // mode; the taps that follow select items instead of opening them.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        // The select-mode toolbar's title counts the two selected receipts.
        assertEquals("2件選択中", ((TextView) list.findViewById(R.id.toolbar_receipt_selectmode_title)).getText().toString());
        list.findViewById(R.id.toolbar_receipt_selectmode_deleteButton).performClick();
        waitUntil(() -> dialogMessage() != null);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // The two are removed from the grid at once (20 - 2 = 18), and the normal toolbar returns
        // as select mode ends.
        waitUntil(() -> grid.getCount() == 18);
        assertEquals(View.VISIBLE, list.findViewById(R.id.toolbar).getVisibility());

        // A refresh then shows 19: the one receipt beyond the first page, the 21st in the paging
        // test, now fits on it.
        pullToRefresh(list.findViewById(R.id.srl_refresh));
        waitUntil(() -> grid.getCount() == 19);
    }

    /** Select mode: the next page, loaded at the end of the list, keeps the toolbar's count of the selected. */
    @Test
    public void selectionCountKeptOnTheNextPage() throws Exception {
        signIn("sato");
        ReceiptListActivity list = openReceipts();
        GridView grid = list.findViewById(R.id.receiptThumbnailGridView);
        waitUntil(() -> grid.getCount() == 20);

        // Two items are selected before the end of the list is reached, so the appended page must
        // leave the toolbar's count at two.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        grid.setSelection(19);
        waitUntil(() -> grid.getLastVisiblePosition() == 19);
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> grid.getCount() == 21);
        assertEquals("2件選択中", ((TextView) list.findViewById(R.id.toolbar_receipt_selectmode_title)).getText().toString());
    }

    /**
     * Attachments of a saved draft: an image opens large in the zoomable viewer, fetched from the
     * server; another file is downloaded by the download manager with the user's token.
     */
    @Test
    public void attachmentPreviewAndDownload() throws Exception {
        signIn("sato");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Mode 0 with application id 0 opens a blank form; mode 1 with a saved id, further down,
        // opens the saved one.
        ApplicationAddActivity add = openForm(new Intent().putExtra("mode", 0).putExtra("applicationId", 0)
                .putExtra("applicationFormId", 1).putExtra("managementFormId", 1).putExtra("title", "経費精算書").putExtra("proxyUserCode", ""));
        formValue(add, "件名").setText("6月 見積と領収書");
        File sheet = new File(app().getFilesDir(), "見積書.xlsx");
        Files.write(sheet.toPath(), "estimate".getBytes(StandardCharsets.US_ASCII));
        // Each file is attached by tapping the row, picking the second item of the attach dialog
        // and answering the started picker with the file's Uri, giving two attachments.
        for (File file : new File[]{jpeg("receipt.jpg"), sheet}) {
            formRow(add, "添付ファイル").findViewById(R.id.app_item_attachment).performClick();
            shadowOf(((androidx.appcompat.app.AlertDialog) alert()).getListView()).performItemClick(1);
            shadowOf(add).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        waitUntil(() -> "2".equals(formValue(add, "添付ファイル").getText().toString()));
        Thread.sleep(1001); // the form drops a tap within a second of the last one
        add.findViewById(R.id.request_footer_button_save).performClick();
        waitUntil(add::isFinishing);
        // The saved draft's id is read from the server by taking the first entry of the unapplied
        // list's data array as the one just saved.
        JsonObject draft = JsonParser.parseString(new ApiClient().getWithToken(
                "https://expense.example//api/v5/application/get?searchType=unapplied", null).json).getAsJsonObject();
        int id = draft.getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();

        ApplicationAddActivity edit = openForm(new Intent().putExtra("mode", 1).putExtra("applicationId", id));
        RecyclerView files = formRow(edit, "添付ファイル").findViewById(R.id.list_attachment_files);
        attachment(files, "receipt.jpg").performClick();
        // Tapping an image thumbnail starts the attachment viewer, which shows the image in the
        // zoomable PhotoView while the plain image view stays hidden.
        AttachmentDetailActivity viewer = (AttachmentDetailActivity) open(waitStarted());
        PhotoView photo = viewer.findViewById(R.id.attachment_detail_photo);
        waitUntil(() -> photo.getVisibility() == View.VISIBLE);
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
        assertEquals(View.GONE, viewer.findViewById(R.id.attachment_detail_image).getVisibility());

        back(edit);
        attachment(files, "見積書.xlsx").performClick();
        // A file that is not an image asks before downloading; the positive answer queues a
        // request with the download manager.
        waitUntil(() -> dialogMessage() != null);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        // The request's URL ends with the encoded file name and carries the user's access token as
        // a bearer header; fetched with the token, it returns the bytes written to the sheet.
        assertTrue(request.getUri().toString().endsWith("&name=" + Uri.encode("見積書.xlsx")));
        android.util.Pair<String, String> header = request.getRequestHeaders().get(0);
        assertEquals("Authorization", header.first);
        assertEquals("Bearer " + AuthInfoUtil.getAccessToken(), header.second);
        assertEquals("estimate", new ApiClient().getWithToken(request.getUri().toString(), null).json);
    }

    /** The thumbnail of the attachment of this name. */
    private static View attachment(RecyclerView files, String name) {
        // Finds the item by file name in the adapter, then waits until the RecyclerView has a
        // child for every item, since only then does child index i match adapter position i; a
        // name no item has fails the test.
        AttachmentListAdapter adapter = (AttachmentListAdapter) files.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (name.equals(adapter.getFileName(i).name)) {
                waitUntil(() -> files.getChildCount() == adapter.getItemCount());
                return files.getChildAt(i).findViewById(R.id.imageView);
            }
        }
        throw new AssertionError("no attachment " + name);
    }

    /** The application form, opened with these extras, once its fields show. */
    private ApplicationAddActivity openForm(Intent extras) {
        // Sets the activity class on the given intent itself, then waits until the form's item
        // container has rows before returning.
        ApplicationAddActivity form = open(ApplicationAddActivity.class, extras.setClass(app(), ApplicationAddActivity.class));
        waitUntil(() -> form.<ViewGroup>findViewById(R.id.appDetailItemContainer).getChildCount() > 0);
        return form;
    }

    /** The form's row whose label reads label. */
    private static View formRow(Activity form, String label) {
        // Searches the fixed rows before the form's own rows and returns the first whose label
        // matches; children without a label view are skipped, and no match fails the test.
        for (int id : new int[]{R.id.appDetailFixedItemContainer, R.id.appDetailItemContainer}) {
            ViewGroup rows = form.findViewById(id);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView name = rows.getChildAt(i).findViewById(R.id.app_item_label);
                if (name != null && label.equals(name.getText().toString())) {
                    return rows.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * The row's value view, used both to type into a field and to read a shown value such as the
     * attachment count.
     */
    private static TextView formValue(Activity form, String label) {
        return formRow(form, label).findViewById(R.id.app_item_value);
    }

    /** The receipt screen, from the home screen's drawer. */
    private ReceiptListActivity openReceipts() {
        // Opening the screen the drawer tap started stops the home screen below it, as the host
        // does for every open.
        tapMenu(open(ExpensesListActivity.class, new Intent()), 2);
        return (ReceiptListActivity) open(started());
    }

    /** A receipt stored as the add does it (upload, then receipt/add) with these values. */
    private static void storeReceipt(File image, String paymentDate, String subject, double amount) {
        // Uploads the image first, then posts the receipt with the first id and the image the
        // upload returned; the full amount also goes into tax10PaymentAmount.
        ApiClient api = new ApiClient();
        GetImageUploadDto upload = ApiClient.convertFromJson(api.postImage("https://service.example//api/CacheFiles/Post", image.getPath()).json, GetImageUploadDto.class);
        PostReceiptRequestDto receipt = new PostReceiptRequestDto();
        receipt.serviceType = 10;
        receipt.imageFile = new PostReceiptRequestDto.DropzoneFileModel();
        receipt.imageFile.id = upload.ids.get(0);
        receipt.imageFile.name = image.getName();
        receipt.imageId = "";
        receipt.imageMime = "";
        receipt.image = upload.image;
        receipt.paymentDate = paymentDate;
        receipt.subject = subject;
        receipt.amount = amount;
        receipt.tax10PaymentAmount = amount;
        api.postWithToken("https://service.example//api/v5/receipt/add", receipt);
    }

    /** The add button, then the item (0 camera, 1 file) of the list it shows. */
    private static void chooseAdd(ReceiptListActivity list, int item) {
        // Waits until the add button's dialog is showing, then clicks the given item in its list.
        list.findViewById(R.id.receipt_list_addbutton).performClick();
        waitUntil(() -> alert() != null && alert().isShowing());
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) alert();
        shadowOf(dialog.getListView()).performItemClick(item);
    }

    /** What a pull on the list does: the layout's refresh listener runs. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The private listener field is read by reflection and called directly, as a pull would
        // do; if the library has no field of that name, getDeclaredField throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static android.content.pm.ResolveInfo cameraApp() {
        // An entry with a package and activity name, so that resolving the capture intent finds an
        // activity.
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Capture";
        return info;
    }

    /** A small photo (a JPEG) of this name in the test's files. */
    private static File jpeg(String name) throws IOException {
        File file = new File(app().getFilesDir(), name);
        // A 40 by 60 all-black RGB image written as JPEG, replacing any earlier file of the same
        // name.
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The device's PDF renderer, which Robolectric lacks: it can't open the document. */
    @Implements(PdfRenderer.class)
    public static class NoPdfRenderer {
        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            // Any PdfRenderer built while this shadow is active fails at construction with an
            // IOException.
            throw new IOException("no PDF renderer");
        }
    }

    /**
     * The device's storage: the document picker's provider, which hands out the files put in it
     * by content Uri with their display name and type and no file path, and the media store, whose
     * new rows are files the camera writes.
     */
    public static class Storage extends ContentProvider {
        /**
         * The authority used by the Uris that document() builds.
         */
        static final String DOCUMENTS = "jp.ixsalia.vis.expenses.test.documents";

        static void install() {
            // The same class is registered under two authorities: the documents built by
            // document() and, through MediaStore.AUTHORITY, the rows the camera flow inserts.
            Robolectric.setupContentProvider(Storage.class, DOCUMENTS);
            Robolectric.setupContentProvider(Storage.class, MediaStore.AUTHORITY);
        }

        static Uri document(File file) {
            return Uri.parse("content://" + DOCUMENTS + "/" + Uri.encode(file.getName()));
        }

        private File file(Uri uri) {
            // getLastPathSegment decodes the segment, so the name given to document() comes back
            // as it was.
            return new File(getContext().getFilesDir(), uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            // No setup is needed; returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row with only the display name filled and every other requested column null, so
            // a lookup of a file path finds none.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = OpenableColumns.DISPLAY_NAME.equals(projection[i]) ? file(uri).getName() : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            String name = uri.getLastPathSegment();
            // Type comes from the name's suffix: scan.pdf gives application/pdf, receipt.jpg gives
            // image/jpeg and scan.tiff gives application/octet-stream.
            return name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only, whatever mode the caller asks for.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's Uri is the given Uri plus the TITLE value; the camera test writes its
            // JPEG under that last segment.
            return Uri.withAppendedPath(uri, values.getAsString(MediaStore.Images.Media.TITLE));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deletes the backing file and reports one row when that worked, none otherwise.
            return file(uri).delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Rows are never changed, so zero is reported.
            return 0;
        }
    }
}
